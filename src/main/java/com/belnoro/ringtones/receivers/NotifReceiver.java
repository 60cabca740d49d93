/*
 * Builds and posts a reminder notification each time its broadcast arrives. The notifType extra
 * picks the text and the notification ID: "rew" gets the first message and the reward ID, and any
 * other value gets one of three messages at random and the other ID. Tapping the notification
 * brings MainActivity forward. On Android 8 and later the channel is created before posting.
 */
package com.belnoro.ringtones.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;

import java.util.Random;

public class NotifReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "reminders";

    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {

        mContext = context;

        Log.e("ALARM - NotifReceiver", "OK!");

        // Prefixing an empty string turns a missing extra into the text "null". The
        // equalsIgnoreCase checks below therefore never see null, and a missing type takes the
        // random branch.
        String notifType = "" + intent.getStringExtra("notifType");

        Log.e("ALARM - notifType", "" + notifType);

        String textNot = context.getResources().getString(R.string.not1);

        if (!notifType.equalsIgnoreCase("rew")) {


            // nextInt(3) yields 0 to 2, so adding 1 gives 1 to 3, and each value matches one
            // message case.
            int notifNumber = new Random().nextInt(3) + 1;

            switch (notifNumber) {
                case 1:
                    textNot = context.getResources().getString(R.string.not1);
                    break;
                case 2:
                    textNot = context.getResources().getString(R.string.not2);
                    break;
                case 3:
                    textNot = context.getResources().getString(R.string.not3);
                    break;
                default:
                    textNot = context.getResources().getString(R.string.not1);
                    break;

            }
        } else {
            textNot = context.getResources().getString(R.string.not1);

            Log.e("ALARM - NotifReceiver", "" + textNot);
            Log.e("ALARM - NotifReceiver", "OK  REW!");

        }

        Log.e("ALARM - NotifReceiver", "" + textNot);

        Intent mainIntent = new Intent(context, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a MainActivity already at the top of its task
        // instead of stacking a new one.
        mainIntent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Every notification from here uses request code 0, so FLAG_UPDATE_CURRENT refreshes the
        // same PendingIntent. FLAG_IMMUTABLE is required for PendingIntents from Android 12 on.
        PendingIntent contentIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        mainIntent,
                        PendingIntent.FLAG_ONE_SHOT
                                | PendingIntent.FLAG_UPDATE_CURRENT
                                | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(textNot)
                .setContentTitle("" + context.getResources().getString(R.string.app_name))
                .setContentText(textNot)
                .setContentIntent(contentIntent)
                .setLights(Color.RED, 500, 500);

        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));


        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 (API 26) on, a notification shows only on a channel that exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // Posting again under an ID already on screen replaces that notification, so each of the
        // two types shows at most once at a time.
        if (notifType.equalsIgnoreCase("rew")) {

            nm.notify(MainActivity._notifID_rew, builder.build());

        } else {

            nm.notify(MainActivity._notifID1, builder.build());

        }


    }

}
