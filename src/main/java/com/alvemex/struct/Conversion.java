/*
 * Plain value holder for one conversion record; the constructor sets every field, keeping
 * commission, date and hour as strings.
 */
package com.alvemex.struct;

public class Conversion {

	public String conversionId = null;
	public String advertiser = null;
	public String commission  = null;
	public String date = null;
	public String hour = null;
	public int statusCode;
	
	public Conversion(String conversionId, String advertiser, String commission, String date, String hour, int statusCode){
		
		super();
		
		this.conversionId = conversionId;
		this.advertiser = advertiser;
		this.commission = commission;
		this.date = date;
		this.hour = hour;
		this.statusCode = statusCode;
	}		
}
