/*
 * Stand-in for Firebase messaging's FirebaseMessagingService: a plain Service whose
 * onMessageReceived is called by whoever delivers a push message (there are no Google servers
 * here); it is not bound.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
