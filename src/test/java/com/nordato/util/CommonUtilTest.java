package com.nordato.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class CommonUtilTest {
	@Test
	public void md5IsLowerCaseHex() {
		// MD5 of "123456" as 32 lower-case hex digits.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", CommonUtil.encrypt("123456"));
	}

	@Test
	public void timeRangesOverlapOnlyInside() {
		assertTrue(CommonUtil.compTime("09:00", "10:30", "10:00", "11:00"));
		// Ranges that only touch at 10:00 do not overlap. Identical ranges do.
		assertFalse(CommonUtil.compTime("09:00", "10:00", "10:00", "11:00"));
		assertTrue(CommonUtil.compTime("09:00", "10:00", "09:00", "10:00"));
		// The colon is dropped, so "09:20" becomes 920 and times compare as integers.
		assertEquals(920, CommonUtil.parseString("09:20"));
	}

	@Test
	public void calendarRules() {
		assertEquals(29, CommonUtil.DayOfMonth("2024-02-10"));
		// 1900 is divisible by 100 but not by 400, so it is not a leap year. 2000 is divisible by
		// 400, so it is.
		assertEquals(28, CommonUtil.DayOfMonth("1900-02-10"));
		assertEquals(29, CommonUtil.DayOfMonth("2000-02-10"));
		assertEquals(30, CommonUtil.DayOfMonth("2023-11-01"));
		// Two days = 2 × 86,400,000 = 172,800,000 ms.
		assertEquals(2 * 24 * 3600 * 1000L, CommonUtil.getTimeInterval(
				CommonUtil.getDateAddDay(2, new java.util.Date(0)), new java.util.Date(0)));
	}

	/**
	 * About 1 MB goes to stderr. If stderr were not drained, the process would block on a full
	 * pipe. The timeout turns such a hang into a failure.
	 */
	@Test(timeout = 20000)
	public void commandsThatWriteMuchToStderrStillFinish() throws Exception {
		java.io.File dir = java.nio.file.Files.createTempDirectory("cmd").toFile();
		java.nio.file.Files.write(new java.io.File(dir, "noisy.sh").toPath(),
				"head -c 1000000 /dev/zero >&2\necho done\n".getBytes());
		assertEquals("done\n", CommonUtil.execCommand("sh noisy.sh", null, dir));
	}

	@Test
	public void listLookups() {
		assertEquals(7, CommonUtil.getMaxValue(Arrays.asList("3", 7, "5")));
		// Strings and numbers are compared as numbers. An empty list gives 1.
		assertEquals(1, CommonUtil.getMaxValue(Collections.emptyList()));
		assertTrue(CommonUtil.slcompare("b", Arrays.asList("a", "b")));
		// The three-argument form returns 0 when the value is found and 1 when it is not.
		assertEquals(0, CommonUtil.slcompare("a", Arrays.asList("a", "b"), null));
		assertEquals(1, CommonUtil.slcompare("z", Arrays.asList("a", "b"), null));
	}
}
