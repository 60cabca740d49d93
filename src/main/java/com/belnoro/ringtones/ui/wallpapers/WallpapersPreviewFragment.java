/*
 * Shows a vertical list of wallpaper previews for a category, the recommended list, a search
 * result or the user's favorites, chosen by fragment arguments, and lets the user set a tapped
 * image as wallpaper. On creation it reads the arguments and builds the adapter from a cached JSON
 * list when one applies; otherwise it observes view-model LiveData to fill the list, moving the
 * initially selected item to the top. A tap runs download, which checks storage permission, then
 * either reuses a file already saved under the Gravity folder or fetches a screen-height image
 * through the API and saves it there. The saved file then goes to a chooser of apps that accept
 * ACTION_ATTACH_DATA. Results from that chooser and from the image cropper return through
 * onActivityResult, where the crop path asks for home and/or lock screen and sets the bitmap on a
 * background thread; connectivity changes and a retry button switch between the list and a
 * no-internet view.
 */
package com.belnoro.ringtones.ui.wallpapers;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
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

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.adapters.WallpapersPreviewAdapter;
import com.belnoro.ringtones.data.model.Favorite;
import com.belnoro.ringtones.interfaces.AdsInterface;
import com.belnoro.ringtones.network.Api;
import com.belnoro.ringtones.network.MediaModel;
import com.belnoro.ringtones.network.RetrofitBuilder;
import com.belnoro.ringtones.ui.home.RingtonesViewModel;
import com.belnoro.ringtones.utils.BaseWallpapersFragment;
import com.belnoro.ringtones.utils.CashJsonFileUtils;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Calls helpers inherited from BaseWallpapersFragment, such as isInternetConnection,
 * setFlurryEvent, unlockDrawer and the header colour setters, alongside static helpers on
 * MainActivity.
 */
public class WallpapersPreviewFragment extends BaseWallpapersFragment {

    private RingtonesViewModel mViewModel;
    private RecyclerView rvWallpapersPreview;
    private WallpapersPreviewAdapter wallpapersPreviewAdapter;

    /**
     * Favorite records of type "image" from the view model; observed only until the first value
     * arrives, then its observers are removed.
     */
    private LiveData<List<Favorite>> favoriteImages;
    /**
     * Server-side details for the favorite ids; like favoriteImages, it detaches its observers
     * after the first delivery.
     */
    private LiveData<List<MediaModel>> favoriteImagesData;

    private NavController navController;
    private ProgressBar progressBar;

    /**
     * Read from the "category" argument, defaulting to "default"; the value "favorite" routes
     * loading to setFavoriteWallpapers.
     */
    private String currentCategory;
    /**
     * Index of the item that was tapped to open this screen; once a list loads, that item is moved
     * to index 0. Example: position 3 in [a,b,c,d,e] gives [d,a,b,c,e].
     */
    private int selectedPosition = 0;

    /**
     * When true, the list always comes from getCategoryWallpapers and the cached JSON list is not
     * used.
     */
    private boolean isCategory;
    /**
     * Selects the "searchWallpapers" cache file instead of "recommendedWallpapers" and keeps the
     * top navigation hidden when the view is destroyed.
     */
    private boolean isSearch = false;

    /**
     * Shown when a cropped image returns; it is dismissed after the wallpaper is set, when setting
     * fails, or by the type dialog's Cancel button.
     */
    private ProgressDialog updatingWallpaperDialog;
    /**
     * Shown while the screen-size image downloads; setLoadingView(true) also dismisses it if it
     * exists.
     */
    private ProgressDialog downloadingDialog;

    /**
     * Base directory chosen in onCreateView; downloaded images are stored as
     * dir_path/Gravity/wall<id>.jpg.
     */
    String dir_path;
    Call<ResponseBody> downloadCall;
    /**
     * Kept in a field so the download dialog's Cancel button can cancel the request while it is
     * still in flight.
     */
    Call<ResponseBody> getScreenSizeImageCall;

    private List<NativeAd> mNativeAds = new ArrayList<>();
    /**
     * The host activity, cast in onAttach; it supplies native ads and the interstitial calls.
     */
    AdsInterface adsInterface;

    private LinearLayout topNavigation;
    private LinearLayout noInternetView;
    private LinearLayout wallpaperView;
    private TextView retryButton;
    private ProgressBar retryProgress;
    /**
     * Counts emissions of MainActivity.connectionFlag. The first one, delivered as soon as
     * observation starts, is skipped, so retry runs only on later emissions whose value is true.
     */
    private int autoConnection = 0;
    /**
     * The recommended or category LiveData currently being observed, kept so its observers can be
     * removed before a new source is attached.
     */
    private LiveData<List<MediaModel>> wallpapersData;

    /**
     * The order of calls matters here. initializeFragment must run before any view is touched.
     * setCurrentCategory must set currentCategory, isCategory, selectedPosition and isSearch
     * before setCategoryWallpapers reads them. setCategoryWallpapers creates the adapter that
     * getNativeAds and onPause use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallpapers_preview,
                container, false);
        // On Android R and above, files go to the public Pictures directory; on older versions
        // they go to the root of external storage. Concatenating with "" turns the File into its
        // path string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            dir_path = "" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else {
            dir_path = "" + Environment.getExternalStorageDirectory().toString();
        }
        // ViewModelProviders.of(this) scopes the view model to this fragment, not to the activity.
        mViewModel = ViewModelProviders.of(this).get(RingtonesViewModel.class);


        initializeFragment(view);
        MainActivity.setStatusBarColor(getActivity(), MainActivity.getAttributeColor(getContext(), R.attr.wallpapersColor));
        MainActivity.setToolbarElementsColor(getActivity(),MainActivity.getAttributeColor(getContext(),R.attr.toolbarElementsColor));
        setActionBar();
        setTopNavigation();
        setCurrentCategory();
        setLoadingView(false);
        setCategoryWallpapers();

        setUploadButtonColor(MainActivity.getAttributeColor(getContext(),R.attr.wallpapersColor));
        setBottomPlayerHeaderColor(MainActivity.getAttributeColor(getContext(),R.attr.wallpapersColor));
        unlockDrawer();
        setRetry();
        autoRefresh();
        getNativeAds();
        // This check only swaps the visible views; the list load has already been started by
        // setCategoryWallpapers.
        if(!isInternetConnection(getContext())){
            Log.e("internet!!!", "cash: ");
            showNoInternet(true);
        }

        return view;
    }

    /**
     * Legacy read and write storage pair, requested before API 33.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Media-read permissions, requested on API 33 (TIRAMISU) and above.
     */
    public static String[] PERMISSIONS_STORAGE_33 = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO
    };
    /**
     * Request code passed along with the storage permission request.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Chooses the permission set by SDK level: the media pair on TIRAMISU and above, the legacy
     * storage pair below it.
     */
    public static String[] permissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? PERMISSIONS_STORAGE_33 : PERMISSIONS_STORAGE;
    }

    /**
     * Checks only one permission, READ_MEDIA_IMAGES on 33+ or READ_EXTERNAL_STORAGE before, and
     * requests the whole set if it is denied. The request is asynchronous, so download's immediate
     * re-check still fails on a first tap; a later tap after the user grants access proceeds.
     */
    public void verifyStoragePermissions(Activity activity) {
        int permission = 0;
        if (Build.VERSION.SDK_INT >= 33) {
            permission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            permission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        // If storage permission is not given then request for External Storage Permission
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, permissions(),
                    REQUEST_EXTERNAL_STORAGE);
        }
    }

    /**
     * Calls the adapter's updateFavorites each time the fragment pauses; the adapter always exists
     * by then, because both branches of setCategoryWallpapers create one.
     */
    @Override
    public void onPause() {
        super.onPause();
        wallpapersPreviewAdapter.updateFavorites();
    }


    /**
     * Takes the host's native ads and forwards them only when the list is non-empty, together with
     * the view model's current subscribed value cast to Boolean.
     */
    private void getNativeAds() {
        mNativeAds = adsInterface.getNativeAdsForRingtones();
        if (mNativeAds != null && mNativeAds.size() > 0)
            wallpapersPreviewAdapter.updateNativeAds(mNativeAds, (Boolean) mViewModel.getSubscribed().getValue());

    }

    /**
     * The host activity must implement AdsInterface; otherwise the ClassCastException is rethrown
     * with a message naming the activity.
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
     * getRealSize includes system decoration areas, so this is the full physical display height in
     * pixels; download sends it as a string to getImageForScreen.
     */
    private int getFullHeight() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size.y;
    }



    /**
     * Here id is the adapter position passed by the click listener, so the cached file name
     * follows the position. Example: tapping position 5 uses dir_path/Gravity/wall5.jpg, and a
     * second tap at position 5 reuses that file without any network call.
     */
    public void download(String url, int id) {
        try {

            verifyStoragePermissions(getActivity());


            // Re-checks right after the request above and returns without downloading while access
            // is still missing.
            if(Build.VERSION.SDK_INT>=33)
            {
                int permission0 = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_IMAGES);

                if(permission0 != PackageManager.PERMISSION_GRANTED)
                {
                    Log.e("!123!", "download: cancel");
                    downloadingDialog.dismiss();
                    return;
                }
            }
            else
            {
                int permission0 = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);

                if(permission0 != PackageManager.PERMISSION_GRANTED)
                {
                    Log.e("!123!", "download: cancel");
                    downloadingDialog.dismiss();
                    return;
                }
            }

            String folder_main = "Gravity";
            File f = new File(dir_path + "/" + folder_main, "wall"+id+".jpg");
            // A previously saved file skips the dialog and the request and goes straight to the
            // wallpaper picker.
            if (f.exists()) {
                setWallpaper(f.getAbsolutePath());
                return;
            }

            // A new dialog is created for each download. Back and outside taps are disabled, so
            // only the Cancel button closes it, and that button also cancels the request.
            downloadingDialog = new ProgressDialog(getContext());
            downloadingDialog.setMessage(getResources().getString(R.string.downloading_image));
            downloadingDialog.setTitle("");
            downloadingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getScreenSizeImageCall != null) {
                        getScreenSizeImageCall.cancel();
                    }
                    dialog.dismiss();
                }
            });
            downloadingDialog.setCancelable(false);
            downloadingDialog.setCanceledOnTouchOutside(false);
            downloadingDialog.show();

            Api api = RetrofitBuilder.getInstance().getApi();

            int h = getActivity().getWindowManager().getDefaultDisplay().getHeight();
            int w = getActivity().getWindowManager().getDefaultDisplay().getWidth();

            // Asks the server for the image at url, sized to the full display height.
            getScreenSizeImageCall = api.getImageForScreen("" + getFullHeight(), url);
            // Retrofit's enqueue runs the request off the main thread and, on Android, delivers
            // the callbacks on the main thread, so dialogs can be touched here.
            getScreenSizeImageCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // mkdirs also creates any missing parent directories of the Gravity
                        // folder.
                        File folder = new File(dir_path, folder_main);
                        boolean success = true;
                        if (!folder.exists()) {
                            success = folder.mkdirs();
                        }
                        String folder_main = "Gravity";

                        File f = new File(dir_path + "/" + folder_main, "wall"+id+".jpg");

                        // The whole response body is read into memory before the file is opened.
                        byte[] b = response.body().bytes();
                        // try-with-resources closes the stream even if the write throws.
                        try (FileOutputStream fileOutputStream = new FileOutputStream(f)) {
                            fileOutputStream.write(b);
                        }
                        Log.e("!!!!!!!", "save file:");

                        downloadingDialog.dismiss();

                        // The file is complete on disk before its path is handed to the picker.
                        setWallpaper(f.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }catch (Exception | Error e) {

        }
    }

    /**
     * Passes the saved file path on to setImageAsWallpaperPicker, which offers the image to other
     * apps.
     */
    private void setWallpaper(String ur) {
        Log.e("WallpaperSetTest135", "ts wallpaper set: "+ur);
        String lw = "file://" + dir_path + "/Gravity/gravity_wallpaper.jpg";
        Uri wallpaperFileUri = Uri.parse(new File(lw).getAbsolutePath());

        int w = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int h = getActivity().getWindowManager().getDefaultDisplay().getHeight();

        setImageAsWallpaperPicker(ur);
    }

    /**
     * Request code for the crop intent in performCrop.
     */
    final int PIC_CROP = 1;

    /**
     * Sends the system crop intent for a square 1:1 crop with a 20x20 output, asking for the data
     * in the result. It is started from the activity, so the activity receives the result under
     * PIC_CROP.
     */
    private void performCrop(Uri picUri) {
        // take care of exceptions
        try {
            // call the standard crop action intent (the user device may not
            // support it)
            Intent cropIntent = new Intent(
                    "com.android.camera.action.CROP");
            // indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*");
            // set crop properties here
            cropIntent.putExtra("crop", true);
            // indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            // indicate output X and Y
            cropIntent.putExtra("outputX", 20);
            cropIntent.putExtra("outputY", 20);
            // retrieve data on return
            cropIntent.putExtra("return-data", true);
            // start the activity
            getActivity().startActivityForResult(cropIntent, PIC_CROP);
        }
        // respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) {
        }
    }


    /**
     * Reads the cached list from the "recommendedWallpapers" file, or from "searchWallpapers" when
     * isSearch is set. It returns null when the file data is null; otherwise Gson parses it into a
     * MediaModel list, with the TypeToken keeping the generic element type.
     */
    private List<MediaModel> getRecommendedDataFromCash()
    {
        Gson gson = new Gson();
        String filename = "recommendedWallpapers";
        if(isSearch) filename = "searchWallpapers";
        CashJsonFileUtils cashJsonFileUtils = new CashJsonFileUtils(getContext());
        String json = cashJsonFileUtils.readJsonFileData(filename);
        if(json==null) return null;
        List<MediaModel>arr = gson.fromJson(json,new TypeToken<List<MediaModel>>(){}.getType());
        return arr;
    }
    /**
     * For a non-category, non-favorite screen, the cached list is shown at once, and an online
     * load is requested only when no cache exists. Category and favorite screens start empty and
     * always load through setWallpapersData. Example: a recommended screen with a cache calls
     * setWallpapersData(false), which then does nothing.
     */
    private void setCategoryWallpapers() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvWallpapersPreview.setLayoutManager(layoutManager);

        List<MediaModel> arr = getRecommendedDataFromCash();

        if(!isCategory&&!currentCategory.equals("favorite"))
        {
            if(arr==null) wallpapersPreviewAdapter = new WallpapersPreviewAdapter(getContext(), new ArrayList<>());
            else {
                wallpapersPreviewAdapter = new WallpapersPreviewAdapter(getContext(), arr);
                setLoadingView(true);

                // The list given to the constructor is reordered in place and then passed to
                // update, so the adapter ends up showing the reordered list.
                if (selectedPosition != 0) {
                    MediaModel mediaModel = arr.get(selectedPosition);
                    arr.remove(selectedPosition);
                    arr.add(0, mediaModel);
                }
                this.wallpapersPreviewAdapter.update(arr);
            }

        }
        else
        {
            wallpapersPreviewAdapter = new WallpapersPreviewAdapter(getContext(), new ArrayList<>());
            Log.e("wallpapercategory!!!!", "setCategoryWallpapers: ");
        }

        // Empty URLs are ignored; the position doubles as the id that names the saved file.
        wallpapersPreviewAdapter.setClickListener(new WallpapersPreviewAdapter.WallpapersPreviewItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String url) {
                if(url.equals("")) return;
                download(url,position);
            }
        });

        // A fixed size and a 20-item view cache reduce rebinding while the user scrolls through
        // full-height previews.
        rvWallpapersPreview.setHasFixedSize(true);
        rvWallpapersPreview.setItemViewCacheSize(20);
        rvWallpapersPreview.setAdapter(wallpapersPreviewAdapter);
        boolean flag = true;
        if(arr!=null) flag = false;
        setWallpapersData(flag);
    }

    /**
     * Loads favorites in two steps. It observes the stored favorite records, builds a
     * comma-separated id list, then observes the server details for those ids. Both observers are
     * bound to the activity lifecycle and remove themselves after their first delivery, so each
     * step runs once per call.
     */
    private void setFavoriteWallpapers() {
        favoriteImages = mViewModel.getFavoriteSounds("image");

        favoriteImages.observe(getActivity(), new Observer<List<Favorite>>() {
            @Override
            public void onChanged(List<Favorite> favorites) {
                Log.e("!!!!!!!!!!", "onChanged favorites: " + favorites.size());

                if (favorites.size() > 0) {
                    // Example: favorites with ids 12 and 7 build "12, 7, ", and the trim below
                    // gives "12, 7".
                    String favorite_id_list = "";
                    for (Favorite favorite : favorites) {
                        favorite_id_list = favorite_id_list + favorite.getMediaId() + ", ";
                    }

                    if (favorite_id_list.length() > 2) {
                        favorite_id_list = favorite_id_list.substring(0, favorite_id_list.length() - 2);
                    }

                    Log.e("!!!!!!!!!!", "favorites id list: " + favorite_id_list);
                    favoriteImagesData = mViewModel.getFavoriteImagesFromServer(favorite_id_list);
                    favoriteImagesData.observe(getActivity(), new Observer<List<MediaModel>>() {
                        @Override
                        public void onChanged(List<MediaModel> sounds) {
                            favoriteImagesData.removeObservers(getActivity());

                            if (selectedPosition != 0) {
                                MediaModel mediaModel = sounds.get(selectedPosition);
                                sounds.remove(selectedPosition);
                                sounds.add(0, mediaModel);
                            }
                            wallpapersPreviewAdapter.update(sounds);

                            setLoadingView(true);
                        }
                    });

                } else setLoadingView(true);

                favoriteImages.removeObservers(getActivity());
            }
        });
    }

    /**
     * Favorites always load through setFavoriteWallpapers. Otherwise a network load happens only
     * when loadOnline is set or this is a category, with the category LiveData taking priority
     * over the recommended one.
     */
    private void setWallpapersData(boolean loadOnline)
    {
        if (currentCategory.equals("favorite")) {
            setFavoriteWallpapers();
        } else if(loadOnline||isCategory) {
            // Removes the previous source's observers so that repeated calls do not stack
            // observers on the activity lifecycle.
            removeWallpapersObserver();
            if(isCategory) {
                wallpapersData = mViewModel.getCategoryWallpapers(currentCategory);
            }
            else wallpapersData = mViewModel.getRecommendedWallpapers();
            wallpapersData.observe(getActivity(), new Observer<List<MediaModel>>() {
                @Override
                public void onChanged(List<MediaModel> sounds) {
                    // Same reordering as for the cached list: the item at selectedPosition is
                    // moved to the top before the adapter updates.
                    if (selectedPosition != 0) {
                        MediaModel mediaModel = sounds.get(selectedPosition);
                        sounds.remove(selectedPosition);
                        sounds.add(0, mediaModel);
                    }
                    wallpapersPreviewAdapter.update(sounds);
                    setLoadingView(true);
                }
            });
        }
    }

    private void removeWallpapersObserver()
    {
        if(wallpapersData!=null)
        {
            wallpapersData.removeObservers(getActivity());
        }
    }

    /**
     * true marks loading as done: the spinner is hidden, any download dialog is closed and the
     * list is shown. false shows the spinner and hides the list.
     */
    private void setLoadingView(boolean flag) {
        if (flag) {
            progressBar.setVisibility(View.GONE);
            if(downloadingDialog!=null)downloadingDialog.dismiss();
            rvWallpapersPreview.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            rvWallpapersPreview.setVisibility(View.GONE);
        }
    }

    /**
     * Without arguments, every field keeps its default. The name argument sets both the action bar
     * title and the analytics event "wallpaper_list_<name>".
     */
    private void setCurrentCategory() {
        if (getArguments() != null) {
            currentCategory = getArguments().getString("category", "default");
            isCategory = getArguments().getBoolean("isCategory", false);
            String name = getArguments().getString("name", "");
            Log.e("wallpaperCategoryTest", "setCurrentCategory: "+name);
            setFlurryEvent(null, "wallpaper_list_" + name);
            selectedPosition = getArguments().getInt("position", 0);
            setTitle(name);
            isSearch = getArguments().getBoolean("search", false);
        }
    }

    private void setTitle(String text) {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(text);
    }

    /**
     * The top navigation, nav controller and toolbar belong to the activity; the list, progress
     * and retry views come from this fragment's layout.
     */
    private void initializeFragment(View view) {
        topNavigation = getActivity().findViewById(R.id.top_navigation);
        navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
        rvWallpapersPreview = view.findViewById(R.id.rv_wallpapers_preview);
        progressBar = view.findViewById(R.id.wallpapers_preview_progress_bar);
        wallpaperView = view.findViewById(R.id.wallpapers_view);
        noInternetView = view.findViewById(R.id.no_internet_view);
        retryButton = view.findViewById(R.id.no_internet_retry);
        retryProgress = view.findViewById(R.id.retry_progress);
    }

    /**
     * Shows the support action bar, colours the toolbar with the wallpapers colour and hides the
     * toolbar's search bar. getColor takes a resource id, so the value from getAttributeColor is
     * used here as a colour resource id.
     */
    private void setActionBar() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(MainActivity.getAttributeColor(getContext(),R.attr.wallpapersColor)));
        LinearLayout searchBar = toolbar.findViewById(R.id.search_bar);
        searchBar.setVisibility(View.GONE);
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * Hides the activity's top navigation while this screen is shown; onDestroyView restores it
     * except for search and favorite screens.
     */
    private void setTopNavigation() {
        if (topNavigation != null)
            topNavigation.setVisibility(View.GONE);
    }

    /**
     * Restores the activity's top navigation unless this was a search or favorite screen, then
     * starts the host's interstitial timer.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (!isSearch && !currentCategory.equals("favorite"))
            topNavigation.setVisibility(View.VISIBLE);

        adsInterface.showInterstitialTimer();

    }

    /**
     * Lets the user choose home and/or lock screen, with home checked by default. The listener
     * writes each toggle into checkedItems, which the OK button reads. The wallpaper is set on a
     * new thread because decoding the bitmap and WallpaperManager.setBitmap are blocking I/O.
     */
    private void setWallpaperType(Uri uri) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getContext());
        builderSingle.setTitle(getResources().getString(R.string.choose));

        final String[] items = {getResources().getString(R.string.background), getResources().getString(R.string.lock)};
        boolean[] checkedItems = {true, false};

        builderSingle.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checkedItems[which] = isChecked;
            }
        });


        builderSingle.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        setAsWallpaper(checkedItems[0], checkedItems[1], uri);
                    }
                }).start();
            }
        });

        builderSingle.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updatingWallpaperDialog.dismiss();
            }
        });

        AlertDialog dialog = builderSingle.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Shows a message that a Timer thread closes after 4000 ms. If requested, the interstitial is
     * then shown on the UI thread, and the timer is cancelled so its thread ends.
     */
    private void showMessage(String message, boolean showInterstitial) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).setMessage(message).create();
        alertDialog.show();

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                alertDialog.dismiss();
                if (showInterstitial) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adsInterface.showInterstitial();
                        }
                    });
                }
                timer.cancel();
            }
        }, 4000);
    }


    /**
     * Runs on the worker thread started by setWallpaperType, so every dialog and message is posted
     * with runOnUiThread. The home target uses setBitmap(bitmap); the lock target passes no crop
     * hint, allows backup and uses FLAG_LOCK. With both targets chosen, the success message is
     * shown twice. An IOException shows the failure message without an interstitial.
     */
    private void setAsWallpaper(boolean showImage, boolean showLock, Uri uri) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
            if (showImage) {
                wallpaperManager.setBitmap(bitmap);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updatingWallpaperDialog.dismiss();
                        Log.e("WallpaperTest1234", "run: wallpaper set success");
                        showMessage(getResources().getString(R.string.wallpaper_has_been_set) + " ", true);
                    }
                });
            }
            if (showLock) {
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
                    showMessage(getResources().getString(com.dranorex.boomjunkie.R.string.wallpaper_m) + " " +
                            getResources().getString(R.string.not_set), false);
                }
            });

        }

    }

    /**
     * Request code 188 is the one setImageAsWallpaperPicker uses for its chooser, so any return
     * from the chooser starts the interstitial timer whatever the result code. A successful crop
     * opens the progress dialog first, then the dialog that picks home and/or lock.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 188) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adsInterface.showInterstitialTimer();
                }
            });
        }

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                Log.e("!!!!!crop!!!!!", "onActivityResult");

                updatingWallpaperDialog = ProgressDialog.show(getContext(), "", "Updating wallpaper. Please wait...", true);

                setWallpaperType(resultUri);

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * true shows the no-internet view in place of the wallpaper list; false reverses it.
     */
    private void showNoInternet(boolean flag) {
        if(flag) {
            noInternetView.setVisibility(View.VISIBLE);
            wallpaperView.setVisibility(View.GONE);
            Log.e("showInternet!!!", "showNoInternet: true");
        }
        else {
            noInternetView.setVisibility(View.GONE);
            wallpaperView.setVisibility(View.VISIBLE);
            Log.e("showInternet!!!", "showNoInternet: false");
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
     * Shows the progress indicator for 2 seconds, then restores the button and re-checks the
     * connection. new Handler() binds to the calling thread's looper, which is the main thread for
     * both the click listener and the LiveData observer.
     */
    private void retry() {
        retryButton.setVisibility(View.GONE);
        retryProgress.setVisibility(View.VISIBLE);
        final Handler handler1 = new Handler();
        final Runnable runnable1 = new Runnable() {
            @Override
            public void run() {
                retryButton.setVisibility(View.VISIBLE);
                retryProgress.setVisibility(View.GONE);
                checkConnection();
            }
        };
        handler1.postDelayed(runnable1, 2000);
    }

    private void checkConnection()
    {
        if(isInternetConnection(getContext())) showNoInternet(false);
        else showNoInternet(true);
    }

    /**
     * Observes with this fragment as the lifecycle owner, so the observer is removed automatically
     * when the fragment is destroyed.
     */
    private void autoRefresh()
    {
        MainActivity.connectionFlag.observe(WallpapersPreviewFragment.this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if(aBoolean&&autoConnection>0) retry();
                autoConnection++;
            }
        });
    }

    private void setImageAsWallpaperPicker(String imageLocalPath) {
        Log.e("setWallpaperPicker", "TEST");
        List<Intent> targetedShareIntents = new ArrayList<>();

        try {
            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
            m.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Uri uri = Uri.fromFile(new File(imageLocalPath));

        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        // setDataAndType below replaces this type with the MIME type looked up for "jpg".
        intent.setType("image");

        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");
        intent.setDataAndType(uri, type);
        intent.putExtra("mimeType", type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(intent, 0);

        if (!resInfo.isEmpty()) {
            List<String> unwanted = Arrays.asList("com.android.contacts", "com.samsung.android.contacts", "com.samsung.android.app.contacts", "com.miui.contacts",
                    "com.huawei.contacts", "com.oneplus.contacts", "com.google.android.contacts", "com.oppo.contacts", "com.vivo.contacts", "com.asus.contacts",
                    "com.lenovo.contacts", "com.htc.contacts", "com.motorola.contacts");

            for (ResolveInfo resInfoitem : resInfo) {
                String packageName = resInfoitem.activityInfo.packageName;
                Log.e("resolveInfo#", packageName + " / " + resInfoitem.activityInfo.name);
                if (!unwanted.contains(packageName)) {
                    Intent targetedShareIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    targetedShareIntent.setType("image/*");
                    targetedShareIntent.setPackage(packageName);
                    targetedShareIntent.setDataAndType(uri, type);
                    targetedShareIntent.putExtra("mimeType", type);
                    targetedShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    targetedShareIntents.add(targetedShareIntent);
                }

            }

            // Example: handlers A, a listed contacts app and B give targeted intents [A, B]. The
            // chooser wraps A and offers B through EXTRA_INITIAL_INTENTS, and its result returns
            // under request code 188.
            if (!targetedShareIntents.isEmpty()) {
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "SET WALLPAPER");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                startActivityForResult(chooserIntent, 188);
            } else {
                Log.e("Error", "No Apps can perform your task");
            }
        }
    }
}
