package melmevan.monitor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class LoadProperties {
	private final Properties target;

	public LoadProperties(Properties target) {
		this.target = target;
	}

	/* A missing or unreadable file leaves target as it was */
	public void loadFile(File f) {
		try (InputStream in = new FileInputStream(f)) {
			target.load(in);
		} catch (IOException e) {
			System.err.println(e);
		}
	}
}
