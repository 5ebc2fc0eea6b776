// Stand-in for Firebase Cloud Messaging: hands back a fixed token; topic subscriptions succeed.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

public final class FirebaseMessaging {
    /** The registration token this device gets. */
    public static final String TOKEN = "local-fcm-token";

    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public j2.i_2<String> getToken() {
        return new j2.i_2<>(TOKEN, null);
    }

    public Task<Void> subscribeToTopic(String topic) {
        return new Task<>(null, null);
    }
}
