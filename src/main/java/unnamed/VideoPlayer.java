/*
 * Wraps two playback engines, an ExoPlayer and an IjkVideoView, behind one API and picks which one
 * to drive from playerType: 2 means ExoPlayer, 0 or 1 means the ijk view. attachActivity must run
 * first, because it creates the media session, the time formatter and the timeout task that most
 * other methods use; setRenderViews or initPlayer then builds the engines. playMedia either
 * reports an error, hands the request to a ParseTask whose onParseSuccess later calls playUrl, or
 * sets the source directly. Both engines' callbacks become EventBus PlayerStateEvent or
 * PlaybackErrorEvent posts plus MediaSession playback states. When video effects and software
 * decoding are both on, a stall checker compares the last rendered frame time with a threshold and
 * runs stallCallback, while a danmaku view follows pause, resume, seek and speed.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.util.EventLogger;
import androidx.media3.exoplayer.video.VideoFrameMetadataListener;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import com.dt.app.ys.R;
import com.rensanix.android.tv.App;
import com.rensanix.android.tv.impl.ParseCallback;
import com.rensanix.android.tv.impl.SessionCallback;
import com.rensanix.android.tv.ui.base.BaseActivity;
import com.rensanix.android.tv.ui.custom.AIQualityEffects;
import com.github.catvod.utils.Path;
import com.github.catvod.utils.Prefers;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.greenrobot.eventbus.EventBus;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.MediaSource;
import tv.danmaku.ijk.media.player.ui.IjkVideoView;

public final class VideoPlayer implements
        Player.Listener,
        IMediaPlayer.Listener,
        AnalyticsListener,
        ParseCallback,
        DrawHandler.Callback,
        VideoFrameMetadataListener {

    public static final int TYPE_IJK = 0;

    /**
     * Headers of the last started source, stored by playUrl and playMedia; getHeaders returns them
     * with the preferred User-Agent merged in.
     */
    public Map<String, String> headers;

    public DanmakuView danmakuView;

    public MediaSessionCompat mediaSession;

    /**
     * Shared buffer for formatTime, reused on every call through formatter; both are created in
     * attachActivity.
     */
    public StringBuilder timeBuilder;

    public Formatter formatter;

    public String currentUrl;

    public ExoPlayer exoPlayer;

    public IjkVideoView ijkPlayer;

    /**
     * The parse in flight, if any; it is cancelled before a new parse starts and in stopPlayback
     * and release.
     */
    public ParseTask parseTask;

    public PlayerView playerView;

    /**
     * Posted again each time a source starts, after 15000 ms from playUrl or after the caller's
     * delay from playMedia, and removed in stopPlayback.
     */
    public DelayedTask timeoutTask;

    /**
     * Last ExoPlayer error code, fed into every MediaSourceBuilder.build call so the next source
     * can be built with it in mind; stopPlayback resets it to 0.
     */
    public int errCode;

    public int retryCount;

    /**
     * Start position in ms for the next source set by playUrl or playMedia; resetPlayer stores the
     * current position here before rebuilding.
     */
    public long position;

    public int playerType;

    public boolean danmakuSync;

    /**
     * Last speed a player accepted; updateTimer uses it to stretch the danmaku clock when sync is
     * off.
     */
    public float speed = 1.0f;

    /**
     * Configuration passed unchanged into each MediaSourceBuilder.build call.
     */
    public SourceConfig sourceConfig;
    /**
     * True only while the current ExoPlayer accepted setVideoEffects; every rebuild clears it
     * first, and initPlayer sets it again on success.
     */
    public boolean effectsEnabled;
    public boolean softwareDecode;
    /**
     * Elapsed-realtime ms of the latest rendered frame or stall-check start; the stall checker
     * measures the gap from here.
     */
    public long lastRenderTime;
    /**
     * Keeps at most one stallChecker chain posted; clearing it makes a pending run exit without
     * rescheduling.
     */
    public boolean stallCheckScheduled;
    public StallCallback stallCallback;

    /**
     * Last positive position and duration seen, returned while the engine reports zero or less or
     * is missing, such as during a rebuild.
     */
    public long lastKnownPosition;
    public long lastKnownDuration;

    /**
     * ExoPlayer counts the tracks of that type across all groups, so a group of that type with
     * zero tracks does not count; the ijk view answers by itself.
     */
    public boolean hasTrackType(int trackType) {
        if (isExoPlayer() && exoPlayer != null) {
            int count = 0;
            for (Tracks.Group group : exoPlayer.getCurrentTracks().getGroups()) {
                if (group.getType() == trackType) count += group.length;
            }
            return count > 0;
        }
        if (isIjkPlayer() && ijkPlayer != null) {
            return ijkPlayer.haveTrack(trackType);
        }
        return false;
    }

    /**
     * The parse and stall checks are stopped before the engines go, so no posted runnable acts on
     * a released player; mediaSession must exist, so attachActivity has to have run.
     */
    public void release() {
        if (parseTask != null) parseTask.cancel();
        parseTask = null;
        stallCheckScheduled = false;
        App.removeCallbacks(stallChecker);
        stallCallback = null;
        mediaSession.release();
        if (isExoPlayer() && exoPlayer != null) {
            exoPlayer.removeListener(this);
            exoPlayer.release();
            exoPlayer = null;
        }
        if (isIjkPlayer() && ijkPlayer != null) {
            ijkPlayer.release();
            ijkPlayer = null;
        }
        if (isDanmakuReady()) danmakuView.release();
    }

    /**
     * Must run before playback and before release, which dereference the session, formatter and
     * timeout task created here.
     */
    public void attachActivity(BaseActivity activity) {
        VpnGuard.checkAndTerminateIfVpnActive(activity);
        playerType = PlayerConfig.getPlayerType();
        timeBuilder = new StringBuilder();
        timeoutTask = new DelayedTask(9);
        formatter = new Formatter(timeBuilder, Locale.getDefault());
        danmakuSync = Prefers.getBoolean("danmu_sync", false);
        mediaSession = new MediaSessionCompat(activity, "TV");
        mediaSession.setMediaButtonReceiver(null);
        mediaSession.setCallback(SessionCallback.create(this));
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // The session activity reopens the attaching activity's class; FLAG_IMMUTABLE is required
        // for PendingIntents on recent Android versions.
        mediaSession.setSessionActivity(PendingIntent.getActivity(App.get(), 99, new Intent(App.get(), activity.getClass()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        MediaControllerCompat.setMediaController(activity, mediaSession.getController());
    }

    public boolean isExoPlayer() {
        return playerType == 2;
    }

    public boolean isIjkPlayer() {
        return playerType == TYPE_IJK || playerType == 1;
    }

    public boolean isDanmakuReady() {
        return danmakuView != null && danmakuView.isPrepared();
    }

    /**
     * Plays an already resolved URL, used after a successful parse; unlike playMedia it passes no
     * subtitles and always uses a 15000 ms timeout.
     */
    public void playUrl(String url, Map<String, String> headers) {
        Logger.t("yb").d(errCode + "," + url);
        if (isIjkPlayer() && ijkPlayer != null) {
            ijkPlayer.setMediaSource(new MediaSource(applyUserAgent(headers), UrlParser.parse(url)), position);
        }
        if (isExoPlayer() && exoPlayer != null) {
            // With video effects active, a fresh start gets a freshly built player
            if (effectsEnabled && position == 0) releaseExoPlayer();
            // No subtitle URL, an empty subtitle list and no DRM configuration: a parsed URL
            // carries only its headers.
            androidx.media3.exoplayer.source.MediaSource source = MediaSourceBuilder.build(headers, url, null, new ArrayList<>(), sourceConfig, null, errCode);
            // Reached with a resume position, for example position 90000: the source is prepared
            // at 0 and then moved to 90000 by a seek.
            if (effectsEnabled && position > 0) {
                // With video effects active, prepare first and seek separately
                exoPlayer.setMediaSource(source);
                exoPlayer.prepare();
                exoPlayer.seekTo(position);
            } else {
                exoPlayer.setMediaSource(source, position);
                exoPlayer.prepare();
            }
            // Starts or refreshes the stall watch because effects are running on software-decoded
            // frames.
            if (effectsEnabled && softwareDecode) {
                scheduleStallCheck();
            }
        }
        App.post(timeoutTask, 15000);
        this.headers = headers;
        // State 0 is posted before the engine reports anything, so listeners see a start for every
        // new source.
        EventBus.getDefault().post(new PlayerStateEvent(0));
        this.currentUrl = url;
    }

    /**
     * Adds the User-Agent preference to the given map itself, not a copy, unless the preference is
     * empty or any key already matches case-insensitively; for example {"user-agent": "x"} is
     * returned unchanged.
     */
    public static Map<String, String> applyUserAgent(Map<String, String> map) {
        if (Prefers.getString("ua").isEmpty()) return map;
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if ("User-Agent".equalsIgnoreCase(entry.getKey())) return map;
        }
        map.put("User-Agent", Prefers.getString("ua"));
        return map;
    }

    /**
     * Checks run in order: a carried error message wins, then a parse kind or sub-kind of 1 goes
     * through parseAndPlay, then an unplayable URL sends error 0, and only then is the source set
     * directly.
     */
    public void playMedia(PlayRequest request, boolean tryParse, int delay) {
        if (request.getErrorMessage().length() > 0) {
            EventBus.getDefault().post(new PlaybackErrorEvent(request.getErrorMessage()));
        } else if (request.getKind() == 1 || request.getSubKind() == 1) {
            parseAndPlay(request, tryParse);
        } else if (isUnplayableUrl(request.getUrl())) {
            PlaybackErrorEvent.send(0);
        } else {
            Logger.t("yb").d(errCode + "," + request.getUrl());
            // The ijk view starts at the stored position, with the User-Agent merged into the
            // request's headers.
            if (isIjkPlayer() && ijkPlayer != null) ijkPlayer.setMediaSource(new MediaSource(applyUserAgent(request.getHeaders()), UrlParser.parse(request.getUrl())), position);
            if (isExoPlayer() && exoPlayer != null) {
                if (effectsEnabled && position == 0) releaseExoPlayer();
                // Unlike playUrl, the request's own subtitle URL and subtitle list go into the
                // source.
                androidx.media3.exoplayer.source.MediaSource source = MediaSourceBuilder.build(request.getHeaders(), request.getUrl(), request.getSubtitleUrl(), request.getSubtitles(), sourceConfig, null, errCode);
                if (effectsEnabled && position > 0) {
                    exoPlayer.setMediaSource(source);
                    exoPlayer.prepare();
                    exoPlayer.seekTo(position);
                } else {
                    exoPlayer.setMediaSource(source, position);
                    exoPlayer.prepare();
                }
                if (effectsEnabled && softwareDecode) {
                    scheduleStallCheck();
                }
            }
            // The timeout delay comes from the caller here rather than the fixed 15000 ms used by
            // playUrl.
            App.post(timeoutTask, delay);
            headers = request.getHeaders();
            EventBus.getDefault().post(new PlayerStateEvent(0));
            currentUrl = request.getUrl();
        }
    }

    @Override
    public void prepared() {
        App.post(new PlayerTask(this, 1));
    }

    public void pausePlayback() {
        if (isExoPlayer() && exoPlayer != null) exoPlayer.pause();
        if (isIjkPlayer() && ijkPlayer != null) ijkPlayer.pause();
        if (isDanmakuReady()) danmakuView.pause();
        updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
    }

    /**
     * Returns without doing anything when already playing or when the active engine has ended or
     * completed, so finished media needs a seek or a new source before it can play again.
     */
    public void resumePlayback() {
        if (isPlaying()) return;
        if (!isExoPlayer() || exoPlayer == null) {
            if (isIjkPlayer() && ijkPlayer != null && ijkPlayer.getPlaybackState() == IjkVideoView.STATE_COMPLETED) return;
        } else if (exoPlayer.getPlaybackState() == Player.STATE_ENDED) return;
        // The session is activated before playback starts so media buttons reach SessionCallback.
        mediaSession.setActive(true);
        if (isExoPlayer() && exoPlayer != null) exoPlayer.play();
        if (isIjkPlayer() && ijkPlayer != null) ijkPlayer.start();
        if (isDanmakuReady()) danmakuView.resume();
        updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
    }

    public boolean isPlaying() {
        // Any type other than 2 is treated as ijk here, so an unknown type reports the ijk view's
        // state.
        return !isExoPlayer() ? ijkPlayer != null && ijkPlayer.isPlaying() : exoPlayer != null && exoPlayer.isPlaying();
    }

    /**
     * The danmaku view is moved first so comments line up with the target whichever engine is
     * active.
     */
    public void seekTo(long timeMs) {
        if (isDanmakuReady()) danmakuView.seekTo(timeMs);
        if (isExoPlayer() && exoPlayer != null) {
            // A 500 ms tolerance keeps small backward moves as plain seeks: at position 10000, a
            // target of 9600 gives 10100 < 10000, false, while 9000 gives 9500 < 10000, true.
            boolean isRewind = timeMs + 500 < exoPlayer.getCurrentPosition();
            if (effectsEnabled && isRewind) {
                // Rewinding with video effects active rebuilds the player at the target position
                try {
                    MediaItem item = exoPlayer.getCurrentMediaItem();
                    // Without a current item there is no source to rebuild, so a plain seek is
                    // done.
                    if (item == null) { exoPlayer.seekTo(timeMs); }
                    else {
                        exoPlayer.removeListener(this);
                        try { exoPlayer.removeAnalyticsListener(this); } catch (Throwable ignored) {}
                        exoPlayer.release();
                        exoPlayer = null;
                        // Cleared before rebuilding; initPlayer sets it again only if the new
                        // player accepts the effects.
                        effectsEnabled = false;
                        initPlayer(playerView, softwareDecode, true);
                        if (exoPlayer != null) {
                            // The rebuilt player starts directly at the target, so no separate
                            // seek is needed after prepare. The source is built as before, with the
                            // headers, subtitles and DRM of the current item.
                            exoPlayer.setMediaSource(MediaSourceBuilder.build(headers, item.localConfiguration.uri.toString(), null, item.localConfiguration.subtitleConfigurations, sourceConfig, item.localConfiguration.drmConfiguration, errCode), timeMs);
                            exoPlayer.prepare();
                        }
                    }
                } catch (Exception e) { e.printStackTrace(); if (exoPlayer != null) exoPlayer.seekTo(timeMs); }
            } else {
                exoPlayer.seekTo(timeMs);
            }
            // Runs after a rebuild too, since initPlayer may have turned effects back on, and
            // resets the render clock so the seek gets a fresh grace period.
            if (effectsEnabled && softwareDecode) scheduleStallCheck();
        }
        if (isIjkPlayer() && ijkPlayer != null) ijkPlayer.seekTo(timeMs);
    }

    /**
     * Falls back to the last positive value: if the engine reports 0 after having reported 42000,
     * 42000 is returned.
     */
    public long getCurrentPosition() {
        long pos = isExoPlayer() && exoPlayer != null ? exoPlayer.getCurrentPosition() : isIjkPlayer() && ijkPlayer != null ? ijkPlayer.getCurrentPosition() : 0;
        if (pos > 0) lastKnownPosition = pos;
        return pos <= 0 ? lastKnownPosition : pos;
    }

    /**
     * Returns -1 only when no positive duration has ever been seen; ExoPlayer reports a negative
     * unset value while the duration is unknown, which leads to the fallback.
     */
    public long getDuration() {
        long dur = isExoPlayer() && exoPlayer != null ? exoPlayer.getDuration() : isIjkPlayer() && ijkPlayer != null ? ijkPlayer.getDuration() : -1;
        if (dur > 0) lastKnownDuration = dur;
        return dur <= 0 ? lastKnownDuration <= 0 ? -1 : lastKnownDuration : dur;
    }

    public float getSpeed() {
        if (isExoPlayer() && exoPlayer != null) return exoPlayer.getPlaybackParameters().speed;
        return isIjkPlayer() && ijkPlayer != null ? ijkPlayer.getSpeed() : 1.0f;
    }

    /**
     * ExoPlayer speed is left unchanged while the tunneling preference is on; the returned text
     * reads the speed back from the engine, so it shows the speed actually in effect, for example
     * "1.50".
     */
    public String setSpeed(float speed) {
        if (exoPlayer != null && !Prefers.getBoolean("exo_tunnel")) {
            exoPlayer.setPlaybackSpeed(this.speed = speed);
        }
        if (ijkPlayer != null) ijkPlayer.setSpeed(this.speed = speed);
        return String.format(Locale.getDefault(), "%.2f", getSpeed());
    }

    /**
     * Applies each item only if it belongs to the current player type; ExoPlayer items rebuild the
     * whole selection of their group.
     */
    public void setTrack(List<TrackItem> tracks) {
        for (TrackItem track : tracks) {
            if (track.player == playerType && playerType == 2) {
                int groupIndex = track.group;
                int trackIndex = track.track;
                List<Integer> selected = new ArrayList<>();
                // A group index past the end leaves the list empty, so an empty selection is
                // passed on for that group.
                if (groupIndex < exoPlayer.getCurrentTracks().getGroups().size()) {
                    Tracks.Group group = exoPlayer.getCurrentTracks().getGroups().get(groupIndex);
                    for (int i = 0; i < group.length; i++) {
                        // Keep the other selected tracks and add or drop the chosen one
                        boolean keep = track.selected ? i == trackIndex || group.isTrackSelected(i) : i != trackIndex && group.isTrackSelected(i);
                        if (keep) selected.add(i);
                    }
                }
                MediaSourceBuilder.setTrackSelection(exoPlayer, groupIndex, selected);
            }
            if (track.player == playerType && playerType != 2) {
                if (track.selected) ijkPlayer.selectTrack(track.type, track.track);
                else ijkPlayer.deselectTrack(track.type, track.track);
            }
        }
    }

    /**
     * ExoPlayer reports size 0 until a frame is decoded, so the selected video track's format is
     * used instead.
     */
    public int getVideoWidth() {
        if (!isExoPlayer()) return ijkPlayer != null ? ijkPlayer.getVideoWidth() : 0;
        if (exoPlayer == null) return 0;
        int w = exoPlayer.getVideoSize().width;
        return w > 0 ? w : getVideoDimension(true);
    }

    public int getVideoHeight() {
        if (!isExoPlayer()) return ijkPlayer != null ? ijkPlayer.getVideoHeight() : 0;
        if (exoPlayer == null) return 0;
        int h = exoPlayer.getVideoSize().height;
        return h > 0 ? h : getVideoDimension(false);
    }

    /**
     * Returns the width or height of the first selected track with a video/ MIME type, or 0 if
     * there is none or reading the tracks throws.
     */
    public int getVideoDimension(boolean width) {
        try {
            for (Tracks.Group group : exoPlayer.getCurrentTracks().getGroups()) {
                for (int i = 0; i < group.length; i++) {
                    if (!group.isTrackSelected(i)) continue;
                    Format format = group.getTrackFormat(i);
                    if (format.sampleMimeType != null && format.sampleMimeType.startsWith("video/")) {
                        return width ? format.width : format.height;
                    }
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
        return 0;
    }

    public boolean isPortrait() {
        return getVideoHeight() > getVideoWidth();
    }

    /**
     * Longer than 300000 ms, five minutes; an unknown duration of -1 is never long.
     */
    public boolean isLongVideo() {
        return getDuration() > 5 * 60 * 1000;
    }

    /**
     * Clamps the seek target to the media: at 60000 ms with a delta of 10000 and a duration of
     * 65000 the text shows 65000.
     */
    public String formatSeekTime(long delta) {
        long target = getCurrentPosition() + delta;
        if (target > getDuration()) target = getDuration();
        else if (target < 0) target = 0;
        return formatTime(target);
    }

    /**
     * Steps by 0.1 below 2.0 and by 1.0 from 2.0 up, capped at 5.0, then wraps to 0.2: 1.0 becomes
     * 1.1, 2.0 becomes 3.0, 4.5 becomes 5.0, and 5.0 becomes 0.2.
     */
    public String cycleSpeed() {
        float current = getSpeed();
        float next = current >= 5.0f ? 0.2f : Math.min(current + (current >= 2.0f ? 1.0f : 0.1f), 5.0f);
        return setSpeed(next);
    }

    public Uri getSourceUri() {
        return currentUrl.startsWith("file://") || currentUrl.startsWith("/") ? FileUriProvider.getUriForFile(new File(currentUrl.replace("file://", ""))) : Uri.parse(currentUrl);
    }

    /**
     * Reports the current position and speed with the state so session controllers can extrapolate
     * progress.
     */
    public void updatePlaybackState(int state) {
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
                .setState(state, getCurrentPosition(), getSpeed()).build());
    }

    /**
     * Besides stopping the engines, this cancels the timeout and any parse and resets the error
     * and retry counters for the next source.
     */
    public void stopPlayback() {
        App.removeCallbacks(timeoutTask);
        errCode = 0;
        retryCount = 0;
        if (parseTask != null) parseTask.cancel();
        parseTask = null;
        if (isExoPlayer() && exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.clearMediaItems();
        }
        if (isIjkPlayer() && ijkPlayer != null) ijkPlayer.stop();
        mediaSession.setActive(false);
        if (isDanmakuReady()) danmakuView.stop();
        updatePlaybackState(PlaybackStateCompat.STATE_STOPPED);
    }

    /**
     * Flattens the headers into alternating key, value entries, such as ["User-Agent", "x",
     * "Referer", "y"].
     */
    public String[] getHeadersArray() {
        List<String> headers = new ArrayList<>();
        for (Map.Entry<String, String> entry : getHeaders().entrySet()) {
            headers.addAll(Arrays.asList(entry.getKey(), entry.getValue()));
        }
        return headers.toArray(new String[0]);
    }

    public Map<String, String> getHeaders() {
        return headers == null ? new HashMap<>() : applyUserAgent(headers);
    }

    /**
     * Both engines are released and rebuilt; the new ExoPlayer is always created with effects
     * requested and with the decode setting from PlayerConfig.
     */
    public void setRenderViews(PlayerView playerView, IjkVideoView ijkPlayer) {
        if (exoPlayer != null) {
            exoPlayer.removeListener(this);
            exoPlayer.release();
            exoPlayer = null;
        }
        if (this.ijkPlayer != null) {
            this.ijkPlayer.release();
            this.ijkPlayer = null;
        }
        initPlayer(playerView, PlayerConfig.isSoftwareDecode(), true);
        // The ijk view is configured with the render mode and decode option, and gets this object
        // as listener and the current player type.
        this.ijkPlayer = ijkPlayer.render(PlayerConfig.getRenderMode()).decode(PlayerConfig.getOption(1));
        this.ijkPlayer.addListener(this);
        this.ijkPlayer.setPlayer(playerType);
    }

    /**
     * Stops the current playback only when the type really changes, so no engine keeps playing
     * underneath the other.
     */
    public void setPlayerType(int type) {
        if (playerType != type) stopPlayback();
        playerType = type;
    }

    @Override
    public void onEvents(@NonNull Player player, @NonNull Player.Events events) {
        // Only events that can change the play/pause state or position shown to the session
        // trigger an update.
        if (!events.containsAny(
                Player.EVENT_PLAYBACK_STATE_CHANGED,
                Player.EVENT_PLAY_WHEN_READY_CHANGED,
                Player.EVENT_IS_PLAYING_CHANGED,
                Player.EVENT_TIMELINE_CHANGED,
                Player.EVENT_PLAYBACK_PARAMETERS_CHANGED,
                Player.EVENT_POSITION_DISCONTINUITY,
                Player.EVENT_REPEAT_MODE_CHANGED,
                Player.EVENT_SHUFFLE_MODE_ENABLED_CHANGED,
                Player.EVENT_MEDIA_METADATA_CHANGED)) return;
        updatePlaybackState(isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED);
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // The ExoPlayer states idle 1, buffering 2 and ended 4 are posted as their own values and
        // ready as 3, so listeners get the same codes the ijk callbacks post.
        if (state == Player.STATE_READY) EventBus.getDefault().post(new PlayerStateEvent(3));
        else if (state == Player.STATE_IDLE || state == Player.STATE_BUFFERING || state == Player.STATE_ENDED) EventBus.getDefault().post(new PlayerStateEvent(state));
    }

    @Override
    public void onPlayerError(@NonNull PlaybackException error) {
        // Stored before branching so the next source build sees this error.
        errCode = error.errorCode;
        // A failed video frame is handed to the stall callback while effects run
        if (effectsEnabled && softwareDecode && errCode == PlaybackException.ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED && stallCallback != null) {
            stallCheckScheduled = false;
            App.removeCallbacks(stallChecker);
            stallCallback.run();
        } else {
            // A malformed or unsupported container or manifest is a format error
            PlaybackErrorEvent.send(error.errorCode >= PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED && error.errorCode <= PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED ? 2 : 1);
            updatePlaybackState(PlaybackStateCompat.STATE_ERROR);
        }
    }

    @Override
    public void onVideoSizeChanged(@NonNull VideoSize vs) {
        // A zero width or height from ExoPlayer posts PlayerTask with code 0 on the main thread.
        if (isExoPlayer() && playerView != null && (vs.width == 0 || vs.height == 0)) {
            App.post(new PlayerTask(this, 0));
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer player, int percent) {
        updatePlaybackState(isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED);
    }

    @Override
    public void onCompletion(IMediaPlayer player) {
        EventBus.getDefault().post(new PlayerStateEvent(4));
    }

    @Override
    public boolean onError(IMediaPlayer player, int what, int extra) {
        updatePlaybackState(PlaybackStateCompat.STATE_ERROR);
        PlaybackErrorEvent.send(1);
        return true;
    }

    @Override
    public void onInfo(IMediaPlayer player, int what, int extra) {
        // Code 701 posts buffering (2); 702, 10008 and 10009 post ready (3); other codes are
        // ignored.
        if (what == 701) EventBus.getDefault().post(new PlayerStateEvent(2));
        else if (what == 702 || what == 10008 || what == 10009) EventBus.getDefault().post(new PlayerStateEvent(3));
    }

    @Override
    public void onPrepared(IMediaPlayer player) {
        EventBus.getDefault().post(new PlayerStateEvent(3));
    }

    /**
     * Depth-first search in child order; the first AspectRatioFrameLayout found wins, or null if
     * there is none.
     */
    public static AspectRatioFrameLayout findAspectRatioLayout(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof AspectRatioFrameLayout) {
                return (AspectRatioFrameLayout) child;
            }
            if (child instanceof ViewGroup) {
                AspectRatioFrameLayout found = findAspectRatioLayout((ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Does nothing for the ijk view or while the ratio is unknown (0), keeping the layout's
     * current ratio.
     */
    public void applyAspectRatio() {
        if (!isExoPlayer() || playerView == null) return;
        try {
            float aspectRatio = getVideoAspectRatio();
            if (aspectRatio <= 0) return;
            AspectRatioFrameLayout aspectRatioFrameLayout = findAspectRatioLayout(playerView);
            if (aspectRatioFrameLayout != null) aspectRatioFrameLayout.setAspectRatio(aspectRatio);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public float getVideoAspectRatio() {
        if (!isExoPlayer() || exoPlayer == null) return 0;
        VideoSize vs = exoPlayer.getVideoSize();
        // Includes the pixel aspect ratio: 1440x1080 with a pixel ratio of 1.333 gives about
        // 1.777, which is 16:9.
        if (vs.width > 0 && vs.height > 0) return vs.width * vs.pixelWidthHeightRatio / vs.height;
        try {
            for (Tracks.Group group : exoPlayer.getCurrentTracks().getGroups()) {
                for (int i = 0; i < group.length; i++) {
                    if (!group.isTrackSelected(i)) continue;
                    Format format = group.getTrackFormat(i);
                    if (format.sampleMimeType != null && format.sampleMimeType.startsWith("video/"))
                        if (format.width > 0 && format.height > 0)
                            return format.width * format.pixelWidthHeightRatio / format.height;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void danmakuShown(BaseDanmaku danmaku) {
    }

    /**
     * With sync on, a DanmakuSyncTask is posted each tick; otherwise the clock is stretched by the
     * speed, so at 1.5 a 16 ms interval gains 8 ms.
     */
    @Override
    public void updateTimer(DanmakuTimer timer) {
        if (danmakuSync) App.post(new DanmakuSyncTask(this, timer, 16));
        else if (speed != 1.0f) timer.add((long) ((speed - 1.0f) * timer.lastInterval()));
    }

    @Override
    public void drawingFinished() {
    }

    /**
     * Later sources override earlier ones: the default parser if tryParse, then a "json:" payload,
     * then a "parse:" name looked up in the registry; a failed lookup sets the result to null.
     */
    public void parseAndPlay(PlayRequest request, boolean tryParse) {
        if (parseTask != null) parseTask.cancel();
        parseTask = null;
        ParseTask task = new ParseTask(this);
        if (tryParse) {
            ParseResult defaultParse = ParserRegistry.Loader.INSTANCE.defaultParse;
            task.result = defaultParse == null ? new ParseResult() : defaultParse;
        }
        // The five-character "json:" prefix is dropped, so "json:abc" creates a type 1 result from
        // "abc".
        if (request.getParseSource().startsWith("json:")) task.result = ParseResult.create(request.getParseSource().substring(5), 1);
        if (request.getParseSource().startsWith("parse:")) {
            ParserRegistry registry = ParserRegistry.Loader.INSTANCE;
            int index = registry.getParsers().indexOf(ParseResult.byName(request.getParseSource().substring(6)));
            task.result = index != -1 ? registry.getParsers().get(index) : null;
        }
        // Nothing usable found: treat the parse source itself as the parser
        if (task.result == null || (task.result.getType() == 0 && task.result.getName().isEmpty())) {
            task.result = ParseResult.create(request.getParseSource(), 0);
        }
        // The request's JSON data is used only when the chosen parser has none of its own.
        if (task.result.getPayload().getJson() == null) task.result.getPayload().setJson(request.getJsonData());
        String parseName = ParserRegistry.Loader.INSTANCE.find(request.getParserKey()).getName();
        // A registered parser's name for the request's key wins; otherwise the title is used as
        // the name.
        task.result.name = TextUtils.isEmpty(parseName) ? request.getTitle() : parseName;
        // The parse runs on the task's executor and reports back through onParseSuccess or
        // onParseError.
        task.executor.execute(new ParseRunnable(task, request, 0));
        parseTask = task;
    }

    /**
     * The first check comes 2000 ms after scheduling, then every 1000 ms; a gap over 2500 ms since
     * the last frame counts as a stall.
     */
    private static final int STALL_CHECK_INTERVAL_MS = 2000;
    private static final long STALL_RECHECK_INTERVAL_MS = 1000L;
    private static final int STALL_THRESHOLD_MS = 2500;

    /**
     * Each call resets the render clock, so a new source or a seek gets a full grace period, but
     * only one chain of checks is ever posted.
     */
    public void scheduleStallCheck() {
        lastRenderTime = SystemClock.elapsedRealtime();
        if (stallCheckScheduled) return;
        stallCheckScheduled = true;
        App.post(stallChecker, STALL_CHECK_INTERVAL_MS);
    }

    // Fires the stall callback when no frame was rendered for a while during playback
    public final Runnable stallChecker = new Runnable() {
        @Override
        public void run() {
            // A cleared flag ends the chain; release, releaseExoPlayer and the error handler clear
            // it.
            if (!stallCheckScheduled) return;
            // While paused, buffering or on the ijk view, the check only waits, so a paused video
            // is never reported as stalled.
            if (!isExoPlayer() || exoPlayer == null || !exoPlayer.isPlaying()) {
                App.post(this, STALL_RECHECK_INTERVAL_MS);
                return;
            }
            if (effectsEnabled && softwareDecode) {
                long stalledMs = SystemClock.elapsedRealtime() - lastRenderTime;
                // If the last frame was at 10000 ms and the check runs at 12600 ms, the gap of
                // 2600 exceeds 2500 and the callback runs once, with the flag cleared so a later
                // scheduleStallCheck restarts the watch.
                if (stalledMs > STALL_THRESHOLD_MS) {
                    stallCheckScheduled = false;
                    if (stallCallback != null) stallCallback.run();
                    return;
                }
            }
            App.post(this, STALL_RECHECK_INTERVAL_MS);
        }
    };

    /**
     * Rebuilds rather than only releasing: without a player view nothing happens, and the new
     * player gets the decode setting from PlayerConfig with effects requested.
     */
    public void releaseExoPlayer() {
        try {
            if (exoPlayer == null || playerView == null) return;
            exoPlayer.removeListener(this);
            try { exoPlayer.removeAnalyticsListener(this); } catch (Throwable ignored) {}
            exoPlayer.release();
            exoPlayer = null;
            effectsEnabled = false;
            stallCheckScheduled = false;
            App.removeCallbacks(stallChecker);
            initPlayer(playerView, PlayerConfig.isSoftwareDecode(), true);
        } catch (Exception e) { e.printStackTrace(); }
    }

    public static boolean isUnplayableUrl(String url) {
        Uri uri = UrlParser.parse(url);
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase().trim();
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase().trim();
        if ("data".equals(scheme)) return false;
        return scheme.isEmpty() || "file".equals(scheme) ? !Path.exists(url) : host.isEmpty();
    }

    public void initPlayer(PlayerView playerView, boolean software, boolean useEffects) {
        this.playerView = playerView;
        ExoPlayer.Builder builder = new ExoPlayer.Builder(App.get())
                .setLoadControl(new DefaultLoadControl.Builder().setBufferDurationsMs(15000, 30000, 1200, 2500).build());
        DefaultRenderersFactory factory = new DefaultRenderersFactory(App.get()).setEnableDecoderFallback(true);
        // Extension decoders are used on their own when option 2 is set, and otherwise preferred
        // over platform decoders.
        factory.setExtensionRendererMode(PlayerConfig.getOption(2) != 0 ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        DefaultTrackSelector selector = new DefaultTrackSelector(App.get());
        selector.setParameters(selector.buildUponParameters()
                .setPreferredTextLanguage(Locale.getDefault().getISO3Language())
                .setForceHighestSupportedBitrate(true)
                .setTunnelingEnabled(Prefers.getBoolean("exo_tunnel")));
        this.exoPlayer = builder
                .setRenderersFactory(factory)
                .setTrackSelector(selector)
                .build();
        // The true argument lets ExoPlayer manage audio focus itself.
        exoPlayer.setAudioAttributes(AudioAttributes.DEFAULT, true);
        exoPlayer.addAnalyticsListener(new EventLogger());
        exoPlayer.setHandleAudioBecomingNoisy(true);
        exoPlayer.addAnalyticsListener(this);
        exoPlayer.setPlayWhenReady(true);
        exoPlayer.addListener(this);
        // Frame callbacks keep lastRenderTime current for the stall checker.
        exoPlayer.setVideoFrameMetadataListener(this);
        this.effectsEnabled = false;
        this.softwareDecode = software;
        // Effects are tried when requested or when software decoding is on; software gets the
        // AIQualityEffects chain, otherwise an empty list is set. effectsEnabled becomes true only
        // if no exception was thrown.
        if (useEffects || software) {
            try {
                exoPlayer.setVideoEffects(software ? AIQualityEffects.createEffects() : new ArrayList<>());
                effectsEnabled = true;
            } catch (Exception e) { e.printStackTrace(); }
        }
        // The view is pointed at the new player, replacing any player it showed before.
        playerView.setPlayer(exoPlayer);
    }

    /**
     * Keeps the current position for the next playUrl or playMedia, then rebuilds without
     * requested effects, so effects return only when software is true.
     */
    public void resetPlayer(boolean software) {
        if (exoPlayer == null || playerView == null) return;
        try {
            position = exoPlayer.getCurrentPosition();
            exoPlayer.removeListener(this);
            exoPlayer.release();
            exoPlayer = null;
            effectsEnabled = false;
            initPlayer(playerView, software, false);
        } catch (Exception e) { e.printStackTrace(); }
    }

    public boolean canUseTunnel() {
        return isIjkPlayer() || !Prefers.getBoolean("exo_tunnel");
    }

    /**
     * Uses the shared builder and formatter from attachActivity, so it is not meant for concurrent
     * callers; it returns an empty string if formatting throws.
     */
    public String formatTime(long timeMs) {
        try {
            return Util.getStringForTime(timeBuilder, formatter, timeMs);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public void onVideoFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs, Format format, @Nullable MediaFormat mediaFormat) {
        lastRenderTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onParseError() {
        EventBus.getDefault().post(new PlaybackErrorEvent(PlaybackErrorEvent.Type.PARSE, 0));
    }

    /**
     * Shows where the URL came from when given, then plays it with the parsed headers through
     * playUrl's fixed 15000 ms timeout.
     */
    @Override
    public void onParseSuccess(Map<String, String> headers, String url, String from) {
        if (!TextUtils.isEmpty(from)) ToastUtils.show(ResourceUtils.getString(R.string.parse_from, from));
        playUrl(url, headers);
    }
}
