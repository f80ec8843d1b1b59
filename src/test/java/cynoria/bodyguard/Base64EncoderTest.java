/*
 * Checks that Base64Encoder.encode gives the same text as the JDK's standard encoder on a UTF-8
 * string, then checks worked cases for empty input, '=' padding of one or two leftover bytes,
 * bytes above 0x7f, and the CRLF that follows every fifteenth four-character group.
 */
package cynoria.bodyguard;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

import app.base64.Base64Encoder;

public class Base64EncoderTest extends OnPhone {

	@Test
	public void encodesStandardBase64() {
		String text = "BodyGuard|01/02/2024|10:00:00|Help!";
		assertEquals(Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)), Base64Encoder.encode(text));
	}

	@Test
	public void padsLeftoverBytesAndBreaksTheLineAfterEveryFifteenGroups() {
		assertEquals("", Base64Encoder.encode(""));
		assertEquals("TWFu", Base64Encoder.encode("Man"));
		assertEquals("TWE=", Base64Encoder.encode("Ma"));
		assertEquals("TQ==", Base64Encoder.encode("M"));
		// bytes above 0x7f (UTF-8 of "ÿÿÿ" is c3 bf c3 bf c3 bf)
		assertEquals("w7/Dv8O/", Base64Encoder.encode("\u00ff\u00ff\u00ff"));
		String line = "TWFu".repeat(15);
		// Fourteen "Man" give fourteen "TWFu" groups, 56 characters: the fifteen-group line minus
		// its first four characters, with no break yet.
		assertEquals(line.substring(4), Base64Encoder.encode("Man".repeat(14)));
		// Exactly fifteen groups, 60 characters, still get the CRLF even though nothing follows
		// it.
		assertEquals(line + "\r\n", Base64Encoder.encode("Man".repeat(15)));
		assertEquals(line + "\r\nTQ==", Base64Encoder.encode("Man".repeat(15) + "M"));
		// Thirty "Man" give two full lines, each ending in CRLF, and the leftover "Ma" is padded
		// to "TWE=" on a third line.
		assertEquals(line + "\r\n" + line + "\r\nTWE=", Base64Encoder.encode("Man".repeat(30) + "Ma"));
	}
}
