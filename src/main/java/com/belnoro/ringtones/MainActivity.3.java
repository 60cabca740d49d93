package com.belnoro.ringtones;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.belnoro.ads.IAds;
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
import com.belnoro.ringtones.ui.home.RingtonesViewModel;
import com.belnoro.selling.ISelling;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the bottom-sheet player, its "set as" panel and the similar-sounds strip, and answers the
 * callbacks of the many interfaces it implements.
 */
public class MainActivity extends AppCompatActivity implements BottomSheetBehaviorInterface, UploadInterface, AdsInterface, FlurryInterface, SetRingtoneInterface, SearchInterface, LockNavigationDrawerInterface, NavigationView.OnNavigationItemSelectedListener, IAds, ISelling, AppLovinMaxInterface {

    private MediaModel currentPlayerSound;
    private ImageView playerPauseButton;
    private ImageView playerLikeButton;
    private ImageView favoriteBottomHideImage;
    private TextView likeCount;
    private TextView dislikeCount;
    private ImageView likeButton;
    private ImageView dislikeButton;
    private ImageView setAsButton;
    private View setAsView;
    private RecyclerView rvSetAs;
    private SetAsAdapter setAsAdapter;
    private boolean isSetAsOpen;
    private StateData stateData;
    private TextView similarText;
    private RecyclerView rvSimilarSounds;
    private RecommendedTonesAdapter similarSoundsAdapter;
    private LiveData<List<MediaModel>> similarSoundsData;
    private BottomSheetBehavior sheetBehavior;
    private Handler bottomPlayerHandler;
    private NavController navController;
    private RingtonesViewModel viewModel;
    private String lastUrl;
    int lastPosition;
    private ImageView lastSoundView;
    private ArcProgress lastProgressView;
    private ConstraintLayout lastPlayerView;
    /**
     * Starts at -1, before any list item has been recorded.
     */
    private int lastRecyclePosition = -1;
    private ImageView lastStopImage;
    private RecyclerView lastRecyclerView;
    private MediaModel lastMedia;
    private boolean pause = true;
    private boolean end = false;
    private int currentSimilarSongPosition = 0;
    private List<MediaModel> localSounds;
    boolean isLocalSound = false;
    private List<MediaModel> myVoiceSounds;
    boolean isMyVoiceSound = false;
    private List<MediaModel> myNameSounds;
    boolean isMyNameSound = false;
    MediaModel pomMedia;
    ImageView viewForReplay;
    ConstraintLayout playerViewForReplay;
    MediaModel mediaForReplay;
    private MediaModel soundForReplay;
    String urlForReplay;
    int positionForReplay;
    ImageView stopImageForReplay;
    ArcProgress progressViewForReplay;
    int recyclePositionForReplay;
    RecyclerView rvForReplay;

    /**
     * Same four keys, in the same order, as getAllCategoriesData().
     */
    String[] data = {
        "ringtone",
        "contact_ringtone",
        "smsnotification",
        "alarm"
    };

    /**
     * Needs a non-null currentPlayerSound. Its fields fill the dialog, and the licence URL and
     * artist portfolio become tappable links opened with ACTION_VIEW.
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

        // The licence URL becomes a link only when it is not the empty string.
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

        final String authorPortfolio = currentPlayerSound.getArtist_portfolio();
        // Null, empty and whitespace-only portfolios leave the author as plain text.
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
            // The empty listener just lets the button dismiss the dialog.
            public void onClick(DialogInterface dialog, int whichButton) {}
        });
        detailsDialog.show();
    }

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
        // Row 1 is preselected. Choosing a row only logs a Flurry event with the sound id and the
        // row index. For example, bad quality gives "3".
        reportDialog.setSingleChoiceItems(reportReasons, 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setFlurryEvent(Long.toString(currentPlayerSound.getId()), Integer.toString(which));
            }
        });

        reportDialog.setPositiveButton(getResources().getString(R.string.report_item), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The report button only shows a confirmation toast.
                Toast.makeText(MainActivity.this, getResources().getString(R.string.item_has_been_reported), Toast.LENGTH_LONG).show();
            }
        });
        reportDialog.setNegativeButton(getResources().getString(R.string.cancel), null);
        AlertDialog alertDialog = reportDialog.create();
        // Keeps a stray touch from dismissing the dialog mid-choice. It closes only through its
        // buttons or back.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void setLikeAndDislakeButtons() {
        // The new count is the displayed text plus one, not a value from the model. The text must
        // parse as an integer or parseInt throws. For example, "12" becomes 13 and is written back
        // to both the label and the sound. Every tap sends another update of "1".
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

    private void setFavoriteButton() {
        // Both views share one listener, so the expanded and collapsed favourite controls behave
        // the same.
        playerLikeButton.setOnClickListener(favoriteButtonListener);
        favoriteBottomHideImage.setOnClickListener(favoriteButtonListener);
    }

    private void setLocalSimilarSounds() {
        LinearLayoutManager ll = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvSimilarSounds.setLayoutManager(ll);

        similarSoundsAdapter = new RecommendedTonesAdapter(this, localSounds, viewModel.getSubscribed(), viewModel.getPurchased());
        similarSoundsAdapter.setClickListener(new RecommendedTonesAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String path, ConstraintLayout playerLayout, ArcProgress arcProgress, ImageView buttonPause, MediaModel sound, boolean checked) {
                // The adapter and the click handler share the same localSounds list, so the
                // positions line up.
                playSimilarSound(position, localSounds);
            }
        });
        rvSimilarSounds.setAdapter(similarSoundsAdapter);
    }

    private void setMyVoiceSimilarSounds() {
        LinearLayoutManager ll = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvSimilarSounds.setLayoutManager(ll);

        similarSoundsAdapter = new RecommendedTonesAdapter(this, myVoiceSounds, viewModel.getSubscribed(), viewModel.getPurchased());
        similarSoundsAdapter.setClickListener(new RecommendedTonesAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String path, ConstraintLayout playerLayout, ArcProgress arcProgress, ImageView buttonPause, MediaModel sound, boolean checked) {
                playSimilarSound(position, myVoiceSounds);
            }
        });
        rvSimilarSounds.setAdapter(similarSoundsAdapter);
    }

    /**
     * The adapter starts empty and is filled by the observer. The observer is registered before
     * loadRecommendedTones(), so the loaded result reaches the adapter.
     */
    private void setSimilarSounds() {
        LinearLayoutManager ll = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvSimilarSounds.setLayoutManager(ll);

        similarSoundsAdapter = new RecommendedTonesAdapter(this, new ArrayList<MediaModel>(), viewModel.getSubscribed(), viewModel.getPurchased());
        similarSoundsAdapter.setClickListener(new RecommendedTonesAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String path, ConstraintLayout playerLayout, ArcProgress arcProgress, ImageView buttonPause, MediaModel sound, boolean checked) {
                Log.e("similar!!!", "onItemClick: similar position: " + position);
                // Reads the LiveData value at click time, so the position indexes the list
                // currently shown.
                playSimilarSound(position, similarSoundsData.getValue());
            }
        });
        rvSimilarSounds.setAdapter(similarSoundsAdapter);
        setSimilarSoundsData(viewModel.getRecommendedTones());
        viewModel.loadRecommendedTones();
    }

    private void playSimilarSound(int position, List<MediaModel> soundsData) {
        // Runs while currentPlayerSound still refers to the sound being left.
        updateFavorite();

        // Premium sounds that are neither purchased nor covered by a subscription open the upgrade dialog.
        if (soundsData.get(position).getMedia_type().toLowerCase().equals("pa") && !stateData.isPurshased(soundsData.get(position).getId() + "") && !viewModel.getSubscribed().getValue()) {

            // The current player references are copied into the *ForReplay fields before
            // clearPlayer() runs, so they survive after the player is cleared.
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

            // Drops every pending callback and message on the handler, so none queued for the
            // previous sound runs after the switch.
            if (bottomPlayerHandler != null) {
                bottomPlayerHandler.removeCallbacksAndMessages(null);
            }
            currentPlayerSound = soundsData.get(position);

            resetPlayer();

            // Same state sequence as playNextSong. Here pausePlay() follows, so this path also
            // starts playback.
            pause = false;
            end = true;
            playerPauseButton.setImageResource(getAttributeDrawable(this, R.attr.player_play));
            refreshSoundInformation();
            lastMedia = currentPlayerSound;
            pausePlay();
        }
    }

    /**
     * The view must be an ImageView whose tag holds an Integer colour; any other view or tag type
     * fails on the cast. The bundle keys must match the ones read by the premium upgrade
     * destination.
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
     * Same bundle as the overload above, but it always asks to play from the start (seek 0) and
     * marks the request with fromSimilar.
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
     * The observer is tied to this activity's lifecycle. Each emitted list replaces the adapter's
     * contents.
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

    private void setAsListener() {
        rvSetAs.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles between the "set as" list and the similar-sounds strip. isSetAsOpen is flipped last,
     * so the branch below sees the state before the tap.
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

        // Each call adds 180 degrees, so two taps bring the button back to its starting
        // orientation.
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
     * getHeight() is 0 until the view has been laid out. This has to run after layout for the
     * adapter to receive a real height.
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
                // The event name carries the row index. For example, row 2 gives "set_ringtone_2".
                setFlurryEvent(null, "set_ringtone_" + position);
                setRingtone(position);
            }
        });
        rvSetAs.setAdapter(setAsAdapter);
    }

    /**
     * The array order defines the row positions passed to setRingtone: 0 ringtone, 1
     * contact_ringtone, 2 smsnotification, 3 alarm. The values are the same as in the data field.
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
     * Advances within whichever list the current sound came from. The flags are checked in order:
     * my-voice, then my-name, then the remote similar list unless the sound is local. At the end
     * of a list the index stays on the last item, so that sound is reloaded. For example, with
     * size 5 the index goes from 4 to 5 and back to 4.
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
            if (currentSimilarSongPosition >= similarSoundsData.getValue().size()) {
                currentSimilarSongPosition--;
            }
            // A next item of media type "pa" opens the upgrade dialog and hides and collapses the
            // player instead of playing it. The return skips the playback steps below.
            if (similarSoundsData.getValue().size() > currentSimilarSongPosition) {
                if (similarSoundsData.getValue().get(currentSimilarSongPosition).getMedia_type().toLowerCase().equals("pa")) {
                    openPremiumDialog(similarSoundsData.getValue().get(currentSimilarSongPosition), lastSoundView);
                    hideBottomPlayer();
                    clearPlayer();
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    return;
                }
            }

            // Picks the last element when the index is past the end.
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

}
