/*
 * Plain value holder for one conversation summary, filled entirely by its constructor.
 */
package com.alvemex.struct;

public class Conversation {

	public String convId;
	public String convUserId; 
	public String fromName;
	/**
	 * Stored exactly as given, with no range check.
	 */
	public int msgNr;
	public String subject;
	public String convDate;
	public String convHour;
	/**
	 * This is a boxed Boolean, so it can hold null as well as true or false, and code that unboxes
	 * it must allow for null.
	 */
	public Boolean unreadStatus;
	
	public Conversation(String convId, String convUserId, String fromName, int msgNr, 
			String subject, String convDate, String convHour, Boolean unreadStatus){
	
		super();
		
		this.convId = convId;
		this.convUserId = convUserId;		
		this.fromName = fromName;
		this.msgNr = msgNr;
		this.subject = subject;
		this.convDate = convDate;
		this.convHour = convHour;
		this.unreadStatus = unreadStatus;		
	}
}
