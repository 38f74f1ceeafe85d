/*
 * Device stand-in: the Bluetooth ID-card reader. Reads the SDK's command frames (AA AA AA 96 69,
 * length, command, XOR checksum) from the socket and answers in the same frame with the status
 * 00 00 SW (0x90 done) and its data, from the state of Terminal.
 */
package devices;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import com.telvetor.InvsIdCard;
import com.telvetor.InvsUtil;

public class BltReader implements Runnable {
	private final DataInputStream in;
	private final OutputStream out;

	public BltReader(InputStream fromApp, OutputStream toApp) {
		in = new DataInputStream(fromApp);
		out = toApp;
	}

	@Override
	public void run() {
		try {
			while (true) {
				byte[] head = new byte[7];
				in.readFully(head);
				byte[] rest = new byte[((head[5] & 0xff) << 8) + (head[6] & 0xff)];
				in.readFully(rest);
				if (Terminal.readerGoesAway) {
					out.close();
					return;
				}
				byte[] answer = answer(Arrays.copyOf(rest, rest.length - 1));
				if (answer == null || Terminal.readerSilent) {
					continue;
				}
				byte[] frame = InvsUtil.CmdData(answer);
				if (Terminal.readerBadChecksum) {
					frame[frame.length - 1] ^= 0x5a;
				}
				out.write(frame);
				out.flush();
			}
		} catch (IOException e) {
			// the socket closed
		}
	}

	private static byte[] status(int sw, byte... data) {
		byte[] answer = new byte[3 + data.length];
		answer[2] = (byte) sw;
		System.arraycopy(data, 0, answer, 3, data.length);
		return answer;
	}

	private static byte[] answer(byte[] cmd) {
		InvsIdCard card = Terminal.readerCard;
		if (cmd.length == 0) {
			return status(card != null ? 0x9f : 0x80);
		}
		switch (cmd[0] & 0xff) {
		case 0xa0:
			if (card == null) {
				return status(0x41);
			}
			byte[] data = new byte[4 + 256 + 1024];
			data[0] = 0x01;
			data[2] = 0x04;
			System.arraycopy(text(card), 0, data, 4, 256);
			System.arraycopy(card.wlt, 0, data, 260, 1024);
			return status(0x90, data);
		case 0x50:
			return status(0x90, (byte) Terminal.readerBattery);
		case 0x81:
		case 0x80:
			return status(0x90, (byte) 1);
		case 0x42:
			Terminal.readerKey = Arrays.copyOfRange(cmd, 1, cmd.length);
			return status(0x90);
		case 0x43:
			return status(0x90, Terminal.readerKey);
		default:
			return status(0x41);
		}
	}

	/** The card's 256-byte text block: each field in UTF-16LE at its fixed place, filled with spaces. */
	private static byte[] text(InvsIdCard card) {
		byte[] text = new byte[256];
		for (int i = 0; i < text.length; i += 2) {
			text[i] = ' ';
		}
		int pos = 0;
		String[] fields = { card.name, card.sex, card.nation, card.birth, card.address, card.idNo, card.police, card.start, card.end };
		int[] sizes = { 30, 2, 4, 16, 70, 36, 30, 16, 16 };
		for (int i = 0; i < fields.length; i++) {
			byte[] b = fields[i].getBytes(StandardCharsets.UTF_16LE);
			System.arraycopy(b, 0, text, pos, Math.min(b.length, sizes[i]));
			pos += sizes[i];
		}
		return text;
	}
}
