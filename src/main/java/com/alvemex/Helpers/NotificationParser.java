/*
 * Turns push-notification extras into a JSON string that holds the action plus only the fields
 * that action uses. Commission actions carry an order number, message actions an advertiser id and
 * a message id, and custom messages a URL.
 */
package com.alvemex.Helpers;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationParser {

    public static final String ACTION = "action";

    public static final String TYPE_COMMISSIONS_NEW = "commission_new";
    public static final String COMMISSION_ORDER_NUMBER = "orderNumber";

    public static final String TYPE_COMMISSIONS_APPROVED = "commission_approved";

    public static final String TYPE_MESSAGES = "message_new";
    public static final String MESSAGE_CREATED_BY = "advertiserId";
    public static final String MESSAGE_MESSAGE_ID = "messageId";

    public static final String TYPE_CUSTOM = "custom_message";
    public static final String OPEN_APP_URL = "openUrl";

    /**
     * Returns null for null extras or a missing action, and an unknown action gives JSON with only
     * the action. JSONObject.put with a null value drops the key, so extras absent from the bundle
     * are left out.
     */
    public static String parse(Bundle extras) throws JSONException {
        if (extras == null)
            return null;

        JSONObject data = new JSONObject();

        String action;
        action = extras.getString(NotificationParser.ACTION);
        data.put(NotificationParser.ACTION, action);

        if (action == null)
            return null;

        switch (action) {
            // New and approved commissions share one payload shape.
            case TYPE_COMMISSIONS_NEW:
            case TYPE_COMMISSIONS_APPROVED:
                data.put(COMMISSION_ORDER_NUMBER, extras.getString(COMMISSION_ORDER_NUMBER));
                break;
            case TYPE_MESSAGES:
                data.put(MESSAGE_CREATED_BY, extras.getString(MESSAGE_CREATED_BY));
                data.put(MESSAGE_MESSAGE_ID, extras.getString(MESSAGE_MESSAGE_ID));
                break;
            case TYPE_CUSTOM:
                data.put(OPEN_APP_URL, extras.getString(OPEN_APP_URL));
                break;
        }

        return data.toString();
    }
}
