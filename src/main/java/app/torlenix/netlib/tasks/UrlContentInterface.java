package app.torlenix.netlib.tasks;

/**
 * Called back on the main thread by NetLibController.getUrlContent.
 */
public interface UrlContentInterface {

    void onUrlContentProgressUpdate(double progress);

    /**
     * @param response The text fetched, or null if the request failed
     */
    void onDoneDownloadingUrlContent(String url, String response);

}
