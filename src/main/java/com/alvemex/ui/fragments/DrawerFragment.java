/*
 * Builds the navigation drawer, with four option rows that open help, terms, contact and settings
 * screens, a logout row, a version-and-company line and a language spinner. An option tap first
 * tells the optional HomeDrawerEvents listener, then starts its screen after a short delay.
 * Picking another language updates the application resources and the stored locale, then posts a
 * LocaleChangedEvent; this fragment, registered on the EventBus between onStart and onStop,
 * relabels its rows when that event arrives. Logout runs an AsyncTask that unregisters from push
 * messaging, resets locale and token and restarts at the login screen. tasks collects these tasks
 * so onStop can cancel them.
 */
package com.alvemex.ui.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.alvemex.AlvemexApplication;
import com.alvemex.R;
import com.alvemex.adapters.LanguageSpinnerAdapter;
import com.alvemex.events.LocaleChangedEvent;
import com.alvemex.struct.Country;
import com.alvemex.ui.ContactActivity;
import com.alvemex.ui.FAQActivity;
import com.alvemex.ui.LoginActivity;
import com.alvemex.ui.SettingsActivity;
import com.alvemex.ui.TermsActivity;
import com.alvemex.web.AlvemexServiceHelper;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class DrawerFragment extends Fragment {

	/**
	 * Delay in milliseconds between a tapped option and the start of its screen.
	 */
	private static final int START_ACTIVITY_DELAY = 150;
	/**
	 * Request code handed to the Play Services error dialog in checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	/**
	 * Implemented by the host to learn that an option was tapped and a screen will open once the
	 * delay has passed.
	 */
	public interface HomeDrawerEvents {
		public void onActivityStarted();
	}
	
	LinearLayout faqButton;
	LinearLayout termsButton;
	LinearLayout contactButton;
	LinearLayout settingsButton;
	TextView faqTV;
	TextView termsTV;
	TextView contactTV;
	TextView settingsTV;
	TextView trademarkTV;
	TextView logoutButton;
	LinearLayout mRootView;
	private Context mContext;
	String companyName;
	ProgressBar loadingPanel;
	/**
	 * Logout tasks started here; created in onCreateView and walked in onStop.
	 */
	public ArrayList<AsyncTask> tasks;
	/**
	 * Spinner position of the current language, kept in step with the spinner so a report of the
	 * already chosen position is ignored.
	 */
	public int selectedSpinnerItem = 0;

	HomeDrawerEvents mEventsCallback;

	Spinner mLanguageSpinner;
	LanguageSpinnerAdapter mLanguageSpinnerAdapter;

	/**
	 * May stay unset; the click listener checks for null before calling it.
	 */
	public void setHomeDrawerEventsListener(HomeDrawerEvents callback) {
		mEventsCallback = callback;
	}

	/**
	 * Maps the four option rows by view id to their activities; any other id leaves the intent
	 * null, so the tap does nothing.
	 */
	View.OnClickListener optionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent myIntent = null;

			switch (v.getId()) {
			case R.id.drawer_faq_button:
				myIntent = new Intent(mContext, FAQActivity.class);
				break;
			case R.id.drawer_terms_button:
				myIntent = new Intent(mContext, TermsActivity.class);
				break;
			case R.id.drawer_contact_button:
				myIntent = new Intent(mContext, ContactActivity.class);
				break;
			case R.id.drawer_settings_button:
				myIntent = new Intent(mContext, SettingsActivity.class);
				break;

			default:
				break;
			}

			if (myIntent != null) {
				if (mEventsCallback != null) {
					mEventsCallback.onActivityStarted();
				}
				final Intent finalMyIntent = myIntent;

				// The Handler is made on the click thread, so startActivity runs there too. It
				// calls the fragment, so nothing starts if the fragment has left in the meantime.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isAdded())
							startActivity(finalMyIntent);
					}
				}, START_ACTIVITY_DELAY);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = (LinearLayout) inflater.inflate(R.layout.drawer_fragment,
				container, false);
		mContext = getActivity();
		tasks = new ArrayList<AsyncTask>();

		faqButton = (LinearLayout) mRootView
				.findViewById(R.id.drawer_faq_button);
		termsButton = (LinearLayout) mRootView
				.findViewById(R.id.drawer_terms_button);
		contactButton = (LinearLayout) mRootView
				.findViewById(R.id.drawer_contact_button);
		settingsButton = (LinearLayout) mRootView
				.findViewById(R.id.drawer_settings_button);

		faqTV = (TextView) mRootView.findViewById(R.id.drawer_faq_tv);
		termsTV = (TextView) mRootView.findViewById(R.id.drawer_terms_tv);
		contactTV = (TextView) mRootView.findViewById(R.id.drawer_contact_tv);
		settingsTV = (TextView) mRootView.findViewById(R.id.drawer_settings_tv);

		trademarkTV = (TextView) mRootView
				.findViewById(R.id.drawer_trademark_tv);
		logoutButton = (TextView) mRootView
				.findViewById(R.id.drawer_logout_button);
		

		loadingPanel = (ProgressBar) mRootView
				.findViewById(R.id.drawer_loadingPanel);
		String mTrademarkText = "";

		// The base URL is compared without regard to case: one address selects the ro company
		// name, and every other address selects the bg name.
		if (AlvemexApplication.getInstance().getBaseUrl()
				.equalsIgnoreCase("https://partner-network.example/")) {
			companyName = mContext.getString(R.string.company_name_ro);
		} else {
			companyName = mContext.getString(R.string.company_name_bg);
		}

		// For example, version 1.1 gives "Alvemex 1.1" and then the company name on a second
		// line.
		mTrademarkText = "Alvemex " + getVersion() + "\n" + companyName;

		trademarkTV.setText(mTrademarkText);

		faqTV.setTypeface(AlvemexApplication.getInstance()
				.getFontRobotoLight());
		termsTV.setTypeface(AlvemexApplication.getInstance()
				.getFontRobotoLight());
		contactTV.setTypeface(AlvemexApplication.getInstance()
				.getFontRobotoLight());
		settingsTV.setTypeface(AlvemexApplication.getInstance()
				.getFontRobotoLight());
		logoutButton.setTypeface(AlvemexApplication.getInstance()
				.getFontRobotoLight());

		trademarkTV.setTypeface(AlvemexApplication.getInstance()
				.getFontRobotoLight());

		faqButton.setOnClickListener(optionClickListener);
		termsButton.setOnClickListener(optionClickListener);
		contactButton.setOnClickListener(optionClickListener);
		settingsButton.setOnClickListener(optionClickListener);
		logoutButton.setOnClickListener(logoutClickListener);
		
		AlvemexServiceHelper.getInstance().GetHelp();

		mLanguageSpinner = (Spinner) mRootView.findViewById(R.id.drawer_language_spinner);
		mLanguageSpinnerAdapter = new LanguageSpinnerAdapter(mContext);
		mLanguageSpinner.setAdapter(mLanguageSpinnerAdapter);
		mLanguageSpinner.setOnItemSelectedListener(mSpinnerListener);
		// The position is stored before setSelection, so when the spinner reports this first
		// selection, onItemSelected sees the same position and neither reapplies the locale nor
		// posts an event.
		selectedSpinnerItem = mLanguageSpinnerAdapter.getPositionForLocale(AlvemexApplication.getInstance().getLocale());
		mLanguageSpinner.setSelection(selectedSpinnerItem);
		
		return mRootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		// The screen name is "/" plus the base URL domain plus "DrawerScreen", so a domain value
		// "d/" gives "/d/DrawerScreen".
		EasyTracker easyTracker = EasyTracker.getInstance(mContext);
		easyTracker.set(
				"&cd",
				"/" + AlvemexApplication.getInstance().getBaseUrlDomain()
						+ "DrawerScreen");
		easyTracker.send(MapBuilder.createAppView().build());
		// Enables the LocaleChangedEvent handler below until unregister in onStop; a sticky event
		// already held by the bus is delivered at once.
		EventBus.getDefault().registerSticky(this);
		
	}

	View.OnClickListener logoutClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Shown above the other drawer views until onPostExecute hides it.
			loadingPanel.setVisibility(View.VISIBLE);
			loadingPanel.bringToFront();

			AsyncTask task = new AsyncTask() {

				@Override
				protected Object doInBackground(Object... params) {
					try {
						if (checkPlayServices()) {
							GoogleCloudMessaging gcm = GoogleCloudMessaging
									.getInstance(getActivity());
							try {
								gcm.unregister();
								AlvemexApplication.getInstance()
										.setRegistrationId("");
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					// Together these flags clear the existing task and put the login screen in a
					// new one; the host activity is finished as well.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
					
					// Puts the application resources back on the device's system configuration, so
					// the language picked in the spinner stops applying, then clears the stored
					// locale and token.
					Configuration conf = Resources.getSystem().getConfiguration();
					mContext.getApplicationContext().getResources().updateConfiguration(conf, null);
					
					AlvemexApplication.getInstance().setLocale(null);
					AlvemexApplication.getInstance().setToken(null);
					loadingPanel.setVisibility(View.GONE);
					getActivity().startActivity(intent);
					getActivity().finish();
				}

			};
			task.execute();
			// Kept so onStop can cancel it; a cancelled AsyncTask skips onPostExecute.
			tasks.add(task);

		}
	};

	/**
	 * Returns true only when Play Services reports success. A user-recoverable error shows the
	 * library's resolution dialog, and any other error finishes the host activity; both return
	 * false, so logout then skips unregistering.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(mContext);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(),
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				getActivity().finish();
			}
			return false;
		}
		return true;
	}
	
	AdapterView.OnItemSelectedListener mSpinnerListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			// Skips a reselection of the current position, including the one set in onCreateView.
			if (selectedSpinnerItem != position) {
				Country mSelection = mLanguageSpinnerAdapter.getItem(position);
				selectedSpinnerItem = position;

				// For example, a country whose locale is "ro" gives Locale("ro"); that locale is
				// written into the application resources so strings loaded later use it, and it is
				// also stored on the application.
				Locale locale = new Locale(mSelection.locale);
				Configuration config = new Configuration();
				config.locale = locale;

				mContext.getApplicationContext().getResources()
						.updateConfiguration(config, null);
				AlvemexApplication.getInstance().setLocale(mSelection.locale);

				// Each registered subscriber, including onEventMainThread below, then reloads its
				// texts.
				EventBus.getDefault().post(new LocaleChangedEvent());
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	@Override
	public void onStop() {
		super.onStop();
		try {
			// Cancels with interruption each collected task that isn't already cancelled; any
			// exception is printed so the bus is still unregistered.
			for (AsyncTask task : tasks) {
				if (!task.isCancelled())
					task.cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Reads versionName from the package manager; if the package is not found, the fallback "1.1"
	 * is returned.
	 */
	public String getVersion() {
		String vname = "1.1";
		try {
			vname = mContext.getPackageManager().getPackageInfo(
					getActivity().getPackageName(), 0).versionName;

			return vname;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return vname;
	}

	/**
	 * EventBus calls this on the main thread after a language change; it reloads the five row
	 * labels from resources. The version-and-company line is not rebuilt.
	 */
	public void onEventMainThread(LocaleChangedEvent event) {
	faqTV.setText(R.string.help_faq);
	termsTV.setText(R.string.help_terms);
	contactTV.setText(R.string.help_contact);
	settingsTV.setText(R.string.help_settings);
	logoutButton.setText(R.string.settings_logout);
	}

}
