package melmevan.net.exception;

/**
 * Not an IOException, so HttpClient does not catch and rewrap its own failures. Status 0 means no
 * HTTP answer (bad URL, connection or read failure).
 */
public class HttpException extends Exception {
	private final int status;

	public HttpException(String message, Throwable cause, int status) {
		super(message, cause);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
