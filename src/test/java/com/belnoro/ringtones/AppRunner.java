package com.belnoro.ringtones;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import com.belnoro.ringtones.data.StateData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Runs the app as the tests of its screens do: MainActivity, started against the stand-in server. */
public final class AppRunner {

    private AppRunner() {
    }

    public static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Starts the app with that user signed in, as a known account's sign-in leaves it. */
    public static MainActivity startSignedIn(String userId, String image) {
        StateData state = new StateData(RuntimeEnvironment.getApplication());
        state.setUserId(userId);
        state.setUserImage(image);
        state.setLogin(true);
        return AppRunner.start();
    }

    /** Starts the app with that Google account (if any) on the device and opens the drawer's Log in. */
    public static MainActivity openLogin(String googleAccount) {
        if (googleAccount != null) {
            shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(googleAccount, "com.google"));
        }
        MainActivity activity = start();
        activity.findViewById(R.id.drawer_sign_in_button).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    public static NavController nav(Activity activity) {
        return Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    public static int destination(Activity activity) {
        return nav(activity).getCurrentDestination().getId();
    }

    public static Fragment screen(FragmentActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Runs the main looper, 50 ms of its clock at a time, until the check holds: the server, the
     * database and the player answer on other threads. Fails after 10 s.
     */
    public static void waitFor(BooleanSupplier check) {
        long end = System.currentTimeMillis() + 10_000;
        while (!check.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app never got there");
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Checks a control as a user finds it before a tap: brought on screen by the scrolls around it,
     * shown whole there with a size. Returns it.
     */
    public static <V extends View> V shown(V control) {
        control.requestRectangleOnScreen(new Rect(0, 0, control.getWidth(), control.getHeight()), true);
        ShadowLooper.idleMainLooper();
        Rect seen = new Rect();
        if (!control.isShown() || control.getWidth() == 0 || control.getHeight() == 0 || !control.getGlobalVisibleRect(seen)
                || seen.width() != control.getWidth() || seen.height() != control.getHeight()) {
            throw new AssertionError("not shown whole: " + control + " seen at " + seen);
        }
        return control;
    }

    /** The texts that a view and its descendants show. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Taps the item of the popup menu that is showing. */
    public static void chooseMenuItem(int itemId) {
        ShadowLooper.idleMainLooper();
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            ListView menu = listIn(window);
            for (int i = 0; menu != null && i < menu.getAdapter().getCount(); i++) {
                if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                    menu.performItemClick(null, i, 0);
                    ShadowLooper.idleMainLooper();
                    return;
                }
            }
        }
        throw new AssertionError("no popup menu with that item");
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
