/*
 * Shows a user profile screen: the stored user's name and avatar, plus horizontal lists of that
 * user's uploaded ringtones and wallpapers fetched through RingtonesViewModel. onCreateView finds
 * the views, builds the adapters, attaches LiveData observers and starts the loads. Each observer
 * fills its adapter, hides its spinner and shows an empty label when nothing arrives. A tapped
 * tone goes to runSound, which keeps one ExoPlayer plus the last tapped position and view, so it
 * can stop, restart or switch sounds and swap play/stop icons. onResume reshapes the activity's
 * toolbar and hides its top navigation; onPause and onDestroyView undo this, and onDestroyView
 * also drops observers and releases the player.
 */
package com.belnoro.ringtones.ui.user_information;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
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
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.material.appbar.AppBarLayout;
import com.belnoro.circleprogress.ArcProgress;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.adapters.RecommendedTonesAdapter;
import com.belnoro.ringtones.adapters.RecommendedWallpapersAdapter;
import com.belnoro.ringtones.data.StateData;
import com.belnoro.ringtones.interfaces.AdsInterface;
import com.belnoro.ringtones.network.MediaModel;
import com.belnoro.ringtones.ui.home.RingtonesViewModel;
import com.belnoro.ringtones.utils.BaseFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the wallpaper adapter's click listener so that setWallpapers can pass the fragment
 * itself to setClickListener.
 */
public class UserInformationFragment extends BaseFragment implements RecommendedWallpapersAdapter.WallpapersItemClickListener {

    private RingtonesViewModel mViewModel;
    private NavController navController;

    /**
     * Belongs to the activity layout, not this fragment's view, so changes made here stay visible
     * to other screens until they are undone.
     */
    private LinearLayout topNavigation;
    private TextView moreTones;
    private TextView moreWallpapers;
    private TextView moreNotification;
    private CircleImageView user_image;
    private TextView user_name;

    private ProgressBar progressBarTones;
    private ProgressBar progressBarWallpapers;
    private ProgressBar progressBarAlarms;

    private RecyclerView rvTones;
    private RecyclerView rvWallpapers;
    private RecyclerView rvAlarms;

    private RecommendedTonesAdapter tonesAdapter;
    private RecommendedWallpapersAdapter wallpapersAdapter;
    private RecommendedTonesAdapter alarmsAdapter;

    /**
     * References are kept so the matching remove*Observer methods can detach these sources later.
     */
    private LiveData<List<MediaModel>> tonesData;
    private LiveData<List<MediaModel>> wallpapersData;
    private LiveData<List<MediaModel>> alarmsData;

    private StateData stateData;

    /**
     * Adapter position of the last tapped tone, or -1 before any tap; runSound compares it with
     * the new position to choose between toggling one sound and switching to another.
     */
    private int lastSound;

    AdsInterface adsInterface;

    private ImageView userImage;

    /**
     * Non-null only while a sound has been started and not cleared; runSound treats null as
     * "stopped".
     */
    private ExoPlayer exoPlayer;

    TextView noUploadedTones;
    TextView noUploadedWallpapers;

    /**
     * Play/stop ImageView of the last tapped tone, whose icon is reset to play when a different
     * tone starts.
     */
    private View lastSoundView;

    public static UserInformationFragment newInstance() {
        return new UserInformationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_information, container, false);

        // Keyed to this fragment, not the activity, so this screen gets its own RingtonesViewModel
        // instance.
        mViewModel = ViewModelProviders.of(this).get(RingtonesViewModel.class);

        // Must run first: it creates stateData and finds every view that setTones, setWallpapers
        // and setMoreButtons use.
        initializeFragment(view);
        setTones();
        setWallpapers();
        setMoreButtons();
        setUploadButtonColor(MainActivity.getAttributeColor(getContext(),
                R.attr.upload_button_tools_color));
        setBottomPlayerHeaderColor(MainActivity.getAttributeColor(getContext(),
                R.attr.toolsColor));
        lockDrawer();
        // Nothing in this method loads alarms, so their spinner is hidden from the start.
        progressBarAlarms.setVisibility(View.GONE);

        return view;

    }

    /**
     * Layout params the top navigation had before onResume replaced them; null until the first
     * onResume, which is why onPause checks it.
     */
    AppBarLayout.LayoutParams oldParams;

    @Override
    public void onPause() {
        super.onPause();
        if (topNavigation != null && oldParams != null) {
            topNavigation.setLayoutParams(oldParams);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("!!!!!!!!!!!!!!!!!!!!", "onResume: user information !!!!!!!");
        setActionBar();
        setTopNavigation();
        MainActivity.setStatusBarColor(getActivity(), MainActivity.getAttributeColor(getContext(),
                R.attr.toolsColor));
        MainActivity.setToolbarElementsColor(getActivity(),
                MainActivity.getAttributeColor(getContext(),
                        R.attr.toolbarElementsColor));
        // Name and avatar are read again on every resume rather than once in onCreateView;
        // stateData must already exist, so onCreateView has to have run.
        setTitle(stateData.getUsername());
        user_name.setText(stateData.getUsername());
        setUserImage();
        // Collapse the top navigation while this screen is shown; restored in onPause
        oldParams = (AppBarLayout.LayoutParams) topNavigation.getLayoutParams();
        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(0, 0);
        topNavigation.setLayoutParams(params);
    }

    private void setUserImage() {
        if (stateData.isLogin()) {

            // The avatar is loaded only when logged in and a stored image name is present; that
            // name is appended to a fixed server path.
            if (!stateData.getUserImage().equals("")) {
                String imageUrl = "https://ringtones.example/srv/users/" +
                        stateData.getUserImage();

                Log.e("userImage!!!", "setUserImage: " + imageUrl);

                // Picasso loads asynchronously into user_image; both callbacks are empty, so
                // success or failure has no further effect here.
                Picasso.get().load(imageUrl).into(user_image, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });

            }
        }
    }

    private void setTitle(String title) {
        // Assumes the host is an AppCompatActivity; the support action bar can be null, hence the
        // check.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    private void initializeFragment(View view) {
        // Supplies the user id, name, image name and login flag read elsewhere in this fragment.
        stateData = new StateData(getContext());

        // Found through the activity's nav host so the "more" buttons can navigate from here.
        navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);

        topNavigation = getActivity().findViewById(R.id.top_navigation);

        rvTones = view.findViewById(R.id.rv_user_information_ringtones);
        rvWallpapers = view.findViewById(R.id.rv_user_information_wallpapers);
        rvAlarms = view.findViewById(R.id.rv_user_information_notifications);

        progressBarTones = view.findViewById(R.id.user_information_tones_progress_bar);
        progressBarWallpapers = view.findViewById(R.id.user_information_wallpapers_progress_bar);
        progressBarAlarms = view.findViewById(R.id.user_information_alarms_progress_bar);

        moreTones = view.findViewById(R.id.more_tones_user_information);
        moreWallpapers = view.findViewById(R.id.more_wallpapers_user_information);
        moreNotification = view.findViewById(R.id.more_notification_user_information);

        user_image = view.findViewById(R.id.user_image);
        user_name = view.findViewById(R.id.user_name);

        noUploadedTones = view.findViewById(R.id.no_uploaded_tones);
        noUploadedWallpapers = view.findViewById(R.id.no_uploaded_wallpapers);

        // -1 means no tone has been tapped yet, so runSound has no previous icon to reset.
        lastSound = -1;
    }

    private void setTones() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        rvTones.setLayoutManager(layoutManager);

        // Starts empty; the observer attached in setTonesData fills it when the view model
        // publishes results.
        tonesAdapter = new RecommendedTonesAdapter(getContext(), new ArrayList<>(),
                mViewModel.getSubscribed(), mViewModel.getPurchased());

        // Only the audio URL, position and tapped view are used; the other callback arguments are
        // ignored.
        tonesAdapter.setClickListener(new RecommendedTonesAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String audioUrl,
                                    ConstraintLayout bottomSheetBehaivor,
                                    ArcProgress progress, ImageView playStop, MediaModel media,
                                    boolean isDownloadable) {
                runSound(audioUrl, position, view);
            }
        });
        rvTones.setAdapter(tonesAdapter);

        setTonesData(mViewModel.getUserRingtones());
        // Loads by the stored user id; the observer set just above receives whatever the load
        // publishes.
        mViewModel.loadUserRingtones(stateData.getUserId());
    }

    private void setWallpapers() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        rvWallpapers.setLayoutManager(layoutManager);

        wallpapersAdapter = new RecommendedWallpapersAdapter(getContext(),
                new ArrayList<>());
        // Wallpaper taps arrive in this fragment's onItemClick.
        wallpapersAdapter.setClickListener(this);

        rvWallpapers.setAdapter(wallpapersAdapter);

        setWallpapersData(mViewModel.getUserWallpapers());
        mViewModel.loadUserWallpapers(stateData.getUserId());
    }

    /**
     * Builds the notifications list the same way as setTones but starts no load; setAlarmsData is
     * what supplies its data.
     */
    private void setAlarms() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        rvAlarms.setLayoutManager(layoutManager);

        alarmsAdapter = new RecommendedTonesAdapter(getContext(), new ArrayList<>(),
                mViewModel.getSubscribed(),
                mViewModel.getPurchased());

        alarmsAdapter.setClickListener(new RecommendedTonesAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String audioUrl,
                                    ConstraintLayout bottomSheetBehaivor,
                                    ArcProgress progress, ImageView playStop, MediaModel media,
                                    boolean isDownloadable) {
                runSound(audioUrl, position, view);
            }
        });

        rvAlarms.setAdapter(alarmsAdapter);

    }

    private void setTonesData(LiveData<List<MediaModel>> tonesData) {
        this.tonesData = tonesData;
        // The lifecycle owner is the activity, so this observer is removed in onDestroyView.
        tonesData.observe(getActivity(), new Observer<List<MediaModel>>() {
            @Override
            public void onChanged(List<MediaModel> mediaModels) {
                // The adapter is updated before the empty check, so a null or empty list still
                // reaches it, and the spinner is hidden on any emission.
                tonesAdapter.update(mediaModels);
                progressBarTones.setVisibility(View.GONE);
                if (mediaModels == null || mediaModels.size() <= 0) {
                    noUploadedTones.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setAlarmsData(LiveData<List<MediaModel>> data) {

        // Detaches the previous alarms source before observing a new one, so two sources never
        // feed alarmsAdapter at once.
        removeAlarmsObserver();

        // Clears the list and shows the spinner so stale items are not visible while the new
        // source loads.
        alarmsAdapter.update(new ArrayList<>());
        progressBarAlarms.setVisibility(View.VISIBLE);
        this.alarmsData = data;
        data.observe(getActivity(), new Observer<List<MediaModel>>() {
            @Override
            public void onChanged(List<MediaModel> mediaModels) {
                alarmsAdapter.update(mediaModels);
                progressBarAlarms.setVisibility(View.GONE);
            }
        });
    }

    private void setWallpapersData(LiveData<List<MediaModel>> data) {
        this.wallpapersData = data;
        data.observe(getActivity(), new Observer<List<MediaModel>>() {
            @Override
            public void onChanged(List<MediaModel> mediaModels) {
                wallpapersAdapter.update(mediaModels);
                progressBarWallpapers.setVisibility(View.GONE);

                // Same empty rule as the tones list: null or zero items shows the "no uploads"
                // label.
                if (mediaModels == null || mediaModels.size() <= 0) {
                    noUploadedWallpapers.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    private void removeTonesObserver() {
        if (tonesData != null) {
            // removeObservers(owner) drops every observer this LiveData holds for the activity,
            // not only the one added by this fragment.
            tonesData.removeObservers(getActivity());
        }
    }

    private void removeAlarmsObserver() {
        if (alarmsData != null) {
            alarmsData.removeObservers(getActivity());
        }
    }

    private void removeWallpapersObserver() {
        if (wallpapersData != null) {
            wallpapersData.removeObservers(getActivity());
        }
    }

    private void setTopNavigation() {
        if (topNavigation != null) {
            // Hides both the outer navigation and its inner top_bar; onDestroyView makes top_bar
            // visible again.
            topNavigation.setVisibility(View.GONE);
            ((LinearLayout) topNavigation.findViewById(R.id.top_bar)).setVisibility(View.GONE);
        }
    }

    private void setActionBar() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        // The toolbar lives in the activity layout; on this screen its background takes the
        // toolsColor attribute and its search bar is hidden.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources()
                .getColor(MainActivity.getAttributeColor(getContext(), R.attr.toolsColor)));

        ((LinearLayout) toolbar.findViewById(R.id.search_bar)).setVisibility(View.GONE);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // Title display is turned on so the username passed to setTitle is shown.
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    private void setMoreButtons() {
        moreTones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("category", "users_tones");
                navController.navigate(R.id.nav_ringtones_category_details, bundle);
            }
        });

        moreNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("category", "users_notifications");
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    /**
     * Example: a first tap on position 2 (lastSound -1) takes the else branch, starts it and shows
     * its stop icon with no old icon to reset; a second tap on 2 finds a player, releases it and
     * shows play; a third tap on 2 finds none and starts it again; a tap on 5 then clears the
     * player, starts 5 and resets 2's icon to play.
     */
    private void runSound(String audioURL, int position, View playView) {

        if (lastSound == position) {
            if (exoPlayer != null) {
                clearExoPlayer();
                setPlayStopImage(playView, false);
            } else {
                playSound(audioURL);
                setPlayStopImage(playView, true);
            }

        } else {
            clearExoPlayer();
            playSound(audioURL);
            setPlayStopImage(playView, true);

            if (lastSound != -1 && lastSoundView != null) {
                setPlayStopImage(lastSoundView, false);
            }
        }

        // Recorded on every path, including a stop, so the next tap on the same item starts it
        // again.
        lastSound = position;
        lastSoundView = playView;
    }

    private void setPlayStopImage(View view, boolean setStopImage) {
        // The view's tag must be an Integer; the casts below throw otherwise.
        ImageView imageView = ((ImageView) view);

        // The view's tag holds the drawable suffix, e.g. "stop1" / "play1"
        String imageName;
        if (setStopImage) {
            imageName = "stop" + ((Integer) imageView.getTag()).intValue();
        } else {
            imageName = "play" + ((Integer) imageView.getTag()).intValue();
        }

        // getIdentifier looks the drawable up by name at runtime in this app's package and returns
        // 0 when no such drawable exists.
        imageView.setImageResource(getContext().getResources()
                .getIdentifier(imageName, "drawable", getContext().getPackageName()));
    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement AdsInterface; a failed cast is rethrown with a message
        // naming the host.
        super.onAttach(activity);
        try {
            adsInterface = (AdsInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement BottomSheetBehaviorInterface");
        }
    }

    private void clearExoPlayer() {
        // Does nothing when no player exists; setting the field to null is how runSound later
        // tells that the sound is stopped.
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    private void playSound(String audioUrl) {
        // Releases any previous player before building a new one, so only one player exists at a
        // time.
        if (exoPlayer != null) {
            exoPlayer.release();
        }
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(getContext());
        exoPlayer = new ExoPlayer.Builder(getContext()).setTrackSelector(trackSelector).build();

        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(audioUrl));
        exoPlayer.setMediaItem(mediaItem);
        // prepare starts loading the URL, and setPlayWhenReady(true) begins playback once enough
        // is buffered.
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // All three are removed even if a source was never set, because each remove method checks
        // for null first.
        removeTonesObserver();
        removeWallpapersObserver();
        removeAlarmsObserver();
        clearExoPlayer();

        ((LinearLayout) topNavigation.findViewById(R.id.top_bar)).setVisibility(View.VISIBLE);
        adsInterface.showInterstitialTimer();
    }
}
