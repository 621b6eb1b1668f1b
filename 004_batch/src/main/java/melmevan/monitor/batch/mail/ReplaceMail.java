/*
 * Rewrites a session's send and receive mail property files, either from a server template or from
 * a CSV of replacement accounts, and exits with a code naming the failing step. main parses -d,
 * -t, -n and -c, builds ReplaceMail, then runs ReplaceServer if -t is given, otherwise
 * ReplaceConfig if -c is given. In both modes the send step runs before the receive step.
 * ReplaceConfig finds the CSV row for the current sender address and rebuilds the properties from
 * a host template and the row. It then writes them and tests a connection, and on failure cancels
 * every file it wrote. The row found by the send step is shared with the receive step.
 */
package melmevan.monitor.batch.mail;

import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.ParameterException;
import melmevan.filemanager.FileManager;
import melmevan.filemanager.adapter.FileAccesseur;
import melmevan.filemanager.csv.CSVFile;
import melmevan.filemanager.csv.ICSVFile;
import melmevan.monitor.mail.constante.IConfigMail;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.table.TableCVS;
import melmevan.table.TableLocal;
import melmevan.util.StringUtils;

import com.hdac.melmevan.mail.exception.MessageException;
import com.hdac.melmevan.mail.recv.RecvMail;
import com.hdac.melmevan.mail.send.SendMail;
import com.hdac.melmevan.mail.util.FileProperties;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ReplaceMail extends IConfigMail
{
	SendMail sendMail;
	RecvMail recvMail;
	/**
	 * Null when built with the RecvMail-only constructor.
	 */
	LogBatchMail logErr;
	
	/**
	 * Liste des protocoles mail et de leurs ports
	 */
	public enum REPLACEMAIL_PROTOCOL
	{
		SMTP("smtp","25","587"),
		SMTPS("smtps","465"),
		POP3("pop3","110"),
		POP3S("pop3s","995"),
		IMAP("imap","143"),
		IMAPS("imaps","993");
		
		String protocol;
		String[] ports;
		
		REPLACEMAIL_PROTOCOL(String protocol,String... ports)
		{
			this.protocol=protocol;
			this.ports=ports;
		}
		
		@Override
		public String toString()
		{
			return protocol;
		}
		
		/**
		 * @param port2 port à analyser
		 * @param def protocol par défaut
		 * @return si le port correspond à un numéro valide, retourne le nom du protocol correspondant, sinon retourne le protocol par défaut
		 */
		public static String getDefProtocol(String port2,String def)
		{
			// Protocols are scanned in declaration order and the first port match wins; 995 gives
			// pop3s, 2525 gives def.
			for(REPLACEMAIL_PROTOCOL mailproto:values())
			{
				for(String port:mailproto.ports)
				{
					if(port.equals(port2))
					{
						return mailproto.protocol;
					}
				}
			}
			return def;
		}
	}
	public static void showHelp()
	{
		PrintStream out=System.out;
		out.println("ReplaceMail [options]");
		out.println("-d    module folder");
		out.println("-t    template configuration file (Deprecated)");
		out.println("-n    session name (properties)");
		out.println("-c    configuration replace file (csv)");
	}
	/**
	 * <br/> Exemple de paramètre
	 * <br/> -n defaut
	 */
	public static void main(String args[])
	{
		if(args.length==0)
		{
			showHelp();
			return;
		}
		
		int i=0;
		String arg=null;
		String mailDir=".";
		String configName="";
		String configTemplate="";
		String configReplace="";
		while(i<args.length)
		{
			// Each option consumes the following argument and unknown arguments are skipped; an
			// option given last with no value makes args[i++] throw before any work.
			arg=args[i++];
			if("-d".equals(arg))
			{
				arg=args[i++];
				mailDir=arg;
			}
			else if("-t".equals(arg))
			{
				arg=args[i++];
				configTemplate=arg;
			}
			else if("-n".equals(arg))
			{
				arg=args[i++];
				configName=arg;
			}
			else if("-c".equals(arg))
			{
				arg=args[i++];
				configReplace=arg;
			}
		}
		
		ReplaceMail batcher=new ReplaceMail(mailDir,configName);
		int ret=0;
		Exception err=null;
		try
		{
			// When both -t and -c are given, the CSV is ignored.
			if(!configTemplate.isEmpty())
			{
				ReplaceServer replServ=batcher.createReplaceServer(configTemplate);
				try
				{
					replServ.replaceSendProperties();
				}
				catch(MessageException e) 
				{
					e.printStackTrace();
					ret=2;
					err=e;
				}
				// check exits on a non-zero code, so the receive step runs only after a successful
				// send step.
				batcher.check(ret,err);
			
				try
				{
					replServ.replaceRecvProperties();
				}
				catch(MessageException e)
				{
					e.printStackTrace();
					ret=3;
					err=e;
				}
				batcher.check(ret,err);
			}
			else if(!configReplace.isEmpty())
			{
				// In this mode codes 2, 3 and 4 mark a message, parameter or IO failure of the
				// send step, and 5, 6 and 7 the same for the receive step.
				ReplaceConfig replConfig=batcher.createReplaceConfig(configReplace);
				try
				{
					replConfig.replaceSendProperties();
				}
				catch(MessageException e) 
				{
					e.printStackTrace();
					ret=2;
					err=e;
				}
				catch(ParameterException e) 
				{
					e.printStackTrace();
					ret=3;
					err=e;
				}
				catch(IOException e) 
				{
					e.printStackTrace();
					ret=4;
					err=e;
				}
				batcher.check(ret,err);
			
				try
				{
					replConfig.replaceRecvProperties();
				}
				catch(MessageException e)
				{
					e.printStackTrace();
					ret=5;
					err=e;
				}
				catch(ParameterException e) 
				{
					e.printStackTrace();
					ret=6;
					err=e;
				}
				catch(IOException e) 
				{
					e.printStackTrace();
					ret=7;
					err=e;
				}
				batcher.check(ret,err);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			// Code 8 covers any other exception, including ones raised while building the server
			// or config objects.
			ret=8;
			err=e;
		}
		
		batcher.check(ret,err);
		// Reached only when every step succeeded, since check calls System.exit first.
		batcher.getLogErr().close();
	}

	public ReplaceMail(String balDir,String name)
	{
		sendMail=new SendMail(name);
		sendMail.setMailDir(balDir);
		recvMail=new RecvMail(name);
		recvMail.setMailDir(balDir);
		logErr=new LogBatchMail(balDir,"replacemail_err.log");
	}

	/**
	 * sendMail and logErr stay null; createReplaceConfig and readReplaceCSV fall back for them.
	 */
	public ReplaceMail(RecvMail recvMail)
	{
		this.recvMail = recvMail;
	}
	
	public void replaceProtocol04x(FileProperties fold,FileProperties templ)
	{
		Properties templProperties=templ.getProperties();
		Properties oldprop=fold.getProperties();
		// The old set is emptied before copying, so keys absent from the template do not survive.
		oldprop.clear();
		for(String property:templProperties.stringPropertyNames())
		{
			oldprop.setProperty(property,templProperties.getProperty(property));
		}
	}

	/**
	 * @param port port de réception
	 * @return le protocole correspondant au port, pop3 par défaut
	 */
	public String getDefProtocolRecv04x(String port)
	{
		return REPLACEMAIL_PROTOCOL.getDefProtocol(port,"pop3");
	}
	
	public void check(int ret,Exception e)
	{
		// Zero returns; a positive code logs the exception if any, logs the code and ends the JVM.
		if(ret>0)
		{
			if(e!=null)
			{
				logErr.addLogErr(e);
			}
			logErr.addLogExit(ret);
			System.exit(ret);
		}
	}
	
	public LogBatchMail getLogErr() {
		return logErr;
	}
	
	public ReplaceServer createReplaceServer(String configTemplate)
	{
		return new ReplaceServer(configTemplate);
	}
	
	public ReplaceConfig createReplaceConfig(String configReplace)
	{
		String mailDir=sendMail!=null?sendMail.getPropDir():recvMail.getPropDir();
		return new ReplaceConfig(readReplaceCSV(mailDir,configReplace));
	}
	
	private Table<?> readReplaceCSV(String mailDir,String configReplace)
	{
		// Adds .csv when missing, so comptes becomes comptes.csv; the first CSV row gives the
		// column titles.
		configReplace=configReplace.endsWith(".csv")?configReplace:configReplace+".csv";
		File f=new File(mailDir,configReplace);
		CSVFile<Object> csv=FileManager.getInstance().createCSVFile(new FileAccesseur(f.getPath()));
		csv.setEntete(ICSVFile.Entete.TITRES_COLONNES);
		try
		{
			csv.readFile();
			return new TableCVS(csv);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			if(logErr!=null)
			{
				logErr.addLogErr(e);
			}
			// A read failure yields an empty table, so no row is found and the send and receive
			// steps return without changes.
			return new TableLocal();
		}
	}
	
	public class ReplaceServer
	{
		String configTemplate;
		
		ReplaceServer(String configTemplate)
		{
			this.configTemplate=configTemplate;
		}

		public FileProperties replaceSendProperties() throws MessageException
		{
			FileProperties ftempl=sendMail.readTemplateProperties(configTemplate);
	
			FileProperties fprop=sendMail.readProperties();
			replaceFileProp(ftempl,fprop);
			
			return fprop; 
		}

		public void replaceFileProp(FileProperties ftempl,FileProperties fprop) throws MessageException
		{
			// Only these four keys are copied, and only when the template value is non-empty;
			// other settings in fprop are kept.
			String[] replace= {"host","port","connectiontimeout","timeout"};
			for(String prop:replace)
			{
				String value=ftempl.getPropertyValue(prop);
				if(!StringUtils.isEmpty(value))
					fprop.setPropertyValue(prop,value);	
			}
			fprop.writeProperties();
		}

		public FileProperties replaceRecvProperties() throws MessageException
		{
			FileProperties fprop=recvMail.readProperties();
			// The template is read for the store protocol of the receive file.
			FileProperties ftempl=recvMail.readTemplateProperties(configTemplate,fprop.getProperties().getProperty("mail.store.protocol"));
			
			replaceFileProp(ftempl,fprop);
			return fprop;
		}
	}
	
	public class ReplaceConfig
	{
		Table<?> tbReplace;
		/**
		 * Holds every file written by this instance, send and receive alike, so cancel reverts
		 * both.
		 */
		List<FileProperties> lstFileProp=new ArrayList<FileProperties>();
		/**
		 * replaceRecvProperties reuses this row, so replaceSendProperties must run first on the
		 * same instance.
		 */
		ILigne<?> lcsv;
		
		public ReplaceConfig(Table<?> tbreplace)
		{
			this.tbReplace=tbreplace;
		}
		
		private void cancel() throws MessageException
		{
			for(FileProperties fprop:lstFileProp)
			{
				fprop.cancel();
			}
		}
		
		private String checkValid(ILigne<?> llogin,String... cols) throws ParameterException
		{
			for(String col:cols)
			{
				String value=llogin.getValueString(col);
				if(value.isEmpty()&&!"encr".equals(col))
				{
					continue;
				}
				// For encr, surrounding braces are removed, e.g. {abc} becomes abc; an empty encr
				// is returned rather than skipped.
				if(StringUtils.equalsInArray(col, new String[] {"encr"}))
				{
					if(value.startsWith("{")&&value.endsWith("}"))
					{
						value=value.substring(1,value.length()-1);
					}
				}
				return value;
			}
			// Returns the first non-empty column among cols, or an empty encr; when all are empty,
			// the message names only the first.
			throw new ParameterException("Champ manquant: "+cols[0],0);
		}
		
		public void replaceSendProperties() throws MessageException, ParameterException, IOException
		{
			Exception err=null;
			try 
			{
				FileProperties foldprop=sendMail.readProperties();
				String oldAdress=foldprop.getPropertyValue("from");
				String oldPass=foldprop.getProperties().getProperty("mail.password","");
				// Looks up by the replace column, then by the from column, both against the
				// current sender address; with no row nothing is written and lcsv stays null.
				lcsv=tbReplace.findLigne("replace", oldAdress);
				if(lcsv==null)
				{
					lcsv=tbReplace.findLigne("from", oldAdress);
				}
				if(lcsv==null)
				{
					return;
				}
				
				// A missing field throws ParameterException before anything is written; it is not
				// caught, so no cancel runs.
				String host=checkValid(lcsv,"smtp.host");
				String pass=checkValid(lcsv,"encr");
				String from=checkValid(lcsv,"from");
				String user=checkValid(lcsv,"user");
				String port=checkValid(lcsv,"smtp.port");
				String templ=BatchMail.getTemplateName(sendMail.getPropDir(),host);
				
				FileProperties ftempl=sendMail.readTemplateProperties(templ);
				
				replaceProtocol04x(foldprop,ftempl);
				
				foldprop.setPropertyValue("from",from);
				foldprop.setPropertyValue("user",user);
				// An empty encr keeps the password already in the file.
				foldprop.getProperties().setProperty("mail.password",pass.isEmpty()?oldPass:pass);
				foldprop.setPropertyValue("host",host);
				foldprop.setPropertyValue("port",port);
				foldprop.writeProperties();
				lstFileProp.add(foldprop);
				// Reloads the written file so the test session uses the new settings; a failure
				// cancels every recorded file.
				sendMail.readProperties();
				SendMail.SessionSender sendSession=sendMail.getNewSessionSender();
				sendSession.connect();
				sendSession.close();
			}
			catch(MessageException e) 
			{
				e.printStackTrace();
				err=e;
				throw e;
			}
			catch(IOException e)
			{
				e.printStackTrace();
				err=e;
				throw e;
			}
			finally
			{
				if(err!=null)
				{
					cancel();
				}
			}
		}
		
		public void updateRecvProperties(String to) throws ExceptionMelmevan, MessageException, IOException
		{
			for(ILigne<?> l:tbReplace.getLignes())
			{
				String pattern=l.getValueString("from");
				// '*' becomes '.*', so *@domaine becomes .*@domaine; the first matching row wins.
				pattern=pattern.replaceAll("\\*", ".*");
				if(to.matches(pattern))
				{
					lcsv=l;
					break;
				}
			}
			// lcsv is not reset on entry, so when nothing matches, a row from an earlier call is
			// kept and no exception is raised.
			if(lcsv==null)
			{
				throw new ParameterException("Adresse non trouvée",0);
			}
			Exception err=null;
			try
			{
				String defProtocol="pop3";
				FileProperties foldprop=recvMail.readProperties(defProtocol);
				String oldPass=foldprop.getProperties().getProperty("mail.password","");
				String host=checkValid(lcsv,"pop3.host","imap.host");
				String pass=checkValid(lcsv,"encr");
				// The login is the address passed in, not the CSV user column.
				String user=to;
				String port=checkValid(lcsv,"pop3.port","imap.port");
				
				String templ=BatchMail.getTemplateName(recvMail.getPropDir(),host);
				String proto=getDefProtocolRecv04x(port);
				FileProperties ftempl=recvMail.readTemplateProperties(templ,proto);
				replaceProtocol04x(foldprop,ftempl);
				
				foldprop.setPropertyValue("user",user);
				foldprop.getProperties().setProperty("mail.password",pass.isEmpty()?oldPass:pass);
				foldprop.setPropertyValue("host",host);
				foldprop.setPropertyValue("port",port);
				foldprop.writeProperties();
				// No connection is tested here, and only a MessageException triggers cancel.
				lstFileProp.add(foldprop);
			} 
			catch (MessageException e) 
			{
				e.printStackTrace();
				err=e;
				throw e;
			}
			finally
			{
				if(err!=null)
				{
					cancel();
				}
			}
		}

		public void replaceRecvProperties() throws MessageException, ParameterException, IOException
		{
			if(lcsv==null)
			{
				return;
			}
			Exception err=null;
			try
			{
				String defProtocol="pop3";
				FileProperties foldprop=recvMail.readProperties(defProtocol);
				String oldPass=foldprop.getProperties().getProperty("mail.password","");
				String host=checkValid(lcsv,"pop3.host","imap.host");
				String pass=checkValid(lcsv,"encr");
				String user=checkValid(lcsv,"user");
				String port=checkValid(lcsv,"pop3.port","imap.port");
				// The protocol follows the port, e.g. 993 gives imaps and 143 gives imap; unknown
				// ports give pop3.
				String proto=getDefProtocolRecv04x(port);
				
				String templ=BatchMail.getTemplateName(recvMail.getPropDir(),host);
				FileProperties ftempl=recvMail.readTemplateProperties(templ,proto);
				replaceProtocol04x(foldprop,ftempl);
				
				foldprop.setPropertyValue("user",user);
				foldprop.getProperties().setProperty("mail.password",pass.isEmpty()?oldPass:pass);
				foldprop.setPropertyValue("host",host);
				foldprop.setPropertyValue("port",port);
				foldprop.writeProperties();
				lstFileProp.add(foldprop);
				recvMail.readProperties(proto);
				RecvMail.SessionReceiver recvSession=recvMail.getNewSessionReceiver(null,false);
				// A failed connection cancels this receive file and any send file written earlier
				// by this instance.
				recvSession.connect();
				recvSession.close();
			} 
			catch (MessageException e) 
			{
				e.printStackTrace();
				err=e;
				throw e;
			}
			catch(IOException e)
			{
				e.printStackTrace();
				err=e;
				throw e;
			}
			finally
			{
				if(err!=null)
				{
					cancel();
				}
			}
		}
	}
}
