/*
 * Opens the sound details destination with a bundle for the one-second tone Harp Rise, tone 3, and
 * waits until its end time reads 00:01. The like test reads the count from the server first and
 * expects the screen to show one more at once. It then polls the server until it matches. The next
 * test walks to the following tone and sets the alarm from the set-as list, then checks the
 * alarm's bytes against the Old Phone file in the stub server's directory. setAsAlarm installs
 * PlayerTest.MediaFiles as the media store before the set-as list writes the tone.
 */
package com.belnoro.ringtones.ui.sound_details;

import static com.belnoro.ringtones.AppRunner.shown;
import static com.belnoro.ringtones.AppRunner.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.belnoro.ringtones.AppRunner;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.PlayerTest;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.network.Api;
import com.belnoro.ringtones.network.MediaModel;
import com.belnoro.ringtones.network.RetrofitBuilder;
import com.belnoro.ringtones.ui.home.RingtonesViewModel;
import com.belnoro.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** The sound details destination plays its tone, a like reaches the server, and it sets the tone as alarm. */
@RunWith(RobolectricTestRunner.class)
public class SoundDetailsFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; the like count and the audio both come from it.
        StubServer.ensureStarted();
    }

    @Test
    public void theDetailsPlayTheToneLikeItAndSetItAsAlarm() throws Exception {
        // 3 is the one-second tone "Harp Rise"
        Api api = RetrofitBuilder.getInstance().getApi();
        // Reading the count first keeps the expected value right whatever earlier tests liked.
        long liked = api.getFavorites("id in (3)").execute().body().get(0).getLiked();
        MainActivity activity = AppRunner.start();
        View details = openHarpRise(activity, liked);
        assertEquals("Harp Rise", ((TextView) details.findViewById(R.id.sound_nae_text)).getText().toString());

        details.findViewById(R.id.like_button).performClick();
        // The screen shows liked + 1 right after the tap, before the server has answered.
        assertEquals(String.valueOf(liked + 1), ((TextView) details.findViewById(R.id.like_count)).getText().toString());
        // The lambda cannot throw IOException, so a failed request is rethrown as an
        // AssertionError.
        waitFor(() -> {
            try {
                return api.getFavorites("id in (3)").execute().body().get(0).getLiked() == liked + 1;
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });

        setAsAlarm(activity, details);
    }

    @Test
    public void afterNextTheSetAsListSetsTheNextTrackNotTheOpenedOne() throws Exception {
        MainActivity activity = AppRunner.start();
        // The like count plays no part here, so 0 is passed.
        View details = openHarpRise(activity, 0);
        // next walks the list of all tones, whose second one is "Old Phone"
        LiveData<List<MediaModel>> tones = new ViewModelProvider(AppRunner.screen(activity))
                .get(RingtonesViewModel.class).getRecommendedNotifications();
        // next needs the loaded list to walk, so the tones are waited for first.
        waitFor(() -> tones.getValue() != null);
        shown(details.findViewById(R.id.player_next)).performClick();
        assertEquals("Old Phone", ((TextView) details.findViewById(R.id.sound_nae_text)).getText().toString());

        setAsAlarm(activity, details);
        // The alarm setting holds a URI string, which is parsed and opened through the content
        // resolver.
        Uri alarm = Uri.parse(Settings.System.getString(activity.getContentResolver(), Settings.System.ALARM_ALERT));
        try (InputStream in = activity.getContentResolver().openInputStream(alarm)) {
            // The path is relative to the directory the tests run in.
            assertArrayEquals("the alarm is the file of Old Phone", Files.readAllBytes(Paths.get("stubs/server/www/sets/audio/old-phone.wav")), in.readAllBytes());
        }
    }

    /** Taps the set-as list's last row, alarm, and waits until the alarm is set. */
    private static void setAsAlarm(MainActivity activity, View details) {
        Robolectric.setupContentProvider(PlayerTest.MediaFiles.class, MediaStore.AUTHORITY);
        details.findViewById(R.id.set_as_button).performClick();
        RecyclerView setAs = details.findViewById(R.id.rv_set_as);
        // The rows run from 0 to 3, and 3 is alarm.
        waitFor(() -> setAs.findViewHolderForAdapterPosition(3) != null);
        // The row is driven with a single ACTION_UP touch event at (0, 0) rather than a click.
        shown(setAs.findViewHolderForAdapterPosition(3).itemView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Writing the tone and the setting happens off the click, so the test polls until the
        // setting exists.
        waitFor(() -> Settings.System.getString(activity.getContentResolver(), Settings.System.ALARM_ALERT) != null);
    }

    /** Opens the details of the one-second tone "Harp Rise" (3), waits until it plays and returns the screen's view. */
    private static View openHarpRise(MainActivity activity, long liked) {
        Bundle sound = new Bundle();
        // Only the file name is passed, not a full URL.
        sound.putString("url", "harp-rise.wav");
        sound.putLong("id", 3);
        sound.putLong("liked", liked);
        sound.putString("name", "Harp Rise");
        AppRunner.nav(activity).navigate(R.id.nav_sound_details, sound);
        // Waits until the current screen is the details fragment and has a view, since navigation
        // creates it later.
        waitFor(() -> AppRunner.screen(activity) instanceof SoundDetailsFragment && AppRunner.screen(activity).getView() != null);
        // the player sheet has views of the same ids, so they are looked up in the screen's own
        View details = AppRunner.screen(activity).getView();
        TextView end = details.findViewById(R.id.sound_end_time);
        // An end time of 00:01 shows the one-second tone has been loaded into the player.
        waitFor(() -> "00:01".equals(end.getText().toString()));
        return details;
    }
}
