/*
 * Starts MainActivity under Robolectric and checks its shell: the saved theme, the weekly
 * reminders, the drawer and top tabs, back handling, the rewarded video, search and the upload
 * gate. StubServer.ensureStarted runs once for the class. Each test then gets a fresh activity
 * from AppRunner.start or AppRunner.startSignedIn. Clicks and menu actions post their navigation
 * to the main looper, so the tests idle it before they read the destination; without the idle they
 * would still see the previous screen.
 */
package com.belnoro.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;

import com.belnoro.ringtones.data.StateData;
import com.belnoro.ringtones.receivers.NotifReceiver;
import com.belnoro.stubserver.StubServer;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The app's start and shell: MainActivity as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureStarted();
    }

    @Test
    public void startsAtTheFirstScreenInTheSavedThemeAndSchedulesTheReminders() {
        Context app = RuntimeEnvironment.getApplication();
        // The theme is saved before the activity starts, so the text_color check below shows
        // whether the start applied the saved theme rather than the default one.
        new StateData(app).setTheme(R.style.DarkTheme);
        MainActivity activity = AppRunner.start();

        assertEquals(R.id.nav_first_screen, Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
        TypedValue textColor = new TypedValue();
        // With resolveRefs true the attribute's reference is followed, so resourceId holds the
        // colour resource that the applied theme maps text_color to.
        activity.getTheme().resolveAttribute(R.attr.text_color, textColor, true);
        assertEquals(R.color.colorDarkText, textColor.resourceId);

        // Moves the main looper's clock on by six seconds so that work posted with a delay runs
        // before the scheduled alarms are read.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        // Exactly two repeating alarms are expected, each weekly (7 × 86,400,000 = 604,800,000
        // ms), and each must fire NotifReceiver through the intent saved in its PendingIntent.
        assertEquals(2, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            assertEquals(NotifReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
    }

    @Test
    public void drawerItemsOpenTheirPages() {
        MainActivity activity = AppRunner.start();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Each row is a drawer item id, kept as a string so that one array can hold it, followed
        // by the action and the data string of the intent that the item must start.
        String[][] expected = {
                {"" + R.id.nav_rate_app, Intent.ACTION_VIEW, "https://play.google.com/store/apps/details?id=com.belnoro.ringtones"},
                {"" + R.id.nav_privacy_policy, Intent.ACTION_VIEW, "https://www.vendor.example/privacy_policy"},
                {"" + R.id.nav_terms_of_use, Intent.ACTION_VIEW, "https://www.vendor.example/terms_of_service"},
                {"" + R.id.nav_contact_us, Intent.ACTION_VIEW, "https://www.vendor.example/contact"},
                {"" + R.id.nav_information, android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package:com.belnoro.ringtones"},
        };
        for (String[] item : expected) {
            // performIdentifierAction runs the item's selection handling. getNextStartedActivity
            // removes and returns the oldest started intent, so each item is checked against its
            // own intent.
            drawer.getMenu().performIdentifierAction(Integer.parseInt(item[0]), 0);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(item[1], started.getAction());
            assertEquals(item[2], started.getDataString());
        }
        // Share goes through a chooser. The shared text sits in the wrapped EXTRA_INTENT, and only
        // its ending, the package id, is checked.
        drawer.getMenu().performIdentifierAction(R.id.nav_share_app, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.belnoro.ringtones"));
    }

    @Test
    public void backOnTheFirstScreenOffersToLeave() {
        MainActivity activity = AppRunner.start();
        // Back goes straight to onKeyDown. On the first screen it must show a dialog instead of
        // navigating, and pressing the dialog's button1 must finish the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRewardedVideoIsAppLovinsWhenOneHasLoaded() {
        MainActivity activity = AppRunner.start();
        // A video must already be available right after the start. showVideo opens it as a dialog
        // whose first content child is a TextView beginning with the ad unit line.
        assertTrue(activity.haveVideo());
        activity.showVideo();
        ViewGroup ad = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertTrue(((TextView) ad.getChildAt(0)).getText().toString().startsWith("Ad YOUR_REWARDED_AD_UNIT_ID\n"));
    }

    @Test
    public void eachTopTabOpensItsScreenAndIsMarked() {
        MainActivity activity = AppRunner.start();
        // Each row holds the clickable tab item, the destination it must open, and the marker view
        // whose background colour shows which tab is selected.
        int[][] tabs = {
                {R.id.top_nav_ringtones_item, R.id.nav_ringtones, R.id.top_nav_ringtones_click_sign},
                {R.id.top_nav_wallpapers_item, R.id.nav_wallpapers, R.id.top_nav_wallpapers_click_sign},
                {R.id.top_nav_my_sounds_item, R.id.nav_my_sounds, R.id.top_nav_my_sounds_click_sign},
                {R.id.top_nav_tools_item, R.id.nav_tools, R.id.top_nav_tools_click_sign},
                {R.id.top_nav_home_item, R.id.nav_home, R.id.top_nav_home_click_sign},
        };
        int marked = activity.getColor(R.color.colorAccent);
        for (int[] tab : tabs) {
            activity.findViewById(tab[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tab[1], AppRunner.destination(activity));
            for (int[] other : tabs) {
                int sign = ((ColorDrawable) activity.findViewById(other[2]).getBackground()).getColor();
                // other == tab compares array references, which picks out the clicked row because
                // every row is its own array. Only that row's marker may carry the accent colour;
                // every other marker must be transparent.
                assertEquals(other == tab ? marked : Color.TRANSPARENT, sign);
            }
        }
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity activity = AppRunner.start();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Each pair is a drawer item and the destination it must reach. Two items lead to
        // destinations with other ids: nav_interests to nav_personalize and nav_pro_upgrade to
        // nav_premium_upgrade.
        int[][] items = {
                {R.id.nav_favorites, R.id.nav_favorites}, {R.id.nav_settings, R.id.nav_settings},
                {R.id.nav_interests, R.id.nav_personalize}, {R.id.nav_pro_upgrade, R.id.nav_premium_upgrade},
                {R.id.nav_home, R.id.nav_home},
        };
        for (int[] item : items) {
            drawer.getMenu().performIdentifierAction(item[0], 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(item[1], AppRunner.destination(activity));
        }
    }

    @Test
    public void typingInTheToolbarOpensSearch() {
        MainActivity activity = AppRunner.start();
        ((EditText) activity.findViewById(R.id.search_text)).setText("bell");
        // Setting the text is enough to reach nav_search once the looper has run the posted work;
        // no key or button press is needed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.nav_search, AppRunner.destination(activity));
    }

    @Test
    public void backCollapsesThePlayerAndGoesHomeFromATab() {
        MainActivity activity = AppRunner.start();
        activity.findViewById(R.id.top_nav_ringtones_item).performClick();
        // The ringtones tab is opened first so that the second back has a tab to leave.
        // showFullBottomPlayer expands the bottom sheet.
        activity.showFullBottomPlayer();
        shadowOf(Looper.getMainLooper()).idle();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back only collapses the expanded sheet and stays on nav_ringtones. The second
        // back, with the sheet already collapsed, goes to nav_home.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(activity.findViewById(R.id.bottom_sheet)).getState());
        assertEquals(R.id.nav_ringtones, AppRunner.destination(activity));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.nav_home, AppRunner.destination(activity));
    }

    @Test
    public void uploadOpensUploadWhenSignedInElseAsksToLogIn() {
        MainActivity activity = AppRunner.start();
        // With no user signed in, the upload button shows an alert dialog, and its positive button
        // must lead to nav_login.
        activity.findViewById(R.id.upload_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.nav_login, AppRunner.destination(activity));

        // A second activity, started with an account, must reach nav_upload on the same click
        // without any dialog button being pressed.
        MainActivity signedIn = AppRunner.startSignedIn("ana@example.com", "ana.png");
        signedIn.findViewById(R.id.upload_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.nav_upload, AppRunner.destination(signedIn));
    }
}
