package com.dn.pcmplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    static void write(File file, int length) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[length]);
        }
    }

    /** Launches FileBrowser on the storage folder and waits for its first listing. */
    static FileBrowser launch(File root) {
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        FileBrowser browser = Robolectric.buildActivity(FileBrowser.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return browser;
    }

    /** Lays the list out again and gives the name and size text of each row it shows. */
    static String rows(FileBrowser browser) {
        RecyclerView list = browser.fileList;
        list.measure(1000, 10000);
        list.layout(0, 0, 1000, 10000);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            FileAdapter.ViewHolder row = (FileAdapter.ViewHolder) list.getChildViewHolder(list.getChildAt(i));
            text.append(row.name.getText()).append(": ").append(row.size.getText()).append('\n');
        }
        return text.toString();
    }

    static void tap(FileBrowser browser, String name) {
        RecyclerView list = browser.fileList;
        for (int i = 0; i < list.getChildCount(); i++) {
            FileAdapter.ViewHolder row = (FileAdapter.ViewHolder) list.getChildViewHolder(list.getChildAt(i));
            if (row.name.getText().toString().equals(name)) {
                row.container01.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void listsFoldersFirstAndEntersATappedFolder() throws IOException {
        write(storage.newFile("a.pcm"), 10);
        File music = storage.newFolder("music");
        write(new File(music, "song.pcm"), 3);
        new File(music, "empty").mkdir();

        FileBrowser browser = launch(storage.getRoot());
        assertEquals("music: 2 files\na.pcm: 10 Bytes\n", rows(browser));

        tap(browser, "music");
        assertEquals("empty: 0 files\nsong.pcm: 3 Bytes\n", rows(browser));
    }
}
