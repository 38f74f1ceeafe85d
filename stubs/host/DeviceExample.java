/*
 * The example of the device SDK (README): puts a card on the simulated Bluetooth ID reader (the
 * properties file given as host.args, or stubs/devices/card.properties), connects Blt2 to the reader
 * and prints the card read.
 */
package host;

import org.robolectric.RuntimeEnvironment;

import com.telvetor.Blt2;
import com.telvetor.InvsIdCard;

import devices.Terminal;

public class DeviceExample {
	public static void main(String[] args) throws Exception {
		Terminal.readerCard = Terminal.loadCard(args.length > 0 ? args[0] : "stubs/devices/card.properties");

		Blt2 reader = new Blt2(RuntimeEnvironment.getApplication());
		if (!reader.connectBt("00:0E:0E:12:34:56")) {
			System.out.println("no reader");
			return;
		}
		InvsIdCard card = reader.readCard();
		System.out.println("name:      " + card.name);
		System.out.println("sex:       " + card.sex);
		System.out.println("nation:    " + card.nation);
		System.out.println("birth:     " + card.birth);
		System.out.println("address:   " + card.address);
		System.out.println("number:    " + card.idNo);
		System.out.println("authority: " + card.police);
		System.out.println("valid:     " + card.start + " - " + card.end);
		reader.disconnectBt();
	}
}
