/*
 * Runs the whole app through AppRunner against StubServer and types into the toolbar's search
 * field, which takes the app to the search screen. There, the tone and wallpaper counts come from
 * the server's answer, and tapping a count opens that list. The first test follows the results
 * into the tone list and the player, then back and into the wallpaper preview. The second taps a
 * count before the answer has come and expects an empty list, not a failure.
 */
package com.belnoro.ringtones.ui;

import static com.belnoro.ringtones.AppRunner.destination;
import static com.belnoro.ringtones.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.belnoro.ringtones.AppRunner;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.utils.MediaPlayerSingleton;
import com.belnoro.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Search, opened by typing in the toolbar. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Set by each test when it starts the app, and read by the helpers below.
     */
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureStarted();
    }

    @Test
    public void typedTextCountsTonesAndWallpapersThatOpenTheirLists() {
        search("bell");
        // Morning Bells, Marimba Bells and Concert Bells; Bell Tower
        waitFor(() -> "3".equals(count(R.id.search_ringtones_count)) && "1".equals(count(R.id.search_wallpapers_count)));

        // Tapping the tones item opens the category list with the three results found.
        activity.findViewById(R.id.search_ringtones_item).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.nav_ringtones_category_details, destination(activity));
        RecyclerView tones = activity.findViewById(R.id.rv_ringtones_category_details);
        waitFor(() -> tones.findViewHolderForAdapterPosition(0) != null);
        // The list holds one row more than the three tones, so its count is 3 + 1.
        assertEquals(3 + 1, tones.getAdapter().getItemCount());
        tones.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the first row sets the shared player's current item to that tone's full media
        // URL, which here is Morning Bells.
        assertEquals("http://media-host.example/sets/audio/morning-bells.wav",
                MediaPlayerSingleton.getInstance().getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());

        // Going back returns to the search screen, whose counts are filled in again from the
        // search results.
        Navigation.findNavController(activity, R.id.nav_host_fragment).popBackStack();
        ShadowLooper.idleMainLooper();
        waitFor(() -> "1".equals(count(R.id.search_wallpapers_count)));
        activity.findViewById(R.id.search_wallpapers_item).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.nav_wallpapers_preview, destination(activity));
        RecyclerView wallpapers = activity.findViewById(R.id.rv_wallpapers_preview);
        // The wallpaper preview likewise holds one row more than its single wallpaper.
        waitFor(() -> wallpapers.getAdapter().getItemCount() == 1 + 1);
    }

    @Test
    public void aCountTappedBeforeTheResultsComeOpensAnEmptyList() {
        activity = AppRunner.start();
        ((EditText) activity.findViewById(R.id.search_text)).setText("bell");
        // the screen comes, step by step, and its count is tapped before the server's answer
        while (activity.findViewById(R.id.search_ringtones_item) == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The count is still empty text because no results have come yet.
        assertEquals("", count(R.id.search_ringtones_count));
        activity.findViewById(R.id.search_ringtones_item).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.nav_ringtones_category_details, destination(activity));
        // Opened before the results, the list has no rows at all, not even the extra row seen when
        // results are present.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_ringtones_category_details)).getAdapter().getItemCount());
    }

    private void search(String text) {
        activity = AppRunner.start();
        ((EditText) activity.findViewById(R.id.search_text)).setText(text);
        // Running the looper lets the typed text take the app to the search screen, which the
        // assert then checks.
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.nav_search, destination(activity));
    }

    /**
     * Reads a count as the text its TextView shows, empty until the results arrive.
     */
    private String count(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
