/*
 * Opens settings from the navigation drawer and flips the dark theme switch, then the blue one.
 * Each tap must recreate MainActivity on settings, store the theme in StateData and apply it. The
 * applied theme is checked through the text_color attribute, which must resolve to that theme's
 * color resource. switchTheme finds the replacement activity through
 * MainActivity.getActivityOfApplication. It therefore waits until the old activity is destroyed
 * and that reference has changed before reading it.
 */
package com.belnoro.ringtones.ui.settings;

import static com.belnoro.ringtones.AppRunner.destination;
import static com.belnoro.ringtones.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.TypedValue;
import android.widget.Switch;

import com.belnoro.ringtones.AppRunner;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.data.StateData;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings' theme switches recreate the activity in the chosen theme. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void darkAndBlueRecreateTheActivityInThatTheme() {
        MainActivity light = AppRunner.start();
        ((NavigationView) light.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // The settings fragment's view appears after the drawer action, so the switch is waited
        // for rather than assumed.
        waitFor(() -> light.findViewById(R.id.switch_grey_theme) != null);

        MainActivity dark = switchTheme(light, R.id.switch_grey_theme);
        // Each theme check reads StateData from the recreated activity, where the stored style id
        // must now be DarkTheme.
        assertEquals(R.style.DarkTheme, new StateData(dark).getTheme());
        assertEquals(R.color.colorDarkText, textColor(dark));
        assertTrue(((Switch) dark.findViewById(R.id.switch_grey_theme)).isChecked());

        // Starts from the dark activity, so the blue switch is tapped on an already recreated
        // screen.
        MainActivity blue = switchTheme(dark, R.id.switch_blue_theme);
        assertEquals(R.style.BlueTheme, new StateData(blue).getTheme());
        assertEquals(R.color.colorBlueModeText, textColor(blue));
    }

    /** Taps the theme's switch on the settings screen; returns the activity that replaces this one there. */
    private static MainActivity switchTheme(MainActivity activity, int themeSwitch) {
        activity.findViewById(themeSwitch).performClick();
        // Both parts are needed: destroyed alone would pass before the replacement registers
        // itself as the application's activity.
        waitFor(() -> activity.isDestroyed() && MainActivity.getActivityOfApplication() != activity);
        MainActivity recreated = (MainActivity) MainActivity.getActivityOfApplication();
        // The new activity rebuilds the settings screen asynchronously, so its switches are waited
        // for.
        waitFor(() -> recreated.findViewById(R.id.switch_blue_theme) != null);
        assertNotSame(activity, recreated);
        assertEquals(R.id.nav_settings, destination(recreated));
        return recreated;
    }

    private static int textColor(Activity activity) {
        TypedValue value = new TypedValue();
        // resolveAttribute follows references, and resourceId holds the color resource the theme
        // names, so it is compared with R.color ids, not color values.
        activity.getTheme().resolveAttribute(R.attr.text_color, value, true);
        return value.resourceId;
    }
}
