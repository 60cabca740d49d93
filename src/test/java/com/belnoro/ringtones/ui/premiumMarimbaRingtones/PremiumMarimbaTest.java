/*
 * Follows Home's premium marimba banner into its list and checks the gate on premium rows. A free
 * row plays in the bottom player. A premium row that is neither bought nor covered by a
 * subscription opens the upgrade screen instead. Once the sound's id is stored as bought in
 * StateData, the same tap plays it. The id comes from StubServer's search, made through the app's
 * own Retrofit API, so it is the same id the list uses.
 */
package com.belnoro.ringtones.ui.premiumMarimbaRingtones;

import static com.belnoro.ringtones.AppRunner.destination;
import static com.belnoro.ringtones.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnoro.ringtones.AppRunner;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.data.StateData;
import com.belnoro.ringtones.network.MediaModel;
import com.belnoro.ringtones.network.RetrofitBuilder;
import com.belnoro.ringtones.utils.MediaPlayerSingleton;
import com.belnoro.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The premium marimba list, opened by Home's banner. */
@RunWith(RobolectricTestRunner.class)
public class PremiumMarimbaTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureStarted();
    }

    @Test
    public void freeTonesPlayAndAPremiumOneAsksForTheUpgradeUntilBought() throws Exception {
        MainActivity activity = AppRunner.start();
        // The banner lives on Home, so Home is opened first through the top navigation.
        activity.findViewById(R.id.top_nav_home_item).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.premium_marimba_ringtones).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.nav_premium_marimba_ringtones_category_details, destination(activity));
        RecyclerView list = activity.findViewById(R.id.rv_ringtones_category_details);
        // Rows come from the server after navigation; this waits until the third row, the premium
        // one used below, has a bound holder.
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);

        View soft = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Soft Marimba", ((TextView) soft.findViewById(R.id.all_categories_title)).getText().toString());
        // No idle is needed before the check, because the tap sets the bottom player's title
        // within the click.
        soft.findViewById(R.id.sound_details_image).performClick();
        assertEquals("Soft Marimba", ((TextView) activity.findViewById(R.id.bottom_player_sound_title)).getText().toString());

        // not bought and no subscription: the upgrade screen opens instead of the player
        View gold = list.findViewHolderForAdapterPosition(2).itemView;
        // The visible premium icon is what marks Marimba Gold as gated before it is tapped.
        assertEquals(View.VISIBLE, gold.findViewById(R.id.premium_icon).getVisibility());
        gold.findViewById(R.id.sound_details_image).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.nav_premium_upgrade, destination(activity));

        // once bought, the same tap plays it
        MediaModel marimbaGold = RetrofitBuilder.getInstance().getApi().searchQuery("Marimba Gold").execute().body().get(0);
        // The id is stored as a string, the same form the purchase record is keyed by elsewhere,
        // for example isPurshased("11").
        new StateData(activity).addPremiumSound("" + marimbaGold.getId());
        // Pops the upgrade screen to return to the list, which is looked up again below because
        // the shown screen may hold a new view.
        AppRunner.nav(activity).popBackStack();
        ShadowLooper.idleMainLooper();
        RecyclerView again = activity.findViewById(R.id.rv_ringtones_category_details);
        waitFor(() -> again.findViewHolderForAdapterPosition(2) != null);
        again.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.sound_details_image).performClick();
        assertEquals("Marimba Gold", ((TextView) activity.findViewById(R.id.bottom_player_sound_title)).getText().toString());
        // The player's current item must carry the sound's full audio URL, not only its title.
        assertEquals("http://media.example/sets/audio/marimba-gold.wav",
                MediaPlayerSingleton.getInstance().getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
        // The tap played the tone without leaving the list.
        assertEquals(R.id.nav_premium_marimba_ringtones_category_details, destination(activity));
    }
}
