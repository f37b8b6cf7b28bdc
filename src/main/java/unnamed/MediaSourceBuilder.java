/*
 * Turns a request's address, headers, subtitles and DRM settings into a Media3 MediaSource, and
 * changes which tracks of a loaded group the player selects. The source reads through an HTTP
 * factory whose timeouts depend on the previous error code, wrapped so that non-HTTP addresses
 * also load.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;

import com.rensanix.android.tv.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediaSourceBuilder {

    /**
     * Connect and read timeout in milliseconds for normal loads; replays after a network failure
     * use 16000.
     */
    private static final int TIMEOUT_MS = 8000;

    /**
     * The media source of the address, its headers (with the "ua" preference's User-Agent) sent
     * over HTTP and its subtitles added. A
     * replay after a network error (errCode 2001 or 2002) waits twice as long for the server.
     */
    public static MediaSource build(Map<String, String> headers, String url, String subtitleUrl, List<MediaItem.SubtitleConfiguration> subtitles, SourceConfig config, MediaItem.DrmConfiguration drm, int errCode) {
        int timeout = errCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED || errCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT ? TIMEOUT_MS * 2 : TIMEOUT_MS;
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
                .setConnectTimeoutMs(timeout).setReadTimeoutMs(timeout)
                .setAllowCrossProtocolRedirects(true);
        // With null headers no request properties are set and no User-Agent is applied.
        if (headers != null) http.setDefaultRequestProperties(VideoPlayer.applyUserAgent(headers));
        // The caller's list is copied, so adding the subtitleUrl entry never changes it.
        List<MediaItem.SubtitleConfiguration> all = subtitles == null ? new ArrayList<>() : new ArrayList<>(subtitles);
        if (!TextUtils.isEmpty(subtitleUrl)) all.add(new MediaItem.SubtitleConfiguration.Builder(Uri.parse(subtitleUrl)).setMimeType(getSubtitleMimeType(subtitleUrl)).build());
        MediaItem item = new MediaItem.Builder().setUri(UrlParser.parse(url)).setSubtitleConfigurations(all).setDrmConfiguration(drm).build();
        // DefaultDataSource serves http and https through the HTTP factory and handles other
        // schemes, such as file or content, on its own.
        return new DefaultMediaSourceFactory(new DefaultDataSource.Factory(App.get(), http)).createMediaSource(item);
    }

    private static String getSubtitleMimeType(String url) {
        // The query is cut off before matching, so "a.VTT?t=1" yields text/vtt; an unknown
        // extension falls back to SubRip.
        String path = url.toLowerCase().split("\\?")[0];
        if (path.endsWith(".vtt")) return MimeTypes.TEXT_VTT;
        if (path.endsWith(".ass") || path.endsWith(".ssa")) return MimeTypes.TEXT_SSA;
        return MimeTypes.APPLICATION_SUBRIP;
    }

    /**
     * Selects exactly the given tracks of the group; with none, the group's type is turned off.
     */
    public static void setTrackSelection(ExoPlayer player, int groupIndex, List<Integer> tracks) {
        List<Tracks.Group> groups = player.getCurrentTracks().getGroups();
        // An index outside the current groups leaves the parameters untouched.
        if (groupIndex < 0 || groupIndex >= groups.size()) return;
        Tracks.Group group = groups.get(groupIndex);
        TrackSelectionParameters.Builder builder = player.getTrackSelectionParameters().buildUpon();
        if (tracks.isEmpty()) builder.setTrackTypeDisabled(group.getType(), true);
        else builder.setTrackTypeDisabled(group.getType(), false).setOverrideForType(new TrackSelectionOverride(group.getMediaTrackGroup(), tracks));
        player.setTrackSelectionParameters(builder.build());
    }
}
