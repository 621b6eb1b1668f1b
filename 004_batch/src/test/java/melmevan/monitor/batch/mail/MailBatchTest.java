/*
 * Runs the ReplaceMail and SupprBatchMail command-line programs against a GreenMail SMTP and POP3
 * server on the standard test ports. session writes the existing test mail settings plus a local
 * template, and each test writes any account CSV files before starting a program. run starts the
 * program in a separate JVM with the same classpath, working in the temporary folder, so the
 * programs' relative mailSession paths resolve there. The tests then read the rewritten properties
 * files, the error log or the server mailboxes to check the results.
 */
package melmevan.monitor.batch.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import com.hdac.melmevan.mail.recv.RecvMail;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

class MailBatchTest {
	/**
	 * Header of the accounts CSV: the replace column holds the sender address to look for in the
	 * current settings.
	 */
	static final String COMPTES = "replace;from;smtp.host;smtp.port;user;encr;pop3.host;imap.host;pop3.port;imap.port\n";

	/**
	 * Three accounts exist on the server; the tests use new for replacement and u1 and u2 for
	 * deletion.
	 */
	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP_POP3)
			.withConfiguration(GreenMailConfiguration.aConfig().withUser("new@localhost", "new", "secret")
					.withUser("u1@localhost", "u1", "p1").withUser("u2@localhost", "u2", "p2"));

	@TempDir
	File dir;

	File write(String path, String content) throws Exception {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), content);
		return f;
	}

	/* Runs a program in its own JVM, from dir, and gives its exit code */
	int run(Class<?> main, String... args) throws Exception {
		// The same java binary and classpath as the test JVM, so the child process sees the
		// program classes and their libraries.
		List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), main.getName()));
		cmd.addAll(Arrays.asList(args));
		// The working folder is the temporary folder; the output is shown in the test console, and
		// the return value is the process exit code.
		return new ProcessBuilder(cmd).directory(dir).inheritIO().start().waitFor();
	}

	Properties read(String path) throws Exception {
		Properties p = new Properties();
		p.load(Files.newInputStream(new File(dir, path).toPath()));
		return p;
	}

	/**
	 * Both current files point at host ancien and send as ancien@localhost; only the template
	 * holds the GreenMail host, ports and timeouts.
	 */
	void session() throws Exception {
		write("mailSession/smtp.test.properties", "mail.transport.protocol=smtp\nmail.smtp.from=ancien@localhost\nmail.smtp.host=ancien\n");
		write("mailSession/pop3.test.properties", "mail.store.protocol=pop3\nmail.pop3.host=ancien\n");
		write("mailSession/template.local.properties", "mail.transport.protocol=smtp\nmail.smtp.host=127.0.0.1\n"
				+ "mail.smtp.port=3025\nmail.smtp.auth=true\nmail.smtp.timeout=5000\nmail.smtp.connectiontimeout=5000\n"
				+ "mail.pop3.host=localhost\nmail.pop3.port=3110\nmail.pop3.timeout=5001\n");
	}

	@Test
	void replaceMailHelp() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Captures the usage text printed when no argument is given.
		System.setOut(new PrintStream(buf));
		try {
			ReplaceMail.main(new String[0]);
		} finally {
			// Restored in finally so that an exception does not leave System.out redirected for
			// later tests.
			System.setOut(out);
		}
		assertTrue(buf.toString().startsWith("ReplaceMail [options]"));
	}

	@Test
	void replaceMailFromCsv() throws Exception {
		session();
		write("mailSession/comptes.csv", COMPTES + "ancien@localhost;new@localhost;127.0.0.1;3025;new;{secret};127.0.0.1;;3110;\n");
		// The row's replace value equals the current mail.smtp.from, so both files are rewritten,
		// and the encr value {secret} is expected to arrive as secret.
		assertEquals(0, run(ReplaceMail.class, "-d", ".", "-n", "test", "-c", "comptes"));
		Properties smtp = read("mailSession/smtp.test.properties");
		assertEquals("new@localhost", smtp.getProperty("mail.smtp.from"));
		assertEquals("new", smtp.getProperty("mail.smtp.user"));
		assertEquals("secret", smtp.getProperty("mail.password"));
		assertEquals("3025", smtp.getProperty("mail.smtp.port"));
		// Timeouts 5000 and 5001 appear only in template.local.properties, so they are expected to
		// be copied even in CSV mode.
		assertEquals("5000", smtp.getProperty("mail.smtp.timeout"));
		Properties pop3 = read("mailSession/pop3.test.properties");
		assertEquals("pop3", pop3.getProperty("mail.store.protocol"));
		assertEquals("new", pop3.getProperty("mail.pop3.user"));
		assertEquals("3110", pop3.getProperty("mail.pop3.port"));
		assertEquals("5001", pop3.getProperty("mail.pop3.timeout"));
		// An empty encr keeps the current password
		write("mailSession/comptes.csv", COMPTES + "new@localhost;new@localhost;127.0.0.1;3025;new;;127.0.0.1;;3110;\n");
		assertEquals(0, run(ReplaceMail.class, "-d", ".", "-n", "test", "-c", "comptes"));
		assertEquals("secret", read("mailSession/smtp.test.properties").getProperty("mail.password"));
		assertEquals("secret", read("mailSession/pop3.test.properties").getProperty("mail.password"));
	}

	@Test
	void replaceMailCancelsOnFailedConnection() throws Exception {
		session();
		String smtp = Files.readString(new File(dir, "mailSession/smtp.test.properties").toPath());
		String pop3 = Files.readString(new File(dir, "mailSession/pop3.test.properties").toPath());
		// POP3 port 3111 has no server, so the connection check fails.
		write("mailSession/comptes.csv", COMPTES + "ancien@localhost;new@localhost;127.0.0.1;3025;new;secret;127.0.0.1;;3111;\n");
		// Exit code 5, and both files are left byte for byte as they were; the .csv suffix on -c
		// is accepted too.
		assertEquals(5, run(ReplaceMail.class, "-d", ".", "-n", "test", "-c", "comptes.csv"));
		assertEquals(smtp, Files.readString(new File(dir, "mailSession/smtp.test.properties").toPath()));
		assertEquals(pop3, Files.readString(new File(dir, "mailSession/pop3.test.properties").toPath()));
		// A wrong password gives exit 2, which is also written to the error log.
		write("mailSession/comptes.csv", COMPTES + "ancien@localhost;new@localhost;127.0.0.1;3025;new;faux;127.0.0.1;;3110;\n");
		assertEquals(2, run(ReplaceMail.class, "-d", ".", "-n", "test", "-c", "comptes"));
		assertEquals(smtp, Files.readString(new File(dir, "mailSession/smtp.test.properties").toPath()));
		assertTrue(Files.readString(new File(dir, "replacemail_err.log").toPath()).contains("sortie: 2"));
		// An empty smtp.host gives exit 3 and names the missing field.
		write("mailSession/comptes.csv", COMPTES + "ancien@localhost;new@localhost;;3025;new;secret;127.0.0.1;;3110;\n");
		assertEquals(3, run(ReplaceMail.class, "-d", ".", "-n", "test", "-c", "comptes"));
		assertTrue(Files.readString(new File(dir, "replacemail_err.log").toPath()).contains("Champ manquant: smtp.host"));
	}

	@Test
	void replaceMailFromTemplate() throws Exception {
		session();
		// With -t the host, port and timeout are taken from template.local.properties for both
		// protocols.
		assertEquals(0, run(ReplaceMail.class, "-d", ".", "-n", "test", "-t", "local"));
		String[][] attendus = { { "smtp", "127.0.0.1 3025 5000" }, { "pop3", "localhost 3110 5001" } };
		for (String[] a : attendus) {
			Properties p = read("mailSession/" + a[0] + ".test.properties");
			String k = "mail." + a[0] + ".";
			assertEquals(a[1], p.getProperty(k + "host") + " " + p.getProperty(k + "port") + " " + p.getProperty(k + "timeout"));
		}
	}

	@Test
	void supprBatchMail() throws Exception {
		// Two mailboxes to clean, one per site, with their user and password.
		write("mailSession/listeBalSuppr.csv", "site;bal;user;encr\nparis;1;u1;p1\nlyon;2;u2;p2\n");
		write("mailSession/pop3.suppr.orange.properties", "mail.store.protocol=pop3\nmail.pop3.host=127.0.0.1\nmail.pop3.port=3110\n");
		for (String u : new String[] { "u1@localhost", "u2@localhost" }) {
			// Each mailbox gets one welcome message and one invoice message.
			GreenMailUtil.sendTextEmail(u, "a@localhost", "Bienvenue chez nous", "texte", ServerSetupTest.SMTP);
			GreenMailUtil.sendTextEmail(u, "a@localhost", "Facture", "texte", ServerSetupTest.SMTP);
		}
		assertEquals(0, run(SupprBatchMail.class));
		for (String u : new String[] { "u1", "u2" }) {
			// GreenMail keeps all mail in one store, so the inbox can be read here even though
			// only SMTP and POP3 are served.
			List<StoredMessage> reste = greenMail.getManagers().getImapHostManager()
					.getInbox(greenMail.getUserManager().getUser(u)).getMessages();
			assertEquals(1, reste.size());
			assertEquals("Facture", reste.get(0).getMimeMessage().getSubject());
		}
		// The Windows-style path is resolved inside the temporary folder; two entries are expected
		// there, as many as the mailboxes cleaned.
		assertEquals(2, new File(dir, "c:/melmevan/mail/supprmessage/tmp/suppr").list().length);
		// From another working folder
		RecvMail recv = SupprBatchMail.createSupprInbox(dir.getPath(), "orange", "nice_3", "u3", "p3");
		// The working folder passed in is used instead of the current one.
		assertEquals("u3", recv.readProperties().getPropertyValue("user"));
	}
}
