/*
 * Checked exception of the mail code, holding a message and its cause, which may be null.
 */
package com.hdac.melmevan.mail.exception;

public class MessageException extends Exception {

	public MessageException(String message, Throwable cause) {
		super(message, cause);
	}
}
