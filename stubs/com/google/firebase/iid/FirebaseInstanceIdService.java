// Stand-in for FirebaseInstanceIdService of Firebase (Google's push service), which the served firebase-iid no
// longer has: a Service whose onTokenRefresh() the app overrides; the push host (a test) calls onTokenRefresh()
// when the token changes. Nothing binds to it.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
