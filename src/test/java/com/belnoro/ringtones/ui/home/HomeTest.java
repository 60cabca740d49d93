/*
 * Starts the app against StubServer, opens Home from the top navigation, and checks its three
 * tabs. Each tab changes the tones title and loads tones, wallpapers and alarms. A pull on the
 * swipe layout reloads the tab's lists, and the "more" views and the banner open full lists.
 * Expected counts are read from the same Api during the test, so they follow whatever the server
 * holds at that moment. The offline test shapes the ConnectivityManager's network info before and
 * after opening Home to drive the retry view. The pull helper must call the layout's listener
 * itself.
 */
package com.belnoro.ringtones.ui.home;

import static com.belnoro.ringtones.AppRunner.destination;
import static com.belnoro.ringtones.AppRunner.texts;
import static com.belnoro.ringtones.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belnoro.ringtones.AppRunner;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.data.RoomRepository;
import com.belnoro.ringtones.data.model.Personalisation;
import com.belnoro.ringtones.network.Api;
import com.belnoro.ringtones.network.MediaModel;
import com.belnoro.ringtones.network.RetrofitBuilder;
import com.belnoro.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Home, reached from the start through the top navigation. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Set by openHome and read by every helper that follows.
     */
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureStarted();
    }

    @Test
    public void tabsShowTheServersListsPullReloadsAndMoreAndTheBannerOpenTheFullLists() throws Exception {
        // Home needs a stored topic, which supplies the category of the wallpapers row.
        openHomeWithTheTopicArt();
        assertEquals(R.id.nav_home, destination(activity));

        // the tones of each tab as the server lists them (other tests add to them)
        Api api = RetrofitBuilder.getInstance().getApi();
        // Each tab is checked by its title and by its tone row reaching the server's exact count.
        showsTab(R.id.fragment_navigation_item_2, "Popular tones", api.getPopularTones().execute().body().size());
        showsTab(R.id.fragment_navigation_item_3, "Our choice of tones", api.getOurChoiceTones().execute().body().size());
        showsTab(R.id.fragment_navigation_item_1, "Recommended tones", api.getRecommendedTones().execute().body().size());

        // Pulls on the tab last shown, the recommended one.
        pull();

        // Each of the four taps is followed by a step back to Home, so the next tap finds its view
        // on Home.
        opens(R.id.more_tones_home, R.id.nav_ringtones_category_details, R.id.rv_ringtones_category_details);
        opens(R.id.more_alarms_home, R.id.nav_ringtones_category_details, R.id.rv_ringtones_category_details);
        opens(R.id.more_wallpapers_home, R.id.nav_wallpapers_preview, R.id.rv_wallpapers_preview);
        opens(R.id.premium_marimba_ringtones, R.id.nav_premium_marimba_ringtones_category_details, R.id.rv_ringtones_category_details);
    }

    @Test
    public void aPullOnOurChoiceOrPopularReloadsThatTabsAlarmsNotTheRecommendedOnes() throws Exception {
        openHomeWithTheTopicArt();
        Api api = RetrofitBuilder.getInstance().getApi();
        showsTab(R.id.fragment_navigation_item_3, "Our choice of tones", api.getOurChoiceTones().execute().body().size());
        pull();
        // After a pull on the Our choice tab, the alarms row holds the server's Our choice alarms,
        // not the recommended ones shown before.
        assertEquals(api.getOurChoiceAlarms().execute().body().size(), count(R.id.rv_home_recommended_alarms));

        // popular alarms are the recommended ones, most viewed first: the row shows them in that order
        showsTab(R.id.fragment_navigation_item_2, "Popular tones", api.getPopularTones().execute().body().size());
        pull();
        List<String> shown = texts(activity.findViewById(R.id.rv_home_recommended_alarms));
        List<String> popular = new ArrayList<>();
        for (MediaModel alarm : api.getPopularAlarms().execute().body()) {
            popular.add(alarm.getFile_name());
        }
        // The row may hold fewer alarms than the server returns, so it is compared with the
        // leading part of the server's list of the same length.
        assertEquals(popular.subList(0, shown.size()), shown);
    }

    @Test
    public void offlineHomeShowsRetryWhichLoadsTheListsOnceOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network types are made disconnected before Home opens, so the first load already
        // sees no network.
        network(connectivity, NetworkInfo.State.DISCONNECTED);
        openHome();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_internet_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.home_view).getVisibility());

        // Coming back online alone is not enough: the retry tap is what starts the loading the
        // wait checks for.
        network(connectivity, NetworkInfo.State.CONNECTED);
        activity.findViewById(R.id.no_internet_retry).performClick();
        waitFor(() -> activity.findViewById(R.id.home_view).getVisibility() == View.VISIBLE && count(R.id.rv_home_recommended_tones) > 0);
    }

    /** Stores the topic Art, whose wallpapers are those of image category 33, and opens Home. */
    private void openHomeWithTheTopicArt() {
        // Stored before the activity starts.
        new RoomRepository().insertAllPersonalization(Collections.singletonList(
                new Personalisation("Art", "art.png", "33", "32", "33", "1", "4", "1")));
        openHome();
    }

    private void openHome() {
        // Taps the top navigation's Home item and runs the looper so that Home's navigation
        // happens before any assert.
        activity = AppRunner.start();
        activity.findViewById(R.id.top_nav_home_item).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void network(ConnectivityManager connectivity, NetworkInfo.State state) {
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Both types get the same state; the detailed state is left null and the network is
            // marked available.
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0, true, state));
        }
    }

    private void showsTab(int tab, String tonesTitle, int tones) {
        activity.findViewById(tab).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(tonesTitle, ((TextView) activity.findViewById(R.id.title_tones_home)).getText().toString());
        // Tones must reach the exact count, while wallpapers and alarms need only be non-empty, as
        // their sizes are not checked here.
        waitFor(() -> count(R.id.rv_home_recommended_tones) == tones && count(R.id.rv_home_recommended_wallpapers) > 0
                && count(R.id.rv_home_recommended_alarms) > 0);
    }

    /** A pull sets the spinner going; it stops when the tab's three lists have come again. */
    private void pull() throws Exception {
        SwipeRefreshLayout pull = activity.findViewById(R.id.home_swipe_refresh_layout);
        long time = SystemClock.uptimeMillis();
        // A drag at x = 100 from y = 0 down to y = 600 in 30 steps of 20 pixels; the assert below
        // shows it was long enough to start a refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 0, 0));
        for (int y = 20; y <= 600; y += 20) {
            pull.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(pull.isRefreshing());
        // Robolectric draws no frames, so the spinner's animation, at whose end the layout calls
        // its listener, never ends: the test calls the listener the pull has set off
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // The spinner stops only once the listener's reloads have brought the tab's lists back.
        waitFor(() -> !pull.isRefreshing());
    }

    /** Taps the view, checks the screen and that its list comes, and goes back to Home. */
    private void opens(int view, int screen, int list) {
        activity.findViewById(view).performClick();
        ShadowLooper.idleMainLooper();
        // Checks that the tap led to the expected screen, then waits until its list has at least
        // one row.
        assertEquals(screen, destination(activity));
        waitFor(() -> count(list) > 0);
        AppRunner.nav(activity).popBackStack();
        ShadowLooper.idleMainLooper();
    }

    private int count(int list) {
        // Counts the adapter's items, which are not the same as the rows laid out on screen.
        return ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount();
    }
}
