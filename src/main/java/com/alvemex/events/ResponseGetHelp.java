/*
 * Holds the FAQ and terms texts, both null at first; errorCode starts at -1.
 */
package com.alvemex.events;

public class ResponseGetHelp
{
	public int errorCode;
	public String faqText;
	public String termsText;
	
	public ResponseGetHelp()
	{
		this.errorCode = -1;
		this.faqText = null;
		this.termsText = null;
	}
}
