/*
 * Drives a card through istusb: sendAndRecvBox wraps each APDU in an 8-byte header, and
 * requestAndWaitBox accepts the reply by the hex text of its last two bytes. Protected operations
 * begin with checkMasterKey, which resets the card, selects 3F00 and 2F02 and answers an 8-byte
 * card challenge with the DesUtil result for the master key; system-data reads then add
 * checkAppKey and read fixed record numbers through readOneRecord. The singleton shares state
 * across calls: the 128-byte rcvBuff overwritten by every exchange, command templates patched in
 * place, the last accepted PIN, and the card id and date cached by readPsamCardId. readMiniSysData
 * finishes only after checkPinCode or changePinCode has succeeded, because it reuses the saved PIN
 * to read the service-provider records.
 */
package com.valratra.pub;

import android.util.Log;

import com.privevel.usb.istusb;

/**
 * PSAM 卡读写：主密钥/应用密钥认证，PIN 验证与修改，DES 加密，读取卡号、主站及服务商信息
 */
public class psamRWCardBox {

	/**
	 * Holds the one instance that getInstance hands out; the private constructor leaves
	 * getInstance as the only way to obtain an object.
	 */
	private static psamRWCardBox rwsimcard = null;// 单例

	/**
	 * Set by readMiniSysData, getDesData, changePinCode and checkPinCode; selectAppSysDataFile
	 * refuses with -999 while this or mAppKey is null.
	 */
	private byte[] mMasterKey = null;
	private byte[] mAppKey = null;

	/**
	 * Written into byte 5 of the frame header for ordinary APDUs; mResetPDUCmd is used for the
	 * reset exchange with an empty payload, and some calls pass 0x21 instead.
	 */
	private int mPDUCmd = 0x23;
	private int mResetPDUCmd = 0x24;
	private String TAG = "psamRWCardBox";

	// 协议格式：
	// 0xA3 dataLen Resv NoFrame Resv Cmd frmLen Data...
	private byte[] dataHead = RWSIMCard.getBytesByeString("a304000000231100");
	/**
	 * getDesData overwrites the last byte with the result count taken from a 61xx reply before
	 * sending this command.
	 */
	private byte[] desReadCmd = RWSIMCard.getBytesByeString("00C0000011");

	// select 3F00 命令
	private byte[] selectMasterFileCmd = RWSIMCard
			.getBytesByeString("00a40000023F00");
	// select 7F01 命令
	private byte[] selectAppDirCmd = RWSIMCard.getBytesByeString("00a40000027F01");
	// select 6F02 命令
	private byte[] selectCardIdFileCmd = RWSIMCard
			.getBytesByeString("00a40200026F02");
	// 读取卡号
	private byte[] readCardNoCmd = RWSIMCard.getBytesByeString("00B000001A");

	// select 3F00 命令
	private byte[] initSelectMasterFileCmd = RWSIMCard
			.getBytesByeString("00a40000023F00");
	// select 2F02 命令
	private byte[] selectEf2F02Cmd = RWSIMCard.getBytesByeString("00a40200022F02");
	// 读取随机数，， 长度：8+2
	private byte[] getRandomCmd = RWSIMCard.getBytesByeString("0084000008");
	// 认证卡命令
	private byte[] internalAuthCmd = RWSIMCard
			.getBytesByeString("0082000108C08AA4658EE59507");

	// select 7F02 命令
	private byte[] selectDf7F02Cmd = RWSIMCard.getBytesByeString("00a40000027F02");
	// select 6F10 命令
	private byte[] selectEf6F10Cmd = RWSIMCard.getBytesByeString("00a40200026F10");
	// Verify PIN命令, 6字节PIN
	private byte[] verifyPinCmd = RWSIMCard.getBytesByeString("0020000006383838383838");
	// select 6F11 命令
	private byte[] selectEf6F11Cmd = RWSIMCard.getBytesByeString("00a40200026F11");
	// Change PIN命令, 6字节旧PIN + 0xFF + 6字节新pin
	private byte[] changePinCmd = RWSIMCard
			.getBytesByeString("805e01000D383838383838FF383838383838");

	// select 7F01 命令
	private byte[] selectDf7F01Cmd = RWSIMCard.getBytesByeString("00a40000027F01");
	// select 6F00 命令
	private byte[] selectEf6F00Cmd = RWSIMCard.getBytesByeString("00a40200026F00");
	// 读取随机数，， 长度为8+2
	private byte[] getRandomShortCmd = RWSIMCard.getBytesByeString("0084000008");
	// 验证密文
	private byte[] externalAuthCmd = RWSIMCard
			.getBytesByeString("0082000208C08AA4658EE59507");

	// select 6F01 命令
	private byte[] selectEf6F01Cmd = RWSIMCard.getBytesByeString("00a40200026F01");
	// 读取记录为， 长度=n+2
	private byte[] readRecordCmd = RWSIMCard.getBytesByeString("00B2000411");
	// DES 加密命令
	private byte[] desEncryptCmd = RWSIMCard
			.getBytesByeString("80FA0000080000000000000000");

	/**
	 * Payload length of the most recent reply, set by sendAndRecvBox; getPsamApdu uses it as the
	 * answer length, so no other exchange may run between the send and the copy.
	 */
	private int nOutAPDULen = 0;
	/**
	 * Holds 16 id bytes and a terminating zero; readSvcAgentData gives callers this same array, so
	 * a later readPsamCardId rewrites what they hold.
	 */
	private byte[] psamCardId = new byte[17];
	/**
	 * Stays null until readPsamCardId succeeds and then holds reply bytes 18 to 25;
	 * readSvcAgentData checks it for null to decide whether the id must be read again.
	 */
	private byte[] validate = null;

	// select 3F00 命令
	private byte[] selectMasterFileWithHeaderCmd = RWSIMCard
			.getBytesByeString("0804A0a40000023F00");
	// select 2F02 命令
	private byte[] selectEf2F02WithHeaderCmd = RWSIMCard
			.getBytesByeString("0804A0a40000022F02");
	// 读取二进制， 长度为8
	private byte[] readBinaryWithHeaderCmd = RWSIMCard.getBytesByeString("0604A0B0000008");

	/**
	 * Shared reply buffer that every exchange overwrites; callers must copy what they need before
	 * the next requestAndWaitBox.
	 */
	private byte[] rcvBuff = new byte[128];
	/**
	 * Refers to the caller's own PIN array (no copy is made) once checkPinCode or changePinCode
	 * succeeds; readSvcAgentData clears it when verification fails, and readMiniSysData returns -1
	 * while it is null.
	 */
	private byte[] pinCodeBak = null;
	private int pinCodeLenBak = 0;

	byte[] MasterKeyData = { 0, 0, 0, 0, 0, 0, 0, 0 };
	byte[] AppKeyData = { 0, 0, 0, 0, 0, 0, 0, 0 };

	private psamRWCardBox() {

	}

	/**
	 * Creates the instance lazily on the first call and returns that same object afterwards.
	 */
	public static psamRWCardBox getInstance() {
		if (rwsimcard == null) {
			rwsimcard = new psamRWCardBox();
		}
		return rwsimcard;
	}

	/**
	 * Selects the link through istusb.useBlue(1) before each exchange sequence and returns 0 in
	 * every case.
	 */
	private int InitComPort() {
		istusb.useBlue(1);
		return 0;
	}

	private int CloseComPort() {
		return 0;
	}

	/**
	 * Resets the card and requires a first reply byte of at least 5. It then selects 3F00, 7F01
	 * and 6F02 and reads 0x1A bytes. Sixteen bytes from reply offset 1 go into both the cache and
	 * the caller's array, and eight bytes from offset 18 go into validate and date. It returns 1
	 * on success, -2 to -6 for the failing step, and -100 on an exception, for example when date
	 * is shorter than 8.
	 */
	public byte readPsamCardId(byte cardno, byte[] card_key, byte[] psamCardId,
			byte[] date) { // 读取卡ID
		if (InitComPort() == -1)
			return -99;
		try {
			// With nRecvLen 0 any non-empty reply satisfies requestAndWaitBox, so the test on the
			// first byte is what rejects the answer.
			if (!requestAndWaitBox("上电复位", new byte[0], rcvBuff, 0, null,
					mResetPDUCmd)
					|| rcvBuff[0] < 0X05) {
				Log.e(TAG, "readPsamCardId SIM卡上电复位出错 ");
				powerOffSIM();
				return -2;
			}

			// Only the prefix of the status text is compared, so any status from 9F00 to 9FFF
			// passes.
			if (!requestAndWaitBox("选择3F00", selectMasterFileCmd, rcvBuff, 0x02,
					"9F", mPDUCmd)) {
				powerOffSIM();
				Log.e(TAG, "readPsamCardId 选择文件出错11");
				return -3;
			}

			if (!requestAndWaitBox("选择7F01", selectAppDirCmd, rcvBuff, 0x02,
					"9F", mPDUCmd)) {
				powerOffSIM();
				Log.e(TAG, "readPsamCardId 选择文件出错22");
				return -4;
			}

			if (!requestAndWaitBox("选择6F02", selectCardIdFileCmd, rcvBuff, 0x02,
					"9F", mPDUCmd)) {
				powerOffSIM();
				Log.e(TAG, "readPsamCardId 选择文件出错33");
				return -5;
			}

			// 0x1C is the 0x1A data bytes plus 2 status bytes; requestAndWaitBox only tests this
			// value for zero, so a shorter reply is not rejected here.
			if (!requestAndWaitBox("读取卡号", readCardNoCmd, rcvBuff, 0x1C, "9000",
					mPDUCmd)) {
				powerOffSIM();
				Log.e(TAG, "readPsamCardId 读取二进制文件出错44");
				return -6;
			}
			// psamCardId here is the parameter, which shadows the field; the copy length is
			// min(16, its length), and the same count limits the cache copy.
			int nLen = 16;
			if (psamCardId.length < 16) {
				nLen = psamCardId.length;
			}
			// Byte 0 of the reply is skipped, so reply bytes 1 to 16 form the id; byte 17 is not
			// copied.
			System.arraycopy(rcvBuff, 1, this.psamCardId, 0, nLen);
			System.arraycopy(rcvBuff, 1, psamCardId, 0, nLen);
			this.psamCardId[16] = '\0';
			validate = new byte[8];
			System.arraycopy(rcvBuff, 18, validate, 0, 8);
			System.arraycopy(rcvBuff, 18, date, 0, 8);

			powerOffSIM();
			return 1;
		} catch (Exception ex) {
			ex.printStackTrace();
			return -100;
		}
	}

	/**
	 * Saves both keys, authenticates and selects 6F01 through selectAppSysDataFile, then reads
	 * records 1 to 17 at fixed lengths into psamData. It finishes with readSvcAgentData using the
	 * saved PIN. Failures of records 1 and 8 return -3. Failures of records 3 and 4 get one retry
	 * after a 1 s pause and a fresh authentication, and return -2 if the retry also fails. Other
	 * missing records leave their fields null or unchanged.
	 */
	public byte readMiniSysData(psamCardData psamData, byte nCardNo,
			byte[] masterKey, byte[] appKey) {
		mMasterKey = masterKey;
		mAppKey = appKey;
		if (selectAppSysDataFile() != 0)
			return -99;
		try {
			// This local rcvBuff shadows the shared field; readOneRecord returns a new array each
			// time, so the values survive later exchanges.
			byte[] rcvBuff = readOneRecord(1, 1);
			if (rcvBuff == null)
				return -3;
			psamData.type = rcvBuff[0];
			int nAPNLen = 30;

			// Record 3 is 90 bytes, split 30/30/30 into apn, user and password; each target has 31
			// bytes, so its last byte stays 0 as a terminator.
			rcvBuff = readOneRecord(3, 90);
			if (rcvBuff == null) {
				// The retry starts again from reset, because selectAppSysDataFile runs
				// checkMasterKey and checkAppKey before it selects 6F01.
				Thread.sleep(1000);
				if (selectAppSysDataFile() != 0) {
					powerOffSIM();
					return -2;
				}
				rcvBuff = readOneRecord(3, 90); // APN 信息
				if (rcvBuff == null) {
					powerOffSIM();
					return -2;
				}
			}
			psamData.apn = new byte[31];
			psamData.user = new byte[31];
			psamData.password = new byte[31];
			if (rcvBuff != null) {
				String record = new String(rcvBuff);
				System.out.println("aaa:" + record);
				int nOffset = 0;
				System.arraycopy(rcvBuff, nOffset, psamData.apn, 0, nAPNLen);
				nOffset += nAPNLen;
				System.arraycopy(rcvBuff, nOffset, psamData.user, 0, 30);
				nOffset += 30;
				System.arraycopy(rcvBuff, nOffset, psamData.password, 0, 30);
			}

			rcvBuff = readOneRecord(4, 40);
			if (rcvBuff == null) {
				Thread.sleep(1000);
				if (selectAppSysDataFile() != 0) {
					powerOffSIM();
					return -2;
				}
				rcvBuff = readOneRecord(4, 40); // 短信中心号码
				if (rcvBuff == null) {
					powerOffSIM();
					return -2;
				}
			}

			// Record 4 is 40 bytes: bytes 0 to 19 go to SMSC and 20 to 39 go to SMSC_bak, and the
			// same two halves are also copied into FSK_tel and FSK_tel_bak.
			psamData.SMSC = new byte[21];
			psamData.SMSC_bak = new byte[21];
			if (rcvBuff != null) {
				String record = new String(rcvBuff);
				System.out.println("aaa1:" + record);
				int nOffset = 0;
				System.arraycopy(rcvBuff, nOffset, psamData.SMSC, 0, 20);
				nOffset += 20;
				System.arraycopy(rcvBuff, nOffset, psamData.SMSC_bak, 0, 20);

				psamData.FSK_tel = new byte[21];
				psamData.FSK_tel_bak = new byte[21];

				System.arraycopy(rcvBuff, 0, psamData.FSK_tel, 0, 20);
				System.arraycopy(rcvBuff, 20, psamData.FSK_tel_bak, 0, 20);
			}

			// If the reselection after a failed read also fails, the empty branch leaves master_ip
			// null and reading goes on.
			psamData.master_ip = readOneRecord(5, 4); // 主站IP
			if (psamData.master_ip == null) {
				Thread.sleep(1000);
				if (selectAppSysDataFile() != 0) {
				} else
					psamData.master_ip = readOneRecord(5, 4); // 主站IP
			}

			rcvBuff = readOneRecord(6, 2);
			if (rcvBuff != null) {
				// Ports are little-endian: the bytes {0x50, 0x1F} give (0x1F << 8) + 0x50 = 8016.
				// Byte 1 is not masked, but the short cast keeps only the low 16 bits, so the
				// result is still right.
				psamData.master_sendport = (short) ((rcvBuff[1] << 8) + (rcvBuff[0] & 0xFF));
			}

			rcvBuff = readOneRecord(7, 2);
			if (rcvBuff != null) {
				psamData.master_recvport = (short) ((rcvBuff[1] << 8) + (rcvBuff[0] & 0xFF));
			}

			// Apart from records 1, 3 and 4, this backup address is the only record whose absence
			// ends the method.
			psamData.master_ip_bak = readOneRecord(8, 4); // 备用主站IP
			if (psamData.master_ip_bak == null)
				return -3;

			rcvBuff = readOneRecord(9, 2);
			if (rcvBuff != null) {
				psamData.master_sendport_bak = (short) ((rcvBuff[1] << 8) + (rcvBuff[0] & 0xFF));
			}

			rcvBuff = readOneRecord(10, 2);
			if (rcvBuff != null) {
				psamData.master_recvport_bak = (short) ((rcvBuff[1] << 8) + (rcvBuff[0] & 0xFF));
			}

			psamData.upgrade_ip = readOneRecord(11, 4);

			rcvBuff = readOneRecord(12, 2);
			if (rcvBuff != null) {
				psamData.upgrade_sendport = (short) ((rcvBuff[1] << 8) + (rcvBuff[0] & 0xFF));
			}

			rcvBuff = readOneRecord(13, 2);
			if (rcvBuff != null) {
				psamData.upgrade_recvport = (short) ((rcvBuff[1] << 8) + (rcvBuff[0] & 0xFF));
			}

			psamData.upgrade_ipbak = readOneRecord(14, 4);

			rcvBuff = readOneRecord(15, 2);
			if (rcvBuff != null) {
				psamData.upgrade_sendport_bak = (short) ((rcvBuff[1] << 8) + (rcvBuff[0] & 0xFF));
			}

			rcvBuff = readOneRecord(16, 2);
			if (rcvBuff != null) {
				psamData.upgrade_recvport_bak = (short) ((rcvBuff[1] << 8) + (rcvBuff[0] & 0xFF));
			}

			psamData.binding_no = readOneRecord(17, 20);

			// Without a PIN saved by an earlier successful checkPinCode or changePinCode, the
			// service-provider part cannot be read.
			if (pinCodeBak == null)
				return -1;
			// 读取服务商信息
			return (byte) readSvcAgentData(masterKey, pinCodeBak, (byte) pinCodeLenBak,
					psamData, nCardNo);
		} catch (Exception ex) {
			return 1;
		}
	}

	/**
	 * Verifies the PIN, which also re-runs checkMasterKey from reset, then selects 7F02 and 6F11
	 * with command byte 0x21. Each odd record holds the one-byte length of the even record after
	 * it. Returns 1 on success, -1 when the PIN check fails (and clears the saved PIN), -3 on a
	 * failed selection or a missing record 1, and 0 on any exception.
	 */
	private int readSvcAgentData(byte[] masterKey, byte[] pinCode, byte pinLen,
			psamCardData psamCard, byte cardno) {
		byte[] leave_Time = new byte[2];
		if (checkPinCode(pinCode, pinLen, leave_Time, cardno, masterKey) != 1) {
			pinCodeBak = null;
			powerOffSIM();
			return -1;
		}
		try {
			// 选中7F02
			if (!requestAndWaitBox("选中6F01", selectDf7F02Cmd, rcvBuff, 0x14,
					"9000", 0x21)) {
				powerOffSIM();
				return -3;
			}
			// 选中6F11
			if (!requestAndWaitBox("选中6F01", selectEf6F11Cmd, rcvBuff, 0x14,
					"9000", 0x21)) {
				powerOffSIM();
				return -3;
			}

			// Record 1 gives the length of record 2. A stored length above 127 is negative as a
			// byte, so readOneRecord fails and the 16-byte default is used.
			byte[] recData = readOneRecord(1, 1);
			if (recData == null)
				return -3;

			psamCard.service_id = readOneRecord(2, recData[0]); // 服务商编号
			if (psamCard.service_id == null)
				psamCard.service_id = new byte[16];
			// Record 3 is read and discarded; record 4 is read at a fixed 8 bytes, and the
			// terminator written next replaces its last byte, leaving 7 data bytes.
			readOneRecord(3, 1);
			psamCard.service_addr = readOneRecord(4, 8);
			if (psamCard.service_addr == null)
				psamCard.service_addr = new byte[256];
			psamCard.service_addr[psamCard.service_addr.length - 1] = '\0';

			// If record 5 cannot be read, recData is null and recData[0] throws, which the catch
			// turns into 0. A stored length of 0 gives an empty array, and writing its terminator
			// at index -1 also ends in 0.
			recData = readOneRecord(5, 1);
			psamCard.agent_name = readOneRecord(6, recData[0]); // 服务商名称
			if (psamCard.agent_name == null)
				psamCard.agent_name = new byte[31];
			psamCard.agent_name[psamCard.agent_name.length - 1] = '\0';

			recData = readOneRecord(7, 1);
			psamCard.service_name = readOneRecord(8, recData[0]); // 服务商名称
			if (psamCard.service_name == null)
				psamCard.service_name = new byte[51];
			psamCard.service_name[psamCard.service_name.length - 1] = '\0';

			recData = readOneRecord(9, 1);
			psamCard.service_tel = readOneRecord(10, recData[0]); // 服务商电话
			if (psamCard.service_tel == null)
				psamCard.service_tel = new byte[21];
			psamCard.service_tel[psamCard.service_tel.length - 1] = '\0';

			// With no cached date, the card is reset and read again; this loses the 6F11
			// selection, but no further records are read afterwards.
			if (validate == null) {
				psamCard.psam_id = new byte[17];
				psamCard.date = new byte[8];
				readPsamCardId(cardno, null, psamCard.psam_id, psamCard.date);
				psamCard.psam_id[16] = 0;
			} else
				psamCard.psam_id = psamCardId;

			// After a successful re-read, validate holds the same 8 bytes already copied into
			// date; if the re-read failed, date becomes 8 zero bytes.
			if (validate != null)
				psamCard.date = validate;
			else
				psamCard.date = new byte[8];

			// These fields are not on the card; they are filled with zeroed buffers of fixed
			// sizes.
			psamCard.version = new byte[2];
			psamCard.modify_date = new byte[7];
			psamCard.modify_name = new byte[10];
			psamCard.modify_txt = new byte[20];
			psamCard.user = new byte[21];
			psamCard.user_addr = new byte[256];
			psamCard.user_addr[0] = '\0';
			psamCard.user_tel = new byte[21];
			System.out.print("readSvcAgentData() get Success!");
			return 1;
		} catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * Forwards the caller's APDU unchanged, with up to 3 attempts 1 s apart; a 9000 or 61xx status
	 * counts as success. On success ack gets nOutAPDULen bytes (status included, cut to
	 * ack.length) and the method returns 1. After three failures a fixed 8-byte answer goes into
	 * ack, outLen becomes 8, and the method returns -1.
	 */
	public byte getPsamApdu(byte[] input, byte inLen, byte nCardNo,
			byte[] ack, byte[] outLen) {
		byte[] sendData = new byte[5];
		int i = 0;
		// This copy runs before the try, so an input shorter than 5 bytes throws
		// ArrayIndexOutOfBoundsException to the caller.
		System.arraycopy(input, 0, sendData, 0, 5);
		try {
			for (; i < 3; i++) {
				// input[4] + 2 is only tested for zero inside requestAndWaitBox, so it does not
				// limit the reply length.
				if (requestAndWaitBox("sendAPDU", input, rcvBuff,
						sendData[4] + 2, "9000", mPDUCmd))
					break;
				Thread.sleep(1000);
			}
			if (i >= 3) {
				System.out.print("APDU，出错222222!!!");
				// The string gives 10 bytes, of which only the first 8 are copied.
				byte[] tmpRet = RWSIMCard.getBytesByeString("22A0038B0000FC151102");
				System.arraycopy(tmpRet, 0, ack, 0, 8);
				outLen[0] = 8;
				return -1;
			} else {
				int nLen = nOutAPDULen;
				if (nLen > ack.length)
					nLen = ack.length;
				System.arraycopy(rcvBuff, 0, ack, 0, nLen);
				outLen[0] = (byte) nLen;
				return 1;
			}
		} catch (Exception ex) {
			return -99;
		}
	}

	/**
	 * Returns 1 when the reset exchange fails or the first reply byte is 5 or less, and 0
	 * otherwise or on an exception. A first byte of exactly 5 passes readPsamCardId, which rejects
	 * only values below 5, but gives 1 here.
	 */
	public byte psam_Detect() {
		if (InitComPort() == -1)
			return -1;
		try {
			if (!requestAndWaitBox("上电复位", new byte[0], rcvBuff, 0, null,
					mResetPDUCmd)
					|| rcvBuff[0] <= 0X05) {
				return 1;
			}
			return 0;
		} catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * Authenticates the master key, selects 7F01 and 6F00, sends the DES init command up to 3
	 * times, then sends the input in blocks of 8. Each 61xx reply is followed by a fetch, and the
	 * fetched chunks are joined into outData. Returns 1, or -1 for authentication, -2 or -3 for
	 * selection, -4 for init and -5 for an encryption failure. On -4 and -5, outData first
	 * receives a fixed 8 bytes.
	 */
	public byte getDesData(byte[] inputD, byte nInLen, byte nCardNo,
			byte[] masterKey, byte nDesType, byte[] outData) {
		// nInLen is a signed byte: a negative value throws here, and 0 sends no blocks and returns
		// 1 with outData unchanged.
		byte[] inputData = new byte[nInLen];
		System.arraycopy(inputD, 0, inputData, 0, nInLen);
		// A signed byte allows at most 127 input bytes, which is 16 blocks (15 of 8 and one of 7),
		// well under the 64 chunk slots.
		byte[][] tmpDataArray = new byte[64][];
		mMasterKey = masterKey;
		if (checkMasterKey(masterKey) != 0) {
			powerOffSIM();
			return -1;
		}
		byte[] tmpRet;
		int i;
		byte[] initDESb = RWSIMCard.getBytesByeString("801A070300");
		switch (nDesType) {
		case 0x01:
			initDESb[3] = 0x03;
			break;
		case 0x00:
			initDESb[3] = 0x03;
			break;
		case 0x02:
		case 0x03:
			break;
		default:
			initDESb[3] = 0x03;
			break;
		}
		try {
			if (!requestAndWaitBox("选择7F01", selectDf7F01Cmd, rcvBuff, 2,
					"9000", mPDUCmd)) {
				powerOffSIM();
				return -2;
			}
			if (!requestAndWaitBox("选择6F00", selectEf6F00Cmd, rcvBuff, 2,
					"9000", mPDUCmd)) {
				powerOffSIM();
				return -3;
			}

			i = 0;
			while (i < 3) { // 初始化Des
				if (requestAndWaitBox("初始DES", initDESb, rcvBuff, 2, "9000",
						mPDUCmd))
					break;
				i++;
				Thread.sleep(1000);
			}
			if (i >= 3) {
				System.out.print("取加密信息，出错1111!!!");
				tmpRet = RWSIMCard.getBytesByeString("BCA0B38B7C8BFC15");
				System.arraycopy(tmpRet, 0, outData, 0, 8);
				return -4;
			}
		} catch (Exception ex) {
		}

		int index = 0;
		int outLen = 0;
		i = 0;
		// For 20 input bytes the blocks are 8, 8 and 4; P1 is 0x02 while input remains and 0x00 on
		// the last block, and Lc is set to the block size. The full 13-byte template is sent each
		// time.
		while (index < inputData.length) {
			int j = inputData.length - index;
			if (j > 8)
				j = 8;
			System.arraycopy(inputData, index, desEncryptCmd, 5, j);
			index += j;
			desEncryptCmd[4] = (byte) j;
			if (index < inputData.length)
				desEncryptCmd[2] = 0x02;
			else
				desEncryptCmd[2] = 0x00;
			desEncryptCmd[3] = 0x00;
			try {
				if (requestAndWaitBox("DES加密", desEncryptCmd, rcvBuff, 2, "9000",
						mPDUCmd)) {
					// The reply is checked at byte 0, which is the first status byte when the
					// reply holds only the status; a 9000 reply adds no chunk for that block.
					if (rcvBuff[0] == 0x61) {
						// 使用 61 回送命令读取
						desReadCmd[4] = (byte) (0x0F & rcvBuff[1]); // 结果个数
						tmpDataArray[i] = new byte[desReadCmd[4]];
						if (!requestAndWaitBox("取加密", desReadCmd, rcvBuff,
								2 + desReadCmd[4], "9000", mPDUCmd)) {
							System.out.print("取加密信息，出错33333!!!");
							tmpRet = RWSIMCard
									.getBytesByeString("BCA0B38B7C8BFC15");
							System.arraycopy(tmpRet, 0, outData, 0, 8);
							return -5;
						}
						System.arraycopy(rcvBuff, 0, tmpDataArray[i], 0,
								desReadCmd[4]);
						i++;
						outLen += desReadCmd[4];
					}
				} else {
					System.out.print("取加密信息，出错222222!!!");
					tmpRet = RWSIMCard.getBytesByeString("BCA0B38B7C8BFC15");
					System.arraycopy(tmpRet, 0, outData, 0, 8);
					return -5;
				}

			} catch (Exception ex) {
			}
		}
		// Chunks are joined in order and the last one is cut to fit: chunks of 8 and 8 into a
		// 12-byte outData give the first chunk in full and 4 bytes of the second.
		index = 0;
		for (int j = 0; j < i; j++) {
			if (tmpDataArray[j].length + index > outData.length) { // 异常处理，拷实际大小
				System.arraycopy(tmpDataArray[j], 0, outData, index,
						outData.length - index);
				break;
			}
			System.arraycopy(tmpDataArray[j], 0, outData, index,
					tmpDataArray[j].length);
			index += tmpDataArray[j].length;
		}
		Log.d(TAG,
				" getDes(): inputData="
						+ getASCIIFrmIntBytes(inputData, 0, inputData.length));
		Log.d(TAG,
				" getDes():outputData="
						+ getASCIIFrmIntBytes(outData, 0, outData.length));
		return 1;
	}

	/**
	 * Rejects null arguments with -100 and PIN lengths outside 2 to 6 with -99. It then
	 * authenticates the master key, selects 7F02 and 6F10, and sends the change command. On
	 * success it saves newPin as the PIN that readMiniSysData reuses.
	 */
	public byte changePinCode(byte[] oldPin, byte nOldPinLen, byte[] newPin,
			byte nNewPinLen, byte[] leave_Time, byte cardno, byte[] masterKey) {
		if (masterKey == null || oldPin == null || newPin == null)
			return -100;
		if ((nOldPinLen > 6) || (nNewPinLen > 6) || (nOldPinLen < 2)
				|| (nNewPinLen < 2))
			return -99;

		mMasterKey = masterKey;
		if (checkMasterKey(masterKey) != 0) {
			powerOffSIM();
			return -1;
		}
		try {
			if (!requestAndWaitBox("选择7F02", selectDf7F02Cmd, rcvBuff, 0x14,
					"9000", mPDUCmd)) {
				powerOffSIM();
				return -3;
			}
			if (!requestAndWaitBox("选择6F10", selectEf6F10Cmd, rcvBuff, 0x0E,
					"9000", mPDUCmd)) {
				powerOffSIM();
				return -4;
			}
			// 修改PIN码
			changePinCmd[4] = (byte) (nOldPinLen + nNewPinLen + 1);
			System.arraycopy(oldPin, 0, changePinCmd, 5, nOldPinLen);
			changePinCmd[4 + nOldPinLen + 1] = (byte) 0xFF;
			System.arraycopy(newPin, 0, changePinCmd, 4 + nOldPinLen + 2,
					nNewPinLen);
			if (!requestAndWaitBox("修改Pin", changePinCmd, rcvBuff, 2, "9000",
					mPDUCmd)) {
				powerOffSIM();
				// Both branches return -1; only a 63xx status writes the low nibble of the second
				// status byte into leave_Time[0], so 63 C2 gives 2.
				if (rcvBuff[0] == 0x63) {
					leave_Time[0] = (byte) (0xF & rcvBuff[1]);
					return -1;
				}
				return -1; // 其它错误
			}
			powerOffSIM();

			pinCodeBak = newPin;
			pinCodeLenBak = nNewPinLen;
			return 1;
		} catch (Exception ex) {
			ex.printStackTrace();
			return -100;
		}
	}

	/**
	 * Returns -99 for null arguments, -98 for failed authentication or 6F10 selection, -97 for
	 * failed 7F02 selection or another verify error, -1 for a 63xx reply (with the count in
	 * leave_Time[0]), and -88 on an exception, for example when pinCode is shorter than pinLen. On
	 * success it saves the PIN and returns 1.
	 */
	public byte checkPinCode(byte[] pinCode, byte pinLen, byte[] leave_Time,
			byte cardno, byte[] masterKey) {
		if (masterKey == null || pinCode == null)
			return -99;
		mMasterKey = masterKey;

		if (checkMasterKey(masterKey) != 0) {
			powerOffSIM();
			return -98;
		}

		try {
			if (!requestAndWaitBox("选择7F02", selectDf7F02Cmd, rcvBuff, 0x14,
					"9000", mPDUCmd)) {
				powerOffSIM();
				return -97;
			}
			if (!requestAndWaitBox("选择6F10", selectEf6F10Cmd, rcvBuff, 0x0E,
					"9000", mPDUCmd)) {
				powerOffSIM();
				return -98;
			}

			// Lengths above 6 are cut to 6 so the PIN fits the 6 data bytes of the template; Lc is
			// set to the length actually used.
			if (pinLen > 6)
				pinLen = 6;
			verifyPinCmd[4] = pinLen;
			System.arraycopy(pinCode, 0, verifyPinCmd, 5, pinLen);
			if (!requestAndWaitBox("PIN验证", verifyPinCmd, rcvBuff, 2, "9000",
					mPDUCmd)) {
				powerOffSIM();
				if (rcvBuff[0] == 0x63) {
					leave_Time[0] = (byte) (0xF & rcvBuff[1]);
					return -1;
				}
				return -97; // 其它错误
			}

			pinCodeBak = pinCode;
			pinCodeLenBak = pinLen;
			return 1;
		} catch (Exception ex) {
			ex.printStackTrace();
			return -88;
		}
	}

	/**
	 * Tries the reset up to 5 times, 1.5 s apart, accepting only a first byte above 5. It selects
	 * 3F00 and 2F02 and reads an 8-byte challenge, then puts the 8-byte DesUtil result into
	 * internalAuthCmd at offset 5 and sends it. Returns 0 on success, -3 for reset or selection,
	 * -4 for the challenge, -5 when the card rejects the answer, and -9 on an exception. Callers
	 * depend on it to leave the card reset and authenticated.
	 */
	private int checkMasterKey(byte[] MasterKeyData) {
		int ret = -1;
		if (InitComPort() == -1)
			return ret;
		try {

			int i = 0;
			for (; i < 5; i++) {
				if (requestAndWaitBox("上电复位", new byte[0], rcvBuff, 0, null, 0x21)
						&& rcvBuff[0] > 0X05)
					break;

				powerOffSIM();
				CloseComPort();
				Thread.sleep(1500);
			}
			if (i >= 5) {
				Log.e(TAG, "checkMasterKey SIM卡上电复位出错 ");
				return -3;
			}

			if (!requestAndWaitBox("选择3F00", initSelectMasterFileCmd, rcvBuff,
					0x17, "9F", mPDUCmd)) {
				powerOffSIM();
				return -3;
			}

			if (!requestAndWaitBox("选择2F02", selectEf2F02Cmd, rcvBuff, 0x0E,
					"9F", mPDUCmd)) {
				powerOffSIM();
				return -3;
			}

			if (!requestAndWaitBox("读随机数", getRandomCmd, rcvBuff, 0x0A,
					"9000", mPDUCmd)) {
				powerOffSIM();
				return -4;
			}

			byte[] data1 = new byte[8];
			// The first 8 reply bytes are the challenge; the 2 status bytes follow them.
			System.arraycopy(rcvBuff, 0, data1, 0, 8);
			DesUtil desjob = new DesUtil(MasterKeyData);
			byte[] result = desjob.DesEncrypt(data1, 1); // DesEncrypt

			System.arraycopy(result, 0, internalAuthCmd, 5, 8);
			if (!requestAndWaitBox("验证主密钥", internalAuthCmd, rcvBuff, 0x02,
					"9000", mPDUCmd)) {
				powerOffSIM();
				return -5;
			}

			return 0;
		} catch (Exception ex) {
			ex.printStackTrace();
			return -9;
		}
	}

	/**
	 * Does no reset, so it only works after checkMasterKey in the same session, which is the order
	 * selectAppSysDataFile uses. It answers a challenge from 6F00 with externalAuthCmd; every
	 * failed step returns -3, and an exception returns -2.
	 */
	private int checkAppKey(byte[] AppKeyData) {
		int ret = -1;
		if (InitComPort() == -1)
			return ret;
		try {
			if (!requestAndWaitBox("选择7F01", selectDf7F01Cmd, rcvBuff, 0x17,
					"9000", mPDUCmd)) {
				powerOffSIM();
				return -3;
			}

			if (!requestAndWaitBox("选择6F00", selectEf6F00Cmd, rcvBuff, 0x0E,
					"9000", mPDUCmd)) {
				powerOffSIM();
				return -3;
			}

			if (!requestAndWaitBox("读随机数", getRandomShortCmd, rcvBuff, 0x0A,
					"9000", mPDUCmd)) {
				powerOffSIM();
				return -3;
			}

			byte[] data1 = new byte[8];
			System.arraycopy(rcvBuff, 0, data1, 0, 8);
			DesUtil desjob = new DesUtil(AppKeyData);
			byte[] result = desjob.DesEncrypt(data1, 1); // DesEncrypt

			System.arraycopy(result, 0, externalAuthCmd, 5, 8);
			if (!requestAndWaitBox("密文验证", externalAuthCmd, rcvBuff, 0x02,
					"9000", mPDUCmd)) {
				powerOffSIM();
				return -3;
			}

			return 0;
		} catch (Exception ex) {
			ex.printStackTrace();
			return -2;
		}
	}

	/**
	 * Sets P1 to the record number and Le to the length, so record 5 at 4 bytes sends 00 B2 05 04
	 * 04. Returns a new array holding the first nLen reply bytes, or null on a failed exchange or
	 * any exception, including a negative nLen.
	 */
	private byte[] readOneRecord(int index, int nLen) {
		try {
			readRecordCmd[2] = (byte) index;
			readRecordCmd[4] = (byte) nLen;
			if (!requestAndWaitBox("读取记录", readRecordCmd, rcvBuff, 2 + nLen,
					"9000", mPDUCmd))
				return null;
			byte[] retData = new byte[nLen];
			System.arraycopy(rcvBuff, 0, retData, 0, nLen); // 拷贝出回文里的数据
			return retData;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Order matters: master key first (which resets the card), then application key, then the 6F01
	 * selection. Returns -999 without keys, -1 when either key check fails, -3 when the selection
	 * fails, -5 on an exception and 0 on success.
	 */
	private int selectAppSysDataFile() {
		int ret = -1;
		if (mMasterKey == null || mAppKey == null) {
			ret = -999;
			return ret;
		}

		if (checkMasterKey(mMasterKey) != 0) {
			powerOffSIM();
			return ret;
		}

		if (checkAppKey(mAppKey) != 0) {
			powerOffSIM();
			return ret;
		}

		ret = -5;
		try {
			if (!requestAndWaitBox("选中6F01", selectEf6F01Cmd, rcvBuff, 0x02,
					"9000", mPDUCmd)) {
				powerOffSIM();
				return -3;
			}
			ret = 0;
		} catch (Exception ex) {
		}
		return ret;
	}

	private int powerOffSIM() {
		return 0;
	}

	/**
	 * A 7-byte select builds a 15-byte frame with byte 1 = 10, byte 6 = 7 and byte 5 = cmd. The
	 * reply must start with 0x3A and be exactly readBuff[6] + 8 bytes long; its payload is copied
	 * into rcvBuff and its length returned. Any other result returns -1. The loop body always
	 * returns or breaks, so only one send happens, and nRecvLen is only logged.
	 */
	public int sendAndRecvBox(String sMemo, int sendNum, byte[] sendBuff,
			byte[] rcvBuff, int nRecvLen, int cmd) {
		byte[] readBuff = new byte[256];
		byte[] sendDataBuff = new byte[sendBuff.length + 8];
		int nHaveRcvLen = 0;
		int recvLen;
		byte recvDataLen;
		System.arraycopy(dataHead, 0, sendDataBuff, 0, 8);
		sendDataBuff[1] = (byte) (sendBuff.length + 3); // len
		sendDataBuff[6] = (byte) (sendBuff.length); // len
		sendDataBuff[5] = (byte) (cmd); // cmd
		System.arraycopy(sendBuff, 0, sendDataBuff, 8, sendBuff.length); // 发送数据

		try {
			if (InitComPort() == -1)
				return -99;

			int i = 0;
			// 只记录报文头，不记录数据（可能含PIN）
			Log.d(TAG, "  " + sMemo + " send(" + (sendNum) + ", leng="
					+ sendDataBuff.length + " ret=000):"
					+ getHexStrFrmBytes(sendDataBuff, 0, 8));
			for (; i < 3; i++) {
				recvLen = 10;
				recvLen = istusb.sndblue(sendDataBuff, readBuff, recvLen);
				if (recvLen < 0) {
					Log.e(TAG, sMemo
							+ "recv data Err(close) readBytes(readBuff)<0,  ret=:"
							+ recvLen);
					CloseComPort();
					break;
				}
				// 做应答检查：首字节为 0x3A，第6字节为数据长度，数据从第8字节开始
				if (readBuff[0] != 0x3A)
					return -1;
				recvDataLen = readBuff[6]; // 数据长度
				if (recvLen != recvDataLen + 8)
					return -1;
				System.arraycopy(readBuff, 8, rcvBuff, 0, recvDataLen);
				Log.e(TAG, sMemo + "recv  data="
						+ getHexStrFrmBytes(rcvBuff, 0, recvDataLen));
				nOutAPDULen = recvDataLen;
				return recvDataLen;
			}
		} catch (Exception ex) {
			Log.e(TAG, "  " + sMemo + "  recv data Exception " + ex.toString());
			CloseComPort();
		}
		// Reached after a negative sndblue result or an exception; nHaveRcvLen is still 0, so no
		// reply bytes are logged.
		Log.e(TAG,
				sMemo + " rcv err(" + nHaveRcvLen + "/" + nRecvLen + " send):"
						+ getHexStrFrmBytes(sendDataBuff, 0, 8) + " rcv="
						+ getHexStrFrmBytes(rcvBuff, 0, nHaveRcvLen));
		return -1;
	}

	/**
	 * Makes one attempt; if sendAndRecvBox yields nothing it waits 1 s and returns false.
	 * Otherwise it accepts when nRecvLen is 0 or no status is given, or when the last two bytes,
	 * as uppercase hex, start with the expected text or with 61. For example, 9F 12 gives "9F12",
	 * which matches "9F". A 1-byte reply makes the status copy start at -1 and throw to the
	 * caller.
	 */
	public boolean requestAndWaitBox(String sMemo, byte[] sendBuff,
			byte[] rcvBuff, int nRecvLen, String sVerifyResulData, int cmd)
			throws Exception {
		for (int i = 0; i < 1; i++) {
			int nHaveRcvLen = sendAndRecvBox(sMemo, i, sendBuff, rcvBuff,
					nRecvLen, cmd);

			if (nHaveRcvLen <= 0) {// 超时
				sleep(1000);
				continue;
			}

			Log.d(TAG,
					"  rcv(" + nHaveRcvLen + "):"
							+ getHexStrFrmBytes(rcvBuff, 0, nHaveRcvLen)
							+ "ASC="
							+ getASCIIFrmBytes(rcvBuff, 0, nHaveRcvLen));

			if (nRecvLen == 0 || sVerifyResulData == null)
				return true;
			if (getASCIIFrmIntBytes(rcvBuff, nHaveRcvLen - 2, 2).startsWith(
					sVerifyResulData))
				return true;
			if (getASCIIFrmIntBytes(rcvBuff, nHaveRcvLen - 2, 2).startsWith(
					"61")) // 还有数据待取回
				return true;
			Log.d(TAG,
					"  Result error"
							+ sMemo
							+ "(verify="
							+ sVerifyResulData
							+ ") recv="
							+ getASCIIFrmIntBytes(rcvBuff, nHaveRcvLen - 2, 2));
			return false;
		}
		return false;
	}

	/**
	 * An interrupt during the pause is swallowed, so the interrupted status is lost.
	 */
	private void sleep(int millsecond) {
		try {
			Thread.sleep(millsecond);
		} catch (Exception ex) {

		}
	}

	/**
	 * 把byte[]的每个byte的高低Nibble对调.
	 * 
	 * @param byteBuf
	 *            要转换的byte[].
	 * @return int 执行成功返回0.
	 */
	private int swap4Bit(byte[] byteBuf) {
		int a;
		for (int i = 0; i < byteBuf.length; i++) {
			if (byteBuf[i] < 0)
				a = byteBuf[i] + 256;
			else
				a = byteBuf[i];
			// Swaps the two nibbles of each byte: 0x3A becomes 0xA3; the unsigned value a keeps
			// the shift free of sign bits.
			byteBuf[i] = (byte) (((a & 0x0F) << 4) + (a >> 4));
		}
		return 0;
	}

	/**
	 * Swaps adjacent pairs starting at begin: {1, 2, 3} with begin 0 and nLen 3 gives mMaxLen 2
	 * and the result {2, 1, 3}, so a trailing odd byte stays in place.
	 */
	private int swap2Bytes(byte[] dataByte, int begin, int nLen) {
		byte tmpByte;
		int mMaxLen;
		mMaxLen = begin + nLen - 1;
		for (int i = begin; i < mMaxLen; i += 2) {
			tmpByte = dataByte[i];
			dataByte[i] = dataByte[i + 1];
			dataByte[i + 1] = tmpByte;
		}
		return 0;
	}

	/**
	 * 以HEX格式查看byte[].
	 * 
	 * @param buff
	 *            byte[] 缓冲区
	 * @param begin
	 *            显示开始位置
	 * @param nLen
	 *            显示长度
	 * @return 返回16进制串
	 */
	public String getHexStrFrmBytes(byte[] buff, int begin, int nLen) {
		String sRet = "";
		int i;
		// Each byte becomes a space and two lowercase hex digits: {0x0A, (byte) 0xFF} gives " 0a
		// ff".
		for (i = begin; i < (begin + nLen); i++) {
			if (buff[i] < 0)
				sRet = sRet + " " + Integer.toHexString(buff[i] + 256);
			else if (buff[i] < 0x10)
				sRet = sRet + " 0" + Integer.toHexString(buff[i]);
			else
				sRet = sRet + " " + Integer.toHexString(buff[i]);
		}
		return sRet;
	}

	private String getASCIIFrmBytes(byte[] buff, int begin, int nLen) {
		byte[] tmpBuff = new byte[nLen];
		System.arraycopy(buff, begin, tmpBuff, 0, nLen);
		// Decodes the raw bytes with the platform default charset, so non-text bytes may become
		// replacement characters.
		String outStr = new String(tmpBuff);
		return outStr;
	}

	private String getASCIIFrmIntBytes(byte[] buff, int begin, int nLen) {
		byte[] tmpBuff = new byte[nLen];
		System.arraycopy(buff, begin, tmpBuff, 0, nLen);
		byte[] tmpBuffStr = new byte[nLen * 2];
		int i;
		int tmp;
		int tmp1;
		// Writes two uppercase hex digits per byte with no separator, so {0x90, 0x00} gives
		// "9000"; this is the exact form requestAndWaitBox compares with its expected status.
		for (i = 0; i < nLen; i++) {
			if (tmpBuff[i] < 0)
				tmp = tmpBuff[i] + 256;
			else
				tmp = (int) tmpBuff[i];

			tmp1 = tmp >> 4;
			if (tmp1 <= 9)
				tmpBuffStr[i * 2] = (byte) (tmp1 + 0x30);
			else
				tmpBuffStr[i * 2] = (byte) (tmp1 - 10 + 0x41);

			tmp1 = tmp & 0x0F;
			if (tmp1 <= 9)
				tmpBuffStr[i * 2 + 1] = (byte) (tmp1 + 0x30);
			else
				tmpBuffStr[i * 2 + 1] = (byte) (tmp1 - 10 + 0x41);
		}
		String outStr = new String(tmpBuffStr);
		return outStr;

	}

	/**
	 * 将16进制串转换为byte[].
	 * 
	 * @param sMsg
	 *            要转换的串(如00a4000002).
	 * @return byte[] 返回对应的byte[].
	 */
	public static byte[] getBytesByeString(String sMsg) {
		byte[] pmsg;

		// "00a4000002" gives 5 bytes; an odd-length string pads its last digit with F, so "123"
		// gives 0x12, 0x3F. A non-hex pair makes Integer.decode throw NumberFormatException.
		int nLen = sMsg.length() / 2;
		if ((sMsg.length() % 2) == 1)
			pmsg = new byte[nLen + 1];
		else
			pmsg = new byte[nLen];

		for (int i = 0; i < nLen; i++)
			pmsg[i] = ((Integer) Integer.decode("0x"
					+ sMsg.substring(i * 2, i * 2 + 2))).byteValue();

		if ((sMsg.length() % 2) == 1)
			pmsg[nLen] = ((Integer) Integer.decode("0x"
					+ sMsg.substring(nLen * 2) + "F")).byteValue();// 奇数长度时末位补F

		return pmsg;
	}

	/**
	 * 测试用.
	 * 
	 * @param agrv
	 */
	public static void main(String[] agrv) {
		System.out.print("读写卡结束.....!");
	}

}
