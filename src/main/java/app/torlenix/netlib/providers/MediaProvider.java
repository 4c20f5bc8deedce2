/*
 * A content provider over one SQLite database with two tables: media (link, filename) and cache
 * (url, content). Every operation resolves its URI to a table through tableName, so any URI other
 * than the two registered paths throws IllegalArgumentException. onCreate reads the authority from
 * ProviderManager, so the app must set the manager before this provider is created. Queries
 * register their cursor on the requested URI and each write notifies that URI, so cursors opened
 * on it are told of changes.
 */
package app.torlenix.netlib.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

/**
 * Serves the downloaded media files (link, filename) and the simple cache (url, content). URIs
 * are matched against the authority that ProviderManager supplies at runtime.
 */
public class MediaProvider extends ContentProvider {

    //////////////////////////////// Class Variables ///////////////////////////////////
    private static final String TAG = "MediaProvider";
    private static final String DATABASE_NAME = "media.database";
    private static final int DATABASE_VERSION = 1;
    private static final int MEDIA = 0;
    private static final int SIMPLE_CACHE = 1;
    private static final String MEDIA_TABLE_NAME = "media";
    private static final String CACHE_TABLE_NAME = "cache";

    /**
     * With NO_MATCH as the root, an unregistered URI matches -1 and falls to the default branch of
     * tableName.
     */
    private final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private DatabaseHelper mOpenHelper;



    //////////////////////////////// Overridden Methods ///////////////////////////////////
    @Override
    public boolean onCreate() {
        String authority = ProviderManager.get().mediaProviderAuthority();
        Log.d(TAG, "Initializing MediaProvider using authority: " + authority);
        mMatcher.addURI(authority, MEDIA_TABLE_NAME, MEDIA);
        mMatcher.addURI(authority, CACHE_TABLE_NAME, SIMPLE_CACHE);
        // The helper opens the database lazily; the tables are created on the first
        // getReadableDatabase or getWritableDatabase call.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // For example, the media URI gives "vnd.android.cursor.dir/media"; an unknown URI throws.
        return "vnd.android.cursor.dir/" + tableName(uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // No groupBy or having clauses are used; selection and sortOrder pass straight through to
        // SQLite.
        Cursor c = db.query(tableName(uri), projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = db.insert(tableName(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure. On success the new row id is appended to
        // the URI, for example ".../media/5".
        if (rowId > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, rowId);
        }
        throw new SQLException("Failed to insert row into: " + uri);
    }

    /**
     * An update of the simple cache that matches no row stores the values as a new row, so a url
     * is saved whether or not it was cached before.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String table = tableName(uri);
        int count = db.update(table, values, selection, selectionArgs);
        // For the cache table this works as an upsert: if no row matches, the values are inserted
        // as a new row and counted as 1. The media table just returns 0.
        if (count == 0 && table.equals(CACHE_TABLE_NAME) && db.insert(table, null, values) > 0) {
            count = 1;
        }
        // Observers are notified even when nothing changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // With a null selection, SQLiteDatabase.delete removes every row of the table.
        int count = db.delete(tableName(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }



    //////////////////////////////// Private Methods ///////////////////////////////////
    private String tableName(Uri uri) {
        switch (mMatcher.match(uri)) {
            case MEDIA:
                return MEDIA_TABLE_NAME;
            case SIMPLE_CACHE:
                return CACHE_TABLE_NAME;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }



    //////////////////////////////// Private Classes ///////////////////////////////////
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _id INTEGER PRIMARY KEY is SQLite's rowid, so the ids returned by insert are _id
            // values.
            db.execSQL("CREATE TABLE " + MEDIA_TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY, "
                    + "link VARCHAR, "
                    + "filename VARCHAR);");
            db.execSQL("CREATE TABLE " + CACHE_TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY, "
                    + "url VARCHAR, "
                    + "content VARCHAR);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

}
