package unnamed;

/**
 * The playback timeout: when it fires, the screen gets an error event with its code.
 */
public class DelayedTask implements Runnable {

    private final int code;

    public DelayedTask(int code) {
        this.code = code;
    }

    @Override
    public void run() {
        PlaybackErrorEvent.send(code);
    }
}
