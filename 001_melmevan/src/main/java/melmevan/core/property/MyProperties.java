/*
 * Reads the program's named settings, most of them through one lookup that tries a JVM system
 * property first, then an environment variable, then a per-setting default string. Most getters
 * hand the raw string to parseBoolean, while a few return it as is or through notNull. Several
 * defaults are chained, each computed by calling another getter: dbAll feeds six debug switches,
 * dbg feeds TestSTS, testSuiviTP feeds testAdd7, which feeds testAdri and testSELAMC, testAdd8
 * feeds testApCV and FluxDemo, and cnda feeds testRPPS. Nothing is cached, so every call reads the
 * current properties and environment again.
 */
package melmevan.core.property;

import static melmevan.util.StringUtils.buildList;
import static melmevan.util.StringUtils.isEmpty;
import static melmevan.util.StringUtils.notNull;
import static melmevan.util.StringUtils.parseBoolean;

import java.util.Properties;

public class MyProperties {
	private static final String EXPLOIT_ARCHIVE = "ExploitArchive";

	private static final String RESTART_ALL = "restartAll";

	public static final String START_CODE = "startCode";

	public static final String CNDA = "cnda";

	public static final String IDMODULE = "idmodule";

	public static final String MODULEDIR = "moduledir";

	public static final String LOGPROPERTIES = "logproperties";

	public static final String MONITORUPDATE = "monitorUpdate";

	public static final String RETASYNCH = "retAsynch";

	public static final String FLAGTEST = "flagTest";

	public static final String TEST_POST = "TestPost";

	public static final String TEST_SCOR = "testScor";
	public static final String TEST_SUIVITP = "testSuiviTP";
	public static final String TEST_PRESC = "testPresc";
	public static final String OPT_SCOR = "optScor";
	public static final String TEST_ADD7 = "testAdd7";
	public static final String TEST_ADRI = "testAdri";
	public static final String TEST_CSM = "testCSM";
	public static final String TEST_INS = "testINS";
	public static final String TEST_NO_ADRI = "testNoAdri";
	public static final String TEST_SELAMC = "testSELAMC";
	private static final String TEST_SCOR_AGREMENT = "testScorAgrement";

	/* ADD8 */
	public static final String TEST_ADD8 = "testAdd8";
	public static final String TEST_APCV = "testApCV";
	private static final String VITALE = "Vitale";
	private static final String PACKAGE_SSV = "packageSSV";

	public static final String TEST_RPPS = "testRPPS";

	/* System property first, then environment variable, then the default value */
	protected static String getProperty(String name, String defaultValue) {
		Properties p = System.getProperties();
		// A system property that is present wins even when its value is empty, and the environment
		// is consulted only when no such system property key exists.
		if (p.containsKey(name)) {
			return System.getProperty(name, defaultValue);
		} else if (System.getenv().containsKey(name)) {
			return System.getenv().get(name);
		} else
			return System.getProperty(name, defaultValue);
	}

	public static boolean getPropertyCNDA() {
		return parseBoolean(getProperty(CNDA, "0"));
	}

	public static boolean getPropertyInstallCNDA() {
		return parseBoolean(getProperty("installcnda", "0"));
	}

	/**
	 * Reads the same testScor key as getPropertyScor below, but with default "0" where that one
	 * has "1", so the two differ only when testScor is set nowhere.
	 */
	public static boolean getPropertyTestScor() {
		return parseBoolean(getProperty(TEST_SCOR, "0"));
	}

	public static boolean getPropertyScor() {
		return parseBoolean(getProperty(TEST_SCOR, "1"));
	}

	public static boolean getPropertyOptScor() {
		return parseBoolean(getProperty(OPT_SCOR, "0"));
	}

	public static boolean getPropertyTestSuiviTP() {
		return parseBoolean(getProperty(TEST_SUIVITP, "1"));
	}

	public static boolean getPropertyTestCSM() {
		return parseBoolean(getProperty(TEST_CSM, "1"));
	}

	/**
	 * With testAdd7 unset, the result follows testSuiviTP, and so with both unset it parses "1"
	 * from testSuiviTP's own default.
	 */
	public static boolean getPropertyTestAdd7() {
		return parseBoolean(getProperty(TEST_ADD7, getPropertyTestSuiviTP() ? "1" : "0"));
	}

	public static boolean getPropertyTestAdd8() {
		return parseBoolean(getProperty(TEST_ADD8, "1"));
	}

	public static String getPropertyPackageSSV(String def) {
		return getProperty(PACKAGE_SSV, def);
	}

	/**
	 * Two levels of fallback: testAdri unset defers to testAdd7, which, if also unset, defers to
	 * testSuiviTP.
	 */
	public static boolean getPropertyTestAdri() {
		return parseBoolean(getProperty(TEST_ADRI, getPropertyTestAdd7() ? "1" : "0"));
	}

	public static boolean getPropertyTestNoAdri() {
		return parseBoolean(getProperty(TEST_NO_ADRI, "0"));
	}

	public static boolean getPropertyTestPresc() {
		return parseBoolean(getProperty(TEST_PRESC, "0"));
	}

	public static boolean getPropertyTestDegrade() {
		return parseBoolean(getProperty("testDegrade", "0"));
	}

	/**
	 * With TestSTS unset, the default comes from dbg, which itself may fall back to dbAll.
	 */
	public static boolean getPropertyDbgTestSTS() {
		return parseBoolean(getProperty("TestSTS", getPropertyDebug() ? "1" : "0"));
	}

	public static boolean getPropertyDbgTestSRT() {
		return parseBoolean(getProperty("TestSRT", "0"));
	}

	/**
	 * Returns a constant, and no property or environment variable is consulted.
	 */
	public static boolean getPropertyRetourSession() {
		return false;
	}

	public static boolean getPropertyMonitorUpdate() {
		return parseBoolean(getProperty(MONITORUPDATE, "1"));
	}

	public static boolean getPropertyRetAsynch() {
		return parseBoolean(getProperty(RETASYNCH, "0"));
	}

	public static boolean getPropertyRestartAll() {
		return parseBoolean(getProperty(RESTART_ALL, "1"));
	}

	/**
	 * Unlike most getters, the value is returned as a string without going through parseBoolean.
	 */
	public static String getPropertyFlagTest() {
		return getProperty(FLAGTEST, "1");

	}

	public static String getPropertyExploitArchive() {
		return getProperty(EXPLOIT_ARCHIVE, "0");
	}

	public static boolean getPropertyTestExec() {
		return parseBoolean(getProperty("TestExec", "0"));
	}

	public static boolean getPropertyNoLock() {
		return parseBoolean(getProperty("unlockfse", "0"));
	}

	public static boolean isPropertyRejet() {
		return !isEmpty(getPropertyRejet());
	}

	/**
	 * Reads only JVM system properties, skipping the environment lookup that getProperty does, and
	 * yields "" when fseRejet is absent.
	 */
	public static String getPropertyRejet() {
		return System.getProperty("fseRejet", "");
	}

	/**
	 * Returns the one-character string at position i of fseRejet, or "" past its end; e.g.
	 * fseRejet="AB" gives "B" for i=1 and "" for i=2. i must not be negative, since a negative
	 * index reaches substring and makes it throw.
	 */
	public static String getPropertyRejet(int i) {
		String rejet = getPropertyRejet();
		int length = rejet.length();
		return i < length ? rejet.substring(i, i + 1) : "";
	}

	public static String getModuleDir() {
		return notNull(getProperty(MODULEDIR, ""));
	}

	public static String getLogProperties(String defaultValue) {
		return notNull(getProperty(LOGPROPERTIES, defaultValue));
	}

	public static String getIDModule() {
		return notNull(getProperty(IDMODULE, ""));
	}

	public static boolean getPropertyTopSort() {
		return parseBoolean(getProperty("ordreSaisie", "0"));
	}

	public static boolean getPropertyTopDate() {
		return parseBoolean(getProperty("ordreDate", "1"));
	}

	public static String getPropertyStartCode() {
		return notNull(getProperty(START_CODE, ""));
	}

	public static boolean getPropertyQuit() {
		return parseBoolean(getProperty("quitCmd", "1"));
	}

	public static boolean getPropertyBootstrap() {
		return parseBoolean(getProperty("bootstrap", "1"));
	}

	public static boolean getPropertyCreateLabo() {
		return parseBoolean(getProperty("newlabo", "0"));
	}

	/**
	 * The string returned here is the default for dbjni, dbmanifest, dblaunch, dbg, dbmonitor and
	 * dbgInternal, so setting dbAll alone switches all of them unless each is set separately.
	 */
	public static String getPropertyDBALL() {
		return notNull(getProperty("dbAll", "0"));
	}

	public static boolean getPropertyJNI() {
		return parseBoolean(getProperty("dbjni", getPropertyDBALL()));
	}

	public static boolean getPropertyDebugManifest() {
		return parseBoolean(getProperty("dbmanifest", getPropertyDBALL()));
	}

	public static boolean getPropertyDebugLaunch() {
		return parseBoolean(getProperty("dblaunch", getPropertyDBALL()));
	}

	public static boolean getPropertyDbgCom() {
		return parseBoolean(getProperty("dbgCom", "1"));
	}

	public static boolean getPropertyDbgTestError() {
		return parseBoolean(getProperty("dbgTestError", "0"));
	}

	public static boolean getPropertyDbgTestReduceMem() {
		return parseBoolean(getProperty("reduceMem", "1"));
	}

	public static boolean getPropertyDebug() {
		return parseBoolean(getProperty("dbg", getPropertyDBALL()));
	}

	public static boolean getPropertyDbgMonitor() {
		return parseBoolean(getProperty("dbmonitor", getPropertyDBALL()));
	}

	public static boolean getPropertyMonitorStatement() {
		return parseBoolean(getProperty("monitorStatement", "1"));
	}

	public static boolean getPropertyDbgInterne() {
		return parseBoolean(getProperty("dbgInternal", getPropertyDBALL()));
	}

	public static boolean getPropertyFileLock() {
		return parseBoolean(getProperty("fileLock", "false"));
	}

	public static boolean getPropertyLoadError() {
		return parseBoolean(getProperty("loadErrors", "true"));
	}

	public static boolean getPropertyTestPost() {
		return parseBoolean(getProperty(TEST_POST, "false"));
	}

	/**
	 * Looks up a per-module key and falls back to the module name itself; e.g. module "labo" reads
	 * "moduledir.labo" and, if unset everywhere, yields "labo".
	 */
	public static String getModuleLocation(String module) {
		return notNull(getProperty(MODULEDIR + "." + module, module));
	}

	public static boolean getLogOutE() {
		return getLog();
	}

	public static boolean getLogInE() {
		return getLog();
	}

	/**
	 * Both log getters share this rule: false for idmodule "ihm" or "labo", true for any other
	 * value, including the empty string when idmodule is unset.
	 */
	private static boolean getLog() {
		String idmodule = getIDModule();
		if ("ihm".equals(idmodule))
			return false;
		if ("labo".equals(idmodule))
			return false;
		return true;
	}

	public static String getPropertyOutputStream() {
		return notNull(getProperty("OutputStream", "Console.out"));
	}

	public static String getPropertyArchive() {
		return notNull(getProperty("Archive", "split"));
	}

	public static boolean getPropertyTestINS() {
		return parseBoolean(getProperty(TEST_INS, "1"));
	}

	/**
	 * Defaults to the testAdd7 result, so it inherits that method's chain down to testSuiviTP.
	 */
	public static boolean getPropertyTestSELAMC() {
		return parseBoolean(getProperty(TEST_SELAMC, getPropertyTestAdd7() ? "1" : "0"));
	}

	/**
	 * This and FluxDemo below both take their default from testAdd8, whose own default is "1".
	 */
	public static boolean getPropertyTestApCV() {
		return parseBoolean(getProperty(TEST_APCV, getPropertyTestAdd8() ? "1" : "0"));
	}

	public static boolean getPropertyFluxDemo() {
		return parseBoolean(getProperty("FluxDemo", getPropertyTestAdd8() ? "1" : "0"));
	}

	public static boolean getPropertyTestScorAgrement() {
		return parseBoolean(getProperty(TEST_SCOR_AGREMENT, "0"));
	}

	public static boolean getPropertyTestReclamAuto() {
		return parseBoolean(getProperty("TestReclamAuto", "0"));
	}

	public static boolean getPropertyVitale() {
		return parseBoolean(getProperty(VITALE, "0"));
	}

	public static boolean getPropertyTestRPPS() {
		// The default follows cnda.
		return parseBoolean(getProperty(TEST_RPPS, getPropertyCNDA() ? "1" : "0"));
	}

	/**
	 * Passes three parts to buildList with "." as its first argument: the lowercased option,
	 * "test" or "exploit" by the flag, and the lowercased propName; e.g. ("Scor", true, "Url")
	 * passes "scor", "test", "url". A null option or propName throws NullPointerException from
	 * toLowerCase.
	 */
	public static String buildPropertyName(String option, boolean test, String propName) {
		return buildList(".", new String[] { option.toLowerCase(), test ? "test" : "exploit", propName.toLowerCase() });
	}
}
