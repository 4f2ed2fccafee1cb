// Stand-in for the BASS_FX add-on of the BASS audio library, which this machine lacks: tempo
// channels and BPM detection, only the members SqViewActivity calls.
package com.un4seen.bass;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class BASS_FX {
	public static final int BASS_FX_FREESOURCE = 0x10000;
	public static final int BASS_FX_BPM_MULT2 = 2;
	public static final int BASS_ATTRIB_TEMPO = 0x10000;
	public static final int BASS_ATTRIB_TEMPO_PITCH = 0x10001;

	/** Length of one energy frame, in seconds. */
	private static final double FRAME = 0.01;

	public interface BPMPROCESSPROC {
		void BPMPROCESSPROC(int chan, float percent, Object user);
	}

	/**
	 * No check that the source is a decoding channel, which the library requires.
	 */
	public static int BASS_FX_TempoCreate(int chan, int flags) {
		BASS.Channel source = BASS.channel(chan);
		if (source == null)
			return 0;
		BASS.Channel c = new BASS.Channel();
		c.file = source.file;
		c.format = source.format;
		c.length = source.length;
		c.source = chan;
		c.freeSource = (flags & BASS_FX_FREESOURCE) != 0;
		return BASS.add(c);
	}

	public static float BASS_FX_TempoGetRateRatio(int chan) {
		BASS.Channel c = BASS.channel(chan);
		return c == null ? 0 : c.rateRatio();
	}

	/**
	 * Only checks the handle and frees nothing.
	 */
	public static boolean BASS_FX_BPM_Free(int handle) {
		return BASS.channel(handle) != null;
	}

	public static boolean BASS_FX_BPM_BeatFree(int handle) {
		return BASS.channel(handle) != null;
	}

	/**
	 * The tempo of the strongest beat period between 60 and 180 BPM in the channel's PCM from
	 * startSec to endSec: the autocorrelation of the rise of the sound's energy in 10 ms frames.
	 */
	public static float BASS_FX_BPM_DecodeGet(int chan, double startSec, double endSec,
			int minMaxBPM, int flags, BPMPROCESSPROC proc, Object user) {
		// minMaxBPM and flags are ignored, unlike the library, where they set the searched BPM
		// range and options such as doubling; here the range is fixed at 60 to 180 and the file is
		// read from disk rather than decoded from the channel.
		BASS.Channel c = BASS.channel(chan);
		if (c == null)
			return -1;
		double[] energy;
		try {
			energy = frameEnergy(c, startSec, Math.min(endSec, c.length / c.bytesPerSecond()));
		} catch (IOException | UnsupportedAudioFileException e) {
			return BASS.fail(BASS.BASS_ERROR_FILEOPEN, -1f);
		}
		if (energy.length < 2)
			return BASS.fail(BASS.BASS_ERROR_NOPCM, -1f);
		double[] rise = new double[energy.length];
		for (int i = 1; i < energy.length; i++)
			rise[i] = Math.max(0, energy[i] - energy[i - 1]);
		int minLag = (int) Math.floor(60 / 180.0 / FRAME);
		int maxLag = (int) Math.ceil(60 / 60.0 / FRAME);
		double[] ac = new double[maxLag + 2];
		int best = 0;
		for (int lag = minLag - 1; lag <= maxLag + 1; lag++) {
			for (int i = 0; i + lag < rise.length; i++)
				ac[lag] += rise[i] * rise[i + lag];
			if (lag >= minLag && lag <= maxLag && ac[lag] > ac[best])
				best = lag;
		}
		float bpm = 0;
		if (best > 0) {
			double den = ac[best - 1] - 2 * ac[best] + ac[best + 1];
			double shift = den == 0 ? 0 : 0.5 * (ac[best - 1] - ac[best + 1]) / den;
			bpm = (float) (60 / ((best + shift) * FRAME));
		}
		// The callback runs once at 100 percent at the end, not with progress along the way.
		if (proc != null)
			proc.BPMPROCESSPROC(chan, 100, user);
		return BASS.fail(BASS.BASS_OK, bpm);
	}

	/** Energy of each 10 ms frame of the first audio channel, from start to end seconds. */
	private static double[] frameEnergy(BASS.Channel c, double start, double end)
			throws IOException, UnsupportedAudioFileException {
		AudioInputStream in = AudioSystem.getAudioInputStream(c.file);
		AudioFormat f = in.getFormat();
		if (f.getEncoding() != AudioFormat.Encoding.PCM_SIGNED
				&& f.getEncoding() != AudioFormat.Encoding.PCM_UNSIGNED)
			in = AudioSystem.getAudioInputStream(AudioFormat.Encoding.PCM_SIGNED, in);
		f = in.getFormat();
		int frameSize = f.getFrameSize();
		int bytes = f.getSampleSizeInBits() / 8;
		int perFrame = Math.max(1, (int) Math.round(f.getFrameRate() * FRAME));
		long first = (long) (start * f.getFrameRate());
		long frames = (long) (end * f.getFrameRate()) - first;
		if (frames <= 0) {
			in.close();
			return new double[0];
		}
		skipFully(in, first * frameSize);
		byte[] buf = new byte[(int) frames * frameSize];
		int read = 0;
		for (int n; read < buf.length && (n = in.read(buf, read, buf.length - read)) > 0; )
			read += n;
		in.close();
		double[] energy = new double[read / frameSize / perFrame];
		for (int i = 0; i < energy.length * perFrame; i++) {
			long v = 0;
			for (int b = 0; b < bytes; b++) {
				int at = i * frameSize + (f.isBigEndian() ? b : bytes - 1 - b);
				v = (v << 8) | (buf[at] & 0xff);
			}
			if (f.getEncoding() == AudioFormat.Encoding.PCM_UNSIGNED)
				v -= 1L << (8 * bytes - 1);
			else if (v >= 1L << (8 * bytes - 1))
				v -= 1L << (8 * bytes);
			double x = v / (double) (1L << (8 * bytes - 1));
			energy[i / perFrame] += x * x;
		}
		return energy;
	}

	private static void skipFully(InputStream in, long n) throws IOException {
		while (n > 0) {
			long s = in.skip(n);
			if (s <= 0)
				break;
			n -= s;
		}
	}
}
