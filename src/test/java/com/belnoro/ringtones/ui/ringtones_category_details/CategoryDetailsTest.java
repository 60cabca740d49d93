package com.belnoro.ringtones.ui.ringtones_category_details;

import static com.belnoro.ringtones.Screens.idle;
import static com.belnoro.ringtones.Screens.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.Screens;
import com.belnoro.ringtones.data.RoomRepository;
import com.belnoro.ringtones.data.model.Favorite;
import com.belnoro.ringtones.network.MediaModel;
import com.belnoro.ringtones.network.RetrofitBuilder;
import com.belnoro.ringtones.utils.MediaPlayerSingleton;
import com.belnoro.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * The list of a category's tones in its variants (B6), opened with the arguments that the screens
 * leading to it pass; a tap on a row plays it in the bottom player.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryDetailsTest {

    private static final String AUDIO = "http://media-host.example/sets/audio/";

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureStarted();
    }

    @Test
    public void eachVariantListsItsTonesAndPlaysARow() throws Exception {
        MediaModel birdSong = RetrofitBuilder.getInstance().getApi().searchQuery("Bird Song").execute().body().get(0);
        new RoomRepository().addFavorite(new Favorite(birdSong.getId(), new Date(), "sound"));
        // the device's sounds, as the media store gives them to RingtoneManager
        Robolectric.setupContentProvider(DeviceSounds.class, MediaStore.AUTHORITY);
        File ringtones = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
        File myName = file(new File(ringtones, "Gravity/RingtoneMaker/Hello Ana.mp3"));
        File myVoice = file(new File(ringtones, "Gravity/MyVoices/whistle.mp3"));
        MainActivity activity = Screens.start();

        plays(activity, args("isCategory", "id", "1"), "Morning Bells", AUDIO + "morning-bells.wav");
        plays(activity, args(null, "type", "our_choice_alarms"), "Morning Bells", AUDIO + "morning-bells.wav");
        plays(activity, args(null, "callFor", "callFor"), "Bird Song", AUDIO + "bird-song.wav");
        plays(activity, args("localSounds", null, null), "Chime", "content://media/internal/audio/media/7");
        plays(activity, args("myNameRingtones", null, null), "Hello Ana.mp3", myName.getPath());
        plays(activity, args("voiceChanger", null, null), "whistle.mp3", myVoice.getPath());
    }

    private static Bundle args(String flag, String key, String value) {
        Bundle args = new Bundle();
        args.putString("category", "Sounds");
        if (flag != null) {
            args.putBoolean(flag, true);
        }
        if (key != null) {
            args.putString(key, value);
        }
        return args;
    }

    /** Opens the list, taps its first row and checks what the bottom player plays. */
    private static void plays(MainActivity activity, Bundle args, String title, String url) {
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.nav_ringtones_category_details, args);
        idle();
        RecyclerView list = activity.findViewById(R.id.rv_ringtones_category_details);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(url, MediaPlayerSingleton.getInstance().getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(title, ((TextView) activity.findViewById(R.id.bottom_player_sound_title)).getText().toString());
        Navigation.findNavController(activity, R.id.nav_host_fragment).popBackStack();
        idle();
    }

    private static File file(File file) throws IOException {
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    /** The media store's answer to RingtoneManager: one sound, whichever columns it asks for. */
    public static class DeviceSounds extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                row[i] = column.equals(MediaStore.Audio.Media._ID) ? 7 : column.startsWith("\"") ? column.replace("\"", "") : "Chime";
            }
            if (uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
