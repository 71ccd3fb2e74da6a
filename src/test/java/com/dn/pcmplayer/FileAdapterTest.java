/*
 * Checks what a tap on a file row does: names such as notes.txt and README bring up an alert and
 * start nothing, while song.PCM, so an upper-case suffix too, opens a format dialog whose OK
 * starts Player with the chosen extras. Each test launches FileBrowser on a temporary folder
 * through Start, then lays rows out before tapping, since Start.tap only finds rows that the list
 * has laid out.
 */
package com.dn.pcmplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioFormat;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FileAdapterTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Test
    public void fileNotEndingInPcmShowsAlertAndStartsNothing() throws IOException {
        storage.newFile("notes.txt");
        storage.newFile("README");
        FileBrowser browser = Start.launch(storage.getRoot());
        // Without this layout the list has no child rows and Start.tap throws "no row named".
        Start.rows(browser);
        for (String name : new String[] {"notes.txt", "README"}) {
            AlertDialog alert = Start.tap(browser, name);
            // The file name is the assertion message, so a failure says which file slipped
            // through.
            assertEquals(name, "Please select PCM file", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
            alert.dismiss();
        }
        // Neither tap may have queued any activity start.
        assertNull(shadowOf(browser).getNextStartedActivity());
    }

    @Test
    public void okSendsTheFormatThatEachPositionStandsFor() throws IOException {
        File song = storage.newFile("song.PCM");
        FileBrowser browser = Start.launch(storage.getRoot());
        Start.rows(browser);
        // Both arrays are in spinner order, so position i must send encodings[i]; the loop walks
        // all eight encoding positions while i % 2 alternates mono and stereo, e.g. i = 3 picks
        // AC3, stereo and rate 8003.
        int[] encodings = {AudioFormat.ENCODING_PCM_8BIT, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_FLOAT,
                AudioFormat.ENCODING_AC3, AudioFormat.ENCODING_DOLBY_TRUEHD, AudioFormat.ENCODING_DTS,
                AudioFormat.ENCODING_DTS_HD, AudioFormat.ENCODING_E_AC3};
        int[] channels = {AudioFormat.CHANNEL_OUT_MONO, AudioFormat.CHANNEL_OUT_STEREO};
        for (int i = 0; i < encodings.length; i++) {
            AlertDialog dialog = Start.tap(browser, "song.PCM");
            // Each tap builds a fresh dialog, so the rate typed in the last round must not carry
            // over.
            assertEquals("44100", ((EditText) dialog.findViewById(R.id.sample_rate)).getText().toString());
            Intent intent = Start.choose(browser, dialog, i, i % 2, String.valueOf(8000 + i));
            assertEquals(Player.class.getName(), intent.getComponent().getClassName());
            assertEquals(song.getAbsolutePath(), intent.getStringExtra("path"));
            assertEquals(8000 + i, intent.getIntExtra("sample_rate", 0));
            assertEquals("encoding at " + i, encodings[i], intent.getIntExtra("encoding", 0));
            assertEquals(channels[i % 2], intent.getIntExtra("channels", 0));
        }
        // A cleared rate plays at the 44100 that Player falls back to.
        Intent cleared = Start.choose(browser, Start.tap(browser, "song.PCM"), 1, 1, "");
        assertEquals(44100, Robolectric.buildActivity(Player.class, cleared).setup().get().at.getSampleRate());
    }
}
