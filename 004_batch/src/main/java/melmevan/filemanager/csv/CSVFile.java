/*
 * Reads the whole file as ISO-8859-1, skips empty lines and splits each other line on ";" into an
 * array. In TITRES_COLONNES mode, the first line kept is removed from the rows and used as the
 * titles.
 */
package melmevan.filemanager.csv;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.adapter.FileAccesseur;

/**
 * A CSV file whose values are separated by ";". Empty lines are skipped.
 */
public class CSVFile<T> implements ICSVFile {
	private final FileAccesseur file;
	/**
	 * When null, every line is kept as data.
	 */
	private Entete entete;
	/**
	 * Stays empty unless the titles were read from the file.
	 */
	private String[] titres = new String[0];
	private final List<String[]> lignes = new ArrayList<>();

	public CSVFile(FileAccesseur file) {
		this.file = file;
	}

	public void setEntete(Entete entete) {
		this.entete = entete;
	}

	public void readFile() throws ExceptionMelmevan {
		try {
			for (String ligne : Files.readAllLines(file.getFile().toPath(), StandardCharsets.ISO_8859_1)) {
				// The -1 limit keeps trailing empty fields, so "a;b;" gives three values.
				if (!ligne.isEmpty())
					lignes.add(ligne.split(";", -1));
			}
		} catch (IOException e) {
			throw new ExceptionMelmevan("Lecture impossible: " + file.getFile(), e);
		}
		if (entete == Entete.TITRES_COLONNES && !lignes.isEmpty())
			titres = lignes.remove(0);
	}

	public String[] getTitres() {
		return titres;
	}

	/**
	 * Returns the list itself, so callers see and change the same rows.
	 */
	public List<String[]> getLignes() {
		return lignes;
	}
}
