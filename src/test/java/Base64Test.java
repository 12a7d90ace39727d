/*
 * Checks the Base64 codec: padding of a last group of one, two or three bytes, round trips through
 * decodeString, and null from decode on malformed input.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

public class Base64Test {

	@Test
	public void roundTripsPadLastGroupsOfOneTwoAndThreeBytes() {
		assertEquals("YWJj", Base64.encodeString("abc"));
		// Four bytes leave one in the last group, so two pad characters follow; five leave two, so
		// one.
		assertEquals("YWJjZA==", Base64.encodeString("abcd"));
		assertEquals("YWJjZGU=", Base64.encodeString("abcde"));
		for (String text : new String[] {"abc", "abcd", "abcde"}) {
			assertEquals(text, Base64.decodeString(Base64.encodeString(text)));
		}
	}

	@Test
	public void decodeRejectsBadLengthInnerPaddingAndNonAsciiCharacters() {
		// Three characters are not a whole four-character group.
		assertNull(Base64.decode("YWJ"));
		assertNull(Base64.decode("YW=j"));
		assertNull(Base64.decode("YWJ\u00e9"));
	}
}
