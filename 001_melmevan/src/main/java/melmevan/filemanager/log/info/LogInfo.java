package melmevan.filemanager.log.info;

public class LogInfo {
	private final String message;

	public LogInfo(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}
}
