/*
 * Device stand-in: the SIM card in the terminal's SIM writer (com.privevel.sim), answering the
 * writer's four native back ends (ShadowSim*). Its serial file's hex digit at index 8 is the card
 * type, which picks the one back end that can talk to it (SCS, type 0 here, takes every type but 4,
 * 7 and 8, and reads any card's serial file). It issues random numbers, checks an authentication
 * against its key and keeps a personalisation. Each call answers 1, or 0 without a card it can reach.
 */
package devices;

import java.security.SecureRandom;
import java.util.Arrays;

public class SimCard {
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
}
