/*
 * Tracks countries by moving them one at a time from the application's country list into a
 * separate valid list.
 */
package com.alvemex.struct;

import com.alvemex.AlvemexApplication;

import java.util.ArrayList;

public class LoginCounter {

	public ArrayList<Country> mCountries = null; 
	public ArrayList<Country> mValidCountries = null;
	
	public LoginCounter() {
		super();
		
        AlvemexApplication apl= AlvemexApplication.getInstance();
        mCountries = apl.getCountries();   
        
        mValidCountries = new ArrayList<Country>();
	}
	
	/**
	 * Throws IndexOutOfBoundsException if mCountries is empty.
	 */
	public void moveFirstToValid() {
		
		mValidCountries.add(mCountries.get(0));
		mCountries.remove(0);
	}
	
	
}
