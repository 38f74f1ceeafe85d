package com.telvetor;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.util.Base64;

import devices.Terminal;

@RunWith(RobolectricTestRunner.class)
public class Blt2Test {
	/**
	 * The callback appends to this list, so the additions are guarded by the list itself.
	 */
	private final List<Boolean> states = new ArrayList<Boolean>();
	private Blt2 blt;

	/**
	 * wlt is all 7s except byte 1023, which is 9. A copy that drops or shifts bytes then fails
	 * assertArrayEquals.
	 */
	private static InvsIdCard card(String name, String sex, String nation) {
		InvsIdCard card = new InvsIdCard();
		card.name = name;
		card.sex = sex;
		card.nation = nation;
		card.birth = "19850512";
		card.address = "北京市东城区东长安街1号";
		card.idNo = "11010119850512002X";
		card.police = "北京市公安局东城分局";
		card.start = "20100101";
		card.end = "长期";
		Arrays.fill(card.wlt, (byte) 7);
		card.wlt[1023] = 9;
		return card;
	}

	@Before
	public void connect() {
		// Terminal is static and is reset so that each test starts with no card and normal reader
		// behaviour.
		Terminal.reset();
		blt = new Blt2(RuntimeEnvironment.getApplication());
		blt.setCallBack(new IClientCallBack() {
			@Override
			public void onBtState(boolean open) {
				synchronized (states) {
					states.add(open);
				}
			}
		});
	}

	@After
	public void disconnect() {
		// Disconnecting after every test keeps the next connectBt from meeting an open link.
		blt.disconnectBt();
	}

	@Test
	public void connectsAndTellsTheState() throws Exception {
		// A string that is not a MAC address is refused.
		assertFalse(blt.connectBt("not an address"));
		assertTrue(blt.connectBt("00:0E:0E:12:34:56"));
		// The state callbacks arrive asynchronously, so wait before checking the order false, then
		// true.
		Thread.sleep(200);
		assertEquals(Arrays.asList(false, true), states);
		assertTrue(blt.wakeupCmd());
	}

	@Test
	public void batteryAndSelfTest() {
		blt.connectBt("00:0E:0E:12:34:56");
		Terminal.readerBattery = 42;
		assertEquals(42, blt.readBat());
		assertTrue(blt.testDev());
	}

	@Test
	public void readsEveryFieldAndBothNationTables() {
		blt.connectBt("00:0E:0E:12:34:56");
		// 0x80 means no card, and readCard then gives null. 0x9f means a card is present.
		assertEquals(0x80, blt.findCardCmd());
		assertNull(blt.readCard());

		// Nation codes and the names they are read as: "56" 基诺, "97" 其他, "70" 未知, "01" 汉.
		Terminal.readerCard = card("李四", "2", "56");
		assertEquals(0x9f, blt.findCardCmd());
		InvsIdCard read = blt.readCard();
		assertEquals("李四", read.name);
		assertEquals("女", read.sex);
		assertEquals("基诺", read.nation);
		assertEquals("19850512", read.birth);
		assertEquals("北京市东城区东长安街1号", read.address);
		assertEquals("11010119850512002X", read.idNo);
		assertEquals("北京市公安局东城分局", read.police);
		assertEquals("20100101", read.start);
		assertEquals("长期", read.end);
		assertArrayEquals(Terminal.readerCard.wlt, read.wlt);
		// readPhoto is wlt in Base64 with the DEFAULT flags.
		assertEquals(Base64.encodeToString(Terminal.readerCard.wlt, Base64.DEFAULT), blt.readPhoto());

		Terminal.readerCard = card("王五", "1", "97");
		assertEquals("其他", blt.readCard().nation);
		Terminal.readerCard = card("王五", "1", "70");
		assertEquals("未知", blt.readCard().nation);
		Terminal.readerCard = card("王五", "1", "01");
		assertEquals("汉", blt.readCard().nation);
	}

	@Test
	public void certificateDecryptsWithTheReadersKey() throws Exception {
		blt.connectBt("00:0E:0B:12:34:56");
		Terminal.readerCard = card("张三", "1", "03");
		byte[] key = "FEDCBA9876543210".getBytes();
		// An 8-byte key is refused and a 16-byte key is accepted.
		assertFalse(blt.setKey(new byte[8]));
		assertTrue(blt.setKey(key));
		assertArrayEquals(key, blt.getKey());

		Map cert = blt.readCert();
		assertEquals(0, cert.get("resultFlag"));
		assertEquals("00:0E:0B:12:34:56", cert.get("mac"));
		// resultContent is Base64 of 3DES-CBC under the reader's key with a null IV. The trailing
		// NUL padding is removed before comparing.
		byte[] plain = InvsDes3.des3DecodeCBC(key, null, Base64.decode((String) cert.get("resultContent"), Base64.DEFAULT));
		String xml = new String(plain, "UTF-8").replace("\0", "");
		assertEquals("<certificate>\r\n<partyName>张三</partyName>\r\n<gender>1</gender>\r\n<nation>回</nation>\r\n"
				+ "<bornDay>19850512</bornDay>\r\n<certAddress>北京市东城区东长安街1号</certAddress>\r\n"
				+ "<certNumber>11010119850512002X</certNumber>\r\n<certOrg>北京市公安局东城分局</certOrg>\r\n"
				+ "<effDate>20100101</effDate>\r\n<expDate>长期</expDate>\r\n</certificate>\r\n", xml);

		Terminal.readerCard = null;
		assertEquals(-1, blt.readCert().get("resultFlag"));
	}

	@Test
	public void readerGoingAwayDuringAPackedReadLeavesTheLinkFree() throws Exception {
		blt.connectBt("00:0E:0E:12:34:56");
		Terminal.readerGoesAway = true;
		// The reader goes away partway through the read, and sendCmd returns -1.
		assertEquals(-1, blt.sendCmd(7, 1000));
		// Disconnects on a daemon thread with a 5 s join, so a lock that is never released fails
		// the test instead of hanging it.
		Thread disconnect = new Thread(blt::disconnectBt);
		disconnect.setDaemon(true);
		disconnect.start();
		disconnect.join(5000);
		boolean stuck = disconnect.isAlive();
		// blt is replaced before the assert so that @After does not call disconnect on the stuck
		// instance.
		blt = new Blt2(RuntimeEnvironment.getApplication());
		assertFalse("disconnect waits for a lock no one gives back", stuck);
	}

	@Test
	public void badChecksumAndSilenceFail() {
		blt.connectBt("00:0E:0E:12:34:56");
		Terminal.readerCard = card("张三", "1", "01");
		// A bad checksum gives null from readCard and -1 from readBat.
		Terminal.readerBadChecksum = true;
		assertNull(blt.readCard());
		assertEquals(-1, blt.readBat());

		Terminal.readerBadChecksum = false;
		Terminal.readerSilent = true;
		long start = System.currentTimeMillis();
		assertEquals(-1, blt.readBat());
		// A silent reader is waited on for at least 500 ms before -1 is returned.
		assertTrue(System.currentTimeMillis() - start >= 500);
		Map cert = blt.readCert();
		assertEquals(-1, cert.get("resultFlag"));
		// A failed certificate read has no content.
		assertNull(cert.get("resultContent"));
	}
}
