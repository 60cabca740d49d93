package com.belnoro.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.view.KeyEvent;

import androidx.navigation.Navigation;

import com.belnoro.ringtones.data.StateData;
import com.belnoro.ringtones.receivers.NotifReceiver;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The app's start and shell: MainActivity as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startsAtTheFirstScreenInTheSavedThemeAndSchedulesTheReminders() {
        Context app = RuntimeEnvironment.getApplication();
        new StateData(app).setTheme(R.style.DarkTheme);
        MainActivity activity = start();

        assertEquals(R.id.nav_first_screen, Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
        TypedValue textColor = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.text_color, textColor, true);
        assertEquals(R.color.colorDarkText, textColor.resourceId);

        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            assertEquals(NotifReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
    }

    @Test
    public void drawerItemsOpenTheirPages() {
        MainActivity activity = start();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        String[][] expected = {
                {"" + R.id.nav_rate_app, Intent.ACTION_VIEW, "https://play.google.com/store/apps/details?id=com.belnoro.ringtones"},
                {"" + R.id.nav_privacy_policy, Intent.ACTION_VIEW, "https://www.vendor.example/privacy_policy"},
                {"" + R.id.nav_terms_of_use, Intent.ACTION_VIEW, "https://www.vendor.example/terms_of_service"},
                {"" + R.id.nav_contact_us, Intent.ACTION_VIEW, "https://www.vendor.example/contact"},
                {"" + R.id.nav_information, android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package:com.belnoro.ringtones"},
        };
        for (String[] item : expected) {
            drawer.getMenu().performIdentifierAction(Integer.parseInt(item[0]), 0);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(item[1], started.getAction());
            assertEquals(item[2], started.getDataString());
        }
        drawer.getMenu().performIdentifierAction(R.id.nav_share_app, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.belnoro.ringtones"));
    }

    @Test
    public void backOnTheFirstScreenOffersToLeave() {
        MainActivity activity = start();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(activity.isFinishing());
    }
}
