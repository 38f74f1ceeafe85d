package com.valratra;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.valratra.pub.AudioKey;
import com.valratra.pub.DesUtil;
import com.valratra.pub.RWSIMCard;
import com.valratra.pub.psamCardData;
import com.valratra.pub.psamRWCard;
import com.valratra.pub.psamRWCardBox;

import devices.PsamCard;
import devices.SimCard;
import devices.Terminal;

@RunWith(RobolectricTestRunner.class)
public class SerialCardsTest {
    /**
     * The card holds these keys and this PIN. The tests pass MASTER_KEY wherever the card's key is
     * asked for.
     */
    private static final byte[] MASTER_KEY = "MASTERK1".getBytes();
    private static final byte[] APP_KEY = "APPKEY0123456789".getBytes();
    private static final byte[] DES_KEY = "DESKEY01".getBytes();
    private static final byte[] PIN = "123456".getBytes();
    /**
     * 1 + 16 + 1 + 8 = 26 bytes: "#", a 16-byte id, "#", an 8-byte date. readPsamCardId fills
     * buffers of exactly those sizes.
     */
    private static final byte[] CARD_FILE = "#PSAM000000000001#20271231".getBytes();

    @Before
    public void reset() {
        Terminal.reset();
    }

    /**
     * Pads with zero bytes, or truncates, to exactly length bytes.
     */
    private static byte[] text(String value, int length) {
        return Arrays.copyOf(value.getBytes(), length);
    }

    /** A PSAM card with its system data (6F01) and its service agent's data (6F11). */
    private static PsamCard psam() {
        PsamCard card = new PsamCard(MASTER_KEY, APP_KEY, DES_KEY, PIN, Arrays.copyOf(CARD_FILE, 26));
        // Read low byte first: 0x1F90 = 31 × 256 + 144 = 8080.
        byte[] port = { (byte) 0x90, 0x1F };
        byte[] ip = { 10, 0, 0, 1 };
        // The first entry gives data.type 2. apn takes 30 bytes, SMSC 40 and binding_no 20. The
        // remaining entries carry the ip and port bytes.
        card.records.put("6F01", new byte[][] { { 2 }, null, text("cmnet", 30), text("8613800571500", 40), ip, port, port, ip,
                port, port, ip, port, port, ip, port, port, text("B0001", 20) });
        // service_id, agent_name, service_name and service_tel are read from this record. Without
        // it, readMiniSysData does not return 1.
        card.records.put("6F11", new byte[][] { { 4 }, "S001".getBytes(), { 0 }, text("ADDR", 8), { 5 }, "AGNT\0".getBytes(), { 7 },
                "SHOP01\0".getBytes(), { 6 }, "95000\0".getBytes() });
        return card;
    }

    /**
     * trim also removes NUL padding, since String.trim drops every char up to ' '.
     */
    private static String string(byte[] bytes) {
        return new String(bytes).trim();
    }

    @Test
    public void serialSimIsReadAndWrittenAndReadBack() {
        // The card holds 20 ICCID digits. readICCID returns the first 19.
        Terminal.serialSim = new SimCard("", null, "89860012345678901234", null);
        RWSIMCard reader = RWSIMCard.getInstance();
        assertEquals("8986001234567890123", reader.readICCID(1));
        // 0 means written. The fields are then checked on the card itself.
        assertEquals(0, reader.writeNumber(1, "460001234567890", "8613800571500", "13900000000"));
        assertEquals("460001234567890", Terminal.serialSim.imsi);
        assertEquals("8613800571500", Terminal.serialSim.smsc);
        assertEquals("13900000000", Terminal.serialSim.number);
    }

    @Test
    public void serialRepliesAreAssembledFromPiecesAndOverLongOnesRefused() {
        // The second piece begins with the byte 01, which is no length.
        Terminal.serialSim = new SimCard("", null, "89860012105678901234", null);
        Terminal.serialChunk = 6;
        // The reply has to be put back together from the pieces it arrives in.
        assertEquals("8986001210567890123", RWSIMCard.getInstance().readICCID(1));
        Terminal.serialChunk = 0;
        // A reply with one extra byte gives "-2" instead of an ICCID.
        Terminal.serialExtraByte = true;
        assertEquals("-2", RWSIMCard.getInstance().readICCID(1));
    }

    @Test
    public void psamOverTheSerialReader() throws Exception {
        Terminal.psam = psam();
        psamRWCard card = psamRWCard.getInstance();
        byte[] id = new byte[16];
        byte[] date = new byte[8];
        // 1 means success. id and date are copied from CARD_FILE without the "#" marks.
        assertEquals(1, card.readPsamCardId((byte) 2, null, id, date));
        assertEquals("PSAM000000000001", new String(id));
        assertEquals("20271231", new String(date));

        byte[] left = new byte[1];
        // A wrong card key gives -98. A wrong PIN gives -1 and leaves 2 tries in left.
        assertEquals(-98, card.checkPinCode(PIN, (byte) 6, left, (byte) 2, "WRONGKEY".getBytes()));
        assertEquals(-1, card.checkPinCode("654321".getBytes(), (byte) 6, left, (byte) 2, MASTER_KEY));
        assertEquals(2, left[0]);
        assertEquals(1, card.checkPinCode(PIN, (byte) 6, left, (byte) 2, MASTER_KEY));
        assertEquals(-1, card.changePinCode("000000".getBytes(), (byte) 6, "8888".getBytes(), (byte) 4, left, (byte) 2, MASTER_KEY));
        assertEquals(2, left[0]);
        // After the change, the 4-byte PIN is the one that checks.
        assertEquals(1, card.changePinCode(PIN, (byte) 6, "8888".getBytes(), (byte) 4, left, (byte) 2, MASTER_KEY));
        assertEquals(1, card.checkPinCode("8888".getBytes(), (byte) 4, left, (byte) 2, MASTER_KEY));

        psamCardData data = new psamCardData();
        assertEquals(1, card.readMiniSysData(data, (byte) 2, MASTER_KEY, APP_KEY));
        assertEquals(2, data.type);
        assertEquals("cmnet", string(data.apn));
        assertEquals("8613800571500", string(data.SMSC));
        assertArrayEquals(new byte[] { 10, 0, 0, 1 }, data.master_ip);
        // 8080 from the port bytes { 0x90, 0x1F }.
        assertEquals(8080, data.master_sendport);
        assertEquals("B0001", string(data.binding_no));
        assertEquals("SHOP01", string(data.service_name));
        Terminal.psam.records.remove("6F11");
        // Without record 6F11 the read does not succeed.
        assertNotEquals("no service agent's data", 1, card.readMiniSysData(new psamCardData(), (byte) 2, MASTER_KEY, APP_KEY));

        byte[] plain = "0123456789ABCDEF".getBytes();
        byte[] out = new byte[16];
        assertEquals(1, card.getDesData(plain, (byte) 16, (byte) 2, MASTER_KEY, (byte) 0, out));
        // Mode 0 matches DesUtil.DesEncrypt(plain, 1) under the card's DES key.
        assertArrayEquals(new DesUtil(DES_KEY).DesEncrypt(plain, 1), out);

        byte[] ack = new byte[16];
        byte[] ackLen = new byte[1];
        // 00 84 00 00 08 is GET CHALLENGE for 8 bytes. The challenge appears at ack[1..8].
        assertEquals(1, card.getPsamApdu(new byte[] { 0, (byte) 0x84, 0, 0, 8 }, (byte) 5, (byte) 2, ack, ackLen));
        assertArrayEquals(Terminal.psam.challenge, Arrays.copyOfRange(ack, 1, 9));
        Terminal.psam = null;
        assertEquals("no card, no answer", -1, card.getPsamApdu(new byte[] { 0, (byte) 0x84, 0, 0, 8 }, (byte) 5, (byte) 2, ack, ackLen));
    }

    @Test
    public void psamThroughTheBox() throws Exception {
        Terminal.psam = psam();
        psamRWCardBox box = psamRWCardBox.getInstance();
        // The box gives 0 when a card is present and 1 when it isn't.
        assertEquals(0, box.psam_Detect());
        byte[] id = new byte[16];
        byte[] date = new byte[8];
        assertEquals(1, box.readPsamCardId((byte) 2, null, id, date));
        assertEquals("PSAM000000000001", new String(id));
        assertEquals("20271231", new String(date));

        byte[] left = new byte[1];
        assertEquals(-1, box.checkPinCode("654321".getBytes(), (byte) 6, left, (byte) 2, MASTER_KEY));
        assertEquals(2, left[0]);
        assertEquals(1, box.checkPinCode(PIN, (byte) 6, left, (byte) 2, MASTER_KEY));
        psamCardData data = new psamCardData();
        assertEquals(1, box.readMiniSysData(data, (byte) 2, MASTER_KEY, APP_KEY));
        assertEquals("cmnet", string(data.apn));
        assertEquals(8080, data.master_sendport);
        assertEquals(8080, data.upgrade_recvport_bak);
        assertEquals("S001", string(data.service_id));
        assertEquals("AGNT", string(data.agent_name));
        assertEquals("SHOP01", string(data.service_name));
        assertEquals("95000", string(data.service_tel));

        byte[] plain = "0123456789ABCDEF".getBytes();
        Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(DES_KEY, "DES"));
        byte[] out = new byte[16];
        // Mode 0 on 16 bytes equals DES/ECB/NoPadding over both blocks.
        assertEquals(1, box.getDesData(plain, (byte) 16, (byte) 2, MASTER_KEY, (byte) 0, out));
        assertArrayEquals(des.doFinal(plain), out);
        out = new byte[8];
        // Mode 5 on 8 bytes encrypts only the first block.
        assertEquals(1, box.getDesData(plain, (byte) 8, (byte) 2, MASTER_KEY, (byte) 5, out));
        assertArrayEquals(des.doFinal(plain, 0, 8), out);

        Terminal.psam = null;
        assertEquals(1, box.psam_Detect());
        assertEquals("no card, no answer", -1, box.getPsamApdu(new byte[] { 0, (byte) 0x84, 0, 0, 8 }, (byte) 5, (byte) 2, new byte[16], new byte[1]));
    }

    @Test
    public void psamDetectCountsTheSerialReadersEmptySlots() {
        Terminal.psam = psam();
        Terminal.serialSim = new SimCard("", null, "89860012345678901234", null);
        // The serial reader gives 0 with a serial SIM present and 1 without, whatever
        // Terminal.psam holds.
        assertEquals(0, psamRWCard.getInstance().psam_Detect());
        Terminal.serialSim = null;
        assertEquals(1, psamRWCard.getInstance().psam_Detect());
    }

    @Test
    public void audioKeyGivesItsSerialNumber() {
        byte[] sn = new byte[128];
        long[] snLen = new long[1];
        // With no audio key, getSN returns -1.
        assertEquals(-1, AudioKey.getInstance().getSN(sn, snLen, new byte[128], new long[1]));
        Terminal.audioKeySn = "AK2026121301";
        assertEquals(0, AudioKey.getInstance().getSN(sn, snLen, new byte[128], new long[1]));
        // snLen holds the length of the number written to sn.
        assertEquals("AK2026121301", new String(sn, 0, (int) snLen[0]));
    }
}
