package com.alvemex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.alvemex.AlvemexApplication;
import com.alvemex.R;

import java.util.Locale;

/**
 * Splash screen that shows on app entry
 */
@SuppressWarnings("unused")
public class SplashActivity extends Activity {
	
	//members
	private Context mContext;
	/**
	 * Delay before leaving the splash screen, in milliseconds.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 500; //in ms
	// Holds the delayed launch, so that a splash left or re-created before it runs cancels it.
	private final Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//to remove title bar on top of screen
		setContentView(R.layout.activity_splash);
		mContext = this;
		//if a locale is saved - update language
		if( AlvemexApplication.getInstance().getLocale() != null) {
			// The saved locale is applied to the application resources before the next screen
			// inflates, so later screens use that language.
			Locale locale = new Locale(AlvemexApplication.getInstance().getLocale()); 
			Configuration config = new Configuration();
			config.locale = locale;
			mContext.getApplicationContext().getResources().updateConfiguration(config, null);
		}
		// show splash for SPLASH_DISPLAY_LENGHT, then launch home or login screen
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				Intent mainIntent;
				// A non-null token counts as logged in. Without a token the user goes to login.
				if( AlvemexApplication.getInstance().getToken()!=null ){ //user is already logged in
					mainIntent = new Intent(mContext,HomeActivity.class);
				} else {
					mainIntent = new Intent(mContext,LoginActivity.class);
				}
				mContext.startActivity(mainIntent);
				// finish removes the splash from the back stack, so Back does not return to it.
				finish();
				
			}
		}, SPLASH_DISPLAY_LENGHT);
	}
	@Override
	public void onStart() {
		super.onStart();
		//analytics
		EasyTracker easyTracker = EasyTracker.getInstance(mContext);
		easyTracker.activityStart(this);
		easyTracker.set(Fields.SCREEN_NAME, "/SplashScreen");
		easyTracker.send(MapBuilder.createAppView().build());
		//end of analytics
	}
	@Override
	public void onStop() {
		super.onStop();
		// This pairs with activityStart in onStart.
		EasyTracker.getInstance(mContext).activityStop(this);
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	

}
