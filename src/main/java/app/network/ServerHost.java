package app.network;

/**
 * Points the server URLs the code holds at another host. The start sets the system property
 * {@code game.host} (for example {@code -Dgame.host=127.0.0.1:8083}); without it every URL keeps its
 * own host.
 */
public class ServerHost {

    public static final String PROPERTY = "game.host";

    /** Returns the url with its host[:port] replaced by the {@code game.host} setting, if one is set. */
    public static String resolve(String url) {
        String host = System.getProperty(PROPERTY);
        if (host == null || host.trim().isEmpty()) {
            return url;
        }
        // A url without a scheme is left as it is.
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        start += 3;
        int end = url.indexOf('/', start);
        if (end < 0) {
            end = url.length();
        }
        return url.substring(0, start) + host.trim() + url.substring(end);
    }
}
