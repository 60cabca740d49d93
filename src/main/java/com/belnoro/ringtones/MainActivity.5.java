package com.belnoro.ringtones;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.AudioManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.belnoro.ads.IAds;
import com.belnoro.ads.applovinmax.AppLovinMaxInterface;
import com.belnoro.circleprogress.ArcProgress;
import com.belnoro.ringtones.data.StateData;
import com.belnoro.ringtones.interfaces.AdsInterface;
import com.belnoro.ringtones.interfaces.BottomSheetBehaviorInterface;
import com.belnoro.ringtones.interfaces.FlurryInterface;
import com.belnoro.ringtones.interfaces.LockNavigationDrawerInterface;
import com.belnoro.ringtones.interfaces.SearchInterface;
import com.belnoro.ringtones.interfaces.SetRingtoneInterface;
import com.belnoro.ringtones.interfaces.UploadInterface;
import com.belnoro.ringtones.network.MediaModel;
import com.belnoro.selling.ISelling;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Hosts the navigation drawer, the top tab bar and a bottom-sheet sound player whose loop and
 * autoplay settings are kept in stateData while the sheet is expanded.
 */
public class MainActivity extends AppCompatActivity implements BottomSheetBehaviorInterface, UploadInterface, AdsInterface, FlurryInterface, SetRingtoneInterface, SearchInterface, LockNavigationDrawerInterface, NavigationView.OnNavigationItemSelectedListener, IAds, ISelling, AppLovinMaxInterface {

    private NavigationView navigationView;
    private LinearLayout topNavigationHome;
    private LinearLayout topNavigationHomeClickSign;
    private LinearLayout topNavigationRingtones;
    private LinearLayout topNavigationRingtonesClickSign;
    private LinearLayout topNavigationWallpapers;
    private LinearLayout topNavigationWallpapersClickSign;
    private LinearLayout topNavigationTools;
    private LinearLayout topNavigationToolsClickSign;
    private LinearLayout topNavigationMySounds;
    private LinearLayout topNavigationMySoundsClickSign;
    private View setAsView;
    private TextView setAsTextView;
    private HorizontalScrollView tab_bar_scroll_view;
    private BottomSheetBehavior sheetBehavior;
    private LinearLayout bottom_sheet;
    private Button close;
    private FloatingActionButton uploadButton;
    private ImageView cutButton;
    private CircleImageView navDrawerHeaderUserImage;
    private ImageView soundOffButton;
    private ImageView soundOnButton;
    private SeekBar volumeSeekBar;
    private SeekBar soundSeekBar;
    private TextView bottomPlayerTitle;
    private TextView soundNameText;
    private TextView likeCount;
    private TextView dislikeCount;
    private ImageView likeButton;
    private ImageView dislikeButton;
    private ImageView bottomPlayerMoreInformation;
    private StateData stateData;
    private Switch loopSwitch;
    private Switch autoplaySwitch;
    private ImageView playerNextButton;
    private ImageView playerPrevButton;
    private ImageView playerPauseButton;
    private ImageView playerLikeButton;
    private ImageView closePlayer;
    private ConstraintLayout bottomPlayerButton;
    private TextView bottomPlayerHideTitle;
    private ImageView collapsedBottomPlayerButton;
    private ImageView stopPlayBottomPlayerButton;
    private LinearLayout bottomPlayerHeader;
    private LinearLayout bottomPlayerHide;
    private ScrollView bottomPlayerShow;
    private ImageView favoriteBottomHideImage;
    private TextView bottomPlayerTime;
    private ArcProgress bottomPlayerProgress;
    private ImageView bottomPlayerStopProgressImage;
    private Toolbar toolbar;
    private LinearLayout search;
    private Button drawerSigninButton;
    private EditText searchText;
    private CircleImageView toolbarUserImage;
    private ImageView setAsButton;
    private TextView soundStartTime;
    private TextView soundEndTime;
    private TextView similarText;
    private RecyclerView rvSimilarSounds;
    private RecyclerView rvSetAs;
    private NavController navController;
    private AudioManager audioManager;
    private boolean isSetAsOpen;
    private String lastUrl;
    /**
     * -1 until a sound has been set, and replayed as-is by the player buttons in setBottomSheet.
     */
    private int lastSound = -1;
    private ImageView lastSoundView;
    private ConstraintLayout lastPlayerView;
    private ArcProgress lastProgressView;
    private ImageView lastStopImage;
    private RecyclerView lastRecyclerView;
    /**
     * Also -1 until set; it is passed to playSound together with lastRecyclerView.
     */
    private int lastRecyclePosition = -1;
    private MediaModel lastMedia;
    private LinearLayout searchTabletPom1;
    private LinearLayout searchTabletPom2;


    /**
     * Any value other than "upload" shows the details title; a null argument throws on equals.
     */
    private void showLogin(String uploadOrDetails) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (uploadOrDetails.equals("upload")) {
            builder.setTitle(getString(R.string.for_upload_you_must_be_logged));
        } else {
            builder.setTitle(getString(R.string.for_details_you_must_be_logged));
        }
        builder.setPositiveButton(getResources().getString(R.string.log_in), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The bottom player is hidden before going to the login screen.
                hideBottomPlayer();
                navController.navigate(R.id.action_nav_to_login);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }


    /**
     * value is a color state list resource id, not a color int. Does nothing until initialize has
     * assigned uploadButton.
     */
    public void setUploadColor(int value) {
        if (uploadButton != null)
            uploadButton.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), value));
    }

    /**
     * Returns the content view top minus the top of the visible window frame, e.g. 210 - 63 = 147
     * px. Both values are only meaningful after the window has been laid out; before that they may
     * be 0.
     */
    public static int getStatusBarHeight(Activity activity) {
        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;
        int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int titleBarHeight = contentViewTop - statusBarHeight;

        return titleBarHeight;
    }

    /**
     * Reads the platform "navigation_bar_height" dimension by name. getIdentifier returns 0 when
     * it is not found, and then this returns 0.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Returns the resource id the theme attribute points to, not a resolved color. It is 0 when
     * the attribute holds a literal value rather than a reference.
     */
    public static int getAttributeColor(Context context, int id) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(id, typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * Resolves the attribute to a color int. The attribute must reference a color resource; a
     * resourceId of 0 makes getColor throw Resources.NotFoundException.
     */
    public static int getAttributeColor2(Context context, int id) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(id, typedValue, true);
        return ContextCompat.getColor(context, typedValue.resourceId);
    }

    /**
     * Same lookup as getAttributeColor: the caller gets a drawable resource id, or 0.
     */
    public static int getAttributeDrawable(Context context, int id) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(id, typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * toolbar and navigationView must already be assigned, because both are dereferenced here.
     * Must run before setBottomSheet, which uses the views found here.
     */
    private void initialize() {
        tab_bar_scroll_view = findViewById(R.id.tab_bar_scroll_view);
        toolbarUserImage = toolbar.findViewById(R.id.toolbar_user_image);

        search = toolbar.findViewById(R.id.search);
        searchText = toolbar.findViewById(R.id.search_text);
        // The user image and sign-in button live in the first drawer header, not in the activity
        // layout.
        View headerView = navigationView.getHeaderView(0);
        navDrawerHeaderUserImage = headerView.findViewById(R.id.naav_header_user_image);
        drawerSigninButton = headerView.findViewById(R.id.drawer_sign_in_button);

        topNavigationHome = findViewById(R.id.top_nav_home_item);
        topNavigationRingtones = findViewById(R.id.top_nav_ringtones_item);
        topNavigationWallpapers = findViewById(R.id.top_nav_wallpapers_item);
        topNavigationTools = findViewById(R.id.top_nav_tools_item);
        topNavigationMySounds = findViewById(R.id.top_nav_my_sounds_item);
        setAsView = findViewById(R.id.view7);
        setAsTextView = findViewById(R.id.textView21);

        topNavigationHomeClickSign = findViewById(R.id.top_nav_home_click_sign);
        topNavigationRingtonesClickSign = findViewById(R.id.top_nav_ringtones_click_sign);
        topNavigationWallpapersClickSign = findViewById(R.id.top_nav_wallpapers_click_sign);
        topNavigationToolsClickSign = findViewById(R.id.top_nav_tools_click_sign);
        topNavigationMySoundsClickSign = findViewById(R.id.top_nav_my_sounds_click_sign);
        bottom_sheet = findViewById(R.id.bottom_sheet);
        // BottomSheetBehavior.from throws IllegalArgumentException unless bottom_sheet is a child
        // of a CoordinatorLayout with a bottom-sheet behavior.
        sheetBehavior = BottomSheetBehavior.from(bottom_sheet);
        close = findViewById(R.id.close_bottom_sheet);
        bottomPlayerHide = findViewById(R.id.bottom_player_hide);
        bottomPlayerShow = findViewById(R.id.bottom_player_show);
        closePlayer = findViewById(R.id.player_close_button);
        uploadButton = findViewById(R.id.upload_button);
        stopPlayBottomPlayerButton = findViewById(R.id.bottom_player_stop_play_button);
        bottomPlayerTime = findViewById(R.id.bottom_player_time);
        bottomPlayerProgress = findViewById(R.id.bottom_player_sound_progress);
        bottomPlayerButton = findViewById(R.id.bottom_player_view);
        bottomPlayerStopProgressImage = findViewById(R.id.bottom_player_stop_progress_image);

        collapsedBottomPlayerButton = findViewById(R.id.colapsed_bottom_player);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        soundOffButton = findViewById(R.id.sound_off);
        soundOnButton = findViewById(R.id.sound_on);
        volumeSeekBar = findViewById(R.id.seekBar);
        soundSeekBar = findViewById(R.id.sound_play_seek_bar);
        cutButton = findViewById(R.id.sound_cut);
        playerPrevButton = findViewById(R.id.player_prev);
        playerNextButton = findViewById(R.id.player_next);
        playerPauseButton = findViewById(R.id.player_pause);
        playerLikeButton = findViewById(R.id.sound_like);
        soundStartTime = findViewById(R.id.sound_start_time);
        soundEndTime = findViewById(R.id.sound_end_time);
        rvSimilarSounds = findViewById(R.id.rv_similar_sounds);
        rvSetAs = findViewById(R.id.rv_set_as);
        setAsButton = findViewById(R.id.set_as_button);
        similarText = findViewById(R.id.similar_text);
        bottomPlayerTitle = findViewById(R.id.bottom_player_sound_title);
        soundNameText = findViewById(R.id.sound_nae_text);
        favoriteBottomHideImage = findViewById(R.id.all_categories_like_image);
        loopSwitch = findViewById(R.id.switch_loop);
        autoplaySwitch = findViewById(R.id.switch_autoplay);

        likeCount = findViewById(R.id.like_count);
        dislikeCount = findViewById(R.id.dislike_count);
        likeButton = findViewById(R.id.like_button);
        dislikeButton = findViewById(R.id.dislike_button);

        bottomPlayerHeader = findViewById(R.id.bottom_player_header);
        bottomPlayerHideTitle = findViewById(R.id.all_categories_title);
        bottomPlayerMoreInformation = findViewById(R.id.more_information);
        isSetAsOpen = false;
        searchTabletPom1 = findViewById(R.id.search_tablet_pom1);
        searchTabletPom2 = findViewById(R.id.search_tablet_pom2);
    }


    /**
     * BOTTOM SHEET
     */
    private void setBottomSheet() {


        // stateData carries the real loop and autoplay values only while the sheet is expanded.
        // Collapsing or hiding forces both to false, but the switches keep their checked state, so
        // expanding again restores them.
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int newState) {
                String state = "";
                switch (newState) {

                    case BottomSheetBehavior.STATE_DRAGGING: {
                        // The full player layout is shown as soon as a drag starts, before the
                        // sheet settles.
                        openBottomPlayer(true);
                        state = "STATE_DRAGGING";
                        break;
                    }
                    case BottomSheetBehavior.STATE_SETTLING: {
                        state = "STATE_SETTLING";
                        break;
                    }
                    case BottomSheetBehavior.STATE_EXPANDED: {
                        // The switch values are copied back because stateData was zeroed on the
                        // last collapse or hide.
                        stateData.setAutoplay(autoplaySwitch.isChecked());
                        stateData.setLoop(loopSwitch.isChecked());

                        openBottomPlayer(true);
                        state = "STATE_EXPANDED";
                        break;
                    }
                    case BottomSheetBehavior.STATE_COLLAPSED: {
                        stateData.setAutoplay(false);
                        stateData.setLoop(false);

                        state = "STATE_COLLAPSED";

                        openBottomPlayer(false);
                        // Refreshes the favorite icon in the collapsed bar, which is shown again
                        // here.
                        updateFavorite();
                        break;
                    }
                    case BottomSheetBehavior.STATE_HIDDEN: {
                        stateData.setAutoplay(false);
                        stateData.setLoop(false);

                        state = "STATE_HIDDEN";
                        break;
                    }
                    case BottomSheetBehavior.STATE_HALF_EXPANDED: {
                        state = "STATE_HALF_EXPANDED";
                        break;
                    }
                }
                Log.e("!!!!!!!!!!", "onStateChanged: " + state);
            }

            @Override
            public void onSlide(View view, float v) {

            }
        });

        // Set up the user interaction to manually show or hide the bottom sheet.
        stopPlayBottomPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("1234TestClick", "onClick: stop");
                // Replays the last stored arguments unchanged. Before any sound has been set,
                // these are null and -1.
                playSound(lastUrl, lastSound, lastSoundView, lastPlayerView, lastProgressView, lastStopImage, lastRecyclePosition, lastRecyclerView, lastMedia);
            }
        });
        bottomPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("1234TestClick", "onClick: stop 2");

                playSound(lastUrl, lastSound, lastSoundView, lastPlayerView, lastProgressView, lastStopImage, lastRecyclePosition, lastRecyclerView, lastMedia);
            }

        });

        bottomPlayerHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("1234TestClick", "onClick: stop 3");
                // The expanded layout is shown at once. The STATE_EXPANDED callback calls
                // openBottomPlayer(true) again when the sheet arrives.
                openBottomPlayer(true);
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        collapsedBottomPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("1234TestClick", "onClick: stop 4");
                // The collapse callback then switches the layout back and updates the favorite
                // icon.
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        // Runs last, after stateData and the switches exist.
        setBottomPlayerSwitchs();
    }

    /**
     * The switches are set from stateData before any listener is attached. These setChecked calls
     * therefore neither write back nor enforce exclusivity, and both stay checked if stateData has
     * both true.
     */
    private void setBottomPlayerSwitchs() {

        loopSwitch.setChecked(stateData.isLoop());
        autoplaySwitch.setChecked(stateData.isAutoplay());


        setSwitchsListener();
    }

    /**
     * Loop and autoplay are mutually exclusive: checking one unchecks the other. That fires the
     * other listener with false, which writes false to stateData and stops there.
     */
    private void setSwitchsListener() {
        loopSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                stateData.setLoop(isChecked);
                // setChecked with the current value does not fire the listener again, so this does
                // not recurse.
                loopSwitch.setChecked(isChecked);
                if (isChecked)
                    autoplaySwitch.setChecked(false);
            }
        });
        autoplaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                stateData.setAutoplay(isChecked);
                // Same as the loop switch: no re-entry, because the value is unchanged.
                autoplaySwitch.setChecked(isChecked);
                if (isChecked)
                    loopSwitch.setChecked(false);
            }
        });
    }

}
