/*
 * Carries only an error code for a message reply, starting at -1.
 */
package com.alvemex.events;

public class ResponseMessageReply
{
	public int errorCode;
	
	public ResponseMessageReply()
	{
		this.errorCode = -1;
	}
}
