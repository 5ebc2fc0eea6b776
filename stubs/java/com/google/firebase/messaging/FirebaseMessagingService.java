// Stand-in for Firebase's FirebaseMessagingService: a Service whose d receives each message
// (onMessageReceived); nothing delivers messages here, tests call d directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    /** onMessageReceived */
    public void d(a4.A_2 message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
