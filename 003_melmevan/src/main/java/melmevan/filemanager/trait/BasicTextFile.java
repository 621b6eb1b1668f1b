/*
 * Reads a file into memory as one ByteArray per line, decoding with the charset of the given
 * Encodeur. getLignes returns the stored list itself.
 */
package melmevan.filemanager.trait;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.util.ByteArray;

public class BasicTextFile {
    private final FileAccesseur file;
    private final Encodeur encodeur;
    private final List<ByteArray> lignes = new ArrayList<>();

    public BasicTextFile(FileAccesseur file, Encodeur encodeur) {
        this.file = file;
        this.encodeur = encodeur;
    }

    public void readFile() throws ExceptionMelmevan {
        try {
            // Each call appends, so reading twice holds every line twice. An I/O failure becomes
            // an ExceptionMelmevan naming the file.
            for (String ligne : Files.readAllLines(file.getFile().toPath(), encodeur.charset)) {
                lignes.add(new ByteArray(ligne));
            }
        } catch (IOException e) {
            throw new ExceptionMelmevan("Lecture impossible: " + file.getFile(), e);
        }
    }

    public List<ByteArray> getLignes() {
        return lignes;
    }
}
