/*
 * Drives the schedule and podcast screens under Robolectric against a local HTTP server that
 * answers from the files map, so a test can change a feed between fetches by putting new bytes
 * under its path. Screens open through TestSupport.show, which holds the server's replies until
 * the first frame exists. waitFor then runs the main looper until the downloaded results reach the
 * list. The tests check stored rows, row binding, the detail and no-network dialogs, reminder
 * alarms and notifications, and media playing and downloading, reading the media controller's
 * private player by reflection.
 */
package app.torlenix.aim;

import static app.torlenix.aim.TestSupport.item;
import static app.torlenix.aim.TestSupport.rss;
import static app.torlenix.aim.TestSupport.url;
import static app.torlenix.aim.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import app.torlenix.aim.adapters.FeedItemAdapter;
import app.torlenix.aim.controllers.MediaItemController;
import app.torlenix.utils.controllers.UtilsController;

@RunWith(RobolectricTestRunner.class)
public class FeedScreensTest {

	/**
	 * The server reads this map on every request, so a put made after it starts changes what the
	 * next fetch gets.
	 */
	private final Map<String, byte[]> files = new HashMap<>();
	private HttpServer server;
	private ConnectivityManager cm;

	@Before
	public void setUp() throws Exception {
		// Port 0 takes a free port, which url() reads back, so every feed address must be built
		// after this line.
		server = TestSupport.serve(0, files);
		files.put("/Schedule.xml", rss(item("Keynote", "Sun, 06 Mar 2016 15:00:00 +0000", ""),
				item("Welcome", "Sat, 05 Mar 2016 14:30:00 +0000", "")));
		// Lets a test drop the active network with setActiveNetworkInfo(null) and later restore
		// the saved info.
		cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * The feed name is also the key under which the screen's items are stored.
	 */
	private Activity schedule() {
		return TestSupport.show(ScheduleActivity.class, new Intent().putExtra("feedname", "AIMCON Schedule")
				.putExtra("feedurl", url(server, "/Schedule.xml"))).get();
	}

	/**
	 * The click only posts the button's work; idling the main looper runs it, so its effects can
	 * be checked right after.
	 */
	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(dialog.getContext().getMainLooper()).idle();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void scheduleRefreshStoresNewItemsAndTheListFollows() throws Exception {
		Activity activity = schedule();
		ListView list = activity.findViewById(R.id.feedList);
		// The fetch answers after the first frame, so the count is polled; 2 is both items of the
		// first feed.
		waitFor(() -> list.getCount() == 2);
		// Row 0 is Welcome although Keynote comes first in the feed, so this screen lists oldest
		// first: Mar 5 before Mar 6.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Welcome", text(row, R.id.itemTitle));
		// The 14:30 +0000 pubDate is shown in the default time zone, here 08:30 AM, six hours
		// earlier.
		assertEquals("03/05/2016, 08:30 AM", text(row, R.id.itemDate));
		assertEquals("Mar", text(row, R.id.itemMonth));
		assertEquals("05", text(row, R.id.itemDay));

		row.performClick();
		AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Welcome", shadowOf(details).getTitle());
		// The dialog body is the item's description, which item() builds as "About " plus the
		// title.
		assertEquals("About Welcome", ((TextView) shadowOf(details).getView()).getText().toString());

		// Refresh stores only what is new
		files.put("/Schedule.xml", rss(item("Keynote", "Sun, 06 Mar 2016 15:00:00 +0000", ""),
				item("Closing", "Mon, 07 Mar 2016 12:00:00 +0000", "")));
		// Menu item 0 is Refresh. Keynote is already stored, and Welcome stays although the new
		// feed drops it, so only Closing is added: 2 rows become 3, with Closing last as the
		// latest date.
		assertTrue(shadowOf(activity).clickMenuItem(0));
		waitFor(() -> list.getCount() == 3);
		assertEquals("Closing", text(list.getAdapter().getView(2, null, list), R.id.itemTitle));
	}

	@Test
	public void scheduleOfflineShowsTheNoNetworkDialogUntilRetryFindsANetwork() throws Exception {
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the screen shows the no-network dialog instead of fetching, and
		// Refresh stays enabled.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity activity = schedule();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No network", shadowOf(dialog).getTitle());
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(0).isEnabled());

		// The network returns before the negative button is pressed, so that retry finds it,
		// fetches both items and dismisses the dialog.
		shadowOf(cm).setActiveNetworkInfo(online);
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		ListView list = activity.findViewById(R.id.feedList);
		waitFor(() -> list.getCount() == 2 && !dialog.isShowing());
	}

	@Test
	public void reminderFiresANotificationAndAClearedOneDoesNot() throws Exception {
		files.put("/Schedule.xml", rss(item("Keynote", "Sun, 06 Mar 2016 15:00:00 +0000", ""),
				item("Welcome", "Sat, 05 Mar 2016 14:30:00 +0000", ""), item("Speakers", "TBA", "")));
		Activity activity = schedule();
		ListView list = activity.findViewById(R.id.feedList);
		waitFor(() -> list.getCount() == 3);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getApplicationContext().getSystemService(Context.ALARM_SERVICE));
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		// The negative button of a row's dialog is Set Reminder; here it sets one for Welcome.
		list.getAdapter().getView(0, null, list).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		// Looking a reminder up leaves it set
		UtilsController.getInstance(activity).hasReminder((int) list.getAdapter().getItemId(0), "Welcome");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The alarm is due exactly at Welcome's pubDate: Sat 5 Mar 2016 14:30 UTC is 1457188200000
		// ms since the epoch.
		assertEquals(1457188200000L, alarm.triggerAtTime);
		alarms.fireAlarm(alarm);
		// The notification is posted asynchronously after the alarm fires, so its arrival is
		// polled.
		waitFor(() -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Welcome", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// A second reminder adds a notification and leaves the first
		list.getAdapter().getView(1, null, list).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		waitFor(() -> shadowOf(nm).size() == 2);
		// Clearing here makes the final count of 0 reflect only what later alarms post.
		nm.cancelAll();

		list.getAdapter().getView(1, null, list).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		list.getAdapter().getView(1, null, list).performClick();
		// Keynote's reminder is set again and then the neutral button is pressed; the last loop
		// fires every remaining alarm and expects no notification, so this reminder posts nothing.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);

		// An undated item has nothing to remind at: Set Reminder sets no alarm and only dismisses
		View undated = list.getAdapter().getView(2, null, list);
		// An undated row shows its raw pubDate text.
		assertEquals("TBA", text(undated, R.id.itemDate));
		int set = alarms.getScheduledAlarms().size();
		undated.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(set, alarms.getScheduledAlarms().size());
		assertFalse(dialog.isShowing());
		// An adapter that gets its cursor later binds that row the same way
		FeedItemAdapter later = new FeedItemAdapter(activity, null);
		later.setCursors(TestSupport.items("AIMCON Schedule"));
		assertEquals("TBA", text(later.getView(0, null, list), R.id.itemDate));
		for (ShadowAlarmManager.ScheduledAlarm left : alarms.getScheduledAlarms()) {
			alarms.fireAlarm(left);
		}
		// Idling lets any notification the fired alarms would post arrive before the count is
		// checked.
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void podcastRowsShowTheirImagePlayAndDownload() throws Exception {
		String image = url(server, "/one.png");
		String audio = url(server, "/one.mp3");
		// The first episode carries an audio enclosure, an itunes image and an itunes author; the
		// second has only an enclosure.
		String tags = "<enclosure url=\"" + audio + "\" type=\"audio/mpeg\"/><itunes:image href=\"" + image
				+ "\"/><itunes:author>Ann</itunes:author>";
		files.put("/pod.xml", rss(item("Episode one", "Sat, 05 Mar 2016 14:30:00 +0000", tags),
				item("Episode two", "Sun, 06 Mar 2016 14:30:00 +0000", "<enclosure url=\"" + url(server, "/two.mp3") + "\"/>")));
		// The app's launcher icon is served as the image so that it decodes into a real bitmap.
		try (InputStream png = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.ic_launcher)) {
			files.put("/one.png", png.readAllBytes());
		}
		files.put("/one.mp3", new byte[50000]);
		// Registers media info for the stream so the shadow media player can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(1000, 0));

		Intent podcasts = new Intent().putExtra("feedname", "Pod").putExtra("feedurl", url(server, "/pod.xml"));
		ActivityController<MediaItemsActivity> controller = TestSupport.show(MediaItemsActivity.class, podcasts);
		Activity activity = controller.get();
		ListView list = activity.findViewById(R.id.feedList);
		waitFor(() -> list.getCount() == 2);
		// In the provider's default order, newest first, Episode one sits at position 1; its
		// itunes image is stored in extra1 and its author in extra2.
		Cursor c = TestSupport.items("Pod");
		c.moveToPosition(1);
		assertEquals("Episode one", c.getString(c.getColumnIndex("title")));
		assertEquals(image, c.getString(c.getColumnIndex("extra1")));
		assertEquals("Ann", c.getString(c.getColumnIndex("extra2")));
		c.close();

		// The image is downloaded once, then the row shows it, decoded from the file
		MediaItemController media = MediaItemController.getInstance(activity);
		// The row's image is downloaded and recorded by link; the row then loads its drawable from
		// that file, which the bitmap's created-from path confirms.
		waitFor(() -> media.getMediaFilename(image) != null);
		ImageView picture = list.getChildAt(1).findViewById(R.id.itemView);
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable && media.getMediaFilename(image).equals(
				shadowOf(((BitmapDrawable) picture.getDrawable()).getBitmap()).getCreatedFromPath()));
		// The audio gets no file until Download is pressed.
		assertNull(media.getMediaFilename(audio));

		// Play streams the enclosure; the same row again pauses it, and once more plays it
		ImageButton play = list.getChildAt(1).findViewById(R.id.playLink);
		play.performClick();
		// The same player object is checked through every press below.
		MediaPlayer player = ReflectionHelpers.getField(media, "mMediaPlayer");
		assertEquals(DataSource.toDataSource(audio), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		play.performClick();
		assertFalse(player.isPlaying());
		play.performClick();
		assertTrue(player.isPlaying());

		// Download stores and records the file; then Play takes it from disk
		list.getChildAt(1).findViewById(R.id.downloadLink).performClick();
		// The download shows a progress dialog, dismissed once the file is recorded.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		waitFor(() -> media.getMediaFilename(audio) != null && !ShadowDialog.getLatestDialog().isShowing());
		String file = media.getMediaFilename(audio);
		assertEquals(50000, Files.size(Paths.get(file)));
		list.getChildAt(1).findViewById(R.id.downloadLink).performClick();
		assertEquals("This file is already downloaded.", ShadowToast.getTextOfLatestToast());
		// The downloaded file is a new data source for the shadow player, so it needs its own
		// media info before Play uses it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(1000, 0));
		play.performClick();
		assertEquals(DataSource.toDataSource(file), shadowOf(player).getDataSource());

		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Row 0 is Episode two, not yet downloaded; offline, Download only shows a toast.
		list.getChildAt(0).findViewById(R.id.downloadLink).performClick();
		assertEquals("No network. Try again later.", ShadowToast.getTextOfLatestToast());

		controller.pause().stop().destroy();
		assertNotNull(player);
		// Destroying the screen leaves the controller's player field null, while the local
		// variable still holds the old player.
		assertNull(ReflectionHelpers.getField(media, "mMediaPlayer"));

		// Opened offline, the screen leaves Refresh enabled; a download's dialog shows on this
		// screen, not on the destroyed one
		Activity again = TestSupport.show(MediaItemsActivity.class, podcasts).get();
		assertTrue(shadowOf(again).getOptionsMenu().findItem(0).isEnabled());
		shadowOf(cm).setActiveNetworkInfo(online);
		ListView rows = again.findViewById(R.id.feedList);
		// Rows are counted as laid-out child views, so this waits until both stored items are on
		// screen.
		waitFor(() -> rows.getChildCount() == 2);
		rows.getChildAt(0).findViewById(R.id.downloadLink).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The dialog's context wraps the newly shown activity.
		assertSame(again, ((ContextWrapper) progress.getContext()).getBaseContext());
		waitFor(() -> !progress.isShowing());
	}
}
