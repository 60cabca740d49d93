package com.belnoro.ringtones.ui.sound_details;

import static com.belnoro.ringtones.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belnoro.ringtones.AppRunner;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.network.Api;
import com.belnoro.ringtones.network.RetrofitBuilder;
import com.belnoro.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A9: the sound details destination plays its tone, and a like reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class SoundDetailsFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureStarted();
    }

    @Test
    public void theDetailsPlayTheToneAndLikeIt() throws Exception {
        // 3 is the one-second tone "Harp Rise"
        Api api = RetrofitBuilder.getInstance().getApi();
        long liked = api.getFavorites("id in (3)").execute().body().get(0).getLiked();
        MainActivity activity = AppRunner.start();
        Bundle sound = new Bundle();
        sound.putString("url", "harp-rise.wav");
        sound.putLong("id", 3);
        sound.putLong("liked", liked);
        sound.putString("name", "Harp Rise");
        AppRunner.nav(activity).navigate(R.id.nav_sound_details, sound);
        waitFor(() -> AppRunner.screen(activity) instanceof SoundDetailsFragment && AppRunner.screen(activity).getView() != null);

        // the player sheet has views of the same ids, so they are looked up in the screen's own
        View details = AppRunner.screen(activity).getView();
        TextView end = details.findViewById(R.id.sound_end_time);
        waitFor(() -> "00:01".equals(end.getText().toString()));
        assertEquals("Harp Rise", ((TextView) details.findViewById(R.id.sound_nae_text)).getText().toString());

        details.findViewById(R.id.like_button).performClick();
        assertEquals(String.valueOf(liked + 1), ((TextView) details.findViewById(R.id.like_count)).getText().toString());
        waitFor(() -> {
            try {
                return api.getFavorites("id in (3)").execute().body().get(0).getLiked() == liked + 1;
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }
}
