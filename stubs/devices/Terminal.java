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
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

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
	/** The reader goes away (switched off) at the next command it gets. */
	public static volatile boolean readerGoesAway;
	/** The card on the terminal's own ID reader (istusb, ist_jni), or null; sex and nation are codes. */
	public static volatile InvsIdCard idCard;
	/** The card in the SIM writer (com.privevel.sim), or null. */
	public static volatile SimCard sim;
	/** The terminal's type, as whoami answers it ("CB" is the box, reached over Bluetooth), and firmware. */
	public static volatile String type;
	public static volatile String version;
	/** The Bluetooth devices are out of range: connecting to them fails. */
	public static volatile boolean bluetoothOutOfRange;
	/**
	 * What the OCR engine reads in each image, by its path: "front" and "back" for an ID card's
	 * sides; for an A4 document "title", "company", "number", "businessId", "businessInfo",
	 * "signed", "sldORxy", "licenseType", "licenseId", "licenseName", "licenseCode".
	 */
	public static final Map<String, Map<String, String>> ocr = new ConcurrentHashMap<String, Map<String, String>>();
	/** The SIM card on the terminal's I2C SIM reader, or null. */
	public static volatile SimCard i2cSim;
	/** The printer: what it printed, whether it is out of paper, its position in lines after the last black mark. */
	public static final List<String> printed = new CopyOnWriteArrayList<String>();
	public static volatile boolean paperOut;
	public static volatile int linesAfterBlackMark;
	/** The GPIO pins' levels, and each setGpio(pin, value) call as "pin=value" in order. */
	public static final Map<Integer, Integer> gpio = new ConcurrentHashMap<Integer, Integer>();
	public static final List<String> gpioCalls = new CopyOnWriteArrayList<String>();
	/**
	 * The battery: its charge state (0 none, 1 charging, 4 on battery), its voltage as the gauge
	 * reads it (10/1.1 per 0.01 V), its charge and discharge currents (mA); the ADC reading.
	 */
	public static volatile int batteryState;
	public static volatile int batteryGauge;
	public static volatile int chargeCurrent;
	public static volatile int dischargeCurrent;
	public static volatile int adc;
	/** The serial card reader (CardReader): the SIM in slot 1, how its replies come (pieces, an extra byte). */
	public static volatile SimCard serialSim;
	public static volatile int serialChunk;
	public static volatile boolean serialExtraByte;
	/** The PSAM card, in the serial reader's slot 2 and in the box, or null. */
	public static volatile PsamCard psam;
	/** The serial number of the audio key plugged in, or null. */
	public static volatile String audioKeySn;
	/** The folder the ID read puts the card's photo in, and the setting given by setIdCardFyj. */
	public static volatile String idCardPhotoDir;
	public static volatile int idCardFyj;
	/** The bar code under the box's scanner, or null; the box's state as getHzStat answers it. */
	public static volatile String barCode;
	public static volatile int boxState;
	/** The printer's black-mark reading is valid. */
	public static volatile boolean blackMarkValid;
	/** What was last written to each device file, by its path. */
	public static final Map<String, byte[]> deviceWrites = new ConcurrentHashMap<String, byte[]>();
	/** The terminal's serial number, 7 bytes in hex. */
	public static volatile String serialNumber;
	/** The 3G modem: its SIM's IMSI (null with no SIM), the cell it is in, its signal. */
	public static volatile String modemImsi;
	public static volatile String modemCellId;
	public static volatile String modemSignal;

	public static void reset() {
		readerCard = null;
		readerKey = "0123456789ABCDEF".getBytes();
		readerBattery = 80;
		readerSilent = false;
		readerBadChecksum = false;
		readerGoesAway = false;
		idCard = null;
		sim = null;
		type = "IST";
		version = "IST V2.1";
		bluetoothOutOfRange = false;
		ocr.clear();
		ShadowIstJni.ocrText = null;
		ShadowIstJni.document = null;
		i2cSim = null;
		printed.clear();
		paperOut = false;
		linesAfterBlackMark = 0;
		gpio.clear();
		gpioCalls.clear();
		batteryState = 4;
		batteryGauge = 3500;
		chargeCurrent = 0;
		dischargeCurrent = 300;
		adc = 0;
		serialSim = null;
		serialChunk = 0;
		serialExtraByte = false;
		psam = null;
		audioKeySn = null;
		idCardPhotoDir = "/sdcard/istOcrSdk/photo";
		idCardFyj = 0;
		barCode = null;
		boxState = 0;
		blackMarkValid = true;
		deviceWrites.clear();
		serialNumber = "20261213000001";
		modemImsi = "460001234567890";
		modemCellId = "5A3C";
		modemSignal = "21";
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
