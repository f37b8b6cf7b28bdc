/*
 * A MediaSessionCompat.Callback that holds one VideoPlayer, given through create, and forwards
 * each of four session commands to one player method with no checks or state of its own.
 */
package com.rensanix.android.tv.impl;

import android.support.v4.media.session.MediaSessionCompat;

import unnamed.VideoPlayer;

/**
 * Turns the media session's play, pause, seek and stop into the player's.
 */
public class SessionCallback extends MediaSessionCompat.Callback {

    private final VideoPlayer player;

    private SessionCallback(VideoPlayer player) {
        this.player = player;
    }

    public static SessionCallback create(VideoPlayer player) {
        return new SessionCallback(player);
    }

    @Override
    public void onPlay() {
        player.resumePlayback();
    }

    @Override
    public void onPause() {
        player.pausePlayback();
    }

    @Override
    public void onSeekTo(long pos) {
        // The position is passed through unchanged.
        player.seekTo(pos);
    }

    @Override
    public void onStop() {
        player.stopPlayback();
    }
}
