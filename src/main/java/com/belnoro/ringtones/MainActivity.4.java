package com.belnoro.ringtones;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.navigation.NavController;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.belnoro.ads.IAds;
import com.belnoro.ads.applovinmax.AppLovinMaxInterface;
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
import com.belnoro.ringtones.utils.MediaPlayerSingleton;
import com.belnoro.selling.ISelling;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity hosting the bottom-sheet player and the flows that set a sound as a contact's ringtone.
 * Playback goes through the shared MediaPlayerSingleton.
 */
public class MainActivity extends AppCompatActivity implements
        BottomSheetBehaviorInterface, UploadInterface,
        AdsInterface, FlurryInterface, SetRingtoneInterface,
        SearchInterface, LockNavigationDrawerInterface,
        NavigationView.OnNavigationItemSelectedListener, IAds, ISelling, AppLovinMaxInterface {

    String dir_path = null;
    private int currentSimilarSongPosition = 0;
    private NavController navController;
    private ImageView soundOffButton;
    private ImageView lastSoundView;
    private BottomSheetBehavior sheetBehavior;
    private ImageView playerLikeButton, playerPauseButton;
    private ImageView favoriteBottomHideImage;
    private TextView likeCount, dislikeCount, bottomPlayerTitle, bottomPlayerHideTitle;
    private TextView soundNameText;
    private SeekBar soundSeekBar;
    private SeekBar volumeSeekBar;
    private boolean end = false;
    private boolean pause = true;
    private boolean seek = false;
    private LiveData<List<MediaModel>> similarSoundsData;
    private Handler handlerSeekSound;
    private FloatingActionButton uploadButton;
    private StateData stateData;
    private boolean isFavorite;
    private boolean persistFavorite;
    private long lastFavoriteId;
    private Uri localContactSoundUri;
    private String selectContactRingtone = "";
    private AudioManager audioManager;

    private MediaModel currentPlayerSound;
    private List<MediaModel> localSounds;
    private List<MediaModel> myNameSounds;
    private List<MediaModel> myVoiceSounds;
    private MediaModel lastMedia;
    boolean isLocalSound = false;
    boolean isMyVoiceSound = false;
    boolean isMyNameSound = false;

    /**
     * Steps back one track in the list chosen by the flags, checked in order: voice, name, remote
     * (similarSoundsData), then local. All lists share currentSimilarSongPosition, and it is
     * clamped at 0, so pressing "previous" on the first item replays it.
     */
    private void playPrevSong() {
        if (isMyVoiceSound) {
            --currentSimilarSongPosition;
            if (currentSimilarSongPosition < 0) {
                currentSimilarSongPosition++;
            }
            currentPlayerSound = myVoiceSounds.get(currentSimilarSongPosition);
            resetPlayer();
            // resetPlayer leaves pause=true. It is overridden here so the play icon is shown and
            // the next tap starts the new track.
            pause = false;
            end = true;
            playerPauseButton.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.player_play));
            refreshSoundInformation();
            lastMedia = currentPlayerSound;
        } else if (isMyNameSound) {
            --currentSimilarSongPosition;
            if (currentSimilarSongPosition < 0) {
                currentSimilarSongPosition++;
            }
            currentPlayerSound = myNameSounds.get(currentSimilarSongPosition);
            resetPlayer();
            pause = false;
            end = true;
            playerPauseButton.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.player_play));
            refreshSoundInformation();
            lastMedia = currentPlayerSound;
        } else if (!isLocalSound) {
            --currentSimilarSongPosition;
            if (currentSimilarSongPosition < 0) {
                currentSimilarSongPosition++;
            }
            // A remote entry whose media type is "pa" (any case) is not played. The premium dialog
            // opens, the player is cleared and collapsed, and the method returns with the index
            // already stepped back. currentPlayerSound keeps the old track.
            if (similarSoundsData.getValue().size() > currentSimilarSongPosition &&
                    similarSoundsData.getValue().get(currentSimilarSongPosition).getMedia_type().toLowerCase().equals("pa")) {
                openPremiumDialog(similarSoundsData.getValue().get(currentSimilarSongPosition), lastSoundView);
                hideBottomPlayer();
                clearPlayer();
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                return;
            }
            if (similarSoundsData.getValue().size() > currentSimilarSongPosition) {
                currentPlayerSound = similarSoundsData.getValue().get(currentSimilarSongPosition);
            } else {
                currentPlayerSound = similarSoundsData.getValue().get(similarSoundsData.getValue().size() - 1);
            }
            resetPlayer();
            pause = false;
            end = true;
            playerPauseButton.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.player_play));
            refreshSoundInformation();
            lastMedia = currentPlayerSound;
        } else {
            --currentSimilarSongPosition;
            if (currentSimilarSongPosition < 0) {
                currentSimilarSongPosition++;
            }
            currentPlayerSound = localSounds.get(currentSimilarSongPosition);
            resetPlayer();
            pause = false;
            end = true;
            playerPauseButton.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.player_play));
            refreshSoundInformation();
            lastMedia = currentPlayerSound;
        }
    }

    /**
     * Copies the current sound's name and like/dislike counts into all three player views. It then
     * reads the favorite state once.
     */
    private void refreshSoundInformation() {
        soundNameText.setText(currentPlayerSound.getFile_name());
        bottomPlayerTitle.setText(currentPlayerSound.getFile_name());
        bottomPlayerHideTitle.setText(currentPlayerSound.getFile_name());
        likeCount.setText("" + currentPlayerSound.getLiked());
        dislikeCount.setText("" + currentPlayerSound.getDisliked());
        LiveData<Favorite> favoriteLiveData = getFavorite(currentPlayerSound.getId());
        favoriteLiveData.observe(MainActivity.this, new Observer<Favorite>() {
            @Override
            public void onChanged(Favorite favorite) {
                if (favorite != null) {
                    playerLikeButton.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.fill_like));
                    favoriteBottomHideImage.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.fill_like));
                    isFavorite = true;
                    persistFavorite = true;
                    lastFavoriteId = favorite.getId();
                } else {
                    playerLikeButton.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.like));
                    favoriteBottomHideImage.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.like));
                    isFavorite = false;
                    persistFavorite = false;
                }
                // The observer removes itself after the first callback, so it acts as a one-shot
                // lookup. Later changes to the favorite row do not update the buttons.
                // lastFavoriteId is only overwritten when a favorite exists.
                favoriteLiveData.removeObservers(MainActivity.this);
            }
        });
    }

    /**
     * Clears the shared player and drops every pending handler callback (the null token matches
     * all of them). This stops the seek-bar updater from touching the new track. It also leaves
     * the bar and time at zero.
     */
    private void resetPlayer() {
        MediaPlayerSingleton.getInstance().clearExoPlayer();
        if (handlerSeekSound != null) {
            // seek is reset too, so a later programmatic progress change cannot be taken for a
            // user drag.
            handlerSeekSound.removeCallbacksAndMessages(null);
        }
        seek = false;
        pause = true;
        end = true;
        playerPauseButton.setImageResource(getAttributeDrawable(this, R.attr.player_pause));
        clearSoundBar();
        clearSoundTime();
    }

    private void startPlayer() {
        if (MediaPlayerSingleton.getInstance() != null && MediaPlayerSingleton.getInstance().getPlayer() != null) {
            MediaPlayerSingleton.getInstance().getPlayer().setPlayWhenReady(true);
            MediaPlayerSingleton.getInstance().getPlayer().getPlaybackState();
        }
    }

    private void pausePlayer() {
        if (MediaPlayerSingleton.getInstance() != null && MediaPlayerSingleton.getInstance().getPlayer() != null) {
            MediaPlayerSingleton.getInstance().getPlayer().setPlayWhenReady(false);
            MediaPlayerSingleton.getInstance().getPlayer().getPlaybackState();
            playerPauseButton.setImageResource(getAttributeDrawable(this, R.attr.player_play));
        }
    }

    /**
     * Request code 15 copies the selected downloaded sound and assigns it to the picked contact.
     * Request code 20 assigns the already known localContactSoundUri.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {

        super.onActivityResult(reqCode, resultCode, data);
        switch (reqCode) {
            // copy the selected sound and assign it to the picked contact
            case 15:
                if (resultCode == Activity.RESULT_OK) {

                    File mediaStorageDir;

                    // From Android R, the copy goes under the public Ringtones directory. Below R,
                    // it goes under the storage root, in "<package>/RingtoneContact" in both
                    // cases.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                        mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
                    } else {
                        mediaStorageDir = Environment.getExternalStorageDirectory();
                    }

                    File folder = new File(mediaStorageDir.getAbsolutePath() + "/" + getPackageName() + "/" + "RingtoneContact");

                    if (!folder.exists()) {
                        folder.mkdirs();
                    }

                    try {

                        // The source is dir_path + "/Gravity/" + selectContactRingtone. The copy
                        // keeps the source file name.
                        String source = dir_path + "/Gravity/" + selectContactRingtone;
                        File sourceFile = new File(source);
                        File destFile = new File(folder, sourceFile.getName());


                        OutputStream myOutput = null;
                        InputStream myInput = null;
                        try {

                            myOutput = new FileOutputStream(destFile);
                            myInput = new FileInputStream(sourceFile);

                            copyFile(myInput, myOutput);
                            myInput.close();
                            myOutput.flush();
                            myOutput.close();
                        } catch (FileNotFoundException ex) {
                            ex.printStackTrace();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }


                        Uri contactData = data.getData();

                        // The last segment of the picked contact URI is later written as
                        // RAW_CONTACT_ID.
                        String id = contactData.getLastPathSegment();
                        Uri ringtone;

                        // Below Q, the media row is described by file path (DATA) plus metadata
                        // read from the copied file.
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            mediaMetadataRetriever.setDataSource(destFile.getAbsolutePath());

                            String StringTitle = destFile.getName();
                            String StringD = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            String StringA = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                            ContentValues newValues = new ContentValues();

                            newValues.put(MediaStore.MediaColumns.DATA, source);
                            newValues.put(MediaStore.MediaColumns.TITLE, StringTitle);
                            newValues.put(MediaStore.MediaColumns.SIZE, destFile.length());
                            newValues.put(MediaStore.MediaColumns.MIME_TYPE, getMIMEType(source));
                            newValues.put(MediaStore.Audio.Media.ARTIST, StringA);
                            newValues.put(MediaStore.Audio.Media.ARTIST_ID, source);
                            newValues.put(MediaStore.Audio.Media.DURATION, StringD);
                            newValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                            newValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                            newValues.put(MediaStore.Audio.Media.IS_ALARM, true);
                            newValues.put(MediaStore.Audio.Media.IS_MUSIC, true);

                            Uri uri = MediaStore.Audio.Media.getContentUriForPath(destFile.getAbsolutePath());

                            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                                // Any existing row whose DATA equals the source path is deleted
                                // first, so repeated assignments do not pile up rows for that
                                // path.
                                getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{source});
                            }

                            ringtone = getContentResolver().insert(uri, newValues);
                        } else {
                            // On Q and later, no path is stored. A new row is inserted into
                            // external audio, and the file's bytes are streamed into it.
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, destFile.getName());
                            contentValues.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, destFile.getName());
                            contentValues.put(MediaStore.MediaColumns.TITLE, destFile.getName());
                            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, getMIMEType(source));
                            contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                            contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                            contentValues.put(MediaStore.Audio.Media.IS_ALARM, true);
                            contentValues.put(MediaStore.Audio.Media.IS_MUSIC, true);

                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                                ringtone = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
                            } else {
                                ringtone = null;
                            }

                            // write the copied file's bytes into the new media entry
                            try (OutputStream outputStream = getContentResolver().openOutputStream(ringtone)) {
                                // The buffer is sized to the file length cast to int. The file is
                                // read with a single read call before writing.
                                int size = (int) destFile.length();
                                byte[] bytes = new byte[size];
                                try {
                                    BufferedInputStream bis = null;
                                    bis = new BufferedInputStream(new FileInputStream(destFile));
                                    bis.read(bytes, 0, bytes.length);
                                    bis.close();

                                    outputStream.write(bytes);
                                    outputStream.close();
                                    outputStream.flush();
                                } catch (IOException e) {
                                    Log.e("setingsEror123", "setRingtone: error: " + e);
                                    return;
                                }
                            } catch (Exception e) {
                                // If the stream cannot be opened (for example, the insert returned
                                // null), the method returns without showing any message.
                                return;
                            }
                        }
                        try {
                            // Only the first cursor row is used. The update targets the contact
                            // URI built from its _ID.
                            Cursor cursor = managedQuery(contactData, new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER}, null, null, null);
                            if (cursor.moveToFirst()) {
                                String albumName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                                String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                                Uri myUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
                                ContentValues values = new ContentValues();
                                values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
                                // If ringtone is null, toString throws, and the outer catch shows
                                // the "not set" message.
                                values.put(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE, ringtone.toString());

                                getContentResolver().update(myUri, values, null, null);
                                showMessage(getResources().getString(R.string.contact_ringtone_has_been_set) + " ", true);
                            } else {
                                showMessage(getResources().getString(R.string.contact_ringtone_m) + " " + getResources().getString(R.string.not_set), false);
                            }
                        } catch (Exception e) {
                            showMessage(getResources().getString(R.string.contact_ringtone_m) + " " + getResources().getString(R.string.not_set), false);
                        }

                    } catch (Exception e) {
                        showMessage(getResources().getString(R.string.contact_ringtone_m) + " " + getResources().getString(R.string.not_set), false);
                    }
                }
                break;

            // contact picked: assign the stored sound uri as its ringtone
            case 20:
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    String id = contactData.getLastPathSegment();
                    try {
                        Cursor cursor = managedQuery(contactData, new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER}, null, null, null);
                        // localContactSoundUri must be set before the picker is launched. If it is
                        // null, toString throws and the "not set" message is shown.
                        Uri uri = this.localContactSoundUri;
                        if (cursor.moveToFirst()) {
                            String albumName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                            String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                            Uri myUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
                            ContentValues values = new ContentValues();
                            values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
                            values.put(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE, uri.toString());

                            getContentResolver().update(myUri, values, null, null);
                            showMessage(getResources().getString(R.string.contact_ringtone_has_been_set) + " ", true);
                        } else {
                            showMessage(getResources().getString(R.string.contact_ringtone_m) + " " + getResources().getString(R.string.not_set), false);
                        }
                    } catch (Exception e) {
                        showMessage(getResources().getString(R.string.contact_ringtone_m) + " " + getResources().getString(R.string.not_set), false);
                    }

                }
                break;
        }
    }

    /**
     * Shows msg in a dialog that closes itself after 2000 ms. An interstitial follows only when
     * show is true, and it is posted back to the UI thread.
     */
    private void showMessage(String msg, boolean show) {
        final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).
                setMessage(msg).create();
        dialog.show();
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            public void run() {
                dialog.dismiss(); // when the task active then close the dialog
                if (show) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showInterstitial();
                        }
                    });
                }
                // Cancelling the one-shot Timer ends its background thread. Each call creates its
                // own timer.
                t.cancel(); // also stop the timer thread
            }
        }, 2000);
    }

    private void clearSoundBar() {
        soundSeekBar.setProgress(0);
    }

    /**
     * User drags map bar progress 0–100 onto the track duration. Example: progress 50 on a 30000
     * ms track seeks to 15000 ms.
     */
    private void setSoundSeek() {
        soundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seeking happens only while seek is true, between start and stop of a touch.
                // Programmatic setProgress calls, such as clearSoundBar, therefore never move the
                // player.
                if (seek && MediaPlayerSingleton.getInstance().getPlayer() != null) {
                    long newPosition = (progress * MediaPlayerSingleton.getInstance().getPlayer().getDuration()) / 100;
                    MediaPlayerSingleton.getInstance().getPlayer().seekTo(newPosition);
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

    private void setVolumeChange() {
        // The initial progress is set before the listener is attached, so this line does not write
        // the stream volume.
        volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < 1) {
            soundOffButton.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.player_muted));
        } else {
            soundOffButton.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.sound_of));
        }

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Bar progress is divided by 5 to get the music stream volume. For example,
                // progress 37 gives volume 7. Any progress below 5 gives volume 0 and shows the
                // muted icon.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress / 5, 0);
                Log.e("123!!!", "onProgressChanged: " + progress + "   : " + (progress / 5));
                if ((progress / 5) < 1) {
                    soundOffButton.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.player_muted));
                } else {
                    soundOffButton.setImageResource(getAttributeDrawable(MainActivity.this, R.attr.sound_of));
                }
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
     * Opening the upload screen requires a logged-in user. Otherwise the login flow starts with
     * the "upload" tag.
     */
    private void setUploadButton() {
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stateData.isLogin()) {
                    navController.navigate(R.id.action_nav_upload);
                } else {
                    showLogin("upload");
                }
            }
        });
    }

}
