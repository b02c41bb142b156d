/*
 * Shows a paged, sortable list of advertisers with pull-to-refresh. Requests go out through
 * AlvemexServiceHelper, and results come back as ResponseGetAdvertisers events on the EventBus,
 * which the fragment receives only between onStart and onStop. The create, scroll, refresh and
 * sort-tab paths share gettingAdvertisers, currentPage, existsNextPage and orderBy. Each request
 * sets the flag; each response clears it, records the returned page, and either replaces the list
 * (page 1) or appends to it. A locale change event re-applies the localized labels.
 */
package com.alvemex.ui.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.alvemex.AlvemexApplication;
import com.alvemex.R;
import com.alvemex.adapters.AdvertisersAdapter;
import com.alvemex.events.LocaleChangedEvent;
import com.alvemex.events.ResponseGetAdvertisers;
import com.alvemex.struct.Advertiser;
import com.alvemex.utils.Utils;
import com.alvemex.web.AlvemexServiceHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * AdvertisersFragment: Advertisers tab fragment
 * 
 */
public class AdvertisersFragment extends Fragment {

	/**
	 * Set from getActivity() in onCreateView, which the fragment lifecycle runs before onStart
	 * uses it for the tracker.
	 */
	private Context mContext;

	// Layout views
	RelativeLayout mRootView;

	ListView mListView;
	SwipeRefreshLayout mRefreshLayout;
	RelativeLayout order1Button, order2Button, order3Button;
	TextView listviewFooterTV;
	TextView order1TV, order2TV, order3TV;
	View order1Strip, order2Strip, order3Strip;
	
	// Listview adapter
	AdvertisersAdapter mAdapter;
	/**
	 * Backing list shared with the adapter; it is changed in place with clear and addAll and never
	 * replaced, so the adapter always sees the same instance.
	 */
	ArrayList<Advertiser> mAdapterData;

	// Variables
	boolean gettingAdvertisers = false;
	/**
	 * Last page number reported by a response, not the last one requested; the scroll listener
	 * asks for currentPage + 1.
	 */
	int currentPage = 1;
	/**
	 * Sort key sent with every request, 1 to 3, matching the three order tabs; paging reuses it so
	 * later pages follow the same order.
	 */
	int orderBy = 1;
	boolean existsNextPage = false;

	/**
	 * A refresh listener to get advertisers data
	 */
	SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Always reloads page 1 with the current sort, and the response then clears the list.
			// No setRefreshing(true) is needed because the swipe gesture already shows the
			// indicator.
			AlvemexServiceHelper.getInstance().GetAdvertisers(orderBy, 1);
			gettingAdvertisers = true;
		}
	};

	/**
	 * An Scroll listener to paginate Advertisers
	 */
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{

		}

		@Override
		public void onScroll(AbsListView view,
				int firstVisibleItem, int visibleItemCount,
				int totalItemCount)
		{
			// totalItemCount includes the footer view. Example: 19 advertisers plus the footer
			// make 20 items; with first visible 12 and 8 visible, 12 + 8 = 20, so the footer is on
			// screen and the next page is requested.
			int lastInScreen = firstVisibleItem + visibleItemCount;

			// Is the last item visible?
			if(lastInScreen == totalItemCount)
			{
				// Don't make two consecutive requests
				if (!gettingAdvertisers && existsNextPage) {
					// Ask for next page
					AlvemexServiceHelper.getInstance().GetAdvertisers(orderBy, currentPage + 1);
					gettingAdvertisers = true;
				}
			}
		}
	};

	/**
	 * Empty constructor
	 */
	public AdvertisersFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mRootView = (RelativeLayout) inflater.inflate(R.layout.fragment_advertisers, container, false);

		// User's Context
		mContext = getActivity();
		
		// Footer row telling whether more pages can load; inflated without a parent because the
		// ListView attaches it.
		listviewFooterTV = (TextView) inflater.inflate(R.layout.listview_conversions_footer, null, false);

		// Order Tabs
		order1TV = (TextView) mRootView.findViewById(R.id.advertisers_order_1_tv);
		order2TV = (TextView) mRootView.findViewById(R.id.advertisers_order_2_tv);
		order3TV = (TextView) mRootView.findViewById(R.id.advertisers_order_3_tv);
		order1Button = (RelativeLayout) mRootView.findViewById(R.id.advertisers_order_1_button);
		order2Button = (RelativeLayout) mRootView.findViewById(R.id.advertisers_order_2_button);
		order3Button = (RelativeLayout) mRootView.findViewById(R.id.advertisers_order_3_button);
		order1Strip = mRootView.findViewById(R.id.advertisers_order_1_strip);
		order2Strip = mRootView.findViewById(R.id.advertisers_order_2_strip);
		order3Strip = mRootView.findViewById(R.id.advertisers_order_3_strip);
		order1Button.setOnClickListener(orderByClickListener);
		order2Button.setOnClickListener(orderByClickListener);
		order3Button.setOnClickListener(orderByClickListener);

		// initiate the listview
		mListView = (ListView) mRootView.findViewById(R.id.advertisers_list);

		// Swipe layout listener
		mRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.advertisers_swipe_view);
		
		// Large refresh indicator
		mRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
		
		// Typeface
		order1TV.setTypeface(AlvemexApplication.getInstance().getFontRobotoBold());
		// Tab 1 starts bold to match the initial orderBy of 1; the other two start light.
		order2TV.setTypeface(AlvemexApplication.getInstance().getFontRobotoLight());
		order3TV.setTypeface(AlvemexApplication.getInstance().getFontRobotoLight());

		// Instantiate adapter and pass it to the listview
		mAdapterData = new ArrayList<Advertiser>();
		mAdapter = new AdvertisersAdapter(mContext, mAdapterData);
		// Added before setAdapter, which older ListView versions require for footers; false makes
		// the footer unselectable.
		mListView.addFooterView(listviewFooterTV, null, false);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(mScrollListener);
		mRefreshLayout.setOnRefreshListener(mRefreshListener);

		// Fill listview
		AlvemexServiceHelper.getInstance().GetAdvertisers(orderBy, currentPage);
		// Setting the flag here keeps scroll callbacks during the first layout from firing another
		// request before page 1 returns.
		gettingAdvertisers = true;
		mRefreshLayout.setRefreshing(true);

		return mRootView;
	}

	@Override
	public void onStart() {
		super.onStart();  // Always call the superclass method first

		// Tag mock Activity with Google Analytics
		EasyTracker easyTracker = EasyTracker.getInstance(mContext);
		easyTracker.activityStart(getActivity());  // Add activity context to easy tracker.
		easyTracker.set("&cd", "/" + AlvemexApplication.getInstance().getBaseUrlDomain() + "AdvertisersScreen");
		easyTracker.send(MapBuilder.createAppView().build());

		// registerSticky also delivers a ResponseGetAdvertisers posted while the fragment was
		// stopped, so a reply that arrived off screen is still applied.
		EventBus.getDefault().registerSticky(this);
	}

	public void tabSelected() {
		
	}

	public void tabUnselected() {
		
	}

	public void onEventMainThread(ResponseGetAdvertisers event) {
		// End of downloading
		gettingAdvertisers = false;

		// Update current page
		currentPage = event.page;
		// Page and next-page flag are copied before the error check, so they change even when
		// errorCode is non-zero.
		existsNextPage = event.existsNextPage;
		
		// Update label
		if (existsNextPage)
			listviewFooterTV.setText(R.string.load_more);
		else
			listviewFooterTV.setText(R.string.advertisers_no_more);

		// If no error parse data
		if (event.errorCode == 0) {
			// First page replaces the current list
			if (currentPage == 1) {
				mAdapterData.clear();
			}

			mAdapterData.addAll(event.advertisers);

			// Refresh listview adapter
			mAdapter.notifyDataSetChanged();
		} else {
			// Error
			Utils.handleError(mContext, event.errorCode);
		}

		// Stop refresh indicator
		mRefreshLayout.setRefreshing(false);

		// Removed once handled so the next registerSticky in onStart does not apply the same page
		// again and duplicate the appended rows.
		EventBus.getDefault().removeStickyEvent(event);
	}
	
	public void onEventMainThread(LocaleChangedEvent event) {
		// Update label
		if (existsNextPage)
			listviewFooterTV.setText(R.string.load_more);
		else
			listviewFooterTV.setText(R.string.advertisers_no_more);
		
		order1TV.setText(getResources().getString(R.string.advertisers_performance));
		order2TV.setText(getResources().getString(R.string.advertisers_commission));
		order3TV.setText(getResources().getString(R.string.advertisers_recent));
		
		// Refresh listview adapter
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onStop() {
		super.onStop();

		// Pairs with registerSticky in onStart; responses posted while stopped stay sticky until
		// the next start.
		EventBus.getDefault().unregister(this);
	}
	
	View.OnClickListener orderByClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			order1TV.setTypeface(AlvemexApplication.getInstance().getFontRobotoLight());
			order2TV.setTypeface(AlvemexApplication.getInstance().getFontRobotoLight());
			order3TV.setTypeface(AlvemexApplication.getInstance().getFontRobotoLight());
			order1Strip.setVisibility(View.GONE);
			order2Strip.setVisibility(View.GONE);
			order3Strip.setVisibility(View.GONE);
			
			// There is no default branch: a click from any other view keeps the previous orderBy
			// but still reloads.
			switch (v.getId())
			{
				case R.id.advertisers_order_1_button:
					order1TV.setTypeface(AlvemexApplication.getInstance().getFontRobotoBold());
					order1Strip.setVisibility(View.VISIBLE);
					orderBy = 1;
					break;
					
				case R.id.advertisers_order_2_button:
					order2TV.setTypeface(AlvemexApplication.getInstance().getFontRobotoBold());
					order2Strip.setVisibility(View.VISIBLE);
					orderBy = 2;
					break;
					
				case R.id.advertisers_order_3_button:
					order3TV.setTypeface(AlvemexApplication.getInstance().getFontRobotoBold());
					order3Strip.setVisibility(View.VISIBLE);
					orderBy = 3;
					break;
			}
			
			// Call service to refresh data
			AlvemexServiceHelper.getInstance().GetAdvertisers(orderBy, 1);
			// A sort change always restarts from page 1, whose response clears the old rows.
			gettingAdvertisers = true;
			mRefreshLayout.setRefreshing(true);
		}
	};		
}
