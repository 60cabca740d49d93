/*
 * Drives MainActivity's bottom-sheet player. Each test first runs playFirstTone, which opens
 * category 1's tone list and clicks its first row. Then it works the player's buttons, seek bar,
 * switches, similar-sounds strip, heart, votes, menu, set-as list and cut button. player() always
 * reads the app's current player from MediaPlayerSingleton, and it is null once a tone has ended
 * or been closed. Server counters are read through the app's Retrofit API or a plain query.
 * Favourites are read from the local database on the disk executor, and two small content
 * providers answer for the media store and the contacts.
 */
package com.belnoro.ringtones;

import static com.belnoro.ringtones.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belnoro.ringtones.data.RingtonesLocalDatabase;
import com.belnoro.ringtones.data.StateData;
import com.belnoro.ringtones.network.MediaModel;
import com.belnoro.ringtones.network.RetrofitBuilder;
import com.belnoro.ringtones.utils.AppExecutors;
import com.belnoro.ringtones.utils.MediaPlayerSingleton;
import com.belnoro.stubserver.StubServer;
import com.google.android.exoplayer2.Player;
import com.ixralio.ringtonemaker.Activities.RingdroidEditActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The bottom-sheet player of MainActivity, fed by a list as the screens feed it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Prefix of the Uri that the first tone's media item is expected to carry.
     */
    private static final String AUDIO = "http://media-host.example/sets/audio/";

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureStarted();
    }

    /** Opens category 1's tones, as its row in the categories list does, and plays its first tone. */
    static MainActivity playFirstTone() {
        MainActivity activity = AppRunner.start();
        Bundle args = new Bundle();
        args.putString("category", "Classic");
        args.putBoolean("isCategory", true);
        args.putString("id", "1");
        AppRunner.nav(activity).navigate(R.id.nav_ringtones_category_details, args);
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.rv_ringtones_category_details);
        // The list fills only once the server's answer arrives, so row 0 is polled for before it
        // is clicked; the click starts the tone.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return activity;
    }

    /**
     * The tests treat null here as the sign that the app has released its player after a tone's
     * end or a close.
     */
    static Player player() {
        return MediaPlayerSingleton.getInstance().getPlayer();
    }

    static String playing() {
        // localConfiguration holds the Uri the current media item was built from.
        return player().getCurrentMediaItem().localConfiguration.uri.toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void click(MainActivity activity, int id) {
        // Idling after the click runs what the listener posted to the main looper, so callers can
        // assert right away.
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aToneFromAListPlaysPausesStopsAndCloses() {
        MainActivity activity = playFirstTone();
        assertEquals(AUDIO + "morning-bells.wav", playing());
        assertEquals("Morning Bells", text(activity.getWindow().getDecorView(), R.id.all_categories_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_player_view).getVisibility());

        // player_pause toggles: the first click clears playWhenReady and the second sets it again.
        click(activity, R.id.player_pause);
        assertFalse(player().getPlayWhenReady());
        click(activity, R.id.player_pause);
        assertTrue(player().getPlayWhenReady());
        // the one-second tone plays to its end: the progress loop then puts the play button back
        waitFor(() -> player() == null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_player_stop_play_button).getVisibility());
        assertEquals("00:00", text(activity.getWindow().getDecorView(), R.id.bottom_player_time));

        // Play after the tone's end must give a new player item for morning-bells.wav. Close then
        // releases it, so player() reads null.
        click(activity, R.id.bottom_player_stop_play_button);
        assertEquals("http://media.example/sets/audio/morning-bells.wav", playing());
        click(activity, R.id.player_close_button);
        assertEquals(null, player());
    }

    @Test
    public void theFullPlayerSeeksSetsVolumeLoopsAndStepsThroughTheSimilarSounds() throws Exception {
        MainActivity activity = playFirstTone();
        // Pausing keeps the one-second tone from running out during the checks. The wait for
        // STATE_READY makes sure the duration is known before the seek.
        click(activity, R.id.player_pause);
        waitFor(() -> player().getPlaybackState() == Player.STATE_READY);
        click(activity, R.id.bottom_player_hide);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_player_show).getVisibility());

        SeekBar seek = activity.findViewById(R.id.sound_play_seek_bar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        // The listener is called by hand around setProgress, as a drag would call it. Progress 50
        // then lands the one-second tone at 500 ms, which fits a 0–100 bar scaled to the duration
        // (50/100 × 1000 ms).
        drag.onStartTrackingTouch(seek);
        seek.setProgress(50);
        drag.onStopTrackingTouch(seek);
        assertEquals(500, player().getCurrentPosition());

        // sound_off must set the music stream to volume 0 and sound_on must raise it again. The
        // shadow AudioManager keeps the value between the calls.
        click(activity, R.id.sound_off);
        AudioManager audio = activity.getSystemService(AudioManager.class);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(activity, R.id.sound_on);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);

        Switch loop = activity.findViewById(R.id.switch_loop);
        Switch autoplay = activity.findViewById(R.id.switch_autoplay);
        // Each click flips its switch: loop ends unchecked and autoplay checked. Both settings
        // must also be stored, as a new StateData reads them back.
        loop.performClick();
        autoplay.performClick();
        assertFalse(loop.isChecked());
        StateData state = new StateData(activity);
        assertTrue(state.isAutoplay());
        assertFalse(state.isLoop());
        autoplay.performClick(); // off again, so that no tone's end moves the player on below

        // The recommended tones fetched here must match the strip in count. Their order gives the
        // rows that the picks below are checked against.
        List<MediaModel> similar = RetrofitBuilder.getInstance().getApi().getRecommendedTones().execute().body();
        RecyclerView strip = activity.findViewById(R.id.rv_similar_sounds);
        assertEquals(similar.size(), strip.getAdapter().getItemCount());
        // a pick in the strip, then next and previous step on from the picked row
        strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.recommended_tones_image).performClick();
        // Row 2's url must be playing. Next must then show row 3's file name and previous row 2's,
        // so the steps start from the picked row, not from the list's first tone.
        assertTrue(playing().endsWith("/sets/audio/" + similar.get(2).getUrl()));
        click(activity, R.id.player_next);
        assertEquals(similar.get(3).getFile_name(), text(activity.getWindow().getDecorView(), R.id.bottom_player_sound_title));
        click(activity, R.id.player_prev);
        assertEquals(similar.get(2).getFile_name(), text(activity.getWindow().getDecorView(), R.id.bottom_player_sound_title));
    }

    @Test
    public void theHeartStoresTheToneAndLikesReachTheServer() throws Exception {
        // The server's counters are read before anything is tapped, so the votes below can be
        // checked as one more each, e.g. 4 likes becoming 5.
        MediaModel before = tone("Morning Bells");
        MainActivity activity = playFirstTone();
        // the tone's favourite lookup has answered by the time it ends
        waitFor(() -> player() == null);
        click(activity, R.id.sound_like);
        // each collapse saves the heart, as the close does
        for (int i = 0; i < 2; i++) {
            click(activity, R.id.bottom_player_hide);
            click(activity, R.id.colapsed_bottom_player);
        }
        // One like and one dislike are sent. The shown like count must be one higher at once; the
        // server's dislike count is polled until it has grown by one, and its like count must then
        // be one higher as well.
        click(activity, R.id.like_button);
        click(activity, R.id.dislike_button);
        assertEquals("" + (before.getLiked() + 1), text(activity.getWindow().getDecorView(), R.id.like_count));
        waitFor(() -> tone("Morning Bells").getDisliked() == before.getDisliked() + 1);
        assertEquals(before.getLiked() + 1, tone("Morning Bells").getLiked());

        // Closing adds a third save after the two collapses, and favoriteTypes reads the table
        // only after these writes.
        click(activity, R.id.player_close_button);
        // the tone has one row all the same
        assertEquals(Collections.singletonList("sound"), favoriteTypes(activity, before.getId()));
    }

    @Test
    public void unmarkingTheSavedHeartOfTheSameToneDeletesItsFavourite() throws Exception {
        // The tone's server id is the mediaId under which its favourite row is stored.
        long id = tone("Morning Bells").getId();
        MainActivity activity = playFirstTone();
        waitFor(() -> player() == null);
        click(activity, R.id.sound_like);
        click(activity, R.id.bottom_player_hide);
        click(activity, R.id.colapsed_bottom_player);
        // After the first collapse the tone must have exactly one favourite row, of type sound.
        assertEquals(Collections.singletonList("sound"), favoriteTypes(activity, id));
        // the player learns the saved row's id from the database in the background, as it has by a user's next tap
        Field rowId = MainActivity.class.getDeclaredField("lastFavoriteId");
        // lastFavoriteId is private, so it is read by reflection. It is polled until it is
        // non-zero, 0 being the field's value while the row's id is not yet known.
        rowId.setAccessible(true);
        waitFor(() -> {
            try {
                return rowId.getLong(activity) != 0;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Opening the full player, clearing the heart, collapsing and closing must delete the row,
        // leaving the tone with no favourite at all.
        click(activity, R.id.bottom_player_hide);
        click(activity, R.id.sound_like);
        click(activity, R.id.colapsed_bottom_player);
        click(activity, R.id.player_close_button);
        assertEquals(Collections.emptyList(), favoriteTypes(activity, id));
    }

    /** The types of the tone's favourite rows, read after the writes, on their thread. */
    static List<String> favoriteTypes(MainActivity activity, long mediaId) throws InterruptedException {
        // The latch hands the result back from the executor thread. await fails the test if the
        // read has not finished within five seconds, and countDown makes the worker's additions
        // visible to this thread before the list is returned.
        List<String> types = new ArrayList<>();
        CountDownLatch read = new CountDownLatch(1);
        AppExecutors.getInstance().getDiskIO().execute(() -> {
            // try-with-resources closes the cursor even if reading throws. A throw would also skip
            // countDown, and the await would then fail after five seconds.
            try (Cursor rows = RingtonesLocalDatabase.getInstance(activity).query("SELECT type FROM favorites WHERE mediaId = ?", new Object[]{mediaId})) {
                while (rows.moveToNext()) {
                    types.add(rows.getString(0));
                }
            }
            read.countDown();
        });
        assertTrue(read.await(5, TimeUnit.SECONDS));
        return types;
    }

    @Test
    public void theMenuShowsTheDetailsAndReports() {
        MainActivity activity = playFirstTone();
        // more_information opens a menu. Item two shows the details dialog, whose licence, author
        // and tags must be the tone's values.
        click(activity, R.id.more_information);
        AppRunner.chooseMenuItem(R.id.two);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("CC BY 4.0", text(details.getWindow().getDecorView(), R.id.sound_licence));
        assertEquals("Ivo Lark", text(details.getWindow().getDecorView(), R.id.sound_author));
        assertEquals("bells,morning", text(details.getWindow().getDecorView(), R.id.sound_tags));

        click(activity, R.id.more_information);
        // Item one asks for confirmation. After its positive button and an idle, the
        // report-confirmed toast must be the latest toast.
        AppRunner.chooseMenuItem(R.id.one);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.item_has_been_reported), ShadowToast.getTextOfLatestToast());
    }

    /** The tone as the server now holds it, with its counters. */
    static MediaModel tone(String name) {
        try {
            // The id comes from the first search hit for the name, and the row is then fetched
            // with a filter such as id in (12), so the counters are the server's current ones.
            long id = RetrofitBuilder.getInstance().getApi().searchQuery(name).execute().body().get(0).getId();
            return RetrofitBuilder.getInstance().getApi().getFavorites("id in (" + id + ")").execute().body().get(0);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A counter of a media row that the app's model does not carry, read from the server. */
    static int counter(long id, String field) {
        // With the delimiter \A the Scanner reads the whole answer as one token. The answer must
        // be a JSON array whose first object carries the field as an int.
        try (Scanner answer = new Scanner(new URL("https://api.example/srv/query.php?select=" + field + "&wheref=id&wheres=" + id).openStream())) {
            return new JSONArray(answer.useDelimiter("\\A").next()).getJSONObject(0).getInt(field);
        } catch (IOException | JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps a row of the "set as" list: 0 ringtone, 1 contact's ringtone, 2 notification, 3 alarm. */
    static void setAs(MainActivity activity, int row) {
        // The set-as list lives in the full player, so that is opened first. The row is polled for
        // because the list may not yet be laid out.
        click(activity, R.id.bottom_player_hide);
        RecyclerView list = activity.findViewById(R.id.rv_set_as);
        waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        // The row reacts to a touch release, so a single ACTION_UP at (0,0) is sent to the view
        // that AppRunner.shown gives for it.
        AppRunner.shown(item).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void setAsAlarmSavesTheToneIntoTheMediaStoreAndMakesItTheDefault() {
        // MediaFiles is registered for the media store authority, so every saved tone gets a
        // content Uri with a file the test can open.
        Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
        long id = tone("Morning Bells").getId();
        // The set_alarm count is read before the tap, so the end of the test can wait for it to
        // grow by exactly one.
        int told = counter(id, "set_alarm");
        MainActivity activity = playFirstTone();
        setAs(activity, 3);
        // The alarm default is written only after the download, so it is polled. With the trailing
        // row id stripped by the regex, e.g. …/audio/media/1 to …/audio/media, it must equal the
        // external audio collection.
        waitFor(() -> Settings.System.getString(activity.getContentResolver(), Settings.System.ALARM_ALERT) != null);
        Uri alarm = Uri.parse(Settings.System.getString(activity.getContentResolver(), Settings.System.ALARM_ALERT));
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, alarm.buildUpon().path(alarm.getPath().replaceAll("/[0-9]+$", "")).build());
        // The tone must also be saved under the public ringtones directory in the app's Alarms
        // folder. That file and the file behind the store Uri must have the same length, and more
        // than 1000 bytes rules out an empty file.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "com.belnoro.ringtones/Alarms/MorningBells.mp3");
        assertTrue(saved.length() > 1000);
        assertEquals(saved.length(), MediaFiles.file(alarm).length());
        waitFor(() -> counter(id, "set_alarm") == told + 1);
    }

    @Test
    public void aContactGetsTheToneAsItsRingtoneThroughThePicker() {
        Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
        // Contacts answers the contacts authority, and WRITE_CONTACTS is granted before the tap so
        // that the update to the contact can be made.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_CONTACTS);
        MainActivity activity = playFirstTone();
        setAs(activity, 1);
        // Row 1 starts a contact picker once the download is done. The pick is handed back as
        // contact 5, and the CUSTOM_RINGTONE of the update that Contacts records must name a store
        // row whose file holds the tone.
        Intent pick = waitForStarted(activity);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "5")));
        ShadowLooper.idleMainLooper();
        String ringtone = Contacts.updated.getAsString(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE);
        assertTrue(MediaFiles.file(Uri.parse(ringtone)).length() > 1000);
    }

    @Test
    public void cutOpensTheDownloadedToneInTheEditor() {
        MainActivity activity = playFirstTone();
        click(activity, R.id.bottom_player_hide);
        // Cut must start the editor activity, with the downloaded file's path in FILE_PATH.
        click(activity, R.id.sound_cut);
        Intent editor = waitForStarted(activity);
        assertEquals(RingdroidEditActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(new File(editor.getStringExtra("FILE_PATH")).length() > 1000);
    }

    /** The next activity that the app starts once its download has come (permission asks aside). */
    static Intent waitForStarted(MainActivity activity) {
        // The one-element array lets the lambda keep the intent it took. Since each
        // getNextStartedActivity call removes what it returns, permission requests are skipped by
        // polling past them.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started[0].getAction()));
        return started[0];
    }

    /** The contacts of the device: one contact, whose update the test reads. */
    public static class Contacts extends TestProvider {
        static ContentValues updated;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query answers one row, whatever the selection: the Uri's last segment, a name
            // and 1. They are placed in the caller's projection order, and addRow throws unless
            // the projection has exactly three columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{uri.getLastPathSegment(), "Ana", 1});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Only the latest update's values are kept, in a static field that the test reads
            // after idling.
            updated = values;
            return 1;
        }
    }

    /** The media store of the device: each insert gets a row id and a file that the row's Uri opens. */
    public static class MediaFiles extends TestProvider {
        static File file(Uri uri) {
            // The file lives in the temp directory, named after the Uri's last segment, so any two
            // Uris ending in the same row id share one file.
            return new File(System.getProperty("java.io.tmpdir"), "media-" + uri.getLastPathSegment());
        }

        /**
         * Counts the inserts of this provider instance; each setupContentProvider call registers a
         * new instance, so ids start again at 1.
         */
        private int rows;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // ++rows gives 1 for the first insert and 2 for the next, appended to the insert's
            // Uri.
            return ContentUris.withAppendedId(uri, ++rows);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // parseMode("w") gives write-only with create and truncate, so the app's write creates
            // the file. A read before any write throws FileNotFoundException.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports audio/mpeg, in line with the .mp3 files the app saves.
            return "audio/mpeg";
        }
    }
}
