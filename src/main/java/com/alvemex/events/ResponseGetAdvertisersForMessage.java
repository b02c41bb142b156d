/*
 * Holds advertisers as string pairs; errorCode starts at -1 and the list starts empty, not null.
 */
package com.alvemex.events;

import com.alvemex.struct.StringStringPair;

import java.util.ArrayList;

public class ResponseGetAdvertisersForMessage
{
	public int errorCode;
	public ArrayList<StringStringPair> advertisers;
	
	public ResponseGetAdvertisersForMessage()
	{
		this.errorCode = -1;
		this.advertisers = new ArrayList<StringStringPair>();
	}
}
