package unnamed;

import com.rensanix.android.tv.App;
import com.rensanix.android.tv.impl.ParseCallback;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One parse: the parser to ask, the thread it runs on, and its answer to the player on the main
 * thread. A cancelled task delivers nothing.
 */
public class ParseTask {

    public ParseResult result;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final ParseCallback callback;
    private volatile boolean cancelled;

    public ParseTask(ParseCallback callback) {
        this.callback = callback;
    }

    public void cancel() {
        cancelled = true;
        executor.shutdownNow();
    }

    void success(Map<String, String> headers, String url) {
        App.post(() -> {
            if (!cancelled) callback.onParseSuccess(headers, url, result.getName());
        });
    }

    void error() {
        App.post(() -> {
            if (!cancelled) callback.onParseError();
        });
    }
}
