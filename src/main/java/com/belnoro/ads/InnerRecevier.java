package com.belnoro.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belnoro.ringtones.Global;

/**
 * Hears CLOSE_SYSTEM_DIALOGS, which the system sends when the user presses Home or opens the
 * recent apps: the app goes to the background, so Global.onResumeFlag asks AdManager.onResume for
 * the on-resume ad when the user comes back.
 */
public class InnerRecevier extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra("reason");
        if ("homekey".equals(reason) || "recentapps".equals(reason)) {
            Global.onResumeFlag = true;
        }
    }
}
