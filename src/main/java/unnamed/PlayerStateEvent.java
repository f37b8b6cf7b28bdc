package unnamed;

/**
 * A player state posted on EventBus: 0 start, 2 buffering, 3 ready, 4 ended.
 */
public class PlayerStateEvent {

    private final int state;

    public PlayerStateEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
