/*
 * Reads a SIM card's ICCID and writes its IMSI, SMSC number and mobile number by sending fixed
 * byte commands over a serial port and checking the status bytes at the end of each reply. Every
 * card step goes through requestAndWait, which retries sendAndRecv up to three times. sendAndRecv
 * opens the shared static port when it is null, sends one command, gathers a length-prefixed reply
 * and closes the port again. Each write selects files, updates, then reads back, and the read-back
 * decides the result. Numbers move as nibble-swapped hex digits through getBytesByeString,
 * swap4Bit and getASCIIFrmIntBytes, and each failing step has its own negative code.
 */
package com.valratra.pub;

import android.util.Log;

import com.privevel.jni.ist_jni;

public class RWSIMCard {
	/**
	 * Created on the first getInstance call and returned on every later one.
	 */
	private static RWSIMCard instance = null;  

	/**
	 * Static, so all instances share it. sendAndRecv closes it and sets it to null after each
	 * completed exchange, so the next command opens a new port.
	 */
	private static CommPortDrive comPort = null;
	private byte[] checkRet1 = {(byte) 0x9F};//正确执行
	private byte[] checkRet2 = {(byte) 0x90, 0x00};//正确执行
	private String TAG = "RWSIMCard";
	/**
	 * Command fields are built once from hex text when the object is made. getBytesByeString
	 * throws while constructing if any text is not hex.
	 */
	private byte[] selectSlotCmd = getBytesByeString("020101");
	private byte[] selectBigSlotCmd = getBytesByeString("020102");
	private byte[] powerOnResetCmd = getBytesByeString("020103");
	private byte[] getChallengeCmd = getBytesByeString("06040084000008");

	private byte[] selectMasterFileIccidCmd = getBytesByeString("0804a0a40000023f00");
	private byte[] selectIccidFileCmd = getBytesByeString("0804a0a40000022FE2");
	private byte[] readIccidCmd = getBytesByeString("0604A0B000000A");
	private byte[] selectMasterFileImsiCmd = getBytesByeString("0804a0a40000023f00");
	private byte[] selectGsmDirImsiCmd = getBytesByeString("0804a0a40000027F20");
	private byte[] selectImsiFileCmd = getBytesByeString("0804a0a40000026F07");
	private byte[] readImsiFileCmd = getBytesByeString("0604A0B0000009");
	/**
	 * A template that writeIMSI patches in place. The patched bytes stay in the singleton until
	 * the next write overwrites the same two 9-byte slots at offsets 7 and 16.
	 */
	private byte[] imsiWriteTemplateCmd = getBytesByeString("1804A0F4000012FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
	private byte[] selectMasterFileVerifyCmd = getBytesByeString("0804a0a40000023f00");
	private byte[] selectGsmDirVerifyCmd = getBytesByeString("0804a0a40000027FF0");
	private byte[] getResponseVerifyCmd = getBytesByeString("0604A0C0000016");
	private byte[] selectImsiFileVerifyCmd = getBytesByeString("0804a0A40000026F07");
	private byte[] readImsiFileVerifyCmd = getBytesByeString("0604A0B0000009");
	private byte[] selectMasterFileSmscCmd = getBytesByeString("0804a0a40000023f00");
	private byte[] selectGsmDirSmscCmd = getBytesByeString("0804a0a40000027F10");
	private byte[] selectSmscFileCmd = getBytesByeString("0804a0a40000026F42");
	private byte[] readSmscFileCmd = getBytesByeString("0604A0B2010428");
	/**
	 * Patched in place by writeSmscFileCmd's caller at offset 34. The update header is 7 bytes, so
	 * the number lands at record offset 27.
	 */
	private byte[] writeSmscFileCmd = getBytesByeString("2E04A0DC010428FFFFFFFFFFFFFFFFFFFFFFFFFDFFFFFFFFFFFFFFFFFFFFFFFF0891683199996666F1FFFFFFFFFFFF");
	private byte[] selectMasterFileMobileCmd = getBytesByeString("0804a0a40000023f00");
	private byte[] selectGsmDirMobileCmd = getBytesByeString("0804a0a40000027F10");
	private byte[] selectMsisdnFileCmd = getBytesByeString("0804a0a40000026F40");
	private byte[] readMsisdnRecordCmd = getBytesByeString("0604A0B201041C");
	/**
	 * Patched in place by writeMobileNumber at offset 23, which is record offset 16 after the
	 * 7-byte header.
	 */
	private byte[] writeMsisdnFileCmd = getBytesByeString("2204A0DC01041CFFFFFFFFFFFFFFFFFFFFFFFFFFFF0891868116410000F0FFFFFFFFFF");
	private byte[] simPowerOffCmd = getBytesByeString("020104");
	
	/**
	 * Shared reply buffer for readICCIDData, powerOffSIM and writeMobileNumber. Its 128 bytes
	 * bound the reply size; writeIMSI, verifyIMSI and writeSMSCNumber use their own 1024-byte
	 * buffers instead.
	 */
	private byte[] rcvBuff = new byte[128];

	int initFlag = 1;
	private RWSIMCard() {
	}

	public static RWSIMCard getInstance() {
		if (instance == null) {
			instance = new RWSIMCard();
		}

		return instance;
	}

	private void InitComPort() {
		comPort = new CommPortDrive("tty2", 9600, 8, 1);
	}

	/**
	 * Opens the port and closes it again at once, only logging in between. comPort is left
	 * pointing at the closed object rather than null.
	 */
	public void openAndClose() {
		comPort = new CommPortDrive("tty2", 9600, 8, 1);
		Log.e(TAG,"打开设备成功 ");
		comPort.CloseCommPort();
	}

	/**
	 * Returns the ICCID text, or a code: "-1" with no port, "-2" if slot selection or power-on
	 * fails, "-3" if a file select or read fails, and null on an exception. Only the success path
	 * powers the card off here.
	 */
	private String readICCIDData(int cardType) {
		ist_jni.setGpio(10, 1);
		if (comPort == null) {
			InitComPort();
		}

		if (comPort == null) {
			return "-1";
		}

		try {
			if (!(requestAndWait("选择卡座", selectSlotCmd, rcvBuff, 2, "01"))) {
				Log.e(TAG, "read ICCID, 选择大卡座 ");
				return "-2";
			}
			// The reset is sent with nRecvLen 0, so requestAndWait skips the status check. The
			// first five reply bytes are checked for the text "error" instead.
			if (!(requestAndWait("上电复位", powerOnResetCmd, rcvBuff, 0, null)) || getASCIIFrmBytes(rcvBuff, 0, 5).startsWith("error")) {
				Log.e(TAG, "read ICCID, SIM卡上电复位失退，退出 ");
				return "-2";
			}
			if (!requestAndWait("选择3F00", selectMasterFileIccidCmd, rcvBuff, 3, "9F")) {
				return "-3";
			}
			if (!requestAndWait("选择7FE2", selectIccidFileCmd, rcvBuff, 3, "9F")) {
				return "-3";
			}
			if (!requestAndWait("读取CCID", readIccidCmd, rcvBuff, 14, "9000")) {
				return "-3";
			}

			// swap4Bit runs over the whole 128-byte buffer. The 12 bytes from index 2 then give 24
			// hex characters, of which the first 19 are kept.
			swap4Bit(rcvBuff);
			String iccidStr = getASCIIFrmIntBytes(rcvBuff, 2, 12);
			String iccid = iccidStr.substring(0, 19);
			Log.e(TAG, "get ICCID succ: iccid=" + iccid);
			powerOffSIM();
			return iccid;
		
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Only the null (exception) case powers the card off and becomes "". A negative code is
	 * replaced by "-9" when whoami is "CB", the connect type is 1 and the Bluetooth state is not
	 * 2.
	 */
	public String readICCID(int cardType) {
		String ICCID = readICCIDData(cardType);
		if (ICCID == null) {
			powerOffSIM();
			ICCID = "";
		} else if (ICCID.startsWith("-")) {
			if ("CB".equalsIgnoreCase(ist_jni.whoami()) && BoxManager.getInstance().getConnectType()==1 && 2!=BoxManager.getInstance().getBluetoothConnectState()) {
				ICCID = "-9";
			}
		}
		return ICCID;
	}

	/**
	 * Waits 50 ms and then sends the power-off command. Errors are only printed, so it always
	 * returns 0.
	 */
	private int powerOffSIM() {
		try {
			sleep(50);
			requestAndWait("SIM卡下电", simPowerOffCmd, rcvBuff, 2, "0104");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Runs in a fixed order: IMSI, then SMSC, then mobile number. A null argument skips that step,
	 * and the first non-zero code stops the sequence. The card is powered off on every exit. No
	 * slot-select or power-on command is sent here.
	 */
	public int writeNumber(int cardType, String IMSI, String SMSCNumber,String mobileNumber) {
		int ret;
		// 先写IMSI
		if (IMSI != null) {
			ret = writeIMSI(cardType, IMSI);
			if (ret != 0) {
				powerOffSIM();
				return ret;
			}
		}
		// 后写短信中心号码
		if (SMSCNumber != null) {
			ret = writeSMSCNumber(cardType, SMSCNumber);
			if (ret != 0) {
				powerOffSIM();
				return ret;
			}
		}
		
		// 再写手机号码
		if (mobileNumber != null) {
			ret = writeMobileNumber(cardType, mobileNumber);
			if (ret != 0) {
				powerOffSIM();
				return ret;
			}
		}

		powerOffSIM();
		return 0;
	}

	private int writeIMSI(int cardType, String IMSI) {
		try {
			Log.d(TAG, "写IMSI号.......begin");
			byte[] rcvBuff = new byte[1024];
			// 选择3F00
			if (!requestAndWait("选择3F00", selectMasterFileImsiCmd, rcvBuff, 3, "9F")) {
				return -5;
			}
			// 选择7F20
			if (!requestAndWait("选择7F20",selectGsmDirImsiCmd, rcvBuff, 3, "9F")) {
				return -5;
			}
			// 选择6F07
			if (!requestAndWait("选择6F07", selectImsiFileCmd, rcvBuff, 3, "9F")) {
				return -5;
			}
	
			// IMSI text is prefixed with "809" before packing. A 15-digit IMSI gives 18 digits,
			// which is the 9 bytes the 9-byte read compares against.
			String imsiBuff = "809" + IMSI;
	
			if (!requestAndWait("读取6F07", readImsiFileCmd, rcvBuff, 13, "9000")) {
				return -5;
			}
	
			swap4Bit(rcvBuff);
			String readIMSI = getASCIIFrmIntBytes(rcvBuff, 2, 9);
			// A record that does not start with eleven F's counts as already written. In that case
			// nothing is written; the result is 0 if it matches and -4 if it differs.
			if (!readIMSI.startsWith("FFFFFFFFFFF")) {
				if (readIMSI.equals(imsiBuff)) {
					Log.e(TAG, "写IMSI成功， 原IMSI已经存在，其IMSI=" + readIMSI);
					verifyIMSI(cardType, IMSI);
					return 0;
				}else {
					Log.e(TAG, "写IMSI失败， 原IMS存但不一致I，IMSI=" + readIMSI + " but writeIMSI=" + imsiBuff);
					verifyIMSI(cardType, IMSI);
					return -4;
				}
			}
	
			// Example: "809123456789012345" packs to 0x80 0x91 …, and swap4Bit makes 0x08 0x19 ….
			// Reading it back swaps again, so the hex text equals imsiBuff.
			byte[] aaa = getBytesByeString(imsiBuff);
			swap4Bit(aaa);
			System.arraycopy(aaa, 0, imsiWriteTemplateCmd, 7, aaa.length);
			System.arraycopy(aaa, 0, imsiWriteTemplateCmd, 16, aaa.length);
			requestAndWait("写6F07", imsiWriteTemplateCmd, rcvBuff, 3, "9000");
	
			// The read-back shows what the card now holds.
			if(!requestAndWait("读取6F07", readImsiFileCmd, rcvBuff, 13, "9000")) {
				Log.d(TAG, "写IMSI异常退出， READ 6F07 文件出错了, erro=" + getASCIIFrmBytes(rcvBuff, 0, 4));
				return -6;
			}
	
			swap4Bit(rcvBuff);
			readIMSI = getASCIIFrmIntBytes(rcvBuff, 2, 9);
			// verifyIMSI only logs its outcome, and its return value is not used, so the result
			// here comes from this read-back alone.
			if (readIMSI.equals(imsiBuff)) {
				Log.e(TAG, "写IMSI成功，其IMSI=" + readIMSI);
				verifyIMSI(cardType, IMSI);
				return 0;
			}else{
				Log.e(TAG, "写IMSI失败， 原IMS存在并且和要求不一致I，IMSI=" + readIMSI + "but writeIMSI=" + imsiBuff);
				verifyIMSI(cardType, IMSI);
				return -4;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -5;
		}
	}

	/**
	 * Selects the files again, reads the IMSI and logs whether it matches. It returns 0 whenever
	 * every command succeeds, even on a mismatch, and -6 otherwise.
	 */
	private int verifyIMSI(int cardType, String IMSI) {
		try {
			Log.d(TAG, " veify IMSI2.......begin");
			byte[] rcvBuff = new byte[1024];
			// 选择3F00
			if (!requestAndWait("选择3F00", selectMasterFileVerifyCmd, rcvBuff, 3,"9F")) {
				return -6;
			}
	
			// 选择7FF0
			if (!requestAndWait("选择7F20", selectGsmDirVerifyCmd, rcvBuff, 3,"9F")) {
				return -6;
			}
	
			// 取响应
			if (!requestAndWait("GetReponse", getResponseVerifyCmd, rcvBuff, 26,"9000")) {
				return -6;
			}
	
			// 选择6F07
			if (!requestAndWait("读取6F07", selectImsiFileVerifyCmd, rcvBuff, 3, "9F")) {
				return -6;
			}
	
			String imsiBuff = "809" + IMSI;
	
			if (!requestAndWait("读取6F07", readImsiFileVerifyCmd, rcvBuff, 13,"9000")) {
				Log.d(TAG, "检验IMSI2退出， READ 6F07 文件出错了, erro=" + getASCIIFrmBytes(rcvBuff, 0, 4));
				return -6;
			}
	
			swap4Bit(rcvBuff);
			String readIMSI = getASCIIFrmIntBytes(rcvBuff, 2, 9);
			if (!imsiBuff.equals(readIMSI)) {
				Log.d(TAG, "检验IMSI2退出， IMSI 检验失败, imis=" + readIMSI+ " writeIMSI=" + imsiBuff);
			}else {
				Log.d(TAG, "检验IMSI2完成， IMSI 检验成功, imis=" + readIMSI);
			}

			return 0;

		} catch (Exception e) {
			e.printStackTrace();

			return -6;
		}

	}

	/**
	 * Returns 0 when the read-back matches, -8 on a mismatch, and -7 for a failed select, a failed
	 * read or an exception.
	 */
	private int writeSMSCNumber(int cardType, String SMSCNumber) {
		try {
			Log.d(TAG, "写短信中心号码.......begin");
			byte[] rcvBuff = new byte[1024];
			// 选择3F00
			if (!requestAndWait("选择3F00", selectMasterFileSmscCmd, rcvBuff, 3, "9F")) {
				return -7;
			}
	
			// 选择7F10
			if (!requestAndWait("选择7F10", selectGsmDirSmscCmd, rcvBuff, 3, "9F")) {
				return -7;
			}
	
			// 选择6F42
			if (!requestAndWait("选择6F42", selectSmscFileCmd, rcvBuff, 3, "9F")) {
				return -7;
			}
			// 写短息中心号码
			byte[] aaa = getBytesByeString(SMSCNumber);
			swap4Bit(aaa);
			System.arraycopy(aaa, 0, writeSmscFileCmd, 34, aaa.length);
	
			// 更新结果不检查，以读回的号码为准
			if (!requestAndWait("更新6F42", writeSmscFileCmd, rcvBuff, 3, "9000")) {
				
			}
	
			// 读取短信中心号码
			if (!requestAndWait("读取6F42", readSmscFileCmd, rcvBuff, 44, "9000")) {
				return -7;
			}
	
			// 检验回来的短信中心号码
			byte[] bbb = new byte[aaa.length];
			// Offset 29 is record offset 27 plus the 2 bytes that come before data in a reply, the
			// same 2 the ICCID and IMSI reads skip.
			System.arraycopy(rcvBuff, 29, bbb, 0, bbb.length);
			swap4Bit(bbb);
			String tmpSMSC = getASCIIFrmIntBytes(bbb, 0, bbb.length);
			// Strips the one F nibble of padding, so "12345F" compares as "12345". An even-length
			// number has none to strip.
			if (tmpSMSC.endsWith("F")) {
				tmpSMSC = tmpSMSC.substring(0, tmpSMSC.length() - 1);
			}
	
			if (tmpSMSC.equals(SMSCNumber)) {
				Log.e(TAG, "写短信中心号成功，手机号码是" + tmpSMSC);
				return 0;
			}else{
				Log.e(TAG, "写短信中心号失败，SIM短信号" + tmpSMSC + " 但要求写入短信号是"+ SMSCNumber);
				return -8;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -7;
		}
	}

	
	/**
	 * Unlike writeSMSCNumber, a failed update returns -9 here. A read-back mismatch gives -10.
	 */
	private int writeMobileNumber(int cardType, String mobileNumber) {
		try {
			Log.d(TAG, "写手机号码.......begin");
			// 选择3F00
			if (!requestAndWait("选择3F00", selectMasterFileMobileCmd, rcvBuff, 3, "9F")) {
				return -9;
			}
	
			// 选择7F10
			if (!requestAndWait("选择7F10", selectGsmDirMobileCmd, rcvBuff, 3, "9F")) {
				return -9;
			}
	
			// 选择6F40
			if (!requestAndWait("选择6F40", selectMsisdnFileCmd, rcvBuff, 3, "9F")) {
				return -9;
			}
			// 写手机号码
			byte[] aaa = getBytesByeString(mobileNumber);
			swap4Bit(aaa);
			System.arraycopy(aaa, 0, writeMsisdnFileCmd, 23, aaa.length);
	
			if (!requestAndWait("更新6F40", writeMsisdnFileCmd, rcvBuff, 3, "9000")) {
				return -9;
			}

			// 读取手机号码
			if (!requestAndWait("选择7FE0", readMsisdnRecordCmd, rcvBuff, 32, "9000")) {
				return -9;
			}
	
			// 检验回来的手机号码
			byte[] bbb = new byte[aaa.length];
			// Offset 18 is record offset 16 (command offset 23 minus the 7-byte header) plus the 2
			// reply bytes before data.
			System.arraycopy(rcvBuff, 18, bbb, 0, bbb.length);
			swap4Bit(bbb);
			String tmpMobile = getASCIIFrmIntBytes(bbb, 0, bbb.length);
			if (tmpMobile.endsWith("F")) {
				tmpMobile = tmpMobile.substring(0, tmpMobile.length() - 1);
			}
	
			if (tmpMobile.equals(mobileNumber)) {
				Log.d(TAG, "写手机号码成功，手机号码是" + tmpMobile);
				return 0;
			}else{
				Log.d(TAG, "写手机号码失败，SIM中号码是" + tmpMobile + " 但要求写入的号码是"+ mobileNumber);
				return -10;
			}
	
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only through an exception.
		return -9;
	}

	// 发送数据，并验证反回结果
	public boolean requestAndWait(String sMemo, byte[] sendBuff, byte[] rcvBuff,
			int nRecvLen, String sVerifyResulData) throws Exception {
		boolean bRet;
		// Retries only when sendAndRecv returns nothing. A reply with the wrong status returns
		// false at once without retrying. After three empty tries it sleeps 100 ms and returns
		// false.
		for (int i = 0; i < 3; i ++) {
			int nHaveRcvLen = sendAndRecv(sMemo, i, sendBuff, rcvBuff, nRecvLen);
			if (nHaveRcvLen <= 0) {
				continue;
			}

			bRet = true;
			Log.d(TAG, "  rcv(" + nHaveRcvLen + "):" + getHexStrFrmBytes(rcvBuff, 0, nHaveRcvLen) + "ASC=" + getASCIIFrmBytes(rcvBuff, 0, nHaveRcvLen));
			// The two status bytes are the last two of the reply. With a 3-byte reply and "9F",
			// byte 1 is checked, for example "9F" from the hex text "9F16".
			if (nRecvLen != 0 && sVerifyResulData != null && !getASCIIFrmIntBytes(rcvBuff, (nHaveRcvLen-2), 2).startsWith(sVerifyResulData)) {
				Log.d(TAG, "  Result error" + sMemo + "(verify="
						+ sVerifyResulData + ") recv="
						+ getASCIIFrmIntBytes(rcvBuff, (nHaveRcvLen - 2), 2));
				bRet = false;
			}
			
			return bRet;
		}

		bRet = false;
		sleep(100);
		return bRet;
	}
	/**
	 * Another transport through the native library, passing this object. On an exception it drops
	 * the port and returns -1.
	 */
	public int sendAndRecv1111(String sMemo, int sendNum, byte[] sendBuff,
			byte[] rcvBuff, int nRecvLen) {
		int nRet = -1;
		try {
			nRet = ist_jni.sendAndRecv(this, sMemo, sendNum, sendBuff, rcvBuff, nRecvLen);
		} catch (Exception e) {
			Log.e(TAG, "  " + sMemo + "  recv data Exception " + e.toString());
			if (comPort != null) {
				comPort.CloseCommPort();
			}
			comPort = null;
		}
		return nRet;
	}

	// 返回成功接收的长度, 失败返回-1
	public int sendAndRecv(String sMemo, int sendNum, byte[] sendBuff,
			byte[] rcvBuff, int nRecvLen) {
		// Returns the reply length once it equals the first reply byte plus one. Example: first
		// byte 0x02 means a 3-byte reply. The result is -1 after an overrun, a read error, an
		// exception or three reads that stay short.
		int nHaveRcvLen = 0;
		byte[] readBuff = new byte[256];
		int a;
		int i;
		try {
			if (comPort == null) {
				sleep(500);
				this.InitComPort();
				sleep(500);
			}

			Log.d(TAG, "  " + sMemo + " send(" + sendNum + ", leng=" + sendBuff.length + "):"
					+ getHexStrFrmBytes(sendBuff, 0, sendBuff.length));
			comPort.sendBytes(sendBuff);
			// A command that expects no checked reply gets 1000 ms before the first read.
			if (nRecvLen == 0 ) {
				sleep(1000);
			} 

			for (i = 0; i < 3; i++) {
				a = comPort.readBytes(readBuff);
				if (a < 0) { /* 操作失败 */
					Log.e(TAG, sMemo + "recv data error(close commport) ret=:" + a );
					comPort.CloseCommPort();
					comPort = null;
					break;
				}

				// Chunks are appended in order. A chunk that would go past rcvBuff throws, and the
				// catch below drops the port.
				System.arraycopy(readBuff, 0, rcvBuff, nHaveRcvLen, a);
				nHaveRcvLen = nHaveRcvLen + a;

				if (nHaveRcvLen == (rcvBuff[0] + 1)) {
					comPort.CloseCommPort();
					comPort = null;
					return nHaveRcvLen;
				} else if (nHaveRcvLen > (rcvBuff[0] + 1)) {
				   	Log.e(TAG, sMemo + "recv Err nHaveRecvLen > rcvBuff[0] data="
				   			+ getHexStrFrmBytes(rcvBuff, 0, nHaveRcvLen));
					comPort.CloseCommPort();
					comPort = null;
					sleep(500);
					return -1;
				}

				sleep(500);
			}// for

		} catch (Exception e) {
			Log.e(TAG, "  " + sMemo + "  recv data Exception " + e.toString());
			if (comPort != null) {
				comPort.CloseCommPort();
			}
			comPort = null;
		}

		Log.e(TAG, sMemo + " rcv err(" + nHaveRcvLen + "/" + nRecvLen + " send):" + getHexStrFrmBytes(sendBuff, 0, sendBuff.length) + " rcv=" + getHexStrFrmBytes(rcvBuff, 0, nHaveRcvLen));
		return -1;
	}

	private void sleep(int millsecond) {
		try {
			Thread.sleep(millsecond);
		} catch (Exception e) {
		}

	}

	// 半字节交换
	private int swap4Bit(byte byteBuf[]) {
		int i;
		int a;

		// Swaps the two hex digits of each byte in place. Example: 0x98 (-104 + 256 = 152) gives
		// (8 << 4) + 9 = 0x89.
		for (i = 0; i < byteBuf.length; i++) {
			if (byteBuf[i] < 0) {
				a = byteBuf[i] + 256;
			} else {
				a = byteBuf[i];
			}

			byteBuf[i] = (byte) (((a & 0x0f) << 4) + (a >> 4));
		}
		return 0;
	}

	// 字节交换
	private int swap2Bytes(byte dataByte[], int begin, int nLen) {
		byte tmpByte;
		int i;
		int mMaxLen = (begin + nLen - 1);
		for (i = begin; i < mMaxLen; i += 2) {
			tmpByte = dataByte[i];
			dataByte[i] = dataByte[i + 1];
			dataByte[i + 1] = tmpByte;
		}

		return 0;
	}

	/**
	 * Each byte becomes a space and two lowercase hex digits. Example: {0x9F, 0x05} gives " 9f
	 * 05".
	 */
	public String getHexStrFrmBytes(byte[] buff, int begin, int nLen) {
		int i;
		String sRet = "";
	
		for (i = begin; i < begin + nLen; i++) {
		   	if (buff[i] < 0) {
				sRet = sRet + " " + Integer.toHexString(buff[i] + 256);
		    } else {
		    	if (buff[i] < 0x10) {
		    		sRet = sRet + " 0" + Integer.toHexString(buff[i]);
		    	} else {
		    		sRet = sRet + " " + Integer.toHexString(buff[i]);
		    	}
			}
		}

		return sRet;
	}

	/**
	 * Turns the raw bytes into text using the platform default charset, for logging and for the
	 * "error" check.
	 */
	private String getASCIIFrmBytes(byte[] buff, int begin, int nLen) {
		byte[] tmpBuff = new byte[nLen];
		System.arraycopy(buff, begin, tmpBuff, 0, nLen);
		String outStr = new String(tmpBuff);
		return outStr;
	}

	/**
	 * Each byte becomes two uppercase hex characters, high nibble first. Example: 0x9F gives "9F"
	 * and 0x0A gives "0A".
	 */
	private String getASCIIFrmIntBytes(byte[] buff, int begin, int nLen) {
		int i;
		byte[] tmpBuff = new byte[nLen];
		System.arraycopy(buff, begin, tmpBuff, 0, nLen);
		byte[] tmpBuffStr = new byte[nLen * 2];

		for (i = 0; i < nLen; i++) {
			int tmp;
			int tmp1;
			if (tmpBuff[i] < 0) {
				tmp = tmpBuff[i] + 256;
			} else {
				tmp = tmpBuff[i];
			}

			tmp1 = tmp >> 4;
			if (tmp1 <= 9) {
				tmpBuffStr[i * 2] = (byte) (0x30 + tmp1);
			} else {
				tmpBuffStr[i * 2] = (byte) (0x41 + tmp1 - 0X0A);
			}

			tmp1 = tmp & 0xF;
			if (tmp1 <= 9) {
				tmpBuffStr[i * 2 + 1] = (byte) (0x30 + tmp1);
			} else {
				tmpBuffStr[i * 2 + 1] = (byte) (0x41 + tmp1 - 0X0A);
			}
		}

		String outStr = new String(tmpBuffStr);
		return outStr;
	}

	/**
	 * Packs two hex digits per byte, and a trailing odd digit gets F as its low nibble. Example:
	 * "12345" gives three bytes: 0x12, 0x34 and 0x5F.
	 */
	public static byte[] getBytesByeString(String sMsg) {
		int i, nLen;
		nLen = sMsg.length() / 2;
		byte[] pmsg;
		if ((sMsg.length() % 2) == 1) {
			pmsg = new byte[nLen + 1];
		} else {
			pmsg = new byte[nLen];
		}

		for (i = 0; i < nLen; i++)
			pmsg[i] = Integer.decode("0x" + sMsg.substring(i * 2, i * 2 + 2))
					.byteValue();

		if ((sMsg.length() % 2) == 1) {
			pmsg[i] = Integer.decode("0x" + sMsg.substring(i * 2) + "F")
					.byteValue();
		}

		return pmsg;
	}

	/**
	 * Uses the private constructor directly rather than getInstance, so it reads with a separate
	 * object that still shares the static port.
	 */
	public static void main(String agrv[]) {
		RWSIMCard reader;

		reader = new RWSIMCard();
		reader.readICCID(1);

		System.out.print("读写卡结束.....!");
	}

	/**
	 * Returns false while comPort is null, which is the state after each completed exchange.
	 */
	public boolean isConnectedToDevice() {
		return comPort != null ? comPort.isConnectedToDevice() : false;
	}
}
