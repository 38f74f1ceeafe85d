/*
 * Stand-in for the ID-card photo decoder IDCReaderSDK, an outside native library that can't be had.
 * wltInit is the decoder's licence check: with no licence to be had it always refuses, and so no
 * photo is ever decoded.
 */
package com.ivsign.android.IDCReader;

public class IDCReaderSDK {
	/** The licence check of the decoder in dir: always refused (non-zero). */
	public static int wltInit(String dir) {
		return -1;
	}

	/** Decodes a card's photo to zp.bmp: never, as no licence was granted (1 would be success). */
	public static int wltGetBMP(byte[] wlt, byte[] licData) {
		return -1;
	}
}
