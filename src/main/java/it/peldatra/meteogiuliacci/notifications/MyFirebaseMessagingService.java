/*
 * Turns incoming Firebase data messages into a local notification that opens SplashActivity when
 * tapped. onMessageReceived reads the TITLE and MESSAGE entries from the message's data map. It
 * passes them to sendNotification, which builds the notification and posts it through
 * NotificationManager.
 */
package it.peldatra.meteogiuliacci.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import it.peldatra.meteogiuliacci.R;
import it.peldatra.meteogiuliacci.SplashActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("WEATHER_TAG", "NOTIFICATION: ");
        // Messages with an empty data map are ignored; a missing TITLE or MESSAGE key still posts,
        // with null text in that slot.
        if(remoteMessage.getData().size() > 0){
            sendNotification(remoteMessage.getData().get("TITLE"), remoteMessage.getData().get("MESSAGE"));
        }
    }

    private void sendNotification(String title, String message) {
        Intent i = new Intent(MyFirebaseMessagingService.this, SplashActivity.class);

		// FLAG_ONE_SHOT lets this pending intent be used only once.
		PendingIntent p = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, i, PendingIntent.FLAG_ONE_SHOT);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The app name is the title, the payload's TITLE becomes the main text and MESSAGE the
        // subtext.
        NotificationCompat.Builder n  = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(title)
                .setSubText(message)
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setContentIntent(p);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id means each new notification replaces any earlier one still showing.
        notificationManager.notify(12220, n.build());
    }

}
