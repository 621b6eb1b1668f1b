/*
 * Opens sending sessions from the settings file smtp.<name>.properties. readProperties loads the
 * settings into prop, and getNewSessionSender builds a transport from them. SessionSender then
 * connects and closes that transport, turning MessagingException into MessageException.
 * readProperties must run before getNewSessionSender, because session() reads prop.
 */
package com.hdac.melmevan.mail.send;

import com.hdac.melmevan.mail.exception.MessageException;
import com.hdac.melmevan.mail.util.FileProperties;
import com.hdac.melmevan.mail.util.SessionMail;

import jakarta.mail.MessagingException;
import jakarta.mail.Transport;

/**
 * A sending session: its settings are mailSession/smtp.&lt;name&gt;.properties.
 */
public class SendMail extends SessionMail {
	/**
	 * When the file names no transport protocol, "smtp" is put under this key.
	 */
	private static final String PROTOCOL_KEY = "mail.transport.protocol";

	public SendMail(String name) {
		super(name);
	}

	public FileProperties readProperties() throws MessageException {
		// Stores the settings in prop, where session() and connect() read them.
		return prop = read("smtp", PROTOCOL_KEY, "smtp");
	}

	/**
	 * Returns the template without storing it in prop.
	 */
	public FileProperties readTemplateProperties(String templateName) throws MessageException {
		return readTemplate(templateName, PROTOCOL_KEY, "smtp");
	}

	/* A transport on the settings last read */
	public SessionSender getNewSessionSender() throws MessageException {
		try {
			// The kind of transport follows mail.transport.protocol; an unknown one fails here.
			return new SessionSender(session().getTransport());
		} catch (MessagingException e) {
			throw new MessageException("Protocole inconnu: " + name, e);
		}
	}

	public class SessionSender {
		private final Transport transport;

		SessionSender(Transport transport) {
			this.transport = transport;
		}

		public void connect() throws MessageException {
			// Uses the host, port, user and password of the outer SendMail settings.
			SendMail.this.connect(transport);
		}

		public void close() throws MessageException {
			try {
				transport.close();
			} catch (MessagingException e) {
				throw new MessageException("Fermeture impossible: " + name, e);
			}
		}
	}
}
