/*
 * Builds a spoken name ringtone from a typed name, an optional prefix and postfix phrase, a
 * language, a voice gender, a repetition count and optional background music. Play composes the
 * text and hands it to a MyVoice, whose TextToSpeech engine speaks it once started, starting the
 * music first and fading it after the last repetition. Save asks for a file name and synthesizes
 * SSML to an mp3 under Gravity/RingtoneMaker. With music, mergeSounds then mixes voice and music
 * through FFmpeg and deletes the temporary voice file. A successful save ends in showAll, which
 * opens the ringtone list. The option fields are read by MyVoice when it speaks or saves, so the
 * latest values apply.
 */
package com.belnoro.ringtones.ui.ringtone_maker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.utils.CommonMethods;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

public class RingtoneMakerFragment extends Fragment {

    /**
     * Background music player. playSounds creates it and releases any earlier one on each Play
     * with music, onDestroy releases it and sets it to null, and the music slider and fadeOut
     * change its volume while it is non-null.
     */
    MediaPlayer mp;
    /**
     * The MyVoice in use. textToSpeech replaces it on every Play after shutting down the previous
     * engine. Save reuses it when present, so a Save after a Play runs on the Play engine.
     */
    MyVoice voice;
    EditText nameEditText;
    /**
     * The file name typed in the last confirmed Save dialog. showAll passes it as "fileName" to
     * the list screen so the new file can be found.
     */
    String savedFileName = "";
    /**
     * Language code for the Locale given to TextToSpeech. The language dialog sets it from
     * language_pref at the chosen index.
     */
    String selectedLanguage = "en";
    /**
     * Voice name passed to the Voice constructor. The defaults go with isFemale true and
     * languagePosition 0. The language and gender dialogs replace it with female_voices or
     * male_voices at languagePosition.
     */
    String voiceConfig = "en-us-x-sfg#female_1-local";
    EditText musicEditText;
    /**
     * Path of the background music, or null for none. It decides whether Play starts music,
     * whether saveToFile writes a _tmp file with a leading break, and whether runnable3 calls
     * mergeSounds.
     */
    String selectMusicPath = null;
    /**
     * Percent from 0 to 100, turned into a gain by dividing by 100, so the default 100 gives 1.0.
     * It goes to the TTS "volume" parameter on Play and to the FFmpeg volume filter on a save with
     * music.
     */
    int speakVolume = 100;
    /**
     * Percent from 0 to 100 for the music, so the default 50 gives a gain of 0.5 on the
     * MediaPlayer and in the FFmpeg mix.
     */
    int musicVolume = 50;
    SeekBar musicVolumeSeekBar, speakVolumeSeekBar, volumeSeekBar;
    /**
     * Base folder that saveToFile and runnable3 put Gravity/RingtoneMaker under. onCreateView sets
     * it by SDK level.
     */
    File file_path;
    /**
     * Set when the first entry of the prefix list is picked. The prefix text is then left out of
     * the spoken text even though the field still shows that entry's label.
     */
    boolean noPrefix = false;
    /**
     * Same as noPrefix, for the postfix list and postfixEditText.
     */
    boolean noPostfix = false;
    /**
     * Chooses between female_voices and male_voices. The gender dialogs set it true only for list
     * position 0.
     */
    boolean isFemale = true;
    /**
     * Index shared by language, language_pref, female_voices and male_voices. A later gender
     * change can pick the voice for the language already chosen.
     */
    int languagePosition = 0;

    /**
     * Progress dialog from saveToFile. Every finishing path of a save dismisses it when non-null:
     * runnable3 without music, mergeSounds' callbacks, the unsupported case and the catch in
     * runnable3.
     */
    ProgressDialog pDialog;

    EditText prefixEditText;
    EditText postfixEditText;
    EditText languageEditText;
    EditText genderEditText;
    EditText repetitionEditText;

    ImageView languageButton, genderButton;
    ImageView repetitionButton;
    Button prefixButton, postfixButton;
    Button play_text, saveButton;
    Button playButton;
    /**
     * Number of times the text is spoken or written, taken as the repetition list position plus 1.
     * Picking the third entry gives 3.
     */
    int repetitionValue = 1;

    ImageView musicButton;

    String dir_path = null;

    /**
     * Request code for RingtoneMakerSelectActivity. onActivityResult accepts its reply only
     * together with the custom result code 35.
     */
    public static final int SELECT_CODE = 353;
    /**
     * Code used by verifyStoragePermissions when asking for storage access. onActivityResult also
     * checks it on its RESULT_OK branch.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Storage permissions asked for below Android 13. permissions() picks between this set and the
     * one below.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Media read permissions used from Android 13 (TIRAMISU) on, where showAll and
     * verifyStoragePermissions check READ_MEDIA_AUDIO.
     */
    public static String[] PERMISSIONS_STORAGE_33 = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO
    };

    /**
     * The activity's top navigation bar, which this screen hides. It is found in the activity's
     * layout, not in the fragment's.
     */
    private LinearLayout topNavigation;
    /**
     * Controller of the activity's nav_host_fragment, used by showAll and openAllSounds to open
     * the ringtone list.
     */
    private NavController navController;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        View root = inflater.inflate(R.layout.fragment_ringtone_maker, container, false);


        // From Android 11 (R) on, files go to the public Ringtones folder. Below that, they go to
        // the root of external storage. dir_path and file_path name the same place either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            dir_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES) + "";
            file_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);

        } else {

            dir_path = Environment.getExternalStorageDirectory().toString();
            file_path = Environment.getExternalStorageDirectory();

        }


        // Tints the status bar with the theme's name-ringtone color attribute. setActionBar gives
        // the toolbar the same color.
        MainActivity.setStatusBarColor(getActivity(), MainActivity.getAttributeColor(getContext(), R.attr.myNameRingtoneColor));

        // Order matters: initializeFragment fills the view fields and topNavigation that
        // setTopNavigation and setButtons use right after.
        initializeFragment(root);
        setActionBar();
        setTopNavigation();
        setButtons();

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);

        return root;
    }

    /**
     * findViewById returns null when the activity layout has no top_navigation view, so the null
     * check keeps this screen working in that case.
     */
    private void setTopNavigation() {
        if (topNavigation != null) {
            topNavigation.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the activity's support action bar, colors its toolbar and hides the toolbar's search
     * bar. The activity must be an AppCompatActivity whose layout has a toolbar containing
     * search_bar.
     */
    private void setActionBar() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        // Here the value from getAttributeColor is used as a color resource id and resolved
        // through getResources().getColor.
        toolbar.setBackgroundColor(getResources().getColor(MainActivity.getAttributeColor(getContext(), R.attr.myNameRingtoneColor)));
        LinearLayout searchBar = toolbar.findViewById(R.id.search_bar);
        searchBar.setVisibility(View.GONE);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * Finds the activity-level views and nav controller, then every fragment view that the
     * listeners use. It must run before setTopNavigation and setButtons.
     */
    private void initializeFragment(View root) {
        topNavigation = getActivity().findViewById(R.id.top_navigation);
        navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);

        prefixEditText = root.findViewById(R.id.prefix_edit_text);
        nameEditText = root.findViewById(R.id.name_edit_text);
        postfixEditText = root.findViewById(R.id.postfix_edit_text);
        languageEditText = root.findViewById(R.id.language_edit_text);
        genderEditText = root.findViewById(R.id.gender_edit_text);
        musicEditText = root.findViewById(R.id.music_edit_text);
        volumeSeekBar = root.findViewById(R.id.volume_seek_bar);
        speakVolumeSeekBar = root.findViewById(R.id.speak_volume_seek_bar);
        musicVolumeSeekBar = root.findViewById(R.id.music_volume_seek_bar);
        prefixButton = root.findViewById(R.id.prefix_button);
        postfixButton = root.findViewById(R.id.postfix_button);
        languageButton = root.findViewById(R.id.language_button);
        genderButton = root.findViewById(R.id.gender_button);
        musicButton = root.findViewById(R.id.music_button);
        playButton = root.findViewById(R.id.play_text);
        saveButton = root.findViewById(R.id.save_text);
        repetitionButton = root.findViewById(R.id.repetition_button);
        repetitionEditText = root.findViewById(R.id.repetition_edit_text);
        // musicClose is declared below the other fields but is filled here with the rest.
        musicClose = root.findViewById(R.id.music_close_button);
    }

    ImageView musicClose;

    /**
     * The prefix, postfix, gender and repetition arrays hold names of string resources, not
     * display text. This resolves one name to its localized text. An unknown name makes
     * getIdentifier return 0, and getString(0) then throws Resources.NotFoundException.
     */
    private String getStringResourceByName(String aString) {
        String packageName = getActivity().getPackageName();
        int resId = getResources().getIdentifier(aString, "string", packageName);
        return getString(resId);
    }

    /**
     * Sets up all controls and their listeners. The prefix, postfix and language arrays are loaded
     * once here and kept by the listeners, while the gender and repetition lists are rebuilt on
     * every dialog open.
     */
    private void setButtons() {

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameEditText.getText().toString();
                String namedText = "";
                // Only an empty name is rejected. A name of only spaces passes and is spoken as
                // such.
                if (name.equals(""))
                    Toast.makeText(getActivity(), "Please add name", Toast.LENGTH_LONG).show();
                else {
                    // The text is prefix, name and postfix joined by single spaces. Prefix P, name
                    // N and postfix S give "P N S". With noPrefix set it becomes " N S", with a
                    // leading space.
                    if (!noPrefix)
                        namedText = namedText + prefixEditText.getText().toString();

                    namedText = namedText + " " + nameEditText.getText().toString();

                    if (!noPostfix)
                        namedText = namedText + " " + postfixEditText.getText().toString();

                    // textToSpeech starts a new engine, and the speech itself begins in
                    // MyVoice.onInit once the engine is ready.
                    textToSpeech(namedText);
                    // The speak-volume slider is locked and greyed while speaking, because
                    // speakVolume is read when each repetition starts. runnableStop restores it.
                    speakVolumeSeekBar.setClickable(false);
                    speakVolumeSeekBar.setEnabled(false);
                    speakVolumeSeekBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorLightText)));
                    speakVolumeSeekBar.setThumbTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorLightText)));
                    // Play stays disabled until runnableStop runs: 3 s after the final "ttsSay"
                    // utterance, at once on its error, or after an engine start failure.
                    playButton.setEnabled(false);
                    playButton.setClickable(false);
                }
            }
        });

        //max volume min volume seek bar settings
        AudioManager leftAm = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // This slider controls the device's media stream volume directly. Its range is the
        // stream's own 0..max, and it starts at the current level.
        int leftMaxVolume = leftAm.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int leftCurrentVolume = leftAm.getStreamVolume(AudioManager.STREAM_MUSIC);

        volumeSeekBar.setMax(leftMaxVolume);
        volumeSeekBar.setProgress(leftCurrentVolume);

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Flags 0 changes the stream volume without showing the system volume panel.
                leftAm.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Range 0..100 so the progress maps to speakVolume as a percent. The value is only stored
        // here and takes effect at the next speak or save.
        speakVolumeSeekBar.setMax(100);
        speakVolumeSeekBar.setProgress(speakVolume);

        speakVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // No live effect on speech already queued. say and speakWithRepetition read
                // speakVolume when they build their parameters.
                speakVolume = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Range 0..100, matching musicVolume as a percent.
        musicVolumeSeekBar.setMax(100);
        musicVolumeSeekBar.setProgress(musicVolume);

        musicVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The new level also applies to music already playing. Moving the slider to 30
                // sets both channels of mp to 0.3.
                musicVolume = progress;

                if (mp != null) {
                    float vol = musicVolume / 100f;
                    if (mp != null) {
                        mp.setVolume(vol, vol);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Resolves every prefix resource name to display text once. The list index is the same as
        // the dialog position.
        String[] prefixes = getResources().getStringArray(R.array.prefix);
        ArrayList<String> pref = new ArrayList<String>();
        for (int i = 0; i < prefixes.length; i++) {
            pref.add(getStringResourceByName(prefixes[i]));
        }

        // Starts with the entry at index 1 while noPrefix stays false, so the prefix array must
        // hold at least two entries or get(1) throws.
        prefixEditText.setText(pref.get(1));
        // A new Dialog is built on each click. It shows pref, and picking an entry sets the field
        // text and noPrefix, then closes the dialog.
        prefixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.ringtone_maker_dialog);


                ListView listView = (ListView) dialog.findViewById(R.id.lv);
                dialog.setCancelable(true);
                dialog.setTitle("ListView");

                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_ringtone_maker_dialog, R.id.item_text, pref);
                listView.setAdapter(arrayAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 is the "no prefix" entry. Any other position turns the prefix
                        // back on.
                        if (position == 0) {
                            noPrefix = true;
                        } else noPrefix = false;
                        Log.e("dialogListTest123", "onItemClick: " + position);
                        prefixEditText.setText(pref.get(position));
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });


        // The postfix list is built the same way as the prefix list, with index 1 as the starting
        // choice, so it also needs at least two entries.
        String[] postfixes = getResources().getStringArray(R.array.postfix);
        ArrayList<String> post = new ArrayList<String>();
        for (int i = 0; i < postfixes.length; i++) {
            post.add(getStringResourceByName(postfixes[i]));
        }

        postfixEditText.setText(post.get(1));

        // Language codes running parallel to the language array. The language dialogs copy the
        // entry at the picked position into selectedLanguage.
        String[] language_pref = getResources().getStringArray(R.array.language_pref);

        // Same flow as the prefix dialog, on the postfix layout with its own title. Position 0
        // sets noPostfix.
        postfixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.ringtone_maker_postfix_dialog);
                TextView title = dialog.findViewById(R.id.dialog_title);
                title.setText(getResources().getString(R.string.add_postfix));


                ListView listView = (ListView) dialog.findViewById(R.id.lv);
                dialog.setCancelable(true);
                dialog.setTitle("ListView");

                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_ringtone_maker_dialog, R.id.item_text, post);
                listView.setAdapter(arrayAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position == 0) {
                            noPostfix = true;
                        } else noPostfix = false;
                        Log.e("dialogListTest123", "onItemClick: " + position);
                        postfixEditText.setText(post.get(position));
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // language, language_pref, male_voices and female_voices are indexed by the same position,
        // so they must be the same length. A shorter one makes a pick throw
        // ArrayIndexOutOfBoundsException.
        String[] language = getResources().getStringArray(R.array.language);
        String[] male_voices = getResources().getStringArray(R.array.language_pref_male);
        String[] female_voices = getResources().getStringArray(R.array.language_pref_female);
        String[] language_pref_male = getResources().getStringArray(R.array.language_pref_male);

        // Shows the first language, while selectedLanguage keeps its default code until a language
        // is picked.
        languageEditText.setText(language[0]);

        // Picking a language records its index, display name and code, and recomputes voiceConfig
        // for the current gender. Language index 2 with isFemale false gives male_voices[2].
        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.ringtone_maker_dialog);
                TextView title = dialog.findViewById(R.id.dialog_title);
                title.setText(getResources().getString(R.string.select_language));

                ListView listView = (ListView) dialog.findViewById(R.id.lv);
                dialog.setCancelable(true);
                dialog.setTitle("ListView");

                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_ringtone_maker_dialog, R.id.item_text, language);
                listView.setAdapter(arrayAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Log.e("dialogListTest123", "onItemClick: " + position);
                        languagePosition = position;
                        languageEditText.setText(language[position]);
                        selectedLanguage = language_pref[position];
                        if (isFemale)
                            voiceConfig = female_voices[position];
                        else voiceConfig = male_voices[position];
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Tapping the language field opens the same dialog as the button, with the same effect on
        // the shared fields.
        languageEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.ringtone_maker_dialog);
                TextView title = dialog.findViewById(R.id.dialog_title);
                title.setText(getResources().getString(R.string.select_language));

                ListView listView = (ListView) dialog.findViewById(R.id.lv);
                dialog.setCancelable(true);
                dialog.setTitle("ListView");

                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_ringtone_maker_dialog, R.id.item_text, language);
                listView.setAdapter(arrayAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Log.e("dialogListTest123", "onItemClick: " + position);
                        languagePosition = position;
                        languageEditText.setText(language[position]);
                        selectedLanguage = language_pref[position];
                        if (isFemale)
                            voiceConfig = female_voices[position];
                        else voiceConfig = male_voices[position];
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });


        // The gender list is rebuilt from resource names on each open. Position 0 means female and
        // any other position male, and voiceConfig is then taken from the matching array at
        // languagePosition.
        genderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.ringtone_maker_dialog);
                TextView title = dialog.findViewById(R.id.dialog_title);
                title.setText(getResources().getString(R.string.select_gender));

                ListView listView = (ListView) dialog.findViewById(R.id.lv);
                dialog.setCancelable(true);
                dialog.setTitle("ListView");

                String[] genderNames = getResources().getStringArray(R.array.genders);
                ArrayList<String> gend = new ArrayList<String>();
                for (int i = 0; i < genderNames.length; i++) {
                    gend.add(getStringResourceByName(genderNames[i]));
                }

                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_ringtone_maker_dialog, R.id.item_text, gend);
                listView.setAdapter(arrayAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only isFemale and voiceConfig change here. selectedLanguage keeps its
                        // value, so the new voice stays in the chosen language.
                        if (position == 0) isFemale = true;
                        else isFemale = false;
                        genderEditText.setText(gend.get(position));

                        if (isFemale) {
                            voiceConfig = female_voices[languagePosition];
                        } else {
                            voiceConfig = male_voices[languagePosition];
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });


        // Tapping the gender field opens the same dialog as the gender button, with extra logging
        // of the choice.
        genderEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.ringtone_maker_dialog);
                TextView title = dialog.findViewById(R.id.dialog_title);
                title.setText(getResources().getString(R.string.select_gender));

                ListView listView = (ListView) dialog.findViewById(R.id.lv);
                dialog.setCancelable(true);
                dialog.setTitle("ListView");

                String[] genderNames = getResources().getStringArray(R.array.genders);
                ArrayList<String> gend = new ArrayList<String>();
                for (int i = 0; i < genderNames.length; i++) {
                    gend.add(getStringResourceByName(genderNames[i]));
                }

                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_ringtone_maker_dialog, R.id.item_text, gend);
                listView.setAdapter(arrayAdapter);


                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Log.e("languagePosition", "onItemClick: " + position);
                        if (position == 0) isFemale = true;
                        else isFemale = false;
                        genderEditText.setText(gend.get(position));

                        if (isFemale) {
                            voiceConfig = female_voices[languagePosition];
                            Log.e("languagePosition", "female");
                        } else {
                            voiceConfig = male_voices[languagePosition];
                            Log.e("languagePosition", "male");
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });


        // Save asks for a file name first. The text is composed again in the OK handler, so edits
        // made while the dialog is open are used.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameEditText.getText().toString();
                if (name.equals("")) {
                    Toast.makeText(getActivity(), "Please add name", Toast.LENGTH_LONG).show();
                } else {

                    // The AlertDialog wraps a single-line text field for the file name.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Save to File");
                    // Set up the input
                    EditText input = new EditText(builder.getContext());
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    // Keeps the keyboard from switching to full-screen extract mode, so the dialog
                    // stays visible in landscape.
                    input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                    builder.setView(input);
                    // Set up the buttons
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The entry isn't checked. An empty entry gives a file named ".mp3",
                            // and a name that already exists points at the same path again.
                            String fileName = input.getText().toString();

                            // The name is checked again because the field may have been cleared
                            // while the dialog was open.
                            String name = nameEditText.getText().toString();
                            String namedText = "";
                            if (name.equals(""))
                                Toast.makeText(getActivity(), "Please add name", Toast.LENGTH_LONG).show();
                            else {
                                if (!noPrefix)
                                    namedText = namedText + prefixEditText.getText().toString();

                                namedText = namedText + " " + nameEditText.getText().toString();

                                if (!noPostfix)
                                    namedText = namedText + " " + postfixEditText.getText().toString();

                                // Stored before synthesis starts so showAll can pass it on when
                                // the save finishes.
                                savedFileName = fileName;

                                // When a MyVoice already exists, its engine is ready, so it takes
                                // the current text, language and voice and writes the file at
                                // once. The file name is used exactly as typed.
                                if (voice == null) {
                                    // With play false, the new MyVoice calls saveToFile(fileName)
                                    // from onInit once its engine is ready.
                                    voice = new MyVoice(namedText, false, fileName);
                                } else {
                                    voice.txt = namedText;
                                    Locale locale = new Locale(selectedLanguage);
                                    voice.tts.setLanguage(locale);
                                    voice.tts.setVoice(new Voice(voiceConfig, locale, Voice.QUALITY_HIGH, Voice.LATENCY_LOW, false, null));
                                    voice.saveToFile(fileName);
                                }

                            }

                        }
                    });
                    // Cancel closes the dialog without touching any state.
                    builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    builder.show();

                }
            }
        });


        // Each open rebuilds the list from resource names. Picking position p sets repetitionValue
        // to p + 1, which both say and saveToFile use.
        repetitionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.ringtone_maker_dialog);
                TextView title = dialog.findViewById(R.id.dialog_title);
                title.setText(getResources().getString(R.string.repetition));

                ListView listView = (ListView) dialog.findViewById(R.id.lv);
                dialog.setCancelable(true);
                dialog.setTitle("ListView");

                String[] repetitionNames = getResources().getStringArray(R.array.repetitions);
                ArrayList<String> rep = new ArrayList<String>();
                for (int i = 0; i < repetitionNames.length; i++) {
                    rep.add(getStringResourceByName(repetitionNames[i]));
                }

                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_ringtone_maker_dialog, R.id.item_text, rep);
                listView.setAdapter(arrayAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        repetitionEditText.setText(rep.get(position));
                        repetitionValue = position + 1;
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });


        repetitionEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.ringtone_maker_dialog);
                TextView title = dialog.findViewById(R.id.dialog_title);
                title.setText(getResources().getString(R.string.repetition));

                ListView listView = (ListView) dialog.findViewById(R.id.lv);
                dialog.setCancelable(true);
                dialog.setTitle("ListView");

                String[] repetitionNames = getResources().getStringArray(R.array.repetitions);
                ArrayList<String> rep = new ArrayList<String>();
                for (int i = 0; i < repetitionNames.length; i++) {
                    rep.add(getStringResourceByName(repetitionNames[i]));
                }

                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_ringtone_maker_dialog, R.id.item_text, rep);
                listView.setAdapter(arrayAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        repetitionEditText.setText(rep.get(position));
                        repetitionValue = position + 1;
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Opens the music picker activity. Its reply comes back through onActivityResult with
        // SELECT_CODE.
        musicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RingtoneMakerSelectActivity.class);
                startActivityForResult(intent, SELECT_CODE);
            }
        });

        // Tapping the music field opens the same picker as the music button.
        musicEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RingtoneMakerSelectActivity.class);
                startActivityForResult(intent, SELECT_CODE);
            }
        });

        // Clears the music choice so Play speaks without music and Save writes the final mp3
        // directly. The field then shows the "none" label in grey.
        musicClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMusicPath = null;
                musicEditText.setText(getResources().getString(R.string.none));
                musicEditText.setTextColor(getResources().getColor(R.color.colorGrey));
                musicClose.setVisibility(View.GONE);
            }
        });

    }


    /**
     * Handles two kinds of reply. A RESULT_OK reply with REQUEST_EXTERNAL_STORAGE turns the
     * content Uri into a file path through CommonMethods.getPath. The picker's reply uses result
     * code 35 and carries the path as the Uri's string. Both set selectMusicPath and show the file
     * name with a close button.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {

            case Activity.RESULT_OK:

                if (requestCode == REQUEST_EXTERNAL_STORAGE) {
                    String sourceFile = CommonMethods.getPath(getActivity(), data.getData());
                    Toast.makeText(getActivity(), "path :--" + sourceFile, Toast.LENGTH_LONG).show();
                    // An empty path from getPath leaves the current music choice unchanged.
                    if (sourceFile.length() != 0) {
                        File file = new File(sourceFile);
                        selectMusicPath = sourceFile;
                        musicEditText.setText(file.getName());
                        musicEditText.setTextColor(getResources().getColor(R.color.colorGreyDarkBackground));
                        musicClose.setVisibility(View.VISIBLE);
                        Log.e("pathTest12345", "onActivityResult: " + sourceFile);
                    }
                }
                break;
        }

        // Result code 35 is the picker's own code, so it isn't caught by the RESULT_OK case above.
        // The path is the Uri string as given.
        if (requestCode == SELECT_CODE && resultCode == 35) {

            String path = data.getData().toString();
            // The File is used only for getName, the last path segment, shown in the field.
            File file = new File(path);

            selectMusicPath = path;
            musicEditText.setText(file.getName());
            musicEditText.setTextColor(getResources().getColor(R.color.colorGreyDarkBackground));
            musicClose.setVisibility(View.VISIBLE);

            Log.e("resultTest123", "onActivityResult: " + path);
        }
    }

    /**
     * Shuts down the previous engine before starting a new one, so two MyVoice engines never speak
     * at once. The new one speaks when its onInit runs.
     */
    private void textToSpeech(String text) {
        if (voice != null) voice.tts.shutdown();
        voice = new MyVoice(text, true, "");
    }

    /**
     * Mixes the spoken file voiceUrl with the music audioUrl into outputFile through the FFmpeg
     * binary, with a 3-second fade at the end. It runs asynchronously, and its callbacks dismiss
     * pDialog and either report failure or delete voiceUrl and call showAll.
     */
    private void mergeSounds(String voiceUrl, String audioUrl, String outputFile) throws IOException {
        if (FFmpeg.getInstance(getActivity()).isSupported()) {
            Log.e("fadeTest123", "addFade supported ");

            FFmpeg ffmpeg = FFmpeg.getInstance(getActivity());

            // The voice file's length sets where the fade begins. The retriever is released in
            // finally even if reading fails.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            String dur;
            try {
                retriever.setDataSource(voiceUrl);
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                Log.v("time", time);

                // A missing duration makes parseLong throw NumberFormatException. runnable3
                // catches it as a Throwable and reports the save as failed.
                long longTime = Long.parseLong(time);
                // Takes the whole seconds within the current minute and subtracts 3, so the 3 s
                // fade ends at the voice's end. 12500 ms gives 12500 % 3600000 % 60000 = 12500,
                // then 12, then a fade start of 9.
                dur = String.valueOf((((longTime % (1000 * 60 * 60)) % (1000 * 60)) / 1000) - 3);
                Log.e("durationTest123", "dur: " + dur);
            } finally {
                retriever.release();
            }


            // Percent volumes become FFmpeg gains, so speakVolume 100 and musicVolume 50 give
            // volume=1.0 and volume=0.5.
            float speakVol = ((float) speakVolume / 100);
            float musicVol = ((float) musicVolume / 100);

            // -y overwrites outputFile. The filter scales input 0 (voice) and input 1 (music),
            // mixes them with amix ending at the shorter input, doubles the result and fades it
            // out from second dur for 3 s. -map writes only that final [res3] stream.
            String[] cmd = new String[]{
                    "-y",
                    "-i",
                    voiceUrl,
                    "-i",
                    audioUrl,
                    "-filter_complex",
                    " [0:a] volume=" + Float.toString(speakVol) + "[sound1]" + " , [1:a] volume=" + Float.toString(musicVol) + "[sound2], [sound1] [sound2] amix=inputs=2:duration=shortest:dropout_transition=2[res] , [res] volume=2.0[res2], [res2] afade=t=out:st=" + dur + ":d=3[res3]",
                    "-map",
                    "[res3]",
                    outputFile
            };

            // execute returns at once, and the handler's callbacks report the run's outcome.
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {
                    Log.e("fadeTest123", "on start ");
                }

                @Override
                public void onProgress(String message) {
                    Log.e("fadeTestProgress", "on progress" + message);
                }

                // On failure pDialog is closed and a toast is shown. The temporary voice file
                // stays in place.
                @Override
                public void onFailure(String message) {
                    Log.e("fadeTest123", "onFailure: " + message);
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), R.string.save_failed, Toast.LENGTH_LONG).show();
                }

                // voiceUrl is the _tmp file from saveToFile. It is deleted only after the mix
                // succeeded, then the list screen opens.
                @Override
                public void onSuccess(String message) {
                    Log.e("fadeTest123", "onSuccess: " + message);

                    File file = new File(voiceUrl);
                    Log.e("pathTest4563", "onSuccess: " + file.getAbsolutePath());
                    if (file.exists()) {
                        file.delete();
                    }

                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                    showAll();
                }

                @Override
                public void onFinish() {
                    Log.e("fadeTest123", "onFinish: ");


                }
            });
        } else {
            // Without a usable FFmpeg binary the save ends here as failed, and the _tmp voice file
            // stays.
            Log.e("fadeTest123", "addFade not supported ");
            if (pDialog != null) {
                pDialog.dismiss();
            }
            Toast.makeText(getActivity(), R.string.save_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the ringtone list filtered to name ringtones, marking the file just saved. Without
     * read permission (READ_MEDIA_AUDIO from Android 13, READ_EXTERNAL_STORAGE before) it asks for
     * permission instead and doesn't open the list.
     */
    private void showAll() {
        int permission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_AUDIO);
        } else {
            permission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (permission != PackageManager.PERMISSION_GRANTED) {
            verifyStoragePermissions(getActivity());
        } else {
            // The list screen reads "category", "myNameRingtones" and "fileName". openAllSounds
            // sends the same bundle without "fileName".
            Bundle bundle = new Bundle();
            bundle.putString("category", getResources().getString(R.string.my_name_ringtones));
            bundle.putBoolean("myNameRingtones", true);
            bundle.putString("fileName", savedFileName);
            navController.navigate(R.id.nav_ringtones_category_details, bundle);
        }


    }

    /**
     * Picks the permission set for the running SDK: the media permissions from Android 13 on, the
     * storage pair before.
     */
    public static String[] permissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            return PERMISSIONS_STORAGE_33;
        else return PERMISSIONS_STORAGE;
    }

    /**
     * Requests the SDK-dependent permission set only if the read permission is still missing. The
     * request goes through the given activity with REQUEST_EXTERNAL_STORAGE as its code.
     */
    public void verifyStoragePermissions(Activity activity) {

        int permission;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_AUDIO);
        } else {
            permission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    permissions(),
                    REQUEST_EXTERNAL_STORAGE
            );
        }

    }

    /**
     * Only request code 1234 is handled, and a denial is just logged. A result with any other
     * code, such as REQUEST_EXTERNAL_STORAGE, falls through the switch and does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1234: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Log.e("TAG", "permission denied by user");
                }
                return;
            }

        }
    }

    /**
     * Adds this screen's menu, which holds action_save_as.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.ringtone_maker_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The save-as item opens the list of saved name ringtones and doesn't save anything.
        if (item.getItemId() == R.id.action_save_as) {
            openAllSounds();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Frees the music player and the TTS engine when the fragment is destroyed. Handlers inside
     * MyVoice are not cleared here.
     */
    @Override
    public void onDestroy() {
        if (mp != null) {
            mp.release();
            mp = null;
        }
        if (voice != null) voice.tts.shutdown();
        super.onDestroy();
    }

    /**
     * Same navigation as showAll but without a file name, and without a permission check.
     */
    private void openAllSounds() {
        Bundle bundle = new Bundle();
        bundle.putString("category", getResources().getString(R.string.my_name_ringtones));
        bundle.putBoolean("myNameRingtones", true);
        navController.navigate(R.id.nav_ringtones_category_details, bundle);
    }

    /**
     * Owns one TextToSpeech engine and runs either a spoken preview (play true) or a save to file
     * (play false) once the engine is ready. Utterance "ttsSave" marks a file save, "ttsSay" the
     * final spoken repetition and "ttsSay2" earlier repetitions, which onDone and onError ignore.
     */
    private class MyVoice implements TextToSpeech.OnInitListener {
        public MyVoice(String t, boolean play, String fileName) {
            txt = t;
            this.play = play;
            this.fileName = fileName;
            // Engine start is asynchronous. onInit later receives the status and carries on with
            // the text and mode given here.
            tts = new TextToSpeech(getContext(), this);
            Log.e("voiceTest123", "Voice constructor: " + play);
        }

        /**
         * The text to speak or write. Save may replace it on a MyVoice that already exists before
         * calling saveToFile again.
         */
        String txt;
        TextToSpeech tts;
        boolean play = false;
        String fileName = "";
        /**
         * Absolute path of the last file synthesized. runnable3 passes it to mergeSounds as the
         * voice input.
         */
        String filePath = "";

        @Override
        public void onInit(int status) {

            if (status == TextToSpeech.SUCCESS) {
                // Utterance callbacks may come on a thread other than the main one. The Handlers
                // in MyVoice are created on the main thread with the fragment, so posting to them
                // moves UI work and mixing back there.
                tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(final String utteranceId) {
                        Log.e("UtteranceProgress", "onStart..." + utteranceId);
                    }

                    @Override
                    public void onDone(final String utteranceId) {
                        Log.e("UtteranceProgress", "onDone..." + utteranceId);
                        // The 1-second delay before runnable3 gives the written file time to
                        // settle before it is mixed or listed.
                        if (utteranceId.equals("ttsSave")) {
                            handler3.postDelayed(runnable3, 1000);
                        } else if (utteranceId.equals("ttsSay")) {

                            // After the last repetition, the music fades over the next 2.5 s, and
                            // 3 s later runnableStop pauses it and unlocks Play.
                            handlerStop.postDelayed(runnableStop, 3000);
                            fadeOut();
                        }
                    }

                    @Override
                    public void onError(final String utteranceId) {
                        Log.e("UtteranceProgress", "onError..." + utteranceId);
                        // A failed save still goes through runnable3, which closes the dialog and
                        // goes on to mix or list. A failed "ttsSay" unlocks Play at once without a
                        // fade.
                        if (utteranceId.equals("ttsSave")) {
                            handler3.postDelayed(runnable3, 1000);
                        } else if (utteranceId.equals("ttsSay")) {
                            handlerStop.post(runnableStop);
                        }
                    }

                });

                // selectedLanguage and voiceConfig are read here, at engine start, and again when
                // Save reuses this MyVoice. Changing language or gender doesn't affect a running Play.
                Locale locale = new Locale(selectedLanguage);
                tts.setLanguage(locale);
                Voice voice = new Voice(voiceConfig, locale, Voice.QUALITY_HIGH, Voice.LATENCY_LOW, false, null);
                tts.setVoice(voice);

                Log.e("voiceTest123", "Voice onInit: " + play);

                // The mode chosen in the constructor decides the action. Play speaks txt, and Save
                // writes it to fileName.
                if (play) say(txt);
                else saveToFile(fileName);
                Log.e("subscriptionTest123", "TextToSpeech instance initialization is finished.");
            } else {
                // Posted, as onInit may run inside the TextToSpeech constructor, before Play is
                // disabled.
                handlerStop.post(runnableStop);
                // onInit may run after the fragment has left its activity, so the toast is shown
                // only while one is attached.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), R.string.something_went_wrong, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * One handler for each fade step, so playSounds can cancel every pending step of an
         * earlier fade before new music starts.
         */
        Handler fadeHandler1 = new Handler();
        Handler fadeHandler2 = new Handler();
        Handler fadeHandler3 = new Handler();
        Handler fadeHandler4 = new Handler();
        Handler fadeHandler5 = new Handler();

        /**
         * Lowers the music in five steps 500 ms apart, each multiplying the gain by 0.85. From
         * musicVolume 50 the gain goes 0.5, 0.425, 0.361, 0.307, 0.261, 0.222, about 44% of the
         * start after 2.5 s.
         */
        private void fadeOut() {

            // A one-element array so the nested runnables can change the shared gain, since
            // captured locals must be effectively final.
            final float[] vol = {(float) musicVolume / 100};
            Log.e("volumeTest135", "run: " + vol[0]);
            // Each step schedules the next on its own handler, so the five steps run in order, 500
            // ms apart.
            Runnable runnable1 = new Runnable() {
                @Override
                public void run() {
                    vol[0] = ((float) vol[0] * 0.85f);
                    if (mp != null) {
                        mp.setVolume(vol[0], vol[0]);
                    }
                    Log.e("volumeTest135", "run: " + vol[0]);

                    Runnable runnable2 = new Runnable() {
                        @Override
                        public void run() {
                            vol[0] = ((float) vol[0] * 0.85f);
                            if (mp != null) {
                                mp.setVolume(vol[0], vol[0]);
                            }
                            Log.e("volumeTest135", "run: " + vol[0]);

                            Runnable runnable3 = new Runnable() {
                                @Override
                                public void run() {
                                    vol[0] = ((float) vol[0] * 0.85f);
                                    if (mp != null) {
                                        mp.setVolume(vol[0], vol[0]);
                                    }
                                    Log.e("volumeTest135", "run: " + vol[0]);

                                    Runnable runnable4 = new Runnable() {
                                        @Override
                                        public void run() {
                                            vol[0] = ((float) vol[0] * 0.85f);
                                            if (mp != null) {
                                                mp.setVolume(vol[0], vol[0]);
                                            }
                                            Log.e("volumeTest135", "run: " + vol[0]);

                                            Runnable runnable5 = new Runnable() {
                                                @Override
                                                public void run() {
                                                    vol[0] = ((float) vol[0] * 0.85f);
                                                    if (mp != null) {
                                                        mp.setVolume(vol[0], vol[0]);
                                                    }
                                                    Log.e("volumeTest135", "run: " + vol[0]);
                                                }
                                            };
                                            fadeHandler5.postDelayed(runnable5, 500);
                                        }
                                    };
                                    fadeHandler4.postDelayed(runnable4, 500);
                                }
                            };
                            fadeHandler3.postDelayed(runnable3, 500);
                        }
                    };
                    fadeHandler2.postDelayed(runnable2, 500);
                }
            };
            fadeHandler1.postDelayed(runnable1, 500);
        }

        /**
         * With music, the music starts first and speech begins 2 s later. This matches the 2 s
         * leading break that saveToFile adds when music is selected. Without music, speech starts
         * at once.
         */
        private void say(String text) {
            float vol = (float) speakVolume / 100;
            Log.e("volumeTest123", "say: speakVolume: " + speakVolume + " vol: " + vol);

            Bundle params = new Bundle();
            params.putFloat("volume", vol);


            if (selectMusicPath != null) {
                playSounds(selectMusicPath);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Log.e("testTimeout123", "run: ");
                        speakWithRepetition(text, repetitionValue);
                    }
                }, 2000);

            } else speakWithRepetition(text, repetitionValue);

        }

        /**
         * Speaks the text repetition times, 4 s apart. For 3 the calls are "ttsSay2" at 0 s,
         * "ttsSay2" at 4 s and "ttsSay" at 8 s. QUEUE_FLUSH cuts off a repetition still speaking
         * when the next begins.
         */
        private void speakWithRepetition(String text, int repetition) {
            float vol = (float) speakVolume / 100;
            Bundle params = new Bundle();
            // "volume" is the TextToSpeech engine's volume parameter, from 0.0 to 1.0, taken from
            // speakVolume as a percent.
            params.putFloat("volume", vol);

            if (repetition > 1) {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, params, "ttsSay2");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        speakWithRepetition(text, repetition - 1);
                    }
                }, 4000);
            } else {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, params, "ttsSay");
            }
        }

        /**
         * Starts the background music from path. The previous player is released and any pending
         * fade steps are dropped so an old fade can't lower the new music. Errors from a bad path
         * or unreadable file are printed and swallowed, and speech still follows from say.
         */
        public void playSounds(String path) {
            if (mp != null) mp.release();
            mp = new MediaPlayer();
            try {
                if (fadeHandler1 != null) fadeHandler1.removeCallbacksAndMessages(null);
                if (fadeHandler2 != null) fadeHandler2.removeCallbacksAndMessages(null);
                if (fadeHandler3 != null) fadeHandler3.removeCallbacksAndMessages(null);
                if (fadeHandler4 != null) fadeHandler4.removeCallbacksAndMessages(null);
                if (fadeHandler5 != null) fadeHandler5.removeCallbacksAndMessages(null);

                // Gain as a fraction, so musicVolume 50 plays at 0.5 on both channels.
                float vol = (float) musicVolume / 100;
                if (mp != null) {
                    mp.setVolume(vol, vol);
                    mp.setDataSource(path);
                    // prepare() is synchronous and blocks the calling thread until the file is
                    // ready or throws.
                    mp.prepare();
                    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            Log.e("mediaPlayerTest123", "onPrepared: " + mp.getDuration());
                            mp.start();

                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Pauses only a player that is playing. runnableStop calls it after every "ttsSay", with
         * or without music.
         */
        public void pause() {
            if (mp != null && mp.isPlaying()) {
                try {
                    mp.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Writes the spoken text through SSML into <root>/Gravity/RingtoneMaker. With music, it
         * writes <name>_tmp.mp3, which mergeSounds later mixes into <name>.mp3. Without music, it
         * writes <name>.mp3 directly. The file is built from txt, the current text of this
         * MyVoice.
         */
        public void saveToFile(String fileName) {
            // Creates Gravity/RingtoneMaker under file_path if needed. runnable3 builds the same
            // folder path.
            File folder = new File(file_path + "/Gravity", "RingtoneMaker");
            if (!folder.exists()) {
                folder.mkdirs();
            }

            File path;
            // With music the voice goes to <name>_tmp.mp3 so the mixed result can use <name>.mp3.
            if (selectMusicPath != null) {
                path = new File(file_path + "/Gravity/RingtoneMaker/" + fileName + "_tmp.mp3");
            } else {
                path = new File(file_path + "/Gravity/RingtoneMaker/" + fileName + ".mp3");
            }
            // Both values are kept for runnable3, which runs after synthesis and rebuilds the
            // final path from fileName.
            filePath = path.getAbsolutePath();
            this.fileName = fileName;

            // Repetitions 2 with music gives <speak version='1.0'><break time='2s'/>T<break
            // time='2s'/>T<break time='2s'/><break time='1s'/></speak>, where T is txt with HTML
            // special characters escaped so the name can't break the markup.
            StringBuilder ssml = new StringBuilder("<speak version='1.0'>");
            if (selectMusicPath != null) {
                ssml.append("<break time='2s'/>");
            }
            // Each repetition is followed by a 2 s pause, matching the spacing between spoken
            // repetitions on Play.
            for (int i = 0; i < repetitionValue; i++) {
                ssml.append(TextUtils.htmlEncode(txt)).append("<break time='2s'/>");
            }
            ssml.append("<break time='1s'/></speak>");
            // An engine that failed to start writes nothing, so no dialog waits for it.
            if (tts.synthesizeToFile(ssml.toString(), null, path, "ttsSave") != TextToSpeech.SUCCESS) {
                Toast.makeText(getActivity(), R.string.save_failed, Toast.LENGTH_LONG).show();
                return;
            }

            // This dialog cannot be cancelled. It is dismissed either in runnable3 (no music) or
            // when mergeSounds succeeds or fails.
            pDialog = new ProgressDialog(getContext(), ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setMessage(getActivity().getResources().getString(R.string.please_wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Runs on the main thread after a save's utterance ends. It closes the dialog and either
         * mixes the voice file with music into <name>.mp3 or, with no music, opens the list
         * because <name>.mp3 already exists.
         */
        Handler handler3 = new Handler();
        Runnable runnable3 = new Runnable() {
            public void run() {
                Log.e("UtteranceProgress", "run...");
                // Makes the folder again, since it may have been removed between synthesis and
                // this callback.
                File folder = new File(file_path + "/Gravity", "RingtoneMaker");
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                // Final output path. It is the FFmpeg target when music is used, and without music
                // it is the file saveToFile already wrote.
                File saved = new File(file_path + "/Gravity/RingtoneMaker/" + fileName + ".mp3");
                Log.e("fileNameTest123", "run: " + fileName);

                if (selectMusicPath != null) {
                    try {
                        // A Throwable from mergeSounds, such as a failed duration read, is caught
                        // below so the dialog never stays open.
                        mergeSounds(filePath, selectMusicPath, saved.getAbsolutePath());
                    } catch (Throwable e) {
                        if (pDialog != null) {
                            pDialog.dismiss();
                        }
                        Toast.makeText(getActivity(), R.string.save_failed, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Without music nothing remains to process, so the dialog closes and the list
                    // opens.
                    if (pDialog != null) {
                        pDialog.dismiss();
                    }
                    showAll();
                }
            }
        };

        /**
         * Ends a spoken preview by pausing the music and giving the speak slider back its enabled
         * state and color. Play is then enabled again.
         */
        Handler handlerStop = new Handler();
        Runnable runnableStop = new Runnable() {
            public void run() {
                try {
                    pause();
                    speakVolumeSeekBar.setClickable(true);
                    speakVolumeSeekBar.setEnabled(true);
                    speakVolumeSeekBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorBlue2)));
                    speakVolumeSeekBar.setThumbTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorBlue2)));
                    playButton.setEnabled(true);
                    playButton.setClickable(true);
                } catch (Exception e) {
                    // Any exception from the player or from views is logged and swallowed, so the
                    // rest of the unlock is skipped but the app keeps running.
                    Log.e("ileggaleState123", "run: " + e);
                }

            }
        };
    }


}
