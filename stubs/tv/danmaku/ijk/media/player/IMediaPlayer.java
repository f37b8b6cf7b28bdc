// Stand-in for ijkplayer (native, not served by any registry): a player and its callbacks.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    interface Listener {

        void onBufferingUpdate(IMediaPlayer player, int percent);

        void onCompletion(IMediaPlayer player);

        boolean onError(IMediaPlayer player, int what, int extra);

        void onInfo(IMediaPlayer player, int what, int extra);

        void onPrepared(IMediaPlayer player);
    }
}
