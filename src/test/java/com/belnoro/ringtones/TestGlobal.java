package com.belnoro.ringtones;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.belnoro.ads.AppOpenManagerResume;
import com.belnoro.ringtones.data.RingtonesLocalDatabase;
import com.belnoro.ringtones.utils.MediaPlayerSingleton;

import org.robolectric.Robolectric;

/**
 * The app under Robolectric, which takes it in place of Global: as Android does at a start, it
 * creates the content providers that the manifest declares (Picasso's gives Picasso.get() its
 * context), which Robolectric otherwise creates only when one is first queried. Each test is a new
 * start of the app in one JVM, so the last one's database, player and ad flags are dropped first.
 */
public class TestGlobal extends Global {
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            java.lang.reflect.Field database = RingtonesLocalDatabase.class.getDeclaredField("instance");
            database.setAccessible(true);
            database.set(null, null);
            MediaPlayerSingleton.deleteInstance();
            onCreatedShowed = false;
            onResumeFlag = false;
            java.lang.reflect.Field appOpenAdShowing = AppOpenManagerResume.class.getDeclaredField("isShowingAd");
            appOpenAdShowing.setAccessible(true);
            appOpenAdShowing.set(null, false);
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
