/*
 * Reads CSV files of per-operation log statistics (operation, start and end date, count, total
 * duration in seconds) and merges their results per site. For each file, extractResultat builds an
 * ExtractFileOp that groups lines by operation and start date, with a separate "ALL" group for
 * every line. It then folds that into the site's ResultatLogOpSite for three families: FSE, PJ
 * scor and lot PJ scor. The map resultatStatOp keeps these per-site results across calls, so every
 * file must be extracted before saveResultat writes one sorted row per site to a timestamped CSV.
 */
package melmevan.monitor.batch.stat;

import melmevan.exception.ExceptionMelmevan;
import melmevan.filemanager.adapter.Directory;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.csv.CSVFile;
import melmevan.monitor.table.TableTool;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.table.TableCVS;
import melmevan.table.TableLocal;
import melmevan.time.TimeManager;
import melmevan.util.StringUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtractLogOpStat {

	private final static String STAT_LOGOP_DATE_DEBUT = "STAT_LOGOP:DateDebut";
	private final static String STAT_LOGOP_OP = "STAT_LOGOP:Op";
	private final static String STAT_LOGOP_DATE_FIN = "STAT_LOGOP:DateFin";
	private final static String STAT_LOGOP_DUREE_TOT = "STAT_LOGOP:DureeTot";
	private final static String STAT_LOGOP_NB_OP = "STAT_LOGOP:NbOp";

	private final static String NB_FSE = "NbFSE";
	private final static String DUREE_FSE_MOY = "DureeCreationFSE";
	private final static String NB_PJ_SCOR = "NbPJScor";
	private final static String DUREE_PJ_SCOR_MOY = "DureeCreationPJScor";
	private final static String NB_LOTPJ_SCOR = "NbLotPJScor";
	private final static String DUREE_LOTPJ_SCOR_MOY = "DureeLotPJScor";

	private final static String DUREE_TOT_FSE_MOY = "DureeTotale/FSE";
	private final static String DUREE_TOT_JOUR_MOY = "DureeTotale/Jour";

	private final static String DATE_FIN = "DateFin";

	private final static String DATE_DEBUT = "DateDebut";

	private final static String SITE = "Site";

	private final static String DOSSIER_FACTURATION = "DOSSIER_FACTURATION";
	private final static String DOSSIER_TRAIT = "DOSSIER_TRAIT";
	private final static String DOSSIER_CALCUL = "DOSSIER_CALCUL";
	/**
	 * All three FSE operations add to the FSE duration, but the FSE count is taken only from
	 * DOSSIER_FACTURATION (getOpFSE).
	 */
	private static List<String> LIST_OP_FSE = Arrays.asList(DOSSIER_CALCUL, DOSSIER_TRAIT, DOSSIER_FACTURATION);
	private final static String RATTACH_DOSSPJ = "RATTACH_DOSSPJ";
	/**
	 * The PJ scor count comes from RATTACH_DOSSPJ, while the durations are summed over every
	 * operation in this list.
	 */
	private static List<String> LIST_OP_PJ_SCOR = Arrays.asList("IMPORT_WAIT_ORDO", "IMPORT_RECH_ORDO", "DOSSPJ_SCANORDO", "DOSSPJ_TRANS",
			"RATTACH_RECH_FSE", "RATTACH_RECH_PJ", RATTACH_DOSSPJ);

	private final static String LOTPJ_CHIFFR = "LOTPJ_CHIFFR";
	private final static String ALL = "ALL";
	/**
	 * The lot count comes from LOTPJ_CHIFFR, while the durations are summed over every operation
	 * in this list.
	 */
	private static List<String> LIST_OP_LOTPJ_SCOR = Arrays.asList("LOTPJ_EXTRACT_ARL", "LOTPJ_IDENT_ARL", LOTPJ_CHIFFR, "LOTPJ_ZIP",
			"LOTPJ_ENVOI");

	private static String[] ENTETE = { SITE, DATE_DEBUT, DATE_FIN, NB_FSE, DUREE_FSE_MOY, NB_PJ_SCOR, DUREE_PJ_SCOR_MOY, NB_LOTPJ_SCOR,
			DUREE_LOTPJ_SCOR_MOY, DUREE_TOT_FSE_MOY, DUREE_TOT_JOUR_MOY };


	/**
	 * Holds one site's running totals. The extractedDates lists record the dates already merged
	 * for each family, so when the same date appears in a later file it is skipped and the first
	 * file read wins.
	 */
	class ResultatLogOpSite {
		List<String> extractedDatesFSE = new ArrayList<>();
		List<String> extractedDatesPJScor = new ArrayList<>();
		List<String> extractedDatesLotPJScor = new ArrayList<>();
		String site;
		String dateDebut = "";
		String dateFin = "";
		long nbOpFSE;
		long dureeFSEMillis;
		long dureeTousMillis;
		long nbPJScor;
		long dureePJScorMillis;
		long nbLotPJScor;
		long dureeLotPJScorMillis;

		public ResultatLogOpSite(String site) {
			this.site = site;
		}

		/**
		 * Returns the earlier of two dates, treating empty as absent. The comparison is on
		 * strings, so it is chronological only for formats that sort lexically.
		 */
		private String debut(String deb1, String deb2) {
			if (deb1.isEmpty()) {
				return deb2;
			}
			if (deb2.isEmpty()) {
				return deb1;
			}
			return deb1.compareTo(deb2) < 0 ? deb1 : deb2;
		}

		private String fin(String deb1, String deb2) {
			if (deb1.isEmpty()) {
				return deb2;
			}
			if (deb2.isEmpty()) {
				return deb1;
			}
			return deb1.compareTo(deb2) > 0 ? deb1 : deb2;
		}


		/**
		 * The average comes from integer division in milliseconds. For example, 12345 ms over 10
		 * operations gives 1234 ms, shown as "1.234". A zero count gives an empty cell.
		 */
		public String getDureeFSEMoySec() {
			return (nbOpFSE == 0) ? "" : convertSec(dureeFSEMillis / nbOpFSE);
		}

		public String getDureePJSCORMoySec() {
			return (nbPJScor == 0) ? "" : convertSec(dureePJScorMillis / nbPJScor);
		}

		public String getDureeLotPJSCORMoySec() {
			return (nbLotPJScor == 0) ? "" : convertSec(dureeLotPJScorMillis / nbLotPJScor);
		}

		/**
		 * Divides by the number of FSE dates recorded. That number includes dates whose
		 * facturation count was zero, because cumulFSE records every date it sees.
		 */
		private String getDureeTotJourMoy() {
			int nbJourFSE = extractedDatesFSE.size();
			return (nbJourFSE == 0) ? "" : convertSec(dureeTousMillis / nbJourFSE);
		}

		private String getDureeTotFSEMoy() {
			if (nbOpFSE == 0) {
				return "";
			}
			return (nbOpFSE == 0) ? "" : convertSec(dureeTousMillis / nbOpFSE);
		}


		/**
		 * Shifts milliseconds three places to give seconds with three decimals, e.g. 1500 gives
		 * "1.500".
		 */
		private String convertSec(long moyMillis) {
			return new BigDecimal(moyMillis).movePointLeft(3).toPlainString();
		}

		/**
		 * For each new facturation date with a positive count, that count weights the durations of
		 * the three FSE operations on the same date. The date's whole "ALL" duration is added to
		 * dureeTousMillis, and the date widens the dateDebut/dateFin range.
		 */
		public void cumulFSE(ExtractFileOp extract) {
			ExtractFileOp.StatOpDate opFSE = extract.getOpFSE();
			if (opFSE != null) {
				for (String dateFSE : opFSE.getOpDates()) {
					if (extractedDatesFSE.contains(dateFSE)) {
						continue;
					}
					long nbAddOp = opFSE.getNbOp(dateFSE);
					if (nbAddOp > 0) {
						dureeFSEMillis += extract.calcDureeTotFSE(nbAddOp, dateFSE);
						dureeTousMillis  += extract.calcDureeTotTous(nbAddOp, dateFSE);
						nbOpFSE += nbAddOp;
						dateDebut = debut(dateDebut, dateFSE);
						dateFin = fin(dateFin, dateFSE);
					}
					extractedDatesFSE.add(dateFSE);
				}
			}
		}

		public void cumulPJScor(ExtractFileOp extract) {
			ExtractFileOp.StatOpDate opSCOR = extract.getOpPJScor();
			if (opSCOR != null) {
				for (String dateScor : opSCOR.getOpDates()) {
					if (extractedDatesPJScor.contains(dateScor)) {
						continue;
					}
					long nbAddOp = opSCOR.getNbOp(dateScor);
					if (nbAddOp > 0) {
						dureePJScorMillis += extract.calcDureeTotPJscor(nbAddOp, dateScor);
						nbPJScor += nbAddOp;
						dateDebut = debut(dateDebut, dateScor);
						dateFin = fin(dateFin, dateScor);
					}
					extractedDatesPJScor.add(dateScor);
				}
			}
		}

		public void cumulLotPJScor(ExtractFileOp extract) {
			ExtractFileOp.StatOpDate opLotPJSCOR = extract.getOpLotPJScor();
			if (opLotPJSCOR != null) {
				for (String dateScor : opLotPJSCOR.getOpDates()) {
					if (extractedDatesLotPJScor.contains(dateScor)) {
						continue;
					}
					long nbAddOp = opLotPJSCOR.getNbOp(dateScor);
					if (nbAddOp > 0) {
						dureeLotPJScorMillis += extract.calcDureeTotLotPJscor(nbAddOp, dateScor);
						nbLotPJScor += nbAddOp;
						dateDebut = debut(dateDebut, dateScor);
						dateFin = fin(dateFin, dateScor);
					}
					extractedDatesLotPJScor.add(dateScor);
				}
			}
		}

		public ILigne<?> writeCSV(Table<?> tbCSV) {
			ILigne<?> lcsv = tbCSV.createLine();

			lcsv.setValueString(SITE, site);
			lcsv.setValueString(DATE_DEBUT, dateDebut);
			lcsv.setValueString(DATE_FIN, dateFin);

			// The counts are held as long but written as int.
			lcsv.setValueInt(NB_FSE, (int)nbOpFSE);
			lcsv.setValueString(DUREE_FSE_MOY, getDureeFSEMoySec());

			lcsv.setValueInt(NB_PJ_SCOR, (int)nbPJScor);
			lcsv.setValueString(DUREE_PJ_SCOR_MOY, getDureePJSCORMoySec());

			lcsv.setValueInt(NB_LOTPJ_SCOR, (int)nbLotPJScor);
			lcsv.setValueString(DUREE_LOTPJ_SCOR_MOY, getDureeLotPJSCORMoySec());

			lcsv.setValueString(DUREE_TOT_FSE_MOY, getDureeTotFSEMoy());
			lcsv.setValueString(DUREE_TOT_JOUR_MOY, getDureeTotJourMoy());
			return lcsv;
		}

	}

	/**
	 * Statistics for one operation on one start date. Several CSV lines with the same operation
	 * and date are summed into it through cumul.
	 */
	class StatLogOp {

		String dateDebut;
		String dateFin;
		String op;
		long nbOp;
		long dureeTotMillis;


		public String getKey() {
			return dateDebut+ "-" + op;
		}

		public StatLogOp(ILigne<?> lcsv) {

			op = lcsv.getValueString(STAT_LOGOP_OP);
			dateDebut = lcsv.getValueString(STAT_LOGOP_DATE_DEBUT);
			dateFin = lcsv.getValueString(STAT_LOGOP_DATE_FIN);
			nbOp = lcsv.getValueInt(STAT_LOGOP_NB_OP);

			String dureeStr = lcsv.getValueString(STAT_LOGOP_DUREE_TOT);
			BigDecimal bd = new BigDecimal(dureeStr);
			// Converts seconds to milliseconds: "12.5" gives 12500. intValueExact throws
			// ArithmeticException when a fraction is left below the millisecond or the value
			// exceeds the int range.
			dureeTotMillis = bd.scaleByPowerOfTen(3).intValueExact();
		}

		/**
		 * Gives the divisor used by calculDureeTotListeOp. For the two IMPORT operations it
		 * returns the caller's count, so nbOp*duration/nbOp keeps the full duration. For other
		 * operations it returns the operation's own count, which turns the total into a
		 * per-operation average times nbOp: with 4 operations taking 2000 ms and nbOp 10, the
		 * result is 5000.
		 */
		public long getCountForTime(long nbOpTot) {
			if (StringUtils.equalsInArray(op, new String[] { "IMPORT_WAIT_ORDO", "IMPORT_RECH_ORDO" })) {
				return nbOpTot;
			} else {
				return nbOp;
			}
		}


		/**
		 * Adds the count and duration from another line and widens the date range by string
		 * comparison.
		 */
		public StatLogOp cumul(ILigne<?> lcsv) {
			StatLogOp op2 = new StatLogOp(lcsv);
			nbOp += op2.nbOp;
			dureeTotMillis += op2.dureeTotMillis;

			if (op2.dateDebut.compareTo(dateDebut) < 0) {
				dateDebut = op2.dateDebut;
			}
			if (op2.dateFin.compareTo(dateFin) > 0) {
				dateFin = op2.dateFin;
			}
			return this;
		}
	}

	/**
	 * Built fresh for each file. mapOp maps an operation name, or "ALL", to a StatOpDate, which
	 * maps a start date to its StatLogOp.
	 */
	class ExtractFileOp {

		Map<String, StatOpDate> mapOp = new HashMap<>();

		class StatOpDate {
			Map<String, StatLogOp> mapOpDate = new HashMap<>();

			public StatLogOp getOpDate(String date) {
				return mapOpDate.get(date);
			}

			public long getNbOp(String dateOp) {
				StatLogOp statop = mapOpDate.get(dateOp);
				return statop == null ? 0 : statop.nbOp;
			}

			public List<String> getOpDates() {
				// Returns a copy of the keys, in HashMap order, not sorted.
				return new ArrayList<>(mapOpDate.keySet());
			}

			/**
			 * The first line for a date creates the entry, and later lines for the same date are
			 * added into it.
			 */
			public StatLogOp addDate(String date, ILigne<?> lcsv) {
				StatLogOp statlogop = mapOpDate.get(date);
				if (statlogop == null) {
					statlogop = new StatLogOp(lcsv);
					mapOpDate.put(date, statlogop);
				} else {
					statlogop.cumul(lcsv);
				}
				return statlogop;
			}
		}

		private StatLogOp addStatPJScor(ILigne<?> lcsv) {
			String op = lcsv.getValueString(STAT_LOGOP_OP);
			String deb = lcsv.getValueString(STAT_LOGOP_DATE_DEBUT);
			StatLogOp statlogopSCOR = null;
			// Lines whose operation is not in the PJ scor list are ignored, and null is returned.
			if (LIST_OP_PJ_SCOR.contains(op)) {
				StatOpDate statOpDate = mapOp.get(op);
				if (statOpDate == null) {
					statOpDate = new StatOpDate();
					mapOp.put(op, statOpDate);
				}
				statlogopSCOR = statOpDate.addDate(deb, lcsv);
			}
			return statlogopSCOR;
		}

		private StatLogOp addStatLotPJScor(ILigne<?> lcsv) {
			String op = lcsv.getValueString(STAT_LOGOP_OP);
			String deb = lcsv.getValueString(STAT_LOGOP_DATE_DEBUT);
			StatLogOp statlogopSCOR = null;
			if (LIST_OP_LOTPJ_SCOR.contains(op)) {
				StatOpDate statOpDate = mapOp.get(op);
				if (statOpDate == null) {
					statOpDate = new StatOpDate();
					mapOp.put(op, statOpDate);
				}
				statlogopSCOR = statOpDate.addDate(deb, lcsv);
			}
			return statlogopSCOR;
		}

		private StatLogOp addStatFSE(ILigne<?> lcsv) {
			String op = lcsv.getValueString(STAT_LOGOP_OP);
			String deb = lcsv.getValueString(STAT_LOGOP_DATE_DEBUT);
			StatLogOp statlogopFSE = null;
			if (LIST_OP_FSE.contains(op)) {
				StatOpDate statOpDate = mapOp.get(op);
				if (statOpDate == null) {
					statOpDate = new StatOpDate();
					mapOp.put(op, statOpDate);
				}
				statlogopFSE = statOpDate.addDate(deb, lcsv);
			}
			return statlogopFSE;
		}

		/**
		 * Every line is filed under "ALL" whatever its operation, so "ALL" sums all operations for
		 * each date.
		 */
		private StatLogOp addStatTous(ILigne<?> lcsv) {
			String deb = lcsv.getValueString(STAT_LOGOP_DATE_DEBUT);
			StatOpDate statOpDate = mapOp.get(ALL);
			if (statOpDate == null) {
				statOpDate = new StatOpDate();
				mapOp.put(ALL, statOpDate);
			}
			return statOpDate.addDate(deb, lcsv);
		}

		public StatOpDate getOpFSE() {
			return mapOp.get(DOSSIER_FACTURATION);
		}

		public StatOpDate getOpPJScor() {
			return mapOp.get(RATTACH_DOSSPJ);
		}

		public StatOpDate getOpLotPJScor() {
			return mapOp.get(LOTPJ_CHIFFR);
		}


		public long calcDureeTotFSE(long nbOpFSE, String dateFSE) {
			return calculDureeTotListeOp(nbOpFSE, dateFSE, LIST_OP_FSE);
		}

		public long calcDureeTotTous(long nbOpFSE, String dateFSE) {
			return calculDureeTotOp(ALL, dateFSE);
		}

		public long calcDureeTotPJscor(long nbOpScor, String dateScor) {
			return calculDureeTotListeOp(nbOpScor, dateScor, LIST_OP_PJ_SCOR);
		}

		public long calcDureeTotLotPJscor(long nbOpScor, String dateScor) {
			return calculDureeTotListeOp(nbOpScor, dateScor, LIST_OP_LOTPJ_SCOR);
		}

		/**
		 * Returns the raw stored duration with no scaling by count, or 0 when there is no entry or
		 * its count is zero.
		 */
		private long calculDureeTotOp(String op, String dateOp) {
			long calcDureeMS = 0L;
			StatOpDate statopDate = mapOp.get(op);
			if (statopDate != null) {
				StatLogOp statop = statopDate.getOpDate(dateOp);
				if (statop != null && statop.nbOp > 0) {
					calcDureeMS += statop.dureeTotMillis;
				}
			}
			return calcDureeMS;
		}

		/**
		 * Sums the scaled duration of each listed operation present for the date. The statop.nbOp
		 * > 0 check guards the ordinary divisor, and the IMPORT divisor is the caller's nbOp,
		 * which the cumul methods only pass when it is positive.
		 */
		private long calculDureeTotListeOp(long nbOp, String dateOp, List<String> lstOp) {
			long calcDureeMS = 0L;
			for (String op : lstOp) {
				StatOpDate statopDate = mapOp.get(op);
				if (statopDate != null) {
					StatLogOp statop = statopDate.getOpDate(dateOp);
					if (statop != null && statop.nbOp > 0) {
						calcDureeMS += nbOp * statop.dureeTotMillis / statop.getCountForTime(nbOp);
					}
				}
			}
			return calcDureeMS;
		}

	}

	/**
	 * Per-site accumulators, keyed by site. They are never cleared, so every file extracted adds
	 * to what saveResultat writes.
	 */
	Map<String, ResultatLogOpSite> resultatStatOp = new HashMap<>();


	/**
	 * Extraire le fichier de statistiques des operations et cumuler le
	 * resultat par site
	 * 
	 * @param pj
	 *            : fichier CSV des statistiques des operations
	 * @throws ExceptionMelmevan
	 */
	public void extractResultat(String groupe, String site, String pj) throws ExceptionMelmevan {

		// Files from the SOTRAIG group are skipped entirely.
		if (StringUtils.equalsInArray(groupe, new String[] { "SOTRAIG" })) {
			return;
		}
		File pjFile = new File(pj);
		// A bare file name has no parent, so the current directory is used instead.
		File parent = StringUtils.isEmpty(pjFile.getParent()) ? new File(".") : pjFile.getParentFile();
		Directory dir = new Directory(parent);
		CSVFile<Object> csv = TableTool.readLocalCSV(dir, pjFile.getName(), Object.class, false);
		TableCVS<Object> tablecsv = new TableCVS(csv);

		ExtractFileOp extractOp = new ExtractFileOp();

		// Each line is offered to every add method; a method ignores lines outside its operation
		// list, except addStatTous, which takes every line.
		for (ILigne<?> lcsv : tablecsv) {
			extractOp.addStatFSE(lcsv);
			extractOp.addStatPJScor(lcsv);
			extractOp.addStatLotPJScor(lcsv);
			extractOp.addStatTous(lcsv);
		}

		ResultatLogOpSite resultatSite = resultatStatOp.get(site);
		if (resultatSite == null) {
			// The site's accumulator is created on first use, so later files for the same site
			// merge into it.
			resultatStatOp.put(site, resultatSite = new ResultatLogOpSite(site));
		}

		resultatSite.cumulFSE(extractOp);
		resultatSite.cumulPJScor(extractOp);
		resultatSite.cumulLotPJScor(extractOp);
	}

	public void saveResultat(File folderSave) throws ExceptionMelmevan {

		TableLocal<Object> tbCSV = new TableLocal(ENTETE);

		List<String> lstSite = new ArrayList<>(resultatStatOp.keySet());
		// Sites are written in alphabetical order.
		Collections.sort(lstSite);

		for (String site : lstSite) {
			ResultatLogOpSite resultat = resultatStatOp.get(site);
			resultat.writeCSV(tbCSV);
		}

		String timestamp = TimeManager.FORMAT_DATE_HMS.currentTimeStamp();
		// The timestamp in the file name makes each save produce a new file.
		File csvfile = new File(folderSave, "stat_site_fse_" + timestamp + ".csv");

		new TableTool.ExportTableCSV().export(tbCSV, new FileAccesseur(csvfile.getPath()));
	}
}
