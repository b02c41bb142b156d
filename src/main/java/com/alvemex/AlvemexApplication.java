/*
 * Keeps one process-wide reference to the running Application, lazily loads and caches Roboto
 * typefaces from the assets folder, builds a country list from a string-array resource, and wraps
 * a single private SharedPreferences file with typed getters and setters. onCreate stores the
 * instance and opens the preferences file, but each accessor reopens that file itself when the
 * field is still null, so early calls do not hit a null field. When a key was never written,
 * readers fall back to fixed defaults: the Romanian base URL, null for token and locale, true for
 * four notification switches, and false for offers.
 */
package com.alvemex;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import com.alvemex.struct.Country;

import java.util.ArrayList;

public class AlvemexApplication extends Application {

    /**
     * The keys below name entries in the preferences file opened in onCreate; renaming one orphans
     * any value already saved under the old key.
     */
    public static final String LOCALE = "app_saved_locale";
    public static final String TOKEN = "alvemex_accessToken";
    public static final String SETTINGS_NEW_COMMISSIONS = "settings_new_commissions";
    public static final String SETTINGS_COMMISSION_APPROVAL = "settings_commission_approval";
    public static final String SETTINGS_PAYMENT_REQUEST = "settings_payment_request";
    public static final String SETTINGS_COMPLETED_PAYMENT = "settings_completed_payment";
    public static final String SETTINGS_OFFERS = "settings_offers";

    /**
     * Preference key under which setBaseUrl stores the chosen server URL, and from which
     * getBaseUrl and getBaseUrlDomain read it back.
     */
    public static final String BASE_URL = "baseUrl";

    public static final String baseUrlBg = "https://affiliate.example/bg/";
    /**
     * Default for every base-URL read when nothing has been saved, so a fresh install uses this
     * URL.
     */
    public static final String baseUrlRo = "https://affiliate.example/ro/";

    /**
     * Returns the instance of the application.
     */
    public static AlvemexApplication getInstance() {
        // Returns null until onCreate has run, because the field is only assigned there.
        return mInstance;
    }

    private static AlvemexApplication mInstance;
    /**
     * Each typeface starts null, is created from assets on the first call to its getter, and the
     * same object is returned on later calls.
     */
    Typeface robotoLight = null;
    Typeface robotoBold = null;
    Typeface robotoRegular = null;
    Typeface robotoBlack = null;
    Typeface robotoLightItalic = null;
    /**
     * Shared preferences.
     */
    private static final String PREFS_NAME = "AlvemexSharedPrefs";
    /**
     * Opened in onCreate; every accessor reopens it if it is still null.
     */
    private SharedPreferences mSharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getInstance returns this object to any code that runs after onCreate.
        mInstance = this;

        mSharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The font path is relative to the assets folder; createFromAsset throws if the file is
     * missing.
     */
    public Typeface getFontRobotoLight() {
        if (robotoLight == null) {
            robotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        }
        return robotoLight;
    }

    public Typeface getFontRobotoBold() {
        if (robotoBold == null) {
            robotoBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        }
        return robotoBold;
    }

    public Typeface getFontRobotoRegular() {
        if (robotoRegular == null) {
            robotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        }
        return robotoRegular;
    }

    public Typeface getFontRobotoBlack() {
        if (robotoBlack == null) {
            robotoBlack = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Black.ttf");
        }
        return robotoBlack;
    }

    public Typeface getFontRobotoLightItalic() {
        if (robotoLightItalic == null) {
            robotoLightItalic = Typeface.createFromAsset(getAssets(), "fonts/Roboto-LightItalic.ttf");
        }
        return robotoLightItalic;
    }

    public ArrayList<Country> getCountries() {
        // Builds a new list on each call; nothing is cached between calls.
        ArrayList<Country> mCountries = new ArrayList<Country>();
        String[] countries = getResources().getStringArray(R.array.countries_array);
        for (int i = 0; i < countries.length; i++) {
            // Each array entry is a comma-separated record that needs at least four fields, or the
            // indexing below throws ArrayIndexOutOfBoundsException.
            String[] countryStr = countries[i].split(",");
            // The third field selects both the flag drawable and the currency string, so a record
            // whose third field is ro looks up drawable/flag_ro and string/currency_ro;
            // getIdentifier yields 0 when no such resource exists.
            mCountries.add(new Country(countryStr[0], countryStr[1], countryStr[2], countryStr[3], getResources().getIdentifier("drawable/flag_" + countryStr[2], null, getPackageName()), getResources().getIdentifier("string/currency_" + countryStr[2], null, getPackageName())));
        }

        return mCountries;
    }

    public void setBaseUrl(String baseUrl) {
        // Every setter follows this pattern: reuse the open preferences, or open them first if the
        // field is still null. apply() updates the in-memory values at once and writes to disk in
        // the background.
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().putString(BASE_URL, baseUrl).apply();
        } else {
            mSharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            mSharedPreferences.edit().putString(BASE_URL, baseUrl).apply();
        }
    }

    public String getBaseUrl() {
        String baseUrl = "";
        if (mSharedPreferences != null) {
            // Falls back to baseUrlRo when no URL was stored.
            baseUrl = mSharedPreferences.getString(BASE_URL, baseUrlRo);
        } else {
            mSharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            baseUrl = mSharedPreferences.getString(BASE_URL, baseUrlRo);
        }

        return baseUrl;
    }

    /**
     * Returns the last three characters of the saved base URL.
     */
    public String getBaseUrlDomain() {
        String domain = "";
        if (mSharedPreferences != null) {
            String baseUrl = mSharedPreferences.getString(BASE_URL, baseUrlRo);
            domain = baseUrl.substring(baseUrl.length() - 3, baseUrl.length());
        } else {
            mSharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String baseUrl = mSharedPreferences.getString(BASE_URL, baseUrlRo);
            domain = baseUrl.substring(baseUrl.length() - 3, baseUrl.length());
        }

        return domain;
    }

    public void setToken(String token) {
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().putString(TOKEN, token).apply();
        } else {
            mSharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            mSharedPreferences.edit().putString(TOKEN, token).apply();
        }
    }

    public String getToken() {
        String token = "";
        if (mSharedPreferences != null) {
            // Returns null rather than an empty string when no token was ever saved, so callers
            // must check for null.
            token = mSharedPreferences.getString(TOKEN, null);
        } else {
            mSharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            token = mSharedPreferences.getString(TOKEN, null);
        }

        return token;
    }

    public void setLocale(String lang) {
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().putString(LOCALE, lang).apply();
        } else {
            mSharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            mSharedPreferences.edit().putString(LOCALE, lang).apply();
        }
    }

    public String getLocale() {
        String locale = "";
        if (mSharedPreferences != null) {
            // Likewise returns null when no locale has been saved.
            locale = mSharedPreferences.getString(LOCALE, null);
        } else {
            mSharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            locale = mSharedPreferences.getString(LOCALE, null);
        }

        return locale;
    }

    /**
     * Passing a null Boolean throws NullPointerException when it is unboxed for putBoolean; the
     * same holds for the other Boolean setters.
     */
    public void setSettingsNewCommissions(Boolean newCommissions) {
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().putBoolean(SETTINGS_NEW_COMMISSIONS, newCommissions).apply();
        } else {
            mSharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            mSharedPreferences.edit().putBoolean(SETTINGS_NEW_COMMISSIONS, newCommissions).apply();
        }
    }

    public Boolean getSettingsNewCommissions() {
        Boolean newCommissions = true;
        if (mSharedPreferences != null) {
            // Defaults to true, as do the approval, payment-request and completed-payment
            // switches, so these stay on until false is stored.
            newCommissions = mSharedPreferences.getBoolean(SETTINGS_NEW_COMMISSIONS,true);
        } else {
            mSharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            newCommissions = mSharedPreferences.getBoolean(SETTINGS_NEW_COMMISSIONS,true);
        }

        return newCommissions;
    }
    public void setSettingsCommissionsApproval(Boolean commissionsApproval) {
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().putBoolean(SETTINGS_COMMISSION_APPROVAL, commissionsApproval).apply();
        } else {
            mSharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            mSharedPreferences.edit().putBoolean(SETTINGS_COMMISSION_APPROVAL, commissionsApproval).apply();
        }
    }

    public Boolean getSettingsCommissionsApproval() {
        Boolean commissionApproval = true;
        if (mSharedPreferences != null) {
            commissionApproval = mSharedPreferences.getBoolean(SETTINGS_COMMISSION_APPROVAL,true);
        } else {
            mSharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            commissionApproval = mSharedPreferences.getBoolean(SETTINGS_COMMISSION_APPROVAL,true);
        }

        return commissionApproval;
    }
    public void setSettingsPaymentRequest(Boolean paymentRequest) {
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().putBoolean(SETTINGS_PAYMENT_REQUEST, paymentRequest).apply();
        } else {
            mSharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            mSharedPreferences.edit().putBoolean(SETTINGS_PAYMENT_REQUEST, paymentRequest).apply();
        }
    }

    public Boolean getSettingsPaymentRequest() {
        Boolean paymentRequest = true;
        if (mSharedPreferences != null) {
            paymentRequest = mSharedPreferences.getBoolean(SETTINGS_PAYMENT_REQUEST,true);
        } else {
            mSharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            paymentRequest = mSharedPreferences.getBoolean(SETTINGS_PAYMENT_REQUEST,true);
        }

        return paymentRequest;
    }
    public void setSettingsCompletedPayment(Boolean completedPayment) {
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().putBoolean(SETTINGS_COMPLETED_PAYMENT, completedPayment).apply();
        } else {
            mSharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            mSharedPreferences.edit().putBoolean(SETTINGS_COMPLETED_PAYMENT, completedPayment).apply();
        }
    }

    public Boolean getSettingsCompletedPayment() {
        Boolean completedPayment = true;
        if (mSharedPreferences != null) {
            completedPayment = mSharedPreferences.getBoolean(SETTINGS_COMPLETED_PAYMENT,true);
        } else {
            mSharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            completedPayment = mSharedPreferences.getBoolean(SETTINGS_COMPLETED_PAYMENT,true);
        }

        return completedPayment;
    }
    public void setSettingsOffers(Boolean offers) {
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().putBoolean(SETTINGS_OFFERS, offers).apply();
        } else {
            mSharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            mSharedPreferences.edit().putBoolean(SETTINGS_OFFERS, offers).apply();
        }
    }

    public Boolean getSettingsOffers() {
        // Unlike the other four switches, offers defaults to false when it was never saved.
        Boolean offers = false;
        if (mSharedPreferences != null) {
            offers = mSharedPreferences.getBoolean(SETTINGS_OFFERS,false);
        } else {
            mSharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            offers = mSharedPreferences.getBoolean(SETTINGS_OFFERS,false);
        }

        return offers;
    }
    /**
     * Property for storing the GCM registration id.
     */
    public static final String PROPERTY_REG_ID = "gcm_registration_id";

    /**
     * Property for storing the app version.
     */
    public static final String PROPERTY_APP_VERSION = "gcm_appVersion";

    /**
     * Stores only the id; the matching app version is saved separately through
     * setRegisteredVersion.
     */
    public void setRegistrationId(String regId) {
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().putString(PROPERTY_REG_ID, regId).apply();
        } else {
            mSharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            mSharedPreferences.edit().putString(PROPERTY_REG_ID, regId).apply();
        }
    }

    public int getRegisteredVersion() {
        // Returns Integer.MIN_VALUE when nothing was stored; Android version codes are positive,
        // so this never equals a value from getAppVersion.
        int registeredVersion = Integer.MIN_VALUE;
        if (mSharedPreferences != null) {
            registeredVersion = mSharedPreferences.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        } else {
            mSharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            registeredVersion = mSharedPreferences.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        }

        return registeredVersion;
    }

    public void setRegisteredVersion(int appVers) {
        if (mSharedPreferences != null) {
            mSharedPreferences.edit().putInt(PROPERTY_APP_VERSION, appVers).apply();
        } else {
            mSharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            mSharedPreferences.edit().putInt(PROPERTY_APP_VERSION, appVers).apply();
        }
    }

    public String getRegistrationId() {
        String token = "";
        if (mSharedPreferences != null) {
            // Unlike getToken, a missing registration id comes back as an empty string rather than
            // null.
            token = mSharedPreferences.getString(PROPERTY_REG_ID, "");
        } else {
            mSharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            token = mSharedPreferences.getString(PROPERTY_REG_ID, "");
        }

        return token;
    }

    public static final String sender_id = "YOUR_GCM_SENDER_ID";

    /**
     * Reads only the package named by the given context, so an activity and this application
     * return the same value.
     */
    public int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // Reads the versionCode of that package; flags 0 asks for no extra package data.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException is rethrown unchecked, so callers need no try block, but a
            // failure here propagates as a crash.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
