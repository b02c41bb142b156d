/*
 * Runs the network side of the requests built by AlvemexServiceHelper. As an IntentService it
 * handles queued Intents one at a time on a worker thread and turns their extras into a
 * URL-encoded POST to the application's base URL plus the endpoint path. It then passes the first
 * line of the reply, with that path, to Processor.Parse. Network and protocol failures still reach
 * Processor.Parse, as an empty JSON object, so the parser hears back for every request.
 */
package com.alvemex.web;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.alvemex.AlvemexApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class AlvemexWebService extends IntentService {

	public AlvemexWebService() {
		super("AlvemexWebService");
		
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		Bundle extras = intent.getExtras();
		String method = extras.getString( "method" );
		// Removed so the endpoint path is not posted as a form field; every other extra is.
		extras.remove("method");
		
		callHttpPost( extras, method );
	}

	private void callHttpPost( Bundle extras, String method )
	{
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost( AlvemexApplication.getInstance().getBaseUrl() + method);

		try {
		    // Remaining extras become the form parameters
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		    Set<String> keys = extras.keySet();
		    for ( String key : keys )
		    {
		        // getString gives null for any extra not stored as a String, which is why the
		        // helper converts numbers first.
		        nameValuePairs.add(new BasicNameValuePair(key, extras.getString(key) ));
		    }
		    
		    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		    // Execute HTTP Post Request
		    HttpResponse response = httpclient.execute(httppost);
		    BufferedReader reader = new BufferedReader( new InputStreamReader( response.getEntity().getContent(), "UTF-8" ) );
		    
		    // Only the first line of the body is read, so a reply spread over several lines
		    // reaches the parser cut short.
		    String json = reader.readLine();
		    System.out.println("method: "+AlvemexApplication.getInstance().getBaseUrl() + method );
		    System.out.println("response: "+json);
		    Processor.Parse( json, method );
		    
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// Passing "{}" with the same method keeps the per-method handling in Processor running
			// even when the request fails.
			Processor.Parse( "{}", method );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Processor.Parse( "{}", method );
		} catch (IOException e) {
			e.printStackTrace();
			Processor.Parse( "{}", method );
		}
	}
	
}
