/*
 * Loads blocs.csv from this class's package once, in the constructor, into three maps. The maps
 * hold block name to number, number to name, and number to its field definitions in file order.
 * getBlock, lireCSV and createGroupData only read these maps afterwards.
 */
package melmevan.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melmevan.exception.ExceptionMelmevan;
import melmevan.structure.DefinitionBlocExt;
import melmevan.util.GroupData;

/**
 * The block definitions of blocs.csv: one row per field, in field order, as
 * bloc;numero;champ;nbSousChamps;nbOccurrences under a title row.
 */
public class DefinitionBlock implements IDefinitionBlock {
    private final Map<String, Integer> numeros = new HashMap<>();
    /**
     * Each row repeats its block's name and number, so the pair from the last row read is the one
     * kept.
     */
    private final Map<Integer, String> noms = new HashMap<>();
    private final Map<Integer, List<DefinitionBlocExt>> definitions = new HashMap<>();

    public DefinitionBlock() {
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(getClass().getResourceAsStream("blocs.csv"), StandardCharsets.UTF_8))) {
            // Skips the title row.
            in.readLine();
            String ligne;
            while ((ligne = in.readLine()) != null) {
                // Each row needs five columns, and the numbers in columns 1, 3 and 4 must parse as
                // integers.
                String[] c = ligne.split(";");
                int numero = Integer.parseInt(c[1]);
                numeros.put(c[0], numero);
                noms.put(numero, c[0]);
                List<DefinitionBlocExt> defs = definitions.get(numero);
                if (defs == null) {
                    defs = new ArrayList<>();
                    definitions.put(numero, defs);
                }
                defs.add(new DefinitionBlocExt(c[2], Integer.parseInt(c[3]), Integer.parseInt(c[4])));
            }
        } catch (IOException e) {
            // A read failure is rethrown unchecked, so creating the service can throw.
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public int getBlock(String blockName) {
        return numeros.getOrDefault(blockName, 0);
    }

    @Override
    public List<DefinitionBlocExt> lireCSV(int blockNumber) throws ExceptionMelmevan {
        // Returns the stored list itself. An unknown number raises ExceptionMelmevan.
        List<DefinitionBlocExt> defs = definitions.get(blockNumber);
        if (defs == null) {
            throw new ExceptionMelmevan("Bloc inconnu: " + blockNumber);
        }
        return defs;
    }

    @Override
    public GroupData createGroupData(int blockNumber) throws ExceptionMelmevan {
        // Arguments are evaluated left to right, so the name is looked up first. lireCSV then
        // throws for an unknown number.
        return new GroupData(blockNumber, noms.get(blockNumber), lireCSV(blockNumber));
    }
}
