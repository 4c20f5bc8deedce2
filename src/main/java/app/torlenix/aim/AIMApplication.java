/*
 * Sets up the whole process: the constructor makes the schedule provider singleton the networking
 * library's provider before any screen runs, and onCreate starts the reminders with the launcher
 * icon.
 */
package app.torlenix.aim;

import android.app.Application;

import app.torlenix.aim.providers.ScheduleProviderManager;
import app.torlenix.netlib.providers.ProviderManager;
import app.torlenix.utils.controllers.UtilsController;

public class AIMApplication extends Application {
	
	private static ScheduleProviderManager mMgr = null;
	
	public AIMApplication() {
		// The static field and ProviderManager are filled while the application object is built,
		// so later feed queries find a provider already in place.
		mMgr = ScheduleProviderManager.getInstance();
		ProviderManager.set(mMgr);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Reminders set from the schedule reach RemindersReceiver through the application context.
		UtilsController.getInstance(this).startReminders();
		UtilsController.setReminderIcon(R.drawable.ic_launcher);
	}

}
