/*
 * Shows a shared list of file entries as rows in a scrolling list and handles taps on them. Each
 * row gets its icon and size text from the entry's type code: 1 for a folder, 2 for a file.
 * Tapping a folder appends its name to the browser's current path and asks the browser to list it
 * again. Tapping a file whose name ends in pcm opens a dialog that asks for encoding, channel
 * layout and sample rate. The OK button then starts the player screen with those values and the
 * file's path.
 */
package com.dn.pcmplayer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {
    FileBrowser browser;
    /**
     * This is the same list object the browser fills, so when the browser clears and refills it,
     * this adapter sees the new entries without getting a new list.
     */
    ArrayList<FileItem> files;
    Context context;

    public FileAdapter(FileBrowser browser, ArrayList<FileItem> files)
    {
        this.browser = browser;
        // The browser also serves as the Context for inflating rows, building dialogs and starting
        // the player.
        context = browser;
        this.files = files;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself, while parent still
        // supplies the layout parameters.
        View v = LayoutInflater.from(context).inflate(R.layout.file_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FileAdapter.ViewHolder holder, int position) {
        final FileItem item = files.get(position);
        // The type codes come from the browser's listing, where 2 marks a regular file and 1 a
        // folder; any other value sets no icon.
        if (item.getType() == 2) {
            holder.icon.setImageResource(R.drawable.file_icon);
        } else if (item.getType() == 1) {
            holder.icon.setImageResource(R.drawable.folder_icon);
        }

        holder.name.setText(item.getName());

        if (item.getType() == 2) {
            // For a file the number is its length in bytes, e.g. 1024 shows as "1024 Bytes". For a
            // folder it is the count of entries inside, e.g. 3 shows as "3 files", even when some
            // of those entries are folders.
            holder.size.setText(Long.toString(item.getSize()) + " Bytes");
        } else if (item.getType() == 1) {
            holder.size.setText(Long.toString(item.getSize()) + " files");
        }


        // A new listener that captures this position's item is set on every bind, so a recycled
        // row always acts on the entry it currently shows.
        holder.container01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getType() == 1) {
                    String currentPath = browser.getCurrentPath();
                    // Paths are joined with a plain slash; e.g. a current path of /storage/x and a
                    // folder named Music give /storage/x/Music.
                    currentPath += "/" + item.getName();
                    browser.setCurrentPath(currentPath);
                    // showFiles clears and refills the list this adapter shares, so the rows
                    // change without a new adapter.
                    browser.showFiles();
                } else if (item.getType() == 2) {
                    String fileName = item.getName();
                    // This takes the text after the last dot, so "a.b.PCM" gives "PCM". For a name
                    // with no dot, lastIndexOf returns -1 and the whole name is compared.
                    String extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                    // The comparison ignores case, so .pcm and .PCM both open the format dialog;
                    // any other extension only shows a notice.
                    if (!extension.equalsIgnoreCase("pcm")) {
                        AlertDialog dialog = new AlertDialog.Builder(context)
                                .setCancelable(false)
                                .setMessage("Please select PCM file")
                                .setPositiveButton("OK", null)
                                .create();
                        dialog.show();
                    } else {
                        View infoView = LayoutInflater.from(context).inflate(R.layout.import_dialog, null);
                        final Spinner encodingOptions = infoView.findViewById(R.id.encoding_options);
                        // The order of these labels must match the position checks in the OK
                        // handler, where position 0 maps to 8-bit and position 7 to E-AC3.
                        String[] encodings = new String[]{
                                "PCM 8-bit",
                                "PCM 16-bit",
                                "PCM Float",
                                "AC3",
                                "Dolby TrueHD",
                                "DTS",
                                "DTS HD",
                                "E-AC3"
                        };
                        ArrayAdapter<String> encodingOptionsAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, encodings);
                        encodingOptionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        encodingOptions.setAdapter(encodingOptionsAdapter);

                        final Spinner channelOptions = infoView.findViewById(R.id.channel_options);
                        // In the OK handler, position 0 maps to mono and position 1 to stereo.
                        String[] channels = new String[] {
                                "Mono (1 channel)",
                                "Stereo (2 channels)"
                        };
                        ArrayAdapter<String> channelOptionsAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, channels);
                        channelOptionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        channelOptions.setAdapter(channelOptionsAdapter);

                        final EditText sampleRate = infoView.findViewById(R.id.sample_rate);
                        // This prefills the same rate that Player falls back on when the extra is
                        // absent.
                        sampleRate.setText("44100");

                        AlertDialog dialog = new AlertDialog.Builder(context)
                                .setCancelable(false)
                                .setView(infoView)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Starting at 16-bit means a position outside 0 to 7 still
                                        // yields a valid encoding constant.
                                        int encoding = AudioFormat.ENCODING_PCM_16BIT;

                                        int choosedEncoding = encodingOptions.getSelectedItemPosition();
                                        if (choosedEncoding == 0) {
                                            encoding = AudioFormat.ENCODING_PCM_8BIT;
                                        } else if (choosedEncoding == 1) {
                                            encoding = AudioFormat.ENCODING_PCM_16BIT;
                                        } else if (choosedEncoding == 2) {
                                            encoding = AudioFormat.ENCODING_PCM_FLOAT;
                                        } else if (choosedEncoding == 3) {
                                            encoding = AudioFormat.ENCODING_AC3;
                                        } else if (choosedEncoding == 4) {
                                            encoding = AudioFormat.ENCODING_DOLBY_TRUEHD;
                                        } else if (choosedEncoding == 5) {
                                            encoding = AudioFormat.ENCODING_DTS;
                                        } else if(choosedEncoding == 6) {
                                            encoding = AudioFormat.ENCODING_DTS_HD;
                                        } else if (choosedEncoding == 7) {
                                            encoding = AudioFormat.ENCODING_E_AC3;
                                        }

                                        // Likewise, the channel setting stays stereo when the
                                        // position is neither 0 nor 1.
                                        int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
                                        int choosedChannel = channelOptions.getSelectedItemPosition();
                                        if (choosedChannel == 0) {
                                            channelConfig = AudioFormat.CHANNEL_OUT_MONO;
                                        } else if (choosedChannel == 1) {
                                            channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
                                        }

                                        // These extra keys must match the names Player reads:
                                        // "encoding", "channels", "sample_rate" and "path". The
                                        // rate is the field's text read as a decimal int. An empty
                                        // or unreadable field leaves it out, so Player uses 44100.
                                        Intent playerIntent = new Intent(context, Player.class);
                                        playerIntent.putExtra("encoding", encoding);
                                        playerIntent.putExtra("channels", channelConfig);
                                        try {
                                            playerIntent.putExtra("sample_rate", Integer.parseInt(sampleRate.getText().toString()));
                                        } catch (NumberFormatException e) {}
                                        // This is the absolute path recorded by the browser's
                                        // listing, so Player can open the file without knowing the
                                        // current folder.
                                        playerIntent.putExtra("path", item.getPath());
                                        context.startActivity(playerIntent);
                                    }
                                })
                                .setNegativeButton("Cancel", null)
                                .create();
                        dialog.show();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The size is read from the shared list each time, so the count follows the browser's
        // clear and refill.
        return files.size();
    }

    /**
     * Caches each inflated row's views once, so binding a recycled row skips repeated findViewById
     * lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView size;
        public RelativeLayout container01;

        public ViewHolder(View v) {
            super(v);
            this.icon = v.findViewById(R.id.icon);
            this.name = v.findViewById(R.id.name);
            this.size = v.findViewById(R.id.size);

            this.container01 = v.findViewById(R.id.container01);
        }
    }
}
