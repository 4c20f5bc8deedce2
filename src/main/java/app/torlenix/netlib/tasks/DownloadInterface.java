package app.torlenix.netlib.tasks;

/**
 * Called back on the main thread by NetLibController's feed and media downloads.
 */
public interface DownloadInterface {

    /**
     * @param percent The part downloaded so far, from 0 to 1
     */
    void onDownloadProgressUpdate(double percent);

    void onDoneDownloading(String url, Boolean result);

    void onDoneDownloadingFeed(String feedName, Boolean result, int itemsSaved);

}
