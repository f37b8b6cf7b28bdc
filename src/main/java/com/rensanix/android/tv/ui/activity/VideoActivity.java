/*
 * Builds a VideoPlayer, wires it to the danmaku, render and ijk views, turns the Intent into a
 * PlayRequest and plays it with a timeout. EventBus events then drive it: ready cancels the
 * timeout and resumes, and errors either replay or show their text. Lifecycle callbacks pause,
 * resume and release the player.
 */
package com.rensanix.android.tv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.media3.ui.PlayerView;

import com.rensanix.android.tv.App;
import com.rensanix.android.tv.databinding.ActivityVideoBinding;
import com.rensanix.android.tv.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.Map;

import unnamed.PlayRequest;
import unnamed.PlaybackErrorEvent;
import unnamed.PlayerConfig;
import unnamed.PlayerStateEvent;
import unnamed.VideoPlayer;

/**
 * The video screen: plays the Intent's data, an address, with the title, headers and parse source
 * of its extras.
 */
public class VideoActivity extends BaseActivity {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_HEADERS = "headers";
    public static final String EXTRA_PARSE = "parse";
    /**
     * Replays are allowed while player.retryCount is below this, and only for player errors 1 and
     * 2.
     */
    private static final int RETRY_LIMIT = 2;
    private static final int TIMEOUT_MS = 15000;

    public ActivityVideoBinding binding;
    public VideoPlayer player;
    public PlayRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityVideoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Registered before play() so that state and error events posted during startup reach this
        // activity.
        EventBus.getDefault().register(this);
        player = new VideoPlayer();
        player.danmakuView = binding.danmaku;
        binding.danmaku.setCallback(player);
        binding.danmaku.prepare();
        player.attachActivity(this);
        // Render mode 1 picks the texture view, any other value the surface view; the picked one
        // shows only under exo, and the ijk view only under ijk.
        PlayerView view = PlayerConfig.getRenderMode() == 1 ? binding.texture : binding.surface;
        binding.surface.setVisibility(player.isExoPlayer() && view == binding.surface ? View.VISIBLE : View.GONE);
        binding.texture.setVisibility(player.isExoPlayer() && view == binding.texture ? View.VISIBLE : View.GONE);
        binding.ijk.setVisibility(player.isIjkPlayer() ? View.VISIBLE : View.GONE);
        player.setRenderViews(view, binding.ijk);
        // On a stall the player is reset with false and the same request is played again.
        player.stallCallback = () -> {
            player.resetPlayer(false);
            play();
        };
        request = createRequest(getIntent());
        binding.widget.title.setText(request.getTitle());
        play();
    }

    /**
     * A missing headers Bundle gives an empty map; a value that is not a string becomes null.
     */
    private static PlayRequest createRequest(Intent intent) {
        Map<String, String> headers = new HashMap<>();
        Bundle bundle = intent.getBundleExtra(EXTRA_HEADERS);
        if (bundle != null) for (String key : bundle.keySet()) headers.put(key, bundle.getString(key));
        return new PlayRequest(intent.getDataString(), headers, intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_PARSE));
    }

    private void play() {
        player.playMedia(request, true, TIMEOUT_MS);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerState(PlayerStateEvent event) {
        // Only state 3, ready, is handled; dropping the pending timeout task keeps it from firing
        // once playback is under way.
        if (event.getState() != 3) return;
        App.removeCallbacks(player.timeoutTask);
        player.resumePlayback();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlaybackError(PlaybackErrorEvent event) {
        // A player error (1, 2) is replayed a few times; the replay hands errCode to the source.
        boolean playerError = event.getType() == PlaybackErrorEvent.Type.PLAYER && (event.getCode() == 1 || event.getCode() == 2);
        // For example, with retryCount 0 a code 1 error bumps it to 1 and replays; once it reaches
        // 2 the next such error falls through and is shown.
        if (playerError && player.retryCount < RETRY_LIMIT) {
            player.retryCount++;
            play();
            return;
        }
        // The pending timeout task is dropped so it cannot run after the message is up.
        App.removeCallbacks(player.timeoutTask);
        binding.widget.error.setText(event.getMessage());
        binding.widget.error.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.resumePlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pausePlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        player.release();
    }
}
