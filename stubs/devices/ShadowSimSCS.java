/*
 * Device stand-in: the native SCS back end of the SIM writer, answered by the simulated SimCard
 * (Terminal.sim) of any type but 4, 7 and 8, and reads any card's serial file and closes. Its library is loaded by absolute path, so its static initializer is shadowed.
 */
package devices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.privevel.sim.istSimCardQHYDSCS;

@Implements(value = istSimCardQHYDSCS.class, isInAndroidSdk = false)
public class ShadowSimSCS {
	/**
	 * Empty, so none of the class's own static initialization runs here, unlike on the device.
	 */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static int jniCloseSimCard() {
		return SimCard.close();
	}
	@Implementation
	protected static int jniGetSerialFile(String[] serial) {
		return SimCard.serialFile(0, serial);
	}

	@Implementation
	protected static int jniGetVersion(String[] version) {
		return SimCard.version(0, "SCS", version);
	}

	@Implementation
	protected static int jniGetRandNum(String[] randNum) {
		return SimCard.randNum(0, randNum);
	}

	@Implementation
	protected static int jniAuthentication(String randNum, byte[] key) {
		return SimCard.authenticate(0, randNum, key);
	}

	@Implementation
	protected static int jniGetICCID(String[] iccid) {
		return SimCard.iccid(0, iccid);
	}

	@Implementation
	protected static int jniGetIMSI(String[] imsi) {
		return SimCard.imsi(0, imsi);
	}

	@Implementation
	protected static int jniPersonalize(int numOfPhone, String issueDate, String externData) {
		return SimCard.personalize(0, numOfPhone, issueDate, externData);
	}
}
