/*
 * Reacts to connectivity broadcasts by checking whether the mobile or Wi-Fi network is connected,
 * then publishing true or false through MainActivity.connectionFlag so other code can follow
 * network changes.
 */
package com.belnoro.ringtones.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.belnoro.ringtones.MainActivity;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("internet!!!", "onReceive:");

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Types 0 and 1 are the platform's mobile and Wi-Fi network types. Either one reporting
        // CONNECTED counts as online, and a null info for an absent radio counts as not connected.
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(0);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(1);
        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {

            Log.e("internet!!!", "onReceive:  internet connected");
            MainActivity.connectionFlag.setValue(new Boolean(true));

        } else {

            Log.e("internet!!!", "onReceive: not internet connection");
            MainActivity.connectionFlag.setValue(new Boolean(false));

        }


    }
}
