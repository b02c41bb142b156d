/*
 * Shows five notification preferences as sliders and keeps them in step with both the app-wide
 * cached flags and the server. onCreate binds the views and asks the server for the current
 * settings. The answer comes back as a ResponseGetSettings on the main thread through the EventBus
 * registration made in onStart. On success it sets the sliders and the cached flags, and on
 * failure it hands the error code to Utils. Each focus change redraws the sliders from the cached
 * flags, and each tap flips one slider, stores the new value in the cache and sends it to the
 * server.
 */
package com.alvemex.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.alvemex.AlvemexApplication;
import com.alvemex.R;
import com.alvemex.events.ResponseGetSettings;
import com.alvemex.ui.custom_views.SwitchSlider;
import com.alvemex.utils.Utils;
import com.alvemex.web.AlvemexServiceHelper;

import de.greenrobot.event.EventBus;

@SuppressLint("NewApi")
@SuppressWarnings("unused")
public class SettingsActivity extends Activity {
	private Context mContext;
	TextView titleTV, checkLabel1, checkLabel2, checkLabel3, checkLabel4, checkLabel5;
	SwitchSlider newCommissionsSlider, commissionApprovalSlider, paymentRequestSlider, completedPaymentSlider, offersSlider;
	/**
	 * One listener serves all five sliders. activateSwitch runs first, so isOn() already reports
	 * the new state: tapping an off settings_switch1 stores true and sends
	 * SetSettings("newCommissions", "on").
	 */
	View.OnClickListener sliderClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			( (SwitchSlider)v ).activateSwitch();
			// Only the five slider ids are handled; a view with any other id would be toggled but
			// neither stored nor sent.
			switch(v.getId()){
				case R.id.settings_switch1:
					AlvemexApplication.getInstance().setSettingsNewCommissions(newCommissionsSlider.isOn());
					AlvemexServiceHelper.getInstance().SetSettings("newCommissions", newCommissionsSlider.isOn() ? "on" : "off");
					break;
				case R.id.settings_switch2:
					AlvemexApplication.getInstance().setSettingsCommissionsApproval(commissionApprovalSlider.isOn());
					AlvemexServiceHelper.getInstance().SetSettings("confirmCommissions", commissionApprovalSlider.isOn() ? "on" : "off");
					break;
				case R.id.settings_switch3:
					AlvemexApplication.getInstance().setSettingsPaymentRequest(paymentRequestSlider.isOn());
					AlvemexServiceHelper.getInstance().SetSettings("paymentRequest", paymentRequestSlider.isOn() ? "on" : "off");
					break;
				case R.id.settings_switch4:
					AlvemexApplication.getInstance().setSettingsCompletedPayment(completedPaymentSlider.isOn());
					AlvemexServiceHelper.getInstance().SetSettings("paymentDone", completedPaymentSlider.isOn() ? "on" : "off");
					break;
				case R.id.settings_switch5:
					AlvemexApplication.getInstance().setSettingsOffers(offersSlider.isOn());
					AlvemexServiceHelper.getInstance().SetSettings("offers", offersSlider.isOn() ? "on" : "off");
					break;
			}
		}
	};
	//****************************************************************//
    //***                      ACTIVITY METHODS                     ***//
    //****************************************************************//
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settings);
		mContext = this;
		titleTV = (TextView)findViewById(R.id.settings_title_tv);
		checkLabel1 = (TextView)findViewById(R.id.settings_check_text1);
		checkLabel2 = (TextView)findViewById(R.id.settings_check_text2);
		checkLabel3 = (TextView)findViewById(R.id.settings_check_text3);
		checkLabel4 = (TextView)findViewById(R.id.settings_check_text4);
		checkLabel5 = (TextView)findViewById(R.id.settings_check_text5);
		titleTV.setTypeface(AlvemexApplication.getInstance().getFontRobotoLight());
		checkLabel1.setTypeface(AlvemexApplication.getInstance().getFontRobotoLight());
		checkLabel2.setTypeface(AlvemexApplication.getInstance().getFontRobotoLight());
		checkLabel3.setTypeface(AlvemexApplication.getInstance().getFontRobotoLight());
		checkLabel4.setTypeface(AlvemexApplication.getInstance().getFontRobotoLight());
		checkLabel5.setTypeface(AlvemexApplication.getInstance().getFontRobotoLight());
		
		// Binding the sliders only sets up the views; their positions and click listeners are
		// applied later in onWindowFocusChanged, after layout has run.
		newCommissionsSlider = (SwitchSlider)findViewById(R.id.settings_switch1);
		commissionApprovalSlider = (SwitchSlider)findViewById(R.id.settings_switch2);
		paymentRequestSlider = (SwitchSlider)findViewById(R.id.settings_switch3);
		completedPaymentSlider = (SwitchSlider)findViewById(R.id.settings_switch4);
		offersSlider = (SwitchSlider)findViewById(R.id.settings_switch5);
		
		// No value comes back from this call; the result arrives in onEventMainThread, which also
		// clears the sticky event afterwards.
		AlvemexServiceHelper.getInstance().GetSettings();
		
	}
	@Override
	public void onStart() {
		super.onStart();
		//analytics
		Tracker easyTracker = EasyTracker.getInstance(mContext);
		// The screen name is "/" plus the configured base domain plus "SettingsScreen", so screen
		// views are recorded separately for each domain.
		easyTracker.set(Fields.SCREEN_NAME, "/"+AlvemexApplication.getInstance().getBaseUrlDomain()+"SettingsScreen");
		easyTracker.send(MapBuilder.createAppView().build());
		//end of analytics
		EventBus.getDefault().registerSticky(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, so a lost connection is reported again each time the screen
		// returns to the foreground.
		if(!Utils.isOnline(mContext)){
			Utils.handleNoInternet(mContext);
		}
	}
	/**
	 * This runs both when focus is gained and when it is lost, and each time it redraws the
	 * sliders from the cached flags. By then layout has placed the pivot views that setIsOn reads.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		newCommissionsSlider.setIsOn(AlvemexApplication.getInstance().getSettingsNewCommissions());
		commissionApprovalSlider.setIsOn(AlvemexApplication.getInstance().getSettingsCommissionsApproval());
		paymentRequestSlider.setIsOn(AlvemexApplication.getInstance().getSettingsPaymentRequest());
		completedPaymentSlider.setIsOn(AlvemexApplication.getInstance().getSettingsCompletedPayment());
		offersSlider.setIsOn(AlvemexApplication.getInstance().getSettingsOffers());
		
		newCommissionsSlider.setOnClickListener(sliderClickListener);
		commissionApprovalSlider.setOnClickListener(sliderClickListener);
		paymentRequestSlider.setOnClickListener(sliderClickListener);
		completedPaymentSlider.setOnClickListener(sliderClickListener);
		offersSlider.setOnClickListener(sliderClickListener);
	}
	
	//****************************************************************//
    //***                         EVENTBUS                          ***//
    //****************************************************************//
	public void onEventMainThread(ResponseGetSettings event){
		// An errorCode of 0 means success; any other code skips every slider and cache update.
		if(event.errorCode == 0){
			newCommissionsSlider.setIsOn(event.newCommissions);
			commissionApprovalSlider.setIsOn(event.commissionApproval);
			paymentRequestSlider.setIsOn(event.paymentRequest);
			completedPaymentSlider.setIsOn(event.completedPayment);
			offersSlider.setIsOn(event.offers);
			
			// The cache is updated as well, so the next focus change redraws the server's values
			// rather than older ones.
			AlvemexApplication.getInstance().setSettingsNewCommissions(event.newCommissions);
			AlvemexApplication.getInstance().setSettingsCommissionsApproval(event.commissionApproval);
			AlvemexApplication.getInstance().setSettingsPaymentRequest(event.paymentRequest);
			AlvemexApplication.getInstance().setSettingsCompletedPayment(event.completedPayment);
			AlvemexApplication.getInstance().setSettingsOffers(event.offers);
		} else{
			Utils.handleError(mContext, event.errorCode);
		}
		// The event is removed on both paths, so neither old settings nor an old error is
		// delivered again at the next onStart registration.
		EventBus.getDefault().removeStickyEvent(event);
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the registration in onStart, so a stopped screen receives no events until it
		// starts again.
		EventBus.getDefault().unregister(this);
	}
	
	
	
}
