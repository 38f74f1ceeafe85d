/*
 * The start (README): runs the server stand-in, points the app's settings at it and starts the
 * launcher under Robolectric; prints the texts of the screen it shows and saves a PNG of it
 * (target/start.png).
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;

import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvanex.android.sale_help.TestLoginActivity;

import server.AppServer;

public class Start {
	public static void main(String[] args) throws Exception {
		AppServer server = new AppServer(0).pointSettings();
		try {
			Services.bind();
			Activity screen = Robolectric.buildActivity(TestLoginActivity.class).setup().get();
			Intent next = shadowOf(screen).getNextStartedActivity();
			// Only the first activity the launcher starts is built; any started after it is not
			// shown, unlike on a device.
			if (next != null) {
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup().get();
			}
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("screen: " + screen.getClass().getSimpleName());
			printTexts(screen.getWindow().getDecorView());

			View decor = screen.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("saved target/start.png");
		} finally {
			server.stop();
		}
	}

	/** The texts of the shown views, a hint in [brackets] where a field is empty. */
	static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0) {
				System.out.println("  " + text.getText());
			} else if (text.getHint() != null) {
				System.out.println("  [" + text.getHint() + "]");
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
