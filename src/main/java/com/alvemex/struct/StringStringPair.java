/*
 * Mutable pair of a key string and a value string, set by the constructor.
 */
package com.alvemex.struct;

public class StringStringPair {
	
	public String key;
	public String value;

	public StringStringPair(String aKey, String aValue) {
		super();
		
		this.key = aKey;
		this.value = aValue;
	}	

}
