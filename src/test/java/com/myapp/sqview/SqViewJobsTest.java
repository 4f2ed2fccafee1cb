/*
 * Walks the app's jobs from start to exit through AppDriver: library and playlist lists, loading,
 * playback, tempo and pitch, loops, reset, fade, saving, marry links, the queue, lyrics, settings,
 * the database popup, and the help and about screens. Time moves only through play and tick,
 * because AppDriver stops the activity's own timer thread. Lyrics results are read from the
 * address the web view loaded last.
 */
package com.myapp.sqview;

import static com.myapp.sqview.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.un4seen.bass.BASS;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** One test for each job in shared/JOBS.md, driven through the app's own views. */
@RunWith(RobolectricTestRunner.class)
public class SqViewJobsTest {
	/**
	 * Prefix of the online cue sheet search address; the expected addresses append the search term
	 * and a search type.
	 */
	static final String SEARCH = "http://www.cuesheets.example/getcuesheet.php?search=";

	/**
	 * Returns the address the lyrics web view loaded last, which is how the tests see lookup
	 * results.
	 */
	static String url(SqViewActivity a) {
		return shadowOf(a.m_lyricsview).getLastLoadedUrl();
	}

	@Test
	public void job01StartOpensMainScreenDatabaseAndDefaults() throws Exception {
		SqViewActivity a = start();
		// A fresh start shows the welcome title, a zero length, and both sliders at their middle
		// value of 20.
		assertEquals("Welcome To SqView", text(a, R.id.current));
		assertEquals("0:00", text(a, R.id.length));
		assertEquals(20, ((SeekBar) a.findViewById(R.id.seekBarBpm)).getProgress());
		assertEquals(20, ((SeekBar) a.findViewById(R.id.seekBarPitch)).getProgress());
		// After start, the database file must hold both the older music table and musicdb.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getDatabasePath("sqview.db").getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(2, db.rawQuery("SELECT name FROM sqlite_master WHERE name IN ('music','musicdb')",
				null).getCount());
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(a);
		// The music folder preference defaults to the external storage directory.
		assertEquals(Environment.getExternalStorageDirectory().getPath(), p.getString("musicdirpath", ""));
	}

	@Test
	public void job02LibraryListsShowAudioRowsByName() throws Exception {
		SqViewActivity a = start();
		// Rows are added out of order and without real files. Both lists must sort them by display
		// name and show each length as m:ss.
		addAudio(new File("/music/Zed.wav"), 125);
		addAudio(new File("/music/Alpha.wav"), 60);
		click(a, R.id.btnmusicdb1);
		click(a, R.id.btnmusicdb2);
		for (int list : new int[] { R.id.musiclist1, R.id.musiclist2 }) {
			assertEquals("Alpha.wav | Length: 1:00", row(a, list, 0));
			assertEquals("Zed.wav | Length: 2:05", row(a, list, 1));
		}
		// After the library is opened, the first list's button shows the database_gul image.
		assertEquals(R.drawable.database_gul, image(a, R.id.btnmusicdb1));
	}

	@Test
	public void job03PlaylistsOpenMembersAndComeBackOnRestart() throws Exception {
		SqViewActivity a = start();
		// One song is put into a playlist named Dance through the playlists URI and the members
		// URI.
		long song = addAudio(song("Member.wav", 60, 1000), 60);
		ContentValues v = new ContentValues();
		v.put("name", "Dance");
		String id = RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, v).getLastPathSegment();
		v = new ContentValues();
		v.put("audio_id", song);
		v.put("play_order", 1);
		a.getContentResolver().insert(
				MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(id)), v);
		click(a, R.id.btnmusicpl1);
		// The playlist view shows the name with its id, and picking the row opens its members.
		assertEquals("Dance | ID: " + id, row(a, R.id.musiclist1, 0));
		pick(a, R.id.musiclist1, 0);
		assertEquals("Member.wav | Length: 1:00", row(a, R.id.musiclist1, 0));
		// Opening playlists again returns to the playlist rows.
		click(a, R.id.btnmusicpl1);
		assertEquals("Dance | ID: " + id, row(a, R.id.musiclist1, 0));
		// With the playlist's members in the first list and the library opened in the second, a
		// pick on the first list still loads the member.
		pick(a, R.id.musiclist1, 0);
		click(a, R.id.btnmusicdb2);
		pick(a, R.id.musiclist1, 0);
		assertEquals("Member.wav", text(a, R.id.current));

		// A restarted activity brings both lists back as they were left: the members in the first
		// list and the library in the second.
		SqViewActivity again = start();
		assertEquals("Member.wav | Length: 1:00", row(again, R.id.musiclist1, 0));
		assertEquals("Member.wav | Length: 1:00", row(again, R.id.musiclist2, 0));

		// Picking an empty playlist leaves the first list with no rows instead of failing.
		v = new ContentValues();
		v.put("name", "Empty");
		a.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, v);
		click(again, R.id.btnmusicpl1);
		shadowOf(Looper.getMainLooper()).idle();
		pick(again, R.id.musiclist1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ListView) again.findViewById(R.id.musiclist1)).getChildCount());
	}

	@Test
	public void job04ClickOnMusicRowLoadsTheSong() throws Exception {
		SqViewActivity a = load("Mr. Sandman.wav");
		// Loading shows the name, the length and the detected BPM. The name has no " - ", so the
		// search term is empty.
		assertEquals("Mr. Sandman.wav", text(a, R.id.current));
		assertEquals("1:00", text(a, R.id.length));
		assertEquals("127", text(a, R.id.textbpm));
		assertEquals(SEARCH + "&searchtype=3", url(a));
		// Picking the row again frees the first channel, so BASS reports -1 for its length.
		int first = a.m_chan;
		pick(a, R.id.musiclist1, 0);
		assertEquals(-1, BASS.BASS_ChannelGetLength(first, BASS.BASS_POS_BYTE));
	}

	@Test
	public void job04BadNamesAndUnreadableFilesAreRefused() throws Exception {
		SqViewActivity a = start();
		// One file has no extension and the other is text named as mp3. The first is refused by
		// its name and the second by BASS with its format error code, and neither gets loaded.
		addAudio(new File(a.getFilesDir(), "notes"), 1);
		File bad = new File(a.getFilesDir(), "text.mp3");
		Files.writeString(bad.toPath(), "not a song");
		addAudio(bad, 1);
		click(a, R.id.btnmusicdb1);
		pick(a, R.id.musiclist1, 0);
		assertEquals("Invalid fileextension", ShadowToast.getTextOfLatestToast());
		pick(a, R.id.musiclist1, 1);
		assertTrue(ShadowToast.showedToast("Can't play the file\n(error code: "
				+ com.un4seen.bass.BASS.BASS_ERROR_FORMAT + ")"));
		assertEquals("Welcome To SqView", text(a, R.id.current));
	}

	@Test
	public void job05PlayPauseStopSkipAndSeek() throws Exception {
		SqViewActivity a = load("a.wav");
		click(a, R.id.btnplay);
		// Play turns the button to its pause image.
		assertEquals(R.drawable.pause_vit, image(a, R.id.btnplay));
		play(a, 10);
		tick(a);
		assertEquals("0:10", text(a, R.id.playtime));
		assertEquals(10, ((SeekBar) a.findViewById(R.id.seekBar1)).getProgress());
		assertEquals("Timer: 0:01", text(a, R.id.texttimer));
		// A forward skip adds 5 s, so 0:10 becomes 0:15.
		click(a, R.id.btnff);
		assertEquals("0:15", text(a, R.id.playtime));
		// Two back skips of 5 s each take 0:15 to 0:05, and one second of play then gives 0:06.
		click(a, R.id.btnfr);
		click(a, R.id.btnfr);
		play(a, 1);
		assertEquals("0:06", text(a, R.id.playtime));
		// The position slider is in seconds: 30 plus two seconds of play gives 0:32.
		slide(a, R.id.seekBar1, 30);
		play(a, 2);
		assertEquals("0:32", text(a, R.id.playtime));
		// Pausing holds the position through five seconds of clock.
		click(a, R.id.btnplay);
		assertEquals(R.drawable.play_vit, image(a, R.id.btnplay));
		play(a, 5);
		assertEquals("0:32", text(a, R.id.playtime));
		// Stop returns to the start and stays there.
		click(a, R.id.btnstop);
		play(a, 5);
		assertEquals("0:00", text(a, R.id.playtime));
	}

	@Test
	public void job06TempoChangesRateAndBpmPitchShowsOffset() throws Exception {
		SqViewActivity a = load("a.wav");
		// Tempo progress 40 is +10 %, so the shown BPM is 127 × 1.1 = 139.7, and ten seconds of
		// clock play about eleven seconds of the song.
		slide(a, R.id.seekBarBpm, 40);
		assertEquals("139.7", text(a, R.id.textbpm));
		click(a, R.id.btnplay);
		play(a, 10);
		assertEquals("0:11", text(a, R.id.playtime));
		// Pitch progress 0 shows an offset of -10.
		slide(a, R.id.seekBarPitch, 0);
		assertEquals("-10", text(a, R.id.textpitch));
	}

	@Test
	public void job07LoopPointsAutoLoopAndWrap() throws Exception {
		SqViewActivity a = load("a.wav");
		click(a, R.id.btnplay);
		play(a, 5);
		// The loop start and stop take the position at the moment of each click, 5 s and 10 s in.
		click(a, R.id.btnloopstart);
		play(a, 5);
		click(a, R.id.btnloopstop);
		assertEquals("0:05", text(a, R.id.textloopstart));
		assertEquals("0:10", text(a, R.id.textloopstop));
		// Checking loop stores musicloop in preferences. Two more seconds pass the loop end at
		// 0:10 and wrap to 0:05.
		click(a, R.id.checkBoxLoop);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("musicloop", false));
		play(a, 2);
		assertEquals("0:05", text(a, R.id.playtime));
		// On a 60 s song, the auto loop sets 0:20 to 0:40 and turns looping on.
		click(a, R.id.btnloopauto);
		assertEquals("0:20", text(a, R.id.textloopstart));
		assertEquals("0:40", text(a, R.id.textloopstop));
		assertTrue(((CheckBox) a.findViewById(R.id.checkBoxLoop)).isChecked());
	}

	@Test
	public void job08ResetClearsLoopTempoPitchAndMarry() throws Exception {
		SqViewActivity a = load("a.wav");
		click(a, R.id.btnloopauto);
		slide(a, R.id.seekBarBpm, 30);
		slide(a, R.id.seekBarPitch, 30);
		marry(a, "Cue");
		// Reset clears both loop points, puts the tempo slider back to 20 and the pitch to 0, and
		// unchecks loop.
		click(a, R.id.btnreset);
		assertEquals("0:00", text(a, R.id.textloopstart));
		assertEquals("0:00", text(a, R.id.textloopstop));
		assertEquals(20, ((SeekBar) a.findViewById(R.id.seekBarBpm)).getProgress());
		assertEquals("0", text(a, R.id.textpitch));
		assertFalse(((CheckBox) a.findViewById(R.id.checkBoxLoop)).isChecked());
		// The marry popup then opens with empty text, so the reset also cleared the link.
		click(a, R.id.btnmarry);
		assertEquals("", shadowOf(a).getNextStartedActivity().getStringExtra("para1"));
	}

	@Test
	public void job09FadePausesAtThePlannedSecond() throws Exception {
		SqViewActivity a = load("a.wav");
		click(a, R.id.btnplay);
		play(a, 10);
		// The fade starts at 0:10. Two seconds later the song still plays, and two more seconds
		// pause it at 0:14.
		click(a, R.id.btnfade);
		play(a, 2);
		assertEquals(R.drawable.pause_vit, image(a, R.id.btnplay));
		play(a, 2);
		assertEquals(R.drawable.play_vit, image(a, R.id.btnplay));
		// While the song is paused by the fade, time moves no further; play then continues from
		// 0:14.
		play(a, 3);
		assertEquals("0:14", text(a, R.id.playtime));
		click(a, R.id.btnplay);
		play(a, 1);
		assertEquals("0:15", text(a, R.id.playtime));
	}

	@Test
	public void job10SaveKeepsSettingsPerPath() throws Exception {
		SqViewActivity a = load("a.wav");
		// A second song is added and the list refreshed, so b.wav sits at position 1, after a.wav.
		addAudio(song("b.wav", 60, 1000), 60);
		click(a, R.id.btnmusicdb1);
		slide(a, R.id.seekBarBpm, 30);
		slide(a, R.id.seekBarPitch, 25);
		click(a, R.id.btnloopauto);
		marry(a, "Cue");
		// Only a.wav's settings are saved. Loading b.wav shows the default tempo, and loading
		// a.wav again brings back tempo 30, pitch (25 − 20) × 0.5 = 2.5, the auto loop, and the
		// marry term in the search.
		click(a, R.id.btnsave);
		pick(a, R.id.musiclist1, 1);
		assertEquals(20, ((SeekBar) a.findViewById(R.id.seekBarBpm)).getProgress());
		pick(a, R.id.musiclist1, 0);
		assertEquals(30, ((SeekBar) a.findViewById(R.id.seekBarBpm)).getProgress());
		assertEquals("2.5", text(a, R.id.textpitch));
		assertEquals("0:20", text(a, R.id.textloopstart));
		assertEquals("0:40", text(a, R.id.textloopstop));
		assertEquals(SEARCH + "Cue&searchtype=3", url(a));
	}

	@Test
	public void job11MarryLinkIsEditedAndLoaded() throws Exception {
		SqViewActivity a = load("a.wav");
		// Text given in the popup becomes a search term. Opening the popup again shows the current
		// link, and a file address is loaded directly instead of searched.
		marry(a, "Patter Song");
		assertEquals(SEARCH + "Patter Song&searchtype=3", url(a));
		click(a, R.id.btnmarry);
		CPopupMarry p = popup(a, CPopupMarry.class);
		assertEquals("Patter Song", text(p, R.id.edittext));
		((TextView) p.findViewById(R.id.edittext)).setText("file:///cues/a.html");
		click(p, R.id.btnok);
		// OK finishes the popup before its result is handed back.
		assertTrue(p.isFinishing());
		answer(a, p);
		assertEquals("file:///cues/a.html", url(a));
	}

	@Test
	public void job12QueuedSongPlaysFromTheQueue() throws Exception {
		SqViewActivity a = load("a.wav");
		addAudio(song("b.wav", 60, 1000), 60);
		click(a, R.id.btnmusicdb1);
		// Queue mode makes the next pick fill the queue instead of loading the song.
		click(a, R.id.btnqueue);
		assertEquals(R.drawable.queued_gul, image(a, R.id.btnqueue));
		pick(a, R.id.musiclist1, 1);
		assertEquals("b.wav", text(a, R.id.textqueue));
		assertEquals("a.wav", text(a, R.id.current));
		// Playing the queue loads b.wav, starts it, and empties the queue.
		click(a, R.id.btnqueueplay);
		assertEquals("b.wav", text(a, R.id.current));
		assertEquals(R.drawable.pause_vit, image(a, R.id.btnplay));
		assertEquals("No queued music", text(a, R.id.textqueue));
	}

	@Test
	public void job13LyricsViewTogglesAndShowsLyricsBesideTheSong() throws Exception {
		SqViewActivity a = start();
		// The switch shows the lyrics view in place of the first list, with a no-lyrics page when
		// nothing is loaded; a second press brings the lists back.
		click(a, R.id.btnswitch);
		assertEquals(View.VISIBLE, a.m_lyricsview.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.musiclist1).getVisibility());
		assertTrue(shadowOf(a.m_lyricsview).getLastLoadData().data.contains("No lyrics were found"));
		click(a, R.id.btnswitch);
		assertEquals(View.VISIBLE, a.findViewById(R.id.musiclist2).getVisibility());
		// An HTML file beside the song, named after it, is loaded along with the song, and the
		// switch button shows its lyrics image.
		File html = new File(a.getFilesDir(), "a.html");
		Files.writeString(html.toPath(), "<p>lyrics</p>");
		a = load("a.wav");
		assertEquals("file://" + html.getPath(), url(a));
		assertEquals(R.drawable.lyrics_gul, image(a, R.id.btnswitch));
	}

	@Test
	public void job14SettingsScreenChangesWhatTheActivityUses() throws Exception {
		SqViewActivity a = start();
		// The options menu opens Prefs, and each listed key must be on its screen.
		shadowOf(a).clickMenuItem(R.id.options);
		Prefs p = popup(a, Prefs.class);
		for (String key : new String[] { "Cuesheetonlylyrics", "maxvolume", "noorientation",
				"filenameformat", "lyricsnaming", "lyricpath" })
			assertNotNull(key, p.findPreference(key));
		File dir = new File(a.getFilesDir(), "lyrics");
		dir.mkdir();
		Files.writeString(new File(dir, "Other - Title.html").toPath(), "<p>lyrics</p>");
		((ListPreference) p.findPreference("lyricsnaming")).setValue("1");
		((EditTextPreference) p.findPreference("lyricpath")).setText(dir.getPath());
		((CheckBoxPreference) p.findPreference("noorientation")).setChecked(true);
		answer(a, p);
		// A value of 1 is the portrait orientation constant.
		assertEquals(1, a.getRequestedOrientation());
		addAudio(song("Label - Title.wav", 60, 1000), 60);
		click(a, R.id.btnmusicdb1);
		pick(a, R.id.musiclist1, 0);
		assertEquals("file://" + dir.getPath() + "/Other - Title.html", url(a));
	}

	@Test
	public void job15DatabasePopupExportsTheSavedSongs() throws Exception {
		SqViewActivity a = load("a.wav");
		// An export writes one line per saved song, with the fields joined by semicolons. With no
		// marry text, the line ends in two semicolons and a newline.
		click(a, R.id.btnsave);
		database(a, R.id.btnexport, AlertDialog.BUTTON_POSITIVE);
		File out = new File(Environment.getExternalStorageDirectory(), "sqviewdb.txt");
		assertEquals(a.m_songpath + ";0;20;20;0;0;;\n", Files.readString(out.toPath()));
	}

	@Test
	public void job16HelpAboutAndExit() throws Exception {
		SqViewActivity a = start();
		// Help opens a view intent for the help page. About opens CPopup, whose text4 opens the
		// web site and whose OK closes it. Exit finishes the activity.
		shadowOf(a).clickMenuItem(R.id.help);
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals("http://www.cuesheets.example/androidhelp.htm", help.getDataString());
		shadowOf(a).clickMenuItem(R.id.about);
		Activity about = org.robolectric.Robolectric
				.buildActivity(CPopup.class, shadowOf(a).getNextStartedActivity()).setup().get();
		click(about, R.id.text4);
		assertEquals("http://www.example-site.example",
				shadowOf(about).getNextStartedActivity().getDataString());
		click(about, R.id.btnok);
		assertTrue(about.isFinishing());
		shadowOf(a).clickMenuItem(R.id.exit);
		assertTrue(a.isFinishing());

		// A second instance, built without the launch intent, checks that Exit followed by the
		// full teardown lets the activity's thread end within two seconds.
		ActivityController<SqViewActivity> exit = Robolectric.buildActivity(SqViewActivity.class).setup();
		shadowOf(exit.get()).clickMenuItem(R.id.exit);
		exit.pause().stop().destroy();
		exit.get().m_thread.join(2000);
		assertFalse(exit.get().m_thread.isAlive());
	}
}
