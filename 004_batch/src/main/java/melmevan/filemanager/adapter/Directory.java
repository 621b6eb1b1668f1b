/*
 * Holds a folder File and returns it unchanged from getFile.
 */
package melmevan.filemanager.adapter;

import java.io.File;

public class Directory {
	private final File folder;

	public Directory(File folder) {
		this.folder = folder;
	}

	public File getFile() {
		return folder;
	}
}
