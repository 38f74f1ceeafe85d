/*
 * Drives a card reader over a serial port by sending framed command byte arrays and parsing framed
 * replies. These commands select a slot, power the card on and off, authenticate with master and
 * application keys, verify or change a PIN, read records and run the card's DES operation. Every
 * exchange passes through requestAndWait and then sendAndRecv, which opens the shared static port
 * on demand and closes it after each reply. Public operations usually patch selectSlotCmd to slot
 * 1 or 2, call checkMasterKey to reset the card and answer its challenge, then select files and
 * read. Replies land in the shared rcvBuff and command arrays are edited in place, so calls from
 * several threads at once would overwrite each other's data.
 */
package com.valratra.pub;

import android.util.Log;

public class psamRWCard {

	/**
	 * Single instance handed out by getInstance.
	 */
	private static psamRWCard rwsimcard = null;
	/**
	 * Shared by all callers; null means closed, InitComPort opens it and CloseComPort closes it
	 * and clears it back to null.
	 */
	private static CommPortDrive comPort = null;
	/**
	 * Keys kept so selectAppSysDataFile can repeat the whole authentication when readMiniSysData
	 * retries a failed read.
	 */
	private byte[] mMasterKey = null;
	private byte[] mAppKey = null;
	private String TAG = "psamRWCard";

	/**
	 * By the way the code edits these arrays, byte 0 holds the count of bytes that follow it, and
	 * in the longer commands byte 6 holds the data length with the data starting at byte 7. Byte 2
	 * of selectSlotCmd is overwritten with the slot number before each use.
	 */
	private byte[] selectSlotCmd = RWSIMCard.getBytesByeString("020101");
	private byte[] selectSlotAltCmd = RWSIMCard.getBytesByeString("020102");
	private byte[] powerOnResetCmd = RWSIMCard.getBytesByeString("020103");
	/**
	 * Byte 6 is overwritten in getDesData with the result length the card reports.
	 */
	private byte[] getDesResultCmd = RWSIMCard
			.getBytesByeString("060400C0000011");
	private byte[] selectMasterFileCmd = RWSIMCard
			.getBytesByeString("080400a40000023F00");
	private byte[] selectFile7F01Cmd = RWSIMCard
			.getBytesByeString("080400a40000027F01");
	private byte[] selectFile6F02Cmd = RWSIMCard
			.getBytesByeString("080400a40200026F02");
	private byte[] readCardNumberCmd = RWSIMCard
			.getBytesByeString("060400B000001A");

	private byte[] selectMasterFileKeyCmd = RWSIMCard
			.getBytesByeString("080400a40000023F00");
	private byte[] selectFile2F02Cmd = RWSIMCard
			.getBytesByeString("080400a40200022F02");
	private byte[] readRandomCmd = RWSIMCard
			.getBytesByeString("06040084000008");

	/**
	 * Bytes 7 to 14 are replaced by the encrypted challenge in checkMasterKey before sending;
	 * verifyCipherCmd gets the same treatment in checkAppKey.
	 */
	private byte[] verifyCcidCmd = RWSIMCard
			.getBytesByeString("0E040082000108C08AA4658EE59507");
	private byte[] selectDirectory7F02Cmd = RWSIMCard
			.getBytesByeString("080400a40000027F02");
	private byte[] selectFile6F10Cmd = RWSIMCard
			.getBytesByeString("080400a40200026F10");
	private byte[] verifyPinCmd = RWSIMCard
			.getBytesByeString("0C040020000006383838383838");
	private byte[] selectFile6F11Cmd = RWSIMCard
			.getBytesByeString("080400a40200026F11");
	/**
	 * Rebuilt by changePinCode as old PIN, a 0xFF separator, then the new PIN.
	 */
	private byte[] changePinCmd = RWSIMCard
			.getBytesByeString("1304805e01000D383838383838FF383838383838");

	private byte[] selectDirectory7F01Cmd = RWSIMCard
			.getBytesByeString("080400a40000027F01");
	private byte[] selectFile6F00Cmd = RWSIMCard
			.getBytesByeString("080400a40200026F00");
	private byte[] readRandomAppCmd = RWSIMCard
			.getBytesByeString("06040084000008");
	private byte[] verifyCipherCmd = RWSIMCard
			.getBytesByeString("0E040082000208C08AA4658EE59507");
	private byte[] selectFile6F01Cmd = RWSIMCard
			.getBytesByeString("080400a40200026F01");
	/**
	 * readOneRecord patches byte 4 with the record index and byte 6 with the length before each
	 * read.
	 */
	private byte[] readRecordCmd = RWSIMCard
			.getBytesByeString("060400B2000411");

	/**
	 * getDesData copies up to 8 input bytes into bytes 7 to 14 and patches the length and
	 * continuation bytes for each block.
	 */
	private byte[] desEncryptCmd = RWSIMCard
			.getBytesByeString("060480FA0000080000000000000000");
	private byte[] powerOffCmd = RWSIMCard.getBytesByeString("020104");
	
	/**
	 * These three commands are used only by readXJSIMCardId.
	 */
	private byte[] selectMasterFileAltCmd = RWSIMCard.getBytesByeString("0804A0a40000023F00");
	private byte[] selectFile2F02AltCmd   = RWSIMCard.getBytesByeString("0804A0a40000022F02");
	private byte[] readFileAltCmd = RWSIMCard.getBytesByeString("0604A0B0000008");


	/**
	 * Reply buffer shared by every exchange; byte 0 is the count of bytes that follow it. Each
	 * command overwrites it, so data must be copied out before the next request.
	 */
	private byte[] rcvBuff = new byte[128];
	/**
	 * PIN last accepted by checkPinCode or changePinCode. The caller's array is stored as is, and
	 * readMiniSysData needs it to be non-null. It is cleared when the PIN check in
	 * readSvcAgentData fails.
	 */
	private byte[] pinCodeBak = null;
	private int pinCodeLenBak = 0;
	/**
	 * Eight bytes taken from the ID file reply by readPsamCardId; while null, readSvcAgentData
	 * reads the ID again.
	 */
	private byte[] validate = null;
	/**
	 * Sixteen ID bytes followed by a zero at index 16.
	 */
	private byte[] psamCardId = new byte[17];

	byte[] MasterKeyData = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00 };
	byte[] AppKeyData = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00 };

	private psamRWCard() {
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static psamRWCard getInstance() {
		if (rwsimcard == null) {
			rwsimcard = new psamRWCard();
		}
		return rwsimcard;
	}

	/**
	 * Opens the port only when none is open and returns 0 when a port object exists.
	 */
	private int InitComPort() {
		int ret = 0;
		if (comPort == null) {
			String file_name = "tty2";
			comPort = new CommPortDrive(file_name, 9600, 8, 1);
			if (comPort == null) {
				System.out.print("initComPort error!!!!");
				return -1;
			}
		}
		return ret;
	}

	/**
	 * Always returns 0; the next InitComPort opens a fresh port.
	 */
	private int CloseComPort() {

		if (comPort != null) {
			comPort.CloseCommPort();
			comPort = null;
		}
		return 0;
	}
	
    /**
     * Returns the 8 bytes at reply offset 2 as 16 uppercase hex characters. On failure it returns
     * "-1" (port), "-2" (slot or reset), "-3" (either select) or "-4" (read). If an exception is
     * thrown before a branch sets ret, the caller gets "111". A reset counts as failed when its
     * reply length byte is below 5. selectSlotCmd is not patched here, so the slot set by the last
     * caller applies.
     */
    public String readXJSIMCardId(int cardType){
    	String ret ="111";
    	if (InitComPort() == -1) {
			return "-1";
		}
    	try {

			// 0.选择SIM卡座
			if (!requestAndWait("选择卡座", selectSlotCmd, rcvBuff, 2,
					"01")) {
				Log.e(TAG, "readPsamCardId, 选择卡座 ");
				ret = "-2";
			// 1.SIM卡冷上电
			}else 	if ( (!requestAndWait("上电复位", powerOnResetCmd, rcvBuff, 0,
					 null)) || rcvBuff[0] < 5) {
				Log.e(TAG, "readPsamCardId SIM卡上电复位出错 ");
				powerOffSIM();
				ret = "-2";

			// 3.选择MF
			}else  if (!requestAndWait("选择3F00", selectMasterFileAltCmd, rcvBuff, 3,
					"9F")) {
				powerOffSIM();
				Log.e(TAG, "readPsamCardId 选择文件出错11");
				ret = "-3";
				
			// 2.Select File
		    }else if (!requestAndWait("选择3F00", selectFile2F02AltCmd, rcvBuff, 3,
					"9F")) {
				powerOffSIM();
				Log.e(TAG, "readPsamCardId 选择文件出错11");
				ret = "-3";

			// 4.读取2F02文件的卡号
			} else if (!requestAndWait("选择2F02", readFileAltCmd,
					rcvBuff, 12, "9000")) {
				powerOffSIM();
				Log.e(TAG, "readPsamCardId 选择文件出错22");
				ret = "-4";
			
				
		   } else { //解析02文件的卡号信息
			   // For example, reply bytes 0x12 0xAB at offsets 2 and 3 begin the result with
			   // "12AB".
			   String psamid = getASCIIFrmIntBytes(rcvBuff, 2, 8);
			   Log.e(TAG, "readPsamCardId(): XJSIMCardId="+psamid);
			   ret=psamid;
			   powerOffSIM();
		   } 
		} catch (Exception e) {

		}
    	return ret;
    }

	/**
	 * Resets the card in the chosen slot, walks the selects to the ID file and reads it. It
	 * returns 1 on success, -99 if the port cannot open, -2 for slot or reset, -3 to -6 for each
	 * later step, and -100 on any exception. An exception includes a null or too short date array.
	 * Every path after a successful slot select powers the card off.
	 */
	public byte readPsamCardId(byte cardno, byte[] card_key, byte[] psamCardId,
			byte[] date) {
		int ret = 0;
		// Any value other than 2 selects slot 1.
		if (cardno == 2)
			selectSlotCmd[2] = cardno;
		else
			selectSlotCmd[2] = 1;
		if (InitComPort() == -1) {
			return -99;
		}
		try {

			// 0.选择SIM卡座
			if (!requestAndWait("选择卡座", selectSlotCmd, rcvBuff, 2,
					"01")) {
				Log.e(TAG, "readPsamCardId, 选择卡座 ");
				ret = -2;
			// 1.SIM卡冷上电
			}else 	if ( (!requestAndWait("上电复位", powerOnResetCmd, rcvBuff, 0,
					 null)) || rcvBuff[0] < 5) {
				Log.e(TAG, "readPsamCardId SIM卡上电复位出错 ");
				powerOffSIM();
				ret = -2;

			// 3.选择MF
			}else  if (!requestAndWait("选择3F00", selectMasterFileCmd, rcvBuff, 23,
					"9000")) {
				powerOffSIM();
				Log.e(TAG, "readPsamCardId 选择文件出错11");
				ret = -3;
				
			// 2.选择7F01
			}else if (!requestAndWait("选择7F01", selectFile7F01Cmd, rcvBuff, 14,
					"9F")) {
				powerOffSIM();
				Log.e(TAG, "readPsamCardId 选择文件出错22");
				ret = -4;

			// 4.Select Card Number file 6F02
			} else if (!requestAndWait("选择6F02", selectFile6F02Cmd, rcvBuff, 12,
					"9F")) {
				powerOffSIM();
				Log.e(TAG, "readPsamCardId 选择文件出错33");
				ret = -5;
				//5.读取6F02文件的卡号信息
			} else if (!requestAndWait("读取卡号", readCardNumberCmd, rcvBuff, 30,
					"9000")) {
				powerOffSIM();
				Log.e(TAG, "readPsamCardId 读取二进制文件出错44");
				ret = -6;
		   } else { //解析02文件的卡号信息
			   // The ID copy is clamped to the caller's array; the cached field takes the same len
			   // bytes.
			   int len = 16;
			   if (psamCardId.length < 16)
					len = psamCardId.length;
			   
				System.arraycopy(rcvBuff, 3, psamCardId, 0, len);
				System.arraycopy(rcvBuff, 3, this.psamCardId, 0, len);
				this.psamCardId[16] = 0;
				validate = new byte[8];
				// validate and date both need 8 bytes starting at reply offset 20.
				System.arraycopy(rcvBuff, 20, validate, 0, 8);
				System.arraycopy(rcvBuff, 20, date, 0, 8);
				ret = 1;
				powerOffSIM();
		   } 
		} catch (Exception e) {
			e.printStackTrace();
			return -100;
		}
		return (byte) ret;
	}

	/**
	 * Authenticates through selectAppSysDataFile and reads records 1 to 17 of the selected file
	 * into psamData. Then, if a PIN has been saved, it verifies that PIN and reads the service
	 * data. It returns -99 if authentication fails, -3 when the type or backup master IP record is
	 * missing, -2 when a retry fails and -1 with no saved PIN. Otherwise it returns
	 * readSvcAgentData's value. An exception returns whatever ret held at that point.
	 */
	public byte readMiniSysData(psamCardData psamData, byte nCardNo,
			byte[] masterKey, byte[] appKey) {

		int ret = 0;
		mMasterKey = masterKey;
		mAppKey = appKey;

		if (nCardNo == 2)
			selectSlotCmd[2] = nCardNo;
		else
			selectSlotCmd[2] = 1;

		// On success the card stays powered, authenticated and positioned on the data file, which
		// every readOneRecord below depends on.
		ret = selectAppSysDataFile();
		if (ret != 0) {
			return -99;
		}
		ret = 1;
		try {

			//读取TYPE
			byte[] type_mini = readOneRecord(1, 1);
			if (type_mini == null) {
				return -3;
			}
			psamData.type = type_mini[0];

			//读取APN用户和密码
			byte[] APN_USER_mini = readOneRecord(3, 90);
			if (APN_USER_mini == null) {
				Thread.sleep(1000);
				ret = selectAppSysDataFile();
				if (ret != 0) {
					powerOffSIM();
					return -2;
				}
				APN_USER_mini = readOneRecord(3, 90);
				if (APN_USER_mini == null) {
					powerOffSIM();
					return -2;
				}
			}
			
			// Each field gets 30 copied bytes in a 31-byte array, leaving a zero at the end.
			psamData.apn = new byte[31];
			psamData.user = new byte[31];
			psamData.password = new byte[31];
			if(APN_USER_mini!= null){
				String aaa = new String(APN_USER_mini);
				System.out.println("aaa:"+aaa);
				System.arraycopy(APN_USER_mini, 0, psamData.apn, 0,30);
				System.arraycopy(APN_USER_mini, 30, psamData.user, 0,30);
				System.arraycopy(APN_USER_mini, 60, psamData.password, 0,30);
			}
            
			
			//读取SMSC
			byte[] SMSC_mini = readOneRecord(4, 40);
			if (SMSC_mini == null) {
				Thread.sleep(1000);
				ret = selectAppSysDataFile();
				if (ret != 0) {
					powerOffSIM();
					return -2;
				}
				SMSC_mini = readOneRecord(4, 40);
				if (SMSC_mini == null) {
					powerOffSIM();
					return -2;
				}
			}
			// The 40-byte record is split into two 20-byte halves. SMSC and FSK_tel receive the
			// same first half, and the backups receive the second.
			psamData.SMSC = new byte[21];
			psamData.SMSC_bak = new byte[21];
			if(SMSC_mini!= null){
				String aaa1 = new String(SMSC_mini);
				System.out.println("aaa1:"+aaa1);
				System.arraycopy(SMSC_mini, 0, psamData.SMSC, 0,20);
				System.arraycopy(SMSC_mini, 20, psamData.SMSC_bak, 0,20);
				psamData.FSK_tel = new byte[21];
				psamData.FSK_tel_bak = new byte[21];
				System.arraycopy(SMSC_mini, 0, psamData.FSK_tel, 0,20);
				System.arraycopy(SMSC_mini, 20, psamData.FSK_tel_bak, 0,20);
			}
			
			//主IP 
			byte[] etc_null = null;
			// The master IP gets one retry but may stay null without ending the method.
			psamData.master_ip = readOneRecord(5, 4);
			if (psamData.master_ip == null) {
				Thread.sleep(1000);
				ret = selectAppSysDataFile();
				if (ret == 0) {
					psamData.master_ip = readOneRecord(5, 4);
				}
			}
			//主GRPS发送端口
			etc_null = readOneRecord(6, 2);
			if (etc_null != null){
			// Ports are little-endian, low byte first: bytes 0x50, 0x1F give 0x1F*256 + 0x50 =
			// 8016. Masking the low byte keeps it unsigned, and the short cast keeps the 16 bits.
			psamData.master_sendport = (short) (etc_null[1] * 256 + (etc_null[0] & 0xFF));
			}
			//主GRPS接收端口
			etc_null = readOneRecord(7, 2);
			if (etc_null != null){
			psamData.master_recvport = (short) (etc_null[1] * 256 + (etc_null[0] & 0xFF));
			}
			// Of the records after 3 and 4, only the backup master IP is required; missing port
			// records leave their fields untouched.
			psamData.master_ip_bak = readOneRecord(8, 4);
			if (psamData.master_ip_bak == null) {
				return -3;
			}
			etc_null = readOneRecord(9, 2);
			if (etc_null != null){
			psamData.master_sendport_bak = (short) (etc_null[1] * 256 + (etc_null[0] & 0xFF));
			}
			etc_null = readOneRecord(10, 2);
			if (etc_null != null){
			psamData.master_recvport_bak = (short) (etc_null[1] * 256 + (etc_null[0] & 0xFF));
			}
			psamData.upgrade_ip = readOneRecord(11, 4);
			etc_null = readOneRecord(12, 2);
			if (etc_null != null){
			psamData.upgrade_sendport = (short) (etc_null[1] * 256 + (etc_null[0] & 0xFF));
			}
			etc_null = readOneRecord(13, 2);
			if (etc_null != null){
			psamData.upgrade_recvport = (short) (etc_null[1] * 256 + (etc_null[0] & 0xFF));
			}
			psamData.upgrade_ipbak = readOneRecord(14, 4);
			etc_null = readOneRecord(15, 2);
			if (etc_null != null){
			psamData.upgrade_sendport_bak = (short) (etc_null[1] * 256 + (etc_null[0] & 0xFF));
			}
			etc_null = readOneRecord(16, 2);
			if (etc_null != null){
			psamData.upgrade_recvport_bak = (short) (etc_null[1] * 256 + (etc_null[0] & 0xFF));
			}
			psamData.binding_no = readOneRecord(17, 20);

			if (pinCodeBak == null) {
				return -1;
			}

			// checkPinCode runs master authentication again, which resets the card before the PIN
			// check.
			ret = readSvcAgentData(masterKey, pinCodeBak,
					(byte) pinCodeLenBak, psamData, nCardNo);

		} catch (Exception e) {
		}

		return (byte) ret;
	}

	/**
	 * Verifies the PIN, selects the service directory and file, then reads records that alternate
	 * between a length byte and data of that length. It returns 1 on success, -1 if the PIN fails
	 * (clearing pinCodeBak), -3 if selection or record 1 fails, and 0 on any exception. An
	 * exception includes a missing length record, whose null array is then dereferenced. The card
	 * is not powered off on success.
	 */
	private int readSvcAgentData(byte[] masterKey, byte[] pinCode,
			byte pinLen, psamCardData psamCard, byte cardno) {
		int ret = 0;
		byte[] leave_Time = new byte[2];
		ret = checkPinCode(pinCode, pinLen, leave_Time, cardno, masterKey);
		if (ret != 1) {
			ret = -1;
			pinCodeBak = null;
			powerOffSIM();
			return ret;
		}
		try {
			if (!requestAndWait("选中6F01", selectDirectory7F02Cmd, rcvBuff, 20,
					"9000")) {
				powerOffSIM();
				return -3;
			}
			if (!requestAndWait("选中6F01", selectFile6F11Cmd, rcvBuff, 20,
					"9000")) {
				powerOffSIM();
				return -3;
			}
			// Record 1 gives the length used to read record 2.
			byte[] tempByte = readOneRecord(1, 1);
			if (tempByte == null) {
				return -3;
			}
			// 1.SERVICE PROVIDER ID
			psamCard.service_id = readOneRecord(2, (int) tempByte[0]);
			if (psamCard.service_id == null) {
				// A missing record is replaced by a zero-filled array so later code never sees
				// null.
				psamCard.service_id = new byte[16];
			}
			// 2.SERVICE PROVIDER ADDR LEN (unused, address is read with a fixed length)
			readOneRecord(3, 1);
			// 3.SERVICE PROVIDER ADDR
			psamCard.service_addr = readOneRecord(4, 8);
			if (psamCard.service_addr == null) {
				psamCard.service_addr = new byte[256];
			}
			// The last byte is forced to 0 even on real data, so the final character read from the
			// card is dropped.
			psamCard.service_addr[psamCard.service_addr.length - 1] = 0;
			// 4.AGENT NAME LEN
			tempByte = readOneRecord(5, 1);
			// 5.AGENT NAME
			psamCard.agent_name = readOneRecord(6, (int) tempByte[0]);
			if (psamCard.agent_name == null) {
				psamCard.agent_name = new byte[31];
			}
			psamCard.agent_name[psamCard.agent_name.length - 1] = 0;

			// 6.SERVICE PROVIDER NAME LEN
			tempByte = readOneRecord(7, 1);
			// 7.SERVICE PROVIDER NAME
			psamCard.service_name = readOneRecord(8, (int) tempByte[0]);
			if (psamCard.service_name == null) {
				psamCard.service_name = new byte[51];
			}
			psamCard.service_name[psamCard.service_name.length - 1] = 0;

			// 8.SERVICE PROVIDER TEL LEN
			tempByte = readOneRecord(9, 1);
			// 9.SERVICE PROVIDER TEL
			psamCard.service_tel = readOneRecord(10, (int) tempByte[0]);
			if (psamCard.service_tel == null) {
				psamCard.service_tel = new byte[21];
			}
			psamCard.service_tel[psamCard.service_tel.length - 1] = 0;
			// Without a cached ID, the ID is read now, which resets the card again. Its result
			// goes into ret, but the method still returns 1.
			if (validate == null) {
				psamCard.psam_id = new byte[17];
				psamCard.date = new byte[8];
				ret = readPsamCardId(cardno, null, psamCard.psam_id,
						psamCard.date);
				psamCard.psam_id[16] = 0;
			} else {
				// Shares the cached array itself, so later reads change what psamCard holds.
				psamCard.psam_id = psamCardId;
			}

			// After a successful readPsamCardId above, validate is set, so the cached date
			// replaces the array that call filled.
			if (validate != null) {
				psamCard.date = validate;
			} else {
				psamCard.date = new byte[8];
			}
			// The remaining fields are zero-filled placeholders with fixed sizes.
			psamCard.version = new byte[2];
			psamCard.modify_date = new byte[7];
			psamCard.modify_name = new byte[10];
			psamCard.modify_txt = new byte[20];

			psamCard.user = new byte[21];
			psamCard.user_addr = new byte[256];
			psamCard.user_addr[0] = 0;
			psamCard.user_tel = new byte[21];
			
			System.out.print("readSvcAgentData() get Success!");
		} catch (Exception e) {
			return 0;
		}
		return 1;
	}

	/**
	 * Wraps a raw command with a length byte (APDUDataLen + 1) and a 4. It sends it without
	 * selecting a slot or resetting, so it acts on whatever card state earlier calls left. The
	 * expected reply size comes from tempTx[6], the fifth command byte, plus 2. A command shorter
	 * than 5 bytes makes that index throw, and the method returns -99. It returns 1 on success and
	 * -1 when the exchange fails or the reply length byte is below 1.
	 */
	public byte getPsamApdu(byte[] APDUData, byte APDUDataLen, byte nCardNo,
			byte[] outAck, byte[] outAckLen) {

		int ret = -99;
		byte[] tempTx = new byte[APDUDataLen + 2];
		tempTx[0] = (byte) (APDUDataLen + 1);
		tempTx[1] = 4;
		System.arraycopy(APDUData, 0, tempTx, 2, APDUDataLen);
		try {
			if (!requestAndWait("sendAPDU", tempTx, rcvBuff,
					tempTx[6] + 2, "9000") || rcvBuff[0] < 1) {
				return -1;
			}
			int lenMin = tempTx[6];
			if (lenMin > outAck.length) {
				lenMin = outAck.length;
			}

			// Three reply shapes. With expected length 8, a length byte of 9 means 8 data bytes
			// from index 1. A length byte of 12 means 10 bytes from index 2, including the two
			// status bytes. Any other length copies 10 bytes from index 1.
			if (rcvBuff[0] == lenMin + 1) {
				System.arraycopy(rcvBuff, 1, outAck, 0, lenMin);
				outAckLen[0] = (byte) lenMin;
			}

			else if (rcvBuff[0] == lenMin + 4) {
				System.arraycopy(rcvBuff, 2, outAck, 0, lenMin + 2);
				outAckLen[0] = (byte) (lenMin + 2);
			} else {
				System.arraycopy(rcvBuff, 1, outAck, 0, lenMin + 2);
				outAckLen[0] = (byte) (lenMin + 2);
			}
			ret = 1;
		} catch (Exception e) {
		}

		return (byte) ret;
	}

	/**
	 * Resets slot 1 and then slot 2, flagging a slot whose reset fails or whose reply length byte
	 * is 5 or less. It returns 3 when both are flagged, 1 or 2 when only that slot is, and 0 when
	 * neither is or on an exception. It returns -1 if the port cannot open. selectSlotCmd is left
	 * on slot 2.
	 */
	public byte psam_Detect() {
		int ret = -1;
		int count1 = 0;
		int count2 = 0;
		if (InitComPort() == -1) {
			return (byte) ret;
		}
		try {
			selectSlotCmd[2] = 1;
			if (!requestAndWait("选择卡座", selectSlotCmd, rcvBuff, 2, "01")) {
				Log.e(TAG, "checkMasterKey, 选择卡座 ");
			}
			if ((!requestAndWait("上电复位", powerOnResetCmd, rcvBuff, 0, null))
					|| rcvBuff[0] <= 5) {
				count1 = 1;
				powerOffSIM();
			}

			selectSlotCmd[2] = 2;
			if (!requestAndWait("选择卡座", selectSlotCmd, rcvBuff, 2, "01")) {
				Log.e(TAG, "checkMasterKey, 选择卡座 ");
			}
			if ((!requestAndWait("上电复位", powerOnResetCmd, rcvBuff, 0, null))
					|| rcvBuff[0] <= 5) {
				count2 = 1;
				powerOffSIM();
			}
			CloseComPort();

			if (count2 == 1 && count1 == 1) {

				return 3;
			} else if (count1 == 1)
				return 1;
			else if (count2 == 1)
				return 2;
		} catch (Exception e1) {
		}
		ret = 0;
		return (byte) ret;
	}

	/**
	 * Copies nInLen input bytes and authenticates on the chosen slot, then selects the files and
	 * sends the init command. Data is then fed in blocks of up to 8 bytes. Results are gathered in
	 * up to 64 pieces and concatenated into outData. It returns 1, -1 on master key failure, or -2
	 * to -6 for each later step. Exceptions during setup or any block are swallowed and processing
	 * continues.
	 */
	public byte getDesData(byte[] inputD, byte nInLen, byte nCardNo,
			byte[] masterKey, byte nDesType, byte[] outData) {
		int i = 0;
		int lastLen = 0;
		int usedLen = 0;
		int desLen = 8;
		int ret = 0;
		int haveEncryptNum = 0;
		byte[] inputData = new byte[nInLen];
		int getEncryptTotalLen = 0;
		int outTotalLen = 0;
		byte[][] tmpDataArray = new byte[64][];

		System.arraycopy(inputD, 0, inputData, 0, nInLen);

		if (nCardNo == 2)
			selectSlotCmd[2] = nCardNo;
		else
			selectSlotCmd[2] = 1;

		mMasterKey = masterKey;

		ret = checkMasterKey(masterKey);
		if (ret != 0) {
			powerOffSIM();
			return -1;
		}
		byte[] initDESb = RWSIMCard.getBytesByeString("0604801A070300");
		switch (nDesType) {
		case 0:
			initDESb[5] = 0x03;
			break;
		case 1:
			initDESb[5] = 0x03;
			break;
		case 2:
		case 3:
			break;
		default:
			initDESb[5] = 0x03;
			break;
		}

		try {

			if (!requestAndWait("选择7F01", selectDirectory7F01Cmd, rcvBuff, 20,
					"9000")) {
				powerOffSIM();
				return -2;
			}
			if (!requestAndWait("选择6F00", selectFile6F00Cmd, rcvBuff, 20,
					"9000")) {
				powerOffSIM();
				return -3;
			}

			if (!requestAndWait("初始DES", initDESb, rcvBuff, 3, "9000")) {
				powerOffSIM();
				return -4;
			}
		} catch (Exception e) {
		}

		// For 20 input bytes the blocks are 8, 8 and 4. Byte 4 is 2 on the first two and 0 on the
		// last. Byte 6 holds the block length, and byte 0 is that plus 6, so 14 for a full block
		// and 10 for the last.
		while (true) {
			if (usedLen >= inputData.length)
				break;
			lastLen = inputData.length - usedLen;
			if (lastLen > desLen)
				lastLen = desLen;
			System.arraycopy(inputData, usedLen, desEncryptCmd, 7, lastLen);
			usedLen += lastLen;

			desEncryptCmd[6] = (byte) (lastLen);
			desEncryptCmd[0] = (byte) (desEncryptCmd[6] + 6);

			if (usedLen >= inputData.length)
				desEncryptCmd[4] = 0;
			else
				desEncryptCmd[4] = 2;
			desEncryptCmd[5] = 0;
			try {
				if (!requestAndWait("DES加密", desEncryptCmd, rcvBuff, 3, "9000")) {
					powerOffSIM();
					return -5;
				}

				// The 3-byte reply is a length byte and two status bytes. When the first status
				// byte is 0x61, the low nibble of the second gives the result length to fetch, so
				// at most 15 bytes per block.
				if (rcvBuff[1] == 0x61) {
					getDesResultCmd[6] = (byte) (rcvBuff[2] & 0xF);
					tmpDataArray[haveEncryptNum] = new byte[getDesResultCmd[6]];
					if (!requestAndWait("取加密", getDesResultCmd, rcvBuff,
							getDesResultCmd[6] + 4, "9000")) {
						powerOffSIM();
						return -6;
					}
					System.arraycopy(rcvBuff, 2,
							tmpDataArray[haveEncryptNum], 0,
							getDesResultCmd[6]);
					haveEncryptNum++;
					outTotalLen += getDesResultCmd[6];
				}
			} catch (Exception e) {
			}

		}
		// Pieces are copied in order until outData is full. For example, with outData of 16 bytes
		// and three 8-byte pieces, the first two fill it, the third copies nothing and the loop
		// stops.
		getEncryptTotalLen = 0;
		for (i = 0; i < haveEncryptNum; i++) {
			if (tmpDataArray[i].length + getEncryptTotalLen > outData.length) {
				System.arraycopy(tmpDataArray[i], 0, outData,
						getEncryptTotalLen, outData.length
								- getEncryptTotalLen);
				break;
			} else {
				System.arraycopy(tmpDataArray[i], 0, outData,
						getEncryptTotalLen, tmpDataArray[i].length);
				getEncryptTotalLen += tmpDataArray[i].length;
			}

		}

		Log.d(TAG, " getDes(): inputData="
				+ getASCIIFrmIntBytes(inputData, 0, inputData.length));
		Log.d(TAG, " getDes():outputData="
				+ getASCIIFrmIntBytes(outData, 0, outData.length));
		return 1;
	}

	/**
	 * Rejects null inputs with -100 and PIN lengths outside 2 to 6 with -99. It then authenticates
	 * (-1) and selects the PIN files (-3, -4) before sending the change. A 0x63 status writes the
	 * low nibble of the second status byte to leave_Time[0] and returns -1; other failures return
	 * -10. The card is powered off after the attempt either way.
	 */
	public byte changePinCode(byte[] OldPin, byte OldPinLen, byte[] NewPin,
			byte NewPinLen, byte[] leave_Time, byte cardno, byte[] masterKey) {

		int ret = 0;
		if (cardno == 2)
			selectSlotCmd[2] = cardno;
		else
			selectSlotCmd[2] = 1;
		if (masterKey == null || OldPin == null || NewPin == null) {
			return -100;
		}
		if (OldPinLen > 6 || NewPinLen > 6 || OldPinLen < 2 || NewPinLen < 2) {
			return -99;
		}
		mMasterKey = masterKey;
		ret = checkMasterKey(masterKey);
		if (ret != 0) {
			powerOffSIM();
			return -1;
		}
		try {
			if (!requestAndWait("选择7F02", selectDirectory7F02Cmd, rcvBuff, 20,
					"9000")) {
				powerOffSIM();
				return -3;
			}
			if (!requestAndWait("选择6F10", selectFile6F10Cmd, rcvBuff, 14,
					"9000")) {
				powerOffSIM();
				return -4;
			}
			// With 6-digit PINs, byte 0 is 19 and byte 6 is 13. The old PIN fills bytes 7 to 12,
			// 0xFF goes at 13 and the new PIN fills 14 to 19.
			changePinCmd[0] = (byte) (OldPinLen + 6 + NewPinLen + 1);
			changePinCmd[6] = (byte) (OldPinLen + NewPinLen + 1);
			System.arraycopy(OldPin, 0, changePinCmd, 7, OldPinLen);
			changePinCmd[OldPinLen + 6 + 1] = (byte) 0xFF;
			System.arraycopy(NewPin, 0, changePinCmd, OldPinLen + 6 + 2,
					NewPinLen);

			if (!requestAndWait("修改Pin", changePinCmd, rcvBuff, 3, "9000")) {
				if (rcvBuff[1] == 0x63) {
					leave_Time[0] = (byte) (rcvBuff[2] & 0xF);
					ret = -1;
				} else {
					ret = -10;
				}
				powerOffSIM();
			} else {
				powerOffSIM();
				ret = 1;
				// Stores the caller's array, so later edits to it change the PIN that
				// readMiniSysData uses.
				pinCodeBak = NewPin;
				pinCodeLenBak = NewPinLen;
			}
		} catch (Exception e) {
			ret = -100;
			e.printStackTrace();
		}
		return (byte) ret;
	}

	/**
	 * Returns 1 on success and -1 on a 0x63 status, with the low nibble of the second status byte
	 * written to leave_Time[0]. It returns -99 for null inputs, -98 for key or 6F10 selection
	 * failure, -97 for 7F02 selection or other statuses, and -88 on an exception. On success the
	 * card is left powered with the file selected, which readSvcAgentData relies on.
	 */
	public byte checkPinCode(byte[] PinCode, byte PinLen, byte[] leave_Time,
			byte cardno, byte[] masterKey) {

		int ret = 0;
		if (masterKey == null || PinCode == null) {
			return -99;
		}
		if (cardno == 2)
			selectSlotCmd[2] = cardno;
		else
			selectSlotCmd[2] = 1;

		mMasterKey = masterKey;
		ret = checkMasterKey(masterKey);
		if (ret != 0) {
			powerOffSIM();
			return -98;
		}
		try {
			if (!requestAndWait("选择7F02", selectDirectory7F02Cmd, rcvBuff, 20,
					"9000")) {
				powerOffSIM();
				return -97;
			}
			if (!requestAndWait("选择6F10", selectFile6F10Cmd, rcvBuff, 14,
					"9000")) {
				powerOffSIM();
				return -98;
			}

			if (PinLen > 6) {
				PinLen = 6;
			}

			// For a 4-byte PIN, byte 0 becomes 10 and byte 6 becomes 4, with the PIN at bytes 7 to
			// 10. PINs longer than 6 are cut to 6 above.
			verifyPinCmd[0] = (byte) (PinLen + 6);
			verifyPinCmd[6] = PinLen;
			System.arraycopy(PinCode, 0, verifyPinCmd, 7, PinLen);

			if (!requestAndWait("PIN验证", verifyPinCmd, rcvBuff, 3, "9000")) {
				if (rcvBuff[1] == 0x63) {
					leave_Time[0] = (byte) (rcvBuff[2] & 0xF);
					ret = -1;
				} else {
					ret = -97;
				}
				powerOffSIM();
			} else {
				ret = 1;
				pinCodeBak = PinCode;
				pinCodeLenBak = PinLen;
			}
		} catch (Exception e) {
			ret = -88;
			e.printStackTrace();
		}
		return (byte) ret;
	}

	/**
	 * Selects the slot and resets the card, trying each up to five times with 1.5-second pauses.
	 * It then selects the two files, expecting a status starting 0x9F. Next it reads an 8-byte
	 * challenge from reply offset 2, encrypts it with DesUtil under the given key and sends the
	 * result back. It returns 0 on success (unlike the 1 used by public methods), -1 to -5 per
	 * step and -9 on an exception, and leaves the card powered and authenticated on success.
	 */
	private int checkMasterKey(byte[] MasterKeyData) {

		int ret = 0;
		int pos = 0;
		byte[] tmp1, tmp2;

		if (InitComPort() == -1) {
			return -1;
		}

		try {
			while (pos < 5 && !requestAndWait("选择卡座", selectSlotCmd, rcvBuff, 2,
					"01")) {
				CloseComPort();
				Thread.sleep(1500);
				pos++;
			}
			if (pos >= 5) {
				Log.e(TAG, "checkMasterKey, 选择卡座出错 ");
				return -2;
			}
			pos = 0;
			// Here a reset counts only if the reply length byte exceeds 5.
			while (pos < 5
					&& (!requestAndWait("上电复位", powerOnResetCmd, rcvBuff, 0,
							null) || rcvBuff[0] <= 5)) {
				powerOffSIM();
				CloseComPort();
				Thread.sleep(1500);
				pos++;
			}
			if (pos >= 5) {
				Log.e(TAG, "checkMasterKey SIM卡上电复位出错 ");
				return -3;
			}

			if (!requestAndWait("选择3F00", selectMasterFileKeyCmd, rcvBuff, 23,
					"9F")) {
				powerOffSIM();
				return -3;
			}
			if (!requestAndWait("选择2F02", selectFile2F02Cmd, rcvBuff, 14, "9F")) {
				powerOffSIM();
				return -3;
			}
			if (!requestAndWait("读随机数", readRandomCmd, rcvBuff, 12, "9000")) {
				powerOffSIM();
				return -4;
			}
			tmp1 = new byte[8];
			System.arraycopy(rcvBuff, 2, tmp1, 0, 8);
			tmp2 = new DesUtil(MasterKeyData).DesEncrypt(tmp1, 1);
			System.arraycopy(tmp2, 0, verifyCcidCmd, 7, 8);
			if (!requestAndWait("读取CCID", verifyCcidCmd, rcvBuff, 3, "9000")) {
				powerOffSIM();
				return -5;
			}
		} catch (Exception e) {
			ret = -9;
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Does no slot select or reset, so checkMasterKey must succeed first. It repeats the challenge
	 * flow with the application key inside directory 7F01 and returns 0, -1 if the port cannot
	 * open, -3 on any step failure, or -2 on an exception.
	 */
	private int checkAppKey(byte[] AppKeyData) {

		int ret = 0;
		byte[] tmp1, tmp2;

		if (InitComPort() == -1) {
			ret = -1;
			return ret;
		}

		try {
			if (!requestAndWait("选择7F01", selectDirectory7F01Cmd, rcvBuff, 23,
					"9000")) {
				powerOffSIM();
				return -3;
			}
			if (!requestAndWait("选择6F00", selectFile6F00Cmd, rcvBuff, 14,
					"9000")) {
				powerOffSIM();
				return -3;
			}
			if (!requestAndWait("读随机数", readRandomAppCmd, rcvBuff, 12, "9000")) {
				powerOffSIM();
				return -3;
			}
			tmp1 = new byte[8];
			System.arraycopy(rcvBuff, 2, tmp1, 0, 8);
			tmp2 = new DesUtil(AppKeyData).DesEncrypt(tmp1, 1);
			System.arraycopy(tmp2, 0, verifyCipherCmd, 7, 8);
			if (!requestAndWait("密文验证", verifyCipherCmd, rcvBuff, 3, "9000")) {
				powerOffSIM();
				return -3;
			}
		} catch (Exception e) {
			ret = -2;
			e.printStackTrace();
			return ret;
		}
		return 0;
	}

	/**
	 * Patches the index and length, expects recordlen + 4 reply bytes ending in status 9000, and
	 * returns a new array of the recordlen bytes from reply offset 2. It returns null on any
	 * failure. For example, readOneRecord(3, 90) sends index 3 and length 90 and copies
	 * rcvBuff[2..91].
	 */
	private byte[] readOneRecord(int index, int recordlen) {
		byte[] outData = null;
		try {
			readRecordCmd[4] = (byte) index;
			readRecordCmd[6] = (byte) recordlen;
			if (!requestAndWait("读取记录", readRecordCmd, rcvBuff, recordlen + 4,
					"9000")) {
				return null;
			}
			outData = new byte[recordlen];
			System.arraycopy(rcvBuff, 2, outData, 0, recordlen);
		} catch (Exception e) {
			return null;
		}
		return outData;
	}

	/**
	 * Needs both keys saved, returning -999 otherwise. It runs master then application
	 * authentication, which resets the card, and selects the data file. It returns 0, -1 if
	 * authentication fails, -3 if selection fails, or -5 on an exception.
	 */
	private int selectAppSysDataFile() {

		int ret = 0;
		if (mMasterKey == null || mAppKey == null) {
			return -999;
		}
		ret = checkMasterKey(mMasterKey);
		if (ret != 0) {
			powerOffSIM();
			return -1;
		}

		ret = checkAppKey(mAppKey);
		if (ret != 0) {
			powerOffSIM();
			return -1;
		}

		ret = -5;
		try {
			if (!requestAndWait("选中6F01", selectFile6F01Cmd, rcvBuff, 20,
					"9000")) {
				powerOffSIM();
				return -3;
			}
		} catch (Exception e) {
			return ret;
		}

		return 0;
	}

	/**
	 * @描述 SIM卡下电
	 * @返回 0
	 */
	private int powerOffSIM() {
		try {
			// The result is ignored; a failed power-off still returns 0.
			requestAndWait("SIM卡下电", powerOffCmd, rcvBuff, 2, "0104");
		} catch (Exception e) {

			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * The loop runs once, so there is one attempt; with no reply it sleeps one second and returns
	 * false. Otherwise the last two reply bytes, as hex text, must start with sVerifyResulData.
	 * For example, 0x90 0x00 gives "9000", and "9F" accepts any status starting 0x9F. A status
	 * starting "61" is also accepted. The check is skipped when nRecvLen is 0 or sVerifyResulData
	 * is null.
	 */
	public boolean requestAndWait(String sMemo, byte[] sendBuff,
			byte[] rcvBuff, int nRecvLen, String sVerifyResulData)
			throws Exception {
		int nHaveRcvLen;
		boolean bRet = false;
		for (int i = 0; i < 1; i++) {
			nHaveRcvLen = sendAndRecv(sMemo, i, sendBuff, rcvBuff, nRecvLen);
			if (nHaveRcvLen <= 0) {
				sleep(1000);
				continue;
			}
			Log.d(TAG, "  rcv(" + nHaveRcvLen + "):"
					+ getHexStrFrmBytes(rcvBuff, 0, nHaveRcvLen) + "ASC="
					+ getASCIIFrmBytes(rcvBuff, 0, nHaveRcvLen));

			if (nRecvLen != 0
					&& sVerifyResulData != null
					&& !getASCIIFrmIntBytes(rcvBuff, nHaveRcvLen - 2, 2)
							.startsWith(sVerifyResulData)) {
				if (!getASCIIFrmIntBytes(rcvBuff, nHaveRcvLen - 2, 2)
						.startsWith("61")) {
					Log.d(TAG, "  Result error" + sMemo + "(verify="
							+ sVerifyResulData + ") recv="
							+ getASCIIFrmIntBytes(rcvBuff, nHaveRcvLen - 2, 2));
					return bRet;
				}
			}
			bRet = true;
			break;
		}
		return bRet;
	}

	/**
	 * Opens the port, sends the command, then reads up to three times 500 ms apart, appending to
	 * rcvBuff. The reply is complete when the total equals rcvBuff[0] + 1; for example, 02 90 00
	 * completes at 3 bytes. It returns that count after closing the port. Receiving too much, a
	 * read error, an exception or running out of reads all return -1, and each closes the port
	 * except running out of reads, which leaves it open.
	 */
	public int sendAndRecv(String sMemo, int sendNum, byte[] sendBuff,
			byte[] rcvBuff, int nRecvLen) {
		int a;
		byte[] readBuff = new byte[256];
		int nHaveRcvLen = 0;
		try {
			if (InitComPort() == -1) {
				return -99;
			}
			// the command bytes are not logged, they may carry the PIN
			Log.d(TAG, "  " + sMemo + " send(" + sendNum + ", leng="
					+ sendBuff.length + ")");
			comPort.sendBytes(sendBuff);

			// A zero expected length is used for resets; the extra 50 ms pause comes before the
			// first read.
			if (nRecvLen == 0)
				sleep(50);
			for (int i = 0; i < 3; i++) {

				a = comPort.readBytes(readBuff);
				if (a < 0) {
					Log.e(TAG, sMemo + "recv data Err(close) readBytes(readBuff)<0,  ret=:"
									+ a);
					CloseComPort();
					break;
				}
				System.arraycopy(readBuff, 0, rcvBuff, nHaveRcvLen, a);
				nHaveRcvLen += a;
				if (nHaveRcvLen == rcvBuff[0] + 1) {

					CloseComPort();
					return nHaveRcvLen;
				} else if (nHaveRcvLen > rcvBuff[0] + 1) {
					Log.e(TAG,
							sMemo + "recv Err nHaveRecvLen > rcvBuff[0] data="
									+ getHexStrFrmBytes(rcvBuff, 0, nHaveRcvLen));

					CloseComPort();
					sleep(500);
					return -1;
				}
				sleep(500);
			}

		} catch (Exception e) {
			Log.e(TAG, "  " + sMemo + "  recv data Exception " + e.toString());
			CloseComPort();
		}

		Log.e(TAG,
				sMemo + " rcv err(" + nHaveRcvLen + "/" + nRecvLen + " send)"
						+ " rcv=" + getHexStrFrmBytes(rcvBuff, 0, nHaveRcvLen));
		return -1;
	}

	private void sleep(int millsecond) {
		try {
			Thread.sleep(millsecond);
		} catch (Exception e) {
		}
	}

	/**
	 * Swaps the two halves of each byte in place, e.g. 0xA5 becomes 0x5A; always returns 0.
	 */
	private int swap4Bit(byte[] byteBuf) {
		// 交换字节内的两个tetrad
		for (int i = 0; i < byteBuf.length; i++) {
			int a = 0;
			if (byteBuf[i] < 0)
				a = byteBuf[i] + 256;
			else
				a = byteBuf[i];
			byteBuf[i] = (byte) ((a & 0x0F) * 16 + (a / 16));
		}
		return 0;
	}

	/**
	 * Swaps neighbours in pairs starting at begin. With nLen 5 it swaps (0,1) and (2,3) and leaves
	 * byte 4 alone.
	 */
	private int swap2Bytes(byte[] dataByte, int begin, int nLen) {
		// 两两交换相邻字节的内容
		int mMaxLen = begin + nLen - 1;
		for (int i = begin; i < mMaxLen; i += 2) {
			byte tmpByte = dataByte[i];
			dataByte[i] = dataByte[i + 1];
			dataByte[i + 1] = tmpByte;
		}
		return 0;
	}

	/**
	 * Each byte becomes a space and two lowercase hex digits, e.g. {0x0A, 0xFF} gives " 0a ff".
	 */
	public String getHexStrFrmBytes(byte[] buff, int begin, int nLen) {
		String sRet = "";
		for (int i = begin; i < begin + nLen; i++) {
			if (buff[i] < 0)
				sRet += " " + Integer.toHexString(buff[i] + 256);
			else if (buff[i] < 0x10)
				sRet += " 0" + Integer.toHexString(buff[i]);
			else
				sRet += " " + Integer.toHexString(buff[i]);
		}
		return sRet;
	}

	/**
	 * Decodes the bytes with the platform default charset, used only for logging.
	 */
	private String getASCIIFrmBytes(byte[] buff, int begin, int nLen) {
		byte[] tmpBuff = new byte[nLen];
		System.arraycopy(buff, begin, tmpBuff, 0, nLen);
		String outStr = new String(tmpBuff);
		return outStr;
	}

	/**
	 * Produces uppercase hex with no separators, e.g. {0x9F, 0x0C} gives "9F0C". requestAndWait
	 * compares status bytes in this form.
	 */
	private String getASCIIFrmIntBytes(byte[] buff, int begin, int nLen) {
		byte[] tmpBuff = new byte[nLen];
		System.arraycopy(buff, begin, tmpBuff, 0, nLen);
		byte[] tmpBuffStr = new byte[nLen * 2];
		for (int i = 0; i < nLen; i++) {
			int tmp, tmp1;
			if (tmpBuff[i] < 0)
				tmp = tmpBuff[i] + 256;
			else
				tmp = tmpBuff[i];
			tmp1 = tmp >> 4;
			if (tmp1 <= 9)
				tmpBuffStr[i * 2] = (byte) (tmp1 + 0x30);
			else
				tmpBuffStr[i * 2] = (byte) (tmp1 - 10 + 0x41);
			tmp1 = (tmp & 0xF);
			if (tmp1 <= 9)
				tmpBuffStr[i * 2 + 1] = (byte) (tmp1 + 0x30);
			else
				tmpBuffStr[i * 2 + 1] = (byte) (tmp1 - 10 + 0x41);
		}

		String outStr = new String(tmpBuffStr);
		return outStr;
	}

	/**
	 * Parses pairs of hex digits. An odd-length string gets F as the last low nibble, so "123"
	 * gives {0x12, 0x3F}. Characters that are not hex make Integer.decode throw.
	 */
	public static byte[] getBytesByeString(String sMsg) {
		byte[] pmsg;
		int pos = 0;
		int nLen = sMsg.length() / 2;

		if (sMsg.length() % 2 == 1)
			pmsg = new byte[nLen + 1];
		else
			pmsg = new byte[nLen];

		for (pos = 0; pos < nLen; pos++)
			pmsg[pos] = Integer.decode("0x" + sMsg.substring(pos * 2, pos * 2 + 2))
					.byteValue();
		if (sMsg.length() % 2 == 1)
			pmsg[pos] = Integer.decode("0x" + sMsg.substring(pos * 2) + "F")
					.byteValue();
		return pmsg;
	}

	/**
	 * Only constructs an instance and prints a message; the port is never opened.
	 */
	public static void main(String agrv[]) {
		new psamRWCard();
		System.out.print("读写卡结束.....!");
	}

	/**
	 * Returns false whenever the port is closed, which sendAndRecv does after each completed
	 * exchange.
	 */
	public boolean isConnectedToDevice() {
		if (comPort != null) {
			return comPort.isConnectedToDevice();
		}
		return false;
	}
}
