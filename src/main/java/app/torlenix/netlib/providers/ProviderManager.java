package app.torlenix.netlib.providers;

import android.net.Uri;

/**
 * The app registers its own manager here before any provider starts, and the library's providers
 * read their authorities from it.
 */
public abstract class ProviderManager implements ProviderManagerInterface {

    //////////////////////////////// Class Variables ///////////////////////////////////
    private static ProviderManager mManager = null;



    //////////////////////////////// Public Methods ///////////////////////////////////
    public static void set(ProviderManager manager) {
        mManager = manager;
    }

    public static ProviderManager get() {
        return mManager;
    }

    /**
     * The full item list of FeedProvider; its bulkInsert accepts only this URI.
     */
    public Uri getItemsUri() {
        return Uri.parse("content://" + feedProviderAuthority() + "/items");
    }

    /**
     * The downloaded media files (link, filename) of MediaProvider. NetLibController records
     * each download here, and MediaItemController.getMediaFilename() queries this URI.
     */
    public Uri getMediaContentUri(){
        return Uri.parse("content://" + mediaProviderAuthority() + "/media");
    }

    /**
     * The simple cache (url, content) of MediaProvider.
     */
    public Uri getSimpleCacheUri() {
        return Uri.parse("content://" + mediaProviderAuthority() + "/cache");
    }

}
