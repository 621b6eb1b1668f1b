/*
 * Holds one log message, and can build one from a byte line that carries the remote-log prefix.
 */
package melmevan.filemanager.log.info;

import melmevan.util.ByteArray;

public class LogInfo {
	/* A log line starting with this carries a remote log message */
	private static final ByteArray REMOTE_LOG = new ByteArray("LOGREMOTE|");

	private final String message;

	public LogInfo(String message) {
		this.message = message;
	}

	public static boolean isRemoteLog(ByteArray line) {
		return line.startWith(REMOTE_LOG);
	}

	public static LogInfo remoteLog(ByteArray line) {
		// Call only after isRemoteLog, because a line shorter than the prefix makes the range
		// invalid. Passing the full length is clamped to the end: "LOGREMOTE|abc" copies from 10
		// to min(13, 23) and gives "abc".
		return new LogInfo(line.getNewByteArray(REMOTE_LOG.length(), line.length()).convertToString());
	}

	@Override
	public String toString() {
		return message;
	}
}
