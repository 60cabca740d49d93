/*
 * Shows one sound with playback, volume, seek, like/dislike, favorite and "set as" controls, and
 * can install the sound as the system ringtone, notification sound, alarm or a contact's ringtone.
 * onCreateView binds the views, reads the sound from the arguments, starts ExoPlayer and wires the
 * listeners. Prev and next move currentSoundPosition through the list in similarSoundsData and
 * reload the player and counters. A Handler runnable polls the player every 100 ms to drive the
 * seek bar and time label, and when a sound ends it chooses autoplay, loop or stop from StateData.
 * Favorite changes are kept in memory and written through the view model on onPause or when the
 * sound changes.
 */
package com.belnoro.ringtones.ui.sound_details;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.belnoro.circleprogress.ArcProgress;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.adapters.RecommendedTonesAdapter;
import com.belnoro.ringtones.adapters.SetAsAdapter;
import com.belnoro.ringtones.data.StateData;
import com.belnoro.ringtones.data.model.Favorite;
import com.belnoro.ringtones.interfaces.AdsInterface;
import com.belnoro.ringtones.interfaces.MyKeyEventListener;
import com.belnoro.ringtones.network.MediaModel;
import com.belnoro.ringtones.network.RetrofitBuilder;
import com.belnoro.ringtones.ui.home.RingtonesViewModel;
import com.belnoro.ringtones.utils.BaseFragment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SoundDetailsFragment extends BaseFragment implements MyKeyEventListener {
    /**
     * Shared view model used for counter updates, favorites and the recommended lists; it is
     * scoped to this fragment in onCreateView.
     */
    private RingtonesViewModel mViewModel;

    private static final int REQUEST_WRITE_PERMISSION = 1001;

    private String currentSoundUrl;
    /**
     * Index of the playing sound inside the list held by similarSoundsData; prev and next keep it
     * between 0 and size - 1.
     */
    private int currentSoundPosition;
    /**
     * Id of the playing sound, sent with like, dislike and set-as updates and used as the favorite
     * key; -1 when the arguments carry no id.
     */
    private long currentSoundId;
    /**
     * Local copies of the server counters for the playing sound; they are shown in the counter
     * labels and also written back into the list item on each tap.
     */
    private long likeCount;
    private long dislikeCount;
    private Button followButton;
    private ImageView likeButton, dislikeButton;
    private TextView soundStartTime, soundEndTime;
    private TextView soundName, soundPlays;
    private TextView likes, dislikes;
    private TextView userName, userFollowers;
    private LinearLayout topNavigation;
    private Switch loopSwitch;
    private Switch replaySwetch;

    /**
     * True while the player is meant to be playing: playPause pauses when this is true and starts
     * or restarts when it is false, then flips it.
     */
    private boolean pause;
    /**
     * Tracks which panel the set-as button currently shows: the set-as list when true, the similar
     * sounds list when false.
     */
    private boolean isSetAsOpen;
    /**
     * isFavorite is the state the heart button shows, persistFavorite is whether a stored favorite
     * row exists, and lastFavoriteId is that row's id for deletion; updateFavorite reconciles the
     * two flags.
     */
    private boolean isFavorite;
    private long lastFavoriteId;
    private boolean persistFavorite;


    private RecyclerView rvSimilarSounds, rvSetAs;
    private TextView moreButton, similarText;
    private RecommendedTonesAdapter similarSoundsAdapter;
    /**
     * Source for prev/next navigation and for the like/dislike write-back; it is replaced in
     * setCurrentSound after setSimilarSounds has already observed another list.
     */
    private LiveData<List<MediaModel>> similarSoundsData;

    private ImageView setAsButton;
    private SetAsAdapter setAsAdapter;

    private ExoPlayer exoPlayer;
    /**
     * Set once a sound has played to its end or the view is destroyed, so the next play tap
     * rebuilds the player instead of resuming it.
     */
    private boolean end = false;

    private SeekBar volumeSeekBar;
    private SeekBar soundSeekBar;
    /**
     * True only while the user drags the seek bar, so progress set by the polling runnable does
     * not trigger seeks.
     */
    private boolean seek = false;
    private AudioManager audioManager;

    private ImageView soundOffButton, soundOnButton, cutButton;
    private ImageView playerPrevButton, playerNextButton, playerPauseButton, playerLikeButton;

    /**
     * Handler and runnable for the 100 ms progress poll; callers clear all pending callbacks
     * before switching sounds or releasing the player.
     */
    private Handler handler;
    private Runnable runnable;

    private ConstraintLayout soundView;
    /**
     * Base folder for downloaded and copied sound files, chosen in onCreateView by API level.
     */
    String dir_path;

    private String currentName = "";

    private StateData stateData;

    AdsInterface adsInterface;

    private ProgressDialog downloadingDialog;
    Call<ResponseBody> downloadCall;
    /**
     * File name of the last sound downloaded for a contact ringtone, kept after the download so
     * the contact picker flow can use it.
     */
    private String selectContactRingtone = "";

    /**
     * One-shot listener: the first time the player reaches STATE_READY the duration is known, so
     * it fills the end-time label, starts the progress poll and then removes itself so a later
     * READY does not start a second poll.
     */
    private final Player.Listener exoPlayerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            if (exoPlayer == null) return;
            if (playbackState == Player.STATE_READY) {
                long duration = exoPlayer.getDuration();
                setEndTime(duration);
                setAudioProgress();
                exoPlayer.removeListener(this);
            }
        }
    };

    /**
     * Set-as targets in list order; position 0 to 3 here must match the adapter rows from
     * getAllCategoriesData and the cases in download, and each entry becomes part of the
     * downloaded file name.
     */
    String[] data = {"ringtone", "contact_ringtone", "smsnotification", "alarm"};
    /**
     * Request code used when the host activity opens the contact picker, so the pick result
     * reaches the activity rather than this fragment.
     */
    private int RINGTONE_CONTACT = 15;
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    public SoundDetailsFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Steps run in a fixed order: views are bound first because every setter below uses them,
        // setSimilarSounds must assign similarSoundsData before setCurrentSound replaces it, and
        // setDetails needs the id and counts read by setCurrentSound.
        View view = inflater.inflate(R.layout.fragment_sound_details, container, false);

        // From API 30 files go under the public Ringtones directory; on older versions the root of
        // external storage is used.
        if (Build.VERSION.SDK_INT >= 30) {
            dir_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES) + "";
        } else {
            dir_path = Environment.getExternalStorageDirectory().toString();
        }

        mViewModel = ViewModelProviders.of(this).get(RingtonesViewModel.class);
        stateData = new StateData(getContext());


        initializeFragment(view);
        MainActivity.setStatusBarColor(getActivity(), MainActivity.getAttributeColor(getContext(), R.attr.homeColor));
        MainActivity.setToolbarElementsColor(getActivity(), MainActivity.getAttributeColor(getContext(), R.attr.toolbarElementsColor));


        setActionBar();
        setTopNavigation();
        setSimilarSounds();
        setCurrentSound();
        setAllCategories();
        setSetAsListener();
        setVolumeChange();
        setSoundSeek();
        setButtons();
        setUploadButtonColor(R.color.colorGreen1);

        setDetails();

        setBottomPlayerSwitchs();
        lockDrawer();
        return view;
    }

    /**
     * Refreshes everything that depends on the current sound: favorite state, counters, title and
     * name, and it re-registers the button listeners. It runs again after every prev, next or
     * autoplay step, so it relies on setCurrentSound or the navigation methods having updated
     * currentSoundId, likeCount, dislikeCount and currentName.
     */
    private void setDetails() {

        setisFavorite();
        likes.setText(likeCount + "");
        dislikes.setText(dislikeCount + "");
        // Only flips the in-memory favorite flag and icon; nothing is stored until updateFavorite
        // runs on pause or when the sound changes.
        playerLikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFavorite) {
                    playerLikeButton.setImageResource(R.drawable.like3);
                } else playerLikeButton.setImageResource(R.drawable.like3fill);
                isFavorite = !isFavorite;

            }
        });
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap adds one locally and sends one increment; there is no per-user limit
                // here, so repeated taps keep counting. The write-back needs similarSoundsData to
                // hold a loaded list longer than currentSoundPosition, or getValue or get throws.
                likeCount++;
                likes.setText(likeCount + "");
                mViewModel.update(currentSoundId + "", "liked", "1");
                similarSoundsData.getValue().get(currentSoundPosition).setLiked(likeCount);
            }
        });
        dislikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dislikeCount++;
                dislikes.setText(dislikeCount + "");
                mViewModel.update(currentSoundId + "", "disliked", "1");

                similarSoundsData.getValue().get(currentSoundPosition).setDisliked(dislikeCount);
            }
        });
        setTitle(currentName);
        soundName.setText(currentName);


    }

    @Override
    public void onPause() {
        super.onPause();
        updateFavorite();
    }

    /**
     * Reads the stored favorite for the current sound once: the observer sets both flags and the
     * stored row id, then removes the observers so later database changes do not overwrite what
     * the user toggles. The observer is tied to the activity's lifecycle rather than the fragment
     * view.
     */
    private void setisFavorite() {
        LiveData<Favorite> favoriteLiveData = getFavorite(currentSoundId);
        favoriteLiveData.observe(getActivity(), new Observer<Favorite>() {
            @Override
            public void onChanged(Favorite data) {
                if (data != null) {
                    playerLikeButton.setImageResource(R.drawable.like3fill);
                    isFavorite = true;
                    persistFavorite = true;
                    lastFavoriteId = data.getId();
                } else {
                    playerLikeButton.setImageResource(R.drawable.like3);
                    isFavorite = false;
                    persistFavorite = false;
                }
                favoriteLiveData.removeObservers(getActivity());
            }
        });
    }

    /**
     * Brings storage in line with the heart button. Favorite but not stored inserts a row dated
     * now, not favorite but stored deletes the row by lastFavoriteId, and in every case
     * persistFavorite ends equal to isFavorite, so calling it twice in a row does nothing the
     * second time.
     */
    private void updateFavorite() {
        if (isFavorite) {
            if (!persistFavorite) {
                // The id is captured before the asynchronous read so a later sound change cannot
                // mix up which row's id is recorded.
                final long soundId = currentSoundId;
                mViewModel.addFavorite(new Favorite(soundId, new Date(System.currentTimeMillis()), "sound"));
                // The new row's id is kept for deletion, as setisFavorite keeps a stored one.
                LiveData<Favorite> addedFavorite = getFavorite(soundId);
                addedFavorite.observe(getActivity(), new Observer<Favorite>() {
                    @Override
                    public void onChanged(Favorite favorite) {
                        if (favorite != null) {
                            // The id is only kept if the user is still on the same sound;
                            // otherwise it would belong to another sound's favorite state.
                            if (currentSoundId == soundId) lastFavoriteId = favorite.getId();
                            addedFavorite.removeObserver(this);
                        }
                    }
                });
            }
        } else {
            if (persistFavorite)
                mViewModel.deleteFavorite(lastFavoriteId);
        }
        persistFavorite = isFavorite;
    }

    public LiveData<Favorite> getFavorite(long mediaId) {
        return mViewModel.getFavorite(mediaId);
    }


    private void setButtons() {
        soundOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The off and on buttons move the volume bar, whose listener then sets the stream
                // volume; 100 maps to volume 100 / 5 = 20.
                volumeSeekBar.setProgress(0);

            }
        });
        soundOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                volumeSeekBar.setProgress(100);
            }
        });

        playerPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPause();
            }
        });
        playerNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pending favorite state is saved for the outgoing sound before currentSoundId
                // changes, then setDetails loads the new sound's state.
                updateFavorite();
                playNextSong();
                setDetails();
            }
        });
        playerPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateFavorite();
                playPrevSong();
                setDetails();
            }
        });
    }

    /**
     * Toggles playback based on pause. If a sound has ended, the old player is released and the
     * same list item is played again from zero. Example: after a sound ends, end is true and pause
     * is false, so a tap rebuilds the player, clears end, shows the pause icon and sets pause back
     * to true.
     */
    private void playPause() {
        if (pause) {
            pausePlayer();
            Log.e("?!?!??!?!?!?!??!?!?!", "duration: " + exoPlayer.getCurrentPosition());
        } else {
            if (end) {
                clearExoPlayer();
                clearSoundBar();
                clearSoundTime();
                runSound(similarSoundsData.getValue().get(currentSoundPosition).getUrl());
                end = false;
            } else {
                startPlayer();
            }
            playerPauseButton.setImageResource(R.drawable.player_pause);
        }
        pause = !pause;
    }


    private void pausePlayer() {
        // Playback is paused through playWhenReady rather than stop, so the position and buffered
        // media are kept for startPlayer.
        exoPlayer.setPlayWhenReady(false);
        exoPlayer.getPlaybackState();
        playerPauseButton.setImageResource(R.drawable.player_play);
    }

    private void startPlayer() {
        exoPlayer.setPlayWhenReady(true);
        exoPlayer.getPlaybackState();
    }


    private void setVolumeChange() {
        // The volume bar works in steps of 5 per stream volume unit: stream volume 7 gives
        // progress 35, and progress 52 sets volume 52 / 5 = 10 because integer division drops the
        // remainder.
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 5);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Flag 0 changes the volume without showing the system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i / 5, 0);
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
     * Progress is a percentage of the duration. Example: at progress 40 of a 30000 ms sound the
     * player seeks to 40 * 30000 / 100 = 12000 ms.
     */
    private void setSoundSeek() {
        soundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seek) {
                    long duration = progress * exoPlayer.getDuration() / 100;
                    exoPlayer.seekTo(duration);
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
     * Starts a sound only when no player exists; if one exists it is released and nothing new
     * starts, which is why every caller clears the player before calling this. The argument is a
     * path that gets appended to the fixed audio host base.
     */
    private void runSound(String url) {
        if (exoPlayer != null) {
            clearExoPlayer();
        } else {
            playSound("https://audio-host.example/sets/audio/" + url);
        }
    }

    private void clearExoPlayer() {
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    /**
     * Builds a fresh player for the full URL, prepares it and starts as soon as it is ready; the
     * shared listener is attached so the first READY state fills the duration and starts the
     * progress poll.
     */
    private void playSound(String url) {
        if (exoPlayer != null) {
            exoPlayer.release();
        }
        final DefaultTrackSelector trackSelector = new DefaultTrackSelector(getContext());

        exoPlayer = new ExoPlayer.Builder(getContext())
                .setTrackSelector(trackSelector).build();
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));
        exoPlayer.setMediaItem(mediaItem);
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(true);
        exoPlayer.addListener(exoPlayerListener);
    }


    /**
     * Advances to the next list item if one exists; at the last item nothing changes. It stops the
     * poll, releases the old player, resets the bar and labels, loads the new id, counts and name,
     * and starts the new sound. If the user had paused, the new player is paused right away so the
     * paused state carries over.
     */
    private void playNextSong() {
        if (currentSoundPosition < similarSoundsData.getValue().size() - 1) {
            currentSoundPosition++;
            currentSoundUrl = similarSoundsData.getValue().get(currentSoundPosition).getUrl();
            if (handler != null) handler.removeCallbacksAndMessages(null);
            clearExoPlayer();
            clearSoundBar();
            clearSoundTime();
            currentSoundId = similarSoundsData.getValue().get(currentSoundPosition).getId();
            likeCount = similarSoundsData.getValue().get(currentSoundPosition).getLiked();
            dislikeCount = similarSoundsData.getValue().get(currentSoundPosition).getDisliked();
            runSound(similarSoundsData.getValue().get(currentSoundPosition).getUrl());
            if (!pause)
                pausePlayer();
            currentName = similarSoundsData.getValue().get(currentSoundPosition).getFile_name();
        }
    }

    /**
     * Mirror of playNextSong for the previous item; at index 0 nothing changes.
     */
    private void playPrevSong() {
        if (currentSoundPosition > 0) {
            currentSoundPosition--;
            currentSoundUrl = similarSoundsData.getValue().get(currentSoundPosition).getUrl();
            if (handler != null) handler.removeCallbacksAndMessages(null);
            clearExoPlayer();
            clearSoundBar();
            clearSoundTime();
            currentSoundId = similarSoundsData.getValue().get(currentSoundPosition).getId();
            likeCount = similarSoundsData.getValue().get(currentSoundPosition).getLiked();
            dislikeCount = similarSoundsData.getValue().get(currentSoundPosition).getDisliked();
            runSound(similarSoundsData.getValue().get(currentSoundPosition).getUrl());
            if (!pause)
                pausePlayer();
            currentName = similarSoundsData.getValue().get(currentSoundPosition).getFile_name();

        }
    }

    private void clearSoundBar() {
        soundSeekBar.setProgress(0);
    }

    private void clearSoundTime() {
        soundStartTime.setText("00:00");
        soundEndTime.setText("00:00");
    }


    /**
     * Restores the loop and autoplay switches from StateData before attaching listeners, so
     * restoring them does not write back or clear the other switch.
     */
    private void setBottomPlayerSwitchs() {
        loopSwitch.setChecked(stateData.isLoop());
        replaySwetch.setChecked(stateData.isAutoplay());
        setSwitchsListener();
    }

    private void setSwitchsListener() {
        // Loop and autoplay are mutually exclusive: turning one on turns the other off, whose own
        // listener then saves false for it.
        loopSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                stateData.setLoop(b);
                loopSwitch.setChecked(b);
                if (b) replaySwetch.setChecked(false);
            }
        });

        replaySwetch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                stateData.setAutoplay(b);
                replaySwetch.setChecked(b);
                if (b) loopSwitch.setChecked(false);
            }
        });
    }


    /**
     * Starts the progress poll. Each run either updates the bar and time and reposts itself after
     * 100 ms, or, once the position reaches the duration, handles the end of the sound. With
     * autoplay it moves to the next sound, and pause is set to true first so playNextSong does not
     * pause the new sound. With loop it pauses, marks end and calls playPause, which restarts from
     * zero because pause is false. Otherwise it stops and waits for a tap.
     */
    private void setAudioProgress() {
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                if (exoPlayer.getCurrentPosition() >= exoPlayer.getDuration()) {
                    if (stateData.isAutoplay()) {
                        updateFavorite();
                        pause = true;
                        playNextSong();
                        setDetails();
                    } else if (stateData.isLoop()) {
                        pausePlayer();
                        pause = false;
                        handler.removeCallbacksAndMessages(null);
                        end = true;
                        playPause();
                    } else {
                        pausePlayer();
                        pause = false;
                        handler.removeCallbacksAndMessages(null);
                        end = true;
                    }
                } else {
                    // Example: at 4500 ms of a 9000 ms sound the bar is set to 100 * 4500 / 9000 =
                    // 50.
                    soundSeekBar.setProgress((int) (100 * exoPlayer.getCurrentPosition() / exoPlayer.getDuration()));
                    soundStartTime.setText(getStringFromLong(exoPlayer.getCurrentPosition()));
                    handler.postDelayed(runnable, 100);
                }
            }
        };
        handler.postDelayed(runnable, 0);
    }

    private void setEndTime(long millis) {
        soundEndTime.setText(getStringFromLong(millis));
    }

    /**
     * Formats milliseconds as mm:ss, dropping the fraction of a second. Example: 125000 ms is 125
     * s, which is 2 min 5 s, giving "02:05"; at 100 minutes or more the minute part simply grows
     * to three digits.
     */
    private String getStringFromLong(long millis) {
        long secondsLong = millis / 1000;
        int minutes = (int) (secondsLong / 60);
        int seconds = (int) (secondsLong % 60);
        String minutesStr = (minutes < 10) ? "0" + minutes : "" + minutes;
        String secondsStr = (seconds < 10) ? "0" + seconds : "" + seconds;
        String time = minutesStr + ":" + secondsStr;
        return time;
    }


    /**
     * Reads the sound to show from the fragment arguments and starts it, using defaults such as id
     * -1 and name "unknow" when keys are missing. pause is set to true because playSound starts
     * playback immediately. Afterwards similarSoundsData points at the recommended notifications
     * list, which navigation and counter write-back then index into, while the adapter keeps the
     * list from setSimilarSounds.
     */
    private void setCurrentSound() {
        if (getArguments() != null) {
            currentSoundUrl = getArguments().getString("url", "");
            runSound(currentSoundUrl);
            currentSoundPosition = getArguments().getInt("position", 0);
            currentSoundId = getArguments().getLong("id", -1);
            likeCount = getArguments().getLong("liked", 0);
            dislikeCount = getArguments().getLong("disliked", 0);
            String currentName = getArguments().getString("name", "unknow");
            setTitle(currentName);
            soundName.setText(currentName);
            this.currentName = currentName;
            Log.e("!!!!!!!!!!", "setCurrentSound: " + currentSoundId);
        }
        pause = true;
        similarSoundsData = mViewModel.getRecommendedNotifications();
        Log.e("?!?!??!?!?!?!??!?!?!", "send url: " + currentSoundUrl);

    }

    /**
     * Shows a short message that closes by itself: a one-shot Timer dismisses the dialog after
     * 2000 ms and then cancels itself.
     */
    private void showMessage(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(
                getContext()).setMessage(message).create();
        alertDialog.show();

        Timer T = new Timer();
        T.schedule(new TimerTask() {
            public void run() {
                alertDialog.dismiss();
                T.cancel();
            }
        }, 2000);
    }

    /**
     * The set-as button swaps the panel between the set-as list and the similar sounds section,
     * and switches the arrow icon to match.
     */
    private void setSetAsListener() {
        setAsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSetAsOpen) {
                    rvSetAs.setVisibility(View.GONE);
                    rvSimilarSounds.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.VISIBLE);
                    similarText.setVisibility(View.VISIBLE);
                    setAsButton.setImageResource(R.drawable.arrow);
                } else {
                    rvSetAs.setVisibility(View.VISIBLE);
                    rvSimilarSounds.setVisibility(View.GONE);
                    moreButton.setVisibility(View.GONE);
                    similarText.setVisibility(View.GONE);
                    setAsButton.setImageResource(R.drawable.arrow2);
                }
                isSetAsOpen = !isSetAsOpen;
            }
        });
    }


    /**
     * Builds the vertical set-as list; the row position tapped is passed directly to setRingtone,
     * so it must index the data array.
     */
    private void setAllCategories() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvSetAs.setLayoutManager(linearLayoutManager);
        setAsAdapter = new SetAsAdapter(getContext(), getAllCategoriesData(), 100);
        setAsAdapter.setClickListener(new SetAsAdapter.SetAsItemClickListener() {
            @Override
            public void onItemClick(int position) {
                setRingtone(position);
            }
        });
        rvSetAs.setAdapter(setAsAdapter);
    }

    /**
     * Prepares and starts the set-as flow for the list position. If the app cannot write system
     * settings it opens the settings screen for this package, but the download still starts right
     * away without waiting for a result. It also creates the download folder under dir_path when
     * missing.
     */
    private void setRingtone(int position) {
        if (!Settings.System.canWrite(getContext())) {
            Intent grantIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            grantIntent.setData(Uri.parse("package:" + getActivity().getPackageName()));
            startActivityForResult(grantIntent, 12);
        }
        requestPermission();
        File file = new File(dir_path, "Gravity");
        if (!file.exists())
            file.mkdirs();
        String type = data[position];
        download("https://audio-host.example/sets/audio/" + currentSoundUrl, type, position);
    }

    // Download mp3 file and set as ringtone
    public void download(String url, String type, int position) {
        // The progress dialog can only be closed with its cancel button, which also cancels the
        // running download call.
        downloadingDialog = new ProgressDialog(getContext());
        downloadingDialog.setMessage(getResources().getString(R.string.downloading_sound));
        downloadingDialog.setTitle("");
        downloadingDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (downloadCall != null) downloadCall.cancel();
                dialog.dismiss();
            }
        });
        downloadingDialog.setCancelable(false);
        downloadingDialog.setCanceledOnTouchOutside(false);
        downloadingDialog.show();
        downloadCall = RetrofitBuilder.getInstance().getApi().download(url);
        downloadCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Saves the whole response body into the download folder as
                // gravity_<type>_sound.mp3, then routes by position: 0 ringtone, 1 contact, 2
                // notification, 3 alarm. Any exception, including a null body on an error response
                // or a write failure, only closes the dialog.
                try {
                    String path = dir_path + "/" + "Gravity";
                    File file = new File(path, "gravity_" + type + "_sound.mp3");
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    fileOutputStream.write(response.body().bytes());
                    fileOutputStream.close();
                    // For the system targets the dialog stays open until setAsRingtone finishes;
                    // the contact branch closes it before opening the picker.
                    switch (position) {
                        case 0:
                            setAsRingtone("gravity_" + type + "_sound.mp3", RingtoneManager.TYPE_RINGTONE);
                            break;
                        case 1:
                            // set as ring tone for contact
                            selectContactRingtone = "gravity_" + type + "_sound.mp3";
                            setRingtoneUrl(selectContactRingtone, currentSoundId);
                            downloadingDialog.dismiss();
                            setAsContactRingtone();
                            break;

                        case 2:
                            setAsRingtone("gravity_" + type + "_sound.mp3", RingtoneManager.TYPE_NOTIFICATION);
                            break;

                        case 3:
                            setAsRingtone("gravity_" + type + "_sound.mp3", RingtoneManager.TYPE_ALARM);
                            break;

                    }
                } catch (Exception e) {
                    downloadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                downloadingDialog.dismiss();
            }
        });
    }

    // Set Downloaded Ringtone as contact ringtone
    private void setAsContactRingtone() {
        // Asks for contacts permission if needed, then opens the contact picker at the same time
        // without waiting for the permission result; the pick result goes to the host activity
        // with RINGTONE_CONTACT.
        insertContact();
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        getActivity().startActivityForResult(intent, RINGTONE_CONTACT);
    }

    // Request contacts permissions if "WRITE_CONTACTS" is not granted
    private void insertContact() {
        // Read and write contacts permission are requested together, but only write permission is
        // checked.
        if (getActivity().checkSelfPermission("android.permission.WRITE_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]
                            {Manifest.permission.WRITE_CONTACTS,
                                    Manifest.permission.READ_CONTACTS
                            },
                    REQUEST_CODE_ASK_PERMISSIONS);
        }
    }

    /**
     * Copies the downloaded file from the download folder into a per-type folder under
     * dir_path/<package name> (Ringtones, Notifications or Alarms), registers it with MediaStore
     * and makes it the system default for the type. A failed copy closes the dialog and returns
     * before anything is registered. On success it also sends the matching counter update and
     * shows a confirmation.
     */
    private void setAsRingtone(String url, int type) {
        String path = dir_path + "/Gravity/" + url;
        Log.e("setAsRingtones13579", "MainActivity setAsRingtone: " + path);
        File k = new File(path);

        File newfile = null;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                // For a type outside the three cases newfile stays null, and the copy below then
                // targets a path built only from the file name.
                newfile = new File(dir_path + "/" + getActivity().getPackageName(), "Ringtones");
                if (!newfile.exists()) {
                    newfile.mkdirs();
                }
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                newfile = new File(dir_path + "/" + getActivity().getPackageName(), "Notifications");
                if (!newfile.exists()) {
                    newfile.mkdirs();
                }
                break;
            case RingtoneManager.TYPE_ALARM:
                newfile = new File(dir_path + "/" + getActivity().getPackageName(), "Alarms");
                if (!newfile.exists()) {
                    newfile.mkdirs();
                }
                break;

        }

        File newf = new File(newfile, k.getName());

        try {
            OutputStream out = new FileOutputStream(newf);

            InputStream in = new FileInputStream(k);

            copyFile(in, out);
            in.close();
            out.flush();
            out.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (downloadingDialog != null)
                downloadingDialog.dismiss();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            if (downloadingDialog != null)
                downloadingDialog.dismiss();
            return;
        }

        // Below API 29 the row is built from the file path and metadata, and any existing row with
        // the same path is deleted first so repeated installs do not leave duplicate entries.
        if (Build.VERSION.SDK_INT < 29) {
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(newf.getAbsolutePath());

            String fileName = newf.getName();
            String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String artist = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            try {
                metaRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            ContentValues values = new ContentValues();

            values.put(MediaStore.MediaColumns.DATA, newf.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, fileName);
            values.put(MediaStore.MediaColumns.SIZE, newf.length());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.Media.ARTIST, artist);
            values.put(MediaStore.Audio.Media.DURATION, duration);
            // The row is flagged as ringtone, notification, alarm and music at once, whichever
            // type is being set.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, true);

            Uri uri = MediaStore.Audio.Media.getContentUriForPath(newf.getAbsolutePath());

            // Delete existing entries (if present)
            getActivity().getContentResolver().delete(
                    uri, MediaStore.MediaColumns.DATA + "=\"" + newf.getAbsolutePath() + "\"", null);

            Uri finalUri = getActivity().getContentResolver().insert(uri, values);

            RingtoneManager.setActualDefaultRingtoneUri(getActivity(), type, finalUri);
        } else {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, newf.getName());
            values.put(MediaStore.Audio.Media.BUCKET_DISPLAY_NAME, newf.getName());
            values.put(MediaStore.Audio.Media.TITLE, newf.getName());
            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Uri uri = getActivity().getContentResolver()
                        .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

                try (OutputStream os = getActivity().getContentResolver().openOutputStream(uri)) {
                    // The whole file is read into one array sized from its length, so a single
                    // read is expected to fill it.
                    int size = (int) newf.length();
                    byte[] bytes = new byte[size];
                    try {
                        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(newf));
                        buf.read(bytes, 0, bytes.length);
                        buf.close();
                        os.write(bytes);
                        os.close();
                        os.flush();
                    } catch (IOException e) {
                        Log.e("setingsEror123", "setRingtone: error: " + e);
                        if (downloadingDialog != null)
                            downloadingDialog.dismiss();
                        return;
                    }
                } catch (Exception e) {
                    Log.e("setingsEror123", "setRingtone: ignored: " + e);
                    if (downloadingDialog != null)
                        downloadingDialog.dismiss();
                    return;
                }
                // Reached only after the bytes were written; any failure while opening or writing
                // closes the dialog and returns first.
                RingtoneManager.setActualDefaultRingtoneUri(getActivity(), type, uri);

            }
        }
        Log.e("!!!!!!!", "Ringtone set success");
        String message = "";
        // Each type sends its own counter name to the view model and picks its confirmation text.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                mViewModel.update(currentSoundId + "", "set_ringtone", "1");
                message = getResources().getString(R.string.ringtone_has_been_set) + " ";
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                mViewModel.update(currentSoundId + "", "set_sms", "1");
                message = getResources().getString(R.string.notification_has_been_set) + " ";
                break;
            case RingtoneManager.TYPE_ALARM:
                mViewModel.update(currentSoundId + "", "set_alarm", "1");
                message = getResources().getString(R.string.alarm_added_in_list);
                break;
        }
        if (downloadingDialog != null)
            downloadingDialog.dismiss();
        showMessage(message);
    }

    /**
     * Streams the input to the output in 1 MiB chunks until read returns -1; the caller closes
     * both streams.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1048576];
        int read;
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
    }

    /**
     * Returns the MIME type for the URL's file extension, or null when there is no extension or
     * the extension is unknown.
     */
    public static String getMIMEType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null)
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type;
    }

    /**
     * Storage write permission is only requested below API 33.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
        }
    }


    /**
     * Row labels for the set-as list; the order must stay the same as the data field and the
     * position cases in download.
     */
    private String[] getAllCategoriesData() {
        return new String[]{"ringtone", "contact_ringtone", "smsnotification", "alarm"};
    }


    @Override
    public void onAttach(@NonNull Activity context) {
        super.onAttach(context);
        try {
            adsInterface = (AdsInterface) context;
        } catch (ClassCastException castException) {
            throw new ClassCastException(context.toString() + " must implement BottomSheetBehaviorInterface");

        }
    }

    /**
     * Builds the horizontal similar sounds list starting empty, passing subscription and purchase
     * state from the view model, then binds it to the recommended tones list.
     */
    private void setSimilarSounds() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvSimilarSounds.setLayoutManager(linearLayoutManager);

        similarSoundsAdapter = new RecommendedTonesAdapter(getContext(), new ArrayList<>(), mViewModel.getSubscribed(), mViewModel.getPurchased());
        similarSoundsAdapter.setClickListener(new RecommendedTonesAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String musicName, ConstraintLayout playerView, ArcProgress circleProgress, ImageView stopImage, MediaModel media, boolean isPremium) {

            }
        });

        rvSimilarSounds.setAdapter(similarSoundsAdapter);
        setSimilarSoundsData(mViewModel.getRecommendedTones());
    }

    /**
     * Clears the adapter, then keeps it in sync with the given list; the observer is tied to the
     * view lifecycle, so it stops when the view is destroyed.
     */
    private void setSimilarSoundsData(LiveData<List<MediaModel>> data) {
        similarSoundsAdapter.update(new ArrayList<>());
        similarSoundsData = data;
        similarSoundsData.observe(getViewLifecycleOwner(), new Observer<List<MediaModel>>() {
            @Override
            public void onChanged(List<MediaModel> mediaModels) {
                similarSoundsAdapter.update(mediaModels);
            }
        });
    }

    private void initializeFragment(View view) {
        // The top navigation bar belongs to the activity layout, not this fragment's view, so it
        // may be null and is checked before use.
        topNavigation = getActivity().findViewById(R.id.top_navigation);

        rvSimilarSounds = view.findViewById(R.id.rv_similar_sounds);
        rvSetAs = view.findViewById(R.id.rv_set_as);

        setAsButton = view.findViewById(R.id.set_as_button);
        moreButton = view.findViewById(R.id.sound_more_button);
        similarText = view.findViewById(R.id.similar_text);

        soundOffButton = view.findViewById(R.id.sound_off);
        soundOnButton = view.findViewById(R.id.sound_on);
        cutButton = view.findViewById(R.id.sound_cut);

        playerPrevButton = view.findViewById(R.id.player_prev);
        playerNextButton = view.findViewById(R.id.player_next);
        playerPauseButton = view.findViewById(R.id.player_pause);
        playerLikeButton = view.findViewById(R.id.sound_like);

        volumeSeekBar = view.findViewById(R.id.seekBar);
        soundSeekBar = view.findViewById(R.id.sound_play_seek_bar);


        likeButton = view.findViewById(R.id.like_button);
        dislikeButton = view.findViewById(R.id.dislike_button);

        followButton = view.findViewById(R.id.follow_button);

        soundStartTime = view.findViewById(R.id.sound_start_time);
        soundEndTime = view.findViewById(R.id.sound_end_time);

        soundName = view.findViewById(R.id.sound_nae_text);
        soundPlays = view.findViewById(R.id.plays_count);
        likes = view.findViewById(R.id.like_count);
        dislikes = view.findViewById(R.id.dislike_count);

        userName = view.findViewById(R.id.sound_user_name);
        userFollowers = view.findViewById(R.id.followers_count);

        loopSwitch = view.findViewById(R.id.switch_loop);
        replaySwetch = view.findViewById(R.id.switch_autoplay);
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);


        soundView = view.findViewById(R.id.sound_view);

        isSetAsOpen = false;
    }

    /**
     * Hides the activity's top navigation while this screen is shown; onDestroyView shows it
     * again.
     */
    private void setTopNavigation() {
        if (topNavigation != null) {
            topNavigation.setVisibility(View.GONE);
            LinearLayout topBar = topNavigation.findViewById(R.id.top_bar);
            topBar.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the support action bar with the home color, hides the search bar and enables the title
     * so setTitle can show the sound name.
     */
    private void setActionBar() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(MainActivity.getAttributeColor(getContext(), R.attr.homeColor)));
        LinearLayout searchBar = toolbar.findViewById(R.id.search_bar);
        searchBar.setVisibility(View.GONE);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null)
            actionBar.setDisplayShowTitleEnabled(true);
    }

    private void setTitle(String title) {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(title);
    }

    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (topNavigation != null) {
            topNavigation.setVisibility(View.VISIBLE);
            LinearLayout topBar = topNavigation.findViewById(R.id.top_bar);
            topBar.setVisibility(View.VISIBLE);
        }
        pause = false;
        if (handler != null) handler.removeCallbacksAndMessages(null);
        clearExoPlayer();
        end = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            Log.e("!@#!@#", "onKeyDown: fragment down");
            volumeSeekBar.setProgress(volumeSeekBar.getProgress() - 10);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            Log.e("!@#!@#", "onKeyDown: fragment up");
            volumeSeekBar.setProgress(volumeSeekBar.getProgress() + 10);
        }
        return false;
    }
}
