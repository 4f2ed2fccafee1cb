package com.myapp.sqview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import media.MediaStoreStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives the app as a phone would: the start, the media store, song files, clicks and ticks. */
final class AppDriver {
	private static Application app;
	private static Intent launch;

	/** A new SqViewActivity from the intent MyAppClass started; its 500 ms thread is stopped. */
	static SqViewActivity start() throws Exception {
		if (app != RuntimeEnvironment.getApplication()) {
			app = RuntimeEnvironment.getApplication();
			launch = shadowOf(app).getNextStartedActivity();
			Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		}
		SqViewActivity a = Robolectric.buildActivity(SqViewActivity.class, launch).setup().get();
		a.m_thread.interrupt();
		a.m_thread.join();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** An 8-bit mono WAV of the given length with a click every half second. */
	static File song(String name, int seconds, int rate) throws Exception {
		File file = new File(app.getFilesDir(), name);
		byte[] pcm = new byte[seconds * rate];
		Arrays.fill(pcm, (byte) 128);
		for (int i = 0; i < pcm.length; i += rate / 2)
			Arrays.fill(pcm, i, Math.min(pcm.length, i + rate / 100), (byte) 255);
		AudioFormat format = new AudioFormat(rate, 8, 1, false, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length),
				AudioFileFormat.Type.WAVE, file);
		return file;
	}

	/** A media store row for a file, as the media scanner makes it; returns its id. */
	static long addAudio(File file, int seconds) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Media.DATA, file.getPath());
		v.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
		v.put(MediaStore.Audio.Media.DURATION, seconds * 1000);
		return Long.parseLong(app.getContentResolver()
				.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v).getLastPathSegment());
	}

	/** A 60 s song in the library, loaded through list 1. */
	static SqViewActivity load(String name) throws Exception {
		return load(name, 60, 1000);
	}

	static SqViewActivity load(String name, int seconds, int rate) throws Exception {
		SqViewActivity a = start();
		addAudio(song(name, seconds, rate), seconds);
		click(a, R.id.btnmusicdb1);
		pick(a, R.id.musiclist1, 0);
		return a;
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static void pick(Activity a, int list, int position) {
		((ListView) a.findViewById(list)).performItemClick(null, position, position);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The top and bottom text of a list's row. */
	static String row(Activity a, int list, int position) {
		ListView l = a.findViewById(list);
		android.view.View v = l.getAdapter().getView(position, null, l);
		return ((TextView) v.findViewById(R.id.toptext)).getText() + " | "
				+ ((TextView) v.findViewById(R.id.bottomtext)).getText();
	}

	/** A slider moved by the user. */
	static void slide(Activity a, int id, int progress) {
		SeekBar s = a.findViewById(id);
		shadowOf(s).getOnSeekBarChangeListener().onProgressChanged(s, progress, true);
	}

	/** Lets the clock run, then gives the activity one 500 ms tick. */
	static void play(SqViewActivity a, int seconds) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		tick(a);
	}

	static void tick(SqViewActivity a) throws Exception {
		Field f = SqViewActivity.class.getDeclaredField("threadHandler");
		f.setAccessible(true);
		((Handler) f.get(a)).handleMessage(new Message());
	}

	/** Hands a started popup's result back to the activity that started it for a result. */
	static void answer(SqViewActivity a, Activity popup) {
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(started.intent, shadowOf(popup).getResultCode(),
				shadowOf(popup).getResultIntent());
	}

	/** Opens the popup that the activity started last. */
	static <T extends Activity> T popup(SqViewActivity a, Class<T> type) {
		Intent i = shadowOf(a).peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(type, i).setup().get();
	}

	static int image(Activity a, int id) {
		return shadowOf(((android.widget.ImageButton) a.findViewById(id)).getDrawable())
				.getCreatedFromResId();
	}

	/** Marries the loaded song through CPopupMarry. */
	static void marry(SqViewActivity a, String link) {
		click(a, R.id.btnmarry);
		CPopupMarry p = popup(a, CPopupMarry.class);
		((TextView) p.findViewById(R.id.edittext)).setText(link);
		click(p, R.id.btnok);
		answer(a, p);
	}

	/** Chooses an answer in the database popup and answers the question with a dialog button. */
	static void database(SqViewActivity a, int button, int dialogButton) {
		Environment.getExternalStorageDirectory().mkdirs();
		shadowOf(a).clickMenuItem(R.id.database);
		CPopupDB p = popup(a, CPopupDB.class);
		click(p, button);
		answer(a, p);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Are you sure?", shadowOf(d).getMessage().toString());
		d.getButton(dialogButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
