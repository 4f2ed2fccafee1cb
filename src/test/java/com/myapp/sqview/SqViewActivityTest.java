/*
 * Tests parts of SqViewActivity's behaviour: mapping tempo slider progress, the auto loop on short
 * songs, loop wrapping, the lyrics lookup order, search address options, preference parsing,
 * database popup answers and taps that pass through button labels. Each test drives the activity
 * through AppDriver's helpers. These start the activity with its 500 ms thread stopped, so time
 * moves only when a test plays or ticks.
 */
package com.myapp.sqview;

import static com.myapp.sqview.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SqViewActivityTest {
	/**
	 * Shares the search address prefix with SqViewJobsTest, so expected addresses are built the
	 * same way.
	 */
	static final String SEARCH = SqViewJobsTest.SEARCH;

	/**
	 * Returns the default shared preferences that LoadPreferences reads; tests write here and then
	 * reload.
	 */
	SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void getBpmAtItsEndsMiddleAndOutOfRange() throws Exception {
		SqViewActivity a = start();
		// GetBpm maps slider progress 0..40 to an offset of -10..+10 in steps of 0.5: 0 gives -10,
		// 20 gives 0, 27 gives 3.5 and 40 gives 10. Out-of-range values such as 41 and -1 give 0.
		assertEquals(-10f, a.GetBpm(0), 0);
		assertEquals(0f, a.GetBpm(20), 0);
		assertEquals(3.5f, a.GetBpm(27), 0);
		assertEquals(10f, a.GetBpm(40), 0);
		assertEquals(0f, a.GetBpm(41), 0);
		assertEquals(0f, a.GetBpm(-1), 0);
	}

	@Test
	public void bpmComesFromTheBeatTimesTheRateRatio() throws Exception {
		// A 95 s, 8000 Hz song with a click every half second has a beat of 120 BPM; the delta of
		// 1 allows for detection error.
		SqViewActivity a = load("Click.wav", 95, 8000);
		assertEquals(120, Float.parseFloat(text(a, R.id.textbpm)), 1);
		// Progress 30 is an offset of +5, and 120 times 1.05 is 126, so the shown BPM follows the
		// rate ratio.
		slide(a, R.id.seekBarBpm, 30);
		assertEquals(126, Float.parseFloat(text(a, R.id.textbpm)), 1);
	}

	@Test
	public void autoLoopOfAShortSongKeepsOneSecondFromEachEnd() throws Exception {
		// For a 30 s song, the auto loop puts its ends one second inside each end of the song:
		// start 0:01, stop 0:29.
		SqViewActivity a = load("short.wav", 30, 1000);
		click(a, R.id.btnloopauto);
		assertEquals("0:01", text(a, R.id.textloopstart));
		assertEquals("0:29", text(a, R.id.textloopstop));
	}

	@Test
	public void loopWrapsOnlyWithAPositiveLoopEnd() throws Exception {
		SqViewActivity a = load("a.wav");
		// Looping is switched on before any loop end is set.
		click(a, R.id.checkBoxLoop);
		click(a, R.id.btnplay);
		play(a, 5);
		// With no loop end set, the check box alone does not wrap, and playback reaches 0:05.
		assertEquals("0:05", text(a, R.id.playtime));
		// Setting the loop end at 0:05, with the loop start still at 0:00, makes the next tick
		// past it wrap back to the start.
		click(a, R.id.btnloopstop);
		play(a, 1);
		assertEquals("0:00", text(a, R.id.playtime));
	}

	@Test
	public void lyricsAreSearchedMarryThenBesideTheSongThenFolderThenOnline() throws Exception {
		SqViewActivity a = start();
		// The lyrics folder named in preferences holds a page for another title with the same
		// label, and a second page sits beside the song under the song's own name.
		File dir = new File(a.getFilesDir(), "lyrics");
		dir.mkdir();
		File folder = new File(dir, "Lab - Other.html");
		Files.writeString(folder.toPath(), "<p>folder</p>");
		File beside = new File(a.getFilesDir(), "Lab - Tit.html");
		Files.writeString(beside.toPath(), "<p>beside</p>");
		prefs().edit().putString("lyricpath", dir.getPath()).commit();
		a.LoadPreferences();
		addAudio(song("Lab - Tit.wav", 60, 1000), 60);
		click(a, R.id.btnmusicdb1);
		pick(a, R.id.musiclist1, 0);
		// With no marry link, the page beside the song is chosen.
		assertEquals("file://" + beside.getPath(), SqViewJobsTest.url(a));
		// A marry link set through the popup then takes precedence over the page beside the song.
		marry(a, "http://cues.example/tit");
		assertEquals("http://cues.example/tit", SqViewJobsTest.url(a));
		// Once the page beside is deleted, picking the song again (its marry link was never saved)
		// falls back to the folder page, which shares only the label.
		beside.delete();
		pick(a, R.id.musiclist1, 0);
		assertEquals("file://" + folder.getPath(), SqViewJobsTest.url(a));
		folder.delete();
		pick(a, R.id.musiclist1, 0);
		// With no page left, the address becomes the online search for the label.
		assertEquals(SEARCH + "Lab&searchtype=3", SqViewJobsTest.url(a));
	}

	/** The online search address of "Lab - Tit.wav" for a file name format, naming and cue-sheet setting. */
	String search(SqViewActivity a, String format, String naming, boolean cueSheetsOnly) {
		// Stores the three settings and reloads them, asks the activity for a search address for a
		// fixed song name, and strips the shared prefix from the result.
		prefs().edit().putString("filenameformat", format).putString("lyricsnaming", naming)
				.putBoolean("Cuesheetonlylyrics", cueSheetsOnly).commit();
		a.LoadPreferences();
		a.m_songname = "Lab - Tit.wav";
		a.SerachLyricsURL();
		return a.m_lyricsurl.substring(SEARCH.length());
	}

	@Test
	public void searchAddressFollowsFormatNamingAndCueSheetSetting() throws Exception {
		SqViewActivity a = start();
		// Naming 0 takes the part before the dash under format 0 and the part after it under
		// format 1; naming 1 takes the other part, and format 2 uses the whole name with its
		// spaces encoded. Naming 0 gives search type 3 and naming 1 gives type 1; these become 5
		// and 6 when only cue sheets are wanted.
		assertEquals("Lab&searchtype=3", search(a, "0", "0", false));
		assertEquals("Tit&searchtype=1", search(a, "0", "1", false));
		assertEquals("Tit&searchtype=3", search(a, "1", "0", false));
		assertEquals("Lab%20-%20Tit&searchtype=1", search(a, "2", "1", false));
		assertEquals("Lab&searchtype=5", search(a, "0", "0", true));
		assertEquals("Lab&searchtype=6", search(a, "1", "1", true));
		// A marry path is searched as given, with type 5.
		a.m_marrypath = "Tit";
		a.SearchLyricsMarry();
		assertEquals(SEARCH + "Tit&searchtype=5", a.m_lyricsurl);
	}

	@Test
	public void unknownListValuesReadAsZeroAndMaxVolumeAppliesOnStart() throws Exception {
		SqViewActivity a = start();
		// Values outside the lists ("9" and "x") must load as 0, overwriting the 2 and 1 set just
		// before.
		prefs().edit().putString("filenameformat", "9").putString("lyricsnaming", "x")
				.putBoolean("maxvolume", true).commit();
		a.m_filenameformat = 2;
		a.m_nametype = 1;
		a.LoadPreferences();
		assertEquals(0, a.m_filenameformat);
		assertEquals(0, a.m_nametype);
		AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		// The volume is lowered first, so that starting again visibly raises it to the stream
		// maximum.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		start();
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
				audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void databasePopupAnswers() throws Exception {
		SqViewActivity a = load("a.wav");
		// Saving the untouched song stores speed 0, both slider progresses at 20, no loop points
		// and no marry text.
		String saved = "0,20,20,0,0,";
		click(a, R.id.btnsave);
		// Answering No to the restore leaves the saved row as it was.
		database(a, R.id.btnrestore, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(saved, CDatabaseTest.values(a.m_db, a.m_songpath));
		String path = Environment.getExternalStorageDirectory().getPath() + "/sqviewdb.txt";
		database(a, R.id.btnimport, AlertDialog.BUTTON_POSITIVE);
		// Importing before any export finds no file in external storage, so a toast naming the
		// path appears.
		assertEquals("Can not import from " + path, ShadowToast.getTextOfLatestToast());
		database(a, R.id.btnexport, AlertDialog.BUTTON_POSITIVE);
		// Restore with Yes empties the database and puts the preferences back to their defaults,
		// so the format set to 2 reads 0 again.
		prefs().edit().putString("filenameformat", "2").commit();
		database(a, R.id.btnrestore, AlertDialog.BUTTON_POSITIVE);
		assertEquals("0,0,0,0,0,", CDatabaseTest.values(a.m_db, a.m_songpath));
		assertEquals("0", prefs().getString("filenameformat", ""));
		// The import then reads back the export written above, which brings the saved row back.
		database(a, R.id.btnimport, AlertDialog.BUTTON_POSITIVE);
		assertEquals(saved, CDatabaseTest.values(a.m_db, a.m_songpath));
		// Clean, run after the song file is deleted, drops its row.
		new File(a.m_songpath).delete();
		database(a, R.id.btnclean, AlertDialog.BUTTON_POSITIVE);
		assertEquals("0,0,0,0,0,", CDatabaseTest.values(a.m_db, a.m_songpath));
	}

	/** The words laid over the buttons let a tap through to the button under them. */
	@Test
	public void aTapOnAButtonsWordReachesTheButton() throws Exception {
		SqViewActivity a = start();
		View window = a.getWindow().getDecorView();
		// For each button, the test swaps in a listener that records the click. It then sends a
		// down and an up 16 px right of and 24 px below the button's top left corner, through the
		// whole window, as a real touch would arrive.
		for (int id : new int[] { R.id.btnfr, R.id.btnstop, R.id.btnff, R.id.btnfade, R.id.btnreset,
				R.id.btnsave, R.id.btnloopstart, R.id.btnloopstop, R.id.btnloopauto, R.id.btnqueueplay,
				R.id.btnmarry }) {
			View button = a.findViewById(id);
			View[] clicked = { null };
			button.setOnClickListener(v -> clicked[0] = v);
			int[] at = new int[2];
			button.getLocationInWindow(at);
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
				window.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 16, at[1] + 24, 0));
			// Idling the main looper lets the posted click run before the check.
			shadowOf(Looper.getMainLooper()).idle();
			assertSame(button, clicked[0]);
		}
	}
}
