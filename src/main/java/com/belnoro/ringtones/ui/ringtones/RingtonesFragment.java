/*
 * Builds the ringtone home screen: three horizontal lists (tones, notifications, alarms) whose
 * contents are switched by a four-item tab strip and fed by LiveData from an activity-scoped
 * RingtonesViewModel. onCreateView wires views first, then creates the three adapters and their
 * observers, and only then selects the tab, because tab selection clears those adapters. Playback
 * is handed to the hosting activity through BottomSheetBehaviorInterface, which onAttach requires
 * it to implement. Connectivity drives a no-internet panel that can be left by the retry button,
 * by pull-to-refresh, or automatically when the activity's connection flag turns true. Each list
 * observer reports to a shared counter that stops the pull-to-refresh spinner once all three lists
 * have answered.
 */
package com.belnoro.ringtones.ui.ringtones;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.belnoro.circleprogress.ArcProgress;
import com.belnoro.pullrefreshlayout.PullRefreshLayout;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.adapters.RecommendedTonesAdapter;
import com.belnoro.ringtones.data.StateData;
import com.belnoro.ringtones.interfaces.BottomSheetBehaviorInterface;
import com.belnoro.ringtones.network.MediaModel;
import com.belnoro.ringtones.ui.home.RingtonesViewModel;
import com.belnoro.ringtones.utils.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment whose view holds the tab strip, the three recommendation lists and the no-internet
 * panel; the tab choice itself is kept in the view model so it outlives this fragment's view.
 */
public class RingtonesFragment extends BaseFragment {

    /**
     * Tab whose data is currently loaded (0 top, 1 newest, 3 for you); starting at 0 makes the
     * first setView(0) return early, since setTones2 has already loaded that data.
     */
    private int currentTabPosition = 0;
    private RingtonesViewModel mViewModel;
    /**
     * The three fragmentNav lists are filled in tab order, so index i in each list belongs to tab
     * position i (0 to 3).
     */
    private List<LinearLayout> fragmentNavItems;
    private List<TextView> fragmentNavItemTitles;
    private List<ImageView> fragmentNavItemIcons;
    private NavController navController;
    private LiveData<List<MediaModel>> tonesData;
    private LiveData<List<MediaModel>> alarmsData;
    private LiveData<List<MediaModel>> notificationsData;
    private RecommendedTonesAdapter tonesAdapter;
    private RecommendedTonesAdapter alarmsAdapter;
    private RecommendedTonesAdapter notificationAdapter;
    private RecyclerView rvTones;
    private RecyclerView rvNotification;
    private RecyclerView rvAlarms;
    private TextView tonesTitle;
    private TextView notificationsTitle;
    private TextView alarmsTitle;
    private TextView moreTones;
    private TextView moreNotifications;
    private TextView moreAlarms;
    private LinearLayout topNavigation;
    private LinearLayout noInternetView;
    private LinearLayout ringtoneView;
    private ProgressBar progressBarTones;
    private ProgressBar progressBarNotification;
    private ProgressBar progressBarAlarms;
    private ConstraintLayout mainView;
    /**
     * Position of the last item passed to runSound; -1 means nothing has been played from this
     * view yet.
     */
    private int lastPosition = -1;
    private ExoPlayer exoPlayer;
    private StateData stateData;
    private BottomSheetBehaviorInterface bottomSheetBehaviorPlayer;
    private PullRefreshLayout pullRefreshLayout;
    /**
     * Counts connection-flag callbacks so that autoRefresh can skip the first one; reset to 0 in
     * onDestroyView.
     */
    private int autoConnection = 0;
    /**
     * Number of list observers that have reported since the spinner was last stopped; compared
     * with viewNumber in stopRefreshing.
     */
    private int refreshedView = 0;
    /**
     * Number of observers that call stopRefreshing (tones, notifications, alarms).
     */
    private int viewNumber = 3;
    private TextView retryButton;
    private ProgressBar retryProgress;
    /**
     * Set by the tab loaders to 0, 1 or 3 to match the tab they loaded.
     */
    private int currentCard;
    private LiveData<Boolean> purchased;
    private LiveData<Boolean> subscribed;
    private int lastSound;
    private View lastSoundView;
    ConstraintLayout premiumMarimbaButton;
    ImageView effectView;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflated without attaching; the fragment machinery adds the returned root to container.
        View root = inflater.inflate(R.layout.fragment_ringtones, container, false);
        // Scoped to the activity, so every fragment of that activity shares this instance and
        // lastRingtonesFragmentPosition survives when this view is rebuilt.
        mViewModel =
                ViewModelProviders.of(getActivity()).get(RingtonesViewModel.class);
        setActionBar();
        MainActivity.setStatusBarColor(getActivity(), MainActivity.getAttributeColor(getContext(), R.attr.ringtonesColor));
        MainActivity.setToolbarElementsColor(getActivity(), MainActivity.getAttributeColor(getContext(), R.attr.toolbarElementsColor));
        // Must run before every call below, since they all use the views and lists it looks up.
        initializeFragment(root);
        Log.e("create!!!", "onCreateView: ringtones fragment");
        setTopNavigation();
        // The three list setups must come before setFragmentNavigation, because selecting a
        // different tab calls setEmptyAdapters on all three adapters.
        setTones2();
        setNotification();
        setAlarms();
        setFragmentNavigation();
        setMoreButtons();
        // Runs before the first layout pass, so the height written into mainView's layout params
        // takes effect without a separate layout request.
        setSize(true);
        setUploadButtonColor(MainActivity.getAttributeColor(getContext(), R.attr.upload_button_ringtones_color));
        setBottomPlayerHeaderColor(MainActivity.getAttributeColor(getContext(), R.attr.ringtonesColor));
        unlockDrawer();
        setTopNavSelectedPosition(R.id.action_nav_to_ringtones);
        setSwipeRefresh();
        setRetry();
        // Registered after the no-internet checks above so an automatic retry can clear a panel
        // they may have shown.
        autoRefresh();
        setPremiumMarimbaButton();
        setFlurryEvent(null,"tab_1_0");
        Log.e("Flurry_Log_test_123","tab_1_0");
        subscribed= mViewModel.getSubscribed();
        // Observed with the activity as owner, so onDestroyView must remove it explicitly or it
        // would stay registered after the view is gone.
        subscribed.observe(getActivity(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
            }
        });
        setEffectView();
        return root;
    }

    /**
     * Slides effectView 1000 px along X over 900 ms, then restarts the same animator 60000 ms
     * after each end, so the effect repeats roughly every 61 seconds.
     */
    private void setEffectView() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(effectView, View.TRANSLATION_X, 1000);
        anim.setDuration(900);
        anim.start();
        // Adding the listener after start is enough, because the end callback only fires once the
        // 900 ms have passed.
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // replay the effect after a minute
                Handler handler = new Handler();
                // A Handler created with no argument posts to the current thread's looper, which
                // here is the main thread that ran onAnimationEnd.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Restarting the same animator ends it again later, which posts the next
                        // restart and keeps the chain going.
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
     * Opens the category details destination with category id "25" and isCategory set, then asks
     * the activity to show the bottom player if a sound is playing.
     */
    private void setPremiumMarimbaButton() {
        premiumMarimbaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("category", getResources().getString(R.string.premium_marimba_ringtones));
                bundle.putString("id", "25");
                bundle.putBoolean("isCategory", true);
                navController.navigate(R.id.action_nav_marimba_premium_ringtones_category_details, bundle);
                bottomSheetBehaviorPlayer.showIfSoundPlay();
            }
        });
    }

    /**
     * Requires the hosting activity to implement BottomSheetBehaviorInterface; every playback call
     * in this class goes through the reference stored here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            bottomSheetBehaviorPlayer = (BottomSheetBehaviorInterface) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the activity, so a wrong host fails at attach time
            // rather than at the first tap.
            throw new ClassCastException(activity.toString() + " must implement BottomSheetBehaviorInterface");
        }
    }

    /**
     * The circle colour is a theme attribute resolved to a colour resource id and then to a colour
     * value.
     */
    private void setSwipeRefresh() {
        pullRefreshLayout.setCircleBackgroundColor(getResources().getColor(MainActivity.getAttributeColor(getContext(), R.attr.pull_refresh_cirlce_background_color)));
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline the spinner is stopped here at once; when online it keeps spinning
                // until stopRefreshing has counted three list updates.
                if (!isInternetConnection(getContext())) {
                    pullRefreshLayout.setRefreshing(false);
                    showNoInternet(true);
                } else {
                    refresh();
                }
            }
        });
    }

    /**
     * Observed with the view lifecycle owner, so the observer is removed automatically when the
     * view is destroyed.
     */
    private void autoRefresh() {
        MainActivity.connectionFlag.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isConnected) {
                Log.e("connectionTest123", "home onChanged: " + isConnected + " autocon: " + autoConnection);
                // LiveData hands its current value to a new observer, and autoConnection is 0 on
                // that first call, so only later changes to true trigger retry.
                if (isConnected && autoConnection > 0) {
                    Log.e("observer!!!123", "home onChanged: " + isConnected);
                    retry();
                }
                autoConnection++;
            }
        });
    }

    /**
     * Each of the three list observers calls this; on the third call the spinner stops and the
     * count starts over. Any emission counts, not only those caused by a pull.
     */
    private void stopRefreshing() {
        refreshedView++;
        // Example: tones, then alarms, then notifications update, giving 1, 2, 3; at 3
        // setRefreshing(false) runs and refreshedView goes back to 0.
        if (refreshedView == viewNumber) {
            pullRefreshLayout.setRefreshing(false);
            refreshedView = 0;
        }
    }

    private void initializeFragment(View v) {
        stateData = new StateData(getContext());
        fragmentNavItems = new ArrayList<>();
        fragmentNavItemIcons = new ArrayList<>();
        fragmentNavItemTitles = new ArrayList<>();
        pullRefreshLayout = v.findViewById(R.id.ringtone_swipe_refresh_layout);
        // Found through the activity's nav host, so navigation replaces this fragment inside that
        // host.
        navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
        fragmentNavItems.add((LinearLayout) v.findViewById(R.id.fragment_navigation_item_1));
        fragmentNavItems.add((LinearLayout) v.findViewById(R.id.fragment_navigation_item_2));
        fragmentNavItems.add((LinearLayout) v.findViewById(R.id.fragment_navigation_item_3));
        fragmentNavItems.add((LinearLayout) v.findViewById(R.id.fragment_navigation_item_4));

        fragmentNavItemIcons.add((ImageView) v.findViewById(R.id.fragment_navigation_icon_item_1));
        fragmentNavItemIcons.add((ImageView) v.findViewById(R.id.fragment_navigation_icon_item_2));
        fragmentNavItemIcons.add((ImageView) v.findViewById(R.id.fragment_navigation_icon_item_3));
        fragmentNavItemIcons.add((ImageView) v.findViewById(R.id.fragment_navigation_icon_item_4));

        fragmentNavItemTitles.add((TextView) v.findViewById(R.id.fragment_navigation_title_item_1));
        fragmentNavItemTitles.add((TextView) v.findViewById(R.id.fragment_navigation_title_item_2));
        fragmentNavItemTitles.add((TextView) v.findViewById(R.id.fragment_navigation_title_item_3));
        fragmentNavItemTitles.add((TextView) v.findViewById(R.id.fragment_navigation_title_item_4));

        progressBarTones = v.findViewById(R.id.ringtones_tones_progress_bar);
        progressBarNotification = v.findViewById(R.id.ringtones_notifications_progress_bar);
        progressBarAlarms = v.findViewById(R.id.ringtones_alarms_progress_bar);

        tonesTitle = v.findViewById(R.id.title_tones_ringtones);
        notificationsTitle = v.findViewById(R.id.title_notifications_ringtones);
        alarmsTitle = v.findViewById(R.id.title_alarms_ringtones);

        moreTones = v.findViewById(R.id.more_tones_ringtones);
        moreNotifications = v.findViewById(R.id.more_notifications_ringtones);
        moreAlarms = v.findViewById(R.id.more_alarms_ringtones);

        // Looked up in the activity rather than in this view, so it can be null; setTopNavigation
        // checks for that.
        topNavigation = getActivity().findViewById(R.id.top_navigation);

        rvTones = v.findViewById(R.id.rv_ringtones_recommended_tones);
        rvNotification = v.findViewById(R.id.rv_ringtones_recommended_notification);
        rvAlarms = v.findViewById(R.id.rv_ringtones_recommended_alarms);

        mainView = v.findViewById(R.id.main_view);
        ringtoneView = v.findViewById(R.id.ringtone_view);
        noInternetView = v.findViewById(R.id.no_internet_view);
        retryButton = v.findViewById(R.id.no_internet_retry);
        retryProgress = v.findViewById(R.id.retry_progress);

        premiumMarimbaButton = v.findViewById(R.id.premium_marimba_ringtones);
        effectView = v.findViewById(R.id.effect_view);

        currentCard = 0;
        // -1 stands for no sound yet, in the same way as lastPosition.
        lastSound = -1;
    }

    /**
     * Converts dp to pixels with the display density; for example 60 dp at density 2.75 gives 165
     * px.
     */
    public float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Reads the theme's actionBarSize in pixels, or -1 when the theme does not define it; the
     * TypedArray must be recycled once it has been read.
     */
    public int getToolBarHeight() {
        final TypedArray styledAttributes = getContext().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize});
        int toolBarHeight = styledAttributes.getDimensionPixelSize(0, -1);
        styledAttributes.recycle();

        return toolBarHeight;
    }

    /**
     * Sets mainView's height to what is left of the screen height. For example 2280 - 66 status -
     * 132 navigation - 2 × 154 action bar - 165 for 60 dp gives 1609 px.
     */
    private void setSize(boolean fragmentNav) {
        int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        int statusBarHeight = MainActivity.getStatusBarHeight(getActivity());
        int navigationHeight = MainActivity.getNavigationBarHeight(getContext());
        int toolBar = getToolBarHeight();
        // The action-bar height is subtracted twice.
        int size2 = screenHeight - statusBarHeight - navigationHeight - toolBar - toolBar;
        float fragmentNavHeight = pxFromDp(getContext(), 60f);
        size2 = size2 - (int) fragmentNavHeight;
        mainView.getLayoutParams().height = size2;
    }

    /**
     * Builds the tones list bound to the recommended-tones LiveData and starts loading it; its
     * observer does not call stopRefreshing.
     */
    private void setTones() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        rvTones.setLayoutManager(layoutManager);
        // Starts with an empty list; the observer set up below supplies the data through update.
        tonesAdapter = new RecommendedTonesAdapter(getContext(), new ArrayList<>(),mViewModel.getSubscribed(),mViewModel.getPurchased());
        // set click listener
        tonesAdapter.setClickListener(new RecommendedTonesAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position, String url, ConstraintLayout effect, ArcProgress progress, ImageView buttonImage, MediaModel media,boolean more) {
                runSound(url, position, v, effect, progress, buttonImage, 1,media,more);
            }
        });
        rvTones.setAdapter(tonesAdapter);
        setTonesData(mViewModel.getRecommendedTones());
        mViewModel.loadRecommendedTones();
    }

    private void setTopNavigation() {
        if (topNavigation != null) {
            topNavigation.setVisibility(View.VISIBLE);
            topNavigation.setBackgroundColor(getResources().getColor(MainActivity.getAttributeColor(getContext(), R.attr.ringtonesColor)));
        }
    }

    /**
     * Keeps the LiveData reference so the matching remove method can detach it later; the
     * observer's owner is the activity, so it is not removed with the view.
     */
    private void setTonesData(LiveData<List<MediaModel>> data) {
        tonesData = data;
        tonesData.observe(getActivity(), new Observer<List<MediaModel>>() {
            @Override
            public void onChanged(List<MediaModel> mediaModels) {
                tonesAdapter.update(mediaModels);
                progressBarTones.setVisibility(View.GONE);
            }
        });
    }

    private void setAlarmsData(LiveData<List<MediaModel>> data) {
        alarmsData = data;
        alarmsData.observe(getActivity(), new Observer<List<MediaModel>>() {
            @Override
            public void onChanged(List<MediaModel> mediaModels) {
                alarmsAdapter.update(mediaModels);
                progressBarAlarms.setVisibility(View.GONE);
                // Counts toward the three reports that stop the pull-to-refresh spinner.
                stopRefreshing();
            }
        });
    }

    private void setNotificationsData(LiveData<List<MediaModel>> data) {
        notificationsData = data;
        notificationsData.observe(getActivity(), new Observer<List<MediaModel>>() {
            @Override
            public void onChanged(List<MediaModel> mediaModels) {
                notificationAdapter.update(mediaModels);
                progressBarNotification.setVisibility(View.GONE);
                stopRefreshing();
            }
        });
    }

    /**
     * Same as setTonesData, but this observer also counts toward stopRefreshing, which makes the
     * tones list the third of the three reporters.
     */
    private void setTonesData2(LiveData<List<MediaModel>> data) {
        tonesData = data;
        tonesData.observe(getActivity(), new Observer<List<MediaModel>>() {
            @Override
            public void onChanged(List<MediaModel> mediaModels) {
                Log.e("observer!!!", "onChanged: ");
                tonesAdapter.update(mediaModels);
                progressBarTones.setVisibility(View.GONE);
                stopRefreshing();
            }
        });
    }

    /**
     * Builds the tones list shared by every tab and loads data for the stored tab: newest for
     * position 1, popular for anything else.
     */
    private void setTones2() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        rvTones.setLayoutManager(layoutManager);
        tonesAdapter = new RecommendedTonesAdapter(getContext(), new ArrayList<>(),mViewModel.getSubscribed(),mViewModel.getPurchased());
        // set click listener
        tonesAdapter.setClickListener(new RecommendedTonesAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position, String url, ConstraintLayout effect, ArcProgress progress, ImageView buttonImage, MediaModel media, boolean more) {
                runSound(url, position, v, effect, progress, buttonImage, 1, media,more);
            }
        });
        rvTones.setAdapter(tonesAdapter);
        setTonesData2(mViewModel.getTones());
        int fPosition = mViewModel.lastRingtonesFragmentPosition;
        Log.e("fPositionTest123", "setTones2: " + fPosition);
        boolean cash;
        // Position 1 is the newest tab, so a view rebuilt while that tab was stored shows newest
        // data from the start.
        if (fPosition == 1) {
            cash = mViewModel.loadNewestTones2();
        } else {
            cash = mViewModel.loadPopularTones();
        }
        // A false load result by itself is not enough; the no-internet panel is shown only when
        // the device is also offline.
        if (!cash && !isInternetConnection(getContext())) {
            Log.e("internet!!!", "cash: " + cash);
            showNoInternet(true);
        }
    }

    /**
     * Notifications list: items report recycle id 2 to runSound, and the list starts with popular
     * notifications.
     */
    private void setNotification() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        rvNotification.setLayoutManager(layoutManager);
        notificationAdapter = new RecommendedTonesAdapter(getContext(), new ArrayList<>(),mViewModel.getSubscribed(),mViewModel.getPurchased());
        // set click listener
        notificationAdapter.setClickListener(new RecommendedTonesAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position, String url, ConstraintLayout effect, ArcProgress progress, ImageView buttonImage, MediaModel media,boolean more) {
                runSound(url, position, v, effect, progress, buttonImage, 2,media,more);
            }
        });
        rvNotification.setAdapter(notificationAdapter);
        setNotificationsData(mViewModel.getRecommendedNotifications());
        boolean cash = mViewModel.loadPopularNotification();
        if (!cash && !isInternetConnection(getContext())) {
            Log.e("internet!!!", "setRecommendedWallpapers: not internet tones");
            showNoInternet(true);
        }
    }

    /**
     * Alarms list: items report recycle id 3 to runSound, and the list starts with popular alarms.
     */
    private void setAlarms() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        rvAlarms.setLayoutManager(layoutManager);
        alarmsAdapter = new RecommendedTonesAdapter(getContext(), new ArrayList<>(),mViewModel.getSubscribed(),mViewModel.getPurchased());
        // set click listener
        alarmsAdapter.setClickListener(new RecommendedTonesAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position, String url, ConstraintLayout effect, ArcProgress progress, ImageView buttonImage, MediaModel media,boolean more) {
                runSound(url, position, v, effect, progress, buttonImage, 3,media,more);
            }
        });
        rvAlarms.setAdapter(alarmsAdapter);
        setAlarmsData(mViewModel.getAlarms());
        boolean cash = mViewModel.loadPopularAlarms();
        if (!cash && !isInternetConnection(getContext())) {
            Log.e("internet!!!", "setRecommendedWallpapers: not internet tones");
            showNoInternet(true);
        }
    }

    private List<Integer> getTestData() {
        List<Integer> test = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            test.add(i);
        }
        return test;
    }

    private void setActionBar() {
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(MainActivity.getAttributeColor(getContext(), R.attr.ringtonesColor)));
        ((LinearLayout) toolbar.findViewById(R.id.search_bar)).setVisibility(View.VISIBLE);
    }

    /**
     * A position passed in the fragment arguments wins over the position stored in the view model;
     * with no arguments the stored one is used.
     */
    private void setFragmentNavigation() {
        int fPosition = mViewModel.lastRingtonesFragmentPosition;
        Bundle arguments = getArguments();
        int position = 0;
        if (arguments != null) {
            position = getArguments().getInt("position", 0);
        } else {
            position = fPosition;
        }

        // Highlights the chosen tab and, when it differs from currentTabPosition, loads its data.
        upSelectFragmentNavigationItem(position);

        for (int i = 0; i < fragmentNavItems.size(); i++) {
            fragmentNavItems.get(i).setOnClickListener(getFragmentNavigationItemListener(i));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays a click on the stored tab each time the fragment resumes, so the highlight and
        // event reporting match the view model.
        setFragmentNavigationOnResume();
    }

    private void setFragmentNavigationOnResume() {
        int fPosition = mViewModel.lastRingtonesFragmentPosition;
        // Index must lie in 0 to 3, since the list holds exactly four items.
        fragmentNavItems.get(fPosition).performClick();
    }

    /**
     * Position 2 is the categories tab: it navigates to its own destination and returns before the
     * position is stored, so this listener never stores 2.
     */
    private View.OnClickListener getFragmentNavigationItemListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reported before the categories check, so the categories tab is reported too.
                setFlurryEvent(null,"tab_1_" + position);
                Log.e("Flurry_Log_test_123","tab_1_"+position);
                if (position == 2) {
                    navController.navigate(R.id.nav_ringtones_categories);
                    return;
                }
                mViewModel.lastRingtonesFragmentPosition = position;
                upSelectFragmentNavigationItem(position);
            }
        };
    }

    /**
     * setPadding first resets all four items to inactive colours and icons, and then only the
     * selected item is given the active look.
     */
    private void upSelectFragmentNavigationItem(int item) {
        setPadding();
        fragmentNavItemTitles.get(item).setTextColor(getResources().getColor(MainActivity.getAttributeColor(getContext(), R.attr.ringtonesFragmentNavigationSelectedTextColor)));
        fragmentNavItemIcons.get(item).setImageDrawable(getResources().getDrawable(getActiveIcon(item)));
        setView(item);
    }

    /**
     * Reloading happens only on an actual tab change; the lists are emptied and the progress bars
     * shown before the new data is requested.
     */
    private void setView(int item) {
        if (currentTabPosition == item) {
            return;
        } else {
            setEmptyAdapters();
            showProgressBar();
            switch (item) {
                case 0:
                    loadTopTones();
                    break;
                case 1:
                    loadNewest();
                    break;
                case 2:
                    break;
                case 3:
                    loadForYou();
                    break;
            }
            // Stored after loading has started, so later clicks on the same tab return early.
            currentTabPosition = item;
        }
    }

    /**
     * Shows the recommended data in all three lists with recommended titles.
     */
    private void loadForYou() {
        tonesTitle.setText(getResources().getString(R.string.recommended_tones));
        notificationsTitle.setText(getResources().getString(R.string.recommended_notification));
        alarmsTitle.setText(getResources().getString(R.string.recommended_alarms));
        boolean tones = mViewModel.loadRecommendedTones();
        boolean alarms = mViewModel.loadRecommendedAlarms();
        boolean notifications = mViewModel.loadRecommendedNotifications();

        // The panel is hidden only when all three loads return true; otherwise it is shown only
        // when offline, and an online partial result leaves the panel as it was.
        if (tones && alarms && notifications) {
            showNoInternet(false);

        } else if (!isInternetConnection(getContext())) {
            Log.e("internet!!!", "refreshData: not internet");
            showNoInternet(true);
        }
        currentCard = 3;
    }

    /**
     * Same rule as loadForYou, applied to the popular loads and the top titles.
     */
    private void loadTopTones() {
        boolean tones = mViewModel.loadPopularTones();
        boolean alarms = mViewModel.loadPopularAlarms();
        boolean notifications = mViewModel.loadPopularNotification();

        if (tones && alarms && notifications) {
            showNoInternet(false);
        } else if (!isInternetConnection(getContext())) {
            Log.e("internet!!!", "refreshData: not internet");
            showNoInternet(true);
        }

        tonesTitle.setText(getResources().getString(R.string.top_tones));
        notificationsTitle.setText(getResources().getString(R.string.top_notification));
        alarmsTitle.setText(getResources().getString(R.string.top_alarms));
        currentCard = 0;

    }

    /**
     * Unlike the other two tabs, the panel here depends on connectivity alone, and the three
     * refresh calls run whether or not the device is online.
     */
    private void loadNewest() {
        if (!isInternetConnection(getContext())) {
            Log.e("internet!!!", "refreshData: not internet");
            showNoInternet(true);
        } else {
            showNoInternet(false);
        }
        mViewModel.refreshNewestTones();
        mViewModel.refreshNewestAlarms();
        mViewModel.refreshNewestNotification();
        tonesTitle.setText(getResources().getString(R.string.newest_tones));
        notificationsTitle.setText(getResources().getString(R.string.newest_notification));
        alarmsTitle.setText(getResources().getString(R.string.newest_alarms));
        currentCard = 1;
    }

    private void setEmptyAdapters() {
        tonesAdapter.update(new ArrayList<>());
        alarmsAdapter.update(new ArrayList<>());
        notificationAdapter.update(new ArrayList<>());
    }

    private void showProgressBar() {
        progressBarTones.setVisibility(View.VISIBLE);
        progressBarAlarms.setVisibility(View.VISIBLE);
        progressBarNotification.setVisibility(View.VISIBLE);

    }

    /**
     * Despite its name, this sets every tab back to the inactive text colour and icon, ready for
     * upSelectFragmentNavigationItem to highlight one tab.
     */
    private void setPadding() {
        for (int i = 0; i < fragmentNavItems.size(); i++) {
            fragmentNavItemTitles.get(i).setTextColor(getResources().getColor(MainActivity.getAttributeColor(getContext(), R.attr.fragmentNavigationTextColor)));
            fragmentNavItemIcons.get(i).setImageDrawable(getResources().getDrawable(getInactiveIcon(i)));
        }
    }

    /**
     * Resolves the icon theme attribute for a tab; the result is used as a drawable resource id.
     * Positions outside 0 to 3 fall back to the top icon.
     */
    private int getInactiveIcon(int position) {
        switch (position) {
            case 0:
                return MainActivity.getAttributeColor(getContext(), R.attr.ringtones_top_icon);
            case 1:
                return MainActivity.getAttributeColor(getContext(), R.attr.ringtones_newest_icon);
            case 2:
                return MainActivity.getAttributeColor(getContext(), R.attr.ringtones_categories_icon);
            case 3:
                return MainActivity.getAttributeColor(getContext(), R.attr.ringtones_for_you_icon);
        }
        return MainActivity.getAttributeColor(getContext(), R.attr.ringtones_top_icon);
    }

    /**
     * Active counterpart of getInactiveIcon, with the same fallback to the top icon.
     */
    private int getActiveIcon(int position) {
        switch (position) {
            case 0:
                return MainActivity.getAttributeColor(getContext(), R.attr.ringtones_top_active_icon);
            case 1:
                return MainActivity.getAttributeColor(getContext(), R.attr.ringtones_newest_active_icon);
            case 2:
                return MainActivity.getAttributeColor(getContext(), R.attr.ringtones_categories_active_icon);
            case 3:
                return MainActivity.getAttributeColor(getContext(), R.attr.ringtones_for_you_active_icon);
        }
        return MainActivity.getAttributeColor(getContext(), R.attr.ringtones_top_active_icon);
    }

    /**
     * The three remove methods detach every observer the activity registered on the stored
     * LiveData, and do nothing while the field is still null.
     */
    private void removeTonesObserver() {
        if (tonesData != null) {
            tonesData.removeObservers(getActivity());
        }
    }

    private void removeAlarmsObserver() {
        if (alarmsData != null) {
            alarmsData.removeObservers(getActivity());
        }
    }

    private void removeNotificationsObserver() {
        if (notificationsData != null) {
            notificationsData.removeObservers(getActivity());
        }
    }

    /**
     * Maps currentTabPosition to a label: 0 gives "recommended", 1 gives "popular", and any other
     * value, including 2 and 3, gives "our_choice".
     */
    private String getSelectTab() {
        switch (currentTabPosition) {
            case 0:
                return "recommended";
            case 1:
                return "popular";
        }
        return "our_choice";
    }

    /**
     * Each "more" link opens the same details destination, and the three differ only in the
     * category string they pass; the bottom player is asked to reappear after navigating.
     */
    private void setMoreButtons() {
        moreTones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("category", getResources().getString(R.string.recommended_tones));
                navController.navigate(R.id.nav_ringtones_category_details, bundle);
                bottomSheetBehaviorPlayer.showIfSoundPlay();
            }
        });
        moreNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("category", getResources().getString(R.string.recommended_notification));
                navController.navigate(R.id.nav_ringtones_category_details, bundle);
                bottomSheetBehaviorPlayer.showIfSoundPlay();
            }
        });
        moreAlarms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("category", getResources().getString(R.string.recommended_alarms));
                navController.navigate(R.id.nav_ringtones_category_details, bundle);
                bottomSheetBehaviorPlayer.showIfSoundPlay();
            }
        });
    }

    /**
     * The view's tag must hold an Integer colour; unboxing a missing tag would throw. playSound is
     * passed on as given, and the sound id goes into the bundle as a string.
     */
    private void openPremiumDialog(MediaModel sound, View view,boolean open) {
        ImageView v = (ImageView) view;
        int color = (int) v.getTag();
        Bundle bundle = new Bundle();
        bundle.putString("title", sound.getFile_name());
        bundle.putLong("time", sound.getLength());
        bundle.putString("url", "http://cdn.example/sets/audio/" + sound.getUrl());
        bundle.putInt("color", color);
        bundle.putString("sid", "" + sound.getId());
        bundle.putBoolean("playSound",open);
        bundle.putString("licence",sound.getLicence());
        bundle.putString("licenceurl",sound.getLicence_url());
        bundle.putString("user",sound.getUser());
        bundle.putString("tags",sound.getTags());
        navController.navigate(R.id.action_nav_premium_upgrade, bundle);

    }

    /**
     * Routes a tap from any of the three lists. Offline it shows the panel and stops. A locked
     * "pa" item opens the premium screen. Otherwise it plays through the activity's bottom player,
     * and the more flag decides whether a repeat tap restarts playback.
     */
    private void runSound(String url, int position, View v, ConstraintLayout effect, ArcProgress progress, ImageView buttonImage, int recycle, MediaModel media,boolean more) {
        if (!isInternetConnection(getContext())) {
            showNoInternet(true);
            return;
        }
        String type=media.getMedia_type().toLowerCase();
        // The media type is lower-cased before the check, so "PA" counts as well. The subscription
        // LiveData must already hold a value here, because getValue() is unboxed.
        if (type.equals("pa")&&!stateData.isPurshased(""+media.getId())&&!mViewModel.getSubscribed().getValue()){
            bottomSheetBehaviorPlayer.deletePlayer();
            bottomSheetBehaviorPlayer.hideBottomPlayer();
            // Recorded even though nothing plays, so a following tap on the same position is
            // treated as unchanged.
            lastPosition = position;
            openPremiumDialog(media,v,true);
            return;
        }
        if (more){
            bottomSheetBehaviorPlayer.showBottomPlayer();
            bottomSheetBehaviorPlayer.showFullBottomPlayer();
            // With more set, tapping the same position again leaves the current sound playing and
            // only brings the full player forward.
            if (position != lastPosition) {
                bottomSheetBehaviorPlayer.deletePlayer();
                bottomSheetBehaviorPlayer.playSound(url, position, (ImageView) v, effect, progress, buttonImage, recycle,rvTones,media);

            }
        }else {
            // Player variant 0 plays with the bottom sheet hidden; any other variant shows it
            // expanded.
            if (stateData.getPlayerVariant() == 0) {
                bottomSheetBehaviorPlayer.hideBottomPlayer();
            } else {
                bottomSheetBehaviorPlayer.showBottomPlayer();
                bottomSheetBehaviorPlayer.showFullBottomPlayer();
            }
            // The previous player is discarded only when a different position was tapped;
            // playSound is called either way.
            if (position != lastPosition) {
                bottomSheetBehaviorPlayer.deletePlayer();
            }
            bottomSheetBehaviorPlayer.playSound(url, position, (ImageView) v, effect, progress, buttonImage, recycle,rvTones,media);
        }


        // Only the position is remembered, not the list, so position 4 in alarms after position 4
        // in tones counts as the same item.
        lastPosition = position;
    }

    /**
     * Picks the drawable by name: the state plus the colour tag, for example "play3", or
     * "play_black" or "stop_black" under the dark theme. getIdentifier returns 0 when no drawable
     * has that name.
     */
    private void setPlayStopImage(View view, boolean isPlay) {
        ImageView imageView = (ImageView) view;
        int color = (int) imageView.getTag();
        String state = "play";
        if (isPlay) {
            state = "stop";
        }
        String src = state + color;
        if (stateData.getTheme() == R.style.DarkTheme) {
            src = state.concat("_black");
        }
        imageView.setImageResource(getContext().getResources().getIdentifier(src, "drawable", getContext().getPackageName()));
    }

    /**
     * Releases the player and clears the field, so a second call does nothing.
     */
    private void clearExoPlayer() {
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    /**
     * The panel and the ringtone content are always switched together, so exactly one of them is
     * visible.
     */
    private void showNoInternet(boolean state) {
        if (state) {
            noInternetView.setVisibility(View.VISIBLE);
            ringtoneView.setVisibility(View.GONE);
            Log.e("showInternet!!!", "showNoInternet: true");
        } else {
            noInternetView.setVisibility(View.GONE);
            ringtoneView.setVisibility(View.VISIBLE);
            Log.e("showInternet!!!", "showNoInternet: false");
        }
    }

    private void setRetry() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retry();
            }
        });
    }

    /**
     * Hides the retry button behind a spinner for 2000 ms, then puts the button back and checks
     * the connection. Each call schedules its own delayed check.
     */
    private void retry() {
        retryButton.setVisibility(View.GONE);
        retryProgress.setVisibility(View.VISIBLE);
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                retryButton.setVisibility(View.VISIBLE);
                retryProgress.setVisibility(View.GONE);
                checkConnection();
            }
        };
        handler.postDelayed(r, 2000);
    }

    /**
     * Data is requested before the panel is hidden, so the lists are already loading when they
     * become visible.
     */
    private void checkConnection() {
        if (isInternetConnection(getContext())) {
            reLoad();
            showNoInternet(false);
        } else {
            showNoInternet(true);

        }
    }

    /**
     * Loads popular tones, recommended notifications and popular alarms, whichever tab is
     * selected.
     */
    private void reLoad() {
        Log.e("ReloadTest123", "refre");
        mViewModel.loadPopularTones();
        mViewModel.loadRecommendedNotifications();
        mViewModel.loadPopularAlarms();
    }

    /**
     * Forces fresh data for the current tab; tab 2 has no case and refreshes nothing.
     */
    private void refresh() {
        Log.e("tab!!!123", "refresh: " + currentTabPosition);
        switch (currentTabPosition) {
            case 0:
                mViewModel.refreshPopularTones();
                mViewModel.refreshPopularAlarms();
                mViewModel.refreshPopularNotification();
                break;
            case 1:
                mViewModel.refreshNewestTones();
                mViewModel.refreshNewestAlarms();
                mViewModel.refreshNewestNotification();
                break;
            case 3:
                mViewModel.refreshRecommendedTones();
                mViewModel.refreshRecommendedAlarms();
                mViewModel.refreshRecommendedNotifications();

                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Needed because the subscribed observer was registered with the activity as owner and
        // would otherwise outlive this view.
        removeSubscribedObserver();
        // Reset so the next view's autoRefresh again skips the first connection callback.
        autoConnection = 0;

        Log.e("ringtonesDestroyTest123", "onDestroyView: ");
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


}
