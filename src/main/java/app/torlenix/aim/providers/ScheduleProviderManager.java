/*
 * Supplies the authority strings for this app's feed and media content providers and builds the
 * feed list URI from the feed authority. Its "items" path is the one FeedProvider registers as its
 * full item list, so a query on getFeedContentUri() reaches the whole feed table.
 */
package app.torlenix.aim.providers;

import android.net.Uri;

import app.torlenix.netlib.providers.ProviderManager;
import app.torlenix.netlib.providers.ProviderManagerInterface;

public class ScheduleProviderManager extends ProviderManager implements ProviderManagerInterface {

    //////////////////////////////// Class Variables ///////////////////////////////////
    private static ScheduleProviderManager mSelf = null;



    //////////////////////////////// Constructor/Initialization ///////////////////////////////////
    private ScheduleProviderManager(){
    }

    /**
     * Lazily creates the single instance on the first call and returns that same instance
     * afterwards.
     */
    public static ScheduleProviderManager getInstance(){
        if( mSelf == null){
            mSelf = new ScheduleProviderManager();
        }
        return mSelf;
    }



    //////////////////////////////// Public Methods ///////////////////////////////////
    @Override
    public String feedProviderAuthority() {
        return "app.torlenix.aim.providers.FeedProvider";
    }

    @Override
    public String mediaProviderAuthority() {
        return "app.torlenix.aim.providers.MediaProvider";
    }

    public Uri getFeedContentUri(){
        return Uri.parse("content://" + feedProviderAuthority() + "/items");
    }

}
