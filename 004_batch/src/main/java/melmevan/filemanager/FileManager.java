/*
 * Single shared factory that builds CSVFile objects over a FileAccesseur.
 */
package melmevan.filemanager;

import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.csv.CSVFile;

public class FileManager {
	/**
	 * Created when the class loads and returned by every getInstance call.
	 */
	private static final FileManager instance = new FileManager();

	public static FileManager getInstance() {
		return instance;
	}

	public <T> CSVFile<T> createCSVFile(FileAccesseur f) {
		return new CSVFile<>(f);
	}
}
