package com.belnoro.ringtones.ui.tools;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the app and opens a tab, as a user does from the first screen. */
final class ToolsApp {
    private ToolsApp() {
    }

    static MainActivity open(int tabItem) {
        // the voice changer tile plays Gravity/gravity_ringtone_sound.mp3 on its way, missing here:
        // the player fails as a device's does
        File missing = new File(Environment.getExternalStorageDirectory(), "Gravity/gravity_ringtone_sound.mp3");
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(missing)), new FileNotFoundException());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.findViewById(tabItem).performClick();
        idle();
        return activity;
    }

    static NavController nav(MainActivity activity) {
        return Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock going on, until the check passes (10 s at most). */
    static void await(BooleanSupplier check) throws InterruptedException {
        for (int i = 0; i < 500 && !check.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(check.getAsBoolean());
    }
}
