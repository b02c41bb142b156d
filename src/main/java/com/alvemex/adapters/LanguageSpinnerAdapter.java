/*
 * Adapts the application's country list to a spinner of languages, each row showing a flag and a
 * language name. The constructor inserts an English entry with locale en at position 0 of the list
 * returned by the application. Every later index is therefore shifted by one, and position 0
 * serves as the English default.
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
import com.alvemex.struct.Country;

import java.util.ArrayList;

public class LanguageSpinnerAdapter extends BaseAdapter
{
	
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<Country> mData;
	
	public LanguageSpinnerAdapter(Context mContext)
	{
		this.mContext = mContext;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mData = AlvemexApplication.getInstance().getCountries();
		Country newc = new Country("", "English", "en", "", R.drawable.flag_uk,0);
		mData.add(0,newc);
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

	/**
	 * Returns the index of the first entry whose locale matches without regard to case, so EN
	 * finds the inserted entry at 0. A null or unknown locale also yields 0.
	 */
	public int getPositionForLocale(String locale)
	{
		if(locale != null){
			for(int i=0; i<mData.size(); i++){
				if(mData.get(i).locale.equalsIgnoreCase(locale))
					return i;
			}
		}
		
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View mView = convertView;
		ViewHolder mViewHolder;
		if(convertView==null)
        {
			mView = mInflater.inflate(R.layout.adapter_language_spinner, parent, false);
			mViewHolder = new ViewHolder();
			mViewHolder.mFlagImageview = (ImageView)mView.findViewById(R.id.adapter_country_spinner_img);
			mViewHolder.mLanguageTV = (TextView)mView.findViewById(R.id.adapter_country_spinner_text);
			mView.setTag(mViewHolder);
        }
        else
        {
        	mViewHolder = (ViewHolder)mView.getTag();
        }
        
		// Rows reuse the country spinner's view ids inside their own layout. Both fields are
		// rebound on each call because a recycled row keeps its old values.
		mViewHolder.mFlagImageview.setImageResource(mData.get(position).flagResId);
		mViewHolder.mLanguageTV.setText(mData.get(position).language);
		return mView;
	}
	
	private static class ViewHolder 
	{
		ImageView mFlagImageview;
		TextView mLanguageTV;
	}

}
