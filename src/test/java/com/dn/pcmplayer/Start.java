package com.dn.pcmplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The app's start: Robolectric stands in for the device and this class does the launcher's and the
 * user's part, printing what the screen shows. It asserts nothing, and the normal test run leaves it
 * out (its name is no test's). README gives the command and its options.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /** Points external storage at the root, launches FileBrowser and lets its listing finish. */
    static FileBrowser launch(File root) {
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        FileBrowser browser = Robolectric.buildActivity(FileBrowser.class).setup().get();
        idle();
        return browser;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out again and gives each row it shows: the name and the size text. */
    static String rows(FileBrowser browser) {
        RecyclerView list = browser.fileList;
        list.measure(1000, 100000);
        list.layout(0, 0, 1000, 100000);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            FileAdapter.ViewHolder row = (FileAdapter.ViewHolder) list.getChildViewHolder(list.getChildAt(i));
            text.append(row.name.getText()).append(": ").append(row.size.getText()).append('\n');
        }
        return text.toString();
    }

    /** Taps the row of that name on its container, and gives the dialog it opened, if any. */
    static AlertDialog tap(FileBrowser browser, String name) {
        Dialog before = ShadowDialog.getLatestDialog();
        RecyclerView list = browser.fileList;
        for (int i = 0; i < list.getChildCount(); i++) {
            FileAdapter.ViewHolder row = (FileAdapter.ViewHolder) list.getChildViewHolder(list.getChildAt(i));
            if (row.name.getText().toString().equals(name)) {
                row.container01.performClick();
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != before ? (AlertDialog) dialog : null;
            }
        }
        throw new IllegalArgumentException("no row named " + name);
    }

    /** Chooses the spinner positions and, unless null, types the rate; OK gives the intent sent. */
    static Intent choose(FileBrowser browser, AlertDialog dialog, int encoding, int channels, String rate) {
        ((Spinner) dialog.findViewById(R.id.encoding_options)).setSelection(encoding);
        ((Spinner) dialog.findViewById(R.id.channel_options)).setSelection(channels);
        if (rate != null) {
            ((EditText) dialog.findViewById(R.id.sample_rate)).setText(rate);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return shadowOf(browser).getNextStartedActivity();
    }

    /** Waits until the writer has put the whole file through the progress bar. */
    static void waitForEnd(Player player) throws InterruptedException {
        for (int i = 0; i < 1000 && player.progress.getProgress() < player.progress.getMax(); i++) {
            Thread.sleep(10);
        }
    }

    static String icon(Player player) {
        int id = ((ShadowDrawable) shadowOf(player.playIcon.getDrawable())).getCreatedFromResId();
        return id == R.drawable.play ? "play" : id == R.drawable.pause ? "pause" : "none";
    }

    @Test
    public void start() throws Exception {
        // The stand-in device has an output for each compressed encoding that the dialog offers.
        for (int encoding : new int[] {AudioFormat.ENCODING_AC3, AudioFormat.ENCODING_DOLBY_TRUEHD,
                AudioFormat.ENCODING_DTS, AudioFormat.ENCODING_DTS_HD, AudioFormat.ENCODING_E_AC3}) {
            ShadowAudioTrack.addAllowedNonPcmEncoding(encoding);
        }
        FileBrowser browser = launch(new File(System.getProperty("root", ".")));
        System.out.print(rows(browser));
        for (String name : System.getProperty("tap", "").split(",")) {
            if (name.isEmpty()) {
                continue;
            }
            System.out.println("-- tap " + name);
            AlertDialog dialog = tap(browser, name);
            if (dialog == null) {
                System.out.print(rows(browser));
            } else if (dialog.findViewById(R.id.sample_rate) == null) {
                System.out.println("alert: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
            } else {
                play(choose(browser, dialog, Integer.getInteger("codec", 1), Integer.getInteger("channels", 1),
                        System.getProperty("rate")));
            }
        }
    }

    static void play(Intent intent) throws Exception {
        boolean pause = Boolean.getBoolean("pause");
        AtomicLong bytes = new AtomicLong();
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch tapped = new CountDownLatch(pause ? 1 : 0);
        // Robolectric's track takes bytes at once, so the writer is held here until the tap is done.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            bytes.addAndGet(data.length);
            held.countDown();
            try {
                tapped.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        System.out.println("Player: encoding " + intent.getIntExtra("encoding", 0) + ", channels "
                + intent.getIntExtra("channels", 0) + ", rate "
                + (intent.hasExtra("sample_rate") ? intent.getIntExtra("sample_rate", 0) : "not sent"));
        Player player = Robolectric.buildActivity(Player.class, intent).setup().get();
        if (player.isFinishing()) {
            System.out.println("Player closed: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        if (pause && held.await(10, TimeUnit.SECONDS)) {
            player.playIconContainer.performClick();
            tapped.countDown();
            long before = bytes.get();
            Thread.sleep(500);
            System.out.println("paused: " + icon(player) + " icon shows, " + (bytes.get() - before)
                    + " bytes arrived in 500 ms");
            player.playIconContainer.performClick();
            System.out.println("resumed: " + icon(player) + " icon shows");
        }
        waitForEnd(player);
        System.out.println("progress " + player.progress.getProgress() + " of " + player.progress.getMax()
                + ", the track received " + bytes.get() + " bytes");
        player.onBackPressed();
        System.out.println("back: activity finished " + player.isFinishing());
    }
}
