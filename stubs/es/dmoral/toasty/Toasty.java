// Stand-in for the Toasty toast library, which no registry serves: success/error/info return a real Toast made by
// Toast.makeText with the given text and duration (plain toasts, without the library's coloured view and icon, so
// the withIcon flag changes nothing); Toasty.Config keeps the success colour set by the app.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {

    private static int successColor;

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    /**
     * Settings for the toasts: getInstance() starts from the current ones, apply() makes them current.
     */
    public static class Config {

        private int successColor = Toasty.successColor;

        public static Config getInstance() {
            return new Config();
        }

        public Config setSuccessColor(int successColor) {
            this.successColor = successColor;
            return this;
        }

        public void apply() {
            Toasty.successColor = successColor;
        }
    }
}
