/*
 * Stand-in for the audio key's library (com.linkage.BJBSSActivity.LoginActivity), outside code that
 * can't be had: a plain key plugged in when Terminal.audioKeySn is set. Each call answers 0, or -1
 * (timeout) with no key.
 */
package com.linkage.BJBSSActivity;

import java.security.SecureRandom;

import devices.Terminal;

public class LoginActivity {
	private static long put(byte[] out, long[] outLen, String value) {
		if (value == null) {
			return -1;
		}
		byte[] bytes = value.getBytes();
		System.arraycopy(bytes, 0, out, 0, bytes.length);
		outLen[0] = bytes.length;
		return 0;
	}

	public long getSN(byte[] sn, long[] snLen, byte[] deviceNo, long[] deviceLen) {
		return put(sn, snLen, Terminal.audioKeySn) == 0 ? put(deviceNo, deviceLen, "AUDIOKEY") : -1;
	}

	public long getSNByPin(byte[] pin, long pinLen, byte[] sn, long[] snLen) {
		return put(sn, snLen, Terminal.audioKeySn);
	}

	public long getRandom(byte[] randomNumber, long randomNumberLen) {
		if (Terminal.audioKeySn == null) {
			return -1;
		}
		byte[] random = new byte[(int) randomNumberLen];
		new SecureRandom().nextBytes(random);
		System.arraycopy(random, 0, randomNumber, 0, random.length);
		return 0;
	}

	public long resetPassword(byte[] password, long passwordLen) {
		return Terminal.audioKeySn == null ? -1 : 0;
	}

	public long isOpenPassword(int flag) {
		return Terminal.audioKeySn == null ? -1 : 0;
	}

	public long releaseAudioResource() {
		return 0;
	}
}
