package app.torlenix.netlib.providers;

/**
 * Names the content provider authorities that the app declares in its manifest.
 */
public interface ProviderManagerInterface {

    String feedProviderAuthority();

    String mediaProviderAuthority();

}
