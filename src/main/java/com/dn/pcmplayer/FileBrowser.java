/*
 * Lists the folder at the current path into a list it shares with the adapter that draws it,
 * starting at the external storage root. The first listing runs off the main thread, and the
 * adapter is attached once that listing ends. Later listings come from the adapter when a folder
 * is tapped, after it has set a new path.
 */
package com.dn.pcmplayer;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

public class FileBrowser extends AppCompatActivity {
    RecyclerView fileList;
    FileAdapter adapter;
    String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    String currentPath = rootPath;
    ArrayList<FileItem> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_browser);
        setTitle("Select file...");

        fileList = findViewById(R.id.file_list);

        new AsyncTask<String, Void, String>() {
            @Override
            public String doInBackground(String... params) {
                // The adapter does not exist yet at this point, so showFiles skips its change
                // notice and only fills the list.
                showFiles();
                return "";
            }

            @Override
            public void onPostExecute(String text) {
                super.onPostExecute(text);
                // Hands over the filled list itself, which later calls to showFiles reuse.
                adapter = new FileAdapter(FileBrowser.this, files);
                fileList.setLayoutManager(new LinearLayoutManager(FileBrowser.this));
                fileList.setItemAnimator(new DefaultItemAnimator());
                fileList.setAdapter(adapter);
            }
        }.execute();
    }

    public void showFiles()
    {
        // Clearing and then notifying lets the view drop the old rows; the same list object is
        // refilled below.
        files.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        File currentFolder = new File(currentPath);
        // This local array shadows the field, which is why the loops add to this.files.
        File[] files = currentFolder.listFiles();
        // Unreadable folders yield no listing
        if (files == null) {
            return;
        }

        // Two passes put every folder before every file; within each group the order is whatever
        // listFiles returns.
        for (File f : files) {
            if (f.isDirectory()) {
                FileItem item = new FileItem();
                item.setPath(f.getAbsolutePath());
                item.setType(1);
                item.setName(f.getName());
                File[] children = f.listFiles();
                // A subfolder whose contents cannot be listed counts as 0 entries.
                item.setSize(children != null ? children.length : 0);
                this.files.add(item);
            }
        }

        for (File f : files) {
            if (f.isFile()) {
                FileItem item = new FileItem();
                item.setPath(f.getAbsolutePath());
                item.setType(2);
                item.setName(f.getName());
                item.setSize(f.length());
                this.files.add(item);
            }
        }
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public void setCurrentPath(String path) {
        currentPath = path;
    }
}
