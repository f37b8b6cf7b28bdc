/*
 * Registers itself on the default EventBus so each player state and error event prints as it
 * arrives, then builds VideoActivity from a view intent. It alternates 20 ms of main-looper time
 * with 5 ms of real sleep until a wall-clock deadline passes. It then prints the title, the error
 * text and the player's position and duration, and tears the activity down before unregistering.
 */
package com.rensanix.android.tv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.rensanix.android.tv.ui.activity.VideoActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import unnamed.PlaybackErrorEvent;
import unnamed.PlayerStateEvent;

/**
 * The host's part for the README's start command: opens the screen on -Durl (with -Dparse) under
 * Robolectric, drives the main looper for -Dseconds and prints what happens. Left out of the test
 * run.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenRunner {

    @Subscribe
    public void onState(PlayerStateEvent event) {
        System.out.println("state: " + event.getState());
    }

    @Subscribe
    public void onError(PlaybackErrorEvent event) {
        System.out.println("error: " + event.getType() + " " + event.getCode() + " " + event.getMessage());
    }

    @Test
    public void run() throws InterruptedException {
        EventBus.getDefault().register(this);
        // With no -Durl the address is empty, and without -Dparse the parse extra is null.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("url", "")))
                .putExtra(VideoActivity.EXTRA_TITLE, System.getProperty("title", "Video"))
                .putExtra(VideoActivity.EXTRA_PARSE, System.getProperty("parse"));
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        // The deadline is in real time and may be fractional: -Dseconds=2.5 gives 2500 ms, and the
        // default is 5000 ms.
        long end = System.currentTimeMillis() + (long) (Double.parseDouble(System.getProperty("seconds", "5")) * 1000);
        while (System.currentTimeMillis() < end) {
            // Each pass moves the looper's clock 20 ms but sleeps only 5 ms, so looper time runs
            // well ahead of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        VideoActivity activity = controller.get();
        System.out.println("title: " + activity.binding.widget.title.getText());
        System.out.println("error shown: " + activity.binding.widget.error.getText());
        System.out.println("position: " + activity.player.getCurrentPosition() + " ms, duration: " + activity.player.getDuration() + " ms");
        controller.pause().stop().destroy();
        EventBus.getDefault().unregister(this);
    }
}
