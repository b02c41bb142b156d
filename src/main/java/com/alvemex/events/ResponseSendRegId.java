/*
 * Carries only an error code; construction sets it to -1.
 */
package com.alvemex.events;

public class ResponseSendRegId
{
	public int errorCode;
	
	public ResponseSendRegId()
	{
		
		this.errorCode = -1;
		
	}
}
