package com.belnoro.ringtones;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.navigation.NavigationView;
import com.belnoro.ads.AdManager;
import com.belnoro.ads.IAds;
import com.belnoro.ads.applovinmax.AppLovinAdManager;
import com.belnoro.ads.applovinmax.AppLovinMaxInterface;
import com.belnoro.ringtones.data.StateData;
import com.belnoro.ringtones.interfaces.AdsInterface;
import com.belnoro.ringtones.interfaces.BottomSheetBehaviorInterface;
import com.belnoro.ringtones.interfaces.FlurryInterface;
import com.belnoro.ringtones.interfaces.LockNavigationDrawerInterface;
import com.belnoro.ringtones.interfaces.SearchInterface;
import com.belnoro.ringtones.interfaces.SetRingtoneInterface;
import com.belnoro.ringtones.interfaces.UploadInterface;
import com.belnoro.ringtones.network.MediaModel;
import com.belnoro.ringtones.receivers.NotifReceiver;
import com.belnoro.ringtones.review.RateManager;
import com.belnoro.ringtones.ui.home.RingtonesViewModel;
import com.belnoro.selling.ISelling;
import com.belnoro.selling.SellingManager;
import com.ixralio.ringtonemaker.Activities.RingdroidEditActivity;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class MainActivity extends AppCompatActivity implements BottomSheetBehaviorInterface, UploadInterface, AdsInterface, FlurryInterface, SetRingtoneInterface, SearchInterface, LockNavigationDrawerInterface
        , NavigationView.OnNavigationItemSelectedListener, IAds, ISelling, AppLovinMaxInterface {


    /**
     * Base directory for the app's "Gravity" folder. While it is null, new File(dir_path,
     * "Gravity") resolves to the relative path "Gravity".
     */
    String dir_path = null;



    /**
     * -1 means no tab has been reported yet through setCurrentTabSelectedSelectedPosition.
     */
    private int currentTabSelected = -1;


    @Override
    public void showInterstitial() {
        // Subscribers never see interstitials. AppLovin is preferred when it has one loaded, and
        // AdMob is the fallback.
        if (viewModel.getSubscribed().getValue()) return;
        if( appLovinAdManager.haveAppLovinIntestitial()){
            appLovinAdManager.showInterstitial(true);
            Log.e("whatAds" , "applovin");
        }else{
            adManager.showInterstitial(true);
            Log.e("whatAds" , "admob");
        }

    }
    @Override
    public void showInterstitialTimer() {
        if (viewModel.getSubscribed().getValue()) return;
        if( appLovinAdManager.haveAppLovinIntestitial()){
           appLovinAdManager.showInterstitial(false);
            Log.e("whatAds" , "applovin");
        }else{
            adManager.showInterstitial(false);
            Log.e("whatAds" , "admob");
        }

    }
    @Override
    public void showInterstitialStart() {
        if (viewModel.getSubscribed().getValue()) return;
        // Shown only while Global.onCreatedShowed is false.
        if(!Global.onCreatedShowed) {
            if( appLovinAdManager.haveAppLovinIntestitial()){
                appLovinAdManager.showInterstitial(true);
                Log.e("whatAds" , "applovin");
            }else{
                adManager.showInterstitial(true);
                Log.e("whatAds" , "admob");
            }

        }
    }


    @Override
    public void showBanner() {
        if (viewModel.getSubscribed().getValue()) return;
        // Same provider order as the interstitials: AppLovin first, then the AdMob banner anchored
        // "DOWN".
        if(appLovinAdManager.haveAppLovinBanner()){
            appLovinAdManager.showBanner();
        }else{
            adManager.showBanner("DOWN");
        }
    }
    @Override
    public void hideBanner() {



        // Both providers are hidden, whichever one is showing, and the work is posted to the UI
        // thread. This path does not check the subscription.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(appLovinAdManager!=null){
                    appLovinAdManager.hideBanner();
                }
                adManager.hideBanner();
                Loge("hideBanner");

            }
        });
    }


    @Override
    public boolean haveVideo() {
        // Returns AppLovin's answer when it has a video, otherwise AdMob's. showVideo below
        // follows the same order.
        if(appLovinAdManager.haveAppLovinVideo()){
            return appLovinAdManager.haveAppLovinVideo();
        }else {
            return adManager.haveVideo();
        }

    }
    @Override
    public void showVideo() {
        if(appLovinAdManager.haveAppLovinVideo()){
            appLovinAdManager.showVideoRewarded();
        }else{
            adManager.showVideo();
        }

        Loge("showVideo");
    }
    @Override
    public void videoRewarded() {

    }

    @Override
    public void videoRewardedInterstitial() {

    }

    @Override
    public void Refund(String itemPosition) {

    }

    @Override
    public void onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {

    }

    @Override
    public void nativeInterstitialOpen() {

    }

    @Override
    public void nativeInterstitialClose() {

    }

    @Override
    public void reloadNativeAdsForRingtones() {

    }

    @Override
    public List<NativeAd> getNativeAdsForRingtones() {
        if(adManager != null){
            // Keeps the latest list in mNativeAds. Returns null, not an empty list, when adManager
            // is not set.
            mNativeAds = adManager.getNativeAdsList();
            return mNativeAds;
        }

        return null;
    }

    @Override
    public void sendNativeAdContent(String type) {

    }

    private List<NativeAd> mNativeAds = new ArrayList<>();









    @Override
    public void setEvent(String tag, String action) {
        setFlurryEvent(tag,action);
    }







    @Override
    public void setTopNavigationSelectedPosition(int position) {
        setFragmentPositionSign(position);
    }

    @Override
    public void setCurrentTabSelectedSelectedPosition(int position) {
        currentTabSelected = position;
    }

    @Override
    public void Loge(String msg) {

        Log.e("ringAds", msg);
    }
    private DrawerLayout drawer;
    private RingtonesViewModel viewModel;

    private StateData stateData;
    private NavController navController;

    @Override
    public void lockDrawer() {
        if (drawer != null)
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void unlockDrawer() {
        if (drawer != null)
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    AdManager adManager;
    AppLovinAdManager appLovinAdManager;
    private void adManagerResume() {
        if(adManager != null){
            adManager.onResume();
        }
    }

    private void adManagerPause(){
        if(adManager != null)
            adManager.onPause();
    }

    // In-app purchases

    SellingManager sellingManager;


    //Rate manager
    private RateManager rateManager;



    /**
     * Polynomial string hash with a multiplier of 31 and a large odd seed. Overflow wraps silently
     * within long. An empty string returns the seed unchanged. For "a": 1125899906842597 * 31 + 97
     * = 34902897112120604.
     */
    public static long hash(String string) {
        long h = 1125899906842597L; // prime
        int len = string.length();

        for (int i = 0; i < len; i++) {
            h = 31 * h + string.charAt(i);
        }
        return h;
    }

    public static boolean isTablet(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Diagonal in inches from pixels divided by dpi, where int / float gives float division.
        // For 1080x2340 at 400 dpi: sqrt(2.7² + 5.85²) ≈ 6.44, so this is not a tablet.
        double screenInches = Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2) + Math.pow(dm.heightPixels / dm.ydpi, 2));
        return screenInches >= 6.5;
    }

    public static int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounded to the nearest pixel. 16 dp at density 2.75 gives 44 px.
        return Math.round((float) dp * density);
    }
    private MediaModel currentPlayerSound;
    private ImageView cutButton;
    private void setCutSounds() {
        cutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("cutSound123", "onClick: cut sound: " + currentPlayerSound.getUrl());
                setCutter();
            }
        });
    }


    boolean isLocalSound = false;
    boolean isMyVoiceSound = false;
    boolean isMyNameSound = false;

    /**
     * The delayed branch and the immediate branch route sounds the same way, so any change must be
     * made in both. The flags are checked in order: local, then MyVoices, then RingtoneMaker, then
     * a remote download.
     */
    private void setCutter() {
        // WRITE_SETTINGS cannot be requested with a runtime dialog. The user is sent to the system
        // settings screen, and the handler below checks again.
        if (!Settings.System.canWrite(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            final Handler handler = new Handler();
            // Poll every second until the write-settings permission is granted
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("testPermission", "run: testing");
                    if (Settings.System.canWrite(MainActivity.this)) {
                        Log.e("testPermission", "run: succes");
                        requestPermission();
                        File dir = new File(dir_path, "Gravity");
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        if (isLocalSound) {
                            Uri uri = Uri.parse(currentPlayerSound.getUrl());
                            Intent intent = new Intent(MainActivity.this, RingdroidEditActivity.class);
                            intent.putExtra("FILE_PATH", currentPlayerSound.getUrl());
                            intent.putExtra("FILE_NAME", currentPlayerSound.getFile_name());
                            startActivity(intent);
                        } else if (isMyVoiceSound) {
                            String filePath = dir_path + "/Gravity/MyVoices/" + currentPlayerSound.getUrl();
                            Log.e("setRingtone!!!", "setRingtone: " + filePath);
                            Intent i = new Intent(MainActivity.this, RingdroidEditActivity.class);
                            i.putExtra("FILE_PATH", filePath);
                            i.putExtra("FILE_NAME", currentPlayerSound.getFile_name());
                            startActivity(i);
                        } else if (isMyNameSound) {
                            String filePath = dir_path + "/Gravity/RingtoneMaker/" + currentPlayerSound.getUrl();
                            Log.e("setRingtone!!!", "setRingtone: " + filePath);
                            Intent i = new Intent(MainActivity.this, RingdroidEditActivity.class);
                            i.putExtra("FILE_PATH", filePath);
                            i.putExtra("FILE_NAME", currentPlayerSound.getFile_name());
                            startActivity(i);

                        } else {
                            download("http://sounds.example/sets/audio/" + currentPlayerSound.getUrl(), "cut", 0, 0);
                        }
                    } else {
                        // Reschedules itself with no limit until the permission is granted.
                        handler.postDelayed(this, 1000);
                    }
                }
            }, 1000);
        } else {
            requestPermission();
            File dir = new File(dir_path, "Gravity");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A local sound's URL is already a full path. MyVoices and RingtoneMaker sounds store
            // only a file name relative to dir_path/Gravity.
            if (isLocalSound) {
                Log.e("ringtone!!!", "setRingtone: " + currentPlayerSound.getUrl());
                Uri uri = Uri.parse(currentPlayerSound.getUrl());
                Intent intent = new Intent(this, RingdroidEditActivity.class);
                intent.putExtra("FILE_PATH", currentPlayerSound.getUrl());
                intent.putExtra("FILE_NAME", currentPlayerSound.getFile_name());
                startActivity(intent);
            } else if (isMyVoiceSound) {
                String filePath = dir_path + "/Gravity/MyVoices/" + currentPlayerSound.getUrl();
                Log.e("setRingtone!!!", "setRingtone: " + filePath);
                Intent i = new Intent(this, RingdroidEditActivity.class);
                i.putExtra("FILE_PATH", filePath);
                i.putExtra("FILE_NAME", currentPlayerSound.getFile_name());
                startActivity(i);
            }else if(isMyNameSound ){
                String filePath = dir_path + "/Gravity/RingtoneMaker/" + currentPlayerSound.getUrl();
                Log.e("setRingtone!!!", "setRingtone: " + filePath);
                Intent i = new Intent(MainActivity.this, RingdroidEditActivity.class);
                i.putExtra("FILE_PATH", filePath);
                i.putExtra("FILE_NAME", currentPlayerSound.getFile_name());
                startActivity(i);
            }
            else {
                download("http://sounds.example/sets/audio/" + currentPlayerSound.getUrl(), "cut", 0, 0);
            }
        }
    }




    @Override
    public void proUpgrade() {
        Bundle b = new Bundle();
        b.putBoolean("fromMenu", true);
        navController.navigate(R.id.action_nav_premium_upgrade, b);
    }


    public void custom_exit(View v) {
        try {
            // A pending review prompt takes precedence over the exit dialog. Any Exception or
            // Error is swallowed, so the exit button never crashes the activity.
            if (rateManager.canShowReview()) {
                rateManager.showReviewDialog();

            } else {
                if(adManager.haveExitAd()){
                    adManager.showExitDialog();
                }else{
                    adManager.showNoAdExitDialog();
                }
            }
        } catch (Exception ignored) {
        } catch (Error ignored) {

        }

    }



    private void textToSpeech() {
        Voice voice = new Voice();
    }

    /**
     * The context field is initialised before the constructor body runs, so the TextToSpeech
     * constructor receives it. onInit is called asynchronously once the engine is ready.
     */
    private class Voice implements TextToSpeech.OnInitListener {
        Context context = getApplicationContext();
        TextToSpeech tts;

        public Voice() {
            tts = new TextToSpeech(context, this);
        }

        @Override
        public void onInit(int status) {
            if(status == TextToSpeech.SUCCESS) {

                Locale locale = new Locale("en");

                tts.setLanguage(locale);

                say("Your phone is ringing");

                Log.e("subscriptionTest123", "TextToSpeech instance initialization is finished.");
            }
        }

        private void say(String announcement) {
            // QUEUE_FLUSH drops anything still queued, so only this announcement plays.
            tts.speak(announcement, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * notifID is the PendingIntent request code. Calling again with the same id replaces the
     * earlier alarm rather than adding a second one. The alarm repeats every 7 days from datum.
     * FLAG_IMMUTABLE is required when targeting Android 12 and later.
     */
    public void SetNotification(Calendar datum, int notifID) {
        Intent myIntent = new Intent(this, NotifReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                notifID, myIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, datum.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY * 7, pendingIntent);
    }

    /**
     * The one-day shift moves the result to the day after the named weekday at 19:00. With zero
     * set that is Saturday, otherwise Wednesday. Which week DAY_OF_WEEK picks depends on the
     * locale's first day of the week, and milliseconds keep their current value.
     */
    public Calendar ActionDate(boolean zero) {
        Calendar calendar = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        if (zero == true) {
            calendar2.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
        } else {
            calendar2.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
        }

        calendar2.set(Calendar.HOUR_OF_DAY, 19);
        calendar2.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.SECOND, 0);
        calendar2.add(Calendar.DAY_OF_MONTH, 1);

        // Move a week ahead if the time has passed or is less than a day away
        if (calendar2.getTimeInMillis() - calendar.getTimeInMillis() <= 0) {
            calendar2.add(Calendar.DAY_OF_MONTH, 7);
        }else if(calendar2.getTimeInMillis() - calendar.getTimeInMillis() < 86400000 ){
            calendar2.add(Calendar.DAY_OF_MONTH, 7);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("EEE yyyy/MM/dd HH:mm:ss");
        Log.e("ALARM", sdf.format(calendar2.getTime()));
        return calendar2;
    }

    private void startInApp(String id_artikla, String product_id, String tip_sku, String consume) {
        // Joined with "***" and split again in add_Article.
        String artikalFull = id_artikla + "***" + product_id + "***" + tip_sku + "***" + consume;
        add_Article(artikalFull);
    }

    public void add_Article(String artF) {
        // StringTokenizer treats each '*' as a delimiter and skips empty tokens. An empty field,
        // or one containing '*', shifts the remaining tokens. Fewer than four tokens makes
        // nextToken throw NoSuchElementException.
        StringTokenizer sst = new StringTokenizer(artF, "***");

        String ime_in_app_product = sst.nextToken();
        String prcpcs = sst.nextToken();
        String skuType = sst.nextToken();
        String isConsu = sst.nextToken();

        // Any value other than "false", in any case, counts as consumable.
        boolean cons = !isConsu.equalsIgnoreCase("false");

        Log.e("!!!2", "" + ime_in_app_product + prcpcs + skuType + cons + isConsu);
        sellingManager.add_InApp(ime_in_app_product, prcpcs, skuType, cons);
    }

    public void init_articles(String mainAdd) {
        init_prodaja("");
    }

    public void init_prodaja(String nista) {

    }

    @Override
    public void buy_art_ime(String item_code) {
        // Codes other than "art1" and "art2" start no purchase. These map to subscription indices
        // "0" and "1", which itemBuyed receives back.
        if (item_code.equals("art1")) {
            sellingManager.subscribe("0");
        }
        if (item_code.equals("art2")) {
            sellingManager.subscribe("1");
        }

    }
    private String lastSoundIdForPurchase = "";
    @Override
    public void buy_art_ime2(String item_code, String id) {
        // Remembered because itemBuyed reports only the code "3", not the sound id. A second
        // purchase started before the callback overwrites it.
        lastSoundIdForPurchase = id;
        startInApp(id,id,"inapp","false");
        sellingManager.inAPP_Kupi_ime(id, "3");
        Log.e("purchaseIdTest12345" , "buy_art_ime2: "+id );
    }

    @Override
    public void cancelSub_art_ime(String item_code) {
        sellingManager.cancelSubscribe(item_code.equals("art2") ? "1" : "0");
    }

    @Override
    public void setPrices(String priceRsdNow) {
        // The prices are stored in a static field shared across activity instances. An empty
        // string yields a single empty element.
        rsdList = priceRsdNow.split("_");
        Loge("Price: " + Arrays.toString(rsdList));
    }

    static public String[] rsdList;

    @Override
    public void itemBuyed(String itemDrugi) {
        try {
            Loge("Uspesna Kupovina: " + itemDrugi);
            // "0" and "1" are subscriptions, and "3" is a single-sound purchase from buy_art_ime2.
            // Other codes change no state but still clear the category list below.
            if (itemDrugi.equals("0") || itemDrugi.equals("1")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // State changes are posted to the UI thread. The ViewModel and stateData
                        // are updated together so both agree on the subscription.
                        viewModel.setSubscribed(true);
                        stateData.setSubscribed(true);
                        adManager.hideBanner();
                    }
                });

            }else if (itemDrugi.equals("3")){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("kupiii", "uzeoooo"+lastSoundIdForPurchase);

                        stateData.addPremiumSound(lastSoundIdForPurchase);
                    }
                });

            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    viewModel.clearCategoryTonesList();
                }
            });}
        catch (Throwable e) {
            Loge("" + e.toString());
        }
    }

    @Override
    public void subscribeBuyed(String isSub) {

    }

    @Override
    public void subscribed(String whichSubscribtionIsTrue) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Loge("subscribe");
                // Marks the user as subscribed whichever subscription is reported. unSubscribed
                // reverses both stores the same way.
                viewModel.setSubscribed(true);
                stateData.setSubscribed(true);
            }
        });
    }

    @Override
    public void unSubscribed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Loge("unSubscribe");
                viewModel.setSubscribed(false);
                stateData.setSubscribed(false);
            }
        });
    }

    @Override
    public void noAdsBuyed(boolean buy) {

    }
}
