// Stand-in for FirebaseInstanceId of Firebase (Google's push service), which no registry serves in this form:
// getToken() gives the push token of this app: a random UUID made on first use and kept for the life of the
// process. With no Context here the stand-in has nowhere to keep it across runs, so each run of the app gets a new
// token, as after a token refresh; the app sends the token in use to its server at login, at each start while
// logged in (AppManager.storeAppToken) and on onTokenRefresh.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
