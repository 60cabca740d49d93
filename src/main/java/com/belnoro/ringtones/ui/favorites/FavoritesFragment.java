/*
 * Shows the user's favorite ringtones and wallpapers in two horizontal lists, and adds any device
 * sounds the user has marked as favorite. On view creation it reads the device's ringtone,
 * notification and alarm sounds through RingtoneManager and merges them into one list with no
 * repeated ids. For each list it observes the favorite records from the view model, joins their
 * media ids into a comma-separated string, and asks the server for the matching items. Each list
 * is filled once, and its observers are then removed. onAttach must bind the ads interface before
 * onDestroyView uses it. onResume resets the toolbar and hides the activity's top navigation, and
 * onDestroyView shows the top bar again.
 */
package com.belnoro.ringtones.ui.favorites;

import android.app.Activity;
import android.database.Cursor;
import android.media.RingtoneManager;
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

import com.belnoro.circleprogress.ArcProgress;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.adapters.RecommendedTonesAdapter;
import com.belnoro.ringtones.adapters.RecommendedWallpapersAdapter;
import com.belnoro.ringtones.data.StateData;
import com.belnoro.ringtones.data.model.Favorite;
import com.belnoro.ringtones.interfaces.AdsInterface;
import com.belnoro.ringtones.network.MediaModel;
import com.belnoro.ringtones.ui.home.RingtonesViewModel;
import com.belnoro.ringtones.utils.BaseFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoritesFragment extends BaseFragment {

    /**
     * Scoped to this fragment through ViewModelProviders.of(this), so it is recreated with the
     * fragment, not shared with the activity.
     */
    private RingtonesViewModel mViewModel;

    private RecyclerView rvTones, rvWallpapers, rvAlarms;
    private RecommendedTonesAdapter tonesAdapter, alarmsAdapter;
    private RecommendedWallpapersAdapter wallpapersAdapter;
    private ProgressBar progressBarTones, progressBarWallpapers, progressBarAlarms;
    TextView noFavoritesTones, noFavoritesWallpapers, moreTones, moreWallpapers;

    /**
     * After onCreateView, localTonesData holds the merged, de-duplicated device sounds of all
     * three types, not only ringtones.
     */
    private List<MediaModel> localTonesData, localNotificationsData, localAlarmsData;
    private LinearLayout topNavigation;

    /**
     * favoriteSoundsData holds the server results for favorite sounds, and the tone click handler
     * uses its size to tell server rows from local rows.
     */
    private LiveData<List<MediaModel>> wallpapersData, favoriteImagesData, tonesData, favoriteSoundsData, alarmsData;
    private LiveData<List<Favorite>> favoriteImages;
    private LiveData<List<Favorite>> favoriteSounds;

    private NavController navController;

    /**
     * Assigned in onAttach from the host activity.
     */
    AdsInterface adsInterface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_favorites, container, false);

        mViewModel = ViewModelProviders.of(this).get(RingtonesViewModel.class);

        // The first argument is the RingtoneManager type: 1, 2 and 4 are TYPE_RINGTONE,
        // TYPE_NOTIFICATION and TYPE_ALARM.
        localTonesData = getLocalSounds(1, 1);
        localNotificationsData = getLocalSounds(2, 2);
        localAlarmsData = getLocalSounds(4, 3);

        // merge all local sounds, dropping duplicates by id
        localTonesData.addAll(localNotificationsData);
        localTonesData.addAll(localAlarmsData);
        // The first item seen for an id wins, so a ringtone beats a notification or alarm with the
        // same id. Ids come from the title hash, so an alarm and a ringtone both titled "Beep"
        // become one entry.
        Map<Long, MediaModel> map = new HashMap<>();
        for (MediaModel item : localTonesData)
        {
            long id = item.getId();
            if (!map.containsKey(id))
            {
                map.put(id, item);
            }
        }

        // HashMap values come back in no set order, so the merged list loses the ringtone,
        // notification, alarm grouping.
        Collection<MediaModel> values = map.values();
        // Clearing the list is safe here because values is a view of the map, not of this list.
        localTonesData.clear();
        localTonesData.addAll(values);

        // Must run before setTones and setWallpapers, which use the views and navController it
        // binds.
        initialize(root);

        MainActivity.setStatusBarColor(getActivity(), MainActivity.getAttributeColor(getContext(), R.attr.voiceChangerColor));
        MainActivity.setToolbarElementsColor(getActivity(), MainActivity.getAttributeColor(getContext(), R.attr.toolbarElementsColor));
        setUploadButtonColor(R.color.colorGreen2);
        setBottomPlayerHeaderColor(R.color.colorGreen2);

        setTones();
        setWallpapers();

        lockDrawer();

        // Opens the favorite wallpapers preview at the first item, with the same arguments as a
        // wallpaper tap except the position.
        moreWallpapers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("category", "favorite");
                args.putString("name", getResources().getString(R.string.favorites));
                args.putBoolean("isCategory", false);
                args.putInt("position", 0);
                navController.navigate(R.id.nav_wallpapers_preview, args);
            }
        });

        // Opens the ringtone category details screen in favorites mode.
        moreTones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("category", getResources().getString(R.string.favorites));
                args.putString("type", "favorites");
                args.putString("callFor", "callFor");
                navController.navigate(R.id.action_nav_ringtones_category_details, args);
            }
        });

        setFlurryEvent(null, "favorites");

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.e("resumeFavorite123", "onResume: ");

        // Done on every resume, so the toolbar and top navigation are reset when coming back from
        // a screen that changed them.
        setActionBar();
        setTopNavigation();
    }

    private void initialize(View root) {
        // The controller is looked up through the activity's nav host, not through this fragment's
        // view.
        navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);

        // Looked up in the activity layout rather than the fragment root, since the top navigation
        // belongs to the activity.
        topNavigation = getActivity().findViewById(R.id.top_navigation);

        rvTones = root.findViewById(R.id.rv_user_information_ringtones);
        rvWallpapers = root.findViewById(R.id.rv_user_information_wallpapers);
        rvAlarms = root.findViewById(R.id.rv_user_information_notifications);

        progressBarTones = root.findViewById(R.id.user_information_tones_progress_bar);
        progressBarWallpapers = root.findViewById(R.id.user_information_wallpapers_progress_bar);
        progressBarAlarms = root.findViewById(R.id.user_information_alarms_progress_bar);

        noFavoritesTones = root.findViewById(R.id.no_favorite_tones);
        noFavoritesWallpapers = root.findViewById(R.id.no_favorite_wallpapers);

        moreTones = root.findViewById(R.id.more_tones_user_information);
        moreWallpapers = root.findViewById(R.id.more_wallpapers_user_information);
    }

    private void setActionBar() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        // The value from getAttributeColor is passed to getColor, so here it is treated as a color
        // resource id.
        toolbar.setBackgroundColor(getResources().getColor(MainActivity.getAttributeColor(getContext(), R.attr.voiceChangerColor)));
        LinearLayout searchBar = toolbar.findViewById(R.id.search_bar);
        searchBar.setVisibility(View.GONE);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    private void setTopNavigation() {
        if (topNavigation != null)
        {
            // Hides both the outer container and its inner top bar.
            topNavigation.setVisibility(View.GONE);
            LinearLayout topBar = topNavigation.findViewById(R.id.top_bar);
            if (topBar != null)
            {
                topBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Turns local-sound mode off, so later playback elsewhere is not treated as a device
        // sound.
        setLocalSound(false);
        // Only the inner top bar is made visible again; the visibility of the topNavigation
        // container itself is left as it is.
        LinearLayout topBar = topNavigation.findViewById(R.id.top_bar);
        topBar.setVisibility(View.VISIBLE);
        adsInterface.showInterstitialTimer();
    }

    private void setWallpapers() {

        final LinearLayoutManager listLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvWallpapers.setLayoutManager(listLayoutManager);

        // set up the RecyclerView
        wallpapersAdapter = new RecommendedWallpapersAdapter(getContext(), new ArrayList<MediaModel>());
        // Passes the tapped position so the preview opens at that wallpaper.
        wallpapersAdapter.setClickListener(new RecommendedWallpapersAdapter.WallpapersItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle args = new Bundle();
                args.putString("category", "favorite");
                args.putString("name", getResources().getString(R.string.favorites));
                args.putBoolean("isCategory", false);
                args.putInt("position", position);

                navController.navigate(R.id.nav_wallpapers_preview, args);
            }
        });
        rvWallpapers.setAdapter(wallpapersAdapter);
        // Favorite records of kind "image"; the same view model call serves sounds with "sound".
        favoriteImages = mViewModel.getFavoriteSounds("image");
        favoriteImages.observe(getViewLifecycleOwner(), new Observer<List<Favorite>>() {
            @Override
            public void onChanged(List<Favorite> favorites) {
                Log.e("!!!!!!!!!!", "onChanged favorites: " + favorites.size());
                if (favorites.size() > 0)
                {
                    // Builds the id list for the server: ids 12 and 7 give "12, 7, ", and the
                    // trailing ", " is cut to leave "12, 7".
                    String favoriteSoundsId = "";
                    for (Favorite item : favorites)
                    {
                        favoriteSoundsId += item.getMediaId() + ", ";
                    }
                    if (favoriteSoundsId.length() > 2)
                        favoriteSoundsId = favoriteSoundsId.substring(0, favoriteSoundsId.length() - 2);

                    Log.e("!!!!!!!!!!", "favorites id list: " + favoriteSoundsId);

                    // Each call returns a new LiveData, so the inner observer is attached to a
                    // fresh source every time.
                    favoriteImagesData = mViewModel.getFavoriteImagesFromServer(favoriteSoundsId);
                    favoriteImagesData.observe(getViewLifecycleOwner(), new Observer<List<MediaModel>>() {
                        @Override
                        public void onChanged(List<MediaModel> MediaModels) {
                            Log.e("!!!!!!!!!!", "onChanged favorites from server: " + MediaModels.size());
                            if (MediaModels.size() > 0)
                            {
                                Log.e("!!!!!!!!!!", "favorites from server: " + MediaModels.get(0).getFile_name());
                            }
                            wallpapersAdapter.update(MediaModels);
                            progressBarWallpapers.setVisibility(View.GONE);
                            noFavoritesWallpapers.setVisibility(View.GONE);
                            // Removed after the first delivery, so the list is filled once per
                            // view and later changes don't refresh it.
                            favoriteImagesData.removeObservers(getViewLifecycleOwner());
                        }
                    });
                }
                else {
                    // With no favorites the server is not called; the spinner is hidden and the
                    // empty-state text is shown.
                    progressBarWallpapers.setVisibility(View.GONE);
                    noFavoritesWallpapers.setVisibility(View.VISIBLE);
                }
                // The favorite records are also read once per view, so favorites added later show
                // up only when the view is recreated.
                favoriteImages.removeObservers(getViewLifecycleOwner());
            }
        });
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Attaching fails with ClassCastException if the host activity does not implement
            // AdsInterface.
            adsInterface = (AdsInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement BottomSheetBehaviorInterface");
        }
    }

    private void setTones() {

        final LinearLayoutManager listLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvTones.setLayoutManager(listLayoutManager);

        // set up the RecyclerView
        tonesAdapter = new RecommendedTonesAdapter(getContext(), new ArrayList<MediaModel>(), mViewModel.getSubscribed(), mViewModel.getPurchased());
        tonesAdapter.setClickListener(new RecommendedTonesAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String sound, ConstraintLayout playerView, ArcProgress progressView, ImageView stopImage, MediaModel currentSound, boolean isLongClick) {
                Log.e("positionTest123", "onItemClick: " + position + " more: " + isLongClick);

                // local sounds are listed after the server favorites
                if (position >= favoriteSoundsData.getValue().size())
                {
                    setLocalSound(true);
                    setLocalSoundsData(localTonesData, true);
                    runSoundInBottomPlayer(currentSound.getLicence_url(), position, (ImageView) view, playerView, progressView, stopImage, 1, currentSound, rvTones);
                }
                else {
                    setLocalSound(false);
                    runSoundInBottomPlayer(sound, position, (ImageView) view, playerView, progressView, stopImage, 1, currentSound, rvTones);
                }

                // With player variant 0, the bottom player opens only on a long click; any other
                // variant opens it on every click.
                int playerVariant = new StateData(getContext()).getPlayerVariant();
                if (playerVariant != 0 || isLongClick)
                    showBottomPlayer();
            }
        });
        rvTones.setAdapter(tonesAdapter);
        favoriteSounds = mViewModel.getFavoriteSounds("sound");
        favoriteSounds.observe(getViewLifecycleOwner(), new Observer<List<Favorite>>() {
            @Override
            public void onChanged(List<Favorite> favorites) {
                if (favorites.size() > 0)
                {
                    String favoriteSoundsId = "";
                    for (Favorite item : favorites)
                    {
                        favoriteSoundsId += item.getMediaId() + ", ";
                    }
                    if (favoriteSoundsId.length() > 2)
                        favoriteSoundsId = favoriteSoundsId.substring(0, favoriteSoundsId.length() - 2);

                    Log.e("!!!!!!!!!!", "favorites id list: " + favoriteSoundsId);

                    // Local favorites are worked out before the server request, and the inner
                    // observer appends them to the server results.
                    List<MediaModel> local = getLocalFavorite(favorites, localTonesData);

                    favoriteSoundsData = mViewModel.getFavoriteSoundsFromServer(favoriteSoundsId);
                    favoriteSoundsData.observe(getViewLifecycleOwner(), new Observer<List<MediaModel>>() {
                        @Override
                        public void onChanged(List<MediaModel> MediaModels) {
                            Log.e("!!!!!!!!!!", "onChanged favorites from server: " + MediaModels.size());
                            if (MediaModels.size() > 0)
                            {
                                Log.e("!!!!!!!!!!", "favorites from server: " + MediaModels.get(0).getFile_name());
                            }

                            // Server items go first and local ones after, which the click
                            // handler's position split relies on.
                            List<MediaModel> resultData = new ArrayList<>();
                            resultData.addAll(MediaModels);
                            resultData.addAll(local);
                            tonesAdapter.update(resultData);
                            progressBarTones.setVisibility(View.GONE);
                            noFavoritesTones.setVisibility(View.GONE);
                            favoriteSoundsData.removeObservers(getViewLifecycleOwner());
                        }
                    });
                }
                else {
                    // No favorite records means neither server nor local sounds are listed, only
                    // the empty-state text.
                    progressBarTones.setVisibility(View.GONE);
                    noFavoritesTones.setVisibility(View.VISIBLE);
                }
                favoriteSounds.removeObservers(getViewLifecycleOwner());
            }
        });
    }

    /**
     * Reads every row of the RingtoneManager cursor for the given type. Each sound's path is the
     * cursor's base URI plus "/" and its row id, which gives the full content URI. Its id is the
     * negated MainActivity.hash of the title. The second parameter is not read in this method.
     */
    private List<MediaModel> getLocalSounds(int ringtone, int id) {
        RingtoneManager mRingtoneManager = new RingtoneManager(getActivity());
        mRingtoneManager.setType(ringtone);

        Cursor mCursor = mRingtoneManager.getCursor();
        List<MediaModel> result = new ArrayList<>();
        while (mCursor.moveToNext()) {
            String notificationTitle = mCursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            mCursor.getString(RingtoneManager.URI_COLUMN_INDEX);
            String uri = mCursor.getString(RingtoneManager.ID_COLUMN_INDEX);
            String path = mCursor.getString(RingtoneManager.URI_COLUMN_INDEX);
            result.add(new MediaModel(-1L * MainActivity.hash(notificationTitle), path + "/" + uri, notificationTitle, 0, 0, 0, "i", "", "", path + "/" + uri, "", "", ""));
        }
        return result;
    }

    /**
     * Keeps the order of localTonesData and checks each sound against every favorite, so the cost
     * grows with both list sizes.
     */
    private List<MediaModel> getLocalFavorite(List<Favorite> favorites, List<MediaModel> localTonesData) {
        List<MediaModel> result = new ArrayList<>();
        for (MediaModel sound : localTonesData)
        {
            if (isLocalFavorite(favorites, sound.getId()))
                result.add(sound);
        }
        return result;
    }

    /**
     * A device sound counts as a favorite when a Favorite's media id equals the sound's negated
     * title hash, the same value getLocalSounds stores.
     */
    private boolean isLocalFavorite(List<Favorite> favorites, long id) {
        for (Favorite favorite : favorites)
        {
            if (id == favorite.getMediaId())
                return true;
        }
        return false;
    }

    /**
     * Removes any earlier source's observer and empties the list before showing the spinner, so
     * old rows never appear under a new source. The observer is tied to the activity, not the
     * view, so it stays active until removeTonesObserver runs.
     */
    private void setTonesData(LiveData<List<MediaModel>> data) {
        removeTonesObserver();
        tonesAdapter.update(new ArrayList<MediaModel>());

        progressBarTones.setVisibility(View.VISIBLE);
        tonesData = data;
        tonesData.observe(getActivity(), new Observer<List<MediaModel>>() {
            @Override
            public void onChanged(List<MediaModel> MediaModels) {
                tonesAdapter.update(MediaModels);
                progressBarTones.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Uses the activity as owner to match the owner used in setTonesData; with null tonesData
     * there is nothing to remove.
     */
    private void removeTonesObserver() {
        if (tonesData != null)
            tonesData.removeObservers(getActivity());
    }
}
