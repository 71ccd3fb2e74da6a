/*
 * Plays a raw audio file in the format given by the launching intent, using 16-bit stereo at 44100
 * Hz for any extra that is absent. It opens the file and a streaming AudioTrack, and quits with a
 * notice if either fails. A background thread then reads the file in chunks, writes each chunk to
 * the track and advances a bar whose maximum is the file length. A tap toggles the shared playing
 * flag, which holds the writer between chunks. Leaving the screen sets the stop flag, releases the
 * track and closes the file.
 */
package com.dn.pcmplayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;

public class Player extends AppCompatActivity {
    AudioTrack at;
    ProgressBar progress;
    RelativeLayout playIconContainer;
    ImageView playIcon;
    /**
     * The writer thread reads this flag while the UI thread flips it, hence volatile.
     */
    volatile boolean playing = false;
    // Set at destroy, so the writer thread ends even while paused.
    volatile boolean stopped = false;
    FileInputStream fis = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        progress = findViewById(R.id.progress);

        int encoding = getIntent().getIntExtra("encoding", AudioFormat.ENCODING_PCM_16BIT);
        int channels = getIntent().getIntExtra("channels", AudioFormat.CHANNEL_OUT_STEREO);
        int sampleRate = getIntent().getIntExtra("sample_rate", 44100);
        File audioFile = new File(getIntent().getStringExtra("path"));
        // The bar counts bytes written, so its maximum is the file size cast to int.
        progress.setMax((int)audioFile.length());
        try {
            fis = new FileInputStream(audioFile);
        } catch (Exception e) {
            Toast.makeText(this, "Cannot open " + audioFile.getName(), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channels, encoding);
        if (bufferSize > 0) {
            // MODE_STREAM lets data be written in pieces while it plays, through a buffer of the
            // minimum size the device reports.
            at = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channels, encoding, bufferSize, AudioTrack.MODE_STREAM);
        }
        // A format the device cannot play gives an error code instead of a size, or a track that
        // could not be set up.
        if (at == null || at.getState() != AudioTrack.STATE_INITIALIZED) {
            Toast.makeText(this, "Format not supported", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        at.play();

        playIconContainer = findViewById(R.id.play_icon_container);
        playIcon = findViewById(R.id.play_icon);
        playIcon.setImageResource(R.drawable.pause);
        playing = true;
        playIconContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playing = !playing;
                if (playing) {
                    playIcon.setImageResource(R.drawable.pause);
                } else {
                    playIcon.setImageResource(R.drawable.play);
                }
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each chunk is up to 8192 bytes and the last one holds what remains; e.g. a
                // 20000-byte file is written as 8192, 8192 and 3616 bytes.
                byte[] buffer = new byte[8192];
                int len;
                int totalLen = 0;
                // Any read or write failure, such as the stream being closed during destroy, ends
                // the thread with nothing reported.
                try {
                    // read returns -1 at the end of the file, which ends the loop.
                    while ((len = fis.read(buffer)) > 0) {
                        // Wait while paused, until the activity is destroyed
                        while (!playing && !stopped) {
                        }
                        // A byte array write refuses PCM Float, a buffer takes every encoding.
                        at.write(ByteBuffer.wrap(buffer, 0, len), len, AudioTrack.WRITE_BLOCKING);
                        totalLen += len;
                        progress.setProgress(totalLen);
                    }
                } catch (Exception e) {}
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // stop is called only while playing; a paused track is released directly.
        if (playing) {
            at.stop();
        }
        at.release();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every way out frees the track and the file; the writer's next read then fails and ends it.
        stopped = true;
        if (at != null) {
            at.release();
        }
        try {
            fis.close();
        } catch (Exception e) {}
    }
}
