/*
 * Wraps a File built from a path given at construction; no disk access.
 */
package melmevan.filemanager.adapter;

import java.io.File;

public class FileAccesseur {
	private final File file;

	public FileAccesseur(String path) {
		file = new File(path);
	}

	public File getFile() {
		return file;
	}
}
