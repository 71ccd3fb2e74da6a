package com.dn.pcmplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    final ByteArrayOutputStream received = new ByteArrayOutputStream();
    final byte[] content = new byte[20000];

    /** Starts Player through the browser's format dialog on a file of random bytes. */
    Player play(int encodingPosition) throws Exception {
        new Random(1).nextBytes(content);
        FileBrowserTest.write(storage.newFile("song.pcm"), content);
        FileBrowser browser = Start.launch(storage.getRoot());
        Start.rows(browser);
        return Robolectric.buildActivity(Player.class,
                Start.choose(browser, Start.tap(browser, "song.pcm"), encodingPosition, 1, null)).setup().get();
    }

    @Test
    public void writesTheWholeFileInOrder() throws Exception {
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> received.write(data, 0, data.length));
        // PCM Float, which the track takes only from a buffer, not from a byte array.
        Player player = play(2);
        Start.waitForEnd(player);
        assertArrayEquals(content, received.toByteArray());
        assertEquals(content.length, player.progress.getMax());
        assertEquals(content.length, player.progress.getProgress());
    }

    @Test
    public void iconPausesAndResumesAndBackReleasesTheTrack() throws Exception {
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch tapped = new CountDownLatch(1);
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            received.write(data, 0, data.length);
            held.countDown();
            try {
                tapped.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        Player player = play(1);
        assertTrue(held.await(10, TimeUnit.SECONDS));
        player.playIconContainer.performClick();
        tapped.countDown();
        assertEquals("play", Start.icon(player));
        Thread.sleep(300);
        assertEquals(8192, received.size());

        player.playIconContainer.performClick();
        assertEquals("pause", Start.icon(player));
        Start.waitForEnd(player);
        assertArrayEquals(content, received.toByteArray());

        player.onBackPressed();
        assertEquals(AudioTrack.STATE_UNINITIALIZED, player.at.getState());
        assertTrue(player.isFinishing());
    }
}
