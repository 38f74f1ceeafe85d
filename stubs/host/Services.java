/*
 * Host stand-in: Robolectric does not start the services an activity binds; this creates the app's
 * bound services (TimerService) and hands their binders to bindService, as the device would.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;

import com.valvanex.android.sale_help.service.TimerService;

public class Services {
	public static void bind() {
		Application app = RuntimeEnvironment.getApplication();
		Service timer = Robolectric.buildService(TimerService.class).create().get();
		// onBind gets null here, not the binding Intent a device passes.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TimerService.class), timer.onBind(null));
	}
}
