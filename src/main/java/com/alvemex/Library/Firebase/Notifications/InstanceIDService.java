/*
 * Sends the device's refreshed Firebase messaging token to the API while a user is logged in. The
 * device id is added only when phone-state permission has been granted.
 */
package com.alvemex.Library.Firebase.Notifications;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.android.volley.Request;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.alvemex.AppManager;
import com.alvemex.Library.API.Alvemex;
import com.alvemex.Library.Volley.VolleyCallback;
import com.alvemex.R;

import java.util.HashMap;
import java.util.Map;

public class InstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // Jeżeli użytkownik został zalogowany
        if (AppManager.isTokenValid(getApplicationContext())) {
            sendRegistrationToServer(refreshedToken);
        }
    }

    private void sendRegistrationToServer(final String token) {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        final Map<String, String> params = new HashMap<String, String>(){{
            put("device", "Android");
            put("token", token);
        }};

        // getDeviceId needs READ_PHONE_STATE, so without it the token is sent with no device_id.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            sendData(params);
            return;
        }

        params.put("device_id", telephonyManager.getDeviceId());

        sendData(params);
    }

    private void sendData(Map<String, String> params) {
        // The affiliate route comes before the method path in the URL, and the response is
        // ignored. getInstance also switches the shared client's context to this service.
        Alvemex.getInstance(this).call("notifications/token/add/", getString(R.string.affiliate_route), new VolleyCallback() {
            @Override
            public void onSuccessResponse(String result) {}
        }, null, params, Request.Method.POST);
    }
}
