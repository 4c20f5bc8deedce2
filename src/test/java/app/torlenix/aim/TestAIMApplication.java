package app.torlenix.aim;

import org.robolectric.util.ReflectionHelpers;

import app.torlenix.aim.controllers.MainController;
import app.torlenix.aim.controllers.MediaItemController;
import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.utils.controllers.GoogleDirectionsController;
import app.torlenix.utils.controllers.UtilsController;

/**
 * The app as it starts in a new process: Robolectric runs every test in one JVM, so the
 * singletons of the last test are dropped before AIMApplication.onCreate runs.
 */
public class TestAIMApplication extends AIMApplication {

	@Override
	public void onCreate() {
		for (Class<?> c : new Class<?>[] { MainController.class, MediaItemController.class, NetLibController.class,
				UtilsController.class, GoogleDirectionsController.class }) {
			ReflectionHelpers.setStaticField(c, "mInstance", null);
		}
		ReflectionHelpers.setStaticField(UtilsController.class, "mCamera", null);
		super.onCreate();
	}
}
