/*
 * Device stand-in: a Bluetooth socket that, once connected, has the simulated ID-card reader
 * (BltReader) answer over Robolectric's socket streams. What the app writes goes out at once, as
 * over a real link (Robolectric's pipe would hold it until a flush).
 */
package devices;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

@Implements(value = BluetoothSocket.class, isInAndroidSdk = false)
public class ShadowBltSocket extends ShadowBluetoothSocket {
	@Implementation
	@Override
	protected void connect() throws IOException {
		if (Terminal.bluetoothOutOfRange) {
			throw new IOException("no answer from the device");
		}
		super.connect();
		Thread reader = new Thread(new BltReader(getOutputStreamSink(), getInputStreamFeeder()), "BltReader");
		reader.setDaemon(true);
		reader.start();
	}

	@Implementation
	@Override
	protected OutputStream getOutputStream() {
		return new FilterOutputStream(super.getOutputStream()) {
			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				out.flush();
			}
		};
	}
}
