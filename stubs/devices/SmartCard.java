/*
 * Device stand-in: a card in one of the terminal's card slots, answering its reset (ATR) and the
 * APDUs sent to it with response data followed by the status word.
 */
package devices;

public interface SmartCard {
	byte[] atr();

	byte[] apdu(byte[] command);
}
