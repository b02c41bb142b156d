/*
 * Plain holder for one country's settings: text fields plus two int ids for a flag and a currency.
 */
package com.alvemex.struct;

public class Country {
	
	public String name  = null;
	public String language  = null;
	public String locale  = null;
	public String baseUrl  = null;
	public int flagResId;
	public int currencyResId;
	/**
	 * The constructor does not set this, so it stays null until assigned directly.
	 */
	public String token = null; 
	
	public Country(String name, String language, String locale, String baseUrl, int drawableFlagId, int currencyId) {
		
		super();
		
		this.name = name;
		this.language = language;
		this.locale = locale;
		this.baseUrl = baseUrl;
		this.flagResId = drawableFlagId;
		this.currencyResId = currencyId;
		
	}
	
}
