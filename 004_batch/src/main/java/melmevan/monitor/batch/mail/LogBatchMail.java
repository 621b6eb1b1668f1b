/*
 * Each entry starts with the current date.
 */
package melmevan.monitor.batch.mail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

/**
 * The error log of a mail batch, opened in append mode at its first entry.
 */
public class LogBatchMail {
	private final File file;
	/**
	 * Null until the first entry opens the stream.
	 */
	private PrintStream out;

	public LogBatchMail(String dir, String fileName) {
		file = new File(dir, fileName);
	}

	public void addLogErr(Exception e) {
		// The stack trace follows the line on the same stream.
		stream().println(new Date() + " erreur: " + e);
		e.printStackTrace(stream());
	}

	public void addLogExit(int code) {
		stream().println(new Date() + " sortie: " + code);
	}

	/**
	 * Does nothing when no entry was ever written.
	 */
	public void close() {
		if (out != null)
			out.close();
	}

	/**
	 * Falls back on System.err when the file cannot be opened. Auto-flush writes each entry at
	 * once.
	 */
	private PrintStream stream() {
		if (out == null) {
			try {
				out = new PrintStream(new FileOutputStream(file, true), true);
			} catch (FileNotFoundException e) {
				out = new PrintStream(System.err, true);
			}
		}
		return out;
	}
}
