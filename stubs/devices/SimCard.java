/*
 * Device stand-in: a SIM card. In the terminal's SIM writer (com.privevel.sim) it answers the
 * writer's four native back ends (ShadowSim*); in the I2C reader (ist_jni) and in the serial card
 * reader's slot 1 (GSM commands of class A0: select, read binary (ICCID 2FE2, IMSI 6F07), read and
 * update record (SMS centre 6F42, own number 6F40), get response, and the writer's F4, which writes
 * the IMSI) it holds ICCID, IMSI, SMS centre and number. Its serial file's hex digit at index 8 is the card
 * type, which picks the one back end that can talk to it (SCS, type 0 here, takes every type but 4,
 * 7 and 8, and reads any card's serial file). It issues random numbers, checks an authentication
 * against its key and keeps a personalisation. Each call answers 1, or 0 without a card it can reach.
 */
package devices;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

public class SimCard implements SmartCard {
	private static final List<String> FILES = Arrays.asList("3F00", "7F10", "7F20", "7FF0", "2FE2", "6F07", "6F42", "6F40");
	public String serial;
	public byte[] key;
	public String iccid;
	public String imsi;
	/** The SMS centre's number and the card's own number, as written to it. */
	public String smsc;
	public String number;
	/** What the last personalisation wrote, or null. */
	public Integer numOfPhone;
	public String issueDate;
	public String externData;
	private String random;
	private String selected = "3F00";

	public SimCard(String serial, byte[] key, String iccid, String imsi) {
		this.serial = serial;
		this.key = key;
		this.iccid = iccid;
		this.imsi = imsi;
	}

	/** The card in the writer when the back end of type can talk to it, else null. */
	private static SimCard reach(int type) {
		SimCard card = Terminal.sim;
		if (card == null) {
			return null;
		}
		int cardType = Integer.parseInt(card.serial.substring(8, 9), 16);
		boolean scsCard = cardType != 4 && cardType != 7 && cardType != 8;
		return (type == 0 ? scsCard : cardType == type) ? card : null;
	}

	private static int answer(SimCard card, String[] out, String value) {
		if (card == null) {
			return 0;
		}
		out[0] = value;
		return 1;
	}

	static int close() {
		return Terminal.sim == null ? 0 : 1;
	}

	static int serialFile(int type, String[] serial) {
		SimCard card = type == 0 ? Terminal.sim : reach(type);
		return answer(card, serial, card == null ? null : card.serial);
	}

	static int version(int type, String backEnd, String[] version) {
		return answer(reach(type), version, backEnd + " 1.0");
	}

	static int randNum(int type, String[] randNum) {
		SimCard card = reach(type);
		if (card != null) {
			byte[] bytes = new byte[8];
			new SecureRandom().nextBytes(bytes);
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes) {
				hex.append(String.format("%02X", b));
			}
			card.random = hex.toString();
		}
		return answer(card, randNum, card == null ? null : card.random);
	}

	/** 1 when randNum is the last one the card issued and key is the card's. */
	static int authenticate(int type, String randNum, byte[] key) {
		SimCard card = reach(type);
		return card != null && randNum != null && randNum.equals(card.random) && Arrays.equals(key, card.key) ? 1 : 0;
	}

	static int iccid(int type, String[] iccid) {
		SimCard card = reach(type);
		return answer(card, iccid, card == null ? null : card.iccid);
	}

	static int imsi(int type, String[] imsi) {
		SimCard card = reach(type);
		return answer(card, imsi, card == null ? null : card.imsi);
	}

	static int personalize(int type, int numOfPhone, String issueDate, String externData) {
		SimCard card = reach(type);
		if (card == null) {
			return 0;
		}
		card.numOfPhone = numOfPhone;
		card.issueDate = issueDate;
		card.externData = externData;
		return 1;
	}

	/** digits as the card keeps them: BCD, the low nibble first, F filling the last byte. */
	private static byte[] bcd(String digits) {
		String hex = digits.length() % 2 == 1 ? digits + "F" : digits;
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt("" + hex.charAt(i * 2 + 1) + hex.charAt(i * 2), 16);
		}
		return bytes;
	}

	/** The digits kept at from, up to the first filler. */
	private static String digits(byte[] data, int from) {
		StringBuilder digits = new StringBuilder();
		for (int i = from; i < data.length; i++) {
			digits.append(String.format("%X%X", data[i] & 0xF, data[i] >> 4 & 0xF));
		}
		int filler = digits.indexOf("F");
		return filler < 0 ? digits.toString() : digits.substring(0, filler);
	}

	/** A number record of length bytes: the number's length, TON 91 and the number at offset. */
	private static byte[] numberRecord(int length, int offset, String number) {
		byte[] record = new byte[length];
		Arrays.fill(record, (byte) 0xFF);
		if (number != null) {
			byte[] digits = bcd(number);
			record[offset - 2] = (byte) (digits.length + 1);
			record[offset - 1] = (byte) 0x91;
			System.arraycopy(digits, 0, record, offset, digits.length);
		}
		return record;
	}

	@Override
	public byte[] atr() {
		return new byte[] { 0x3B, (byte) 0x9F, (byte) 0x95, (byte) 0x80, 0x1F, (byte) 0xC7 };
	}

	@Override
	public byte[] apdu(byte[] c) {
		int le = c[4] & 0xFF;
		byte[] data = PsamCard.data(c);
		switch (c[1] & 0xFF) {
		case 0xA4:
			String file = PsamCard.fileId(c);
			if (!FILES.contains(file)) {
				return PsamCard.sw(0x94, 0x04);
			}
			selected = file;
			return PsamCard.sw(0x9F, 0x16);
		case 0xB0:
			if ("2FE2".equals(selected)) {
				return PsamCard.ok(bcd(iccid), le);
			}
			return "6F07".equals(selected) ? PsamCard.ok(imsi == null ? numberRecord(9, 9, null) : bcd("809" + imsi), le) : PsamCard.sw(0x94, 0x04);
		case 0xB2:
			if ("6F42".equals(selected)) {
				return PsamCard.ok(numberRecord(40, 27, smsc), le);
			}
			return "6F40".equals(selected) ? PsamCard.ok(numberRecord(28, 16, number), le) : PsamCard.sw(0x94, 0x04);
		case 0xDC:
			if ("6F42".equals(selected)) {
				smsc = digits(Arrays.copyOfRange(data, 27, 26 + data[25]), 0);
			} else if ("6F40".equals(selected)) {
				number = digits(Arrays.copyOfRange(data, 16, 15 + data[14]), 0);
			}
			return PsamCard.sw(0x90, 0);
		case 0xF4:
			imsi = digits(Arrays.copyOf(data, 9), 0).substring(3);
			return PsamCard.sw(0x90, 0);
		case 0xC0:
			return PsamCard.ok(new byte[0], le);
		default:
			return PsamCard.sw(0x6D, 0x00);
		}
	}
}
