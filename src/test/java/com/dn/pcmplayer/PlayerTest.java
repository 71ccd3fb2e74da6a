/*
 * Drives Player from the browser's format dialog on 20000 random bytes and checks what its
 * background writer hands the audio track. A ShadowAudioTrack listener copies every write into
 * received, in order. playAndPause holds the writer inside its first write with two latches until
 * the icon has been tapped, so the pause lands at a known point. writerRuns scans the stacks of
 * all live threads for frames of Player's nested classes, to tell whether the writer has ended.
 */
package com.dn.pcmplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    final ByteArrayOutputStream received = new ByteArrayOutputStream();
    final byte[] content = new byte[20000];
    ActivityController<Player> controller;

    /** Starts Player through the browser's format dialog on a file of random bytes. */
    Player play(int encodingPosition) throws Exception {
        // Seed 1 makes the content the same on every run; the same array is later compared with
        // what arrived.
        new Random(1).nextBytes(content);
        Files.write(storage.newFile("song.pcm").toPath(), content);
        FileBrowser browser = Start.launch(storage.getRoot());
        Start.rows(browser);
        // Channel position 1 and a null rate, so the dialog's 44100 stays.
        controller = Robolectric.buildActivity(Player.class,
                Start.choose(browser, Start.tap(browser, "song.pcm"), encodingPosition, 1, null)).setup();
        return controller.get();
    }

    /** Plays 16-bit and taps the icon while the writer is held in its first write. */
    Player playAndPause() throws Exception {
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch tapped = new CountDownLatch(1);
        // This listener runs on the writer thread and blocks it until tapped is counted down.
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
        // Fails if no write reaches the track within 10 seconds.
        assertTrue(held.await(10, TimeUnit.SECONDS));
        player.playIconContainer.performClick();
        tapped.countDown();
        return player;
    }

    /**
     * The prefix Player$ matches inner and anonymous classes of Player, not Player's own frames.
     */
    static boolean writerRuns() {
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith(Player.class.getName() + "$")));
    }

    @Test
    public void writesTheWholeFileInOrder() throws Exception {
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> received.write(data, 0, data.length));
        // PCM Float, which the track takes only from a buffer, not from a byte array.
        Player player = play(2);
        Start.waitForEnd(player);
        assertArrayEquals(content, received.toByteArray());
        // The bar's maximum is the file length, and it ends full.
        assertEquals(content.length, player.progress.getMax());
        assertEquals(content.length, player.progress.getProgress());
    }

    @Test
    public void iconPausesAndResumesAndBackReleasesTheTrack() throws Exception {
        Player player = playAndPause();
        assertEquals("play", Start.icon(player));
        Thread.sleep(300);
        // During 300 ms of pause only the held first write, 8192 bytes, has arrived.
        assertEquals(8192, received.size());

        player.playIconContainer.performClick();
        assertEquals("pause", Start.icon(player));
        Start.waitForEnd(player);
        // After resuming, the whole file arrives in order, with no bytes lost or repeated at the
        // pause.
        assertArrayEquals(content, received.toByteArray());

        player.onBackPressed();
        // Back releases the track, so it reads as uninitialized.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, player.at.getState());
        assertTrue(player.isFinishing());
    }

    @Test
    public void formatTheDeviceCannotPlayClosesWithAMessage() throws Exception {
        // AC3, which this stand-in device has no output for.
        Player player = play(3);
        // No non-PCM encoding is allowed here, unlike in Start.start, so the AC3 track fails and
        // Player finishes with a toast.
        assertTrue(player.isFinishing());
        assertEquals("Format not supported", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void destroyWhilePausedReleasesTheTrackAndEndsTheWriter() throws Exception {
        Player player = playAndPause();
        // As when the screen turns or the system closes the player, without back.
        controller.pause().stop().destroy();
        assertEquals(AudioTrack.STATE_UNINITIALIZED, player.at.getState());
        // Polls up to 500 times 10 ms, about 5 seconds, for the writer thread to end.
        for (int i = 0; i < 500 && writerRuns(); i++) {
            Thread.sleep(10);
        }
        assertFalse(writerRuns());
    }
}
