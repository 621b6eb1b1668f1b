/*
 * Deletes, in every mailbox listed in a CSV file, the messages whose subject matches a pattern.
 * main reads the list, and for each row createSupprInbox copies a template POP3 properties file
 * under mailSession, sets that mailbox's user and password in the copy, and returns a RecvMail
 * session named after it. SupprUtil.supprMessages then removes the matching messages, using a
 * shared temporary folder.
 */
package melmevan.monitor.batch.mail;

import melmevan.filemanager.FileManager;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.csv.CSVFile;
import melmevan.filemanager.csv.ICSVFile;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.table.TableCVS;
import melmevan.table.TableLocal;
import melmevan.util.file.FileTool;

import com.hdac.melmevan.mail.exception.MessageException;
import com.hdac.melmevan.mail.recv.RecvMail;
import com.hdac.melmevan.mail.util.FileProperties;
import com.hdac.melmevan.mail.util.SupprUtil;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

public class SupprBatchMail {

	/**
	 * 
	 * supprimer les mails de Bal avec le sujet=Bienvenue dans la boite inbox
	 * 
	 */

	public static void main(String[] args) {

		String balDir = ".";

		String lstBalSuppr = "listeBalSuppr.csv";
		String templinbox = "orange";
		String tmp = ("c:/melmevan/mail/supprmessage/tmp");
		String patternSubjet = "Bienvenue.*";

		File tmpFolder = createFolderTmp(tmp);
		// The list is read from balDir/mailSession. If reading fails, readlstSupprCSV returns an
		// empty TableLocal, so the loop simply does nothing.
		for (Iterator iterator = readlstSupprCSV(balDir+"/mailSession", lstBalSuppr).iterator(); iterator.hasNext();) {
			ILigne<?> ligne = (ILigne<?>) iterator.next();
			// The key joins the first two columns with an underscore, e.g. "x" and "y" give "x_y".
			// It names both the copied properties file and the RecvMail session.
			String inbox = ligne.getValueString(0) + "_" + ligne.getValueString(1);
			String user = ligne.getValueString("user");
			String encr = ligne.getValueString("encr");
			String msg = inbox + " " + user;
			// Each mailbox has its own try, so a failure prints its stack trace and the loop moves
			// on to the next row.
			try {
				RecvMail recv = createSupprInbox(balDir, templinbox, inbox, user, encr);
				SupprUtil.supprMessages(recv, tmpFolder.toString(), msg, patternSubjet);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (MessageException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * The result of mkdirs is ignored, so the folder is returned whether or not it could be
	 * created.
	 */
	private static File createFolderTmp(String tmp) {
		File tmpFolder = new File(tmp,"suppr");
		tmpFolder.mkdirs();
		return tmpFolder;
	}

	/**
	 * The first CSV line is read as column titles, which is what lets main look up "user" and
	 * "encr" by name. Any exception while reading yields an empty table.
	 */
	private static Table<?> readlstSupprCSV(String balDir, String lstBalSuppr) {
		Table<?> tbl = null;
		File f = new File(balDir, lstBalSuppr);
		CSVFile<Object> csv = FileManager.getInstance().createCSVFile(new FileAccesseur(f.getPath()));
		csv.setEntete(ICSVFile.Entete.TITRES_COLONNES);
		try {
			csv.readFile();
			tbl = new TableCVS(csv);
		} catch (Exception e) {
			tbl = new TableLocal();
		}
		return tbl;
	}

	public static RecvMail createSupprInbox(String balDir, String templinbox, String inbox, String user, String pwd)
			throws IOException, MessageException {

		// Both names follow mailSession/pop3.suppr.<name>.properties. The session name "suppr." +
		// inbox built below matches the file written here.
		String templFile = String.format("mailSession/pop3.suppr.%s.properties", templinbox);
		String propFile = String.format("mailSession/pop3.suppr.%s.properties", inbox);

		FileTool.copyFile(new File(balDir, templFile), new File(balDir, propFile));

		// The copy is filled in and written before RecvMail is created, so the file on disk
		// already holds this mailbox's user and password.
		FileProperties fp = new FileProperties(new File(balDir, propFile).getPath(), "mail.store.protocol");
		fp.setPropertyValue("user", user);
		fp.getProperties().setProperty("mail.password", pwd);
		fp.writeProperties();

		RecvMail recv = new RecvMail("suppr." + inbox);
		recv.setMailDir(balDir);
		return recv;
	}

}
