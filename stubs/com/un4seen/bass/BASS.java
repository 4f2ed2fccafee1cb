// Stand-in for the BASS audio library, which this machine lacks: only the members SqViewActivity
// calls. Files are read with javax.sound.sampled (WAV, AIFF, AU); the sound output is a clock
// (android.os.SystemClock.uptimeMillis) that moves the play position while a channel plays.
package com.un4seen.bass;

import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class BASS {
	/**
	 * These codes are the stub's own numbers, not the library's (there a file that won't open is
	 * error 2), so compare against the names only.
	 */
	public static final int BASS_OK = 0;
	public static final int BASS_ERROR_FILEOPEN = 1;
	public static final int BASS_ERROR_FORMAT = 2;
	public static final int BASS_ERROR_HANDLE = 3;
	public static final int BASS_ERROR_POSITION = 4;
	public static final int BASS_ERROR_NOPCM = 5;

	public static final int BASS_CONFIG_BUFFER = 0;
	public static final int BASS_POS_BYTE = 0;
	public static final int BASS_STREAM_DECODE = 0x1000;
	public static final int BASS_ATTRIB_VOL = 1;

	/** An open stream, or a tempo channel over one (then source is set). */
	static class Channel {
		File file;
		AudioFormat format;
		long length;
		int source;
		boolean freeSource;
		long position;
		long startedAt;
		boolean playing;
		float volume = 1.0f;
		float tempo;
		float pitch;

		double bytesPerSecond() {
			return format.getFrameRate() * format.getFrameSize();
		}

		float rateRatio() {
			return 1 + tempo / 100;
		}

		/** Folds the time played since startedAt into position; stops at the end. */
		long update() {
			if (playing) {
				long now = SystemClock.uptimeMillis();
				position += (long) ((now - startedAt) / 1000.0 * bytesPerSecond() * rateRatio());
				startedAt = now;
				if (position >= length) {
					position = length;
					playing = false;
				}
			}
			return position;
		}
	}

	static final Map<Integer, Channel> channels = new HashMap<Integer, Channel>();
	private static int nextHandle = 1;
	private static int lastError = BASS_OK;

	static <T> T fail(int code, T result) {
		lastError = code;
		return result;
	}

	/** The channel of a handle, or null with the handle error. */
	static Channel channel(int handle) {
		Channel c = channels.get(handle);
		lastError = c == null ? BASS_ERROR_HANDLE : BASS_OK;
		return c;
	}

	static int add(Channel c) {
		channels.put(nextHandle, c);
		return fail(BASS_OK, nextHandle++);
	}

	public static int BASS_ErrorGetCode() {
		return lastError;
	}

	/**
	 * Always succeeds and ignores device, rate and flags, while the library fails when it is
	 * already initialized.
	 */
	public static boolean BASS_Init(int device, int freq, int flags) {
		return fail(BASS_OK, true);
	}

	public static boolean BASS_SetConfig(int option, int value) {
		return fail(BASS_OK, true);
	}

	public static boolean BASS_Free() {
		channels.clear();
		return fail(BASS_OK, true);
	}

	/**
	 * Offset, length and flags are ignored, whereas the library reads length bytes from offset;
	 * only what javax.sound.sampled parses opens, so MP3 fails.
	 */
	public static int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
		Channel c = new Channel();
		c.file = new File(file);
		if (!c.file.isFile())
			return fail(BASS_ERROR_FILEOPEN, 0);
		try {
			AudioFileFormat aff = AudioSystem.getAudioFileFormat(c.file);
			c.format = aff.getFormat();
			c.length = (long) aff.getFrameLength() * c.format.getFrameSize();
		} catch (UnsupportedAudioFileException e) {
			return fail(BASS_ERROR_FORMAT, 0);
		} catch (IOException e) {
			return fail(BASS_ERROR_FILEOPEN, 0);
		}
		if (c.length < 0)
			return fail(BASS_ERROR_FORMAT, 0);
		return add(c);
	}

	public static boolean BASS_StreamFree(int handle) {
		Channel c = channel(handle);
		if (c == null)
			return false;
		channels.remove(handle);
		if (c.freeSource)
			channels.remove(c.source);
		return true;
	}

	public static boolean BASS_ChannelPlay(int handle, boolean restart) {
		Channel c = channel(handle);
		if (c == null)
			return false;
		c.update();
		if (restart)
			c.position = 0;
		c.startedAt = SystemClock.uptimeMillis();
		c.playing = c.position < c.length;
		return true;
	}

	public static boolean BASS_ChannelPause(int handle) {
		Channel c = channel(handle);
		if (c == null)
			return false;
		c.update();
		c.playing = false;
		return true;
	}

	public static long BASS_ChannelGetLength(int handle, int mode) {
		Channel c = channel(handle);
		return c == null ? -1 : c.length;
	}

	public static long BASS_ChannelGetPosition(int handle, int mode) {
		Channel c = channel(handle);
		return c == null ? -1 : c.update();
	}

	public static boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
		Channel c = channel(handle);
		if (c == null)
			return false;
		if (pos < 0 || pos > c.length)
			return fail(BASS_ERROR_POSITION, false);
		c.update();
		c.position = pos;
		return true;
	}

	public static double BASS_ChannelBytes2Seconds(int handle, long pos) {
		Channel c = channel(handle);
		return c == null ? -1 : pos / c.bytesPerSecond();
	}

	public static long BASS_ChannelSeconds2Bytes(int handle, double pos) {
		Channel c = channel(handle);
		if (c == null)
			return -1;
		long bytes = (long) (pos * c.bytesPerSecond());
		return bytes - bytes % c.format.getFrameSize();
	}

	/**
	 * Volume and pitch are only stored, as no sound is made; tempo only speeds up the position
	 * clock.
	 */
	public static boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
		Channel c = channel(handle);
		if (c == null)
			return false;
		if (attrib == BASS_ATTRIB_VOL)
			c.volume = value;
		else if (attrib == BASS_FX.BASS_ATTRIB_TEMPO) {
			c.update();
			c.tempo = value;
		} else if (attrib == BASS_FX.BASS_ATTRIB_TEMPO_PITCH)
			c.pitch = value;
		return true;
	}

	/**
	 * Sets the value at once, whereas the library slides it over time milliseconds.
	 */
	public static boolean BASS_ChannelSlideAttribute(int handle, int attrib, float value, int time) {
		return BASS_ChannelSetAttribute(handle, attrib, value);
	}
}
