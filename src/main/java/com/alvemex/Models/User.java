/*
 * Process-wide user state. getInstance creates one User on the first call, and every later call
 * returns that same object. Its setters hold balances, profile fields and notification options
 * that other models read, such as the currency Product appends. Notification options sit in a map
 * from option name to integer value.
 */
package com.alvemex.Models;

import android.app.Application;

import com.alvemex.Helpers.Date;

import java.util.HashMap;
import java.util.Map;

public class User extends Application
{
    private static User mInstance;
    private static final String TAG = "User";

    private Money active_amount;
    private Money pending_amount;

    private Map<String, Integer> notificationOptions = new HashMap<>();

    // Properties of specific user
    private String name;
    private String email;
    private String avatar;
    private Date created_at;
    private String currency;

    /**
     * Synchronized so two threads making the first call cannot create two instances.
     */
    public static synchronized User getInstance()
    {
        if (null == mInstance)
            mInstance = new User();
        return mInstance;
    }

    public void setCurrency(String currency) { this.currency = currency; }

    public String getAvatar()
    {
        return this.avatar;
    }

    public void setAvatar(String avatar)
    {
        this.avatar = avatar;
    }

    public Money getPendingAmount()
    {
        return this.pending_amount;
    }

    public void setPendingAmount(Money pending_amount)
    {
        this.pending_amount = pending_amount;
    }

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getEmail()
    {
        return this.email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public Date getCreatedAt()
    {
        return this.created_at;
    }

    public void setCreatedAt(String created_at)
    {
        // Takes the raw string and wraps it in the Date helper.
        this.created_at = new Date(created_at);
    }

    public Map<String, Integer> getNotificationOptions()
    {
        return this.notificationOptions;
    }

    public void setNotificationOptions(Map<String, Integer> options)
    {
        // Stores the caller's map itself, so later setNotification calls write into that map.
        this.notificationOptions = options;
    }

    public Integer getNotification(String notification)
    {
        // Returns null for an option that was never set.
        return this.notificationOptions.get(notification);
    }

    public void setNotification(String option, Integer value)
    {
        this.notificationOptions.put(option, value);
    }

    public void setActiveAmount(Money active_amount)
    {
        this.active_amount = active_amount;
    }

    public Money getActiveAmount()
    {
        return this.active_amount;
    }

    /**
     * Returns the fixed string "Lei", whatever setCurrency stored.
     */
    public String getCurrency() { return "Lei"; }

}
