/*
 * Holds a login token and uid, both null at first, with errorCode -1.
 */
package com.alvemex.events;

public class ResponseLogin
{
	public int errorCode;
	public String token;
	public String uid;
	
	public ResponseLogin()
	{
		this.uid = null;
		this.token = null;
		this.errorCode = -1;
	}
}
