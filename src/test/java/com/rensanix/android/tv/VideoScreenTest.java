package com.rensanix.android.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.rensanix.android.tv.ui.activity.VideoActivity;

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
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import unnamed.PlaybackErrorEvent;
import unnamed.PlayerStateEvent;

@RunWith(RobolectricTestRunner.class)
public class VideoScreenTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    final List<Integer> states = new CopyOnWriteArrayList<>();
    final List<PlaybackErrorEvent> errors = new CopyOnWriteArrayList<>();
    ActivityController<VideoActivity> controller;

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
        if (controller != null) controller.pause().stop().destroy();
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
        int data = (int) (8000 * millis / 1000) * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
        File file = folder.newFile("a.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    VideoActivity start(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra(VideoActivity.EXTRA_TITLE, "Title");
        controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        return controller.get();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void opensTheScreenAndPlaysToTheEnd() throws Exception {
        VideoActivity activity = start(wav(500).getPath());
        await(() -> states.contains(4));
        assertEquals("Title", activity.binding.widget.title.getText().toString());
        assertTrue(states.containsAll(List.of(0, 3, 4)));
        assertEquals(activity.player.getDuration(), activity.player.getCurrentPosition());
    }
}
