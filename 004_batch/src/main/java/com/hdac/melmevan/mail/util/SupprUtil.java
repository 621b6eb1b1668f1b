/*
 * Deletes the inbox messages whose subject matches, after saving each one to disk.
 */
package com.hdac.melmevan.mail.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import com.hdac.melmevan.mail.exception.MessageException;
import com.hdac.melmevan.mail.recv.RecvMail;

import jakarta.mail.Flags;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;

public class SupprUtil {

	/**
	 * Deletes from the inbox each message whose subject matches subjectRegex, after saving it in
	 * tmpFolder, and prints how many were deleted.
	 */
	public static void supprMessages(RecvMail inbox, String tmpFolder, String logLabel, String subjectRegex)
			throws IOException, MessageException {
		// Settings are read first because the session is built from them. The folder is opened for
		// writing so the deletions take effect on close.
		inbox.readProperties();
		RecvMail.SessionReceiver session = inbox.getNewSessionReceiver(null, true);
		session.connect();
		int nb = 0;
		try {
			for (Message m : session.getFolder().getMessages()) {
				// Messages without a subject are never deleted.
				if (m.getSubject() != null && m.getSubject().matches(subjectRegex)) {
					// Each message gets its own temporary .eml name in tmpFolder. It is written
					// before being flagged, so a failed write throws before that message is marked
					// deleted.
					try (OutputStream out = new FileOutputStream(File.createTempFile("suppr", ".eml", new File(tmpFolder)))) {
						m.writeTo(out);
					}
					m.setFlag(Flags.Flag.DELETED, true);
					nb++;
				}
			}
		} catch (MessagingException e) {
			throw new MessageException("Suppression impossible: " + logLabel, e);
		} finally {
			// Runs on failure too. Closing a folder opened for writing removes the messages
			// flagged so far.
			session.close();
		}
		// The count is printed only when the whole loop completed.
		System.out.println(logLabel + ": " + nb + " message(s) supprimé(s)");
	}
}
