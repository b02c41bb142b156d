/*
 * Holds a conversation's messages and title; errorCode starts at -1, messages starts empty, and
 * title stays null until assigned.
 */
package com.alvemex.events;

import com.alvemex.struct.Message;

import java.util.ArrayList;

public class ResponseGetConversation
{
	public String title;
	public int errorCode;
	public ArrayList<Message> messages;
	
	public ResponseGetConversation()
	{
		this.errorCode = -1;
		this.messages = new ArrayList<Message>();
	}
}
