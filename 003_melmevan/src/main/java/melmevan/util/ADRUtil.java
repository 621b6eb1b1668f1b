/*
 * Moves insured-person data (group 101) and beneficiary data (group 104) between group records and
 * one flat LECADR table line. It builds the pipe-separated LECADR request from that line and
 * checks a LECADR response that has been split into fields. The two static maps pair column names
 * with field positions inside a group. Both extraction and conversion walk these maps, so editing
 * a pair changes both directions. Other helpers count or pick beneficiary groups, build
 * identifying strings, test codes and reload groups from a response file named in a line.
 */
package melmevan.util;

import melmevan.constant.IADR;
import melmevan.core.property.MyProperties;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ParameterException;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.trait.BasicTextFile;
import melmevan.filemanager.trait.Encodeur;
import melmevan.service.IDefinitionBlock;
import melmevan.service.ServiceManager;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.table.TableLocal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ADRUtil {
    /**
     * Column name to field position in a group 104 record. It is read by extractLECADR, conversion
     * and their helpers; its keys never overlap those of coupleAssu, so filling one line from both
     * maps loses nothing.
     */
    public static HashMap<String, Integer> coupleBene = null;
    /**
     * Column name to field position in a group 101 record; extractOrganisme also reads positions
     * 9, 10 and 11 from it.
     */
    public static HashMap<String, Integer> coupleAssu = null;
    static {
        coupleBene = new HashMap<>();
        coupleAssu = new HashMap<>();
        coupleBene.put("NirBene", 8);
        coupleBene.put("CleNirBene", 9);
        coupleBene.put("DateCertNirBene", 10);
        coupleBene.put("DateNaisBene", 11);
        coupleBene.put("RangNais", 12);
        coupleAssu.put("NumSerieCarteVitale", 1);
        coupleAssu.put("NirAssu", 7);
        coupleAssu.put("CleNirAssu", 8);
        coupleAssu.put("Regime", 9);
        coupleAssu.put("Caisse", 10);
        coupleAssu.put("Centre", 11);
    }

    public static ByteArray sendLECADR(int lecteur, String pin, String mode, String dossier, String dateRef, ListGroupData lstGroupData) {
        // Flattens the groups into a one-line table first, then sends through the table overload.
        return sendLECADR(lecteur, pin, mode, dossier, dateRef, extractLECADR(mode, dateRef, lstGroupData));
    }

    public static ByteArray sendLECADR(int lecteur, String pin, String mode, String dossier, String dateRef, Table<?> tbreq) {
        ByteArray bt = new ByteArray("LECADR|");
        // A reader number of zero or below still takes its slot, as an empty field, so later
        // fields keep their positions.
        String strLec = lecteur > 0 ? Integer.toString(lecteur) : "";
        bt.appendSeparator("|", new String[]{strLec, pin, dossier});
        bt.append("|");
        // Only the first line of the table is sent, so tbreq must hold at least one line.
        bt.appendSeparator("|", tbreq.getLignes(0).getLigne());
        // The trace masks the PIN, the field after the reader number.
        System.out.println(bt.convertToString().replaceFirst("^(LECADR\\|[^|]*\\|)[^|]*", "$1****"));
        return bt;
    }

    public static String[] extractOrganisme(List<GroupData> lst) {
        // The lookup is by group name here, while extractLECADR selects groups by number.
        GroupData gd = GroupDataUtil.get(lst, "ASSU");
        if (gd == null) {
            // Without an ASSU group the result is empty, not three nulls, so callers must check
            // the length.
            return new String[]{};
        } else {
            return new String[]{gd.getValue(coupleAssu.get("Regime")), gd.getValue(coupleAssu.get("Caisse")), gd.getValue(coupleAssu.get("Centre"))};
        }
    }

    public static Table<?> extractLECADR(String mode, String dateRef, ListGroupData lstGroupData) {
        Table<?> tbbene = new TableLocal(IADR.BLOC_LECADR);
        ILigne<?> ligneBene = tbbene.createLine();
        GroupData gdassu = null;
        GroupData gdbene = null;
        // Keeps the last 101 group seen before the first 104 group. The break means later groups
        // are ignored. If no 104 group exists, gdbene stays null and the beneficiary columns stay
        // unset.
        for (GroupData gd : lstGroupData) {
            if (gd.getGroup() == 101) {
                gdassu = gd;
            } else if (gd.getGroup() == 104) {
                gdbene = gd;
                break;
            }
        }
        ligneBene.setValueString("Mode", mode);
        ligneBene.setValueString("DateReference", dateRef);
        internalExtract(coupleBene, ligneBene, gdbene);
        internalExtract(coupleAssu, ligneBene, gdassu);
        System.out.println(tbbene.toStr());
        return tbbene;
    }

    /**
     * Reverse of extractLECADR: reads the first table line into fresh 101 and 104 groups. It
     * returns them as [assu, bene], the order that buildInfo relies on.
     */
    public static ListGroupData conversion(Table<?> tbbene) throws ExceptionMelmevan {
        IDefinitionBlock defblock = (IDefinitionBlock) ServiceManager.getInstance().get(IDefinitionBlock.class);
        GroupData gdassu = defblock.createGroupData(101);
        GroupData gdbene = defblock.createGroupData(104);
        ILigne<?> ligne = tbbene.getLignes(0);
        internalConversion(coupleBene, gdbene, ligne);
        internalConversion(coupleAssu, gdassu, ligne);
        ListGroupData lstgd = new ListGroupData();
        lstgd.add(gdassu);
        lstgd.add(gdbene);
        return lstgd;
    }

    public static String buildInfo(ListGroupData lstBene, boolean fluxTest) {
        // Expects the [assu, bene] order that conversion produces. The result joins assu field 7
        // with bene fields 11 and 12 using underscores.
        GroupData gdAssu = lstBene.get(0);
        GroupData gdBene = lstBene.get(1);
        StringBuilder sb = new StringBuilder();
        sb.append(gdAssu.getValue(7)).append("_")
            .append(gdBene.getValue(11)).append("_")
            .append(gdBene.getValue(12));
        return sb.toString();
    }

    public static Table<?> conversionLecADR(int start_indice, ByteArray[] btsplit) throws ExceptionMelmevan {
        Table<?> tbbene = new TableLocal(IADR.BLOC_LECADR);
        ILigne<?> ligneBene = tbbene.createLine();
        // Copies fields by position from start_indice on and stops at the array end or after
        // lineLength columns. For example, start 2, 20 parts and 15 columns map parts 2..16 to
        // columns 0..14; fewer parts leave trailing columns unset.
        for (int indice = start_indice, length = Math.min(btsplit.length, start_indice + tbbene.lineLength()); indice < length; indice++) {
            ligneBene.setValueString(indice - start_indice, btsplit[indice].convertToString());
        }
        String champ = "DateNaisBene";
        String value = ligneBene.getValueString(champ).trim();
        // Right-pads with zeros, so a date of 8 digits gains four trailing zeros before the
        // 12-digit check.
        value = StringUtils.rpad(value, 12, "0");
        if (!value.matches("^[0-9]{12}$")) { //12 chiffres apres complement a droite
            throw genLecADRParameterException(champ, ligneBene);
        }
        champ = "RangNais";
        value = ligneBene.getValueString(champ).trim();
        // The error message shows the untrimmed column value, since only the trimmed copy is
        // parsed.
        int rangnaiss = StringUtils.parseInteger(value);
        if (rangnaiss == 0 || rangnaiss > 9) { //comprise entre 1..9
            throw genLecADRParameterException(champ, ligneBene);
        }
        champ = "Regime";
        value = ligneBene.getValueString(champ).trim();
        // Left-pads to two digits, so "1" becomes "01". That padded form is written back after the
        // range check, so the line carries the normalised code.
        value = StringUtils.lpad(value, 2, "0");
        int codereg = StringUtils.parseInteger(value);
        if (codereg == 0 || codereg > 99) { //comprise entre 1..99
            throw genLecADRParameterException(champ, ligneBene);
        }
        ligneBene.setValueString(champ, value);
        champ = "Caisse";
        value = ligneBene.getValueString(champ).trim();
        // An empty Caisse is accepted and written back empty. Otherwise "12" becomes "012", and
        // "000" is refused.
        if (!value.isEmpty()) {
            value = StringUtils.lpad(value, 3, "0");
            if (!value.matches("^[0-9]{3}$") || "000".equals(value)) { //vide ou 3 chiffres avec 0 a gauche diff de 0
                throw genLecADRParameterException(champ, ligneBene);
            }
        }
        ligneBene.setValueString(champ, value);
        champ = "Centre";
        value = ligneBene.getValueString(champ).trim();
        if (!value.isEmpty()) {
            // "5" becomes "0005". Unlike Caisse, an all-zero Centre passes.
            value = StringUtils.lpad(value, 4, "0");
            if (!value.matches("^[0-9]{4}$")) { //vide ou 4 chiffres avec 0 a gauche
                throw genLecADRParameterException(champ, ligneBene);
            }
        }
        ligneBene.setValueString(champ, value);
        return tbbene;
    }

    /**
     * Builds the exception without throwing it, so callers write "throw gen...". The value shown
     * is what the line holds at that point, before any padding is written back.
     */
    public static ExceptionMelmevan genLecADRParameterException(String champ, ILigne<?> ligne) throws ExceptionMelmevan {
        return new ParameterException("Champ incorrect:" + champ + " (" + ligne.getValueString(champ) + ")", 0);
    }

    public static int countBene(ListGroupData inputList) {
        Iterator<GroupData> it = inputList.iterator();
        int countBene = 0;
        while (it.hasNext()) {
            GroupData gd = it.next();
            // Only group 104 entries count; insured groups and other groups add nothing.
            countBene += gd.getGroup() == 104 ? 1 : 0;
        }
        return countBene;
    }

    public static ListGroupData selectBene(ListGroupData inputList, int index) {
        // A negative index returns the very same list, not a copy.
        if (index < 0) {
            return inputList;
        }
        ListGroupData lst = new ListGroupData();
        int countBene = 0;
        Iterator<GroupData> it = inputList.iterator();
        // The index counts from 1. With [A101, B104, C, D104, E], index 1 gives [A, B, C] and
        // index 2 gives [A, D, E]. Index 0 gives only [A], because the loop stops once the count
        // passes it.
        while (it.hasNext() && countBene <= index) {
            GroupData gd = it.next();
            countBene += gd.getGroup() == 104 ? 1 : 0;
            if (countBene == 0) {
                lst.add(gd);
            } else if (countBene == index) {
                lst.add(gd);
            }
        }
        return lst;
    }

    private static void internalExtract(HashMap<String, Integer> couple, ILigne<?> ligneBene, GroupData gd) {
        // A missing group leaves its columns untouched rather than writing nulls.
        if (gd != null) {
            for (Map.Entry<String, Integer> entry : couple.entrySet()) {
                ligneBene.setValueString(entry.getKey(), gd.getValue(entry.getValue()));
            }
        }
    }

    private static void internalConversion(HashMap<String, Integer> couple, GroupData gd, ILigne<?> ligne) {
        // Writes every mapped column into the group. Unlike internalExtract there is no null
        // check, so gd and ligne must be non-null.
        for (Map.Entry<String, Integer> entry : couple.entrySet()) {
            gd.set(entry.getValue(), ligne.getValueString(entry.getKey()));
        }
    }

    public static String signatureAppel(ILigne<?> ligne) {
        StringBuffer sb = new StringBuffer();
        //NIR-DateNais-RangNais-DateReference-DateRequete
        String[] cols = {"NirBene", "DateNaisBene", "RangNais", "DateReference"};
        // Each of the four columns is followed by "-", so the result reads "a-b-c-d-e" with the
        // request date last.
        for (String col : cols) {
            sb.append(ligne.getValueString(col)).append("-");
        }
        String dateReq = ligne.getValueString("DateRequete");
        // An empty DateRequete falls back to DateHeureRequeteADR, left-padded with zeros to at
        // least eight characters.
        dateReq = StringUtils.isEmpty(dateReq) ? StringUtils.lpad(ligne.getValueString("DateHeureRequeteADR"), 8, "0") : dateReq;
        sb.append(dateReq);
        return sb.toString();
    }

    public static String convertPJADR(String support) {
        // A non-empty support gains "00", so "2" becomes "200", one of the codes isPJADR accepts;
        // isPJADROff lists the single-digit forms.
        return StringUtils.isEmpty(support) ? "" : support + "00";
    }

    public static boolean isPJADR(String codeInterne) {
        return StringUtils.equalsInArray(codeInterne, new String[]{"200", "500", "600", "700", "800"});
    }

    public static boolean isPJADROff(String codeInterne) {
        return StringUtils.equalsInArray(codeInterne, new String[]{"2", "5", "6", "7", "8"});
    }

    public static boolean isAMEADR(GroupData gdAMC) {
        // Compares one identifier field against a fixed value; gdAMC must be non-null.
        return "75500025".equals(gdAMC.getValueString("IdentifiantOrganismeComplementaireGU"));
    }

    public static boolean modif114() {
        return MyProperties.getPropertyTestAdri();
    }

    public static boolean modif115() {
        return MyProperties.getPropertyFluxDemo();
    }

    public static ArrayList<ByteArray> convertSelBene(ListGroupData gdAssubene) {
        ArrayList<ByteArray> selBene = new ArrayList<>();
        GroupData gdassu = null;
        GroupData gdbene = null;
        // Null entries are skipped. When a name repeats, the last ASSU and the last BENE group
        // win.
        for (GroupData gd : gdAssubene) {
            if (gd == null) {
                continue;
            }
            if (gd.getGroupName().equals("ASSU")) {
                gdassu = gd;
            } else if(gd.getGroupName().equals("BENE")) {
                gdbene = gd;
            }
        }
        // Assu comes before bene, and a missing group is just left out, so the result has zero to
        // two entries.
        if(gdassu != null) {
            selBene.add(gdassu.convertToByteArray());
        }
        if(gdbene != null) {
            selBene.add(gdbene.convertToByteArray());
        }
        return selBene;
    }

    /**
     * Charge les groupes du fichier de reponse reference par la ligne.
     * @return null si la ligne est null
     */
    public static ListGroupData loadBeneDossierAdr(ILigne<?> l) throws ExceptionMelmevan, IllegalAccessException {
        if (l != null) {
            // Reads the whole file named in the FichierReponse column, line by line, then rebuilds
            // the groups from those lines with SSVUtil.conversionTrace.
            FileAccesseur accesseurIn = new FileAccesseur(l.getValueString("FichierReponse"));
            BasicTextFile textfileIn = new BasicTextFile(accesseurIn, Encodeur.LINE_ENCODEUR);
            textfileIn.readFile();
            return new SSVUtil().conversionTrace(textfileIn.getLignes());
        }
        return null;
    }
}
