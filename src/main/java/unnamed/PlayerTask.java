package unnamed;

/**
 * Work posted to the main thread by VideoPlayer: 1 starts the prepared danmaku view at the
 * player's position, 0 applies the aspect ratio.
 */
public class PlayerTask implements Runnable {

    private final VideoPlayer player;
    private final int action;

    public PlayerTask(VideoPlayer player, int action) {
        this.player = player;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 0) {
            player.applyAspectRatio();
        } else if (action == 1 && player.isDanmakuReady()) {
            player.danmakuView.start(player.getCurrentPosition());
            if (!player.isPlaying()) player.danmakuView.pause();
        }
    }
}
