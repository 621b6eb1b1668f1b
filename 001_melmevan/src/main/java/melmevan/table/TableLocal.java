package melmevan.table;

/**
 * A table held in memory.
 */
public class TableLocal<T> extends Table<T> {

	public TableLocal(String[] columnNames) {
		super(columnNames);
	}

	public TableLocal() {
		this(new String[0]);
	}
}
