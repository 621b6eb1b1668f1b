/*
 * Checks what MyProperties returns for system properties, environment variables and defaults.
 * Lookup goes to a system property first, then the environment, then the given default. Several
 * boolean flags default to the value of another flag, and an explicit setting overrides that
 * chain. Booleans are read in both "1" and "true" forms. The tests also cover property-name
 * building and per-index reading of the rejet value. Each test sets JVM-wide system properties, so
 * all of them are cleared after every test.
 */
package melmevan.core.property;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MyPropertiesTest {
	/**
	 * Every key the tests set, so that clear() removes each one.
	 */
	private static final String[] KEYS = { "PATH", "testSuiviTP", "testAdd7", "testAdri", "testSELAMC", "dbAll", "dbg",
			"testAdd8", "cnda", "testRPPS", "fileLock", "fseRejet" };

	@AfterEach
	void clear() {
		for (String k : KEYS)
			System.clearProperty(k);
	}

	@Test
	void systemPropertyThenEnvironmentThenDefault() {
		// With no system property set, PATH comes from the environment.
		assertEquals(System.getenv("PATH"), MyProperties.getProperty("PATH", "defaut"));
		System.setProperty("PATH", "sys");
		assertEquals("sys", MyProperties.getProperty("PATH", "defaut"));
		// A name found neither as a property nor in the environment gives the default.
		assertEquals("defaut", MyProperties.getProperty("melmevan.absent", "defaut"));
	}

	@Test
	void defaultsFollowTheirChains() {
		assertTrue(MyProperties.getPropertyTestAdri());
		// Setting testSuiviTP to "0" turns off Add7, and with it Adri and SELAMC, which follow it.
		System.setProperty("testSuiviTP", "0");
		assertFalse(MyProperties.getPropertyTestAdd7());
		assertFalse(MyProperties.getPropertyTestAdri());
		assertFalse(MyProperties.getPropertyTestSELAMC());
		// An explicit testAdd7 brings Adri and SELAMC back even while testSuiviTP stays "0".
		System.setProperty("testAdd7", "true");
		assertTrue(MyProperties.getPropertyTestAdri());
		assertTrue(MyProperties.getPropertyTestSELAMC());

		assertFalse(MyProperties.getPropertyDbgTestSTS());
		// dbAll=1 turns on every debug flag listed below.
		System.setProperty("dbAll", "1");
		assertTrue(MyProperties.getPropertyJNI() && MyProperties.getPropertyDebugManifest()
				&& MyProperties.getPropertyDebugLaunch() && MyProperties.getPropertyDebug()
				&& MyProperties.getPropertyDbgMonitor() && MyProperties.getPropertyDbgInterne()
				&& MyProperties.getPropertyDbgTestSTS());
		// An explicit dbg=0 wins over dbAll for DbgTestSTS.
		System.setProperty("dbg", "0");
		assertFalse(MyProperties.getPropertyDbgTestSTS());

		assertTrue(MyProperties.getPropertyTestApCV() && MyProperties.getPropertyFluxDemo());
		// ApCV and FluxDemo both follow testAdd8, which is true by default.
		System.setProperty("testAdd8", "false");
		assertFalse(MyProperties.getPropertyTestApCV() || MyProperties.getPropertyFluxDemo());

		assertFalse(MyProperties.getPropertyTestRPPS());
		// TestRPPS follows cnda until testRPPS itself is set.
		System.setProperty("cnda", "1");
		assertTrue(MyProperties.getPropertyTestRPPS());
		System.setProperty("testRPPS", "0");
		assertFalse(MyProperties.getPropertyTestRPPS());
	}

	@Test
	void booleansInBothForms() {
		assertFalse(MyProperties.getPropertyFileLock());
		System.setProperty("fileLock", "true");
		assertTrue(MyProperties.getPropertyFileLock());
		System.setProperty("fileLock", "1");
		assertTrue(MyProperties.getPropertyFileLock());
		System.setProperty("fileLock", "0");
		assertFalse(MyProperties.getPropertyFileLock());
	}

	@Test
	void namesAndRejet() {
		// The prefix is lowercased, then test or exploit is inserted depending on the flag.
		assertEquals("scor.test.url", MyProperties.buildPropertyName("Scor", true, "Url"));
		assertEquals("scor.exploit.url", MyProperties.buildPropertyName("Scor", false, "Url"));
		assertFalse(MyProperties.isPropertyRejet());
		System.setProperty("fseRejet", "AB");
		assertTrue(MyProperties.isPropertyRejet());
		// Index 1 of "AB" gives "B", and an index past the end gives "".
		assertEquals("B", MyProperties.getPropertyRejet(1));
		assertEquals("", MyProperties.getPropertyRejet(2));
	}
}
