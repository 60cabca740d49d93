package com.belnoro.ringtones.ui.registration;

import static com.belnoro.ringtones.AppRunner.destination;
import static com.belnoro.ringtones.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.belnoro.ringtones.AppRunner;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.data.StateData;
import com.belnoro.ringtones.network.RetrofitBuilder;
import com.belnoro.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-in for an account that the server doesn't know, and registration, which signs it in. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; both the sign-in lookup and the registration below go to it.
        StubServer.ensureStarted();
    }

    @Test
    public void anUnknownAccountRegistersAndIsSignedIn() throws Exception {
        MainActivity activity = AppRunner.openLogin("dora.new@example.com");
        activity.findViewById(R.id.continue_with_google_button).performClick();

        // The lookup that finds no user is a network call, so the test polls for the route instead
        // of idling the looper once.
        waitFor(() -> destination(activity) == R.id.nav_registration);
        assertEquals("dora.new@example.com", ((TextView) activity.findViewById(R.id.inputEmail)).getText().toString());
        assertEquals("dora.new", ((EditText) activity.findViewById(R.id.inputName)).getText().toString());
        ((EditText) activity.findViewById(R.id.inputSurname)).setText("Vale");
        ((EditText) activity.findViewById(R.id.inputNickname)).setText("dora");
        // Submitting posts the new user and then signs in, which is why Home is awaited next.
        activity.findViewById(R.id.submit).performClick();

        waitFor(() -> destination(activity) == R.id.nav_home);
        StateData state = new StateData(activity);
        assertTrue(state.isLogin());
        // The stored user id is the email, and the username is the nickname entered above, not the
        // name.
        assertEquals("dora.new@example.com", state.getUserId());
        assertEquals("dora", state.getUsername());
        // Asking the server directly shows the registration reached it, not only the local state.
        assertFalse(RetrofitBuilder.getInstance().getApi().getUser("dora.new@example.com").execute().body().isEmpty());
    }
}
