/*
 * Stand-in for Firebase's FirebaseApp: initializeApp keeps the application context, which the
 * other Firebase stand-ins (FirebaseInstanceId) use.
 */
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {

    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Each call replaces the kept instance, and no Firebase options are read from resources.
     */
    public static FirebaseApp initializeApp(Context context) {
        instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    public static FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp.initializeApp(Context) was not called");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
