/*
 * Serializable conversation model built from raw values. The date string is wrapped in a Date
 * helper, and the integer unread flag becomes a Boolean. The advertiser id and name are stored as
 * the conversation's user. messages starts unset and must be supplied through setMessages before
 * addMessage is called.
 */
package com.alvemex.Models;

import com.alvemex.Helpers.Date;

import java.io.Serializable;
import java.util.List;

public class Conversation implements Serializable
{

    private Integer id;
    private String title;
    /**
     * Null until setMessages stores the caller's list; it is not created in the constructor.
     */
    private List<Message> messages;

    public Date date;

    private Boolean isUnread;
    /**
     * Kept as the raw Integer, unlike the unread flag, which is converted.
     */
    private Integer isFavorite;

    private String advertiserLogo;

    private Integer conversationUserId;
    private String conversationUserName;

    public Conversation(Integer id, String date, String title, Integer isUnread, Integer isFavorite,
                        String advertiserLogo, Integer advertiserId, String advertiserName)
    {

        this.id = id;
        this.title = title;

        this.isFavorite = isFavorite;

        this.date = new Date(date);

        this.advertiserLogo = advertiserLogo;

        this.conversationUserId = advertiserId;
        this.conversationUserName = advertiserName;

        // Comparing with 1 unboxes the Integer, so a null argument throws; 1 gives true, and any
        // other value such as 0 or 2 gives false.
        this.isUnread = isUnread == 1;
    }

    /**
     * Changes only this object's flag.
     */
    public void markAsRead()
    {
        this.isUnread = false;
    }

    public Integer getIsFavorite()
    {
        return this.isFavorite;
    }

    public void setIsFavorite(Integer isFavorite) { this.isFavorite = isFavorite; }

    public Boolean isUnread()
    {
        return isUnread;
    }

    public Integer getConversationUserId() {
        return conversationUserId;
    }

    public void setConversationUserId(Integer conversationUserId) {
        this.conversationUserId = conversationUserId;
    }

    public String getAdvertiserLogo() {
        return advertiserLogo;
    }

    public void setAdvertiserLogo(String advertiserLogo) {
        this.advertiserLogo = advertiserLogo;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    public String getConversationUserName() {
        return conversationUserName;
    }

    public void setConversationUserName(String conversationUserName) {
        this.conversationUserName = conversationUserName;
    }

    public void addMessage(Message message)
    {
        // Appends to the list given to setMessages, so the caller holding that list sees the new
        // message; before setMessages this throws NullPointerException.
        this.messages.add(message);
    }

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }


}
