/*
 * Device stand-in: the state of the simulated terminal and its devices, set by whoever runs the SDK
 * (a test, the example). reset() puts every device back as it comes.
 */
package devices;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Properties;

import com.telvetor.InvsIdCard;

public class Terminal {
	/** The card on the Bluetooth ID reader, or null; sex and nation are codes, as its chip holds them. */
	public static volatile InvsIdCard readerCard;
	/** The 16-byte key of the Bluetooth ID reader. */
	public static volatile byte[] readerKey;
	public static volatile int readerBattery;
	/** The reader answers nothing. */
	public static volatile boolean readerSilent;
	/** The reader's answers carry a wrong checksum. */
	public static volatile boolean readerBadChecksum;
	/** The card on the USB box's ID reader (istusb), or null; sex and nation are codes. */
	public static volatile InvsIdCard boxCard;
	/** The card in the SIM writer (com.privevel.sim), or null. */
	public static volatile SimCard sim;

	public static void reset() {
		readerCard = null;
		readerKey = "0123456789ABCDEF".getBytes();
		readerBattery = 80;
		readerSilent = false;
		readerBadChecksum = false;
		boxCard = null;
		sim = null;
	}

	static {
		reset();
	}

	/** A card from a properties file with the keys name, sex, nation, birth, address, idNo, police, start and end. */
	public static InvsIdCard loadCard(String path) throws IOException {
		Properties p = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
			p.load(in);
		}
		InvsIdCard card = new InvsIdCard();
		card.name = p.getProperty("name");
		card.sex = p.getProperty("sex");
		card.nation = p.getProperty("nation");
		card.birth = p.getProperty("birth");
		card.address = p.getProperty("address");
		card.idNo = p.getProperty("idNo");
		card.police = p.getProperty("police");
		card.start = p.getProperty("start");
		card.end = p.getProperty("end");
		Arrays.fill(card.wlt, (byte) card.idNo.hashCode());
		return card;
	}
}
