/*
 * Each public download starts its own thread and opens the URL through open(), which throws unless
 * the response is 200. The result is posted to the listener through a Handler on the main looper,
 * so every callback runs on the main thread. A feed goes through parseItems, which turns each
 * item's child elements into provider columns, and then saveNewItems, which drops items already
 * held and bulk-inserts the rest. A media download is streamed to a file by copy, which reports
 * progress, and then replaces that link's row in the media table. Shared state is the lazily
 * created singleton, its application Context and the static tag-to-column map; ProviderManager
 * must be set before any download writes to a store.
 */
package app.torlenix.netlib.controllers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import app.torlenix.netlib.models.Feed;
import app.torlenix.netlib.models.Media;
import app.torlenix.netlib.providers.ProviderManager;
import app.torlenix.netlib.tasks.DownloadInterface;
import app.torlenix.netlib.tasks.UrlContentInterface;

/**
 * Downloads feeds, media files and URL content off the main thread, stores what it gets through
 * the library's providers, and calls back on the main thread.
 */
public class NetLibController {

    //////////////////////////////// Class Variables ///////////////////////////////////
    private static final String TAG = "NetLibController";
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static NetLibController mInstance = null;
    /**
     * RSS item tags and the FeedProvider columns they are stored in.
     */
    private static final HashMap<String, String> ITEM_COLUMNS = new HashMap<String, String>();

    private Context mContext;
    /**
     * Every listener call is posted through this handler so that it runs on the main thread and
     * not on a worker thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());



    //////////////////////////////// Constructor/Initialization ///////////////////////////////////
    private NetLibController(Context context) {
        // Only the application context is kept, so the singleton does not hold on to the activity
        // that first asked for it.
        mContext = context.getApplicationContext();
    }

    public static NetLibController getInstance(Context context) {
        // Later calls ignore their context argument and get the instance built with the first one.
        if (mInstance == null) {
            mInstance = new NetLibController(context);
        }
        return mInstance;
    }



    ///////////////////////////// Public Methods /////////////////////////////
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no active network, which counts as
        // unavailable.
        return info != null && info.isConnected();
    }

    /**
     * Downloads the RSS feed at feedUrl and stores, under feedName, the items whose
     * feed.uniqueField() value that feed does not hold yet.
     */
    public void getFeedItems(final String feedName, final String feedUrl, final String userAgent,
                             final DownloadInterface listener, final Feed feed) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // ok becomes true only after download, parse and save all succeed; any exception
                // leaves it false and saved at 0.
                boolean ok = false;
                int saved = 0;
                try {
                    ArrayList<ContentValues> items;
                    // The stream is closed in the finally block even when parsing throws; the
                    // exception still reaches the catch below.
                    InputStream in = open(feedUrl, userAgent).getInputStream();
                    try {
                        items = parseItems(in, feedName, feed.getUserMapping());
                    } finally {
                        in.close();
                    }
                    // Items are saved only after the whole feed has been parsed, so a parse error
                    // stores nothing from that download.
                    saved = saveNewItems(feedName, feed.uniqueField(), items);
                    ok = true;
                } catch (Exception e) {
                    Log.d(TAG, "Could not get feed " + feedUrl + ": " + e);
                }
                // The results are copied into final locals so that the posted Runnable can read
                // them.
                final boolean result = ok;
                final int itemsSaved = saved;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDoneDownloadingFeed(feedName, result, itemsSaved);
                    }
                });
            }
        }).start();
    }

    /**
     * Downloads url to a file of the app and records link and file name in MediaProvider.
     */
    public void getMediaFile(final String url, Media media, final DownloadInterface listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    HttpURLConnection conn = open(url, null);
                    String name = Uri.parse(url).getLastPathSegment();
                    // The hex of url.hashCode() is put before the last path segment, so two URLs
                    // that end in the same file name get different files. The same URL always maps
                    // to the same path, so downloading it again overwrites the old file.
                    File file = new File(mContext.getFilesDir(), Integer.toHexString(url.hashCode()) + "-" + name);
                    OutputStream out = new FileOutputStream(file);
                    try {
                        // getContentLength returns -1 when the server sends no length, and copy
                        // then posts no progress.
                        copy(conn.getInputStream(), out, conn.getContentLength(), listener);
                    } finally {
                        out.close();
                    }
                    Uri mediaUri = ProviderManager.get().getMediaContentUri();
                    ContentResolver cr = mContext.getContentResolver();
                    // Deleting before inserting leaves exactly one row per link, even after a
                    // repeat download.
                    cr.delete(mediaUri, "link=?", new String[] { url });
                    ContentValues cv = new ContentValues();
                    cv.put("link", url);
                    cv.put("filename", file.getAbsolutePath());
                    cr.insert(mediaUri, cv);
                    ok = true;
                } catch (Exception e) {
                    Log.d(TAG, "Could not get media file " + url + ": " + e);
                }
                final boolean result = ok;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDoneDownloading(url, result);
                    }
                });
            }
        }).start();
    }

    /**
     * Fetches the text at url; the listener gets null if that fails.
     * @return True once the request is started
     */
    public boolean getUrlContent(final String url, final String userAgent, final UrlContentInterface listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text = null;
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // A length of 0 and a null listener turn off progress; copy closes the stream
                    // itself.
                    copy(open(url, userAgent).getInputStream(), bytes, 0, null);
                    // The bytes are decoded as UTF-8 whatever charset the server declares.
                    text = bytes.toString("UTF-8");
                } catch (Exception e) {
                    Log.d(TAG, "Could not get content of " + url + ": " + e);
                }
                final String response = text;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDoneDownloadingUrlContent(url, response);
                    }
                });
            }
        }).start();
        // This always returns true; a failure is reported only through the null response.
        return true;
    }



    ///////////////////////////// Private Methods /////////////////////////////
    private HttpURLConnection open(String url, String userAgent) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Timeouts of 15 s to connect and 30 s per read; exceeding either throws an IOException
        // into the caller's catch.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        if (userAgent != null) {
            conn.setRequestProperty("User-Agent", userAgent);
        }
        // getResponseCode sends the request, and any status other than 200, including 204 or 304,
        // becomes an IOException.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + conn.getResponseCode());
        }
        return conn;
    }

    /**
     * Copies in to out, then closes in. A listener, where the length is known, is told each whole
     * percent on the main thread.
     */
    private void copy(InputStream in, OutputStream out, long length, final DownloadInterface listener)
            throws IOException {
        try {
            byte[] buffer = new byte[8192];
            long total = 0;
            long lastPercent = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                total += read;
                // Progress is posted only when the whole percent rises, so there are at most 100
                // posts. For example, with a length of 200000 the first 8192 bytes give
                // 100*8192/200000 = 4 and post 0.04096; the next 8192 bytes give 8.
                if (listener != null && length > 0 && 100 * total / length > lastPercent) {
                    lastPercent = 100 * total / length;
                    // The listener gets a fraction from 0 to 1, not a percent.
                    final double fraction = (double) total / length;
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadProgressUpdate(fraction);
                        }
                    });
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * Reads the RSS items into FeedProvider's columns. An element with no text gives its url or
     * href attribute, as enclosure and itunes:image do.
     */
    private ArrayList<ContentValues> parseItems(InputStream in, String feedName, HashMap<String, String> mapping)
            throws Exception {
        ArrayList<ContentValues> items = new ArrayList<ContentValues>();
        XmlPullParser parser = Xml.newPullParser();
        // Tags keep their prefix, as in "itunes:image"
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // A null encoding lets the parser take the encoding from the XML declaration.
        parser.setInput(in, null);

        ContentValues item = null;
        int itemDepth = 0;
        String tag = null;
        String attribute = null;
        StringBuilder text = new StringBuilder();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                // An item is found by name at any depth. itemDepth records its depth, so only its
                // direct children become columns.
                if (parser.getName().equals("item")) {
                    item = new ContentValues();
                    item.put("feedname", feedName);
                    itemDepth = parser.getDepth();
                } else if (item != null && parser.getDepth() == itemDepth + 1) {
                    tag = parser.getName();
                    // A url attribute comes before href and is used only if the element has no
                    // text.
                    attribute = parser.getAttributeValue(null, "url");
                    if (attribute == null) {
                        attribute = parser.getAttributeValue(null, "href");
                    }
                    // The buffer is cleared for each new child element, so text from one field
                    // never runs into the next.
                    text.setLength(0);
                }
            } else if (event == XmlPullParser.TEXT && tag != null) {
                // Text may arrive in several TEXT events, and text inside nested elements is added
                // to the current child, so all of it is appended.
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG && item != null) {
                // The item's own end tag completes the item and adds it to the list.
                if (parser.getDepth() == itemDepth) {
                    items.add(item);
                    item = null;
                } else if (tag != null && parser.getDepth() == itemDepth + 1) {
                    // The feed's user mapping takes priority over the built-in map, and a tag
                    // found in neither is dropped. For example, mapping "itunes:image" to "extra1"
                    // stores the href of an empty itunes:image element in extra1.
                    String column = mapping.containsKey(tag) ? mapping.get(tag) : ITEM_COLUMNS.get(tag);
                    String value = text.toString().trim();
                    if (value.isEmpty() && attribute != null) {
                        value = attribute;
                    }
                    if (column != null) {
                        // Only a value that ends up in the pubDate column is converted to
                        // milliseconds.
                        item.put(column, column.equals("pubDate") ? toMillis(value) : value);
                    }
                    // Clearing tag stops text collection until the next direct child starts.
                    tag = null;
                }
            }
        }
        return items;
    }

    /**
     * RFC 822 dates are stored as epoch milliseconds; any other text is kept as it is.
     */
    private String toMillis(String date) {
        try {
            // Locale.US lets English day and month names parse on a device set to any language.
            // For example, "Sat, 05 Mar 2016 14:30:00 +0000" becomes a string of epoch
            // milliseconds, while text that does not match comes back unchanged.
            return Long.toString(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(date).getTime());
        } catch (ParseException e) {
            return date;
        }
    }

    private int saveNewItems(String feedName, String uniqueField, ArrayList<ContentValues> items) {
        ContentResolver cr = mContext.getContentResolver();
        Uri itemsUri = ProviderManager.get().getItemsUri();
        HashSet<String> known = new HashSet<String>();
        // Only values already stored under this feed name count, so the same guid in another feed
        // is still saved.
        Cursor c = cr.query(itemsUri, new String[] { uniqueField }, "feedname=?", new String[] { feedName }, null);
        while (c.moveToNext()) {
            known.add(c.getString(0));
        }
        c.close();

        ArrayList<ContentValues> newItems = new ArrayList<ContentValues>();
        for (ContentValues item : items) {
            // HashSet.add returns false for a value already stored and for a repeat within this
            // download, so only the first of two items with the same key is kept. An item with no
            // key gives null, which is added only once.
            if (known.add(item.getAsString(uniqueField))) {
                newItems.add(item);
            }
        }
        if (newItems.isEmpty()) {
            // Returns early so that bulkInsert is never called with an empty array.
            return 0;
        }
        return cr.bulkInsert(itemsUri, newItems.toArray(new ContentValues[newItems.size()]));
    }



    ///////////////////////////// Column mapping ///////////////////////////////
    static {
        // These standard RSS tags are stored under columns of the same name.
        String[] same = { "guid", "title", "link", "description", "pubDate", "author", "comments", "category", "enclosure" };
        for (String column : same) {
            ITEM_COLUMNS.put(column, column);
        }
        // Prefixed tags are mapped to camel-case column names.
        ITEM_COLUMNS.put("dc:creator", "creator");
        ITEM_COLUMNS.put("content:encoded", "contentEncoded");
        ITEM_COLUMNS.put("wfw:commentRss", "commentRss");
        ITEM_COLUMNS.put("slash:comments", "commentCount");
        ITEM_COLUMNS.put("media:thumbnail", "mediaThumbnail");
    }

}
