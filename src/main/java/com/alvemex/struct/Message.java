/*
 * Plain holder for one message, filled by its constructor.
 */
package com.alvemex.struct;

public class Message {
	
	public String logo;
	public String name;
	public String msgDate;
	public String msgHour;
	public String body;
	public Boolean isAdvertiser;
	
	public Message(String logo, String name, String msgDate, String msgHour, String body, Boolean isAdvertiser){
		
		super();
		this.logo  = logo;
		this.name = name;
		this.msgDate = msgDate;
		this.msgHour = msgHour;
		
		// The body is wrapped in a div element, so a null body becomes the text "<div>null</div>".
		this.body = "<div>" + body + "</div>";
				
		this.isAdvertiser = isAdvertiser;
	}
	
		
}
