/*
 * Hosts four swipeable tab pages in a ViewPager with a row of tab buttons, a side drawer and an
 * animated title, and also registers the device for Google Cloud Messaging and counts launches
 * toward a rate-app prompt. onCreate wires the views, one fade animator per tab and the listeners.
 * After that, each page change drives the highlight fade, the title text and the
 * tabUnselected/tabSelected calls on the fragments, with oldTabIndexSelected holding the previous
 * page. Registration checks getRegistrationId, runs registerInBackground when nothing usable is
 * stored, and stores regid with the app version only when a ResponseSendRegId event reports
 * success. Events reach this activity only between onStart and onStop.
 */
package com.alvemex.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.alvemex.AlvemexApplication;
import com.alvemex.R;
import com.alvemex.events.LocaleChangedEvent;
import com.alvemex.events.ResponseSendRegId;
import com.alvemex.ui.dialogs.RateAppDialog;
import com.alvemex.ui.fragments.AdvertisersFragment;
import com.alvemex.ui.fragments.ConversionsFragment;
import com.alvemex.ui.fragments.DrawerFragment;
import com.alvemex.ui.fragments.MessagesFragment;
import com.alvemex.ui.fragments.StatisticsFragment;
import com.alvemex.utils.Session;
import com.alvemex.web.AlvemexServiceHelper;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class HomeActivity extends Activity 
{
	/**
	 * Request code handed to the Play Services error dialog so its result can be told apart from
	 * other results.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	/**
	 * The three arrays below are indexed by tab position 0 to 3, in the same order as the pager
	 * pages: statistics, conversions, advertisers, messages.
	 */
	RelativeLayout [] buttons = new RelativeLayout[tabCount];
	TextView [] texts = new TextView[tabCount];
	/**
	 * Per-tab highlight views whose alpha is driven from 0 to 1 by the matching entry in
	 * lightAlphaAnimations.
	 */
	View[] lightIcons = new View[tabCount];
	
	RelativeLayout drawerButton;
	
	TextView titleTV;
	TextView titleTVAlt;
	
	DrawerLayout mDrawerLayout;
	private DrawerFragment mHomeDrawer;
	
	private Context  mContext;
	private static final int fadeDuration = 300;
	private static final int tabCount = 4;
	
	ViewPager mViewPager;
	MyFragmentPagerAdapter mPagerAdapter;
	/**
	 * One animator per tab. onPageSelected starts the new tab's animator and reverses the old
	 * tab's, so one highlight fades in while the other fades out over fadeDuration milliseconds.
	 */
	ValueAnimator [] lightAlphaAnimations = new ValueAnimator[tabCount];
	
	/**
	 * Filled lazily by the adapter's getItem, one fragment per page position.
	 */
	private StatisticsFragment mStatisticsFragment = null;
	private ConversionsFragment mConversionsFragment = null;
	private AdvertisersFragment mAdvertisersFragment = null;
	private MessagesFragment mMessagesFragment = null;
	
	TextSwitcher mTitleTextSwitcher;
	
	
	/**
	 * Index of the page that was selected before the current change. It starts at 0, the page a
	 * fresh ViewPager shows first, and is updated in onPageSelected.
	 */
	private int oldTabIndexSelected = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);
		
		mContext = this;
		
		mTitleTextSwitcher = (TextSwitcher)findViewById(R.id.home_title_text_switcher);
		mTitleTextSwitcher.setInAnimation(mContext, R.anim.abc_fade_in);
		mTitleTextSwitcher.setOutAnimation(mContext, R.anim.abc_fade_out);
		
		mDrawerLayout = (DrawerLayout)findViewById(R.id.home_drawer_layout);
		
		// The drawer fragment is declared in the layout, so it exists once setContentView returns
		// and can receive its listener here.
		mHomeDrawer = (DrawerFragment) getFragmentManager().findFragmentById(R.id.home_fragment_drawer);
		mHomeDrawer.setHomeDrawerEventsListener(mDrawerListener);
		
		titleTV = (TextView)findViewById(R.id.home_title_tv);
		titleTVAlt = (TextView)findViewById(R.id.home_title_tv_alt);
		
		titleTV.setTypeface(AlvemexApplication.getInstance().getFontRobotoLight());
		titleTVAlt.setTypeface(AlvemexApplication.getInstance().getFontRobotoLight());
		
		drawerButton = (RelativeLayout)findViewById(R.id.home_drawer_button);
		
		buttons[0] = (RelativeLayout)findViewById(R.id.statistics_button);
		buttons[1] = (RelativeLayout)findViewById(R.id.conversii_button);
		buttons[2] = (RelativeLayout)findViewById(R.id.advertisers_button);
		buttons[3] = (RelativeLayout)findViewById(R.id.messages_button);
		
		texts[0] = (TextView)findViewById(R.id.statistics_text);
		texts[1] = (TextView)findViewById(R.id.conversii_text);
		texts[2] = (TextView)findViewById(R.id.advertisers_text);
		texts[3] = (TextView)findViewById(R.id.messages_text);
		
		lightIcons[0] = findViewById(R.id.statistics_light);
		lightIcons[1] = findViewById(R.id.conversii_light);
		lightIcons[2] = findViewById(R.id.advertisers_light);
		lightIcons[3] = findViewById(R.id.settings_light);
		
		drawerButton.setOnClickListener(drawerButtonClickListener);
		
		mViewPager = (ViewPager)findViewById(R.id.home_content_pager);
			
		mPagerAdapter = new MyFragmentPagerAdapter(getFragmentManager());
		
		// With four pages, a limit of 3 keeps every other page alive, so the fragments that
		// onPageSelected looks up stay attached while the user switches tabs.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(mPageChangedListener);
		
		
		for ( int i = 0; i < tabCount; i++)
		{
			texts[i].setTypeface(AlvemexApplication.getInstance().getFontRobotoLight());
			
			// Each animator runs from 0 to 1, and MyAnimationUpdateListener copies the value into
			// the alpha of tab i's highlight.
			lightAlphaAnimations[i] = ValueAnimator.ofFloat(0, 1);
			lightAlphaAnimations[i].setDuration(fadeDuration);
			lightAlphaAnimations[i].addUpdateListener(new MyAnimationUpdateListener(i));
		}
		
		for ( int i = 0; i < tabCount; i++)
		{
			final int ord = i;
			
			buttons[i].setOnClickListener(
					new View.OnClickListener() 
					{
						@Override
						public void onClick(View view) 
						{
							// A click on the tab already shown does nothing. Any other tab moves
							// the pager, and the pager's listener then does the visual switch.
							if (oldTabIndexSelected != ord)
								mViewPager.setCurrentItem(ord);
						}
					});
		}
		
			// Check device for Play Services APK. If check succeeds, proceed with
	    //  GCM registration.
	    if (checkPlayServices()) 
	    {	      
	      gcm = GoogleCloudMessaging.getInstance(this);
	      // regid is empty when nothing is stored or when the stored ID belongs to another app
	      // version, and only then is a new registration started.
	      regid = getRegistrationId();

	      if (regid.isEmpty()) 
	      {
	        registerInBackground();
	      }
	    } 
	    
	    
	    // Launch counter for the rate prompt: 5 shows the dialog, -1 stops counting, and any other
	    // value is incremented and saved. For example, 3 is saved as 4. At 5 nothing is written
	    // here, so the value stays 5 as far as this method goes.
	    int rateAppCounter = Session.getSession().getRateAppConter(this);
	    
	    if (rateAppCounter == 5)
	    {
	    	makeDialog();
	    }
	    else if (rateAppCounter != -1)
	    {
	    	Session.getSession().writeAppCounter(this, rateAppCounter + 1);
	    }
	}
	
	/**
	 * Shared by onCreate, the background registration task and the ResponseSendRegId handler.
	 * regid is written on the task's worker thread and read later on the main thread.
	 */
	GoogleCloudMessaging gcm;
    String regid;
	
  //-----------------------------------------------------------------------------------------------------
    @Override
    public void onStart() 
    {
      super.onStart();
      // Get an Analytics tracker and report the screen view
      EasyTracker tracker = EasyTracker.getInstance(mContext);      
      tracker.activityStart(this);
      // The screen name includes the current base domain, so views of this screen carry the server
      // domain in their name.
      tracker.set("&cd", "/"+ AlvemexApplication.getInstance().getBaseUrlDomain() +"HomeScreen");

      tracker.send(MapBuilder.createAppView().build());
      
  	  // Sticky registration also delivers the latest sticky event of each handled type right away,
  	  // so a reply posted while this activity was stopped is still handled.
  	  EventBus.getDefault().registerSticky(this);
      
    }
    
  //-----------------------------------------------------------------------------------------------------    
	 @Override
	 protected void onResume() 
	 {
	    super.onResume();
	    // Checks again on every resume, so a problem fixed through the Play Services dialog or the
	    // system settings is noticed. The result is not used here.
	    checkPlayServices();
	 }
    
	//-----------------------------------------------------------------------------------------------------
    @Override
    public void onStop() {
      super.onStop();
      // Stop the analytics tracking
      EasyTracker.getInstance(getApplicationContext()).activityStop(this);
      
      // Pairs with registerSticky in onStart. Events posted while stopped are not delivered now,
      // but sticky ones are replayed on the next start.
      EventBus.getDefault().unregister(this);
    }
    
    
  //-----------------------------------------------------------------------------------------------------
    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getRegistrationId() 
    {
      String registrationId = AlvemexApplication.getInstance().getRegistrationId();
      if (registrationId.isEmpty()) 
      {
    	  registrationId = "";
        return registrationId;
      }
            
      // Check if app was updated; if so, it must clear the registration ID
      // since the existing regID is not guaranteed to work with the new
      // app version.
      int registeredVersion = AlvemexApplication.getInstance().getRegisteredVersion();
      // Example: an ID stored under version 3 and read by version 4 yields an empty string, which
      // makes onCreate register again.
      int currentVersion = AlvemexApplication.getInstance().getAppVersion(mContext);
      if (registeredVersion != currentVersion) 
      {
    	  registrationId = "";
      }    
      
      return registrationId;
    }
    
    /**
     * Registers the application with GCM servers asynchronously
     * and sends the registration ID to the server.
     */
    
    private void registerInBackground() 
    {
    	// Runs registration off the main thread because the register call blocks on the network.
    	// On IOException nothing is stored, so the stored ID stays empty and the next onCreate
    	// tries again.
    	new AsyncTask<Void, Void, String>() 
		  {
		      @Override
		      protected String doInBackground(Void... params) 
		      {
		        String msg = "";
		        try 
		        {
		          if (gcm == null) 
		          {
		            gcm = GoogleCloudMessaging.getInstance(mContext);
		          }
		          regid = gcm.register("YOUR_GCM_SENDER_ID");
		          msg = "Device registered, registration ID=" + regid;
		          
		          // The server's answer is not returned here. The ID is stored only when a
		          // ResponseSendRegId event with errorCode 0 reaches this activity.
		          AlvemexServiceHelper.getInstance().SendRegistrationId(regid);
		        } 
		        catch (IOException ex) 
		        {		          
		          msg = "Error :" + ex.getMessage();		          
		          ex.printStackTrace();
		        }
		        return msg;
		      }
		    }.execute(null, null, null);
    				
    }
    
    
    
    
    View.OnClickListener drawerButtonClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			mDrawerLayout.openDrawer(Gravity.START);
		}
	};
	
	/**
	 * Closes the drawer when the drawer fragment reports that it started an activity, so the
	 * drawer is shut when the user comes back.
	 */
	DrawerFragment.HomeDrawerEvents mDrawerListener = new DrawerFragment.HomeDrawerEvents() 
	{
		@Override
		public void onActivityStarted() 
		{
			mDrawerLayout.closeDrawers();
		}
	};
	
	/**
	 * Binds one tab index to its animator, so each update changes only that tab's highlight alpha.
	 */
	private class MyAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener
	{
		private int index;
		
		public MyAnimationUpdateListener(int ind)
		{
			index = ind;
		}
		
		@Override
		public void onAnimationUpdate(ValueAnimator animation) 
		{
			lightIcons[index].setAlpha((Float) animation.getAnimatedValue());
			
		}
		
	}
	
private ViewPager.OnPageChangeListener mPageChangedListener = new ViewPager.OnPageChangeListener() 
	{
		@Override
		public void onPageScrollStateChanged(int state) 
		{
			
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}
		
		@Override
		public void onPageSelected(int cur) 
		{
			// Example: moving from page 0 to page 2 fades page 2's highlight in and runs page 0's
			// back to 0. It then calls tabUnselected on StatisticsFragment, sets the advertisers
			// title and calls tabSelected on AdvertisersFragment.
			lightAlphaAnimations[cur].start();
			lightAlphaAnimations[ oldTabIndexSelected ].reverse();
			
			
			// instantiateItem returns the fragment the FragmentManager already holds for that
			// position, so these casts rely on getItem's page order.
			switch (oldTabIndexSelected)
			{
				case 0:
				{
					((StatisticsFragment)mPagerAdapter.instantiateItem(mViewPager, oldTabIndexSelected)).tabUnselected();
					break;
				}
				case 1:
				{
					((ConversionsFragment)mPagerAdapter.instantiateItem(mViewPager, oldTabIndexSelected)).tabUnselected();
					break;
				}
				case 2:
				{
					((AdvertisersFragment)mPagerAdapter.instantiateItem(mViewPager, oldTabIndexSelected)).tabUnselected();
					break;
				}
				case 3:
				{
					((MessagesFragment)mPagerAdapter.instantiateItem(mViewPager, oldTabIndexSelected)).tabUnselected();
					break;
				}
			}
			
			// Must be updated between the two switches: the first switch needs the previous index,
			// and the next page change needs this one.
			oldTabIndexSelected = cur;
			
			switch (cur)
			{
				case 0:
				{
					mTitleTextSwitcher.setText(mContext.getString(R.string.statistics_title));
					((StatisticsFragment)mPagerAdapter.instantiateItem(mViewPager, cur)).tabSelected();
					break;
				}
				case 1:
				{
					mTitleTextSwitcher.setText(mContext.getString(R.string.conversions_title));
					((ConversionsFragment)mPagerAdapter.instantiateItem(mViewPager, cur)).tabSelected();
					break;
				}
				case 2:
				{
					mTitleTextSwitcher.setText(mContext.getString(R.string.advertisers_title));
					((AdvertisersFragment)mPagerAdapter.instantiateItem(mViewPager, cur)).tabSelected();
					break;
				}
				case 3:
				{
					mTitleTextSwitcher.setText(mContext.getString(R.string.messages_title));
					((MessagesFragment)mPagerAdapter.instantiateItem(mViewPager, cur)).tabSelected();
					break;
				}
			}
		}	

	};
	
	  /**
	   * Check the device to make sure it has the Google Play Services APK. If
	   * it doesn't, display a dialog that allows users to download the APK from
	   * the Google Play Store or enable it in the device's system settings.
	   */
	  private boolean checkPlayServices() 
	  {
	      int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	      if (resultCode != ConnectionResult.SUCCESS) 
	      {
	          // A recoverable problem shows a dialog and leaves the activity open, while any other
	          // failure closes it. Both paths return false, which makes onCreate skip
	          // registration.
	          if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) 
	          {
	              GooglePlayServicesUtil.getErrorDialog(resultCode, this,
	                      PLAY_SERVICES_RESOLUTION_REQUEST).show();
	          } 
	          else 
	          {
	              finish();
	          }
	          return false;
	      }
	      return true;
	  }
 
  //-----------------------------------------------------------------------------------------------------	
  private class MyFragmentPagerAdapter extends FragmentPagerAdapter 
	{
		public MyFragmentPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public int getCount() 
		{
			// Fixed at four pages, so positions stay within 0 to 3, the cases getItem handles.
			return tabCount;
		}

		@Override
		public Fragment getItem(int position) 
		{
			// Each position lazily creates and then keeps one fragment in a field. onPageSelected
			// asks instantiateItem instead, which also finds the pages restored after recreation.
			Fragment fragment = null;
			
			switch (position)
			{
				case 0:
				{
					if (mStatisticsFragment == null)
					{
						mStatisticsFragment = new StatisticsFragment();
					}
					
					fragment = mStatisticsFragment;
					break;
				}
				case 1:
				{
					if (mConversionsFragment == null)
					{
						mConversionsFragment = new ConversionsFragment();
					}
					
					fragment = mConversionsFragment;
					break;
				}
				case 2:
				{
					if (mAdvertisersFragment == null)
					{
						mAdvertisersFragment = new AdvertisersFragment();
					}
					
					fragment = mAdvertisersFragment;
					break;
				}
				case 3:
				{
					if (mMessagesFragment == null)
					{
						mMessagesFragment = new MessagesFragment();
					}
					
					fragment = mMessagesFragment;
					break;
				}
			}
			
			return fragment;
		}		
	}

	  //-----------------------------------------------------------------------------------------------------
	    public void makeDialog()
	    {
	    	// Called from onCreate when the launch counter reaches 5.
	    	RateAppDialog mRateAppDialog = new RateAppDialog();
			mRateAppDialog.show(getFragmentManager(), "Rate App");
	    }
	
   //-----------------------------------------------------------------------------------------------------
    public void onEventMainThread(LocaleChangedEvent event)
    {
    	// Reloads the tab labels and the current page title from resources, because views keep
    	// text that was set under the old locale. The title follows the pager's current item.
    	texts[0].setText(R.string.home_statistics);
		texts[1].setText(R.string.home_conversions);
		texts[2].setText(R.string.home_advertisers);
		texts[3].setText(R.string.home_messages);
		
		switch (mViewPager.getCurrentItem())
		{
			case 0:
			{
				mTitleTextSwitcher.setText(mContext.getString(R.string.statistics_title));
				break;
			}
			case 1:
			{
				mTitleTextSwitcher.setText(mContext.getString(R.string.conversions_title));
				break;
			}
			case 2:
			{
				mTitleTextSwitcher.setText(mContext.getString(R.string.advertisers_title));
				break;
			}
			case 3:
			{
				mTitleTextSwitcher.setText(mContext.getString(R.string.messages_title));
				break;
			}
		}
    }
    
    public void onEventMainThread(ResponseSendRegId event)
	{
    	// On any nonzero errorCode nothing is stored, so getRegistrationId still returns an empty
    	// string and the next onCreate registers again.
    	if (event.errorCode == 0)
    	{
    		// The server accepted the registration ID; store it with the current app version.
		    int appVersion = AlvemexApplication.getInstance().getAppVersion(mContext);		          
		    // regid still holds the value the background task sent, so the stored ID matches the
		    // one the server accepted.
		    AlvemexApplication.getInstance().setRegistrationId(regid);
		    AlvemexApplication.getInstance().setRegisteredVersion(appVersion);
    	}
	}
}
