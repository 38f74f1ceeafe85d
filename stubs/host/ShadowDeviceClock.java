/*
 * Host stand-in: Robolectric's clock does not pass while SystemClock.sleep runs, but the device SDK
 * waits for its devices' answers with SystemClock.sleep against SystemClock.uptimeMillis. Here sleep
 * blocks the thread as on a device, and the simulated clock moves on by the same time.
 */
package host;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowPausedSystemClock;

@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class ShadowDeviceClock extends ShadowPausedSystemClock {
	@Implementation
	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// An interrupt ends the wait early; Android's SystemClock.sleep sleeps the full time.
			Thread.currentThread().interrupt();
		}
		ShadowPausedSystemClock.sleep(millis);
	}

	@Resetter
	public static synchronized void reset() {
		ShadowPausedSystemClock.reset();
	}
}
