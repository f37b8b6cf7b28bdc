/*
 * Runs on the ParseTask's executor: it fetches the parser's answer, extracts an address and
 * reports through task.success or task.error, which post back to the main thread. A retry is a new
 * ParseRunnable with attempt 1 queued on the same executor, so it runs after this one returns.
 */
package unnamed;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Asks the task's parser over HTTP for the request's address: the parser's address followed by
 * the request's. Type 1 answers JSON whose "url" (and "header") is played, type 0 a web page whose
 * first media address is played. A failed request is tried once more.
 */
public class ParseRunnable implements Runnable {

    /**
     * Matches the first http or https address ending in one of the listed extensions, stopping at
     * quotes, whitespace or angle brackets, with an optional query; the lazy quantifier takes the
     * shortest such prefix.
     */
    private static final Pattern MEDIA = Pattern.compile("https?://[^\"'\\s<>]+?\\.(m3u8|mp4|flv|mkv|mp3|m4a|wav)(\\?[^\"'\\s<>]*)?", Pattern.CASE_INSENSITIVE);

    private final ParseTask task;
    private final PlayRequest request;
    private final int attempt;

    public ParseRunnable(ParseTask task, PlayRequest request, int attempt) {
        this.task = task;
        this.request = request;
        this.attempt = attempt;
    }

    @Override
    public void run() {
        // The request's headers are copied, so headers the parser adds are sent only with this
        // result.
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        String answer;
        try {
            answer = fetch(task.result.getUrl() + request.getUrl(), task.result.getPayload().getJson());
        } catch (IOException e) {
            if (attempt == 0) task.executor.execute(new ParseRunnable(task, request, 1));
            else task.error();
            return;
        }
        String url = null;
        try {
            if (task.result.getType() == 1) {
                JSONObject json = new JSONObject(answer);
                url = json.optString("url");
                JSONObject header = json.optJSONObject("header");
                // A missing or non-object "header" gives a null iterator, and the loop ends at
                // once.
                for (Iterator<String> keys = header == null ? null : header.keys(); keys != null && keys.hasNext(); ) {
                    String key = keys.next();
                    headers.put(key, header.getString(key));
                }
            } else {
                Matcher matcher = MEDIA.matcher(answer);
                if (matcher.find()) url = matcher.group();
            }
        } catch (Exception e) {
            // Malformed JSON counts as no address.
            url = null;
        }
        // optString gives an empty string for a missing "url", so that case also ends in error.
        if (url == null || url.isEmpty()) task.error();
        else task.success(headers, url);
    }

    private static String fetch(String address, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // The payload JSON's keys become request headers; a payload that is not valid JSON is
            // ignored, and the request goes out without them.
            if (json != null) {
                JSONObject header = new JSONObject(json);
                for (Iterator<String> keys = header.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    connection.setRequestProperty(key, header.optString(key));
                }
            }
        } catch (Exception ignored) {
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
