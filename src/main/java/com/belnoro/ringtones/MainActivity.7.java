package com.belnoro.ringtones;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.belnoro.ads.IAds;
import com.belnoro.ads.applovinmax.AppLovinMaxInterface;
import com.belnoro.circleprogress.ArcProgress;
import com.belnoro.ringtones.data.StateData;
import com.belnoro.ringtones.data.model.Favorite;
import com.belnoro.ringtones.interfaces.AdsInterface;
import com.belnoro.ringtones.interfaces.BottomSheetBehaviorInterface;
import com.belnoro.ringtones.interfaces.FlurryInterface;
import com.belnoro.ringtones.interfaces.LockNavigationDrawerInterface;
import com.belnoro.ringtones.interfaces.SearchInterface;
import com.belnoro.ringtones.interfaces.SetRingtoneInterface;
import com.belnoro.ringtones.interfaces.UploadInterface;
import com.belnoro.ringtones.network.MediaModel;
import com.belnoro.ringtones.ui.home.RingtonesViewModel;
import com.belnoro.ringtones.utils.MediaPlayerSingleton;
import com.belnoro.selling.ISelling;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;
import java.io.File;

/**
 * Hosts the shared bottom player for every list screen. The last* fields keep the row views of the
 * sound that played most recently, so the next play call can reset that row before it marks the
 * new one.
 */
public class MainActivity extends AppCompatActivity
        implements BottomSheetBehaviorInterface, UploadInterface,
        AdsInterface, FlurryInterface, SetRingtoneInterface, SearchInterface, LockNavigationDrawerInterface,
        NavigationView.OnNavigationItemSelectedListener, IAds, ISelling, AppLovinMaxInterface {

    private boolean isFavorite;
    private long lastFavoriteId;

    private RingtonesViewModel viewModel;
    private CircleImageView navDrawerHeaderUserImage;
    private Button drawerSigninButton;
    private TextView likeCount;
    private TextView dislikeCount;

    private ConstraintLayout lastPlayerView;
    private MediaModel lastMedia;
    private Handler bottomPlayerHandler;
    private Runnable bottomPlayerRunnable;
    private TextView lastTimeView;
    private String lastUrl;
    private ArcProgress lastProgressView;
    private ImageView lastSoundView;
    private ImageView lastStopImage;
    private StateData stateData;
    private RecyclerView lastRecyclerView;
    private FloatingActionButton uploadButton;
    boolean isLocalSound = false;
    MediaModel pomMedia;

    private ImageView favoriteBottomHideImage;
    String dir_path = null;
    private String selectContactRingtone = "";
    private int lastSound = -1;
    private int lastRecyclePosition = -1;
    private int currentSimilarSongPosition = 0;
    int lastPosition;
    private Uri localContactSoundUri;
    boolean isMyVoiceSound = false;
    boolean isMyNameSound = false;
    String[] data = {"ringtone", "contact_ringtone", "smsnotification", "alarm"};
    private ConstraintLayout bottomPlayerButton;
    private TextView bottomPlayerTitle;
    private TextView bottomPlayerHideTitle;
    private TextView soundNameText;

    private TextView bottomPlayerTime;
    private ArcProgress bottomPlayerProgress;
    private ImageView stopPlayBottomPlayerButton;
    private ImageView bottomPlayerStopProgressImage;
    private ImageView closePlayer;

    private ImageView playerLikeButton;
    private ImageView playerPauseButton;
    private LinearLayout bottomPlayerHeader;
    private long currentSoundId;
    private boolean persistFavorite;
    private MediaModel currentPlayerSound;

    @Override
    public MediaModel getCurrentSound() {
        return pomMedia;
    }


    /**
     * Polls the shared player every 50 ms to update the bottom player and the current row. Polling
     * stops once the player is gone or has reached its duration.
     */
    private void setBottomPlayerProgress() {


        bottomPlayerHandler = new Handler();
        bottomPlayerRunnable = new Runnable() {
            @Override
            public void run() {

                if (MediaPlayerSingleton.getInstance().getPlayer() == null || MediaPlayerSingleton.getInstance().getPlayer().getCurrentPosition() >= MediaPlayerSingleton.getInstance().getPlayer().getDuration()) {
                    // Passing null removes every pending callback on this handler, so no later
                    // tick runs after playback ends.
                    bottomPlayerHandler.removeCallbacksAndMessages(null);

                    MediaPlayerSingleton.getInstance().clearExoPlayer();
                    setBottomProgressButton(false);
                    // The row icon's tag must hold an Integer colour index; the cast fails if no
                    // tag is set.
                    int img = (int) lastSoundView.getTag();

                    setPlayStopImage(lastSoundView, false, img);

                    bottomPlayerTime.setText("00:00");
                    if (lastTimeView != null) {
                        lastTimeView.setText("00:00");
                    }

                    bottomPlayerProgress.setProgress(0);

                    if (lastProgressView != null) {
                        lastProgressView.setProgress(0);
                        lastStopImage.setVisibility(View.VISIBLE);
                        lastSoundView.setVisibility(View.VISIBLE);
                        lastPlayerView.setVisibility(View.GONE);
                    }

                } else {
                    // Shows the time left, not the time played. For example, 30000 ms total with
                    // 12500 ms played shows "00:17".
                    bottomPlayerTime.setText(getStringFromLong(MediaPlayerSingleton.getInstance().getPlayer().getDuration() - MediaPlayerSingleton.getInstance().getPlayer().getCurrentPosition()));

                    if (lastTimeView != null) {
                        lastTimeView.setText(getStringFromLong(MediaPlayerSingleton.getInstance().getPlayer().getDuration() - MediaPlayerSingleton.getInstance().getPlayer().getCurrentPosition()));
                    }

                    // Multiplying before dividing keeps integer precision, so 12500 * 100 / 30000
                    // gives 41. A zero duration never reaches this line, because position >=
                    // duration sends that case to the stop branch above.
                    bottomPlayerProgress.setProgress((int) (MediaPlayerSingleton.getInstance().getPlayer().getCurrentPosition() * 100 / MediaPlayerSingleton.getInstance().getPlayer().getDuration()));
                    if (lastProgressView != null) {
                        lastProgressView.setProgress((int) (MediaPlayerSingleton.getInstance().getPlayer().getCurrentPosition() * 100 / MediaPlayerSingleton.getInstance().getPlayer().getDuration()));
                    }


                    // Reschedules itself; the loop only ends through the stop branch or an outside
                    // removeCallbacksAndMessages.
                    bottomPlayerHandler.postDelayed(bottomPlayerRunnable, 50);

                }
            }
        };

        // The first tick runs right away, with no 50 ms delay.
        bottomPlayerHandler.postDelayed(bottomPlayerRunnable, 0);


    }

    /**
     * Converts milliseconds to mm:ss, dropping the leftover milliseconds. Minutes are not capped
     * at 59, so 65000 gives "01:05" and 3725000 gives "62:05".
     */
    private String getStringFromLong(long duration) {
        long seconds = duration / 1000;
        int min = (int) (seconds / 60);
        int sec = (int) (seconds % 60);
        String result = min < 10 ? "0" + min : min + "";
        result += ":";
        result += sec < 10 ? "0" + sec : sec + "";
        return result;
    }

    /**
     * lastTimeView is assigned after playSound on purpose. The "00:00" reset inside playSound hits
     * the previous row's time view, and later ticks update this row's view.
     */
    @Override
    public void playSound2(String url, int position, ImageView v, ConstraintLayout player, ArcProgress progress, ImageView stopImage, int lastRecyclePosition, RecyclerView recyclerView, MediaModel pomMedia, TextView timeView) {
        playSound(url, position, v, player, progress, stopImage, lastRecyclePosition, recyclerView, pomMedia);
        lastTimeView = timeView;
    }

    /**
     * Has three outcomes. The same position in the same list row stops playback, acting as a
     * toggle. The same position in another row restarts with the new url. A different position
     * stops the old sound and starts the new one.
     */
    @Override
    public void playSound(String url, int position, ImageView v, ConstraintLayout player, ArcProgress progress, ImageView stopImage, int recyclerPosition, RecyclerView recyclerView, MediaModel media) {

        Log.e("1234TestClick", "onClick: stop 5: " + url);
        currentSimilarSongPosition = position;
        currentPlayerSound = media;
        Log.e("!!!!!play123", "playSound: lastPosition: " + lastRecyclePosition + "   nePosition: " + recyclerPosition + " url: " + url);

        // lastSound starts at -1, so the first call takes the else branch.
        if (lastSound == position) {

            if (MediaPlayerSingleton.getInstance().getPlayer() != null) {
                if (recyclerPosition == lastRecyclePosition) {
                    MediaPlayerSingleton.getInstance().clearExoPlayer();
                    if (v != null) {
                        setPlayStopImage(v, false, (int) v.getTag());
                    }


                    setBottomProgressButton(false);

                } else {
                    if (lastSound != -1) {
                        bottomPlayerHandler.removeCallbacksAndMessages(null);
                    }
                    MediaPlayerSingleton.getInstance().clearExoPlayer();
                    MediaPlayerSingleton.getInstance().playSound(url, this);
                    MediaPlayerSingleton.getInstance().addListener(exoPlayerListener);

                    // The previous row goes back to its play icon before the new row is marked as
                    // playing.
                    setPlayStopImage(lastSoundView, false, lastPlayerView, lastProgressView, lastStopImage);
                    setPlayStopImage(v, true, player, progress, stopImage);
                    setBottomProgressButton(true);

                    if (recyclerPosition != lastRecyclePosition) {
                        playerPauseButton.setImageResource(getAttributeDrawable(this, R.attr.player_pause));
                    }
                    Log.e("123456789", "playSound: if else");
                }

                Log.e("123456789", "playSound: if ");
            } else {
                MediaPlayerSingleton.getInstance().playSound(url, this);
                MediaPlayerSingleton.getInstance().addListener(exoPlayerListener);

                setPlayStopImage(v, true, player, progress, stopImage);
                setBottomProgressButton(true);

                Log.e("123456789", "playSound: else");
                if (recyclerPosition != lastRecyclePosition) {
                    playerPauseButton.setImageResource(getAttributeDrawable(this, R.attr.player_pause));
                }
            }

        } else {

            Log.e("!!!!!!!!!!!! else", "last : " + lastSound + " new position: " + position);
            if (lastSound != -1 && bottomPlayerHandler != null) {
                bottomPlayerHandler.removeCallbacksAndMessages(null);
            }
            if (lastSound != -1 && lastSoundView != null) {
                setPlayStopImage(lastSoundView, false, lastPlayerView, lastProgressView, lastStopImage);
                setBottomProgressButton(false);
            }
            MediaPlayerSingleton.getInstance().clearExoPlayer();
            MediaPlayerSingleton.getInstance().playSound(url, this);
            MediaPlayerSingleton.getInstance().addListener(exoPlayerListener);

            setPlayStopImage(v, true, player, progress, stopImage);
            setBottomProgressButton(true);

        }

        bottomPlayerTitle.setText(media.getFile_name());
        soundNameText.setText(media.getFile_name());
        bottomPlayerHideTitle.setText(currentPlayerSound.getFile_name());
        likeCount.setText(media.getLiked() + "");
        dislikeCount.setText(media.getDisliked() + "");

        final MainActivity activity = this;

        LiveData<Favorite> favoriteLiveData = getFavorite(media.getId());
        // Each call attaches a new observer tied to the activity lifecycle. The flags below
        // reflect whichever sound's lookup answers last.
        favoriteLiveData.observe(this, new Observer<Favorite>() {
            @Override
            public void onChanged(Favorite favorite) {

                if (favorite != null) {
                    playerLikeButton.setImageResource(getAttributeDrawable(activity, R.attr.fill_like));
                    favoriteBottomHideImage.setImageResource(getAttributeDrawable(activity, R.attr.fill_like));

                    isFavorite = true;
                    persistFavorite = true;
                    lastFavoriteId = favorite.getId();
                } else {
                    playerLikeButton.setImageResource(getAttributeDrawable(activity, R.attr.like));
                    favoriteBottomHideImage.setImageResource(getAttributeDrawable(activity, R.attr.like));

                    isFavorite = false;
                    persistFavorite = false;
                }
                // only the first result is needed
                favoriteLiveData.removeObservers((LifecycleOwner) activity);
            }
        });
        // These must be updated after the branches above, because those branches compare against
        // the previous call's values.
        lastUrl = url;
        lastSound = position;
        lastSoundView = v;
        lastPlayerView = player;
        lastProgressView = progress;
        lastStopImage = stopImage;
        lastRecyclePosition = recyclerPosition;
        lastRecyclerView = recyclerView;
        lastMedia = media;


    }


    public LiveData<Favorite> getFavorite(long id) {
        return viewModel.getFavorite(id);
    }


    /**
     * Resource names are built from the tag index. Tag 3 gives drawable "play3"/"stop3", colour
     * "stop3" and drawable "stop_player3". Under the dark theme the icon becomes
     * "play_black"/"stop_black", while the colour and ring image still use the index.
     */
    private void setPlayStopImage(ImageView imageView, boolean play, ConstraintLayout player, ArcProgress progress, ImageView stopImage) {
        int img = (int) imageView.getTag();

        String imageName = play ? "stop" : "play";

        String resourceName = imageName + img;
        // the dark theme icon name carries no colour number
        if (stateData.getTheme() == R.style.DarkTheme) {
            resourceName = imageName.concat("_black");
        }
        Log.e("!!!!!!!!!!!!!!", "setPlayStopImage: " + resourceName);
        int resID = getResources().getIdentifier(resourceName, "drawable", this.getPackageName());
        imageView.setImageResource(resID);

        stopPlayBottomPlayerButton.setImageResource(resID);

        String colorName = "stop" + img;
        int resColorID = getResources().getIdentifier(colorName, "color", this.getPackageName());
        // A colour named stop<index> must exist. getIdentifier returns 0 when the name is missing,
        // and getColor(0) throws.
        int color = getResources().getColor(resColorID);

        bottomPlayerProgress.setFinishedStrokeColor(color);
        String resourceStopImageName = "stop_player" + img;
        int resourceStopImageID = getResources().getIdentifier(resourceStopImageName, "drawable", this.getPackageName());
        bottomPlayerStopProgressImage.setImageResource(resourceStopImageID);
        // Clears both time labels so a stopped or newly started sound never shows the previous
        // sound's remaining time.
        bottomPlayerTime.setText("00:00");
        if (lastTimeView != null) {
            lastTimeView.setText("00:00");

        }

    }

    /**
     * true shows the progress ring and hides the plain play/stop button, resetting both progress
     * views to 0. false does the reverse and leaves progress as it is.
     */
    private void setBottomProgressButton(boolean play) {
        if (play) {
            stopPlayBottomPlayerButton.setVisibility(View.GONE);
            bottomPlayerButton.setVisibility(View.VISIBLE);
            bottomPlayerProgress.setProgress(0);
            if (lastProgressView != null) {
                lastProgressView.setProgress(0);
            }
            Log.e("progressbar123", "setBottomProgressButton: stop");

        } else {

            stopPlayBottomPlayerButton.setVisibility(View.VISIBLE);
            bottomPlayerButton.setVisibility(View.GONE);
            Log.e("progressbar123", "setBottomProgressButton: play");

        }

    }

    private int getColorFromImage(ImageView imageView) {
        return (int) imageView.getTag();


    }

    /**
     * Swaps only the row and bottom icons. Unlike the five-argument overload, it leaves the ring
     * colour and time labels alone.
     */
    private void setPlayStopImage(ImageView imageView, boolean play, int img) {


        String imageName = play ? "stop" : "play";

        String resourceName = imageName + img;
        if (stateData.getTheme() == R.style.DarkTheme) {
            resourceName = imageName.concat("_black");
        }
        Log.e("!!!!!!!!!!!!!!", "setPlayStopImage: " + resourceName);
        int resID = getResources().getIdentifier(resourceName, "drawable", this.getPackageName());
        imageView.setImageResource(resID);
        stopPlayBottomPlayerButton.setImageResource(resID);


    }

    /**
     * Changes only the bottom player button and leaves the row icon as it is.
     */
    private void setBottomPlayStopImage(ImageView imageView, boolean play, int img) {


        String imageName = play ? "stop" : "play";

        String resourceName = imageName + img;
        if (stateData.getTheme() == R.style.DarkTheme) {
            resourceName = imageName.concat("_black");
        }
        Log.e("!!!!!!!!!!!!!!", "setPlayStopImage: " + resourceName);
        int resID = getResources().getIdentifier(resourceName, "drawable", this.getPackageName());
        stopPlayBottomPlayerButton.setImageResource(resID);


    }

    @Override
    public void clearPlayer() {
        MediaPlayerSingleton.getInstance().clearExoPlayer();
    }

    @Override
    public void setBottomPlayerHeaderColor(int color) {
        if (bottomPlayerHeader == null) return;
        bottomPlayerHeader.setBackgroundColor(getResources().getColor(color));
    }

    @Override
    public void deletePlayer() {
        closePlayer(false);
    }

    @Override
    public void showUploadButton() {
        if (uploadButton == null) return;
        uploadButton.show();

    }

    @Override
    public void hideUploadButton() {
        if (uploadButton == null) return;
        uploadButton.hide();

    }

    @Override
    public void setUploadButtonColor(int color) {
        setUploadColor(color);
    }

    @Override
    public void setSignInTitle(String title) {
        drawerSigninButton.setText(title);
        // The avatar loads only when the title is exactly "Log out" and a user image name is
        // stored. Load errors are ignored, so the previous image stays.
        if (title.equals("Log out") && !stateData.getUserImage().equals("")) {
            String image = "https://app-host.example/srv/users/" + stateData.getUserImage();
            Log.e("userImage!!!", "setUserImage: " + image);
            Picasso.get().load(image).into(navDrawerHeaderUserImage, new Callback() {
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
     * position indexes data: 0 ringtone, 1 contact ringtone, 2 notification, 3 alarm. Any other
     * value throws at data[position].
     */
    private void setRingtone(int position) {
        // Stored before the permission check, so it is kept even when this call only opens the
        // settings screen.
        lastPosition = position;
        // Without WRITE_SETTINGS this opens the system grant screen and sets nothing. The user has
        // to pick the option again after granting.
        if (!Settings.System.canWrite(this)) {
            Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            i.setData(Uri.parse("package:" + this.getPackageName()));
            startActivity(i);

        } else {
            requestPermission();
            // With dir_path null, File(null, "Gravity") resolves to the relative path "Gravity".
            // The result of mkdirs is not checked.
            File path = new File(dir_path, "Gravity");

            if (!path.exists()) {

                path.mkdirs();
            }
            String soundType = data[position];

            String message = "";
            int type = RingtoneManager.TYPE_RINGTONE;
            // Sources are checked in this order: local, my voice, my name, then remote. If several
            // flags are set, the first one wins.
            if (isLocalSound) {

                Log.e("ringtone!!!", "setRingtone: " + currentPlayerSound.getUrl());
                Uri uri = Uri.parse(currentPlayerSound.getUrl());
                switch (position) {
                    case 0:
                        message = getResources().getString(R.string.ringtone_has_been_set);
                        type = RingtoneManager.TYPE_RINGTONE;
                        break;
                    case 1:
                        // Kept in a field so the contact step can still reach the uri after this
                        // method returns.
                        localContactSoundUri = uri;
                        setAsContactRingtoneForLocalSound(uri);
                        message = getResources().getString(R.string.contact_ringtone_has_been_set);
                        type = RingtoneManager.TYPE_RINGTONE;
                        break;
                    case 2:
                        message = getResources().getString(R.string.notification_has_been_set);
                        type = RingtoneManager.TYPE_NOTIFICATION;
                        break;
                    case 3:
                        message = getResources().getString(R.string.alarm_added_in_list);
                        type = RingtoneManager.TYPE_ALARM;
                        break;
                }
                // The contact case neither changes the system default nor shows a message here;
                // setAsContactRingtoneForLocalSound handles it.
                if (position != 1) {


                    // Writing the system default needs WRITE_SETTINGS, which is checked at the top
                    // of this method.
                    RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);

                    showMessage(message + " ", true);
                }
            } else if (isMyVoiceSound) {
                String path_my_voice = "MyVoices/" + currentPlayerSound.getUrl();
                Log.e("setRingtone!!!", "setRingtone: " + path_my_voice);
                switch (position) {
                    case 0:
                        setAsRingtone(path_my_voice, RingtoneManager.TYPE_RINGTONE);

                        break;
                    case 1:
                        // setAsContactRingtone takes no arguments and reads the path and sound id
                        // from these fields, so both must be set first.
                        selectContactRingtone = path_my_voice;
                        currentSoundId = currentPlayerSound.getId();

                        setAsContactRingtone();
                        break;
                    case 2:
                        setAsRingtone(path_my_voice, RingtoneManager.TYPE_NOTIFICATION);
                        break;
                    case 3:
                        setAsRingtone(path_my_voice, RingtoneManager.TYPE_ALARM);
                        break;
                }
            } else if (isMyNameSound) {
                String path_my_name = "RingtoneMaker/" + currentPlayerSound.getUrl();
                Log.e("setRingtone!!!", "setRingtone: " + path_my_name);
                switch (position) {
                    case 0:
                        setAsRingtone(path_my_name, RingtoneManager.TYPE_RINGTONE);

                        break;
                    case 1:
                        selectContactRingtone = path_my_name;
                        currentSoundId = currentPlayerSound.getId();

                        setAsContactRingtone();
                        break;
                    case 2:
                        setAsRingtone(path_my_name, RingtoneManager.TYPE_NOTIFICATION);
                        break;
                    case 3:
                        setAsRingtone(path_my_name, RingtoneManager.TYPE_ALARM);
                        break;
                }
            } else {
                // Remote sounds are downloaded before being set, and soundType names the target
                // from data.
                String dir = "http://app-host.example/sets/audio/" + currentPlayerSound.getUrl();
                download(dir, soundType, position, 0);
            }
        }
    }


}
