/*
 * Checks the browser's listing of external storage: folders are listed before files, a folder's
 * size text counts its children, a tapped folder replaces the rows with its own contents, and a
 * folder gone before its tap leaves the list empty.
 */
package com.dn.pcmplayer;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Test
    public void listsFoldersFirstAndEntersATappedFolder() throws IOException {
        Files.write(storage.newFile("a.pcm").toPath(), new byte[10]);
        File music = storage.newFolder("music");
        Files.write(new File(music, "song.pcm").toPath(), new byte[3]);
        // The empty subfolder still counts, so music reads "2 files", and inside it comes first
        // with "0 files".
        new File(music, "empty").mkdir();

        FileBrowser browser = Start.launch(storage.getRoot());
        assertEquals("music: 2 files\na.pcm: 10 Bytes\n", Start.rows(browser));

        Start.tap(browser, "music");
        assertEquals("empty: 0 files\nsong.pcm: 3 Bytes\n", Start.rows(browser));
    }

    @Test
    public void folderThatCannotBeListedShowsNoRows() throws IOException {
        File gone = storage.newFolder("gone");
        FileBrowser browser = Start.launch(storage.getRoot());
        Start.rows(browser);
        // Deleted only after the rows were laid out, so the row is still there to tap.
        gone.delete();

        Start.tap(browser, "gone");
        assertEquals("", Start.rows(browser));
    }
}
