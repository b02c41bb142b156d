/*
 * Holds current and pending earnings as strings, null at first; errorCode starts at -1.
 */
package com.alvemex.events;

public class ResponseUserEarnings
{
	public int errorCode;
	public String current;
	public String pending;
	
	public ResponseUserEarnings()
	{
		this.errorCode = -1;
		this.current = null;
		this.pending = null;
	}
}
