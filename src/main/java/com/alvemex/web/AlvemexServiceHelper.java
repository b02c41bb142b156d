/*
 * Turns each app-level request into a started-service call. Each method fills an explicit Intent
 * aimed at AlvemexWebService, puts the endpoint path under "method" and the request's fields as
 * String extras, then hands it to startService on the application object. The service appends each
 * path constant to the application's base URL, so every constant is a relative endpoint path.
 * Every request carries "type". All but Login, RecoverPassword and GetCounter also send whatever
 * AlvemexApplication.getToken returns at call time. Login instead sends the device's Wi-Fi MAC
 * address under "token".
 */
package com.alvemex.web;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.alvemex.AlvemexApplication;

/**
 * Each call builds one Intent for AlvemexWebService and returns at once. The reply is never
 * returned here; it reaches Processor.Parse on the service's worker thread. Every extra except
 * "method" is sent as a POST form field, so extra names here must be the server's parameter names.
 */
public class AlvemexServiceHelper {

	/**
	 * Shared instance, created lazily by getInstance; the private constructor leaves that as the
	 * only way to obtain one.
	 */
	public static AlvemexServiceHelper mInstance = null;
	
	/**
	 * Synchronized so two threads making the first call cannot both see null and build separate
	 * instances.
	 */
	public static synchronized AlvemexServiceHelper getInstance()
	{
		if ( mInstance==null )
			mInstance = new AlvemexServiceHelper();
		
		return mInstance;
	}
	
	private AlvemexServiceHelper()
	{
		
	}
	
	/**
	 * Extra key the service reads and strips before posting; its value picks the endpoint, e.g.
	 * METHOD_USER_STATS makes the service post to the base URL followed by mobile/getUserStats.
	 */
	public static final String METHOD = "method";
	public static final String METHOD_LOGIN = "mobile";
	public static final String METHOD_RECOVER_PW = "mobile/password-recovery";
	public static final String METHOD_USER_EARNINGS = "mobile/getUserEarnings";
	public static final String METHOD_USER_STATS = "mobile/getUserStats";
	public static final String METHOD_GET_CONVERSIONS = "mobile/get-user-conversions-new";
	public static final String METHOD_GET_HELP = "mobile/getHelpMenu";
	public static final String METHOD_GET_SETTINGS = "mobile/getSettings";
	public static final String METHOD_SET_SETTINGS = "mobile/setSettings";
	public static final String METHOD_SEND_CONTACT = "mobile/sendContact";
	public static final String METHOD_SEND_REG_ID = "mobile/setPushToken";
	public static final String METHOD_GET_CONV_DETAILS = "mobile/get-conversion-details";
	public static final String METHOD_GET_ADVERTISERS = "mobile/get-catalog-advertisers";
	public static final String METHOD_GET_ADVERTISER_TERMS = "mobile/getAdvertiserTerms";
	public static final String METHOD_GET_MESSAGES = "mobile/getAffiliateInboxConversations";
	public static final String METHOD_GET_COUNTER = "mobile/getCounter";
	public static final String METHOD_GET_CONVERSATION = "mobile/getAffiliateConversation";
	public static final String METHOD_REPLY_MESSAGE = "mobile/replyMessageAffiliateToAdvertiser";
	public static final String METHOD_GET_ADVERTISERS_FOR_MESSAGE = "mobile/getAdvertisersForConversation";
	public static final String METHOD_COMPOSE_MESSAGE = "mobile/sendMessageAffiliateToAdvertiser";
	
	/**
	 * Sent as the "type" form field on every request; defaultDevice is sent only by Login.
	 */
	public static final String defaultType = "Android";
	public static final String defaultDevice = "Galaxy S4";
	
	/**
	 * Sends the credentials with type, device and a device identifier; the session token is not
	 * available yet, so the "token" field is filled from the Wi-Fi MAC address instead.
	 */
	public void Login( String email, String password )
	{
		Intent intent = new Intent();
		intent.setClass( AlvemexApplication.getInstance(), AlvemexWebService.class );
		intent.putExtra( METHOD, METHOD_LOGIN );
		intent.putExtra( "type", defaultType );
		intent.putExtra("email", email );
		intent.putExtra("password", password );
		intent.putExtra( "device", defaultDevice );
		// When getConnectionInfo reports no MAC address, the literal string "null" is sent, so the
		// extra is still a String that the service's getString loop can read.
		WifiManager m_wm = (WifiManager) AlvemexApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String mMacAddr = m_wm.getConnectionInfo().getMacAddress();
		if ( mMacAddr==null )
			mMacAddr = "null";
		intent.putExtra( "token", mMacAddr );
				
		AlvemexApplication.getInstance().startService( intent );
	}

	/**
	 * Sends only "type", with no session token, so it does not rely on a prior login.
	 */
	public void GetCounter()
	{
		Intent intent = new Intent();
		intent.setClass( AlvemexApplication.getInstance(), AlvemexWebService.class );
		intent.putExtra( METHOD, METHOD_GET_COUNTER );
		intent.putExtra( "type", defaultType );
				
		AlvemexApplication.getInstance().startService( intent );
	}
	
	/**
	 * Needs only the email, so like Login it runs without a session token.
	 */
	public void RecoverPassword( String email )
	{
		Intent intent = new Intent();
		intent.setClass( AlvemexApplication.getInstance(), AlvemexWebService.class );
		intent.putExtra( METHOD, METHOD_RECOVER_PW );
		intent.putExtra( "type", defaultType );
		intent.putExtra("email", email );
				
		AlvemexApplication.getInstance().startService( intent );
	}
	
	public void GetUserEarnings()
	{
		Intent intent = new Intent();
		intent.setClass( AlvemexApplication.getInstance(), AlvemexWebService.class );
		intent.putExtra( METHOD, METHOD_USER_EARNINGS );
		intent.putExtra( "type", defaultType );
		// The token is read when the Intent is built, not when the service runs, so a token stored
		// later does not change this request.
		intent.putExtra( "token", AlvemexApplication.getInstance().getToken() );
				
		AlvemexApplication.getInstance().startService( intent );
	}
	
	public void GetUserStats( int interval )
	{
		Intent intent = new Intent();
		intent.setClass( AlvemexApplication.getInstance(), AlvemexWebService.class );
		intent.putExtra( METHOD, METHOD_USER_STATS );
		intent.putExtra( "type", defaultType );
		intent.putExtra( "token", AlvemexApplication.getInstance().getToken() );
		// Numbers are stored as Strings because the service reads every extra with getString,
		// which returns null for an int extra; interval 7 is posted as the form value "7".
		intent.putExtra( "interval", Integer.toString( interval ) );
				
		AlvemexApplication.getInstance().startService( intent );
	}
	
	public void GetConversions( int page )
	{
		Intent intent = new Intent();
		intent.setClass( AlvemexApplication.getInstance(), AlvemexWebService.class );
		intent.putExtra( METHOD, METHOD_GET_CONVERSIONS );
		intent.putExtra( "type", defaultType );
		intent.putExtra( "token", AlvemexApplication.getInstance().getToken() );
		// Same String conversion as interval; page 2 is posted as "2".
		intent.putExtra( "page", Integer.toString( page ) );
				
		AlvemexApplication.getInstance().startService( intent );
	}
	
	public void GetHelp( )
	{
		Intent intent = new Intent();
		intent.setClass( AlvemexApplication.getInstance(), AlvemexWebService.class );
		intent.putExtra( METHOD, METHOD_GET_HELP );
		intent.putExtra( "type", defaultType );
		intent.putExtra( "token", AlvemexApplication.getInstance().getToken() );
				
		AlvemexApplication.getInstance().startService( intent );
	}
	
	public void SendContact( String subject, String message )
	{
		Intent intent = new Intent();
		intent.setClass( AlvemexApplication.getInstance(), AlvemexWebService.class );
		intent.putExtra( METHOD, METHOD_SEND_CONTACT );
		intent.putExtra( "type", defaultType );
		intent.putExtra( "token", AlvemexApplication.getInstance().getToken() );
		// The message text goes under the server field "msg", not "message", since extra names are
		// posted as they stand.
		intent.putExtra( "msg", message );
		intent.putExtra( "subject", subject );
				
		AlvemexApplication.getInstance().startService( intent );
	}
	
	public void GetSettings( )
	{
		Intent intent = new Intent();
		intent.setClass( AlvemexApplication.getInstance(), AlvemexWebService.class );
		intent.putExtra( METHOD, METHOD_GET_SETTINGS );
		intent.putExtra( "type", defaultType );
		intent.putExtra( "token", AlvemexApplication.getInstance().getToken() );
				
		AlvemexApplication.getInstance().startService( intent );
	}
	public void SetSettings( String key, String value )
	{
		Intent intent = new Intent();
		intent.setClass( AlvemexApplication.getInstance(), AlvemexWebService.class );
		intent.putExtra( METHOD, METHOD_SET_SETTINGS );
		intent.putExtra( "type", defaultType );
		intent.putExtra( "token", AlvemexApplication.getInstance().getToken() );
		// One setting per call: the key and value are posted as given, so changing two settings
		// takes two requests and two replies.
		intent.putExtra( "key", key );
		intent.putExtra( "value", value );
				
		AlvemexApplication.getInstance().startService( intent );
	}
	
	public void SendRegistrationId( String registrationId )
	{
		Intent intent = new Intent();
		intent.setClass( AlvemexApplication.getInstance(), AlvemexWebService.class );
		intent.putExtra( METHOD, METHOD_SEND_REG_ID );
		intent.putExtra( "type", defaultType );
		intent.putExtra( "token", AlvemexApplication.getInstance().getToken() );
		intent.putExtra( "pushToken", registrationId );
		// Unlike Login, the MAC address goes under "deviceId" because "token" already carries the
		// session token here.
		WifiManager m_wm = (WifiManager) AlvemexApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String mMacAddr = m_wm.getConnectionInfo().getMacAddress();
		intent.putExtra( "deviceId", mMacAddr );
				
		AlvemexApplication.getInstance().startService( intent );
	}
	
	public void GetConversionDetails( String conversion_id )
	{
		Intent intent = new Intent();
		intent.setClass( AlvemexApplication.getInstance(), AlvemexWebService.class );
		intent.putExtra( METHOD, METHOD_GET_CONV_DETAILS );
		intent.putExtra( "type", defaultType );
		intent.putExtra( "token", AlvemexApplication.getInstance().getToken() );
		intent.putExtra( "conversion_id", conversion_id );
				
		AlvemexApplication.getInstance().startService( intent );
	}
	
	public void GetAdvertisers( int order, int page )
	{
		Intent intent = new Intent();
		intent.setClass( AlvemexApplication.getInstance(), AlvemexWebService.class );
		intent.putExtra( METHOD, METHOD_GET_ADVERTISERS );
		intent.putExtra( "type", defaultType );
		intent.putExtra( "token", AlvemexApplication.getInstance().getToken() );
		// Both ints are converted to Strings for the same getString reason as in GetUserStats.
		intent.putExtra( "order", Integer.toString( order ) );
		intent.putExtra( "page", Integer.toString( page ) );
				
		AlvemexApplication.getInstance().startService( intent );
	}
	
	public void GetAdvertiserTerms( String advertiser_id )
	{
		Intent intent = new Intent();
		intent.setClass( AlvemexApplication.getInstance(), AlvemexWebService.class );
		intent.putExtra( METHOD, METHOD_GET_ADVERTISER_TERMS );
		intent.putExtra( "type", defaultType );
		intent.putExtra( "token", AlvemexApplication.getInstance().getToken() );
		intent.putExtra( "advertiser_id", advertiser_id );
				
		AlvemexApplication.getInstance().startService( intent );
	}
	
	public void GetMessages( int page )
	{
		Intent intent = new Intent();
		intent.setClass( AlvemexApplication.getInstance(), AlvemexWebService.class );
		intent.putExtra( METHOD, METHOD_GET_MESSAGES );
		intent.putExtra( "type", defaultType );
		intent.putExtra( "token", AlvemexApplication.getInstance().getToken() );
    	// Paging uses the same "page" field name as GetConversions and GetAdvertisers.
    	intent.putExtra( "page", Integer.toString( page ) );
				
		AlvemexApplication.getInstance().startService( intent );
	}
	
	public void GetConversation( String conversationId, String conversationUserId )
	{
		Intent intent = new Intent();
		intent.setClass( AlvemexApplication.getInstance(), AlvemexWebService.class );
		intent.putExtra( METHOD, METHOD_GET_CONVERSATION );
		intent.putExtra( "type", defaultType );
		intent.putExtra( "token", AlvemexApplication.getInstance().getToken() );
    	// Both ids are needed to pick a conversation and are posted unchanged.
    	intent.putExtra( "conversationId", conversationId );
    	intent.putExtra( "conversationUserId", conversationUserId );
				
		AlvemexApplication.getInstance().startService( intent );
	}
	
	public void ReplyMessageToAdvertiser( String conversationId, String advertiserId, String body )
	{
		Intent intent = new Intent();
		intent.setClass( AlvemexApplication.getInstance(), AlvemexWebService.class );
		intent.putExtra( METHOD, METHOD_REPLY_MESSAGE );
		intent.putExtra( "type", defaultType );
		intent.putExtra( "token", AlvemexApplication.getInstance().getToken() );
		intent.putExtra( "conversationId", conversationId );
		// The advertiser id is posted under "conversationUserId", the same field GetConversation
		// uses, not under "advertiserId".
		intent.putExtra( "conversationUserId", advertiserId );
    	intent.putExtra( "body", body );
				
		AlvemexApplication.getInstance().startService( intent );
	}
	
	/**
	 * Only the common fields are sent; the reply is the list of advertisers a new message can go
	 * to.
	 */
	public void GetAdvertisersForMessage()
	{
		Intent intent = new Intent();
		intent.setClass( AlvemexApplication.getInstance(), AlvemexWebService.class );
		intent.putExtra( METHOD, METHOD_GET_ADVERTISERS_FOR_MESSAGE );
		intent.putExtra( "type", defaultType );
		intent.putExtra( "token", AlvemexApplication.getInstance().getToken() );
    	
				
		AlvemexApplication.getInstance().startService( intent );
	}
	
	public void SendMessageToAdvertiser( String advertiserId, String subject, String body )
	{
		Intent intent = new Intent();
		intent.setClass( AlvemexApplication.getInstance(), AlvemexWebService.class );
		intent.putExtra( METHOD, METHOD_COMPOSE_MESSAGE );
		intent.putExtra( "type", defaultType );
		intent.putExtra( "token", AlvemexApplication.getInstance().getToken() );
		// A new message names its advertiser under "advertiserId", while a reply names it under
		// "conversationUserId".
		intent.putExtra( "advertiserId", advertiserId );
		intent.putExtra( "subject", subject );
    	intent.putExtra( "body", body );
				
		AlvemexApplication.getInstance().startService( intent );
	}
}
