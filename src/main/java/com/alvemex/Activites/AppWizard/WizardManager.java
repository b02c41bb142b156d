package com.alvemex.Activites.AppWizard;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.alvemex.AppManager;

/**
 * Store and get the Wizard process status
 *
 */
public class WizardManager extends Application {
    SharedPreferences sharedPreferences;

    /**
     * Uses the same preference file as AppManager, so both read the same "isFinished" flag.
     */
    public WizardManager(Context context) {
        sharedPreferences = context.getSharedPreferences(AppManager.APP_PREFERENCES_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Change the wizard status from not already show to already shown.
     *
     * @param status
     */
    public void setFinished(boolean status) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isFinished", status);
        // commit() writes synchronously, so the flag is stored before the next screen starts.
        editor.commit();
    }

    /**
     * Check if wizard app was shown
     *
     * @return bool
     */
    public boolean isWizardFinished() {
        // Defaults to false, so the wizard shows until setFinished(true) has been saved.
        return sharedPreferences.getBoolean("isFinished", false);
    }
}
