/*
 * Edits one audio file into a ringtone. It copies the chosen source to a working file, decodes
 * that copy into a SoundFile on a background thread, and shows it in a zoomable WaveformView with
 * start and end MarkerViews that bound the selection. Marker, waveform and button callbacks change
 * the shared pixel fields mStartPos, mEndPos, mOffset and mOffsetGoal, then call updateDisplay,
 * which eases the scroll offset, draws the selection and places the markers. A repeating 100 ms
 * timer copies those positions into hidden seconds fields and visible mm:ss fields; the custom
 * number pad and the nudge buttons write the other way through the seconds fields. Saving writes
 * the selection as .m4a, falls back to .wav, registers the file with MediaStore, and then finishes
 * or offers follow-up actions. mPlayer and mSoundFile stay null until loading succeeds, so play
 * and save need a loaded file.
 */
package com.ixralio.ringtonemaker.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;

import com.ixralio.ringtonemaker.Dialogs.AfterSaveActionDialog;
import com.ixralio.ringtonemaker.Dialogs.FileSaveDialog;
import com.ixralio.ringtonemaker.R;
import com.ixralio.ringtonemaker.Ringdroid.MarkerView;
import com.ixralio.ringtonemaker.Ringdroid.SamplePlayer;
import com.ixralio.ringtonemaker.Ringdroid.SongMetadataReader;
import com.ixralio.ringtonemaker.Ringdroid.Utils;
import com.ixralio.ringtonemaker.Ringdroid.WaveformView;
import com.ixralio.ringtonemaker.Ringdroid.soundfile.SoundFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The activity for the Ringdroid editor.  Uses the WaveformView class
 * to display a zoomable view of a waveform for a song on disk, and
 * highlights a region of the waveform for the user to edit.  Plays audio
 * while the user drags around the region, and can save an edited version
 * to disk as a new ringtone.
 */
public class RingdroidEditActivity extends AppCompatActivity implements MarkerView.MarkerListener, WaveformView.WaveformListener {
    public static final String EDIT = "com.ringdroid.action.EDIT";
    /**
     * Request code for the contact picker. setContactRingtone, onRequestPermissionsResult and
     * chooseContactForRingtone start the picker with it, and onActivityResult matches on it.
     */
    private static final int REQUEST_CODE_CHOOSE_CONTACT = 1;
    /**
     * Request code for the storage permission asked in loadFromFile. When
     * onRequestPermissionsResult sees a grant under this code, it starts load on a new thread.
     */
    private static final int REQUEST_WRITE_PERMISSION = 1001;

    public static final String STATE_DATA = "STATE_DATA";
    public static int pomOffset = 50;
    public static int pomSize, pomSize2; // ovo je uvek 0!!!
    ImageButton saveButton, reset;
    ImageView zoomIn, zoomOut, leftMinus, leftPlus, rightMinus, rightPlus, advanced;
    /**
     * Shows the selection length as minutes and seconds. mTimerRunnable, the nudge buttons and
     * setLengthTitle write it.
     */
    TextView lengthTitle;
    /**
     * Visible mm:ss time fields, edited through the custom pad. The hidden seconds fields
     * mStartText and mEndText hold the values that are converted to marker pixels.
     */
    EditText startTime, endTime;
    /**
     * Custom number pad. It is shown when startTime or endTime gains focus and takes the place of
     * the system keyboard.
     */
    LinearLayout myKeyboard;
    /**
     * Set by mTimerRunnable to end minus start, in seconds, taken from the formatted marker times.
     * The play listener and markerTouchEnd pass it to SamplePlayer.setDuration.
     */
    float duration; //vreme isecka
    /**
     * Fade levels 0 to 6 chosen in showDialog. saveRingtone hands them to WriteFile or
     * WriteWAVFile, and the player gets the same choice as 0 or 1000 to 6000 ms.
     */
    int fadeInGlobal = 0, fadeOutGlobal = 0;
    /**
     * dir_path is the text form of file_path; onCreate sets the two together. soundName is the
     * source name without .mp3 and prefills the save dialog. lastTime keeps the field text from
     * before the last pad key.
     */
    String dir_path, soundName = "", lastTime = "";
    File file_path;
    /**
     * The reset button recomputes zoomInCount from firstZoomLevel and the current zoom level
     * before it zooms back.
     */
    int zoomInCount = 0, zoomOutCount = 0;
    boolean timeTitleIsSet;
    /**
     * Path of the last saved file. setContactRingtone stores it here so onActivityResult can
     * register the file after the contact picker returns.
     */
    String contactRingtonePath = "";
    /** MediaStore URI of the last saved file, which "make default" sets. */
    Uri mSavedUri;
    /**
     * True while the custom pad is visible. onBackPressed uses it to commit the edited time
     * instead of leaving the activity.
     */
    boolean keyboardIsOpen = false;
    MutableLiveData<Boolean> finishFlag = new MutableLiveData<>();
    boolean fnFlag = false;
    /**
     * Zoom level seen before the first zoom, or -1 until any zoom happens. The reset button zooms
     * back to this level.
     */
    int firstZoomLevel = -1;
    /**
     * Labels shown in the fade dialog for the current choices. They are kept in fields so
     * reopening the dialog shows the last selection.
     */
    String fadeInString = "off", fadeOutString = "off";

    private AlertDialog mAlertDialog;
    private String mArtist;
    private Context mContext;
    private float mDensity;
    private MarkerView mStartMarker, mEndMarker;
    /**
     * Selection bounds in waveform pixels at the current zoom. The zoom callbacks reload them from
     * the view, because a zoom changes the pixel scale.
     */
    private int mStartPos;
    private int mEndPos;
    private TextView mStartText;
    private TextView mEndText;
    private boolean mStartVisible;
    private boolean mEndVisible;
    private ImageButton mPlayButton;
    private ImageButton mFfwdButton;
    private ImageButton mRewindButton;
    private File mFile;
    private String mFilename;
    private String mTitle;
    /**
     * Set when the user cancels loading or recording. The worker then ends the activity instead of
     * opening the file.
     */
    private boolean mFinishActivity;
    /**
     * Scroll speed left by a fling, in pixels. updateDisplay moves mOffset by a thirtieth of it
     * per frame and moves it 80 toward zero per frame.
     */
    private int mFlingVelocity;
    /**
     * Main-looper handler. It runs the timer and every result that worker threads post back.
     */
    private Handler mHandler;
    private TextView mInfo;
    private String mInfoContent;
    private boolean mIsPlaying;
    private boolean mKeyDown;
    /**
     * Positions last copied into the text fields. -1 never equals a real position, so the timer
     * refreshes both fields after the GUI is rebuilt or a file is opened.
     */
    private int mLastDisplayedStartPos;
    private int mLastDisplayedEndPos;
    private Thread mLoadSoundFileThread;
    private Thread mRecordAudioThread;
    private Thread mSaveSoundFileThread;
    /**
     * Returned by the load progress listener to SoundFile.create as its keep-going answer.
     * Cancelling the progress dialog and onDestroy both clear it.
     */
    private boolean mLoadingKeepGoing;
    /**
     * Time in ms of the last load progress update. The listener uses it to limit dialog updates to
     * about one per 100 ms.
     */
    private long mLoadingLastUpdateTime;
    /**
     * Keep-going flag and last-update time for recording. They play the same roles as the loading
     * pair for SoundFile.record.
     */
    private boolean mRecordingKeepGoing;
    private long mRecordingLastUpdateTime;
    private double mRecordingTime;
    /**
     * Largest pixel position of the waveform at the current zoom. trap and the offset clamps keep
     * values within it.
     */
    private int mMaxPos;
    /**
     * Kind picked in the save dialog: 0 music, 1 alarm, 2 notification, 3 ringtone. It chooses the
     * output folder, the MediaStore flags and what happens after saving.
     */
    private int mNewFileKind;
    /**
     * Left edge of the visible window, in waveform pixels.
     */
    private int mOffset;
    /**
     * Offset that updateDisplay eases mOffset toward when no fling is running.
     */
    private int mOffsetGoal;
    /**
     * Playback window in ms, chosen by onPlay. Rewind and fast forward clamp to it, and a tap
     * during playback is tested against it.
     */
    private int mPlayStartMsec;
    private int mPlayEndMsec;
    private SamplePlayer mPlayer;
    private ProgressDialog mProgressDialog;
    private SoundFile mSoundFile;
    private TextView mTimerTextView;
    private Toolbar mToolbar;
    /**
     * True while a finger drags the waveform or a marker. updateDisplay skips its automatic
     * scrolling and setOffsetGoalNoUpdate ignores new goals while it is set.
     */
    private boolean mTouchDragging;
    /**
     * Touch x where the current drag started, in view pixels. Later moves are measured from it.
     */
    private float mTouchStart;
    /**
     * Offset and marker positions recorded at touch start. Drag moves are added to these.
     */
    private int mTouchInitialOffset;
    private int mTouchInitialStartPos;
    private int mTouchInitialEndPos;
    /**
     * Touch start time. waveformTouchEnd uses it to tell a tap (under 300 ms) from a drag.
     */
    private long mWaveformTouchStartMsec;
    private boolean mWasGetContentIntent;
    private WaveformView mWaveformView;
    /**
     * Measured waveform width, refreshed in waveformDraw. Half of it is subtracted wherever a
     * position is centered in the view.
     */
    private int mWidth;
    private String mCaption = "";
    /**
     * Corrections applied when placing the markers in updateDisplay. Nothing in this class changes
     * them from 0.
     */
    private int mMarkerLeftInset = 0;
    private int mMarkerRightInset = 0;
    private int mMarkerTopOffset = 0;
    private int mMarkerBottomOffset = 0;

    private final int STORAGE_PERMISSION_CODE = 123;
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    /**
     * Copies in 8 KB chunks. Errors are logged and the partial file is deleted, the output is
     * closed by try-with-resources, and the input is closed in finally either way.
     */
    private void copyInputStreamToFile(InputStream inputStream, File file) {
        try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file))) {
            byte[] buffer = new byte[8192]; // 8KB buffer
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs every 100 ms on the main looper until onDestroy removes it. For each marker that moved
     * since the last pass, and whose seconds field isn't focused, it writes formatTime into the
     * seconds field. It then rebuilds the visible mm:ss text and the length label, and records the
     * position as shown so unchanged markers are skipped next time.
     */
    private Runnable mTimerRunnable = new Runnable() {
        public void run() {

            // The focus check keeps the timer from overwriting a seconds value the user is
            // editing.
            if (mStartPos != mLastDisplayedStartPos && !mStartText.hasFocus()) {
                mStartText.setText(formatTime(mStartPos));
                String stk = formatTime(mStartPos);

                // The position is multiplied by 100 and split into minutes, seconds and
                // thousandths. For mStartPos 735 that gives 73500, then 73 s and 500, so
                // formattedTime reads 01:13.50.
                long millis = mStartPos * 100;

                long seconds = millis / 1000;
                long mili = millis % 1000;

                // Izračunati minute i sekunde
                int minutes = (int) (seconds / 60);
                int sekunde = (int) (seconds % 60);
                int milisekund = (int) (mili);

                String minutes1 = ((minutes < 10 ? "0" : "") + minutes);
                String sekunde1 = ((sekunde < 10 ? "0" : "") + sekunde);
                String milisekund1 = ((milisekund / 10) + "");

                String formattedTime = minutes1 + ":" + sekunde1 + "." + milisekund1;

                // startTime gets formattedTime here. If both marker times format to text, the
                // block below sets startTime again from the seconds field, and that later value is
                // the one that stays.
                if (!stk.isEmpty()) {
                    if (Float.parseFloat(stk) < 10) {
                        String paddedStart = "0" + stk;
                    }
                    startTime.setText(formattedTime);

                }

                String end = formatTime(mEndPos);
                String start = formatTime(mStartPos);
                if (!end.isEmpty() && !start.isEmpty()) {
                    // duration is end minus start, parsed from the two formatted strings, so it
                    // carries at most two decimals.
                    float clipTime = (Float.parseFloat(end) - Float.parseFloat(start));
                    duration = clipTime;

                    if (clipTime < 10) {
                        clipTime = round(clipTime, 2);
                        String secText = "0" + clipTime;
                    } else {
                        clipTime = round(clipTime, 2);
                        String secText = clipTime + "";

                    }
                    minutes1 = (minutes < 10 ? "0" : "") + minutes;
                    sekunde1 = (sekunde < 10 ? "0" : "") + sekunde;

                    formattedTime = minutes1 + ":" + sekunde1 + "." + milisekund1;

                    // Rebuilds the visible start from the seconds field. For 73.5 that is 1 minute
                    // and 13.5 s, shown as 01:13.5, because round returns a float whose text drops
                    // trailing zeros.
                    if (!mStartText.getText().toString().isEmpty()) {
                        float certainTime = Float.parseFloat(mStartText.getText().toString());
                        minutes = (int) (certainTime / 60);
                        float secondsD = certainTime % 60;
                        minutes1 = (minutes < 10 ? "0" : "") + minutes;

                        sekunde1 = ((secondsD < 10 ? "0" : "") + String.valueOf(round(secondsD, 2)));
                        String rezultat = minutes1 + ":" + sekunde1;
                        startTime.setText(rezultat);
                    } else {
                        startTime.setText("00:00.0");
                    }
                    // The length label is end minus start split into minutes and seconds. 0.0 to
                    // 15.0 gives 0:15.0 and 0.0 to 7.25 gives 0:07.25; only the seconds part is
                    // zero padded.
                    if (!mStartText.getText().toString().isEmpty() && !mEndText.getText().toString().isEmpty()) {
                        float leftTime = Float.parseFloat(mStartText.getText().toString());
                        float rightTime = Float.parseFloat(mEndText.getText().toString());
                        float clipTimeTwo = rightTime - leftTime;
                        float difMin = clipTimeTwo / 60;
                        int differenceMinute = (int) difMin;
                        float remainderSeconds = clipTimeTwo % 60;

                        sekunde1 = (remainderSeconds < 10 ? "0" + String.valueOf(round(remainderSeconds, 2)) : String.valueOf(round(remainderSeconds, 2)));
                        String rezultat = differenceMinute + ":" + sekunde1;
                        lengthTitle.setText(rezultat);
                    } else {
                        lengthTitle.setText("00:15.0");
                    }
                }
                // Recording the shown start means this block runs again only after mStartPos
                // changes.
                mLastDisplayedStartPos = mStartPos;
            }

            // Same steps for the end marker, writing endTime. Both blocks recompute duration and
            // the length label, so they stay current whichever marker moved.
            if (mEndPos != mLastDisplayedEndPos && !mEndText.hasFocus()) {
                mEndText.setText(formatTime(mEndPos));
                String stk = formatTime(mEndPos);

                long millis = mEndPos * 100;

                long seconds = millis / 1000;
                long mili = millis % 1000;

                // Izračunati minute i sekunde
                int minutes = (int) (seconds / 60);
                int sekunde = (int) (seconds % 60);
                int milisekund = (int) (mili);

                String minutes1 = ((minutes < 10 ? "0" : "") + minutes);
                String sekunde1 = ((sekunde < 10 ? "0" : "") + sekunde);
                String milisekund1 = ((milisekund / 10) + "");

                String formattedTime = minutes1 + ":" + sekunde1 + "." + milisekund1;

                if (!stk.isEmpty()) {
                    if (Float.parseFloat(stk) < 10) {
                        stk = "0" + stk;
                    }
                    endTime.setText(formattedTime);
                }

                String end = formatTime(mEndPos);
                String start = formatTime(mStartPos);
                if (!end.isEmpty() && !start.isEmpty()) {
                    float clipTime = (Float.parseFloat(end) - Float.parseFloat(start));
                    duration = clipTime;

                    if (clipTime < 10) {

                        clipTime = round(clipTime, 2);
                        String secText = "0" + clipTime;
                    } else {

                        clipTime = round(clipTime, 2);
                        String secText = clipTime + "";

                    }

                    minutes1 = (minutes < 10 ? "0" : "") + minutes;
                    sekunde1 = (sekunde < 10 ? "0" : "") + sekunde;
                    formattedTime = minutes1 + ":" + sekunde1 + "." + milisekund1;

                    if (!mEndText.getText().toString().isEmpty()) {
                        float certainTime = Float.parseFloat(mEndText.getText().toString());
                        minutes = (int) (certainTime / 60);
                        float secondsD = certainTime % 60;
                        minutes1 = (minutes < 10 ? "0" : "") + minutes;

                        sekunde1 = ((secondsD < 10 ? "0" : "") + String.valueOf(round(secondsD, 2)));
                        String rezultat = minutes1 + ":" + sekunde1;
                        endTime.setText(rezultat);
                    } else {
                        // An empty seconds field makes the end show 00:15.0, the same 15 s used as
                        // the default end in resetPositions.
                        endTime.setText("00:15.0");
                    }
                    if (!mStartText.getText().toString().isEmpty() && !mEndText.getText().toString().isEmpty()) {
                        float leftTime = Float.parseFloat(mStartText.getText().toString());
                        float rightTime = Float.parseFloat(mEndText.getText().toString());
                        float clipTimeTwo = rightTime - leftTime;
                        float difMin = clipTimeTwo / 60;
                        int differenceMinute = (int) difMin;
                        float remainderSeconds = clipTimeTwo % 60;

                        sekunde1 = (remainderSeconds < 10 ? "0" + String.valueOf(round(remainderSeconds, 2)) : String.valueOf(round(remainderSeconds, 2)));
                        String rezultat = differenceMinute + ":" + sekunde1;
                        lengthTitle.setText(rezultat);
                    } else {
                        lengthTitle.setText("00:15.0");
                    }
                }

                Log.e("timeTest", "run: " + stk);
                mLastDisplayedEndPos = mEndPos;
            }
            // Reposts itself, so each pass schedules the next. Removing this callback in onDestroy
            // is what ends the loop.
            mHandler.postDelayed(mTimerRunnable, 100);
        }
    };

    /**
     * Passes the current clip length to the player, then toggles playback from the start marker
     * through onPlay. It does nothing before the file is loaded.
     */
    private OnClickListener mPlayListener = new OnClickListener() {
        public void onClick(View sender) {
            if (mPlayer != null) {
                mPlayer.setDuration(duration);
                onPlay(mStartPos, false, 10);
                sender.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
        }
    };

    /**
     * While playing, jumps back 5 s but no earlier than the window start: at 7000 ms with a window
     * from 4000 ms, 2000 is raised to 4000. While stopped, it selects and focuses the start marker
     * instead.
     */
    private OnClickListener mRewindListener = new OnClickListener() {
        public void onClick(View sender) {
            if (mPlayer != null) {

                if (mIsPlaying) {
                    int newPos = mPlayer.getCurrentPosition() - 5000;
                    if (newPos < mPlayStartMsec)
                        newPos = mPlayStartMsec;
                    mPlayer.seekTo(newPos);
                } else {
                    mStartMarker.requestFocus();
                    mStartMarker.setImageResource(R.drawable.start_dragger_selected);
                    mEndMarker.setImageResource(R.drawable.end_dragger);
                    markerFocus(mStartMarker);
                }
            }
        }
    };

    /**
     * While playing, jumps ahead 5 s but no later than the window end. While stopped, it selects
     * and focuses the end marker instead.
     */
    private OnClickListener mFfwdListener = new OnClickListener() {
        public void onClick(View sender) {
            if (mPlayer != null) {

                if (mIsPlaying) {
                    int newPos = mPlayer.getCurrentPosition() + 5000;
                    if (newPos > mPlayEndMsec)
                        newPos = mPlayEndMsec;
                    mPlayer.seekTo(newPos);
                } else {
                    mEndMarker.requestFocus();
                    mEndMarker.setImageResource(R.drawable.end_dragger_selected);
                    mStartMarker.setImageResource(R.drawable.start_dragger);
                    markerFocus(mEndMarker);
                }
            }
        }
    };

    /**
     * Sets the start marker to the playback position, converted from ms to pixels. It works only
     * while playing.
     */
    private OnClickListener mMarkStartListener = new OnClickListener() {
        public void onClick(View sender) {
            if (mPlayer != null && mIsPlaying) {
                mStartPos = mWaveformView.millisecsToPixels(mPlayer.getCurrentPosition()) + pomSize;
                updateDisplay();
            }
        }
    };

    /**
     * Sets the end marker to the playback position and then pauses. It works only while playing.
     */
    private OnClickListener mMarkEndListener = new OnClickListener() {
        public void onClick(View sender) {
            if (mPlayer != null && mIsPlaying) {
                mEndPos = mWaveformView.millisecsToPixels(mPlayer.getCurrentPosition());
                updateDisplay();
                handlePause();
            }
        }
    };

    /**
     * Applies typing in the hidden seconds fields to the markers. Only a focused field is read, so
     * setText from the timer or the buttons on an unfocused field doesn't move a marker. Text that
     * doesn't parse as a number is ignored.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s,
                                      int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s,
                                  int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            if (mStartText.hasFocus()) {
                try {
                    mStartPos = mWaveformView.secondsToPixels(
                            Double.parseDouble(mStartText.getText().toString()))
                            + pomSize;
                    updateDisplay();
                } catch (NumberFormatException e) {
                }
            }

            if (mEndText.hasFocus()) {
                try {
                    mEndPos = mWaveformView.secondsToPixels(
                            Double.parseDouble(mEndText.getText().toString()));
                    updateDisplay();
                } catch (NumberFormatException e) {
                }
            }
        }
    };

    /**
     * Clears the worker and dialog fields and picks a base directory: the ringtones folder on
     * Android 11 and later, the external storage root before that. It deletes any earlier cut.mp3
     * working copy and copies the source there on a single background executor. Only after the
     * copy succeeds does the main thread build the GUI, start the timer, load the copy and bind
     * the extra controls, in that order. newSettings and the time setters need the views that
     * loadGui inflates.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        mPlayer = null;
        mIsPlaying = false;
        mAlertDialog = null;
        mProgressDialog = null;
        mLoadSoundFileThread = null;
        mRecordAudioThread = null;
        mSaveSoundFileThread = null;

        fadeInGlobal = 0;
        fadeOutGlobal = 0;
        mContext = getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());

        Intent intent = getIntent();

        // dir_path and file_path name the same directory in both branches, so later code can build
        // paths from either one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            dir_path = Environment
                    .getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_RINGTONES).toString() + "";
            file_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
        } else {
            dir_path = Environment
                    .getExternalStorageDirectory().toString();
            file_path = Environment.getExternalStorageDirectory();

        }

        fadeInString = getResources().getString(R.string.off);
        fadeOutString = getResources().getString(R.string.off);

        mWasGetContentIntent = intent.getBooleanExtra("was_get_content_intent", false);

        // The working copy lives at <dir>/<package name>/Cutter/cut.mp3. Deleting an existing one
        // first keeps an earlier session's audio from being loaded in place of the new source.
        File outputDir = new File(dir_path + "/" + getPackageName(), "Cutter");

        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }

        File outputFile = new File(outputDir, "cut" + ".mp3");
        // Provera da li fajl već postoji, ako da obriši ga
        if (outputFile.exists()) {
            outputFile.delete();
        }

        // Source path and display name come from the FILE_PATH and FILE_NAME extras. If there are
        // no extras or no FILE_NAME, the null dereference lands in the catch and the intent's data
        // URI is used instead.
        try {
            mFilename = intent.getExtras().getString("FILE_PATH");

            soundName = intent.getExtras().getString("FILE_NAME").replace(".mp3", "");

        } catch (NullPointerException e) {
            mFilename = intent.getData().toString();
        }

        ExecutorService executor = Executors.newSingleThreadExecutor();

        Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(() -> {
            try {
                InputStream inputStream;
                if (mFilename.startsWith("content://")) {
                    inputStream = getContentResolver().openInputStream(Uri.parse(mFilename));
                } else if (mFilename.startsWith("/internal") || mFilename.startsWith("/external")) {
                    inputStream = getContentResolver().openInputStream(Uri.parse("content://media" + mFilename));
                } else {
                    inputStream = getContentResolver().openInputStream(Uri.parse("file:///" + mFilename));
                }

                // Runs on the executor thread. The copy blocks until the whole file is written or
                // an error removes the partial file.
                copyInputStreamToFile(inputStream, outputFile);

                // Back on the main thread, the editor works only on the copy from here on.
                handler.post(() -> {
                    mFilename = outputFile.getAbsolutePath();

                    mSoundFile = null;
                    mKeyDown = false;
                    loadGui();

                    mHandler.postDelayed(mTimerRunnable, 100);

                    // mFilename was just set to the copy's absolute path, so the load branch is
                    // taken here.
                    if (!mFilename.equals("record")) {
                        loadFromFile();
                    } else {
                        recordAudio();
                    }

                    // These need the views inflated by loadGui, so they must follow it.
                    newSettings();
                    // setLeftTime2 and setRightTime2 parse the seconds fields without a try block,
                    // so both fields must hold numbers at this point.
                    setLeftTime2();
                    setRightTime2();
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e("copyFileTest", "onCreate: failed copy" + e);
                // A source that can't be opened ends in a final alert, which closes the activity
                // when dismissed.
                handler.post(() -> showFinalAlert(e, R.string.read_error));
            }
        });
        // shutdown lets the queued copy run to the end; it only stops the executor from taking new
        // work.
        executor.shutdown();

    }

    /**
     * Blocks the caller until the given thread ends. If the wait is interrupted, the interrupt is
     * swallowed and the wait is dropped.
     */
    private void closeThread(Thread thread) {
        if (thread != null && thread.isAlive()) {
            try {
                thread.join();
            } catch (InterruptedException ignored) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is removed and the keep-going flags are cleared before the joins, so the load
        // and record workers are told to stop before the main thread waits on them.
        mHandler.removeCallbacks(mTimerRunnable);
        mLoadingKeepGoing = false;
        mRecordingKeepGoing = false;

        closeThread(mLoadSoundFileThread);
        closeThread(mRecordAudioThread);
        closeThread(mSaveSoundFileThread);

        mLoadSoundFileThread = null;
        mRecordAudioThread = null;
        mSaveSoundFileThread = null;

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        if (mPlayer != null) {
            // stop is called only on a player that is playing or paused; release follows in every
            // case.
            if (mPlayer.isPlaying() || mPlayer.isPaused()) {
                mPlayer.stop();
            }
            mPlayer.release();
            mPlayer = null;
        }

        super.onDestroy();
    }

    /**
     * Handles the contact picker result. It first registers the saved file with MediaStore, then
     * sets it as the picked contact's custom ringtone. Below Android 10 it inserts a row pointing
     * at the file path after deleting any row for that path. From Android 10 on it creates a new
     * MediaStore entry and copies the file's bytes into it. Any exception shows a short failure
     * toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);

        switch (requestCode) {
            case REQUEST_CODE_CHOOSE_CONTACT:
                if (resultCode == RESULT_OK) {
                    Uri dataUri = dataIntent.getData();
                    // mChosenId is the last path segment of the picked contact's URI. The update
                    // below stores it as RAW_CONTACT_ID.
                    String mChosenId = dataUri.getLastPathSegment();

                    File dir = file_path;

                    // Check if the directory exists, and if not, create it
                    File outputDir = new File(dir.getAbsolutePath() + "/" + getPackageName(), "RingtoneContact");
                    if (!outputDir.exists()) {
                        outputDir.mkdirs();
                    }
                    try {
                        // Create a new file object with the path of your MP3 file
                        File mp3File = new File(contactRingtonePath);

                        // newUri1 is the MediaStore entry the contact will point at. If insert
                        // returns null, no contact is changed.
                        Uri newUri1;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                            metaRetriever.setDataSource(mp3File.getAbsolutePath());
                            String title = mp3File.getName();
                            String durationText = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            String artist = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

                            // Create a new ContentValues object to store the ringtone metadata
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DATA, mp3File.getAbsolutePath());
                            values.put(MediaStore.MediaColumns.TITLE, title);
                            values.put(MediaStore.MediaColumns.SIZE, mp3File.length());
                            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");

                            values.put(MediaStore.Audio.Media.ARTIST, artist);
                            values.put(MediaStore.Audio.Media.DURATION, durationText);

                            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                            values.put(MediaStore.Audio.Media.IS_ALARM, true);
                            values.put(MediaStore.Audio.Media.IS_MUSIC, true);

                            // Insert the ringtone metadata into the media store
                            Uri uri = MediaStore.Audio.Media.getContentUriForPath(mp3File.getAbsolutePath());
                            // Deleting rows with the same DATA path first means saving again to
                            // that path leaves a single MediaStore row for it.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=\"" + mp3File.getAbsolutePath() + "\"", null);
                            }
                            newUri1 = getContentResolver().insert(uri, values);

                        } else {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Audio.Media.TITLE, mp3File.getName());
                            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");
                            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                            values.put(MediaStore.Audio.Media.IS_ALARM, true);
                            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
                            newUri1 = getContentResolver().insert(
                                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

                            // Reads the whole file into one array sized by its length and writes
                            // it through the new entry's output stream. A read error or a failed
                            // open logs and returns without touching the contact.
                            try (OutputStream os = getContentResolver().openOutputStream(newUri1)) {
                                int size = (int) mp3File.length();
                                byte[] bytes = new byte[size];
                                try {
                                    BufferedInputStream buf = new BufferedInputStream(new FileInputStream(mp3File));
                                    buf.read(bytes, 0, bytes.length);
                                    buf.close();
                                    os.write(bytes);
                                    os.close();
                                    os.flush();

                                } catch (IOException e) {
                                    Log.e("setingsEror123", "setRingtone: error: " + e);
                                    return;
                                }
                            } catch (Exception e) {
                                Log.e("setingsEror123", "setRingtone: ignored: " + e);
                                return;
                            }

                        }
                        if (newUri1 != null) {
                            // Queries the picked contact's id, name and phone flag. managedQuery
                            // ties the cursor to this activity's lifecycle.
                            Cursor cursor = managedQuery(
                                    dataUri,
                                    new String[]{
                                            ContactsContract.Contacts._ID,
                                            ContactsContract.Contacts.DISPLAY_NAME,
                                            ContactsContract.Contacts.HAS_PHONE_NUMBER,
                                    },
                                    null,
                                    null,
                                    null);

                            // An empty cursor means the picked contact's row wasn't found, so
                            // nothing is updated.
                            if (!cursor.moveToFirst()) {
                                Log.e("ringtoneSetTest12345", "contact not set: not cursor exist");
                                Toast.makeText(this, "Contact ringtone not set 3", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            String displayName =
                                    cursor.getString(
                                            cursor.getColumnIndexOrThrow(
                                                    ContactsContract.Contacts.DISPLAY_NAME));
                            String s = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                            // The update targets Contacts/<_ID>, built from the row's id column.
                            Uri lookupUri = Uri.
                                    withAppendedPath(
                                            ContactsContract.
                                                    Contacts.CONTENT_URI, s);

                            ContentValues values = new ContentValues();
                            values.put(ContactsContract.Data.RAW_CONTACT_ID, mChosenId);
                            // CUSTOM_RINGTONE takes the MediaStore entry's URI as a string.
                            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, newUri1.toString());

                            getContentResolver().update(lookupUri, values, null, null);
                            Toast toast = Toast.makeText(this, "Set contact ringtone", Toast.LENGTH_SHORT);
                            toast.show();
                        }

                    } catch (Exception e) {
                        Log.e("ringtoneSetTest12345", "contact not set Error: " + e);
                        Toast.makeText(this, "Contact ringtone not set 2", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
        return;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.v("Ringdroid", "EditActivity onConfigurationChanged");

        // The zoom level is read before loadGui replaces the waveform view. It is reapplied 500 ms
        // later, then heights are recomputed and the display is redrawn around the focused start
        // marker.
        final int saveZoomLevel = mWaveformView.getZoomLevel();
        super.onConfigurationChanged(newConfig);
        loadGui();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mStartMarker.requestFocus();
                markerFocus(mStartMarker);
                mWaveformView.setZoomLevel(saveZoomLevel);
                mWaveformView.recomputeHeights(mDensity);
                updateDisplay();
            }
        }, 500);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        // Inflates edit_options. action_about is the only item onOptionsItemSelected handles.
        inflater.inflate(R.menu.edit_options, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    private void reset() {
        // Moves the markers back to 0 s and 15 s and redraws.
        resetPositions();
        updateDisplay();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returning false for other items leaves them to default handling.
        if (item.getItemId() == R.id.action_about) {
            onAbout(this);
            return true;
        }
        return false;
    }

    public static void onAbout(Activity activity) {
        // Static, so other activities can pass themselves in. The installed version name fills the
        // about text, and the text reads unknown when the package lookup fails.
        String versionName = "unknown";
        PackageManager manager = activity.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // we don't worry if we can't find our own package
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.about_title)
                .setMessage(activity.getString(R.string.about_text, versionName))
                .setPositiveButton(R.string.alert_ok_button, null)
                .setCancelable(false)
                .show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Space toggles playback from the start marker; other keys get the default handling.
            case KeyEvent.KEYCODE_SPACE:
                onPlay(mStartPos, false, 6);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void loadGui() {
        // Inflates the editor layout and binds the toolbar, seconds fields, transport buttons,
        // waveform and markers to this activity's listeners. It also resets mMaxPos and the last
        // shown positions. onConfigurationChanged calls it again, and an already loaded sound file
        // is handed to the new waveform view so the state survives the rebuild.
        setContentView(R.layout.editor);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The toolbar's up arrow acts like Back, so an open number pad is committed before
        // leaving.
        mToolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RingdroidEditActivity.this.onBackPressed();
            }
        });

        mStartText = (TextView) findViewById(R.id.starttext);
        mStartText.addTextChangedListener(mTextWatcher);
        mEndText = (TextView) findViewById(R.id.endtext);
        mEndText.addTextChangedListener(mTextWatcher);

        mPlayButton = (ImageButton) findViewById(R.id.play);
        mPlayButton.setOnClickListener(mPlayListener);
        mRewindButton = (ImageButton) findViewById(R.id.rew);
        mRewindButton.setOnClickListener(mRewindListener);
        mFfwdButton = (ImageButton) findViewById(R.id.ffwd);
        mFfwdButton.setOnClickListener(mFfwdListener);

        TextView markStartButton = (TextView) findViewById(R.id.mark_start);
        markStartButton.setOnClickListener(mMarkStartListener);
        TextView markEndButton = (TextView) findViewById(R.id.mark_end);
        markEndButton.setOnClickListener(mMarkEndListener);

        // Sets the play button's icon to match mIsPlaying.
        enableDisableButtons();

        mWaveformView = (WaveformView) findViewById(R.id.waveform);
        mWaveformView.setListener(this);

        mInfo = (TextView) findViewById(R.id.info);
        mInfo.setText(mCaption);

        mMaxPos = 0;
        // -1 never equals a real position, so the timer refreshes both fields on its next pass.
        mLastDisplayedStartPos = -1;
        mLastDisplayedEndPos = -1;

        // Runs only when a sound file exists but the new view has none. On first start mSoundFile
        // is still null, and finishOpeningSoundFile sets it later.
        if (mSoundFile != null && !mWaveformView.hasSoundFile()) {
            mWaveformView.setSoundFile(mSoundFile);
            mWaveformView.recomputeHeights(mDensity);
            mMaxPos = mWaveformView.maxPos();
        }

        mStartMarker = (MarkerView) findViewById(R.id.startmarker);
        mStartMarker.setListener(this);
        // Both markers start visible. updateDisplay hides a marker by setting alpha 0 while it is
        // scrolled off the left edge.
        mStartMarker.setAlpha(1f);
        mStartMarker.setFocusable(true);
        mStartMarker.setFocusableInTouchMode(true);
        mStartVisible = true;

        mEndMarker = (MarkerView) findViewById(R.id.endmarker);
        mEndMarker.setListener(this);
        mEndMarker.setAlpha(1f);
        mEndMarker.setFocusable(true);
        mEndMarker.setFocusableInTouchMode(true);
        mEndVisible = true;

        updateDisplay();
    }

    private void load() {

        // Runs on a worker thread started by loadFromFile or by the permission result. It reads
        // title and artist, shows a cancelable progress dialog on the UI thread, and then decodes
        // on a further thread, mLoadSoundFileThread. Cancelling the dialog clears
        // mLoadingKeepGoing, which the listener returns to SoundFile.create, and sets
        // mFinishActivity so the activity ends once decoding returns.
        mFile = new File(mFilename);
        Log.e("fileNameTest123", "loadFromFile: " + mFilename);
        SongMetadataReader metadataReader = new SongMetadataReader(
                this, mFilename);

        mTitle = metadataReader.mTitle;
        mArtist = metadataReader.mArtist;

        String titleLabel = mTitle;
        if (mArtist != null && mArtist.length() > 0) {
            titleLabel += " - " + mArtist;
        }

        mLoadingLastUpdateTime = getCurrentTime();
        mLoadingKeepGoing = true;
        mFinishActivity = false;
        // The progress dialog is built and shown on the UI thread, since this method runs on a
        // worker.
        runOnUiThread(() -> {

            mProgressDialog = new ProgressDialog(RingdroidEditActivity.this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setTitle(R.string.progress_dialog_loading);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(dialog -> {
                mLoadingKeepGoing = false;
                mFinishActivity = true;
            });
            mProgressDialog.show();

        });

        // Progress reaches the dialog at most about once per 100 ms. A fraction of 0.25 on the
        // default maximum of 100 shows 25.
        final SoundFile.ProgressListener listener = fractionComplete -> {
            long now = getCurrentTime();
            if (now - mLoadingLastUpdateTime > 100) {
                mHandler.post(() -> {
                    if (mProgressDialog != null) {
                        mProgressDialog.setProgress((int) (mProgressDialog.getMax() * fractionComplete));
                    }
                });
                mLoadingLastUpdateTime = now;
            }
            return mLoadingKeepGoing;
        };

        // Load the sound file in a background thread
        mLoadSoundFileThread = new Thread(() -> {
            try {

                Log.e("SoundFileCreate", "Provera fajla: " + mFile.getAbsolutePath());
                Log.e("SoundFileCreate", "Fajl postoji? " + mFile.exists());
                Log.e("SoundFileCreate", "Fajl duzina: " + mFile.length());

                // A null result is reported as an extension problem. The message names the file's
                // last dot-separated part, so cut.mp3 gives bad_extension_error followed by mp3,
                // and a name with no dot gives no_extension_error.
                mSoundFile = SoundFile.create(mFile.getAbsolutePath(), listener);

                if (mSoundFile == null) {

                    mHandler.post(() -> {

                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }

                        String name = mFile.getName().toLowerCase();
                        String[] components = name.split("\\.");
                        String err;
                        if (components.length < 2) {
                            err = getResources().getString(R.string.no_extension_error);
                        } else {
                            err = getResources().getString(R.string.bad_extension_error) + " " + components[components.length - 1];
                        }
                        Exception e = new Exception();
                        showFinalAlert(e, err);

                    });

                    return;
                }
                // The player is built only after a successful decode. Until then the transport
                // listeners see null and do nothing.
                mPlayer = new SamplePlayer(mSoundFile);
            } catch (final Exception e) {
                e.printStackTrace();
                // Stored in a field so the UI-thread runnable can show it.
                mInfoContent = e.toString();
                mHandler.post(() -> {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    mInfo.setText(mInfoContent);

                    showFinalAlert(e, getResources().getText(R.string.read_error));

                });

                return;
            }
            // On success the file is opened only if loading wasn't cancelled; after a cancel,
            // mFinishActivity closes the activity instead.
            mHandler.post(() -> {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                if (mLoadingKeepGoing) {
                    finishOpeningSoundFile();
                } else if (mFinishActivity) {
                    finish();
                }
            });
        });
        mLoadSoundFileThread.start();
    }

    private void loadFromFile() {

        // On Android 13 and later the storage check is skipped and treated as granted. Below that,
        // a missing WRITE_EXTERNAL_STORAGE grant triggers a request, and load starts later from
        // onRequestPermissionsResult.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ?
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) :
                PackageManager.PERMISSION_GRANTED) == PackageManager.PERMISSION_GRANTED) {

            // Ako je dozvola odobrena, pokreni nit
            new Thread(this::load).start();
        } else {
            // Ako dozvola nije odobrena, traži od korisnika
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
        }
    }

    private void recordAudio() {
        // Records audio into a new SoundFile instead of loading one. A dialog shows the elapsed
        // time. Stop clears mRecordingKeepGoing so the record listener returns false, and Cancel
        // also sets mFinishActivity so the activity ends instead of opening the recording.
        mFile = null;
        mTitle = null;
        mArtist = null;
        mRecordingLastUpdateTime = getCurrentTime();
        mRecordingKeepGoing = true;
        mFinishActivity = false;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getText(R.string.progress_dialog_recording));
        builder.setCancelable(true);
        builder.setNegativeButton(
                getResources().getText(R.string.progress_dialog_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mRecordingKeepGoing = false;
                        mFinishActivity = true;
                    }
                });
        builder.setPositiveButton(
                getResources().getText(R.string.progress_dialog_stop),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mRecordingKeepGoing = false;
                    }
                });
        builder.setView(
                getLayoutInflater().inflate(R.layout.record_audio, null));
        mAlertDialog = builder.show();
        mTimerTextView = (TextView) mAlertDialog.findViewById(R.id.record_audio_timer);

        final SoundFile.ProgressListener listener =
                new SoundFile.ProgressListener() {
                    public boolean reportProgress(double elapsedTime) {
                        long now = getCurrentTime();
                        // The timer text updates when more than 5 ms have passed. The %d:%05.2f
                        // format shows 75.5 s as 1:15.50 and 5.5 s as 0:05.50.
                        if (now - mRecordingLastUpdateTime > 5) {
                            mRecordingTime = elapsedTime;

                            // Only UI thread can update Views such as TextViews.
                            RingdroidEditActivity.this.runOnUiThread(
                                    new Runnable() {
                                        public void run() {
                                            int min = (int) (mRecordingTime / 60);
                                            float sec = (float) (mRecordingTime - 60 * min);
                                            mTimerTextView.setText(String.format("%d:%05.2f", min, sec));
                                        }
                                    });

                            mRecordingLastUpdateTime = now;
                        }
                        return mRecordingKeepGoing;
                    }
                };

        // Record the audio stream in a background thread
        mRecordAudioThread = new Thread() {
            public void run() {
                try {
                    // A null recording is reported with the record error message.
                    mSoundFile = SoundFile.record(listener);
                    if (mSoundFile == null) {
                        mAlertDialog.dismiss();
                        Runnable runnable =
                                new Runnable() {
                                    public void run() {
                                        Exception e = new Exception();
                                        showFinalAlert(e, getResources().getText(R.string.record_error));
                                    }
                                };
                        mHandler.post(runnable);
                        return;
                    }
                    mPlayer = new SamplePlayer(mSoundFile);
                } catch (final Exception e) {
                    mAlertDialog.dismiss();
                    e.printStackTrace();
                    mInfoContent = e.toString();
                    runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    mInfo.setText(mInfoContent);
                                }
                            });
                    Runnable runnable =
                            new Runnable() {
                                public void run() {
                                    showFinalAlert(e, getResources().getText(R.string.record_error));
                                }
                            };
                    mHandler.post(runnable);
                    return;
                }
                mAlertDialog.dismiss();
                // After Cancel the activity ends; after Stop the recording is opened like a loaded
                // file.
                if (mFinishActivity) {
                    RingdroidEditActivity.this.finish();
                } else {
                    Runnable runnable =
                            new Runnable() {
                                public void run() {
                                    finishOpeningSoundFile();
                                }
                            };
                    mHandler.post(runnable);
                }
            }
        };
        mRecordAudioThread.start();
    }

    private void finishOpeningSoundFile() {
        // Hands the decoded file to the waveform and resets scroll, fling and marker state. It
        // clamps the default 15 s end to the file's length, so a 9 s file ends its selection at
        // mMaxPos. It then builds the info caption from file type, sample rate, bitrate and length
        // in seconds. It does nothing if the GUI isn't built yet.
        if (mWaveformView == null) {
            return;
        }
        mWaveformView.setSoundFile(mSoundFile);
        mWaveformView.recomputeHeights(mDensity);
        mMaxPos = mWaveformView.maxPos();
        mLastDisplayedStartPos = -1;
        mLastDisplayedEndPos = -1;

        mTouchDragging = false;

        mOffset = 0;
        mOffsetGoal = 0;
        mFlingVelocity = 0;
        resetPositions();
        if (mEndPos > mMaxPos)
            mEndPos = mMaxPos;

        mCaption =
                mSoundFile.getFiletype() + ", " +
                        mSoundFile.getSampleRate() + " Hz, " +
                        mSoundFile.getAvgBitrateKbps() + " kbps, " +
                        formatTime(mMaxPos) + " " + getResources().getString(
                        R.string.time_seconds);
        mInfo.setText(mCaption);

        updateDisplay();
    }

    private synchronized void updateDisplay() {
        // Redraw step called after every change to positions or offsets. While playing, it moves
        // the playback cursor, aims the offset at keeping the cursor centered, and pauses at the
        // window end. It then advances mOffset one step, by fling or by easing toward mOffsetGoal.
        // Finally it passes start, end and offset to the waveform and lays out both markers.
        if (mWaveformView == null) {
            return;
        }
        if (mIsPlaying) {
            int now = mPlayer.getCurrentPosition();
            int frames = mWaveformView.millisecsToPixels(now);
            mWaveformView.setPlayback(frames);
            // Aims to keep the cursor centered: a cursor at pixel 1500 in a 1000-pixel view gives
            // a goal of 1000.
            setOffsetGoalNoUpdate(frames - mWidth / 2);
            // Reaching the window end pauses here, in addition to the player's completion
            // listener.
            if (now >= mPlayEndMsec) {
                handlePause();
            }
        }

        // During a finger drag mOffset is set directly by the touch callbacks, so no automatic
        // scrolling runs.
        if (!mTouchDragging) {
            int offsetDelta;

            if (mFlingVelocity != 0) {
                // Each frame moves a thirtieth of the velocity and slows it by 80. From 400 the
                // moves are 13, 10, 8, 5 and 2, and then the fling stops.
                offsetDelta = mFlingVelocity / 30;

                if (mFlingVelocity > 80) {
                    mFlingVelocity -= 80;
                } else if (mFlingVelocity < -80) {
                    mFlingVelocity += 80;
                } else {
                    mFlingVelocity = 0;
                }

                mOffset += offsetDelta;

                // Hitting either edge also ends the fling. The right edge is reached when the
                // view's center would pass mMaxPos.
                if (mOffset + mWidth / 2 > mMaxPos) {
                    mOffset = mMaxPos - mWidth / 2;
                    mFlingVelocity = 0;
                }
                if (mOffset < 0) {
                    mOffset = 0;
                    mFlingVelocity = 0;
                }
                // The goal follows the fling, so easing doesn't pull the view back once the fling
                // ends.
                mOffsetGoal = mOffset;
            } else {
                // Easing moves a tenth of the remaining gap, at least one pixel. A gap of 250
                // moves 25 and a gap of 7 moves 1, so the view glides and then settles exactly on
                // the goal.
                offsetDelta = mOffsetGoal - mOffset;

                if (offsetDelta > 10)
                    offsetDelta = offsetDelta / 10;
                else if (offsetDelta > 0)
                    offsetDelta = 1;
                else if (offsetDelta < -10)
                    offsetDelta = offsetDelta / 10;
                else if (offsetDelta < 0)
                    offsetDelta = -1;
                else
                    offsetDelta = 0;

                mOffset += offsetDelta;
            }
        }

        mWaveformView.setParameters(mStartPos, mEndPos, mOffset);
        mWaveformView.invalidate();

        mStartMarker.setContentDescription(
                getResources().getText(R.string.start_marker) + " " +
                        formatTime(mStartPos));
        mEndMarker.setContentDescription(
                getResources().getText(R.string.end_marker) + " " +
                        formatTime(mEndPos));

        // Marker x is its position minus the scroll offset. The start marker counts as visible
        // while any part of it is at or right of the left edge.
        int startX = mStartPos - mOffset - mMarkerLeftInset;
        if (startX + mStartMarker.getWidth() >= 0) {
            if (!mStartVisible) {
                // Showing a marker again is posted to the handler, while hiding happens at once.
                mHandler.postDelayed(
                        new Runnable() {
                            public void run() {
                                mStartVisible = true;
                                mStartMarker.setAlpha(1f);
                            }
                        }, 0);
            }
        } else {
            if (mStartVisible) {
                mStartMarker.setAlpha(0f);
                mStartVisible = false;
            }
            // A hidden marker is parked at x 0.
            startX = 0;
        }

        // The end marker's width is subtracted so its right side sits at mEndPos on screen.
        int endX = mEndPos - mOffset - mEndMarker.getWidth() + mMarkerRightInset;
        if (endX + mEndMarker.getWidth() >= 0) {
            if (!mEndVisible) {
                mHandler.postDelayed(
                        new Runnable() {
                            public void run() {
                                mEndVisible = true;
                                mEndMarker.setAlpha(1f);
                            }
                        }, 0);
            }
        } else {
            if (mEndVisible) {
                mEndMarker.setAlpha(0f);
                mEndVisible = false;
            }
            endX = 0;
        }

        RelativeLayout.LayoutParams startParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The start marker's top margin is mMarkerTopOffset. The end marker's top margin puts its
        // bottom at the waveform's measured bottom. The 5 dp and 35 dp values are added to each
        // computed x.
        startParams.setMargins(
                (int) (startX + Utils.pxFromDp(mContext, 5)),
                mMarkerTopOffset,
                0,
                0);
        mStartMarker.setLayoutParams(startParams);

        RelativeLayout.LayoutParams endParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        endParams.setMargins(
                (int) (endX + Utils.pxFromDp(mContext, 35)),
                mWaveformView.getMeasuredHeight() - mEndMarker.getHeight(),
                0,
                0);
        mEndMarker.setLayoutParams(endParams);

    }

    //odvaja vreme od treceg decimalnog broja, ako je treci decimalni broj vece od 5 povecava se broj dva
    public static float round(float d, int decimal) {
        // Rounds half up through BigDecimal, so 1.125f becomes 1.13. The float is widened to
        // double first, so a value not exact in binary is rounded from its widened form.
        return BigDecimal.valueOf(d).setScale(decimal, BigDecimal.ROUND_HALF_UP).floatValue();

    }

    private void enableDisableButtons() {
        // Swaps the play button's icon and description between pause and play. It does nothing
        // before loadGui binds the button.
        if (mPlayButton == null) {
            return;
        }

        if (mIsPlaying) {
            mPlayButton.setImageResource(R.drawable.pause);
            mPlayButton.setContentDescription(getResources().getText(R.string.stop));
        } else {
            mPlayButton.setImageResource(R.drawable.play);
            mPlayButton.setContentDescription(getResources().getText(R.string.play));
        }
    }

    private void resetPositions() {
        if (mWaveformView == null) {
            return;
        }

        // The default selection is 0 s to 15 s. Any error from the view is swallowed and leaves
        // the positions unchanged.
        try {
            mStartPos = mWaveformView.secondsToPixels(0.0) + pomSize;
            mEndPos = mWaveformView.secondsToPixels(15.0);
        } catch (Throwable th) {

        }
    }

    private int trap(int pos) {
        // Clamps a pixel position to 0..mMaxPos: -4 gives 0, and mMaxPos + 10 gives mMaxPos.
        if (pos < 0) {
            return 0;
        }
        if (pos > mMaxPos)
            return mMaxPos;
        return pos;
    }

    private void setOffsetGoalStart() {
        // Subtracting half the width makes the chosen marker land in the middle of the view.
        setOffsetGoal(mStartPos - mWidth / 2);
    }

    private void setOffsetGoalStartNoUpdate() {
        setOffsetGoalNoUpdate(mStartPos - mWidth / 2);
    }

    private void setOffsetGoalEnd() {
        setOffsetGoal(mEndPos - mWidth / 2);
    }

    private void setOffsetGoalEndNoUpdate() {
        setOffsetGoalNoUpdate(mEndPos - mWidth / 2);
    }

    private void setOffsetGoal(int offset) {
        // Sets the goal and redraws at once; the NoUpdate variants leave the redraw to the caller.
        setOffsetGoalNoUpdate(offset);
        updateDisplay();
    }

    private void setOffsetGoalNoUpdate(int offset) {
        // Ignored while dragging. The goal is clamped so the view's center never passes mMaxPos
        // and the offset never goes below 0. With width 1000 and mMaxPos 3000, 2800 becomes 2500;
        // when mMaxPos is less than half the width the result is 0.
        if (mTouchDragging) {
            return;
        }

        mOffsetGoal = offset;
        if (mOffsetGoal + mWidth / 2 > mMaxPos)
            mOffsetGoal = mMaxPos - mWidth / 2;
        if (mOffsetGoal < 0)
            mOffsetGoal = 0;
    }

    private String formatTime(int pixels) {
        // Converts pixels to seconds text with two decimals, or returns an empty string before the
        // waveform is initialized. Callers check for an empty string before parsing.
        if (mWaveformView != null && mWaveformView.isInitialized()) {
            return formatDecimal(mWaveformView.pixelsToSeconds(pixels));
        } else {
            return "";
        }
    }

    private String formatDecimal(double x) {
        // Truncates to whole seconds and rounds the rest to hundredths. 3.05 gives 3.05. 12.996
        // gives 99.6 + 0.5, which truncates to 100 and carries into 13.00.
        int xWhole = (int) x;
        int xFrac = (int) (100 * (x - xWhole) + 0.5);

        if (xFrac >= 100) {
            xWhole++; //Round up
            xFrac -= 100; //Now we need the remainder after the round up
            if (xFrac < 10) {
                xFrac *= 10; //we need a fraction that is 2 digits long
            }
        }

        // Fractions below 10 need a padding zero, so 7 prints as .07.
        if (xFrac < 10)
            return xWhole + ".0" + xFrac;
        else
            return xWhole + "." + xFrac;
    }

    private void onSave() {
        // Pauses playback and opens the save dialog with soundName filled in. The dialog answers
        // with a Message whose obj is the title and arg1 the file kind. The local handler receives
        // it and calls saveRingtone.
        if (mIsPlaying) {
            handlePause();

        }

        // The no-argument Handler binds to the calling thread's looper, the main one here, so
        // saveRingtone starts on the UI thread.
        Handler handler = new Handler() {
            public void handleMessage(Message response) {
                CharSequence newTitle = (CharSequence) response.obj;
                mNewFileKind = response.arg1;
                saveRingtone(newTitle);
            }
        };
        Message message = Message.obtain(handler);
        FileSaveDialog dlog = new FileSaveDialog(
                this, getResources(), soundName, message);
        dlog.show();

    }

    private synchronized void handlePause() {
        // Pauses only a playing player, but always clears the cursor and the playing flag and
        // refreshes the play icon. The completion listener, the window-end check and the mark-end
        // button all stop playback through it.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        mWaveformView.setPlayback(-1);
        mIsPlaying = false;
        enableDisableButtons();
    }

    private synchronized void onPlay(int startPosition, boolean callFromThread, int numb) {

        // Toggles: a call while playing only pauses. Otherwise it plays from startPosition to an
        // end chosen by where that start lies. Before the start marker it stops at the start
        // marker, past the end marker it plays to the file's end, and inside the selection it
        // stops at the end marker. Errors end the activity through a final alert.
        if (mIsPlaying) {
            handlePause();
            return;
        }

        if (mPlayer == null) {
            return;
        }

        try {
            mPlayStartMsec = mWaveformView.pixelsToMillisecs(startPosition);
            if (startPosition < mStartPos) {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mStartPos);
            } else if (startPosition > mEndPos) {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mMaxPos);
            } else {
                mPlayEndMsec = mWaveformView.pixelsToMillisecs(mEndPos);
            }

            // On completion the player pauses through handlePause, which resets the cursor and
            // icon.
            mPlayer.setOnCompletionListener(new SamplePlayer.OnCompletionListener() {
                @Override
                public void onCompletion() {
                    handlePause();
                }
            });

            // mIsPlaying is set before start and updateDisplay, so the first redraw already tracks
            // the cursor.
            mIsPlaying = true;

            mPlayer.seekTo(mPlayStartMsec);
            mPlayer.start(startPosition);
            updateDisplay();
            enableDisableButtons();
        } catch (Exception e) {
            showFinalAlert(e, R.string.play_error);
            return;
        }
    }

    /**
     * Show a "final" alert dialog that will exit the activity
     * after the user clicks on the OK button.  If an exception
     * is passed, it's assumed to be an error condition, and the
     * dialog is presented as an error, and the stack trace is
     * logged.  If there's no exception, it's a success message.
     */
    private void showFinalAlert(Exception e, CharSequence message) {
        CharSequence title;
        if (e != null) {
            Log.e("Ringdroid", "Error: " + message);
            Log.e("Ringdroid", getStackTrace(e));
            title = getResources().getText(R.string.alert_title_failure);
            // A failure also sets RESULT_CANCELED as the activity's result.
            setResult(Activity.RESULT_CANCELED, new Intent());
        } else {
            Log.v("Ringdroid", "Success: " + message);
            title = getResources().getText(R.string.alert_title_success);
        }

        new AlertDialog.Builder(RingdroidEditActivity.this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(
                        R.string.alert_ok_button,
                        (dialog, whichButton) -> finish())
                .setCancelable(false)
                .show();
    }

    private void showFinalAlert(Exception e, int messageResourceId) {
        // Resolves the string resource and shows the same final alert.
        showFinalAlert(e, getResources().getText(messageResourceId));
    }

    private String makeRingtoneFilename(CharSequence title, String extension) {
        // Returns a free output path in the chosen kind's folder: Gravity_Alarms,
        // Gravity_Notifications, Gravity_Ringtones, or Gravity_Music for kind 0 and any other
        // value. The title keeps only letters and digits, and numbers 1 to 99 are appended until a
        // name is free. My Song! becomes MySong.m4a, or MySong1.m4a if that exists. It returns
        // null when all 100 names are taken.
        String subdir;

        File outputDir = new File(dir_path, "Gravity");
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }

        // file_path is the same directory as dir_path, so parentdir below names the folder created
        // in the switch.
        String externalRootDir = file_path.getPath();

        if (!externalRootDir.endsWith("/")) {
            externalRootDir += "/";
        }
        switch (mNewFileKind) {
            case 1:
                outputDir = new File(dir_path + "/Gravity", "Gravity_Alarms");
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
                subdir = "Gravity/Gravity_Alarms/";
                break;
            case 2:
                outputDir = new File(dir_path + "/Gravity", "Gravity_Notifications");
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
                subdir = "Gravity/Gravity_Notifications/";
                break;
            case 3:
                outputDir = new File(dir_path + "/Gravity", "Gravity_Ringtones");

                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
                subdir = "Gravity/Gravity_Ringtones/";
                break;
            default:
                outputDir = new File(dir_path + "/Gravity", "Gravity_Music");
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
                subdir = "Gravity/Gravity_Music/";
                break;
        }

        String parentdir = externalRootDir + subdir;

        // Create the parent directory
        File parentDirFile = new File(parentdir);
        parentDirFile.mkdirs();

        // If we can't write to that special path, try just writing
        // directly to the sdcard
        if (!parentDirFile.isDirectory()) {
            parentdir = externalRootDir;
        }

        // Turn the title into a filename
        String filename = "";
        for (int i = 0; i < title.length(); i++) {
            if (Character.isLetterOrDigit(title.charAt(i))) {
                filename += title.charAt(i);
            }
        }
        String path = null;

        // Try to make the filename unique
        for (int i = 0; i < 100; i++) {
            String testPath;
            if (i > 0) {
                testPath = parentdir + filename + i + extension;
            } else {
                testPath = parentdir + filename + extension;
            }

            try {
                // Opening for read fails when the file doesn't exist, and that failure marks the
                // name as free.
                RandomAccessFile f = new RandomAccessFile(new File(testPath), "r");
                f.close();
            } catch (Exception e) {
                // Good, the file didn't exist
                path = testPath;
                break;
            }
        }

        return path;
    }

    private void requestStoragePermission() {
        // Asks for WRITE_EXTERNAL_STORAGE under STORAGE_PERMISSION_CODE; both branches make the
        // same request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(RingdroidEditActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(RingdroidEditActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
        } else {
            ActivityCompat.requestPermissions(RingdroidEditActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
        }
    }

    private void saveRingtone(final CharSequence title) {

        // Below Android 13 both storage permissions are needed. Without them it only requests them
        // and returns, so the user saves again after granting. It then converts the markers to
        // seconds and frames and writes startFrame to endFrame on a background executor, behind a
        // spinner that can't be cancelled. The .m4a attempt comes first. Any failure deletes the
        // partial file and retries as .wav. The result is decoded again as a check before
        // afterSavingRingtone runs on the UI thread.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission();
                return; // Wait for permission
            }
        }

        final double startTime = mWaveformView.pixelsToSeconds(mStartPos);
        final double endTime = mWaveformView.pixelsToSeconds(mEndPos);
        final int startFrame = mWaveformView.secondsToFrames(startTime);
        final int endFrame = mWaveformView.secondsToFrames(endTime);
        // Clip length in whole seconds, rounded to nearest: 14.6 s gives 15 and 14.4 s gives 14.
        final int duration = (int) (endTime - startTime + 0.5); // Round up
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setTitle(R.string.progress_dialog_saving);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        ExecutorService executor = Executors.newSingleThreadExecutor();

        executor.execute(() -> {
            // STEP 1: pokušaj compress
            File outFile = null;
            String outPath = null;
            boolean shouldUseWav = false;

            try {
                outPath = makeRingtoneFilename(title, ".m4a");
                if (outPath == null) {
                    throw new IOException("Nema unikatnog imena.");
                }

                outFile = new File(outPath);
                if (outFile.exists()) {
                    outFile.delete();
                }

                // With under 5 MB free this throws before writing, which sends the save to the
                // .wav attempt. There the same check throws again, and the No space message
                // selects no_space_error.
                checkFreeSpaceOrThrow(outFile);
                mSoundFile.WriteFile(outFile, startFrame, endFrame - startFrame, this, fadeInGlobal, fadeOutGlobal);

            } catch (Exception e) {
                if (outFile != null && outFile.exists()) {
                    outFile.delete(); // očisti nepotreban/oštećen fajl
                }
                shouldUseWav = true;
                Log.e("Ringdroid", "Fallback to WAV zbog greške: " + e);
            }

            // STEP 2: fallback na WAV ako compress nije uspeo
            if (shouldUseWav) {
                try {
                    outPath = makeRingtoneFilename(title, ".wav");
                    if (outPath == null) {
                        throw new IOException("Nema unikatnog imena.");
                    }

                    outFile = new File(outPath);
                    if (outFile.exists()) {
                        outFile.delete();
                    }

                    checkFreeSpaceOrThrow(outFile);
                    mSoundFile.WriteWAVFile(outFile, startFrame, endFrame - startFrame, this, fadeInGlobal, fadeOutGlobal);
                } catch (Exception wavException) {
                    // Copies to locals the lambda can capture. A message containing No space picks
                    // no_space_error; anything else picks write_error.
                    Exception finalWavException = wavException;
                    File finalOutFile = outFile;
                    String errorMessage = getString(finalWavException.getMessage() != null && finalWavException.getMessage().contains("No space")
                            ? R.string.no_space_error
                            : R.string.write_error);
                    runOnUiThread(() -> {
                        mProgressDialog.dismiss();
                        if (finalOutFile != null && finalOutFile.exists()) {
                            finalOutFile.delete();
                        }

                        mInfo.setText(finalWavException.toString());
                        showFinalAlert(finalWavException, errorMessage);
                    });
                    return;
                }
            }

            // STEP 3: pokušaj da kreiraš SoundFile
            try {
                // Decoding the written file again confirms it is readable. The progress listener
                // always answers true, so this check can't be cancelled.
                SoundFile.create(outPath, fractionComplete -> true);
            } catch (Exception e) {
                runOnUiThread(() -> {
                    mProgressDialog.dismiss();
                    mInfo.setText(e.toString());
                    showFinalAlert(e, getString(R.string.write_error));
                });
                return;
            }

            // STEP 4: sve OK — idi nazad na UI nit
            final String finalOutPath = outPath;
            runOnUiThread(() -> {
                mProgressDialog.dismiss();
                afterSavingRingtone(title, finalOutPath, duration);
            });
        });
        executor.shutdown();
    }

    private void checkFreeSpaceOrThrow(File outFile) throws IOException {
        // Free space is block size times available blocks on the target's volume. Below 5L * 1024
        // * 1024, which is 5242880 bytes, it throws an IOException whose message contains No
        // space.
        StatFs stat = new StatFs(outFile.getParent());
        long freeBytes = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();

        // Proveri da li ima bar 5 MB prostora
        long MIN_FREE_SPACE = 5L * 1024 * 1024; // 5 MB
        if (freeBytes < MIN_FREE_SPACE) {
            throw new IOException("No space left on device");
        }
    }

    private void afterSavingRingtone(CharSequence title,
                                     String outPath,
                                     int duration) {
        // Runs on the UI thread after a save. A file of 512 bytes or less is deleted and reported
        // as too small. Otherwise the file is registered with MediaStore: by a media scan on
        // Android 10 and later, or by a direct insert with kind-specific flags before that.
        // mNewFileKind then decides what follows: music and alarms finish, notifications offer to
        // become the default, and ringtones open AfterSaveActionDialog.
        File outFile = new File(outPath);
        long fileSize = outFile.length();
        if (fileSize <= 512) {
            outFile.delete();
            new AlertDialog.Builder(this)
                    .setTitle(R.string.alert_title_failure)
                    .setMessage(R.string.too_small_error)
                    .setPositiveButton(R.string.alert_ok_button, null)
                    .setCancelable(false)
                    .show();
            return;
        }

        // Insert it into the database

        String mimeType = "audio/mpeg";
        // The MIME type follows the extension: .m4a maps to audio/mp4a-latm, .wav to audio/wav,
        // and anything else stays audio/mpeg.
        if (outPath.endsWith(".m4a")) {
            mimeType = "audio/mp4a-latm";
        } else if (outPath.endsWith(".wav")) {
            mimeType = "audio/wav";
        }

        String artist = "" + getResources().getText(R.string.artist_name);

        Uri uri = null;
        // update ringtone metadata in media store
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // The scan completes asynchronously, and mSavedUri is set only when its callback runs.
            // The make-default actions below read mSavedUri, so they use the scanned URI only once
            // the scan has finished.
            MediaScannerConnection.scanFile(
                    this,
                    new String[]{outPath},
                    null,
                    (path, scannedUri) -> {
                        mSavedUri = scannedUri;
                        // Ovaj kod će se izvršiti nakon što je skeniranje završeno
                        setResult(RESULT_OK, new Intent().setData(scannedUri));
                        Toast.makeText(this, R.string.save_success_message, Toast.LENGTH_SHORT).show();
                    });
        } else {

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, outPath);
            values.put(MediaStore.MediaColumns.TITLE, title.toString());
            values.put(MediaStore.MediaColumns.SIZE, fileSize);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);

            values.put(MediaStore.Audio.Media.ARTIST, artist);
            values.put(MediaStore.Audio.Media.DURATION, duration);

            // Exactly one flag is true for kinds 0 to 3; any other kind sets none of them.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, mNewFileKind == 3);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, mNewFileKind == 2);
            values.put(MediaStore.Audio.Media.IS_ALARM, mNewFileKind == 1);
            values.put(MediaStore.Audio.Media.IS_MUSIC, mNewFileKind == 0);

            // Insert the ringtone metadata into the media store
            Uri base = MediaStore.Audio.Media.getContentUriForPath(outPath);
            try {

                // The inserted URI is kept for the make-default actions and set as the activity's
                // result.
                mSavedUri = uri = getContentResolver().insert(base, values);
                setResult(RESULT_OK, new Intent().setData(uri));
                Toast.makeText(this, R.string.save_success_message, Toast.LENGTH_SHORT).show();
                // Music and alarms also get a delayed finish from the switch below.
                if (mNewFileKind == 0 || mNewFileKind == 1) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> {
                        RingdroidEditActivity.this.finish();
                    }, 1000);
                }

            } catch (final IllegalArgumentException e) {
                Log.e("InsertError", "Ne može da ubaci: " + e.getMessage());
                showFinalAlert(e, R.string.write_error);
                return;
            }

        }

        String subMessageStr;
        // Kinds 0 and 1 end the activity after 1 s. Kind 2 asks about the default notification
        // sound. Kind 3 and any other value fall through to the ringtone choices.
        switch (mNewFileKind) {
            case 0:
            case 1:
                // No further options for music and alarms
                runOnUiThread(() -> {
                    Toast.makeText(this, R.string.save_success_message, Toast.LENGTH_SHORT).show();
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> {
                        RingdroidEditActivity.this.finish();
                    }, 1000);

                });

                return;
            case 2:
                subMessageStr = getResources().getString(R.string.set_default_notification);
                new AlertDialog.Builder(RingdroidEditActivity.this)
                        .setTitle(R.string.alert_title_success)
                        .setMessage(subMessageStr)
                        .setPositiveButton(
                                R.string.alert_yes_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        RingtoneManager.setActualDefaultRingtoneUri(
                                                RingdroidEditActivity.this,
                                                RingtoneManager.TYPE_NOTIFICATION,
                                                mSavedUri);
                                        finish();
                                    }
                                })
                        .setNegativeButton(
                                R.string.alert_no_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        finish();
                                    }
                                })
                        .setCancelable(false)
                        .show();
                return;
        }
        // If we get here, that means the type is a ringtone.  There are
        // three choices: make this your default ringtone, assign it to a
        // contact, or do nothing.

        final Handler handler = new Handler() {
            public void handleMessage(Message response) {
                int action = response.arg1;
                if (action == R.id.button_make_default) {
                    RingtoneManager.setActualDefaultRingtoneUri(
                            RingdroidEditActivity.this,
                            RingtoneManager.TYPE_RINGTONE,
                            mSavedUri);
                    Toast.makeText(
                            RingdroidEditActivity.this,
                            R.string.default_ringtone_success_message,
                            Toast.LENGTH_SHORT)
                            .show();

                    finish();

                } else if (action == R.id.button_choose_contact) {
                    setContactRingtone(outPath);

                } else if (action == R.id.button_do_nothing) {
                    finish();

                }
            }
        };
        Message message = Message.obtain(handler);
        AfterSaveActionDialog dlog = new AfterSaveActionDialog(this, message);
        dlog.show();
    }

    private void setContactRingtone(String outPath) {
        // Stores the saved path for onActivityResult. Then it opens the contact picker, or first
        // asks for WRITE_CONTACTS; in that case onRequestPermissionsResult opens the picker after
        // a grant.
        Log.e("contactRingTest123", "setContactRingtone: " + outPath);
        contactRingtonePath = outPath;
        if (checkSelfPermission(Manifest.permission.WRITE_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, REQUEST_CODE_ASK_PERMISSIONS);
            Log.e("contact", "setAsContactRingtone: not permision ");
        } else {
            Log.e("contact", "setAsContactRingtone: with permision");

            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, REQUEST_CODE_CHOOSE_CONTACT);
        }

    }

    /**
     * REQUEST_CODE_ASK_PERMISSIONS has the value of STORAGE_PERMISSION_CODE too. Only a
     * WRITE_CONTACTS grant under this code opens the contact picker.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS && permissions.length > 0
                && Manifest.permission.WRITE_CONTACTS.equals(permissions[0])) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Dobijena dozvola za WRITE_CONTACTS
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, REQUEST_CODE_CHOOSE_CONTACT);
            }
        }
        // A grant for the load request starts load on a new thread, as loadFromFile does.
        if (requestCode == REQUEST_WRITE_PERMISSION) {
            // Ako je dozvola dobijena
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Pokrećemo nit nakon dobijanja dozvole
                new Thread(this::load).start();
            }
        }
    }

    private void chooseContactForRingtone(Uri uri) {
        // Opens an explicitly named contact chooser activity for the given URI. If it can't be
        // started, the failure is only logged.
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT, uri);
            intent.setClassName(
                    "com.ringdroid",
                    "com.ringdroid.ChooseContactActivity");
            startActivityForResult(intent, REQUEST_CODE_CHOOSE_CONTACT);
        } catch (Exception e) {
            Log.e("Ringdroid",
                    "Couldn't open Choose Contact window");
        }
    }

    private long getCurrentTime() {
        // Milliseconds from System.nanoTime, which is monotonic, so the values mean something only
        // as differences.
        return System.nanoTime() / 1000000;
    }

    private String getStackTrace(Exception e) {
        // Renders the exception's stack trace to a string for the log.
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        return writer.toString();
    }

    private void newSettings() {
        // Binds the controls outside the waveform: reset, save, zoom, the 0.01 s nudge buttons,
        // the visible time fields with their custom pad, and the advanced fade dialog. Each nudge
        // button edits the hidden seconds field, reformats the visible field and the length label,
        // and moves the marker, so the three stay in step. Parse errors in those handlers are
        // swallowed.
        reset = findViewById(R.id.reset);
        saveButton = findViewById(R.id.sv);
        leftMinus = findViewById(R.id.imageView6);
        leftPlus = findViewById(R.id.imageView5);
        rightMinus = findViewById(R.id.imageView8);
        rightPlus = findViewById(R.id.imageView7);
        zoomOut = findViewById(R.id.imageView);
        zoomIn = findViewById(R.id.zoom_in);

        lengthTitle = findViewById(R.id.textView);

        startTime = findViewById(R.id.start_time);
        endTime = findViewById(R.id.time_end);
        myKeyboard = findViewById(R.id.myKeyboard);

        // Keeps the system keyboard away so only the custom pad edits these fields.
        disableSoftInputFromAppearing(startTime);
        disableSoftInputFromAppearing(endTime);
        // Gaining focus opens the pad; its finish key or Back closes it.
        startTime.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {

                    myKeyboard.setVisibility(View.VISIBLE);
                    keyboardIsOpen = true;
                }
            }
        });
        endTime.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    myKeyboard.setVisibility(View.VISIBLE);
                    keyboardIsOpen = true;
                }

            }
        });

        setMyKeyboard();
        advanced = findViewById(R.id.advanced);

        advanced.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });

        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onSave();

            }
        });

        reset.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reset zooms back to firstZoomLevel and then restores the 0 to 15 s selection.
                // The count is the first level minus the current one. First 3 and current 1 gives
                // 2, so waveformZoomOut runs twice; first 1 and current 3 gives -2, so
                // waveformZoomIn runs twice.
                if (firstZoomLevel == -1) {
                    firstZoomLevel = mWaveformView.getZoomLevel();
                }
                int currentZoom = mWaveformView.getZoomLevel();
                zoomInCount = firstZoomLevel - currentZoom;

                Log.e("zoomCount", "onClick: " + zoomInCount + "first: " + firstZoomLevel + " current: " + currentZoom);
                if (zoomInCount > 0) {
                    for (int i = 0; i < zoomInCount; i++) {
                        waveformZoomOut();
                    }

                } else if (zoomInCount < 0) {
                    for (int i = zoomInCount; i < 0; i++) {
                        waveformZoomIn();

                    }

                    // This branch leaves mTouchDragging true after scrolling to offset 0. Easing
                    // and new offset goals stay off until a touch end, fling or marker release
                    // clears it.
                    mTouchDragging = true;

                    mTouchStart = 0;

                    mTouchInitialOffset = mOffset;

                    mFlingVelocity = 0;

                    mWaveformTouchStartMsec = getCurrentTime();
                    mOffset = 0;

                    updateDisplay();

                }
                zoomInCount = 0;
                reset();
            }
        });

        rightMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Moves the end 0.01 s earlier: 15.0 becomes 14.99, shown as 00:14.99. Seconds
                    // below 10 get a leading zero, so 5.5 shows as 00:05.5.
                    String clipTime = String.valueOf(round((float) (Float.parseFloat(mEndText.getText().toString()) - 0.01), 2));
                    mEndText.setText(clipTime);
                    if (!mEndText.getText().toString().isEmpty()) {
                        float certainTime = Float.parseFloat(mEndText.getText().toString());
                        int differenceMinute = (int) (certainTime / 60);
                        float seconds = certainTime % 60;

                        String sekunde1 = (seconds < 10 ? "0" + String.valueOf(round(seconds, 2)) : String.valueOf(round(seconds, 2)));
                        String rezultat = (differenceMinute < 10 ? "0" : "") + differenceMinute + ":" + sekunde1;
                        endTime.setText(rezultat);
                    } else {
                        endTime.setText("00:15.0");
                    }
                    // The length label updates from the new seconds value before the marker moves.
                    setLengthTitle();
                    try {
                        // The text watcher acts only on a focused field, so the marker is moved
                        // explicitly here.
                        mEndPos = mWaveformView.secondsToPixels(
                                Double.parseDouble(mEndText.getText().toString()));
                        updateDisplay();
                    } catch (NumberFormatException e) {
                    }
                } catch (Throwable th) {
                }
            }
        });
        rightPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Same steps as the minus button with 0.01 s added: 14.99 gives 15.0, shown as
                    // 00:15.0.
                    String clipTime = String.valueOf(round((float) (Float.parseFloat(mEndText.getText().toString()) + 0.01), 2));
                    mEndText.setText(clipTime);
                    if (!mEndText.getText().toString().isEmpty()) {
                        float certainTime = Float.parseFloat(mEndText.getText().toString());
                        int differenceMinute = (int) (certainTime / 60);
                        float seconds = certainTime % 60;

                        String sekunde1 = (seconds < 10 ? "0" + String.valueOf(round(seconds, 2)) : String.valueOf(round(seconds, 2)));
                        String rezultat = (differenceMinute < 10 ? "0" : "") + differenceMinute + ":" + sekunde1;
                        endTime.setText(rezultat);
                    } else {
                        endTime.setText("00:15.0");
                    }

                    setLengthTitle();
                    try {
                        mEndPos = mWaveformView.secondsToPixels(
                                Double.parseDouble(mEndText.getText().toString()));
                        updateDisplay();
                    } catch (NumberFormatException e) {
                    }
                } catch (Throwable th) {
                }
            }
        });
        //left
        leftMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Moves the start 0.01 s earlier: 1.0 gives 0.99, shown as 00:00.99, and the
                    // start marker follows.
                    String clipTime = String.valueOf(round((float) (Float.parseFloat(mStartText.getText().toString()) - 0.01), 2));
                    mStartText.setText(clipTime);
                    if (!mStartText.getText().toString().isEmpty()) {
                        float certainTime = Float.parseFloat(mStartText.getText().toString());
                        int differenceMinute = (int) (certainTime / 60);
                        float seconds = certainTime % 60;

                        String sekunde1 = (seconds < 10 ? "0" + String.valueOf(round(seconds, 2)) : String.valueOf(round(seconds, 2)));
                        String rezultat = (differenceMinute < 10 ? "0" : "") + differenceMinute + ":" + sekunde1;
                        startTime.setText(rezultat);
                    } else {
                        startTime.setText("00:00.0");
                    }
                    setLengthTitle();
                    try {
                        mStartPos = mWaveformView.secondsToPixels(
                                Double.parseDouble(mStartText.getText().toString()))
                                + pomSize;
                        updateDisplay();
                    } catch (NumberFormatException e) {
                    }
                } catch (Throwable th) {
                }
            }
        });
        leftPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Moves the start 0.01 s later: 0.0 gives 0.01, shown as 00:00.01, and the
                    // start marker follows.
                    String clipTime = String.valueOf(round((float) (Float.parseFloat(mStartText.getText().toString()) + 0.01), 2));
                    mStartText.setText(clipTime);
                    if (!mStartText.getText().toString().isEmpty()) {
                        float certainTime = Float.parseFloat(mStartText.getText().toString());
                        int differenceMinute = (int) (certainTime / 60);
                        float seconds = certainTime % 60;

                        String sekunde1 = (seconds < 10 ? "0" + String.valueOf(round(seconds, 2)) : String.valueOf(round(seconds, 2)));
                        String rezultat = (differenceMinute < 10 ? "0" : "") + differenceMinute + ":" + sekunde1;
                        startTime.setText(rezultat);
                    } else {
                        startTime.setText("00:00.0");
                    }
                    setLengthTitle();
                    try {
                        mStartPos = mWaveformView.secondsToPixels(
                                Double.parseDouble(mStartText.getText().toString()))
                                + pomSize;
                        updateDisplay();
                    } catch (NumberFormatException e) {
                    }
                } catch (Throwable th) {
                }
            }
        });
        zoomIn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zooms in, then scrolls to offset 0 and leaves mTouchDragging set, as the reset
                // button's zoom-in branch does.
                waveformZoomIn();
                mTouchDragging = true;

                mTouchStart = 0;

                mTouchInitialOffset = mOffset;

                mFlingVelocity = 0;

                mWaveformTouchStartMsec = getCurrentTime();
                mOffset = 0;
                updateDisplay();

            }
        });
        zoomOut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Zoom out counts zoomInCount down and zooms out without touching the drag state.
                zoomInCount--;
                waveformZoomOut();

            }
        });
        setStatusBarColor2();

    }

    public void setStatusBarColor2() {
        Window window = getWindow();

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect.
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // set the status bar color
        window.setStatusBarColor(ContextCompat.getColor(RingdroidEditActivity.this, R.color.blue1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears timeTitleIsSet each time the activity comes back to the foreground.
        timeTitleIsSet = false;

    }

    @Override
    public void waveformDraw() {
        // Called by the waveform view while it draws. It refreshes mWidth and calls updateDisplay
        // while motion remains: the offset short of its goal (unless a marker key is held),
        // playback running, or a fling. updateDisplay invalidates the view, so this keeps
        // redrawing until the motion ends.
        mWidth = mWaveformView.getMeasuredWidth();
        if (mOffsetGoal != mOffset && !mKeyDown)
            updateDisplay();
        else if (mIsPlaying) {
            updateDisplay();
        } else if (mFlingVelocity != 0) {
            updateDisplay();
        }
    }

    @Override
    public void waveformTouchStart(float x) {
        // Starts a waveform drag: records where and when it began and stops any fling.
        mTouchDragging = true;

        mTouchStart = x;

        mTouchInitialOffset = mOffset;

        mFlingVelocity = 0;

        mWaveformTouchStartMsec = getCurrentTime();
        Log.e("move123", "waveformTouchMove start: " + this.mOffset);
    }

    @Override
    public void waveformTouchMove(float x) {
        // Dragging right scrolls left. A drag that starts at offset 500 and x 300 gives 550 with
        // the finger at 250, clamped by trap.
        mOffset = trap((int) (mTouchInitialOffset + (mTouchStart - x)));
        updateDisplay();
        Log.e("move123", "waveformTouchMove move: " + this.mOffset);

    }

    @Override
    public void waveformTouchEnd() {
        // Ends a drag and pins the goal at the current offset. A touch shorter than 300 ms is a
        // tap at pixel mTouchStart + mOffset; x 200 at offset 1000 gives 1200. While playing, a
        // tap seeks there if it is inside the window and pauses otherwise. While stopped, it
        // starts playing from there.
        mTouchDragging = false;

        mOffsetGoal = mOffset;

        long elapsedMsec = getCurrentTime() - mWaveformTouchStartMsec;

        if (elapsedMsec < 300) {

            if (mIsPlaying) {

                int seekMsec = mWaveformView.pixelsToMillisecs((int) (mTouchStart + mOffset));

                if (seekMsec >= mPlayStartMsec && seekMsec < mPlayEndMsec) {

                    mPlayer.seekTo(seekMsec);

                } else {

                    handlePause();

                }

            } else {

                onPlay((int) (mTouchStart + mOffset), true, 7);

            }

        }
        Log.e("move123", "waveformTouchMove end: " + this.mOffset);

    }

    @Override
    public void waveformFling(float vx) {
        // The velocity is negated, so a leftward swipe raises the offset. vx -1200 gives 1200,
        // which updateDisplay applies as a 40-pixel step and then smaller ones.
        mTouchDragging = false;
        mOffsetGoal = mOffset;
        mFlingVelocity = (int) (-vx);
        updateDisplay();
    }

    @Override
    public void waveformZoomIn() {
        // Records the initial zoom level once, zooms the view, and reloads selection, maximum and
        // offset from it, since those pixel values follow the new scale. The goal is set to the
        // new offset so easing doesn't move the view afterwards. Errors are swallowed.
        try {
            if (mWaveformView == null) {
                return;
            }
            if (firstZoomLevel == -1) {
                firstZoomLevel = mWaveformView.getZoomLevel();
            }
            mWaveformView.zoomIn();

            mStartPos = mWaveformView.getStart() + pomSize;
            mEndPos = mWaveformView.getEnd();
            mMaxPos = mWaveformView.maxPos();
            mOffset = mWaveformView.getOffset();
            mOffsetGoal = mOffset;
            updateDisplay();
        } catch (Throwable th) {

        }
    }

    @Override
    public void waveformZoomOut() {

        // Same steps as waveformZoomIn, using the view's zoomOut.
        try {
            if (mWaveformView == null) {
                return;
            }
            if (firstZoomLevel == -1) {
                firstZoomLevel = mWaveformView.getZoomLevel();
            }
            mWaveformView.zoomOut();

            mStartPos = mWaveformView.getStart() + pomSize;
            mEndPos = mWaveformView.getEnd();
            mMaxPos = mWaveformView.maxPos();
            mOffset = mWaveformView.getOffset();
            mOffsetGoal = mOffset;
            updateDisplay();
        } catch (Throwable th) {

        }
    }

    @Override
    public void markerDraw() {
    }

    @Override
    public void markerTouchStart(MarkerView marker, float x) {
        // Starts a marker drag by recording the touch x and the marker positions. For the end
        // marker the start is recorded as pomSize2; mTouchInitialStartPos is read only in the
        // start marker's branch of markerTouchMove.
        mTouchDragging = true;

        mTouchStart = x;

        if (marker == mStartMarker) {

            mTouchInitialStartPos = mStartPos;
        } else {

            mTouchInitialStartPos = pomSize2;
        }

        mTouchInitialEndPos = mEndPos;
    }

    @Override
    public void markerTouchMove(MarkerView marker, float x) {

        // Dragging the start marker shifts the whole selection by the drag distance: start 100 and
        // end 400 moved by 50 give 150 and 450, each clamped by trap on its own. Dragging the end
        // marker moves only the end, and the end never goes below mStartPos + pomSize2.
        float delta = x - mTouchStart;
        if (marker == mStartMarker) {
            mStartPos = trap((int) (mTouchInitialStartPos + delta)) + pomSize2;

            mEndPos = trap((int) (mTouchInitialEndPos + delta));

            Log.e("startMarker123", "markerTouchMove: " + mStartPos);
        } else {
            mEndPos = trap((int) (mTouchInitialEndPos + delta));

            if (mEndPos < mStartPos + pomSize2) {
                mEndPos = mStartPos + pomSize2;
            }
        }

        updateDisplay();
    }

    @Override
    public void markerTouchEnd(MarkerView marker) {
        // Releasing a marker centers the view on it. For the end marker it also calls onPlay
        // twice, and onPlay toggles. A stopped player first starts from pixel 0 and is then
        // paused. A playing one is first paused and then restarted from getmSelectionStart's
        // value, after the clip length has been passed on.
        mTouchDragging = false;

        if (marker == mStartMarker) {
            setOffsetGoalStart();
        } else {
            setOffsetGoalEnd();
            Log.e("endMarker123", "markerTouchEnd: ");
            if (mWaveformView != null) {
                int saveStartPositionMsec = mWaveformView.getmSelectionStart();
                onPlay(0, false, 8);
                if (mPlayer != null) {
                    mPlayer.setDuration(duration);

                }
                onPlay(saveStartPositionMsec, false, 9);

            }
        }

    }

    @Override
    public void markerLeft(MarkerView marker, int velocity) {
        // Keyboard move left by velocity pixels. The start marker takes the end with it: start
        // 100, end 400 and velocity 10 give 90 and 390. The end marker moves alone unless it sits
        // on the start, and then both move together. mKeyDown stays set until markerKeyUp or
        // markerFocus, and while it is set waveformDraw doesn't redraw for easing.
        mKeyDown = true;

        if (marker == mStartMarker) {
            int saveStart = this.mStartPos + pomSize2;

            mStartPos = trap((int) (mStartPos - velocity));
            mStartPos += pomSize2;

            mEndPos = trap((int) (mEndPos - (saveStart - mStartPos)));
            setOffsetGoalStart();

        }

        if (marker == mEndMarker) {
            if (mEndPos == mStartPos) {
                mStartPos = trap((int) (mStartPos - velocity));
                mStartPos += pomSize2;
                mEndPos = mStartPos;
            } else {
                mEndPos = trap((int) (mEndPos - velocity));
            }

            setOffsetGoalEnd();
        }

        updateDisplay();
    }

    @Override
    public void markerRight(MarkerView marker, int velocity) {
        // Keyboard move right. The start marker moves by velocity, capped at mMaxPos, and the end
        // moves by the same amount and is then capped: start 100, end 400, velocity 10 and mMaxPos
        // 405 give 110 and 405. The end marker alone moves right, up to mMaxPos.
        mKeyDown = true;

        if (marker == mStartMarker) {
            int saveStart = mStartPos;
            mStartPos += velocity;
            if (mStartPos > mMaxPos) {
                mStartPos = mMaxPos;
                mStartPos += pomSize;
            }
            mEndPos += (mStartPos - saveStart);
            if (mEndPos > mMaxPos)
                mEndPos = mMaxPos;

            setOffsetGoalStart();
        }

        if (marker == mEndMarker) {
            mEndPos += velocity;
            if (mEndPos > mMaxPos)
                mEndPos = mMaxPos;

            setOffsetGoalEnd();
        }

        updateDisplay();
    }

    @Override
    public void markerKeyUp() {
        // Key release lets waveformDraw redraw for easing again, and redraws now.
        mKeyDown = false;
        updateDisplay();
    }

    @Override
    public void markerFocus(MarkerView marker) {
        // Aims the scroll at the focused marker without redrawing now, then redraws 100 ms later.
        mKeyDown = false;
        if (marker == mStartMarker) {
            setOffsetGoalStartNoUpdate();
        } else {
            setOffsetGoalEndNoUpdate();
        }

        mHandler.postDelayed(
                new Runnable() {
                    public void run() {
                        updateDisplay();
                    }
                }, 100);
    }

    @Override
    public void markerEnter(MarkerView marker) {
    }

    public void showDialog() {
        // Opens the advanced dialog for fade in and fade out. Each choice sets the player's fade
        // in ms (1000 to 6000, or 0 for off) for previews, the level 0 to 6 that saving uses, and
        // the label text so reopening shows it. The popups open only after a player exists.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.custom_layout, null);

        dialogBuilder.setView(dialogView);

        Button close = dialogView.findViewById(R.id.button);
        TextView cancelButton = dialogView.findViewById(R.id.buttonCancel);
        ImageView fadeInButton = dialogView.findViewById(R.id.imageView9);
        final TextView fadeInTxt = dialogView.findViewById(R.id.textView4);
        ImageView fadeOutButton = dialogView.findViewById(R.id.imageView11);
        final TextView fadeOutTxt = dialogView.findViewById(R.id.textView6);
        AlertDialog alertDialog = dialogBuilder.create();

        fadeInTxt.setText(fadeInString);
        fadeOutTxt.setText(fadeOutString);

        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        fadeInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer == null) return;
                PopupMenu popupMenu = new PopupMenu(RingdroidEditActivity.this, v);
                popupMenu.getMenuInflater().inflate(R.menu.popup_advanced, popupMenu.getMenu());
                // The fourth menu item's title is replaced with 3s plus the recommend string.
                popupMenu.getMenu().getItem(3).setTitle("3s (" + getResources().getString(R.string.recommend) + ")");
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int i = item.getItemId();
                        if (i == R.id.one) {
                            mPlayer.setFadeIn(1000);
                            fadeInGlobal = 1;

                        } else if (i == R.id.two) {
                            mPlayer.setFadeIn(2000);
                            fadeInGlobal = 2;

                        } else if (i == R.id.three) {
                            mPlayer.setFadeIn(3000);
                            fadeInGlobal = 3;

                        } else if (i == R.id.fore) {
                            mPlayer.setFadeIn(4000);
                            fadeInGlobal = 4;

                        } else if (i == R.id.five) {
                            mPlayer.setFadeIn(5000);
                            fadeInGlobal = 5;

                        } else if (i == R.id.six) {
                            mPlayer.setFadeIn(6000);
                            fadeInGlobal = 6;

                        } else if (i == R.id.off) {
                            mPlayer.setFadeIn(0);
                            fadeInGlobal = 0;
                        }

                        // The label comes from the item's title. A literal off title is swapped
                        // for the localized string, and choosing three shows the recommend label.
                        fadeInString = item.getTitle().toString();
                        if (fadeInString.equals("off")) {
                            fadeInString = getResources().getString(R.string.off);
                        }
                        if ((i == R.id.three)) {
                            fadeInString = "3s (" + getResources().getString(R.string.recommend) + ")";
                        }

                        fadeInTxt.setText(fadeInString);
                        return true;
                    }

                });
                popupMenu.show();
            }
        });

        fadeOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same mapping as fade in, applied to the player's fade out and fadeOutGlobal.
                if (mPlayer == null) return;

                PopupMenu popupMenu = new PopupMenu(RingdroidEditActivity.this, v);
                popupMenu.getMenuInflater().inflate(R.menu.popup_advanced, popupMenu.getMenu());
                popupMenu.getMenu().getItem(3).setTitle("3s (" + getResources().getString(R.string.recommend) + ")");
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int i = item.getItemId();
                        if (i == R.id.one) {
                            mPlayer.setFadeOut(1000);
                            fadeOutGlobal = 1;
                        } else if (i == R.id.two) {
                            mPlayer.setFadeOut(2000);
                            fadeOutGlobal = 2;
                        } else if (i == R.id.three) {
                            mPlayer.setFadeOut(3000);
                            fadeOutGlobal = 3;
                        } else if (i == R.id.fore) {
                            mPlayer.setFadeOut(4000);
                            fadeOutGlobal = 4;
                        } else if (i == R.id.five) {
                            mPlayer.setFadeOut(5000);
                            fadeOutGlobal = 5;
                        } else if (i == R.id.six) {
                            mPlayer.setFadeOut(6000);
                            fadeOutGlobal = 6;
                        } else if (i == R.id.off) {
                            mPlayer.setFadeOut(0);
                            fadeOutGlobal = 0;
                        }
                        fadeOutString = item.getTitle().toString();
                        if (fadeOutString.equals("off")) {
                            fadeOutString = getResources().getString(R.string.off);
                        }
                        if ((i == R.id.three)) {
                            fadeOutString = "3s (" + getResources().getString(R.string.recommend) + ")";

                        }
                        fadeOutTxt.setText(fadeOutString);
                        return true;

                    }
                });
                popupMenu.show();
            }
        });

        alertDialog.show();

    }

    public static void disableSoftInputFromAppearing(EditText editText) {
        // Keeps focus, cursor and selection in the field while the system keyboard stays closed on
        // focus.
        editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        editText.setTextIsSelectable(true);
        editText.setShowSoftInputOnFocus(false);
    }

    private void setMyKeyboard() {
        // Wires the custom pad: finish commits the focused field, remove deletes the character
        // before the cursor, and setNumbers wires the digit and separator keys.
        ImageButton remove = findViewById(R.id.remove);
        ImageButton finish = findViewById(R.id.finish);
        finish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Commit: closes the pad and parses the focused field as mm:ss.d (7 characters,
                // like 01:23.5) or mm:ss.dd (8 characters, like 01:23.50). Valid text is converted
                // to seconds and written to the hidden seconds field, which setLeftTime or
                // setRightTime then formats and applies to the marker. Other text leaves the
                // seconds field as it was, so the same call restores the visible field from it,
                // and a toast reports the format error.
                myKeyboard.setVisibility(View.GONE);
                keyboardIsOpen = false;
                String oklica;
                String regType;
                String minutes1;
                String sekunde1;
                String milisekunde1;
                String time;

                // The start field is used when it has focus; otherwise the end field is taken.
                if (startTime.hasFocus()) {
                    time = startTime.getText().toString();
                } else {
                    time = endTime.getText().toString();
                }
                if (time.length() == 7) {
                    boolean nakon_dva_broja = time.substring(0, 1).matches("[0-9]");
                    boolean pisci2 = time.substring(1, 2).matches("[0-9]");
                    boolean pisci3 = time.substring(2, 3).matches(":");
                    boolean pisci4 = time.substring(3, 4).matches("[0-9]");
                    boolean pisci5 = time.substring(4, 5).matches("[0-9]");
                    boolean pisci6 = time.substring(5, 6).matches(".");
                    boolean pisci7 = time.substring(6, 7).matches("[0-9]");

                    if (nakon_dva_broja && pisci2 && pisci3 && pisci4 && pisci5 && pisci6 && pisci7) {
                        regType = "yes";
                    } else {
                        regType = "no";
                    }
                    minutes1 = time.substring(0, 2);
                    sekunde1 = time.substring(3, 5);
                    milisekunde1 = time.substring(6, 7);
                } else if (time.length() == 8) {
                    boolean nakon_dva_broja = time.substring(0, 1).matches("[0-9]");
                    boolean pisci2 = time.substring(1, 2).matches("[0-9]");
                    boolean pisci3 = time.substring(2, 3).matches(":");
                    boolean pisci4 = time.substring(3, 4).matches("[0-9]");
                    boolean pisci5 = time.substring(4, 5).matches("[0-9]");
                    boolean pisci6 = time.substring(5, 6).matches(".");
                    boolean pisci7 = time.substring(6, 7).matches("[0-9]");
                    boolean pisci8 = time.substring(7, 8).matches("[0-9]");

                    if (nakon_dva_broja && pisci2 && pisci3 && pisci4 && pisci5 && pisci6 && pisci7 && pisci8) {
                        regType = "yes";
                    } else {
                        regType = "no";
                    }

                    minutes1 = time.substring(0, 2);
                    sekunde1 = time.substring(3, 5);
                    milisekunde1 = time.substring(6, 8);
                } else {
                    minutes1 = "0";
                    sekunde1 = "0";
                    milisekunde1 = "0";
                    regType = "no";
                }

                if (regType.equals("yes")) {
                    // The digits after the separator are tenths or hundredths of a second, so
                    // "01:23.50" gives 60000 + 23000 + 500 = 83500 ms, or 83.5 s.
                    float koji_broj = Float.parseFloat(minutes1) * 60000 + Float.parseFloat(sekunde1) * 1000 + Float.parseFloat("0." + milisekunde1) * 1000;
                    float kb = koji_broj / 1000;
                    if (startTime.hasFocus()) {
                        oklica = String.valueOf(round(kb, 2));
                        mStartText.setText(oklica);
                        setLeftTime();

                    } else {
                        oklica = String.valueOf(round(kb, 2));
                        mEndText.setText(oklica);
                        setRightTime();
                    }
                } else {
                    if (startTime.hasFocus()) {

                        setLeftTime();
                    } else {

                        setRightTime();
                    }
                    Toast.makeText(RingdroidEditActivity.this, "Time format is incorect", Toast.LENGTH_SHORT).show();
                }
                // Clearing focus means the next tap on the field gains focus again and reopens the
                // pad.
                if (startTime.hasFocus()) {
                    startTime.clearFocus();
                } else {
                    endTime.clearFocus();
                }
            }

        });
        remove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes the character before the cursor: 01:23.5 with the cursor at 5 becomes
                // 01:2.5 with the cursor at 4. With the cursor at 0 nothing changes.
                String srt;
                int index;
                if (startTime.hasFocus()) {
                    index = startTime.getSelectionStart();
                    srt = startTime.getText().toString();
                } else {
                    index = endTime.getSelectionStart();
                    srt = endTime.getText().toString();
                }
                lastTime = srt;

                if (index != 0) {
                    //split the string so the "cursor" position is in the middle
                    CharSequence startSec = srt.subSequence(index, srt.length());
                    String firstSec = srt.toString().substring(0, index);
                    String sub = removeLastChar(firstSec);
                    String lastJoiner = sub + startSec.toString();
                    if (startTime.hasFocus()) {
                        startTime.setText(lastJoiner);
                        startTime.setSelection(index - 1);
                    } else {
                        endTime.setText(lastJoiner);
                        endTime.setSelection(index - 1);
                    }

                }
            }
        });

        setNumbers();
    }

    private static String removeLastChar(String s) {
        // Drops the last character. remove only calls it with the cursor past 0, so the string
        // passed in is never empty.
        return s.substring(0, s.length() - 1);
    }

    private void setNumbers() {
        // Keys insert 0 to 9, 00, a dot or a colon at the cursor through
        // getNumberButtonClickListener.
        Button but1 = findViewById(R.id.b1);
        Button but2 = findViewById(R.id.b2);
        Button but3 = findViewById(R.id.b3);
        Button but4 = findViewById(R.id.b4);
        Button but5 = findViewById(R.id.b5);
        Button but6 = findViewById(R.id.b6);
        Button but7 = findViewById(R.id.b7);
        Button but8 = findViewById(R.id.b8);
        Button but9 = findViewById(R.id.b9);
        Button but0 = findViewById(R.id.b0);
        Button butDouble = findViewById(R.id.b00);
        Button butDot = findViewById(R.id.dot);
        Button butTwoDots = findViewById(R.id.two_dot);

        but1.setOnClickListener(getNumberButtonClickListener("1"));
        but2.setOnClickListener(getNumberButtonClickListener("2"));
        but3.setOnClickListener(getNumberButtonClickListener("3"));
        but4.setOnClickListener(getNumberButtonClickListener("4"));
        but5.setOnClickListener(getNumberButtonClickListener("5"));
        but6.setOnClickListener(getNumberButtonClickListener("6"));
        but7.setOnClickListener(getNumberButtonClickListener("7"));
        but8.setOnClickListener(getNumberButtonClickListener("8"));
        but9.setOnClickListener(getNumberButtonClickListener("9"));
        but0.setOnClickListener(getNumberButtonClickListener("0"));
        butDouble.setOnClickListener(getNumberButtonClickListener("00"));
        butDot.setOnClickListener(getNumberButtonClickListener("."));
        butTwoDots.setOnClickListener(getNumberButtonClickListener(":"));

    }

    private OnClickListener getNumberButtonClickListener(String numb) {
        // Inserts numb at the cursor and moves the cursor past it, two places for 00: 01:2.5 with
        // the cursor at 4 and key 3 gives 01:23.5 with the cursor at 5. With the cursor at
        // position 0 the key does nothing, so digits can only go in after the first character.
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                String srt;
                int index;
                if (startTime.hasFocus()) {
                    index = startTime.getSelectionStart();
                    srt = startTime.getText().toString();
                } else {
                    index = endTime.getSelectionStart();
                    srt = endTime.getText().toString();
                }
                lastTime = srt;
                if (index != 0) {
                    //split the string so the "cursor" position is in the middle
                    CharSequence startSec = srt.subSequence(index, srt.length());
                    String firstSec = srt.toString().substring(0, index);
                    String lastJoiner = firstSec +
                            numb +
                            startSec.toString();
                    if (startTime.hasFocus()) {
                        startTime.setText(lastJoiner);
                        if (numb.equals("00")) {
                            startTime.setSelection(index + 2);
                        } else {
                            startTime.setSelection(index + 1);
                        }
                    } else {
                        endTime.setText(lastJoiner);
                        if (numb.equals("00")) {
                            endTime.setSelection(index + 2);
                        } else {
                            endTime.setSelection(index + 1);
                        }
                    }
                }

            }
        };
    }

    /**
     * Rounds the seconds field to two decimals and shows it as mm:ss plus hundredths. Hundredths
     * are zero-padded, so 40 ms shows as ".04" and 400 ms as ".40".
     */
    private void setLeftTime2() {
        float clipTime = Float.parseFloat(mStartText.getText().toString());
        String secText = String.valueOf(round(clipTime, 2));
        mStartText.setText(secText);

        long millis = (long) (clipTime * 1000); // vreme u milisekundama

        // Izračunati ukupne sekunde, minute i sekunde
        long totalSeconds = millis / 1000;
        int minuteTemp = (int) (totalSeconds / 60);
        int secondsTemp = (int) (totalSeconds % 60);
        int millisTemp = (int) (millis % 1000);

        // Dodati nulu ispred ako je potrebno
        String minutes1 = ((minuteTemp < 10 ? "0" : "") + minuteTemp);
        String sekunde1 = ((secondsTemp < 10 ? "0" : "") + secondsTemp);
        String milisekund1 = ((millisTemp / 10 < 10 ? "0" : "") + (millisTemp / 10));

        // Formatirati vreme u željeni string
        String formattedTime = minutes1 + ":" + sekunde1 + "." + milisekund1;

        if (clipTime < 10) {
            clipTime = round(clipTime, 2);
            secText = "0" + clipTime;
        }
        startTime.setText(formattedTime);

    }

    private void setRightTime2() {
        // End counterpart of setLeftTime2: 75.25 s gives 75250 ms, 1 minute, 15 s and 25
        // hundredths, shown as 01:15.25. It has no try block, so the end field must hold a number.
        float clipTime = Float.parseFloat(mEndText.getText().toString());
        String secText = String.valueOf(round(clipTime, 2));
        mEndText.setText(secText);

        long millis = (long) (clipTime * 1000); // vreme u milisekundama

        // Izračunati ukupne sekunde, minute i sekunde
        long totalSeconds = millis / 1000;
        int minuteTemp = (int) (totalSeconds / 60);
        int secondsTemp = (int) (totalSeconds % 60);
        int millisTemp = (int) (millis % 1000);

        // Dodati nulu ispred ako je potrebno
        String minutes1 = ((minuteTemp < 10 ? "0" : "") + minuteTemp);
        String sekunde1 = ((secondsTemp < 10 ? "0" : "") + secondsTemp);
        String milisekund1 = ((millisTemp / 10 < 10 ? "0" : "") + (millisTemp / 10));

        // Formatirati vreme u željeni string
        String formattedTime = minutes1 + ":" + sekunde1 + "." + milisekund1;

        if (clipTime < 10) {
            clipTime = round(clipTime, 2);
            secText = "0" + clipTime;
        }
        endTime.setText(formattedTime);

    }

    private void setLeftTime() {
        // Same formatting as setLeftTime2, then moves the start marker to the seconds value. Every
        // error is swallowed, so an empty or non-numeric field leaves both fields and the marker
        // as they were.
        try {
            float clipTime = Float.parseFloat(mStartText.getText().toString());
            String secText = String.valueOf(round(clipTime, 2));
            mStartText.setText(secText);

            long millis = (long) (clipTime * 1000); // vreme u milisekundama

            // Izračunati ukupne sekunde, minute i sekunde
            long totalSeconds = millis / 1000;
            int minuteTemp = (int) (totalSeconds / 60);
            int secondsTemp = (int) (totalSeconds % 60);
            int millisTemp = (int) (millis % 1000);

            // Dodati nulu ispred ako je potrebno
            String minutes1 = ((minuteTemp < 10 ? "0" : "") + minuteTemp);
            String sekunde1 = ((secondsTemp < 10 ? "0" : "") + secondsTemp);
            String milisekund1 = ((millisTemp / 10 < 10 ? "0" : "") + (millisTemp / 10));

            // Formatirati vreme u željeni string
            String formattedTime = minutes1 + ":" + sekunde1 + "." + milisekund1;

            if (clipTime < 10) {
                clipTime = round(clipTime, 2);
                secText = "0" + clipTime;
            }
            startTime.setText(formattedTime);
            try {
                mStartPos = mWaveformView.secondsToPixels(
                        Double.parseDouble(mStartText.getText().toString())) + pomSize;
                updateDisplay();
            } catch (NumberFormatException e) {

            }
        } catch (Throwable th) {

        }
    }

    private void setRightTime() {
        // End counterpart of setLeftTime: formats the seconds field into endTime and moves
        // mEndPos, swallowing every error.
        try {
            float clipTime = Float.parseFloat(mEndText.getText().toString());
            String secText = String.valueOf(round(clipTime, 2));
            mEndText.setText(secText);

            long millis = (long) (clipTime * 1000); // vreme u milisekundama

            // Izračunati ukupne sekunde, minute i sekunde
            long totalSeconds = millis / 1000;
            int minuteTemp = (int) (totalSeconds / 60);
            int secondsTemp = (int) (totalSeconds % 60);
            int millisTemp = (int) (millis % 1000);

            // Dodati nulu ispred ako je potrebno
            String minutes1 = ((minuteTemp < 10 ? "0" : "") + minuteTemp);
            String sekunde1 = ((secondsTemp < 10 ? "0" : "") + secondsTemp);
            String milisekund1 = ((millisTemp / 10 < 10 ? "0" : "") + (millisTemp / 10));

            // Formatirati vreme u željeni string
            String formattedTime = minutes1 + ":" + sekunde1 + "." + milisekund1;

            if (clipTime < 10) {
                clipTime = round(clipTime, 2);
                secText = "0" + clipTime;
            }
            endTime.setText(formattedTime);
            try {
                mEndPos = mWaveformView.secondsToPixels(
                        Double.parseDouble(mEndText.getText().toString()));
                updateDisplay();
            } catch (NumberFormatException e) {
            }
        } catch (Throwable th) {
        }
    }

    @Override
    public void onBackPressed() {
        // While the custom pad is open, Back commits the focused time exactly as the pad's finish
        // key does and stays in the editor. Otherwise it leaves as usual. keyboardIsOpen is
        // cleared either way.
        if (keyboardIsOpen) {

            myKeyboard.setVisibility(View.GONE);
            String oklica;
            String regType;
            String minutes1;
            String sekunde1;
            String milisekunde1;
            String time;

            if (startTime.hasFocus()) {
                time = startTime.getText().toString();
            } else {
                time = endTime.getText().toString();
            }
            if (time.length() == 7) {
                boolean nakon_dva_broja = time.substring(0, 1).matches("[0-9]");
                boolean pisci2 = time.substring(1, 2).matches("[0-9]");
                boolean pisci3 = time.substring(2, 3).matches(":");
                boolean pisci4 = time.substring(3, 4).matches("[0-9]");
                boolean pisci5 = time.substring(4, 5).matches("[0-9]");
                boolean pisci6 = time.substring(5, 6).matches(".");
                boolean pisci7 = time.substring(6, 7).matches("[0-9]");

                if (nakon_dva_broja && pisci2 && pisci3 && pisci4 && pisci5 && pisci6 && pisci7) {
                    regType = "yes";
                } else {
                    regType = "no";
                }
                minutes1 = time.substring(0, 2);
                sekunde1 = time.substring(3, 5);
                milisekunde1 = time.substring(6, 7);
            } else if (time.length() == 8) {
                boolean nakon_dva_broja = time.substring(0, 1).matches("[0-9]");
                boolean pisci2 = time.substring(1, 2).matches("[0-9]");
                boolean pisci3 = time.substring(2, 3).matches(":");
                boolean pisci4 = time.substring(3, 4).matches("[0-9]");
                boolean pisci5 = time.substring(4, 5).matches("[0-9]");
                boolean pisci6 = time.substring(5, 6).matches(".");
                boolean pisci7 = time.substring(6, 7).matches("[0-9]");
                boolean pisci8 = time.substring(7, 8).matches("[0-9]");

                if (nakon_dva_broja && pisci2 && pisci3 && pisci4 && pisci5 && pisci6 && pisci7 && pisci8) {
                    regType = "yes";
                } else {
                    regType = "no";
                }

                minutes1 = time.substring(0, 2);
                sekunde1 = time.substring(3, 5);
                milisekunde1 = time.substring(6, 8);
            } else {
                minutes1 = "0";
                sekunde1 = "0";
                milisekunde1 = "0";
                regType = "no";
            }

            if (regType.equals("yes")) {
                float koji_broj = Float.parseFloat(minutes1) * 60000 + Float.parseFloat(sekunde1) * 1000 + Float.parseFloat("0." + milisekunde1) * 1000;
                float kb = koji_broj / 1000;
                if (startTime.hasFocus()) {
                    oklica = String.valueOf(round(kb, 2));
                    mStartText.setText(oklica);
                    setLeftTime();

                } else {
                    oklica = String.valueOf(round(kb, 2));
                    mEndText.setText(oklica);
                    setRightTime();
                }
            } else {
                if (startTime.hasFocus()) {

                    setLeftTime();
                } else {

                    setRightTime();
                }
                Toast.makeText(RingdroidEditActivity.this, "Time format is incorect", Toast.LENGTH_SHORT).show();
            }
            if (startTime.hasFocus()) {
                startTime.clearFocus();
            } else {
                endTime.clearFocus();
            }
        } else {
            super.onBackPressed();
        }
        keyboardIsOpen = false;

    }

    private void setLengthTitle() {
        // Shows end minus start from the seconds fields as minutes and padded seconds: 0.5 to
        // 75.75 gives 75.25 s, shown as 1:15.25. An empty field shows 00:15.0.
        if (!mStartText.getText().toString().isEmpty() && !mEndText.getText().toString().isEmpty()) {
            float leftTime = Float.parseFloat(mStartText.getText().toString());
            float rightTime = Float.parseFloat(mEndText.getText().toString());
            float clipTimeTwo = rightTime - leftTime;
            float difMin = clipTimeTwo / 60;
            int differenceMinute = (int) difMin;
            float seconds = clipTimeTwo % 60;

            String sekunde1 = (seconds < 10 ? "0" + String.valueOf(round(seconds, 2)) : String.valueOf(round(seconds, 2)));
            String rezultat = differenceMinute + ":" + sekunde1;
            lengthTitle.setText(rezultat);
        } else {
            lengthTitle.setText("00:15.0");
        }
    }
}
