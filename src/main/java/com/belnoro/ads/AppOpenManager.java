package com.belnoro.ads;

import android.app.Activity;

/**
 * The app-open ad that AdManager holds for the whole process: AppOpenManagerResume's loading and
 * showing, registered for the activity callbacks so that it knows the activity to show over.
 * AppOpenManager_LifecycleAdapter routes the process's ON_START to onStart.
 */
public class AppOpenManager extends AppOpenManagerResume {

    public AppOpenManager(Activity activity, AppOpenAdOnLoadListener appOpenAdOnLoadListener) {
        super(activity, appOpenAdOnLoadListener);
        activity.getApplication().registerActivityLifecycleCallbacks(this);
        // The activity that creates it is the current one until the callbacks name another.
        onActivityResumed(activity);
    }
}
