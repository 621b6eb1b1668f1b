package melmevan.filemanager.trait;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public enum Encodeur {
    /**
     * One line per ByteArray, read as ISO-8859-1.
     */
    LINE_ENCODEUR(StandardCharsets.ISO_8859_1);

    final Charset charset;

    Encodeur(Charset charset) {
        this.charset = charset;
    }
}
