/*
 * Shows a paged list of conversions with pull-to-refresh and opens a details dialog when a row is
 * tapped. Requests go through AlvemexServiceHelper, and results arrive as ResponseGetConversions
 * events on the EventBus while the fragment is started. The handler clears gettingConversions,
 * records the returned page, and replaces the list on page 1 or appends otherwise. Scroll paging
 * and refresh share that flag and page state, and a locale change re-applies labels and currency.
 */
package com.alvemex.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.alvemex.AlvemexApplication;
import com.alvemex.R;
import com.alvemex.adapters.ConversionsAdapter;
import com.alvemex.events.LocaleChangedEvent;
import com.alvemex.events.ResponseGetConversionDetails;
import com.alvemex.events.ResponseGetConversions;
import com.alvemex.struct.Conversion;
import com.alvemex.ui.dialogs.ConversionDetailsDialog;
import com.alvemex.utils.Utils;
import com.alvemex.web.AlvemexServiceHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * ConversionsFragment: Conversions tab fragment
 * 
 */
public class ConversionsFragment extends Fragment {

	private Context mContext;

	// Layout views
	RelativeLayout mRootView;

	ListView mListView;
	SwipeRefreshLayout mRefreshLayout;
	TextView listviewFooterTV;
	TextView labelDate, labelAdvertiser, labelValue, labelStatus;

	// Listview adapter
	ConversionsAdapter mAdapter;
	/**
	 * Shared with the adapter and only modified in place.
	 */
	ArrayList<Conversion> mAdapterData;

	// Variables
	boolean gettingConversions = false;
	/**
	 * Page reported by the last response; the scroll listener asks for currentPage + 1.
	 */
	int currentPage = 1;
	boolean existsNextPage = false;

	/**
	 * An Scroll listener to paginate Conversions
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
			// The footer counts in totalItemCount, so equality means the footer row is visible.
			// Example: 30 rows plus the footer make 31, and a first visible item of 24 with 7
			// visible reaches 31.
			int lastInScreen = firstVisibleItem + visibleItemCount;

			// Is the last item visible?
			if(lastInScreen == totalItemCount)
			{
				// Don't make two consecutive requests
				if (!gettingConversions && existsNextPage) {
					// Ask for next page
					AlvemexServiceHelper.getInstance().GetConversions(currentPage + 1);
					// Reset only by the response handler, which blocks repeat requests while a
					// page loads.
					gettingConversions = true;
				}
			}
		}
	};

	/**
	 * A click listener for listview items
	 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> a, View v, int position, long id) 
		{
			// Drops any details response kept from an earlier tap before the new request, so the
			// old conversion's details are no longer held as sticky.
			EventBus.getDefault().removeStickyEvent(ResponseGetConversionDetails.class);
			// The position maps straight to the data list because there is no header and the
			// footer was added as not selectable.
			AlvemexServiceHelper.getInstance().GetConversionDetails(mAdapter.getItem(position).conversionId);
			
			// Instantiate the dialog
			ConversionDetailsDialog mConvDetailsDialog = new ConversionDetailsDialog();

			// Show the dialog
			mConvDetailsDialog.show(((Activity)mContext).getFragmentManager(), "Conversion Details");
		}
	};

	/**
	 * A refresh listener to get conversions data
	 */
	SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// A refresh always restarts at page 1, whose response clears the list.
			AlvemexServiceHelper.getInstance().GetConversions(1);
			gettingConversions = true;
		}
	};

	/**
	 * Empty constructor
	 */
	public ConversionsFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mRootView = (RelativeLayout) inflater.inflate(R.layout.fragment_conversions, container, false);

		// User's Context
		mContext = getActivity();
		
		// More button on listview
		listviewFooterTV = (TextView) inflater.inflate(R.layout.listview_conversions_footer, null, false);
		
		labelDate = (TextView) mRootView.findViewById(R.id.conversions_label_date);
		labelAdvertiser = (TextView) mRootView.findViewById(R.id.conversions_label_advertiser);
		labelValue = (TextView) mRootView.findViewById(R.id.conversions_label_value);
		labelStatus = (TextView) mRootView.findViewById(R.id.conversions_label_status);
		
		labelDate.setTypeface(AlvemexApplication.getInstance().getFontRobotoLight());
		labelAdvertiser.setTypeface(AlvemexApplication.getInstance().getFontRobotoLight());
		labelValue.setTypeface(AlvemexApplication.getInstance().getFontRobotoLight());
		labelStatus.setTypeface(AlvemexApplication.getInstance().getFontRobotoLight());

		// initiate the listview
		mListView = (ListView) mRootView.findViewById(R.id.conversions_list);

		// Swipe layout listener
		mRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.conversions_swipe_view);

		// Large refresh indicator
		mRefreshLayout.setSize(SwipeRefreshLayout.LARGE);

		// Instantiate adapter and pass it to the listview
		mAdapterData = new ArrayList<Conversion>();
		mAdapter = new ConversionsAdapter(mContext, mAdapterData);
		// Must come before setAdapter on older ListView versions; false keeps the footer from
		// being clicked, so onItemClick never gets its position.
		mListView.addFooterView(listviewFooterTV, null, false);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(mScrollListener);
		mListView.setOnItemClickListener(mItemClickListener);
		mRefreshLayout.setOnRefreshListener(mRefreshListener);

		// Fill listview
		AlvemexServiceHelper.getInstance().GetConversions(1);
		// Set so scroll callbacks during the first layout do not request page 2 before page 1
		// arrives.
		gettingConversions = true;
		mRefreshLayout.setRefreshing(true);

		return mRootView;
	}

	@Override
	public void onStart() {
		super.onStart();  // Always call the superclass method first

		// Tag mock Activity with Google Analytics
		EasyTracker easyTracker = EasyTracker.getInstance(mContext);
		easyTracker.activityStart(getActivity());  // Add activity context to easy tracker.
		easyTracker.set("&cd", "/" + AlvemexApplication.getInstance().getBaseUrlDomain() + "ConversionsScreen");
		easyTracker.send(MapBuilder.createAppView().build());

		// Sticky registration also applies a conversions response posted while the fragment was
		// stopped.
		EventBus.getDefault().registerSticky(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Only warns when offline; no request is made or cancelled here.
		if (!Utils.isOnline(getActivity().getApplicationContext())) {
			Utils.handleNoInternet(getActivity().getApplicationContext());
		}
	}

	public void tabSelected() {
		
	}

	public void tabUnselected() {
		
	}

	public void onEventMainThread(ResponseGetConversions event) {
		// End of downloading
		gettingConversions = false;

		// Update current page
		currentPage = event.page;
		// Updated before the error check, so these change even for a failed response.
		existsNextPage = event.existsNextPage;
		
		// Update label
		if (existsNextPage)
			listviewFooterTV.setText(R.string.load_more);
		else
			listviewFooterTV.setText(R.string.conversions_no_more);

		// If no error parse data
		if (event.errorCode == 0) {
			// First page replaces the current list
			if (currentPage == 1) {
				mAdapterData.clear();
			}

			mAdapterData.addAll(event.commissions);

			// Refresh listview adapter
			mAdapter.notifyDataSetChanged();
		} else {
			// Error
			Utils.handleError(mContext, event.errorCode);
		}

		// Stop refresh indicator
		mRefreshLayout.setRefreshing(false);

		// Cleared after handling so re-registering in onStart does not append the same page again.
		EventBus.getDefault().removeStickyEvent(event);
	}
	
	public void onEventMainThread(LocaleChangedEvent event) {
		labelDate.setText(R.string.conversions_date_hour);
		labelAdvertiser.setText(R.string.conversions_advertiser);
		labelValue.setText(R.string.conversions_value);
		labelStatus.setText(R.string.conversions_status);
		
		// Update label
		if (existsNextPage)
			listviewFooterTV.setText(R.string.load_more);
		else
			listviewFooterTV.setText(R.string.conversions_no_more);
		
		// The currency is refreshed before notifyDataSetChanged so that redrawn rows use the new
		// value.
		mAdapter.refreshCurrency();
		
		// Refresh listview adapter
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Pairs with activityStart in onStart.
		EasyTracker.getInstance(mContext).activityStop(getActivity());

		// Stops event delivery until the next onStart.
		EventBus.getDefault().unregister(this);
	}
}
