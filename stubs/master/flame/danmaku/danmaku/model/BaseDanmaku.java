// Stand-in for DanmakuFlameMaster (not served by any registry): one comment on the video.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
}
