/*
 * Stores favourites in Room, starts the app, and opens the favourites screen from the drawer menu.
 * The screen reads the stored ids and looks them up on StubServer, so the names and counts it
 * shows come from the server's data for those ids. The test checks that a stored tone and a stored
 * wallpaper each appear once, in their own list.
 */
package com.belnoro.ringtones.ui.favorites;

import static com.belnoro.ringtones.AppRunner.destination;
import static com.belnoro.ringtones.AppRunner.texts;
import static com.belnoro.ringtones.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.belnoro.ringtones.AppRunner;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.data.RoomRepository;
import com.belnoro.ringtones.data.model.Favorite;
import com.belnoro.stubserver.StubServer;
import com.google.android.material.navigation.NavigationView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;

/** The favourites that Room keeps, looked up on the server. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureStarted();
    }

    /** Stores the favourites (ids of the stand-in server's data set) and opens them from the drawer. */
    public static MainActivity openFavorites(Favorite... favorites) {
        // The favourites are written before the activity starts.
        new RoomRepository().addFavoritesList(Arrays.asList(favorites));
        MainActivity activity = AppRunner.start();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favorites, 0);
        // The favourites screen's view exists only once that screen is shown, so its presence
        // marks that the navigation is done.
        waitFor(() -> activity.findViewById(R.id.no_favorite_tones) != null);
        return activity;
    }

    @Test
    public void storedFavouritesAreListed() {
        // 3 is the tone "Harp Rise", 17 the wallpaper "Blue Lake"
        MainActivity activity = openFavorites(new Favorite(3, new Date(), "sound"), new Favorite(17, new Date(), "image"));

        RecyclerView tones = activity.findViewById(R.id.rv_user_information_ringtones);
        RecyclerView wallpapers = activity.findViewById(R.id.rv_user_information_wallpapers);
        // The tone list is matched by its row text, which comes from the server's lookup; the
        // wallpaper list is matched by its row count.
        waitFor(() -> texts(tones).contains("Harp Rise") && wallpapers.getAdapter().getItemCount() == 1);
        // Exactly one tone row: the lookup must return no tones beyond the one stored.
        assertEquals(1, tones.getAdapter().getItemCount());
    }
}
