/*
 * Device stand-in: the natives of the terminal's USB box (istusb), answered by the simulated
 * terminal. Its ID reader reads Terminal.idCard: the text fields in UTF-16LE, the photo and the
 * card's licence data; with no card, opening the reader fails. sndblue reaches the box's PSAM card
 * (Terminal.psam).
 */
package devices;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.privevel.usb.istusb;
import com.telvetor.InvsIdCard;

@Implements(value = istusb.class, isInAndroidSdk = false)
public class ShadowIstusb {
	/** What the box answers when there is no card on its reader. */
	public static final int NO_CARD = -2;

	private static InvsIdCard card() {
		return Terminal.idCard;
	}

	private static byte[] text(String value) {
		return value.getBytes(StandardCharsets.UTF_16LE);
	}

	@Implementation
	protected static int ysbIdCardOpen() {
		return card() == null ? NO_CARD : 0;
	}

	@Implementation
	protected static int ysbIdCardClose() {
		return 0;
	}

	@Implementation
	protected static byte[] getIdName() {
		return text(card().name);
	}

	@Implementation
	protected static byte[] getIdSex() {
		return text(card().sex);
	}

	@Implementation
	protected static byte[] getIdNation() {
		return text(card().nation);
	}

	@Implementation
	protected static byte[] getIdBirth() {
		return text(card().birth);
	}

	@Implementation
	protected static byte[] getIdAddr() {
		return text(card().address);
	}

	@Implementation
	protected static byte[] getIdNbr() {
		return text(card().idNo);
	}

	@Implementation
	protected static byte[] getIdGA() {
		return text(card().police);
	}

	@Implementation
	protected static byte[] getIdStart() {
		return text(card().start);
	}

	@Implementation
	protected static byte[] getIdEnd() {
		return text(card().end);
	}

	@Implementation
	protected static byte[] getIdNewAddr() {
		return text("");
	}

	@Implementation
	protected static byte[] getIdPhoto() {
		return card().wlt;
	}

	/**
	 * A request to the box's PSAM card: [A3][length][0][0][0][command][n][0][n bytes]; a request
	 * with an APDU (n > 0) sends it to the card, one with none resets the card. The answer [3A][0][0][0][0][command][m][0][m bytes]
	 * (the card's response, or its ATR) goes to response; its length is returned, -1 without a card.
	 */
	@Implementation
	protected static int sndblue(byte[] request, byte[] response, int len) {
		PsamCard card = Terminal.psam;
		if (card == null) {
			return -1;
		}
		byte[] answer = request[6] != 0 ? card.apdu(Arrays.copyOfRange(request, 8, 8 + (request[6] & 0xFF))) : card.atr();
		Arrays.fill(response, 0, 8, (byte) 0);
		response[0] = 0x3A;
		response[5] = request[5];
		response[6] = (byte) answer.length;
		System.arraycopy(answer, 0, response, 8, answer.length);
		return answer.length + 8;
	}

	/** The chip's licence data that the photo decoder takes with the photo. */
	@Implementation
	protected static byte[] getIdLicData() {
		return card().idNo.getBytes(StandardCharsets.US_ASCII);
	}
}
