/*
 * Runs the upload flow against a stub server started once per class: submitSound opens the upload
 * screen from the start, hands back a copy of a stub WAV as the picker's result, fills in title
 * and tags, picks the first category and submits. One test waits until the user's page lists the
 * new title. The other leaves the upload screen before the server answers and waits for the
 * uploading view it kept to be hidden. Each test signs in with its own address.
 */
package com.belnoro.ringtones.ui.upload;

import static com.belnoro.ringtones.AppRunner.destination;
import static com.belnoro.ringtones.AppRunner.shown;
import static com.belnoro.ringtones.AppRunner.texts;
import static com.belnoro.ringtones.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnoro.ringtones.AppRunner;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** A signed-in user uploads a sound, which the server stores and the user's page lists. */
@RunWith(RobolectricTestRunner.class)
public class UploadFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The stub server is started before any test in the class runs.
        StubServer.ensureStarted();
    }

    @Test
    public void anUploadedSoundIsListedOnTheUsersPage() throws Exception {
        MainActivity activity = AppRunner.startSignedIn("eli.up@example.com", "");
        submitSound(activity, "Kettle Whistle");

        // Waits for both the move to the user information screen and that screen's
        // no_uploaded_tones view.
        waitFor(() -> destination(activity) == R.id.nav_user_information && activity.findViewById(R.id.no_uploaded_tones) != null);
        RecyclerView tones = activity.findViewById(R.id.rv_user_information_ringtones);
        // The title turns up in the user's ringtone list once the server has stored the upload.
        waitFor(() -> texts(tones).contains("Kettle Whistle"));
    }

    @Test
    public void leavingTheUploadScreenBeforeTheServerAnswersDoesNotCrashTheApp() throws Exception {
        MainActivity activity = AppRunner.startSignedIn("eli.back@example.com", "");
        submitSound(activity, "Door Chime");
        // The view is kept, so the test can still see its state after its screen is gone.
        View uploading = activity.findViewById(R.id.uploading);
        // Uploading is in progress as soon as the form is submitted.
        assertEquals(View.VISIBLE, uploading.getVisibility());

        // back, carried out at once, before the main thread can take the server's answer
        FragmentManager screens = AppRunner.screen(activity).getParentFragmentManager();
        // Back is handled at once and pending fragment transactions run straight after, without
        // idling the looper, so the screen is gone before any answer can be taken on the main
        // thread.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screens.executePendingTransactions();
        // The upload screen is no longer the destination.
        assertNotEquals(R.id.nav_upload, destination(activity));

        // the answer arrives for the screen that is gone
        waitFor(() -> uploading.getVisibility() == View.GONE);
    }

    /** Opens the upload screen from the start, picks a sound, fills in the form and submits it. */
    private static void submitSound(MainActivity activity, String title) throws Exception {
        activity.findViewById(R.id.upload_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.nav_upload, destination(activity));

        // the sound that the system's picker hands back
        File sound = new File(activity.getCacheDir(), "whistle.wav");
        // A path relative to the working directory; Files.copy without options throws if
        // whistle.wav already exists in the cache folder.
        Files.copy(Paths.get("stubs/server/www/sets/audio/boing.wav"), sound.toPath());
        shown(activity.findViewById(R.id.choose_file)).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker asks for any audio type.
        assertEquals("audio/*", pick.getType());
        // Hands the copied file back as a file URI with RESULT_OK, as a picker would.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(sound)));

        ((EditText) shown(activity.findViewById(R.id.editTextTitle))).setText(title);
        ((EditText) shown(activity.findViewById(R.id.editTextTags))).setText("kettle,whistle");
        shown(activity.findViewById(R.id.choose_category_button)).performClick();
        // The category dialog appears only after a wait, so the test waits until it is an
        // AlertDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog categories = ShadowDialog.getLatestDialog();
        ((AlertDialog) categories).getListView().performItemClick(null, 0, 0);
        shown(activity.findViewById(R.id.checkBox));
        // Submits the form with its title, tags, category and sound.
        shown(activity.findViewById(R.id.submit)).performClick();
    }
}
