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
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class MainActivity extends AppCompatActivity implements
        BottomSheetBehaviorInterface, UploadInterface, AdsInterface, FlurryInterface, SetRingtoneInterface, SearchInterface, LockNavigationDrawerInterface, NavigationView.OnNavigationItemSelectedListener, IAds, ISelling, AppLovinMaxInterface {

    public static String Monthly_Price = "";
    public static String Sound_Price = "";
    public static String Yearly_Price = "";
    private AppBarConfiguration mAppBarConfiguration;
    private RecyclerView rvSetAs, rvSimilarSounds;
    private LiveData<List<MediaModel>> similarSoundsData;
    private BottomSheetBehavior sheetBehavior;
    private CircleImageView toolbarUserImage;
    private ConstraintLayout loading;
    private LinearLayout topNavigationHome, topNavigationHomeClickSign, topNavigationWallpapers, topNavigationWallpapersClickSign, topNavigationRingtones, topNavigationRingtonesClickSign, topNavigationTools, topNavigationToolsClickSign, topNavigationMySounds, topNavigationMySoundsClickSign;
    private SetAsAdapter setAsAdapter;
    private RecommendedTonesAdapter similarSoundsAdapter;
    private boolean isSetAsOpen, isFavorite, persistFavorite;
    private View setAsView;
    private TextView setAsTextView, dislikeCount, likeCount, similarText;
    private ImageView setAsButton, cutButton, playerLikeButton, favoriteBottomHideImage, dislikeButton, likeButton, playerPrevButton, playerNextButton, playerPauseButton, stopPlayBottomPlayerButton, bottomPlayerStopProgressImage, collapsedBottomPlayerButton, soundOffButton, soundOnButton, bottomPlayerMoreInformation, closePlayer;
    private ArcProgress bottomPlayerProgress;
    private TextView bottomPlayerTitle, bottomPlayerTime, soundNameText, soundEndTime, soundStartTime, bottomPlayerHideTitle;
    private LinearLayout bottomPlayerHeader, bottomPlayerHide, search;
    private LinearLayout searchTabletPom1, searchTabletPom2;
    private ConstraintLayout bottomPlayerButton;
    private ScrollView bottomPlayerShow;
    private Switch autoplaySwitch, loopSwitch;
    private Button drawerSigninButton, close;
    private HorizontalScrollView tab_bar_scroll_view;
    private Toolbar toolbar;
    private ActionBar actionBar;
    private Uri localContactSoundUri;
    private SeekBar soundSeekBar, volumeSeekBar;
    private Handler bottomPlayerHandler;
    private Runnable bottomPlayerRunnable;

    private ProgressDialog downloadingDialog;
    private NavigationView navigationView;
    private DrawerLayout drawer;

    private EditText searchText;
    private NavController navController;
    String dir_path = null;

    private boolean showPremiumDialog = false;


    private CredentialManager credentialManager;
    private FirebaseAuth mAuth;

    private CircleImageView navDrawerHeaderUserImage;

    private String selectContactRingtone = "";

    private LiveData<List<MediaModel>> searchData;
    public static Boolean recording;

    private FloatingActionButton uploadButton;


    /**
     * This returns null until onCreate has run once.
     */
    public static Context getContextOfApplication() {
        return contextOfApplication;
    }

    public static Activity getActivityOfApplication() {
        return activityOfApplication;
    }

    public static Activity activityOfApplication;
    public static Context contextOfApplication;

    private void registerNetworkBroadcastForNougat() {
        // The overload that takes RECEIVER_EXPORTED exists only from API 33 (TIRAMISU); older
        // versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            registerReceiver(mNetworkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"), RECEIVER_EXPORTED);
        } else {
            registerReceiver(mNetworkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered; it
     * is caught so onDestroy can go on.
     */
    protected void unregisterNetworkChanges() {
        try {
            unregisterReceiver(mNetworkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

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
     * innerReceiver stays null if registerInnerReceiver never ran, so there is nothing to
     * unregister.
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

    private BroadcastReceiver mNetworkReceiver = new NetworkChangeReceiver();
    private InnerRecevier innerReceiver;
    AdManager adManager;
    AppLovinAdManager appLovinAdManager;
    SellingManager sellingManager;

    /**
     * Both receivers are unregistered here, matching their registration in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterNetworkChanges();
        unregisterInnerReceiver();
        Log.e("onDestroyTets123", "onDestroy: ");
    }

    /**
     * This is static, so every observer shares one connection flag across activity instances.
     */
    public static MutableLiveData<Boolean> connectionFlag = new MutableLiveData<>();


    public static String[] rsdList;

    public MainActivity() {
    }

    public static boolean isRecreate = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        int currentApiVersion = Build.VERSION.SDK_INT;
        // From API 30 on, files go under the public Ringtones directory; older versions use the
        // external storage root.
        if (currentApiVersion >= 30) {
            dir_path =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES) + "";
        } else {
            dir_path =  Environment.getExternalStorageDirectory().toString();
        }

        // The statics are set before any other setup, so code called from onCreate can already
        // read them.
        contextOfApplication = getApplicationContext();
        activityOfApplication = this;
        stateData = new StateData(getApplicationContext());
        // The theme must be set before setContentView, or the layout is inflated with the old
        // theme; stateData is created first because it supplies the theme.
        setTheme(stateData.getTheme());
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        // The toolbar must be the support action bar before setupActionBarWithNavController, which
        // drives that action bar.
        setSupportActionBar(toolbar);
        setAds();
        sellingManager = SellingManager.getInstance();
        sellingManager.initSelling(this, this);


        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);

        // These destinations count as top level, so the drawer icon is shown on them instead of an
        // Up arrow.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_home, R.id.nav_wallpapers, R.id.nav_tools, R.id.nav_ringtones, R.id.nav_ringtones_newest, R.id.nav_ringtones_categories, R.id.nav_ringtones_for_you, R.id.nav_wallpapers_categories, R.id.nav_my_sounds)
                .setDrawerLayout(drawer)
                .build();

        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
        NavigationUI.setupWithNavController(navigationView, navController);

        // The view model is initialized before createMainActivity, since later setup reads it, for
        // example the subscription flag in setBottomSheetBaner.
        viewModel = ViewModelProviders.of(this).get(RingtonesViewModel.class);
        viewModel.initializeHomeViewModel(this);

        createMainActivity();
        registerNetworkBroadcastForNougat();
        registerInnerReceiver();
        setSearchForTablet();

        rateManager = new RateManager(this);
        rateManager.setSessionCount();

        // The two notifications are scheduled 3 s and 6 s after creation, each with its own id,
        // one with ActionDate(false) and one with ActionDate(true).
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

    private void setAds() {
        adManager = AdManager.getInstance();
        adManager.createAds(this, this);
        appLovinAdManager = AppLovinAdManager.getInstance();
        appLovinAdManager.createAppLovinAds(this, this);
    }

    /**
     * The banner is shown only when the subscription flag is false; the flag must already hold a
     * value, because it is unboxed here.
     */
    private void setBottomSheetBaner() {
        if (!viewModel.getSubscribed().getValue()){
            bottom_sheet_baner_container = findViewById(R.id.bottom_sheet_baner_container);
            bottom_sheet_baner_container.setVisibility(View.VISIBLE);
        }
    }

    private void clearBottomSheetBaner() {
        bottom_sheet_baner_container = findViewById(R.id.bottom_sheet_baner_container);
        bottom_sheet_baner_container.setVisibility(View.GONE);
    }

    /**
     * This relies on searchTabletPom1 and searchTabletPom2 being bound already, which is why it
     * runs after createMainActivity.
     */
    private void setSearchForTablet() {
        if (isTablet(this)) {
            searchTabletPom1.setVisibility(View.VISIBLE);
            searchTabletPom2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * initialize comes first, because the later steps and the listeners below use the views it
     * binds.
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
        // Closing only collapses the sheet; playback is not stopped here.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

            }
        });
        // The empty listener makes the sheet clickable, so taps on it are consumed instead of
        // reaching the views behind it.
        bottom_sheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Unlike the close button, this calls closePlayer(true) on the player itself.
        closePlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("closeTest123", "onClick: close");
                MainActivity.this.closePlayer(true);
            }
        });

        setNavView();
        setSearch();
        // The run count stops at 5; for example 4 becomes 5 and then stays 5.
        if (stateData.getNumberOfRun() < 5)
            stateData.setNumberOfRun(stateData.getNumberOfRun() + 1);
    }

    /**
     * Passing null removes every pending callback and message from both handlers, which stops
     * progress updates. Autoplay and loop are then cleared on screen and in stored state.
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

    private Handler handlerSeekSound;
    private Runnable runnableSeekSound;

    private boolean seek = false;
    private boolean pause = true;
    private boolean end = false;
    private int currentSimilarSongPosition = 0;

    /**
     * The value -1 marks that nothing is selected yet; lastSound and lastRecyclePosition start at
     * -1 the same way.
     */
    private int currentTabSelected = -1;


    private LinearLayout bottom_sheet;
    private ConstraintLayout lastPlayerView;

    private ArcProgress lastProgressView;
    private ImageView lastSoundView;

    private MediaModel lastMedia;

    private TextView lastTimeView;
    private ImageView lastStopImage;

    private RecyclerView lastRecyclerView;
    int lastPosition;

    private int lastSound = -1;

    private long lastFavoriteId;

    private int lastRecyclePosition = -1;

    boolean isLocalSound = false;
    boolean isMyVoiceSound = false;
    boolean isMyNameSound = false;

    private String lastUrl;

    private LinearLayout bottom_sheet_baner_container;

    private List<MediaModel> localSounds;
    private List<MediaModel> myNameSounds;
    private List<MediaModel> myVoiceSounds;

    private MediaModel currentPlayerSound;
    RecyclerView rvForReplay;
    ConstraintLayout playerViewForReplay;
    ArcProgress progressViewForReplay;

    ImageView viewForReplay;

    ImageView stopImageForReplay;
    MediaModel mediaForReplay;
    MediaModel pomMedia;
    private MediaModel soundForReplay;
    String urlForReplay;
    int positionForReplay;
    int recyclePositionForReplay;
    Call<ResponseBody> downloadCall;

    private RingtonesViewModel viewModel;

    private StateData stateData;

    private long currentSoundId;
    public static final String STATE_DATA = "STATE_DATA";
    private AudioManager audioManager;

    private List<NativeAd> mNativeAds = new ArrayList<>();


    /**
     * The three notification ids must stay distinct from each other.
     */
    public static int _notifID_rew = 777777;
    public static int _notifID1 = 777778;
    public static int _notifID2 = 777779;

    private RateManager rateManager;

    private View.OnClickListener favoriteButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The icon follows the old value of isFavorite and the flag flips afterwards, so each
            // tap shows the new state.
            if (isFavorite) {
                playerLikeButton.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.like));
                favoriteBottomHideImage.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.like));
            } else {
                playerLikeButton.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.fill_like));
                favoriteBottomHideImage.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.fill_like));
            }
            isFavorite = !isFavorite;
            // The same Animation instance is started on both views.
            Animation myAnim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.bounce2);
            MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
            myAnim.setInterpolator(interpolator);
            playerLikeButton.startAnimation(myAnim);
            favoriteBottomHideImage.startAnimation(myAnim);

        }
    };

    private View.OnClickListener setAsList = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setAsOpen();
        }
    };

    private String lastSoundIdForPurchase = "";
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // First typed character opens the search screen
            if (!String.valueOf(charSequence).equals("")) {
                navController.navigate(R.id.action_nav_search);
                // The watcher removes itself, so further typing does not navigate again; a later
                // search needs the watcher added back.
                searchText.removeTextChangedListener(this);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    private final Player.Listener exoPlayerListener = new Player.Listener() {

        @Override
        public void onPlaybackStateChanged(int playbackState) {


            // These cases are the ExoPlayer Player states: 1 idle, 2 buffering, 3 ready, 4 ended.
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
                    // Duration is read here, while the player is READY, so it is known before
                    // setEndTime uses it.
                    long duration = MediaPlayerSingleton.getInstance().getPlayer().getDuration();
                    setBottomPlayerProgress();
                    // Removing the listener on the first READY makes the duration, progress and
                    // end-time setup run only once per attach; later READY transitions, such as
                    // after a seek, no longer reach this block.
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

    String[] data = {"ringtone", "contact_ringtone", "smsnotification", "alarm"};
    private int RINGTONE_CONTACT = 15;
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    private static final int REQUEST_WRITE_PERMISSION = 1001;


}
