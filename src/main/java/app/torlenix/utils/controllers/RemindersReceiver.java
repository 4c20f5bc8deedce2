/*
 * Turns a reminder broadcast into a status-bar notification. It reads the alarm id, message and
 * request code from the intent extras, wraps an empty intent as the click action, and posts the
 * notification with the icon set through UtilsController.setReminderIcon.
 */
package app.torlenix.utils.controllers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class RemindersReceiver extends BroadcastReceiver {
	private static final String TAG = "MCLLC-RemindersReceiver";
	private NotificationManager nm;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Build notification object

		Bundle bundle = intent.getExtras();
		// Defaults to 1 when the extra is absent; the same value serves as notification id and
		// shown number.
		int notifId = bundle.getInt("alarm_id", 1);

		// title for notification
		String message = bundle.getString("alarm_message");
		int notifCode = bundle.getInt("alarm_request_code", 0);

		// what time to show on the notification
		long when = System.currentTimeMillis();
		
		// Set the intent to launch if the user clicks on the notification
		nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent launchMark = new Intent();
		
		PendingIntent pLaunchIntent = PendingIntent.getActivity(context,
				notifCode, launchMark, 0);
		
		Notification n = new NotificationCompat.Builder(context)
				.setSmallIcon(UtilsController.getReminderIcon())
				.setContentTitle(message).setWhen(when).setNumber(notifId)
				.setContentIntent(pLaunchIntent).build();
		
		Log.d(TAG, "Reminders Receiver Notifying... " + message);
		
		// Posting again with an id already showing replaces that notification.
		nm.notify(notifId, n);
	}
}
