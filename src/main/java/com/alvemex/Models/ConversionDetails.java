/*
 * Serializable holder of a conversion's recurring time, referrer URL, hash and link, filled by the
 * constructor and read through getters.
 */
package com.alvemex.Models;

import java.io.Serializable;

public class ConversionDetails implements Serializable
{

    /**
     * The fields are public, so code can also change them directly.
     */
    public Integer recurringTime;
    public String referrerUrl;
    public String hash;
    public String psLink;

    public ConversionDetails(Integer recurringTime, String referrerUrl, String hash, String psLink)
    {
        this.recurringTime = recurringTime;
        this.referrerUrl = referrerUrl;
        this.hash = hash;
        this.psLink = psLink;
    }

    public Integer getRecurringTime()
    {
        return this.recurringTime;
    }

    public String getReferrerUrl()
    {
        return this.referrerUrl;
    }

    public String getHash()
    {
        return this.hash;
    }

    public String getPsLink()
    {
        return this.psLink;
    }

}
