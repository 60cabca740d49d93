/*
 * Settings screen where the user picks one of three themes, either through a seek bar or through
 * three switches. onCreateView first runs initializeFragment, which fills the fields every later
 * step uses; it then colours the status bar and toolbar, hides the activity's top navigation and
 * locks the drawer. A theme choice is saved in StateData as a style id, and the activity is
 * recreated. Positions 0, 1 and 2 map to LightTheme, BlueTheme and DarkTheme, in both directions.
 * The activity must implement AdsInterface, which is called during theme changes and when the view
 * is destroyed.
 */
package com.belnoro.ringtones.ui.settings;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.data.StateData;
import com.belnoro.ringtones.interfaces.AdsInterface;
import com.belnoro.ringtones.ui.home.RingtonesViewModel;
import com.belnoro.ringtones.utils.BaseFragment;
import com.belnoro.ringtones.utils.MediaPlayerSingleton;

public class SettingsFragment extends BaseFragment {

    private RingtonesViewModel mViewModel;
    private NavController navController;
    private Switch normalTheme;
    private Switch blueTheme;
    private Switch greyTheme;
    private LinearLayout topNavigation;
    private SeekBar themeSwitch;
    /**
     * Starts at -2000 so that the first switch toggle always passes the 1500 ms check, since the
     * current time in milliseconds is never below 0.
     */
    private long lastTime = -2000;
    private boolean recreate = false;
    private AdsInterface adsInterface;
    private StateData stateData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        // Scoped to the activity, so this instance is shared with other fragments of the same
        // activity.
        mViewModel = ViewModelProviders.of(getActivity()).get(RingtonesViewModel.class);

        initializeFragment(v);
        MainActivity.setStatusBarColor(getActivity(), MainActivity.getAttributeColor(getContext(),R.attr.settingsColor));
        MainActivity.setToolbarElementsColor(getActivity(),MainActivity.getAttributeColor(getContext(),R.attr.toolbarElementsColor));
        hideUploadButton();
        setActionBar();
        setTopNavigation();
        setChangeTheme();

        // Lock drawer
        lockDrawer();
        setFlurryEvent(null, "settings");

        return v;
    }

    private void setEnable() {
        normalTheme.setClickable(false);
        blueTheme.setClickable(false);
        greyTheme.setClickable(false);
    }

    private void initializeFragment(View v) {
        stateData = new StateData(getContext());
        navController = NavHostFragment.findNavController(this);
        // Looked up in the activity's layout, not this fragment's view, so it can be null;
        // setTopNavigation checks for that.
        topNavigation = (LinearLayout) getActivity().findViewById(R.id.top_navigation);
        themeSwitch = (SeekBar) v.findViewById(R.id.theme_switch_settings);
        normalTheme = (Switch) v.findViewById(R.id.switch_normal_theme);
        blueTheme = (Switch) v.findViewById(R.id.switch_blue_theme);
        greyTheme = (Switch) v.findViewById(R.id.switch_grey_theme);
    }

    @Override
    public void onAttach(Activity context){
        super.onAttach(context);

        try {
            // The attaching activity must implement AdsInterface; otherwise attaching throws
            // ClassCastException.
            adsInterface = (AdsInterface) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BottomSheetBehaviorInterface");
        }
    }

    private void setActionBar() {
        // Shows the support action bar, colours the toolbar with settingsColor, hides its search
        // bar, and sets a title and back arrow tinted with text_color. If any step throws, the
        // error is logged and the same steps are retried once after 200 ms on the main thread; a
        // failure in the retry is silently ignored.
        try {
            ((AppCompatActivity)getActivity()).getSupportActionBar().show();
            Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setBackgroundColor(getResources().getColor(MainActivity.getAttributeColor(getContext(),R.attr.settingsColor)));
                LinearLayout sb = (LinearLayout) toolbar.findViewById(R.id.search_bar);
                sb.setVisibility(View.GONE);
                ActionBar mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
                if (mActionBar != null) {
                    //Change Title
                    Spannable text = new SpannableString(getResources().getString(R.string.settings));
                    // The span runs from 0 to the full length, so the whole title takes the text
                    // colour.
                    text.setSpan(new ForegroundColorSpan(getResources().getColor(MainActivity.getAttributeColor(getContext(),R.attr.text_color))), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    mActionBar.setTitle(text);
                    mActionBar.setDisplayShowTitleEnabled(true);

                    //Back Arrow
                    mActionBar.setDisplayHomeAsUpEnabled(true);
                    final Drawable upArrow = ContextCompat.getDrawable(getActivity(), R.drawable.abc_ic_ab_back_material);
                    upArrow.setColorFilter(ContextCompat.getColor(getActivity(), MainActivity.getAttributeColor(getContext(),R.attr.text_color)), PorterDuff.Mode.SRC_ATOP);
                    mActionBar.setHomeAsUpIndicator(upArrow);
                }
            }
        } catch (Throwable e) {
            Log.e("setActionBar", "Error: " + e);
            try {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                        ((AppCompatActivity)getActivity()).getSupportActionBar().show();
                        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
                        if (toolbar != null) {
                            toolbar.setBackgroundColor(getResources().getColor(MainActivity.getAttributeColor(getContext(),R.attr.settingsColor)));
                            LinearLayout sb = (LinearLayout) toolbar.findViewById(R.id.search_bar);
                            sb.setVisibility(View.GONE);
                            ActionBar mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
                            if (mActionBar != null) {
                                //Change Title
                                Spannable text = new SpannableString(getResources().getString(R.string.settings));
                                text.setSpan(new ForegroundColorSpan(getResources().getColor(MainActivity.getAttributeColor(getContext(),R.attr.text_color))), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                mActionBar.setTitle(text);
                                mActionBar.setDisplayShowTitleEnabled(true);

                                //Back Arrow
                                mActionBar.setDisplayHomeAsUpEnabled(true);
                                final Drawable upArrow = ContextCompat.getDrawable(getActivity(), R.drawable.abc_ic_ab_back_material);
                                upArrow.setColorFilter(ContextCompat.getColor(getActivity(), MainActivity.getAttributeColor(getContext(),R.attr.text_color)), PorterDuff.Mode.SRC_ATOP);
                                mActionBar.setHomeAsUpIndicator(upArrow);
                            }
                        }
                        } catch (Throwable ignored) { }
                    }
                }, 200);
            } catch (Throwable ignored) { }
        }

    }

    private void setChangeTheme() {
        // The stored position is set before the listener is attached, so this initial setProgress
        // does not trigger changeTheme.
        themeSwitch.setProgress(getThemePosition());
        themeSwitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int progress = 0;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                // fromUser is ignored, so every progress change, whether from the user or from
                // code, applies that theme and recreates the activity.
                progress = progresValue;
                changeTheme(progress);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Runs before the switch listeners are attached, so checking the stored theme's switch
        // does not fire changeTheme.
        setThemeSwitch(getThemePosition());

        normalTheme.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // A toggle, on or off, applies this switch's theme only if more than 1500 ms have
            // passed since the last accepted toggle; otherwise the switch is flipped back. For
            // example, with the last accept at 10 000 ms, a toggle at 11 000 is reverted (10 000 <
            // 9 500 is false), while one at 12 000 is applied (10 000 < 10 500).
            if (lastTime < System.currentTimeMillis() - 1500) {
                changeTheme(0);
                lastTime = System.currentTimeMillis();
            } else {
                normalTheme.setChecked(!isChecked);
            }
        });

        blueTheme.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (lastTime < System.currentTimeMillis() - 1500) {
                changeTheme(1);
                lastTime = System.currentTimeMillis();
            } else {
                blueTheme.setChecked(!isChecked);
            }
        });

        greyTheme.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (lastTime < System.currentTimeMillis() - 1500) {
                changeTheme(2);
                lastTime = System.currentTimeMillis();
            } else {
                greyTheme.setChecked(!isChecked);
            }
        });
    }

    private void setThemeSwitch(int position) {
        // All three switches are cleared first so that at most one is left checked.
        normalTheme.setChecked(false);
        blueTheme.setChecked(false);
        greyTheme.setChecked(false);

        // Uses the stored theme position rather than the argument; since getThemePosition returns
        // only 0, 1 or 2, exactly one switch ends up checked.
        switch (getThemePosition()) {
            case 0:
                normalTheme.setChecked(true);
                break;
            case 1:
                blueTheme.setChecked(true);
                break;
            case 2:
                greyTheme.setChecked(true);
                break;
        }
    }

    /**
     * Turns off loop and autoplay, deletes the shared media player and calls clearPl. It then
     * saves the new style id and recreates the activity. After that it repeats the clears, sets
     * MainActivity.isRecreate and navigates with action_nav_settings.
     */
    private void changeTheme(int position) {
        stateData.setLoop(false);
        stateData.setAutoplay(false);
        // The activity is read once into a local, so recreate is called on the activity this
        // fragment had when the change began.
        Activity a = getActivity();
        MediaPlayerSingleton.deleteInstance();
        adsInterface.clearPl();
        // The position is stored as a style id; getThemePosition turns it back into a position.
        stateData.setTheme(getThemeId(position));
        a.recreate();
        adsInterface.clearPl();
        stateData.setLoop(false);
        stateData.setAutoplay(false);
        MainActivity.isRecreate = true;
        navController.navigate(R.id.action_nav_settings);
    }

    /**
     * Position 0 maps to LightTheme, 1 to BlueTheme and 2 to DarkTheme; any other position falls
     * back to LightTheme.
     */
    private int getThemeId(int position) {
        switch (position) {
            case 0:
                return R.style.LightTheme;
            case 1:
                return R.style.BlueTheme;
            case 2:
                return R.style.DarkTheme;
        }
        return R.style.LightTheme;
    }

    private int getThemePosition() {
        // Any stored id other than the three theme styles reads as position 0, so the seek bar and
        // switches always get a value from 0 to 2.
        int style = stateData.getTheme();
        if (style == R.style.LightTheme) {
            return 0;
        } else if (style == R.style.BlueTheme) {
            return 1;
        } else if (style == R.style.DarkTheme) {
            return 2;
        }
        return 0;
    }

    private void setTopNavigation() {
        // Hidden only if the activity's layout contains it.
        if (topNavigation != null) {
            topNavigation.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each time the settings view is torn down, the activity is told to start its interstitial
        // timer through AdsInterface.
        adsInterface.showInterstitialTimer();
    }
}
