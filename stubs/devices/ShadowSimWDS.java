/*
 * Device stand-in: the native WDS back end of the SIM writer, answered by the simulated SimCard
 * (Terminal.sim) when its card type is 7. Its library is loaded by absolute path, so its static initializer is shadowed.
 */
package devices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.privevel.sim.istSimCardQHYDWDS;

@Implements(value = istSimCardQHYDWDS.class, isInAndroidSdk = false)
public class ShadowSimWDS {
	/**
	 * Empty, so none of the class's own static initialization runs here, unlike on the device.
	 */
	@Implementation
	protected static void __staticInitializer__() {
	}
	@Implementation
	protected static int jniGetSerialFile(String[] serial) {
		return SimCard.serialFile(7, serial);
	}

	@Implementation
	protected static int jniGetVersion(String[] version) {
		return SimCard.version(7, "WDS", version);
	}

	@Implementation
	protected static int jniGetRandNum(String[] randNum) {
		return SimCard.randNum(7, randNum);
	}

	@Implementation
	protected static int jniAuthentication(String randNum, byte[] key) {
		return SimCard.authenticate(7, randNum, key);
	}

	@Implementation
	protected static int jniGetICCID(String[] iccid) {
		return SimCard.iccid(7, iccid);
	}

	@Implementation
	protected static int jniGetIMSI(String[] imsi) {
		return SimCard.imsi(7, imsi);
	}

	@Implementation
	protected static int jniPersonalize(int numOfPhone, String issueDate, String externData) {
		return SimCard.personalize(7, numOfPhone, issueDate, externData);
	}
}
