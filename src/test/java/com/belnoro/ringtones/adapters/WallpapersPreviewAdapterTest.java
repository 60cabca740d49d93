/*
 * Checks, for lists of one to sixteen wallpapers, that the preview adapter gives each wallpaper
 * exactly one row of view type 0, however many other rows it mixes in among them.
 */
package com.belnoro.ringtones.adapters;

import static org.junit.Assert.assertEquals;

import com.belnoro.ringtones.network.MediaModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpapersPreviewAdapterTest {

    /** Every wallpaper gets a row besides the ad slots (1, 4, 13) that the list reaches. */
    @Test
    public void everyWallpaperHasARow() {
        WallpapersPreviewAdapter adapter = new WallpapersPreviewAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>());
        List<MediaModel> wallpapers = new ArrayList<>();
        for (int size = 1; size <= 16; size++) {
            // Each model gets its id, file name and title from the loop counter, so the sixteen
            // are told apart; the other arguments are the same for all.
            wallpapers.add(new MediaModel(size, size + ".png", "W" + size, 0, 0, 0, "i", "", "", "", "31", "", ""));
            // The adapter is handed a fresh copy each round, not the list that the loop keeps
            // adding to.
            adapter.update(new ArrayList<>(wallpapers));
            int rows = 0;
            for (int position = 0; position < adapter.getItemCount(); position++) {
                // View type 0 is what the test counts as a wallpaper row; any other type is left
                // out of the count.
                if (adapter.getItemViewType(position) == 0) rows++;
            }
            assertEquals("wallpapers: " + size, size, rows);
        }
    }
}
