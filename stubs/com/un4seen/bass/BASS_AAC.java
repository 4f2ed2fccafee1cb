// Stand-in for the BASS_AAC add-on of the BASS audio library, which this machine lacks: it hands
// the file on to the BASS stand-in's reader, which refuses what it can't read with its format error.
package com.un4seen.bass;

public class BASS_AAC {
	public static int BASS_MP4_StreamCreateFile(String file, long offset, long length, int flags) {
		return BASS.BASS_StreamCreateFile(file, offset, length, flags);
	}

	public static int BASS_AAC_StreamCreateFile(String file, long offset, long length, int flags) {
		return BASS.BASS_StreamCreateFile(file, offset, length, flags);
	}
}
