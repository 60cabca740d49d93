/*
 * Runs the app's single screen. It hosts the navigation graph, the drawer, the top tab bar and a
 * bottom-sheet sound player, plus the flows that download a sound and make it the device ringtone,
 * notification, alarm or a contact's ringtone. Fragments call in through the implemented
 * interfaces, mostly playSound, which swaps row icons, starts MediaPlayerSingleton and records the
 * row in the last* fields so the next call can undo it. After the player reports ready, a 50 ms
 * loop drives row and collapsed progress and a 100 ms loop drives the seek bar and the
 * end-of-sound choice. The flags pause, end and the three source flags decide whether a tap
 * pauses, resumes or reloads, and which path or URL is built.
 */
package com.belnoro.ringtones;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.credentials.CredentialManager;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import androidx.recyclerview.widget.RecyclerView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.exoplayer2.Player;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.belnoro.ads.AdManager;
import com.belnoro.ads.IAds;
import com.belnoro.ads.InnerRecevier;
import com.belnoro.ads.applovinmax.AppLovinAdManager;
import com.belnoro.ads.applovinmax.AppLovinMaxInterface;
import com.belnoro.circleprogress.ArcProgress;
import com.belnoro.ringtones.adapters.RecommendedTonesAdapter;
import com.belnoro.ringtones.adapters.SetAsAdapter;
import com.belnoro.ringtones.data.StateData;
import com.belnoro.ringtones.interfaces.AdsInterface;
import com.belnoro.ringtones.interfaces.BottomSheetBehaviorInterface;
import com.belnoro.ringtones.interfaces.FlurryInterface;
import com.belnoro.ringtones.interfaces.LockNavigationDrawerInterface;
import com.belnoro.ringtones.interfaces.SearchInterface;
import com.belnoro.ringtones.interfaces.SetRingtoneInterface;
import com.belnoro.ringtones.interfaces.UploadInterface;
import com.belnoro.ringtones.network.MediaModel;
import com.belnoro.ringtones.receivers.NetworkChangeReceiver;
import com.belnoro.ringtones.review.RateManager;
import com.belnoro.ringtones.ui.home.RingtonesViewModel;
import com.belnoro.ringtones.utils.MediaPlayerSingleton;
import com.belnoro.ringtones.utils.MyBounceInterpolator;
import com.belnoro.selling.ISelling;
import com.belnoro.selling.SellingManager;
import de.hdodenhof.circleimageview.CircleImageView;
import com.belnoro.ringtones.data.model.Favorite;
import com.belnoro.ringtones.interfaces.MyKeyEventListener;
import com.belnoro.ringtones.network.Api;
import com.belnoro.ringtones.network.RetrofitBuilder;
import com.belnoro.ringtones.receivers.NotifReceiver;
import com.ixralio.ringtonemaker.Activities.RingdroidEditActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Single host activity for the navigation graph, the bottom player sheet and the drawer. Fragments
 * reach it through the callback interfaces it implements to download sounds, set ringtones, change
 * player lists and go back.
 *
 * Hosts the navigation drawer, the scrollable top tab bar and the bottom-sheet sound player. The
 * player has a collapsed row (bottomPlayerHide) and an expanded view (bottomPlayerShow).
 *
 * Hosts the navigation drawer, the top tab bar and a bottom-sheet sound player whose loop and
 * autoplay settings are kept in stateData while the sheet is expanded.
 *
 * Hosts the shared bottom player for every list screen. The last* fields keep the row views of the
 * sound that played most recently, so the next play call can reset that row before it marks the
 * new one.
 *
 * Hosts the bottom-sheet player, its "set as" panel and the similar-sounds strip, and answers the
 * callbacks of the many interfaces it implements.
 *
 * Activity hosting the bottom-sheet player and the flows that set a sound as a contact's ringtone.
 * Playback goes through the shared MediaPlayerSingleton.
 */
public class MainActivity extends AppCompatActivity implements
        BottomSheetBehaviorInterface, UploadInterface, AdsInterface, FlurryInterface, SetRingtoneInterface, SearchInterface, LockNavigationDrawerInterface, NavigationView.OnNavigationItemSelectedListener, IAds, ISelling, AppLovinMaxInterface {

    public static String Monthly_Price = "";
    public static String Sound_Price = "";
    public static String Yearly_Price = "";
    /**
     * Built in onCreate from the top-level destinations; onSupportNavigateUp passes it to
     * NavigationUI, so these destinations show the drawer toggle instead of an up arrow.
     */
    private AppBarConfiguration mAppBarConfiguration;
    private RecyclerView rvSetAs, rvSimilarSounds;
    /**
     * LiveData behind the remote similar-sounds strip. playNextSong, playPrevSong and the strip's
     * click handler read its current value, so setSimilarSounds must have set it before any of
     * them run for remote sounds.
     */
    private LiveData<List<MediaModel>> similarSoundsData;
    private BottomSheetBehavior sheetBehavior;
    private CircleImageView toolbarUserImage;
    private ConstraintLayout loading;
    private LinearLayout topNavigationHome, topNavigationHomeClickSign, topNavigationWallpapers, topNavigationWallpapersClickSign, topNavigationRingtones, topNavigationRingtonesClickSign, topNavigationTools, topNavigationToolsClickSign, topNavigationMySounds, topNavigationMySoundsClickSign;
    private SetAsAdapter setAsAdapter;
    private RecommendedTonesAdapter similarSoundsAdapter;
    /**
     * isFavorite is the heart shown in the player, flipped by taps; persistFavorite says whether a
     * favourite row exists in the database for the current sound. updateFavorite compares the two
     * when the user leaves a sound and adds or deletes the row.
     */
    private boolean isSetAsOpen, isFavorite, persistFavorite;
    private View setAsView;
    private TextView setAsTextView, dislikeCount, likeCount, similarText;
    private ImageView setAsButton, cutButton, playerLikeButton, favoriteBottomHideImage, dislikeButton, likeButton, playerPrevButton, playerNextButton, playerPauseButton, stopPlayBottomPlayerButton, bottomPlayerStopProgressImage, collapsedBottomPlayerButton, soundOffButton, soundOnButton, bottomPlayerMoreInformation, closePlayer;
    private ArcProgress bottomPlayerProgress;
    private TextView bottomPlayerTitle, bottomPlayerTime, soundNameText, soundEndTime, soundStartTime, bottomPlayerHideTitle;
    private LinearLayout bottomPlayerHeader, bottomPlayerHide, search;
    private LinearLayout searchTabletPom1, searchTabletPom2;
    //bottom player
    private ConstraintLayout bottomPlayerButton;
    private ScrollView bottomPlayerShow;
    private Switch autoplaySwitch, loopSwitch;
    private Button drawerSigninButton, close;
    private HorizontalScrollView tab_bar_scroll_view;
    private Toolbar toolbar;
    private ActionBar actionBar;
    /**
     * Content uri of a device sound, kept from setRingtone until the contact picker returns with
     * request 20, where it is written as that contact's ringtone.
     */
    private Uri localContactSoundUri;
    private SeekBar soundSeekBar, volumeSeekBar;
    /**
     * Replaced by a new Handler in setBottomPlayerProgress each time a sound becomes ready; paths
     * that start another sound first stop its loop with removeCallbacksAndMessages(null) so two
     * loops do not update the same views.
     */
    private Handler bottomPlayerHandler;
    private Runnable bottomPlayerRunnable;

    /**
     * Progress dialog of the current download. It is dismissed on failure, when the flow moves on
     * to a contact pick, and at the end of setAsRingtone, so each exit of the download flow closes
     * it.
     */
    private ProgressDialog downloadingDialog;
    private NavigationView navigationView;
    private DrawerLayout drawer;

    private EditText searchText;
    private NavController navController;
    /**
     * Base folder set once in onCreate; the Gravity folder under it holds downloads and the
     * MyVoices and RingtoneMaker subfolders, and every sound path in this class is built from it.
     */
    String dir_path = null;

    /**
     * Set when openBottomPlayer sends a locked sound to the upgrade screen; while it is set, later
     * attempts to open the sheet only keep it hidden. back() clears it when the user leaves the
     * upgrade screen.
     */
    private boolean showPremiumDialog = false;


    private CredentialManager credentialManager;
    private FirebaseAuth mAuth;

    private CircleImageView navDrawerHeaderUserImage;

    /**
     * Path of the sound for a contact ringtone, relative to dir_path/Gravity, for example
     * MyVoices/take1.mp3; onActivityResult reads it for request 15.
     */
    private String selectContactRingtone = "";

    private LiveData<List<MediaModel>> searchData;
    public static Boolean recording;

    private FloatingActionButton uploadButton;


    /**
     * Return the statics assigned in onCreate; they are null until an activity instance has been
     * created, and activityOfApplication refers to the most recently created instance.
     */
    public static Context getContextOfApplication() {
        return contextOfApplication;
    }

    public static Activity getActivityOfApplication() {
        return activityOfApplication;
    }

    public static Activity activityOfApplication;
    public static Context contextOfApplication;

    /**
     * Registers the connectivity receiver for the CONNECTIVITY_CHANGE action. The overload that
     * takes an export flag is used from API 33 with RECEIVER_EXPORTED; earlier versions use the
     * two-argument form.
     */
    private void registerNetworkBroadcastForNougat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            registerReceiver(mNetworkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"), RECEIVER_EXPORTED);
        } else {
            registerReceiver(mNetworkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * catching it lets onDestroy call this without tracking registration.
     */
    protected void unregisterNetworkChanges() {
        try {
            unregisterReceiver(mNetworkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a fresh InnerRecevier on each call and registers it for CLOSE_SYSTEM_DIALOGS, with
     * the same API 33 split as the network receiver.
     */
    private void registerInnerReceiver() {
        innerReceiver = new InnerRecevier();
        IntentFilter iF = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            registerReceiver(innerReceiver, iF, RECEIVER_EXPORTED);
        } else {
            registerReceiver(innerReceiver, iF);
        }
    }

    /**
     * Returns when registerInnerReceiver never ran; any exception or error from unregistering is
     * swallowed so the rest of onDestroy still runs.
     */
    protected void unregisterInnerReceiver() {
        if (innerReceiver == null)
            return;
        try {
            unregisterReceiver(innerReceiver);
        } catch (Exception e) {
        } catch (Error z) {
        }
    }

    /**
     * Created with the activity, registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mNetworkReceiver = new NetworkChangeReceiver();
    private InnerRecevier innerReceiver;
    /**
     * Singletons obtained in setAds and in onCreate; their results return through the IAds,
     * AppLovinMaxInterface and ISelling methods near the end of this class.
     */
    AdManager adManager;
    AppLovinAdManager appLovinAdManager;
    // In-app purchases
    SellingManager sellingManager;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterNetworkChanges();
        unregisterInnerReceiver();
        Log.e("onDestroyTets123", "onDestroy: ");
    }

    /**
     * This is static, so every observer shares one connection flag across activity instances. It is
     * AppLovinAdManager's flag too, whose ads reload when the connection comes back.
     */
    public static MutableLiveData<Boolean> connectionFlag = AppLovinAdManager.connectionFlag;


    /**
     * Filled by setPrices, which splits the price string from the selling manager on underscores.
     */
    public static String[] rsdList;

    public MainActivity() {
    }

    public static boolean isRecreate = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // From API 30 sounds are stored under the public Ringtones folder, before that under the
        // storage root. Downloads, recordings, contact copies and the per-type copies made by
        // setAsRingtone all start from this path.
        int currentApiVersion = Build.VERSION.SDK_INT;
        if (currentApiVersion >= 30) {
            dir_path =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES) + "";
        } else {
            dir_path =  Environment.getExternalStorageDirectory().toString();
        }

        // Static handles for code that has no context of its own; activityOfApplication is
        // replaced each time a new instance is created.
        contextOfApplication = getApplicationContext();
        activityOfApplication = this;
        // StateData must exist before setTheme, and setTheme must run before setContentView so the
        // inflated views resolve this theme's attributes such as the icon and colour attributes
        // read later.
        stateData = new StateData(getApplicationContext());
        setTheme(stateData.getTheme());
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Ads are created before navigation is set up; the managers call back into this activity
        // through its IAds and AppLovinMaxInterface methods.
        setAds();
        sellingManager = SellingManager.getInstance();
        sellingManager.initSelling(this, this);


        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);

        // These destinations count as top level, so the toolbar shows no up arrow on them and
        // navigateUp does not leave them.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_home, R.id.nav_wallpapers, R.id.nav_tools, R.id.nav_ringtones, R.id.nav_ringtones_newest, R.id.nav_ringtones_categories, R.id.nav_ringtones_for_you, R.id.nav_wallpapers_categories, R.id.nav_my_sounds)
                .setDrawerLayout(drawer)
                .build();

        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
        NavigationUI.setupWithNavController(navigationView, navController);

        // Scoped to the activity, so any fragment that asks with this activity as owner gets the
        // same RingtonesViewModel, including the subscribed and purchased LiveData read throughout
        // this class.
        viewModel = ViewModelProviders.of(this).get(RingtonesViewModel.class);
        viewModel.initializeHomeViewModel(this);

        // createMainActivity finds every view and wires the listeners; it must run before
        // setSearchForTablet, which uses the spacer views it finds.
        createMainActivity();
        registerNetworkBroadcastForNougat();
        registerInnerReceiver();
        setSearchForTablet();

        // Counts this session in RateManager; custom_exit later asks it whether the review dialog
        // may be shown.
        rateManager = new RateManager(this);
        rateManager.setSessionCount();

        // Two weekly alarms are scheduled 3 s and 6 s after start. ActionDate(false) yields
        // Wednesday 19:00 and ActionDate(true) Saturday 19:00, and each uses its own request code
        // so one does not replace the other.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SetNotification(ActionDate(false),_notifID1);
            }
        }, 3000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SetNotification(ActionDate(true),_notifID2);
            }
        }, 6000);
    }

    /**
     * Both ad managers are singletons; each gets this activity as its context and as the receiver
     * of its callbacks.
     */
    private void setAds() {
        adManager = AdManager.getInstance();
        adManager.createAds(this, this);
        appLovinAdManager = AppLovinAdManager.getInstance();
        appLovinAdManager.createAppLovinAds(this, this);
    }

    /**
     * Shows the banner container only when the user is not subscribed; the value of getSubscribed
     * must already be set when this runs.
     */
    private void setBottomSheetBaner() {
        if (!viewModel.getSubscribed().getValue()){
            bottom_sheet_baner_container = findViewById(R.id.bottom_sheet_baner_container);
            bottom_sheet_baner_container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks the container up again, so it works even when setBottomSheetBaner never ran.
     */
    private void clearBottomSheetBaner() {
        bottom_sheet_baner_container = findViewById(R.id.bottom_sheet_baner_container);
        bottom_sheet_baner_container.setVisibility(View.GONE);
    }

    /**
     * Two spacer views next to the search box are shown only when isTablet measures a diagonal of
     * 6.5 inches or more.
     */
    private void setSearchForTablet() {
        if (isTablet(this)) {
            searchTabletPom1.setVisibility(View.VISIBLE);
            searchTabletPom2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * initialize must come first because every later step uses the views it finds. setBottomSheet
     * runs before setBottomPlayer, so the listeners setBottomPlayer puts on the stop button and on
     * the progress view replace the ones setBottomSheet sets.
     */
    private void createMainActivity() {
        initialize();
        setPlayerVariant();
        hideActionBar();
        setTopNavigation();
        setStatusBar();
        setToolbarUserImage();

        setNavigationDrawMainItems();
        setBottomSheet();

        setUploadButton();
        setBottomPlayer();
        // The close button only collapses the sheet; the sound keeps playing.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

            }
        });
        // An empty listener makes the sheet clickable, so taps on its blank areas are consumed
        // instead of reaching the views underneath.
        bottom_sheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // closePlayer(true) stops the sound and also hides the collapsed row by setting the peek
        // height to 0.
        closePlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("closeTest123", "onClick: close");
                MainActivity.this.closePlayer(true);
            }
        });

        setNavView();
        setSearch();
        // The run counter stops at 5, so it only tells whether fewer than five launches have
        // happened.
        if (stateData.getNumberOfRun() < 5)
            stateData.setNumberOfRun(stateData.getNumberOfRun() + 1);
    }

    /**
     * Stops both progress loops and turns autoplay and loop off in the switches and in StateData.
     * Unchecking a switch fires its listener, which already writes false; the explicit writes
     * cover switches that were already off, where setChecked fires nothing.
     */
    @Override
    public void clearPl() {
        if (handlerSeekSound != null) {
            handlerSeekSound.removeCallbacksAndMessages(null);
        }
        if (bottomPlayerHandler != null) {
            bottomPlayerHandler.removeCallbacksAndMessages(null);
        }
        autoplaySwitch.setChecked(false);
        loopSwitch.setChecked(false);
        stateData.setAutoplay(false);
        stateData.setLoop(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adManagerResume();
        Log.e("onPauseTest123", "onResume: ");
    }

    /**
     * Drives the 100 ms seek-bar loop built in setAudioProgress; removing its callbacks also
     * cancels the autoplay or loop decision that loop makes at the end of a sound.
     */
    private Handler handlerSeekSound;
    private Runnable runnableSeekSound;

    /**
     * seek is true only while the user drags the seek bar, so progress set by code does not seek.
     * pause is true while a sound plays, so the next tap pauses; end is true after the player was
     * cleared, so a resume must load the sound again.
     */
    private boolean seek = false;
    private boolean pause = true;
    private boolean end = false;
    /**
     * Index of the current sound in whichever list is active: similar, local, my-voice or my-name.
     * Next and previous move it and clamp it to the list bounds.
     */
    private int currentSimilarSongPosition = 0;

    /**
     * Selected top tab: 0 home, 1 ringtones, 2 wallpapers, 3 tools, 5 my sounds, and -1 before any
     * tab was chosen. Taps on the tab already selected are ignored.
     */
    private int currentTabSelected = -1;


    private LinearLayout bottom_sheet;
    /**
     * The last* fields hold the arguments of the most recent playSound call. closePlayer, onPause
     * and the stop buttons repeat that call with the same position and row, which playSound treats
     * as a stop.
     */
    private ConstraintLayout lastPlayerView;

    private ArcProgress lastProgressView;
    private ImageView lastSoundView;

    private MediaModel lastMedia;

    private TextView lastTimeView;
    private ImageView lastStopImage;

    private RecyclerView lastRecyclerView;
    int lastPosition;

    /**
     * -1 means nothing has played yet; playSound then skips resetting a previous row and stopping
     * a previous loop.
     */
    private int lastSound = -1;

    /**
     * Database id of the favourite row for the current sound, needed by updateFavorite to delete
     * that row when the heart is turned off.
     */
    private long lastFavoriteId;

    private int lastRecyclePosition = -1;

    /**
     * Source flags set by fragments. play, the stop buttons and the cutter test them in the order
     * local, my voice, my name, and a sound with none set is treated as remote.
     */
    boolean isLocalSound = false;
    boolean isMyVoiceSound = false;
    boolean isMyNameSound = false;

    /**
     * Address passed to the last playSound call; the local-sound branches reuse it as is when
     * repeating that call.
     */
    private String lastUrl;

    private LinearLayout bottom_sheet_baner_container;

    /**
     * Lists handed over by fragments for local, my-name and my-voice sounds; next and previous
     * step through the one whose flag is set.
     */
    private List<MediaModel> localSounds;
    private List<MediaModel> myNameSounds;
    private List<MediaModel> myVoiceSounds;

    /**
     * The sound shown in the expanded player; like, dislike, details, report, set-as and cut all
     * act on it, so it must not be null when those controls are used.
     */
    private MediaModel currentPlayerSound;
    /**
     * The *ForReplay fields copy the previous row, its address and the chosen sound when
     * playSimilarSound sends a locked sound to the upgrade screen.
     */
    RecyclerView rvForReplay;
    ConstraintLayout playerViewForReplay;
    ArcProgress progressViewForReplay;

    ImageView viewForReplay;

    ImageView stopImageForReplay;
    MediaModel mediaForReplay;
    /**
     * The sound most recently handed to the upgrade screen; getCurrentSound returns it to the
     * caller of that interface method.
     */
    MediaModel pomMedia;
    private MediaModel soundForReplay;
    String urlForReplay;
    int positionForReplay;
    int recyclePositionForReplay;
    /**
     * The running download, kept so the dialog's cancel button can cancel it.
     */
    Call<ResponseBody> downloadCall;

    private RingtonesViewModel viewModel;

    private StateData stateData;

    /**
     * Id of the sound chosen for a contact ringtone, set together with selectContactRingtone.
     */
    private long currentSoundId;
    public static final String STATE_DATA = "STATE_DATA";
    private AudioManager audioManager;

    private List<NativeAd> mNativeAds = new ArrayList<>();


    /**
     * Request codes for the notification PendingIntents; distinct codes keep the weekly alarms
     * from replacing one another.
     */
    public static int _notifID_rew = 777777;
    public static int _notifID1 = 777778;
    public static int _notifID2 = 777779;
    //Rate manager

    private RateManager rateManager;

    /**
     * Only flips the heart on both player views and isFavorite; nothing is stored until
     * updateFavorite runs when the sound changes or the sheet collapses. Both views start the same
     * animation instance.
     */
    private View.OnClickListener favoriteButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (isFavorite) {
                playerLikeButton.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.like));
                favoriteBottomHideImage.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.like));
            } else {
                playerLikeButton.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.fill_like));
                favoriteBottomHideImage.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.fill_like));
            }
            isFavorite = !isFavorite;
            Animation myAnim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.bounce2);
            MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
            myAnim.setInterpolator(interpolator);
            playerLikeButton.startAnimation(myAnim);
            favoriteBottomHideImage.startAnimation(myAnim);

        }
    };

    /**
     * Toggles between the set-as list and the similar-sounds strip.
     */
    private View.OnClickListener setAsList = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setAsOpen();
        }
    };

    /**
     * Id of the single sound being bought, set by buy_art_ime2 and read by itemBuyed when the
     * purchase code 3 returns.
     */
    private String lastSoundIdForPurchase = "";
    /**
     * Attached by setSearch and detached on its first non-empty text, so search opens once per
     * attachment; setSearchListener clears the field and attaches it again.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // First typed character opens the search screen
            if (!String.valueOf(charSequence).equals("")) {
                navController.navigate(R.id.action_nav_search);
                searchText.removeTextChangedListener(this);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Added by each play call and removed inside the ready branch, so it acts once per loaded
     * sound. The case numbers are ExoPlayer's Player states: 1 idle, 2 buffering, 3 ready, 4
     * ended.
     */
    private final Player.Listener exoPlayerListener = new Player.Listener() {

        @Override
        public void onPlaybackStateChanged(int playbackState) {


            switch (playbackState) {
                case 1:
                    // Idle: reset the player and load the fallback sound
                    MediaPlayerSingleton.getInstance().clearExoPlayer();
                    MediaPlayerSingleton.getInstance().playSound("http://audio.example/sets/audio/8c5b75dfe48820496289f20d3a7ec596.mp3", MainActivity.this);
                    Log.e("state!!!123", "onPlaybackStateChanged: idle");
                    break;
                case 2:
                    Log.e("state!!!123", "onPlaybackStateChanged: buffering");
                    break;
                case 3:
                    Log.e("state!!!123", "onPlaybackStateChanged: ready");
                    // Duration is only known once the player is ready, so the end time and both
                    // progress loops start here. The listener is removed before the seek loop
                    // starts, so a later ready event, for example after a seek, does not start a
                    // second pair of loops.
                    long duration = MediaPlayerSingleton.getInstance().getPlayer().getDuration();
                    setBottomPlayerProgress();
                    MediaPlayerSingleton.getInstance().getPlayer().removeListener(exoPlayerListener);
                    setEndTime(duration);
                    setAudioProgress();
                    break;
                case 4:
                    Log.e("state!!!123", "onPlaybackStateChanged: ended");
                    break;
            }
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            Log.d("state!!!123", "isPlaying: " + isPlaying);
        }
    };

    /**
     * Indices match the set-as rows: 0 ringtone, 1 contact ringtone, 2 notification, 3 alarm;
     * setRingtone and download use the same positions.
     */
    String[] data = {"ringtone", "contact_ringtone", "smsnotification", "alarm"};
    /**
     * Request code of the contact picker for downloaded or recorded sounds, handled as case 15 in
     * onActivityResult; the picker for device sounds uses 20.
     */
    private int RINGTONE_CONTACT = 15;
    /**
     * The same value 123 is passed as a literal when contacts permission is requested.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    private static final int REQUEST_WRITE_PERMISSION = 1001;


    /**
     * Pauses the ad manager; if a sound is still playing, the last playSound call is repeated with
     * the same position and row.
     */
    @Override
    protected void onPause() {
        super.onPause();
        adManagerPause();
        if (lastMedia != null)
        {
            if (MediaPlayerSingleton.getInstance().isPlaying())
            {
                // Repeating the call lands in playSound's same-sound, same-row branch, which
                // clears the player and resets the icons, so playback stops when the activity
                // pauses. Remote sounds rebuild the URL from lastMedia; other sources reuse
                // lastUrl.
                String url = "http://media.example/sets/audio/" + lastMedia.getUrl();
                if (!isLocalSound){
                    Log.e("urlLastTest123", "playSound1: " + url);
                    playSound(url, lastSound, lastSoundView, lastPlayerView, lastProgressView, lastStopImage, lastRecyclePosition, lastRecyclerView, lastMedia);

                } else {
                    Log.e("urlLastTest123", "playSound2: " + lastUrl);
                    playSound(lastUrl, lastSound, lastSoundView, lastPlayerView, lastProgressView, lastStopImage, lastRecyclePosition, lastRecyclerView, lastMedia);
                }
                Log.e("!!!lasturl",  "onPause: last url: " + lastUrl);
                Log.e("Main123!!!", "onPause: main" );
            }

        }
        Log.e("onPauseTest123", "onPause: " );
    }




    /**
     * Stops playback by repeating the last play call, then resets the flags to playing-not-ended
     * with the pause icon, saves any favourite change, stops both loops and clears the player. c
     * decides whether the collapsed row is hidden too; deletePlayer passes false.
     */
    private void closePlayer(boolean c) {
        if (MediaPlayerSingleton.getInstance().getPlayer() != null && lastMedia != null) {
            Log.e("urlLastTest123", "playSound3: " + lastUrl);
            playSound(lastUrl, lastSound, lastSoundView, lastPlayerView, lastProgressView, lastStopImage, lastRecyclePosition, lastRecyclerView, lastMedia);
        }
        seek = false;
        pause = true;
        end = false;
        playerPauseButton.setImageResource(getAttributeDrawable(this, R.attr.player_pause));
        if (c) {
            hideBottomPlayer();
        }
        updateFavorite();
        if (handlerSeekSound != null) {
            handlerSeekSound.removeCallbacksAndMessages(null);
        }
        if (bottomPlayerHandler != null) {
            bottomPlayerHandler.removeCallbacksAndMessages(null);
        }
        clearPlayer();

    }

    /**
     * On the first run the stored variant is 1 and the choice is marked done. Afterwards variant 0
     * reports "v_a" and any other value "v_b", so with the stored 1 the event is "v_b".
     */
    private void setPlayerVariant() {
        if (!stateData.isSetVariant()) {
            new Random().nextInt(100);
            int variant = 1;
            stateData.setPlayerVariant(variant);
            stateData.setVariant(true);
        }
        if (stateData.getPlayerVariant() == 0) {
            setFlurryEvent(null, "v_a");
        } else {
            setFlurryEvent(null, "v_b");
        }
    }


    /**
     * Builds a one-entry map from key to value only when the key is not null; setPlayerVariant and
     * setCategories pass a null key.
     */
    private void setFlurryEvent(String k, String e) {
        if (k != null) {

            HashMap p = new HashMap();
            p.put(k, e);
        }
    }


    /**
     * Matches the sheet to playback: peek height 80 dp while MediaPlayerSingleton reports playing,
     * 0 otherwise.
     */
    @Override
    public void showIfSoundPlay() {
        Log.e("!@#!@!#!@#", "showIfSoundPlay: " + MediaPlayerSingleton.getInstance().isPlaying() );
        if (MediaPlayerSingleton.getInstance().isPlaying()) {
            showBottomPlayer();
        } else {
            hideBottomPlayer();
        }
    }


    /**
     * Opens the store page for this package name with ACTION_VIEW.
     */
    private void rate() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
    }


    /**
     * Opens a fixed web page with ACTION_VIEW; privacyPolicy and ContactUs below work the same
     * way.
     */
    private void termsOfUse() {
        Uri uri = Uri.parse("https://www.vendor.example/terms_of_service");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }


    private void privacyPolicy() {
        Uri uri = Uri.parse("https://www.vendor.example/privacy_policy");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }


    private void ContactUs() {
        Uri uri = Uri.parse("https://www.vendor.example/contact");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }


    /**
     * Opens the personalize screen with the flag change set to true in its arguments.
     */
    private void changeInterests() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("change", true);
        navController.navigate(R.id.action_nav_to_personalize, bundle);
    }


    /**
     * This listener replaces the one NavigationUI.setupWithNavController installed in onCreate, so
     * every drawer item goes through this lambda. Ids without their own branch are navigated to
     * directly as destination ids.
     */
    private void setNavView() {

        navigationView.setNavigationItemSelectedListener(item -> {
            int id = item.getItemId();
            Log.e("!!!!!!!!!!", "onNavigationItemSelected test: " + id);
            if (id == R.id.nav_share_app) {
                share();
            } else if (id == R.id.nav_rate_app) {
                rate();
            } else if (id == R.id.nav_privacy_policy) {
                privacyPolicy();
            } else if (id == R.id.nav_terms_of_use) {
                termsOfUse();
            } else if (id == R.id.nav_contact_us) {
                ContactUs();
            } else if (id == R.id.nav_pro_upgrade) {
                proUpgrade();
            } else if (id == R.id.nav_interests) {
                changeInterests();
            } else if (id == R.id.nav_information) {
                // Opens the system details screen for this app, for example
                // "package:com.belnoro.ringtones", with request code 0.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivityForResult(intent, 0);
            } else if (id == R.id.nav_wallpapers) {
                // Wallpapers and ringtones reuse the top-tab codes 2 and 1, so choosing the tab
                // already selected does not navigate again.
                if (currentTabSelected != 2) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("fr", 10);
                    navController.navigate(R.id.nav_wallpapers, bundle);
                    currentTabSelected = 2;
                }
            }
            else if (id == R.id.nav_ringtones) {

                if (currentTabSelected != 1) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("fr", 10);
                    navController.navigate(R.id.action_nav_to_ringtones, bundle);
                    currentTabSelected = 1;
                }
            } else {
                NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
                navController.navigate(id);
            }
            // The drawer closes and true is returned for every item, so the tapped item is shown
            // as selected.
            drawer.closeDrawer(GravityCompat.START);
            return true;
        });
    }


    /**
     * Writes the heart state to the database when leaving a sound: adds a favourite when the heart
     * is on but no row exists, deletes lastFavoriteId when the heart is off but a row exists, and
     * does nothing when the two agree.
     */
    private void updateFavorite() {
        if (isFavorite) {
            if (!persistFavorite) {
                // currentPlayerSound must not be null here. The insert does not return the new id,
                // so the favourite is read back by sound id and the first non-null result sets
                // lastFavoriteId, unless the player has already moved to another sound.
                long soundId = currentPlayerSound.getId();
                viewModel.addFavorite(new Favorite(soundId, new Date(System.currentTimeMillis()), "sound"));
                persistFavorite = true;
                LiveData<Favorite> addedFavorite = getFavorite(soundId);
                addedFavorite.observe(this, new Observer<Favorite>() {
                    @Override
                    public void onChanged(Favorite favorite) {
                        if (favorite != null) {
                            if (currentPlayerSound != null && currentPlayerSound.getId() == soundId) {
                                lastFavoriteId = favorite.getId();
                            }
                            addedFavorite.removeObservers(MainActivity.this);
                        }
                    }
                });
            }
        } else {
            // lastFavoriteId must belong to this sound; refreshSoundInformation, playSound or the
            // read-back above supply it.
            if (persistFavorite) {
                viewModel.deleteFavorite(lastFavoriteId);
                persistFavorite = false;
            }
        }
    }


    /**
     * Builds the address from the source flags: local sounds use their stored URL as is, my-voice
     * and my-name files sit under dir_path/Gravity/MyVoices or RingtoneMaker, and others get the
     * remote prefix. With dir_path /storage/emulated/0/Ringtones, take1.mp3 of my voice becomes
     * /storage/emulated/0/Ringtones/Gravity/MyVoices/take1.mp3.
     */
    private void play(MediaModel md) {
        String url = "http://media.example/sets/audio/" + md.getUrl();
        if (isLocalSound) {
            url = md.getUrl();
        } else if (isMyVoiceSound) {
            url = dir_path + "/Gravity/MyVoices/" + md.getUrl();

        } else if (isMyNameSound) {
            url = dir_path + "/Gravity/RingtoneMaker/" + md.getUrl();
        }
        MediaPlayerSingleton.getInstance().clearExoPlayer();
        MediaPlayerSingleton.getInstance().playSound(url, this);
        MediaPlayerSingleton.getInstance().addListener(exoPlayerListener);

    }


    /**
     * Acts on pause before flipping it. While playing (pause true) it pauses and shows play icons;
     * otherwise it resumes, or reloads currentPlayerSound from the start when end is true. Callers
     * wanting a fresh start set pause=false and end=true first, so one call loads and plays and
     * leaves pause true.
     */
    private void pausePlay() {
        if (pause) {
            pausePlayer();
            // The row icon's tag is an int that picks icon resources; lastSoundView must be set
            // and tagged before the first pause.
            int recyclePosition = (int) lastSoundView.getTag();
            setBottomPlayStopImage(lastSoundView, false, recyclePosition);
            setBottomProgressButton(false);
            if (similarSoundsAdapter != null) {
                similarSoundsAdapter.resetLastPlayedIcon();
            }


        } else {
            // end true means the player was cleared, so resuming would have nothing to play; the
            // bar and times are zeroed and the sound is loaded again.
            if (end) {
                Log.e("?!?!??!?!?!?!??!?!?!", "end if: ");
                MediaPlayerSingleton.getInstance().clearExoPlayer();
                clearSoundBar();
                clearSoundTime();
                play(currentPlayerSound);
                end = false;
            } else {
                Log.e("?!?!??!?!?!?!??!?!?!", "end else: ");
                startPlayer();
            }
            playerPauseButton.setImageResource(getAttributeDrawable(this, R.attr.player_pause));

            int recyclePosition = (int) lastSoundView.getTag();
            setBottomPlayStopImage(lastSoundView, true, recyclePosition);
            setBottomProgressButton(true);
        }
        pause = !pause;
    }


    private void setBottomPlayer() {
        setCategories();
        setVolumeChange();
        setSimilarSounds();
        setCutSounds();
        // Setting the volume bar to 0 also fires its listener, which sets stream volume 0 and
        // shows the muted icon.
        soundOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                volumeSeekBar.setProgress(0);
                soundOffButton.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.player_muted));
            }
        });

        // Progress 100 makes the volume listener request stream volume 100 / 5 = 20.
        soundOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                volumeSeekBar.setProgress(100);
            }
        });
        setSoundSeek();

        playerPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pausePlay();
            }
        });

        // Leaving a sound saves its favourite state and stops the 50 ms loop. playNextSong
        // prepares the next sound with pause=false and end=true, so pausePlay then loads and plays
        // it; previous works the same way.
        playerNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateFavorite();
                if (bottomPlayerHandler != null) {
                    bottomPlayerHandler.removeCallbacksAndMessages(null);
                }
                playNextSong();
                pausePlay();
            }
        });
        playerPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateFavorite();
                if (bottomPlayerHandler != null) {
                    bottomPlayerHandler.removeCallbacksAndMessages(null);
                }
                playPrevSong();
                pausePlay();
            }
        });
        setAsListener();
        setFavoriteButton();
        setLikeAndDislakeButtons();

        setMoreInformation();

        // Stops the current sound: the player and both loops are cleared, then the last playSound
        // call is repeated with the same position so its row and icons return to idle. The address
        // is rebuilt by source in the order my name, my voice, remote, local.
        stopPlayBottomPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaPlayerSingleton.getInstance().clearExoPlayer();
                if (bottomPlayerHandler != null) {
                    bottomPlayerHandler.removeCallbacksAndMessages(null);
                }
                if (handlerSeekSound != null) {
                    handlerSeekSound.removeCallbacksAndMessages(null);
                }
                String url = "http://media.example/sets/audio/" + lastMedia.getUrl();
                if (isMyNameSound) {
                    String urlName = dir_path + "/Gravity/RingtoneMaker/" + lastMedia.getUrl();
                    Log.e("urlLastTest123", "playSound10: " + urlName);
                    playSound(urlName, lastSound, lastSoundView, lastPlayerView, lastProgressView, lastStopImage, lastRecyclePosition, lastRecyclerView, lastMedia);
                } else if (isMyVoiceSound) {
                    String urlVoice = dir_path + "/Gravity/MyVoices/" + lastMedia.getUrl();
                    playSound(urlVoice, lastSound, lastSoundView, lastPlayerView, lastProgressView, lastStopImage, lastRecyclePosition, lastRecyclerView, lastMedia);
                } else if (!isLocalSound) {
                    Log.e("urlLastTest123", "playSound4: " + url);
                    playSound(url, lastSound, lastSoundView, lastPlayerView, lastProgressView, lastStopImage, lastRecyclePosition, lastRecyclerView, lastMedia);
                } else {
                    Log.e("urlLastTest123", "playSound5: " + lastUrl);
                    playSound(lastUrl, lastSound, lastSoundView, lastPlayerView, lastProgressView, lastStopImage, lastRecyclePosition, lastRecyclerView, lastMedia);
                }
                MediaPlayerSingleton.getInstance().isPlaying();
                Log.e("123456", "onClick: play 2 " + lastMedia.getUrl() + "  url:" + lastUrl);

            }
        });

        // Same stop sequence as the stop button; end is set afterwards so the next pause-button
        // tap reloads the sound instead of resuming a cleared player.
        bottomPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaPlayerSingleton.getInstance().clearExoPlayer();

                if (handlerSeekSound != null) {
                    handlerSeekSound.removeCallbacksAndMessages(null);
                }
                String url = "http://media.example/sets/audio/" + lastMedia.getUrl();
                if (isMyNameSound) {
                    String urlName = dir_path + "/Gravity/RingtoneMaker/" + lastMedia.getUrl();
                    Log.e("urlLastTest123", "playSound10: " + urlName);
                    playSound(urlName, lastSound, lastSoundView, lastPlayerView, lastProgressView, lastStopImage, lastRecyclePosition, lastRecyclerView, lastMedia);
                } else if (isMyVoiceSound) {
                    String urlVoice = dir_path + "/Gravity/MyVoices/" + lastMedia.getUrl();
                    playSound(urlVoice, lastSound, lastSoundView, lastPlayerView, lastProgressView, lastStopImage, lastRecyclePosition, lastRecyclerView, lastMedia);
                } else if (!isLocalSound) {
                    Log.e("urlLastTest123", "playSound6: " + url);
                    playSound(url, lastSound, lastSoundView, lastPlayerView, lastProgressView, lastStopImage, lastRecyclePosition, lastRecyclerView, lastMedia);
                } else {
                    Log.e("urlLastTest123", "playSound7: " + lastUrl);
                    playSound(lastUrl, lastSound, lastSoundView, lastPlayerView, lastProgressView, lastStopImage, lastRecyclePosition, lastRecyclerView, lastMedia);
                }

                end = true;
            }
        });

    }


    /**
     * Popup item one opens the report dialog and item two the details dialog for
     * currentPlayerSound.
     */
    private void setMoreInformation() {
        bottomPlayerMoreInformation.setOnClickListener(v -> {
            PopupMenu popupMenu = new PopupMenu(MainActivity.this, bottomPlayerMoreInformation);
            popupMenu.getMenuInflater().inflate(R.menu.sound_more_information_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(item -> {
                int i = item.getItemId();
                if (i == R.id.one) {
                    openReportContent();
                } else if (i == R.id.two) {
                    openDetailsContent();
                }
                return true;
            });
            popupMenu.show();
        });
    }


    /**
     * Shows " - " for an empty field; any other text is shown unchanged.
     */
    private String getValueFromString(String value) {
        return value.equals("") ? " - " : value;
    }


    /**
     * Fills the details dialog from currentPlayerSound; every field passes through
     * getValueFromString, so empty values show " - ".
     */
    private void openDetailsContent() {

        if (currentPlayerSound.getLicence() != null) {
            Log.e("12345!!!", "openDetailsContent licence: " + currentPlayerSound.getLicence());
        }

        Log.e("12345!!!", "openDetailsContent: " + currentPlayerSound.getFile_name());
        AlertDialog.Builder detailsDialog = new AlertDialog.Builder(this);
        detailsDialog.setTitle(getResources().getString(R.string.details));

        LayoutInflater inflater = getLayoutInflater();
        View detailsDialogView = inflater.inflate(R.layout.sound_details_for_player_layout, null);

        TextView name = detailsDialogView.findViewById(R.id.sound_name);
        TextView author = detailsDialogView.findViewById(R.id.sound_author);
        TextView licence = detailsDialogView.findViewById(R.id.sound_licence);
        TextView licenceUrl = detailsDialogView.findViewById(R.id.sound_licence_url);
        TextView tags = detailsDialogView.findViewById(R.id.sound_tags);

        name.setText(getValueFromString(currentPlayerSound.getFile_name()));
        author.setText(getValueFromString(currentPlayerSound.getUser()));
        licence.setText(getValueFromString(currentPlayerSound.getLicence()));
        licenceUrl.setText(getValueFromString(currentPlayerSound.getLicence_url()));
        tags.setText(getValueFromString(currentPlayerSound.getTags()));

        // The licence URL turns into a blue link only when it is not empty; a tap opens it with
        // ACTION_VIEW.
        if (!currentPlayerSound.getLicence_url().equals("")) {
            licenceUrl.setTextColor(getResources().getColor(R.color.colorBlue));
            licenceUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(currentPlayerSound.getLicence_url()));
                    startActivity(intent);
                }
            });
        }

        // The author name links to the portfolio only when one is present and not blank.
        final String authorPortfolio = currentPlayerSound.getArtist_portfolio();
        if (authorPortfolio != null && !authorPortfolio.trim().isEmpty()) {
            author.setTextColor(getResources().getColor(R.color.colorBlue));
            author.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(authorPortfolio));
                    startActivity(intent);
                }
            });
        }

        detailsDialog.setView(detailsDialogView);
        detailsDialog.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {}
        });
        detailsDialog.show();
    }


    /**
     * The second reason starts out checked. Choosing a reason passes the sound id and the reason
     * index to setFlurryEvent; the report button only shows a confirmation toast.
     */
    private void openReportContent() {
        AlertDialog.Builder reportDialog = new AlertDialog.Builder(this);
        reportDialog.setTitle(getResources().getString(R.string.report_content));
        String[] reportReasons = {
                getResources().getString(R.string.sexually_explicit),
                getResources().getString(R.string.offensive),
                getResources().getString(R.string.not_of_public_interest),
                getResources().getString(R.string.bad_quality),
                getResources().getString(R.string.copyrighted)
        };
        reportDialog.setSingleChoiceItems(reportReasons, 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setFlurryEvent(Long.toString(currentPlayerSound.getId()), Integer.toString(which));
            }
        });

        reportDialog.setPositiveButton(getResources().getString(R.string.report_item), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.item_has_been_reported), Toast.LENGTH_LONG).show();
            }
        });
        reportDialog.setNegativeButton(getResources().getString(R.string.cancel), null);
        AlertDialog alertDialog = reportDialog.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }


    /**
     * Each tap sends one like or dislike to the server through viewModel.update and adds one to
     * the shown count, parsed from the label, for example "12" becomes 13. The new count is stored
     * on currentPlayerSound so a later refresh keeps it. Repeated taps count again.
     */
    private void setLikeAndDislakeButtons() {
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.update(currentPlayerSound.getId() + "", "liked", "1");
                int count = Integer.parseInt(likeCount.getText().toString()) + 1;
                likeCount.setText(count + "");
                currentPlayerSound.setLiked(count);
            }
        });

        dislikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.update(currentPlayerSound.getId() + "", "disliked", "1");
                int count = Integer.parseInt(dislikeCount.getText().toString()) + 1;
                dislikeCount.setText(count + "");
                currentPlayerSound.setDisliked(count);
            }
        });
    }


    /**
     * Both heart views share one listener, so the expanded and collapsed players stay in step.
     */
    private void setFavoriteButton() {
        playerLikeButton.setOnClickListener(favoriteButtonListener);
        favoriteBottomHideImage.setOnClickListener(favoriteButtonListener);
    }


    /**
     * Replaces the strip's adapter with one over localSounds; a tap plays that index from the same
     * list.
     */
    private void setLocalSimilarSounds() {
        LinearLayoutManager ll = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvSimilarSounds.setLayoutManager(ll);

        similarSoundsAdapter = new RecommendedTonesAdapter(this, localSounds, viewModel.getSubscribed(), viewModel.getPurchased());
        similarSoundsAdapter.setClickListener(new RecommendedTonesAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String path, ConstraintLayout playerLayout, ArcProgress arcProgress, ImageView buttonPause, MediaModel sound, boolean checked) {
                playSimilarSound(position, localSounds);
            }
        });
        rvSimilarSounds.setAdapter(similarSoundsAdapter);
    }


    /**
     * Used for both my-voice and my-name lists; the click plays from the list passed in.
     */
    private void setMyVoiceSimilarSounds(List<MediaModel> sounds) {
        LinearLayoutManager ll = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvSimilarSounds.setLayoutManager(ll);

        similarSoundsAdapter = new RecommendedTonesAdapter(this, sounds, viewModel.getSubscribed(), viewModel.getPurchased());
        similarSoundsAdapter.setClickListener(new RecommendedTonesAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String path, ConstraintLayout playerLayout, ArcProgress arcProgress, ImageView buttonPause, MediaModel sound, boolean checked) {
                playSimilarSound(position, sounds);
            }
        });
        rvSimilarSounds.setAdapter(similarSoundsAdapter);
    }


    /**
     * Starts with an empty adapter, which the recommended-tones LiveData fills when it changes.
     * The click reads the LiveData's current value, so it plays from the latest list. Each call
     * adds another observer to that LiveData; each updates whichever adapter is current when it
     * fires.
     */
    private void setSimilarSounds() {
        LinearLayoutManager ll = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvSimilarSounds.setLayoutManager(ll);

        similarSoundsAdapter = new RecommendedTonesAdapter(this, new ArrayList<MediaModel>(), viewModel.getSubscribed(), viewModel.getPurchased());
        similarSoundsAdapter.setClickListener(new RecommendedTonesAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String path, ConstraintLayout playerLayout, ArcProgress arcProgress, ImageView buttonPause, MediaModel sound, boolean checked) {
                Log.e("similar!!!", "onItemClick: similar position: " + position);
                playSimilarSound(position, similarSoundsData.getValue());
            }
        });
        rvSimilarSounds.setAdapter(similarSoundsAdapter);
        setSimilarSoundsData(viewModel.getRecommendedTones());
        viewModel.loadRecommendedTones();
    }


    /**
     * Saves the favourite state of the sound being left before anything else.
     */
    private void playSimilarSound(int position, List<MediaModel> soundsData) {
        updateFavorite();

        // Premium sounds that are neither purchased nor covered by a subscription open the upgrade dialog.
        if (soundsData.get(position).getMedia_type().toLowerCase().equals("pa") && !stateData.isPurshased(soundsData.get(position).getId() + "") && !viewModel.getSubscribed().getValue()) {

            // A locked sound is redirected: the row that was playing and the chosen sound are
            // copied to the replay fields, the player is cleared and the upgrade screen opens,
            // then the sheet collapses with its peek height at 0.
            soundForReplay = soundsData.get(position);
            urlForReplay = lastUrl;
            positionForReplay = lastPosition;
            viewForReplay = lastSoundView;
            playerViewForReplay = lastPlayerView;
            progressViewForReplay = lastProgressView;
            stopImageForReplay = lastStopImage;
            recyclePositionForReplay = lastRecyclePosition;
            rvForReplay = lastRecyclerView;
            mediaForReplay = soundsData.get(position);
            Log.e("similarTest123", "playSimilarSound: ");
            pomMedia = soundsData.get(position);
            clearPlayer();
            openPremiumDialog(soundsData.get(position), lastSoundView);
            hideBottomPlayer();
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {

            // Plays the chosen item from the start: resetPlayer clears the player, pause=false and
            // end=true make pausePlay reload it, and lastMedia is updated so the stop buttons act
            // on it.
            if (bottomPlayerHandler != null) {
                bottomPlayerHandler.removeCallbacksAndMessages(null);
            }
            currentSimilarSongPosition = position;
            currentPlayerSound = soundsData.get(position);

            resetPlayer();

            pause = false;
            end = true;
            playerPauseButton.setImageResource(getAttributeDrawable(this, R.attr.player_play));
            refreshSoundInformation();
            lastMedia = currentPlayerSound;
            pausePlay();
        }
    }


    /**
     * Passes the sound to the upgrade screen as arguments; playSound and seek let that screen
     * continue from a position. view must be an ImageView whose tag is an Integer, passed on as
     * the colour argument.
     */
    private void openPremiumDialog(MediaModel mediaModel, View view, boolean playSound, long seek) {
        int color = (int) ((ImageView) view).getTag();
        Bundle bundle = new Bundle();
        bundle.putString("title", mediaModel.getFile_name());
        bundle.putLong("time", mediaModel.getLength());
        bundle.putString("url", "http://audio-cdn.example/sets/audio/" + mediaModel.getUrl());
        bundle.putInt("color", color);
        bundle.putString("sid", mediaModel.getId() + "");
        bundle.putBoolean("playSound", playSound);
        bundle.putLong("seek", seek);
        bundle.putString("licence", mediaModel.getLicence());
        bundle.putString("licenceurl", mediaModel.getLicence_url());
        bundle.putString("user", mediaModel.getUser());
        bundle.putString("tags", mediaModel.getTags());
        pomMedia = mediaModel;
        navController.navigate(R.id.action_nav_premium_upgrade, bundle);
    }


    /**
     * Same arguments, with playback from 0 and fromSimilar set to true.
     */
    private void openPremiumDialog(MediaModel mediaModel, View view) {
        int color = (int) ((ImageView) view).getTag();
        Bundle bundle = new Bundle();
        bundle.putString("title", mediaModel.getFile_name());
        bundle.putLong("time", mediaModel.getLength());
        bundle.putString("url", "http://audio-cdn.example/sets/audio/" + mediaModel.getUrl());
        bundle.putInt("color", color);
        bundle.putString("sid", mediaModel.getId() + "");
        bundle.putBoolean("playSound", true);
        bundle.putLong("seek", 0);
        bundle.putString("licence", mediaModel.getLicence());
        bundle.putString("licenceurl", mediaModel.getLicence_url());
        bundle.putString("user", mediaModel.getUser());
        bundle.putString("tags", mediaModel.getTags());
        bundle.putBoolean("fromSimilar", true);
        pomMedia = mediaModel;
        navController.navigate(R.id.action_nav_premium_upgrade, bundle);
    }


    /**
     * Keeps the LiveData for playNextSong and playPrevSong and pushes each new list into the
     * strip's current adapter.
     */
    private void setSimilarSoundsData(LiveData<List<MediaModel>> data) {
        similarSoundsData = data;
        similarSoundsData.observe(this, new Observer<List<MediaModel>>() {
            @Override
            public void onChanged(List<MediaModel> mediaModels) {
                similarSoundsAdapter.update(mediaModels);
            }
        });
    }


    /**
     * Only makes the set-as list visible; the set-as button's tap handling is the setAsList
     * listener.
     */
    private void setAsListener() {
        rvSetAs.setVisibility(View.VISIBLE);
    }


    /**
     * Each call turns the button a further 180 degrees over 300 ms and swaps which list is visible
     * according to isSetAsOpen, then flips the flag; the two lists are always shown alternately.
     */
    private void setAsOpen() {
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(2000);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // rotationBy adds to the current angle, so two taps bring the arrow back to where it
        // started.
        setAsButton.animate().rotationBy(180).setDuration(300).setInterpolator(new LinearInterpolator()).start();

        if (isSetAsOpen) {
            rvSetAs.setVisibility(View.GONE);
            rvSimilarSounds.setVisibility(View.VISIBLE);
            similarText.setVisibility(View.VISIBLE);
        } else {
            rvSetAs.setVisibility(View.VISIBLE);
            rvSimilarSounds.setVisibility(View.GONE);
            similarText.setVisibility(View.GONE);
        }
        AlphaAnimation fadeOut = new AlphaAnimation((float) 1.0, (float) 0.8);
        setAsView.startAnimation(fadeOut);

        isSetAsOpen = !isSetAsOpen;
    }


    /**
     * The four rows come from getAllCategoriesData and a tap passes the row index to setRingtone,
     * so row order must match the data array and the switches in setRingtone and download.
     */
    private void setCategories() {
        LinearLayoutManager ll = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvSetAs.setLayoutManager(ll);
        int height = rvSetAs.getHeight();
        setAsAdapter = new SetAsAdapter(this, getAllCategoriesData(), height);
        setAsAdapter.setClickListener(new SetAsAdapter.SetAsItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Log.e("setRingtoneTest123", "onItemClick: " + position);
                setFlurryEvent(null, "set_ringtone_" + position);
                setRingtone(position);
            }
        });
        rvSetAs.setAdapter(setAsAdapter);
    }


    /**
     * Same four names, in the same order, as the data field.
     */
    private String[] getAllCategoriesData() {


        String[] categories = {
                "ringtone",
                "contact_ringtone",
                "smsnotification",
                "alarm"
        };


        return categories;
    }


    /**
     * Moves to the next sound in the active list and prepares it without playing: resetPlayer
     * clears the player, and pause=false with end=true let the caller's pausePlay load it. The
     * index stops at the last item, so with 5 items index 4 becomes 5 and back to 4, replaying the
     * last sound.
     */
    private void playNextSong() {
        if (isMyVoiceSound) {
            currentSimilarSongPosition++;

            if (currentSimilarSongPosition >= myVoiceSounds.size()) {
                currentSimilarSongPosition--;
            }

            currentPlayerSound = myVoiceSounds.get(currentSimilarSongPosition);
            resetPlayer();

            pause = false;
            end = true;
            playerPauseButton.setImageResource(getAttributeDrawable(this, R.attr.player_play));
            refreshSoundInformation();
            lastMedia = currentPlayerSound;
        } else if (isMyNameSound) {
            currentSimilarSongPosition++;

            if (currentSimilarSongPosition >= myNameSounds.size()) {
                currentSimilarSongPosition--;
            }

            currentPlayerSound = myNameSounds.get(currentSimilarSongPosition);
            resetPlayer();

            pause = false;
            end = true;
            playerPauseButton.setImageResource(getAttributeDrawable(this, R.attr.player_play));
            refreshSoundInformation();
            lastMedia = currentPlayerSound;

        } else if (!isLocalSound) {
            currentSimilarSongPosition++;
            // Clamps to the last index of the current remote list before it is used.
            if (currentSimilarSongPosition >= similarSoundsData.getValue().size()) {
                currentSimilarSongPosition--;
            }
            if (similarSoundsData.getValue().size() > currentSimilarSongPosition) {
                // Any remote item whose type is "pa", in any case, opens the upgrade screen and
                // ends the call with the player cleared and the sheet collapsed.
                if (similarSoundsData.getValue().get(currentSimilarSongPosition).getMedia_type().toLowerCase().equals("pa")) {
                    openPremiumDialog(similarSoundsData.getValue().get(currentSimilarSongPosition), lastSoundView);
                    hideBottomPlayer();
                    clearPlayer();
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    return;
                }
            }

            // Picks the item at the clamped index, or the last item when the list got shorter than
            // the index.
            if (similarSoundsData.getValue().size() > currentSimilarSongPosition) {
                currentPlayerSound = similarSoundsData.getValue().get(currentSimilarSongPosition);
            } else {
                currentPlayerSound = similarSoundsData.getValue().get(similarSoundsData.getValue().size() - 1);
            }
            resetPlayer();
            pause = false;
            end = true;
            playerPauseButton.setImageResource(getAttributeDrawable(this, R.attr.player_play));
            refreshSoundInformation();
            lastMedia = currentPlayerSound;
        } else {
            currentSimilarSongPosition++;

            if (currentSimilarSongPosition >= localSounds.size()) {
                currentSimilarSongPosition--;
            }

            currentPlayerSound = localSounds.get(currentSimilarSongPosition);
            resetPlayer();

            pause = false;
            end = true;
            playerPauseButton.setImageResource(getAttributeDrawable(this, R.attr.player_play));
            refreshSoundInformation();
            lastMedia = currentPlayerSound;
        }
    }


    /**
     * Mirror of playNextSong; the index stops at 0, so previous on the first sound replays it.
     */
    private void playPrevSong() {
        if (isMyVoiceSound) {
            --currentSimilarSongPosition;
            if (currentSimilarSongPosition < 0) {
                currentSimilarSongPosition++;
            }
            currentPlayerSound = myVoiceSounds.get(currentSimilarSongPosition);
            resetPlayer();
            pause = false;
            end = true;
            playerPauseButton.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.player_play));
            refreshSoundInformation();
            lastMedia = currentPlayerSound;
        } else if (isMyNameSound) {
            --currentSimilarSongPosition;
            if (currentSimilarSongPosition < 0) {
                currentSimilarSongPosition++;
            }
            currentPlayerSound = myNameSounds.get(currentSimilarSongPosition);
            resetPlayer();
            pause = false;
            end = true;
            playerPauseButton.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.player_play));
            refreshSoundInformation();
            lastMedia = currentPlayerSound;
        } else if (!isLocalSound) {
            --currentSimilarSongPosition;
            if (currentSimilarSongPosition < 0) {
                currentSimilarSongPosition++;
            }
            // Same premium redirect as in playNextSong, for remote items of type "pa".
            if (similarSoundsData.getValue().size() > currentSimilarSongPosition &&
                    similarSoundsData.getValue().get(currentSimilarSongPosition).getMedia_type().toLowerCase().equals("pa")) {
                openPremiumDialog(similarSoundsData.getValue().get(currentSimilarSongPosition), lastSoundView);
                hideBottomPlayer();
                clearPlayer();
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                return;
            }
            if (similarSoundsData.getValue().size() > currentSimilarSongPosition) {
                currentPlayerSound = similarSoundsData.getValue().get(currentSimilarSongPosition);
            } else {
                currentPlayerSound = similarSoundsData.getValue().get(similarSoundsData.getValue().size() - 1);
            }
            resetPlayer();
            pause = false;
            end = true;
            playerPauseButton.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.player_play));
            refreshSoundInformation();
            lastMedia = currentPlayerSound;
        } else {
            --currentSimilarSongPosition;
            if (currentSimilarSongPosition < 0) {
                currentSimilarSongPosition++;
            }
            currentPlayerSound = localSounds.get(currentSimilarSongPosition);
            resetPlayer();
            pause = false;
            end = true;
            playerPauseButton.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.player_play));
            refreshSoundInformation();
            lastMedia = currentPlayerSound;
        }
    }


    /**
     * Shows the name and counts of currentPlayerSound and reads its favourite once: the observer
     * removes itself after the first value and sets isFavorite and persistFavorite together, so
     * updateFavorite sees no change until the user taps the heart.
     */
    private void refreshSoundInformation() {
        soundNameText.setText(currentPlayerSound.getFile_name());
        bottomPlayerTitle.setText(currentPlayerSound.getFile_name());
        bottomPlayerHideTitle.setText(currentPlayerSound.getFile_name());
        likeCount.setText("" + currentPlayerSound.getLiked());
        dislikeCount.setText("" + currentPlayerSound.getDisliked());
        LiveData<Favorite> favoriteLiveData = getFavorite(currentPlayerSound.getId());
        favoriteLiveData.observe(MainActivity.this, new Observer<Favorite>() {
            @Override
            public void onChanged(Favorite favorite) {
                if (favorite != null) {
                    playerLikeButton.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.fill_like));
                    favoriteBottomHideImage.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.fill_like));
                    isFavorite = true;
                    persistFavorite = true;
                    lastFavoriteId = favorite.getId();
                } else {
                    playerLikeButton.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.like));
                    favoriteBottomHideImage.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.like));
                    isFavorite = false;
                    persistFavorite = false;
                }
                favoriteLiveData.removeObservers(MainActivity.this);
            }
        });
    }


    /**
     * Leaves pause=true, end=true and the pause icon; callers then set pause=false so the next
     * pausePlay reloads. Only the 100 ms loop is stopped here; callers that need it stop the 50 ms
     * loop themselves.
     */
    private void resetPlayer() {
        MediaPlayerSingleton.getInstance().clearExoPlayer();
        if (handlerSeekSound != null) {
            handlerSeekSound.removeCallbacksAndMessages(null);
        }
        seek = false;
        pause = true;
        end = true;
        playerPauseButton.setImageResource(getAttributeDrawable(this, R.attr.player_pause));
        clearSoundBar();
        clearSoundTime();
    }


    /**
     * Resuming goes through setPlayWhenReady on the current player and does nothing when there is
     * none.
     */
    private void startPlayer() {
        if (MediaPlayerSingleton.getInstance() != null && MediaPlayerSingleton.getInstance().getPlayer() != null) {
            MediaPlayerSingleton.getInstance().getPlayer().setPlayWhenReady(true);
            MediaPlayerSingleton.getInstance().getPlayer().getPlaybackState();
        }
    }


    /**
     * Pausing keeps the loaded sound and its position, so the next resume continues where it
     * stopped; the play icon is only set when a player exists.
     */
    private void pausePlayer() {
        if (MediaPlayerSingleton.getInstance() != null && MediaPlayerSingleton.getInstance().getPlayer() != null) {
            MediaPlayerSingleton.getInstance().getPlayer().setPlayWhenReady(false);
            MediaPlayerSingleton.getInstance().getPlayer().getPlaybackState();
            playerPauseButton.setImageResource(getAttributeDrawable(this, R.attr.player_play));
        }
    }


    /**
     * Results of the two contact pickers: 15 for sounds stored under Gravity, 20 for device sounds
     * with an existing content uri. Other request codes are ignored.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {

        super.onActivityResult(reqCode, resultCode, data);
        switch (reqCode) {
            // copy the selected sound and assign it to the picked contact
            case 15:
                // Runs only for RESULT_OK. The sound under dir_path/Gravity is copied into a
                // RingtoneContact folder, registered in MediaStore, and the new content uri is
                // written to the chosen contact.
                if (resultCode == Activity.RESULT_OK) {

                    File mediaStorageDir;

                    // The copy's base folder follows the same API 30 split as dir_path;
                    // Build.VERSION_CODES.R is API 30.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                        mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
                    } else {
                        mediaStorageDir = Environment.getExternalStorageDirectory();
                    }

                    // The folder is named after the package, for example
                    // <Ringtones>/com.belnoro.ringtones/RingtoneContact, and is created when
                    // missing.
                    File folder = new File(mediaStorageDir.getAbsolutePath() + "/" + getPackageName() + "/" + "RingtoneContact");

                    if (!folder.exists()) {
                        folder.mkdirs();
                    }

                    try {

                        String source = dir_path + "/Gravity/" + selectContactRingtone;
                        File sourceFile = new File(source);
                        File destFile = new File(folder, sourceFile.getName());


                        // A failed copy goes to the outer catch, which shows the "not set" message.
                        try (OutputStream myOutput = new FileOutputStream(destFile);
                             InputStream myInput = new FileInputStream(sourceFile)) {

                            copyFile(myInput, myOutput);
                            myInput.close();
                            myOutput.flush();
                            myOutput.close();
                        }


                        // The picked contact's uri ends with its id, which becomes RAW_CONTACT_ID
                        // in the update below.
                        Uri contactData = data.getData();

                        String id = contactData.getLastPathSegment();
                        Uri ringtone;

                        // Below Android 10 the MediaStore row is described by path and metadata;
                        // an existing row whose DATA equals the same source path is deleted first
                        // so the insert does not create a duplicate.
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            mediaMetadataRetriever.setDataSource(destFile.getAbsolutePath());

                            String StringTitle = destFile.getName();
                            String StringD = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            String StringA = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                            ContentValues newValues = new ContentValues();

                            newValues.put(MediaStore.MediaColumns.DATA, source);
                            newValues.put(MediaStore.MediaColumns.TITLE, StringTitle);
                            newValues.put(MediaStore.MediaColumns.SIZE, destFile.length());
                            newValues.put(MediaStore.MediaColumns.MIME_TYPE, getMIMEType(source));
                            newValues.put(MediaStore.Audio.Media.ARTIST, StringA);
                            newValues.put(MediaStore.Audio.Media.ARTIST_ID, source);
                            newValues.put(MediaStore.Audio.Media.DURATION, StringD);
                            newValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                            newValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                            newValues.put(MediaStore.Audio.Media.IS_ALARM, true);
                            newValues.put(MediaStore.Audio.Media.IS_MUSIC, true);

                            Uri uri = MediaStore.Audio.Media.getContentUriForPath(destFile.getAbsolutePath());

                            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                                getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{source});
                            }

                            ringtone = getContentResolver().insert(uri, newValues);
                        } else {
                            // From Android 10 a new audio row is inserted and the file bytes are
                            // written through its content uri; any failure in this part returns
                            // without a message.
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, destFile.getName());
                            contentValues.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, destFile.getName());
                            contentValues.put(MediaStore.MediaColumns.TITLE, destFile.getName());
                            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, getMIMEType(source));
                            contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                            contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                            contentValues.put(MediaStore.Audio.Media.IS_ALARM, true);
                            contentValues.put(MediaStore.Audio.Media.IS_MUSIC, true);

                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                                ringtone = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
                            } else {
                                ringtone = null;
                            }

                            // write the copied file's bytes into the new media entry
                            try (OutputStream outputStream = getContentResolver().openOutputStream(ringtone)) {
                                int size = (int) destFile.length();
                                byte[] bytes = new byte[size];
                                try {
                                    BufferedInputStream bis = null;
                                    bis = new BufferedInputStream(new FileInputStream(destFile));
                                    bis.read(bytes, 0, bytes.length);
                                    bis.close();

                                    outputStream.write(bytes);
                                    outputStream.close();
                                    outputStream.flush();
                                } catch (IOException e) {
                                    Log.e("setingsEror123", "setRingtone: error: " + e);
                                    return;
                                }
                            } catch (Exception e) {
                                return;
                            }
                        }
                        // The contact is updated with CUSTOM_RINGTONE set to the new uri. Success
                        // shows the message and then an interstitial through showMessage; a
                        // missing contact or any exception shows the not-set message.
                        try {
                            Cursor cursor = managedQuery(contactData, new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER}, null, null, null);
                            if (cursor.moveToFirst()) {
                                String albumName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                                String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                                Uri myUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
                                ContentValues values = new ContentValues();
                                values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
                                values.put(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE, ringtone.toString());

                                getContentResolver().update(myUri, values, null, null);
                                showMessage(getResources().getString(R.string.contact_ringtone_has_been_set) + " ", true);
                            } else {
                                showMessage(getResources().getString(R.string.contact_ringtone_m) + " " + getResources().getString(R.string.not_set), false);
                            }
                        } catch (Exception e) {
                            showMessage(getResources().getString(R.string.contact_ringtone_m) + " " + getResources().getString(R.string.not_set), false);
                        }

                    } catch (Exception e) {
                        showMessage(getResources().getString(R.string.contact_ringtone_m) + " " + getResources().getString(R.string.not_set), false);
                    }
                }
                break;

            // contact picked: assign the stored sound uri as its ringtone
            case 20:
                // Device sounds already have a content uri, so only the contact update runs, using
                // localContactSoundUri saved by setRingtone.
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    String id = contactData.getLastPathSegment();
                    try {
                        Cursor cursor = managedQuery(contactData, new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER}, null, null, null);
                        Uri uri = this.localContactSoundUri;
                        if (cursor.moveToFirst()) {
                            String albumName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                            String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                            Uri myUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
                            ContentValues values = new ContentValues();
                            values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
                            values.put(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE, uri.toString());

                            getContentResolver().update(myUri, values, null, null);
                            showMessage(getResources().getString(R.string.contact_ringtone_has_been_set) + " ", true);
                        } else {
                            showMessage(getResources().getString(R.string.contact_ringtone_m) + " " + getResources().getString(R.string.not_set), false);
                        }
                    } catch (Exception e) {
                        showMessage(getResources().getString(R.string.contact_ringtone_m) + " " + getResources().getString(R.string.not_set), false);
                    }

                }
                break;
        }
    }


    /**
     * Shows msg, then a Timer dismisses it 2000 ms later; when show is true an interstitial
     * follows on the UI thread. The timer cancels itself after its single run, ending its thread.
     */
    private void showMessage(String msg, boolean show) {
        final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).
                setMessage(msg).create();
        dialog.show();
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            public void run() {
                dialog.dismiss(); // when the task active then close the dialog
                if (show) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showInterstitial();
                        }
                    });
                }
                t.cancel(); // also stop the timer thread
            }
        }, 2000);
    }


    /**
     * Resets the seek bar only; clearSoundTime resets the time labels.
     */
    private void clearSoundBar() {
        soundSeekBar.setProgress(0);
    }


    /**
     * Progress counts as a percent of duration. The seek flag restricts seeking to user drags,
     * because setAudioProgress also moves the bar every 100 ms.
     */
    private void setSoundSeek() {
        soundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seek && MediaPlayerSingleton.getInstance().getPlayer() != null) {
                    // For example progress 50 on a 30,000 ms sound seeks to 15,000 ms; multiplying
                    // by the long duration before dividing keeps the arithmetic in long.
                    long newPosition = (progress * MediaPlayerSingleton.getInstance().getPlayer().getDuration()) / 100;
                    MediaPlayerSingleton.getInstance().getPlayer().seekTo(newPosition);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.e("!!!!!!!!!!!!!!!", "onStartTrackingTouch: ");
                seek = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seek = false;
            }
        });
    }


    /**
     * The volume bar is five times the stream volume: stream volume 7 shows as 35, and bar 37 sets
     * 37 / 5 = 7. Below 1 the muted icon shows. The initial setProgress runs before the listener
     * is attached, so opening the player does not rewrite the volume.
     */
    private void setVolumeChange() {
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 5);
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < 1) {
            soundOffButton.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.player_muted));
        } else {
            soundOffButton.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.sound_of));
        }

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress / 5, 0);
                Log.e("123!!!", "onProgressChanged: " + progress + "   : " + (progress / 5));
                if ((progress / 5) < 1) {
                    soundOffButton.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.player_muted));
                } else {
                    soundOffButton.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.sound_of));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }


    /**
     * Uploading requires login; otherwise the login prompt explains why.
     */
    private void setUploadButton() {
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stateData.isLogin()) {
                    navController.navigate(R.id.action_nav_upload);
                } else {
                    showLogin("upload");
                }
            }
        });
    }



    /**
     * Any argument other than "upload" shows the details title; both choices lead to the same
     * login screen.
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
     * value is a colour state list resource id; calls made before initialize are ignored.
     */
    public void setUploadColor(int value) {
        if (uploadButton != null)
            uploadButton.setBackgroundTintList(ContextCompat.getColorStateList(getApplicationContext(), value));
    }


    /**
     * Returns the content view's top minus the top of the visible window frame, which is the space
     * between them rather than the frame top itself.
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
     * Reads the platform's navigation_bar_height dimension in pixels, or returns 0 when the
     * resource is absent.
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
     * Returns the resource id the theme attribute points to, not a colour value.
     */
    public static int getAttributeColor(Context context, int id) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(id, typedValue, true);
        return typedValue.resourceId;
    }


    /**
     * Resolves the attribute to a resource id and then to a colour int; the attribute must point
     * to a colour resource.
     */
    public static int getAttributeColor2(Context context, int id) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(id, typedValue, true);
        return ContextCompat.getColor(context, typedValue.resourceId);
    }


    /**
     * Same lookup as getAttributeColor, used to get drawable ids for setImageResource.
     */
    public static int getAttributeDrawable(Context context, int id) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(id, typedValue, true);
        return typedValue.resourceId;
    }


    /**
     * Finds every view used later; it must run before any method here touches a view field.
     */
    private void initialize() {
        tab_bar_scroll_view = findViewById(R.id.tab_bar_scroll_view);
        toolbarUserImage = toolbar.findViewById(R.id.toolbar_user_image);

        search = toolbar.findViewById(R.id.search);
        searchText = toolbar.findViewById(R.id.search_text);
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
        // BottomSheetBehavior.from needs the sheet's layout params to hold a BottomSheetBehavior,
        // so the layout must declare it on bottom_sheet.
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


        // Autoplay and loop only act while the sheet is expanded: expanding copies the switch
        // states into StateData, collapsing or hiding writes false there while the switches keep
        // their positions. Dragging calls openBottomPlayer(true) so the premium check runs as soon
        // as a drag starts; collapsing also saves the favourite state.
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int newState) {
                String state = "";
                switch (newState) {

                    case BottomSheetBehavior.STATE_DRAGGING: {
                        openBottomPlayer(true);
                        state = "STATE_DRAGGING";
                        break;
                    }
                    case BottomSheetBehavior.STATE_SETTLING: {
                        state = "STATE_SETTLING";
                        break;
                    }
                    case BottomSheetBehavior.STATE_EXPANDED: {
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
                // This listener and the one on bottomPlayerButton below are replaced by
                // setBottomPlayer, which runs later in createMainActivity.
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

        // Tapping the collapsed row expands the sheet; openBottomPlayer(true) runs first so a
        // locked sound is redirected before the sheet opens.
        bottomPlayerHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("1234TestClick", "onClick: stop 3");
                openBottomPlayer(true);
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        // The button inside the expanded view collapses the sheet, which fires the collapsed case
        // of the callback above.
        collapsedBottomPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("1234TestClick", "onClick: stop 4");
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        setBottomPlayerSwitchs();
    }


    /**
     * The switches start from the stored values; their listeners are attached afterwards so this
     * first setChecked does not write anything back.
     */
    private void setBottomPlayerSwitchs() {

        loopSwitch.setChecked(stateData.isLoop());
        autoplaySwitch.setChecked(stateData.isAutoplay());


        setSwitchsListener();
    }


    /**
     * Loop and autoplay exclude each other: checking one unchecks the other, whose own listener
     * then writes false. The setChecked with the same value inside each listener changes nothing,
     * so it does not fire the listener again.
     */
    private void setSwitchsListener() {
        loopSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                stateData.setLoop(isChecked);
                loopSwitch.setChecked(isChecked);
                if (isChecked)
                    autoplaySwitch.setChecked(false);
            }
        });
        autoplaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                stateData.setAutoplay(isChecked);
                autoplaySwitch.setChecked(isChecked);
                if (isChecked)
                    loopSwitch.setChecked(false);
            }
        });
    }


    /**
     * Moves the upload button 96 dp up so it clears the 80 dp collapsed row; at density 2 that is
     * a 192 px margin and a 160 px peek.
     */
    @Override
    public void showBottomPlayer() {

        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams)uploadButton.getLayoutParams();
        params.setMargins(0,0, (int)pxFromDp(this,16), (int)pxFromDp(this,96));
        uploadButton.requestLayout();

        // The peek height decides how much of the collapsed sheet is visible; hideBottomPlayer
        // sets it back to 0.
        sheetBehavior.setPeekHeight((int)pxFromDp(this,80));


    }


    @Override
    public void showFullBottomPlayer() {

        openBottomPlayer(true);
        // Not when the premium gate has hidden the sheet: the first back would only collapse it.
        if (bottom_sheet.getVisibility() == View.VISIBLE)
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

    }


    /**
     * Drops the upload button back to 16 dp and the peek height to 0, so nothing of the sheet
     * shows when it is collapsed.
     */
    @Override
    public void hideBottomPlayer() {

        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams)uploadButton.getLayoutParams();
        params.setMargins(0,0, (int)pxFromDp(this,16), (int)pxFromDp(this,16));
        uploadButton.requestLayout();

        sheetBehavior.setPeekHeight(0);

    }


    /**
     * For example 16 dp at density 2.75 gives 44 px; callers cast the result to int, which drops
     * the fraction.
     */
    public float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }


    /**
     * Starts a loop that repeats every 100 ms until the sound ends. At the end, autoplay plays the
     * next sound, loop reloads the same one through pausePlay with end=true, and otherwise the
     * play icon shows with end=true so a tap starts over. When getPlayer returns null the same
     * three outcomes apply.
     */
    private void setAudioProgress(){

        handlerSeekSound = new Handler();

        runnableSeekSound = new Runnable() {

            @Override
            public void run() {

                if (MediaPlayerSingleton.getInstance().getPlayer() != null) {

                    if (MediaPlayerSingleton.getInstance().getPlayer().getCurrentPosition()
                            >= MediaPlayerSingleton.getInstance().getPlayer().getDuration()) {

                        if(stateData.isAutoplay()) {

                            // bottomPlayerHandler exists here because the ready event creates it
                            // before this loop starts.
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

                            playerPauseButton.setImageResource(getAttributeDrawable(
                                    MainActivity.this,
                                    R.attr.player_play));

                        }

                    } else {

                        // Percent played, for example 12,000 of 30,000 ms gives 40; the 100L keeps
                        // the product in long.
                        soundSeekBar.setProgress((int) (MediaPlayerSingleton.getInstance()
                                .getPlayer().getCurrentPosition() * 100L
                                / MediaPlayerSingleton.getInstance()
                                .getPlayer().getDuration()));

                        soundStartTime.setText(getStringFromLong(
                                MediaPlayerSingleton.getInstance().getPlayer()
                                        .getCurrentPosition()));
                        handlerSeekSound.postDelayed(runnableSeekSound, 100);

                    }

                } else {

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


    /**
     * With isFull false the collapsed row is shown. With true, a locked sound (type pa, not
     * bought, no subscription) is stopped and sent to the upgrade screen once; while
     * showPremiumDialog stays set, later calls only keep the sheet hidden. Other sounds show the
     * expanded view.
     */
    private void openBottomPlayer(boolean isFull) {

        if (isFull) {

            if (currentPlayerSound != null &&
                    currentPlayerSound.getMedia_type().toLowerCase().equals("pa") &&
                    !stateData.isPurshased(currentPlayerSound.getId() + "") &&
                    !viewModel.getSubscribed().getValue()
            ) {

                if (!showPremiumDialog) {

                    try{

                        // The position is read before closePlayer clears the player, so the
                        // upgrade screen can continue from it; an exception anywhere in this block
                        // skips the redirect.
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

                    // Already redirected once: the whole sheet stays hidden until back() leaves
                    // the upgrade screen.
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

            bottom_sheet.setVisibility(View.VISIBLE);
            bottomPlayerShow.setVisibility(View.GONE);
            bottomPlayerHide.setVisibility(View.VISIBLE);

        }

    }


    /**
     * Resets the elapsed and total time labels to "00:00".
     */
    private void clearSoundTime() {

        soundStartTime.setText("00:00");
        soundEndTime.setText("00:00");

    }


    /**
     * Shares a plain-text store link built from this package name through the system chooser.
     */
    private void share() {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

        intent.putExtra(Intent.EXTRA_SUBJECT, "Title Of The Post");
        String sAux = "https://play.google.com/store/apps/details?id=";

        sAux = sAux + getApplicationContext().getPackageName();

        intent.putExtra(Intent.EXTRA_TEXT, sAux);
        startActivity(Intent.createChooser(intent, "Share link!"));

    }


    /**
     * Loads the user's image only when logged in with a stored image name; Picasso fills the view
     * asynchronously and errors leave the current image.
     */
    private void setUserImage(CircleImageView userImageView) {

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


    /**
     * Both the header image and the sign-in button depend on the login state stored in StateData.
     */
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

        // The button text and header image are set once here from the stored login state;
        // setSignInTitle updates them later.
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

                // Logging out clears the login flag, restores the default images and opens the
                // login screen; the button text becomes the literal "Sign in".
                if (stateData.isLogin()) {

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

                    // When logged out, setUserImage returns without loading, so this branch only
                    // opens the login screen.
                    setUserImage(navDrawerHeaderUserImage);
                    navController.navigate(R.id.action_nav_to_login);
                    hideBottomPlayer();
                    drawer.closeDrawers();

                }

            }

        });

    }


    /**
     * The toolbar avatar opens the user screen when logged in and the login prompt otherwise.
     */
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


    /**
     * Attaching the same watcher object twice would add it twice, so it is only attached here and
     * again by setSearchListener after it removed itself.
     */
    private void setSearch() {

        searchText.addTextChangedListener(textWatcher);

    }


    /**
     * Static so fragments can hide the tab bar of the activity they are given; that activity's
     * layout must contain top_navigation.
     */
    public static void hideTopNavigation(Activity activity) {

        LinearLayout topNavigation = activity.findViewById(R.id.top_navigation);

        topNavigation.setVisibility(View.GONE);

    }


    /**
     * Each tab gets a listener built for its destination or action id.
     */
    private void setTopNavigation() {

        topNavigationHome.setOnClickListener(getTopNavigationClickListener(R.id.action_nav_to_home));
        topNavigationRingtones.setOnClickListener(getTopNavigationClickListener(R.id.action_nav_to_ringtones));
        topNavigationWallpapers.setOnClickListener(getTopNavigationClickListener(R.id.nav_wallpapers));
        topNavigationTools.setOnClickListener(getTopNavigationClickListener(R.id.action_nav_to_tools));
        topNavigationMySounds.setOnClickListener(getTopNavigationClickListener(R.id.action_nav_to_my_sounds));

    }


    /**
     * Each tab stores its code in currentTabSelected, navigates (with fr=10 for all but home) and
     * scrolls the tab bar to keep itself in view: 0 for home and ringtones, 100 dp for wallpapers,
     * 200 dp for my sounds and 300 dp for tools.
     */
    private View.OnClickListener getTopNavigationClickListener(final int id) {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Bundle args = new Bundle();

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

                // Reached only when the tab changed, since taps on the selected tab return
                // earlier.
                setFragmentPositionSign(id);

            }

        };

    }


    /**
     * Clears all five underlines, then colours the one whose id matches; an id not listed leaves
     * all five clear, so callers must pass the action or destination ids used here.
     */
    private void setFragmentPositionSign(int id) {

        View allClickViews[] = new View[] {

                topNavigationHomeClickSign,
                topNavigationRingtonesClickSign,
                topNavigationWallpapersClickSign,
                topNavigationToolsClickSign,
                topNavigationMySoundsClickSign

        };

        for (int i = 0; i < allClickViews.length; i++)
            allClickViews[i].setBackgroundColor(Color.TRANSPARENT);

        // The underline colour comes from the theme attribute, so it follows the light or dark
        // theme.
        int color = getAttributeColor2(this, R.attr.topNavigationSelectedSign);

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


    /**
     * Lets NavigationUI handle the up arrow with the same top-level set as the toolbar; otherwise
     * the default handling runs.
     */
    @Override
    public boolean onSupportNavigateUp() {

        NavController navController = Navigation.findNavController(this,
                R.id.nav_host_fragment);

        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();

    }


    /**
     * Draws the system bar backgrounds with a light window background and a faint dark status bar
     * tint from the drawer.
     */
    private void setStatusBar() {

        Window window = getWindow();

        Drawable background = getResources().getDrawable(R.drawable.light_background);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setBackgroundDrawable(background);

        // An ARGB colour with a low alpha of 0x20, so only a light tint covers the status bar.
        drawer.setStatusBarBackgroundColor(Color.parseColor("#20111111"));

    }


    /**
     * color is a drawable resource id used as the window background.
     */
    public static void setStatusBarColor(Activity activity, int color) {

        Window window = activity.getWindow();

        Drawable background = activity.getResources().getDrawable(color);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setBackgroundDrawable(background);

    }


    /**
     * The toolbar must have a navigation icon set; color is a colour resource id.
     */
    public static void setToolbarElementsColor(Activity activity, int color) {

        Toolbar toolbar = activity.findViewById(R.id.toolbar);

        if (toolbar != null) {

            toolbar.getNavigationIcon().setColorFilter(
                    ContextCompat.getColor(activity, color), PorterDuff.Mode.SRC_ATOP);
            toolbar.setTitleTextColor(activity.getResources().getColor(color));

        }

    }


    /**
     * The toolbar stays as the support action bar but is hidden, with no title, home icon or
     * shadow.
     */
    private void hideActionBar() {

        actionBar = getSupportActionBar();

        if (actionBar != null) {

            actionBar.hide();
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setElevation(0);

        }

    }


    /**
     * The total time label shows the duration in mm:ss.
     */
    private void setEndTime(long duration) {

        soundEndTime.setText(getStringFromLong(duration));

    }


    /**
     * Returns the sound last passed to the upgrade screen.
     */
    @Override
    public MediaModel getCurrentSound() {
        return pomMedia;
    }



    /**
     * Every 50 ms shows remaining time and percent played on the collapsed player and on the row
     * view when one is set. At the end, or when no player exists, it stops itself, clears the
     * player and returns the row to its idle icon.
     */
    private void setBottomPlayerProgress() {


        bottomPlayerHandler = new Handler();
        bottomPlayerRunnable = new Runnable() {
            @Override
            public void run() {

                if (MediaPlayerSingleton.getInstance().getPlayer() == null || MediaPlayerSingleton.getInstance().getPlayer().getCurrentPosition() >= MediaPlayerSingleton.getInstance().getPlayer().getDuration()) {
                    bottomPlayerHandler.removeCallbacksAndMessages(null);

                    MediaPlayerSingleton.getInstance().clearExoPlayer();
                    setBottomProgressButton(false);
                    int img = (int) lastSoundView.getTag();

                    setPlayStopImage(lastSoundView, false, img);

                    bottomPlayerTime.setText("00:00");
                    if (lastTimeView != null) {
                        lastTimeView.setText("00:00");
                    }

                    bottomPlayerProgress.setProgress(0);

                    if (lastProgressView != null) {
                        lastProgressView.setProgress(0);
                        lastStopImage.setVisibility(View.VISIBLE);
                        lastSoundView.setVisibility(View.VISIBLE);
                        lastPlayerView.setVisibility(View.GONE);
                    }

                } else {
                    // Remaining time, for example 30,000 − 12,000 ms shows "00:18".
                    bottomPlayerTime.setText(getStringFromLong(MediaPlayerSingleton.getInstance().getPlayer().getDuration() - MediaPlayerSingleton.getInstance().getPlayer().getCurrentPosition()));

                    if (lastTimeView != null) {
                        lastTimeView.setText(getStringFromLong(MediaPlayerSingleton.getInstance().getPlayer().getDuration() - MediaPlayerSingleton.getInstance().getPlayer().getCurrentPosition()));
                    }

                    // Percent played: 12,000 of 30,000 ms gives 40 on both progress rings.
                    bottomPlayerProgress.setProgress((int) (MediaPlayerSingleton.getInstance().getPlayer().getCurrentPosition() * 100 / MediaPlayerSingleton.getInstance().getPlayer().getDuration()));
                    if (lastProgressView != null) {
                        lastProgressView.setProgress((int) (MediaPlayerSingleton.getInstance().getPlayer().getCurrentPosition() * 100 / MediaPlayerSingleton.getInstance().getPlayer().getDuration()));
                    }


                    bottomPlayerHandler.postDelayed(bottomPlayerRunnable, 50);

                }
            }
        };

        bottomPlayerHandler.postDelayed(bottomPlayerRunnable, 0);


    }


    /**
     * 125,000 ms gives 125 s, that is 2 min 5 s, shown as "02:05". Minutes are not capped at 59,
     * so 3,700,000 ms gives "61:40".
     */
    private String getStringFromLong(long duration) {
        long seconds = duration / 1000;
        int min = (int) (seconds / 60);
        int sec = (int) (seconds % 60);
        String result = min < 10 ? "0" + min : min + "";
        result += ":";
        result += sec < 10 ? "0" + sec : sec + "";
        return result;
    }


    /**
     * Same as playSound, then keeps timeView so the progress loop also writes the remaining time
     * into the row.
     */
    @Override
    public void playSound2(String url, int position, ImageView v, ConstraintLayout player, ArcProgress progress, ImageView stopImage, int lastRecyclePosition, RecyclerView recyclerView, MediaModel pomMedia, TextView timeView) {
        playSound(url, position, v, player, progress, stopImage, lastRecyclePosition, recyclerView, pomMedia);
        lastTimeView = timeView;
    }


    /**
     * Three cases by position. Same position and same row with a player: stop and show the play
     * icon. Same position but another row, such as the same index in another list: restart with
     * this URL and move the icons. New position: reset the previous row, then play. The last*
     * fields are updated at the end.
     */
    @Override
    public void playSound(String url, int position, ImageView v, ConstraintLayout player, ArcProgress progress, ImageView stopImage, int recyclerPosition, RecyclerView recyclerView, MediaModel media) {

        Log.e("1234TestClick", "onClick: stop 5: " + url);
        currentSimilarSongPosition = position;
        currentPlayerSound = media;
        Log.e("!!!!!play123", "playSound: lastPosition: " + lastRecyclePosition + "   nePosition: " + recyclerPosition + " url: " + url);

        // lastSound is compared before it is updated at the end, so this still sees the previous
        // call's position.
        if (lastSound == position) {

            if (MediaPlayerSingleton.getInstance().getPlayer() != null) {
                if (recyclerPosition == lastRecyclePosition) {
                    MediaPlayerSingleton.getInstance().clearExoPlayer();
                    if (v != null) {
                        setPlayStopImage(v, false, (int) v.getTag());
                    }


                    setBottomProgressButton(false);

                } else {
                    // Another row at the same index: the previous progress loop is stopped before
                    // the new sound starts.
                    if (lastSound != -1 && bottomPlayerHandler != null) {
                        bottomPlayerHandler.removeCallbacksAndMessages(null);
                    }
                    MediaPlayerSingleton.getInstance().clearExoPlayer();
                    MediaPlayerSingleton.getInstance().playSound(url, this);
                    MediaPlayerSingleton.getInstance().addListener(exoPlayerListener);

                    setPlayStopImage(lastSoundView, false, lastPlayerView, lastProgressView, lastStopImage);
                    setPlayStopImage(v, true, player, progress, stopImage);
                    setBottomProgressButton(true);

                    if (recyclerPosition != lastRecyclePosition) {
                        playerPauseButton.setImageResource(getAttributeDrawable(this, R.attr.player_pause));
                    }
                    Log.e("123456789", "playSound: if else");
                }

                Log.e("123456789", "playSound: if ");
            } else {
                MediaPlayerSingleton.getInstance().playSound(url, this);
                MediaPlayerSingleton.getInstance().addListener(exoPlayerListener);

                setPlayStopImage(v, true, player, progress, stopImage);
                setBottomProgressButton(true);

                Log.e("123456789", "playSound: else");
                if (recyclerPosition != lastRecyclePosition) {
                    playerPauseButton.setImageResource(getAttributeDrawable(this, R.attr.player_pause));
                }
            }

        } else {

            Log.e("!!!!!!!!!!!! else", "last : " + lastSound + " new position: " + position);
            // A different sound: the previous loop is stopped and the previous row reset only when
            // something played before.
            if (lastSound != -1 && bottomPlayerHandler != null) {
                bottomPlayerHandler.removeCallbacksAndMessages(null);
            }
            if (lastSound != -1 && lastSoundView != null) {
                setPlayStopImage(lastSoundView, false, lastPlayerView, lastProgressView, lastStopImage);
                setBottomProgressButton(false);
            }
            MediaPlayerSingleton.getInstance().clearExoPlayer();
            MediaPlayerSingleton.getInstance().playSound(url, this);
            MediaPlayerSingleton.getInstance().addListener(exoPlayerListener);

            setPlayStopImage(v, true, player, progress, stopImage);
            setBottomProgressButton(true);

        }

        bottomPlayerTitle.setText(media.getFile_name());
        soundNameText.setText(media.getFile_name());
        bottomPlayerHideTitle.setText(currentPlayerSound.getFile_name());
        likeCount.setText(media.getLiked() + "");
        dislikeCount.setText(media.getDisliked() + "");

        final MainActivity activity = this;

        // Reads this sound's favourite once and sets the heart, isFavorite and persistFavorite
        // together.
        LiveData<Favorite> favoriteLiveData = getFavorite(media.getId());
        favoriteLiveData.observe(this, new Observer<Favorite>() {
            @Override
            public void onChanged(Favorite favorite) {

                if (favorite != null) {
                    playerLikeButton.setImageResource(getAttributeDrawable(activity, R.attr.fill_like));
                    favoriteBottomHideImage.setImageResource(getAttributeDrawable(activity, R.attr.fill_like));

                    isFavorite = true;
                    persistFavorite = true;
                    lastFavoriteId = favorite.getId();
                } else {
                    playerLikeButton.setImageResource(getAttributeDrawable(activity, R.attr.like));
                    favoriteBottomHideImage.setImageResource(getAttributeDrawable(activity, R.attr.like));

                    isFavorite = false;
                    persistFavorite = false;
                }
                // only the first result is needed
                favoriteLiveData.removeObservers((LifecycleOwner) activity);
            }
        });
        // Recorded last so the branches above still compare against the previous call.
        lastUrl = url;
        lastSound = position;
        lastSoundView = v;
        lastPlayerView = player;
        lastProgressView = progress;
        lastStopImage = stopImage;
        lastRecyclePosition = recyclerPosition;
        lastRecyclerView = recyclerView;
        lastMedia = media;


    }



    /**
     * Delegates to the view model; the LiveData emits null when the sound has no favourite row.
     */
    public LiveData<Favorite> getFavorite(long id) {
        return viewModel.getFavorite(id);
    }



    /**
     * Icons are found by name from the view's int tag: tag 3 gives stop3 or play3, and the dark
     * theme stop_black or play_black. The tag also picks the colour stop3 for the progress ring
     * and stop_player3 for its centre, so these resources must exist for every tag value used.
     */
    private void setPlayStopImage(ImageView imageView, boolean play, ConstraintLayout player, ArcProgress progress, ImageView stopImage) {
        int img = (int) imageView.getTag();

        String imageName = play ? "stop" : "play";

        String resourceName = imageName + img;
        // the dark theme icon name carries no colour number
        if (stateData.getTheme() == R.style.DarkTheme) {
            resourceName = imageName.concat("_black");
        }
        Log.e("!!!!!!!!!!!!!!", "setPlayStopImage: " + resourceName);
        int resID = getResources().getIdentifier(resourceName, "drawable", this.getPackageName());
        imageView.setImageResource(resID);

        stopPlayBottomPlayerButton.setImageResource(resID);

        // The colour name does not depend on the theme, so the dark theme still uses the numbered
        // colour.
        String colorName = "stop" + img;
        int resColorID = getResources().getIdentifier(colorName, "color", this.getPackageName());
        int color = getResources().getColor(resColorID);

        bottomPlayerProgress.setFinishedStrokeColor(color);
        String resourceStopImageName = "stop_player" + img;
        int resourceStopImageID = getResources().getIdentifier(resourceStopImageName, "drawable", this.getPackageName());
        bottomPlayerStopProgressImage.setImageResource(resourceStopImageID);
        bottomPlayerTime.setText("00:00");
        if (lastTimeView != null) {
            lastTimeView.setText("00:00");

        }

    }


    /**
     * true shows the progress ring in place of the stop button and starts both rings at 0; false
     * shows the stop button again.
     */
    private void setBottomProgressButton(boolean play) {
        if (play) {
            stopPlayBottomPlayerButton.setVisibility(View.GONE);
            bottomPlayerButton.setVisibility(View.VISIBLE);
            bottomPlayerProgress.setProgress(0);
            if (lastProgressView != null) {
                lastProgressView.setProgress(0);
            }
            Log.e("progressbar123", "setBottomProgressButton: stop");

        } else {

            stopPlayBottomPlayerButton.setVisibility(View.VISIBLE);
            bottomPlayerButton.setVisibility(View.GONE);
            Log.e("progressbar123", "setBottomProgressButton: play");

        }

    }


    /**
     * The tag holds an int set on the row icon.
     */
    private int getColorFromImage(ImageView imageView) {
        return (int) imageView.getTag();


    }


    /**
     * Short form: changes only the row icon and the bottom stop button.
     */
    private void setPlayStopImage(ImageView imageView, boolean play, int img) {


        String imageName = play ? "stop" : "play";

        String resourceName = imageName + img;
        if (stateData.getTheme() == R.style.DarkTheme) {
            resourceName = imageName.concat("_black");
        }
        Log.e("!!!!!!!!!!!!!!", "setPlayStopImage: " + resourceName);
        int resID = getResources().getIdentifier(resourceName, "drawable", this.getPackageName());
        imageView.setImageResource(resID);
        stopPlayBottomPlayerButton.setImageResource(resID);


    }


    /**
     * Changes only the bottom stop button, leaving the row icon as is.
     */
    private void setBottomPlayStopImage(ImageView imageView, boolean play, int img) {


        String imageName = play ? "stop" : "play";

        String resourceName = imageName + img;
        if (stateData.getTheme() == R.style.DarkTheme) {
            resourceName = imageName.concat("_black");
        }
        Log.e("!!!!!!!!!!!!!!", "setPlayStopImage: " + resourceName);
        int resID = getResources().getIdentifier(resourceName, "drawable", this.getPackageName());
        stopPlayBottomPlayerButton.setImageResource(resID);


    }


    /**
     * Clears the shared player; the progress loops stop once they find the end or no player.
     */
    @Override
    public void clearPlayer() {
        MediaPlayerSingleton.getInstance().clearExoPlayer();
    }


    /**
     * color is a colour resource id; calls made before initialize are ignored.
     */
    @Override
    public void setBottomPlayerHeaderColor(int color) {
        if (bottomPlayerHeader == null) return;
        bottomPlayerHeader.setBackgroundColor(getResources().getColor(color));
    }


    /**
     * Stops the sound like the close button but keeps the collapsed row.
     */
    @Override
    public void deletePlayer() {
        closePlayer(false);
    }


    /**
     * Both upload-button methods ignore calls made before initialize.
     */
    @Override
    public void showUploadButton() {
        if (uploadButton == null) return;
        uploadButton.show();

    }


    @Override
    public void hideUploadButton() {
        if (uploadButton == null) return;
        uploadButton.hide();

    }


    @Override
    public void setUploadButtonColor(int color) {
        setUploadColor(color);
    }


    /**
     * The drawer image is only loaded for the exact title "Log out" and a non-empty stored image
     * name.
     */
    @Override
    public void setSignInTitle(String title) {
        drawerSigninButton.setText(title);
        if (title.equals("Log out") && !stateData.getUserImage().equals("")) {
            String image = "https://app-host.example/srv/users/" + stateData.getUserImage();
            Log.e("userImage!!!", "setUserImage: " + image);
            Picasso.get().load(image).into(navDrawerHeaderUserImage, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
    }


    /**
     * position follows the data array. Local sounds are set from their own uri without copying;
     * my-voice and my-name files go to setAsRingtone relative to Gravity; remote sounds are
     * downloaded first.
     */
    private void setRingtone(int position) {
        lastPosition = position;
        // Without permission to write system settings the settings page opens and nothing else
        // happens, so the user must choose again after granting it.
        if (!Settings.System.canWrite(this)) {
            Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            i.setData(Uri.parse("package:" + this.getPackageName()));
            startActivity(i);

        } else {
            requestPermission();
            File path = new File(dir_path, "Gravity");

            if (!path.exists()) {

                path.mkdirs();
            }
            String soundType = data[position];

            String message = "";
            int type = RingtoneManager.TYPE_RINGTONE;
            // Device sounds already have a content uri, so the default is set straight from it.
            if (isLocalSound) {

                Log.e("ringtone!!!", "setRingtone: " + currentPlayerSound.getUrl());
                Uri uri = Uri.parse(currentPlayerSound.getUrl());
                switch (position) {
                    case 0:
                        message = getResources().getString(R.string.ringtone_has_been_set);
                        type = RingtoneManager.TYPE_RINGTONE;
                        break;
                    case 1:
                        localContactSoundUri = uri;
                        setAsContactRingtoneForLocalSound(uri);
                        message = getResources().getString(R.string.contact_ringtone_has_been_set);
                        type = RingtoneManager.TYPE_RINGTONE;
                        break;
                    case 2:
                        message = getResources().getString(R.string.notification_has_been_set);
                        type = RingtoneManager.TYPE_NOTIFICATION;
                        break;
                    case 3:
                        message = getResources().getString(R.string.alarm_added_in_list);
                        type = RingtoneManager.TYPE_ALARM;
                        break;
                }
                // The contact ringtone of a device sound finishes in onActivityResult case 20, so
                // only the other three types set the default here.
                if (position != 1) {


                    RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);

                    showMessage(message + " ", true);
                }
            } else if (isMyVoiceSound) {
                // The path is relative to dir_path/Gravity, for example MyVoices/take1.mp3, which
                // is what setAsRingtone and the contact copy expect.
                String path_my_voice = "MyVoices/" + currentPlayerSound.getUrl();
                Log.e("setRingtone!!!", "setRingtone: " + path_my_voice);
                switch (position) {
                    case 0:
                        setAsRingtone(path_my_voice, RingtoneManager.TYPE_RINGTONE);

                        break;
                    case 1:
                        selectContactRingtone = path_my_voice;
                        currentSoundId = currentPlayerSound.getId();

                        setAsContactRingtone();
                        break;
                    case 2:
                        setAsRingtone(path_my_voice, RingtoneManager.TYPE_NOTIFICATION);
                        break;
                    case 3:
                        setAsRingtone(path_my_voice, RingtoneManager.TYPE_ALARM);
                        break;
                }
            } else if (isMyNameSound) {
                String path_my_name = "RingtoneMaker/" + currentPlayerSound.getUrl();
                Log.e("setRingtone!!!", "setRingtone: " + path_my_name);
                switch (position) {
                    case 0:
                        setAsRingtone(path_my_name, RingtoneManager.TYPE_RINGTONE);

                        break;
                    case 1:
                        selectContactRingtone = path_my_name;
                        currentSoundId = currentPlayerSound.getId();

                        setAsContactRingtone();
                        break;
                    case 2:
                        setAsRingtone(path_my_name, RingtoneManager.TYPE_NOTIFICATION);
                        break;
                    case 3:
                        setAsRingtone(path_my_name, RingtoneManager.TYPE_ALARM);
                        break;
                }
            } else {
                // Remote sounds are fetched first; download then hands the saved file to the same
                // set-as steps.
                String dir = "http://app-host.example/sets/audio/" + currentPlayerSound.getUrl();
                download(dir, soundType, position, 0);
            }
        }
    }


    /**
     * Shows a progress dialog with cancel, fetches url with Retrofit and writes the body to
     * dir_path/Gravity/<name>.mp3. Type "cut" opens the editor on the file; other types dispatch
     * on soundPosition like setRingtone. A downloadCount above 1 returns at once.
     */
    public void download(String url, String type,int soundPosition,int downloadCount) {
        /**
         * This dialog is visible in all downloads
         */
        if (downloadCount>1){
            return;
        }

        // Below API 33 read-storage permission is required; from 33 the expression yields 0, which
        // equals PERMISSION_GRANTED, so the check passes.
        if (( Build.VERSION.SDK_INT<Build.VERSION_CODES.TIRAMISU
                ?
                ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE):0)
                != PackageManager.PERMISSION_GRANTED) {
            Log.e("!123!", "download: cancel");
            if (downloadingDialog!=null){
                downloadingDialog.dismiss();
            }

            return;
        }
        Log.e("downloadInfo123", " 1");

        // A new dialog is made for each download and kept in the field, so later steps can dismiss
        // it.
        downloadingDialog = new ProgressDialog(this);
        downloadingDialog.setMessage(getResources().getString(R.string.downloading_sound));
        downloadingDialog.setTitle("");
        downloadingDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (downloadCall!=null){
                    downloadCall.cancel();
                }

                dialog.dismiss();
            }
        });
        Log.e("downloadInfo123", " 2");

        downloadingDialog.setCancelable(false);
        downloadingDialog.setCanceledOnTouchOutside(false);
        downloadingDialog.show();

        // The call is kept in downloadCall so the dialog's cancel button can cancel it.
        Api api = RetrofitBuilder.getInstance().getApi();
        Log.e("!!!!!", "download: url: "+url);
        this.downloadCall= api.download(url);
        downloadCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String folderPath = dir_path + "/" + "Gravity";
                    File future_studio = new File(dir_path, "Gravity");

                    if (!future_studio.exists()) {
                        future_studio.mkdirs();
                    }
                    Log.e("downloadInfo123", " 3");

                    // The file name comes from currentPlayerSound, so the player must still show
                    // the downloaded sound when the response arrives.
                    String soundFileName = soundFileName(currentPlayerSound);

                    // Cut opens the editor on the saved file; the dialog is closed first.
                    if (type.equals("cut")) {

                        File soundFile = new File(folderPath, soundFileName);
                        try (FileOutputStream soundOut = new FileOutputStream(soundFile)) {
                            soundOut.write(response.body().bytes());
                        }
                        downloadingDialog.dismiss();
                        Intent intent = new Intent(MainActivity.this, RingdroidEditActivity.class);
                        intent.putExtra("FILE_PATH", soundFile.getAbsolutePath());
                        intent.putExtra("FILE_NAME", soundFile.getName());
                        startActivity(intent);

                    }
                    else {
                        File soundFile = new File(folderPath, soundFileName);
                        try (FileOutputStream soundOut = new FileOutputStream(soundFile)) {
                            soundOut.write(response.body().bytes());
                        }

                        // Same position meaning as the set-as list; the ringtone types go through
                        // setAsRingtone, the contact type through the picker.
                        switch (soundPosition) {
                            case 0:
                                setAsRingtone(soundFileName, RingtoneManager.TYPE_RINGTONE);
                                break;
                            case 1:
                                selectContactRingtone = soundFileName;
                                currentSoundId = currentPlayerSound.getId();
                                setAsContactRingtone();
                                break;
                            case 2:
                                setAsRingtone(soundFileName, RingtoneManager.TYPE_NOTIFICATION);
                                break;
                            case 3:
                                setAsRingtone(soundFileName, RingtoneManager.TYPE_ALARM);
                                break;
                        }

                    }
                } catch (Exception e) {
                    downloadingDialog.dismiss();
                    Log.e("!!!!!!!", "error save file 1:" + e);
                    Log.e("downloadInfo123", " error");

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("!!!!!!!", "error save file 2:");
                Log.e("downloadInfo123", " error fail");

                downloadingDialog.dismiss();
            }
        });

    }


    /**
     * Removes all whitespace, keeps only the last path segment and adds .mp3: "Rain Drops/Soft
     * Mix" becomes RainDrops/SoftMix, then SoftMix.mp3.
     */
    private static String soundFileName(MediaModel sound) {
        return new File(sound.getFile_name().replaceAll("\\s+", "")).getName() + ".mp3";
    }



    /**
     * Requests contacts write permission when it is missing, with request code 123.
     */
    private void insertContact() {
        if ((checkSelfPermission(Manifest.permission.WRITE_CONTACTS))
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] { Manifest.permission.WRITE_CONTACTS}, 123);
        }

    }



    /**
     * With contacts write permission, opens the contact picker with request 20; without it the
     * permission is requested and the user must choose again.
     */
    private void setAsContactRingtoneForLocalSound(Uri path) {
        if ((checkSelfPermission(Manifest.permission.WRITE_CONTACTS))
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] { Manifest.permission.WRITE_CONTACTS }, 123);
        } else {
            // Do the contact function.
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 20);

        }

    }



    /**
     * Opens the contact picker with request 15, or requests both contacts permissions when writing
     * is not granted.
     */
    private void setAsContactRingtone(){

        if ((checkSelfPermission(Manifest.permission.WRITE_CONTACTS))
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] { Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_CONTACTS }, 123);
        } else {
            // Do the contact function.
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, RINGTONE_CONTACT);

        }



        // The download dialog is closed in either case, since the download has finished by this
        // point.
        if (downloadingDialog != null) {
            downloadingDialog.dismiss();
        }
    }


    /**
     * Copies dir_path/Gravity/name into <dir_path>/<package>/Ringtones, Notifications or Alarms by
     * type, keeping only the file name, so MyVoices/take1.mp3 becomes take1.mp3. The copy is
     * registered as audio flagged for every use and made the system default for ringtoneType. A
     * copy or write failure returns before the server count and message.
     */
    private void setAsRingtone(String name, int ringtoneType) {


        String path = dir_path + "/" + "Gravity" + "/" + name;
        File source_file = new File(path);
        File future_studio = null;
        // Each type has its own folder, created when missing.
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                future_studio = new File(dir_path + "/" + getPackageName(), "Ringtones");
                if (!future_studio.exists()) {
                    future_studio.mkdirs();
                }
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                future_studio = new File(dir_path + "/" + getPackageName(), "Notifications");
                if (!future_studio.exists()) {
                    future_studio.mkdirs();
                }
                break;

            case RingtoneManager.TYPE_ALARM:
                future_studio = new File(dir_path + "/" + getPackageName(), "Alarms");
                if (!future_studio.exists()) {
                    future_studio.mkdirs();
                }
                break;


        }
        // Only the file name is kept, so files from subfolders of Gravity land directly in the
        // type folder.
        File future_studio_iconFile = new File(future_studio, source_file.getName());
        try (OutputStream out = new FileOutputStream(future_studio_iconFile);
             InputStream in = new FileInputStream(source_file)) {
            copyFile(in, out);
            in.close();

            // write the output file (You have now copied the file)
            out.flush();
            out.close();

        } catch (FileNotFoundException fileNotFound) {
            fileNotFound.printStackTrace();
            return;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return;
        }
        // Below Android 10 the row is keyed by file path; an existing row with the same path is
        // deleted before the insert.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(future_studio_iconFile.getAbsolutePath());
            String songName = future_studio_iconFile.getName();
            String mSongDuration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String mArtistName = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, future_studio_iconFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, songName);
            values.put(MediaStore.MediaColumns.SIZE, future_studio_iconFile.length());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.AudioColumns.ARTIST, mArtistName);
            values.put(MediaStore.Audio.AudioColumns.DURATION, mSongDuration);
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);

            Uri uri = MediaStore.Audio.Media.getContentUriForPath(future_studio_iconFile.getAbsolutePath());
            getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{future_studio_iconFile.getAbsolutePath()});
            Uri newUri = getContentResolver().insert(uri, values);
            RingtoneManager.setActualDefaultRingtoneUri(this, ringtoneType, newUri);
        } else {
            // From Android 10 MediaStore gets a new row and the bytes are written through its uri
            // before it becomes the default.
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, future_studio_iconFile.getName());
            values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, future_studio_iconFile.getName());
            values.put(MediaStore.MediaColumns.TITLE, future_studio_iconFile.getName());
            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                Uri newUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

                try (OutputStream mOutputStream = getContentResolver().openOutputStream(newUri)) {
                    File file = new File(future_studio_iconFile.getAbsolutePath()); //your file object
                    int size = (int) file.length();
                    byte[] bytes = new byte[size];
                    try {
                        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
                        buf.read(bytes, 0, bytes.length);
                        buf.close();

                        mOutputStream.write(bytes);
                        mOutputStream.close();
                        mOutputStream.flush();
                    } catch (IOException e) {
                        Log.e("setingsEror123", "setRingtone: error: "+e);
                        return;
                    }
                }catch (Exception e){
                    return;
                }
                RingtoneManager.setActualDefaultRingtoneUri(this, ringtoneType, newUri);
            }
        }

        // Each type reports its own counter to the server, set_ringtone, set_sms or set_alarm, and
        // picks its message.
        String message = "";
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                viewModel.update("" + currentPlayerSound.getId(), "set_ringtone", "1");

                message = getResources().getString(R.string.ringtone_has_been_set) + " ";
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                viewModel.update("" + currentPlayerSound.getId(), "set_sms", "1");

                message = getResources().getString(R.string.notification_has_been_set) + " ";
                break;
            case RingtoneManager.TYPE_ALARM:
                viewModel.update("" + currentPlayerSound.getId(), "set_alarm", "1");

                message = getResources().getString(R.string.alarm_added_in_list);
                break;
        }

        // Closes the download dialog when this came from a download; the message then shows for 2
        // s and is followed by an interstitial.
        if (downloadingDialog != null) {
            downloadingDialog.dismiss();
        }
        showMessage(message, true);


    }


    /**
     * "song.mp3" gives the extension mp3 and then audio/mpeg; a name without a known extension
     * gives null.
     */
    public static String getMIMEType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }



    /**
     * Copies in chunks of up to 1 MiB until the stream ends; it does not close either stream,
     * which the callers' try-with-resources do.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }



    /**
     * Only the write-storage request is examined, and its first result is read into a local; no
     * flow resumes from here, so after a grant the user repeats the action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_WRITE_PERMISSION) {
            if (grantResults != null && grantResults.length > 0) {
                int granted = grantResults[0];
            }
        }
    }



    /**
     * Requested with REQUEST_WRITE_PERMISSION before any file is written under dir_path.
     */
    private void requestPermission() {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_WRITE_PERMISSION);
    }



    /**
     * Stores the sound a fragment chose, for a later contact ringtone.
     */
    @Override
    public void setSelectedSound(String name, long id) {
        selectContactRingtone = name;
        currentSoundId = id;
    }

    /**
     * Clearing the local flag restores the remote similar-sounds strip.
     */
    @Override
    public void setLoacalSoundsFlag(boolean isSet) {
        isLocalSound=isSet;
        if (!isSet){
            setSimilarSounds();
        }
    }


    /**
     * With isSet the strip shows the local list, otherwise the remote recommendations again.
     */
    @Override
    public void setLoacalSoundsData(List<MediaModel> data,boolean isSet) {
        if (isSet){
            this.localSounds=data;
            setLocalSimilarSounds();

        }else {
            setSimilarSounds();

        }

    }


    /**
     * My-voice sounds have no details or report menu, so the more-information button is hidden
     * while the flag is set.
     */
    @Override
    public void setMyVoiceSoundsFlag(boolean isSet) {
        isMyVoiceSound=isSet;
        if (isSet){
            bottomPlayerMoreInformation.setVisibility(View.INVISIBLE);
        }else {
            bottomPlayerMoreInformation.setVisibility(View.VISIBLE);

        }

    }


    /**
     * Switching to my-voice data also shows the banner area for users who are not subscribed;
     * leaving it rebuilds the remote strip and hides that area.
     */
    @Override
    public void setMyVoiceSoundsData(List<MediaModel> data,boolean isSet) {

        if (isSet){
            this.myVoiceSounds =data;
            setMyVoiceSimilarSounds(myVoiceSounds);
            bottomPlayerMoreInformation.setVisibility(View.INVISIBLE);
            setBottomSheetBaner();

        }else {
          setSimilarSounds();
            bottomPlayerMoreInformation.setVisibility(View.VISIBLE);
            clearBottomSheetBaner();
        }
    }


    /**
     * Same menu and banner rules as for my-voice sounds.
     */
    @Override
    public void setMyNameSoundsFlag(boolean isSet) {
        isMyNameSound=isSet;
        if (isSet){
            bottomPlayerMoreInformation.setVisibility(View.INVISIBLE);
            setBottomSheetBaner();

        }else {
            bottomPlayerMoreInformation.setVisibility(View.VISIBLE);
            clearBottomSheetBaner();

        }
    }


    /**
     * My-name lists reuse setMyVoiceSimilarSounds, which works for any list.
     */
    @Override
    public void setMyNameSoundsData(List<MediaModel> data, boolean isSet) {
        if (isSet){
            this.myNameSounds =data;
            setMyVoiceSimilarSounds(myNameSounds);
            bottomPlayerMoreInformation.setVisibility(View.INVISIBLE);
        }else {
            setSimilarSounds();
            bottomPlayerMoreInformation.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Share runs its own action, other ids navigate; false is returned, so the item is not shown
     * as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_share_app) {
            share();
        } else {
            Navigation.findNavController(this, R.id.nav_host_fragment).navigate(id);
        }
        drawer.closeDrawer(GravityCompat.START);
        return false;
    }


    /**
     * The first child fragment of the nav host gets every key when it implements
     * MyKeyEventListener. true is returned for every key, so the system handles none of them.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        FragmentManager fm = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getChildFragmentManager();
        Fragment currentFragment = (Fragment) fm.getFragments().get(0);
        if (currentFragment != null) {
            if (currentFragment instanceof MyKeyEventListener) {
                ((MyKeyEventListener) currentFragment).onKeyDown(keyCode, event);
                return true;
            }
        }
        // A volume key moves the bar by 10, which its listener turns into 2 steps of stream
        // volume.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            Log.e("!@#!@#", "onKeyDown: fragment down");
            volumeSeekBar.setProgress(volumeSeekBar.getProgress() - 10);

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            Log.e("!@#!@#", "onKeyDown: fragment up");
            volumeSeekBar.setProgress(volumeSeekBar.getProgress() + 10);

        }
        // Back goes through back() rather than the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return true;
    }

    /**
     * Order matters: an expanded sheet collapses first. On home, login or the first screen the
     * exit flow runs; on the other main tabs the app returns to home and resets the tab state; on
     * the upgrade screen the sheet is restored, the player closed and showPremiumDialog cleared
     * before the normal back. Anything else pops the back stack.
     */
    @Override
    public void back() {
        Log.e("backTest12345", "back: 1");
        NavDestination mCurrentDest = navController.getCurrentDestination();
        int currentDestId = mCurrentDest.getId();
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        } else if (currentDestId == R.id.nav_home ||
                currentDestId == R.id.nav_login || currentDestId == R.id.nav_first_screen) {
            custom_exit(null);

        } else if (currentDestId == R.id.nav_ringtones ||
                currentDestId == R.id.nav_wallpapers || currentDestId == R.id.nav_my_sounds ||
                currentDestId == R.id.nav_tools
        ) {
            navController.navigate(R.id.action_nav_to_home);
            setFragmentPositionSign(R.id.action_nav_to_home);
            currentTabSelected = 0;
            tab_bar_scroll_view.smoothScrollTo(0, 0);

        } else if (currentDestId == R.id.nav_premium_upgrade) {
            Log.e("backTest12345", "back: ");
            bottom_sheet.setVisibility(View.VISIBLE);
            deletePlayer();
            showPremiumDialog = false;
            onBackPressed();
        } else {
            navController.popBackStack();
        }
    }


    /**
     * YES finishes all activities of the task and ends the process; cancel and NO both just close
     * the dialog.
     */
    private void closeApp() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Close app");

        alertDialogBuilder.setMessage("Are you sure you want to close this app?").setCancelable(false)
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finishAffinity();
                        System.exit(0);
                    }
                }).setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }


    /**
     * The text is cleared before the watcher is attached again, so the clearing does not open
     * search.
     */
    @Override
    public void setSearchListener() {
        searchText.setText("");
        setSearch();
        searchText.clearFocus();

    }



    /**
     * Subscribers see no interstitial. The AppLovin one is shown when loaded, otherwise the
     * AdManager one; showInterstitial passes true and showInterstitialTimer false.
     */
    @Override
    public void showInterstitial() {
        if (viewModel.getSubscribed().getValue()) return;
        if( appLovinAdManager.haveAppLovinIntestitial()){
            appLovinAdManager.showInterstitial(true);
            Log.e("whatAds" , "applovin");
        }else{
            adManager.showInterstitial(true);
            Log.e("whatAds" , "admob");
        }

    }

    @Override
    public void showInterstitialTimer() {
        if (viewModel.getSubscribed().getValue()) return;
        if( appLovinAdManager.haveAppLovinIntestitial()){
           appLovinAdManager.showInterstitial(false);
            Log.e("whatAds" , "applovin");
        }else{
            adManager.showInterstitial(false);
            Log.e("whatAds" , "admob");
        }

    }

    /**
     * Also skipped once Global.onCreatedShowed is true.
     */
    @Override
    public void showInterstitialStart() {
        if (viewModel.getSubscribed().getValue()) return;
        if(!Global.onCreatedShowed) {
            if( appLovinAdManager.haveAppLovinIntestitial()){
                appLovinAdManager.showInterstitial(true);
                Log.e("whatAds" , "applovin");
            }else{
                adManager.showInterstitial(true);
                Log.e("whatAds" , "admob");
            }

        }
    }



    /**
     * Same order: nothing for subscribers, then the AppLovin banner if loaded, otherwise the
     * AdManager banner at the bottom.
     */
    @Override
    public void showBanner() {
        if (viewModel.getSubscribed().getValue()) return;
        if(appLovinAdManager.haveAppLovinBanner()){
            appLovinAdManager.showBanner();
        }else{
            adManager.showBanner("DOWN");
        }
    }

    /**
     * Runs on the UI thread, so it can be called from any thread; both managers hide their banner.
     */
    @Override
    public void hideBanner() {



        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(appLovinAdManager!=null){
                    appLovinAdManager.hideBanner();
                }
                adManager.hideBanner();
                Loge("hideBanner");

            }
        });
    }



    /**
     * Reports the AppLovin rewarded video when present, otherwise asks AdManager.
     */
    @Override
    public boolean haveVideo() {
        if(appLovinAdManager.haveAppLovinVideo()){
            return appLovinAdManager.haveAppLovinVideo();
        }else {
            return adManager.haveVideo();
        }

    }

    /**
     * Shows whichever rewarded video haveVideo would report.
     */
    @Override
    public void showVideo() {
        if(appLovinAdManager.haveAppLovinVideo()){
            appLovinAdManager.showVideoRewarded();
        }else{
            adManager.showVideo();
        }

        Loge("showVideo");
    }

    @Override
    public void videoRewarded() {

    }


    @Override
    public void videoRewardedInterstitial() {

    }


    @Override
    public void Refund(String itemPosition) {

    }


    @Override
    public void onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {

    }


    @Override
    public void nativeInterstitialOpen() {

    }


    @Override
    public void nativeInterstitialClose() {

    }


    @Override
    public void reloadNativeAdsForRingtones() {

    }


    /**
     * Returns the AdManager's current list, or null when no AdManager exists.
     */
    @Override
    public List<NativeAd> getNativeAdsForRingtones() {
        if(adManager != null){
            mNativeAds = adManager.getNativeAdsList();
            return mNativeAds;
        }

        return null;
    }


    @Override
    public void sendNativeAdContent(String type) {

    }










    /**
     * Passes the pair to setFlurryEvent.
     */
    @Override
    public void setEvent(String tag, String action) {
        setFlurryEvent(tag,action);
    }








    /**
     * position must be one of the ids setFragmentPositionSign compares against.
     */
    @Override
    public void setTopNavigationSelectedPosition(int position) {
        setFragmentPositionSign(position);
    }


    /**
     * Lets fragments set the tab code, so the next tap on that tab is ignored.
     */
    @Override
    public void setCurrentTabSelectedSelectedPosition(int position) {
        currentTabSelected = position;
    }


    @Override
    public void Loge(String msg) {

        Log.e("ringAds", msg);
    }


    /**
     * Both drawer methods ignore calls made before onCreate has found the drawer.
     */
    @Override
    public void lockDrawer() {
        if (drawer != null)
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }


    @Override
    public void unlockDrawer() {
        if (drawer != null)
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Forwards the activity's resume and pause to AdManager when it exists.
     */
    private void adManagerResume() {
        if(adManager != null){
            adManager.onResume();
        }
    }


    private void adManagerPause(){
        if(adManager != null)
            adManager.onPause();
    }




    /**
     * Polynomial string hash with multiplier 31 and a large starting value; the long wraps
     * silently on overflow. For "a" the result is 1125899906842597 × 31 + 97.
     */
    public static long hash(String string) {
        long h = 1125899906842597L; // prime
        int len = string.length();

        for (int i = 0; i < len; i++) {
            h = 31 * h + string.charAt(i);
        }
        return h;
    }


    /**
     * Diagonal in inches from pixels and dpi: 1080 × 1920 at 420 dpi is about 2.57 by 4.57 inches,
     * a 5.2 inch diagonal, so not a tablet.
     */
    public static boolean isTablet(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double screenInches = Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2) + Math.pow(dm.heightPixels / dm.ydpi, 2));
        return screenInches >= 6.5;
    }


    /**
     * Rounds to the nearest pixel: 100 dp at density 2.625 is 262.5, which becomes 263.
     */
    public static int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    /**
     * The cut button opens the editor for the sound shown in the player.
     */
    private void setCutSounds() {
        cutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("cutSound123", "onClick: cut sound: " + currentPlayerSound.getUrl());
                setCutter();
            }
        });
    }


    /**
     * Opens the editor on the current sound: device sounds by their stored path, my-voice and
     * my-name files under Gravity, remote ones after a download of type cut. Without
     * write-settings permission the settings page opens and the check repeats every second while
     * permission is missing, then runs the same steps.
     */
    private void setCutter() {
        if (!Settings.System.canWrite(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            final Handler handler = new Handler();
            // Poll every second until the write-settings permission is granted
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("testPermission", "run: testing");
                    if (Settings.System.canWrite(MainActivity.this)) {
                        Log.e("testPermission", "run: succes");
                        requestPermission();
                        File dir = new File(dir_path, "Gravity");
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        if (isLocalSound) {
                            Uri uri = Uri.parse(currentPlayerSound.getUrl());
                            Intent intent = new Intent(MainActivity.this, RingdroidEditActivity.class);
                            intent.putExtra("FILE_PATH", currentPlayerSound.getUrl());
                            intent.putExtra("FILE_NAME", currentPlayerSound.getFile_name());
                            startActivity(intent);
                        } else if (isMyVoiceSound) {
                            String filePath = dir_path + "/Gravity/MyVoices/" + currentPlayerSound.getUrl();
                            Log.e("setRingtone!!!", "setRingtone: " + filePath);
                            Intent i = new Intent(MainActivity.this, RingdroidEditActivity.class);
                            i.putExtra("FILE_PATH", filePath);
                            i.putExtra("FILE_NAME", currentPlayerSound.getFile_name());
                            startActivity(i);
                        } else if (isMyNameSound) {
                            String filePath = dir_path + "/Gravity/RingtoneMaker/" + currentPlayerSound.getUrl();
                            Log.e("setRingtone!!!", "setRingtone: " + filePath);
                            Intent i = new Intent(MainActivity.this, RingdroidEditActivity.class);
                            i.putExtra("FILE_PATH", filePath);
                            i.putExtra("FILE_NAME", currentPlayerSound.getFile_name());
                            startActivity(i);

                        } else {
                            // Remote sounds go through download, which opens the editor once the
                            // file is saved.
                            download("http://sounds.example/sets/audio/" + currentPlayerSound.getUrl(), "cut", 0, 0);
                        }
                    } else {
                        handler.postDelayed(this, 1000);
                    }
                }
            }, 1000);
        } else {
            requestPermission();
            File dir = new File(dir_path, "Gravity");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (isLocalSound) {
                Log.e("ringtone!!!", "setRingtone: " + currentPlayerSound.getUrl());
                Uri uri = Uri.parse(currentPlayerSound.getUrl());
                Intent intent = new Intent(this, RingdroidEditActivity.class);
                intent.putExtra("FILE_PATH", currentPlayerSound.getUrl());
                intent.putExtra("FILE_NAME", currentPlayerSound.getFile_name());
                startActivity(intent);
            } else if (isMyVoiceSound) {
                String filePath = dir_path + "/Gravity/MyVoices/" + currentPlayerSound.getUrl();
                Log.e("setRingtone!!!", "setRingtone: " + filePath);
                Intent i = new Intent(this, RingdroidEditActivity.class);
                i.putExtra("FILE_PATH", filePath);
                i.putExtra("FILE_NAME", currentPlayerSound.getFile_name());
                startActivity(i);
            }else if(isMyNameSound ){
                String filePath = dir_path + "/Gravity/RingtoneMaker/" + currentPlayerSound.getUrl();
                Log.e("setRingtone!!!", "setRingtone: " + filePath);
                Intent i = new Intent(MainActivity.this, RingdroidEditActivity.class);
                i.putExtra("FILE_PATH", filePath);
                i.putExtra("FILE_NAME", currentPlayerSound.getFile_name());
                startActivity(i);
            }
            else {
                download("http://sounds.example/sets/audio/" + currentPlayerSound.getUrl(), "cut", 0, 0);
            }
        }
    }





    /**
     * Opens the upgrade screen with fromMenu set to true.
     */
    @Override
    public void proUpgrade() {
        Bundle b = new Bundle();
        b.putBoolean("fromMenu", true);
        navController.navigate(R.id.action_nav_premium_upgrade, b);
    }



    /**
     * Shows the review dialog when RateManager allows it, otherwise an exit dialog with or without
     * an ad; any exception or error is swallowed, leaving the user on the current screen.
     */
    public void custom_exit(View v) {
        try {
            if (rateManager.canShowReview()) {
                rateManager.showReviewDialog();

            } else {
                if(adManager.haveExitAd()){
                    adManager.showExitDialog();
                }else{
                    adManager.showNoAdExitDialog();
                }
            }
        } catch (Exception ignored) {
        } catch (Error ignored) {

        }

    }




    /**
     * Creating a Voice starts text-to-speech, and the phrase is spoken once initialisation
     * succeeds.
     */
    private void textToSpeech() {
        Voice voice = new Voice();
    }


    /**
     * Field initializers run before the constructor body, so context is ready when TextToSpeech is
     * created with this object as its listener. After a successful init it sets English and speaks
     * a fixed phrase; QUEUE_FLUSH drops anything queued.
     */
    private class Voice implements TextToSpeech.OnInitListener {
        Context context = getApplicationContext();
        TextToSpeech tts;

        public Voice() {
            tts = new TextToSpeech(context, this);
        }

        @Override
        public void onInit(int status) {
            if(status == TextToSpeech.SUCCESS) {

                Locale locale = new Locale("en");

                tts.setLanguage(locale);

                say("Your phone is ringing");

                Log.e("subscriptionTest123", "TextToSpeech instance initialization is finished.");
            }
        }

        private void say(String announcement) {
            tts.speak(announcement, TextToSpeech.QUEUE_FLUSH, null);
        }
    }


    /**
     * Schedules a weekly wake-up broadcast to NotifReceiver at datum. The same notifID gives the
     * same PendingIntent, and an alarm for the same PendingIntent replaces the previous one, so
     * each onCreate reschedules rather than adds.
     */
    public void SetNotification(Calendar datum, int notifID) {
        Intent myIntent = new Intent(this, NotifReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                notifID, myIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, datum.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY * 7, pendingIntent);
    }


    /**
     * Takes Tuesday (Friday when zero is true) of the current calendar week at 19:00:00 and adds a
     * day, giving Wednesday or Saturday. On Thursday 10:00 with zero true, Saturday 19:00 is 57
     * hours ahead and kept; on Saturday 20:00 it is past and moves to next Saturday. Milliseconds
     * keep their current value.
     */
    public Calendar ActionDate(boolean zero) {
        Calendar calendar = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        if (zero == true) {
            calendar2.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
        } else {
            calendar2.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
        }

        calendar2.set(Calendar.HOUR_OF_DAY, 19);
        calendar2.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.SECOND, 0);
        calendar2.add(Calendar.DAY_OF_MONTH, 1);

        // Move a week ahead if the time has passed or is less than a day away
        if (calendar2.getTimeInMillis() - calendar.getTimeInMillis() <= 0) {
            calendar2.add(Calendar.DAY_OF_MONTH, 7);
        }else if(calendar2.getTimeInMillis() - calendar.getTimeInMillis() < 86400000 ){
            calendar2.add(Calendar.DAY_OF_MONTH, 7);
        }
        // Only used for the log line below.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE yyyy/MM/dd HH:mm:ss");
        Log.e("ALARM", sdf.format(calendar2.getTime()));
        return calendar2;
    }


    /**
     * Joins the four fields with *** for add_Article; a field containing * would split differently
     * there.
     */
    private void startInApp(String id_artikla, String product_id, String tip_sku, String consume) {
        String artikalFull = id_artikla + "***" + product_id + "***" + tip_sku + "***" + consume;
        add_Article(artikalFull);
    }


    /**
     * StringTokenizer treats each * as a delimiter and skips runs, so "s12***s12***inapp***false"
     * gives s12, s12, inapp, false. Any value other than false, in any case, makes the product
     * consumable. An empty field leaves too few tokens and nextToken throws.
     */
    public void add_Article(String artF) {
        StringTokenizer sst = new StringTokenizer(artF, "***");

        String ime_in_app_product = sst.nextToken();
        String prcpcs = sst.nextToken();
        String skuType = sst.nextToken();
        String isConsu = sst.nextToken();

        boolean cons = !isConsu.equalsIgnoreCase("false");

        Log.e("!!!2", "" + ime_in_app_product + prcpcs + skuType + cons + isConsu);
        sellingManager.add_InApp(ime_in_app_product, prcpcs, skuType, cons);
    }


    public void init_articles(String mainAdd) {
        init_prodaja("");
    }


    public void init_prodaja(String nista) {

    }


    /**
     * art1 subscribes with code 0 and art2 with code 1; other codes do nothing.
     */
    @Override
    public void buy_art_ime(String item_code) {
        if (item_code.equals("art1")) {
            sellingManager.subscribe("0");
        }
        if (item_code.equals("art2")) {
            sellingManager.subscribe("1");
        }

    }

    /**
     * Registers the sound as a non-consumable in-app item and buys it with code 3, the code
     * itemBuyed treats as a single-sound purchase.
     */
    @Override
    public void buy_art_ime2(String item_code, String id) {
        lastSoundIdForPurchase = id;
        startInApp(id,id,"inapp","false");
        sellingManager.inAPP_Kupi_ime(id, "3");
        Log.e("purchaseIdTest12345" , "buy_art_ime2: "+id );
    }


    /**
     * art2 cancels code 1; any other code cancels code 0.
     */
    @Override
    public void cancelSub_art_ime(String item_code) {
        sellingManager.cancelSubscribe(item_code.equals("art2") ? "1" : "0");
    }


    /**
     * For example "1.99_9.99" becomes the two entries 1.99 and 9.99.
     */
    @Override
    public void setPrices(String priceRsdNow) {
        rsdList = priceRsdNow.split("_");
        Loge("Price: " + Arrays.toString(rsdList));
    }


    /**
     * Code 0 or 1 is a subscription: it is set in the view model and StateData and the banner is
     * hidden. Code 3 stores lastSoundIdForPurchase as a bought sound. For every code the category
     * list is cleared afterwards. All work runs on the UI thread, and any throwable is only
     * logged.
     */
    @Override
    public void itemBuyed(String itemDrugi) {
        try {
            Loge("Uspesna Kupovina: " + itemDrugi);
            if (itemDrugi.equals("0") || itemDrugi.equals("1")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewModel.setSubscribed(true);
                        stateData.setSubscribed(true);
                        adManager.hideBanner();
                    }
                });

            }else if (itemDrugi.equals("3")){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("kupiii", "uzeoooo"+lastSoundIdForPurchase);

                        stateData.addPremiumSound(lastSoundIdForPurchase);
                    }
                });

            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewModel.clearCategoryTonesList();
                }
            });}
        catch (Throwable e) {
            Loge("" + e.toString());
        }
    }


    @Override
    public void subscribeBuyed(String isSub) {

    }


    /**
     * Sets the subscribed flag in the view model and StateData on the UI thread; the unSubscribed
     * callback below clears both.
     */
    @Override
    public void subscribed(String whichSubscribtionIsTrue) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Loge("subscribe");
                viewModel.setSubscribed(true);
                stateData.setSubscribed(true);
            }
        });
    }


    /**
     * Clears both flags on the UI thread, so ads and premium checks apply again.
     */
    @Override
    public void unSubscribed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Loge("unSubscribe");
                viewModel.setSubscribed(false);
                stateData.setSubscribed(false);
            }
        });
    }


    @Override
    public void noAdsBuyed(boolean buy) {

    }
}
