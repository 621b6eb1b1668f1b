/*
 * Checked exception that carries a message and an integer code.
 */
package melmevan.exception;

public class ParameterException extends ExceptionMelmevan {
	private final int code;

	public ParameterException(String message, int code) {
		super(message);
		this.code = code;
	}
}
