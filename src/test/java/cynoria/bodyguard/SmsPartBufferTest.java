/*
 * Feeds message parts to the buffer in various orders and checks what addPart reports, when the
 * message counts as complete and how assemble joins the parts.
 */
package cynoria.bodyguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cynoria.bodyguard.sms.SmsPartBuffer;

/** Rules of the Rescue Center's message buffer. */
public class SmsPartBufferTest extends OnPhone {
	/**
	 * Header shared by the parts: the app tag, then the date and time fields that key the message.
	 */
	static final String H = "BodyGuard|12/12/2026|10:00:00|";
	static final String ADDRESS = "Calle del Ejemplo 12, 28013 Madrid, Spain";

	@Test
	public void addPartTellsNewRepeatedAndFurtherPartsInAnyOrder() {
		SmsPartBuffer b = new SmsPartBuffer();
		// addPart gives 0 for the first part of a new key, 2 for a part already held and 1 for any
		// further part, whatever its number.
		assertEquals(0, b.addPart(H + "2/3|b"));
		assertEquals(2, b.addPart(H + "2/3|b"));
		assertEquals(1, b.addPart(H + "3/3|c"));
		assertFalse(b.isComplete());
		assertEquals(1, b.addPart(H + "1/3|a"));
		assertTrue(b.isComplete());
		assertEquals("abc", b.assemble());
		// A new key starts over: only part 1 of 2 is held, so the missing part shows as [...].
		assertEquals(0, b.addPart("BodyGuard|13/12/2026|11:00:00|1/2|x"));
		assertEquals("13/12/2026|11:00:00|", b.getLastKey());
		assertFalse(b.isComplete());
		assertEquals("x [...] ", b.assemble());
	}

	@Test
	public void assembleMarksGapsAndTurnsCoordinatesIntoTheAddress() {
		SmsPartBuffer b = new SmsPartBuffer();
		b.addPart(H + "1/3|a");
		b.addPart(H + "3/3|c");
		assertEquals("a [...] c", b.assemble());
		// A part holding {{lat,lng}} has those coordinates replaced by the address the geocoder
		// gives for them.
		b.addPart(H + "2/3| {{40.4168,-3.7038}} ");
		assertEquals("a " + ADDRESS + " c", b.assemble());

		SmsPartBuffer single = new SmsPartBuffer();
		// A part with no n/total number is a whole message on its own.
		assertEquals(0, single.addPart(H + "En {{40.4168,-3.7038}}."));
		assertEquals(2, single.addPart(H + "En {{40.4168,-3.7038}}."));
		assertTrue(single.isComplete());
		assertEquals("En " + ADDRESS + ".", single.assemble());
	}
}
