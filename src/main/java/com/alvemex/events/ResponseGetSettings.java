/*
 * Holds five boxed settings flags and an error code. The first four flags default to true, offers
 * defaults to false, and errorCode starts at -1.
 */
package com.alvemex.events;

public class ResponseGetSettings
{
	public int errorCode;
	public Boolean newCommissions;
	public Boolean commissionApproval;
	public Boolean paymentRequest;
	public Boolean completedPayment;
	public Boolean offers;
	
	public ResponseGetSettings()
	{
		this.errorCode = -1;
		this.newCommissions = true;
		this.commissionApproval = true;
		this.paymentRequest = true;
		this.completedPayment = true;
		this.offers = false;
	}
}
