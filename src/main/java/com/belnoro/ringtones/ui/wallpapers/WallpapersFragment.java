/*
 * Shows a scrolling list of wallpaper previews, four in-fragment tabs and a no-connection view,
 * and turns a tapped preview into a device wallpaper. Tab changes and retries call loader methods
 * on the activity-scoped RingtonesViewModel, and the fragment renders whatever its observed
 * LiveData list then holds. A tap downloads the image once into a "Gravity" folder, caching it
 * under its id, and hands the file to a system chooser of ACTION_ATTACH_DATA handlers.
 * onActivityResult picks up chooser and cropper results. Cropper results go through
 * setWallpaperType, whose dialog chooses home and/or lock screen before a background thread calls
 * WallpaperManager.
 */
package com.belnoro.ringtones.ui.wallpapers;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.snackbar.Snackbar;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.adapters.WallpapersPreviewAdapter;
import com.belnoro.ringtones.interfaces.AdsInterface;
import com.belnoro.ringtones.network.MediaModel;
import com.belnoro.ringtones.network.RetrofitBuilder;
import com.belnoro.ringtones.ui.home.RingtonesViewModel;
import com.belnoro.ringtones.utils.BaseFragment;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WallpapersFragment extends BaseFragment {
    /**
     * Shared with the activity because it is obtained with getActivity() as scope, so lists loaded
     * here are visible to other fragments of the same activity.
     */
    private RingtonesViewModel mViewModel;

    private RecyclerView rvWallpapers;
    private ProgressBar progressBar;
    private ProgressBar setWallpaperProgress;

    private NavController navController;

    /**
     * These three lists are index-aligned: entry i of each belongs to tab position i, 0 to 3, as
     * filled in initializeFragment.
     */
    private List<LinearLayout> fragmentNavItems;
    private List<ImageView> fragmentNavItemIcons;
    private List<TextView> fragmentNavItemTitles;

    private WallpapersPreviewAdapter wallpapersPreviewAdapter;

    Context context = MainActivity.getContextOfApplication();
    Context activity = MainActivity.getActivityOfApplication();

    /**
     * Kept so onDestroyView can detach the observer that setWallpapersData registered with the
     * activity as owner.
     */
    private LiveData<List<MediaModel>> wallpapersData;

    private LinearLayout topNavigation, wallpaperView, noInternetView;
    private TextView retryButton;
    private ProgressBar retryProgress;
    /**
     * Counts emissions of MainActivity.connectionFlag so autoRefresh can skip the first one,
     * delivered as soon as it starts observing.
     */
    private int autoConnection=0;
    /**
     * Starts at 0, so the initial tab selection for position 0 makes setView do nothing; the first
     * load comes from setWallpapers.
     */
    private int currentTabPosition = 0;

    /**
     * Base folder that every wallpaper path is built under; set in onCreate according to the API
     * level.
     */
    String dir_path;

    /**
     * Held in a field so the cancel button of the download dialog can cancel the request that is
     * in flight.
     */
    Call<ResponseBody> downloadCall;

    private ProgressDialog downloadingDialog, updatingWallpaperDialog;

    private AdLoader adLoader;
    private List<NativeAd> mNativeAds = new ArrayList<>();
    /**
     * Request code for the branch of onActivityResult that reads a Bitmap from the "data" extra.
     */
    final int PIC_CROP = 1;
    public static final int NUMBER_OF_ADS = 1;
    AdsInterface adsInterface;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Requested below API 33, where image access needs the legacy storage permissions.
     */
    private static String[] PERMISSIONS_STORAGE = {
            READ_EXTERNAL_STORAGE,
            WRITE_EXTERNAL_STORAGE
    };

    /**
     * Requested on API 33 and later, where READ_MEDIA_IMAGES replaces the legacy storage
     * permissions for images.
     */
    public static String[] PERMISSIONS_STORAGE_33 = {
            READ_MEDIA_IMAGES
    };

    public WallpapersFragment() {
    }

    /**
     * On API 30 and later dir_path is the public Pictures directory; on older releases it is the
     * root of external storage, so a download for id 42 ends up at <dir_path>/Gravity/wall42.jpg.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("1234567", "onCreate: 456");



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            String parentDirPath = String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
            dir_path = "" + parentDirPath;

        }else{
            dir_path = Environment.getExternalStorageDirectory().toString();
        }

    }

    /**
     * The setup calls run in order: initializeFragment must come first because every later call
     * uses the views it looks up, and setWallpapers must run before getNativeAds because that
     * method passes ads to the adapter setWallpapers creates. The no-connection view is shown at
     * once when there is no connection, while the list itself still starts loading.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_wallpapers, container, false);

        mViewModel = ViewModelProviders.of(getActivity()).get(RingtonesViewModel.class);
        initializeFragment(root);
        Log.e("onChanged", "onCreateView: wallpaper fragment");

        setActionBar();
        setTopNavigation();
        MainActivity.setStatusBarColor(getActivity(),
               MainActivity.getAttributeColor(getContext(), R.attr.wallpapersColor));
        MainActivity.setToolbarElementsColor(getActivity(),
               MainActivity.getAttributeColor(getContext(), R.attr.toolbarElementsColor));
        setLoadingView(false);
        setWallpapers();
        setFragmentNavigation();
        setUploadButtonColor(
               MainActivity.getAttributeColor(getContext(), R.attr.upload_button_wallpapers_color)
        );
        setBottomPlayerHeaderColor(
               MainActivity.getAttributeColor(getContext(), R.attr.wallpapersColor));
        unlockDrawer();
        setTopNavSelectedPosition(R.id.nav_wallpapers);

        getNativeAds();
        setRetry();
        autoRefresh();

        if (!isInternetConnection(getContext())){
            Log.e("internet!!!", "cash: " );
            showNoInternet(true);
        }



        Log.e("1234567", "onCreateView: 123");
        // Sends the key "tab_2_0", the same "tab_2_<position>" pattern the tab click listener uses
        // for position 0.
        setFlurryEvent(null, "tab"+ "_2_0");

        Log.e("Flurry_Log_test_123", "tab" + "_2_0");

        return root;
    }

    /**
     * adsInterface is assigned in onAttach, which runs before onCreateView, so it is set by the
     * time this is called. Ads reach the adapter only when the list is non-null and non-empty,
     * together with the current subscription value from the view model.
     */
    private void getNativeAds() {

        List<NativeAd> nativeAdsListLong = adsInterface.getNativeAdsForRingtones();
        mNativeAds = nativeAdsListLong;

        if ((mNativeAds != null) && (mNativeAds.size() > 0)){
            wallpapersPreviewAdapter.updateNativeAds(mNativeAds, mViewModel.getSubscribed().getValue());
        }

    }

    /**
     * The hosting activity has to implement AdsInterface; any other activity causes a
     * ClassCastException here, before the fragment shows anything.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            adsInterface = (AdsInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement BottomSheetBehaviorInterface");
        }
    }

    /**
     * Lets the adapter persist favorite changes each time the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        wallpapersPreviewAdapter.updateFavorites();

    }

    /**
     * Returns the group that matches the running API level, 33 and later or earlier, and is used
     * both for the request and by callers outside this class.
     */
    public static String[] permissions(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return PERMISSIONS_STORAGE_33;
        }
        return PERMISSIONS_STORAGE;

    }

    /**
     * Checks only the read permission for the API level, but requests the whole group from
     * permissions(). The request is asynchronous and its answer is not awaited here.
     */
    public void verifyStoragePermissions(Activity activity) {
        // Check if we have read permission
        int permission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
             permission = ActivityCompat.checkSelfPermission(getActivity(), READ_MEDIA_IMAGES);
        } else {
             permission = ActivityCompat.checkSelfPermission(getActivity(), READ_EXTERNAL_STORAGE);

        }

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    permissions(),
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * Uses getRealSize, so the height includes system bars; on a 1080x2400 panel this returns
     * 2400.
     */
    private int getFullHeight() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);

        return  size.y;
    }

    /**
     * A preview whose file already exists in <dir_path>/Gravity is used directly, with no network
     * call. Otherwise a non-cancelable progress dialog opens, storage permission is checked, and
     * the image is requested sized to the full screen height.
     */
    public void download(String path, int id) {

        String file = dir_path + "/Gravity";
        String filename = "wall" + id + ".jpg";

        File sd = new File(file, filename);

        if (sd.exists()) {
            // Already downloaded, use the cached file
            setWallpaper(sd.getAbsolutePath());
        } else {

            // The dialog can only be closed by its cancel button, which also cancels downloadCall,
            // so the response callbacks are not left writing a file the user gave up on.
            downloadingDialog = new ProgressDialog(getContext());
            downloadingDialog.setMessage(getResources().getString(R.string.downloading_image));
            downloadingDialog.setTitle("");
            downloadingDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (downloadCall != null) {
                        downloadCall.cancel();
                    }
                    dialog.dismiss();
                }
            });

            downloadingDialog.setCancelable(false);
            downloadingDialog.setCanceledOnTouchOutside(false);
            downloadingDialog.show();

            // Starts the permission prompt; the check below then decides whether this tap
            // continues.
            verifyStoragePermissions(getActivity());

            int permission;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permission = ActivityCompat.checkSelfPermission(getActivity(), READ_MEDIA_IMAGES);
            } else {
                permission = ActivityCompat.checkSelfPermission(getActivity(), READ_EXTERNAL_STORAGE);

            }

            // Without permission the download stops here and nothing is retried, so the user has
            // to tap the preview again after granting.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                Log.e("!123!", "download: cancel");
                downloadingDialog.dismiss();

                return;
            }

            int height = getFullHeight();
            // The height goes to the API as a string, for example "2400" for a 1080x2400 display,
            // together with the preview's path.
            downloadCall = RetrofitBuilder.getInstance().getApi().getImageForScreen(
                    height + "",
                    path
            );
            downloadCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {


                        // mkdirs creates the Gravity folder on the first download, and later
                        // downloads reuse it.
                        File galleryDir = new File(dir_path, "Gravity");
                        String dirPath = dir_path + "/Gravity";
                        String fileName = "wall" + id + ".jpg";

                        if (!galleryDir.exists()) {
                            galleryDir.mkdirs();
                        }

                        // Uses the same name the cache check in download() looks for, so the next
                        // tap on this id skips the network.
                        File sd = new File(dirPath, fileName);

                        // Reads the whole body into memory and writes it in one call; the
                        // try-with-resources closes the stream even when the write fails.
                        byte[] b = response.body().bytes();
                        try (FileOutputStream outputStream = new FileOutputStream(sd)) {
                            outputStream.write(b);
                        }
                        Log.e("!!!!!!!", "save file:");
                        setWallpaper(sd.getAbsolutePath());

                        downloadingDialog.dismiss();

                    } catch (Exception e) {
                        Log.e("!!!!!!!", "error save file 1 wallpaper:" + e);
                        downloadingDialog.dismiss();
                        Snackbar.make(rvWallpapers, getResources().getString(com.dranorex.boomjunkie.R.string.wallpaper_m) + " " + getResources().getString(R.string.not_set), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                }

                // Also runs when the request was cancelled from the dialog button, so dismissing
                // the dialog again here is harmless.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.e("!!!!!!!", "error save file 2:");

                    downloadingDialog.dismiss();
                }
            });

        }

    }

    /**
     * Whatever is computed on the way, the file path in data is what reaches
     * setImageAsWallpaperPicker, so the system chooser is what actually applies the wallpaper.
     */
    private void setWallpaper(String data) {

        Log.e("WallpaperSetTest135", "setWallpaper: test wallpaper set: "+data );

            String imagePath = "file://"+dir_path+"/Gravity/gravity_wallpaper.jpg";

            String uri = Uri.parse(new File(imagePath).getAbsolutePath()).getPath();

            Log.e("?????", "setWallpaper uri: " + uri);
            int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();


            setImageAsWallpaperPicker(data);


    }

    /**
     * Three request codes are handled independently, and super is called at the end for all of
     * them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The bitmap in the "data" extra is written to the fixed file gravity_wallpaper.jpg as a
        // PNG at quality 100, so each result overwrites the previous one. The progress dialog must
        // be shown before setWallpaperType, because that dialog's cancel paths dismiss it.
        if (requestCode == PIC_CROP && data != null) {
            //get the returned data
            Bundle extras = data.getExtras();
            Bitmap selectedBitmap = extras.getParcelable("data");

            File folder = new File(dir_path, "Gravity");
            String dirPath = dir_path + "/Gravity";
            String fileName = "gravity_wallpaper.jpg";

            if (!folder.exists()) {
                folder.mkdirs();
            }

            File sd = new File(dirPath, fileName);

                    FileOutputStream fo = null;
                    try {
                        fo = new FileOutputStream(sd);

                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        selectedBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);

                        fo.write(bytes.toByteArray());

                        fo.flush();
                        fo.close();

                        updatingWallpaperDialog = ProgressDialog.show(getContext(), "", "Updating wallpaper. Please wait...", true);
                        setWallpaperType(Uri.parse(sd.getAbsolutePath()));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

        }

        // Result of the image cropper. On success the cropped Uri goes through the same home/lock
        // choice; on a cropper error only a snackbar is shown.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            final CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();

                    updatingWallpaperDialog = ProgressDialog.show(getContext(), "", "Updating wallpaper. Please wait...", true);

                    setWallpaperType(resultUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Snackbar.make(rvWallpapers, getResources().getString(R.string.wallpaper_has_been_set) + " ", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        }

        // Request code used by the file-based chooser in setImageAsWallpaperPicker(String). It is
        // handled for any result code, so the confirmation and the interstitial timer follow
        // whenever the chooser returns.
        if (requestCode == 188) {

            MainActivity.getActivityOfApplication().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMessage(getResources().getString(R.string.wallpaper_has_been_set) + " ", true);
                    adsInterface.showInterstitialTimer();
                }
            });
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The checkbox listener writes into the final array that the OK handler reads later; the
     * defaults {true, false} mean home screen only. Both cancel paths dismiss
     * updatingWallpaperDialog, so every caller has to show that dialog first.
     */
    private void setWallpaperType(final Uri uri) {

        final boolean checkedItems[] = {true, false};

        AlertDialog.Builder setBackgroundDialog = new AlertDialog.Builder(getContext());
        setBackgroundDialog.setTitle(getResources().getString(R.string.choose));
        String[] items = {getResources().getString(R.string.background), getResources().getString(R.string.lock)};
        setBackgroundDialog.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checkedItems[which] = isChecked;
            }
        });


        setBackgroundDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // setAsWallpaper decodes the bitmap and calls WallpaperManager, so it runs on a
                // new thread to keep that I/O off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        setAsWallpaper(checkedItems[0], checkedItems[1], uri);
                    }
                }).start();

            }
        });
        setBackgroundDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updatingWallpaperDialog.dismiss();
            }
        });
        setBackgroundDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                updatingWallpaperDialog.dismiss();
            }
        });
        setBackgroundDialog.create().show();

    }

    /**
     * The message closes itself 2000 ms after it is shown. The timer task runs on the Timer's own
     * thread, so the interstitial, shown only when isSet is true, is posted to the UI thread. Any
     * Throwable while building or showing the dialog is swallowed.
     */
    private void showMessage(String message, final boolean isSet) {

        try {
            final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).setMessage(message).create();

            alertDialog.show();

            //Закрываем диалог через определенное время
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    alertDialog.dismiss();
                    if (isSet){
                        MainActivity.getActivityOfApplication().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adsInterface.showInterstitial();
                            }
                        });
                    }
                    // Cancelling the timer ends its background thread once the single task has
                    // run.
                    timer.cancel();
                }
            }, 2000);
        } catch (Throwable t) {

        }

    }


    /**
     * Runs on the worker thread started by setWallpaperType, so every dialog change is posted back
     * with runOnUiThread. Each selected target is set separately; with both checked, the bitmap is
     * set twice and the confirmation appears twice.
     */
    private void setAsWallpaper(boolean background, boolean lock, Uri uri) {

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());

        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);

            if (background) {
                wallpaperManager.setBitmap(bitmap);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updatingWallpaperDialog.dismiss();
                        showMessage(getResources().getString(R.string.wallpaper_has_been_set) + " ", true);

                    }
                });
            }

            if (lock) {
                // The null rectangle uses the whole bitmap, true allows backup, and FLAG_LOCK
                // limits this call to the lock screen.
                wallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updatingWallpaperDialog.dismiss();
                        showMessage(getResources().getString(R.string.wallpaper_has_been_set) + " ", true);

                    }
                });
            }

        } catch (IOException e) {
            e.printStackTrace();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updatingWallpaperDialog.dismiss();
                    showMessage(getResources().getString(com.dranorex.boomjunkie.R.string.wallpaper_m) + " " + getResources().getString(R.string.not_set), false);

                }
            });
        }
    }


    /**
     * The adapter starts with an empty list and is filled by the LiveData observer. Previews whose
     * link is an empty string are ignored on tap.
     */
    private void setWallpapers() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvWallpapers.setLayoutManager(layoutManager);
        wallpapersPreviewAdapter = new WallpapersPreviewAdapter(getContext(), new ArrayList<MediaModel>());
        wallpapersPreviewAdapter.setClickListener(new WallpapersPreviewAdapter.WallpapersPreviewItemClickListener() {
            @Override
            public void onItemClick(View v, int id, String urlLink) {

                if (urlLink.equals("")) {
                  return;
                }
                download(urlLink, id);
            }
        });
        rvWallpapers.setAdapter(wallpapersPreviewAdapter);
        // The recommended list is cleared before observing so that a list left over from earlier
        // is not shown before the popular wallpapers arrive.
        mViewModel.clearRecommendedWallpaperList();
        Log.e("onChanged", "setWallpapers: " );
        setWallpapersData(mViewModel.getRecommendedWallpapers());
        mViewModel.loadPopularWallpapers();
    }

    /**
     * removeObservers removes every observer of this LiveData registered with the activity as
     * owner. Because the owner is the activity rather than the view, this is what stops callbacks
     * from reaching a destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (wallpapersData != null) {
            wallpapersData.removeObservers(getActivity());
        }
    }

    /**
     * A non-null list replaces the adapter contents and swaps the spinner for the list; a null
     * value leaves the current view as it is.
     */
    private void setWallpapersData(LiveData<List<MediaModel>> wallpapersData) {
        this.wallpapersData = wallpapersData;
        wallpapersData.observe(getActivity(), new Observer<List<MediaModel>>() {
            @Override
            public void onChanged(List<MediaModel> mediaModels) {
                if (mediaModels!=null){
                    Log.e("!%#@!@$^!", "onChanged: null " + mediaModels.size() );
                    wallpapersPreviewAdapter.update(mediaModels);
                    setLoadingView(true);

                }else {
                    Log.e("!%#@!@$^!", "onChanged: full" );
                }

            }
        });

    }

    private void removeWallpapersObserver() {
        if (wallpapersData != null) {
            wallpapersData.removeObservers(getActivity());
        }
    }

    /**
     * topNavigation is looked up in the activity layout instead of this fragment's root, which is
     * why setTopNavigation checks it for null.
     */
    private void initializeFragment(View root) {
        fragmentNavItems = new ArrayList<>();
        fragmentNavItemIcons = new ArrayList<>();
        fragmentNavItemTitles = new ArrayList<>();
        navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);

        fragmentNavItems.add((LinearLayout) root.findViewById(R.id.fragment_navigation_item_1));
        fragmentNavItems.add((LinearLayout) root.findViewById(R.id.fragment_navigation_item_2));
        fragmentNavItems.add((LinearLayout) root.findViewById(R.id.fragment_navigation_item_3));
        fragmentNavItems.add((LinearLayout) root.findViewById(R.id.fragment_navigation_item_4));

        fragmentNavItemIcons.add((ImageView) root.findViewById(R.id.fragment_navigation_icon_item_1));
        fragmentNavItemIcons.add((ImageView) root.findViewById(R.id.fragment_navigation_icon_item_2));
        fragmentNavItemIcons.add((ImageView) root.findViewById(R.id.fragment_navigation_icon_item_3));
        fragmentNavItemIcons.add((ImageView) root.findViewById(R.id.fragment_navigation_icon_item_4));

        fragmentNavItemTitles.add((TextView) root.findViewById(R.id.fragment_navigation_title_item_1));
        fragmentNavItemTitles.add((TextView) root.findViewById(R.id.fragment_navigation_title_item_2));
        fragmentNavItemTitles.add((TextView) root.findViewById(R.id.fragment_navigation_title_item_3));
        fragmentNavItemTitles.add((TextView) root.findViewById(R.id.fragment_navigation_title_item_4));

        topNavigation = (LinearLayout) getActivity().findViewById(R.id.top_navigation);

        rvWallpapers = (RecyclerView) root.findViewById(R.id.rv_wallpapers_preview);
        progressBar = (ProgressBar) root.findViewById(R.id.wallpapers_preview_progress_bar);
        setWallpaperProgress = (ProgressBar) root.findViewById(R.id.wallpapers_fragment_progress);
        wallpaperView = root.findViewById(R.id.wallpapers_view);
        noInternetView = root.findViewById(R.id.no_internet_view);
        retryButton = root.findViewById(R.id.no_internet_retry);
        retryProgress = root.findViewById(R.id.retry_progress);
    }

    private void setTopNavigation() {
        if (topNavigation != null) {
            topNavigation.setVisibility(View.VISIBLE);
            topNavigation.setBackgroundColor(getResources().getColor(
                   MainActivity.getAttributeColor(
                            getContext(), R.attr.wallpapersColor
                    ))
            );
        }
    }

    /**
     * true shows the list and hides the spinner; false does the reverse.
     */
    private void setLoadingView(boolean value) {
        if (value) {
            progressBar.setVisibility(View.GONE);
            rvWallpapers.setVisibility(View.VISIBLE);

        } else {
            progressBar.setVisibility(View.VISIBLE);
            rvWallpapers.setVisibility(View.GONE);
        }
    }

    private void setActionBar() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        toolbar.setBackgroundColor(getResources().getColor(
               MainActivity.getAttributeColor(
                        getContext(), R.attr.wallpapersColor
                ))
        );
        LinearLayout searchBar = (LinearLayout) toolbar.findViewById(R.id.search_bar);
        searchBar.setVisibility(View.VISIBLE);
    }

    /**
     * The first selection comes from the "position" argument and defaults to 0 when there are no
     * arguments or no such key.
     */
    private void setFragmentNavigation() {
        upSelectFragmentNavigationItem(getArguments() != null ? getArguments().getInt("position", 0) : 0);
        for (int i = 0; i < fragmentNavItems.size(); i++) {
            fragmentNavItems.get(i).setOnClickListener(getFragmentNavigationItemListener(i));
        }
    }

    /**
     * Position 2 opens the categories destination through the NavController instead of switching
     * tabs in place; every other position is selected in this fragment. Each click sends
     * "tab_2_<pos>", for example "tab_2_3" for the last tab.
     */
    private View.OnClickListener getFragmentNavigationItemListener(final int pos) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pos == 2) {
                    navController.navigate(R.id.nav_wallpapers_categories);
                } else {
                    upSelectFragmentNavigationItem(pos);
                }

                setFlurryEvent(null, "tab"+"_2_" + pos);
                Log.e("Flurry_Log_test_123", "tab"+"_2_"+ pos);
            }
        };
    }

    /**
     * setPadding first resets every tab to grey, so after this call exactly the tab at pos is
     * highlighted.
     */
    private void upSelectFragmentNavigationItem(int pos) {

        setPadding();
        fragmentNavItemTitles.get(pos).setTextColor(getResources().getColor(
               MainActivity.getAttributeColor(
                        getContext(), R.attr.wallpapersFragmentNavigationSelectedTextColor
                )));
        fragmentNavItemIcons.get(pos).setImageDrawable(getResources().getDrawable(getActiveIcon(pos)) );

        setView(pos);
    }

    /**
     * Puts every tab back into its unselected colour and grey icon.
     */
    private void setPadding() {
        for (int i = 0; i < fragmentNavItems.size(); i++) {
            fragmentNavItemTitles.get(i).setTextColor(getResources().getColor(
                   MainActivity.getAttributeColor(
                            getContext(), R.attr.fragmentNavigationTextColor
                    )));
            fragmentNavItemIcons.get(i).setImageDrawable(getResources().getDrawable(getGreyIcon(i)));

        }

    }

    /**
     * The value resolved from the theme attribute is used as a drawable resource id; any position
     * outside 0 to 3 falls back to the top tab's icon.
     */
    private int getGreyIcon(int position) {

        switch (position) {
            case 0:
                return MainActivity.getAttributeColor(getContext(), R.attr.wallpapers_top_icon);
            case 1:
                return MainActivity.getAttributeColor(getContext(), R.attr.wallpapers_newest_icon);
            case 2:
                return MainActivity.getAttributeColor(getContext(), R.attr.wallpapers_categories_icon);
            case 3:
                return MainActivity.getAttributeColor(getContext(), R.attr.wallpapers_for_you_icon);
            default:
                return MainActivity.getAttributeColor(getContext(), R.attr.wallpapers_top_icon);
        }

    }

    /**
     * Same mapping as getGreyIcon, but to the attributes of the selected icons.
     */
    private int getActiveIcon(int position) {

        switch (position) {
            case 0:
                return MainActivity.getAttributeColor(getContext(), R.attr.wallpapers_top_active_icon);
            case 1:
                return MainActivity.getAttributeColor(getContext(), R.attr.wallpapers_newest_active_icon);
            case 2:
                return MainActivity.getAttributeColor(getContext(), R.attr.wallpapers_categories_active_icon);
            case 3:
                return MainActivity.getAttributeColor(getContext(), R.attr.wallpapers_for_you_active_icon);
            default:
                return MainActivity.getAttributeColor(getContext(), R.attr.wallpapers_top_active_icon);
        }
    }

    /**
     * Only acts when pos differs from the current tab, so repeated clicks on the same tab do not
     * reload. Position 2 has no loader case here, because clicks on it navigate away.
     */
    private void setView(int pos) {
        if (currentTabPosition != pos) {
            setEmptyAdapters();
            if (wallpapersPreviewAdapter != null) {
                wallpapersPreviewAdapter.updateFavorites();
            }

            switch (pos) {
                case 0:
                    loadTopTones();
                    break;
                case 1:
                    loadNewest();
                    break;
                case 3:
                    loadForYou();
                    break;
                default:
                    break;
            }

            // Posted so the scroll to the top runs after the pending layout and adapter updates
            // instead of before them.
            rvWallpapers.post(new Runnable() {
                @Override
                public void run() {
                    rvWallpapers.scrollToPosition(0);
                }
            });
            currentTabPosition = pos;
        }
    }

    /**
     * The request is made even when offline; the check only switches to the no-connection view.
     */
    private void loadForYou() {
        if (!isInternetConnection(getContext())){
            showNoInternet(true);
        }
        mViewModel.loadRandomWallpapers();
    }

    private void loadTopTones() {
        if (!isInternetConnection(getContext())){
            showNoInternet(true);
        }
        Log.e("onChanged", "loadTopTones: " );
        mViewModel.loadPopularWallpapers();
    }

    /**
     * Unlike the other loaders this one brings back the spinner, which stays until the observer
     * receives a non-null list.
     */
    private void loadNewest() {
        if (!isInternetConnection(getContext())){
            showNoInternet(true);
        }
        setLoadingView(false);
        mViewModel.loadNewestWallpapers2();
    }

    private void setEmptyAdapters() {
    }


    /**
     * true shows the no-connection view in place of the wallpaper view; false restores it.
     */
    private void showNoInternet(boolean value) {
        if (value){
            noInternetView.setVisibility(View.VISIBLE);
            wallpaperView.setVisibility(View.GONE);
            Log.e("showInternet!!!", "showNoInternet: true" );
        }else{
            noInternetView.setVisibility(View.GONE);
            wallpaperView.setVisibility(View.VISIBLE);
            Log.e("showInternet!!!", "showNoInternet: false" );
        }
    }

    private void setRetry() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });
    }

    /**
     * The retry button is hidden and the spinner shown for 2000 ms before the connection is
     * checked, so repeated taps during that time are impossible.
     */
    private void retry() {

        retryButton.setVisibility(View.GONE);
        retryProgress.setVisibility(View.VISIBLE);

        final Handler handler = new Handler();
        final Runnable runnableCode = new Runnable() {
            @Override
            public void run() {
                retryButton.setVisibility(View.VISIBLE);
                retryProgress.setVisibility(View.GONE);
                checkConnection();
            }
        };
        handler.postDelayed(runnableCode, 2000);
    }

    /**
     * When online, the current tab reloads and the wallpaper view returns; otherwise the
     * no-connection view stays.
     */
    private void checkConnection() {
        if (isInternetConnection(getContext())){

            reLoad();
            showNoInternet(false);
        }else {

            showNoInternet(true);
        }
    }

    /**
     * Uses the same tab-to-loader mapping as setView; position 2 loads nothing.
     */
    private void reLoad() {
        switch (currentTabPosition) {
            case 0:
                loadTopTones();
                break;
            case 1:
                loadNewest();
                break;
            case 3:
                loadForYou();
                break;

        }
    }


    /**
     * Observes with the view lifecycle, so the observer ends with the view. The first emission,
     * delivered as soon as observing starts, only raises autoConnection to 1; later true values
     * trigger retry(), and false values are ignored.
     */
    private void autoRefresh(){
        MainActivity.connectionFlag.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean && autoConnection>0){
                    Log.e("observer!!!123", "home onChanged: " + aBoolean);
                    retry();
                }
                autoConnection++;
            }
        });
    }


    /**
     * Finds every activity that handles ACTION_ATTACH_DATA for a JPEG Uri and builds one targeted
     * intent each, skipping packages whose name contains "com.android.contacts". With handlers A,
     * B and C, A becomes the chooser's intent and B and C are passed as EXTRA_INITIAL_INTENTS.
     * Nothing starts when no handler is found.
     */
    private void setImageAsWallpaperPicker(Uri imageUri) {



        Log.e("setWallpaperPicker", "TEST" );

        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        List intentList = new ArrayList();
        intent.setType("image");
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");
        intent.setDataAndType(imageUri, type);
        intent.putExtra("mimeType", type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        List<ResolveInfo> resolveInfoList = getActivity().getPackageManager().queryIntentActivities(intent, 0);

        if ( !resolveInfoList.isEmpty() ) {
            for (ResolveInfo resInfo : resolveInfoList) {
                String packageName = resInfo.activityInfo.packageName;
                Log.e("paketi#", packageName );
                if (!packageName.toLowerCase().contains("com.android.contacts")) {
                    Intent targetedShareIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    targetedShareIntent.setType("image");
                    targetedShareIntent.setPackage(packageName);
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    String ext = "jpg";
                    type = mime.getMimeTypeFromExtension(ext);
                    targetedShareIntent.setDataAndType(imageUri,type);
                    targetedShareIntent.putExtra("mimeType", type);
                    intentList.add(targetedShareIntent);
                }
            }
            if (!intentList.isEmpty()) {
                // remove(0) takes the first intent out of the list so it is not offered twice
                // alongside the initial intents.
                Intent chooserIntent = Intent.createChooser((Intent)intentList.remove(0), "SET WALLPAPER");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[])intentList.toArray(new Parcelable[0]));
                startActivityForResult(chooserIntent, 1);
            }else {
                Log.e("Error", "No Apps can perform your task");
            }
        }

    }

    /**
     * Called from setWallpaper with a saved file path. Same chooser construction as the Uri
     * version, but with a fixed list of contacts-app package names excluded by exact match, and
     * request code 188, which onActivityResult answers with a confirmation.
     */
    private void setImageAsWallpaperPicker(String imagePath) {
        Log.e("setWallpaperPicker", "TEST" );

        List intentList = new ArrayList();

        // Allow passing a file:// uri to other apps
        try {
            StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Uri imageUri = Uri.fromFile(new File(imagePath));



        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setType("image");
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");
        intent.setDataAndType(imageUri, type);
        intent.putExtra("mimeType", type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        List<ResolveInfo> resolveInfoList = getActivity().getPackageManager().queryIntentActivities(intent, 0);

        if ( !resolveInfoList.isEmpty() ) {
            List<String> blacklistedPackages = Arrays.asList(
                    "com.android.contacts",
                    "com.samsung.android.contacts",
                    "com.samsung.android.app.contacts",
                    "com.miui.contacts",
                    "com.huawei.contacts",
                    "com.oneplus.contacts",
                    "com.google.android.contacts",
                    "com.oppo.contacts",
                    "com.vivo.contacts",
                    "com.asus.contacts",
                    "com.lenovo.contacts",
                    "com.htc.contacts",
                    "com.motorola.contacts"
            );
            for (ResolveInfo resInfo : resolveInfoList) {
                String packageName = resInfo.activityInfo.packageName;
                Log.e("resolveInfo#", packageName + " / " + resInfo.activityInfo.name);
                if (!blacklistedPackages.contains(packageName)) {
                    Intent targetedShareIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    targetedShareIntent.setType("image/*");
                    targetedShareIntent.setPackage(packageName);
                    targetedShareIntent.setDataAndType(imageUri, type);
                    targetedShareIntent.putExtra("mimeType", type);
                    // Each targeted intent carries the read flag as well, because the flag on the
                    // query intent does not carry over to the intents built here.
                    targetedShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intentList.add(targetedShareIntent);
                }
            }
            if (!intentList.isEmpty()) {
                Intent chooserIntent = Intent.createChooser((Intent)intentList.remove(0), "SET WALLPAPER");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[])intentList.toArray(new Parcelable[0]));
                // Request code 188 routes the chooser's result to the confirmation branch of
                // onActivityResult.
                startActivityForResult(chooserIntent, 188);
            } else {
                Log.e("Error", "No suitable apps found for setting wallpaper.");
            }
        }
    }






}
