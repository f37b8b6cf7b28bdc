package unnamed;

import master.flame.danmaku.danmaku.model.DanmakuTimer;

/**
 * Sets the danmaku timer to the player's position when they drift apart by more than the
 * tolerance.
 */
public class DanmakuSyncTask implements Runnable {

    private final VideoPlayer player;
    private final DanmakuTimer timer;
    private final int toleranceMs;

    public DanmakuSyncTask(VideoPlayer player, DanmakuTimer timer, int toleranceMs) {
        this.player = player;
        this.timer = timer;
        this.toleranceMs = toleranceMs;
    }

    @Override
    public void run() {
        long position = player.getCurrentPosition();
        if (Math.abs(position - timer.currMillisecond) > toleranceMs) timer.update(position);
    }
}
