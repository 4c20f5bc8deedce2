package app.torlenix.aim;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.torlenix.aim.providers.ScheduleProviderManager;

/**
 * A small HTTP server on 127.0.0.1, RSS text, and waiting for the downloads' callbacks.
 */
public final class TestSupport {

	private static volatile boolean held = false;

	/**
	 * Builds and shows an activity while the server holds its answers: a network answers later
	 * than the screen's first frame, which creates the options menu.
	 */
	public static <T extends Activity> ActivityController<T> show(Class<T> activity, Intent intent) {
		held = true;
		try {
			return Robolectric.buildActivity(activity, intent).setup();
		} finally {
			held = false;
		}
	}

	/** Serves the bytes of each path of files, 404 for any other; port 0 takes a free one. */
	public static HttpServer serve(int port, Map<String, byte[]> files) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			while (held) {
				Thread.yield();
			}
			byte[] body = files.get(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static String url(HttpServer server, String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Runs the main looper, where the downloads post their results, until cond holds. */
	public static void waitFor(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	public static byte[] rss(String... items) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>Feed</title>"
				+ String.join("", items) + "</channel></rss>").getBytes();
	}

	public static String item(String title, String pubDate, String more) {
		return "<item><title>" + title + "</title><description>About " + title + "</description><link>http://x.example/"
				+ title.replace(' ', '-') + "</link><pubDate>" + pubDate + "</pubDate>" + more + "</item>";
	}

	/** The stored items of a feed, in the provider's default order. */
	public static Cursor items(String feedName) {
		return RuntimeEnvironment.getApplication().getContentResolver().query(
				ScheduleProviderManager.getInstance().getFeedContentUri(), null, "feedname=?",
				new String[] { feedName }, null);
	}

	public static int count(String feedName) {
		Cursor c = items(feedName);
		int n = c.getCount();
		c.close();
		return n;
	}
}
