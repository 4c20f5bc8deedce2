/*
 * Exposes one SQLite table of feed items through a content provider, addressed by an items URI for
 * the whole list and an item/<id> URI for one row. The static matcher starts empty and onCreate
 * fills it with the authority from ProviderManager.get(), so every operation depends on onCreate
 * running first; an unmatched URI throws IllegalArgumentException. Writes go through
 * DatabaseHelper to the feed table and then call notifyChange, while query registers its cursor on
 * the requested URI, so open cursors learn of writes. DatabaseHelper creates the version-7 schema
 * on fresh installs and migrates older files step by step.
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
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class FeedProvider extends ContentProvider {

    //////////////////////////////// Class Variables ///////////////////////////////////
    private static final String TAG = "FeedProvider";
    /**
     * DATABASE_VERSION is compared with the version stored in this file to decide whether
     * onUpgrade runs.
     */
    private static final String DATABASE_NAME = "feed.database";
    private static final int DATABASE_VERSION = 7;
    /**
     * Codes returned by mMatcher.match: FULL_ITEM_LIST for the items path, SINGLE_ITEM for
     * item/<digits>.
     */
    private static final int FULL_ITEM_LIST = 0;
    private static final int SINGLE_ITEM = 1;
    private static final String ITEM_TABLE_NAME = "feed";
    /**
     * Shared by all instances and filled only in onCreate; until then match() returns NO_MATCH for
     * every URI.
     */
    private static final UriMatcher mMatcher;


    /**
     * Opens the database lazily on the first getReadableDatabase or getWritableDatabase call, so
     * onCreate does no disk work.
     */
    private DatabaseHelper mOpenHelper;



    //////////////////////////////// Overridden Methods ///////////////////////////////////

    // get authority value from ProviderManager and add it to the static UriMatcher
    @Override
    public boolean onCreate() {
        // URIs whose authority differs from this value never match and are rejected by every
        // operation.
        String authority = ProviderManager.get().feedProviderAuthority();
        Log.d(TAG, "Initializing FeedProvider using authority: " + authority);
        mMatcher.addURI(authority, "items", FULL_ITEM_LIST);
        // The # wildcard accepts only digits, so path segment 1 of a SINGLE_ITEM URI is a number,
        // e.g. item/42 yields 42.
        mMatcher.addURI( authority, "item/#", SINGLE_ITEM );
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = 0;

        // For the list URI the caller's selection is used as given, and a null selection deletes
        // every row.
        switch (mMatcher.match(uri) ) {
            case FULL_ITEM_LIST:
                count = db.delete(ITEM_TABLE_NAME, selection, selectionArgs);
                break;
            case SINGLE_ITEM:
                // For item/42 the segments are [item, 42], giving _id=42, or _id=42 AND
                // (selection) when one is given; the parentheses keep an OR in the caller's
                // selection from escaping the id filter.
                String id = uri.getPathSegments().get(1);
                count = db.delete(
                        ITEM_TABLE_NAME,
                        "_id=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Observers of the request URI are notified even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }


    @Override
    public String getType(Uri uri) {
        String type = null;
        // Returns the dir MIME type for the list URI and the item type for a single row.
        switch (mMatcher.match(uri)) {
            case SINGLE_ITEM:
                type = "vnd.android.cursor.item/rows";
                break;
            case FULL_ITEM_LIST:
                type = "vnd.android.cursor.dir/rows";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return type;
    }


    @Override
    public Uri insert(Uri uri, ContentValues cv) {
        ContentValues values;
        // Copying leaves the caller's ContentValues untouched; null becomes an empty set and is
        // refused below.
        if (cv != null) {
            values = new ContentValues(cv);
        } else {
            values = new ContentValues();
        }

        // SQLiteDatabase.insert with no values and a null nullColumnHack cannot build a row, so
        // empty input is refused here.
        if (values.size() < 1) {
            throw new SQLException("No content values to insert for: " + uri);
        }

        String tableName = null;
        Uri contentUri = null;
        switch (mMatcher.match(uri) ) {
            // Both URI shapes insert into the same table; an id in an item/# URI is ignored and
            // SQLite assigns _id.
            case FULL_ITEM_LIST:
                //noinspection fallthrough
            case SINGLE_ITEM:
                tableName = ITEM_TABLE_NAME;
                // The result is this URI with the row id appended, so a new row 17 comes back as
                // <items URI>/17, not as item/17.
                contentUri = ProviderManager.get().getItemsUri() ;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // contentUri is null only if getItemsUri() returns null.
        if (tableName == null || contentUri == null ) {
            throw new SQLException("No valid table or uri specified for insert");
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = db.insert(tableName, null, values);
        // insert returns -1 on failure, so only a positive row id is announced and returned;
        // anything else ends in SQLException.
        if (rowId > 0) {
            Uri notifyUri = ContentUris.withAppendedId(contentUri, rowId);
            getContext().getContentResolver().notifyChange(notifyUri, null);
            return notifyUri;
        }
        throw new SQLException("Failed to insert row into: " + uri);
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Newest first unless the caller passes a non-empty sortOrder.
        String defaultOrderBy = "pubDate DESC";
        switch (mMatcher.match(uri)) {
            case SINGLE_ITEM:
                qb.setTables(ITEM_TABLE_NAME);
                String id = uri.getPathSegments().get(1);
                // The builder ANDs this with the caller's selection.
                qb.appendWhere("_id=" + id);
                break;
            case FULL_ITEM_LIST:
                qb.setTables(ITEM_TABLE_NAME);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = defaultOrderBy;
        } else {
            orderBy = sortOrder;
        }

        // An optional LIMIT query parameter, e.g. ?LIMIT=20, is passed straight to SQL as the
        // limit; when absent it is null and all rows are returned.
        String limit = uri.getQueryParameter("LIMIT");
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        if (db == null) {
            throw new IllegalArgumentException("Could not get item data for URI: " + uri);
        }
        Log.d(TAG, "DATABASE VERSION: " + db.getVersion());
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy, limit);
        // Ties the cursor to the request URI, so notifyChange calls made by the write methods make
        // it report changes.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        // Same routing as delete: the list URI updates rows matching the selection (every row when
        // it is null), a single-item URI prefixes _id=<id>.
        switch (mMatcher.match(uri)) {
            case FULL_ITEM_LIST:
                count = db.update(ITEM_TABLE_NAME, values, selection, selectionArgs);
                break;
            case SINGLE_ITEM:
                String id = uri.getPathSegments().get(1);
                count = db.update(ITEM_TABLE_NAME,
                        values,
                        "_id=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }



    //////////////////////////////// Public Methods ///////////////////////////////////

    @Override
    public int bulkInsert( Uri uri, ContentValues[] values ){
        String tableName;

        // Only a URI equal to getItemsUri() is accepted; unlike insert, item/# URIs are rejected.
        if (uri.compareTo(ProviderManager.get().getItemsUri() ) == 0) {
            tableName = ITEM_TABLE_NAME;
        } else {
            throw new IllegalArgumentException( "Unknown URI: " + uri + " --> Expected: " + ProviderManager.get().getItemsUri() );
        }

        int rows = 0;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        try {
            // One transaction for the batch avoids a commit per row and makes it all-or-nothing:
            // if anything throws, setTransactionSuccessful is skipped and endTransaction rolls
            // back every row.
            db.beginTransaction();
            for (ContentValues row : values) {

                // Null entries are skipped without counting; a null values array throws inside the
                // try, is logged, and yields 0.
                if( row == null ){
                    Log.d(TAG, "Null row found on bulk insert" );
                    continue;
                }

                long id = db.insert(tableName, null, row);
                // db.insert returns -1 for a rejected row without throwing, so such rows are left
                // out of the count while the batch goes on.
                if (id != -1) {
                    rows++;
                }
            }
            db.setTransactionSuccessful();
        } catch( Exception e) {
            Log.d(TAG, "bulkInsert: " + e.getMessage() );
        } finally {
            db.endTransaction();
        }
        // Observers are notified even if the batch was rolled back.
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }



    //////////////////////////////// Private Classes ///////////////////////////////////
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * SQLiteOpenHelper compares DATABASE_VERSION with the stored version and calls onCreate
         * for a new file or onUpgrade for an older one.
         */
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Fresh installs get every column here and never run onUpgrade, so any new column must
            // be added both here and in a new onUpgrade step.
            db.execSQL(
                    "CREATE TABLE " + ITEM_TABLE_NAME + " ("
                            + "_id INTEGER PRIMARY KEY, "
                            + "feedname INT, "
                            + "guid VARCHAR, "
                            + "title VARCHAR, "
                            + "link VARCHAR, "
                            + "description VARCHAR, "
                            + "pubDate DATETIME, "
                            + "author VARCHAR, "
                            + "creator VARCHAR, "
                            + "comments VARCHAR, "
                            + "category VARCHAR, "
                            + "content VARCHAR, "
                            + "commentRss VARCHAR, "
                            + "commentCount VARCHAR, "
                            + "mediaId VARCHAR, "
                            + "enclosure VARCHAR, "
                            + "extra1 VARCHAR, "
                            + "extra2 VARCHAR, "
                            + "extra3 VARCHAR, "
                            + "extra4 VARCHAR, "
                            + "extra5 VARCHAR, "
                            + "extra6 VARCHAR, "
                            + "extra7 VARCHAR, "
                            + "extra8 VARCHAR, "
                            + "extra9 VARCHAR, "
                            + "extra10 VARCHAR, "
                            + "contentEncoded VARCHAR, "
                            + "mediaThumbnail VARCHAR "
                            + ");");
        }


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);

            // The checks are cumulative, not exclusive: a version-2 database runs every block from
            // <3 through <7 in order, a version-5 one only <6 and <7.
            if(oldVersion < 3){
                // Add the new columns
                String[] newColumns = new String[]{"mediaId",
                        "enclosure",
                        "extra1",
                        "extra2",
                        "extra3",
                        "extra4",
                        "extra5",
                        "extra6",
                        "extra7",
                        "extra8",
                        "extra9",
                        "extra10",
                };
                // ALTER TABLE fails when the column already exists; catching per column lets the
                // remaining ones still be added.
                for(int x = 0; x < newColumns.length; x++) {
                    try {
                        db.execSQL( "ALTER TABLE " + ITEM_TABLE_NAME + " ADD COLUMN " + newColumns[x] + " VARCHAR");
                    } catch( Exception e) {  // catch error if column already exists
                        Log.d(TAG, "Could not add column: " + newColumns[x]);
                    }
                }
            }
            if(oldVersion < 4){
                // Convert formatted pubDate strings to milliseconds
                try {
                    // Reads all ids and dates first and closes the cursor before writing, so no
                    // update runs while the table is being iterated.
                    Cursor cursor = db.query(ITEM_TABLE_NAME, new String[]{"_id",
                            "pubDate"}, null, null, null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        // Parsing uses the device's default time zone; a string in this pattern
                        // becomes its epoch milliseconds as a decimal string.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                        HashMap<String, String> map = new HashMap<>();
                        while(cursor.moveToNext()){
                            String id = cursor.getString(0);
                            String origDate = cursor.getString(1);
                            String dateInMS = origDate;
                            // Rows with a null pubDate stay out of the map and are not updated.
                            if(origDate != null) {
                                try {
                                    // A value that fails to parse keeps its original text, which
                                    // is still written back unchanged.
                                    dateInMS = Long.toString( dateFormat.parse(origDate).getTime() );
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                map.put(id, dateInMS);
                            }
                        }
                        cursor.close();
                        for (String id : map.keySet()){
                            String dateInMS = map.get(id);
                            // Values are bound as arguments rather than concatenated into the SQL.
                            String query = "UPDATE " + ITEM_TABLE_NAME + " SET pubDate = ? WHERE _id = ?";
                            Log.d(TAG, query);
                            db.execSQL(query, new Object[]{dateInMS, id});
                        }
                    } else if (cursor != null) {
                        cursor.close();
                    }
                } catch( SQLException e){
                    e.printStackTrace();
                }
            }
            if(oldVersion < 5){
                // Add the new columns
                String[] newColumns = new String[]{"contentEncoded",
                };
                for(int x = 0; x < newColumns.length; x++) {
                    try {
                        db.execSQL( "ALTER TABLE " + ITEM_TABLE_NAME + " ADD COLUMN " + newColumns[x] + " VARCHAR");
                    } catch( Exception e) {  // catch error if column already exists
                        Log.d(TAG, "Could not add column: " + newColumns[x]);
                    }
                }
            }
            if(oldVersion < 6){
                try {
                    db.execSQL( "ALTER TABLE " + ITEM_TABLE_NAME + " ADD COLUMN mediaThumbnail VARCHAR");
                } catch( Exception e) {  // catch error if column already exists
                    Log.d(TAG, "Could not add column: mediaThumbnail");
                }
            }
            // Re-adds the columns of steps 5 and 6; where they already exist the ALTER fails and
            // is logged with its exception, leaving the table unchanged.
            if(oldVersion < 7){
                // Add the new columns
                String[] newColumns = new String[]{"contentEncoded",
                        "mediaThumbnail" };
                for(int x = 0; x < newColumns.length; x++) {
                    try {
                        db.execSQL( "ALTER TABLE " + ITEM_TABLE_NAME + " ADD COLUMN " + newColumns[x] + " VARCHAR");
                    } catch( Exception e) {  // catch error if column already exists
                        Log.d(TAG, "Could not add column: " + newColumns[x], e);
                    }
                }
            }
        }
    }


    ///////////////////////////// UriMatcher initialization ///////////////////////////////
    static{
        // NO_MATCH is what match() returns until onCreate registers the patterns.
        mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    }


}
