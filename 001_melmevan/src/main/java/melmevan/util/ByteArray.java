package melmevan.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A byte string, read and written as ISO-8859-1.
 */
public class ByteArray {
	private static final Charset CHARSET = StandardCharsets.ISO_8859_1;
	private byte[] bytes;

	public ByteArray(byte[] bytes) {
		this.bytes = bytes;
	}

	public ByteArray(String s) {
		this(s.getBytes(CHARSET));
	}

	public void append(String s) {
		byte[] b = s.getBytes(CHARSET);
		byte[] r = Arrays.copyOf(bytes, bytes.length + b.length);
		System.arraycopy(b, 0, r, bytes.length, b.length);
		bytes = r;
	}

	/* Items joined by sep, with no sep before the first or after the last */
	public void appendSeparator(String sep, String[] items) {
		append(String.join(sep, items));
	}

	public String convertToString() {
		return new String(bytes, CHARSET);
	}

	/* Empty fields are kept, trailing ones too */
	public ByteArray[] split(byte sep) {
		List<ByteArray> lst = new ArrayList<>();
		int deb = 0;
		for (int i = 0; i <= bytes.length; i++) {
			if (i == bytes.length || bytes[i] == sep) {
				lst.add(getNewByteArray(deb, i - deb));
				deb = i + 1;
			}
		}
		return lst.toArray(new ByteArray[lst.size()]);
	}

	public boolean startWith(ByteArray prefix) {
		return prefix.length() <= length() && Arrays.equals(bytes, 0, prefix.length(), prefix.bytes, 0, prefix.length());
	}

	public int indexOf(ByteArray search) {
		for (int i = 0; i + search.length() <= length(); i++) {
			if (Arrays.equals(bytes, i, i + search.length(), search.bytes, 0, search.length()))
				return i;
		}
		return -1;
	}

	public int length() {
		return bytes.length;
	}

	public byte getByte(int i) {
		return bytes[i];
	}

	/* Stops at the last byte when length reaches past it */
	public ByteArray getNewByteArray(int offset, int length) {
		return new ByteArray(Arrays.copyOfRange(bytes, offset, Math.min(bytes.length, offset + length)));
	}
}
