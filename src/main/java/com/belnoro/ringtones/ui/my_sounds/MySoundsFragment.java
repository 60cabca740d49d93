/*
 * Lists the device's built-in ringtones, notification sounds and alarms in three horizontal rows,
 * and plays a tapped sound through the player owned by the host activity. onCreateView reads each
 * sound type from RingtoneManager into a list and gives each list to its own adapter. Every row's
 * taps go through runSound, which uses the shared lastPosition and lastMedia fields to decide
 * whether the current player must be deleted before playing. The three "more" buttons open the
 * category details screen with a flag for local sounds and the index of their row. onAttach must
 * succeed before any tap, since every player call goes through the activity it casts.
 */
package com.belnoro.ringtones.ui.my_sounds;

import android.app.Activity;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnoro.circleprogress.ArcProgress;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.adapters.RecommendedTonesAdapter;
import com.belnoro.ringtones.data.StateData;
import com.belnoro.ringtones.interfaces.BottomSheetBehaviorInterface;
import com.belnoro.ringtones.network.MediaModel;
import com.belnoro.ringtones.utils.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MySoundsFragment extends BaseFragment {

    /**
     * Created in initializeFragment; runSound reads the player variant from it.
     */
    private StateData stateData;
    /**
     * The host activity, cast in onAttach; every show, hide, delete and play call goes through it.
     */
    private BottomSheetBehaviorInterface bottomSheetBehaviorPlayer;

    private LinearLayout topNavigation;
    private NavController navController;
    private List<MediaModel> tonesData;
    private List<MediaModel> notificationsData;
    private List<MediaModel> alarmsData;
    private RecommendedTonesAdapter tonesAdapter;
    private RecommendedTonesAdapter notificationAdapter;
    private RecommendedTonesAdapter alarmsAdapter;
    private RecyclerView rvTones;
    private RecyclerView rvNotification;
    private RecyclerView rvAlarms;
    private TextView moreTonesButton;
    private TextView moreNotificationButton;
    private TextView moreAlarmsButton;

    /**
     * Adapter index of the last tapped item, or -1 before the first tap and after onDestroyView;
     * runSound compares it with lastMedia to detect a new item.
     */
    private int lastPosition = -1;

    /** The media item of the last tap, so a tap in another list at the same index is told apart. */
    private MediaModel lastMedia;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // initializeFragment runs first because every later step uses the views and the
        // NavController it looks up.
        View view = inflater.inflate(R.layout.fragment_my_sounds, container, false);
        initializeFragment(view);

        // Status bar, toolbar elements, upload button and player header are tinted from theme
        // attributes, so the colours follow the current theme.
        MainActivity.setStatusBarColor(getActivity(), MainActivity.getAttributeColor(getContext(), R.attr.mySoundsColor));
        MainActivity.setToolbarElementsColor(getActivity(), MainActivity.getAttributeColor(getContext(), R.attr.toolbarElementsColor));
        setUploadButtonColor(MainActivity.getAttributeColor(getContext(), R.attr.upload_button_wallpapers_color));
        setBottomPlayerHeaderColor(MainActivity.getAttributeColor(getContext(), R.attr.mySoundsColor));
        unlockDrawer();

        setActionBar();
        setTopNavigation();
        setTopNavSelectedPosition(R.id.action_nav_to_my_sounds);

        {
            // The lists must be filled before setTones, setNotification and setAlarms, which pass
            // these same list objects to their adapters.
            tonesData = getLocalSounds(RingtoneManager.TYPE_RINGTONE, 1);
            notificationsData = getLocalSounds(RingtoneManager.TYPE_NOTIFICATION, 2);
            alarmsData = getLocalSounds(RingtoneManager.TYPE_ALARM, 3);
        }

        setTones();
        setNotification();
        setAlarms();

        setMoreButtons();

        // Paired with setLocalSound(false) in onDestroyView, so the flag stays on only while this
        // view exists.
        setLocalSound(true);

        unlockDrawer();

        setFlurryEvent(null, "mysounds");

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting lastPosition and lastMedia means the first tap after the view is recreated
        // counts as a new item, and the player is deleted before playing.
        setLocalSound(false);

        lockDrawer();
        bottomSheetBehaviorPlayer.hideBottomPlayer();
        bottomSheetBehaviorPlayer.clearPlayer();
        lastPosition = -1;
        lastMedia = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // If the activity does not implement the player interface, the cast fails here and the
            // exception names the activity.
            bottomSheetBehaviorPlayer = (BottomSheetBehaviorInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement BottomSheetBehaviorInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void setTopNavigation() {
        // Does nothing if the activity has no top navigation view.
        if (topNavigation != null) {
            topNavigation.setVisibility(View.VISIBLE);
            topNavigation.setBackgroundColor(getResources().getColor(MainActivity.getAttributeColor(getContext(), R.attr.mySoundsColor)));

            LinearLayout topBar = topNavigation.findViewById(R.id.top_bar);
            topBar.setVisibility(View.VISIBLE);
        }
    }

    private void setActionBar() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.show();

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(MainActivity.getAttributeColor(getContext(), R.attr.mySoundsColor)));

        LinearLayout toolbarSearchBar = toolbar.findViewById(R.id.search_bar);
        toolbarSearchBar.setVisibility(View.VISIBLE);
    }

    private void initializeFragment(View view) {
        stateData = new StateData(getContext());
        navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
        topNavigation = getActivity().findViewById(R.id.top_navigation);

        rvTones = view.findViewById(R.id.rv_ringtones_recommended_tones);
        rvNotification = view.findViewById(R.id.rv_ringtones_recommended_notification);
        rvAlarms = view.findViewById(R.id.rv_ringtones_recommended_alarms);

        moreTonesButton = view.findViewById(R.id.more_tones_ringtones);
        moreNotificationButton = view.findViewById(R.id.more_notifications_ringtones);
        moreAlarmsButton = view.findViewById(R.id.more_alarms_ringtones);
    }

    private void setMoreButtons() {
        // Indexes 0, 1 and 2 tell the details screen which row (tones, notifications, alarms) was
        // opened; the category text comes from string resources.
        moreTonesButton.setOnClickListener(moreButtonClickListener(getResources().getString(R.string.my_tones), 0));
        moreNotificationButton.setOnClickListener(moreButtonClickListener(getResources().getString(R.string.my_notification), 1));
        moreAlarmsButton.setOnClickListener(moreButtonClickListener(getResources().getString(R.string.my_alarms), 2));
    }

    private View.OnClickListener moreButtonClickListener(String category, int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The destination reads "category", "localSounds" and "localSoundsPosition" from
                // these arguments.
                Bundle args = new Bundle();
                args.putString("category", category);
                args.putBoolean("localSounds", true);
                args.putInt("localSoundsPosition", position);
                navController.navigate(R.id.nav_ringtones_category_details, args);
            }
        };
    }

    private void setNotification() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvNotification.setLayoutManager(layoutManager);
        notificationAdapter = new RecommendedTonesAdapter(getContext(), notificationsData);
        notificationAdapter.setClickListener(new RecommendedTonesAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String url, ConstraintLayout playerView, ArcProgress progressView, ImageView stopImage, MediaModel media, boolean more) {

                // The whole notifications list is handed over before playback. The url argument is
                // not used; runSound gets media.getLicence_url(). All three rows pass
                // recyclePosition 1.
                setLocalSoundsData(notificationsData, true);
                runSound(media.getLicence_url(), position, view, playerView, progressView, stopImage, 1, media, more);
            }
        });
        rvNotification.setAdapter(notificationAdapter);
    }

    private void setTones() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvTones.setLayoutManager(layoutManager);
        tonesAdapter = new RecommendedTonesAdapter(getContext(), tonesData);
        tonesAdapter.setClickListener(new RecommendedTonesAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String url, ConstraintLayout playerView, ArcProgress progressView, ImageView stopImage, MediaModel media, boolean more) {

                // Same flow as the notifications row, but with the tones list.
                setLocalSoundsData(tonesData, true);
                runSound(media.getLicence_url(), position, view, playerView, progressView, stopImage, 1, media, more);
            }
        });
        rvTones.setAdapter(tonesAdapter);
    }

    private void setAlarms() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvAlarms.setLayoutManager(layoutManager);
        alarmsAdapter = new RecommendedTonesAdapter(getContext(), alarmsData);
        alarmsAdapter.setClickListener(new RecommendedTonesAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String url, ConstraintLayout playerView, ArcProgress progressView, ImageView stopImage, MediaModel media, boolean more) {

                // Same flow as the notifications row, but with the alarms list.
                setLocalSoundsData(alarmsData, true);
                runSound(media.getLicence_url(), position, view, playerView, progressView, stopImage, 1, media, more);
            }
        });
        rvAlarms.setAdapter(alarmsAdapter);
    }

    // Builds media entries from the device's system sounds of the given type
    private List<MediaModel> getLocalSounds(int type, int position) {
        // The cursor holds one row per system sound of the given type. An empty cursor gives an
        // empty list, and that row's adapter shows nothing.
        RingtoneManager manager = new RingtoneManager(getActivity());
        manager.setType(type);
        Cursor cursor = manager.getCursor();

        List<MediaModel> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            // For each sound, two string fields are built as the URI column plus "/" plus the row
            // id, for example uri + "/" + 12. The id field is the negated result of
            // MainActivity.hash on the title.
            String notificationTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            String notificationUri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
            String notificationRingtoneId = cursor.getString(RingtoneManager.ID_COLUMN_INDEX);
            String additionalParameter = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
            list.add(new MediaModel(
                    MainActivity.hash(notificationTitle) * -1L,
                    additionalParameter + "/" + notificationRingtoneId,
                    notificationTitle,
                    0L,
                    0L,
                    0L,
                    "i",
                    "",
                    "",
                    notificationUri + "/" + notificationRingtoneId,
                    "",
                    "",
                    ""
            ));
        }

        return list;
    }

    /**
     * If more is true, the full player opens, and playback restarts only when a different item
     * is tapped than last time. Otherwise, player variant 0 hides the bottom player and any other
     * variant shows it. The previous player is deleted only when the item changed, and
     * playSound is called every time.
     */
    private void runSound(String url, int position, View view, ConstraintLayout playerView, ArcProgress progressView, ImageView stopImage, int recyclePosition, MediaModel media, boolean more) {

        // With more set, the bottom player is always shown and expanded, whatever the saved player
        // variant is.
        if (more) {
            bottomSheetBehaviorPlayer.showBottomPlayer();
            bottomSheetBehaviorPlayer.showFullBottomPlayer();

            // media is compared by reference. Tapping index 2 in tones and then index 2 in alarms
            // gives the same position but a different object, so it still counts as a new item.
            if (position != lastPosition || media != lastMedia) {
                bottomSheetBehaviorPlayer.deletePlayer();
                bottomSheetBehaviorPlayer.playSound(url, position, (ImageView) view, playerView, progressView, stopImage, recyclePosition, rvTones, media);
            }
        } else {
            // The player variant stored in StateData decides whether a plain tap shows the bottom
            // player; 0 hides it.
            if (stateData.getPlayerVariant() == 0) {
                bottomSheetBehaviorPlayer.hideBottomPlayer();
            } else {
                bottomSheetBehaviorPlayer.showBottomPlayer();
                bottomSheetBehaviorPlayer.showFullBottomPlayer();
            }

            if (position != lastPosition || media != lastMedia) {
                bottomSheetBehaviorPlayer.deletePlayer();
            }

            bottomSheetBehaviorPlayer.playSound(url, position, (ImageView) view, playerView, progressView, stopImage, recyclePosition, rvTones, media);
        }

        // Recorded after both branches, so the next tap is compared with this one.
        lastPosition = position;
        lastMedia = media;
    }
}
