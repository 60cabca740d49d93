/*
 * Drives the first screen and the topic screen against StubServer: where Continue leads, what back
 * does, and how picks enable Next and get saved. Each test starts a fresh MainActivity with
 * AppRunner.start. Topics load asynchronously, so the tests use waitFor on visible state rather
 * than fixed steps. ShadowLooper.idleMainLooper runs the main-thread work after each click, so
 * navigation has settled before destination is read. The personalisation flag in StateData decides
 * whether Continue goes to the topics or to login, and picks end up in the Room list read through
 * RoomRepository.
 */
package com.belnoro.ringtones.ui.personalisation;

import static com.belnoro.ringtones.AppRunner.destination;
import static com.belnoro.ringtones.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import com.belnoro.ringtones.AppRunner;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.data.RoomRepository;
import com.belnoro.ringtones.data.StateData;
import com.belnoro.ringtones.data.model.Personalisation;
import com.belnoro.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The first screen and the topics. */
@RunWith(RobolectricTestRunner.class)
public class PersonalisationTest {

    /**
     * Runs once for the class, so the server is up before any activity sends its first request.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureStarted();
    }

    @Test
    public void firstScreenLoadsTheTopicsAndContinuesToThemOrToLogin() {
        MainActivity activity = AppRunner.start();
        View next = activity.findViewById(R.id.continue_button);
        // Continue stays hidden until the topics load, so the view model is read only after this
        // wait; reading it earlier would race the load.
        waitFor(() -> next.getVisibility() == View.VISIBLE);
        // the server's topics but its first
        assertEquals(6, ViewModelProviders.of(activity).get(PersonalisationViewModel.class).getPersonalizationData().getValue().size());
        next.performClick();
        // Navigation from the click is posted to the main looper; without idling it, destination
        // would still report the first screen.
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.nav_personalize, destination(activity));

        // with topics stored, Continue goes to the login screen
        new StateData(activity).setPersonalization(true);
        // A new activity is started so its first screen reads the flag written just above; the
        // earlier activity's screen has already chosen its route.
        MainActivity again = AppRunner.start();
        tapContinue(again);
        assertEquals(R.id.nav_login, destination(again));
    }

    @Test
    public void backFromTheTopicsShowsContinueAgainOnceTheImagesReload() {
        MainActivity activity = AppRunner.start();
        tapContinue(activity);
        assertEquals(R.id.nav_personalize, destination(activity));

        // Goes through the back dispatcher, the same path the system back key takes, so fragment
        // back handling runs.
        activity.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.nav_first_screen, destination(activity));
        View again = activity.findViewById(R.id.continue_button);
        // The wait is the check here: Continue must become visible again on the returned first
        // screen.
        waitFor(() -> again.getVisibility() == View.VISIBLE);
    }

    @Test
    public void fiveChosenTopicsAreSavedAndNextOpensHome() {
        MainActivity activity = AppRunner.start();
        tapContinue(activity);
        GridView grid = activity.findViewById(R.id.personalisation_grid_view);
        // Waits on laid-out children, not the adapter count, because the clicks below need real
        // child views; six matches the six topics of the first test.
        waitFor(() -> grid.getChildCount() == 6);
        assertEquals("Nature", ((TextView) grid.getChildAt(0).findViewById(R.id.personalisation_category_title)).getText());

        View next = activity.findViewById(R.id.personalisation_next_button);
        // five picks enable Next; a second tap takes a pick back
        int[] taps = {0, 1, 2, 3, 5, 5, 4};
        // Traced: taps 0, 1, 2 and 3 make four picks, so Next stays off; 5 makes five and turns it
        // on; 5 again takes it back to four, so it is off; 4 makes five again, leaving topics 0 to
        // 4 picked.
        boolean[] enabled = {false, false, false, false, true, false, true};
        for (int i = 0; i < taps.length; i++) {
            // Position and id are both the tapped index, so the screen sees the same topic
            // whichever one it reads.
            grid.performItemClick(grid.getChildAt(taps[i]), taps[i], taps[i]);
            assertEquals(enabled[i], next.isEnabled());
        }
        ShadowLooper.idleMainLooper();
        // Topic 5 was picked and then taken back, so its check is hidden, while topic 4 stays
        // checked.
        assertEquals(View.GONE, grid.getChildAt(5).findViewById(R.id.personalisation_category_check_image).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(4).findViewById(R.id.personalisation_category_check_image).getVisibility());
        next.performClick();
        ShadowLooper.idleMainLooper();
        // Home, with the premium upgrade offered over it on the first run
        assertEquals(R.id.nav_premium_upgrade, destination(activity));
        // getBackStackEntry throws when the destination is not on the stack, so this proves Home
        // sits under the upgrade screen.
        assertNotNull(AppRunner.nav(activity).getBackStackEntry(R.id.nav_home));
        assertTrue(new StateData(activity).isPersonalization());
        LiveData<List<Personalisation>> saved = new RoomRepository().getPersonalizationList();
        // Room's LiveData only runs its query while it has an active observer, so an empty one is
        // attached to make the value load.
        saved.observeForever(list -> { });
        // Five rows match the five topics that stayed picked, 0 to 4.
        waitFor(() -> saved.getValue() != null && saved.getValue().size() == 5);
    }

    /** Waits for the first screen's Continue, which shows once the topics load, and taps it. */
    private static void tapContinue(MainActivity activity) {
        View next = activity.findViewById(R.id.continue_button);
        waitFor(() -> next.getVisibility() == View.VISIBLE);
        next.performClick();
        // Idles after the click so callers can read the destination straight away.
        ShadowLooper.idleMainLooper();
    }
}
