package melmevan.listener;

import melmevan.document.IDocument;
import melmevan.listener.element.IValue;

/**
 * setValue is called when the listener is registered, before any validation.
 */
public interface IValidationListener {

	void setDocument(IDocument doc);

	void setValue(IValue v);

	Etat validation();

	String getDescription();
}
