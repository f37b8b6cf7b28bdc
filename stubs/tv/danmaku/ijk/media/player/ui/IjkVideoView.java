// Stand-in for ijkplayer's video view (a native player, not served by any registry). It has no
// decoder: a source is prepared at once and, once started, plays as zero length and completes.
// Its listeners are told prepared and completion on the main thread.
package tv.danmaku.ijk.media.player.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.MediaSource;

public class IjkVideoView extends FrameLayout implements IMediaPlayer {

    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_COMPLETED = 5;

    private final List<Listener> listeners = new ArrayList<>();
    private MediaSource source;
    private int state = STATE_IDLE;
    private long position;
    private float speed = 1.0f;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView render(int mode) {
        return this;
    }

    public IjkVideoView decode(int decode) {
        return this;
    }

    public void setPlayer(int player) {
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setMediaSource(MediaSource source, long position) {
        this.source = source;
        this.position = position;
        state = STATE_PREPARED;
        post(() -> {
            for (Listener listener : listeners) listener.onPrepared(this);
        });
    }

    public void start() {
        if (source == null) return;
        state = STATE_COMPLETED;
        post(() -> {
            for (Listener listener : listeners) listener.onCompletion(this);
        });
    }

    public void pause() {
    }

    public void stop() {
        source = null;
        state = STATE_IDLE;
    }

    public void release() {
        stop();
        listeners.clear();
    }

    public boolean isPlaying() {
        return false;
    }

    public int getPlaybackState() {
        return state;
    }

    public void seekTo(long ms) {
        position = ms;
    }

    public long getCurrentPosition() {
        return position;
    }

    /**
     * Gives back the stored position, not the media's length as ijkplayer reports it, so after
     * setMediaSource(source, 5000) or seekTo(5000) the duration reads 5000.
     */
    public long getDuration() {
        return position;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public boolean haveTrack(int type) {
        return false;
    }

    public void selectTrack(int type, int track) {
    }

    public void deselectTrack(int type, int track) {
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }
}
