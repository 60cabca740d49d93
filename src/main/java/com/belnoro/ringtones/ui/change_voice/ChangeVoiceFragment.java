/*
 * Keeps one recording, the chosen preset and a player as fields that the three buttons share.
 * Record runs SoundFile.record on a new thread and hands the result to the main thread, so the
 * previous take is replaced only when the new one ends. Play and save both go through writeVoice,
 * which writes the samples with the preset applied and a header rate scaled from RATES. Play then
 * decodes that file into a SamplePlayer, and a non-null player marks playback as running until
 * stopPlaying releases it.
 */
package com.belnoro.ringtones.ui.change_voice;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.utils.RecordingDialog;
import com.ixralio.ringtonemaker.Ringdroid.SamplePlayer;
import com.ixralio.ringtonemaker.Ringdroid.soundfile.SoundFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * The voice changer. Record takes the microphone while RecordingDialog shows (as long as
 * MainActivity.recording is true); Play plays the recording through the preset picked from
 * voice_presets; Save writes it, changed, under a typed name into Gravity/MyVoices, where the
 * "my voices" list reads it, and opens that list. A preset sets the rate that the recording plays
 * at (pitch and speed together); robot adds a ring modulation and ghost an echo. The files are
 * 16-bit PCM WAV under the .mp3 name that the lists read.
 */
public class ChangeVoiceFragment extends Fragment {

    /**
     * Request code for the microphone permission; when it is granted, onRequestPermissionsResult
     * calls record again.
     */
    private static final int REQUEST_RECORD_AUDIO = 1002;
    /** The playback rate of each preset, in the order of voice_presets. */
    private static final float[] RATES = {1f, 1.5f, 2f, 1.25f, 0.6f, 0.75f, 1f, 0.85f};
    /**
     * List positions of the two presets that also change the samples; their RATES entries are 1
     * and 0.85.
     */
    private static final int ROBOT = 6;
    private static final int GHOST = 7;

    private NavController navController;
    private ImageView playButton;
    private SoundFile recording;
    private SamplePlayer player;
    /**
     * Position in voice_presets; because it is a field, it survives a new view, and onCreateView
     * checks it again.
     */
    private int preset = 0;
    String dir_path;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_change_voice, container, false);

        // From Android 11 on, voices go under the public ringtones folder, and before that under
        // the storage root; saveAs adds Gravity/MyVoices to this path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            dir_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES) + "";
        } else {
            dir_path = Environment.getExternalStorageDirectory().toString();
        }

        navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
        MainActivity.setStatusBarColor(getActivity(), MainActivity.getAttributeColor(getContext(), R.attr.voiceChangerColor));
        setActionBar();

        ListView presets = root.findViewById(R.id.list_voice);
        presets.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.voice_presets)));
        presets.setItemChecked(preset, true);
        // Only the index changes here: a sound that is already playing keeps its rate until the
        // next play or save.
        presets.setOnItemClickListener((parent, view, position, id) -> preset = position);

        playButton = root.findViewById(R.id.playback);
        playButton.setOnClickListener(view -> play());
        root.findViewById(R.id.startrec).setOnClickListener(view -> record());
        root.findViewById(R.id.save_voice).setOnClickListener(view -> save());
        return root;
    }

    private void setActionBar() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(MainActivity.getAttributeColor(getContext(), R.attr.voiceChangerColor)));
        toolbar.findViewById(R.id.search_bar).setVisibility(View.GONE);
        View topNavigation = getActivity().findViewById(R.id.top_navigation);
        if (topNavigation != null) {
            topNavigation.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopPlaying();
    }

    private void record() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            return;
        }
        stopPlaying();
        // The flag is set before the thread starts; otherwise its first callback could read a
        // false left over from the last take and stop at once.
        MainActivity.recording = true;
        startActivity(new Intent(getActivity(), RecordingDialog.class));
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            SoundFile sound = SoundFile.record(seconds -> MainActivity.recording);
            // The field is written only on the main thread, where play and save read it; until the
            // take ends, they still use the previous recording, or nothing.
            mainHandler.post(() -> recording = sound);
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only one permission is requested, so the first result decides; a denial leaves
        // everything as it was.
        if (requestCode == REQUEST_RECORD_AUDIO && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            record();
        }
    }

    /** Plays the recording through the preset; a tap while it plays stops it. */
    private void play() {
        if (player != null) {
            stopPlaying();
            return;
        }
        if (recording == null) {
            return;
        }
        try {
            // There is one cache file, overwritten on each play, so playback always uses the
            // current preset.
            File file = new File(getContext().getCacheDir(), "voice.wav");
            writeVoice(file);
            // The file is decoded back so the player runs at the header's rate, and that rate is
            // what changes pitch and speed.
            player = new SamplePlayer(SoundFile.create(file.getPath(), fraction -> true));
        } catch (IOException e) {
            Toast.makeText(getContext(), R.string.play_error, Toast.LENGTH_LONG).show();
            return;
        }
        // On completion the player is released and the icon reset, so the next tap plays again
        // instead of stopping.
        player.setOnCompletionListener(this::stopPlaying);
        player.start(0);
        playButton.setImageResource(R.drawable.voice_stop);
    }

    private void stopPlaying() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (playButton != null) {
            playButton.setImageResource(R.drawable.voice_play);
        }
    }

    private void save() {
        if (recording == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // the field takes the dialog's theme, whose colours read on the dialog
        View layout = LayoutInflater.from(builder.getContext()).inflate(R.layout.save_my_voice_alert_layout, null);
        EditText name = layout.findViewById(R.id.voice_name);
        builder.setTitle(R.string.add_voice_name)
                .setView(layout)
                .setPositiveButton(R.string.save, (dialog, which) -> saveAs(name.getText().toString()))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void saveAs(String name) {
        // The name is used as the file name exactly as typed; only an empty name is refused.
        if (name.isEmpty()) {
            Toast.makeText(getContext(), R.string.please_add_name, Toast.LENGTH_LONG).show();
            return;
        }
        File folder = new File(dir_path + "/Gravity", "MyVoices");
        // If the folder can't be made, opening the file in writeVoice throws and the failure toast
        // shows.
        folder.mkdirs();
        try {
            writeVoice(new File(folder, name + ".mp3"));
        } catch (IOException e) {
            Toast.makeText(getContext(), R.string.save_failed, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(getContext(), R.string.voice_saved_successfully, Toast.LENGTH_LONG).show();

        Bundle bundle = new Bundle();
        bundle.putString("category", getResources().getString(R.string.my_voices));
        bundle.putBoolean("voiceChanger", true);
        navController.navigate(R.id.nav_ringtones_category_details, bundle);
    }

    /**
     * Writes the recording through the preset as a mono 16-bit PCM WAV file whose rate is the
     * preset's share of the recorded one.
     */
    private void writeVoice(File file) throws IOException {
        ShortBuffer samples = recording.getSamples();
        int count = recording.getNumSamples();
        int rate = recording.getSampleRate();
        // Only the header rate changes. At 44100 Hz, preset 1 (1.5) gives 66150 and preset 4 (0.6)
        // gives 26460, so the same samples play faster and higher, or slower and lower.
        int playRate = Math.round(rate * RATES[preset]);
        // The buffer holds 44 header bytes plus 2 bytes per mono 16-bit sample; 10 s at 44100 Hz
        // is 441000 samples, or 882044 bytes.
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * count).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF length is 36 plus the data size, the byte rate is 2 bytes per sample per
        // second, the block align is 2 and there are 16 bits per sample.
        wav.putInt(0x46464952).putInt(36 + 2 * count).putInt(0x45564157) // "RIFF", "WAVE"
                .putInt(0x20746d66).putInt(16).putShort((short) 1).putShort((short) 1) // "fmt ", PCM, mono
                .putInt(playRate).putInt(2 * playRate).putShort((short) 2).putShort((short) 16)
                .putInt(0x61746164).putInt(2 * count); // "data"
        // The delay is a quarter second in recorded samples, which is 11025 at 44100 Hz.
        int echoDelay = rate / 4;
        for (int i = 0; i < count; i++) {
            double sample = samples.get(i);
            if (preset == ROBOT) {
                // Ring modulation by a 50 Hz sine of the recorded time; at 44100 Hz one period is
                // 882 samples, and the sign flips every 441.
                sample *= Math.sin(2 * Math.PI * 50 * i / rate);
            } else if (preset == GHOST && i >= echoDelay) {
                // Reads back the output already written a quarter second earlier, echo included,
                // so each echo repeats at half the strength of the one before.
                sample += 0.5 * wav.getShort(44 + 2 * (i - echoDelay));
            }
            // The value is clamped to the 16-bit range before the cast, so 40000 becomes 32767
            // instead of wrapping.
            wav.putShort((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample)));
        }
        // A write error propagates to play or saveAs, which each show their own toast.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
    }
}
