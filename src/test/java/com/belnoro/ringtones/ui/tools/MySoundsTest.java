/*
 * Checks the My sounds tab against a fake MediaStore registered under the "media" authority, which
 * answers each internal-audio query with one row whose kind is taken from the selection, so each
 * of the three recommended lists shows a single title. The first test plays the ringtone row, then
 * follows More on the alarms to the category details screen. The second taps More on two lists in
 * turn and checks the player ends on the second list's sound.
 */
package com.belnoro.ringtones.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.recyclerview.widget.RecyclerView;

import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.utils.MediaPlayerSingleton;
import com.ixralio.ringtonemaker.SoundCutterTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My sounds: the device's ringtones, notification sounds and alarms. */
@RunWith(RobolectricTestRunner.class)
public class MySoundsTest {

    /** MediaStore's audio tables: one system sound of each kind, none on external storage. */
    public static class DeviceSounds extends SoundCutterTest.MediaStoreAudio {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection as its columns, so the four values of the
            // row below must match a four-column projection.
            MatrixCursor cursor = new MatrixCursor(projection); // _id, title, title, title_key
            // Only the internal volume gets a row; any other volume gets an empty cursor.
            if (uri.getPathSegments().get(0).equals("internal")) {
                // A selection naming is_ringtone gives "Ring", one naming is_alarm gives "Alarm",
                // and any other gives "Ding".
                String kind = selection.contains("is_ringtone") ? "Ring" : selection.contains("is_alarm") ? "Alarm" : "Ding";
                // The _id is the kind's length: "Ring" and "Ding" get 4, "Alarm" gets 5, which is
                // where the media/4 and media/5 URIs asserted below come from.
                cursor.addRow(new Object[]{kind.length(), kind + " tone", kind + " tone", kind});
            }
            return cursor;
        }
    }

    /**
     * Reads the title of a list's first row.
     */
    private static String title(RecyclerView list) {
        return ((TextView) list.getChildAt(0).findViewById(R.id.recommended_tones_title)).getText().toString();
    }

    @Test
    public void listsTheDeviceSoundsAndPlaysOne() throws Exception {
        // The provider is registered before the tab opens, so the tab's queries reach it.
        Robolectric.setupContentProvider(DeviceSounds.class, "media");
        MainActivity activity = ToolsApp.open(R.id.top_nav_my_sounds_item);
        NavController nav = ToolsApp.nav(activity);
        assertEquals(R.id.nav_my_sounds, nav.getCurrentDestination().getId());
        RecyclerView tones = activity.findViewById(R.id.rv_ringtones_recommended_tones);
        assertEquals("Ring tone", title(tones));
        assertEquals("Ding tone", title(activity.findViewById(R.id.rv_ringtones_recommended_notification)));
        assertEquals("Alarm tone", title(activity.findViewById(R.id.rv_ringtones_recommended_alarms)));

        tones.getChildAt(0).findViewById(R.id.recommended_tones_image).performClick();
        ToolsApp.idle();
        // The id 4 is "Ring".length(), from the fake provider.
        assertEquals("content://media/internal/audio/media/4",
                MediaPlayerSingleton.getInstance().getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals("Ring tone", ((TextView) activity.findViewById(R.id.bottom_player_sound_title)).getText().toString());

        // More opens the list of the device's alarms
        activity.findViewById(R.id.more_alarms_ringtones).performClick();
        ToolsApp.idle();
        assertEquals(R.id.nav_ringtones_category_details, nav.getCurrentDestination().getId());
        Bundle list = nav.getCurrentBackStackEntry().getArguments();
        assertTrue(list.getBoolean("localSounds"));
        // The alarms list is passed on as position 2.
        assertEquals(2, list.getInt("localSoundsPosition"));
    }

    @Test
    public void moreOnTheFirstItemOfAnotherListPlaysThatListsSound() throws Exception {
        Robolectric.setupContentProvider(DeviceSounds.class, "media");
        MainActivity activity = ToolsApp.open(R.id.top_nav_my_sounds_item);
        RecyclerView tones = activity.findViewById(R.id.rv_ringtones_recommended_tones);
        RecyclerView alarms = activity.findViewById(R.id.rv_ringtones_recommended_alarms);
        // More is tapped on the first list's row, then on the alarms row; the player must end up
        // on the second one.
        tones.getChildAt(0).findViewById(R.id.recommended_tones_more).performClick();
        ToolsApp.idle();
        alarms.getChildAt(0).findViewById(R.id.recommended_tones_more).performClick();
        ToolsApp.idle();
        // The id 5 is "Alarm".length().
        assertEquals("content://media/internal/audio/media/5",
                MediaPlayerSingleton.getInstance().getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals("Alarm tone", ((TextView) activity.findViewById(R.id.bottom_player_sound_title)).getText().toString());
    }
}
