/*
 * Exercises the network controller and the content providers without any screen: feeds fetched
 * from a local HTTP server are parsed into the items provider, media files are downloaded and
 * recorded by link, and URL content arrives as text. Calls collects the callbacks in order, and
 * next() runs the main looper until one arrives, so each request is followed by one next().
 * Further tests drive the simple cache, the feed provider's URI and sort rules, and the upgrade of
 * a version 2 feed database whose pubDate was text.
 */
package app.torlenix.netlib;

import static app.torlenix.aim.TestSupport.count;
import static app.torlenix.aim.TestSupport.item;
import static app.torlenix.aim.TestSupport.rss;
import static app.torlenix.aim.TestSupport.url;
import static app.torlenix.aim.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.torlenix.aim.adapters.AudioFeedItemAdapter;
import app.torlenix.aim.providers.ScheduleFeed;
import app.torlenix.aim.providers.ScheduleProviderManager;
import app.torlenix.netlib.controllers.NetLibController;
import app.torlenix.netlib.models.Media;
import app.torlenix.netlib.providers.ProviderManager;
import app.torlenix.netlib.tasks.DownloadInterface;
import app.torlenix.netlib.tasks.UrlContentInterface;

@RunWith(RobolectricTestRunner.class)
public class NetLibTest {

	/** Records every callback, and that each came on the main thread. */
	static class Calls implements DownloadInterface, UrlContentInterface {
		/**
		 * Each finished callback as a list of its arguments, oldest first; next() takes from the
		 * front.
		 */
		final List<Object> done = new ArrayList<>();
		/**
		 * Progress values in call order, kept apart from done so they never satisfy next().
		 */
		final List<Double> progress = new ArrayList<>();

		private void add(Object... call) {
			// A callback off the main thread fails here before it is recorded, so the waiting
			// next() times out.
			assertTrue(Looper.getMainLooper().isCurrentThread());
			done.add(List.of(call));
		}

		public void onDownloadProgressUpdate(double percent) {
			progress.add(percent);
		}

		public void onDoneDownloading(String url, Boolean result) {
			add(url, result);
		}

		public void onDoneDownloadingFeed(String feedName, Boolean result, int itemsSaved) {
			add(feedName, result, itemsSaved);
		}

		public void onUrlContentProgressUpdate(double progress) {
		}

		public void onDoneDownloadingUrlContent(String url, String response) {
			// String.valueOf turns a null response into the text "null", because List.of rejects
			// null elements.
			add(url, String.valueOf(response));
		}

		Object next() throws InterruptedException {
			// Results are delivered through the main looper, which waitFor keeps running until one
			// is recorded.
			waitFor(() -> !done.isEmpty());
			return done.remove(0);
		}
	}

	private final Map<String, byte[]> files = new HashMap<>();
	private final Calls calls = new Calls();
	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
	private final Uri items = ProviderManager.get().getItemsUri();
	private HttpServer server;
	private NetLibController net;

	@Before
	public void setUp() throws Exception {
		server = app.torlenix.aim.TestSupport.serve(0, files);
		net = NetLibController.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void feedRefreshStoresItsItemsOnce() throws Exception {
		// One tag for each column checked below; the user mapping sends itunes:image to extra1 and
		// itunes:duration to extra5.
		String tags = "<guid>g1</guid><author>a@x.example</author><dc:creator>Dee</dc:creator><comments>c</comments>"
				+ "<category>News</category><content:encoded><![CDATA[<p>Full</p>]]></content:encoded>"
				+ "<wfw:commentRss>http://x.example/c</wfw:commentRss><slash:comments>3</slash:comments>"
				+ "<enclosure url=\"http://x.example/a.mp3\" length=\"1\"/><media:thumbnail url=\"http://x.example/t.png\"/>"
				+ "<itunes:image href=\"http://x.example/i.png\"/><itunes:duration>10:00</itunes:duration>";
		files.put("/feed.xml", rss(item("First", "Sat, 05 Mar 2016 14:30:00 +0000", tags),
				item("Second", "Sun, 06 Mar 2016 14:30:00 GMT", "")));
		ScheduleFeed feed = new ScheduleFeed();
		feed.setUserMapping(AudioFeedItemAdapter.getUserMapping());

		net.getFeedItems("Feed", url(server, "/feed.xml"), "Agent/1", calls, feed);
		// The callback gives the feed name, success and the number of items saved.
		assertEquals(List.of("Feed", true, 2), calls.next());
		Cursor c = cr.query(items, null, "title=?", new String[] { "First" }, null);
		c.moveToFirst();
		// pubDate is stored in epoch milliseconds: 14:30 UTC on 5 Mar 2016 is 1457188200000. The
		// CDATA content is stored without its wrapper.
		String[][] expected = { { "feedname", "Feed" }, { "guid", "g1" }, { "link", "http://x.example/First" },
				{ "description", "About First" }, { "pubDate", "1457188200000" }, { "author", "a@x.example" },
				{ "creator", "Dee" }, { "comments", "c" }, { "category", "News" }, { "contentEncoded", "<p>Full</p>" },
				{ "commentRss", "http://x.example/c" }, { "commentCount", "3" }, { "enclosure", "http://x.example/a.mp3" },
				{ "mediaThumbnail", "http://x.example/t.png" }, { "extra1", "http://x.example/i.png" }, { "extra5", "10:00" } };
		for (String[] column : expected) {
			assertEquals(column[0], column[1], c.getString(c.getColumnIndex(column[0])));
		}
		c.close();

		net.getFeedItems("Feed", url(server, "/feed.xml"), "Agent/1", calls, feed);
		// Both items are already stored under "Feed", so fetching the unchanged feed again saves
		// 0.
		assertEquals(List.of("Feed", true, 0), calls.next());
		// The same items under another feed name are new there
		net.getFeedItems("Other", url(server, "/feed.xml"), "Agent/1", calls, new ScheduleFeed());
		assertEquals(List.of("Other", true, 2), calls.next());
		// The fetch under "Other" left the 2 rows of "Feed" as they were.
		assertEquals(2, count("Feed"));
	}

	@Test
	public void failedDownloadOrParseStoresNothingAndReportsFalse() throws Exception {
		// The title element is never closed, so the parse fails and nothing is saved.
		files.put("/broken.xml", "<rss><channel><item><title>Cut</item></channel></rss>".getBytes());
		net.getFeedItems("Feed", url(server, "/broken.xml"), null, calls, new ScheduleFeed());
		assertEquals(List.of("Feed", false, 0), calls.next());
		// A path missing from the map gets a 404, which also reports false with 0 items.
		net.getFeedItems("Feed", url(server, "/missing.xml"), null, calls, new ScheduleFeed());
		assertEquals(List.of("Feed", false, 0), calls.next());
		assertEquals(0, count("Feed"));

		assertTrue(net.isNetworkAvailable());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// isNetworkAvailable follows the active network info, so clearing it turns the check
		// false.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(net.isNetworkAvailable());
	}

	private String mediaFilename(String link) {
		Cursor c = cr.query(ScheduleProviderManager.getInstance().getMediaContentUri(), new String[] { "filename" },
				"link=?", new String[] { link }, null);
		// Yields the filename only when exactly one row has the link, so duplicated rows also read
		// as null.
		String name = c.moveToFirst() && c.getCount() == 1 ? c.getString(0) : null;
		c.close();
		return name;
	}

	@Test
	public void mediaDownloadStoresAndRecordsItsFile() throws Exception {
		files.put("/talk.mp3", new byte[100000]);
		String link = url(server, "/talk.mp3");
		net.getMediaFile(link, new Media(), calls);
		assertEquals(List.of(link, true), calls.next());
		// Progress is a fraction from 0 to 1, and the last value reaches 1.0.
		assertEquals(1.0, calls.progress.get(calls.progress.size() - 1), 0);
		String file = mediaFilename(link);
		assertEquals(100000, Files.size(Paths.get(file)));

		// A second download replaces the row of that link
		files.put("/talk.mp3", new byte[10]);
		net.getMediaFile(link, new Media(), calls);
		assertEquals(List.of(link, true), calls.next());
		assertEquals(10, Files.size(Paths.get(mediaFilename(link))));

		net.getMediaFile(url(server, "/gone.mp3"), new Media(), calls);
		assertEquals(List.of(url(server, "/gone.mp3"), false), calls.next());
		// A 404 reports false and records no row for that link.
		assertNull(mediaFilename(url(server, "/gone.mp3")));
	}

	@Test
	public void urlContentIsDeliveredOrNull() throws Exception {
		files.put("/page.txt", "Hello there".getBytes());
		// getUrlContent returns true once the request starts; the text arrives later through the
		// callback.
		assertTrue(net.getUrlContent(url(server, "/page.txt"), "Agent/1", calls));
		assertEquals(List.of(url(server, "/page.txt"), "Hello there"), calls.next());
		assertTrue(net.getUrlContent(url(server, "/none.txt"), null, calls));
		// A 404 still starts the request, but the callback's response is null.
		assertEquals(List.of(url(server, "/none.txt"), "null"), calls.next());
	}

	@Test
	public void simpleCacheStoresAndReplacesByUpdate() {
		Uri cache = ProviderManager.get().getSimpleCacheUri();
		for (String content : new String[] { "first", "second" }) {
			ContentValues cv = new ContentValues();
			cv.put("url", "http://x.example/q");
			cv.put("content", content);
			// Update returns 1 even before any row matches, so the first pass inserts the row and
			// the second replaces its content, leaving one row.
			assertEquals(1, cr.update(cache, cv, "url=?", new String[] { "http://x.example/q" }));
			Cursor c = cr.query(cache, new String[] { "content" }, null, null, null);
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals(content, c.getString(0));
			c.close();
		}
		// A path the media provider does not know is rejected.
		assertThrows(IllegalArgumentException.class,
				() -> cr.query(Uri.parse("content://app.torlenix.aim.providers.MediaProvider/other"), null, null, null, null));
	}

	private Uri insert(String title, String pubDate) {
		ContentValues cv = new ContentValues();
		cv.put("feedname", "F");
		cv.put("title", title);
		cv.put("pubDate", pubDate);
		// Only feedname, title and pubDate are set; pubDate is given as text such as "1000".
		return cr.insert(items, cv);
	}

	private List<String> titles(Uri uri, String sortOrder) {
		List<String> titles = new ArrayList<>();
		Cursor c = cr.query(uri, new String[] { "title" }, null, null, sortOrder);
		while (c.moveToNext()) {
			titles.add(c.getString(0));
		}
		c.close();
		return titles;
	}

	@Test
	public void feedProviderRules() {
		insert("Old", "1000");
		Uri newer = insert("New", "2000");
		// The second row of this test's database gets id 2, appended to the items URI.
		assertEquals(items + "/2", newer.toString());
		// Without a sort order the provider returns the newest pubDate first.
		assertEquals(List.of("New", "Old"), titles(items, null));
		assertEquals(List.of("Old", "New"), titles(items, "pubDate ASC"));
		// A LIMIT query parameter caps the rows: 1 keeps only the newest.
		assertEquals(List.of("New"), titles(items.buildUpon().appendQueryParameter("LIMIT", "1").build(), null));

		// A URI for the single row with id 2, used for query, update, delete and getType on that
		// row.
		Uri single = Uri.parse("content://app.torlenix.aim.providers.FeedProvider/item/2");
		assertEquals(List.of("New"), titles(single, null));
		ContentValues cv = new ContentValues();
		cv.put("title", "Renamed");
		assertEquals(1, cr.update(single, cv, null, null));
		assertEquals(List.of("Renamed"), titles(single, null));
		assertEquals("vnd.android.cursor.item/rows", cr.getType(single));
		assertEquals(1, cr.delete(single, null, null));
		assertEquals(List.of("Old"), titles(items, null));
		assertEquals(1, cr.delete(items, "title=?", new String[] { "Old" }));

		// An insert with no values is rejected with SQLException, and bulk insert is refused on a
		// single-row URI.
		assertThrows(SQLException.class, () -> cr.insert(items, new ContentValues()));
		assertThrows(IllegalArgumentException.class, () -> cr.bulkInsert(single, new ContentValues[] { cv }));
		Uri unknown = Uri.parse("content://app.torlenix.aim.providers.FeedProvider/things");
		// An unknown path is rejected on query and on getType alike.
		assertThrows(IllegalArgumentException.class, () -> titles(unknown, null));
		assertThrows(IllegalArgumentException.class, () -> cr.getType(unknown));
	}

	@Test
	public void olderFeedDatabaseUpgradesToVersionSeven() {
		// Version 2 had neither the media nor the extra columns, and pubDate as text
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("feed.database"), null);
		old.execSQL("CREATE TABLE feed (_id INTEGER PRIMARY KEY, feedname INT, guid VARCHAR, title VARCHAR, "
				+ "link VARCHAR, description VARCHAR, pubDate DATETIME, author VARCHAR, creator VARCHAR, "
				+ "comments VARCHAR, category VARCHAR, content VARCHAR, commentRss VARCHAR, commentCount VARCHAR)");
		// The kept row has a text pubDate, which the upgrade must turn into milliseconds.
		old.execSQL("INSERT INTO feed (title, pubDate) VALUES ('Kept', '2016-03-05 14:30:00.000')");
		old.setVersion(2);
		old.close();

		insert("Added", "3000");
		ContentValues cv = new ContentValues();
		for (String column : new String[] { "enclosure", "extra10", "contentEncoded", "mediaThumbnail" }) {
			cv.put(column, column);
		}
		// Updating columns that version 2 lacked succeeds only if the upgrade added them.
		assertEquals(1, cr.update(items, cv, "title=?", new String[] { "Added" }));
		Cursor c = cr.query(items, new String[] { "title", "pubDate", "mediaThumbnail" }, null, null, null);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		// Kept comes first in the newest-first order, so its converted pubDate lies after 3000.
		assertEquals("Kept", c.getString(0));
		// A text date read as a long would stay far below this bound, while milliseconds for 2016
		// lie above it.
		assertTrue(c.getLong(1) > 1000000000000L);
		c.close();
	}
}
