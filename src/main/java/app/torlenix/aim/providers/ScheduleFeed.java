/*
 * Feed subclass whose uniqueField answers "pubDate", the column FeedProvider stores as DATETIME.
 */
package app.torlenix.aim.providers;

import app.torlenix.netlib.models.Feed;

public class ScheduleFeed extends Feed {

    //////////////////////////////// Public Methods ///////////////////////////////////
    @Override
    public String uniqueField() {
        return "pubDate";
    }

}
