package com.hdac.melmevan.mail.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Properties;

import com.hdac.melmevan.mail.exception.MessageException;

/**
 * A mail settings file. A value name n stands for the key mail.&lt;protocol&gt;.n, where protocol is
 * the value of protocolKey (mail.transport.protocol or mail.store.protocol).
 */
public class FileProperties {
	private final File file;
	private final String protocolKey;
	private final Properties properties = new Properties();
	/* The file as it was read, null when it did not exist */
	private byte[] original;

	public FileProperties(String path, String protocolKey) throws MessageException {
		this.file = new File(path);
		this.protocolKey = protocolKey;
		try {
			if (file.exists()) {
				original = Files.readAllBytes(file.toPath());
				properties.load(new ByteArrayInputStream(original));
			}
		} catch (IOException e) {
			throw new MessageException("Lecture impossible: " + file, e);
		}
	}

	public Properties getProperties() {
		return properties;
	}

	private String key(String name) {
		return "mail." + properties.getProperty(protocolKey) + "." + name;
	}

	public String getPropertyValue(String name) {
		return properties.getProperty(key(name));
	}

	public void setPropertyValue(String name, String value) {
		properties.setProperty(key(name), value);
	}

	public void writeProperties() throws MessageException {
		try (OutputStream out = new FileOutputStream(file)) {
			properties.store(out, null);
		} catch (IOException e) {
			throw new MessageException("Ecriture impossible: " + file, e);
		}
	}

	/* Puts back what the file held when it was read */
	public void cancel() throws MessageException {
		try {
			if (original == null)
				Files.deleteIfExists(file.toPath());
			else
				Files.write(file.toPath(), original);
		} catch (IOException e) {
			throw new MessageException("Restauration impossible: " + file, e);
		}
	}
}
