/*
 * Immutable pair of a source and a value, each read through its getter.
 */
package melmevan.util.couple;

public class Couple<S, V> {
	private final S source;
	private final V value;

	public Couple(S source, V value) {
		this.source = source;
		this.value = value;
	}

	public S getSource() {
		return source;
	}

	public V getValue() {
		return value;
	}
}
