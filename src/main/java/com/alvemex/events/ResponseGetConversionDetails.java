/*
 * Holds conversion details as string pairs; errorCode starts at -1 and the info list starts empty.
 */
package com.alvemex.events;

import com.alvemex.struct.StringStringPair;

import java.util.ArrayList;

public class ResponseGetConversionDetails
{
	public int errorCode;
	public ArrayList<StringStringPair> info;
	
	public ResponseGetConversionDetails()
	{
		this.errorCode = -1;
		this.info = new ArrayList<StringStringPair>();
	}
}
