// Stand-in for ijkplayer (native, not served by any registry): an address and its headers.
package tv.danmaku.ijk.media.player;

import android.net.Uri;

import java.util.Map;

public class MediaSource {

    private final Map<String, String> headers;
    private final Uri uri;

    public MediaSource(Map<String, String> headers, Uri uri) {
        this.headers = headers;
        this.uri = uri;
    }
}
