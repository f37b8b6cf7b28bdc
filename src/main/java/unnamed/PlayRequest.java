/*
 * A mutable holder of one play request; the constructor normalizes its inputs, the remaining
 * public fields are set by callers, and most getters return fields as they are.
 */
package unnamed;

import androidx.media3.common.MediaItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What to play: an address with its headers, or a source to parse first (kind 1).
 */
public class PlayRequest {

    public String url;
    public Map<String, String> headers;
    public String title;
    public String parseSource;
    public int kind;
    public int subKind;
    public String errorMessage = "";
    public String jsonData;
    public String parserKey = "";
    public String subtitleUrl;
    public List<MediaItem.SubtitleConfiguration> subtitles = new ArrayList<>();

    public PlayRequest(String url, Map<String, String> headers, String title, String parseSource) {
        this.url = url;
        // The headers are copied, so later changes to the caller's map do not reach the request.
        this.headers = headers == null ? new HashMap<>() : new HashMap<>(headers);
        this.title = title == null ? "" : title;
        this.parseSource = parseSource == null ? "" : parseSource;
        // Kind follows the parse source: an empty source, as when none was given, gives 0 and
        // anything else gives 1.
        this.kind = this.parseSource.isEmpty() ? 0 : 1;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getErrorMessage() {
        // Returns an empty string in place of null, even if the public field was set to null.
        return errorMessage == null ? "" : errorMessage;
    }

    public int getKind() {
        return kind;
    }

    public int getSubKind() {
        return subKind;
    }

    public String getParseSource() {
        return parseSource;
    }

    public String getJsonData() {
        return jsonData;
    }

    public String getParserKey() {
        return parserKey;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitleUrl() {
        return subtitleUrl;
    }

    public List<MediaItem.SubtitleConfiguration> getSubtitles() {
        return subtitles;
    }
}
