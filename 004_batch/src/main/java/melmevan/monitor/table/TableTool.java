package melmevan.monitor.table;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.adapter.Directory;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.csv.CSVFile;
import melmevan.filemanager.csv.ICSVFile;
import melmevan.table.Table;

public class TableTool {

	/**
	 * Reads a CSV of the folder whose first line holds the column titles. A missing file gives an
	 * empty CSV unless it is obligatoire.
	 */
	public static <T> CSVFile<T> readLocalCSV(Directory dir, String fileName, Class<T> type, boolean obligatoire)
			throws ExceptionMelmevan {
		File f = new File(dir.getFile(), fileName);
		CSVFile<T> csv = FileManager.getInstance().createCSVFile(new FileAccesseur(f.getPath()));
		csv.setEntete(ICSVFile.Entete.TITRES_COLONNES);
		if (obligatoire || f.exists())
			csv.readFile();
		return csv;
	}

	public static class ExportTableCSV {

		/* The title row, then one row per line, values separated by ";" */
		public void export(Table<?> table, FileAccesseur out) throws ExceptionMelmevan {
			try {
				Files.writeString(out.getFile().toPath(), table.toStr() + "\n", StandardCharsets.ISO_8859_1);
			} catch (IOException e) {
				throw new ExceptionMelmevan("Ecriture impossible: " + out.getFile(), e);
			}
		}
	}
}
