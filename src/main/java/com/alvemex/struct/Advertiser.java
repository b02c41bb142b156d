/*
 * Plain holder for one advertiser's text fields; the constructor fills five of them, while orders
 * and lead stay null until assigned directly.
 */
package com.alvemex.struct;

public class Advertiser {

	public String id = null;
	public String name = null;
	public String logo = null;
	public String orders = null;
	public String category = null;
	public String period = null;
	public String lead = null;

	public Advertiser(String id, String name, String category, String period, String logo) {
		
		super();
		
		this.id = id;
		this.name = name;	
		
		this.category = category;
		this.period = period;
		
		this.logo = logo;		
	}	
}
