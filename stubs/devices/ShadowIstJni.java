/*
 * Device stand-in: the natives of ist_jni, answered by the simulated terminal (Terminal): its type
 * and firmware, the ID card on its reader, the OCR engine (what each image holds is set by the
 * caller in Terminal.ocr), the I2C SIM reader, the bill printer, GPIO, ADC, battery and camera power,
 * the box's bar-code scanner and state, the terminal's serial number and its 3G modem.
 */
package devices;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.content.Context;
import android.util.Log;

import com.privevel.jni.ist_jni;

@Implements(value = ist_jni.class, isInAndroidSdk = false)
public class ShadowIstJni {
	private static final Charset GBK = Charset.forName("GBK");
	/** The text of the last ID-card side read, and the last document parsed. */
	static volatile String ocrText;
	static volatile Map<String, String> document;
	private static volatile String ocrError;

	@Implementation
	protected static String whoami() {
		return Terminal.type;
	}

	@Implementation
	protected static String getVersion() {
		return Terminal.version;
	}

	@Implementation
	protected static String getBinVersion(String moduleName) {
		return moduleName + " " + Terminal.version;
	}

	@Implementation
	protected static void log(String msg) {
		Log.d("ist_jni", msg);
	}

	/** Starts the box's Bluetooth: 0, or -1 when it is out of range. */
	@Implementation
	protected static int cbInitBlue() {
		return Terminal.bluetoothOutOfRange ? -1 : 0;
	}

	@Implementation
	protected static int getHzStat() {
		return Terminal.boxState;
	}

	@Implementation
	protected static int readIdCard() {
		return ShadowIstusb.ysbIdCardOpen();
	}

	@Implementation
	protected static byte[] getIdName() {
		return ShadowIstusb.getIdName();
	}

	@Implementation
	protected static byte[] getIdSex() {
		return ShadowIstusb.getIdSex();
	}

	@Implementation
	protected static byte[] getIdNation() {
		return ShadowIstusb.getIdNation();
	}

	@Implementation
	protected static byte[] getIdBirth() {
		return ShadowIstusb.getIdBirth();
	}

	@Implementation
	protected static byte[] getIdAddr() {
		return ShadowIstusb.getIdAddr();
	}

	@Implementation
	protected static byte[] getIdNbr() {
		return ShadowIstusb.getIdNbr();
	}

	@Implementation
	protected static byte[] getIdGA() {
		return ShadowIstusb.getIdGA();
	}

	@Implementation
	protected static byte[] getIdStart() {
		return ShadowIstusb.getIdStart();
	}

	@Implementation
	protected static byte[] getIdEnd() {
		return ShadowIstusb.getIdEnd();
	}

	@Implementation
	protected static byte[] getIdNewAddr() {
		return ShadowIstusb.getIdNewAddr();
	}

	/** Writes the Base64 of the photo of the card on the reader to buf: its length, 0 with no card. */
	@Implementation
	protected static int getIdcBase64(byte[] buf) {
		if (Terminal.idCard == null) {
			return 0;
		}
		byte[] base64 = Base64.getEncoder().encode(Terminal.idCard.wlt);
		System.arraycopy(base64, 0, buf, 0, base64.length);
		return base64.length;
	}

	@Implementation
	protected static String getIdCardPhotoDir() {
		return Terminal.idCardPhotoDir;
	}

	@Implementation
	protected static int setIdCardFyj(int fyj) {
		Terminal.idCardFyj = fyj;
		return 0;
	}

	@Implementation
	protected static String cbReadBarCode() {
		return Terminal.barCode;
	}

	/** Reads a side ("front" or "back") of the ID card in the image: 0, or -1 when it holds none. */
	static int readSide(String picPath, String side) {
		Map<String, String> image = Terminal.ocr.get(picPath);
		ocrText = image == null ? null : image.get(side);
		return ocrText == null ? -1 : 0;
	}

	static byte[] gbk(String text) {
		return text == null ? null : text.getBytes(GBK);
	}

	@Implementation
	protected static int doOcr(String picPath) {
		return readSide(picPath, "front");
	}

	@Implementation
	protected static int doOcrNew(String picPath, int side, String savePath, Context context) {
		return readSide(picPath, side == 0 ? "front" : "back");
	}

	@Implementation
	protected static byte[] getOcrTxt1() {
		return gbk(ocrText);
	}

	private static int parse(String picPath) {
		document = Terminal.ocr.get(picPath);
		ocrError = document == null ? "无法识别的图片: " + picPath : "";
		return document == null ? -1 : 0;
	}

	private static String field(String name) {
		return document == null ? null : document.get(name);
	}

	private static int number(String name) {
		return field(name) == null ? -1 : Integer.parseInt(field(name));
	}

	@Implementation
	protected static int parseImageA4(String picPath, int type, String savePath, Context context, int degree) {
		return parse(picPath);
	}

	@Implementation
	protected static int parseYz(String picPath, String savePath, Context context) {
		return parse(picPath);
	}

	@Implementation
	protected static byte[] getErrStr() {
		return gbk(ocrError);
	}

	@Implementation
	protected static byte[] getBusinessInfo() {
		return gbk(field("businessInfo"));
	}

	@Implementation
	protected static int getBusinessId() {
		return number("businessId");
	}

	@Implementation
	protected static String getTitle() {
		return field("title");
	}

	@Implementation
	protected static String getCompany() {
		return field("company");
	}

	@Implementation
	protected static String getNumber() {
		return field("number");
	}

	@Implementation
	protected static boolean signed() {
		return "true".equals(field("signed"));
	}

	/** The parsed document is of businessId and signed. */
	@Implementation
	protected static boolean businessIsOk(int businessType, int operType, int businessId, int ruleXY, int ruleSld, int ruleCnt,
			int ruleSc) {
		return signed() && number("businessId") == businessId;
	}

	@Implementation
	protected static int sldORxy() {
		return number("sldORxy");
	}

	@Implementation
	protected static int getLicenseType() {
		return number("licenseType");
	}

	@Implementation
	protected static String getLicenseId() {
		return field("licenseId");
	}

	@Implementation
	protected static String getLicenseName() {
		return field("licenseName");
	}

	@Implementation
	protected static String getLicenseCode() {
		return field("licenseCode");
	}

	@Implementation
	protected static int I2CPowerOnSIM(Object caller) {
		return Terminal.i2cSim == null ? -1 : 0;
	}

	@Implementation
	protected static int I2CPowerOffSIM(Object caller) {
		return 0;
	}

	@Implementation
	protected static String I2CReadSIMCCID(Object caller, int com) {
		return Terminal.i2cSim == null ? null : Terminal.i2cSim.iccid;
	}

	@Implementation
	protected static String I2CReadSIMIMSI(Object caller, int com) {
		return Terminal.i2cSim == null ? null : Terminal.i2cSim.imsi;
	}

	/** Writes the IMSI, SMS centre and number to the card, each when given. */
	@Implementation
	protected static int I2CWriteSIMData(Object caller, int com, String imsi, String smscNumber, String mobileNumber) {
		SimCard card = Terminal.i2cSim;
		if (card == null) {
			return -1;
		}
		card.imsi = imsi == null || imsi.isEmpty() ? card.imsi : imsi;
		card.smsc = smscNumber == null || smscNumber.isEmpty() ? card.smsc : smscNumber;
		card.number = mobileNumber == null || mobileNumber.isEmpty() ? card.number : mobileNumber;
		return 0;
	}

	/** The printer: 1 when it is out of paper, else 0. */
	private static int paper() {
		return Terminal.paperOut ? 1 : 0;
	}

	@Implementation
	protected static int cbPrtSetFontSize(int size) {
		return 0;
	}

	@Implementation
	protected static int cbPrtSetSpacing(int line, int left, int right) {
		return 0;
	}

	/** The position after the last black mark, in thirds of a line; valid is 0 for a good reading. */
	@Implementation
	protected static int cbPrtReadBlackVal(int[] valid, int[] value) {
		valid[0] = Terminal.blackMarkValid ? 0 : 1;
		value[0] = Terminal.linesAfterBlackMark * 3;
		return 0;
	}

	@Implementation
	protected static int cbPrtWriteBlackMark(int on) {
		return 0;
	}

	@Implementation
	protected static int cbPrtFeed(int lines) {
		Terminal.linesAfterBlackMark += lines;
		return paper();
	}

	@Implementation
	protected static int cbPrtGotoBlack(int mode) {
		Terminal.linesAfterBlackMark = 0;
		return paper();
	}

	@Implementation
	protected static int cbPrtGetBlackLines() {
		return Terminal.linesAfterBlackMark * 3;
	}

	@Implementation
	protected static int printString(Object caller, String text) {
		if (Terminal.paperOut) {
			return 1;
		}
		Terminal.printed.add(text);
		Terminal.linesAfterBlackMark += text.split("\r\n").length;
		return 0;
	}

	/**
	 * Sets a pin; pin 0 takes commands instead: 33 answers the battery gauge, 34 the discharge and 35
	 * the charge current, 36 the charge state; 0-15 set the charge current; the others (battery init
	 * 17, camera power 255 and 241, charge current 37) are done.
	 */
	@Implementation
	protected static int setGpio(int pin, int value) {
		Terminal.gpioCalls.add(pin + "=" + value);
		if (pin != 0) {
			Terminal.gpio.put(pin, value);
			return 0;
		}
		switch (value) {
		case 33:
			return Terminal.batteryGauge;
		case 34:
			return Terminal.dischargeCurrent;
		case 35:
			return Terminal.chargeCurrent;
		case 36:
			return Terminal.batteryState;
		case 17:
			return 1;
		default:
			if (value <= 15) {
				Terminal.chargeCurrent = value;
			}
			return 0;
		}
	}

	@Implementation
	protected static int getGpio(int pin) {
		Integer level = Terminal.gpio.get(pin);
		return level == null ? 0 : level;
	}

	@Implementation
	protected static int readADC(Object caller) {
		return Terminal.adc;
	}

	@Implementation
	protected static int I2CGetBatCDState(Object caller) {
		return Terminal.batteryState;
	}

	@Implementation
	protected static int I2CGetBatDianYaAll(Object caller) {
		return Terminal.batteryGauge;
	}

	@Implementation
	protected static int I2CGetBatCDDianLiu(Object caller) {
		return Terminal.chargeCurrent;
	}

	@Implementation
	protected static int I2CGetBatFDDianLiu(Object caller) {
		return Terminal.dischargeCurrent;
	}

	@Implementation
	protected static int I2CBatteryInit(Object caller) {
		return 1;
	}

	@Implementation
	protected static int I2CSetCDDianLiu(Object caller, int current) {
		Terminal.chargeCurrent = current;
		return 0;
	}

	/** Keeps the first len bytes written to the device file, by its path; answers len. */
	@Implementation
	protected static int writeToDevice(String device, byte[] data, int len) {
		Terminal.deviceWrites.put(device, Arrays.copyOf(data, len));
		return len;
	}

	/** The terminal's serial number as its I2C chip answers it: "08 05 " and each byte in hex, then a blank. */
	@Implementation
	protected static String I2CGetIISANumber(Object caller) {
		StringBuilder answer = new StringBuilder("08 05 ");
		for (int i = 0; i + 2 <= Terminal.serialNumber.length(); i += 2) {
			answer.append(Terminal.serialNumber, i, i + 2).append(' ');
		}
		return answer.toString();
	}

	/** Reads the modem's state: 0, or -1 with no modem SIM. */
	@Implementation
	protected static int get3gStat(Object caller) {
		return Terminal.modemImsi == null ? -1 : 0;
	}

	@Implementation
	protected static String getIMSI() {
		return Terminal.modemImsi;
	}

	@Implementation
	protected static String getCellID() {
		return Terminal.modemCellId;
	}

	@Implementation
	protected static String getSignalVal() {
		return Terminal.modemSignal;
	}

	@Implementation
	protected static String get3gQD(String tty) {
		return Terminal.modemSignal;
	}

	@Implementation
	protected static int I2COpenCamPower(Object caller, String vddio) {
		Terminal.gpioCalls.add("camera=" + vddio);
		return 0;
	}
}
