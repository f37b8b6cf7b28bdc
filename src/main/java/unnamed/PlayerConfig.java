package unnamed;

import com.github.catvod.utils.Prefers;

/**
 * The player settings, read from the preferences with their defaults.
 */
public class PlayerConfig {

    /**
     * 0 and 1 ijk, 2 exo (the default).
     */
    public static int getPlayerType() {
        return Prefers.getInt("player", 2);
    }

    /**
     * Option 1: the ijk decoder; option 2, when set, turns exo's extension renderers fully on.
     */
    public static int getOption(int index) {
        return Prefers.getInt("player_option_" + index, 0);
    }

    public static boolean isSoftwareDecode() {
        return Prefers.getBoolean("software_decode", false);
    }

    /**
     * 0 a surface view, 1 a texture view.
     */
    public static int getRenderMode() {
        return Prefers.getInt("render", 0);
    }
}
