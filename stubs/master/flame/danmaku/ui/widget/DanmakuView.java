// Stand-in for DanmakuFlameMaster's view (not served by any registry): it draws nothing, but
// keeps the renderer's clock, advancing it each frame and handing it to the callback.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DanmakuView extends View {

    private static final long FRAME_MS = 16;

    private final DanmakuTimer timer = new DanmakuTimer();
    private DrawHandler.Callback callback;
    private boolean prepared;
    private boolean running;
    private long lastFrame;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            long now = SystemClock.uptimeMillis();
            timer.update(timer.currMillisecond + now - lastFrame);
            lastFrame = now;
            if (callback != null) callback.updateTimer(timer);
            postDelayed(this, FRAME_MS);
        }
    };

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /**
     * This stub's prepare() takes no arguments and only posts the callback's prepared(); the
     * library's DanmakuView.prepare takes a parser and a DanmakuContext and loads comments first.
     */
    public void prepare() {
        prepared = true;
        post(() -> {
            if (callback != null) callback.prepared();
        });
    }

    public boolean isPrepared() {
        return prepared;
    }

    public long getCurrentTime() {
        return timer.currMillisecond;
    }

    public void start(long position) {
        timer.update(position);
        resume();
    }

    public void resume() {
        removeCallbacks(frame);
        running = true;
        lastFrame = SystemClock.uptimeMillis();
        postDelayed(frame, FRAME_MS);
    }

    public void pause() {
        running = false;
        removeCallbacks(frame);
    }

    public void seekTo(long ms) {
        timer.update(ms);
    }

    public void stop() {
        pause();
    }

    public void release() {
        stop();
        prepared = false;
    }
}
