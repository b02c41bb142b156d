/*
 * Supplies a spinner with one row per StringStringPair and shows each pair's value field in a
 * single TextView. Rows are inflated once and then recycled through a ViewHolder stored as the
 * view's tag, so getView only rebinds text.
 */
package com.alvemex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvemex.R;
import com.alvemex.struct.StringStringPair;

import java.util.ArrayList;

public class AdvertisersSpinnerAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<StringStringPair> mData;

    public AdvertisersSpinnerAdapter(Context context, ArrayList<StringStringPair> advertisers) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = advertisers;
    }

    public int getCount() {
        // The adapter keeps the caller's list rather than a copy, so later changes to that list
        // show up after notifyDataSetChanged.
        return mData.size();
    }

    public StringStringPair getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        // The row position doubles as its id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder mViewHolder;
        View mView = convertView;
        // A recycled row already carries its ViewHolder tag, so only new rows pay for inflation
        // and findViewById.
        if (convertView == null) {
            mView = mInflater.inflate(R.layout.adapter_advertiser_spinner, parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.mAdvertiserTV = (TextView) mView.findViewById(R.id.advertiser_spinner_tv);

            mView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) mView.getTag();
        }

        mViewHolder.mAdvertiserTV.setText(mData.get(position).value);

        return mView;
    }

    private static class ViewHolder {

        TextView mAdvertiserTV;
    }
}
