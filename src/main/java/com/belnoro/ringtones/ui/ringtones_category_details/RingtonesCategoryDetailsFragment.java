/*
 * Shows one list of sounds, drawn from a source that the navigation arguments choose: recordings
 * in the MyVoices or RingtoneMaker folders under public storage, the device's ringtone,
 * notification or alarm sounds from RingtoneManager, cached search results, favorites fetched by
 * id, or a server category or named list loaded through the activity-scoped RingtonesViewModel.
 * onCreateView reads the arguments, builds the adapter and its click handler, then shows the list
 * at once or waits for a LiveData observer to fill the adapter. Row taps are passed to the host
 * activity through BottomSheetBehaviorInterface, which runs playback and the bottom player.
 * lastPosition remembers the last tapped row so that a second tap on it does not restart the
 * sound. A no-internet panel with a retry button, and an observer on the app's connection flag,
 * sit over the list.
 */
package com.belnoro.ringtones.ui.ringtones_category_details;

import android.app.Activity;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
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
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnoro.circleprogress.ArcProgress;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.adapters.RingtonesCategoryDetailsAdapter;
import com.belnoro.ringtones.data.StateData;
import com.belnoro.ringtones.data.model.Favorite;
import com.belnoro.ringtones.interfaces.AdsInterface;
import com.belnoro.ringtones.interfaces.BottomSheetBehaviorInterface;
import com.belnoro.ringtones.network.MediaModel;
import com.belnoro.ringtones.ui.home.RingtonesViewModel;
import com.belnoro.ringtones.utils.BaseFragment;
import com.belnoro.ringtones.utils.CashJsonFileUtils;
import com.belnoro.ringtones.utils.MediaPlayerSingleton;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The host activity must implement both BottomSheetBehaviorInterface and AdsInterface, since
 * onAttach casts it to each. Most mode flags are read once from the arguments in
 * setCurrentCategory and are not changed afterwards.
 */
public class RingtonesCategoryDetailsFragment extends BaseFragment {

    private LinearLayout ringtoneView;
    private LinearLayout noInternetView;
    private TextView retryButton;
    private ProgressBar retryProgress;



    private RingtonesViewModel mViewModel;
    private NavController navController;
    private BottomSheetBehaviorInterface bottomSheetBehaviorPlayer;

    private RecyclerView rvRingtonesCategoryDetails;
    private ProgressBar progressBar;
    private LinearLayout topNavigation;

    private StateData stateData;


    private String type;
    private String currentCategory;



    /**
     * Row index and icon view of the sound last started by runSound; -1 means no row has been
     * played yet.
     */
    private int lastSound;
    private View lastSoundView;

    /**
     * Set from the "localSounds" argument; when true, localSoundPosition picks the RingtoneManager
     * type: 0 ringtone, 1 notification, 2 alarm, any other value ringtone.
     */
    private boolean localSounds = false;
    private int localSoundPosition;

    /**
     * Category id passed to getCategoryTones; it is only used when callFromCategory is true.
     */
    private String idCat = "";
    private boolean callFromCategory = false;
    private LiveData<List<MediaModel>> ringtonesData;
    /**
     * Rows built in this fragment for the folder and device-sound modes. The click handler hands
     * this list to the host's set*SoundsData calls, so in those modes it must hold the same rows
     * the adapter shows.
     */
    List<MediaModel> sounds;

    private RingtonesCategoryDetailsAdapter ringtonesCategoryDetailsAdapter;




    private ExoPlayer exoPlayer;



    private LiveData<List<Favorite>> favoriteSounds;
    private LiveData<List<MediaModel>> favoriteSoundsData;
    /**
     * Stop icon and progress view of the row that was last tapped with index 0. When a different
     * row is tapped, the icon is made visible again and the progress view is hidden.
     */
    private ImageView lastStopImage;
    private ConstraintLayout lastProgressView;

    AdsInterface adsInterface;
    private AdLoader adLoader;
    private List<NativeAd> mNativeAds = new ArrayList<>();

    final static public int NUMBER_OF_ADS = 3;

    private boolean isSearch = false;
    /**
     * Adapter position of the last tapped row, with -1 meaning none. The index 2 branch starts new
     * playback only when the tapped position differs from this value.
     */
    private int lastPosition = -1;
    boolean isVoiceChanger = false;
    boolean isMyNameRingtones = false;

    /**
     * Counts deliveries from MainActivity.connectionFlag. A LiveData hands a new observer its
     * current value straight away, so the first delivery is skipped and only later changes can
     * trigger a retry.
     */
    private int autoConnection = 0;

    /**
     * Base folder for the MyVoices and RingtoneMaker subfolders: the public Ringtones directory
     * from Android R on, and the external storage root before that. Both dir_path and file_path
     * are set from the same choice.
     */
    String dir_path = null;


    File file_path;

    String callFor;





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The arguments are expected to be non-null here, because this read does not check for
        // null. The flag is needed before the view model and colours are set up.
        isMyNameRingtones = getArguments().getBoolean("myNameRingtones", false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            dir_path  = "" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
            file_path  = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
        }
        else {
            dir_path = Environment.getExternalStorageDirectory().toString();
            file_path = Environment.getExternalStorageDirectory();
        }




        View root = inflater.inflate(R.layout.fragment_ringtones_category_details, container, false);
        // The view model is scoped to the activity, so its LiveData lists are shared with other
        // screens that use the same activity.
        mViewModel = ViewModelProviders.of(getActivity()).get(RingtonesViewModel.class);

        mViewModel.initializeHomeViewModel(getActivity());

        // Must run before everything below it, because the later steps use the views and the
        // StateData it looks up.
        initializeFragment(root);

        if (isMyNameRingtones){
            MainActivity.setStatusBarColor(getActivity(), MainActivity.getAttributeColor(getContext(), R.attr.myNameRingtoneColor));
        }
        else{
            MainActivity.setStatusBarColor(getActivity(), MainActivity.getAttributeColor(getContext(), R.attr.ringtonesColor));
        }
        MainActivity.setToolbarElementsColor(getActivity(), MainActivity.getAttributeColor(getContext(), R.attr.toolbarElementsColor));
        setActionBar();
        setTopNavigation();
        // Must run before setCategoryRingtones, which branches on the flags and on callFor that
        // this sets.
        setCurrentCategory();
        // Shows the spinner and hides the list; setCategoryRingtones reverses this at once for
        // modes whose data is ready without waiting.
        setLoadingView(false);
        setCategoryRingtones();

        setUploadButtonColor(MainActivity.getAttributeColor(getContext(), R.attr.ringtonesColor));
        setBottomPlayerHeaderColor(MainActivity.getAttributeColor(getContext(), R.attr.ringtonesColor));

        lockDrawer();

        // Placed after setCategoryRingtones because it writes into the adapter created there.
        getNativeAds();

        setRetry();
        autoRefresh();
        // Only checked once here; later changes are handled by autoRefresh and the retry button.
        if (!isInternetConnection(getContext())) {
            showNoInternet(true);
        }

        return root;
    }


    /**
     * Takes the native ads the host has already loaded. When the host returns null, the adapter is
     * left without ads.
     */
    private void getNativeAds() {
        mNativeAds = adsInterface.getNativeAdsForRingtones();
        if (mNativeAds != null) {
            ringtonesCategoryDetailsAdapter.updateNativeAds(mNativeAds);
        }
    }

    /**
     * Copies every mode setting out of the arguments. type is overwritten by the "fileName"
     * argument, which itself defaults to the "type" argument, so a given fileName wins. For
     * example, type "popular_alarms" with no fileName stays "popular_alarms", which
     * setRingtonesData then switches on.
     */
    private void setCurrentCategory() {
        if (getArguments() != null) {
            currentCategory = getArguments().getString("category", "default");
            setFlurryEvent(null, "ringtones_list_" + currentCategory);
            Log.e("CategoryNametEST123", "setCurrentCategory: " + currentCategory);

            boolean isCategory = getArguments().getBoolean("isCategory", false);
            setTitle(currentCategory);
            idCat = getArguments().getString("id", "");
            callFromCategory = isCategory;
            isSearch = getArguments().getBoolean("search", false);
            localSounds = getArguments().getBoolean("localSounds", false);
            isVoiceChanger = getArguments().getBoolean("voiceChanger", false);
            type = getArguments().getString("type", "");
            localSoundPosition = getArguments().getInt("localSoundsPosition", 0);
            callFor = getArguments().getString("callFor", "");
            String fileName = getArguments().getString("fileName", type);
            Log.e("fileNameTest123", "setCurrentCategory id: " + fileName);
            type = fileName;
        }
    }

    /**
     * The list observers are registered with the activity, not the view, so they outlive this
     * view. Removing them before a new observe keeps a repeated load from adding a second
     * observer.
     */
    private void removeRingtonesObserver(){
        if (ringtonesData != null){
            ringtonesData.removeObservers(getActivity());
        }
    }

    private void initializeFragment(View root) {
        stateData = new StateData(getContext());
        topNavigation = getActivity().findViewById(R.id.top_navigation);
        navController = NavHostFragment.findNavController(this);
        rvRingtonesCategoryDetails = root.findViewById(R.id.rv_ringtones_category_details);
        progressBar = root.findViewById(R.id.category_details_progress_bar);
        lastSound = -1;
        // Holds the player that the singleton had at this moment; clearExoPlayer releases only
        // this reference.
        exoPlayer = MediaPlayerSingleton.getInstance().getPlayer();
        ringtoneView = root.findViewById(R.id.ringtones_details_view);
        noInternetView = root.findViewById(R.id.no_internet_view);
        retryButton = root.findViewById(R.id.no_internet_retry);
        retryProgress = root.findViewById(R.id.retry_progress);
    }

    private void setTitle(String title) {
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (ab != null) ab.setTitle(title);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Both casts share one try, so a host that lacks either interface gets a
            // ClassCastException.
            bottomSheetBehaviorPlayer = (BottomSheetBehaviorInterface) activity;
            adsInterface = (AdsInterface) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement BottomSheetBehaviorInterface");
        }


    }

    /**
     * Reads the search results cached as JSON under the name "searchRingtones" and parses them
     * into a MediaModel list with Gson. Returns null when nothing is cached, and that null is
     * passed straight to the adapter.
     */
    private List<MediaModel> getRecommendedDataFromCash() {
        CashJsonFileUtils jUtility = new CashJsonFileUtils(getContext());
        String file = jUtility.readJsonFileData("searchRingtones");
        if (file == null) return null;
        Gson gson = new Gson();
        Type type = new TypeToken<List<MediaModel>>(){}.getType();
        return gson.fromJson(file, type);
    }

    private List<MediaModel> getLocalSounds(int type, int position) {

        RingtoneManager manager = new RingtoneManager(getActivity());
        manager.setType(type);
        Cursor cur = manager.getCursor();
        String title;
        String id;
        String path;
        List<MediaModel> myDataset = new ArrayList<>();
        while (cur.moveToNext()) {
            // cursor columns: 0 = id, 1 = title, 2 = uri
            title = cur.getString(1);
            id = cur.getString(0);
            path = cur.getString(2);

            myDataset.add(new MediaModel(MainActivity.hash(title)*(-1L), path + "/" + id , title, 0,0,0, "i", "", "", path + "/" + id, "", "", ""));
        }

        return myDataset;
    }



    /**
     * Chooses the adapter's first data by precedence: voice changer, then my-name ringtones, then
     * device sounds, then search cache, and otherwise an empty list that an observer fills later.
     * The same order is used again below to decide whether the list is shown now or after loading.
     */
    private void setCategoryRingtones() {


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        rvRingtonesCategoryDetails.setLayoutManager(linearLayoutManager);
        rvRingtonesCategoryDetails.setHasFixedSize(true);

        if (isVoiceChanger) {
            sounds = loadLocalSounds();
            ringtonesCategoryDetailsAdapter = new RingtonesCategoryDetailsAdapter(getContext(), sounds, mViewModel.getSubscribed(), mViewModel.getPurchased());
        }
        else if (isMyNameRingtones){
            sounds = loadLocalSounds();

            ringtonesCategoryDetailsAdapter = new RingtonesCategoryDetailsAdapter(getContext(), sounds, mViewModel.getSubscribed(), mViewModel.getPurchased());
        }
        else if (localSounds) {
            switch (localSoundPosition) {

                case 0:
                    sounds = getLocalSounds(RingtoneManager.TYPE_RINGTONE, 1);
                    break;

                case 1:
                    sounds = getLocalSounds(RingtoneManager.TYPE_NOTIFICATION, 2);
                    break;

                case 2:
                    sounds = getLocalSounds(RingtoneManager.TYPE_ALARM, 3);
                    break;

                default:
                    sounds = getLocalSounds(RingtoneManager.TYPE_RINGTONE, 1);
                    break;

            }
            ringtonesCategoryDetailsAdapter = new RingtonesCategoryDetailsAdapter(getContext(), sounds, mViewModel.getSubscribed(), mViewModel.getPurchased());

            progressBar.setVisibility(View.GONE);

        } else if (isSearch) {
            ringtonesCategoryDetailsAdapter = new RingtonesCategoryDetailsAdapter(getContext(), getRecommendedDataFromCash(), mViewModel.getSubscribed(), mViewModel.getPurchased());
        } else
            ringtonesCategoryDetailsAdapter = new RingtonesCategoryDetailsAdapter(getContext(), new ArrayList<>(), mViewModel.getSubscribed(), mViewModel.getPurchased());



        // index tells which part of the row was tapped. 0 plays straight away, and 2 also checks
        // premium access and opens the full bottom player. Any other value only updates
        // lastPosition.
        ringtonesCategoryDetailsAdapter.setClickListener(new RingtonesCategoryDetailsAdapter.RingtonesCategoryDetailsItemClickListener() {

            @Override
            public void onItemClick(View v, int position, int index, String url, ConstraintLayout lastProgressView, ArcProgress progressView, ImageView stopImageView, MediaModel sound, TextView timeView) {

                Log.e("?!?!??!?!?!?!??!?!?!", "ringtones url: " + dir_path + "/Gravity/MyVoices/" + sound.getUrl());
                Log.e("premiumTypeTest123", "onItemClick: " + sound.getMedia_type() + "  url: " + sound.getUrl() );
                // Here the sound is played again even when the same row is tapped twice; only the
                // previous row's icons depend on a change of row.
                if (index == 0) {
                    bottomSheetBehaviorPlayer.hideBottomPlayer();


                        if (position != lastPosition) {
                            bottomSheetBehaviorPlayer.deletePlayer();
                            if (lastStopImage != null) {
                                lastStopImage.setVisibility(View.VISIBLE);
                                RingtonesCategoryDetailsFragment.this.lastProgressView.setVisibility(View.GONE);
                            }
                        }
                        if (localSounds){
                            Log.e("clickPositionTest123", "onItemClick: 1");
                            setLocalSoundsData(sounds, true);
                            bottomSheetBehaviorPlayer.playSound2(sound.getLicence_url(), position, (ImageView)v, lastProgressView, progressView, stopImageView, 1, rvRingtonesCategoryDetails, sound, timeView);
                        } else if (isVoiceChanger){
                            Log.e("clickPositionTest123", "onItemClick: 2");
                            // Folder-mode rows keep only the file name in url, so the full path is
                            // rebuilt from dir_path and the folder that loadLocalSounds read.
                            String path = dir_path + "/Gravity/MyVoices/" + sound.getUrl();
                            setMyVoiceSound(true);
                            setMyVoiceSoundsData(sounds, true);
                            bottomSheetBehaviorPlayer.playSound2(path, position, (ImageView)v, lastProgressView, progressView, stopImageView,1, rvRingtonesCategoryDetails, sound, timeView);
                        } else if (isMyNameRingtones){
                            Log.e("clickPositionTest123", "onItemClick: 3");
                            String path = dir_path + "/Gravity/RingtoneMaker/" + sound.getUrl();
                            setMyNameSound(true);
                            setMyNameSoundsData(sounds, true);
                            bottomSheetBehaviorPlayer.playSound2(path, position, (ImageView)v, lastProgressView, progressView, stopImageView,1, rvRingtonesCategoryDetails, sound, timeView);
                        } else {
                            bottomSheetBehaviorPlayer.playSound2(url, position, (ImageView) v, lastProgressView, progressView, stopImageView, 1, rvRingtonesCategoryDetails, sound, timeView);
                            Log.e("clickPositionTest123", "onItemClick: 4: " + url);
                        }





                    // Remembered so that the next tap on a different row can restore this row's
                    // stop icon and hide its progress view.
                    lastStopImage = (ImageView) v;
                    RingtonesCategoryDetailsFragment.this.lastProgressView = lastProgressView;
                }
                else if (index == 2) {
                    ringtonesCategoryDetailsAdapter.updateFavorites();
                    // A sound with media type "pa" (any letter case) is blocked only when its id
                    // is not recorded as purchased in StateData and the user is not subscribed.
                    if (sound.getMedia_type().toLowerCase().equals("pa")) {
                        if (!stateData.isPurshased("" + sound.getId())){
                            if (!mViewModel.getSubscribed().getValue()){
                                // premium sound: open the upgrade screen instead of playing
                                openPremiumDialog(sound, v);
                                bottomSheetBehaviorPlayer.hideBottomPlayer();
                                // Set here because the early return skips the update at the end of
                                // the handler; the player is gone, so no row counts as the last one
                                // and, once bought, a tap on this row plays it.
                                lastPosition = -1;
                                return;
                            }

                        }
                    }

                    if (localSounds) {
                        setLocalSoundsData(sounds, true);
                        sounds.get(position);
                        sound.getLicence_url();
                    }


                    // A repeat tap on the row already playing skips deletePlayer and playSound2,
                    // so playback carries on and only the full bottom player is shown.
                    if (position != lastPosition) {
                        bottomSheetBehaviorPlayer.deletePlayer();
                        if (localSounds) {
                            setLocalSound(true);
                            setLocalSoundsData(sounds, true);
                            bottomSheetBehaviorPlayer.playSound2(sound.getLicence_url(), position, (ImageView) v, lastProgressView, progressView, stopImageView, 1, rvRingtonesCategoryDetails, sound, timeView);
                        } else if (isVoiceChanger) {
                            String path = dir_path + "/Gravity/MyVoices/" + sound.getUrl();
                            setMyVoiceSound(true);
                            setMyVoiceSoundsData(sounds, true);
                            bottomSheetBehaviorPlayer.playSound2(path, position, (ImageView) v, lastProgressView, progressView, stopImageView, 1, rvRingtonesCategoryDetails, sound, timeView);
                        } else if (isMyNameRingtones){
                            String path = dir_path + "/Gravity/RingtoneMaker/" + sound.getUrl();
                            setMyNameSound(true);
                            setMyNameSoundsData(sounds, true);
                            bottomSheetBehaviorPlayer.playSound2(path, position, (ImageView)v, lastProgressView, progressView, stopImageView,1, rvRingtonesCategoryDetails, sound, timeView);
                        } else {
                            // Clears all three local-mode flags on the host so that a server URL
                            // is not treated as a local file.
                            setLocalSound(false);
                            setMyNameSound(false);
                            setMyVoiceSound(false);
                            bottomSheetBehaviorPlayer.playSound2(url, position, (ImageView) v, lastProgressView, progressView, stopImageView, 1, rvRingtonesCategoryDetails, sound, timeView);
                        }
                    }
                    bottomSheetBehaviorPlayer.showBottomPlayer();
                    bottomSheetBehaviorPlayer.showFullBottomPlayer();

                }

                // Also runs for index values other than 0 and 2. The only early return, the
                // premium branch, sets lastPosition to -1 itself.
                lastPosition = position;

            }

        });

        rvRingtonesCategoryDetails.setAdapter(ringtonesCategoryDetailsAdapter);


        // Folder, device-sound and search modes already gave the adapter its rows, so the list is
        // shown now; the other two paths keep the spinner until their observer delivers.
        if (isVoiceChanger) {
            setLoadingView(true);
        } else if (isMyNameRingtones){
            setLoadingView(true);
        }
        else if (localSounds) {

            setLoadingView(true);
        } else if (isSearch) {

            setLoadingView(true);
        } else if (callFor.equals("callFor")){
            setLoadingView(false);
            setRingtonesDataForFavorite();
        }
        else {
            Log.e("refresh!!!", "setCategoryRingtones: ");
            setLoadingView(false);
            setRingtonesData();
        }

    }

    /**
     * Captures the current playback position (0 when no player exists) before the player is
     * cleared, so the upgrade screen receives it as "seek". The row colour index is the tag on the
     * tapped ImageView, so that tag must be an Integer or the cast throws.
     */
    private void openPremiumDialog(MediaModel sound, View view){
        long seek;
        if (MediaPlayerSingleton.getInstance().getPlayer() != null) seek = MediaPlayerSingleton.getInstance().getPlayer().getContentPosition();
        else seek = 0;
        bottomSheetBehaviorPlayer.hideBottomPlayer();
        bottomSheetBehaviorPlayer.clearPlayer();
        int index = (int)((ImageView)view).getTag();
        Bundle bundle = new Bundle();
        bundle.putString("title", sound.getFile_name());
        bundle.putLong("time", sound.getLength());
        bundle.putString("url", "http://media.example/sets/audio/" + sound.getUrl());
        bundle.putInt("color", index);
        bundle.putString("sid", "" + sound.getId());
        bundle.putBoolean("playSound", true);
        bundle.putLong("seek", seek);
        bundle.putString("licence", sound.getLicence());
        bundle.putString("licenceurl", sound.getLicence_url());
        bundle.putString("user", sound.getUser());
        bundle.putString("tags", sound.getTags());
        navController.navigate(R.id.action_nav_premium_upgrade, bundle);
    }

    /**
     * Runs in two stages: the stored favorites of type "sound" are turned into an id list, then
     * those ids are fetched from the server and given to the adapter. Each observer removes itself
     * after its first delivery, so later changes to favorites do not reload this screen. With no
     * favorites, an empty list is shown without a server call.
     */
    private void setRingtonesDataForFavorite(){
        favoriteSounds = mViewModel.getFavoriteSounds("sound");
        favoriteSounds.observe(getActivity(), new Observer<List<Favorite>>() {
            @Override
            public void onChanged(List<Favorite> favorites) {
                if (favorites.size() > 0) {
                    String idList = "";
                    for (Favorite fav : favorites){
                        idList += fav.getMediaId() + ", ";
                    }
                    // Drops the trailing ", "; for example, ids 5 and 9 give "5, 9, ", which
                    // becomes "5, 9".
                    if (idList.length() > 2) idList = idList.substring(0, idList.length() - 2);
                    Log.e("!!!!!!!!!!", "favorites id list: " + idList);

                    favoriteSoundsData = mViewModel.getFavoriteSoundsFromServer(idList);
                    favoriteSoundsData.observe(getActivity(), new Observer<List<MediaModel>>() {
                        @Override
                        public void onChanged(List<MediaModel> mediaModels) {
                            Log.e("!!!!!!!!!!", "onChanged favorites from server: " + mediaModels.size());
                            if (mediaModels.size() > 0){
                                Log.e("!!!!!!!!!!", "favorites from server: " + mediaModels.get(0).getFile_name());
                            }

                            ringtonesCategoryDetailsAdapter.update(mediaModels);
                            setLoadingView(true);

                            favoriteSoundsData.removeObservers(getActivity());
                        }
                    });


                }
                else  setLoadingView(true);
                favoriteSounds.removeObservers(getActivity());
            }
        });

    }

    /**
     * true means the data is ready: the spinner is hidden and the list is shown; false does the
     * reverse.
     */
    private void setLoadingView(boolean flag){
        if (flag){
            progressBar.setVisibility(View.GONE);
            rvRingtonesCategoryDetails.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            rvRingtonesCategoryDetails.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles playback through the singleton. When the same row is tapped again, a live player is
     * cleared and the icon turns to play, or playback starts if no player exists. When a different
     * row is tapped, the old sound is cleared, the new one starts, and the previous row's icon is
     * turned back to play.
     */
    private void runSound(String url, int position, View v) {
        if (lastSound == position) {
            if (MediaPlayerSingleton.getInstance().getPlayer() != null) {
                MediaPlayerSingleton.getInstance().clearExoPlayer();
                setPlayStopImage(v, false);
            } else {
                MediaPlayerSingleton.getInstance().playSound(url, getContext());
                setPlayStopImage(v, true);
            }
        } else {
            MediaPlayerSingleton.getInstance().clearExoPlayer();
            MediaPlayerSingleton.getInstance().playSound(url, getContext());
            setPlayStopImage(v, true);
            if (lastSound != -1 && lastSoundView != null)
                setPlayStopImage(lastSoundView, false);
        }
        lastSound = position;
        lastSoundView = v;

    }

    /**
     * Picks the drawable by name: "stop" or "play" plus the view's Integer tag. For example, tag 3
     * while playing gives "stop3". The dark theme uses "stop_black" or "play_black" whatever the
     * tag. getIdentifier returns 0 when no drawable has that name.
     */
    private void setPlayStopImage(View v, boolean isPlaying) {
        int index = (int)((ImageView)v).getTag();
        String state;
        if (isPlaying) state = "stop";
        else state = "play";
        String name = state + index;
        if(stateData.getTheme() == R.style.DarkTheme) name = state + "_black";
        ((ImageView)v).setImageResource(getContext().getResources().getIdentifier(name, "drawable", getContext().getPackageName()));
    }



    private void clearExoPlayer() {
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    /**
     * The category path clears the shared category list before asking for new tones, so that rows
     * from an earlier category are not shown first. Without a category, each "_ringtones" type
     * shares the getRecommendedTones LiveData and each "_alarms" type shares getRecommendedAlarms;
     * the matching load call decides what fills it. Unknown types fall back to recommended tones.
     */
    private void setRingtonesData() {

        removeRingtonesObserver();

        if (callFromCategory) {

                mViewModel.clearCategoryTonesList();
                ringtonesData = mViewModel.getCategoryTones(idCat);

            Log.e("refresh!!!", "setCategoryRingtonesdata fro category: ");
            Log.e("123!!!123", "setRingtonesData: " + idCat);

            setLoadingView(false);

        } else {
            Log.e("TypeTest12345", "setRingtonesData: " + type);
            switch (type) {
                case "recommended_ringtones":
                    ringtonesData = mViewModel.getRecommendedTones();
                    mViewModel.loadRecommendedTones();
                    break;
                case "our_choice_ringtones":
                    ringtonesData = mViewModel.getRecommendedTones();
                    mViewModel.loadOurChoiceTones();
                    break;
                case "popular_ringtones":
                    ringtonesData = mViewModel.getRecommendedTones();
                    mViewModel.loadPopularTones();
                    break;
                case "recommended_alarms":
                    ringtonesData = mViewModel.getRecommendedAlarms();
                    mViewModel.loadRecommendedAlarms();
                    break;
                case "popular_alarms":
                    ringtonesData = mViewModel.getRecommendedAlarms();
                    mViewModel.loadPopularAlarms();
                    break;
                case "our_choice_alarms":
                    ringtonesData = mViewModel.getRecommendedAlarms();
                    mViewModel.loadOurChoiceAlarms();
                    break;
                default:
                    ringtonesData = mViewModel.getRecommendedTones();
                    mViewModel.loadRecommendedTones();
                    break;
            }
        }

        // Any later update to the shared LiveData, such as another load into the same list, also
        // replaces the adapter's rows here.
        ringtonesData.observe(getActivity(), (eventList) -> {
            Log.e("refresh!!!", "setCategoryRingtonesdata observer: ");

            ringtonesCategoryDetailsAdapter.update(eventList);



            setLoadingView(true);
        });

    }


    /**
     * Shows the action bar, colours the toolbar to match the mode, and hides the toolbar's search
     * bar. If any step throws, the same steps run once more 200 ms later on the main looper. An
     * exception thrown while posting that retry is ignored.
     */
    private void setActionBar() {
        try {
            ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            ab.show();
            Toolbar toolbar = getActivity().findViewById(R.id.toolbar);

            if(isMyNameRingtones){
                toolbar.setBackgroundColor(getResources().getColor(MainActivity.getAttributeColor(getContext(), R.attr.myNameRingtoneColor)));
            }
            else{
                toolbar.setBackgroundColor(getResources().getColor(MainActivity.getAttributeColor(getContext(),R.attr.ringtonesColor)));
            }

            LinearLayout searchBar = toolbar.findViewById(R.id.search_bar);
            searchBar.setVisibility(View.GONE);

            ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (ab != null) {
                ab.setDisplayShowTitleEnabled(true);
            }
        } catch (Throwable t) {
            try {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
                        ab.show();
                        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);

                        if (isMyNameRingtones) {
                            toolbar.setBackgroundColor(getResources().getColor(MainActivity.getAttributeColor(getContext(), R.attr.myNameRingtoneColor)));
                        } else {
                            toolbar.setBackgroundColor(getResources().getColor(MainActivity.getAttributeColor(getContext(), R.attr.ringtonesColor)));
                        }

                        LinearLayout searchBar = toolbar.findViewById(R.id.search_bar);
                        searchBar.setVisibility(View.GONE);

                        ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
                        if (ab != null) {
                            ab.setDisplayShowTitleEnabled(true);
                        }
                    }
                }, 200);
            } catch (Throwable tt){

            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Gives the adapter the same favorites update that an index 2 tap triggers, each time the
        // fragment is paused.
        ringtonesCategoryDetailsAdapter.updateFavorites();
    }

    private void setTopNavigation(){
        if (topNavigation != null){
            topNavigation.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The top navigation comes back only for the server category and list screens.
        // setTopNavigation hides it for every mode, but the other modes leave it hidden when they
        // close.
        if (!isVoiceChanger && !isMyNameRingtones && !isSearch && !callFor.equals("callFor")) {
            if (topNavigation != null) {
                topNavigation.setVisibility(View.VISIBLE);
            }
        }

        // Resets the local, my-name and my-voice playback flags set by item clicks before handing
        // the player back to the host.
        setLocalSound(false);
        setMyNameSound(false);
        setMyVoiceSound(false);
        bottomSheetBehaviorPlayer.showIfSoundPlay();
        adsInterface.showInterstitialTimer();
    }

    /**
     * Voice-changer mode reads Gravity/MyVoices and my-name mode reads Gravity/RingtoneMaker, both
     * under dir_path. The click handler builds play paths from the same two folders.
     */
    private List<MediaModel> loadLocalSounds() {
        List<MediaModel> localSounds;

        if (isMyNameRingtones){
            localSounds = getPlayList(dir_path + "/Gravity/RingtoneMaker");
        }
        else {
            localSounds = getPlayList(dir_path + "/Gravity/MyVoices");
        }


        return localSounds;
    }



    /**
     * Walks the folder and its subfolders and keeps only names ending in ".mp3". Each file becomes
     * a MediaModel with id MainActivity.hash(name + "mvoice") and the bare file name in both the
     * url and name slots. Any exception while walking, such as a missing folder, gives an empty
     * list instead of a partial one.
     */
    List<MediaModel> getPlayList(String rootPath) {
        ArrayList<HashMap<String, String>> songPlaylist = new ArrayList<>();
        List<MediaModel> playlist = new ArrayList<>();
        try {
            File rootFolder = new File(rootPath);
            File[] files = rootFolder.listFiles(); // null if the folder is missing; handled by the catch below
            for (File file : files) {
                if (file.isDirectory()) {
                    if (getPlayList(file.getAbsolutePath()) != null) {
                        List<MediaModel> tempPlaylist = getPlayList(file.getAbsolutePath());
                        for (MediaModel temp : tempPlaylist) {
                            playlist.add(temp);
                        }

                    } else {
                        break;
                    }
                } else if (file.getName().endsWith(".mp3")) {
                    HashMap<String, String> song = new HashMap<>();
                    song.put("file_path", file.getAbsolutePath());
                    song.put("file_name", file.getName());

                    songPlaylist.add(song);
                    long u_id = MainActivity.hash(file.getName() + "mvoice");
                    playlist.add(new MediaModel(u_id, file.getName(), file.getName(),0, 0, 0,  "i", "", "", "licence", "", "", ""));
                    Log.e("localSounds!!!!!!!", "getPlayList: " + file.getName() + "path: " + "file://" + file.getAbsolutePath() + "   test: file:///storage/sdcard0/Sounds/Music/song.mp3");
                }
            }
            return playlist;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * true shows the no-internet panel in place of the list area; false does the reverse.
     */
    private void showNoInternet(boolean flag){
        if (flag){
            noInternetView.setVisibility(View.VISIBLE);
            ringtoneView.setVisibility(View.GONE);
            Log.e( "showInternet!!!", "showNoInternet: true" );
        }
        else {
            noInternetView.setVisibility(View.GONE);
            ringtoneView.setVisibility(View.VISIBLE);
            Log.e( "showInternet!!!", "showNoInternet: false" );
        }
    }

    private void autoRefresh(){
        // Bound to the view's lifecycle, so this observer ends with the view, unlike the list
        // observers bound to the activity.
        MainActivity.connectionFlag.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // A retry runs only when the connection comes back after the first delivery. For
                // example, the values false and then true skip the first and retry on the second.
                if (aBoolean && autoConnection > 0){
                    Log.e("observer!!!123", "home onChanged: " + aBoolean);
                    retry();
                }
                autoConnection++;
            }
        });
    }

    private void setRetry(){
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });
    }

    /**
     * Shows the retry spinner for 2000 ms on the thread that called it, then puts the button back
     * and checks the connection again. Repeated calls each post their own delayed check.
     */
    private void retry(){

        retryButton.setVisibility(View.GONE);
        retryProgress.setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                retryButton.setVisibility(View.VISIBLE);
                retryProgress.setVisibility(View.GONE);
                checkConnection();
            }
        };
        handler.postDelayed(runnable, 2000);

    }

    /**
     * Shows or hides the no-internet panel from a fresh connectivity check. A successful check
     * does not reload the list.
     */
    private void checkConnection(){
        if (isInternetConnection(getContext())){
            showNoInternet(false);
        }
        else {
            showNoInternet(true);
        }
    }
}
