package app.torlenix.netlib.models;

import java.util.HashMap;

/**
 * Describes how the items of a feed are stored: which column tells that an item is already held,
 * and which extra tags go to which columns.
 */
public abstract class Feed {

    private HashMap<String, String> mUserMapping = new HashMap<String, String>();

    /**
     * The column whose value tells that an item of a feed is already stored.
     */
    public abstract String uniqueField();

    /**
     * Maps RSS tags (e.g. "itunes:image") onto item columns (e.g. "extra1").
     */
    public void setUserMapping(HashMap<String, String> mapping) {
        mUserMapping = mapping;
    }

    public HashMap<String, String> getUserMapping() {
        return mUserMapping;
    }

}
