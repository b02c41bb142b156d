/*
 * Signs a user in by trying the same credentials against a list of country servers one after
 * another, then opens HomeActivity with the chosen server's base URL and token. A click creates a
 * LoginCounter, points the base URL at its first country and sends a login. Each ResponseLogin
 * event then advances the walk, and when the list is empty the handler shows an error, starts
 * HomeActivity directly or opens a server-pick dialog. Password recovery walks a RecoverPwCounter
 * the same way, and the page also shows three counters delivered as ResponseGetCounter. Both walks
 * and the recovery email are kept across rotation through the non-configuration instance.
 */
package com.alvemex.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.alvemex.AlvemexApplication;
import com.alvemex.R;
import com.alvemex.events.ResponseGetCounter;
import com.alvemex.events.ResponseLogin;
import com.alvemex.events.ResponseRecoverPw;
import com.alvemex.struct.Country;
import com.alvemex.struct.LoginCounter;
import com.alvemex.struct.RecoverPwCounter;
import com.alvemex.ui.custom_views.CounterDigit;
import com.alvemex.ui.dialogs.LoginServerSelectDialog;
import com.alvemex.ui.dialogs.RecoverPasswordDialog;
import com.alvemex.utils.Utils;
import com.alvemex.web.AlvemexServiceHelper;

import de.greenrobot.event.EventBus;

public class LoginActivity extends Activity

{
	private Context mContext;
	
	Button loginButton;
	
	LinearLayout digitsContainer;
	
	
	TextView loginCounter1;
	TextView loginCounter2;
	TextView loginCounter3;
	TextView forgotPasswordButton;
	
	EditText emailET;
	EditText passwordET;
	
	ProgressBar loadingPanel;
	
	/**
	 * Email kept for the whole recovery walk, so every server in the walk gets the same address.
	 */
	String recoverPwEmail = "";
	
	
	/**
	 * Progress of a recovery walk. A new one is created for each send and kept across rotation.
	 */
	RecoverPwCounter mRecoverPwCounter;
	
	/**
	 * Progress of a login walk: the countries still to try and the ones that accepted the
	 * credentials.
	 */
	LoginCounter mLoginCounter;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		
		mContext = this;
		
		// A walk over the servers that was under way before a rotation goes on here.
		Object[] walks = (Object[]) getLastNonConfigurationInstance();
		// The array order must match onRetainNonConfigurationInstance: login walk, recovery walk,
		// email.
		if (walks != null)
		{
			mLoginCounter = (LoginCounter) walks[0];
			mRecoverPwCounter = (RecoverPwCounter) walks[1];
			recoverPwEmail = (String) walks[2];
		}
		
		// Sets a starting base URL. Each walk later replaces it with its first country's URL
		// before sending.
		AlvemexApplication.getInstance().setBaseUrl("https://api.example/");
		
		
		
		loginButton = (Button)findViewById(R.id.login_login_button);
		
		loginCounter1 = (TextView)findViewById(R.id.login_counter1);
		loginCounter2 = (TextView)findViewById(R.id.login_counter2);
		loginCounter3 = (TextView)findViewById(R.id.login_counter3);
		
		digitsContainer = (LinearLayout)findViewById(R.id.login_digits_container);
		
		emailET = (EditText)findViewById(R.id.login_email_et);
		passwordET = (EditText)findViewById(R.id.login_password_et);
		
		forgotPasswordButton = (TextView)findViewById(R.id.login_forgot_password);
		
		loadingPanel = (ProgressBar)findViewById(R.id.login_loading_panel);
		
		
		Typeface openSansBold = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Bold.ttf");
		Typeface openSansLight = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Light.ttf");
		
		loginCounter1.setTypeface(openSansBold);
		loginCounter2.setTypeface(openSansBold);
		loginCounter3.setTypeface(openSansBold);
		forgotPasswordButton.setTypeface(openSansLight);
		
		loginButton.setOnClickListener(loginClickListener);
		forgotPasswordButton.setOnClickListener(forgotPwClickListener);
	}
	

	
	
	@Override
	protected void onResume ()
	{
		super.onResume();
		
		// Checked on every resume, so a lost connection is reported before the user tries to log
		// in.
		if ( ! Utils.isOnline(getApplicationContext()))
		{
			Utils.handleNoInternet(getApplicationContext());
		}
	}
	     
    @Override
    public void onStart() 
    {
      super.onStart();
      // Get an Analytics tracker and report the screen view
      EasyTracker tracker = EasyTracker.getInstance(mContext);

      tracker.activityStart(this);
      tracker.set("&cd", "/LoginScreen");

      tracker.send(MapBuilder.createAppView().build());
      
  	  // Sticky registration replays a login, counter or recovery reply that was posted while
  	  // stopped, so a walk in progress goes on after a rotation.
  	  EventBus.getDefault().registerSticky(this);
    }
	
    
    View.OnClickListener loginClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// Each click starts a fresh walk over all countries and drops any earlier one. The
			// button stays disabled until the walk ends in the ResponseLogin handler.
			mLoginCounter = new LoginCounter();
			
			loginButton.setEnabled(false);
			loadingPanel.setVisibility(View.VISIBLE);
			loadingPanel.bringToFront();
			
			// Requests go to whatever base URL is set application-wide, so it is switched to the
			// first country before each request.
			AlvemexApplication.getInstance().setBaseUrl(mLoginCounter.mCountries.get(0).baseUrl);
			
			// The fields are trimmed here. They are read again for every later server, so edits
			// made during the walk reach the remaining requests.
			AlvemexServiceHelper.getInstance().Login(emailET.getText().toString().trim(), passwordET.getText().toString().trim());
		}
	};
	
		
	View.OnClickListener forgotPwClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{		
			showRecoverPwDialog();
		}
	};
	
	/**
	 * Opens the recovery dialog. Each Send starts a new walk over every country with the email
	 * entered.
	 */
	public void showRecoverPwDialog()
	{	
		RecoverPasswordDialog mRecoverPwDialog = new RecoverPasswordDialog();
		
		mRecoverPwDialog.setOnRecoverPwListener(new RecoverPasswordDialog.OnRecoverPwListener() 
		{
			@Override
			public void onSendClicked(String email) 
			{
				recoverPwEmail = email;
				mRecoverPwCounter = new RecoverPwCounter();
				
				AlvemexApplication.getInstance().setBaseUrl(mRecoverPwCounter.mCountries.get(0).baseUrl);
				AlvemexServiceHelper.getInstance().RecoverPassword(recoverPwEmail);
			}
		});
		mRecoverPwDialog.show(getFragmentManager(), "Recover Password");
	}
	
	public void onEventMainThread(ResponseLogin event) 
	{
		// Removed first, so a later registerSticky does not replay this reply and advance the walk
		// twice.
		EventBus.getDefault().removeStickyEvent(event);
		if (event.errorCode == 0)
		{
			mLoginCounter.mCountries.get(0).token = event.token;  // success = token
			mLoginCounter.moveFirstToValid();
		}
		else
		{
			mLoginCounter.mCountries.remove(0);
		}
		
		
		if ( mLoginCounter.mCountries.size() > 0 )
		{
			AlvemexApplication.getInstance().setBaseUrl(mLoginCounter.mCountries.get(0).baseUrl);
			AlvemexServiceHelper.getInstance().Login( emailET.getText().toString().trim(), passwordET.getText().toString().trim());
		}
		else
		{
			// When no country is left, the number of valid ones decides the outcome: none shows
			// the last reply's error, one starts HomeActivity with its URL and token, and more
			// open a dialog to pick one.
			if (mLoginCounter.mValidCountries.size() == 0)
			{
				Utils.handleError(mContext, event.errorCode);
			}
			else if (mLoginCounter.mValidCountries.size() == 1)
			{
				AlvemexApplication.getInstance().setBaseUrl(mLoginCounter.mValidCountries.get(0).baseUrl);
				AlvemexApplication.getInstance().setToken(mLoginCounter.mValidCountries.get(0).token);
								
				Intent mIntent = new Intent( mContext, HomeActivity.class); 
				startActivity(mIntent);	
				finish();
			}
			else
			{
				FragmentManager mFragmentManager = getFragmentManager();
				LoginServerSelectDialog mDialog = new LoginServerSelectDialog(mContext, mLoginCounter.mValidCountries);
				mDialog.setLoginServerSelectListener(new LoginServerSelectDialog.LoginServerSelectListener()
				{
					@Override
					public void onServerSelected(Country country) 
					{
						AlvemexApplication.getInstance().setBaseUrl(country.baseUrl);
						AlvemexApplication.getInstance().setToken(country.token);
										
						Intent mIntent = new Intent( mContext, HomeActivity.class); 
						startActivity(mIntent);	
						finish();
					}
				});
				mDialog.show(mFragmentManager, "dialog");
			}
			// Runs in all three end cases, so the form is usable again after an error or while the
			// pick dialog is open.
			loadingPanel.setVisibility(View.INVISIBLE);
			loginButton.setEnabled(true);
		}
	}
	
	public void onEventMainThread(ResponseGetCounter event)
	{
		if (event.success)
		{
			// first, second and third must each hold at least three digit characters, and the
			// first three of each become one CounterDigit, nine views in all. For example, "042"
			// adds the digits 0, 4 and 2. Shorter or non-numeric strings make substring or
			// parseInt throw, and each successful event appends nine more views.
			loginCounter1.setText(event.first);
			loginCounter2.setText(event.second);
			loginCounter3.setText(event.third);
			
			digitsContainer.addView( new CounterDigit(mContext, Integer.parseInt(event.first.substring(0, 1))));
			digitsContainer.addView( new CounterDigit(mContext, Integer.parseInt(event.first.substring(1, 2))));
			digitsContainer.addView( new CounterDigit(mContext, Integer.parseInt(event.first.substring(2, 3))));
			
			digitsContainer.addView( new CounterDigit(mContext, Integer.parseInt(event.second.substring(0, 1))));
			digitsContainer.addView( new CounterDigit(mContext, Integer.parseInt(event.second.substring(1, 2))));
			digitsContainer.addView( new CounterDigit(mContext, Integer.parseInt(event.second.substring(2, 3))));
			
			digitsContainer.addView( new CounterDigit(mContext, Integer.parseInt(event.third.substring(0, 1))));
			digitsContainer.addView( new CounterDigit(mContext, Integer.parseInt(event.third.substring(1, 2))));
			digitsContainer.addView( new CounterDigit(mContext, Integer.parseInt(event.third.substring(2, 3))));
		}
		else
		{			
			// Shows the server's message when one is given, otherwise a general connection error.
			if (event.error_message != null)
				Toast.makeText(mContext, event.error_message, Toast.LENGTH_LONG).show();
			else
				Toast.makeText(mContext, getString(R.string.general_connection_error), Toast.LENGTH_LONG).show();
		}
		
		EventBus.getDefault().removeStickyEvent(event);
	}
	
	public void onEventMainThread(ResponseRecoverPw event)
	{
		if (event.errorCode == 0)
		{
			// Every reply removes the first country, whether it succeeded or not, so each server
			// is asked once and successes are only counted.
			mRecoverPwCounter.validResponses++;
		}
		
		mRecoverPwCounter.mCountries.remove(0);
		
		if ( mRecoverPwCounter.mCountries.size() > 0 )
		{
			AlvemexApplication.getInstance().setBaseUrl(mRecoverPwCounter.mCountries.get(0).baseUrl);
			AlvemexServiceHelper.getInstance().RecoverPassword(recoverPwEmail);
		}
		else
		{
			// One accepting server is enough for the success message. Otherwise the error comes
			// from the last reply's code.
			if (mRecoverPwCounter.validResponses > 0)
				Toast.makeText(mContext, R.string.login_pw_dialog_success, Toast.LENGTH_LONG).show();
			else
				Utils.handleError(mContext, event.errorCode);
		}
		
		EventBus.getDefault().removeStickyEvent(event);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Keeps the walks in progress and the email across a rotation, and onCreate reads them
		// back in the same order.
		return new Object[] { mLoginCounter, mRecoverPwCounter, recoverPwEmail };
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Stop the analytics tracking
		EasyTracker.getInstance(mContext).activityStop(this);
		
		// Pairs with registerSticky in onStart. Replies posted while stopped wait as sticky
		// events.
		EventBus.getDefault().unregister(this);
	}

}
