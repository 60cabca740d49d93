package com.belnoro.ringtones;

import android.app.Application;
import android.content.Context;

/**
 * The Application. It keeps itself for getInstance() and holds the flags that the ad classes
 * share across screens.
 */
public class Global extends Application {
    private static Global instance;

    public static boolean onCreatedShowed = false;
    public static boolean isSplash = false;
    public static boolean onResumeFlag = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getInstance() {
        return instance;
    }
}
