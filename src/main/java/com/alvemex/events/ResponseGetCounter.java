/*
 * Holds three counter strings and an error message, all null at first, with success set to a boxed
 * false.
 */
package com.alvemex.events;

public class ResponseGetCounter
{
	public Boolean success;
	public String error_message;
	public String first;
	public String second;
	public String third;
	
	public ResponseGetCounter()
	{
		this.success = false;
		this.error_message = null;
		this.first = null;
		this.second = null;
		this.third = null;
	}
}
