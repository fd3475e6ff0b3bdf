// Stand-in for Firebase's RemoteMessage (no push service here): made from the extras of the
// intent that starts the stand-in FirebaseMessagingService. "from" is the sender; the other
// String extras are the data, except "gcm.*"/"google.*" keys, of which "gcm.notification.body"
// is the notification body.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    private final String from;
    private final Map<String, String> data = new HashMap<String, String>();
    private final Notification notification;

    RemoteMessage(Bundle extras) {
        if (extras == null) {
            extras = new Bundle();
        }
        from = extras.getString("from");
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String && !key.equals("from")
                    && !key.startsWith("gcm.") && !key.startsWith("google.")) {
                data.put(key, (String) value);
            }
        }
        String body = extras.getString("gcm.notification.body");
        notification = body == null ? null : new Notification(body);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }
}
