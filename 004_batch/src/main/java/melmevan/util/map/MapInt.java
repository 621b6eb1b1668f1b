package melmevan.util.map;

import java.util.HashMap;
import java.util.Map;

/**
 * Counters by name; a counter never incremented is 0.
 */
public class MapInt {
	private final Map<String, Integer> map = new HashMap<>();

	public void increment(String key) {
		map.put(key, get(key) + 1);
	}

	public int get(String key) {
		return map.getOrDefault(key, 0);
	}
}
