/*
 * Fills a list with the path and file name of each audio file that MediaStore reports, once the
 * read permission is granted or refused. When a path is tapped, it returns that path to the caller
 * with RESULT_SELECTED and finishes.
 */
package com.belnoro.ringtones.ui.ringtone_maker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belnoro.ringtones.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The name ringtone maker's music picker. It lists the device's sound files (as MediaStore knows
 * them) by name; the one picked goes back to RingtoneMakerFragment as the data of result code 35,
 * its path as the Uri string.
 */
public class RingtoneMakerSelectActivity extends AppCompatActivity {
    /**
     * A back press finishes with RESULT_CANCELED and no data instead.
     */
    public static final int RESULT_SELECTED = 35;
    private static final int REQUEST_READ_AUDIO = 1;

    /**
     * paths and names run in parallel, index for index; names is the adapter's own list, so
     * filling it and calling notifyDataSetChanged refreshes the view.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_maker_select);
        ListView list = findViewById(R.id.lv);
        adapter = new ArrayAdapter<>(this, R.layout.item_ringtone_maker_dialog, R.id.item_text, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_SELECTED, new Intent().setData(Uri.parse(paths.get(position))));
            finish();
        });
        // From Android 13 on, reading audio has its own permission; older versions use the storage
        // permission.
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
        // Loads whether the permission was granted or not, so the list is always filled.
        loadSounds();
    }

    private void loadSounds() {
        // The lists are cleared first so a second load doesn't double the entries.
        paths.clear();
        names.clear();
        // Only the DATA column (the file path) is read, sorted by that column; a null cursor gives
        // an empty list.
        try (Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA}, null, null, MediaStore.Audio.Media.DATA)) {
            while (cursor != null && cursor.moveToNext()) {
                paths.add(cursor.getString(0));
                names.add(new File(cursor.getString(0)).getName());
            }
        }
        adapter.notifyDataSetChanged();
    }
}
