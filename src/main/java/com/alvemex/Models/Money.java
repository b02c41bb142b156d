package com.alvemex.Models;

import java.io.Serializable;

public class Money implements Serializable
{

    // Stores the value as float
    Float value;

    public Money(String rawValue)
    {
        // Throws NumberFormatException for non-numeric text.
        this.value = Float.parseFloat(rawValue);
    }

    // Whole values are shown without decimals
    @Override
    public String toString()
    {
        // 12.0 prints as "12" and 12.5 prints as "12.5".
        if (Math.round(this.value) == this.value) {
            return Math.round(this.value) + "";
        } else {
            return value.toString();
        }
    }

}
