package com.belnoro.ringtones;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.belnoro.ads.IAds;
import com.belnoro.ads.applovinmax.AppLovinMaxInterface;
import com.belnoro.ringtones.interfaces.AdsInterface;
import com.belnoro.ringtones.interfaces.BottomSheetBehaviorInterface;
import com.belnoro.ringtones.interfaces.FlurryInterface;
import com.belnoro.ringtones.interfaces.LockNavigationDrawerInterface;
import com.belnoro.ringtones.interfaces.MyKeyEventListener;
import com.belnoro.ringtones.interfaces.SearchInterface;
import com.belnoro.ringtones.interfaces.SetRingtoneInterface;
import com.belnoro.ringtones.interfaces.UploadInterface;
import com.belnoro.ringtones.network.Api;
import com.belnoro.ringtones.network.MediaModel;
import com.belnoro.ringtones.network.RetrofitBuilder;
import com.belnoro.ringtones.ui.home.RingtonesViewModel;
import com.belnoro.selling.ISelling;
import com.ixralio.ringtonemaker.Activities.RingdroidEditActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Single host activity for the navigation graph, the bottom player sheet and the drawer. Fragments
 * reach it through the callback interfaces it implements to download sounds, set ringtones, change
 * player lists and go back.
 */
public class MainActivity extends AppCompatActivity implements BottomSheetBehaviorInterface, UploadInterface, AdsInterface
        , FlurryInterface, SetRingtoneInterface, SearchInterface,
        LockNavigationDrawerInterface, NavigationView.OnNavigationItemSelectedListener, IAds, ISelling, AppLovinMaxInterface {

    private DrawerLayout drawer;
    private BottomSheetBehavior sheetBehavior;
    private NavController navController;
    private HorizontalScrollView tab_bar_scroll_view;
    private LinearLayout bottom_sheet;
    private boolean showPremiumDialog = false;
    private String selectContactRingtone = "";
    private long currentSoundId;
    private ImageView bottomPlayerMoreInformation;
    private int currentTabSelected = -1;
    private List<MediaModel> localSounds;
    private List<MediaModel> myVoiceSounds;
    private List<MediaModel> myNameSounds;
    boolean isLocalSound=false;
    boolean isMyVoiceSound=false;
    boolean isMyNameSound=false;
    private MediaModel currentPlayerSound;
    private RingtonesViewModel viewModel;
    private SeekBar volumeSeekBar;


    private EditText searchText;
    private ProgressDialog downloadingDialog;

    /**
     * Downloads a sound and then either opens it in the editor (type "cut") or applies it
     * according to soundPosition: 0 ringtone, 1 contact, 2 notification, 3 alarm. Any other
     * position only saves the file.
     */
    public void download(String url, String type,int soundPosition,int downloadCount) {
        /**
         * This dialog is visible in all downloads
         */
        if (downloadCount>1){
            return;
        }

        // Below API 33 the read-storage grant is required. From API 33 on, the check is replaced
        // by 0, which equals PERMISSION_GRANTED, so it always passes.
        if (( Build.VERSION.SDK_INT<Build.VERSION_CODES.TIRAMISU
                ?
                ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE):0)
                != PackageManager.PERMISSION_GRANTED) {
            Log.e("!123!", "download: cancel");
            // Closes a dialog left open by an earlier download, since this path returns before a
            // new one is created.
            if (downloadingDialog!=null){
                downloadingDialog.dismiss();
            }

            return;
        }
        Log.e("downloadInfo123", " 1");

        downloadingDialog = new ProgressDialog(this);
        downloadingDialog.setMessage(getResources().getString(R.string.downloading_sound));
        downloadingDialog.setTitle("");
        // The dialog cannot be dismissed by back or an outside touch. This button is the only way
        // to abort, and it cancels the stored call.
        downloadingDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (downloadCall!=null){
                    downloadCall.cancel();
                }

                dialog.dismiss();
            }
        });
        Log.e("downloadInfo123", " 2");

        downloadingDialog.setCancelable(false);
        downloadingDialog.setCanceledOnTouchOutside(false);
        downloadingDialog.show();

        Api api = RetrofitBuilder.getInstance().getApi();
        Log.e("!!!!!", "download: url: "+url);
        // Kept in a field so the cancel button can reach the call in flight.
        this.downloadCall= api.download(url);
        downloadCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The parent of this folder is dir_path, which must be set before any
                    // download, because both the folder and the target file are built from it.
                    String folderPath = dir_path + "/" + "Gravity";
                    File future_studio = new File(dir_path, "Gravity");

                    if (!future_studio.exists()) {
                        future_studio.mkdirs();
                    }
                    Log.e("downloadInfo123", " 3");

                    // The name comes from currentPlayerSound when the response arrives, not when
                    // the request was made.
                    String soundFileName = soundFileName(currentPlayerSound);

                    if (type.equals("cut")) {

                        File soundFile = new File(folderPath, soundFileName);
                        // The whole body is read into memory and written in one call.
                        new FileOutputStream(soundFile).write(response.body().bytes());
                        downloadingDialog.dismiss();
                        Intent intent = new Intent(MainActivity.this, RingdroidEditActivity.class);
                        intent.putExtra("FILE_PATH", soundFile.getAbsolutePath());
                        intent.putExtra("FILE_NAME", soundFile.getName());
                        startActivity(intent);

                    }
                    else {
                        File soundFile = new File(folderPath, soundFileName);
                        new FileOutputStream(soundFile).write(response.body().bytes());

                        switch (soundPosition) {
                            case 0:
                                setAsRingtone(soundFileName, RingtoneManager.TYPE_RINGTONE);
                                break;
                            case 1:
                                // Name and id are held in fields because the contact picker
                                // answers later, under RINGTONE_CONTACT, and needs them then.
                                selectContactRingtone = soundFileName;
                                currentSoundId = currentPlayerSound.getId();
                                setAsContactRingtone();
                                break;
                            case 2:
                                setAsRingtone(soundFileName, RingtoneManager.TYPE_NOTIFICATION);
                                break;
                            case 3:
                                setAsRingtone(soundFileName, RingtoneManager.TYPE_ALARM);
                                break;
                        }

                    }
                } catch (Exception e) {
                    downloadingDialog.dismiss();
                    Log.e("!!!!!!!", "error save file 1:" + e);
                    Log.e("downloadInfo123", " error");

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("!!!!!!!", "error save file 2:");
                Log.e("downloadInfo123", " error fail");

                downloadingDialog.dismiss();
            }
        });

    }

    String dir_path = null;
    Call<ResponseBody> downloadCall;

    /**
     * Drops all whitespace, keeps only the last path segment and appends ".mp3". For example, "My
     * Song/Beat 1" becomes "MySong/Beat1", then "Beat1", then "Beat1.mp3". The result therefore
     * never points outside the download folder.
     */
    private static String soundFileName(MediaModel sound) {
        return new File(sound.getFile_name().replaceAll("\\s+", "")).getName() + ".mp3";
    }


    private void insertContact() {
        if ((checkSelfPermission(Manifest.permission.WRITE_CONTACTS))
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] { Manifest.permission.WRITE_CONTACTS}, 123);
        }

    }

    /**
     * Request code for the ringtone contact picker. The local-sound picker uses 20 so the two
     * results can be told apart.
     */
    private int RINGTONE_CONTACT = 15;


    private void setAsContactRingtoneForLocalSound(Uri path) {
        if ((checkSelfPermission(Manifest.permission.WRITE_CONTACTS))
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 123 is shared by every contact permission request in this class.
            requestPermissions(new String[] { Manifest.permission.WRITE_CONTACTS }, 123);
        } else {
            // Do the contact function.
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 20);

        }

    }


    private void setAsContactRingtone(){

        if ((checkSelfPermission(Manifest.permission.WRITE_CONTACTS))
                != PackageManager.PERMISSION_GRANTED) {
            // If write access is missing, read access is requested in the same prompt. The picker
            // is not opened, so the user has to trigger the action again after granting.
            requestPermissions(new String[] { Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.READ_CONTACTS }, 123);
        } else {
            // Do the contact function.
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, RINGTONE_CONTACT);

        }



        // Runs on both branches, so the download dialog closes whether the picker opened or a
        // permission prompt did.
        if (downloadingDialog != null) {
            downloadingDialog.dismiss();
        }
    }

    /**
     * Copies dir_path/Gravity/name into dir_path/<package>/Ringtones, Notifications or Alarms,
     * registers the copy with MediaStore and makes it the default for ringtoneType. Only those
     * three types are passed in by download.
     */
    private void setAsRingtone(String name, int ringtoneType) {


        String path = dir_path + "/" + "Gravity" + "/" + name;
        File source_file = new File(path);
        File future_studio = null;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                future_studio = new File(dir_path + "/" + getPackageName(), "Ringtones");
                if (!future_studio.exists()) {
                    future_studio.mkdirs();
                }
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                future_studio = new File(dir_path + "/" + getPackageName(), "Notifications");
                if (!future_studio.exists()) {
                    future_studio.mkdirs();
                }
                break;

            case RingtoneManager.TYPE_ALARM:
                future_studio = new File(dir_path + "/" + getPackageName(), "Alarms");
                if (!future_studio.exists()) {
                    future_studio.mkdirs();
                }
                break;


        }
        File future_studio_iconFile = new File(future_studio, source_file.getName());
        try {
            OutputStream out = new FileOutputStream(future_studio_iconFile);
            InputStream in = new FileInputStream(source_file);
            copyFile(in, out);
            in.close();

            // write the output file (You have now copied the file)
            out.flush();
            out.close();

        } catch (FileNotFoundException fileNotFound) {
            fileNotFound.printStackTrace();

        } catch (IOException ioe) {
            ioe.printStackTrace();

        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(future_studio_iconFile.getAbsolutePath());
            String songName = future_studio_iconFile.getName();
            String mSongDuration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String mArtistName = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, future_studio_iconFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, songName);
            values.put(MediaStore.MediaColumns.SIZE, future_studio_iconFile.length());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.AudioColumns.ARTIST, mArtistName);
            values.put(MediaStore.Audio.AudioColumns.DURATION, mSongDuration);
            // All four flags are set whatever ringtoneType is, so the file shows up in every
            // system sound picker.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);

            Uri uri = MediaStore.Audio.Media.getContentUriForPath(future_studio_iconFile.getAbsolutePath());
            // Removes any earlier row for the same path first, so setting the same sound again
            // does not leave duplicate entries.
            getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{future_studio_iconFile.getAbsolutePath()});
            Uri newUri = getContentResolver().insert(uri, values);
            RingtoneManager.setActualDefaultRingtoneUri(this, ringtoneType, newUri);
        } else {
            // From API 29 on, the file path column is not written. A new row is inserted and the
            // bytes are streamed through the content resolver instead.
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, future_studio_iconFile.getName());
            values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, future_studio_iconFile.getName());
            values.put(MediaStore.MediaColumns.TITLE, future_studio_iconFile.getName());
            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                Uri newUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

                try (OutputStream mOutputStream = getContentResolver().openOutputStream(newUri)) {
                    File file = new File(future_studio_iconFile.getAbsolutePath()); //your file object
                    // Reads the whole file into one array sized from its length, so the file must
                    // fit in memory and in an int.
                    int size = (int) file.length();
                    byte[] bytes = new byte[size];
                    try {
                        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
                        buf.read(bytes, 0, bytes.length);
                        buf.close();

                        mOutputStream.write(bytes);
                        mOutputStream.close();
                        mOutputStream.flush();
                    } catch (IOException e) {
                        Log.e("setingsEror123", "setRingtone: error: "+e);
                        // On failure the method returns before the default is set, so no success
                        // message appears and the dialog stays open.
                        return;
                    }
                }catch (Exception e){
                    return;
                }
                RingtoneManager.setActualDefaultRingtoneUri(this, ringtoneType, newUri);
            }
        }

        String message = "";
        // Reports the action to the view model under a per-type key before showing the matching
        // message.
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                viewModel.update("" + currentPlayerSound.getId(), "set_ringtone", "1");

                message = getResources().getString(R.string.ringtone_has_been_set) + " ";
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                viewModel.update("" + currentPlayerSound.getId(), "set_sms", "1");

                message = getResources().getString(R.string.notification_has_been_set) + " ";
                break;
            case RingtoneManager.TYPE_ALARM:
                viewModel.update("" + currentPlayerSound.getId(), "set_alarm", "1");

                message = getResources().getString(R.string.alarm_added_in_list);
                break;
        }

        if (downloadingDialog != null) {
            downloadingDialog.dismiss();
        }
        showMessage(message, true);


    }

    /**
     * Returns null when the URL has no extension or the extension is not in the platform map.
     */
    public static String getMIMEType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }


    /**
     * Uses a 1 MiB buffer and writes only the bytes actually read. Both streams stay open, and the
     * caller closes them.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Matches the code used by requestPermission. Contact requests use 123 and are not handled
        // here.
        final int REQUEST_CODE_BASE = 1001;
        if (requestCode == REQUEST_CODE_BASE) {
            if (grantResults != null && grantResults.length > 0) {
                int granted = grantResults[0];
            }
        }
    }


    private void requestPermission() {
        final int REQUEST_CODE_BASE = 1001;
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_CODE_BASE);
    }


    @Override
    public void setSelectedSound(String name, long id) {
        selectContactRingtone = name;
        currentSoundId = id;
    }
    @Override
    public void setLoacalSoundsFlag(boolean isSet) {
        isLocalSound=isSet;
        // Clearing the local flag puts the general similar-sounds list back.
        if (!isSet){
            setSimilarSounds();
        }
    }

    @Override
    public void setLoacalSoundsData(List<MediaModel> data,boolean isSet) {
        if (isSet){
            this.localSounds=data;
            setLocalSimilarSounds();

        }else {
            setSimilarSounds();

        }

    }

    @Override
    public void setMyVoiceSoundsFlag(boolean isSet) {
        isMyVoiceSound=isSet;
        // The more-information button is hidden while voice sounds are shown and restored
        // otherwise.
        if (isSet){
            bottomPlayerMoreInformation.setVisibility(View.INVISIBLE);
        }else {
            bottomPlayerMoreInformation.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public void setMyVoiceSoundsData(List<MediaModel> data,boolean isSet) {

        if (isSet){
            this.myVoiceSounds =data;
            setMyVoiceSimilarSounds();
            bottomPlayerMoreInformation.setVisibility(View.INVISIBLE);
            setBottomSheetBaner();

        }else {
          setSimilarSounds();
            bottomPlayerMoreInformation.setVisibility(View.VISIBLE);
            clearBottomSheetBaner();
        }
    }

    @Override
    public void setMyNameSoundsFlag(boolean isSet) {
        isMyNameSound=isSet;
        if (isSet){
            bottomPlayerMoreInformation.setVisibility(View.INVISIBLE);
            setBottomSheetBaner();

        }else {
            bottomPlayerMoreInformation.setVisibility(View.VISIBLE);
            clearBottomSheetBaner();

        }
    }

    @Override
    public void setMyNameSoundsData(List<MediaModel> data, boolean isSet) {
        if (isSet){
            this.myNameSounds =data;
            setMyVoiceSimilarSounds();
            bottomPlayerMoreInformation.setVisibility(View.INVISIBLE);
        }else {
            setSimilarSounds();
            bottomPlayerMoreInformation.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Every other menu item id is passed straight to navigate, so item ids must match
        // destination or action ids in the graph.
        if (id == R.id.nav_share_app) {
            share();
        } else {
            Navigation.findNavController(this, R.id.nav_host_fragment).navigate(id);
        }
        drawer.closeDrawer(GravityCompat.START);
        // Returning false leaves the tapped item unhighlighted in the drawer.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        FragmentManager fm = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getChildFragmentManager();
        // A current fragment that implements MyKeyEventListener takes every key, including back
        // and volume, before the handling below.
        Fragment currentFragment = (Fragment) fm.getFragments().get(0);
        if (currentFragment != null) {
            if (currentFragment instanceof MyKeyEventListener) {
                ((MyKeyEventListener) currentFragment).onKeyDown(keyCode, event);
                return true;
            }
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            Log.e("!@#!@#", "onKeyDown: fragment down");
            // Each volume key moves the in-app seek bar by 10. SeekBar clamps the value to its own
            // range.
            volumeSeekBar.setProgress(volumeSeekBar.getProgress() - 10);

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            Log.e("!@#!@#", "onKeyDown: fragment up");
            volumeSeekBar.setProgress(volumeSeekBar.getProgress() + 10);

        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        // Every key is reported as consumed, so the system never handles volume changes or back
        // for this activity.
        return true;
    }
    @Override
    public void back() {
        Log.e("backTest12345", "back: 1");
        NavDestination mCurrentDest = navController.getCurrentDestination();
        int currentDestId = mCurrentDest.getId();
        // Order matters here. An expanded player is collapsed first, before any navigation
        // happens.
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        } else if (currentDestId == R.id.nav_home ||
                currentDestId == R.id.nav_login || currentDestId == R.id.nav_first_screen) {
            // Top-level screens ask to exit instead of popping the back stack.
            custom_exit(null);

        } else if (currentDestId == R.id.nav_ringtones ||
                currentDestId == R.id.nav_wallpapers || currentDestId == R.id.nav_my_sounds ||
                currentDestId == R.id.nav_tools
        ) {
            // Tab screens always return to home and reset the tab bar to its first tab and left
            // edge.
            navController.navigate(R.id.action_nav_to_home);
            setFragmentPositionSign(R.id.action_nav_to_home);
            currentTabSelected = 0;
            tab_bar_scroll_view.smoothScrollTo(0, 0);

        } else if (currentDestId == R.id.nav_premium_upgrade) {
            Log.e("backTest12345", "back: ");
            // Leaving the premium screen brings the player sheet back, tears down the player and
            // clears the premium-dialog flag before the default back action runs.
            bottom_sheet.setVisibility(View.VISIBLE);
            deletePlayer();
            showPremiumDialog = false;
            onBackPressed();
        } else {
            navController.popBackStack();
        }
    }

    private void closeApp() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Close app");

        alertDialogBuilder.setMessage("Are you sure you want to close this app?").setCancelable(false)
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Finishes every activity in the task, then ends the process.
                        finishAffinity();
                        System.exit(0);
                    }
                }).setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    @Override
    public void setSearchListener() {
        // The text is cleared before setSearch, so the search runs with an empty query.
        searchText.setText("");
        setSearch();
        searchText.clearFocus();

    }


}
