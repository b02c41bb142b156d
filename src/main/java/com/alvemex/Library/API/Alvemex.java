/*
 * Sends HTTP requests to the API through one shared Volley queue held by a singleton created on
 * first use. Each call builds its URL from the api_url manifest entry, sends the stored login
 * token as a header and form parameters as the body, and passes the response text to a
 * VolleyCallback. On error it logs to Crashlytics, forwards 400 bodies as normal responses, clears
 * the login on 401, and otherwise opens the loading screen.
 */
package com.alvemex.Library.API;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.alvemex.Activites.Main.LoadingActivity;
import com.alvemex.AppManager;
import com.alvemex.Helpers.Meta;
import com.alvemex.Library.Volley.VolleyCallback;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class Alvemex {
    private static Alvemex mInstance;
    final RequestQueue queue;
    private String access_token = null;
    private Context context;

    public Alvemex(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(AppManager.APP_PREFERENCES_KEY, Context.MODE_PRIVATE);
        this.access_token = prefs.getString("token", null);

        this.context = context;

        queue = Volley.newRequestQueue(context);
    }

    /**
     * The first call creates the instance and its queue. Later calls keep that queue but re-read
     * the token from preferences and replace the context, so the last caller's context is used for
     * URLs and error navigation.
     */
    public static synchronized Alvemex getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Alvemex(context);
        } else {
            SharedPreferences prefs = context.getSharedPreferences(AppManager.APP_PREFERENCES_KEY, Context.MODE_PRIVATE);
            String token = prefs.getString("token", null);

            mInstance.setToken(token);
            mInstance.setContext(context);
        }

        return mInstance;
    }

    public void setToken(String token) {
        this.access_token = token;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Cancels every queued request whose tag equals this instance.
     */
    public void clearQueue() {
        queue.cancelAll(this);
    }

    /**
     * The URL is api_url + route + method, so route is the prefix; a non-empty get map rebuilds it
     * with a query string. Volley delivers responses on the main thread.
     */
    public void call(String method, String route, final VolleyCallback callback, Map<String, String> get, final Map<String, String> user_params, int request_method) {
        String routeUrl = Meta.getData(context, "api_url") + route  + method;

        if (get != null && get.size() > 0) {
            routeUrl = getUrl(route + method, get);
        }

        final String finalRouteUrl = routeUrl;
        final Alvemex inst = this;
        StringRequest request = new StringRequest(request_method, routeUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onSuccessResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                inst.clearQueue();

                if (error.networkResponse != null) {
                    String errorMsg = "";

                    try {
                        errorMsg = new String(error.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }

                    Crashlytics.logException(new Throwable(finalRouteUrl + " / " + errorMsg));

                    // Wyczyść token użytkownika w razie błędu autoryzacji API
                    switch (error.networkResponse.statusCode) {
                        // A 400 body goes to the success callback, so callers must detect error
                        // payloads themselves.
                        case 400:
                            callback.onSuccessResponse(errorMsg);
                            return;
                        case 401:
                            Crashlytics.logException(new Throwable("401 ERROR " + finalRouteUrl));

                            AppManager.clearLoginToken(inst.context);
                            // The context may be a service, so the activity is started with
                            // FLAG_ACTIVITY_NEW_TASK.
                            inst.context.startActivity(new Intent(inst.context, AppManager.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                            return;
                    }
                } else {
                    Crashlytics.logException(new Throwable("API ERROR, RESPONSE NULL " + finalRouteUrl));
                }

                // Any other status, or no response at all, such as a timeout or no connection,
                // sends the user to the loading screen.
                Intent intent = new Intent(inst.context, LoadingActivity.class);
                intent.putExtra("loadErrorMessage", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                inst.context.startActivity(intent);
            }
        }) {
            // Reads access_token when Volley builds the request, so a token set after call() but
            // before sending is the one used.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("token", access_token);

                return params;
            }

            // Volley encodes these as a form body only when the map is non-empty, so null means no
            // body.
            @Override
            public Map<String, String> getParams() {
                return user_params;
            }
        };
        // Zero initial timeout, at most one retry, and a backoff of 1.0 so the timeout does not
        // grow between attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1.0F));

        // Dodaj zapytanie do kolejki zapytań
        queue.add(request);
    }

    // Zwróć adres url zapytania
    private String getUrl(String url, Map<String, String> get) {
        url = Meta.getData(context, "api_url") + url;

        if (get == null)
            return url;

        StringBuilder stringBuilder = new StringBuilder(url);

        int i = 0;
        // Parameters are appended in the map's iteration order, the first after "?" and the rest
        // after "&".
        for (Map.Entry<String, String> item : get.entrySet()) {
            if (i == 0) {
                stringBuilder.append("?" + item.getKey() + "=" + item.getValue());
            } else {
                stringBuilder.append("&" + item.getKey() + "=" + item.getValue());
            }

            i = i + 1;
        }

        return stringBuilder.toString();
    }
}
