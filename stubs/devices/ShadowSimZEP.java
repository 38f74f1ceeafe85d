/*
 * Device stand-in: the native ZEP back end of the SIM writer, answered by the simulated SimCard
 * (Terminal.sim) when its card type is 4. Its library is loaded by absolute path, so its static initializer is shadowed.
 */
package devices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.privevel.sim.istSimCardQHYDZEP;

@Implements(value = istSimCardQHYDZEP.class, isInAndroidSdk = false)
public class ShadowSimZEP {
	/**
	 * Empty, so none of the class's own static initialization runs here, unlike on the device.
	 */
	@Implementation
	protected static void __staticInitializer__() {
	}
	@Implementation
	protected static int jniGetSerialFile(String[] serial) {
		return SimCard.serialFile(4, serial);
	}

	@Implementation
	protected static int jniGetVersion(String[] version) {
		return SimCard.version(4, "ZEP", version);
	}

	@Implementation
	protected static int jniGetRandNum(String[] randNum) {
		return SimCard.randNum(4, randNum);
	}

	@Implementation
	protected static int jniAuthentication(String randNum, byte[] key) {
		return SimCard.authenticate(4, randNum, key);
	}

	@Implementation
	protected static int jniGetICCID(String[] iccid) {
		return SimCard.iccid(4, iccid);
	}

	@Implementation
	protected static int jniGetIMSI(String[] imsi) {
		return SimCard.imsi(4, imsi);
	}

	@Implementation
	protected static int jniPersonalize(int numOfPhone, String issueDate, String externData) {
		return SimCard.personalize(4, numOfPhone, issueDate, externData);
	}
}
