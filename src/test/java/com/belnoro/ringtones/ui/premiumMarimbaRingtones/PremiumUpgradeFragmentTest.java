/*
 * Reaches the upgrade screen from a favourited premium tone and feeds the activity a price string,
 * as the store would answer. It checks the monthly, yearly and per-sound prices the screen shows.
 * It then confirms that a buy tap alone records nothing, and simulates the store's confirmation
 * through itemBuyed. After that the tone must be recorded as bought, and back in favourites the
 * same tap must start the player. StateData is the record that both the gate and the test read;
 * the favourites list is opened through FavoritesFragmentTest's helper and holds this one row.
 */
package com.belnoro.ringtones.ui.premiumMarimbaRingtones;

import static com.belnoro.ringtones.AppRunner.destination;
import static com.belnoro.ringtones.AppRunner.shown;
import static com.belnoro.ringtones.AppRunner.texts;
import static com.belnoro.ringtones.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.data.StateData;
import com.belnoro.ringtones.data.model.Favorite;
import com.belnoro.ringtones.ui.favorites.FavoritesFragmentTest;
import com.belnoro.ringtones.utils.MediaPlayerSingleton;
import com.belnoro.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/** A premium tone that isn't bought opens the upgrade screen; buying it is up to the store. */
@RunWith(RobolectricTestRunner.class)
public class PremiumUpgradeFragmentTest {

    /**
     * Started once for the class, before the favourites screen asks the server for its tone.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureStarted();
    }

    @Test
    public void anUnboughtPremiumToneOpensTheUpgradeWithPricesAndPlaysOnceBought() {
        // 11 is "Marimba Gold", media type "pa"
        MainActivity activity = FavoritesFragmentTest.openFavorites(new Favorite(11, new Date(), "sound"));
        // what the store answers with its prices: monthly, yearly, one sound (SellingManager.getDetails)
        activity.setPrices("€2.99_€19.99_€0.99*2_");
        RecyclerView tones = activity.findViewById(R.id.rv_user_information_ringtones);
        // The row's title only appears once the server has answered for favourite 11.
        waitFor(() -> texts(tones).contains("Marimba Gold"));

        tones.getChildAt(0).findViewById(R.id.recommended_tones_image).performClick();
        // Waits for both the destination and the price view, since the fragment's view can be
        // created after navigation reports the new destination.
        waitFor(() -> destination(activity) == R.id.nav_premium_upgrade && activity.findViewById(R.id.monthly_price) != null);
        // The price string set above splits into the three shown prices: €2.99 monthly, €19.99
        // yearly and €0.99 on the sound's own button.
        assertEquals("€2.99", ((TextView) activity.findViewById(R.id.monthly_price)).getText().toString());
        assertEquals("€19.99", ((TextView) activity.findViewById(R.id.yearly_price)).getText().toString());
        Button buySound = activity.findViewById(R.id.purchase_sound);
        assertEquals("€0.99", buySound.getText().toString());

        // no Play Store here: buying leaves the tone unpaid
        shown(buySound).performClick();
        // Idles a second of main-looper time, so any delayed purchase callback would already have
        // run before the check that nothing was recorded.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        StateData state = new StateData(activity);
        // The record is keyed by the sound id as a string, here "11".
        assertFalse(state.isPurshased("11"));

        // test only: the store confirms the purchase of the sound (SellingManager's answer)
        activity.itemBuyed("3");
        // Recording the purchase may not finish within the call, so the test polls until StateData
        // reports it.
        waitFor(() -> state.isPurshased("11"));
        // Leaving through the ads option returns to favourites, where the gate is checked again.
        activity.findViewById(R.id.continue_with_ads).performClick();
        // Waits for the destination and its list view together, because either can lag behind the
        // other.
        waitFor(() -> destination(activity) == R.id.nav_favorites && activity.findViewById(R.id.rv_user_information_ringtones) != null);
        RecyclerView again = activity.findViewById(R.id.rv_user_information_ringtones);
        // One row again, the same Marimba Gold as before the purchase.
        waitFor(() -> again.getChildCount() == 1);
        // the tap starts the player instead of the gate
        again.getChildAt(0).findViewById(R.id.recommended_tones_image).performClick();
        // play-when-ready being true shows the tap requested playback rather than opening the
        // gate.
        assertTrue(MediaPlayerSingleton.getInstance().getPlayer().getPlayWhenReady());
        assertEquals(R.id.nav_favorites, destination(activity));
        assertEquals("Marimba Gold", ((TextView) activity.findViewById(R.id.bottom_player_sound_title)).getText().toString());
        // The bottom sheet holding the player is shown after the tap.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_sheet).getVisibility());
    }
}
