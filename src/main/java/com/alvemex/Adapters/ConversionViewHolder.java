/*
 * Holds one conversion (order) row's views: reference, time, date, advertiser name, commission
 * text and the status dot's drawable, each looked up once per row view. A click anywhere on the
 * row is forwarded to the ConversionsAdapter listener with the row's current adapter position.
 */
package com.alvemex.Adapters;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvemex.R;

class ConversionViewHolder extends RecyclerView.ViewHolder {
    private final static String TAG = "ConversionViewHolder";

    public TextView orderRef;
    public TextView orderDateHour;
    public TextView orderDateTime;
    public TextView orderAdvertiser;
    public TextView orderCommissions;
    public GradientDrawable orderStatus;

    /**
     * listener may be null. It is captured here, so only holders created after the adapter's
     * listener is set will report clicks to it.
     */
    public ConversionViewHolder(View v, final ConversionsAdapter.OnItemClickListener listener) {
        super(v);

        orderRef = (TextView) v.findViewById(R.id.convListHeader);
        orderDateHour = (TextView) v.findViewById(R.id.conversionDateHour);
        orderDateTime = (TextView) v.findViewById(R.id.conversationDateYear);
        orderAdvertiser = (TextView) v.findViewById(R.id.conversionAdvertiser);
        orderCommissions = (TextView) v.findViewById(R.id.conversionPrice);
        // The status icon's background must be a GradientDrawable, or this cast throws. Its colour
        // is set per row from the conversion's status, on this row's own mutated copy.
        orderStatus = (GradientDrawable) ((ImageView) v.findViewById(R.id.conversionStatus)).getBackground().mutate();

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read when the click happens, since the holder is recycled
                    // across positions. NO_POSITION, seen during removal or right after a data
                    // change, suppresses the callback.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(position);
                    }
                }
            }
        });
    }
}
