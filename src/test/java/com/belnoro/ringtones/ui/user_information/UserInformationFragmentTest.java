/*
 * Signs in through the test runner and opens the user page from the toolbar image. Waits until the
 * user's tones and wallpapers appear, then taps the drawer button to log out. Checks that the
 * stored login flag is cleared and that the app has moved to the login destination.
 */
package com.belnoro.ringtones.ui.user_information;

import static com.belnoro.ringtones.AppRunner.destination;
import static com.belnoro.ringtones.AppRunner.texts;
import static com.belnoro.ringtones.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.belnoro.ringtones.AppRunner;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.data.StateData;
import com.belnoro.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** The signed-in user's page lists the user's uploads; the drawer logs the user out. */
@RunWith(RobolectricTestRunner.class)
public class UserInformationFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class, before any activity is built, so the stub server is already up
        // when the app starts.
        StubServer.ensureStarted();
    }

    @Test
    public void theUserPageListsTheUploadsAndTheUserLogsOut() {
        // ana@example.com uploaded the tones "Old Phone" and "Boing" and the wallpaper "Night City"
        MainActivity activity = AppRunner.startSignedIn("ana@example.com", "ana.png");
        activity.findViewById(R.id.toolbar_user_image).performClick();
        // Both conditions are needed because the destination can change before the fragment's
        // views exist in the activity.
        waitFor(() -> destination(activity) == R.id.nav_user_information && activity.findViewById(R.id.no_uploaded_tones) != null);

        RecyclerView tones = activity.findViewById(R.id.rv_user_information_ringtones);
        RecyclerView wallpapers = activity.findViewById(R.id.rv_user_information_wallpapers);
        // The lists fill asynchronously, so the counts are only read once the expected titles and
        // the single wallpaper row have arrived.
        waitFor(() -> texts(tones).containsAll(Arrays.asList("Old Phone", "Boing")) && wallpapers.getAdapter().getItemCount() == 1);
        // containsAll would also pass if there were extra rows, so the exact count limits the list
        // to the two uploads.
        assertEquals(2, tones.getAdapter().getItemCount());

        Button signIn = activity.findViewById(R.id.drawer_sign_in_button);
        // The same drawer button serves for signing in, and its label shows which action a tap
        // will take.
        assertEquals("Log out", signIn.getText().toString());
        signIn.performClick();
        // Runs whatever the click posted to the main thread before the login flag and the
        // destination are read.
        ShadowLooper.idleMainLooper();
        assertFalse(new StateData(activity).isLogin());
        assertEquals(R.id.nav_login, destination(activity));
    }
}
