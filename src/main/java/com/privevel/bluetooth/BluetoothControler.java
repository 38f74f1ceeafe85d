package com.privevel.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * The box's Bluetooth link (serial port profile): one connection at a time, the last device kept
 * for reconnecting. State: 0 none, 1 connecting, 2 connected.
 */
public class BluetoothControler {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** 0 USB, 1 Bluetooth. */
    public static int CONNECT_TYPE = 1;
    /** Whether the native layer is to be told of the Bluetooth link when the box manager starts. */
    public static boolean isCbInitBlue = false;

    /**
     * Replaced only after a successful connect, so a failed attempt keeps the last good device for
     * reConnect.
     */
    private static BluetoothDevice device;
    private static BluetoothSocket socket;
    private static int state = 0;

    public static void setConnectType(int type) {
        CONNECT_TYPE = type;
    }

    /** The first paired device whose name starts with namePrefix (any, when null), or null. */
    public static BluetoothDevice getPairedDevice(String namePrefix) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return null;
        }
        for (BluetoothDevice paired : adapter.getBondedDevices()) {
            String name = paired.getName();
            // With a prefix given, a device whose name is null is skipped.
            if (namePrefix == null || (name != null && name.startsWith(namePrefix))) {
                return paired;
            }
        }
        return null;
    }

    /** Connects to target (the last device when null), closing any earlier link; false when it fails. */
    public static synchronized boolean connect(BluetoothDevice target) {
        if (target == null) {
            target = device;
        }
        if (target == null) {
            return false;
        }
        // Closing first means a failed attempt also drops the current link.
        close();
        // Stays 1 while socket.connect blocks; the class lock makes close and other connects wait
        // for it.
        state = 1;
        try {
            socket = target.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            device = target;
            state = 2;
            return true;
        } catch (IOException e) {
            // Leaves socket null and state 0.
            close();
            return false;
        }
    }

    public static boolean reConnect() {
        // Before any successful connect, device is null and this returns false.
        return connect(device);
    }

    public static synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // the link is gone either way
            }
            socket = null;
        }
        state = 0;
    }

    public static int getState() {
        return state;
    }

    /** The device of the last connection, or null. */
    public static BluetoothDevice getDevice() {
        return device;
    }
}
