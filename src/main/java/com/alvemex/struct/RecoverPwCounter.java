/*
 * Holds the application's country list and a response count that the constructor resets to zero.
 */
package com.alvemex.struct;

import com.alvemex.AlvemexApplication;

import java.util.ArrayList;

public class RecoverPwCounter {

	public int validResponses = -99;
	public ArrayList<Country> mCountries = null; 
	
	public RecoverPwCounter() {
		super();
		
        AlvemexApplication apl= AlvemexApplication.getInstance();
        mCountries = apl.getCountries();   
        validResponses = 0;
	}
}
