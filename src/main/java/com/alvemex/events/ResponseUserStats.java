/*
 * Holds clicks, commisions and conversion_sum as strings, all null at first, with errorCode
 * starting at -1.
 */
package com.alvemex.events;

public class ResponseUserStats
{
	public int errorCode;
	public String clicks;
	public String commisions;
	public String conversion_sum;
	
	public ResponseUserStats()
	{
		this.errorCode = -1;
		this.clicks = null;
		this.commisions = null;
		this.conversion_sum = null;
	}
}
