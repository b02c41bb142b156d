/*
 * Adapts a list of Country objects to spinner rows that each show a flag image and a site label
 * built from the country's base url. The list is held by reference, so position i in the widget is
 * element i of the caller's list, and item ids are just positions. getView inflates a row only
 * when no recycled view is passed in, and caches its two child views in a tag holder.
 */
package com.alvemex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvemex.R;
import com.alvemex.struct.Country;

import java.util.ArrayList;

public class CountrySpinnerAdapter extends BaseAdapter
{
	
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<Country> mData;
	
	public CountrySpinnerAdapter(Context mContext, ArrayList<Country> mData)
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
	public Country getItem(int position) 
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
			mView = mInflater.inflate(R.layout.adapter_country_spinner, parent, false);
			mViewHolder = new ViewHolder();
			mViewHolder.mFlagImageview = (ImageView)mView.findViewById(R.id.adapter_country_spinner_img);
			mViewHolder.mCountryTV = (TextView)mView.findViewById(R.id.adapter_country_spinner_text);
			mView.setTag(mViewHolder);
        }
        else
        {
        	mViewHolder = (ViewHolder)mView.getTag();
        }
		mViewHolder.mFlagImageview.setImageResource(mData.get(position).flagResId);
		// strip the "https://" prefix and the trailing slash from the base url
		mViewHolder.mCountryTV.setText("www."+mData.get(position).baseUrl.substring(8, mData.get(position).baseUrl.length()-1));
		return mView;
	}
	
	private static class ViewHolder 
	{
		ImageView mFlagImageview;
		TextView mCountryTV;
	}

}
