package com.belnoro.ringtones;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import com.belnoro.ads.IAds;
import com.belnoro.ads.applovinmax.AppLovinMaxInterface;
import com.belnoro.circleprogress.ArcProgress;
import com.belnoro.ringtones.adapters.RecommendedTonesAdapter;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements BottomSheetBehaviorInterface, UploadInterface, AdsInterface, FlurryInterface, SetRingtoneInterface, SearchInterface, LockNavigationDrawerInterface, NavigationView.OnNavigationItemSelectedListener, IAds, ISelling, AppLovinMaxInterface {

    private NavigationView navigationView;
    private DrawerLayout drawer;

    private RingtonesViewModel viewModel;
    private NavController navController;
    private StateData stateData;

    //bottom player
    private ConstraintLayout bottomPlayerButton;
    private ImageView stopPlayBottomPlayerButton;
    private ImageView playerNextButton, playerPrevButton;
    private ImageView playerPauseButton;
    private ImageView soundOnButton;
    private ImageView soundOffButton;
    private SeekBar volumeSeekBar;
    private ImageView closePlayer;

    private RecommendedTonesAdapter similarSoundsAdapter;
    private ImageView bottomPlayerMoreInformation;

    private MediaModel currentPlayerSound;
    private boolean persistFavorite;
    private boolean isFavorite;
    private long lastFavoriteId;
    String dir_path = null;

    private Handler handlerSeekSound, bottomPlayerHandler;

    private MediaModel lastMedia;
    private ImageView lastSoundView;
    private ConstraintLayout lastPlayerView;
    private ArcProgress lastProgressView;
    private ImageView lastStopImage;
    private int lastSound = -1;
    private RecyclerView lastRecyclerView;
    private int lastRecyclePosition = -1;
    private String lastUrl;
    private boolean seek = false;


    private boolean pause = true;

    private boolean end = false;



    private int currentTabSelected = -1;


    boolean isLocalSound = false;
    boolean isMyVoiceSound = false;
    boolean isMyNameSound = false;

    /**
     * While a sound is playing, the last playSound call is repeated with its stored arguments.
     * Remote sounds rebuild the URL from lastMedia; local sounds reuse lastUrl as stored.
     */
    @Override
    protected void onPause() {
        super.onPause();
        adManagerPause();
        if (lastMedia != null)
        {
            if (MediaPlayerSingleton.getInstance().isPlaying())
            {
                String url = "http://media.example/sets/audio/" + lastMedia.getUrl();
                if (!isLocalSound){
                    Log.e("urlLastTest123", "playSound1: " + url);
                    playSound(url, lastSound, lastSoundView, lastPlayerView, lastProgressView, lastStopImage, lastRecyclePosition, lastRecyclerView, lastMedia);

                } else {
                    Log.e("urlLastTest123", "playSound2: " + lastUrl);
                    playSound(lastUrl, lastSound, lastSoundView, lastPlayerView, lastProgressView, lastStopImage, lastRecyclePosition, lastRecyclerView, lastMedia);
                }
                Log.e("!!!lasturl",  "onPause: last url: " + lastUrl);
                Log.e("Main123!!!", "onPause: main" );
            }

        }
        Log.e("onPauseTest123", "onPause: " );
    }



    /**
     * Passing true also hides the bottom player. Playback flags go back to their start values, the
     * favorite choice is saved, and queued handler work is dropped before the player state is
     * cleared.
     */
    private void closePlayer(boolean c) {
        // This only runs when both a player and a last item exist, so the stored arguments are
        // never replayed for nothing.
        if (MediaPlayerSingleton.getInstance().getPlayer() != null && lastMedia != null) {
            Log.e("urlLastTest123", "playSound3: " + lastUrl);
            playSound(lastUrl, lastSound, lastSoundView, lastPlayerView, lastProgressView, lastStopImage, lastRecyclePosition, lastRecyclerView, lastMedia);
        }
        seek = false;
        // With pause set to true, the next pausePlay call takes the pause branch.
        pause = true;
        end = false;
        playerPauseButton.setImageResource(getAttributeDrawable(this, R.attr.player_pause));
        if (c) {
            hideBottomPlayer();
        }
        // This runs before clearPlayer, while currentPlayerSound still refers to the sound being
        // closed.
        updateFavorite();
        // Removing the queued callbacks stops seek and player updates from running against a
        // cleared player.
        if (handlerSeekSound != null) {
            handlerSeekSound.removeCallbacksAndMessages(null);
        }
        if (bottomPlayerHandler != null) {
            bottomPlayerHandler.removeCallbacksAndMessages(null);
        }
        clearPlayer();

    }
    private void setPlayerVariant() {
        // The variant is chosen once and kept in stateData. Later calls only report it: 0 reports
        // "v_a", anything else "v_b".
        if (!stateData.isSetVariant()) {
            new Random().nextInt(100);
            int variant = 1;
            stateData.setPlayerVariant(variant);
            stateData.setVariant(true);
        }
        if (stateData.getPlayerVariant() == 0) {
            setFlurryEvent(null, "v_a");
        } else {
            setFlurryEvent(null, "v_b");
        }
    }

    private void setFlurryEvent(String k, String e) {
        // With a null key, no parameter map is built.
        if (k != null) {

            HashMap p = new HashMap();
            p.put(k, e);
        }
    }

    @Override
    public void showIfSoundPlay() {
        Log.e("!@#!@!#!@#", "showIfSoundPlay: " + MediaPlayerSingleton.getInstance().isPlaying() );
        if (MediaPlayerSingleton.getInstance().isPlaying()) {
            showBottomPlayer();
        } else {
            hideBottomPlayer();
        }
    }

    private void rate() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
    }

    private void termsOfUse() {
        Uri uri = Uri.parse("https://www.vendor.example/terms_of_service");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    private void privacyPolicy() {
        Uri uri = Uri.parse("https://www.vendor.example/privacy_policy");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    private void ContactUs() {
        Uri uri = Uri.parse("https://www.vendor.example/contact");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    private void changeInterests() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("change", true);
        navController.navigate(R.id.action_nav_to_personalize, bundle);
    }

    private void setNavView() {

        // The drawer closes after every item, whichever branch runs.
        navigationView.setNavigationItemSelectedListener(item -> {
            int id = item.getItemId();
            Log.e("!!!!!!!!!!", "onNavigationItemSelected test: " + id);
            if (id == R.id.nav_share_app) {
                share();
            } else if (id == R.id.nav_rate_app) {
                rate();
            } else if (id == R.id.nav_privacy_policy) {
                privacyPolicy();
            } else if (id == R.id.nav_terms_of_use) {
                termsOfUse();
            } else if (id == R.id.nav_contact_us) {
                ContactUs();
            } else if (id == R.id.nav_pro_upgrade) {
                proUpgrade();
            } else if (id == R.id.nav_interests) {
                changeInterests();
            } else if (id == R.id.nav_information) {
                // Opens the system details screen for this app, for example
                // "package:com.belnoro.ringtones", with request code 0.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivityForResult(intent, 0);
            } else if (id == R.id.nav_wallpapers) {
                // currentTabSelected is 2 for wallpapers and 1 for ringtones. Selecting the tab
                // that is already shown does not navigate again.
                if (currentTabSelected != 2) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("fr", 10);
                    navController.navigate(R.id.nav_wallpapers, bundle);
                    currentTabSelected = 2;
                }
            }
            else if (id == R.id.nav_ringtones) {

                if (currentTabSelected != 1) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("fr", 10);
                    navController.navigate(R.id.action_nav_to_ringtones, bundle);
                    currentTabSelected = 1;
                }
            } else {
                // Any other item id is used directly as a navigation destination id.
                NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
                navController.navigate(id);
            }
            drawer.closeDrawer(GravityCompat.START);
            return true;
        });
    }

    /**
     * Compares the user's toggle (isFavorite) with what is stored (persistFavorite). A newly
     * marked sound is added, an unmarked one is deleted by lastFavoriteId, and nothing happens
     * when the two match. Adding needs a non-null currentPlayerSound.
     */
    private void updateFavorite() {
        if (isFavorite) {
            if (!persistFavorite) {
                viewModel.addFavorite(new Favorite(currentPlayerSound.getId(), new Date(System.currentTimeMillis()), "sound"));
            }
        } else {
            if (persistFavorite) {
                viewModel.deleteFavorite(lastFavoriteId);
            }
        }
    }

    private void play(MediaModel md) {
        // Source priority: local path, then the MyVoices folder, then the RingtoneMaker folder,
        // then the remote URL. For a local sound, getUrl already holds the full path.
        String url = "http://media.example/sets/audio/" + md.getUrl();
        if (isLocalSound) {
            url = md.getUrl();
        } else if (isMyVoiceSound) {
            url = dir_path + "/Gravity/MyVoices/" + md.getUrl();

        } else if (isMyNameSound) {
            url = dir_path + "/Gravity/RingtoneMaker/" + md.getUrl();
        }
        // The previous player is cleared before the new sound starts, and the listener is attached
        // after playSound.
        MediaPlayerSingleton.getInstance().clearExoPlayer();
        MediaPlayerSingleton.getInstance().playSound(url, this);
        MediaPlayerSingleton.getInstance().addListener(exoPlayerListener);

    }

    /**
     * pause set to true means "currently playing": this call pauses and flips the flag. Otherwise
     * it resumes, or restarts when end is set.
     */
    private void pausePlay() {
        if (pause) {
            pausePlayer();
            // The tag on lastSoundView must be an Integer list position, or this cast throws.
            int recyclePosition = (int) lastSoundView.getTag();
            setBottomPlayStopImage(lastSoundView, false, recyclePosition);
            setBottomProgressButton(false);
            if (similarSoundsAdapter != null) {
                similarSoundsAdapter.resetLastPlayedIcon();
            }


        } else {
            // After playback has ended, resuming is not enough. The bar and time are reset and the
            // same sound is started from the beginning.
            if (end) {
                Log.e("?!?!??!?!?!?!??!?!?!", "end if: ");
                MediaPlayerSingleton.getInstance().clearExoPlayer();
                clearSoundBar();
                clearSoundTime();
                play(currentPlayerSound);
                end = false;
            } else {
                Log.e("?!?!??!?!?!?!??!?!?!", "end else: ");
                startPlayer();
            }
            playerPauseButton.setImageResource(getAttributeDrawable(this, R.attr.player_pause));

            int recyclePosition = (int) lastSoundView.getTag();
            setBottomPlayStopImage(lastSoundView, true, recyclePosition);
            setBottomProgressButton(true);
        }
        // The flag flips on every call, so consecutive clicks alternate between pause and play.
        pause = !pause;
    }

    private void setBottomPlayer() {
        setCategories();
        setVolumeChange();
        setSimilarSounds();
        setCutSounds();
        soundOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Muting only moves the bar to 0 and shows the muted icon. The volume change
                // itself comes from the bar's listener.
                volumeSeekBar.setProgress(0);
                soundOffButton.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.player_muted));
            }
        });

        soundOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                volumeSeekBar.setProgress(100);
            }
        });
        setSoundSeek();

        playerPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pausePlay();
            }
        });

        playerNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The outgoing sound's favorite choice is saved before the switch. Pending
                // bottom-player updates for it are dropped.
                updateFavorite();
                if (bottomPlayerHandler != null) {
                    bottomPlayerHandler.removeCallbacksAndMessages(null);
                }
                playNextSong();
                pausePlay();
            }
        });
        playerPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateFavorite();
                if (bottomPlayerHandler != null) {
                    bottomPlayerHandler.removeCallbacksAndMessages(null);
                }
                playPrevSong();
                pausePlay();
            }
        });
        setAsListener();
        setFavoriteButton();
        setLikeAndDislakeButtons();

        setMoreInformation();

        stopPlayBottomPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both handlers are cleared so no update for the old sound runs after the player
                // is cleared.
                MediaPlayerSingleton.getInstance().clearExoPlayer();
                if (bottomPlayerHandler != null) {
                    bottomPlayerHandler.removeCallbacksAndMessages(null);
                }
                if (handlerSeekSound != null) {
                    handlerSeekSound.removeCallbacksAndMessages(null);
                }
                // lastMedia must be non-null here.
                String url = "http://media.example/sets/audio/" + lastMedia.getUrl();
                // This branch order differs from play(): RingtoneMaker sounds are checked before
                // local ones.
                if (isMyNameSound) {
                    String urlName = dir_path + "/Gravity/RingtoneMaker/" + lastMedia.getUrl();
                    Log.e("urlLastTest123", "playSound10: " + urlName);
                    playSound(urlName, lastSound, lastSoundView, lastPlayerView, lastProgressView, lastStopImage, lastRecyclePosition, lastRecyclerView, lastMedia);
                } else if (!isLocalSound) {
                    Log.e("urlLastTest123", "playSound4: " + url);
                    playSound(url, lastSound, lastSoundView, lastPlayerView, lastProgressView, lastStopImage, lastRecyclePosition, lastRecyclerView, lastMedia);
                } else {
                    Log.e("urlLastTest123", "playSound5: " + lastUrl);
                    playSound(lastUrl, lastSound, lastSoundView, lastPlayerView, lastProgressView, lastStopImage, lastRecyclePosition, lastRecyclerView, lastMedia);
                }
                MediaPlayerSingleton.getInstance().isPlaying();
                Log.e("123456", "onClick: play 2 " + lastMedia.getUrl() + "  url:" + lastUrl);

            }
        });

        bottomPlayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MediaPlayerSingleton.getInstance().clearExoPlayer();

                if (handlerSeekSound != null) {
                    handlerSeekSound.removeCallbacksAndMessages(null);
                }
                String url = "http://media.example/sets/audio/" + lastMedia.getUrl();
                if (isMyNameSound) {
                    String urlName = dir_path + "/Gravity/RingtoneMaker/" + lastMedia.getUrl();
                    Log.e("urlLastTest123", "playSound10: " + urlName);
                    playSound(urlName, lastSound, lastSoundView, lastPlayerView, lastProgressView, lastStopImage, lastRecyclePosition, lastRecyclerView, lastMedia);
                } else if (!isLocalSound) {
                    Log.e("urlLastTest123", "playSound6: " + url);
                    playSound(url, lastSound, lastSoundView, lastPlayerView, lastProgressView, lastStopImage, lastRecyclePosition, lastRecyclerView, lastMedia);
                } else {
                    Log.e("urlLastTest123", "playSound7: " + lastUrl);
                    playSound(lastUrl, lastSound, lastSoundView, lastPlayerView, lastProgressView, lastStopImage, lastRecyclePosition, lastRecyclerView, lastMedia);
                }

                // Marking the sound as ended makes the next pausePlay restart it instead of
                // resuming.
                end = true;
            }
        });

    }

    private void setMoreInformation() {
        bottomPlayerMoreInformation.setOnClickListener(v -> {
            PopupMenu popupMenu = new PopupMenu(MainActivity.this, bottomPlayerMoreInformation);
            popupMenu.getMenuInflater().inflate(R.menu.sound_more_information_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(item -> {
                int i = item.getItemId();
                if (i == R.id.one) {
                    openReportContent();
                } else if (i == R.id.two) {
                    openDetailsContent();
                }
                return true;
            });
            popupMenu.show();
        });
    }

    private String getValueFromString(String value) {
        // An empty value is shown as " - ". value must not be null.
        return value.equals("") ? " - " : value;
    }


}
