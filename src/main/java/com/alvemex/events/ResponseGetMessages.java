/*
 * Holds one page of conversations; a new instance has errorCode -1, page 0, no next page and an
 * empty list.
 */
package com.alvemex.events;

import com.alvemex.struct.Conversation;

import java.util.ArrayList;

public class ResponseGetMessages
{
	public int errorCode;
	public int page;
	public boolean existsNextPage;
	public ArrayList<Conversation> messages;
	
	public ResponseGetMessages()
	{
		this.errorCode = -1;
		this.page = 0;
		this.existsNextPage = false;
		this.messages = new ArrayList<Conversation>();
	}
}
