package melmevan.document;

public interface IDocument {

	/* Runs the validations again and shows their result */
	void validAndNotify();
}
