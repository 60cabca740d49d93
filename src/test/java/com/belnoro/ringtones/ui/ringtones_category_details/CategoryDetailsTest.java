/*
 * Opens the category details destination directly through the navigation controller, with the
 * argument bundles other screens pass, one variant at a time. For each variant it taps the first
 * row and checks the source that MediaPlayerSingleton's player holds and the bottom player's
 * title. Server-backed variants play audio URLs. Device variants play a media-store content URI or
 * files made under the public ringtones directory, with DeviceSounds answering the media store's
 * queries. Other tests gate a premium tone until StateData records it, and check that the bottom
 * play button replays a recorded voice file and then a server tone.
 */
package com.belnoro.ringtones.ui.ringtones_category_details;

import static com.belnoro.ringtones.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnoro.ringtones.AppRunner;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.TestProvider;
import com.belnoro.ringtones.data.RoomRepository;
import com.belnoro.ringtones.data.StateData;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * The list of a category's tones in its variants, opened with the arguments that the screens
 * leading to it pass; a tap on a row plays it in the bottom player.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryDetailsTest {

    /**
     * Prefix for the expected server audio URLs, used as AUDIO + "morning-bells.wav".
     */
    private static final String AUDIO = "http://media-host.example/sets/audio/";

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureStarted();
    }

    @Test
    public void eachVariantListsItsTonesAndPlaysARow() throws Exception {
        // Looks the tone up by name so the favourite carries the server's own id.
        MediaModel birdSong = RetrofitBuilder.getInstance().getApi().searchQuery("Bird Song").execute().body().get(0);
        // Stored before the activity starts; the callFor run below expects Bird Song as its first
        // row.
        new RoomRepository().addFavorite(new Favorite(birdSong.getId(), new Date(), "sound"));
        // the device's sounds, as the media store gives them to RingtoneManager
        Robolectric.setupContentProvider(DeviceSounds.class, MediaStore.AUTHORITY);
        File ringtones = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
        // An empty file is enough: only its existence and path matter, and the myNameRingtones run
        // expects that path.
        File myName = file(new File(ringtones, "Gravity/RingtoneMaker/Hello Ana.mp3"));
        // The voiceChanger run lists this file, under MyVoices.
        File myVoice = file(new File(ringtones, "Gravity/MyVoices/whistle.mp3"));
        // Started after the provider and files exist, so the screens find them.
        MainActivity activity = AppRunner.start();

        // args here gives category "Sounds", isCategory true and id "1", the bundle a category row
        // passes.
        plays(activity, args("isCategory", "id", "1"), "Morning Bells", AUDIO + "morning-bells.wav");
        // No flag, only a type string, so the list is chosen by type.
        plays(activity, args(null, "type", "our_choice_alarms"), "Morning Bells", AUDIO + "morning-bells.wav");
        plays(activity, args(null, "callFor", "callFor"), "Bird Song", AUDIO + "bird-song.wav");
        // Chime with URI ending in 7 comes from DeviceSounds, which names every row Chime and
        // gives _ID 7.
        plays(activity, args("localSounds", null, null), "Chime", "content://media/internal/audio/media/7");
        plays(activity, args("myNameRingtones", null, null), "Hello Ana.mp3", myName.getPath());
        plays(activity, args("voiceChanger", null, null), "whistle.mp3", myVoice.getPath());
    }

    @Test
    public void aPremiumToneOpensTheUpgradeUntilBoughtThenPlays() throws Exception {
        MainActivity activity = AppRunner.start();
        // Opens the same category 1 list as the first variant above.
        AppRunner.nav(activity).navigate(R.id.nav_ringtones_category_details, args("isCategory", "id", "1"));
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.rv_ringtones_category_details);
        // Concert Bells, a "pa" tone, after three tones and two ad rows
        waitFor(() -> list.findViewHolderForAdapterPosition(5) != null);
        // The whole row is tapped here; position 5 is the premium tone, after three tones and ad
        // rows at 1 and 4.
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.nav_premium_upgrade, AppRunner.destination(activity));

        MediaModel concertBells = RetrofitBuilder.getInstance().getApi().searchQuery("Concert Bells").execute().body().get(0);
        // Records the bought id as a string, keyed the way the gate reads it.
        new StateData(activity).addPremiumSound("" + concertBells.getId());
        // Popping the upgrade screen returns to the list, which is looked up again below.
        AppRunner.nav(activity).popBackStack();
        ShadowLooper.idleMainLooper();
        RecyclerView again = activity.findViewById(R.id.rv_ringtones_category_details);
        waitFor(() -> again.findViewHolderForAdapterPosition(5) != null);
        again.findViewHolderForAdapterPosition(5).itemView.performClick();
        // Read right after the tap, since the play call sets the player's item within the click.
        assertEquals(AUDIO + "concert-bells.wav", playing());
    }

    @Test
    public void theBottomPlayButtonReplaysARecordedVoiceFromItsFileAndAfterTheListAToneFromTheServer() throws Exception {
        // Creates the voice file itself rather than relying on the first test's.
        File myVoice = file(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "Gravity/MyVoices/whistle.mp3"));
        MainActivity activity = AppRunner.start();
        AppRunner.nav(activity).navigate(R.id.nav_ringtones_category_details, args("voiceChanger", null, null));
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.rv_ringtones_category_details);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The bottom button plays the current item again, so its URI must still be the file's
        // path.
        activity.findViewById(R.id.bottom_player_stop_play_button).performClick();
        assertEquals(myVoice.getPath(), playing());

        // a tone of Home, once the list is left
        AppRunner.nav(activity).popBackStack();
        // Home's tone list is reached through the top navigation after leaving the details screen.
        activity.findViewById(R.id.top_nav_home_item).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView tones = activity.findViewById(R.id.rv_home_recommended_tones);
        waitFor(() -> tones.findViewHolderForAdapterPosition(0) != null);
        tones.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recommended_tones_image).performClick();
        activity.findViewById(R.id.bottom_player_stop_play_button).performClick();
        // After the local file, the same button now plays the server tone that was tapped last.
        assertEquals("http://media.example/sets/audio/morning-bells.wav", playing());
    }

    /**
     * Always sets category "Sounds". The flag is added as true only when it is non-null, and the
     * key-value pair only when the key is non-null. For example, args("localSounds", null, null)
     * gives category "Sounds" and localSounds true.
     */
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
        // Navigates from the screen left by the previous call, which popBackStack at the end
        // restores.
        AppRunner.nav(activity).navigate(R.id.nav_ringtones_category_details, args);
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.rv_ringtones_category_details);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(url, playing());
        assertEquals(title, ((TextView) activity.findViewById(R.id.bottom_player_sound_title)).getText().toString());
        // Device sources are content URIs or file paths, so they fail the http test, and only they
        // get the similar-sounds check.
        if (!url.startsWith("http")) {
            // the player's strip of similar sounds is the played list of the device's sounds
            RecyclerView strip = activity.findViewById(R.id.rv_similar_sounds);
            // The holder is created and bound by hand, so the check does not depend on the strip
            // being laid out.
            RecyclerView.ViewHolder first = strip.getAdapter().createViewHolder(strip, 0);
            strip.getAdapter().bindViewHolder(first, 0);
            assertEquals(title, ((TextView) first.itemView.findViewById(R.id.recommended_tones_title)).getText().toString());
        }
        // Pops and idles so the next call starts from the same screen.
        AppRunner.nav(activity).popBackStack();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Assumes the player has a current item; it is read after a tap has set one.
     */
    private static String playing() {
        return MediaPlayerSingleton.getInstance().getPlayer().getCurrentMediaItem().localConfiguration.uri.toString();
    }

    /**
     * Makes the parent folders and an empty file; createNewFile's result is ignored, so an
     * existing file is fine.
     */
    private static File file(File file) throws IOException {
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    /** The media store's answer to RingtoneManager: one sound, whichever columns it asks for. */
    public static class DeviceSounds extends TestProvider {
        /**
         * Builds one row in whatever columns are asked for: _ID gets 7, a quoted column gets its
         * own text without quotes, and any other column gets "Chime".
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                // A projection entry written as "\"x\"" therefore reads back as x, while a plain
                // title column reads as Chime.
                row[i] = column.equals(MediaStore.Audio.Media._ID) ? 7 : column.startsWith("\"") ? column.replace("\"", "") : "Chime";
            }
            // Only the internal audio URI gets the row; every other query returns an empty cursor
            // with the same columns.
            if (uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
                cursor.addRow(row);
            }
            return cursor;
        }
    }
}
