/*
 * Shows the user's conversations in a paged list with swipe-to-refresh, a footer that says whether
 * more pages exist, and a compose button. Requests go through the service helper, and replies
 * arrive as ResponseGetMessages events while the fragment is registered on the EventBus, between
 * onStart and onStop. gettingMessages holds back scroll-driven page requests while one is pending,
 * and currentPage and existsNextPage are taken from each reply. A page-1 reply replaces the list,
 * while later pages append. Tapping a conversation fetches it and opens a MessageDialog, and a
 * message sent from there reloads page 1.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.alvemex.AlvemexApplication;
import com.alvemex.R;
import com.alvemex.adapters.MessagesAdapter;
import com.alvemex.events.LocaleChangedEvent;
import com.alvemex.events.ResponseGetConversation;
import com.alvemex.events.ResponseGetMessages;
import com.alvemex.struct.Conversation;
import com.alvemex.ui.dialogs.ComposeMessageDialog;
import com.alvemex.ui.dialogs.MessageDialog;
import com.alvemex.utils.Utils;
import com.alvemex.web.AlvemexServiceHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MessagesFragment extends Fragment {
	SwipeRefreshLayout mRefreshLayout;
	TextView listviewFooterTV;
	ListView mListView;
	LinearLayout composeMessageButton;
	TextView composeMsgTV;
	MessagesAdapter mAdapter;
	LinearLayout mRootView;
	private Context mContext;
	/**
	 * Set when a request is sent and cleared when its reply arrives; while it is true, scrolling
	 * requests nothing.
	 */
	boolean gettingMessages = false;
	/**
	 * Page number of the last reply, starting at 1; scrolling asks for the page after it.
	 */
	int currentPage = 1;
	boolean existsNextPage = false;

	ArrayList<Conversation> mAdapterData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = (LinearLayout) inflater.inflate(R.layout.fragment_messages,
				container, false);
		mContext = getActivity();
		composeMessageButton = (LinearLayout) mRootView
				.findViewById(R.id.messages_compose_button);
		composeMsgTV = (TextView) mRootView
				.findViewById(R.id.messages_compose_tv);

		listviewFooterTV = (TextView) inflater.inflate(
				R.layout.listview_conversions_footer, null, false);

		mListView = (ListView) mRootView.findViewById(R.id.messages_list);
		mRefreshLayout = (SwipeRefreshLayout) mRootView
				.findViewById(R.id.messages_swipe_view);
		mRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
		composeMsgTV.setTypeface(AlvemexApplication.getInstance()
				.getFontRobotoLight());

		mAdapterData = new ArrayList<Conversation>();
		mAdapter = new MessagesAdapter(mContext, mAdapterData);
		// The footer is added as not selectable and before the adapter, so it counts in the
		// totalItemCount that onScroll sees.
		mListView.addFooterView(listviewFooterTV, null, false);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(mScrollListener);
		mListView.setOnItemClickListener(mItemClickListener);
		mRefreshLayout.setOnRefreshListener(mRefreshListener);
		// The first page is requested at view creation, with the refresh spinner shown until the
		// reply hides it.
		AlvemexServiceHelper.getInstance().GetMessages(currentPage);
		gettingMessages = true;
		mRefreshLayout.setRefreshing(true);
		composeMessageButton.setOnClickListener(composeClickListener);
		return mRootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(mContext);
		easyTracker.set(
				"&cd",
				"/" + AlvemexApplication.getInstance().getBaseUrlDomain()
						+ "MessagesScreen");
		easyTracker.send(MapBuilder.createAppView().build());
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!Utils.isOnline(getActivity().getApplicationContext())) {
			Utils.handleNoInternet(getActivity().getApplicationContext());
		}
	}

	View.OnClickListener composeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AlvemexServiceHelper.getInstance().GetAdvertisersForMessage();
			ComposeMessageDialog mComposeMessageDialog = new ComposeMessageDialog();
			mComposeMessageDialog.show(((Activity) mContext).getFragmentManager(),
					"Compose");
		}
	};

	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Example: with 30 rows plus the footer, first visible 21 and 10 visible give 31,
			// which equals the total of 31, so the next page is requested if one exists and none
			// is pending.
			int lastInScreen = firstVisibleItem + visibleItemCount;

			if ((lastInScreen == totalItemCount) && (!gettingMessages)
					&& existsNextPage) {
				AlvemexServiceHelper.getInstance().GetMessages(
						currentPage + 1);
				gettingMessages = true;
			}
		}
	};

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Drops any conversation reply still held from an earlier tap before requesting this
			// one.
			EventBus.getDefault().removeStickyEvent(
					ResponseGetConversation.class);
			AlvemexServiceHelper.getInstance().GetConversation(
					mAdapter.getItem(position).convId,
					mAdapter.getItem(position).convUserId);
			MessageDialog mMessageDialog = new MessageDialog();
			mMessageDialog.convId = mAdapter.getItem(position).convId;
			mMessageDialog.advertiserId = mAdapter.getItem(position).convUserId;
			
			// After a send, page 1 is requested, and its reply clears and refills the list.
			mMessageDialog.setOnMessageSentListener(new MessageDialog.MessageSentListener() {
				
				@Override
				public void messageSent() {
					AlvemexServiceHelper.getInstance().GetMessages(
							1);
					gettingMessages = true;
				}
			});
			
			mMessageDialog.show(((Activity) mContext).getFragmentManager(),
					"Conversation");
		}
	};

	SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			AlvemexServiceHelper.getInstance().GetMessages(1);
			gettingMessages = true;
		}
	};

	public void tabSelected(){
		
	}
	public void tabUnselected(){
		
	}



	/**
	 * Rewrites the footer and compose texts from resources in the new language, choosing the
	 * footer text from existsNextPage.
	 */
	public void onEventMainThread(LocaleChangedEvent event) {
		
		if (existsNextPage) {
			listviewFooterTV.setText(R.string.load_more);
		} else {
			listviewFooterTV.setText(R.string.messages_no_more);
		}
		composeMsgTV.setText(getResources().getString(R.string.messages_compose));

	}

	public void onEventMainThread(ResponseGetMessages event) {
		gettingMessages = false;
		currentPage = event.page;
		existsNextPage = event.existsNextPage;

		if (existsNextPage) {
			listviewFooterTV.setText(R.string.load_more);
		} else {
			listviewFooterTV.setText(R.string.messages_no_more);

		}
		if (event.errorCode == 0) {
			// Example: a page-1 reply replaces the rows, while a page-2 reply appends after them.
			if (currentPage == 1) {
				mAdapterData.clear();
				
			}
			mAdapterData.addAll(event.messages);
			mAdapter.notifyDataSetChanged();

		} else {
			// On an error the list is left unchanged, and the code is passed to Utils.handleError.
			Utils.handleError(mContext, event.errorCode);
		}
		mRefreshLayout.setRefreshing(false);
		// Removing the sticky copy keeps this reply from being delivered again at the next
		// registerSticky in onStart.
		EventBus.getDefault().removeStickyEvent(event);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

}
