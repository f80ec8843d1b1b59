/*
 * Encodes a string to standard Base64 with '=' padding, turning each three bytes into four
 * alphabet characters and inserting CRLF breaks between groups.
 */
package app.base64;

/**
 * Utility class for Base64 encoding.
 */
public final class Base64Encoder {

    /**
     * The table is indexed by a 6-bit value from 0 to 63.
     */
    static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /**
     * Encode string argument to Base64.
     * 
     * @param str
     *            to encode
     * @return Base64 string encoded
     */
    public static String encode(String str) {
	// getBytes() encodes the text with the platform default charset.
	byte[] data = str.getBytes();
	int start = 0;
	int len = data.length;
	StringBuffer buf = new StringBuffer(data.length * 3 / 2);

	int end = len - 3;
	int i = start;
	int n = 0;

	// Each pass packs three bytes into one 24-bit value and emits four 6-bit slices, highest
	// first. Each byte is masked with 0xff to undo sign extension.
	while (i <= end) {
	    int d = ((((int) data[i]) & 0x0ff) << 16) | ((((int) data[i + 1]) & 0x0ff) << 8)
		    | (((int) data[i + 2]) & 0x0ff);

	    buf.append(alphabet[(d >> 18) & 0x3f]);
	    buf.append(alphabet[(d >> 12) & 0x3f]);
	    buf.append(alphabet[(d >> 6) & 0x3f]);
	    buf.append(alphabet[d & 0x3f]);

	    i += 3;

	    // line break after every 15 groups
	    if (n++ >= 14) {
		n = 0;
		buf.append("\r\n");
	    }
	}

	// One or two leftover bytes are zero-filled and the group is padded. For example, "Ma" gives d
	// = 0x4D6100, slices 19, 22 and 4, and the output "TWE=". When the length is a multiple of
	// three, neither branch runs.
	if (i == start + len - 2) {
	    int d = ((((int) data[i]) & 0x0ff) << 16) | ((((int) data[i + 1]) & 255) << 8);

	    buf.append(alphabet[(d >> 18) & 0x3f]);
	    buf.append(alphabet[(d >> 12) & 0x3f]);
	    buf.append(alphabet[(d >> 6) & 0x3f]);
	    buf.append("=");
	} else if (i == start + len - 1) {
	    int d = (((int) data[i]) & 255) << 16;
	    buf.append(alphabet[(d >> 18) & 0x3f]);
	    buf.append(alphabet[(d >> 12) & 0x3f]);
	    buf.append("==");
	}
	return buf.toString();

    }
}
