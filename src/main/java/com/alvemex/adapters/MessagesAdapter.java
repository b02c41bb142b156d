/*
 * Adapts a list of Conversation objects to message-list rows showing the sender with a message
 * count, the subject, the date and the hour. New rows are inflated once, given their fonts and
 * cached in a tag holder. Recycled rows are rebound from the list at each position.
 */
package com.alvemex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvemex.AlvemexApplication;
import com.alvemex.R;
import com.alvemex.struct.Conversation;

import java.util.ArrayList;

public class MessagesAdapter extends BaseAdapter
{
	
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<Conversation> mData;
	String currency;
	
	/**
	 * The currency string is fixed at construction from the base url in effect at that moment. A
	 * case-insensitive match on the one compared url selects the first string, and any other url
	 * selects the second.
	 */
	public MessagesAdapter(Context mContext, ArrayList<Conversation> mData)
	{
		this.mContext = mContext;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mData = mData;
		if(AlvemexApplication.getInstance().getBaseUrl().equalsIgnoreCase("https://shop-ro.example/")){
			this.currency = mContext.getString(R.string.currency_ro);
		}else{
			this.currency = mContext.getString(R.string.currency_bg);
		}
	}
	
	@Override
	public int getCount() 
	{
		return mData.size();
	}

	@Override
	public Conversation getItem(int position) 
	{
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View mView = convertView;
		ViewHolder mViewHolder;
		if(convertView==null)
        {
			mView = mInflater.inflate(R.layout.adapter_messages_listview, parent, false);
			mViewHolder = new ViewHolder();
			mViewHolder.mFromTV = (TextView)mView.findViewById(R.id.messages_from_tv);
			mViewHolder.mTitleTV = (TextView)mView.findViewById(R.id.messages_title_tv);
			mViewHolder.mDateTV = (TextView)mView.findViewById(R.id.messages_date_tv);
			mViewHolder.mHourTV = (TextView)mView.findViewById(R.id.messages_hour_tv);
			// Regular for the sender and light for the rest is only the starting state; the sender
			// font is set again below for every row.
			mViewHolder.mFromTV.setTypeface(AlvemexApplication.getInstance().getFontRobotoRegular());
			mViewHolder.mTitleTV.setTypeface(AlvemexApplication.getInstance().getFontRobotoLight());
			mViewHolder.mDateTV.setTypeface(AlvemexApplication.getInstance().getFontRobotoLight());
			mViewHolder.mHourTV.setTypeface(AlvemexApplication.getInstance().getFontRobotoLight());
			mView.setTag(mViewHolder);
        }
        else
        {
        	mViewHolder = (ViewHolder)mView.getTag();
        }
		
		mViewHolder.mDateTV.setText(mData.get(position).convDate);
		mViewHolder.mHourTV.setText(mData.get(position).convHour);
		// The sender appears as the name followed by the message count in parentheses, with no
		// space, so a sender with 3 messages shows as name(3).
		mViewHolder.mFromTV.setText(mData.get(position).fromName+"("+mData.get(position).msgNr+")");
		mViewHolder.mTitleTV.setText(mData.get(position).subject);
		// Unread conversations keep the regular sender font and read ones switch to light. Both
		// branches are needed because a recycled row may carry the other font.
		if(mData.get(position).unreadStatus)
			mViewHolder.mFromTV.setTypeface(AlvemexApplication.getInstance().getFontRobotoRegular());
		else
			mViewHolder.mFromTV.setTypeface(AlvemexApplication.getInstance().getFontRobotoLight());
		return mView;
	}
	
	private static class ViewHolder 
	{
		TextView mFromTV, mTitleTV, mDateTV, mHourTV;
	}

}
