// Stand-in for FirebaseMessagingService of Firebase Cloud Messaging (Google's push service), which no registry
// serves: a Service whose onMessageReceived(RemoteMessage) the app overrides; the push host (a test) delivers a
// message by calling it. Nothing binds to it.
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
