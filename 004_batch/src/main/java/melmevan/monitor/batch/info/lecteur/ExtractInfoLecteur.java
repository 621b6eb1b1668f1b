/*
 * Collects reader configuration for each PS folder from recent .bin files and keeps one result row
 * per folder in tbResultat. extract lists the eight-digit folders under a directory named data and
 * walks back nbJours days from dateFin into <date>/fse. For each day it passes the first readable
 * .bin file to extractConfigResultat. That method takes the last two long lines of the file,
 * splits each with extractField, and lets extractConfigLecteur and extractConfigVersion fill the
 * row. setProperties changes the date or period only for extract calls made after it.
 */
package melmevan.monitor.batch.info.lecteur;

import melmevan.exception.ExceptionMelmevan;
import melmevan.monitor.batch.info.IExtractBatchInfo;
import melmevan.table.ILigne;
import melmevan.table.Table;
import melmevan.table.TableLocal;
import melmevan.time.TimeManager;
import melmevan.util.ByteArray;
import melmevan.util.StringUtils;
import melmevan.util.file.FileTool;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class ExtractInfoLecteur implements IExtractBatchInfo
{
	Date dateFin;
	/**
	 * With 15, the days scanned are dateFin itself back to dateFin minus 14.
	 */
	int nbJours=15;
	
	/**
	 * Rows are looked up by NumIDFactPS before one is created, so a second extract on this
	 * instance updates rows instead of adding duplicates.
	 */
	Table<?> tbResultat;
	
	
	public ExtractInfoLecteur()
	{
		dateFin=TimeManager.getInstance().getCurrentDate();
		dateFin=TimeManager.getInstance().addTimeDays(dateFin, -1);
		tbResultat=new TableLocal(getEnteteResultat());
	}

	@Override
	public String[] getEnteteResultat()
	{
		return new String[] {"IDLabo","NumIDFactPS","ConstructeurLecteur","TypeLecteur","NumSerieLecteur","OS","VersionOS","VersionSV","ClientGalss"};
	}
	
	class FilterPS implements FilenameFilter
	{
		@Override
		public boolean accept(File dir, String name) 
		{
			// Only entries of a directory named data are accepted, so a dataFolder with any other
			// name gives an empty result.
			if("data".equals(dir.getName()))
			{
				return name.matches("[0-9]{8}");
			}
			return false;
		}
	}
	
	class FilterFSE implements FilenameFilter
	{
		@Override
		public boolean accept(File dir, String name) 
		{
			return name.endsWith(".bin");
		}
	}
	
	@Override
	public Table<?> extract(String dataFolder) 
	{
		FilenameFilter filterPS=new FilterPS();
		FilenameFilter filterFSE=new FilterFSE();
		File folderData=new File(dataFolder);
		if(!folderData.exists())
		{
			return tbResultat;
		}

		// Boucle sur les répertoires PS
		for(File folderPS:folderData.listFiles(filterPS))
		{
			String numerops=folderPS.getName();
			// Boucle sur les nbJours à analyser
			jours:
			for(int j=0;j<nbJours;j++)
			{
				// j=0 is dateFin itself, so days go from newest to oldest until one file is
				// recognised.
				Date currentDate=TimeManager.getInstance().addTimeDays(dateFin, -j);
				String date=TimeManager.FORMAT_DATE.getTimeStamp(currentDate);
				File folderFSE=new File(folderPS,date+"/fse");
				if(!folderFSE.exists())
				{
					continue;
				}
				
				// Seul le premier fichier lisible du jour est analysé
				for(File fse:folderFSE.listFiles(filterFSE))
				{
					try 
					{
						ByteArray btFSE=FileTool.load(fse.getPath());
						// Si trouve un fichier avec le bon format, passe au PS suivant
						if(extractConfigResultat(numerops, btFSE))
						{
							break jours;
						}
						// A file that loaded but was not recognised ends this day; the scan moves
						// to the previous day, not to the next file.
						break;
					} catch (ExceptionMelmevan e) 
					{
						// A load failure falls through to the next .bin file of the same day.
						e.printStackTrace();
					}
				}
			}
		}
		
		return tbResultat;
	}

	@Override
	public void setProperties(Properties p)
	{
		String fin=p.getProperty("dateFin");
		if(fin!=null)
		{
			try 
			{
				dateFin=TimeManager.FORMAT_DATE.getDateFormTimeStamps(fin);
			} catch (ExceptionMelmevan e) 
			{
				e.printStackTrace();
			}
		}
		String periode=p.getProperty("nbJours");
		if(periode!=null)
		{
			nbJours=StringUtils.parseInteger(periode);
			nbJours=nbJours<0?-nbJours:nbJours;
		}
	}
	
	@Override
	public String getIDMessageResultat()
	{
		String fin=TimeManager.FORMAT_DATE.getTimeStamp(dateFin);
		return "fse_"+fin;
	}
	
	private boolean extractConfigResultat(String numeroPS,ByteArray btFSE) 
	{
		// Chercher les lignes en partant de la fin du fichier
		int posFichier=btFSE.length();
		int posFin=posFichier;
		String ligneLecteur=null;
		String ligneVersion=null;
		while(posFichier-->0)
		{
			byte c=btFSE.getByte(posFichier);
			if(c!='\n'&&c!='\r')
			{
				continue;
			}
			int size=posFin-posFichier;
			// Segments of 20 bytes or fewer are skipped without moving posFin, so a short line or
			// the CR of a CRLF pair merges into the line above.
			if(size<=20)
			{
				continue;
			}
			if(ligneLecteur==null)
			{
				// The last long segment is the reader line; moving posFin back makes the next long
				// segment the version line above it.
				ligneLecteur=btFSE.getNewByteArray(posFichier+1, posFin-posFichier).convertToString();
				posFin=posFichier;
			}
			else if(ligneVersion==null)
			{
				ligneVersion=btFSE.getNewByteArray(posFichier+1, posFin-posFichier).convertToString();
				break;
			}
		}
		
		// A row created on an earlier day for this PS is reused, so later results overwrite
		// earlier error text.
		ILigne<?> lResultat=tbResultat.findLigne("NumIDFactPS", numeroPS);
		if(lResultat==null)
		{
			lResultat=tbResultat.createLine();
		    lResultat.setValueString("NumIDFactPS", numeroPS);
		}
		if(ligneLecteur==null||ligneVersion==null)
		{
		    lResultat.setValueString("TypeLecteur", "format FSE non reconnu");
		    return false;
		}
		
		// Extraire constructeur, type lecteur, nserie
	    if(!extractConfigLecteur(lResultat,ligneLecteur))
	    {
	    	lResultat.setValueString("TypeLecteur", "erreur format config lecteur");
	    	return false;
	    }
	    // Extraire version OS, SV
	    if(!extractConfigVersion(lResultat,ligneVersion))
	    {
	    	lResultat.setValueString("TypeLecteur", "erreur format version lecteur");
	    	return false;
	    }
	    
	    return true;
	}
	
	private boolean extractConfigLecteur(ILigne<?> lResultat,String ligneLecteur) 
	{
		String[] fields=extractField(ligneLecteur);
		int nbField=fields.length;
		String patternReplace="[^a-zA-Z0-9-. ]";
		if(nbField>0)
		{
			// Constructeur
			String constructeur=fields[0].replaceAll(patternReplace, "");
			lResultat.setValueString("ConstructeurLecteur", constructeur.trim());
		}
		if(nbField>1)
		{
			// Type lecteur
			String typeLecteur=fields[1].replaceAll(patternReplace, "");
			lResultat.setValueString("TypeLecteur", typeLecteur.trim());
		}
		// Numéro série
		int indexNumSerieLecteur;
		String numeroSerie="";
		// The serial is the first field from the third onward whose cleaned text exceeds five
		// characters.
		for(indexNumSerieLecteur=2;indexNumSerieLecteur<nbField;indexNumSerieLecteur++)
		{
			numeroSerie=fields[indexNumSerieLecteur].replaceAll(patternReplace, "");
			if(numeroSerie.length()>5)
			{
				lResultat.setValueString("NumSerieLecteur", numeroSerie.trim());
				break;
			}
		}
		// Success is read from the row, so a serial stored from an earlier file for this PS also
		// counts.
		return !StringUtils.isEmpty(lResultat.getValueString("NumSerieLecteur"));
	}

	private boolean extractConfigVersion(ILigne<?> lResultat,String ligneVersion) 
	{
		String[] fields=extractField(ligneVersion);
		int nbField=fields.length;
		String patternReplace="[^a-zA-Z0-9-. ]";
		if(nbField>0)
		{
			// OS
			String os=fields[0].replaceAll(patternReplace, "");
			lResultat.setValueString("OS", os.trim());
		}
		// Version SV
		int indexSV;
		String versionSV="";
		for(indexSV=1;indexSV<nbField;indexSV++)
		{
			versionSV=fields[indexSV].replaceAll(patternReplace, "");
			// Accepts six or seven digits shaped as 14, two or three digits, then 00; 140500
			// matches, 1405 does not.
			if(versionSV.matches("14[0-9]{2,3}00"))
			{
				lResultat.setValueString("VersionSV", versionSV);
				break;
			}
		}
		
		// When no SV field matched, indexSV equals nbField, so VersionOS and ClientGalss stay
		// unset.
		int indexVersionOS=indexSV+1;
		// Version OS
		if(nbField>indexVersionOS)
		{
			String versionOS=fields[indexVersionOS].replaceAll(patternReplace, "");
			lResultat.setValueString("VersionOS", versionOS);
		}
		
		int c=0;
		int indexComposant=indexVersionOS+1;
		for(int n=indexComposant;n<nbField;n++)
		{
			String versionComposant=fields[n].replaceAll("[^0-9]", "");
			// The twelfth field after VersionOS whose digits alone are four long becomes
			// ClientGalss.
			c+=(versionComposant.length()==4)?1:0;
			if(c==12)
			{
				lResultat.setValueString("ClientGalss", versionComposant);
				break;
			}
		}
		return !StringUtils.isEmpty(lResultat.getValueString("VersionSV"));
	}
	
	private String[] extractField(String ligneLecteur) 
	{
		StringBuilder sb=new StringBuilder();
		boolean skipControl=true;
		for(int i=0;i<ligneLecteur.length();i++)
		{
			// Each run of control characters below 0x20 becomes one '|'; a run at the start adds
			// nothing.
			if(ligneLecteur.charAt(i)<0x20)
			{
				if(!skipControl)
				{
					sb.append("|");
				}
				skipControl=true;
				continue;
			}

			skipControl=false;
			sb.append(ligneLecteur.charAt(i));
		}
		
		List<String> lst=new ArrayList<String>();
		for(String s:sb.toString().split("\\|"))
		{
			s=s.trim();
			// Drops leading spaces and a trailing run of spaces plus the one character after it,
			// e.g. 'ABC  X' becomes 'ABC'.
			s=s.trim().replaceAll("^[ ]+", "").replaceAll("[ ]+.$","").trim();
			// Fragments of two characters or fewer are dropped, which shifts the field indexes the
			// callers rely on.
			if(s.length()>2)
				lst.add(s);
		}
		return lst.toArray(new String[lst.size()]);
	}


}
