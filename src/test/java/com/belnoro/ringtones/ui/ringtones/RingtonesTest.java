/*
 * Opens the Ringtones tab from the top navigation before each test, then checks its inner tabs and
 * category screens against StubServer. Expected tone lists are fetched through the app's own
 * Retrofit API and compared by count and by the third row's title, so the checks hold when other
 * tests add tones. The category checks cover both category lists and what one category shows: its
 * tones, with ad rows between them and a premium mark. The helpers read adapter counts and row
 * titles by view id from the activity that openRingtones sets.
 */
package com.belnoro.ringtones.ui.ringtones;

import static com.belnoro.ringtones.AppRunner.destination;
import static com.belnoro.ringtones.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnoro.ringtones.AppRunner;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.network.Api;
import com.belnoro.ringtones.network.MediaModel;
import com.belnoro.ringtones.network.RetrofitBuilder;
import com.belnoro.stubserver.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The Ringtones tab and its categories, reached from the start through the top navigation. */
@RunWith(RobolectricTestRunner.class)
public class RingtonesTest {

    /**
     * Set anew by openRingtones before each test, as JUnit makes a new instance of the class per
     * test.
     */
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureStarted();
    }

    @Before
    public void openRingtones() {
        activity = AppRunner.start();
        activity.findViewById(R.id.top_nav_ringtones_item).performClick();
        // Lets the top navigation's switch to the Ringtones tab finish before any test reads the
        // destination.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void topNewestAndForYouListTonesNotificationsAndAlarmsAndCategoriesHasItsTab() throws Exception {
        assertEquals(R.id.nav_ringtones, destination(activity));
        // the tones most liked, newest, and as the server lists them (other tests add to them)
        Api api = RetrofitBuilder.getInstance().getApi();
        // Top tones is the first inner tab; showsTab compares its list with the server's popular
        // tones.
        showsTab(R.id.fragment_navigation_item_1, "Top tones", api.getPopularTones().execute().body());
        List<MediaModel> topNotifications = api.getPopularNotifications().execute().body();
        RecyclerView notifications = activity.findViewById(R.id.rv_ringtones_recommended_notification);
        // The child count guard keeps getChildAt(2) from being read before the third row is laid
        // out.
        waitFor(() -> notifications.getChildCount() > 2
                && topNotifications.get(2).getFile_name().equals(title(notifications.getChildAt(2), R.id.recommended_tones_title)));
        // The second and fourth inner tabs reuse the same list view, so each call waits for it to
        // be refilled with that tab's tones.
        showsTab(R.id.fragment_navigation_item_2, "Newest tones", api.getNewestTones().execute().body());
        showsTab(R.id.fragment_navigation_item_4, "Recommended tones", api.getRecommendedTones().execute().body());

        openCategories();
        // the server's categories but the first (All), in both lists
        waitFor(() -> count(R.id.rv_ringtone_top_categories) == 5 && count(R.id.rv_ringtone_all_categories) == 5);
    }

    @Test
    public void aCategoryOpensItsTones() {
        openCategories();
        RecyclerView categories = activity.findViewById(R.id.rv_ringtone_all_categories);
        waitFor(() -> categories.findViewHolderForAdapterPosition(0) != null);
        // The first row of the full category list is Classic, as the action bar title then shows.
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.nav_ringtones_category_details, destination(activity));
        assertEquals("Classic", activity.getSupportActionBar().getTitle());
        // its tones, after an ad row at 1 and 4: the fourth, Concert Bells, is premium
        RecyclerView tones = activity.findViewById(R.id.rv_ringtones_category_details);
        // Traced positions: tones sit at 0, 2, 3 and 5, and ads at 1 and 4, so a holder at 5 means
        // all four tones are bound.
        waitFor(() -> tones.findViewHolderForAdapterPosition(5) != null);
        assertEquals("Morning Bells", title(tones.findViewHolderForAdapterPosition(0).itemView, R.id.all_categories_title));
        assertEquals(View.VISIBLE, tones.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.premium_icon).getVisibility());
    }

    /**
     * Taps an inner tab, waits until its tone list has the expected count and third title, and
     * checks the heading text. The notification and alarm lists must still be filled too.
     */
    private void showsTab(int tab, String title, List<MediaModel> expected) {
        activity.findViewById(tab).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView tones = activity.findViewById(R.id.rv_ringtones_recommended_tones);
        // Adapter counts and the third child's title are both checked, because a count alone could
        // match the previous tab's list.
        waitFor(() -> count(R.id.rv_ringtones_recommended_tones) == expected.size() && count(R.id.rv_ringtones_recommended_notification) > 0
                && count(R.id.rv_ringtones_recommended_alarms) > 0 && tones.getChildCount() > 2
                && expected.get(2).getFile_name().equals(title(tones.getChildAt(2), R.id.recommended_tones_title)));
        assertEquals(title, ((TextView) activity.findViewById(R.id.title_tones_ringtones)).getText().toString());
    }

    private void openCategories() {
        activity.findViewById(R.id.fragment_navigation_item_3).performClick();
        ShadowLooper.idleMainLooper();
        // The third inner tab navigates to its own destination rather than refilling the lists.
        assertEquals(R.id.nav_ringtones_categories, destination(activity));
    }

    private static String title(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Reads the adapter's item count, not the child count, since only rows laid out on screen are
     * children.
     */
    private int count(int list) {
        return ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount();
    }
}
