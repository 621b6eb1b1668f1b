/*
 * Chooses the mail template that matches a host.
 */
package melmevan.monitor.batch.mail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class BatchMail {
	public static final String TEMPLATE_DEFAUT = "defaut";

	/**
	 * The name N of the template propDir/template.N.properties that has a mail.*.host equal to
	 * host; TEMPLATE_DEFAUT when none has it.
	 */
	public static String getTemplateName(String propDir, String host) throws IOException {
		// Only template.*.properties files are looked at.
		File[] templates = new File(propDir).listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith("template.") && name.endsWith(".properties");
			}
		});
		// listFiles gives null when the folder is missing or cannot be listed.
		if (templates == null)
			throw new IOException("Répertoire absent: " + propDir);
		// listFiles gives no set order, so when two templates share a host, either name may come
		// back.
		for (File f : templates) {
			Properties p = new Properties();
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			}
			for (String key : p.stringPropertyNames()) {
				// Any key ending in ".host" counts, whatever the protocol. For example,
				// template.x.properties gives the name "x".
				if (key.endsWith(".host") && p.getProperty(key).equals(host))
					return f.getName().substring("template.".length(), f.getName().length() - ".properties".length());
			}
		}
		// Returned when no template names this host.
		return TEMPLATE_DEFAUT;
	}
}
