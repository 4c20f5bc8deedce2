package app.torlenix.netlib.models;

/**
 * A media file to download. Its link and stored file name are kept by MediaProvider.
 */
public class Media {
}
