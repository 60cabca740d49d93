package com.belnoro.ringtones;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.belnoro.ads.IAds;
import com.belnoro.ads.applovinmax.AppLovinMaxInterface;
import com.belnoro.ringtones.data.StateData;
import com.belnoro.ringtones.interfaces.AdsInterface;
import com.belnoro.ringtones.interfaces.BottomSheetBehaviorInterface;
import com.belnoro.ringtones.interfaces.FlurryInterface;
import com.belnoro.ringtones.interfaces.LockNavigationDrawerInterface;
import com.belnoro.ringtones.interfaces.SearchInterface;
import com.belnoro.ringtones.interfaces.SetRingtoneInterface;
import com.belnoro.ringtones.interfaces.UploadInterface;
import com.belnoro.ringtones.network.MediaModel;
import com.belnoro.ringtones.ui.home.RingtonesViewModel;
import com.belnoro.ringtones.utils.MediaPlayerSingleton;
import com.belnoro.selling.ISelling;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Hosts the navigation drawer, the scrollable top tab bar and the bottom-sheet sound player. The
 * player has a collapsed row (bottomPlayerHide) and an expanded view (bottomPlayerShow).
 */
public class MainActivity extends AppCompatActivity
        implements BottomSheetBehaviorInterface, UploadInterface, AdsInterface,
        FlurryInterface, SetRingtoneInterface, SearchInterface, LockNavigationDrawerInterface, NavigationView.OnNavigationItemSelectedListener, IAds, ISelling, AppLovinMaxInterface {

    private CircleImageView toolbarUserImage, navDrawerHeaderUserImage;
    private AppBarConfiguration mAppBarConfiguration;
    private NavController navController;
    private RingtonesViewModel viewModel;
    private ActionBar actionBar;

    private Handler handlerSeekSound, bottomPlayerHandler;
    private Runnable runnableSeekSound;
    private SeekBar soundSeekBar;
    private TextView soundStartTime;
    private TextView soundEndTime;
    private LinearLayout bottom_sheet;
    private ScrollView bottomPlayerShow;
    private LinearLayout bottomPlayerHide;
    private FloatingActionButton uploadButton;
    private ImageView closePlayer;
    private HorizontalScrollView tab_bar_scroll_view;
    private LinearLayout topNavigationHome, topNavigationHomeClickSign;
    private LinearLayout topNavigationRingtones, topNavigationRingtonesClickSign;
    private LinearLayout topNavigationWallpapers, topNavigationWallpapersClickSign;
    private LinearLayout topNavigationTools, topNavigationToolsClickSign;
    private LinearLayout topNavigationMySounds, topNavigationMySoundsClickSign;
    private EditText searchText;
    private BottomSheetBehavior sheetBehavior;
    private ImageView lastSoundView;
    private ImageView playerPauseButton;
    private DrawerLayout drawer;
    private Button drawerSigninButton;
    private MediaModel currentPlayerSound;
    private StateData stateData;

    private boolean showPremiumDialog = false;
    private boolean pause = true, end = false;

    private int currentTabSelected = -1;

    @Override
    public void showBottomPlayer() {

        // The upload button is raised to 96 dp so it sits above the 80 dp peek of the player
        // sheet. At density 2.0 that is 192 px over a 160 px peek.
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams)uploadButton.getLayoutParams();
        params.setMargins(0,0, (int)pxFromDp(this,16), (int)pxFromDp(this,96));
        uploadButton.requestLayout();

        sheetBehavior.setPeekHeight((int)pxFromDp(this,80));


    }

    @Override
    public void showFullBottomPlayer() {

        openBottomPlayer(true);
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

    }

    @Override
    public void hideBottomPlayer() {

        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams)uploadButton.getLayoutParams();
        // With the sheet hidden (peek 0), the button goes back to the plain 16 dp margin.
        params.setMargins(0,0, (int)pxFromDp(this,16), (int)pxFromDp(this,16));
        uploadButton.requestLayout();

        sheetBehavior.setPeekHeight(0);

    }

    /**
     * Converts dp to px using the screen density. For example, 16 dp at density 3.0 is 48 px.
     * Callers truncate the result with an int cast.
     */
    public float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    private void setAudioProgress(){

        handlerSeekSound = new Handler();

        runnableSeekSound = new Runnable() {

            @Override
            public void run() {

                if (MediaPlayerSingleton.getInstance().getPlayer() != null) {

                    if (MediaPlayerSingleton.getInstance().getPlayer().getCurrentPosition()
                            >= MediaPlayerSingleton.getInstance().getPlayer().getDuration()) {

                        // Autoplay is checked before loop, so with both enabled the next sound
                        // plays instead of repeating this one.
                        if(stateData.isAutoplay()) {

                            bottomPlayerHandler.removeCallbacksAndMessages(null);
                            playNextSong();
                            pausePlay();

                        }
                        else if (stateData.isLoop()) {

                            bottomPlayerHandler.removeCallbacksAndMessages(null);
                            // Both flags are set before pausePlay() is called, the same as in the
                            // null-player branch below.
                            pause = false;
                            end = true;

                            pausePlay();

                        } else {

                            // With neither autoplay nor loop, playback is left ended and the
                            // button shows the play icon again.
                            pause = false;
                            end = true;

                            playerPauseButton.setImageResource(getAttributeDrawable(
                                    MainActivity.this,
                                    R.attr.player_play));

                        }

                    } else {

                        // Shows progress as a percentage. Multiplying by 100L does the math in
                        // long so position * 100 cannot overflow int. For example, 30000 ms of
                        // 120000 ms gives 25.
                        soundSeekBar.setProgress((int) (MediaPlayerSingleton.getInstance()
                                .getPlayer().getCurrentPosition() * 100L
                                / MediaPlayerSingleton.getInstance()
                                .getPlayer().getDuration()));

                        soundStartTime.setText(getStringFromLong(
                                MediaPlayerSingleton.getInstance().getPlayer()
                                        .getCurrentPosition()));
                        // Re-posting only in this branch means polling every 100 ms lasts only
                        // while playback has not reached the end. Both end branches let the loop
                        // stop.
                        handlerSeekSound.postDelayed(runnableSeekSound, 100);

                    }

                } else {

                    // Reached when the player is gone. Pending ticks are dropped before the same
                    // end-of-sound handling as above runs.
                    handlerSeekSound.removeCallbacksAndMessages(null);

                    if(stateData.isAutoplay()) {

                        bottomPlayerHandler.removeCallbacksAndMessages(null);
                        playNextSong();
                        pausePlay();

                    }
                    else if (stateData.isLoop()) {

                        bottomPlayerHandler.removeCallbacksAndMessages(null);
                        pause = false;
                        end = true;

                        pausePlay();

                    } else {

                        pause = false;
                        end = true;

                        playerPauseButton.setImageResource(getAttributeDrawable(MainActivity.this,
                                R.attr.player_play));

                    }

                }

            }

        };

        handlerSeekSound.postDelayed(runnableSeekSound, 0);

    }

    private void openBottomPlayer(boolean isFull) {

        if (isFull) {

            // Premium gate. Media type "pa" (case-insensitive) that is neither purchased (looked
            // up by id as a string) nor covered by a subscription goes through the premium dialog
            // instead of expanding.
            if (currentPlayerSound != null &&
                    currentPlayerSound.getMedia_type().toLowerCase().equals("pa") &&
                    !stateData.isPurshased(currentPlayerSound.getId() + "") &&
                    !viewModel.getSubscribed().getValue()
            ) {

                // showPremiumDialog makes the dialog open only once. Later gated calls hide every
                // part of the player instead.
                if (!showPremiumDialog) {

                    try{

                        // The position is read before closePlayer() and deletePlayer() tear the
                        // player down, so the dialog can be handed the point where listening
                        // stopped.
                        final long currentPosition = MediaPlayerSingleton.getInstance().getPlayer()
                                .getContentPosition();

                        Log.e("openBottomTest123", "openBottomPlayer");

                        showPremiumDialog = true;
                        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        closePlayer(true);

                        deletePlayer();

                        hideBottomPlayer();
                        bottom_sheet.setVisibility(View.GONE);
                        bottomPlayerShow.setVisibility(View.GONE);
                        bottomPlayerHide.setVisibility(View.VISIBLE);

                        openPremiumDialog(currentPlayerSound, lastSoundView, true, currentPosition);

                    }
                    catch (Exception exception) {
                    }

                }
                else {

                    bottom_sheet.setVisibility(View.GONE);
                    bottomPlayerShow.setVisibility(View.GONE);
                    bottomPlayerHide.setVisibility(View.GONE);

                }

            } else {

                bottom_sheet.setVisibility(View.VISIBLE);
                bottomPlayerShow.setVisibility(View.VISIBLE);
                bottomPlayerHide.setVisibility(View.GONE);

            }

        } else {

            // A non-full open shows only the collapsed row.
            bottom_sheet.setVisibility(View.VISIBLE);
            bottomPlayerShow.setVisibility(View.GONE);
            bottomPlayerHide.setVisibility(View.VISIBLE);

        }

    }

    private void clearSoundTime() {

        // Both labels are reset to a zero mm:ss display.
        soundStartTime.setText("00:00");
        soundEndTime.setText("00:00");

    }

    private void share() {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // FLAG_ACTIVITY_NEW_DOCUMENT opens the share flow as its own document task in recents.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        intent.putExtra(Intent.EXTRA_SUBJECT, "Title Of The Post");
        String sAux = "https://play.google.com/store/apps/details?id=";

        // The store link is built from the running package name, so each build variant shares its
        // own listing.
        sAux = sAux + getApplicationContext().getPackageName();

        intent.putExtra(Intent.EXTRA_TEXT, sAux);
        startActivity(Intent.createChooser(intent, "Share link!"));

    }

    private void setUserImage(CircleImageView userImageView) {

        // The avatar is loaded only for a logged-in user with a non-empty image name. Otherwise
        // the view keeps whatever it already shows.
        if (stateData.isLogin() && !stateData.getUserImage().equals("")) {

            String url = "https://images.example/srv/users/" + stateData.getUserImage();

            Log.e("userImage!!!", "setUserImage: " + url);

            Picasso.get().load(url).into(userImageView, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception exception) {

                }
            });

        }

    }

    private void setNavigationDrawMainItems() {

        navDrawerHeaderUserImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (stateData.isLogin()) {

                    navController.navigate(R.id.action_nav_user_information);

                } else {

                    showLogin("details");

                }

                drawer.closeDrawers();

            }

        });

        // The button label and header image are set once here. The click handler below updates
        // them again on logout.
        if (stateData.isLogin()) {

            drawerSigninButton.setText(getResources().getString(R.string.log_out));
            setUserImage(navDrawerHeaderUserImage);

        }

        else {

            drawerSigninButton.setText(getResources().getString(R.string.log_in));
            navDrawerHeaderUserImage.setImageResource(
                    getAttributeDrawable(this, R.attr.userEmptyImage));

        }

        drawerSigninButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (stateData.isLogin()) {

                    // Logging out clears the login flag and resets both avatars to their
                    // placeholder attributes. Both branches end on the login screen with the
                    // player hidden and the drawer closed.
                    stateData.setLogin(false);

                    drawerSigninButton.setText("Sign in");
                    navController.navigate(R.id.action_nav_to_login);
                    hideBottomPlayer();
                    drawer.closeDrawers();

                    toolbarUserImage.setImageResource(
                            getAttributeDrawable(MainActivity.this, R.attr.toolbarAvatar));

                    navDrawerHeaderUserImage.setImageResource(
                            getAttributeDrawable(MainActivity.this, R.attr.userEmptyImage));

                }

                else {

                    setUserImage(navDrawerHeaderUserImage);
                    navController.navigate(R.id.action_nav_to_login);
                    hideBottomPlayer();
                    drawer.closeDrawers();

                }

            }

        });

    }

    private void setToolbarUserImage() {

        toolbarUserImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (stateData.isLogin()) {

                    navController.navigate(R.id.action_nav_user_information);

                }

                else {

                    showLogin("details");

                }

            }

        });

    }

    private void setSearch() {

        searchText.addTextChangedListener(textWatcher);

    }

    /**
     * The activity's layout must contain R.id.top_navigation, since the result is used without a
     * null check.
     */
    public static void hideTopNavigation(Activity activity) {

        LinearLayout topNavigation = activity.findViewById(R.id.top_navigation);

        topNavigation.setVisibility(View.GONE);

    }

    private void setTopNavigation() {

        topNavigationHome.setOnClickListener(getTopNavigationClickListener(R.id.action_nav_to_home));
        topNavigationRingtones.setOnClickListener(getTopNavigationClickListener(R.id.action_nav_to_ringtones));
        topNavigationWallpapers.setOnClickListener(getTopNavigationClickListener(R.id.nav_wallpapers));
        topNavigationTools.setOnClickListener(getTopNavigationClickListener(R.id.action_nav_to_tools));
        topNavigationMySounds.setOnClickListener(getTopNavigationClickListener(R.id.action_nav_to_my_sounds));

    }

    private View.OnClickListener getTopNavigationClickListener(final int id) {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Bundle args = new Bundle();

                // currentTabSelected uses 0, 1, 2, 3 and 5. It starts at -1, so the first tap on
                // any tab always navigates. A repeat tap returns early and skips
                // setFragmentPositionSign too.
                if (id == R.id.action_nav_to_home){

                    // ignore taps on the tab that is already selected
                    if (currentTabSelected == 0)
                        return;

                    currentTabSelected = 0;

                    navController.navigate(id);
                    tab_bar_scroll_view.smoothScrollTo(0, 0);

                }

                else if (id == R.id.action_nav_to_ringtones) {

                    if (currentTabSelected == 1)
                        return;

                    currentTabSelected = 1;

                    // Every tab except home passes "fr" = 10 to its destination.
                    args.putInt("fr", 10);
                    navController.navigate(id, args);
                    tab_bar_scroll_view.smoothScrollTo(0, 0);

                }

                else if (id == R.id.nav_wallpapers) {

                    if (currentTabSelected == 2)
                        return;

                    currentTabSelected = 2;

                    args.putInt("fr", 10);
                    navController.navigate(id, args);
                    // Each tab scrolls the bar to a fixed offset: wallpapers 100 dp, my sounds 200
                    // dp, tools 300 dp, and home and ringtones back to 0.
                    tab_bar_scroll_view.smoothScrollTo(dpToPx(100, MainActivity.this), 0);

                }

                else if (id == R.id.action_nav_to_tools) {

                    if (currentTabSelected == 3)
                        return;

                    currentTabSelected = 3;

                    args.putInt("fr", 10);
                    navController.navigate(id, args);
                    tab_bar_scroll_view.smoothScrollTo(dpToPx(300, MainActivity.this), 0);

                }

                else if (id == R.id.action_nav_to_my_sounds) {

                    if (currentTabSelected == 5)
                        return;
                    currentTabSelected = 5;

                    args.putInt("fr", 10);
                    navController.navigate(id, args);
                    tab_bar_scroll_view.smoothScrollTo(dpToPx(200, MainActivity.this), 0);

                }

                setFragmentPositionSign(id);

            }

        };

    }

    private void setFragmentPositionSign(int id) {

        View allClickViews[] = new View[] {

                topNavigationHomeClickSign,
                topNavigationRingtonesClickSign,
                topNavigationWallpapersClickSign,
                topNavigationToolsClickSign,
                topNavigationMySoundsClickSign

        };

        // All markers are cleared first, so exactly one tab is highlighted, or none if id matches
        // no tab.
        for (int i = 0; i < allClickViews.length; i++)
            allClickViews[i].setBackgroundColor(Color.TRANSPARENT);

        int color = getAttributeColor(this, R.attr.topNavigationSelectedSign);

        if (id == (R.id.action_nav_to_home))
            topNavigationHomeClickSign.setBackgroundColor(color);

        else if (id == (R.id.action_nav_to_ringtones))
            topNavigationRingtonesClickSign.setBackgroundColor(color);

        else if (id == (R.id.nav_wallpapers))
            topNavigationWallpapersClickSign.setBackgroundColor(color);

        else if (id == (R.id.action_nav_to_tools))
            topNavigationToolsClickSign.setBackgroundColor(color);

        else if (id == (R.id.action_nav_to_my_sounds))
            topNavigationMySoundsClickSign.setBackgroundColor(color);

    }

    @Override
    public boolean onSupportNavigateUp() {

        NavController navController = Navigation.findNavController(this,
                R.id.nav_host_fragment);

        // Falls back to the default up behaviour when the navigation graph cannot handle the up
        // action.
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();

    }

    private void setStatusBar() {

        Window window = getWindow();

        Drawable background = getResources().getDrawable(R.drawable.light_background);
        // This flag is required for the window to draw the system bar backgrounds itself, which
        // the background drawable relies on.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setBackgroundDrawable(background);

        // ARGB with alpha 0x20 (32 of 255, about 12.5 %), a faint dark tint over the status bar.
        drawer.setStatusBarBackgroundColor(Color.parseColor("#20111111"));

    }

    /**
     * Despite its name, color must be a drawable resource id; it is passed to getDrawable().
     */
    public static void setStatusBarColor(Activity activity, int color) {

        Window window = activity.getWindow();

        Drawable background = activity.getResources().getDrawable(color);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setBackgroundDrawable(background);

    }

    /**
     * color is a color resource id. Nothing happens when the activity has no toolbar.
     */
    public static void setToolbarElementsColor(Activity activity, int color) {

        Toolbar toolbar = activity.findViewById(R.id.toolbar);

        if (toolbar != null) {

            toolbar.getNavigationIcon().setColorFilter(
                    ContextCompat.getColor(activity, color), PorterDuff.Mode.SRC_ATOP);
            toolbar.setTitleTextColor(activity.getResources().getColor(color));

        }

    }

    private void hideActionBar() {

        // getSupportActionBar() may return null, for example when no action bar is set, hence the
        // check.
        actionBar = getSupportActionBar();

        if (actionBar != null) {

            actionBar.hide();
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setElevation(0);

        }

    }

    private void setEndTime(long duration) {

        soundEndTime.setText(getStringFromLong(duration));

    }

}
