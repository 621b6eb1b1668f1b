package com.hdac.melmevan.mail.recv;

import com.hdac.melmevan.mail.exception.MessageException;
import com.hdac.melmevan.mail.util.FileProperties;
import com.hdac.melmevan.mail.util.SessionMail;

import jakarta.mail.Folder;
import jakarta.mail.MessagingException;
import jakarta.mail.Store;

/**
 * A receiving session: its settings are mailSession/pop3.&lt;name&gt;.properties, for POP3 or IMAP.
 */
public class RecvMail extends SessionMail {
	private static final String PROTOCOL_KEY = "mail.store.protocol";

	public RecvMail(String name) {
		super(name);
	}

	public FileProperties readProperties() throws MessageException {
		return readProperties("pop3");
	}

	public FileProperties readProperties(String defaultProtocol) throws MessageException {
		return prop = read("pop3", PROTOCOL_KEY, defaultProtocol);
	}

	/* The template, read for the given protocol */
	public FileProperties readTemplateProperties(String templateName, String protocol) throws MessageException {
		FileProperties fp = readTemplate(templateName, PROTOCOL_KEY, protocol);
		fp.getProperties().setProperty(PROTOCOL_KEY, protocol);
		return fp;
	}

	/**
	 * A store on the settings last read, opening folderName (INBOX when null), for writing when
	 * write is true.
	 */
	public SessionReceiver getNewSessionReceiver(String folderName, boolean write) throws MessageException {
		try {
			return new SessionReceiver(session().getStore(), folderName == null ? "INBOX" : folderName, write);
		} catch (MessagingException e) {
			throw new MessageException("Protocole inconnu: " + name, e);
		}
	}

	public class SessionReceiver {
		private final Store store;
		private final String folderName;
		private final boolean write;
		private Folder folder;

		SessionReceiver(Store store, String folderName, boolean write) {
			this.store = store;
			this.folderName = folderName;
			this.write = write;
		}

		public void connect() throws MessageException {
			RecvMail.this.connect(store);
			try {
				folder = store.getFolder(folderName);
				folder.open(write ? Folder.READ_WRITE : Folder.READ_ONLY);
			} catch (MessagingException e) {
				throw new MessageException("Ouverture impossible: " + folderName, e);
			}
		}

		public Folder getFolder() {
			return folder;
		}

		/* Messages marked deleted are removed when the folder was opened for writing */
		public void close() throws MessageException {
			try {
				if (folder != null && folder.isOpen())
					folder.close(write);
				store.close();
			} catch (MessagingException e) {
				throw new MessageException("Fermeture impossible: " + name, e);
			}
		}
	}
}
