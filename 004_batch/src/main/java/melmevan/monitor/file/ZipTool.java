package melmevan.monitor.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipTool {

	/**
	 * Unzips every file of the archive into folder, adding each entry name to entries once it is
	 * written.
	 */
	public static void extractAll(List<String> entries, String folder, String zipPath) throws IOException {
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				File f = new File(folder, entry.getName());
				if (!entry.isDirectory()) {
					f.getParentFile().mkdirs();
					Files.copy(zip, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
					entries.add(entry.getName());
				}
			}
		}
	}
}
