/*
 * Binds a list of Advertiser records to list-view rows, one row per element in list order. getView
 * inflates the row layout only when no recycled view is offered. It caches the logo image view and
 * the four text views in a ViewHolder stored as the row's tag. It then fills them from the element
 * at the requested position and starts a Picasso load of that element's logo into the image view.
 */
package com.alvemex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvemex.AlvemexApplication;
import com.alvemex.R;
import com.alvemex.struct.Advertiser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * List adapter for advertiser rows showing the logo, the name, the category, the commission
 * (orders) and the period.
 */
public class AdvertisersAdapter extends BaseAdapter
{

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * This is the caller's list itself, not a copy. getCount, getItem and getView all read it
	 * directly, so a requested position must stay within its current size.
	 */
	private ArrayList<Advertiser> mData;

	public AdvertisersAdapter(Context mContext, ArrayList<Advertiser> mData)
	{
		this.mContext = mContext;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mData = mData;
	}

	@Override
	public int getCount()
	{
		return mData.size();
	}

	@Override
	public Advertiser getItem(int position)
	{
		return mData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so ids are not stable when elements are inserted, removed
		// or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View mView = convertView;
		ViewHolder mViewHolder;
		if(convertView==null)
		{
			mView = mInflater.inflate(R.layout.adapter_advertisers_listview, parent, false);
			mViewHolder = new ViewHolder();
			mViewHolder.mLogoIV = (ImageView)mView.findViewById(R.id.advertisers_row_logo);
			mViewHolder.mNameTV = (TextView)mView.findViewById(R.id.advertisers_row_name_tv);
			mViewHolder.mCategoryTV = (TextView)mView.findViewById(R.id.advertisers_row_category_tv);
			mViewHolder.mOrdersTV = (TextView)mView.findViewById(R.id.advertisers_row_orders_tv);
			mViewHolder.mPeriodTV = (TextView)mView.findViewById(R.id.advertisers_row_period_tv);
			// Typefaces are applied only when a row is first inflated. Recycled rows keep them
			// because nothing here changes them afterwards.
			mViewHolder.mNameTV.setTypeface(AlvemexApplication.getInstance().getFontRobotoRegular());
			mViewHolder.mCategoryTV.setTypeface(AlvemexApplication.getInstance().getFontRobotoLight());
			mViewHolder.mOrdersTV.setTypeface(AlvemexApplication.getInstance().getFontRobotoRegular());
			mViewHolder.mPeriodTV.setTypeface(AlvemexApplication.getInstance().getFontRobotoLight());
			mView.setTag(mViewHolder);
		}
		else
		{
			mViewHolder = (ViewHolder)mView.getTag();
		}

		// Every field is written on each call, because a recycled row would otherwise still show
		// the previous element's values.
		mViewHolder.mNameTV.setText(mData.get(position).name);
		mViewHolder.mCategoryTV.setText(mData.get(position).category);
		mViewHolder.mOrdersTV.setText(mData.get(position).orders);
		mViewHolder.mPeriodTV.setText(mData.get(position).period);
		Picasso.get().load(mData.get(position).logo).into(mViewHolder.mLogoIV);
		return mView;
	}

	private static class ViewHolder
	{
		ImageView mLogoIV;
		TextView mNameTV, mCategoryTV, mOrdersTV, mPeriodTV;
	}

}
