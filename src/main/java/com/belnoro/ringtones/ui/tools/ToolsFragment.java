/*
 * Builds the tools screen, whose four tiles open a voice changer, sound cutter, music maker and
 * ringtone maker, either by NavController navigation or by starting another activity. Below API 33
 * the storage-dependent tiles first request WRITE_EXTERNAL_STORAGE; a tile that could not open is
 * kept in pendingPermissionTool and clicked again from onRequestPermissionsResult once access is
 * granted. Launching a tool sets showAd, which the next onResume consumes once. The click handlers
 * rely on initializeFragment having filled the view fields first, and onDestroy stops the
 * permission polling and releases the audio player. Static helpers walk external storage to
 * collect the names of folders holding mp3 files.
 */
package com.belnoro.ringtones.ui.tools;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.dranorex.boomjunkie.BoomJunkie;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.utils.BaseFragment;
import com.ixralio.ringtonemaker.Activities.RingdroidSelectActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ToolsFragment extends BaseFragment {

    private NavController navController;

    /**
     * Shared static list filled by listFoldersAndFilesFromSDCard; it must be assigned before that
     * method runs, as testLoad does.
     */
    static ArrayList<String> folders;

    private LinearLayout topNavigation;
    private LinearLayout column2;

    private FrameLayout voiceChanger;
    private FrameLayout soundCutter;
    private FrameLayout musicMaker;
    private FrameLayout ringtoneMaker;

    /**
     * Created on a sound-cutter click for polling; onDestroy drops every callback still queued on
     * it.
     */
    Handler handler;

    /**
     * Set when a tool is launched so that returning to this screen shows the interstitial;
     * onResume clears it after one use.
     */
    boolean showAd = false;

    /**
     * Request code matched in onRequestPermissionsResult to recognise the storage request made by
     * requestPermission.
     */
    private static final int REQUEST_WRITE_PERMISSION = 1001;

    /**
     * Tile whose click was blocked by a missing storage permission; it is cleared and replayed
     * when the permission result arrives.
     */
    private View pendingPermissionTool;

    /**
     * Current preview player from loadAudio, kept so that it can be released when replaced or when
     * the fragment is destroyed.
     */
    private MediaPlayer voicePlayer;

    /**
     * Status bar, toolbar and upload button belong to the activity, so the tools colours and
     * action bar are applied again each time this screen comes back into view.
     */
    @Override
    public void onResume() {
        super.onResume();
        MainActivity.setStatusBarColor(getActivity(), MainActivity.getAttributeColor(getContext(), R.attr.toolsColor));
        MainActivity.setToolbarElementsColor(getActivity(), MainActivity.getAttributeColor(getContext(), R.attr.toolbarElementsColor));
        setUploadButtonColor(MainActivity.getAttributeColor(getContext(), R.attr.upload_button_tools_color));
        showUploadButton();
        setActionBar();

        if (showAd) {
            showInterstitialWithTimeout();
            showAd = false;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tools, container, false);

        // Must run first: every listener and helper below reads the fields it assigns.
        initializeFragment(view);
        setTopNavigation();
        setTopNavSelectedPosition(R.id.action_nav_to_tools);

        TextView musicMakerTitle = view.findViewById(R.id.music_maker_title);
        // Lower-cases the title and then upper-cases only its first character, so "MUSIC MAKER"
        // becomes "Music maker"; the string must not be empty, since charAt(0) is read.
        String musicMakerTitleStr = getResources().getString(R.string.tut6).toLowerCase();
        StringBuilder builder = new StringBuilder(musicMakerTitleStr);
        builder.setCharAt(0, Character.toUpperCase(builder.charAt(0)));
        musicMakerTitle.setText(builder.toString());

        voiceChanger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts playback of the preview file before moving to the voice-changer
                // destination.
                loadAudio();
                navController.navigate(R.id.action_nav_change_voice);
                showAd = true;
                hideUploadButton();
                setFlurryEvent(null, "voice_changer");
            }
        });

        musicMaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The worker thread only posts back to the main looper, so startActivity and the
                // view changes still run on the main thread.
                new Thread(() -> {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        Intent intent = new Intent(getActivity(), BoomJunkie.class);
                        startActivity(intent);
                        showAd = true;
                        hideUploadButton();
                        setFlurryEvent(null, "music_maker");
                    });
                }).start();
            }
        });

        ringtoneMaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From API 33 no storage permission is asked for. Below it, the request is
                // asynchronous, so the check right after it sees the state before any dialog; if
                // access is missing, the tile is stored and clicked again from the result
                // callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    navController.navigate(R.id.action_nav_ringtone_maker);
                    showAd = true;
                    hideUploadButton();
                    setFlurryEvent(null, "my_name_ringtone");
                } else {
                    requestPermission();
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        navController.navigate(R.id.action_nav_ringtone_maker);
                        showAd = true;
                        hideUploadButton();
                        setFlurryEvent(null, "my_name_ringtone");
                    } else {
                        pendingPermissionTool = ringtoneMaker;
                    }
                }
            }
        });


        soundCutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the sound cutter also needs the system write-settings permission, which
                // can only be granted on the system settings screen, so the user is sent there and
                // the result is polled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (getContext() != null && !Settings.System.canWrite(getContext())) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        startActivity(intent);
                        handler = new Handler();
                        // Poll until the user grants the write-settings permission
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                Log.e("testPermission", "run: testing");
                                // Once writing is allowed the selector activity starts and the
                                // runnable stops reposting itself; otherwise it checks again after
                                // 1000 ms.
                                if (Settings.System.canWrite(getContext())) {
                                    Intent intent = new Intent(getActivity(), RingdroidSelectActivity.class);
                                    startActivity(intent);
                                } else {
                                    handler.postDelayed(this, 1000);
                                }
                            }
                        };
                        handler.postDelayed(runnable, 1000);
                    } else {
                        Intent intent = new Intent(getActivity(), RingdroidSelectActivity.class);
                        startActivity(intent);
                        showAd = true;
                    }

                    hideUploadButton();
                    setFlurryEvent(null, "sound_cutter");
                } else {
                    requestPermission();
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        // Below API 33 the same write-settings polling runs, but only after
                        // storage access has been granted.
                        if (getContext() != null && !Settings.System.canWrite(getContext())) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                            startActivity(intent);
                            handler = new Handler();
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("testPermission", "run: testing");
                                    if (Settings.System.canWrite(getContext())) {
                                        Intent intent = new Intent(getActivity(), RingdroidSelectActivity.class);
                                        startActivity(intent);
                                    } else {
                                        handler.postDelayed(this, 1000);
                                    }
                                }
                            };
                            handler.postDelayed(runnable, 1000);
                        } else {
                            Intent intent = new Intent(getActivity(), RingdroidSelectActivity.class);
                            startActivity(intent);
                            showAd = true;
                        }
                        hideUploadButton();
                    } else {
                        pendingPermissionTool = soundCutter;
                    }
                    // The event is recorded whether or not the permission was granted.
                    setFlurryEvent(null, "sound_cutter");
                }
            }
        });

        setForTablet();
        // Paired with lockDrawer in onDestroyView, so the drawer is open to use only while this
        // view exists.
        unlockDrawer();
        setFlurryEvent(null, "tools");

        return view;
    }

    /**
     * Requesting through the fragment sends the result to this fragment's
     * onRequestPermissionsResult and not only to the activity.
     */
    private void requestPermission() {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_WRITE_PERMISSION) {
            // The pending tile is cleared before the replay. The replayed click calls
            // requestPermission again, and that second result finds no pending tile, so nothing
            // loops. An empty grantResults, as on a cancelled request, replays nothing.
            View tool = pendingPermissionTool;
            pendingPermissionTool = null;
            if (tool != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                tool.performClick();
            }
        }
    }

    private void setForTablet() {
        // On tablets the second column takes a third of the screen width, for example 1200 px
        // gives 400 px. The layout params are changed in place while the view is still being
        // created.
        if (MainActivity.isTablet(getContext())) {
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            float width = displayMetrics.widthPixels;

            ViewGroup.LayoutParams layoutParams = column2.getLayoutParams();
            layoutParams.width = (int) (width / 3.0f);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        lockDrawer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Without this, a pending poll could keep firing after the fragment is gone and call
        // startActivity from a destroyed fragment.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (voicePlayer != null) {
            voicePlayer.release();
            voicePlayer = null;
        }
    }

    private void loadAudio() {
        // This plays a fixed file under the external storage root. setDataSource and prepare
        // failures are only logged, and a player that failed to prepare is not started. The player
        // is released when it completes, when the next one replaces it, or in onDestroy.
        String destinationFile = Environment.getExternalStorageDirectory() + "/Gravity/gravity_ringtone_sound.mp3";
        Uri uri = Uri.fromFile(new File(destinationFile));

        // Releases the previous player before a new one takes its place, so a quick second tap
        // does not leave two players holding the audio resources.
        if (voicePlayer != null) {
            voicePlayer.release();
        }
        MediaPlayer mediaPlayer = new MediaPlayer();
        voicePlayer = mediaPlayer;
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The identity check keeps a late completion of an older player from clearing the
        // reference to a newer one.
        mediaPlayer.setOnCompletionListener(mp -> {
            mp.release();
            if (voicePlayer == mp) {
                voicePlayer = null;
            }
        });

        try {
            mediaPlayer.setDataSource(getContext(), uri);
        } catch (IllegalArgumentException e) {
            Log.e("media!!!111", "loadAudio: " + e);
        } catch (SecurityException e) {
            Log.e("media!!!111", "loadAudio: " + e);
        } catch (IllegalStateException e) {
            Log.e("media!!!111", "loadAudio: " + e);
        } catch (IOException e) {
            Log.e("media!!!111", "loadAudio: " + e);
            e.printStackTrace();
        }
        try {
            // Synchronous prepare blocks the calling main thread until the file is ready; if
            // setDataSource failed above, this call fails too and the method returns.
            mediaPlayer.prepare();
        } catch (IllegalStateException e) {
            Log.e("media!!!111", "loadAudio: " + e);
            return;
        } catch (IOException e) {
            Log.e("media!!!111", "loadAudio: " + e);
            return;
        }

        mediaPlayer.start();
    }

    private void initializeFragment(View root) {
        // Requires this fragment to be hosted in a NavHostFragment; the controller is used by
        // every navigating tile.
        navController = NavHostFragment.findNavController(this);

        voiceChanger = root.findViewById(R.id.voice_changer);

        soundCutter = root.findViewById(R.id.sound_cutter);

        musicMaker = root.findViewById(R.id.music_maker);

        ringtoneMaker = root.findViewById(R.id.ringtone_maker);

        // The top navigation lives in the activity layout, not in this fragment's view, and may be
        // absent, which setTopNavigation allows for.
        topNavigation = (LinearLayout) getActivity().findViewById(R.id.top_navigation);

        column2 = root.findViewById(R.id.column_2);
    }

    private void setActionBar() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        // Here the value from getAttributeColor is passed to getColor, so it is used as a colour
        // resource ID.
        toolbar.setBackgroundColor(getResources().getColor(MainActivity.getAttributeColor(getContext(), R.attr.toolsColor)));

        LinearLayout searchBar = toolbar.findViewById(R.id.search_bar);
        searchBar.setVisibility(View.VISIBLE);
    }

    private void setTopNavigation() {
        if (topNavigation != null) {
            topNavigation.setVisibility(View.VISIBLE);

            topNavigation.setBackgroundColor(getResources().getColor(MainActivity.getAttributeColor(getContext(), R.attr.toolsColor)));
            LinearLayout topBar = topNavigation.findViewById(R.id.top_bar);
            topBar.setVisibility(View.VISIBLE);
        }
    }

    public static void testLoad() {
        // Resets the shared list before the scan, so names from an earlier run do not remain, then
        // logs each name found under the external storage root.
        folders = new ArrayList<>();
        listFoldersAndFilesFromSDCard(Environment.getExternalStorageDirectory().toString());

        for (int i = 0; i < folders.size(); i++) {
            Log.e("testLoad123", "name : " + folders.get(i));
        }
    }

    // Recursively collects names of folders that directly contain mp3 files into folders
    public static ArrayList<String> listFoldersAndFilesFromSDCard(String path) {
        ArrayList<String> myFiles = new ArrayList<String>();
        try {
            File f = new File(path);
            File file[] = f.listFiles();
            if (file != null) {
                if (file.length > 0) {
                    for (int i = 0; i < file.length; i++) {
                        if (file[i].isDirectory()) {
                            // Each subdirectory is tested with contentAudio and then searched
                            // whether or not it matched. Names are deduplicated by name only, so
                            // /Music holding a.mp3 and /Downloads/Music holding b.mp3 yield a
                            // single "Music" entry.
                            if (contentAudio(file[i].getAbsolutePath()) && !folders.contains(file[i].getName())) {
                                folders.add(file[i].getName());
                            }
                            listFoldersAndFilesFromSDCard(file[i].getAbsolutePath());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myFiles;
    }

    /**
     * Returns true as soon as a direct non-directory child's name ends in ".mp3". The test is
     * case-sensitive, so "song.MP3" does not count, and an unreadable or empty directory gives
     * false.
     */
    public static boolean contentAudio(String path) {
        try {
            File f = new File(path);
            File file[] = f.listFiles();
            if (file != null) {
                if (file.length > 0) {
                    for (int i = 0; i < file.length; i++) {
                        if (!file[i].isDirectory()) {
                            if (file[i].getName().endsWith(".mp3")) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
