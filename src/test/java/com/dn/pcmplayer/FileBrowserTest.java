package com.dn.pcmplayer;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    static File write(File file, byte[] content) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    @Test
    public void listsFoldersFirstAndEntersATappedFolder() throws IOException {
        write(storage.newFile("a.pcm"), new byte[10]);
        File music = storage.newFolder("music");
        write(new File(music, "song.pcm"), new byte[3]);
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
        gone.delete();

        Start.tap(browser, "gone");
        assertEquals("", Start.rows(browser));
    }
}
