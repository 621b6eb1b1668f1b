/*
 * Exercises five batch extractors against files built in a JUnit temporary folder and checks the
 * tables or CSV files they produce. Each test writes its inputs with the write helper, sometimes
 * sets a date window through props, runs the extractor and then compares the serialised table text
 * or single row values. Nothing is shared between tests beyond the per-test folder, so each test
 * builds all of its own inputs. The expected strings fix column order, separators and formatting,
 * so changing an extractor's output layout means updating these literals.
 */
package melmevan.monitor.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import melmevan.monitor.batch.anomalie.ExtractLogAnomalie;
import melmevan.monitor.batch.diag.lecteur.ExtractDiagLecteur;
import melmevan.monitor.batch.info.adr.ExtractLogAdrStatError;
import melmevan.monitor.batch.info.lecteur.ExtractInfoLecteur;
import melmevan.monitor.batch.stat.ExtractLogOpStat;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.table.TableLocal;
import melmevan.time.TimeManager;

class ExtractBatchInfoTest {
	@TempDir
	File dir;

	/**
	 * Creates any missing parent folders first, so callers can pass nested paths such as
	 * data/12345678/20261130/fse/a.bin.
	 */
	File write(String path, String content) throws Exception {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), content);
		return f;
	}

	/**
	 * Reads the arguments as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
	 * on the last key.
	 */
	static Properties props(String... kv) {
		Properties p = new Properties();
		for (int i = 0; i < kv.length; i += 2)
			p.setProperty(kv[i], kv[i + 1]);
		return p;
	}

	@Test
	void logAnomalie() throws Exception {
		ExtractLogAnomalie extract = new ExtractLogAnomalie();
		// With no zip in the folder, only the header row comes back.
		assertEquals("Date;FichierLog", extract.extract(dir.getPath()).toStr());
		// One entry sits at the archive root and one in a subfolder, so both naming cases are
		// covered.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "anomalie.zip")))) {
			for (String n : new String[] { "anomalie_20261201_a.csv", "out/anomalie_20261202.csv" }) {
				zip.putNextEntry(new ZipEntry(n));
				zip.write("x;y\n".getBytes());
			}
		}
		// The date column is the eight digits after the anomalie_ prefix, and the second column
		// keeps the entry's full path inside the archive.
		assertEquals("Date;FichierLog\n20261201;anomalie_20261201_a.csv\n20261202;out/anomalie_20261202.csv",
				extract.extract(dir.getPath()).toStr());
		// Extraction also unpacks each entry under the scanned folder, keeping its subfolder.
		assertEquals("x;y\n", Files.readString(new File(dir, "out/anomalie_20261202.csv").toPath()));
		// A name without a date falls back to the current date stamp.
		assertEquals(TimeManager.FORMAT_DATE.currentTimeStamp(), ExtractLogAnomalie.extractDate("autre.csv"));
	}

	@Test
	void diagLecteur() throws Exception {
		// With no trace file there are no rows.
		assertEquals(0, new ExtractDiagLecteur().extract(dir.getPath()).getLignes().size());
		write("resultat.txt", "diagnostic=complet\n");
		write("trace.txt", String.join("\n", "#lecteur=1", "#adress=127.0.0.2", "t1|CONFIG|COM1",
				"t1|CLECT|INGENICO|IWL250|SN123456", "t1|CSV|4|TYPE DE L OS DU PDT|LINUX",
				"t1|CSV|44|VERSION DU PACKAGE DES FOURNITURES SESAM-VITALE|1.40.14", "#lecteur=1", "#adress=127.0.0.2",
				"t2|SYSPROP", "t2|os.name=Linux", "#numeroLecteur=2", "#adresseIP=127.0.0.3", "t3|LECDATE",
				"t3|ERROR|12|Lecteur absent"));
		Table<?> t = new ExtractDiagLecteur().extract(dir.getPath());
		assertEquals(2, t.getLignes().size());
		ILigne<?> l = t.getLignes(0);
		assertEquals("1|127.0.0.2|||INGENICO|IWL250|SN123456|LINUX||1.40.14|||||||||Linux|", l.toDataString(1, true));
		// The #numeroLecteur and #adresseIP headers are accepted as well, and the ERROR line fills
		// the error code and message columns.
		assertEquals("2|127.0.0.3|12|Lecteur absent||||||||||||||||", t.getLignes(1).toDataString(1, true));
		// Reader 1 at another address is another row; a header with no reader number ends the parsing
		write("trace.txt", String.join("\n", "#lecteur=1", "#adress=10.0.0.1", "t1|VERSION", "t1|1.0", "#lecteur=1",
				"#adress=10.0.0.9", "t2|VERSION", "t2|2.0", "#lecteur=USB", "#adress=10.0.0.5", "t3|VERSION", "t3|3.0"));
		t = new ExtractDiagLecteur().extract(dir.getPath());
		assertEquals(2, t.getLignes().size());
		for (int i = 0; i < 2; i++)
			assertEquals((i == 0 ? "10.0.0.1 1.0" : "10.0.0.9 2.0"),
					t.getLignes(i).getValueString("IPLecteur") + " " + t.getLignes(i).getValueString("VersionModSSV"));
	}

	@Test
	void infoLecteur() throws Exception {
		StringBuilder version = new StringBuilder("LINUX\t144000\t5.10");
		for (int i = 1; i <= 12; i++)
			version.append(String.format("\tC%04d", i));
		String fse = "ENTETE DU FICHIER FSE\n" + version + "\nINGENICO\tIWL250\tSN1234567\n";
		write("data/12345678/20261130/fse/a.bin", fse);
		write("data/87654321/20261201/fse/b.bin", "court");
		write("data/11111111/20261129/fse/c.bin", fse);
		ExtractInfoLecteur extract = new ExtractInfoLecteur();
		// A negative day count reaches back from dateFin: the window then covers 20261130 and
		// 20261201, and the result id carries dateFin.
		extract.setProperties(props("dateFin", "20261201", "nbJours", "-2"));
		assertEquals("fse_20261201", extract.getIDMessageResultat());
		Table<?> t = extract.extract(new File(dir, "data").getPath());
		// Only two rows remain because the 20261129 folder lies outside the window.
		assertEquals(2, t.getLignes().size());
		assertEquals("|12345678|INGENICO|IWL250|SN1234567|LINUX|5.10|144000|0012",
				t.findLigne("NumIDFactPS", "12345678").toDataString(1, true));
		// A file too short to parse still gets a row, with the reason written in TypeLecteur.
		assertEquals("format FSE non reconnu", t.findLigne("NumIDFactPS", "87654321").getValueString("TypeLecteur"));
	}

	@Test
	void logAdrStatError() throws Exception {
		String req = "<Assertion><Attribute Name=\"identifiantFacturation\"><AttributeValue>%s</AttributeValue></Attribute>"
				+ "<GrandRegime>01</GrandRegime><Organisme>%s</Organisme>%s</Assertion>";
		// Request a has a centre code and a normal response; b's error code is COUV_PS_190; c and
		// d both return AUTRE.
		write("20261201/operation/a_requete.xml", String.format(req, "123456789", "123", "<CodeCentre>4567</CodeCentre>"));
		write("20261201/operation/a_reponse.xml", "<Reponse>" + " ".repeat(2000) + "</Reponse>");
		write("20261201/operation/b_requete.xml", String.format(req, "123456789", "123", ""));
		write("20261201/operation/b_erreur_reponse.xml", "<Erreur><Detail code=\"COUV_PS_190\"/></Erreur>");
		write("20261202/operation/c_requete.xml", String.format(req, "876543210", "", ""));
		write("20261202/operation/c_erreur_reponse.xml", "<Erreur><Detail code=\"AUTRE\"/></Erreur>");
		write("20261203/operation/d_requete.xml", String.format(req, "555555555", "", ""));
		write("20261203/operation/d_erreur_reponse.xml", "<Erreur><Detail code=\"AUTRE\"/></Erreur>");
		ExtractLogAdrStatError extract = new ExtractLogAdrStatError();
		extract.setProperties(props("dateDebut", "20261201", "dateFin", "20261203"));
		TableLocal<Object> labo = new TableLocal<>(new String[] { "NumIDFactPS", "IDLabo" });
		labo.createLine(new String[] { "12345678", "L1" });
		extract.setTableLaboPS(labo);
		assertEquals("log_20261201_20261203", extract.getIDMessageResultat());
		String[] lignes = extract.extract(dir.getPath()).toStr().split("\n");
		// One header line plus one line per distinct billing id.
		assertEquals(4, lignes.length);
		// The nine-digit ids are cut to eight, so a and b both count under 12345678, and only that
		// id finds a lab in the lab table.
		assertEquals("L1;12345678;20261201;20261203;2;1;1;1;1;0;0;1;1;0;0;0", lignes[1]);
		// Ids with no lab leave the first column empty; rows come out in id order, not in folder
		// order.
		assertEquals(";55555555;20261201;20261203;1;0;1;0;0;0;0;0;0;0;0;1", lignes[2]);
		assertEquals(";87654321;20261201;20261203;1;0;1;0;0;0;0;0;0;0;0;1", lignes[3]);
	}

	@Test
	void logOpStat() throws Exception {
		String titre = "STAT_LOGOP:Op;STAT_LOGOP:DateDebut;STAT_LOGOP:DateFin;STAT_LOGOP:NbOp;STAT_LOGOP:DureeTot\n";
		File a = write("a/stat.csv", titre + "DOSSIER_FACTURATION;20261201;20261201;10;20.000\n"
				+ "DOSSIER_CALCUL;20261201;20261201;5;20\n" + "RATTACH_DOSSPJ;20261201;20261201;4;8\n"
				+ "IMPORT_WAIT_ORDO;20261201;20261201;1;2\n" + "LOTPJ_CHIFFR;20261201;20261201;2;3.5\n");
		File b = write("b/stat.csv", titre + "DOSSIER_FACTURATION;20261202;20261202;3;7\n");
		ExtractLogOpStat extract = new ExtractLogOpStat();
		extract.extractResultat("G", "A", a.getPath());
		extract.extractResultat("G", "B", b.getPath());
		// The SOTRAIG call reads the same file under site C, yet the expected output has no C row.
		extract.extractResultat("SOTRAIG", "C", b.getPath());
		File out = new File(dir, "out");
		out.mkdir();
		extract.saveResultat(out);
		File[] csv = out.listFiles();
		assertEquals(1, csv.length);
		assertTrue(csv[0].getName().matches("stat_site_fse_[0-9]{14}\\.csv"));
		// Row B traced: 7 seconds over 3 FSE gives 2.333, and 2.333 times 3 FSE per day gives
		// 7.000; with no PJ operations the duration columns stay empty.
		assertEquals("Site;DateDebut;DateFin;NbFSE;DureeCreationFSE;NbPJScor;DureeCreationPJScor;NbLotPJScor;DureeLotPJScor;DureeTotale/FSE;DureeTotale/Jour\n"
				+ "A;20261201;20261201;10;6.000;4;2.500;2;1.750;5.350;53.500\n"
				+ "B;20261202;20261202;3;2.333;0;;0;;2.333;7.000\n", Files.readString(csv[0].toPath()));
	}
}
