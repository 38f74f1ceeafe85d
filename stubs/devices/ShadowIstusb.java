/*
 * Device stand-in: the natives of the terminal's USB box (istusb), answered by the simulated
 * terminal. Its ID reader reads Terminal.idCard: the text fields in UTF-16LE, the photo and the
 * card's licence data; with no card, opening the reader fails.
 */
package devices;

import java.nio.charset.StandardCharsets;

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

	/** The chip's licence data that the photo decoder takes with the photo. */
	@Implementation
	protected static byte[] getIdLicData() {
		return card().idNo.getBytes(StandardCharsets.US_ASCII);
	}
}
