/*
 * Device stand-in: a remote Bluetooth device that hands out a new socket for each connection, as on
 * a device (Robolectric's hands out one socket for all, which stays closed once closed).
 */
package devices;

import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

@Implements(value = BluetoothDevice.class, isInAndroidSdk = false)
public class ShadowBltDevice extends ShadowBluetoothDevice {
	/**
	 * This stub ignores the uuid, while Android connects the socket to the service it names.
	 */
	@Implementation
	@Override
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
		return Shadow.newInstanceOf(BluetoothSocket.class);
	}
}
