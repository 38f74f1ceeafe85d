package com.privevel.bluetooth;

import android.bluetooth.BluetoothDevice;

public class BluetoothBond {
    /** Starts bonding with device, answering its PIN request with pin; false when it can't start. */
    public static boolean pair(BluetoothDevice device, String pin) {
        // Set before createBond so the PIN request can be answered; the bytes use the default
        // charset.
        device.setPin(pin.getBytes());
        return device.createBond();
    }
}
