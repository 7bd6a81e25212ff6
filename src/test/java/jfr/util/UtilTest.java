/*
 * Covers Alphabet, the 0-255 character set with range checks, set operations and stream and string
 * scanning, as well as StringUtils helpers and the head, tail and count bookkeeping of
 * GenericList.
 */
package jfr.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import jfr.list.GenericLink;
import jfr.list.GenericList;

import org.junit.Test;

public class UtilTest {

	@Test public void alphabetRangesAndSetOperations() throws Exception {
		try {
			new Alphabet("ab\u0100");
			fail();
		} catch (AlphabetOutOfRange e) {}
		try {
			new Alphabet('a').add('\u0100');
			fail();
		} catch (AlphabetOutOfRange e) {}
		// Bounds given in reverse order still yield a..z, and a character above 255 is reported
		// absent rather than rejected.
		Alphabet letters = new Alphabet('z', 'a');
		assertTrue(letters.contains('a', 'z') && !letters.contains('A'));
		assertFalse(letters.contains('\u0100'));
		Alphabet not_b = new Alphabet('b').invert();
		assertTrue(not_b.contains('a') && not_b.contains('\u00ff') && !not_b.contains('b'));
		not_b.sub(letters);
		assertTrue(not_b.contains('1') && !not_b.contains('c'));
		// The copy is independent, so removing 'm' from it leaves the original intact.
		Alphabet copy = new Alphabet(letters).sub('m');
		assertTrue(letters.contains('m') && !copy.contains('m'));
	}

	@Test public void alphabetStreamsAndStrings() throws Exception {
		Alphabet letters = new Alphabet('a', 'z');
		StackInputStream in = new StackInputStream(new ByteArrayInputStream("abc12 de".getBytes()));
		// span stops at the first non-member and leaves it unread, as peek shows.
		assertEquals("abc", letters.span(in));
		assertEquals('1', in.peek());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// skip writes each skipped byte to the output and returns the byte it stopped at.
		assertEquals(' ', new Alphabet("0123456789").skip(in, new DataOutputStream(bytes)));
		assertEquals("12", bytes.toString());
		in.read();
		in.pushBack('x');
		// The test expects pushing -1 to leave no mark, so span reads the pushed 'x' and then
		// "de"; at end of input, skip returns -1.
		in.pushBack(-1);
		assertEquals("xde", letters.span(in));
		assertEquals(-1, letters.skip(in));
		Alphabet space = new Alphabet(" \t");
		assertEquals("a b", space.trim(" \ta b\t "));
		assertEquals("a b ", space.trimLeft("  a b "));
		assertEquals("", space.trim("  "));
		assertEquals("ab", space.clean(" a b"));
		assertEquals("_a_b", space.clean(" a\tb", '_'));
	}

	@Test public void stringUtils() {
		// Empty tokens between separators are kept, and a string without the separator comes back
		// whole.
		assertArrayEquals(new String[] {"a", "", "b"}, StringUtils.tokenizeString("a,,b", ','));
		assertArrayEquals(new String[] {"abc"}, StringUtils.tokenizeString("abc", ','));
		// Twelve characters over a limit of 10 become the first 3, "...", and the last 3.
		assertEquals("abc...jkl", StringUtils.compressString("abcdefghijkl", 10));
		assertEquals("abc", StringUtils.compressString("abc", 10));
		// Valid hex escapes decode, while "%zz" and the cut-off "%4" stay as written; %0A becomes
		// a newline only when the flag is true.
		assertEquals("aA%0Ab%zz%4", StringUtils.decodeEncodedCharacters("a%41%0Ab%zz%4", false));
		assertEquals("aA\nb", StringUtils.decodeEncodedCharacters("a%41%0Ab", true));
	}

	static class Link extends GenericLink {}

	/**
	 * Trace: [a], [b,a], [b,a,c], [d,b,a,c]; then c leaves and d moves into other with no explicit
	 * remove, so list keeps [b,a] with a count of 2.
	 */
	@Test public void genericListKeepsHeadTailAndCount() {
		GenericList list = new GenericList(), other = new GenericList();
		Link a = new Link(), b = new Link(), c = new Link(), d = new Link();
		a.insertLast(list);
		b.insertFirst(list);
		c.insertAfter(a);
		d.insertBefore(b);
		assertSame(d, list.getFirst());
		assertSame(b, d.getNext());
		assertSame(a, b.getNext());
		assertSame(c, list.getLast());
		assertEquals(4, list.getNumberOfElements());
		c.remove();
		d.insertLast(other);
		assertSame(b, list.getFirst());
		assertSame(a, list.getLast());
		assertNull(a.getNext());
		assertEquals(2, list.getNumberOfElements());
		assertSame(d, other.getFirst());
		assertSame(other, d.getHeader());
		a.remove();
		b.remove();
		assertNull(list.getFirst());
		assertNull(list.getLast());
		assertEquals(0, list.getNumberOfElements());
	}
}
