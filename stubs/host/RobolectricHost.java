/*
 * Host stand-in: there is no Android device here, so Robolectric hosts the project's programs.
 * `main` runs the class named by the system property host.main (its static main(String[])) inside
 * a Robolectric sandbox, with the app's manifest and resources; host.args, split at blanks, are its
 * arguments. Graphics are drawn for real, so a screen can be saved as a picture. OpenCV's natives,
 * which the app that uses the device SDK loads on a device, are loaded where the package has them
 * for this machine (x86); elsewhere the program goes on without them.
 */
package host;

import nu.pattern.OpenCV;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RobolectricHost {
	public static void main(String[] args) {
		Result result = new JUnitCore().run(RobolectricHost.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		try {
			OpenCV.loadLocally();
		} catch (RuntimeException | LinkageError noNativesForThisMachine) {
			System.err.println("[host] OpenCV has no natives for " + System.getProperty("os.arch") + "; going on without them");
		}
		String args = System.getProperty("host.args", "").trim();
		Class.forName(System.getProperty("host.main")).getMethod("main", String[].class)
				.invoke(null, (Object) (args.isEmpty() ? new String[0] : args.split("\\s+")));
	}
}
