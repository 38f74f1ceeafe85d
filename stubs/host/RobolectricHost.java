/*
 * Host stand-in: there is no Android device here, so Robolectric hosts the project's programs.
 * `main` runs the class named by the system property host.main (its static main(String[])) inside
 * a Robolectric sandbox, with the app's manifest and resources; host.args, split at blanks, are its
 * arguments. Graphics are drawn for real, so a screen can be saved as a picture.
 */
package host;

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
		String args = System.getProperty("host.args", "").trim();
		Class.forName(System.getProperty("host.main")).getMethod("main", String[].class)
				.invoke(null, (Object) (args.isEmpty() ? new String[0] : args.split("\\s+")));
	}
}
