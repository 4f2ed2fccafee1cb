/*
 * Static helpers used across the app: m:ss time text, centred long toasts, splitting of file names
 * into label, title, base name and extension, and two-decimal rounding. ReplaceChar and
 * ReverseReplaceChar are a pair: CDatabase escapes quotes and newlines with bracketed tokens
 * before building SQL text and reverses them when reading paths back.
 */
package com.myapp.sqview;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.math.BigDecimal;

public class CMyFunc {

	
	/**
	 * Turns seconds into m:ss, e.g. 125 gives 2 minutes and 125-120=5 seconds, written "2:05".
	 */
	static String GetTimeStr(int value) {

		int temp_min;
		int temp_sec;
		StringBuilder sec = new StringBuilder(5);
		if (value >= 60) {
			temp_min = value / 60;
			temp_sec = value - (temp_min * 60);
		} else {
			temp_min = 0;
			temp_sec = value;
		}

		sec.append(Integer.toString(temp_min));
		sec.append(":");
		if (temp_sec < 10) {
			sec.append("0"); // 0:09
		}

		sec.append(Integer.toString(temp_sec));

		return sec.toString();
	}

	static void MyToast(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Case-insensitive because GetFileExtension upper-cases its result; a name with no dot gives
	 * "" and so false.
	 */
	static boolean IsMusicFile(String title) {
		boolean result = (CMyFunc.GetFileExtension(title).equals("MP3")
				|| CMyFunc.GetFileExtension(title).equals("WAV")
				|| CMyFunc.GetFileExtension(title).equals("OGG")
				|| CMyFunc.GetFileExtension(title).equals("AIFF")
				|| CMyFunc.GetFileExtension(title).equals("AIF")
				|| CMyFunc.GetFileExtension(title).equals("MP4")
				|| CMyFunc.GetFileExtension(title).equals("M4A")
				|| CMyFunc.GetFileExtension(title).equals("AAC")
				);
		return result;
	}
	
	
	
	/**
	 * Round trip example: "it's" becomes "it[¤]s" and back; a path already holding one of the
	 * tokens comes back changed.
	 */
	static String ReplaceChar( String path )
	{
		path = path.replaceAll("'", "[¤]");
		path = path.replaceAll("´", "[&]");
		path = path.replaceAll("\"", "[£]");
		path = path.replace("\n", "[$]");
		return path;
	}

	static String ReverseReplaceChar( String path )
	{
		path = path.replace("[¤]", "'");
		path = path.replace("[&]", "´");
		path = path.replace("[£]", "\"");
		path = path.replace("[$]", "\n");
		return path;
	}
	
	/**
	 * "Band - Song.mp3" gives "Band"; with no " - " the result is empty.
	 */
	static String GetLabelIfAny(String path) 
	{
		String temp = "";
		
		String[] separated = path.split(" - ");
		if( separated.length > 1 )
		{
			temp = separated[0];
		}
		return temp;
	}
	
	static String GetTitleIfAny(String path) 
	{
		int size = path.length();
		int found = size;
		// The final character is never checked, so a trailing dot is kept; the last earlier dot
		// wins.
		for (int i = 0; i < size-1; i++) {
			if (path.charAt(i) == '.') {
				found = i;
			}
		}

		// "Band - Song.mp3" is cut to "Band - Song" and gives "Song"; with no separator the name
		// without extension is returned.
		String temp = path.substring(0, found);
		String[] separated = temp.split(" - ");
		if( separated.length > 1 )
		{
			temp = separated[1];
		}
		
		return temp;
	}

	static String GetFileName(String path) 
	{
		int size = path.length();
		int found = size;
		for (int i = 0; i < size-1; i++) {
			if (path.charAt(i) == '.') {
				found = i;
			}
		}

		String temp = path.substring(0, found);
		return temp;
	}

	static String GetFileExtension(String path) {

		String result = "";
		int size = path.length();

		int found = -1;
		// Scans backwards and stops at the first dot seen, so "a.tar.gz" yields "GZ" and no dot
		// yields "".
		for (int i = size - 1; i >= 0 && found == -1; i--) {
			if (path.charAt(i) == '.') {
				found = i;
			}
		}
		if (found >= 0) {
			result = path.substring(found + 1, path.length());
		}
		
		return result.toUpperCase();
	}

	static double round(double unrounded) {
		  final int precision = 2; // 2 decimal places
		  // Rounds the double's exact binary value half-up at two places, e.g. 7.128 gives 7.13.
		  BigDecimal rounded = new BigDecimal(unrounded);
		  rounded = rounded.setScale(precision, BigDecimal.ROUND_HALF_UP);
		  return rounded.doubleValue();
	}
}
