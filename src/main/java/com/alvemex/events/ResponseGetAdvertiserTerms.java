/*
 * Result holder for advertiser terms; errorCode starts at -1 and the paragraph list starts empty.
 */
package com.alvemex.events;

import java.util.ArrayList;

public class ResponseGetAdvertiserTerms
{
	public int errorCode;
	public ArrayList<String> termsParagraphs;
	
	public ResponseGetAdvertiserTerms()
	{
		this.errorCode = -1;
		this.termsParagraphs = new ArrayList<String>();
	}
}
