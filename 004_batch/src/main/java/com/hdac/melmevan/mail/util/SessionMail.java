package com.hdac.melmevan.mail.util;

import java.io.File;

import com.hdac.melmevan.mail.exception.MessageException;

import jakarta.mail.MessagingException;
import jakarta.mail.Service;
import jakarta.mail.Session;
import melmevan.util.StringUtils;

/**
 * A named mail session whose settings are kept in &lt;mailDir&gt;/mailSession, with the templates
 * template.&lt;name&gt;.properties beside them.
 */
public abstract class SessionMail {
	protected final String name;
	private String mailDir = ".";
	/* The settings last read */
	protected FileProperties prop;

	protected SessionMail(String name) {
		this.name = name;
	}

	public void setMailDir(String dir) {
		mailDir = dir;
	}

	public String getPropDir() {
		return new File(mailDir, "mailSession").getPath();
	}

	/* The settings file <prefix>.<name>.properties */
	protected FileProperties read(String prefix, String protocolKey, String protocol) throws MessageException {
		return open(new File(getPropDir(), prefix + "." + name + ".properties"), protocolKey, protocol);
	}

	protected FileProperties readTemplate(String templateName, String protocolKey, String protocol)
			throws MessageException {
		File f = new File(getPropDir(), "template." + templateName + ".properties");
		if (!f.exists())
			throw new MessageException("Modèle absent: " + f, null);
		return open(f, protocolKey, protocol);
	}

	/* protocol is taken when the file names none */
	private FileProperties open(File f, String protocolKey, String protocol) throws MessageException {
		FileProperties fp = new FileProperties(f.getPath(), protocolKey);
		fp.getProperties().putIfAbsent(protocolKey, protocol);
		return fp;
	}

	protected Session session() {
		return Session.getInstance(prop.getProperties());
	}

	/* Connects with the host, port, user and password of the settings */
	protected void connect(Service service) throws MessageException {
		int port = StringUtils.parseInteger(prop.getPropertyValue("port"));
		try {
			service.connect(prop.getPropertyValue("host"), port > 0 ? port : -1, prop.getPropertyValue("user"),
					prop.getProperties().getProperty("mail.password"));
		} catch (MessagingException e) {
			throw new MessageException("Connexion impossible: " + name, e);
		}
	}
}
