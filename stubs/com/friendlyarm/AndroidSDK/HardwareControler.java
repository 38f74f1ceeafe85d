/*
 * Stand-in for FriendlyARM's HardwareControler (outside native code that can't be had): the serial
 * port calls, here joined to the terminal's simulated card reader (devices.CardReader) on "tty2".
 * Opening another port fails (-1).
 */
package com.friendlyarm.AndroidSDK;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import devices.CardReader;

public class HardwareControler {
	private static final AtomicInteger NEXT_FD = new AtomicInteger(3);
	private static final Map<Integer, CardReader> PORTS = new ConcurrentHashMap<Integer, CardReader>();

	/**
	 * This stub ignores speed, dataBits and stopBits, while the native call sets the port up with
	 * them.
	 */
	public static int openSerialPort(String devName, int speed, int dataBits, int stopBits) {
		CardReader reader = CardReader.open(devName);
		if (reader == null) {
			return -1;
		}
		int fd = NEXT_FD.getAndIncrement();
		PORTS.put(fd, reader);
		return fd;
	}

	/** 1 when the port has bytes to read within sec seconds and usec microseconds, 0 when not, -1 for a closed port. */
	public static int select(int fd, int sec, int usec) {
		CardReader reader = PORTS.get(fd);
		return reader == null ? -1 : reader.await(sec * 1000L + usec / 1000) ? 1 : 0;
	}

	public static int read(int fd, byte[] buf, int len) {
		CardReader reader = PORTS.get(fd);
		return reader == null ? -1 : reader.read(buf, len);
	}

	public static int write(int fd, byte[] data) {
		CardReader reader = PORTS.get(fd);
		if (reader == null) {
			return -1;
		}
		reader.write(data);
		return data.length;
	}

	public static void close(int fd) {
		PORTS.remove(fd);
	}
}
