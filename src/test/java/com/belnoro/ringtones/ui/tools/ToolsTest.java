/*
 * Checks the Tools tab: each of the four tiles leads to its screen or activity, the voice changer
 * opens without its player leaving the idle state, and the music maker's tutorial pages and skips.
 * Each test starts from ToolsApp.open, which makes the missing gravity sound fail with
 * FileNotFoundException and sets every new player to emulate invalid-state errors. The sound
 * cutter part turns the WRITE_SETTINGS app op from denied to allowed, and checks that its screen
 * starts only after that.
 */
package com.belnoro.ringtones.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.viewpager.widget.ViewPager;

import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.dranorex.boomjunkie.BoomJunkie;
import com.google.android.material.tabs.TabLayout;
import com.ixralio.ringtonemaker.Activities.RingdroidSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The Tools tab: its four tiles, and the music maker's tutorial. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void eachTileOpensItsScreen() throws Exception {
        MainActivity activity = ToolsApp.open(R.id.top_nav_tools_item);
        NavController nav = ToolsApp.nav(activity);
        // The test starts on the Tools screen.
        assertEquals(R.id.nav_tools, nav.getCurrentDestination().getId());
        assertEquals("Music maker", ((TextView) activity.findViewById(R.id.music_maker_title)).getText().toString());

        activity.findViewById(R.id.voice_changer).performClick();
        ToolsApp.idle();
        assertEquals(R.id.nav_change_voice, nav.getCurrentDestination().getId());
        // Back to Tools, so that the next tile is tapped from the Tools screen.
        nav.popBackStack();
        ToolsApp.idle();

        activity.findViewById(R.id.ringtone_maker).performClick();
        ToolsApp.idle();
        assertEquals(R.id.nav_ringtone_maker, nav.getCurrentDestination().getId());
        nav.popBackStack();
        ToolsApp.idle();

        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.music_maker).performClick();
        // The music maker's activity starts some time after the tap, so the test waits for it.
        ToolsApp.await(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(BoomJunkie.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // the sound cutter asks for the settings permission first, and opens once it is granted
        ShadowAppOpsManager appOps = shadowOf(activity.getSystemService(AppOpsManager.class));
        // The write-settings app op is set to errored, so the permission counts as not granted.
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        activity.findViewById(R.id.sound_cutter).performClick();
        // With the permission missing, the tap opens the system's write-settings screen.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadow.getNextStartedActivity().getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // 3 s on the clock with the permission still denied, and nothing more has started.
        assertNull(shadow.getNextStartedActivity());
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once the op is allowed and 1 s has passed, the sound cutter's picker activity starts.
        assertEquals(RingdroidSelectActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // It starts exactly once.
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void theVoiceChangerOpensWithoutStartingASoundThatIsMissing() {
        MainActivity activity = ToolsApp.open(R.id.top_nav_tools_item);
        List<MediaPlayer> players = new ArrayList<>();
        // Replaces ToolsApp's create listener, so that this one also collects each player made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // as on a device: a call in the wrong state puts the player in its error state
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(player);
        });
        activity.findViewById(R.id.voice_changer).performClick();
        ToolsApp.idle();
        assertEquals(R.id.nav_change_voice, ToolsApp.nav(activity).getCurrentDestination().getId());
        // The first player is still IDLE: it never left that state, as a wrong-state call would
        // have put it in the error state.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(players.get(0)).getState());
    }

    @Test
    public void musicMakerShowsItsTutorial() {
        BoomJunkie music = Robolectric.setupActivity(BoomJunkie.class);
        ViewPager pager = music.findViewById(R.id.view_pager);
        // The tutorial has four pages.
        assertEquals(4, pager.getAdapter().getCount());
        View welcome = pager.getChildAt(0);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.welcome).getVisibility());
        // The first page shows the welcome view and hides the title.
        assertEquals(View.GONE, welcome.findViewById(R.id.title).getVisibility());

        music.findViewById(R.id.next).performClick();
        ToolsApp.idle();
        // Next moves to page 1, whose title shows tut1, and the dots follow to tab 1.
        assertEquals(1, pager.getCurrentItem());
        TextView title = pager.getChildAt(1).findViewById(R.id.title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(music.getString(R.string.tut1), title.getText().toString());
        TabLayout dots = music.findViewById(R.id.tabDots);
        assertEquals(1, dots.getSelectedTabPosition());

        music.findViewById(R.id.skip).performClick();
        // Skip finishes the activity.
        assertTrue(music.isFinishing());
    }
}
