/*
 * Holds an advertiser's name, URL and logo as set at construction; only the name and logo are read
 * back.
 */
package com.alvemex.Models;

public class Advertiser
{

    private String name;
    private String url;
    private String logo;

    public Advertiser(String name, String url, String logo)
    {
        this.name = name;
        this.url = url;
        this.logo = logo;
    }

    public String getName()
    {
        return this.name;
    }

    public String getLogo()
    {
        return this.logo;
    }

}
