/*
 * Shows terms text as HTML in a WebView, with a loading panel over it until the text arrives. The
 * screen sends no request of its own. Its content comes only from a ResponseGetHelp delivered
 * through the sticky EventBus registration made in onStart, and that registration is dropped in
 * onStop. On success the HTML is loaded and the panel is hidden. On failure the error code goes to
 * Utils and the panel stays visible.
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
import com.google.analytics.tracking.android.Tracker;
import com.alvemex.AlvemexApplication;
import com.alvemex.R;
import com.alvemex.events.ResponseGetHelp;
import com.alvemex.utils.Utils;

import de.greenrobot.event.EventBus;

@SuppressWarnings("unused")
public class TermsActivity extends Activity {

	private Context mContext;
	WebView mWebview;
	TextView titleTV;
	RelativeLayout loadingPanel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_terms);
		mContext = this;
		
		titleTV = (TextView)findViewById(R.id.terms_title_tv);
		mWebview = (WebView)findViewById(R.id.terms_webview);
		loadingPanel = (RelativeLayout)findViewById(R.id.terms_loadingPanel);
		titleTV.setTypeface(AlvemexApplication.getInstance().getFontRobotoLight());
	}
	
	@Override
	public void onStart() {
		super.onStart();
		//analytics
		EasyTracker easyTracker = EasyTracker.getInstance(mContext);
		easyTracker.activityStart(this);
		easyTracker.set(Fields.SCREEN_NAME, "/"+AlvemexApplication.getInstance().getBaseUrlDomain()+"TermsScreen");
		easyTracker.send(MapBuilder.createAppView().build());
		//end of analytics
		EventBus.getDefault().registerSticky(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		if(!Utils.isOnline(getApplicationContext())){
			Utils.handleNoInternet(getApplicationContext());
		} 
	}
	
	/**
	 * Runs on the main thread, because it touches the WebView and the panel.
	 */
	public void onEventMainThread(ResponseGetHelp event){
		if(event.errorCode == 0){ //success
			mWebview.getSettings().setDefaultTextEncodingName("utf-8");
			// A null base URL and an explicit "utf-8" encoding make termsText render as an
			// in-memory HTML page with its non-ASCII characters intact.
			mWebview.loadDataWithBaseURL(null, event.termsText, "text/html", "utf-8", null);
			loadingPanel.setVisibility(View.GONE);
		} else {
			Utils.handleError(mContext, event.errorCode);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getApplicationContext()).activityStop(this);
		// Analytics stop and EventBus unregistration here pair with the activityStart and
		// registerSticky calls in onStart.
		EventBus.getDefault().unregister(this);
	}

	
	
	
	
	
	
}
