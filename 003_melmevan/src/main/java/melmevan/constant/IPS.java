/*
 * Defines string keys for named data blocks (FONCTPS, IDPS, SITPS, ZONE_TARIF, SPECIALITE_PS,
 * ZONEPS) and arrays that list each block's field keys in a fixed order. It also defines enums
 * that map symbolic constants to short codes, which their toString returns. Fields declared in an
 * interface are implicitly public static final, so any implementing or importing class reads them
 * directly. Several keys in different blocks hold the same string ("CodeSpecialite",
 * "CodeConventionnel", "CodeZoneTarifaire", "Libelle", "CodeLieuExercice"), so a key string alone
 * does not tell which block it came from.
 */
package melmevan.constant;

import melmevan.util.param.IEnumValue;

public interface IPS {
	///////////////////////////////////////// fonction PS
	///////////////////////////////////////// Fonction/////////////////////////////////////////
	public final static String FONCTPS = "FONCTPS";
	public final static String FONCTPS_CATEGORIEPS = "CategoriePS";
	public final static String FONCTPS_SOUSCATEGORIEPS = "SousCategoriePS";
	public final static String FONCTPS_GROUPIDPS = "GroupIDPS";
	public final static String FONCTPS_SITIDPS = "SitIDPS";
	public final static String FONCTPS_CHAMPIDPS = "ChampIDPS";
	public final static String FONCTPS_DROITSESSION = "DroitSession";

	public final static String FONCTPS_NUMLICENSE = "NumLicense";
	public final static String FONCTPS_CONDITION_EXERCICE = "ConditionExercice";
	public final static String FONCTPS_NUMRPPS = "NumRPPS";
	public final static String FONCTPS_CLENUMRPPS = "cleNumRPPS";
	public final static String FONCTPS_LOCALISATION = "Localisation";

	public final static String FONCTPS_ID = "Id";
	public final static String FONCTPS_IK = "Ik";
	public final static String FONCTPS_AUTORISATIONDEPL = "AutorisationDepl";

	/**
	 * Holds the 14 FONCTPS_ field keys in order, not the block name FONCTPS itself; code that
	 * walks a block by index depends on this order.
	 */
	public final static String[] BLOC_FONCTPS = { FONCTPS_CATEGORIEPS, FONCTPS_SOUSCATEGORIEPS,
			FONCTPS_GROUPIDPS,

			FONCTPS_SITIDPS, FONCTPS_CHAMPIDPS, FONCTPS_DROITSESSION,
			///////// MUT
			FONCTPS_NUMLICENSE, FONCTPS_CONDITION_EXERCICE,
			/////// DRE
			FONCTPS_NUMRPPS, FONCTPS_CLENUMRPPS, FONCTPS_LOCALISATION,
			/////// IDA
			FONCTPS_ID, FONCTPS_IK, FONCTPS_AUTORISATIONDEPL, };

	///////////////////////////////////////// ID PS/////////////////////////////////////////
	public final static String IDPS = "IDPS";
	public final static String IDPS_TYPECPS = "TypeCPS";
	public final static String IDPS_TYPEIDNAT = "TypeIDNat";
	public final static String IDPS_NUMIDNAT = "NumIDNat";
	public final static String IDPS_CLENUMIDNAT = "CleNumIdNat";
	public final static String IDPS_CODECIVILITE = "CodeCivilite";
	public final static String IDPS_NOM = "NomPS";
	public final static String IDPS_PRENOM = "PrenomPS";
	public final static String IDPS_CATPS = "CatCPS";

	/**
	 * Holds seven keys; IDPS_CATPS is declared in the same group but is not listed, so a loop over
	 * this array never visits it.
	 */
	public final static String[] BLOC_IDPS = { IDPS_TYPECPS, IDPS_TYPEIDNAT, IDPS_NUMIDNAT, IDPS_CLENUMIDNAT,
			IDPS_CODECIVILITE, IDPS_NOM, IDPS_PRENOM };

	/**
	 * Five-key subset of BLOC_IDPS that leaves out TypeCPS and CodeCivilite.
	 */
	public final static String[] BLOC_IDPS_MAN = { IDPS_TYPEIDNAT, IDPS_NUMIDNAT, IDPS_CLENUMIDNAT, IDPS_NOM,
			IDPS_PRENOM };

	/**
	 * Differs from IDPS_TYPEIDNAT only by the case of its first letter; String.equals is
	 * case-sensitive, so the two are distinct keys.
	 */
	public final static String IDPS_V_TYPEIDNAT = "typeIDNat";

	///////////////////////////////////////// SITUATION PS///////////////////
	public final static String SITPS = "SITPS";
	public final static String SITPS_NUMSITUATION = "NumSituation";
	public final static String SITPS_MODEEXERCICE = "ModeExercice";
	public final static String SITPS_STATUTEXERCICE = "StatutExercice";
	public final static String SITPS_SECTEURACTIVITE = "SecteurActivite";
	public final static String SITPS_TYPEIDSTRUCTURE = "TypeIDStructure";
	public final static String SITPS_NUMIDSTRUCTURE = "NumIDStructure";
	public final static String SITPS_CLENUMIDSTRUCTURE = "CleNumIDStructure";
	public final static String SITPS_RAISONSOCIALESTRUCTURE = "RaisonSocialeStructure";
	public final static String SITPS_NUMIDFACTPS = "NumIDFactPS";
	public final static String SITPS_CLENUMIDFACTPS = "CleNumIDFactPS";
	public final static String SITPS_NUMIDPSREMPLACANT = "NumIDPSRemplacant";
	public final static String SITPS_CLENUMIDPSREMPLACANT = "CleNumIDPSRemplacant";
	public final static String SITPS_CODECONVENTIONNEL = "CodeConventionnel";
	public final static String SITPS_CODESPECIALITE = "CodeSpecialite";
	public final static String SITPS_CODEZONETARIFAIRE = "CodeZoneTarifaire"; 
	public final static String SITPS_CODEZONEIK = "CodeZoneIK";
	public final static String SITPS_CODEAGREMENT1 = "CodeAgrement1";
	/**
	 * The stored values of agrement 2 and 3 start "Codeagrement" in lowercase while agrement 1 is
	 * "CodeAgrement1"; a lookup must use the exact string held here.
	 */
	public final static String SITPS_CODEAGREMENT2 = "Codeagrement2";
	public final static String SITPS_CODEAGREMENT3 = "Codeagrement3";
	public final static String SITPS_SIGNERFACT = "HabilitationSignerFact";
	public final static String SITPS_SIGNERLOT = "HabilitationSignerLot";

	/**
	 * Lists all 21 SITPS_ keys in declaration order, grouped by the inline markers into identity,
	 * tarif, agrement and habilitation keys.
	 */
	public final static String[] BLOC_SITPS = { SITPS_NUMSITUATION, SITPS_MODEEXERCICE, SITPS_STATUTEXERCICE,
			SITPS_SECTEURACTIVITE, SITPS_TYPEIDSTRUCTURE, SITPS_NUMIDSTRUCTURE, SITPS_CLENUMIDSTRUCTURE,
			SITPS_RAISONSOCIALESTRUCTURE, SITPS_NUMIDFACTPS, SITPS_CLENUMIDFACTPS, SITPS_NUMIDPSREMPLACANT,
			SITPS_CLENUMIDPSREMPLACANT, ///// tarif
			SITPS_CODECONVENTIONNEL, SITPS_CODESPECIALITE, SITPS_CODEZONETARIFAIRE, SITPS_CODEZONEIK,
			//////// agrement
			SITPS_CODEAGREMENT1, SITPS_CODEAGREMENT2, SITPS_CODEAGREMENT3,
			///////// habilitation
			SITPS_SIGNERFACT, SITPS_SIGNERLOT };

	///////////////////////////////////////// ZONE TARIF/////////////////////////////////////////
	public final static String ZONE_TARIF = "ZONE_TARIF";
	/**
	 * These four values equal the matching SITPS_ and ZONEPS_ strings; no BLOC_ array is declared
	 * for this group.
	 */
	public final static String ZONE_TARIF_CODESPECIALITE = "CodeSpecialite";
	public final static String ZONE_TARIF_CODECONVENTIONNEL = "CodeConventionnel";
	public final static String ZONE_TARIF_CODEZONETARIFAIRE = "CodeZoneTarifaire";
	public final static String ZONE_TARIF_LIBELLE = "Libelle";

	///////////////////////////////////////// LOCALISATION
	public final static String LOCALISATION_CODEDEPARTEMENT = "CodeDepartement";
	public final static String LOCALISATION_CODELIEUEXERCICE = "CodeLieuExercice";

	///////////////////////////////////////// SPECIALITE PS/////////////////////////////////////////
	public final static String SPECIALITE_PS = "SPECIALITEPS";
	public final static String SPECIALITE_PS_POSITION = "Position";
	public final static String SPECIALITE_PS_CODEINTERNE = "CodeInterne";
	public final static String SPECIALITE_PS_CODESPECIALITE = "CodeSpecialite";
	public final static String SPECIALITE_PS_LIBELLE = "Libelle";
	public final static String SPECIALITE_PS_EXECUTANT = "ExecutantLabo";
	public final static String SPECIALITE_PS_LABO = "Labo";
	public final static String SPECIALITE_PS_EXECUTANT_PRESC = "ExecutantPresc";
	public final static String SPECIALITE_PS_PRESCRIPTION = "Prescription";
	public final static String SPECIALITE_PS_FAMILLEPS = "FamillePS";
	public final static String SPECIALITE_PS_SSFAMILLEPS = "SsFamillePS";

	/**
	 * Lists all ten SPECIALITE_PS_ keys in declaration order.
	 */
	public final static String[] BLOC_SPECIALITEPS = { SPECIALITE_PS_POSITION, SPECIALITE_PS_CODEINTERNE,
			SPECIALITE_PS_CODESPECIALITE, SPECIALITE_PS_LIBELLE, SPECIALITE_PS_EXECUTANT, SPECIALITE_PS_LABO,
			SPECIALITE_PS_EXECUTANT_PRESC, SPECIALITE_PS_PRESCRIPTION, SPECIALITE_PS_FAMILLEPS,
			SPECIALITE_PS_SSFAMILLEPS };

	///////////////////////////////////////// ZONE AVEC SPECIALITE/////////////////////////////////////////
	public final static String SPECIALITEPS_CODE_NORME = "CodeNorme";

	///////////////////////////////////////// ZONE AVEC CONVENTIONNEL (zone tarif)/////////////////////
	public final static String ZONEPS = "ZONEPS";
	public final static String ZONEPS_SPECIALITES = "Specialites";
	public final static String ZONEPS_CODECONVENTIONNEL = "CodeConventionnel";
	public final static String ZONEPS_CODEZONETARIFAIRE = "CodeZoneTarifaire";
	public final static String ZONEPS_LIBELLE = "Libelle";
	public final static String ZONEPS_LIEUEXERCICE = "CodeLieuExercice";
	public final static String ZONEPS_CODEZONETARIFAIRE_NC = "CodeZoneTarifaireNC";

	/**
	 * Lists six keys, but places CodeZoneTarifaireNC before CodeLieuExercice, the reverse of their
	 * declaration order.
	 */
	public final static String[] BLOC_ZONEPS = { ZONEPS_SPECIALITES, ZONEPS_CODECONVENTIONNEL,
			ZONEPS_CODEZONETARIFAIRE, ZONEPS_LIBELLE, ZONEPS_CODEZONETARIFAIRE_NC, ZONEPS_LIEUEXERCICE };

	public final static String[] listeNumIdFactTest = { "00", "99" };// préfixes de test du NumIdFactPS
	public final static String DOM97 = "97";

	public final static String SPECIALITE_CS = "99";

	////////////////////////// catégorie de contrat PS
	public enum CATEGORIE_CONTRATPS {
		DEPASSEMENT("DEP");

		String cat;

		public String getCategorie() {
			return cat;
		}

		CATEGORIE_CONTRATPS(String cat) {
			this.cat = cat;
		}

		@Override

		public String toString() {
			return cat;
		}
	}

	/**
	 * toString and getType return the short code, not the constant name, so valueOf("OPTAM")
	 * fails: the constant is DEP_OPTAM. To map a code back, scan values() and compare getType.
	 */
	public enum TYPE_CONTRATPS {

		DEP_COORD("COORD"), DEP_CAS("CAS"), DEP_OPTAM("OPTAM");
		String type;

		@Override
		public String toString() {
			return type;
		}

		private TYPE_CONTRATPS(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}
	}

	/**
	 * The code is reachable only through toString; unlike TYPE_IDNAT there is no getter.
	 */
	public enum CAT_CPS {
		TEST("T"), REEL("R");
		String catps;

		CAT_CPS(String str) {
			catps = str;
		}

		@Override
		public String toString() {
			return catps;
		}
	}

	/**
	 * Works like CAT_CPS: one-letter code stored at construction and returned by toString.
	 */
	public enum CATPS {

		EXECUTANT("E"), PRESCRIPTEUR("P");
		String catps;

		CATPS(String str) {
			catps = str;
		}

		@Override
		public String toString() {
			return catps;
		}
	}

	////////////////////////////////////////////////////////////////////// type de
	////////////////////////////////////////////////////////////////////// contrat
	////////////////////////////////////////////////////////////////////// tarifaire
	public enum ContratTarifaire implements IEnumValue {
		PAS_DE_SELECTION(""), AUCUN("0"), OPTAM("1"), OPTAM_CO("2");

		ContratTarifaire(String lib) {
			code = lib;
		}

		/**
		 * Declared after the constructor; Java allows this, and the field holds whatever the
		 * constructor assigned.
		 */
		String code;

		@Override
		public String label() {
			return code;
		}

		@Override
		public String officiel() {
			return code;
		}

		@Override
		public String toString() {
			return code;
		}
	}

	///////////////////////////////////////// Type identifiant national/////////////
	public enum TYPE_IDNAT {

		ADELI("0"), ADELI_EMPLOYE("1"), DRASS("2"), FINESS_EMPLOYE("3"), SIREN_EMPLOYE("4"), SIRET_EMPLOYE("5"),
		CABINET_RPPS_EMPLOYE("6"), RPPS("8");
		String type;

		private TYPE_IDNAT(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}

		@Override
		public String toString() {
			return type;
		}
	}

	/**
	 * Reuses digit codes that TYPE_IDNAT also uses with other meanings: "1" is FINESS here but
	 * ADELI_EMPLOYE there, so a code must be resolved against the right enum.
	 */
	public enum TYPE_NUMID_STRUCTURE {
		ADELI("0"), FINESS("1"), SIREN("2"), SIRET("3"), CABINET_RPPS("4");
		String type;

		private TYPE_NUMID_STRUCTURE(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}

		@Override
		public String toString() {
			return type;
		}
	}

	/**
	 * CS_PS answers true to both isConvPS and isConvCS; PS and CS each answer true to only their
	 * own test.
	 */
	public enum MODE_CONV_PS {
		PS, CS, CS_PS;

		public boolean isConvPS() {
			if (this == PS || this == CS_PS) {
				return true;
			}
			return false;
		}

		public boolean isConvCS() {
			if (this == CS || this == CS_PS) {
				return true;
			}
			return false;
		}

		/**
		 * CS_PS expands to {CS, PS} with CS first, and any other constant gives a one-element
		 * array of itself. Each call returns a new array, so a caller may change it without
		 * affecting later calls.
		 */
		public MODE_CONV_PS[] getModeRech() {
			return (this == CS_PS) ? new MODE_CONV_PS[] { CS, PS } : new MODE_CONV_PS[] { this };
		}
	}

}
