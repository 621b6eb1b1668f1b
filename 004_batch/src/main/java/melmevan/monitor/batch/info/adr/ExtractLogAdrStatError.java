/*
 * Builds per-identifier counts of request outcomes from daily folders of XML log files. extract
 * walks each day folder from dateDebut to dateFin, sorts its files so each request precedes its
 * responses, and pairs them by name or by size. Each pair is parsed by an ExtractReqAdr and
 * counted in the StatPSErrorAdr kept for its billing identifier in mapStatErrorAdr.
 * buildTableResultat then writes one row per identifier into tbResultat, with the lab id looked up
 * in tbLaboPS. The period is set by setPeriodeDefault in the constructor, and setProperties can
 * replace it if called before extract.
 */
package melmevan.monitor.batch.info.adr;

import melmevan.exception.ExceptionMelmevan;
import melmevan.monitor.batch.info.IExtractBatchInfo;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.table.TableLocal;
import melmevan.time.TimeManager;
import melmevan.util.StringUtils;
import melmevan.util.file.FileTool;
import melmevan.util.map.MapInt;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ExtractLogAdrStatError implements IExtractBatchInfo {

  // Ordre : requete, erreur_reponse, reponse
  class CompareADRLogFilenames implements Comparator<String> {
    /**
     * Each suffix is mapped to a digit so that files of one exchange sort as 0, 1, 2. The
     * erreur_reponse suffix must be replaced before the plain reponse suffix, which it contains;
     * in the other order "x_erreur_reponse.xml" would become "x_erreur_2.xml" and no longer sort
     * just after its request.
     */
    public int compare(String s0, String s1) {
      s0 = s0.replace("_requete.xml", "_0.xml").replace("_erreur_reponse.xml", "_1.xml").replace("_reponse.xml", "_2.xml");
      s1 = s1.replace("_requete.xml", "_0.xml").replace("_erreur_reponse.xml", "_1.xml").replace("_reponse.xml", "_2.xml");
      return s0.compareTo(s1);
    }
  }

 /**
  * Counters for one billing identifier, stored in a MapInt keyed by the column names in
  * ENTETE_STAT_ERR_ADR, so each name is both a counter key and a result column.
  */
 static class StatPSErrorAdr implements Comparable<StatPSErrorAdr> {
  private static final String STAT_ADR_NB_REQ_ADRI_ERR_AUTRE = "NbReqAdriErrAutre";
  private static final String STAT_ADR_NB_REQ_ADRI_ERR_COUV_PS190_CAISSE_CENTRE = "NbReqAdriErrCouvPS190CaisseCentre";
  private static final String STAT_ADR_NB_REQ_ADRI_ERR_COUV_PS190_CENTRE = "NbReqAdriErrCouvPS190Centre";
  private static final String STAT_ADR_NB_REQ_ADRI_ERR_COUV_PS190_CAISSE = "NbReqAdriErrCouvPS190Caisse";
  private static final String STAT_ADR_NB_REQ_ADRI_ERR_COUV_PS190 = "NbReqAdriErrCouvPS190";
  /**
   * Twelve stat columns, in the order they appear in the result table after the four fixed
   * columns.
   */
  public static String ENTETE_STAT_ERR_ADR[] = new String[] { 
   "NbRequeteADRi", "NbRequeteADRiOK", "NbRequeteADRiErr",
   "NbReqAdriErrCouvPS",
   "NbReqAdriErrCouvPSCaisse", "NbReqAdriErrCouvPSCentre", "NbReqAdriErrCouvPSCaisseCentre", 
   STAT_ADR_NB_REQ_ADRI_ERR_COUV_PS190, STAT_ADR_NB_REQ_ADRI_ERR_COUV_PS190_CAISSE,  STAT_ADR_NB_REQ_ADRI_ERR_COUV_PS190_CENTRE, 
   STAT_ADR_NB_REQ_ADRI_ERR_COUV_PS190_CAISSE_CENTRE, 
   STAT_ADR_NB_REQ_ADRI_ERR_AUTRE };
  String numps;

  MapInt statPSErr = new MapInt();

  /**
   * Needs an identifier of at least 8 characters, or substring throws; only the first 8 are kept.
   * mapStatErrorAdr is keyed by the full identifier, so two identifiers sharing those 8 characters
   * become two entries with the same numps.
   */
  public StatPSErrorAdr(String numpscle) {
    numps = numpscle.substring(0, 8); // Supprimer clé
  }

  /**
   * Every counted request increments NbRequeteADRi, plus either the OK counter or the error
   * counter and its sub-counters.
   */
  public void addRequete(ExtractReqAdr extract) {
    if (extract.hasResponseOK()) {
      statPSErr.increment("NbRequeteADRiOK");
    } else if (!extract.hasErrorResponse()) { return; }
    else {
      statPSErr.increment("NbRequeteADRiErr");
      // Lower-casing makes the test case-insensitive. Example: code "COUV_PS_190" with both
      // organisme and codeCentre filled increments Err, CouvPSCaisse, its 190 variant,
      // CouvPSCentre, its 190 variant, CouvPSCaisseCentre, its 190 variant, CouvPS190 and CouvPS,
      // then NbRequeteADRi, ten counters in all.
      String error = extract.getCodeResponse().toLowerCase();
      if (error.startsWith("couv_ps")) {
        boolean couv_ps_190 = error.equals("couv_ps_190");
        // Caisse and centre are counted independently, so a request carrying both is counted under
        // Caisse, Centre and CaisseCentre.
        boolean caisse = !StringUtils.isEmpty(extract.getReqOrganisme());
        boolean centre = !StringUtils.isEmpty(extract.getReqCodeCentre());
        if (caisse) {
          statPSErr.increment("NbReqAdriErrCouvPSCaisse");
          if (couv_ps_190) statPSErr.increment(STAT_ADR_NB_REQ_ADRI_ERR_COUV_PS190_CAISSE);
        }
        if (centre) {
          statPSErr.increment("NbReqAdriErrCouvPSCentre");
          if (couv_ps_190) statPSErr.increment(STAT_ADR_NB_REQ_ADRI_ERR_COUV_PS190_CENTRE);
        }
        if (caisse && centre) {
          statPSErr.increment("NbReqAdriErrCouvPSCaisseCentre");
          if (couv_ps_190) statPSErr.increment(STAT_ADR_NB_REQ_ADRI_ERR_COUV_PS190_CAISSE_CENTRE);
        }
        if (couv_ps_190) statPSErr.increment(STAT_ADR_NB_REQ_ADRI_ERR_COUV_PS190);
        statPSErr.increment("NbReqAdriErrCouvPS");
      } else
         statPSErr.increment(STAT_ADR_NB_REQ_ADRI_ERR_AUTRE);
    }
    statPSErr.increment("NbRequeteADRi");
  }

  public void merge(StatPSErrorAdr statPS) {
    if (!numps.equals(statPS.numps)) return;
  }

  /**
   * Copies every counter into the row under the same column name.
   */
  public void updateLigneResultat(ILigne<?> lResultat) {
    for (String s : ENTETE_STAT_ERR_ADR) {
      lResultat.setValueInt(s, statPSErr.get(s));
    }
  }

  private String getStrCompare() {
    return numps;
  }

  /**
   * Sorts by the 8-character identifier, which sets the row order in buildTableResultat.
   */
  public int compareTo(StatPSErrorAdr other) {
    return getStrCompare().compareTo(other.getStrCompare());
  }

  /**
   * Builds a one-row TableLocal only to render the counters as text.
   */
  public String toStr() {
    Table<?> tbStr = new TableLocal(ENTETE_STAT_ERR_ADR);
    updateLigneResultat(tbStr.createLine());
    return new StringBuilder("numps=").append(numps).append("\n").append(tbStr.toStr()).toString();
  }
}

/**
 * In extract, an unnamed file shorter than this many bytes is treated as an error response.
 */
int maxSizeErrorResponse = 1548;
/**
 * In extract, an unnamed file larger than this many bytes is treated as a request; below it, an OK
 * response.
 */
int minSizeRequete = 7*1024; // 7 ko

// Répertoire contenant les log : <date>/operation/

String elementsFin = " <";

/**
 * Lookup table with NumIDFactPS and IDLabo columns, read by getLaboPS; may stay null.
 */
Table<?> tbLaboPS;
Table<?> tbResultat;
Date dateDebut;
Date dateFin;
  
  /**
   * Pulls a few fields out of the log XML by plain string search, without an XML parser. The
   * request file is read only once a matching response has been found.
   */
  static class ExtractReqAdr {
    private static String attributDetailCode = "code";      
    private static String attributevalueIdentifiant = "identifiantFacturation";
    private static String noeudRegime = "GrandRegime";
    private static String noeudOrganisme = "Organisme";
    private static String noeudCentre = "CodeCentre";

    String fichierRequete;
    String fichierReponse;
    String identifiantFacturation;
    String grandRegime;
    String organisme;
    String codeCentre;
    String detailCode;
    
    public ExtractReqAdr(String fichierRequete) {
      this.fichierRequete = fichierRequete;
    }

    public boolean extractRequete() {
      String xmlContent = getXmlStr(fichierRequete);
      identifiantFacturation = searchAttrValue(xmlContent, attributevalueIdentifiant);
      // Element values are read at their second-to-last occurrence of the name.
      grandRegime = searchNode(-1, xmlContent, noeudRegime);
      organisme = searchNode(-1, xmlContent, noeudOrganisme);
      codeCentre = searchNode(-1, xmlContent, noeudCentre);
      
      return hasRequete();
    }
    
    /**
     * Reaching this means the response is OK; clearing detailCode is what makes hasResponseOK
     * true.
     */
    public boolean extractResponseOK(File file) {
      detailCode = "";
      return hasResponseOK(); 
    }
    
    public boolean extractErrorResponse(String path) {
      String xmlContent = getXmlStr(path);
      detailCode = searchAttr(xmlContent, attributDetailCode);
      return hasErrorResponse(); 
    }
    
    /**
     * A load failure is printed and yields "", so all later searches return "" and hasRequete is
     * false.
     */
    private String getXmlStr(String xmlPath) {
      try {
        return FileTool.load(xmlPath).convertToString();
      } catch (Exception e) {
        e.printStackTrace();
      }
      return "";
    }
    
    /**
     * Finds the last attribute whose Name is attrValue, then returns the text of the first
     * AttributeValue element after it.
     */
    private String searchAttrValue(String xmlStr, String attrValue) {
      int idxAttr = xmlStr.lastIndexOf("Name=\""+attrValue+"\"");
      if (idxAttr > 0) return searchNode(idxAttr, xmlStr, "AttributeValue");
      return "";
    }

    // pos < 0 : avant-dernière occurrence du noeud
    private String searchNode(int pos, String xmlStr, String node) {
      String search = node+">";
      int idxNode;
      if (pos >= 0) idxNode = xmlStr.indexOf(search, pos); 
      else { 
        idxNode = xmlStr.lastIndexOf(search); 
        idxNode = (idxNode > 0)?xmlStr.lastIndexOf(search, idxNode-1):-1; 
      }
      int idxDeb = (idxNode > 0)?(idxNode+search.length()):-1;
      int idxFin = (idxDeb > 0)?xmlStr.indexOf("<", idxDeb+1):-1;
      return (idxDeb > 0 && idxFin > 0)?xmlStr.substring(idxDeb, idxFin):""; 
    }
    
    /**
     * Takes the text between the first pair of double quotes after the last "attr=" in the string.
     */
    private String searchAttr(String xmlStr, String attr) {
      int idxAttr = xmlStr.lastIndexOf(attr+"=");
      int idxDeb = (idxAttr > 0)?xmlStr.indexOf("\"", idxAttr):-1;
      int idxFin = (idxDeb > 0)?xmlStr.indexOf("\"", idxDeb+1):-1;
      return (idxDeb > 0 && idxFin > 0)?xmlStr.substring(idxDeb+1, idxFin):""; 
    }
    
    public boolean hasResponseOK() {
      return !hasErrorResponse();
    }
    
    public boolean hasErrorResponse() {
      return !StringUtils.isEmpty(detailCode);
    }
    
    /**
     * A request counts only if both the billing identifier and the GrandRegime were found.
     */
    public boolean hasRequete() {
      if (StringUtils.isEmpty(identifiantFacturation) || StringUtils.isEmpty(grandRegime)) return false;
      return true;
    }
    
    public String getIdentifiantFacturation() { return identifiantFacturation;}
    public String getReqRegime() { return grandRegime;}
    public String getReqOrganisme() { return organisme;}
    public String getReqCodeCentre() { return codeCentre;}
    
    public String getCodeResponse() { return detailCode;}

    
    public String toStr() {
      return new StringBuilder("[").append(StringUtils.buildList(",", new String[] {
          new StringBuilder("identifiantFacturation=").append(identifiantFacturation).toString(), 
          new StringBuilder("grandRegime=").append(grandRegime).toString(), 
          new StringBuilder("Organisme=").append(organisme).toString(), 
          new StringBuilder("CodeCentre=").append(codeCentre).toString(), 
          new StringBuilder("DetailCode=").append(detailCode).toString()
         })).append("]").toString();
    }
  }
    
int nbJours = 7;
Map<String, StatPSErrorAdr> mapStatErrorAdr = new HashMap<>();

/**
 * Creates the StatPSErrorAdr for an identifier on first sight, then counts the request into it.
 */
private StatPSErrorAdr addReqAdr(ExtractReqAdr reqAdr) {
  StatPSErrorAdr statPS = mapStatErrorAdr.get(reqAdr.getIdentifiantFacturation());
  if (statPS == null) {
    statPS = new StatPSErrorAdr(reqAdr.getIdentifiantFacturation());
    mapStatErrorAdr.put(reqAdr.getIdentifiantFacturation(), statPS);
  }
  statPS.addRequete(reqAdr);
  return statPS;
}

public void setTableLaboPS(Table<?> tbLaboPS) {
  this.tbLaboPS = tbLaboPS;
}

/**
 * Linear scan returning the IDLabo of the first row whose NumIDFactPS matches the first 8
 * characters, or "" when there is no table or no match.
 */
private String getLaboPS(String numps) {
  if (tbLaboPS == null) return "";
  numps = numps.substring(0, 8); // Supprimer clé
  Iterator<?> iterator = tbLaboPS.iterator();
  while (iterator.hasNext()) {
    ILigne<?> l = (ILigne<?>) iterator.next();
    if (numps.equals(l.getValueString("NumIDFactPS"))) {
      return l.getValueString("IDLabo");
    }
  }
  return "";
}

/**
 * tbResultat and mapStatErrorAdr are created once per instance, so a second extract adds to the
 * same counts and appends a second set of rows.
 */
private Table<?> buildTableResultat(String deb, String fin) {
  List<StatPSErrorAdr> orderLstStat = new ArrayList<>(mapStatErrorAdr.values());
  Collections.sort(orderLstStat);
  // Ajout ligne
  for (StatPSErrorAdr statPS: orderLstStat) {
    ILigne<?> lResultat = tbResultat.createLine();
    lResultat.setValueString("From", getLaboPS(statPS.numps));
    lResultat.setValueString("IDLabo", getLaboPS(statPS.numps));
    lResultat.setValueString("NumIDFactPS", statPS.numps);
    lResultat.setValueString("DateDebut", deb);
    lResultat.setValueString("DateFin", fin);
    statPS.updateLigneResultat(lResultat);
  }  
  return tbResultat;
}

public ExtractLogAdrStatError() {
  tbResultat = new TableLocal(getEnteteResultat());
  setPeriodeDefault();
}

/**
 * Example with nbJours 7: dateFin is yesterday and dateDebut is 7 days before it, so extract reads
 * 8 day folders.
 */
public void setPeriodeDefault() {
  dateFin = TimeManager.getInstance().getCurrentDate();
  dateFin = TimeManager.getInstance().addTimeDays( dateFin, -1); 
  dateDebut = TimeManager.getInstance().addTimeDays( dateFin, -nbJours);
} 

/**
 * Four fixed columns followed by the twelve stat columns, sixteen in all.
 */
public String[] getEnteteResultat() {
  return StringUtils.concat(new String[][] {
    { "IDLabo", "NumIDFactPS", "DateDebut", "DateFin" }, StatPSErrorAdr.ENTETE_STAT_ERR_ADR });
}


/**
 * Gives "log_<deb>_<fin>", with both dates in TimeManager.FORMAT_DATE.
 */
public String getIDMessageResultat() {
  String deb = TimeManager.FORMAT_DATE.getTimeStamp(dateDebut);
  String fin = TimeManager.FORMAT_DATE.getTimeStamp(dateFin);
  return StringUtils.buildList("_", new String [] { "log", deb, fin });
}

/**
 * Keeps only names ending in ".xml"; the test is case-sensitive.
 */
class FilterLogAdr implements FilenameFilter {
  @Override
  public boolean accept(File dir, String name) {
    if (!name.endsWith(".xml")) return false;
    return true;
  }
}

public Table<?> extract(String logFolder) {

  String deb = TimeManager.FORMAT_DATE.getTimeStamp(dateDebut);
  String fin = TimeManager.FORMAT_DATE.getTimeStamp(dateFin);
  FilenameFilter filter = new FilterLogAdr();
  
  // The daily folders are read from dateDebut through dateFin. A day whose formatted date
  // sorts after fin stops the loop.
  for (int j=0 ; j <= nbJours; j++) {
    Date currentDate = TimeManager.getInstance().addTimeDays( dateDebut, j); 
    String date = TimeManager.FORMAT_DATE.getTimeStamp(currentDate);
    // Stopping here relies on strings in FORMAT_DATE comparing in date order.
    if (date.compareTo(fin) > 0) break;
    File folderOperations = new File(logFolder, date+"/operation");
    // A day with no operation folder is skipped.
    if (folderOperations.exists()) {
      List<String> lstFilenames = new LinkedList<>();
      for (File f : folderOperations.listFiles(filter)) {
        lstFilenames.add(f.getName());
      }
      Collections.sort(lstFilenames, new CompareADRLogFilenames());
      ExtractReqAdr req = null;
      for (int f = 0; f < lstFilenames.size(); f++) {
        String filename = lstFilenames.get(f);
        File xmlFile = new File(folderOperations, filename);
        long fileLength = xmlFile.length();
        // After sorting, each request file comes just before its responses. A file named requete,
        // or an unnamed one larger than 7168 bytes, starts a new pending request and replaces any
        // earlier one. A named response is classed by its name, not its size.
        boolean reponse = filename.endsWith("reponse.xml");
        // Example for unnamed files: 8000 bytes starts a request, 1000 bytes closes it as an
        // error, 3000 bytes closes it as OK. A file of exactly 7168 bytes matches no branch and is
        // ignored.
        if (filename.endsWith("requete.xml") || (!reponse && fileLength > minSizeRequete)) {
          req = new ExtractReqAdr(xmlFile.getPath());
        } else if (req != null && (filename.endsWith("erreur_reponse.xml") || (!reponse && fileLength < maxSizeErrorResponse))) {
          if (req.extractRequete() && req.extractErrorResponse(xmlFile.getPath())) { 
            addReqAdr(req);
          }
          // Clearing req lets only one response be counted per request; any further response is
          // ignored.
          req = null;
        } else if (req != null && (filename.endsWith("reponse.xml") || fileLength < minSizeRequete)) {
          if (req.extractRequete() && req.extractResponseOK(xmlFile)) { 
            addReqAdr(req);
          }
          req = null;
        } else 
          System.out.println("Ignoring " + xmlFile.getPath());
      }
    }
  }
  return buildTableResultat(deb, fin);
}
  
/**
 * nbJours is read first because setPeriodeDefault rebuilds both dates, which explicit dates then
 * override. A date that fails to parse is printed and the earlier value kept.
 */
public void setProperties(Properties properties) {       
  String deb = properties.getProperty("dateDebut");       
  String fin = properties.getProperty("dateFin");   
  
  String periode = properties.getProperty("nbJours");      
  if (periode != null) {       
    nbJours = StringUtils.parseInteger(periode);     
    nbJours = nbJours<0?-nbJours:nbJours;        
    setPeriodeDefault();
  }      
  if (deb != null) {
    try {
      dateDebut = TimeManager.FORMAT_DATE.getDateFormTimeStamps(deb);  
    } catch (ExceptionMelmevan e) {
      e.printStackTrace();
    }
  }
  if (fin != null) {
    try {
      dateFin = TimeManager.FORMAT_DATE.getDateFormTimeStamps(fin);
    } catch (ExceptionMelmevan e) {
      e.printStackTrace();
    }
  }
  // When only the two dates are given, nbJours is derived from them so the loop in extract can
  // cover the full span.
  if (periode == null && deb != null && fin != null) nbJours = TimeManager.getInstance().deltaDay(dateFin, dateDebut);
  
}   

}
