/*
 * Screen that shows help text as HTML in a WebView once a ResponseGetHelp event arrives. onStart
 * logs an analytics screen view and registers with EventBus as sticky, so a help response posted
 * earlier is delivered as soon as the screen starts; onStop unregisters. The loading panel covers
 * the page until a successful response fills the WebView.
 */
package com.alvemex.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.alvemex.AlvemexApplication;
import com.alvemex.R;
import com.alvemex.events.ResponseGetHelp;
import com.alvemex.utils.Utils;

import de.greenrobot.event.EventBus;

public class FAQActivity extends Activity {

	private Context mContext;
		
	TextView titleTV;
	WebView mWebview;
	
	RelativeLayout loadingPanel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_faq);
		
		mContext = this;
		
		titleTV = (TextView) findViewById(R.id.faq_title_tv);
		mWebview = (WebView) findViewById(R.id.faq_webview);
		loadingPanel = (RelativeLayout) findViewById(R.id.faq_loadingPanel);
		
		titleTV.setTypeface(AlvemexApplication.getInstance().getFontRobotoLight());
	}	
	
	@Override
	public void onStart() {
		
		super.onStart();
		EasyTracker tracker = EasyTracker.getInstance(mContext);
		tracker.activityStart(this);
		
		tracker.set(Fields.SCREEN_NAME, "/" + AlvemexApplication.getInstance().getBaseUrlDomain() + "FAQScreen");
		// Send a screen view.
		tracker.send(MapBuilder.createAppView().build());
		
		EventBus.getDefault().registerSticky(this);
	}	
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		if(!Utils.isOnline(getApplicationContext())) {
			Utils.handleNoInternet(getApplicationContext());
		}		
	}	
	
	//Event bus
	  public void onEventMainThread(ResponseGetHelp event) { 
	            
		 if (event.errorCode == 0) {
			 
			 // The encoding is set before loading so that the HTML text is read as UTF-8.
			 mWebview.getSettings().setDefaultTextEncodingName("utf-8");
			 
			 // replaceFirst changes only the first "iPhone"; any later ones stay as they are.
			 event.faqText = event.faqText.replaceFirst("iPhone", "smartphone");
			 
			 // With null base and history URLs, relative links in the HTML have no base to resolve
			 // against.
			 mWebview.loadDataWithBaseURL(null, event.faqText, "text/html", "utf-8",null);
			 
			 loadingPanel.setVisibility(View.GONE);
		}
		else {
			
			// On error the loading panel stays visible and the WebView keeps whatever content it
			// had before.
			Utils.handleError(mContext, event.errorCode);
		}			
     } 
	
	 @Override
	 public void onStop() {
		
	 	super.onStop();
	 	EasyTracker.getInstance(getApplicationContext()).activityStop(this);
	 	EventBus.getDefault().unregister(this);
	 }	
}
