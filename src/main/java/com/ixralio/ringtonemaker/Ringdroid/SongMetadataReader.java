package com.ixralio.ringtonemaker.Ringdroid;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;

/**
 * Reads a sound file's title and artist from its tags. A file without a title tag is named by its
 * file name less the extension; one without an artist tag has an empty artist.
 */
public class SongMetadataReader {
    public String mTitle;
    public String mArtist = "";

    public SongMetadataReader(Context context, String filename) {
        String name = new File(filename).getName();
        mTitle = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.fromFile(new File(filename)));
            String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            if (title != null) {
                mTitle = title;
            }
            if (artist != null) {
                mArtist = artist;
            }
        } catch (RuntimeException e) {
            // no readable tags: the file name stands
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
