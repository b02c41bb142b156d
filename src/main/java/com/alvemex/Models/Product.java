/*
 * Serializable product model with two constructors: the full one fills the product fields, while
 * the ConversionDetails one sets only details and leaves every other field null. The commission
 * and amount getters format their Money values with the currency from the User singleton. The
 * percentage getter rounds to a whole number and adds a percent sign.
 */
package com.alvemex.Models;

import java.io.Serializable;

public class Product implements Serializable
{
    private Integer productId;
    private Integer advertiserId;
    private String name;
    private Money commissionValue;
    private Money amountValue;
    private String status;
    private String imageUrl;
    private Integer quantity;
    private Float commissionPercentage;

    private ConversionDetails details;

    public Product(Integer productId, Integer advertiserId, String name, Money commissionValue, Money amountValue, String status, String imageUrl, Integer quantity, Float commissionPercentage)
    {
        this.productId = productId;
        this.advertiserId = advertiserId;
        this.commissionValue = commissionValue;
        this.amountValue = amountValue;
        this.status = status;
        this.name = name;
        this.imageUrl = imageUrl;
        this.quantity = quantity;
        this.commissionPercentage = commissionPercentage;
    }

    /**
     * Objects made here have null product fields, so the formatting getters should not be used on
     * them.
     */
    public Product(ConversionDetails details)
    {
        this.details = details;
    }

    public ConversionDetails getDetails()
    {
        return this.details;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Integer getProductId() {

        return productId;
    }

    public void setProductId(Integer productId)
    {
        this.productId = productId;
    }

    public Integer getAdvertiserId()
    {
        return advertiserId;
    }

    public void setAdvertiserId(Integer advertiserId)
    {
        this.advertiserId = advertiserId;
    }

    public String getCommissionValue()
    {
        // Concatenation uses Money.toString, so a value of 12.0 gives "12 Lei" and 12.5 gives
        // "12.5 Lei".
        return commissionValue + " " + User.getInstance().getCurrency();
    }

    public void setCommissionValue(Money commissionValue)
    {
        this.commissionValue = commissionValue;
    }

    public String getCommissionPercentage()
    {
        // Math.round unboxes the Float, so 12.5 becomes "13%" and 12.4 becomes "12%"; a null
        // percentage throws.
        return Math.round(this.commissionPercentage) + "%";
    }

    public String getAmountValue()
    {
        // Same format as the commission value, using amountValue.
        return amountValue + " " + User.getInstance().getCurrency();
    }

    public void setAmountValue(Money amountValue)
    {
        this.amountValue = amountValue;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public Integer getQuantity() { return this.quantity; }
}
