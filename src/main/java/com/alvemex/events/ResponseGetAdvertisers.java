/*
 * Holds one page of advertisers; a new instance has errorCode -1, page 0, no next page and an
 * empty list.
 */
package com.alvemex.events;

import com.alvemex.struct.Advertiser;

import java.util.ArrayList;

public class ResponseGetAdvertisers
{
	public int errorCode;
	public int page;
	public boolean existsNextPage;
	public ArrayList<Advertiser> advertisers;
	
	public ResponseGetAdvertisers()
	{
		this.errorCode = -1;
		this.page = 0;
		this.existsNextPage = false;
		this.advertisers = new ArrayList<Advertiser>();
	}
}
