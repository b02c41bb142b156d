/*
 * Binds a list of Conversion records to list rows showing date, hour, advertiser, the commission
 * followed by a currency label, and a status text derived from a numeric code. The currency label
 * is chosen from the application's base URL and stored in a field that every getView call reads.
 * refreshCurrency must be called again after the base URL changes, with the rows redrawn, before
 * they show the new label. Rows are recycled through a ViewHolder kept in each view's tag.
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
import com.alvemex.struct.Conversion;

import java.util.ArrayList;

/**
 * List adapter for conversion rows showing the date and hour, the advertiser, the commission with
 * the currency, and the status.
 */
public class ConversionsAdapter extends BaseAdapter
{

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<Conversion> mData;
	/**
	 * This is the label appended after a space to every commission, and only refreshCurrency
	 * writes it.
	 */
	String currency;

	public ConversionsAdapter(Context mContext, ArrayList<Conversion> mData)
	{
		this.mContext = mContext;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mData = mData;
		// This call must come after mContext is assigned, since refreshCurrency loads string
		// resources through it.
		refreshCurrency();
	}

	/**
	 * The Romanian base URL selects currency_ro; every other base URL gets currency_bg.
	 */
	public void refreshCurrency()
	{
		// The comparison ignores case, so a base URL that differs from baseUrlRo only in letter
		// case still selects the Romanian currency.
		if(AlvemexApplication.getInstance().getBaseUrl().equalsIgnoreCase(AlvemexApplication.baseUrlRo)){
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
	public Conversion getItem(int position)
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
			mView = mInflater.inflate(R.layout.adapter_conversions_listview, parent, false);
			mViewHolder = new ViewHolder();
			mViewHolder.mDateTV = (TextView)mView.findViewById(R.id.conversions_row_date_tv);
			mViewHolder.mHourTV = (TextView)mView.findViewById(R.id.conversions_row_hour_tv);
			mViewHolder.mAdvertiserTV = (TextView)mView.findViewById(R.id.conversions_row_advertiser_tv);
			mViewHolder.mValueTV = (TextView)mView.findViewById(R.id.conversions_row_value_tv);
			mViewHolder.mStatusTV = (TextView)mView.findViewById(R.id.conversions_row_status_tv);
			mViewHolder.mDateTV.setTypeface(AlvemexApplication.getInstance().getFontRobotoLight());
			mViewHolder.mHourTV.setTypeface(AlvemexApplication.getInstance().getFontRobotoLight());
			mViewHolder.mAdvertiserTV.setTypeface(AlvemexApplication.getInstance().getFontRobotoRegular());
			mViewHolder.mValueTV.setTypeface(AlvemexApplication.getInstance().getFontRobotoRegular());
			mViewHolder.mStatusTV.setTypeface(AlvemexApplication.getInstance().getFontRobotoLight());
			mView.setTag(mViewHolder);
		}
		else
		{
			mViewHolder = (ViewHolder)mView.getTag();
		}

		// All five fields are written on every call, because a recycled row would otherwise keep
		// the previous conversion's text. That includes an empty status for unknown codes.
		mViewHolder.mDateTV.setText(mData.get(position).date);
		mViewHolder.mHourTV.setText(mData.get(position).hour);
		mViewHolder.mAdvertiserTV.setText(mData.get(position).advertiser);
		// The commission is joined by string concatenation, so it appears exactly as its value
		// prints. For example, a commission of 12.5 shows as 12.5, a space, then the currency
		// label.
		mViewHolder.mValueTV.setText(mData.get(position).commission + " " + currency);
		// Status code 1 means approved and 2 means pending; any other code shows no status.
		if(mData.get(position).statusCode == 1)
			mViewHolder.mStatusTV.setText(R.string.conversions_status_approved);
		else if(mData.get(position).statusCode == 2)
			mViewHolder.mStatusTV.setText(R.string.conversions_status_pending);
		else
			mViewHolder.mStatusTV.setText("");
		return mView;
	}

	private static class ViewHolder
	{
		TextView mDateTV, mHourTV, mAdvertiserTV, mValueTV, mStatusTV;
	}

}
