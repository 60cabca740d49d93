/*
 * A base class for the app's fragments that treats the host activity as six callback interfaces
 * and offers thin wrappers over them for ads, the bottom player, the navigation drawer and
 * purchases, uploads, ringtone data and event logging. Each interface field is assigned only in
 * onAttach, which casts the same activity to every interface, so the wrappers work only after
 * attach; before that they hit null fields. It also provides a lazily looked-up NavController and
 * a connectivity check over mobile and Wi-Fi networks.
 */
package com.belnoro.ringtones.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.belnoro.circleprogress.ArcProgress;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.interfaces.AdsInterface;
import com.belnoro.ringtones.interfaces.BottomSheetBehaviorInterface;
import com.belnoro.ringtones.interfaces.FlurryInterface;
import com.belnoro.ringtones.interfaces.LockNavigationDrawerInterface;
import com.belnoro.ringtones.interfaces.SetRingtoneInterface;
import com.belnoro.ringtones.interfaces.UploadInterface;
import com.belnoro.ringtones.network.MediaModel;

import java.util.List;

public class BaseFragment extends Fragment {

    private Toolbar toolbar;
    private EditText searchText;
    private UploadInterface uploadInterface;
    private BottomSheetBehaviorInterface bottomSheetBehaviorInterface;
    private LockNavigationDrawerInterface navigationDrawerInterface;
    private SetRingtoneInterface setRingtoneInterface;
    /**
     * Public and filled lazily by getNavControler; subclasses that read it directly may still find
     * it null before that call.
     */
    public NavController navigationController;
    private FlurryInterface flurryInterface;
    /**
     * Package-private, unlike the other interface fields, so other classes in this package can
     * reach it; assigned in onAttach.
     */
    AdsInterface adsInterface;

    private void initialize() {

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    public MediaModel getCurrentSound(){
        return bottomSheetBehaviorInterface.getCurrentSound();
    }

    /**
     * The ad wrappers below forward straight to the activity's AdsInterface and keep no state of
     * their own.
     */
    public void showInterstitialWithTimeout() {
        adsInterface.showInterstitialTimer();
    }

    public void showInterstitial(){
        adsInterface.showInterstitial();
    }

    public void showInterstitialStart(){
        adsInterface.showInterstitialStart();
    }

    public void showBanner(){
        adsInterface.showBanner();
    }

    public void hideBanner(){
        adsInterface.hideBanner();
    }
    public boolean haveVideo() {
        return adsInterface.haveVideo();
    }
    public void showVideo() {
        adsInterface.showVideo();
    }

    public void Loge(String message) {
        adsInterface.Loge(message);
    }

    public void back(){

        bottomSheetBehaviorInterface.back();

    }

    public void proUpgrade() {

        adsInterface.proUpgrade();

    }

    public void buy_art_ime(String buy_sku) {

        navigationDrawerInterface.buy_art_ime(buy_sku);

    }
    public void buy_art_ime2(String buy_sku, String id) {

        navigationDrawerInterface.buy_art_ime2(buy_sku, id);

    }
    /**
     * Always cancels with the fixed argument "art1"; no parameter selects any other.
     */
    public void cancelSubscription() { navigationDrawerInterface.cancelSub_art_ime("art1");}

    /**
     * The data and flag setters below forward unchanged to SetRingtoneInterface, in pairs for
     * local, my-voice and my-name sounds.
     */
    public void setLocalSoundsData(List<MediaModel> data, boolean primary) {
        setRingtoneInterface.setLoacalSoundsData(data, primary);
    }
    public void setLocalSound(boolean state) {
        setRingtoneInterface.setLoacalSoundsFlag(state);
    }
    public void setMyVoiceSoundsData(List<MediaModel> data, boolean primary) {
        setRingtoneInterface.setMyVoiceSoundsData(data, primary);
    }
    public void setMyVoiceSound(boolean state) {
        setRingtoneInterface.setMyVoiceSoundsFlag(state);
    }
    public void setMyNameSoundsData(List<MediaModel> data, boolean primary) {
        setRingtoneInterface.setMyNameSoundsData(data, primary);
    }
    public void setMyNameSound(boolean state) {
        setRingtoneInterface.setMyNameSoundsFlag(state);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    public void setSignInTitle(String title) {
        uploadInterface.setSignInTitle(title);
    }

    /**
     * The URL and level go to the activity unchanged.
     */
    public void setRingtoneUrl(String url, long level){

        setRingtoneInterface.setSelectedSound(url, level);

    }

    /**
     * Looks up the controller for nav_host_fragment on the first call and caches it; later calls
     * ignore the activity argument and return the cached one.
     */
    public NavController getNavControler(Activity activity){
        if(navigationController == null){
            navigationController = Navigation.findNavController(activity, R.id.nav_host_fragment);
        }

        return navigationController;
    }

    /**
     * The default layout for this base; subclasses such as WallpapersCategoriesFragment override
     * it with their own.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base, container, false);
    }

    public void setUploadButtonColor(int colorId) {

        uploadInterface.setUploadButtonColor(colorId);

    }

    public void showUploadButton() {

        uploadInterface.showUploadButton();

    }

    public void hideUploadButton() {

        uploadInterface.hideUploadButton();

    }

    public void setTopNavSelectedPosition(int position) {

        navigationDrawerInterface.setTopNavigationSelectedPosition(position);

    }

    public void setCurrentTabSelectedPosition(int position) {

        navigationDrawerInterface.setCurrentTabSelectedSelectedPosition(position);

    }

    public void lockDrawer() {

        navigationDrawerInterface.lockDrawer();

    }

    public void unlockDrawer() {

        navigationDrawerInterface.unlockDrawer();

    }

    public void setBottomPlayerHeaderColor(int colorId) {

        bottomSheetBehaviorInterface.setBottomPlayerHeaderColor(colorId);

    }

    public void setFlurryEvent(String item, String id) {

        flurryInterface.setEvent(item, id);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement all six interfaces; if any cast fails, a new ClassCastException
        // is thrown, and interfaces cast before that one stay assigned.
        try {
            uploadInterface = (UploadInterface) activity;
            bottomSheetBehaviorInterface = (BottomSheetBehaviorInterface) activity;
            setRingtoneInterface = (SetRingtoneInterface) activity;
            navigationDrawerInterface = (LockNavigationDrawerInterface) activity;
            flurryInterface = (FlurryInterface) activity;
            adsInterface = (AdsInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement BottomSheetBehaviorInterface");
        }
    }

    /**
     * Shows the bottom player before starting playback; v must be an ImageView or the cast throws.
     * playSound takes recyclerView before media, the reverse of this method's order.
     */
    public void runSoundInBottomPlayer(String url, int id, View v, ConstraintLayout bottomPlayer, ArcProgress bottomPlayerProgress, ImageView playerGif , int position, MediaModel media, RecyclerView recyclerView) {

        bottomSheetBehaviorInterface.showBottomPlayer();
        bottomSheetBehaviorInterface.playSound(url, id, (ImageView) v, bottomPlayer, bottomPlayerProgress, playerGif, position, recyclerView, media);

    }

    public void showBottomPlayer() {

        bottomSheetBehaviorInterface.showFullBottomPlayer();

    }

    public boolean isInternetConnection(Context context) {

        // Returns true if either the mobile or the Wi-Fi network reports CONNECTED, and other
        // network types are not checked. A null context counts as connected, while a missing
        // ConnectivityManager counts as disconnected.
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            // getNetworkInfo returns null for a network type the device lacks, hence the null
            // checks below.
            NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                    (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED);
        } else {
            return true;
        }

    }

}
