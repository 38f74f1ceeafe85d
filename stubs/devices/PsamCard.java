/*
 * Device stand-in: the PSAM card, in the serial reader's slot 2 and in the box (Terminal.psam). It
 * answers select, read binary (its card file 6F02), get challenge, external authenticate (key 1 the
 * master key, 2 the application key), verify and change PIN (three tries), read record (its record
 * files by number), the DES of a block with its DES key, and get response.
 */
package devices;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PsamCard implements SmartCard {
	private static final List<String> FILES = Arrays.asList("3F00", "7F01", "7F02", "2F02", "6F00", "6F01", "6F02", "6F10", "6F11");

	public byte[] masterKey;
	public byte[] appKey;
	public byte[] desKey;
	public byte[] pin;
	public int triesLeft = 3;
	/** The card file 6F02, and each record file's records from number 1. */
	public byte[] cardFile;
	public final Map<String, byte[][]> records = new HashMap<String, byte[][]>();
	/** The last challenge the card issued. */
	public byte[] challenge;
	private String selected = "3F00";
	private byte[] response = new byte[0];

	public PsamCard(byte[] masterKey, byte[] appKey, byte[] desKey, byte[] pin, byte[] cardFile) {
		this.masterKey = masterKey;
		this.appKey = appKey;
		this.desKey = desKey;
		this.pin = pin;
		this.cardFile = cardFile;
	}

	/** DES (8-byte key) or 3DES (16 bytes, K1 K2 K1) of one 8-byte block. */
	static byte[] des(byte[] key, byte[] block) {
		try {
			byte[] full = Arrays.copyOf(block, 8);
			if (key.length == 8) {
				Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
				return cipher.doFinal(full);
			}
			byte[] key24 = Arrays.copyOf(key, 24);
			System.arraycopy(key, 0, key24, 16, 8);
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key24, "DESede"));
			return cipher.doFinal(full);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] ok(byte[] data, int length) {
		byte[] answer = Arrays.copyOf(data, length + 2);
		answer[length] = (byte) 0x90;
		return answer;
	}

	static byte[] sw(int sw1, int sw2) {
		return new byte[] { (byte) sw1, (byte) sw2 };
	}

	/** The command's data (P3 bytes after the header). */
	static byte[] data(byte[] command) {
		return Arrays.copyOfRange(command, 5, Math.min(command.length, 5 + (command[4] & 0xFF)));
	}

	/** The file a select command names. */
	static String fileId(byte[] command) {
		return String.format("%02X%02X", command[5], command[6]);
	}

	@Override
	public byte[] atr() {
		return new byte[] { 0x3B, 0x6D, 0x00, 0x00, (byte) 0x80, 0x31, (byte) 0x80, 0x65 };
	}

	@Override
	public byte[] apdu(byte[] c) {
		int le = c[4] & 0xFF;
		byte[] data = data(c);
		switch (c[1] & 0xFF) {
		case 0xA4:
			String file = fileId(c);
			if (!FILES.contains(file)) {
				return sw(0x6A, 0x82);
			}
			selected = file;
			return sw(0x61, 0x12);
		case 0xB0:
			return "6F02".equals(selected) ? ok(cardFile, le) : sw(0x69, 0x86);
		case 0x84:
			challenge = new byte[le];
			new SecureRandom().nextBytes(challenge);
			return ok(challenge, le);
		case 0x82:
			byte[] key = c[3] == 1 ? masterKey : appKey;
			return challenge != null && Arrays.equals(des(key, challenge), data) ? sw(0x90, 0) : sw(0x63, 0x00);
		case 0x20:
			return checkPin(data);
		case 0x5E:
			int filler = 0;
			while (filler < data.length && data[filler] != (byte) 0xFF) {
				filler++;
			}
			byte[] answer = checkPin(Arrays.copyOf(data, filler));
			if (answer[0] == (byte) 0x90) {
				pin = Arrays.copyOfRange(data, filler + 1, data.length);
			}
			return answer;
		case 0xB2:
			byte[][] file2 = records.get(selected);
			int number = c[2] & 0xFF;
			return file2 == null || number < 1 || number > file2.length || file2[number - 1] == null ? sw(0x6A, 0x83) : ok(file2[number - 1], le);
		case 0x1A:
			return sw(0x90, 0);
		case 0xFA:
			response = des(desKey, data);
			return sw(0x61, response.length);
		case 0xC0:
			return ok(response, le);
		default:
			return sw(0x6D, 0x00);
		}
	}

	private byte[] checkPin(byte[] given) {
		if (triesLeft == 0) {
			return sw(0x69, 0x83);
		}
		if (Arrays.equals(given, pin)) {
			triesLeft = 3;
			return sw(0x90, 0);
		}
		triesLeft--;
		return sw(0x63, 0xC0 | triesLeft);
	}
}
