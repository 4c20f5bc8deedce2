/*
 * Robolectric tests that build the app's screens and check which activity each tap starts and with
 * which extras. The main-screen test serves RSS from a local HttpServer and waits for the
 * background refresh to store its items. The list test inserts feed rows straight through the
 * content resolver. The web tests check how WebActivity chooses between asset, inline content and
 * URL, and how it hands PDFs to a viewer. The last test checks the MainController helpers for
 * assets, dates and bitmap bounds.
 */
package app.torlenix.aim;

import static app.torlenix.aim.TestSupport.count;
import static app.torlenix.aim.TestSupport.item;
import static app.torlenix.aim.TestSupport.rss;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Pair;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.torlenix.aim.controllers.MainController;
import app.torlenix.aim.providers.ScheduleProviderManager;
import app.torlenix.netlib.providers.ProviderManager;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * Builds the row's view and clicks it, which runs the row's own click handler rather than the
	 * list's item listener. Returns the next started intent, or null if none was started.
	 */
	private static Intent clickRow(Activity activity, ListView list, int position) {
		list.getAdapter().getView(position, null, list).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void mainScreenOpensEachSectionAndRefreshesTheAimProject() throws Exception {
		// The app must have registered its provider manager already; the refresh below writes
		// through it.
		assertSame(ScheduleProviderManager.getInstance(), ProviderManager.get());
		Map<String, byte[]> files = new HashMap<>();
		files.put("/aimpdf/AimProjectAndroid.xml", rss(item("Lesson one", "Sat, 05 Mar 2016 14:30:00 +0000", ""),
				item("Lesson two", "Sun, 06 Mar 2016 14:30:00 +0000", "")));
		// MainController.aimProjectUrl is on port 80 of www.feeds.example, which the hosts file
		// points at this machine.
		HttpServer server = TestSupport.serve(80, files);
		try {
			Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			// The refresh runs on a worker thread, so the test polls until both served items are
			// stored.
			TestSupport.waitFor(() -> count(MainController.AIM_PROJECT_FEEDNAME) == 2);

			ListView list = main.findViewById(R.id.feedList);
			assertEquals(6, list.getCount());
			String[] targets = { "AimProjectActivity", "SongsActivity", "LinkActivity", "LinkActivity", "LinkActivity",
					"LinkActivity" };
			String[] types = { null, null, "podcasts", "aimcon", "links", "resources" };
			for (int i = 0; i < targets.length; i++) {
				// getNextStartedActivity takes one intent off the queue on each call, so each
				// click is checked right after it is made.
				list.performItemClick(null, i, i);
				Intent started = shadowOf(main).getNextStartedActivity();
				assertEquals("app.torlenix.aim." + targets[i], started.getComponent().getClassName());
				// Rows 0 and 1 carry no "type" extra, so getStringExtra gives null, matching the
				// nulls in types.
				assertEquals(types[i], started.getStringExtra("type"));
			}
			// A separate click is needed because the loop has already consumed the first row's
			// intent.
			list.performItemClick(null, 0, 0);
			assertEquals(MainController.AIM_PROJECT_FEEDNAME,
					shadowOf(main).getNextStartedActivity().getStringExtra("feedname"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aimProjectListsStoredItemsOldestFirstAndOpensTheirLink() {
		// Two rows share one feed name and one row uses another name. pubDate holds millisecond
		// strings, so "Older" (1000) should sort before "Newer" (2000).
		for (String[] row : new String[][] { { "Newer", "2000" }, { "Older", "1000" }, { "Other feed", "500" } }) {
			ContentValues cv = new ContentValues();
			cv.put("feedname", row[0].equals("Other feed") ? "Other" : "Project");
			cv.put("title", row[0]);
			cv.put("description", "About " + row[0]);
			cv.put("link", "http://x.example/" + row[0]);
			cv.put("pubDate", row[1]);
			RuntimeEnvironment.getApplication().getContentResolver()
					.insert(ScheduleProviderManager.getInstance().getFeedContentUri(), cv);
		}
		Activity activity = Robolectric.buildActivity(AimProjectActivity.class,
				new Intent().putExtra("feedname", "Project")).setup().get();
		ListView list = activity.findViewById(R.id.feedList);
		// The row of the "Other" feed is filtered out.
		assertEquals(2, list.getCount());
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("Older", ((TextView) row.findViewById(R.id.itemTitle)).getText().toString());
		assertEquals("About Older", ((TextView) row.findViewById(R.id.itemDescription)).getText().toString());

		Intent web = clickRow(activity, list, 1);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("Newer", web.getStringExtra("title"));
		assertEquals("http://x.example/Newer", web.getStringExtra("url"));
	}

	@Test
	public void songsFilterAndOpenTheirBundledPage() throws Exception {
		Activity activity = Robolectric.buildActivity(SongsActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.songsList);
		assertEquals(MainController.songs.length, list.getCount());
		for (String[] song : MainController.songs) {
			// AssetManager.open throws if a page is missing, so every song must have its bundled
			// page.
			activity.getAssets().open("songs/" + song[1] + "/song.html").close();
		}

		EditText filter = activity.findViewById(R.id.filterSongs);
		filter.setText("Amazing");
		// The filter applies asynchronously, so the test waits. "Amazing" matches two songs, and
		// "Amazing Love" is at position 1.
		TestSupport.waitFor(() -> list.getCount() == 2);
		assertEquals("Amazing Love", list.getItemAtPosition(1));
		list.performItemClick(null, 1, 1);
		assertEquals("songs/AmazingLove/song.html", shadowOf(activity).getNextStartedActivity().getStringExtra("asset"));

		filter.setText("");
		// Clearing the filter must bring back every song.
		TestSupport.waitFor(() -> list.getCount() == MainController.songs.length);
	}

	@Test
	public void linkListsOpenWhatTheirTypeSays() {
		// Each case gives the type extra, the expected action bar title and the list of entries it
		// should show.
		Object[][] cases = { { "links", "Links", MainController.links }, { "podcasts", "Podcasts", MainController.podcasts },
				{ "aimcon", "AIMCON", MainController.aimconLinks },
				{ "resources", "Resources", MainController.resourcesLinks } };
		for (Object[] c : cases) {
			Activity activity = Robolectric.buildActivity(LinkActivity.class, new Intent().putExtra("type", (String) c[0]))
					.setup().get();
			assertEquals(c[1], activity.getActionBar().getTitle());
			ListView list = activity.findViewById(R.id.feedList);
			@SuppressWarnings("unchecked")
			List<Pair<String, String>> entries = (List<Pair<String, String>>) c[2];
			assertEquals(entries.size(), list.getCount());
			for (int i = 0; i < entries.size(); i++) {
				Intent started = clickRow(activity, list, i);
				String target = entries.get(i).second;
				// Podcasts always open MediaItemsActivity with the feed URL. Other entries ending
				// in ".xml" open ScheduleActivity with "AIMCON " plus the label, and the rest open
				// WebActivity with an "asset" extra for android_asset paths and a "url" extra
				// otherwise.
				if (c[0].equals("podcasts")) {
					assertEquals(MediaItemsActivity.class.getName(), started.getComponent().getClassName());
					assertEquals(target, started.getStringExtra("feedurl"));
				} else if (target.endsWith(".xml")) {
					assertEquals(ScheduleActivity.class.getName(), started.getComponent().getClassName());
					assertEquals("AIMCON " + entries.get(i).first, started.getStringExtra("feedname"));
				} else {
					assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
					assertEquals(target, started.getStringExtra(target.contains("android_asset") ? "asset" : "url"));
				}
			}
		}

		// A missing or unknown type falls back to the "AIM" title and sets no adapter.
		for (Intent intent : new Intent[] { new Intent(), new Intent().putExtra("type", "unknown") }) {
			Activity activity = Robolectric.buildActivity(LinkActivity.class, intent).setup().get();
			assertEquals("AIM", activity.getActionBar().getTitle());
			assertNull(((ListView) activity.findViewById(R.id.feedList)).getAdapter());
		}
	}

	private static Activity web(Intent intent) {
		return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
	}

	@Test
	public void webPageShowsAssetThenContentThenUrl() {
		// With all three extras set, the asset wins; the next two cases remove extras one at a
		// time to show content winning over url.
		Intent all = new Intent().putExtra("asset", "file:///android_asset/map.html").putExtra("content", "<b>Hi</b>")
				.putExtra("url", "http://www.conference.example");
		WebView view = web(all).findViewById(R.id.webView);
		assertEquals("file:///android_asset/map.html", shadowOf(view).getLastLoadedUrl());

		view = web(new Intent().putExtra("content", "<b>Hi</b>").putExtra("url", "http://www.conference.example"))
				.findViewById(R.id.webView);
		assertEquals("<b>Hi</b>", shadowOf(view).getLastLoadData().data);
		// Inline content is loaded as data, so no URL is loaded.
		assertNull(shadowOf(view).getLastLoadedUrl());

		view = web(new Intent().putExtra("url", "http://www.conference.example")).findViewById(R.id.webView);
		assertEquals("http://www.conference.example", shadowOf(view).getLastLoadedUrl());

		Activity none = web(new Intent());
		assertEquals("Sorry, cannot load content.", ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());
	}

	@Test
	public void pdfAssetIsCopiedOutAndHandedToAViewer() throws Exception {
		// A PDF asset is not shown in the WebView. It is copied to the external files directory,
		// sent to a viewer with ACTION_VIEW, and the screen finishes.
		Activity activity = web(new Intent().putExtra("asset", "file:///android_asset/AIMBOOK16.pdf"));
		assertTrue(activity.isFinishing());
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		File copy = new File(view.getData().getPath());
		assertEquals(activity.getExternalFilesDir(null), copy.getParentFile());

		ByteArrayOutputStream asset = new ByteArrayOutputStream();
		try (InputStream in = activity.getAssets().open("AIMBOOK16.pdf")) {
			in.transferTo(asset);
		}
		assertTrue(asset.toString().startsWith("%PDF-"));
		// The copy must hold exactly the asset's bytes.
		assertEquals(asset.toString(), new String(Files.readAllBytes(copy.toPath())));

		// Without a PDF viewer the screen says so and closes
		shadowOf(activity.getApplication()).checkActivities(true);
		// checkActivities(true) makes startActivity fail when nothing resolves the intent, so this
		// run has no PDF viewer.
		Activity none = web(new Intent().putExtra("asset", "file:///android_asset/AIMBOOK16.pdf"));
		assertTrue(none.isFinishing());
		assertEquals("Sorry, cannot load content.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mainControllerHelpers() throws Exception {
		MainController controller = MainController.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("<html><body><h1>AIMCON Map</h1></body></html>", controller.getAssetFileText("map.html"));
		// A missing asset gives an empty string, not an exception.
		assertEquals("", controller.getAssetFileText("missing.html"));

		// A date without a zone is read as New York time; a zone that it gives is kept, also on a
		// device in another language.
		assertEquals(1457206200000L, controller.convertToDate("2016-03-05 14:30:00.000").getTime());
		// Both zoneless formats must give the same instant.
		assertEquals(1457206200000L, controller.convertToDate("Sat, 05 Mar 2016 14:30:00").getTime());
		Locale device = Locale.getDefault();
		Locale.setDefault(Locale.FRANCE);
		try {
			// Even under a French default locale, the "+0000" result is 18000000 ms (five hours)
			// earlier than the zoneless readings above.
			assertEquals(1457188200000L, controller.convertToDate("Sat, 05 Mar 2016 14:30:00 +0000").getTime());
		} finally {
			Locale.setDefault(device);
		}
		// Text that matches no known format gives null.
		assertNull(controller.convertToDate("soon"));

		File png = File.createTempFile("bounds", ".png");
		try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.ic_launcher);
				FileOutputStream out = new FileOutputStream(png)) {
			in.transferTo(out);
		}
		// The launcher icon is written to a file and its bounds are read from that path; they must
		// be 48 by 48.
		BitmapFactory.Options opts = controller.getBitmapBounds(png.getPath());
		assertEquals(48, opts.outWidth);
		assertEquals(48, opts.outHeight);
	}
}
