/*
 * Drives MainActivity under Robolectric from the Wallpapers tab, with the stub server started once
 * per class and one personalisation row seeded into Room before each test. The tests check list
 * contents, dialogs, toasts, stored favorites and the intent that offers a saved image. Everything
 * runs on a paused main looper: idle() runs the tasks that are due, and waitFor keeps polling
 * while it idles, so results arriving from other threads can be delivered. The helpers share the
 * activity and controller fields that the @Before method sets.
 */
package com.belnoro.ringtones.ui.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.belnoro.ringtones.AppRunner;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.data.RoomRepository;
import com.belnoro.ringtones.data.model.Favorite;
import com.belnoro.ringtones.data.model.Personalisation;
import com.belnoro.ringtones.network.RetrofitBuilder;
import com.belnoro.stubserver.StubServer;
import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/** The Wallpapers tab, reached from the start through the top navigation. */
@RunWith(RobolectricTestRunner.class)
public class WallpapersTest {

    /**
     * The controller is kept so that a test can drive the lifecycle, as the favorites test does
     * with pause().
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureStarted();
    }

    @Before
    public void openWallpapersTab() throws Exception {
        // what the personalisation screen stores: the topic Art, image category 33
        new RoomRepository().insertAllPersonalization(Collections.singletonList(
                new Personalisation("Art", "art.png", "33", "32", "33", "1", "4", "1")));
        // setup() takes the activity through create, start and resume. The idle that follows runs
        // its posted start-up work before the tab item is clicked.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        activity.findViewById(R.id.top_nav_wallpapers_item).performClick();
        // Lets the navigation that the click triggered commit before any test reads the
        // destination.
        idle();
    }

    @Test
    public void tabShowsTopNewestForYouAndCategories() {
        assertEquals(R.id.nav_wallpapers, destination());
        RecyclerView list = activity.findViewById(R.id.rv_wallpapers_preview);
        // Top: the topics' wallpapers, most viewed first, and an ad slot
        waitForFirstTitle(list, "Orange Waves");
        // The Top list holds three rows: the topics' wallpapers together with the one ad slot
        // named above.
        assertEquals(3, list.getAdapter().getItemCount());
        activity.findViewById(R.id.fragment_navigation_item_2).performClick();
        waitForFirstTitle(list, "Sleeping Cat");
        // Fragment item 2 swaps the content of the same list in place, so waiting for a new first
        // title tells when the swap is done.
        assertEquals(8 + 2, list.getAdapter().getItemCount());
        activity.findViewById(R.id.fragment_navigation_item_4).performClick();
        waitForFirstTitle(list, "Purple Grid");

        // Unlike items 2 and 4, item 3 navigates to a separate categories destination, so the
        // looper is idled before the destination is checked.
        activity.findViewById(R.id.fragment_navigation_item_3).performClick();
        idle();
        assertEquals(R.id.nav_wallpapers_categories, destination());
        RecyclerView categories = activity.findViewById(R.id.rv_wallpapers_all_categories);
        waitFor(() -> categories.getAdapter().getItemCount() == 4);
    }

    @Test
    public void categoryOpensItsWallpapers() {
        // Opens the fourth category row. Its name becomes the action bar title, and its wallpapers
        // are shown on the preview destination.
        RecyclerView list = openCategory(3);
        assertEquals(R.id.nav_wallpapers_preview, destination());
        assertEquals("Animals", activity.getSupportActionBar().getTitle());
        waitForFirstTitle(list, "Red Fox");
        assertEquals(2 + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void previewScrollsLikesAndShowsDetailsAndReport() throws Exception {
        RecyclerView list = openCategory(0);
        waitForFirstTitle(list, "Green Hills");
        // scrollToPosition only requests a layout, so the holder for position 2 exists only after
        // the looper has run that layout.
        list.scrollToPosition(2);
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        View row = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Blue Lake", title(row));

        // There is no assertion right after the like; it is checked at the end, once pausing the
        // screen has stored it.
        row.findViewById(R.id.wallpapers_preview_like_image).performClick();

        row.findViewById(R.id.wallpaper_more_information).performClick();
        // Menu item two opens the details dialog, whose fields reuse the sound_* view ids.
        AppRunner.chooseMenuItem(R.id.two);
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(" - ", text(details, R.id.sound_author));
        assertEquals("CC0", text(details, R.id.sound_licence));
        assertEquals("lake,blue", text(details, R.id.sound_tags));
        details.dismiss();

        row.findViewById(R.id.wallpaper_more_information).performClick();
        // Menu item one opens the report confirmation. Its positive button sends the report, and
        // the idle lets the toast appear.
        AppRunner.chooseMenuItem(R.id.one);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Item has been reported", ShadowToast.getTextOfLatestToast());

        // the likes are stored when the screen pauses
        controller.pause();
        // Room's LiveData only queries while it has an active observer, so an empty observeForever
        // is needed for getValue() to be filled.
        LiveData<List<Favorite>> images = new RoomRepository().getFavoritesListByType("image");
        images.observeForever(favorites -> { });
        waitFor(() -> images.getValue() != null && images.getValue().size() == 1);
        // The stored media id is resolved through the API's id-in query. Getting the Blue Lake
        // file name back proves the like was stored under the id of the row that was tapped.
        long id = images.getValue().get(0).getMediaId();
        assertEquals("Blue Lake", RetrofitBuilder.getInstance().getApi().getFavorites("id in (" + id + ")")
                .execute().body().get(0).getFile_name());
    }

    @Test
    public void setAsWallpaperSavesTheImageForTheScreenHeightAndOffersIt() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ComponentName picker = new ComponentName("org.gallery", "org.gallery.SetWallpaperActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_ATTACH_DATA);
        filter.addDataType("image/*");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(picker, filter);

        RecyclerView list = activity.findViewById(R.id.rv_wallpapers_preview);
        waitForFirstTitle(list, "Orange Waves");
        list.getChildAt(0).findViewById(R.id.wallpapers_preview_button).performClick();
        // Peeking does not consume the started activity; the get below takes it off the queue.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(picker.getPackageName(), attach.getPackage());
        // The attach intent carries a file URI, so its path can be read directly as a local file.
        assertEquals("file", attach.getData().getScheme());
        File image = new File(attach.getData().getPath());
        Point screen = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(screen);
        // ImageIO decodes the saved file. Its height must equal the display's real height, which
        // shows that the image was sized to the screen before it was offered.
        assertEquals(screen.y, ImageIO.read(image).getHeight());
    }

    @Test
    public void leavingTheWallpaperTypeAfterACropClosesTheUpdatingDialog() {
        // The fragment used is whatever AppRunner.screen returns for the activity at this point,
        // here the Wallpapers tab.
        Fragment tab = AppRunner.screen(activity);
        // Leaving the type dialog is tried once with its negative button and once by cancelling
        // it. Both must close the updating dialog.
        leaveTheTypeOfACroppedImage(tab, type -> type.getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
        leaveTheTypeOfACroppedImage(tab, AlertDialog::cancel);
        // The same flow is then repeated on a category's preview screen, which also receives crop
        // results.
        openCategory(0);
        leaveTheTypeOfACroppedImage(AppRunner.screen(activity), type -> type.getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
    }

    /** Delivers a cropped image to the screen and leaves the wallpaper type dialog that follows. */
    private static void leaveTheTypeOfACroppedImage(Fragment screen, Consumer<AlertDialog> leave) {
        // Delivers the crop result straight to the fragment, as if the crop screen had returned
        // it, without starting any activity.
        screen.onActivityResult(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("cropped.jpg"))));
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Relies on the screen showing the updating dialog first and the type dialog right after
        // it, so they are the last two dialogs shown.
        Dialog updating = shown.get(shown.size() - 2);
        leave.accept((AlertDialog) shown.get(shown.size() - 1));
        idle();
        assertFalse(updating.isShowing());
    }

    /** Opens the categories tab and the row of the list of all categories at that position. */
    private RecyclerView openCategory(int position) {
        activity.findViewById(R.id.fragment_navigation_item_3).performClick();
        idle();
        RecyclerView categories = activity.findViewById(R.id.rv_wallpapers_all_categories);
        // The holder at the position only exists after layout. A position beyond the list's rows
        // makes waitFor fail after 10 s.
        waitFor(() -> categories.findViewHolderForAdapterPosition(position) != null);
        categories.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        // The preview screen reuses the same list id as the tab, so this lookup returns the newly
        // shown preview list.
        return activity.findViewById(R.id.rv_wallpapers_preview);
    }

    private void waitForFirstTitle(RecyclerView list, String title) {
        // Child 0 is the first row that has been laid out, which is the list's first item only
        // while the list sits at its top.
        waitFor(() -> list.getChildCount() > 0 && title.equals(title(list.getChildAt(0))));
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.wallpapers_preview_title)).getText().toString();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private int destination() {
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    private static void idle() {
        // Runs the main looper's tasks that are due now, without moving the looper's clock
        // forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) {
        // The deadline is 10 s of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            // The condition is checked before each sleep, so a result delivered by the last idle
            // is still seen before the deadline assertion can fail.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The sleep gives background threads real time to finish, and the idle after it
                // delivers whatever they posted to the main thread.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted sleep is turned into a test failure rather than ignored.
                throw new AssertionError(e);
            }
            idle();
        }
    }
}
