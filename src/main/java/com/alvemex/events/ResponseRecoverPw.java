/*
 * Carries only an error code, set to -1 on construction.
 */
package com.alvemex.events;

public class ResponseRecoverPw
{
	public int errorCode;
	
	public ResponseRecoverPw()
	{
		this.errorCode = -1;
	}
}
