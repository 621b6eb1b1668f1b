/*
 * Reads files as ByteArray content, either line by line or whole, and copies files.
 */
package melmevan.util.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import melmevan.exception.ExceptionMelmevan;
import melmevan.util.ByteArray;

public class FileTool {

	/* One ByteArray per line, without its terminator */
	public static ArrayList<ByteArray> loadText(String path) throws ExceptionMelmevan {
		ArrayList<ByteArray> lignes = new ArrayList<>();
		try {
			// ISO-8859-1 maps every byte to one char, so any content is read; lines end at \n, \r
			// or \r\n.
			for (String ligne : Files.readAllLines(Paths.get(path), StandardCharsets.ISO_8859_1))
				lignes.add(new ByteArray(ligne));
		} catch (IOException e) {
			throw new ExceptionMelmevan("Lecture impossible: " + path, e);
		}
		return lignes;
	}

	public static ByteArray load(String path) throws ExceptionMelmevan {
		try {
			// Keeps the raw bytes, including line terminators, without any charset.
			return new ByteArray(Files.readAllBytes(Paths.get(path)));
		} catch (IOException e) {
			throw new ExceptionMelmevan("Lecture impossible: " + path, e);
		}
	}

	public static void copyFile(File from, File to) throws IOException {
		// An existing target file is overwritten.
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
