/*
 * Supplies rows for an advertiser list or spinner, each showing one Advertiser's name and its
 * logo, which Picasso loads asynchronously. getView and getDropDownView both delegate to rowview,
 * so the closed spinner and its drop-down rows look the same.
 */
package com.alvemex.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvemex.Models.Advertiser;
import com.alvemex.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdvertisersAdapter extends ArrayAdapter<Advertiser> {
    LayoutInflater flater;
    public AdvertisersAdapter(Context context, int textViewResourceId, List<Advertiser> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        return rowview(convertView, position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return rowview(convertView, position);
    }

    /**
     * A row view is inflated only when no recycled view is offered. Its child views are then
     * stored in a viewHolder kept in the view's tag. A recycled view reuses that holder, so the
     * findViewById lookups run once per row view rather than on every bind.
     */
    private View rowview(View convertView , int position) {
        Advertiser rowItem = getItem(position);

        viewHolder holder ;
        View rowview = convertView;
        if (rowview == null) {

            holder = new viewHolder();
            flater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowview = flater.inflate(R.layout.advertiser_item, null, false);

            holder.txtTitle = (TextView) rowview.findViewById(R.id.advertiserName);
            holder.imageView = (ImageView) rowview.findViewById(R.id.advertiserImage);

            rowview.setTag(holder);
        }else{

            holder = (viewHolder) rowview.getTag();
        }
        // Every bind reloads the logo, because a recycled row still shows the previous
        // advertiser's image until Picasso replaces it.
        Picasso.get().load(rowItem.getLogo()).into(holder.imageView);
        holder.txtTitle.setText(rowItem.getName());

        return rowview;
    }

    private class viewHolder{
        TextView txtTitle;
        ImageView imageView;
    }

}
