/*
 * Keeps one order's status, number, advertiser, commission, click and order dates and tracking
 * details. The two date strings are parsed into Date objects once, in the constructor, and the
 * date getters format them back for display. Products start empty and are filled through
 * addProduct or emptied with clearProducts. getInformation bundles the remaining tracking fields
 * into a ConversionDetails.
 */
package com.alvemex.Models;

import com.alvemex.Helpers.Date;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One conversion (order). Serializable, since it is passed to ConversionActivity as an Intent
 * extra; every field must stay Serializable too.
 */
public class Conversion implements Serializable
{

    private String status;
    private String number;
    private String advertiserName;
    private Integer advertiserId;
    private Money totalCommission;

    /**
     * Public, unlike the other fields, so other classes can read the parsed order date directly.
     */
    public Date orderDate;
    private Date clickDate;

    private String refererPage;
    private String psLink;
    private String hash;
    private Integer recurringTime;

    private List<Product> products;

    public Conversion(String status, String number, String date, String advertiserName, Integer advertiserId,
                      Money totalCommission, String clickDate, String refererPage, String psLink, String hash,
                      Integer recurringTime)
    {
        this.status = status;
        this.number = number;
        this.advertiserName = advertiserName;
        this.advertiserId = advertiserId;
        this.totalCommission = totalCommission;

        // Both date strings are parsed here, so the getters below only format the stored Date
        // objects.
        this.orderDate = new Date(date);
        this.clickDate = new Date(clickDate);

        this.refererPage = refererPage;
        this.psLink = psLink;
        this.hash = hash;
        this.recurringTime = recurringTime;

        // Always starts empty; products come later through addProduct.
        this.products = new ArrayList<>();
    }

    public String getNumber()
    {
        return this.number;
    }

    public String getStatus()
    {
        return this.status;
    }

    public String getAdvertiserName()
    {
        return this.advertiserName;
    }

    public Integer getAdvertiserId()
    {
        return this.advertiserId;
    }

    public String getCommissions()
    {
        // Same form as Product's amounts, e.g. a commission of 12.0 gives "12 Lei".
        return totalCommission + " " + User.getInstance().getCurrency();
    }

    public String getClickDate()
    {
        // Date and time joined by a single space, e.g. a readable date D and time T give "D T".
        return clickDate.getReadableDate() + " " + clickDate.getReadableTime();
    }

    public String getOrderDate()
    {
        // Same date, space, time form as getClickDate, so both dates read alike on screen.
        return orderDate.getReadableDate() + " " + orderDate.getReadableTime();
    }

    /**
     * Returns the list itself, so ProductsAdapter.setInformation appends its details entry to it.
     */
    public List<Product> getProducts()
    {
        return this.products;
    }

    public void addProduct(Product product)
    {
        this.products.add(product);
    }

    public void clearProducts()
    {
        this.products.clear();
    }

    public ConversionDetails getInformation()
    {
        // A new ConversionDetails on each call, built from the recurring time, referrer page, hash
        // and link in that order.
        return new ConversionDetails(recurringTime, refererPage, hash, psLink);
    }

}
