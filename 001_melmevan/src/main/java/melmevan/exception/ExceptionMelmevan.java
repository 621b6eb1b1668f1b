/*
 * Base checked exception of the package, built with a message and optionally a cause.
 */
package melmevan.exception;

public class ExceptionMelmevan extends Exception {

	public ExceptionMelmevan(String message) {
		super(message);
	}

	public ExceptionMelmevan(String message, Throwable cause) {
		super(message, cause);
	}
}
