/*
 * Checks AdManager's interstitial, exit and app-open paths under Robolectric. setUp builds a bare
 * activity, adds the three native ad views with fixed ids, hands AdManager that activity with a
 * listener that appends each event to told, and idles the main looper so work posted during
 * creation has run. Each test then drives AdManager through its public calls and checks what is
 * visible, what the listener heard and whether the activity is finishing.
 */
package com.belnoro.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belnoro.ringtones.Global;
import com.belnoro.ringtones.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * AdManager on the ad SDK stand-ins, in a plain activity holding the ad views that MainActivity's
 * layout holds.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * Listener events in the order they arrive, compared against an exact list.
     */
    private final List<String> told = new ArrayList<>();
    private AppCompatActivity activity;
    private AdManager ads;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        addView(root, new AdMobNativeFullScreenInterstitial(activity), R.id.native_fullscreen_interstitial);
        addView(root, new AdMobNativeInterstitialRewarded(activity), R.id.native_interstitial_rewarded);
        addView(root, new AdMobNativeOnResume(activity), R.id.native_on_resume);
        activity.setContentView(root);
        // createAds runs again in every setUp with that test's new activity and listener.
        ads = AdManager.getInstance();
        ads.createAds(activity, new IAds() {
            public void onOfferwallAdCredited(int reward, int totalCredits, boolean success) {
            }

            public void videoRewarded() {
                told.add("rewarded");
            }

            public void videoRewardedInterstitial() {
            }

            public void sendNativeAdContent(String s) {
            }

            public void nativeInterstitialClose() {
                told.add("closed");
            }

            public void nativeInterstitialOpen() {
                told.add("opened");
            }
        });
        // Runs what was posted to the main looper during setup before any test begins.
        shadowOf(getMainLooper()).idle();
    }

    private static void addView(FrameLayout root, View view, int id) {
        view.setId(id);
        root.addView(view);
    }

    @Test
    public void interstitialShowsClosesAndWaitsForItsTimer() {
        AdMobNativeFullScreenInterstitial view = activity.findViewById(R.id.native_fullscreen_interstitial);
        // lasttime is a static field, so it is set here rather than left over from an earlier
        // test.
        AdManager.lasttime = 0;

        ads.showInterstitial(false);
        assertTrue(view.isVisible());
        assertEquals("Ad ca-app-pub-0000000000000000/0000000004",
                ((TextView) view.findViewById(R.id.ad_headline)).getText().toString());
        // Closing through the x button must hide the view and report the close after the open.
        view.findViewById(R.id.x_button).performClick();
        assertFalse(view.isVisible());
        assertEquals(Arrays.asList("opened", "closed"), told);

        // idle() runs only what is already due and does not move the clock on, so the next plain
        // call still shows nothing while passing true shows the ad again.
        shadowOf(getMainLooper()).idle();
        ads.showInterstitial(false);
        assertFalse(view.isVisible());
        ads.showInterstitial(true);
        assertTrue(view.isVisible());
    }

    @Test
    public void exitWithoutAnAdAsksAndFinishes() {
        // Before any looper time has passed there is no exit ad, so the no-ad dialog path is
        // taken.
        assertFalse(ads.haveExitAd());
        ads.showNoAdExitDialog();
        // Tapping button1 in the newest dialog must finish the activity and set
        // Global.onResumeFlag.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(Global.onResumeFlag);
    }

    @Test
    public void exitWithAnAdShowsTheNativeAdAndFinishes() {
        // Moves the main looper's clock on 8.3 s, after which an exit ad is expected to be ready.
        shadowOf(getMainLooper()).idleFor(8300, TimeUnit.MILLISECONDS);
        assertTrue(ads.haveExitAd());
        ads.showExitDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Ad ca-app-pub-0000000000000000/0000000007",
                ((TextView) dialog.findViewById(R.id.ad_headline)).getText().toString());
        // The exit button inside that dialog must finish the activity.
        dialog.findViewById(R.id.exit_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theAppOpenAdShowsOverTheActivityBackInFrontWhenAnotherActivityCloses() {
        // the app's start may have shown its app-open ad: the user closes it
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            shown.dismiss();
        }
        ActivityController<AppCompatActivity> first = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppOpenManager appOpen = new AppOpenManager(first.get(), new AppOpenAdOnLoadListener() {
            public void onAdLoaded() {
            }

            public void onAdLoadedFailed() {
            }
        });
        // first is stopped while a second activity comes up; the second is paused, first is
        // restarted and resumed, and the second destroyed, so first is in front again after
        // another activity closed.
        first.pause().stop();
        ActivityController<AppCompatActivity> second = Robolectric.buildActivity(AppCompatActivity.class).setup();
        second.pause();
        first.restart().resume();
        second.stop().destroy();

        // The ad is fetched only after these lifecycle moves, and idling the looper runs what the
        // fetch posted before showAdIfAvailable is called.
        appOpen.fetchAd();
        shadowOf(getMainLooper()).idle();
        // The ad must show, as a dialog still showing, over the activity that is back in front.
        assertTrue(appOpen.showAdIfAvailable());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
