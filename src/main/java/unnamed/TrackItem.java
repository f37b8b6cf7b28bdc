package unnamed;

/**
 * A track of an engine (player 2 exo, else ijk): its group, index and type, and whether it is to
 * be selected.
 */
public class TrackItem {

    public int player;
    public int group;
    public int track;
    public int type;
    public boolean selected;

    public TrackItem(int player, int group, int track, int type, boolean selected) {
        this.player = player;
        this.group = group;
        this.track = track;
        this.type = type;
        this.selected = selected;
    }
}
