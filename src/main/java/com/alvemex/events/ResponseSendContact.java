/*
 * Carries only an error code, which a new instance sets to -1.
 */
package com.alvemex.events;

public class ResponseSendContact
{
	public int errorCode;
	
	public ResponseSendContact()
	{
		this.errorCode = -1;
	}
}
