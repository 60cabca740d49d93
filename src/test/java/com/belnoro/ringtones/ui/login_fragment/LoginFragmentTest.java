/*
 * Opens the login screen through AppRunner with a given device account, or with none, and taps the
 * Google button. With an account that StubServer knows, the app lands on Home, StateData holds the
 * login, the email and the user image from the server's user record, and the drawer button changes
 * to "Log out". Without an account, a "Login Error" toast appears, no login is stored, and the
 * login screen stays.
 */
package com.belnoro.ringtones.ui.login_fragment;

import static com.belnoro.ringtones.AppRunner.destination;
import static com.belnoro.ringtones.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.belnoro.ringtones.AppRunner;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.data.StateData;
import com.belnoro.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Google sign-in with the device's account, from the drawer's Log in. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureStarted();
    }

    @Test
    public void aKnownAccountIsSignedInAndGoesHome() {
        MainActivity activity = AppRunner.openLogin("ana@example.com");
        // Checks that openLogin has reached the login screen before the tap.
        assertEquals(R.id.nav_login, destination(activity));
        activity.findViewById(R.id.continue_with_google_button).performClick();

        // The sign-in and the user lookup finish later, so the test waits for the move to Home.
        waitFor(() -> destination(activity) == R.id.nav_home);
        // A new StateData reads what the login stored, not something kept by the screen.
        StateData state = new StateData(activity);
        assertTrue(state.isLogin());
        assertEquals("ana@example.com", state.getUserId());
        assertEquals("ana.png", state.getUserImage());
        // After login, the drawer's sign-in button reads "Log out".
        assertEquals("Log out", ((Button) activity.findViewById(R.id.drawer_sign_in_button)).getText().toString());
    }

    @Test
    public void withoutAnAccountTheLoginFails() {
        // A null account means the device has no Google account to offer.
        MainActivity activity = AppRunner.openLogin(null);
        activity.findViewById(R.id.continue_with_google_button).performClick();

        waitFor(() -> "Login Error".equals(ShadowToast.getTextOfLatestToast()));
        // The failure leaves no login stored and the app still on the login screen.
        assertFalse(new StateData(activity).isLogin());
        assertEquals(R.id.nav_login, destination(activity));
    }
}
