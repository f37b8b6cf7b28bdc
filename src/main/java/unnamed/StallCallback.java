package unnamed;

/**
 * Told when the player renders no frame for a while, or video frame processing fails.
 */
public interface StallCallback {

    void run();
}
