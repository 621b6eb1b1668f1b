package melmevan.document;

public interface IDocument {
}
