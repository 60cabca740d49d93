/*
 * Tests the app's two broadcast receivers under Robolectric. The reminder receiver, reached with
 * an explicit broadcast, must post one notification titled with the app name on a channel the
 * NotificationManager knows. NetworkChangeReceiver reads the ConnectivityManager's network info
 * and writes the result into the static MainActivity.connectionFlag LiveData. Because that flag is
 * static, a test that checks a change sets its starting value itself.
 */
package com.belnoro.ringtones.receivers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theReminderPostsItsNotificationOnAChannel() {
        // An explicit intent names the receiver class, so no intent filter is needed to reach it.
        app.sendBroadcast(new Intent(app, NotifReceiver.class));
        // Broadcasts are delivered on the main looper, so nothing is posted until it runs.
        shadowOf(getMainLooper()).idle();

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        // The posted notification's channel id must name a channel registered with the manager,
        // not only carry some id.
        assertNotNull(notifications.getNotificationChannel(posted.get(0).getChannelId()));
        assertEquals(app.getString(R.string.app_name), posted.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void theNetworkReceiverSetsTheConnectionFlag() {
        // Robolectric's default connectivity reports a connected network, so the first call sets
        // the flag to TRUE.
        new NetworkChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(Boolean.TRUE, MainActivity.connectionFlag.getValue());

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // Both the mobile and the Wi-Fi type are made disconnected, so no network is left for
            // the receiver to find.
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        new NetworkChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(Boolean.FALSE, MainActivity.connectionFlag.getValue());
    }

    @Test
    public void theNetworkReceiverSetsTheConnectionFlagOnWiFiWithoutAMobileNetwork() {
        // a Wi-Fi-only tablet: the platform has no network info of the mobile type
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // A null for the mobile type must not stop the receiver from reading the Wi-Fi state.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The flag starts FALSE so that TRUE can only come from this call and not from an earlier
        // test.
        MainActivity.connectionFlag.setValue(Boolean.FALSE);

        new NetworkChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(Boolean.TRUE, MainActivity.connectionFlag.getValue());
    }
}
