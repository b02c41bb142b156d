package com.alvemex.Models;

import java.io.Serializable;

/**
 * One message of a conversation. Serializable, since the Conversation holding it is passed as an
 * Intent extra.
 */
public class Message implements Serializable
{

    private String body;
    private String date;
    private String name;
    private Boolean currentUser;
    private String avatar;

    public Message(String body, String date, String name, Boolean currentUser, String avatar)
    {
        this.body = body;
        this.date = date;
        this.name = name;
        this.currentUser = currentUser;
        this.avatar = avatar;
    }

    public String getMessage()
    {
        return this.body;
    }

    public String getLogo()
    {
        return this.avatar;
    }

    public Boolean isCurrentUser()
    {
        return this.currentUser;
    }

}
