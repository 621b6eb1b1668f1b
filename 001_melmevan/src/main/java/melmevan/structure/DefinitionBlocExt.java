package melmevan.structure;

/**
 * One field of a block. A field with subfields is followed by nbOccurence times its nbSubField
 * subfields.
 */
public class DefinitionBlocExt {
	private final String id;
	private final int nbSubField;
	private final int nbOccurence;

	public DefinitionBlocExt(String id, int nbSubField, int nbOccurence) {
		this.id = id;
		this.nbSubField = nbSubField;
		this.nbOccurence = nbOccurence;
	}

	public String getId() {
		return id;
	}

	public int getNbSubField() {
		return nbSubField;
	}

	public int getNbOccurence() {
		return nbOccurence;
	}
}
