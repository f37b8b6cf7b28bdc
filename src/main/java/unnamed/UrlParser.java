package unnamed;

import android.net.Uri;

public class UrlParser {

    /**
     * The address as a Uri; a local path keeps no scheme.
     */
    public static Uri parse(String url) {
        return Uri.parse(url == null ? "" : url.trim());
    }
}
