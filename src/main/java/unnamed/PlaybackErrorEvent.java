/*
 * Carries a type, a code and an optional message; send posts a PLAYER event with a code, and
 * getMessage turns an event without text into a localized string when it is read.
 */
package unnamed;

import android.text.TextUtils;

import com.dt.app.ys.R;

import org.greenrobot.eventbus.EventBus;

/**
 * An error posted on EventBus. Player codes: 0 unplayable address, 1 player error, 2 format
 * error, 9 timeout.
 */
public class PlaybackErrorEvent {

    public enum Type {PLAYER, PARSE}

    private final Type type;
    private final int code;
    private final String message;

    public PlaybackErrorEvent(String message) {
        // A message-only event is a PLAYER event with code -1, so it never matches the replayed
        // error codes 1 and 2.
        this(Type.PLAYER, -1, message);
    }

    public PlaybackErrorEvent(Type type, int code) {
        this(type, code, null);
    }

    private PlaybackErrorEvent(Type type, int code, String message) {
        this.type = type;
        this.code = code;
        this.message = message;
    }

    public static void send(int code) {
        EventBus.getDefault().post(new PlaybackErrorEvent(Type.PLAYER, code));
    }

    public Type getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    /**
     * The carried message, or the text of the type and code.
     */
    public String getMessage() {
        if (!TextUtils.isEmpty(message)) return message;
        if (type == Type.PARSE) return ResourceUtils.getString(R.string.error_parse);
        if (code == 0) return ResourceUtils.getString(R.string.error_play_url);
        if (code == 2) return ResourceUtils.getString(R.string.error_play_format);
        if (code == 9) return ResourceUtils.getString(R.string.error_play_timeout);
        // Any other code, such as 1, or -1 with no message, is filled into the generic player
        // error string.
        return ResourceUtils.getString(R.string.error_play_player, code);
    }
}
