/*
 * Runs the home screen: three horizontal lists of tones, alarms and wallpapers, a tab strip that
 * switches those lists between three sources, a pull-to-refresh, and a no-internet panel with a
 * retry button. Data comes from a RingtonesViewModel scoped to the host activity, through LiveData
 * that the fragment observes and pushes into its adapters. Taps on sound items go to the host
 * activity's bottom-sheet player through BottomSheetBehaviorInterface, which onAttach stores. Paid
 * items without a purchase or subscription open the premium screen instead. currentTabPosition is
 * shared state: it decides what refresh reloads and which type the "more" buttons request, and
 * refreshedView counts list updates so the refresh spinner stops after all three have arrived.
 */
package com.belnoro.ringtones.ui.home;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnoro.circleprogress.ArcProgress;
import com.belnoro.pullrefreshlayout.PullRefreshLayout;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.adapters.RecommendedTonesAdapter;
import com.belnoro.ringtones.adapters.RecommendedWallpapersAdapter;
import com.belnoro.ringtones.data.StateData;
import com.belnoro.ringtones.data.model.Favorite;
import com.belnoro.ringtones.interfaces.BottomSheetBehaviorInterface;
import com.belnoro.ringtones.network.MediaModel;
import com.belnoro.ringtones.utils.BaseFragment;
import com.belnoro.ringtones.utils.CashJsonFileUtils;
import com.belnoro.ringtones.utils.MediaPlayerSingleton;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

    private RecyclerView rvRecommendedTones;
    private RecyclerView rvRecommendedWallpapers;
    private RecyclerView rvRecommendedAlarms;
    private List<LinearLayout> fragmentNavItems;
    private List<ImageView> fragmentNavItemIcons;
    private List<TextView> fragmentNavItemTitles;
    private LinearLayout topNavigation;
    private LiveData<List<MediaModel>> recommendedTonesData;
    private LiveData<List<MediaModel>> recommendedAlarmsData;
    private LiveData<List<MediaModel>> recommendedWallpapersData;
    private LiveData<Boolean> subscribed;
    private LiveData<Boolean> purchased;
    private BottomSheetBehavior sheetBehavior;
    private RecommendedTonesAdapter recommendedTonesAdapter;
    private RecommendedTonesAdapter recommendedAlarmsAdapter;
    private RecommendedWallpapersAdapter recommendedWallpapersAdapter;
    private RingtonesViewModel ringtonesViewModel;
    private CircleImageView toolbarUserImage;
    private PullRefreshLayout pullRefreshLayout;
    private ProgressBar progressBarRecommendedTones;
    private ProgressBar progressBarRecommendedAlarms;
    private ProgressBar progressBarRecommendedWallpapers;
    /**
     * Shared by retry and setAudioProgress; each call replaces both handler and runnable, so the
     * most recent caller owns these references.
     */
    private Handler handler;
    private Runnable runnable;
    private int lastRecyclePosition = -1;
    private ExoPlayer exoPlayer;
    private ConstraintLayout mainView;
    private StateData stateData;
    private ImageView bottomPlayerStopPlayButton;
    private TextView bottomPlayerTime;
    private Handler bottomPlayerHandler;
    private Runnable bottomPlayerRunnable;
    /**
     * Index of the selected tab: 0, 1 or 2, as read by refresh, refreshData and getSelectTab; it
     * starts at 0, so the first tab loads without a click.
     */
    private int currentTabPosition = 0;
    /**
     * Number of list updates that must arrive before stopRefreshing hides the pull-to-refresh
     * spinner; initializeFragment sets it to 3, one per list.
     */
    private int viewNumber;
    /**
     * Running count of list updates since the spinner last stopped; stopRefreshing resets it to 0
     * when it reaches viewNumber.
     */
    private int refreshedView;
    /**
     * Position of the item last passed to runSound, or -1 before any tap; runSound compares
     * against it to decide whether the current player must be deleted first.
     */
    private int lastPosition = -1;
    private TextView wallpapersTitle;
    private TextView tonesTitle;
    private TextView alarmsTitle;
    private TextView moreWallpapers;
    private TextView moreTones;
    private TextView moreAlarms;
    private BottomSheetBehaviorInterface bottomSheetBehaviorPlayer;
    private NavController navController;
    private LinearLayout noInternetView;
    private TextView noInternetRetry;
    private ProgressBar retryProgress;
    private LinearLayout homeView;
    private MutableLiveData<Boolean> noInternetFlag = new MutableLiveData<>();
    /**
     * Counts connection-flag deliveries in autoRefresh so the first delivery, which LiveData sends
     * as soon as the observer is added, does not start a retry.
     */
    private int autoConnection = 0;
    private FloatingActionButton uploadButton;
    ConstraintLayout premiumMarimbaButton;
    ImageView effectView;

    /**
     * Starts the bottom-player time polling when the shared player reports STATE_READY, then
     * removes itself from that player so each registration triggers the polling only once.
     */
    private final Player.Listener exoPlayerListener2 = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            if (playbackState == Player.STATE_READY) {
                setBottomPlayerProgress();
                ExoPlayer player = MediaPlayerSingleton.getInstance().getPlayer();
                if (player != null) {
                    player.removeListener(this);
                }
            }
        }
    };

    /**
     * Starts the arc progress polling on lastProgressView once this fragment's exoPlayer is ready,
     * then removes itself; a null exoPlayer ends the callback at once, because setAudioProgress
     * needs a live player.
     */
    private final Player.Listener exoPlayerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            if (exoPlayer == null) {
                return;
            }
            if (playbackState == Player.STATE_READY) {
                exoPlayer.getDuration();
                setAudioProgress(lastProgressView);
                exoPlayer.removeListener(this);
            }
        }
    };

    /**
     * The order matters: the activity-scoped view model must exist before the list setters ask it
     * for LiveData, initializeFragment must bind every view and create stateData before any setter
     * uses them, and setActionBar must find toolbarUserImage before setUserImage loads into it.
     * The three list setters each register an observer and may show the no-internet panel when a
     * load fails offline. MainActivity.isRecreate is reset to false each time this view is
     * created, and a "tab_0_0" event is logged for the default tab.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ringtonesViewModel = ViewModelProviders.of(getActivity()).get(RingtonesViewModel.class);
        ringtonesViewModel.initializeHomeViewModel(getActivity());
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        initializeFragment(root);
        setActionBar();
        //set status and toolbar color colors
        MainActivity.setStatusBarColor(getActivity(), MainActivity.getAttributeColor(getContext(), R.attr.homeColor));
        MainActivity.setToolbarElementsColor(getActivity(), MainActivity.getAttributeColor(getContext(), R.attr.toolbarElementsColor));
        setTopNavigation();
        setFragmentNavigation();

        setRecommendedTones();
        setRecommendedWallpapers();
        setRecommendedAlarms();
        setSwipeRefresh();
        setMoreButtons();
        setPremiumMarimbaButton();

        setSize(true);
        setBottomPlayer();
        setUploadButtonColor(MainActivity.getAttributeColor(getContext(), R.attr.upload_button_home_color));
        showUploadButton();
        setBottomPlayerHeaderColor(MainActivity.getAttributeColor(getContext(), R.attr.homeColor));
        Log.e("refresh!!!", "onCreate home: ");
        setRetry();
        unlockDrawer();
        autoRefresh();
        ringtonesViewModel.getFavorites().observe(getActivity(), new Observer<List<Favorite>>() {
            @Override
            public void onChanged(List<Favorite> favorites) {
            }
        });
        subscribed = ringtonesViewModel.getSubscribed();
        Log.e("!!!!home!!!", "create home: ");
        MainActivity.isRecreate = false;
        setFlurryEvent(null, "tab_0_0");
        Log.e("Flurry_Log_test_123", "tab_0_0: ");
        noInternetFlag.observe(getActivity(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                showNoInternet(aBoolean);
            }
        });
        setUserImage();
        setEffectView();
        return root;
    }

    /**
     * Runs on a main-thread timer rather than a repeat count, so there is a 60 second gap between
     * passes instead of back-to-back repeats.
     */
    private void setEffectView() {
        // slide the effect view once, then repeat a minute after each run ends
        ObjectAnimator move = ObjectAnimator.ofFloat(effectView, "translationX", 1000);
        move.setDuration(900);
        move.start();
        // The listener is added right after start(), which still works because the animation runs
        // over later frames and reaches its end well after this call returns.
        move.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Each end posts one delayed restart, and each restart ends again, so the cycle
                // continues as long as the animator keeps running.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animation.start();
                    }
                }, 60000);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Loads the toolbar avatar only for a logged-in user with a non-empty stored image name; the
     * name is appended to a fixed media path and Picasso fetches it in the background. Load
     * success and load failure are both handled by doing nothing, so a failed load leaves whatever
     * image the toolbar view already had.
     */
    private void setUserImage() {
        if (stateData.isLogin() && !stateData.getUserImage().equals("")) {
            String url = "https://media.example/srv/users/" + stateData.getUserImage();
            Log.e("userImage!!!", "setUserImage: "+url);
            Picasso.get().load(url).
                    into(toolbarUserImage, new Callback() {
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
     * Observes the activity-wide connection flag with the view lifecycle owner, so the observer is
     * dropped when this view is destroyed.
     */
    private void autoRefresh() {
        MainActivity.connectionFlag.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Example: autoConnection starts at 0, so the first delivery (the current value,
                // sent on observe) is skipped; a later true, with the counter at 1 or more, runs
                // retry. A false value never retries, but it still counts.
                if (aBoolean && autoConnection > 0) {
                    Log.e("observer!!!123", "home onChanged: " + aBoolean);
                    Log.e("refresh!!!", "autorefresh: " + autoConnection+" aBool: "+aBoolean);
                    retry();
                }
                Log.e("refresh!!!", "autorefresh test: " + autoConnection+" aBool: "+aBoolean);
                autoConnection++;
            }
        });
    }

    private void setBottomPlayer() {
    }

    /**
     * Re-shows and recolors the activity's top navigation on each resume, because it is an
     * activity-level view that other screens, or the bottom-sheet states, may have hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        setTopNavigation();
    }

    /**
     * The list and subscription observers were registered with the activity as owner, so they
     * would outlive this view; removing them here stops them from updating adapters and progress
     * bars of a destroyed view. removeObservers(owner) drops every observer of that LiveData tied
     * to the activity, not only this fragment's.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeRecommendedWallpapersObserver();
        removeRecommendedTonesObserver();
        removeRecommendedAlarmsObserver();
        removeSubscribedObserver();
        clearExoPlayer();
    }

    /**
     * The no-internet panel and the content are mutually exclusive: true shows only the panel, and
     * false hides the panel and shows both the refresh layout and the home content.
     */
    private void showNoInternet(boolean noInternet) {
        if (noInternet) {
            noInternetView.setVisibility(View.VISIBLE);
            pullRefreshLayout.setVisibility(View.GONE);
            homeView.setVisibility(View.GONE);
        } else {
            noInternetView.setVisibility(View.GONE);
            pullRefreshLayout.setVisibility(View.VISIBLE);
            homeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the manual retry path; automatic retries come from autoRefresh when the connection flag
     * turns true.
     */
    private void setRetry() {
        Log.e("refresh!!!", "set retry: ");
        noInternetRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });
    }

    /**
     * Hides the retry button and shows a spinner for 2000 ms before checking the connection, so a
     * fast double tap cannot start a second retry while the button is hidden. Afterwards the
     * button returns whatever checkConnection finds.
     */
    private void retry() {
        Log.e("refresh!!!", "retry: ");
        noInternetRetry.setVisibility(View.GONE);
        retryProgress.setVisibility(View.VISIBLE);
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                noInternetRetry.setVisibility(View.VISIBLE);
                retryProgress.setVisibility(View.GONE);
                checkConnection();
            }
        };
        handler.postDelayed(runnable, 2000);
    }

    /**
     * On a live connection it reloads the current tab and hides the panel; otherwise it keeps or
     * shows the panel, so each retry leaves the screen matching the actual connection state.
     */
    private void checkConnection() {
        if (isInternetConnection(getContext())) {
            Log.e("refresh!!!", "checkConnection: ");
            refresh();
            showNoInternet(false);
        } else {
            showNoInternet(true);
        }
    }

    private void setBottomSheet() {
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                String statusBottomSheet = "";
                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        statusBottomSheet = "STATE_HIDDEN";
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED: {
                        statusBottomSheet = "STATE_EXPANDED";
                        topNavigation.setVisibility(View.GONE);
                        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
                    }
                    break;
                    case BottomSheetBehavior.STATE_COLLAPSED: {
                        statusBottomSheet = "STATE_COLLAPSED";
                        topNavigation.setVisibility(View.VISIBLE);
                        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
                    }
                    break;
                    case BottomSheetBehavior.STATE_DRAGGING: {
                        statusBottomSheet = "STATE_DRAGGING";
                        topNavigation.setVisibility(View.VISIBLE);
                        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
                    }
                    break;
                    case BottomSheetBehavior.STATE_HALF_EXPANDED:
                        statusBottomSheet = "STATE_HALF_EXPANDED";
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        statusBottomSheet = "STATE_SETTLING";
                        break;
                }
                Log.e("!!!!!!!!!!", "onStateChanged: " + statusBottomSheet);
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });
    }

    /**
     * Polls the shared player every 100 ms and writes its position as mm:ss into the bottom
     * player's time label.
     */
    private void setBottomPlayerProgress() {
        bottomPlayerHandler = new Handler();
        bottomPlayerRunnable = new Runnable() {
            @Override
            public void run() {

                // Continues while a player exists and its position is still below its duration; a
                // null player fails the first check and goes straight to the reset branch.
                if (MediaPlayerSingleton.getInstance().getPlayer() != null && MediaPlayerSingleton.getInstance().getPlayer().getCurrentPosition() < MediaPlayerSingleton.getInstance().getPlayer().getDuration()) {
                    bottomPlayerTime.setText(getStringFromLong(MediaPlayerSingleton.getInstance().getPlayer().getCurrentPosition()));
                    bottomPlayerHandler.postDelayed(bottomPlayerRunnable, 100);
                } else {
                    // Stopping removes all pending callbacks on this handler, releases the shared
                    // player, puts the play icon back and resets the label, so a finished track
                    // leaves the bottom player in its idle state.
                    bottomPlayerHandler.removeCallbacksAndMessages(null);
                    MediaPlayerSingleton.getInstance().clearExoPlayer();
                    bottomPlayerStopPlayButton.setImageResource(R.drawable.play);
                    bottomPlayerTime.setText("00:00");
                }
            }
        };
        bottomPlayerHandler.postDelayed(bottomPlayerRunnable, 0);
    }

    /**
     * Drops milliseconds, then pads minutes and seconds to two digits. Example: 125400 ms becomes
     * 125 s, so mn = 2 and sc = 5, which gives "02:05". Minutes are not capped at 59, so 6000000
     * ms gives "100:00".
     */
    private String getStringFromLong(long duration) {
        duration = duration / 1000;
        int mn = (int) (duration / 60);
        int sc = (int) (duration % 60);
        String text = (mn < 10 ? "0" + mn : "" + mn) + ":" + (sc < 10 ? "0" + sc : "" + sc);
        return text;
    }

    /**
     * Divides by the display density. Example: 150 px at density 2.5 gives 60 dp.
     */
    public float dpFromPx(final Context context, final float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }


    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp      A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent px equivalent to dp depending on device density
     */
    public float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Reads the theme's actionBarSize in pixels, or -1 if the theme does not define it; the
     * TypedArray is recycled before returning because it comes from a shared pool.
     */
    public int getToolBarHeight() {
        TypedArray styledAttributes = getContext().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize});
        int toolBarHeight = styledAttributes.getDimensionPixelSize(0, -1);
        styledAttributes.recycle();

        return toolBarHeight;
    }

    /**
     * Sets the content height to what is left of the display after the status bar, the navigation
     * bar, the toolbar height counted twice, and 60 dp. Example: display 2000 px, status 60,
     * navigation 120, toolbar 150, density 3 gives 2000 - 60 - 120 - 150 - 150 - 180 = 1340 px.
     * The boolean argument does not affect the result.
     */
    private void setSize(boolean condition) {
        int sizeList = getActivity().getWindowManager().getDefaultDisplay().getHeight()
                - MainActivity.getStatusBarHeight(getActivity()) - MainActivity.getNavigationBarHeight(getContext())
                - getToolBarHeight()
                - getToolBarHeight()
                - (int) pxFromDp(getContext(), 60);

        // Writes straight into the existing layout params without calling requestLayout; this
        // works here because it runs in onCreateView, before the first layout pass.
        mainView.getLayoutParams().height = sizeList;

    }

    /**
     * The null check covers a call to onDestroyView that comes before setRecommendedTonesData has
     * stored the LiveData.
     */
    private void removeRecommendedTonesObserver() {

        if (recommendedTonesData != null) {
            recommendedTonesData.removeObservers(getActivity());
        }

    }

    private void removeRecommendedAlarmsObserver() {

        if (recommendedAlarmsData != null) {
            recommendedAlarmsData.removeObservers(getActivity());
        }

    }

    private void removeRecommendedWallpapersObserver() {
        if (recommendedWallpapersData != null) {
            recommendedWallpapersData.removeObservers(getActivity());
        }

    }

    private void removeSubscribedObserver() {
        if (subscribed != null) {
            subscribed.removeObservers(getActivity());
        }

    }

    private void removePurchasedObserver() {
        if (purchased != null) {
            purchased.removeObservers(getActivity());
        }

    }


    /**
     * Creates the helpers and lists that later setup steps depend on, and binds every view this
     * fragment touches, so it must run before any set* method in onCreateView.
     */
    private void initializeFragment(View root) {
        stateData = new StateData(getContext());
        fragmentNavItems = new ArrayList<>();
        fragmentNavItemIcons = new ArrayList<>();
        fragmentNavItemTitles = new ArrayList<>();
        // Looks up the controller from the activity's nav host rather than from this fragment, so
        // navigate calls here go through the activity-wide graph.
        navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);


        // top_navigation belongs to the activity layout, not to root, so it is searched for in the
        // activity.
        topNavigation = (LinearLayout) getActivity().findViewById(R.id.top_navigation);

        pullRefreshLayout = (PullRefreshLayout) root.findViewById(R.id.home_swipe_refresh_layout);

        //set fragment navigation buttons
        fragmentNavItems.add((LinearLayout) root.findViewById(R.id.fragment_navigation_item_1));
        fragmentNavItems.add((LinearLayout) root.findViewById(R.id.fragment_navigation_item_2));
        fragmentNavItems.add((LinearLayout) root.findViewById(R.id.fragment_navigation_item_3));
        fragmentNavItems.add((LinearLayout) root.findViewById(R.id.fragment_navigation_item_4));

        //set fragment navigation button icons
        fragmentNavItemIcons.add((ImageView) root.findViewById(R.id.fragment_navigation_icon_item_1));
        fragmentNavItemIcons.add((ImageView) root.findViewById(R.id.fragment_navigation_icon_item_2));
        fragmentNavItemIcons.add((ImageView) root.findViewById(R.id.fragment_navigation_icon_item_3));
        fragmentNavItemIcons.add((ImageView) root.findViewById(R.id.fragment_navigation_icon_item_4));

        //set fragment navigation button titles
        fragmentNavItemTitles.add((TextView) root.findViewById(R.id.fragment_navigation_title_item_1));
        fragmentNavItemTitles.add((TextView) root.findViewById(R.id.fragment_navigation_title_item_2));
        fragmentNavItemTitles.add((TextView) root.findViewById(R.id.fragment_navigation_title_item_3));
        fragmentNavItemTitles.add((TextView) root.findViewById(R.id.fragment_navigation_title_item_4));


        //set recycle views
        rvRecommendedTones = (RecyclerView) root.findViewById(R.id.rv_home_recommended_tones);
        rvRecommendedWallpapers = (RecyclerView) root.findViewById(R.id.rv_home_recommended_wallpapers);
        rvRecommendedAlarms = (RecyclerView) root.findViewById(R.id.rv_home_recommended_alarms);

        progressBarRecommendedTones = (ProgressBar) root.findViewById(R.id.home_recommended_tones_progress_bar);

        progressBarRecommendedAlarms = (ProgressBar) root.findViewById(R.id.home_recommended_alarms_progress_bar);

        progressBarRecommendedWallpapers = (ProgressBar) root.findViewById(R.id.home_recommended_wallpapers_progress_bar);

        //set tittle home content
        tonesTitle = (TextView) root.findViewById(R.id.title_tones_home);
        wallpapersTitle = (TextView) root.findViewById(R.id.title_wallpapers_home);
        alarmsTitle = (TextView) root.findViewById(R.id.title_alarms_home);
        //set more button
        moreTones = (TextView) root.findViewById(R.id.more_tones_home);

        moreWallpapers = (TextView) root.findViewById(R.id.more_wallpapers_home);

        moreAlarms = (TextView) root.findViewById(R.id.more_alarms_home);


        mainView = (ConstraintLayout) root.findViewById(R.id.mainView);
        bottomPlayerStopPlayButton = (ImageView) root.findViewById(R.id.bottom_player_stop_play_button);
        bottomPlayerTime = (TextView) root.findViewById(R.id.bottom_player_time);
        noInternetView = (LinearLayout) root.findViewById(R.id.no_internet_view);
        noInternetRetry = (TextView) root.findViewById(R.id.no_internet_retry);
        retryProgress = (ProgressBar) root.findViewById(R.id.retry_progress);
        homeView = (LinearLayout) root.findViewById(R.id.home_view);
        premiumMarimbaButton = (ConstraintLayout) root.findViewById(R.id.premium_marimba_ringtones);
        effectView = (ImageView) root.findViewById(R.id.effect_view);

        // Resets per-view counters on each onCreateView: after a view is recreated, refresh
        // counting and connection skipping start over, and viewNumber fixes the number of lists at
        // 3.
        lastSound = -1;
        playPause = false;
        refreshedView = 0;
        viewNumber = 3;
        autoConnection = 0;
    }

    private ConstraintLayout lastPlayerView;
    /**
     * Index of the last sound tapped in the fragment's own player, or -1 for none; runSound logs
     * it.
     */
    private int lastSound;
    private boolean playPause;
    private ArcProgress lastProgressView;
    private ImageView lastStopImage;
    private View lastSoundView;

    /**
     * Polls this fragment's exoPlayer every 100 ms and fills the given arc as a percentage of the
     * track; once the end is reached it releases the player, swaps the item's icon back to play
     * and sets the arc to 0.
     */
    private void setAudioProgress(ArcProgress progressView) {
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                if (exoPlayer != null) {
                    if (exoPlayer.getCurrentPosition() >= exoPlayer.getDuration()) {
                        handler.removeCallbacksAndMessages(null);
                        clearExoPlayer();
                        setPlayStopImage(lastSoundView, false, lastPlayerView, lastProgressView, lastStopImage);
                        progressView.setProgress(0);
                    } else {
                        // Integer percentage of the track. Example: position 1500 ms of a 6000 ms
                        // track gives 1500 * 100 / 6000 = 25. The multiplication happens in long,
                        // so long tracks cannot overflow.
                        progressView.setProgress((int) (exoPlayer.getCurrentPosition() * 100 / exoPlayer.getDuration()));
                        handler.postDelayed(runnable, 100);
                    }
                }
            }
        };
        handler.postDelayed(runnable, 0);
    }

    /**
     * Reloads the three lists of the selected tab: 0 gives recommended tones, recommended alarms
     * and random wallpapers; 1 gives the popular lists; 2 gives the our-choice lists. Any other
     * value reloads nothing.
     */
    private void refresh() {
        Log.e("refresh!!!", "refresh: home");
        switch (currentTabPosition) {
            case 0:
                ringtonesViewModel.refreshRecommendedTones();
                ringtonesViewModel.refreshRecommendedAlarms();
                ringtonesViewModel.refreshRandomWallpapers();
                break;
            case 1:
                ringtonesViewModel.refreshPopularTones();
                ringtonesViewModel.refreshPopularAlarms();
                ringtonesViewModel.refreshPopularWallpapers();
                break;
            case 2:
                ringtonesViewModel.refreshOurChoiceTones();
                ringtonesViewModel.refreshOurChoiceAlarms();
                ringtonesViewModel.refreshOurChoiceWallpapers();
                break;
        }
    }

    /**
     * The spinner color is resolved from a theme attribute, so it follows the current theme.
     */
    private void setSwipeRefresh() {
        pullRefreshLayout.setCircleBackgroundColor(getResources().getColor(MainActivity.getAttributeColor(getContext(), R.attr.pull_refresh_cirlce_background_color)));
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isInternetConnection(getContext())) {
                    refresh();
                } else {
                    // Stops the spinner here because no list update will arrive to call
                    // stopRefreshing when nothing was requested.
                    pullRefreshLayout.setRefreshing(false);
                    showNoInternet(true);
                }
            }
        });
    }

    // stops the pull-to-refresh indicator once every list has reported new data
    private void stopRefreshing() {
        // Counts deliveries, not distinct lists. Example: with viewNumber 3, an update from tones,
        // then alarms, then wallpapers takes the count to 3 and stops the spinner; two tones
        // updates and one alarms update would stop it too.
        refreshedView++;
        if (refreshedView == viewNumber) {
            pullRefreshLayout.setRefreshing(false);
            refreshedView = 0;
        }
    }

    /**
     * Builds a horizontal list that starts with an empty adapter; items arrive only through the
     * observer from setRecommendedTonesData. Item taps go to runSound with source code 1.
     */
    private void setRecommendedTones() {
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        rvRecommendedTones.setLayoutManager(layoutManager);
        recommendedTonesAdapter = new RecommendedTonesAdapter(getContext(), new ArrayList<MediaModel>(), ringtonesViewModel.getSubscribed(), ringtonesViewModel.getPurchased());

        recommendedTonesAdapter.setClickListener(new RecommendedTonesAdapter.ItemClickListener() {
            @Override

            public void onItemClick(View view, int position, String url, ConstraintLayout playerView, ArcProgress progressView, ImageView stopImage, MediaModel media, boolean more) {
                runSound(url, position, view, playerView, progressView, stopImage, 1, media, more);
            }
        });
        rvRecommendedTones.setAdapter(recommendedTonesAdapter);
        // Keeps up to 20 off-screen item views, so scrolling back does not rebind them.
        rvRecommendedTones.setItemViewCacheSize(20);
        rvRecommendedTones.setDrawingCacheEnabled(true);
        rvRecommendedTones.setDrawingCacheQuality(ViewGroup.DRAWING_CACHE_QUALITY_HIGH);

        // The observer is attached before loading, so data delivered by the load reaches the
        // adapter. The no-internet panel appears only when the load reports false and no
        // connection is found.
        setRecommendedTonesData(ringtonesViewModel.getRecommendedTones());
        if (!ringtonesViewModel.loadRecommendedTones() && !isInternetConnection(getContext())) {
            Log.e("internet!!!", "setRecommendedWallpapers: not internet tones");
            showNoInternet(true);
        }
    }


    /**
     * Stores the LiveData so onDestroyView can remove the observer, and registers with the
     * activity as owner. Each delivery fills the adapter, hides the list's spinner and counts
     * toward stopRefreshing.
     */
    private void setRecommendedTonesData(LiveData<List<MediaModel>> recommendedTonesData) {
        this.recommendedTonesData = recommendedTonesData;
        this.recommendedTonesData.observe(getActivity(), new Observer<List<MediaModel>>() {
            @Override
            public void onChanged(List<MediaModel> mediaModels) {
                recommendedTonesAdapter.update(mediaModels);
                progressBarRecommendedTones.setVisibility(View.GONE);
                stopRefreshing();
            }
        });
    }

    /**
     * Same flow as the tones observer, plus each delivered list is written as JSON under the
     * "recommendedAlarms" cache key, which getRecommendedDataFromCash reads with the same key.
     */
    private void setRecommendedAlarmsData(LiveData<List<MediaModel>> recommendedAlarmsData) {
        this.recommendedAlarmsData = recommendedAlarmsData;
        this.recommendedAlarmsData.observe(getActivity(), new Observer<List<MediaModel>>() {
            @Override
            public void onChanged(List<MediaModel> mediaModels) {
                recommendedAlarmsAdapter.update(mediaModels);
                progressBarRecommendedAlarms.setVisibility(View.GONE);
                stopRefreshing();
                ////////////create json data cash//////////
                String json = new Gson().toJson(mediaModels);
                // A failing cache write is only printed, so the list on screen is unaffected by
                // storage errors.
                try {
                    CashJsonFileUtils utils = new CashJsonFileUtils(getContext());
                    utils.createJsonFileData("recommendedAlarms", json);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow as the alarms observer, but the JSON goes under the "recommendedWallpapers" cache
     * key.
     */
    private void setRecommendedWallpapersData(LiveData<List<MediaModel>> recommendedWallpapersData) {
        this.recommendedWallpapersData = recommendedWallpapersData;
        this.recommendedWallpapersData.observe(getActivity(), new Observer<List<MediaModel>>() {
            @Override
            public void onChanged(List<MediaModel> mediaModelList) {
                recommendedWallpapersAdapter.update(mediaModelList);
                progressBarRecommendedWallpapers.setVisibility(View.GONE);
                stopRefreshing();
                ////////////create json data cash//////////
                String json = new Gson().toJson(mediaModelList);
                try {
                    CashJsonFileUtils utils = new CashJsonFileUtils(getContext());
                    utils.createJsonFileData("recommendedWallpapers", json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private List<MediaModel> getJustTones(List<MediaModel> mediaModels) {
        List<MediaModel> mediaModelList = new ArrayList<>();
        for (MediaModel m : mediaModels) {
            if (m.getUrl().startsWith("audio")) mediaModelList.add(m);
        }
        return mediaModelList;
    }

    private List<MediaModel> getJustWallpapers(List<MediaModel> mediaModels) {
        List<MediaModel> mediaModelList = new ArrayList<>();
        for (MediaModel m : mediaModels) {
            if (m.getUrl().startsWith("image")) mediaModelList.add(m);
        }
        return mediaModelList;
    }

    /**
     * Returns the list cached under key, or null when no cached JSON exists.
     */
    private List<MediaModel> getRecommendedDataFromCash(String key) {
        CashJsonFileUtils utils = new CashJsonFileUtils(getContext());
        String json = utils.readJsonFileData(key);
        if (json != null) {
            // Gson needs a TypeToken here because List<MediaModel> loses its element type at
            // runtime; without it the items would come back as generic maps.
            Type listType = new TypeToken<List<MediaModel>>() {
            }.getType();
            return new Gson().fromJson(json, listType);
        }
        return null;
    }

    /**
     * Wallpaper items open the preview screen at the tapped position, not the sound player; data
     * comes from getRecommendedWallpapers, and loading is started through loadRandomWallpapers.
     */
    private void setRecommendedWallpapers() {
        getRecommendedDataFromCash("recommendedWallpapers");

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);

        rvRecommendedWallpapers.setLayoutManager(layoutManager);
        recommendedWallpapersAdapter = new RecommendedWallpapersAdapter(getContext(), new ArrayList<MediaModel>());

        recommendedWallpapersAdapter.setClickListener(new RecommendedWallpapersAdapter.WallpapersItemClickListener() {
            @Override

            public void onItemClick(View view, int position) {
                // Navigation goes ahead only when online; offline it shows the no-internet panel
                // and the preview is not opened.
                if (isInternetConnection(getContext())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("category", "recommended_wallpapers");
                    bundle.putString("name", "Recommended");
                    bundle.putBoolean("isCategory", false);
                    bundle.putInt("position", position);
                    navController.navigate(R.id.nav_wallpapers_preview, bundle);
                } else showNoInternet(true);
            }
        });
        rvRecommendedWallpapers.setAdapter(recommendedWallpapersAdapter);
        setRecommendedWallpapersData(ringtonesViewModel.getRecommendedWallpapers());
        if (!ringtonesViewModel.loadRandomWallpapers() && !isInternetConnection(getContext())) {
            Log.e("internet!!!", "setRecommendedWallpapers: not internet wallp");
            showNoInternet(true);
        }

    }

    /**
     * Alarms reuse the tones adapter and click contract, but pass source code 2 to runSound so the
     * player can tell an alarm item from a tone item.
     */
    private void setRecommendedAlarms() {
        getRecommendedDataFromCash("recommendedAlarms");

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);

        rvRecommendedAlarms.setLayoutManager(layoutManager);
        recommendedAlarmsAdapter = new RecommendedTonesAdapter(getContext(), new ArrayList<MediaModel>(), ringtonesViewModel.getSubscribed(), ringtonesViewModel.getPurchased());

        recommendedAlarmsAdapter.setClickListener(new RecommendedTonesAdapter.ItemClickListener() {
            @Override

            public void onItemClick(View view, int position, String url, ConstraintLayout playerView, ArcProgress progressView, ImageView stopImage, MediaModel media, boolean more) {
                runSound(url, position, view, playerView, progressView, stopImage, 2, media, more);
            }
        });
        rvRecommendedAlarms.setAdapter(recommendedAlarmsAdapter);
        setRecommendedAlarmsData(ringtonesViewModel.getRecommendedAlarms());
        if (!ringtonesViewModel.loadRecommendedAlarms() && !isInternetConnection(getContext())) {
            Log.e("internet!!!", "setRecommendedWallpapers: not internet alarm");
            showNoInternet(true);
        }
    }

    private List<Integer> getTestData() {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < 15; i++) list.add(i);
        return list;
    }

    /**
     * The toolbar and its search bar belong to the activity; this recolors them for the home
     * screen and stores the avatar view that setUserImage loads into later.
     */
    private void setActionBar() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        Toolbar homeToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbarUserImage=homeToolbar.findViewById(R.id.toolbar_user_image);
        homeToolbar.setBackgroundColor(getResources().getColor(MainActivity.getAttributeColor(getContext(), R.attr.homeColor)));
        LinearLayout searchBar = homeToolbar.findViewById(R.id.search_bar);
        searchBar.setVisibility(View.VISIBLE);
    }

    /**
     * Null-safe, so it also works if called before initializeFragment has bound topNavigation; the
     * inner top_bar is shown only if the layout has one.
     */
    private void setTopNavigation() {
        if (topNavigation != null) {
            topNavigation.setVisibility(View.VISIBLE);
            topNavigation.setBackgroundColor(getResources().getColor(MainActivity.getAttributeColor(getContext(), R.attr.homeColor)));
            LinearLayout topBar = (LinearLayout) topNavigation.findViewById(R.id.top_bar);
            if (topBar != null) {
                topBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The bound is size() - 1, so only items 0 to 2 get click listeners; the fourth item, index 3,
     * is not wired here. Those three indexes match the three tab cases in refreshData.
     */
    private void setFragmentNavigation() {
        for (int i = 0; i < fragmentNavItems.size() - 1; i++) {
            fragmentNavItems.get(i).setOnClickListener(getFragmentNavigationItemListener(i));
        }
    }

    /**
     * Resets every tab, including index 3, to the unselected text color and grey icon; index 3
     * gets the default grey icon from getGreyIcon.
     */
    private void refreshFragmentNavigationButtons() {
        for (int i = 0; i < fragmentNavItems.size(); i++) {
            fragmentNavItemTitles.get(i).setTextColor(getResources().getColor(MainActivity.getAttributeColor(getContext(), R.attr.fragmentNavigationTextColor)));
            fragmentNavItemIcons.get(i).setImageDrawable(getResources().getDrawable(getGreyIcon(i)));
        }
    }

    /**
     * On tap it greys all tabs, then highlights tab i; the reset must come first, otherwise the
     * previously selected tab would stay highlighted.
     */
    private View.OnClickListener getFragmentNavigationItemListener(final int i) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshFragmentNavigationButtons();
                fragmentNavItemTitles.get(i).setTextColor(getResources().getColor(MainActivity.getAttributeColor(getContext(), R.attr.fragmentNavigationSelectedTextColor)));
                fragmentNavItemIcons.get(i).setImageDrawable(getResources().getDrawable(getActiveIcon(i)));
                setView(i);
            }
        };
    }

    /**
     * Repeated taps on the selected tab do nothing; a new tab first clears the lists and shows the
     * spinners so old items never appear under new titles, and only then loads.
     */
    private void setView(int i) {
        if (currentTabPosition != i) {
            setEmptyAdapters();
            showProgressBar();
            refreshData(i);
        }
        currentTabPosition = i;
    }

    /**
     * The panel is hidden first and may be shown again by the load method if a list fails to load
     * offline.
     */
    private void refreshData(int i) {
        showNoInternet(false);
        switch (i) {
            case 0: {
                loadForYou();
            }
            break;
            case 1: {
                loadPopular();
            }
            break;
            case 2: {
                loadOurChoice();
            }
            break;
            default: {

            }
        }
        // The event name joins the tab index. Example: tab 2 sends "tab_0_2".
        setFlurryEvent(null, "tab_0_" + i);
        Log.e("Flurry_Log_test_123", "tab_0_" + i);
    }


    /**
     * All three loads run every time, because each result goes into its own variable; the panel
     * appears only if at least one returned false and there is no connection.
     */
    private void loadForYou() {
        tonesTitle.setText(getResources().getString(R.string.recommended_tones));
        wallpapersTitle.setText(getResources().getString(R.string.recommended_wallpapers));
        alarmsTitle.setText(getResources().getString(R.string.recommended_alarms));
        boolean loaded1 = ringtonesViewModel.loadRecommendedTones();
        boolean loaded2 = ringtonesViewModel.loadRecommendedAlarms();
        boolean loaded3 = ringtonesViewModel.loadRandomWallpapers();
        if ((!loaded1 || !loaded2 || !loaded3) && !isInternetConnection(getContext())) {
            Log.e("internet!!!", "refreshData: not internet");
            showNoInternet(true);
        }
    }

    /**
     * Same rule as loadForYou, with the popular titles and loaders.
     */
    private void loadPopular() {
        tonesTitle.setText(getResources().getString(R.string.popular_tones));
        wallpapersTitle.setText(getResources().getString(R.string.popular_wallpapers));
        alarmsTitle.setText(getResources().getString(R.string.popular_alarms));
        boolean loaded1 = ringtonesViewModel.loadPopularTones();
        boolean loaded2 = ringtonesViewModel.loadPopularAlarms();
        Log.e("onChanged:", "loadPopular: home");
        boolean loaded3 = ringtonesViewModel.loadPopularWallpapers();
        if ((!loaded1 || !loaded2 || !loaded3) && !isInternetConnection(getContext())) {
            Log.e("internet!!!", "refreshData: not internet");
            showNoInternet(true);
        }
    }

    /**
     * Same rule as loadForYou, with the our-choice titles and loaders.
     */
    private void loadOurChoice() {
        tonesTitle.setText(getResources().getString(R.string.our_choice_tones));
        wallpapersTitle.setText(getResources().getString(R.string.our_choice_wallpapers));
        alarmsTitle.setText(getResources().getString(R.string.our_choice_alarms));
        boolean loaded1 = ringtonesViewModel.loadOurChoiceTones();
        boolean loaded2 = ringtonesViewModel.loadOurChoiceAlarms();
        boolean loaded3 = ringtonesViewModel.loadOurChoiceWallpapers();
        if ((!loaded1 || !loaded2 || !loaded3) && !isInternetConnection(getContext())) {
            Log.e("internet!!!", "refreshData: not internet");
            showNoInternet(true);
        }
    }

    /**
     * Passing new empty lists clears all three lists at once when the tab changes.
     */
    private void setEmptyAdapters() {
        recommendedTonesAdapter.update(new ArrayList<>());
        recommendedAlarmsAdapter.update(new ArrayList<>());
        recommendedWallpapersAdapter.update(new ArrayList<>());

    }

    /**
     * The spinners stay up until each list's observer delivers data and hides its own bar.
     */
    private void showProgressBar() {
        progressBarRecommendedTones.setVisibility(View.VISIBLE);
        progressBarRecommendedAlarms.setVisibility(View.VISIBLE);
        progressBarRecommendedWallpapers.setVisibility(View.VISIBLE);
    }


    /**
     * Resolves the unselected icon for tab i from a theme attribute; the result is used as a
     * drawable id, so each theme can supply its own icons. Indexes other than 0, 1 and 2 get the
     * first tab's icon.
     */
    private int getGreyIcon(int i) {
        int icon;
        switch (i) {
            case 0: {
                icon = MainActivity.getAttributeColor(getContext(), R.attr.home_for_you_icon);
            }
            break;
            case 1: {
                icon = MainActivity.getAttributeColor(getContext(), R.attr.home_popular_icon);
            }
            break;
            case 2: {
                icon = MainActivity.getAttributeColor(getContext(), R.attr.home_our_choice_icon);
            }
            break;
            default: {
                icon = MainActivity.getAttributeColor(getContext(), R.attr.home_for_you_icon);
            }
        }
        return icon;
    }

    /**
     * Same mapping as getGreyIcon, but for the selected-state icons.
     */
    private int getActiveIcon(int i) {
        int icon;
        switch (i) {
            case 0: {
                icon = MainActivity.getAttributeColor(getContext(), R.attr.home_for_you_active_icon);
            }
            break;
            case 1: {
                icon = MainActivity.getAttributeColor(getContext(), R.attr.home_popular_active_icon);
            }
            break;
            case 2: {
                icon = MainActivity.getAttributeColor(getContext(), R.attr.home_our_choice_active_icon);
            }
            break;
            default: {
                icon = MainActivity.getAttributeColor(getContext(), R.attr.home_for_you_active_icon);
            }
        }
        return icon;
    }

    /**
     * The host must implement BottomSheetBehaviorInterface, because runSound and the more buttons
     * call it; any other activity fails right here with a ClassCastException naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            bottomSheetBehaviorPlayer = (BottomSheetBehaviorInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement BottomSheetBehaviorInterface");
        }
    }

    /**
     * Sends the premium screen the item's title, length, audio path, id, licence, author and tags,
     * plus whether to play on open.
     */
    private void openPremiumDialog(MediaModel media, View v, boolean isPlay) {
        ImageView imageView = ((ImageView) v);
        // The tapped view must be an ImageView whose tag holds an Integer color index; the index
        // is passed on as "color".
        int color = (int) imageView.getTag();

        Bundle bundle = new Bundle();
        bundle.putString("title", media.getFile_name());
        bundle.putLong("time", media.getLength());
        bundle.putString("url", "http://media.example/" + "sets/" + "audio" + "/" + media.getUrl());
        bundle.putInt("color", color);
        bundle.putString("sid", media.getId() + "");
        bundle.putBoolean("playSound", isPlay);
        bundle.putString("licence", media.getLicence());
        bundle.putString("licenceurl", media.getLicence_url());
        bundle.putString("user", media.getUser());
        bundle.putString("tags", media.getTags());

        navController.navigate(R.id.action_nav_premium_upgrade, bundle);
    }

    /**
     * Sound taps flow through here: offline shows the panel; a paid item without purchase or
     * subscription goes to the premium screen; otherwise the host's bottom-sheet player plays it.
     * lastPosition is updated on every path past the offline check.
     */
    private void runSound(String url, int position, View view, ConstraintLayout playerView, ArcProgress progressView, ImageView stopImage, int where, MediaModel media, boolean showPlayer) {
        if (!isInternetConnection(getContext())) {
            showNoInternet(true);
            return;
        }
        // Paid items are those with media type "pa", in any letter case; a per-id purchase or an
        // active subscription unlocks playback. The player is deleted and hidden before
        // navigating, so nothing keeps playing behind the premium screen.
        if (media.getMedia_type().toLowerCase().equals("pa") && !stateData.isPurshased("" + media.getId()) && !ringtonesViewModel.getSubscribed().getValue()) {
            bottomSheetBehaviorPlayer.deletePlayer();
            bottomSheetBehaviorPlayer.hideBottomPlayer();
            lastPosition = position;
            openPremiumDialog(media, view, true);
            return;
        }
        Log.e("!!!!!!!!!!!! run", "last : " + lastSound + " new position: " + position);
        // With the full player requested, a new position replaces the current sound; tapping the
        // same position again only re-shows the expanded player and does not restart playback.
        if (showPlayer) {
            if (position != lastPosition) {
                bottomSheetBehaviorPlayer.deletePlayer();
                bottomSheetBehaviorPlayer.playSound(url, position, (ImageView) view, playerView, progressView, stopImage, where, rvRecommendedTones, media);
            }
            bottomSheetBehaviorPlayer.showBottomPlayer();
            bottomSheetBehaviorPlayer.showFullBottomPlayer();
        } else {
            // Without the full player, playSound is called even for the same position, and the
            // player is deleted first only when the position is new.
            if (position != lastPosition) {
                bottomSheetBehaviorPlayer.deletePlayer();
            }
            bottomSheetBehaviorPlayer.playSound(url, position, (ImageView) view, playerView, progressView, stopImage, where, rvRecommendedTones, media);
            // Player variant 0 keeps the bottom player hidden while the sound plays; any other
            // variant shows it expanded.
            if (stateData.getPlayerVariant() == 0) {
                bottomSheetBehaviorPlayer.hideBottomPlayer();
            } else {
                bottomSheetBehaviorPlayer.showBottomPlayer();
                bottomSheetBehaviorPlayer.showFullBottomPlayer();
            }
        }
        lastPosition = position;
    }


    /**
     * Builds resource names at runtime from the icon's Integer tag. Example: play state, tag 3,
     * light theme gives drawable "play3", color "stop3" and stop drawable "stop_player3"; in the
     * dark theme the main icon becomes "stop_black" or "play_black".
     */
    private void setPlayStopImage(View view, boolean choice, ConstraintLayout playerView, ArcProgress progressView, ImageView stopImage) {
        ImageView imageView = ((ImageView) view);
        int i = (int) imageView.getTag();
        String imageName = "";
        if (choice) {
            imageName = "stop";
        } else {
            imageName = "play";
        }
        // The dark theme uses one shared black icon, so the tag index is not appended there.
        if (stateData.getTheme() == R.style.DarkTheme) {
            imageName = imageName + "_black";
        } else {
            imageName = imageName + i;
        }
        Log.e("!!!!!!!!!!!!!!", "setPlayStopImage: " + imageName);
        // getIdentifier returns 0 for a name that does not exist, so each tag value needs matching
        // play, stop, color and stop_player resources.
        imageView.setImageResource(getContext().getResources().getIdentifier(imageName, "drawable", getContext().getPackageName()));
        String color = "stop" + i;
        progressView.setFinishedStrokeColor(getResources().getColor(getResources().getIdentifier(color, "color", getContext().getPackageName())));
        color = "stop_player" + i;
        stopImage.setImageResource(getContext().getResources().getIdentifier(color, "drawable", getContext().getPackageName()));
        // Playing hides the icon and shows the player view with the arc reset to 0; stopping does
        // the reverse, using INVISIBLE so the item keeps its size.
        if (choice) {
            imageView.setVisibility(View.GONE);
            progressView.setProgress(0);
            playerView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            playerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Gives the type prefix that the more buttons append to. Example: tab 1 gives "popular", so
     * the tones button sends "popular_ringtones"; an unknown tab gives "", which yields
     * "_ringtones".
     */
    private String getSelectTab() {
        switch (currentTabPosition) {
            case 0:
                return "recommended";
            case 1:
                return "popular";
            case 2:
                return "our_choice";
            default:
                return "";
        }
    }


    /**
     * The tones and alarms buttons always pass the "recommended" title strings as category but
     * pass the tab-dependent type, then ask the host to keep the player visible if a sound is
     * playing.
     */
    private void setMoreButtons() {
        moreTones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("category", HomeFragment.this.getResources().getString(R.string.recommended_tones));
                bundle.putString("type", getSelectTab() + "_ringtones");
                navController.navigate(R.id.action_nav_ringtones_category_details, bundle);
                bottomSheetBehaviorPlayer.showIfSoundPlay();
            }
        });


        // The wallpapers button opens the preview screen with no position and no tab type, so it
        // does not depend on the selected tab.
        moreWallpapers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("category", HomeFragment.this.getResources().getString(R.string.recommended_wallpapers));
                bundle.putString("name", "Recommended");
                bundle.putBoolean("isCategory", false);
                navController.navigate(R.id.nav_wallpapers_preview, bundle);
            }
        });

        moreAlarms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("category", HomeFragment.this.getResources().getString(R.string.recommended_alarms));
                bundle.putString("type", getSelectTab() + "_alarms");
                navController.navigate(R.id.nav_ringtones_category_details, bundle);
                bottomSheetBehaviorPlayer.showIfSoundPlay();
            }
        });
    }

    /**
     * Releases this fragment's own player whenever the fragment pauses, so it does not keep audio
     * resources in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        clearExoPlayer();
    }

    /**
     * Nulls the field after release, so later calls and the player listener see no player, and a
     * second call does nothing.
     */
    private void clearExoPlayer() {
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    /**
     * Opens a fixed category, id "25", with isCategory true, and uses the current tab for the type
     * prefix just as the tones more button does.
     */
    private void setPremiumMarimbaButton() {
        premiumMarimbaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("category", HomeFragment.this.getResources().getString(R.string.premium_marimba_ringtones));
                bundle.putString("type", getSelectTab() + "_ringtones");
                bundle.putString("id", "25");
                bundle.putBoolean("isCategory", true);
                navController.navigate(R.id.action_nav_marimba_premium_ringtones_category_details, bundle);
                bottomSheetBehaviorPlayer.showIfSoundPlay();
            }
        });
    }


    private ImageView getBottomPlayerCloseButton;
    private LinearLayout bottom_sheet;
    private LinearLayout bottomPlayer;
    private Button close;

}
