package melmevan.filemanager.csv;

public interface ICSVFile {

	enum Entete {
		/* The first line holds the column titles */
		TITRES_COLONNES
	}
}
