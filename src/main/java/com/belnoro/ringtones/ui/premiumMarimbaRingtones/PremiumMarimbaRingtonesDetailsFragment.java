/*
 * Shows one list of sounds and plays them, either inline or through the activity's bottom player.
 * Rows come from one of several sources, chosen by the fragment arguments: mp3 files under an
 * external-storage folder, the device RingtoneManager catalog, a cached search JSON, favorites
 * resolved through the view model, or view-model LiveData for a category or a list type.
 * onCreateView reads the arguments and builds the adapter in setCategoryRingtones. The adapter's
 * click listener either toggles inline playback through MediaPlayerSingleton or hands the row to
 * the bottom player, and sends unbought premium rows to the upgrade screen. The fields lastSound,
 * lastSoundView, lastPosition, lastStopImage and lastProgressView remember the previously tapped
 * row, so the next tap can reset its icon or restart the player.
 */
package com.belnoro.ringtones.ui.premiumMarimbaRingtones;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnoro.circleprogress.ArcProgress;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.adapters.PremiumMarimbaRingtonesDetailsAdapter;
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

public class PremiumMarimbaRingtonesDetailsFragment extends BaseFragment {

    private RecyclerView rvRingtonesCategoryDetails;
    private PremiumMarimbaRingtonesDetailsAdapter ringtonesCategoryDetailsAdapter;
    private NavController navController;
    private String currentCategory;
    private LinearLayout topNavigation;
    private LiveData<List<MediaModel>> ringtonesData;
    private BottomSheetBehaviorInterface bottomSheetBehaviorPlayer;
    private RingtonesViewModel mViewModel;
    private ProgressBar progressBar;
    private ExoPlayer exoPlayer;
    /**
     * Row last toggled by runSound. Its start value of -1, set in initializeFragment, means no row
     * yet, so the first tap does not try to reset an earlier icon.
     */
    private int lastSound;
    /**
     * Image view of that same row; it is switched back to the play icon when a different row
     * starts playing.
     */
    private View lastSoundView;
    /**
     * True when the list comes from RingtoneManager. Rows are then played from getLicence_url()
     * and looked up in sounds by position.
     */
    private boolean localSounds = false;
    /**
     * Set together with lastStopImage after each play/stop tap. Checking lastStopImage for null is
     * therefore enough before touching this view.
     */
    private ConstraintLayout lastProgressView;
    /**
     * Stop icon of the previously tapped row. When another row is tapped, it is made visible again
     * and lastProgressView is hidden.
     */
    private ImageView lastStopImage;
    /**
     * Category id sent to getPremiumTones when the list is opened from a category; it defaults to
     * an empty string.
     */
    private String idCat = "";
    private boolean callFromCategory = false;
    private LinearLayout ringtoneView, noInternetView;
    private TextView retryButton;
    private ProgressBar retryProgress;
    /**
     * Replaced by the list the activity returns in getNativeAds, which may be null.
     */
    private List<NativeAd> mNativeAds = new ArrayList<>();
    public static final int NUMBER_OF_ADS = 3;
    private AdLoader adLoader;
    private boolean isSearch = false;
    AdsInterface adsInterface;
    /**
     * Row last handled by the click listener, with -1 meaning none. A tap on a different row
     * deletes and restarts the bottom player, while a tap on the same row reuses it.
     */
    private int lastPosition = -1;
    private StateData stateData;
    /**
     * Selects the RingtoneManager type: 0 is ringtone, 1 notification and 2 alarm. Any other value
     * falls back to ringtone.
     */
    private int localSoundPosition;
    /**
     * The literal value "callFor" switches the list to the user's favorites.
     */
    String callFor;
    List<MediaModel> myVoiceounds;
    /**
     * Row list handed to the adapter for local sources. The click handler indexes it by adapter
     * position in local-sounds mode.
     */
    List<MediaModel> sounds;
    /**
     * Picks the remote list in setRingtonesData. It ends up holding the "fileName" argument,
     * because that assignment comes last in setCurrentCategory.
     */
    private String type;
    private LiveData<List<Favorite>> favoriteSounds;
    private LiveData<List<MediaModel>> favoriteSoundsData;

    boolean isVoiceChanger = false;
    boolean isMyNameRingtones = false;

    /**
     * Counts connectionFlag emissions. The first one, delivered when observing starts if a value
     * is already set, is skipped, so only later changes to a connected state trigger retry.
     */
    private int autoConnection = 0;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        isMyNameRingtones = getArguments().getBoolean("myNameRingtones", false);
        Log.e("PremiumFragmentTest", "onCreateView: ");
        View view = inflater.inflate(R.layout.fragment_ringtones_category_details, container, false);
        // The view model is scoped to the activity, so its LiveData and load calls are shared with
        // other fragments of the same activity.
        mViewModel =
                ViewModelProviders.of(getActivity()).get(RingtonesViewModel.class);

        // Must run first, because every later step here uses the views, stateData or topNavigation
        // that it looks up.
        initializeFragment(view);

        if (isMyNameRingtones) {
            MainActivity.setStatusBarColor(getActivity(),
                    MainActivity.getAttributeColor(getContext(), R.attr.myNameRingtoneColor));
        } else {
            MainActivity.setStatusBarColor(getActivity(),
                    MainActivity.getAttributeColor(getContext(), R.attr.ringtonesColor));
        }

        MainActivity.setToolbarElementsColor(getActivity(),
                MainActivity.getAttributeColor(getContext(), R.attr.toolbarElementsColor));
        setTopNavigation();
        // The flags read here decide the data source, so this must precede setCategoryRingtones.
        setCurrentCategory();
        setLoadingView(false);
        setCategoryRingtones();
        setUploadButtonColor(MainActivity.getAttributeColor(getContext(), R.attr.ringtonesColor));
        setBottomPlayerHeaderColor(MainActivity.getAttributeColor(getContext(), R.attr.ringtonesColor));
        lockDrawer();
        // Runs after setCategoryRingtones, because it pushes the ads into the adapter created
        // there.
        getNativeAds();
        setRetry();
        // setRetry and autoRefresh both lead to retry, which uses the retry views found in
        // initializeFragment.
        autoRefresh();

        // Only swaps in the no-internet view; the list is still built and loaded behind it.
        if (!isInternetConnection(getContext())) {
            showNoInternet(true);
        }

        setFlurryEvent(null, "ringtones_list_premium");

        return view;
    }

    /**
     * Takes the activity's ad list and, if it is not null, passes it to the adapter together with
     * the current subscription flag.
     */
    private void getNativeAds() {

        mNativeAds = adsInterface.getNativeAdsForRingtones();

        if (mNativeAds != null) {
            ringtonesCategoryDetailsAdapter
                    .updateNativeAds(mNativeAds, mViewModel.getSubscribed().getValue());
        }

    }

    /**
     * The title is always the premium marimba string. Each argument has a default, so missing keys
     * yield false, 0 or an empty string.
     */
    private void setCurrentCategory() {
        setTitle(getResources().getString(R.string.premium_marimba_ringtones));

        // Without arguments every field keeps its initial value. callFor then stays null.
        if (getArguments() != null) {
            currentCategory = getArguments().getString("category", "default");
            boolean isCategory = getArguments().getBoolean("isCategory", false);

            if (isCategory) {
                String title = currentCategory + " sounds";
            }
            idCat = getArguments().getString("id", "");
            callFromCategory = isCategory;
            isSearch = getArguments().getBoolean("search", false);
            localSounds = getArguments().getBoolean("localSounds", false);
            isVoiceChanger = getArguments().getBoolean("voiceChanger", false);
            type = getArguments().getString("type", "");
            localSoundPosition = getArguments().getInt("localSoundsPosition", 0);
            callFor = getArguments().getString("callFor", "");
            type = getArguments().getString("fileName", "");


            Log.e("fileNameTest123", "setCurrentCategory id: " + type);
        }

    }

    /**
     * Observers here use the activity as lifecycle owner, so they stay registered after this view
     * is gone. They are removed before ringtonesData is replaced.
     */
    private void removeRingtonesObserver() {

        if (ringtonesData != null) {
            ringtonesData.removeObservers(getActivity());
        }

    }

    /**
     * topNavigation is looked up in the activity and may be null. The player is captured from the
     * singleton as it is at this moment.
     */
    private void initializeFragment(View view) {
        stateData = new StateData(getContext());
        topNavigation = (LinearLayout) getActivity().findViewById(R.id.top_navigation);
        navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
        rvRingtonesCategoryDetails = (RecyclerView)
                view.findViewById(R.id.rv_ringtones_category_details);
        progressBar = (ProgressBar) view.findViewById(R.id.category_details_progress_bar);
        lastSound = -1;
        exoPlayer = MediaPlayerSingleton.getInstance().getPlayer();
        ringtoneView = (LinearLayout) view.findViewById(R.id.ringtones_details_view);
        noInternetView = (LinearLayout) view.findViewById(R.id.no_internet_view);
        retryButton = (TextView) view.findViewById(R.id.no_internet_retry);
        retryProgress = (ProgressBar) view.findViewById(R.id.retry_progress);
    }


    /**
     * Does nothing when the activity has no support action bar.
     */
    private void setTitle(String text) {
        ActionBar actionBar =
                ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(text);

        }
    }

    /**
     * The activity must implement both BottomSheetBehaviorInterface and AdsInterface; otherwise
     * attaching fails with a ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            bottomSheetBehaviorPlayer = (BottomSheetBehaviorInterface) activity;
            adsInterface = (AdsInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement BottomSheetBehaviorInterface");
        }
    }

    /**
     * Reads the cached JSON stored under the "searchRingtones" key and returns null when nothing
     * is cached. Otherwise Gson parses it into a MediaModel list through a TypeToken.
     */
    private List<MediaModel> getRecommendedDataFromCash() {
        CashJsonFileUtils cashJsonFileUtils = new CashJsonFileUtils(getContext());

        String jsonFile = cashJsonFileUtils.readJsonFileData("searchRingtones");

        if (jsonFile == null) {
            return null;
        } else {
            Gson gsonText = new Gson();
            Type type = new TypeToken<List<MediaModel>>() {
            }.getType();
            List<MediaModel> recommendedRingtones = gsonText.fromJson(jsonFile, type);
            return recommendedRingtones;
        }
    }

    /**
     * Walks the RingtoneManager cursor for the given type and builds one row per entry. The id is
     * the negated MainActivity.hash of the title.
     */
    private List<MediaModel> getLocalSounds(int type, int id) {
        RingtoneManager mgr = new RingtoneManager(getActivity());
        mgr.setType(type);
        Cursor cursor = mgr.getCursor();
        List<MediaModel> list = new ArrayList<>();


        while (cursor.moveToNext()) {

            String notificationTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            String uri = cursor
                    .getString(RingtoneManager.URI_COLUMN_INDEX);
            String id2 = cursor
                    .getString(RingtoneManager.ID_COLUMN_INDEX);

            MediaModel sound =
                    new MediaModel(MainActivity.hash(notificationTitle) * (-1L), uri + "/" + id2, notificationTitle
                            , 0, 0, 0, "i", "", "", uri + "/" + id2, "", "", "");
            list.add(sound);
        }
        return list;
    }

    /**
     * Source precedence is voice changer, then my-name, then local RingtoneManager, then search
     * cache, then remote or favorites. Only the first matching flag counts.
     */
    private void setCategoryRingtones() {
        final LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rvRingtonesCategoryDetails.setLayoutManager(linearLayoutManager);
        // Rows have a fixed size, so the layout size does not depend on adapter content.
        rvRingtonesCategoryDetails.setHasFixedSize(true);


        if (isVoiceChanger) {
            sounds = loadLocalSounds();
            ringtonesCategoryDetailsAdapter =
                    new PremiumMarimbaRingtonesDetailsAdapter(getContext(), sounds);

        } else if (isMyNameRingtones) {
            sounds = loadLocalSounds();
            ringtonesCategoryDetailsAdapter =
                    new PremiumMarimbaRingtonesDetailsAdapter(getContext(), sounds);
        } else if (localSounds) {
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
            }

            ringtonesCategoryDetailsAdapter =
                    new PremiumMarimbaRingtonesDetailsAdapter(getContext(), sounds);
            // The RingtoneManager query returns its rows right away, so the spinner is hidden at
            // once.
            progressBar.setVisibility(View.GONE);

        } else if (isSearch) {
            ringtonesCategoryDetailsAdapter =
                    new PremiumMarimbaRingtonesDetailsAdapter(getContext(), getRecommendedDataFromCash());
        } else {
            // Starts empty. The observer set up in setRingtonesData or setRingtonesDataForFavorite
            // fills it later.
            ringtonesCategoryDetailsAdapter =
                    new PremiumMarimbaRingtonesDetailsAdapter(getContext(), new ArrayList<>());
        }

        ringtonesCategoryDetailsAdapter.setClickListener(new PremiumMarimbaRingtonesDetailsAdapter.RingtonesCategoryDetailsItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int type, String url, ConstraintLayout progressView, ArcProgress
                    arcProgress, ImageView stopImage, MediaModel ringtonesData, TextView tv) {
                // type 0 = play / stop, 2 = open in the bottom player

                Log.e("?!?!??!?!?!?!??!?!?!", "ringtones url: " +  Environment.getExternalStorageDirectory() + "/Gravity/MyVoices/" + ringtonesData.getUrl());


                Log.e("TypeTest123454", "onItemClick: " + type);
                // Inline toggle. runSound starts or stops the sound in the singleton, and the
                // bottom player is hidden while the row plays in place.
                if (type == 0) {
                    runSound(url, position, view);
                    bottomSheetBehaviorPlayer.hideBottomPlayer();
                    // On a different row, the old bottom player is deleted and the previous row's
                    // stop icon returns in place of its progress view.
                    if (position != lastPosition) {
                        bottomSheetBehaviorPlayer.deletePlayer();

                        if (lastStopImage != null) {
                            lastStopImage.setVisibility(View.VISIBLE);
                            lastProgressView.setVisibility(View.GONE);
                        }
                    }
                    // Each mode sends playSound2 its own address. Local rows use the licence url,
                    // which holds the content URI; voice and my-name rows add their storage folder
                    // to the file name; remote rows keep the adapter's url.
                    if (localSounds) {
                        setLocalSoundsData(sounds, true);
                        bottomSheetBehaviorPlayer.playSound2(ringtonesData.getLicence_url(), position,
                                (ImageView) view, progressView, arcProgress, stopImage, 1, rvRingtonesCategoryDetails, ringtonesData, tv);
                    } else if (isVoiceChanger) {
                        url = Environment.getExternalStorageDirectory() + "/Gravity/MyVoices/" + ringtonesData.getUrl();
                        setMyVoiceSound(true);
                        setMyVoiceSoundsData(sounds, true);
                        bottomSheetBehaviorPlayer.playSound2(url, position,
                                (ImageView) view, progressView, arcProgress, stopImage, 1, rvRingtonesCategoryDetails, ringtonesData, tv);
                    }else if (isMyNameRingtones) {
                        url = Environment.getExternalStorageDirectory() + "/Gravity/RingtoneMaker/" + ringtonesData.getUrl();
                        setMyNameSound(true);
                        setMyNameSoundsData(sounds, true);
                        bottomSheetBehaviorPlayer.playSound2(url, position,
                                (ImageView) view, progressView, arcProgress, stopImage, 1, rvRingtonesCategoryDetails, ringtonesData, tv);
                    } else {
                        bottomSheetBehaviorPlayer.playSound2(url, position,
                                (ImageView) view, progressView, arcProgress, stopImage, 1, rvRingtonesCategoryDetails, ringtonesData, tv);
                    }
                    // Remembered so the next tap on another row can restore these views.
                    lastStopImage = (ImageView) view;
                    lastProgressView = progressView;
                } else if (type == 2) {

                    ringtonesCategoryDetailsAdapter.updateFavorites();
                    // A "pa" item that is neither bought nor covered by a subscription opens the
                    // upgrade screen instead of the bottom player. The method then returns before
                    // the shared lastPosition update below, and the player is gone, so no row
                    // counts as the last one: once bought, a tap on this row plays it.
                    if (ringtonesData.getMedia_type().toLowerCase().equals("pa")
                            && !stateData.isPurshased("" + ringtonesData.getId())
                            && !mViewModel.getSubscribed().getValue()) {
                        // When the tapped row is the one already loaded and a player exists, the
                        // current playback position in milliseconds is passed on. A tap at 4500 ms
                        // thus opens the upgrade screen with seek 4500.
                        if (lastPosition == position && MediaPlayerSingleton.getInstance().getPlayer() != null) {
                            long soundPosition = MediaPlayerSingleton.getInstance().getPlayer().getContentPosition();
                            Log.e("SoundPositionTest123", "onItemClick: " + soundPosition);
                            openPremiumDialog(ringtonesData, view, true, soundPosition);
                        } else {
                            openPremiumDialog(ringtonesData, view, true, 0);
                        }

                        bottomSheetBehaviorPlayer.hideBottomPlayer();
                        lastPosition = -1;
                        bottomSheetBehaviorPlayer.deletePlayer();
                        return;
                    }
                    // Local rows come from sounds. Other rows are looked up by position in the
                    // current value of the ringtonesData LiveData.
                    MediaModel ringtoneDetails;
                    if (localSounds) {
                        setLocalSoundsData(sounds, true);
                        ringtoneDetails = sounds.get(position);
                        url = ringtonesData.getLicence_url();
                    } else {
                        ringtoneDetails =
                                PremiumMarimbaRingtonesDetailsFragment.this.ringtonesData.getValue().get(position);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putString("url", url);
                    bundle.putLong("id", ringtoneDetails.getId());
                    bundle.putLong("liked", ringtoneDetails.getLiked());
                    bundle.putLong("disliked", ringtoneDetails.getDisliked());
                    bundle.putString("name", ringtoneDetails.getFile_name());

                    // On the same row as before, the running bottom player is kept and only shown
                    // again.
                    if (position != lastPosition) {
                        bottomSheetBehaviorPlayer.deletePlayer();
                        if (localSounds) {
                            // The local, my-name and my-voice flags tell the activity how to treat
                            // the address it gets. Exactly one is set per branch, or all three are
                            // cleared for remote rows.
                            setLocalSound(true);
                            setLocalSoundsData(sounds, true);
                            url = ringtonesData.getLicence_url();
                            bottomSheetBehaviorPlayer.playSound2(url, position,
                                    (ImageView) view, progressView, arcProgress, stopImage, 1, rvRingtonesCategoryDetails, ringtonesData, tv);
                        } else if (isVoiceChanger) {
                            url = Environment.getExternalStorageDirectory() + "/Gravity/MyVoices/" + ringtonesData.getUrl();
                            setMyVoiceSound(true);
                            setMyVoiceSoundsData(sounds, true);
                            bottomSheetBehaviorPlayer.playSound2(url, position,
                                    (ImageView) view, progressView, arcProgress, stopImage, 1, rvRingtonesCategoryDetails, ringtonesData, tv);
                        }
                        else if (isMyNameRingtones) {
                            url = Environment.getExternalStorageDirectory() + "/Gravity/RingtoneMaker/" + ringtonesData.getUrl();
                            setMyNameSound(true);
                            setMyNameSoundsData(sounds, true);
                            bottomSheetBehaviorPlayer.playSound2(url, position,
                                    (ImageView) view, progressView, arcProgress, stopImage, 1, rvRingtonesCategoryDetails, ringtonesData, tv);
                        }
                        else {
                            setLocalSound(false);
                            setMyNameSound(false);
                            setMyVoiceSound(false);
                            bottomSheetBehaviorPlayer.playSound2(url, position,
                                    (ImageView) view, progressView, arcProgress, stopImage, 1, rvRingtonesCategoryDetails, ringtonesData, tv);
                        }
                    }
                    // Reached for every non-premium type-2 tap, so the bottom player is always
                    // expanded, even when it was not restarted.
                    bottomSheetBehaviorPlayer.showBottomPlayer();
                    bottomSheetBehaviorPlayer.showFullBottomPlayer();
                }
                // Shared by both tap types, so the premium check and the restart decision compare
                // against whichever kind of tap came last.
                lastPosition = position;
            }

        });
        // Set only after the listener is attached, so no click can arrive without a handler.
        rvRingtonesCategoryDetails.setAdapter(ringtonesCategoryDetailsAdapter);

        // Local, my-name, voice and search sources already hold their rows, so the list shows at
        // once. Favorites and remote lists keep the spinner until their observer fires.
        if (isVoiceChanger) {
            setLoadingView(true);
        } else if (isMyNameRingtones) {
            setLoadingView(true);
        } else if (localSounds) {
            setLoadingView(true);
        } else if (isSearch) {
            setLoadingView(true);
        } else if (callFor.equals("callFor")) {
            setLoadingView(false);
            setRingtonesDataForFavorite();
        } else {
            Log.e("refresh!!!", "setCategoryRingtones: " );
            setLoadingView(false);
            setRingtonesData();
        }

    }

    /**
     * Runs in two stages. Favorite ids of kind "sound" come from the view model, are joined into
     * one string and then sent to the server query.
     */
    private void setRingtonesDataForFavorite() {
        favoriteSounds = mViewModel.getFavoriteSounds("sound");
        favoriteSounds.observe(getActivity(), new Observer<List<Favorite>>() {
            @Override
            public void onChanged(List<Favorite> favorites) {
                if (favorites.size() > 0) {
                    String filteredFavorites = "";
                    for (Favorite favorite : favorites) {
                        filteredFavorites += favorite.getMediaId() + ", ";
                    }
                    // Trims the trailing separator. For example, ids 5 and 9 give "5, 9, ", which
                    // becomes "5, 9".
                    if (filteredFavorites.length() > 2) {
                        filteredFavorites = filteredFavorites.substring(0, filteredFavorites.length() - 2);
                    }

                    Log.e("!!!!!!!!!!", "favorites id list: " + filteredFavorites);
                    favoriteSoundsData = mViewModel.getFavoriteSoundsFromServer(filteredFavorites);
                    favoriteSoundsData.observe(getActivity(), new Observer<List<MediaModel>>() {
                        @Override
                        public void onChanged(List<MediaModel> mediaModels) {
                            Log.e("!!!!!!!!!!", "onChanged favorites from server: " + mediaModels.size());
                            if (mediaModels.size() > 0) {
                                Log.e("!!!!!!!!!!", "favorites from server: " + mediaModels.get(0).getFile_name());
                            }
                            ringtonesCategoryDetailsAdapter.update(mediaModels);
                            setLoadingView(true);
                            // One-shot: the observer is dropped after the first server result, so
                            // later emissions do not refill the adapter.
                            favoriteSoundsData.removeObservers(getActivity());
                        }
                    });
                } else {
                    // With no favorites, the list is shown empty and no server call is made.
                    setLoadingView(true);
                }
                // The outer observer is also one-shot, so later favorite changes do not start new
                // server queries while the screen is open.
                favoriteSounds.removeObservers(getActivity());
            }
        });

    }

    /**
     * true shows the list and hides the spinner; false does the reverse.
     */
    private void setLoadingView(boolean showRv) {
        if (showRv) {
            progressBar.setVisibility(View.GONE);
            rvRingtonesCategoryDetails.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            rvRingtonesCategoryDetails.setVisibility(View.GONE);
        }
    }

    /**
     * Example trace: the first tap on row 3 sees lastSound -1, so it plays with nothing to reset.
     * A second tap on row 3 finds a player, so it stops and shows the play icon. A later tap on
     * row 5 stops row 3, plays row 5 and resets row 3's icon.
     */
    private void runSound(String url, int position, View view) {

        if (lastSound == position) {
            // The presence of a player in the singleton is what separates stop from a fresh play
            // on the same row.
            if (MediaPlayerSingleton.getInstance().getPlayer() != null) {
                MediaPlayerSingleton.getInstance().clearExoPlayer();
                setPlayStopImage(view, false);
            } else {
                MediaPlayerSingleton.getInstance().playSound(url, getContext());
                setPlayStopImage(view, true);
            }
        } else {
            MediaPlayerSingleton.getInstance().clearExoPlayer();
            MediaPlayerSingleton.getInstance().playSound(url, getContext());
            setPlayStopImage(view, true);

            if (lastSound != -1 && lastSoundView != null) {
                setPlayStopImage(lastSoundView, false);
            }
        }
        lastSound = position;
        lastSoundView = view;

    }

    /**
     * The image's tag holds an int colour index that picks a numbered drawable. Tag 4 gives
     * "stop4" while playing and "play4" when stopped.
     */
    private void setPlayStopImage(View view, boolean deletePlayer) {

        Context context = getContext();
        ImageView imageView = (ImageView) view;

        int name = (int) imageView.getTag();

        String state = deletePlayer ? "stop" : "play";

        // the dark theme uses one black icon instead of the numbered colour variants
        if (stateData.getTheme() == R.style.DarkTheme) {
            state = state.concat("_black");
        } else {
            state = state + name;
        }


        // The drawable is looked up by name in this app's package at runtime.
        int resID = context.getResources().getIdentifier(state, "drawable", context.getPackageName());
        imageView.setImageResource(resID);
    }

    /**
     * Releases the player captured in initializeFragment and clears the field, so a repeated call
     * does nothing.
     */
    private void clearExoPlayer() {

        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }


    }

    /**
     * Drops the old observer first, then points ringtonesData at the LiveData for this screen and
     * starts the matching load.
     */
    private void setRingtonesData() {
        removeRingtonesObserver();

        if (callFromCategory) {
            // The category list is cleared before fetching, so rows from an earlier category do
            // not show under this one.
            mViewModel.clearCategoryTonesList();
            ringtonesData = mViewModel.getPremiumTones(idCat);
            Log.e("refresh!!!", "setCategoryRingtonesdata fro category: " );
            Log.e("123!!!123", "setRingtonesData: " + idCat);
            setLoadingView(false);
        } else {
            // All three tone kinds share the getRecommendedTones LiveData, and all alarm kinds
            // share getRecommendedAlarms; only the load call differs. Unknown types fall back to
            // recommended tones.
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
                case "our_choice_alarms":
                    ringtonesData = mViewModel.getRecommendedAlarms();
                    mViewModel.loadOurChoiceAlarms();
                    break;
                case "popular_alarms":
                    ringtonesData = mViewModel.getRecommendedAlarms();
                    mViewModel.loadPopularAlarms();
                    break;
                default:
                    ringtonesData = mViewModel.getRecommendedTones();
                    mViewModel.loadRecommendedTones();
                    break;

            }


        }

        // Unlike the favorite observers, this one stays registered, so every new emission
        // refreshes the adapter.
        ringtonesData.observe(getActivity(), new Observer<List<MediaModel>>() {
            @Override
            public void onChanged(List<MediaModel> ringtones) {
                Log.e("refresh!!!", "setCategoryRingtonesdata observer: " );
                ringtonesCategoryDetailsAdapter.update(ringtones);
                setLoadingView(true);


            }
        });
    }

    /**
     * Shows the action bar and colours the toolbar with the my-name or ringtones colour. It also
     * hides the toolbar's search bar, which onPause shows again.
     */
    private void setActionBar() {
        Log.e("ActionBarTest123", "setActionBar: setActionBar");
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        if (isMyNameRingtones) {
            toolbar.setBackgroundColor(getResources().getColor(MainActivity
                    .getAttributeColor(getContext(), R.attr.myNameRingtoneColor)));
        } else {
            toolbar.setBackgroundColor(getResources().getColor(MainActivity
                    .getAttributeColor(getContext(), R.attr.ringtonesColor)));
        }

        LinearLayout searchBar = (LinearLayout) toolbar.findViewById(R.id.search_bar);
        searchBar.setVisibility(View.GONE);

        ActionBar actionBar =
                ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
        }

    }

    /**
     * Restores the top navigation, top bar and search bar that onResume hides, so the next screen
     * finds them visible.
     */
    @Override
    public void onPause() {
        super.onPause();

        topNavigation.setVisibility(View.VISIBLE);
        LinearLayout linearLayout = (LinearLayout) topNavigation.findViewById(R.id.top_bar);
        linearLayout.setVisibility(View.VISIBLE);

        ringtonesCategoryDetailsAdapter.updateFavorites();

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        LinearLayout searchBar = (LinearLayout) toolbar.findViewById(R.id.search_bar);
        searchBar.setVisibility(View.VISIBLE);


    }

    /**
     * Does nothing when the activity has no top navigation view.
     */
    private void setTopNavigation() {

        if (topNavigation != null) {
            topNavigation.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        topNavigation.setVisibility(View.VISIBLE);
        // Clears the local, my-name and my-voice flags the click handler may have set, then hands
        // control back to the bottom player through showIfSoundPlay.
        setLocalSound(false);
        setMyNameSound(false);
        setMyVoiceSound(false);
        bottomSheetBehaviorPlayer.showIfSoundPlay();
    }

    /**
     * The my-name mode reads the RingtoneMaker folder; every other caller gets MyVoices.
     */
    private List<MediaModel> loadLocalSounds() {

        if (isMyNameRingtones) {
            return getPlayList(Environment.getExternalStorageDirectory() + "/Gravity/RingtoneMaker");
        }

        return getPlayList(Environment.getExternalStorageDirectory() + "/Gravity/MyVoices");
    }

    /**
     * Walks the folder tree and keeps only names ending in ".mp3", matched case-sensitively. Each
     * file gets an id from MainActivity.hash of its name plus "mvoice", and only the bare file
     * name is stored as its url.
     */
    List<MediaModel> getPlayList(String rootPath) {
        ArrayList<HashMap<String, String>> fileList = new ArrayList<>();

        List<MediaModel> localSounds = new ArrayList<>();

        try {
            File rootFolder = new File(rootPath);
            File[] files = rootFolder.listFiles(); // null if the folder does not exist; the catch below returns an empty list then
            for (File file : files) {
                if (file.isDirectory()) {
                    // Subfolders are walked recursively and their rows appended after the rows
                    // found so far.
                    if (getPlayList(file.getAbsolutePath()) != null) {
                        localSounds.addAll(getPlayList(file.getAbsolutePath()));
                    } else {
                        break;
                    }
                } else {
                    if (file.getName().endsWith(".mp3")) {
                        HashMap<String, String> song = new HashMap<>();
                        song.put("file_path", file.getAbsolutePath());
                        song.put("file_name", file.getName());

                        fileList.add(song);
                        MediaModel sound =
                                new MediaModel(MainActivity.hash(file.getName() + "mvoice"), file.getName(), file.getName()
                                        , 0, 0, 0, "i", "", "", "licence", "", "", "");
                        localSounds.add(sound);
                        Log.e("localSounds!!!!!!!", "getPlayList: " + file.getName() + "path: " + "file://" + file.getAbsolutePath() + "   test: file:///storage/sdcard0/Sounds/Music/song.mp3");
                    }
                }
            }
        } catch (Exception e) {

            // Any failure, such as a missing or unreadable folder, yields an empty list instead of
            // an exception.
            return new ArrayList<>();
        }
        return localSounds;
    }

    /**
     * true shows the no-internet view in place of the ringtone content; false does the reverse.
     */
    private void showNoInternet(boolean show) {

        if (show) {
            noInternetView.setVisibility(View.VISIBLE);
            ringtoneView.setVisibility(View.GONE);
            Log.e("showInternet!!!", "showNoInternet: true");
        } else {
            noInternetView.setVisibility(View.GONE);
            ringtoneView.setVisibility(View.VISIBLE);
            Log.e("showInternet!!!", "showNoInternet: false");
        }
    }

    /**
     * Observed with the view lifecycle owner, so the observer is removed automatically when this
     * view is destroyed.
     */
    private void autoRefresh() {
        MainActivity.connectionFlag
                .observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean aBoolean) {
                        // A retry happens only when the flag turns true after the first delivered
                        // value.
                        if (aBoolean && autoConnection > 0) {
                            Log.e("observer!!!123", "home onChanged: " + aBoolean);
                            retry();
                        }
                        autoConnection += 1;
                    }
                });
    }

    private void setRetry() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });
    }

    /**
     * Shows the progress spinner for 2000 ms and then checks the connection again. The Handler
     * posts to the looper of the calling thread.
     */
    private void retry() {
        retryButton.setVisibility(View.GONE);
        retryProgress.setVisibility(View.VISIBLE);

        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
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
     * Only toggles the no-internet view; the list data is not reloaded here.
     */
    private void checkConnection() {
        if (isInternetConnection(getContext())) {
            showNoInternet(false);
        } else {
            showNoInternet(true);
        }
    }

    /**
     * Runs on every resume, because onPause makes the top navigation and top bar visible again.
     */
    @Override
    public void onResume() {
        super.onResume();
        setActionBar();
        topNavigation.setVisibility(View.GONE);
        LinearLayout linearLayout = (LinearLayout) topNavigation.findViewById(R.id.top_bar);
        linearLayout.setVisibility(View.GONE);
        setTitle(getResources().getString(R.string.premium_marimba_ringtones));
    }

    /**
     * Packs the row for the upgrade screen. The colour comes from the icon tag, the url is the
     * fixed media base plus getUrl(), and "time" carries the sound length while "seek" carries the
     * resume position.
     */
    private void openPremiumDialog(MediaModel ringtonesData, View view, boolean playSound, long time) {
        ImageView imageView = (ImageView) view;

        int name = (int) imageView.getTag();

        Bundle bundle = new Bundle();
        bundle.putString("title", ringtonesData.getFile_name());
        bundle.putLong("time", ringtonesData.getLength());
        bundle.putString("url", "http://media-host.example/sets/audio/" + ringtonesData.getUrl());
        bundle.putInt("color", name);
        bundle.putString("sid", ringtonesData.getId() + "");
        bundle.putBoolean("showActionBar", false);
        bundle.putBoolean("playSound", playSound);
        bundle.putLong("seek", time);
        bundle.putString("licence", ringtonesData.getLicence());
        bundle.putString("licenceurl", ringtonesData.getLicence_url());
        bundle.putString("user", ringtonesData.getUser());
        bundle.putString("tags", ringtonesData.getTags());
        navController.navigate(R.id.action_nav_premium_upgrade, bundle);
    }
}
