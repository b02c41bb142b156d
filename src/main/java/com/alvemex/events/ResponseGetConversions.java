/*
 * Holds one page of conversions in a field named commissions; a new instance has errorCode -1,
 * page 0 and no next page.
 */
package com.alvemex.events;

import com.alvemex.struct.Conversion;

import java.util.ArrayList;

public class ResponseGetConversions
{
	public int errorCode;
	public int page;
	public boolean existsNextPage;
	public ArrayList<Conversion> commissions;
	
	public ResponseGetConversions()
	{
		this.errorCode = -1;
		this.page = 0;
		this.existsNextPage = false;
		this.commissions = new ArrayList<Conversion>();
	}
}
