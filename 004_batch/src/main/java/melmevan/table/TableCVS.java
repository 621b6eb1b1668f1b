package melmevan.table;

import melmevan.filemanager.csv.CSVFile;

/**
 * The lines of a CSV file read, under its column titles.
 */
public class TableCVS<T> extends Table<T> {

	public TableCVS(CSVFile<?> csv) {
		super(csv.getTitres());
		for (String[] ligne : csv.getLignes())
			createLine(ligne);
	}
}
