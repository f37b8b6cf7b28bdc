/*
 * Tests drive VideoActivity under Robolectric through its player, binding views and media session.
 * Each test starts the screen from a view intent titled "Title", plus any extras it passes. It
 * then steps the main looper 20 ms at a time through await and idle until a condition holds, and
 * checks what the two subscriber methods collected from the default EventBus. The subscriber is
 * registered before each test. Teardown destroys any activity still held and stops any HTTP
 * server. Media comes from WAV files built in the temporary folder, either read from disk or
 * served by a local HttpServer that records each request's User-Agent.
 */
package com.rensanix.android.tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.media3.common.C;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;

import com.rensanix.android.tv.databinding.ActivityVideoBinding;
import com.rensanix.android.tv.ui.activity.VideoActivity;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import master.flame.danmaku.danmaku.model.DanmakuTimer;
import tv.danmaku.ijk.media.player.ui.IjkVideoView;
import unnamed.ParseResult;
import unnamed.ParseTask;
import unnamed.ParserRegistry;
import unnamed.PlayRequest;
import unnamed.PlaybackErrorEvent;
import unnamed.PlayerStateEvent;
import unnamed.TrackItem;
import unnamed.VideoPlayer;

/**
 * Each job of the video screen, through VideoActivity and the player it creates, on media files
 * written here and HTTP servers on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoScreenTest {

    /**
     * Each test gets a fresh directory, removed afterwards; the WAV files and the copied video are
     * written there.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Copy-on-write lists let await read these on the test thread while other threads append; the
     * server's handler threads, at least, write agents.
     */
    final List<Integer> states = new CopyOnWriteArrayList<>();
    final List<PlaybackErrorEvent> errors = new CopyOnWriteArrayList<>();
    final List<String> agents = new CopyOnWriteArrayList<>();
    /**
     * Set by start; a test that destroys the activity itself sets this back to null so teardown
     * does not destroy it twice.
     */
    ActivityController<VideoActivity> controller;
    HttpServer server;

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
        // Only tests that started the screen or called serve leave these non-null.
        if (controller != null) controller.pause().stop().destroy();
        if (server != null) server.stop(0);
    }

    @Subscribe
    public void onState(PlayerStateEvent event) {
        states.add(event.getState());
    }

    @Subscribe
    public void onError(PlaybackErrorEvent event) {
        errors.add(event);
    }

    /** A WAV file of silence, 16-bit mono at 8 kHz. */
    File wav(long millis) throws IOException {
        return wav(millis, 1, 2);
    }

    /**
     * A WAV file of a-law audio, which no renderer here takes: it plays on the player's own clock,
     * which moves with the main looper's time.
     */
    File clocked(long millis) throws IOException {
        return wav(millis, 6, 1);
    }

    File wav(long millis, int format, int bytes) throws IOException {
        // The sample count is taken before multiplying by the sample width: wav(500) gives 8000 *
        // 500 / 1000 = 4000 samples, times 2 bytes is 8000 data bytes, in a file of 8044 bytes.
        int data = (int) (8000 * millis / 1000) * bytes;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        // This is the 44-byte RIFF header: chunk size 36 + data, a 16-byte fmt chunk, format code,
        // one channel, 8000 Hz, byte rate 8000 * bytes, block align, bits per sample, then the
        // data chunk's size; the buffer's remaining zero bytes are the samples.
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) format).putShort((short) 1)
                .putInt(8000).putInt(8000 * bytes).putShort((short) bytes).putShort((short) (8 * bytes)).put("data".getBytes()).putInt(data);
        // createTempFile gives each call a new name, so one test can build several files.
        File file = File.createTempFile("audio", ".wav", folder.getRoot());
        Files.write(file.toPath(), b.array());
        return file;
    }

    /** Serves each path's body on 127.0.0.1, noting the User-Agent; returns the base address. */
    String serve(Map<String, byte[]> bodies) throws IOException {
        // Port 0 lets the system choose a free port, which the returned address then reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // String.valueOf records "null" when the header is absent, so every request adds
            // exactly one entry.
            agents.add(String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent")));
            byte[] body = bodies.get(exchange.getRequestURI().getPath());
            // A path with no body gets 404 and length -1, which sends no body; a known path gets
            // 200 and its exact length.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Callers commit rather than apply, so the setting is written before the activity that reads
     * it is started.
     */
    static SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    VideoActivity start(String url, Intent extras) {
        // putExtras merges the caller's extras after the title, so an extra in extras with the
        // same key replaces it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra(VideoActivity.EXTRA_TITLE, "Title").putExtras(extras);
        // setup takes the activity through create, start and resume, so the player has already
        // received the request when this returns.
        controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        return controller.get();
    }

    VideoActivity start(String url) {
        return start(url, new Intent());
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // This allows up to 3000 passes of 20 ms, which is 60 s of looper time and at least 15 s
        // of real sleep, before failing with "timed out".
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) idle(20);
        assertTrue("timed out", done.getAsBoolean());
    }

    static void idle(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(5);
    }

    static int sessionState(VideoPlayer player) {
        // This reads the state through the session's controller, as a media client would see it.
        return player.mediaSession.getController().getPlaybackState().getState();
    }

    boolean errorWith(int code) {
        // Only PLAYER-type errors count here; other error types with the same code do not.
        return errors.stream().anyMatch(e -> e.getType() == PlaybackErrorEvent.Type.PLAYER && e.getCode() == code);
    }

    @Test
    public void opensTheScreenAndPlaysToTheEnd() throws Exception {
        VideoActivity activity = start(wav(500).getPath());
        await(() -> states.contains(4));
        assertEquals("Title", activity.binding.widget.title.getText().toString());
        // This checks that all three states were posted, not the order they came in.
        assertTrue(states.containsAll(List.of(0, 3, 4)));
        assertEquals(View.VISIBLE, activity.binding.surface.getVisibility());
        // Once playback has ended, the position reported equals the duration.
        assertEquals(activity.player.getDuration(), activity.player.getCurrentPosition());
    }

    @Test
    public void bindingNamesTheMissingView() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_video, null);
        View year = root.findViewById(R.id.year);
        ((ViewGroup) year.getParent()).removeView(year);
        // Removing the year view makes the generated binding fail. Its message gives the full
        // resource name of the missing ID.
        Exception e = assertThrows(NullPointerException.class, () -> ActivityVideoBinding.bind(root));
        assertEquals("Missing required view with ID: com.rensanix.android.tv:id/year", e.getMessage());
    }

    @Test
    public void playsAnAddressOnExo() throws Exception {
        prefs().putString("ua", "PrefAgent").commit();
        String base = serve(Map.of("/a.wav", Files.readAllBytes(wav(300).toPath())));
        Bundle headers = new Bundle();
        // The key is lower-case, yet the first request still carries this value rather than the
        // preference's "PrefAgent".
        headers.putString("user-agent", "OwnAgent");
        VideoPlayer player = start(base + "a.wav", new Intent().putExtra(VideoActivity.EXTRA_HEADERS, headers)).player;
        await(() -> states.contains(4));
        assertEquals("OwnAgent", agents.get(0));
        // A request with no headers of its own falls back to the "ua" preference.
        player.playMedia(new PlayRequest(base + "a.wav", null, "", null), false, 15000);
        // A second 4 appears only after the first, so lastIndexOf exceeds indexOf once the replay
        // has also reached it.
        await(() -> states.lastIndexOf(4) > states.indexOf(4));
        assertEquals("PrefAgent", agents.get(agents.size() - 1));
        // This socket accepts connections (backlog 1) but never answers. With 1000 as the third
        // argument instead of 15000, the play must end in a player error with code 9.
        try (ServerSocket silent = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            player.playMedia(new PlayRequest("http://127.0.0.1:" + silent.getLocalPort() + "/a.wav", null, "", null), false, 1000);
            await(() -> errorWith(9));
        }
        PlayRequest carried = new PlayRequest(base + "a.wav", null, "", null);
        carried.errorMessage = "Carried";
        // A request that carries errorMessage posts it as an error inside playMedia itself, since
        // the check follows with no looper time.
        player.playMedia(carried, false, 15000);
        assertEquals("Carried", errors.get(errors.size() - 1).getMessage());
        errors.clear();
        player.playMedia(new PlayRequest(folder.getRoot() + "/missing.wav", null, "", null), false, 15000);
        player.playMedia(new PlayRequest("http:///a.wav", null, "", null), false, 15000);
        // A missing local file and an address with no host each post an error with code 0 right
        // away, with no looper time passing.
        assertEquals(2, errors.stream().filter(e -> e.getCode() == 0).count());
    }

    @Test
    public void ijkEngineTakesTheRequest() throws Exception {
        // Player preference 0 sends the request to the ijk view, and the surface is gone.
        prefs().putInt("player", 0).commit();
        VideoActivity activity = start(wav(300).getPath());
        await(() -> states.contains(4));
        assertTrue(states.contains(3));
        assertEquals(IjkVideoView.STATE_COMPLETED, activity.binding.ijk.getPlaybackState());
        assertEquals(View.GONE, activity.binding.surface.getVisibility());
        // Switching the type to 2 leaves the ijk view idle.
        activity.player.setPlayerType(2);
        assertEquals(IjkVideoView.STATE_IDLE, activity.binding.ijk.getPlaybackState());
    }

    @Test
    public void parsesThenPlays() throws Exception {
        String base = serve(Map.of("/a.wav", Files.readAllBytes(wav(300).toPath())));
        // HttpServer picks the longest matching context, so /parse comes here while every other
        // path still goes to the "/" handler. The handler ignores the query and always answers
        // with the served a.wav.
        server.createContext("/parse", exchange -> {
            byte[] body = ("{\"url\":\"" + base + "a.wav\"}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // "id1" is not a playable address; the json: parse extra points at the handler above.
        VideoActivity activity = start("id1", new Intent().putExtra(VideoActivity.EXTRA_PARSE, "json:" + base + "parse?url="));
        await(() -> states.contains(4));
        assertEquals(string(com.dt.app.ys.R.string.parse_from, "Title"), ShadowToast.getTextOfLatestToast());
        ParseResult parser = ParseResult.create(base + "parse?url=", 1);
        parser.name = "p1";
        // The registry is a shared singleton that outlives the test, so the parser named p1 that
        // "parse:p1" refers to is removed in finally.
        ParserRegistry.Loader.INSTANCE.getParsers().add(parser);
        try {
            activity.player.playMedia(new PlayRequest("id2", null, "Second", "parse:p1"), false, 15000);
            await(() -> states.lastIndexOf(4) > states.indexOf(4));
            assertEquals(string(com.dt.app.ys.R.string.parse_from, "Second"), ShadowToast.getTextOfLatestToast());
        } finally {
            ParserRegistry.Loader.INSTANCE.getParsers().remove(parser);
        }
    }

    @Test
    public void parseErrorsAndCancels() throws Exception {
        // /empty answers {} with no url, which shows error_parse.
        String base = serve(Map.of("/empty", "{}".getBytes(), "/parse", "{\"url\":\"x.wav\"}".getBytes()));
        VideoActivity activity = start("id", new Intent().putExtra(VideoActivity.EXTRA_PARSE, "json:" + base + "empty?url="));
        await(() -> activity.binding.widget.error.getVisibility() == View.VISIBLE);
        assertEquals(string(com.dt.app.ys.R.string.error_parse), activity.binding.widget.error.getText().toString());
        VideoPlayer player = activity.player;
        PlayRequest request = new PlayRequest("id", null, "", "json:" + base + "parse?url=");
        player.parseAndPlay(request, false);
        ParseTask older = player.parseTask;
        // Starting a second parse shuts down the executor of the task it replaces, and
        // stopPlayback does the same for the current one.
        player.parseAndPlay(request, false);
        assertTrue(older.executor.isShutdown());
        ParseTask newer = player.parseTask;
        player.stopPlayback();
        assertTrue(newer.executor.isShutdown());
        states.clear();
        // After the cancels, 50 passes of 20 ms (1 s of looper time) must bring no state events
        // from either task.
        for (int i = 0; i < 50; i++) idle(20);
        assertTrue(states.isEmpty());
    }

    @Test
    public void pauseResumeSeekStopAndSession() throws Exception {
        // The a-law file plays on the player's own clock, so seeks and pauses show up in the
        // position as the looper advances.
        VideoActivity activity = start(clocked(5000).getPath());
        await(() -> states.contains(3));
        VideoPlayer player = activity.player;
        // The session's callback is private, so it is reached through the compat implementation's
        // "mImpl" field and its getCallback, as a remote controller would reach it.
        MediaSessionCompat.Callback session = ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(player.mediaSession, "mImpl"), "getCallback");
        session.onSeekTo(3000);
        await(() -> player.getCurrentPosition() >= 3000);
        // The seek must land between 3000 and 3500 ms, not merely pass 3000.
        assertTrue(player.getCurrentPosition() < 3500);
        session.onPause();
        await(() -> !player.exoPlayer.getPlayWhenReady());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, sessionState(player));
        session.onPlay();
        await(() -> player.isPlaying());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, sessionState(player));
        await(() -> states.contains(4));
        // Resuming after the end must not report the session as playing.
        player.resumePlayback();
        assertNotEquals(PlaybackStateCompat.STATE_PLAYING, sessionState(player));
        player.stopPlayback();
        assertEquals(PlaybackStateCompat.STATE_STOPPED, sessionState(player));
        // Destroying the activity releases the player and clears exoPlayer; controller is nulled
        // so teardown skips a second destroy.
        controller.pause().stop().destroy();
        controller = null;
        assertNull(player.exoPlayer);
    }

    @Test
    public void setsAndCyclesSpeed() throws Exception {
        VideoPlayer player = start(wav(300).getPath()).player;
        // setSpeed returns the new speed formatted with two decimals.
        assertEquals("1.50", player.setSpeed(1.5f));
        assertEquals(1.5f, player.exoPlayer.getPlaybackParameters().speed, 0);
        player.setSpeed(1.0f);
        // The traced cycle goes 1.0 to 1.10, 2.0 to 3.00 and 4.5 to 5.00, and 5.00 wraps around to
        // 0.20.
        assertEquals("1.10", player.cycleSpeed());
        player.setSpeed(2.0f);
        assertEquals("3.00", player.cycleSpeed());
        player.setSpeed(4.5f);
        assertEquals("5.00", player.cycleSpeed());
        assertEquals("0.20", player.cycleSpeed());
        // With exo_tunnel on, setSpeed(3.0) leaves the speed at 0.20 and returns that value.
        prefs().putBoolean("exo_tunnel", true).commit();
        assertEquals("0.20", player.setSpeed(3.0f));
    }

    @Test
    public void findsAndSelectsTracks() throws Exception {
        VideoPlayer player = start(wav(5000).getPath()).player;
        await(() -> states.contains(3));
        assertTrue(player.hasTrackType(C.TRACK_TYPE_AUDIO));
        assertFalse(player.hasTrackType(C.TRACK_TYPE_VIDEO));
        // The same track item with its last flag false deselects the audio type, and with it true
        // selects it again.
        player.setTrack(List.of(new TrackItem(2, 0, 0, C.TRACK_TYPE_AUDIO, false)));
        await(() -> !player.exoPlayer.getCurrentTracks().isTypeSelected(C.TRACK_TYPE_AUDIO));
        player.setTrack(List.of(new TrackItem(2, 0, 0, C.TRACK_TYPE_AUDIO, true)));
        await(() -> player.exoPlayer.getCurrentTracks().isTypeSelected(C.TRACK_TYPE_AUDIO));
    }

    /** portrait.mp4: 72x128 H.264, made by ffmpeg; the decoder listed here selects its track. */
    @Test
    public void measuresVideoAndSetsAspectRatio() throws Exception {
        // The fake decoder has no profile levels or color formats, and a 1920x1080 H.264 format,
        // which covers the 72x128 video.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc").setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createVideoFormat(MimeTypes.VIDEO_H264, 1920, 1080)).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).setColorFormats(new int[0]).build()).build());
        File video = File.createTempFile("portrait", ".mp4", folder.getRoot());
        Files.copy(getClass().getResourceAsStream("/portrait.mp4"), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The screen starts on an empty address, and the player is reset before the real video is
        // played.
        VideoActivity activity = start("");
        VideoPlayer player = activity.player;
        player.resetPlayer(false);
        player.playMedia(new PlayRequest(video.getPath(), null, "", null), false, 15000);
        await(() -> player.getVideoWidth() > 0);
        assertEquals(72, player.getVideoWidth());
        assertEquals(128, player.getVideoHeight());
        assertTrue(player.isPortrait());
        // A size of UNKNOWN must keep the last measured aspect ratio, 72 / 128 = 0.5625.
        player.onVideoSizeChanged(VideoSize.UNKNOWN);
        idle(20);
        // The ratio is a private field of the layout found inside playerView, so it is read by
        // reflection.
        float ratio = ReflectionHelpers.getField(VideoPlayer.findAspectRatioLayout(player.playerView), "videoAspectRatio");
        assertEquals(72f / 128, ratio, 0.001);
    }

    @Test
    public void keepsTheLastKnownTime() throws Exception {
        VideoPlayer player = start(wav(1000).getPath()).player;
        await(() -> states.contains(4));
        assertEquals(1000, player.getDuration());
        assertEquals(1000, player.getCurrentPosition());
        player.stopPlayback();
        // After stopPlayback the last known duration and position, 1000 ms each, are still
        // reported.
        assertEquals(1000, player.getDuration());
        assertEquals(1000, player.getCurrentPosition());
        // With a 1 s file, the arguments 5000 and -5000 give 00:01 and 00:00, both within zero to
        // the duration.
        assertEquals("00:01", player.formatSeekTime(5000));
        assertEquals("00:00", player.formatSeekTime(-5000));
        // 61000 ms is 61 s, shown as minutes and seconds "01:01".
        assertEquals("01:01", player.formatTime(61000));
        assertFalse(player.isLongVideo());
        // A 1 s file does not count as long, while a 301 s file does once it is ready.
        player.playMedia(new PlayRequest(clocked(301000).getPath(), null, "", null), false, 15000);
        await(() -> player.exoPlayer.getPlaybackState() == Player.STATE_READY);
        assertTrue(player.isLongVideo());
    }

    @Test
    public void showsPlayerErrors() throws Exception {
        File random = File.createTempFile("random", ".mp4", folder.getRoot());
        byte[] bytes = new byte[20000];
        // The fixed seed 1 gives the same 20000 bytes on each run, and they are not a playable
        // MP4.
        new java.util.Random(1).nextBytes(bytes);
        Files.write(random.toPath(), bytes);
        VideoActivity activity = start(random.getPath());
        await(() -> activity.binding.widget.error.getVisibility() == View.VISIBLE);
        assertEquals(string(com.dt.app.ys.R.string.error_play_format), activity.binding.widget.error.getText().toString());
        // Three error events arrive while retryCount ends at 2, and the format error is shown.
        assertEquals(2, activity.player.retryCount);
        assertEquals(3, errors.size());
        // A network-connection error reaching the player afterwards shows error_play_player with 1
        // and puts the session in its error state.
        activity.player.onPlayerError(new PlaybackException("io", null, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED));
        idle(20);
        assertEquals(string(com.dt.app.ys.R.string.error_play_player, 1), activity.binding.widget.error.getText().toString());
        assertEquals(PlaybackStateCompat.STATE_ERROR, sessionState(activity.player));
    }

    @Test
    public void startsAndTimesDanmaku() throws Exception {
        VideoActivity activity = start(clocked(5000).getPath());
        VideoPlayer player = activity.player;
        await(() -> player.getCurrentPosition() > 1000);
        // The danmaku clock is wound back to 0 while playback is past 1000 ms; prepared() must
        // bring it back to the player's position within 100 ms over the next second.
        activity.binding.danmaku.seekTo(0);
        player.prepared();
        for (int i = 0; i < 50; i++) idle(20);
        assertEquals(player.getCurrentPosition(), activity.binding.danmaku.getCurrentTime(), 100);
        DanmakuTimer timer = new DanmakuTimer();
        // From 100, the timer reads 200 at speed 2.0 while danmakuSync is off.
        timer.update(100);
        player.setSpeed(2.0f);
        player.updateTimer(timer);
        assertEquals(200, timer.currMillisecond);
        player.danmakuSync = true;
        // With danmakuSync on, the timer follows the player's position within 100 ms instead.
        player.updateTimer(timer);
        idle(20);
        assertEquals(player.getCurrentPosition(), timer.currMillisecond, 100);
    }

    @Test
    public void rebuildsWithEffectsAndWatchesStalls() throws Exception {
        // software_decode on, together with effectsEnabled checked below, makes playMedia and
        // seekTo each build a new ExoPlayer, as the assertNotSame checks show.
        prefs().putBoolean("software_decode", true).commit();
        Bundle headers = new Bundle();
        headers.putString("User-Agent", "OwnAgent");
        String base = serve(Map.of("/a.wav", Files.readAllBytes(clocked(20000).toPath())));
        VideoActivity activity = start(base + "a.wav", new Intent().putExtra(VideoActivity.EXTRA_HEADERS, headers));
        VideoPlayer player = activity.player;
        AtomicInteger stalls = new AtomicInteger();
        player.stallCallback = stalls::incrementAndGet;
        await(() -> states.contains(3));
        assertTrue(player.effectsEnabled && player.softwareDecode);
        ExoPlayer first = player.exoPlayer;
        player.playMedia(activity.request, false, 15000);
        assertNotSame(first, player.exoPlayer);
        await(() -> player.getCurrentPosition() > 6000);
        // By 6000 ms into playback, the stall callback has fired exactly once.
        assertEquals(1, stalls.get());
        ExoPlayer second = player.exoPlayer;
        player.seekTo(1000);
        assertNotSame(second, player.exoPlayer);
        // agents is cleared so the check sees only the rebuilt player's request, which must still
        // carry the intent's OwnAgent header.
        agents.clear();
        await(() -> player.isPlaying());
        assertTrue(player.getCurrentPosition() < 2000);
        assertEquals(List.of("OwnAgent"), agents);
        player.pausePlayback();
        // 250 passes of 20 ms (5 s of looper time) while paused must report no further stall.
        for (int i = 0; i < 250; i++) idle(20);
        assertEquals(1, stalls.get());
        // A PlaybackException with code 7001 counts as a stall and posts no error event.
        player.onPlayerError(new PlaybackException("frames", null, 7001));
        assertEquals(2, stalls.get());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void givesHeadersAndSourceUri() throws Exception {
        Bundle headers = new Bundle();
        headers.putString("Referer", "http://host/");
        VideoPlayer player = start(wav(300).getPath(), new Intent().putExtra(VideoActivity.EXTRA_HEADERS, headers)).player;
        // Headers come back as a flat array of name followed by value.
        assertArrayEquals(new String[]{"Referer", "http://host/"}, player.getHeadersArray());
        Uri uri = player.getSourceUri();
        // The source URI is a content URI under the app's provider authority, not the file path.
        assertEquals("content", uri.getScheme());
        assertEquals("com.rensanix.android.tv.provider", uri.getAuthority());
    }

    @Test
    public void vpnEndsTheScreen() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        // Once the active network reports a VPN transport, the activity is already finishing when
        // setup returns.
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
        assertTrue(start(wav(300).getPath()).isFinishing());
    }
}
