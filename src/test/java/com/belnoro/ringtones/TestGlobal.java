package com.belnoro.ringtones;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

/**
 * The app under Robolectric, which takes it in place of Global: as Android does at a start, it
 * creates the content providers that the manifest declares (Picasso's gives Picasso.get() its
 * context), which Robolectric otherwise creates only when one is first queried.
 */
public class TestGlobal extends Global {
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
