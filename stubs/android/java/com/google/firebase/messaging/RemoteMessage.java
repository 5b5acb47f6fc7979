/*
 * Stand-in for Firebase messaging's RemoteMessage: a push message, built from its data map by
 * whoever delivers it (null for a message without data).
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data == null ? new HashMap<String, String>() : new HashMap<String, String>(data);
    }

    public Map<String, String> getData() {
        return data;
    }
}
