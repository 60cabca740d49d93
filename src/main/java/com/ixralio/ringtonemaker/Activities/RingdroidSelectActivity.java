/*
 * Lists the device's sound files grouped by folder in one RecyclerView that switches between a
 * folder adapter and a per-folder SoundAdapter. onCreate either loads at once or asks for the read
 * permission, and the permission answer triggers the load. loadSounds fills a path-sorted map from
 * MediaStore and derives the folder rows from it, and both views read that map. Whether
 * mSoundAdapter is set tells which view is showing, and the back key uses that to go up one level.
 */
package com.ixralio.ringtonemaker.Activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixralio.ringtonemaker.Adapters.DailyRecordsAdapter;
import com.ixralio.ringtonemaker.Adapters.SoundAdapter;
import com.ixralio.ringtonemaker.R;
import com.ixralio.ringtonemaker.Ringdroid.FileObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * The sound cutter's picker. It lists the folders that hold the device's sound files (as
 * MediaStore knows them) with their counts, then the sound files of the folder picked; a sound
 * file opens in RingdroidEditActivity (SoundAdapter starts it) and its play button previews it.
 * Back from a folder's files returns to the folders.
 */
public class RingdroidSelectActivity extends AppCompatActivity {
    private static final int REQUEST_READ_AUDIO = 1;

    /**
     * Keyed by each file's parent directory path, so "/x/Music/a.mp3" and "/x/Music/b.mp3" share
     * the "/x/Music" list; a TreeMap keeps the folders in path order.
     */
    private final Map<String, ArrayList<FileObject>> mFilesByFolder = new TreeMap<>();
    /**
     * Derived from mFilesByFolder on every load and handed to the folder adapter, so its positions
     * are the map's key order.
     */
    private final ArrayList<FileObject> mFolders = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private DailyRecordsAdapter mFolderAdapter;
    /**
     * Set only while one folder's files are shown; showFolders clears it and onBackPressed reads
     * it to pick the view.
     */
    private SoundAdapter mSoundAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_select);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mFolderAdapter = new DailyRecordsAdapter(this, mFolders);
        // Positions index mFolders, which the adapter was built on.
        mFolderAdapter.setOnItemClickListener(position -> showFiles(mFolders.get(position)));
        // From API 33 on audio access has its own permission; older releases use the storage one.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            loadSounds();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_READ_AUDIO);
        }
    }

    /**
     * Without the permission MediaStore still lists the app's own sounds.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        loadSounds();
    }

    private void loadSounds() {
        // A second load, such as after the permission answer, would otherwise add every file
        // twice.
        mFilesByFolder.clear();
        // Sorting by path keeps each folder's files in name order within its list.
        try (Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA}, null, null, MediaStore.Audio.Media.DATA)) {
            // A null cursor leaves both lists empty, and the folder view then shows nothing.
            while (cursor != null && cursor.moveToNext()) {
                File file = new File(cursor.getString(0));
                if (!mFilesByFolder.containsKey(file.getParent())) {
                    mFilesByFolder.put(file.getParent(), new ArrayList<>());
                }
                mFilesByFolder.get(file.getParent()).add(new FileObject(file.getName(), file.getPath(), 0));
            }
        }
        mFolders.clear();
        for (Map.Entry<String, ArrayList<FileObject>> folder : mFilesByFolder.entrySet()) {
            // Each row takes the last path segment as its name, the full path as its key and the
            // file count; "/x/Music" with two files gives ("Music", "/x/Music", 2).
            mFolders.add(new FileObject(new File(folder.getKey()).getName(), folder.getKey(), folder.getValue().size()));
        }
        // Every load ends on the folder view.
        showFolders();
    }

    private void showFolders() {
        // a preview stops with its list
        if (mSoundAdapter != null && mSoundAdapter.getMediaPlayer() != null && mSoundAdapter.getMediaPlayer().isPlaying()) {
            mSoundAdapter.clearPlayer();
        }
        // Back now leaves the screen instead of returning here.
        mSoundAdapter = null;
        setTitle(R.string.audio_cutter);
        mRecyclerView.setAdapter(mFolderAdapter);
        // The adapter is handed the rebuilt list after it is attached.
        mFolderAdapter.updateData(mFolders);
    }

    private void showFiles(FileObject folder) {
        setTitle(folder.getName());
        // The folder's absolute path is the same string loadSounds used as its map key, so this
        // finds its files.
        mSoundAdapter = new SoundAdapter(this, mFilesByFolder.get(folder.getAbsolutePath()));
        mRecyclerView.setAdapter(mSoundAdapter);
    }

    @Override
    public void onBackPressed() {
        // From a folder's files, back returns to the folders; from the folders it leaves the
        // screen.
        if (mSoundAdapter != null) {
            showFolders();
        } else {
            super.onBackPressed();
        }
    }
}
