/*
 * Turns a card reader diagnostic trace into table rows, one for each reader, with error, hardware,
 * operating system and library version columns. extract only reads trace.txt when resultat.txt has
 * a non-empty diagnostic property. ParserTraceLecteur walks the trace with a cursor shared by two
 * methods. getContextLecteur reads the reader number and address headers and opens or reuses a
 * ContextLecteur, then extractCmd consumes one command block and hands its result lines to that
 * context. Each context holds an ExtractCmdValue for every definition from createListDefCmd, and
 * it writes its row when the parser moves to another reader or reaches the end.
 */
package melmevan.monitor.batch.diag.lecteur;

import melmevan.exception.ExceptionMelmevan;
import melmevan.monitor.batch.info.IExtractBatchInfo;
import melmevan.monitor.util.LoadProperties;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.table.TableLocal;
import melmevan.util.ByteArray;
import melmevan.util.StringUtils;
import melmevan.util.file.FileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ExtractDiagLecteur implements IExtractBatchInfo {

    /**
     * Describes one column to fill from the result lines of the command named cmd, in one of two
     * ways: from a key=value line whose key equals prop, or from segment posSeg of a '|'-separated
     * line whose first segments equal enteteSeg.
     */
    static public class DefExtractCmd {
        String cmd;

        public DefExtractCmd(String colCSV, String cmd, String prop) {
            super();
            this.colCSV = colCSV;
            this.cmd = cmd;
            this.prop = prop;
        }

        /**
         * Segment mode: prop keeps its empty default, which is what updateResultat tests to choose
         * this mode; an empty enteteSeg skips lines starting with ERROR and accepts the others.
         */
        public DefExtractCmd(String colCSV, String cmd, int posSeg, String... enteteSeg) {
            super();
            this.colCSV = colCSV;
            this.cmd = cmd;
            this.enteteSeg = enteteSeg;
            this.posSeg = posSeg;
        }

        String[] enteteSeg;
        int posSeg;
        String prop = "";
        String colCSV;
    }

    public static final String RAPPORT_TRACE = "trace.txt";
    public static final String RAPPORT_RESULTAT = "resultat.txt";

    public static List<DefExtractCmd> createListDefCmd() {
        List<DefExtractCmd> lst = new ArrayList<>();
        lst.add(new DefExtractCmd("Erreur", "LECDATE", 1, "ERROR")); // code erreur
        lst.add(new DefExtractCmd("LibelleErreur", "LECDATE", 2, "ERROR")); // libellé
                                                                            // erreur
        lst.add(new DefExtractCmd("Erreur", "CONFIG", 1, "ERROR")); // code erreur
        lst.add(new DefExtractCmd("LibelleErreur", "CONFIG", 2, "ERROR")); // libellé
                                                                           // erreur
        lst.add(new DefExtractCmd("ConstructeurLecteur", "CONFIG", 1, "CLECT"));
        lst.add(new DefExtractCmd("TypeLecteur", "CONFIG", 2, "CLECT"));
        lst.add(new DefExtractCmd("NumSerieLecteur", "CONFIG", 3, "CLECT"));
        // Matches result lines such as CSV|4|TYPE DE L OS DU PDT|value and takes the value in
        // segment 3, after the three header segments.
        lst.add(new DefExtractCmd("OS", "CONFIG", 3, "CSV", "4", "TYPE DE L OS DU PDT")); // 3|CSV|4|TYPE
                                                                                          // DE L OS
                                                                                          // DU PDT
        lst.add(new DefExtractCmd("VersionOS", "CONFIG", 3, "CSV", "5", "VERSION DE L OS DU PDT"));
        lst.add(new DefExtractCmd("VersionSV", "CONFIG", 3, "CSV", "44",
                "VERSION DU PACKAGE DES FOURNITURES SESAM-VITALE"));
        lst.add(new DefExtractCmd("ClientGalss", "CONFIG", 3, "CSV", "98",
                "VERSION DE LA BIBLIOTHEQUE DU GALSS (MODULE CLIENT)"));

        // With no header segments, the first segment of each non-error result line of VERSION is
        // read, and the last non-empty one wins.
        lst.add(new DefExtractCmd("VersionModSSV", "VERSION", 0));
        lst.add(new DefExtractCmd("InstallModSSV", "SYSPROP", "Install"));
        lst.add(new DefExtractCmd("NomOS", "SYSPROP", "os.name"));
        lst.add(new DefExtractCmd("VersionGalss", "SYSPROP", "VersionGalss"));
        lst.add(new DefExtractCmd("VersionCryptolib", "SYSPROP", "VersionCryptolib"));
        lst.add(new DefExtractCmd("VersionJava", "SYSPROP", "java.version"));
        lst.add(new DefExtractCmd("InstallJava", "SYSPROP", "java.home"));
        lst.add(new DefExtractCmd("NomPC", "SYSPROP", "COMPUTERNAME"));

        // VersionCryptolib is also filled from SYSPROP above; extractLigne applies the entries in
        // list order, so a non-empty TESTCRYPTOLIB value is set after it.
        lst.add(new DefExtractCmd("VersionCryptolib", "TESTCRYPTOLIB", "Version"));
        lst.add(new DefExtractCmd("StatutCryptolib", "TESTCRYPTOLIB", "Initialisation"));
        return lst;
    }

    /**
     * Content containing diagnostic= belongs to the result file; any other content belongs to the
     * trace.
     */
    public static String getFileName(ByteArray btres) {
        int idx = btres.indexOf(new ByteArray("diagnostic="));
        return idx >= 0 ? RAPPORT_RESULTAT : RAPPORT_TRACE;
    }

    /**
     * Keeps the first two underscore-separated parts: "A_B_C_D" splits with limit 3 into A, B and
     * C_D and gives "A_B"; an ID with fewer than two underscores is returned unchanged.
     */
    public static String gestDiagID(String idmess) {
        String[] split = idmess.split("[_]", 3);
        return split.length > 2 ? split[0] + "_" + split[1] : idmess;
    }

    public static class ExtractCmdValue {
        final DefExtractCmd defCmd;
        String value = "";

        public ExtractCmdValue(DefExtractCmd defCmd) {
            super();
            this.defCmd = defCmd;
        }

        public void extractLigne(ILigne<?> l) {
            if (!value.isEmpty()) l.setValueString(defCmd.colCSV, value);
        }

        public boolean testCmd(String ligne) {
            return defCmd.cmd.equals(ligne);
        }

        /**
         * Updates value from one result line of the matching command; an empty extracted value
         * never overwrites an earlier one.
         */
        public void updateResultat(String ligne) {
            if (!defCmd.prop.isEmpty()) {
                int idxProp = ligne.indexOf("=");
                if (idxProp > 0) {
                    String ligneprop = ligne.substring(0, idxProp);
                    if (defCmd.prop.equals(ligneprop)) {
                        String val = ligne.substring(idxProp + 1);
                        value = val.isEmpty() ? value : val;
                    }
                }
            } else if (defCmd.enteteSeg != null) {
                String[] splitSeg = ligne.split("[\\|]");
                boolean check = true;
                if (defCmd.enteteSeg.length == 0) {
                    if (ligne.startsWith("ERROR")) {
                        // sans en-tête de segment, les lignes d'erreur sont ignorées
                        return;
                    }
                }
                // The line needs more segments than headers so that a value can follow them; with
                // header CLECT and posSeg 1, "CLECT|X|Y" gives "X". String.split drops trailing
                // empty segments, so they are not counted.
                check &= splitSeg.length > defCmd.enteteSeg.length;
                for (int n = 0; check && (n < defCmd.enteteSeg.length); n++)
                    check &= defCmd.enteteSeg[n].equals(splitSeg[n]);
                check &= (splitSeg.length > defCmd.posSeg);
                if (check) {
                    String val = splitSeg[defCmd.posSeg];
                    value = val.isEmpty() ? value : val;
                }
            }
        }
    }

    /**
     * One reader, identified by its number and address, with the values collected for it so far.
     */
    private static class ContextLecteur {

        int numLecteur = -1;
        String ip = "";
        String date = "";

        public ContextLecteur(String numLecteur, String ip) {
            super();
            this.numLecteur = StringUtils.parseInteger(numLecteur);
            this.ip = ip;
        }

        List<ExtractCmdValue> lstExtract = new ArrayList<>();

        public void addExtractCmd(DefExtractCmd defCmd) {
            lstExtract.add(new ExtractCmdValue(defCmd));
        }

        /**
         * Writes one row: the reader identity plus each non-empty collected value, in list order.
         */
        public ILigne<?> extractLigne(Table<?> tbExtract) {
            ILigne<?> l = tbExtract.createLine();
            l.setValueInt("NumeroLecteur", numLecteur);
            l.setValueString("IPLecteur", ip);
            for (ExtractCmdValue extractCmd : lstExtract) {
                extractCmd.extractLigne(l);
            }
            return l;
        }

        /**
         * The same number and address return this context, so its values keep accumulating. A
         * different reader with a number above zero gets a fresh context. Otherwise the result is
         * null, which makes getContextLecteur end the parse loop in extract.
         */
        public ContextLecteur newContext(String lec, String ip) {
            int numLec = StringUtils.parseInteger(lec);
            if ((numLec == numLecteur) && this.ip.equals(ip)) return this;
            if (numLec > 0) return new ContextLecteur(lec, ip);
            return null;
        }

        public void updateDate(String timestamp) {
            if (date.isEmpty() && !timestamp.isEmpty()) date = timestamp;
        }

        public void updateCmdValue(String cmd, String ligneResultat) {
            for (ExtractCmdValue extract : lstExtract) {
                if (extract.testCmd(cmd)) extract.updateResultat(ligneResultat);
            }
        }
    }

    /**
     * Parses the trace in blocks. nextSeg is the cursor shared by getContextLecteur and
     * extractCmd, which extract calls in turn, and ctxLec is the reader that the current block
     * belongs to.
     */
    static class ParserTraceLecteur {
        int nextSeg = 0;

        public ParserTraceLecteur(List<ByteArray> lstTrace, List<DefExtractCmd> lstDefCmd,
                Table<?> tbExtract) {
            super();
            this.lstTrace = lstTrace;
            this.tbExtract = tbExtract;
            this.lstDefCmd = lstDefCmd;
        }

        List<ByteArray> lstTrace;
        ContextLecteur ctxLec;
        Table<?> tbExtract;
        boolean hasTimestamp = true;
        List<DefExtractCmd> lstDefCmd;

        public ContextLecteur getContextLecteur() {
            String lecteur = "";
            String ip = "";
            ContextLecteur newContext = null;
            // lecteur and ip start empty on each call, so every line is skipped, command lines
            // included, until both a number header and an address header have been read in this
            // call.
            while (nextSeg < lstTrace.size()) {
                String ligne = lstTrace.get(nextSeg).convertToString();
                lecteur = parseProp(ligne, lecteur, "#lecteur", "#numeroLecteur");
                ip = parseProp(ligne, ip, "#adress", "#adresseIP");
                if (lecteur.isEmpty() || ip.isEmpty()) {
                    nextSeg++;
                    continue;
                }
                if (this.ctxLec == null) newContext = new ContextLecteur(lecteur, ip);
                else newContext = this.ctxLec.newContext(lecteur, ip);
                // Only a fresh context gets the column definitions; a reused one already has them,
                // along with their values.
                if (newContext != null && newContext != this.ctxLec) {
                    for (DefExtractCmd defCmd : lstDefCmd)
                        newContext.addExtractCmd(defCmd);
                }
                // Steps past the header line that completed the pair, so extractCmd starts on the
                // next line.
                nextSeg++;
                break;
            }
            // The previous reader's line is written once the context changes. At the end of the
            // trace, newContext is null, so the last reader is written.
            if ((this.ctxLec != null) && (this.ctxLec != newContext)) this.ctxLec
                    .extractLigne(tbExtract);
            this.ctxLec = newContext;
            return newContext;
        }

        public void extractCmd() {
            String cmd = "";
            while (nextSeg < lstTrace.size()) {
                String ligne = lstTrace.get(nextSeg).convertToString();
                // Header or blank lines before the command line are skipped. After it they end the
                // block, and the cursor stays on them for the next getContextLecteur call.
                if (ligne.startsWith("#") || ligne.isEmpty()) {
                    // fin de la commande en cours
                    if (!cmd.isEmpty()) return;
                } else {
                    String timestamp = "";
                    String res = ligne;
                    if (hasTimestamp) {
                        // With a time stamp, "T|CONFIG|x" gives timestamp T and res "CONFIG|x"; a
                        // line starting with '|' is kept whole.
                        int idxCmd = ligne.indexOf("|");
                        if (idxCmd > 0) {
                            timestamp = ligne.substring(0, idxCmd);
                            res = ligne.substring(idxCmd + 1);
                        }
                    }
                    // The first remaining line names the command, cut at its first '|', so
                    // "CONFIG|x" gives CONFIG; the lines that follow are its results.
                    if (cmd.isEmpty()) {
                        // c'est une nouvelle commande
                        cmd = res;
                        int idxArgs = res.indexOf("|");
                        if (idxArgs > 0) cmd = cmd.substring(0, idxArgs);
                        this.ctxLec.updateDate(timestamp);
                    } else if (this.ctxLec != null) this.ctxLec.updateCmdValue(cmd, res);
                }
                nextSeg++;
            }
        }

        /**
         * Returns the text after alias= for the first alias the line starts with, or def
         * otherwise, so a value already read carries over lines that do not set it.
         */
        private String parseProp(String ligne, String def, String... alias) {
            for (String s : alias) {
                if (ligne.startsWith(s + "=")) return ligne.substring(s.length() + 1);
            }
            return def;
        }
    }

    @Override
    public String[] getEnteteResultat() {
        // NumeroLecteur and IPLecteur are set by ContextLecteur.extractLigne; the other columns
        // are filled through the colCSV names of createListDefCmd.
        String[] entete = { "NumeroLecteur", "IPLecteur", "Erreur", "LibelleErreur",
                "ConstructeurLecteur", "TypeLecteur", "NumSerieLecteur", "OS", "VersionOS",
                "VersionSV", "ClientGalss", "VersionModSSV", "InstallModSSV", "VersionGalss",
                "VersionCryptolib", "StatutCryptolib", "VersionJava", "InstallJava", "NomOS",
                "NomPC" };
        return entete;
    }

    @Override
    public String getIDMessageResultat() {
        return null;
    }

    @Override
    public void setProperties(Properties p) {
    }

    @Override
    public Table<?> extract(String folder) {
        Table<?> tbExtract = new TableLocal(getEnteteResultat());
        File fileResultat = new File(folder, RAPPORT_RESULTAT);
        Properties p = new Properties();
        new LoadProperties(p).loadFile(fileResultat);
        String diagType = p.getProperty("diagnostic");
        // Without a diagnostic property in resultat.txt, the trace is not read and the table has
        // no rows.
        if (diagType == null || diagType.isEmpty()) return tbExtract;
        try {
            ArrayList<ByteArray> lstTrace = FileTool.loadText(new File(folder, RAPPORT_TRACE).getPath());
            ParserTraceLecteur parser = new ParserTraceLecteur(lstTrace, createListDefCmd(), tbExtract);
            // Each non-null context is followed by one command block; the call that returns null
            // also writes the last reader's row.
            while (parser.getContextLecteur() != null) {
                parser.extractCmd();
            }

        } catch (ExceptionMelmevan e) {
            // A load failure is only printed, and the table is returned with the rows written so
            // far.
            e.printStackTrace();
        }
        return tbExtract;
    }

}
