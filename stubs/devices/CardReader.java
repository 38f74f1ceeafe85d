/*
 * Device stand-in: the terminal's serial card reader on "tty2" (reached through HardwareControler),
 * with a SIM card in slot 1 (Terminal.serialSim) and a PSAM card in slot 2 (Terminal.psam). A frame
 * is [length of the rest][kind][...]: kind 01 with 01/02 selects a slot, 03 resets its card, 04
 * powers it off; kind 04 carries an APDU to the selected card. Replies are [length of the rest]
 * followed by the command's INS and the response data, when there is data, and the status word.
 * A new frame drops what is left of the last reply. Terminal.serialChunk hands replies over in
 * pieces of that many bytes; Terminal.serialExtraByte adds a byte that the length does not count.
 */
package devices;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class CardReader {
	public static final String PORT = "tty2";
	private static final CardReader READER = new CardReader();

	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private int slot = 1;

	/** The reader on port devName, or null when there is none. */
	public static CardReader open(String devName) {
		return PORT.equals(devName) ? READER : null;
	}

	private static SmartCard card(int slot) {
		return slot == 1 ? Terminal.serialSim : slot == 2 ? Terminal.psam : null;
	}

	public synchronized void write(byte[] frame) {
		int length = frame[0] & 0xFF;
		byte[] body = Arrays.copyOfRange(frame, 1, 1 + length);
		byte[] reply = answer(body);
		pending.reset();
		if (reply != null) {
			pending.write(reply.length - 1);
			pending.write(reply, 1, reply.length - 1);
			if (Terminal.serialExtraByte) {
				pending.write(0);
			}
		}
		notifyAll();
	}

	/** The reply to a frame's body (its first byte a placeholder for the length), or null for none. */
	private byte[] answer(byte[] body) {
		SmartCard card = card(slot);
		if (body.length == 2 && body[0] == 1) {
			switch (body[1]) {
			case 1:
			case 2:
				slot = body[1];
				return new byte[] { 0, body[1] };
			case 3:
				return card == null ? null : prefixed(card.atr());
			case 4:
				return new byte[] { 0, 4 };
			default:
				return null;
			}
		}
		if (body.length < 5 || body[0] != 4 || card == null) {
			return null;
		}
		byte[] response = card.apdu(Arrays.copyOfRange(body, 1, body.length));
		if (response.length == 2) {
			return prefixed(response);
		}
		byte[] reply = new byte[response.length + 2];
		reply[1] = body[2];
		System.arraycopy(response, 0, reply, 2, response.length);
		return reply;
	}

	private static byte[] prefixed(byte[] data) {
		byte[] reply = new byte[data.length + 1];
		System.arraycopy(data, 0, reply, 1, data.length);
		return reply;
	}

	/** Waits up to millis for bytes to read. */
	public synchronized boolean await(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (pending.size() == 0 && System.currentTimeMillis() < end) {
			try {
				wait(Math.max(1, end - System.currentTimeMillis()));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return pending.size() > 0;
	}

	/** Hands over up to len bytes (at most a piece of Terminal.serialChunk when set). */
	public synchronized int read(byte[] buf, int len) {
		byte[] all = pending.toByteArray();
		int n = Math.min(len, Terminal.serialChunk > 0 ? Math.min(Terminal.serialChunk, all.length) : all.length);
		System.arraycopy(all, 0, buf, 0, n);
		pending.reset();
		pending.write(all, n, all.length - n);
		return n;
	}
}
