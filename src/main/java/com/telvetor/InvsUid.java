package com.telvetor;

import java.util.UUID;

/**
 * Give MY_UUID when opening the RFCOMM socket to the reader; an SPP device answers only on this
 * id.
 */
public class InvsUid {
	/** The Bluetooth serial-port profile (SPP). */
	public static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
}
