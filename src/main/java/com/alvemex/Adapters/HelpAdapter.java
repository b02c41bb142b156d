/*
 * Shows a list of plain help strings, one TextView per row, inflated from the help_item layout.
 * Recycled row views keep their TextView in a holder stored in the view's tag, so each bind only
 * sets the text.
 */
package com.alvemex.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvemex.R;

import java.util.ArrayList;

public class HelpAdapter extends ArrayAdapter<String> {
    Context mContext;
    private ArrayList<String> dataSet;
    private int lastPosition = -1;

    public HelpAdapter(ArrayList<String> data, Context context) {
        super(context, R.layout.help_item, data);
        this.dataSet = data;
        this.mContext=context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String text = getItem(position);

        final viewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // A new row is inflated against parent but not attached (false), so the layout's
        // parameters apply while ListView adds the view itself.
        if (convertView == null) {

            viewHolder = new viewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.help_item, parent, false);
            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.helpText);


            result=convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (viewHolder) convertView.getTag();
            result=convertView;
        }

        viewHolder.txtTitle.setText(text);
        return result;
    }

    private class viewHolder{
        TextView txtTitle;
        ImageView imageView;
    }
}
