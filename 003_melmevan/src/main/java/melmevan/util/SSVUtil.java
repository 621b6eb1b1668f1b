/*
 * Turns pipe-separated records into GroupData objects and carries display formats and helpers
 * about professionals and cards. The first field of each record names a block. The
 * IDefinitionBlock service maps that name to a block number (getBlock), and maps the number to an
 * ordered list of field definitions (lireCSV). Each following field is then stored in the
 * GroupData under the id of its matching definition. Raw ByteArray records can be converted,
 * filtered, extracted or replaced by block number, and table rows or strings can be turned into
 * groups the same way.
 */
package melmevan.util;

import melmevan.constant.IADR;
import melmevan.constant.IPS;
import melmevan.constant.ISelAMC;
import melmevan.core.property.MyProperties;
import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.log.info.LogInfo;
import melmevan.service.IDefinitionBlock;
import melmevan.service.ServiceManager;
import melmevan.structure.DefinitionBlocExt;
import melmevan.table.ILigne;
import melmevan.table.ITable;
import melmevan.table.util.FEnum;
import melmevan.table.util.FormatLigne;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SSVUtil {

    /**
     * Display formats: the string is the label and each addRef names a field whose value fills the
     * line.
     */
    public static final FormatLigne FPS = new FormatLigne("Nom du professionnel ").addRef("NomPS").addRef("PrenomPS");

    public static final FormatLigne FSIT1 = new FormatLigne("Numéro de Facturation").addRef("NumIDFactPS");

    public static final FormatLigne FSIT2 = new FormatLigne("Raison Sociale").addRef("RaisonSocialeStructure");

    public static final FormatLigne FPS_IDRPPS_LABEL = new FormatLigne("Identifiant RPPS");

    /**
     * The second argument to addRef for the RPPS key differs from the other refs, so that key is
     * formatted apart from the number.
     */
    private static final FormatLigne FPS_ID_NUMRPPS = new FormatLigne("Numéro RPPS").addRef("NumRPPS")
            .addRef("cleNumRPPS", true);

    private static final FormatLigne FSIT1_RPPS = new FormatLigne("N°Facturation").addRef("NumIDFactPS");

    /**
     * Chosen once, when the class is loaded; changing the test-RPPS property afterwards does not
     * change which array is used.
     */
    public static final FormatLigne[] FPS_GET_SITUATION_PS = MyProperties.getPropertyTestRPPS()
            ? new FormatLigne[]{FSIT1_RPPS, FPS, FPS_ID_NUMRPPS, FSIT2}
            : new FormatLigne[]{FSIT1, FPS, FSIT2};

    public static final FormatLigne FASSU = new FormatLigne("Assuré :").addRef("NomUsuelBene").addRef("PrenomBene")
            .addRef("NIR").addRef("CleNIR");

    public final static FormatLigne FBENENOMUSUEL = new FormatLigne("Nom Bénéficiaire").addRef("NomUsuelBene");
    public final static FormatLigne FBENENOMFAMILLE = new FormatLigne("Nom Famille").addRef("NomFamilleBene");
    public final static FormatLigne FBENEPRENOM2 = new FormatLigne("Prénom Bénéficiaire").addRef("PrenomBene");
    public final static FormatLigne FBENEDATE2 = new FormatLigne("Date Naiss.").addRef("DateNaissBene", FEnum.dateJJsMMsAAAA);
    public static final IFormat FBENE = new FormatLigne("Bénéficiaire").addRef("NomUsuelBene").addRef("NomFamilleBene").addRef("PrenomBene").addRef("DateNaissBene");

    public final static FormatLigne FBENENOM = new FormatLigne("Nom du Bénéficiaire").addRef("NomUsuelBene").addRef("NomFamilleBene");
    public final static FormatLigne FBENEPRENOM = new FormatLigne("Prénom du Bénéficiaire").addRef("PrenomBene");
    public final static FormatLigne FBENEDATE = new FormatLigne("Date de Naissance").addRef("DateNaissBene", FEnum.dateJJsMMsAAAA);
    /**
     * Fetched from ServiceManager in the constructor; every instance method that resolves block
     * names or definitions relies on it.
     */
    protected IDefinitionBlock definitionBlockService;

    public SSVUtil() {
        definitionBlockService = (IDefinitionBlock) ServiceManager.getInstance().get(IDefinitionBlock.class);
    }

    /**
     * Conversion de lignes issues d'un fichier de LOG en objet GroupData.
     */
    public ListGroupData conversion(List<ByteArray> lst) throws ExceptionMelmevan {

        // A null list gives an empty ListGroupData, not null.
        ListGroupData lstgroup = new ListGroupData();
        if (lst != null) {
            for (ByteArray byteArray : lst) {
                // Each remote-log record goes to setLogInfo instead of becoming a group, so such
                // records never appear among the groups.
                if (!LogInfo.isRemoteLog(byteArray)) {
                    // log id
                    lstgroup.add(createGroup(byteArray));
                } else {
                    // log remote
                    lstgroup.setLogInfo(LogInfo.remoteLog(byteArray));
                }
            }
            return lstgroup;
        }
        return lstgroup;
    }

    /**
     * Conversion de lignes issues d'un fichier de LOG en objet GroupData,
     * en ignorant les lignes commençant par l'un des préfixes donnés.
     */
    public ListGroupData conversion(List<ByteArray> lst, ByteArray... lstSkip) throws ExceptionMelmevan {

        ListGroupData lstgroup = new ListGroupData();
        if (lst != null) {
            for (ByteArray byteArray : lst) {
                boolean skipped = false;

                // A record that starts with any of the given prefixes is dropped before the
                // remote-log check; with no prefixes nothing is dropped.
                for (ByteArray skip : lstSkip) {
                    if (byteArray.startWith(skip)) {
                        skipped = true;
                        break;
                    }
                }
                if (!skipped) {
                    if (!LogInfo.isRemoteLog(byteArray)) {
                        // log id
                        lstgroup.add(createGroup(byteArray));
                    } else {
                        // log remote
                        lstgroup.setLogInfo(LogInfo.remoteLog(byteArray));
                    }
                }
            }
            return lstgroup;
        }
        return lstgroup;
    }

    public ListGroupData conversionTrace(List<ByteArray> lst) throws ExceptionMelmevan {
        // Drops records that start with IADR.ADRTRACE or ISelAMC.RECHAMC_INFORESULTAT, then
        // converts the rest as usual.
        return conversion(lst, IADR.ADRTRACE, ISelAMC.RECHAMC_INFORESULTAT);
    }

    public GroupData createGroup(ByteArray byteArray) throws ExceptionMelmevan {
        ByteArray[] lst = byteArray.split((byte) '|');
        // When getBlock fails the id stays 0, so setText gets no definitions and adds no field
        // values, though the group still keeps its name.
        int id = 0;
        String s = lst[0].convertToString();
        try {
            id = definitionBlockService.getBlock(s);
        } catch (Exception ex) {
            // bloc inconnu : id reste à 0
        }
        return setText(id, lst);
    }

    /**
     * The definition list is positional, but a definition with subfields is followed by its
     * subfields repeated nbOccurence times. Example: def2 has 2 subfields and 3 occurrences.
     * Fields 1 to 3 map to defs 0, 1 and 2, fields 4 to 9 map to defs 3 and 4 alternately, and id
     * then jumps by 2, so field 10 maps to def 5.
     */
    public GroupData setText(int groupid, ByteArray[] lst) throws ExceptionMelmevan {
        List<DefinitionBlocExt> llstDefBloc = null;
        if (groupid != 0) {
            llstDefBloc = definitionBlockService.lireCSV(groupid);
        }
        GroupData groupSSV = new GroupData(groupid, lst[0].convertToString(), llstDefBloc);
        int size = lst.length;
        int i = 1;
        for (int id = 0; i < size; i++, id++) {
            createItem(groupSSV, lst[i], id, llstDefBloc, -1);
            if (llstDefBloc != null) {
                try {
                    int nbSubField = llstDefBloc.get(id).getNbSubField();
                    if (nbSubField > 0) {
                        int nbOccurence = llstDefBloc.get(id).getNbOccurence();
                        for (int j = 0; j < nbOccurence; j++) {
                            for (int l = 0; l < nbSubField; l++) {
                                // The pre-increment checks the bound before lst[i] is read, so a
                                // record that ends inside a repetition returns the group built so
                                // far.
                                if (++i >= size) {
                                    return groupSSV;
                                }
                                createItem(groupSSV, lst[i], id + l + 1, llstDefBloc, j);
                            }
                        }
                    }
                    // Skips past the subfield definitions so the next top-level field reads the
                    // right one. An exception, such as an id beyond the list, skips this jump, and
                    // the next field uses the next index.
                    id += nbSubField;
                } catch (Exception ex) {
                    // définition absente : champ suivant
                }
            }
        }
        return groupSSV;
    }

    /**
     * Ajoute au groupe la valeur d'un champ, selon sa définition d'indice id.
     */
    private void createItem(GroupData groupSSV, ByteArray byteArray, int id, List<DefinitionBlocExt> llstDefBloc,
                            int occurrence) {
        DefinitionBlocExt defBloc = null;
        try {
            // An index past the end of the list, or a null list, drops this field and does not
            // stop the record.
            defBloc = llstDefBloc.get(id);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        if (defBloc == null) {
            // A null entry in the list is an error rather than a skipped field. When this runs
            // from the subfield loop, setText's catch absorbs it.
            throw new NullPointerException("Group \"" + id + "\" inconnu");
        }
        groupSSV.add(defBloc.getId(), byteArray.convertToString());
    }

    /**
     * Extraction des données d'un tableau en objets GroupData.
     *
     * @param table
     * @return une liste de GroupData.
     */

    public List<GroupData> extract(ITable<?> table) {
        // Value 0 of each row is the block name; value i is stored under definition i-1.
        ArrayList<GroupData> lst = new ArrayList<GroupData>();
        for (Iterator iterator = table.iterator(); iterator.hasNext(); ) {
            ILigne<?> ligne = (ILigne<?>) iterator.next();
            String str = ligne.getValueString(0);
            List<DefinitionBlocExt> llstDefBloc = null;
            int id = 0;
            try {
                id = definitionBlockService.getBlock(str);
                if (id != 0) {
                    llstDefBloc = definitionBlockService.lireCSV(id);
                }
            } catch (Exception ex) {
                // bloc inconnu : ligne ignorée
            }
            // Rows whose name does not resolve, or resolves to 0, produce no group.
            if (llstDefBloc != null) {
                GroupData groupSSV = new GroupData(id, str, llstDefBloc);
                for (int i = 1; i < ligne.getSize(); i++) {
                    groupSSV.add(llstDefBloc.get(i - 1).getId(), ligne.getValueString(i));
                }
                lst.add(groupSSV);
            }
        }
        return lst;
    }

    public ArrayList<GroupData> extract(List<String> table) {
        ArrayList<GroupData> lst = new ArrayList<GroupData>();
        for (final String ligne : table) {
            // The limit -1 keeps trailing empty fields, so "X|a||" gives four entries and
            // positions stay aligned with the definitions.
            final String[] lignes = ligne.split("\\|", -1);
            final String str = lignes[0];
            List<DefinitionBlocExt> llstDefBloc = null;
            int id = 0;
            try {
                id = definitionBlockService.getBlock(str);
                if (id != 0) {
                    llstDefBloc = definitionBlockService.lireCSV(id);
                }
            } catch (final Exception ex) {
                // bloc inconnu : ligne ignorée
            }
            if (llstDefBloc != null) {
                final GroupData groupSSV = new GroupData(id, str, llstDefBloc);
                try {
                    // For block 8, when there are more fields than definitions, positions 9, 12,
                    // 13 and 14 are left out and the others fill definitions in order. Example:
                    // fields 1 to 8 map to defs 0 to 7, field 10 to def 8, field 11 to def 9, and
                    // field 15 to def 10.
                    if (id == 8 && lignes.length > llstDefBloc.size() + 1) {
                        int b = 0;
                        final List<Integer> skip = Arrays.asList(9, 12, 13, 14);
                        for (int i = 1; i < lignes.length; i++) {
                            if (!skip.contains(i)) {
                                groupSSV.add(llstDefBloc.get(b++).getId(), lignes[i]);
                            }
                        }
                    } else {
                        for (int i = 1; i < lignes.length; i++) {
                            groupSSV.add(llstDefBloc.get(i - 1).getId(), lignes[i]);
                        }
                    }
                    // Reached only if every field was stored; any exception drops the whole line.
                    lst.add(groupSSV);
                } catch (final Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return lst;
    }


    /**
     * Retour le premier block portant le numéro "num".
     *
     * @param lstgd Liste
     * @param num   Numéro de block à retourner
     * @return GroupData du premier block num
     */
    public GroupData find(List<GroupData> lstgd, int num) {
        // The group name is resolved through the service each time, so the match is on the
        // resolved number; null is returned when no group matches.
        int numgroupe;
        for (GroupData gd : lstgd) {
            numgroupe = definitionBlockService.getBlock(gd.getGroupName());

            if (numgroupe == num) {
                return gd;
            }
        }
        return null;
    }

    public static boolean isCentreSante(final String spe) {
        return IPS.SPECIALITE_CS.equals(spe);
    }

    public static boolean isCarteTest(final String numFact) {
        // Prefix match against each test billing-number prefix; the first match returns true.
        for (int p = 0; p < IPS.listeNumIdFactTest.length; p++) {
            if (numFact.startsWith(IPS.listeNumIdFactTest[p])) {
                return true;
            }
        }
        return false;
    }

    public static IPS.CAT_CPS getCatCPS(final GroupData idps, final String numFact) {
        // A GroupData takes precedence: its CatCPS value is mapped to the enum. Otherwise the
        // billing number decides between TEST and REEL, and with neither the result is null.
        if (idps != null) {
            return (IPS.CAT_CPS) EnumUtil.getEnumValue(IPS.CAT_CPS.class, idps.getValue("CatCPS"));
        }
        if (!StringUtils.isEmpty(numFact)) {
            return isCarteTest(numFact) ? IPS.CAT_CPS.TEST : IPS.CAT_CPS.REEL;
        }
        return null;
    }

    public static boolean isRPPS(final GroupData idps) {
        if (idps == null) {
            return false;
        }
        // Value 1 of the group is the identifier type. Only the two RPPS types count.
        final String type = idps.getValue(1);
        if (!IPS.TYPE_IDNAT.RPPS.getType().equals(type)
                && !IPS.TYPE_IDNAT.CABINET_RPPS_EMPLOYE.getType().equals(type)) {
            return false;
        }
        return true;
    }

    public static String getIdentifiantRPPSBase(final ILigne<?> l) {
        // A filled NumRPPS wins and is returned with its key, separated by a space.
        final String rpps = l.getValueString("NumRPPS");
        if (!StringUtils.isEmpty(rpps)) {
            return rpps + " " + l.getValueString("cleNumRPPS");
        }
        String type = l.getValueString("TypeIDNat");
        // Both "TypeIDNat" and "typeIDNat" field spellings are accepted; the second is read only
        // when the first is empty.
        type = type.isEmpty() ? l.getValueString("typeIDNat") : type;
        if (!IPS.TYPE_IDNAT.RPPS.getType().equals(type)
                && !IPS.TYPE_IDNAT.CABINET_RPPS_EMPLOYE.getType().equals(type)) {
            return "";
        }
        // Only RPPS and CABINET_RPPS_EMPLOYE types reach this point; NumIDNat goes through
        // StringUtils.subString with 10, then a space and CleNumIdNat are added.
        return StringUtils.subString(l.getValueString("NumIDNat"), 10) + " " + l.getValueString("CleNumIdNat");
    }

    public static String getIdentifiantRPPS(final GroupData idps) {
        // Returns an empty string unless the test-RPPS property is on; it then reads values by
        // position: 1 is the type, 2 the number, 3 the key.
        if (MyProperties.getPropertyTestRPPS()) {
            final String type = idps.getValue(1);
            if (IPS.TYPE_IDNAT.RPPS.getType().equals(type)
                    || IPS.TYPE_IDNAT.CABINET_RPPS_EMPLOYE.getType().equals(type)) {
                return StringUtils.subString(idps.getValue(2), 10) + " " + idps.getValue(3);
            }
        }
        return "";
    }

    public static boolean isCategorieCS(final String numFact) {
        // Numbers shorter than 8 characters give false; otherwise the third character decides, so
        // "120345678" gives true.
        return numFact.length() >= 8 ? "0".equals(numFact.substring(2, 3)) : false;
    }

    /**
     * Changes lstFSE in place. For each block number, the first record of that block in lstChiffr
     * replaces the first record of the same block in lstFSE, or is appended if lstFSE has none. A
     * number with no source record leaves lstFSE as it is.
     */
    public void replaceGroups(List<ByteArray> lstFSE, List<ByteArray> lstChiffr, int... groups) {
        for (int groupNum : groups) {
            ByteArray replace = null;
            for (ByteArray bt : lstChiffr) {
                ByteArray[] s = bt.split((byte) '|');
                int id = definitionBlockService.getBlock(s[0].convertToString());
                if (id == groupNum) {
                    replace = bt;
                    break;
                }
            }
            if (replace != null) {
                int idx = -1;
                for (ByteArray bt : lstFSE) {
                    ByteArray[] s = bt.split((byte) '|');
                    int id = definitionBlockService.getBlock(s[0].convertToString());
                    if (id == groupNum) {
                        // indexOf returns the first element equal to bt, which is the position of
                        // the matching record unless an equal record comes before it.
                        idx = lstFSE.indexOf(bt);
                        break;
                    }
                }
                if (idx >= 0) {
                    lstFSE.set(idx, replace);
                } else {
                    lstFSE.add(replace);
                }

            }
        }
    }

    /**
     * Keeps input order. A record is added once for each matching entry in groups, so a number
     * listed twice copies its records twice.
     */
    public ArrayList<ByteArray> extractGroups(List<ByteArray> lstIn, int... groups) {
        ArrayList<ByteArray> lstExtract = new ArrayList<ByteArray>();
        for (ByteArray bt : lstIn) {
            ByteArray[] s = bt.split((byte) '|');
            int id = definitionBlockService.getBlock(s[0].convertToString());
            for (int groupNum : groups) {
                if (groupNum == id) {
                    lstExtract.add(bt);
                }
            }
        }
        return lstExtract;
    }

    public static String convertNumLogiquePS(String numsit) {
        byte[] b = new byte[1];
        // The text is parsed as a decimal int, so text that is not a number throws
        // NumberFormatException; the value is then cut to one byte and turned into a one-character
        // string.
        b[0] = ByteUtils.intToByte(Integer.parseInt(numsit));
        return StringUtils.convertIsoLatin(b);
    }

}
