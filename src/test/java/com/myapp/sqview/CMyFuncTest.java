/*
 * Checks the CMyFunc string helpers: time formatting, splitting a file name into extension, label
 * and title, and the character replacement used for stored text.
 */
package com.myapp.sqview;

import static org.junit.Assert.*;

import org.junit.Test;

public class CMyFuncTest {
	@Test
	public void timeStringsAroundOneMinute() {
		// Seconds become m:ss with the seconds padded to two digits, so 125 gives 2 minutes and 5
		// seconds.
		assertEquals("0:09", CMyFunc.GetTimeStr(9));
		assertEquals("0:59", CMyFunc.GetTimeStr(59));
		assertEquals("1:00", CMyFunc.GetTimeStr(60));
		assertEquals("2:05", CMyFunc.GetTimeStr(125));
	}

	@Test
	public void extensionIsWhatFollowsTheLastDot() {
		// Dots before the last one belong to the name, and the extension comes back in upper case.
		// A name with no dot gives an empty extension.
		assertEquals("WAV", CMyFunc.GetFileExtension("Mr. Sandman.wav"));
		assertEquals("MP3", CMyFunc.GetFileExtension("a.b.c.mp3"));
		assertEquals("MP3", CMyFunc.GetFileExtension("1.mp3"));
		assertEquals("MP3", CMyFunc.GetFileExtension(".mp3"));
		assertEquals("", CMyFunc.GetFileExtension("noext"));
		assertTrue(CMyFunc.IsMusicFile("Mr. Sandman.m4a"));
		assertFalse(CMyFunc.IsMusicFile("song.mid"));
	}

	@Test
	public void labelAndTitleFromLabelDashTitle() {
		// A name containing " - " splits into the label before it and the title after it. Without
		// it, the label is empty and the title is the whole name minus the extension.
		assertEquals("Label", CMyFunc.GetLabelIfAny("Label - Title.mp3"));
		assertEquals("Title", CMyFunc.GetTitleIfAny("Label - Title.mp3"));
		assertEquals("", CMyFunc.GetLabelIfAny("Plain.mp3"));
		assertEquals("Mr. Plain", CMyFunc.GetTitleIfAny("Mr. Plain.mp3"));
		assertEquals("Mr. Plain", CMyFunc.GetFileName("Mr. Plain.mp3"));
	}

	@Test
	public void replacedCharsComeBack() {
		// Holds each replaced character (straight and acute quotes, double quotes and a newline),
		// including doubled quotes at the end.
		String text = "It's ´six´ 'quotes' in \"one\" 'line'\nand 'more''";
		String stored = CMyFunc.ReplaceChar(text);
		// The stored form must contain none of them, and reversing it must give the text back
		// unchanged.
		assertFalse(stored.matches("(?s).*['´\"\n].*"));
		assertEquals(text, CMyFunc.ReverseReplaceChar(stored));
	}
}
