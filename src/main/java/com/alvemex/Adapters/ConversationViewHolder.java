/*
 * Holds one conversation row's views: the two date labels, the message text, the advertiser logo
 * and the status dot's drawable, each looked up once when the row view is created. A click
 * anywhere on the row is forwarded to the adapter's listener with the row's current position.
 */
package com.alvemex.Adapters;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvemex.R;

class ConversationViewHolder extends  RecyclerView.ViewHolder {
    private final static String TAG = "ConversationViewHolder";

    public TextView conversationDateHour;
    public TextView conversationDateYear;
    public TextView conversationMessage;
    public TextView status;
    ImageView conversationUserLogo;
    GradientDrawable conversationStatus;

    /**
     * listener may be null. It is captured here once, so a listener set on the adapter later
     * reaches only holders created after that.
     */
    public ConversationViewHolder(View v, final ConversationsAdapter.OnItemClickListener listener) {
        super(v);
        conversationDateHour = (TextView) v.findViewById(R.id.conversationDateHour);
        conversationDateYear = (TextView) v.findViewById(R.id.conversationDateYear);
        conversationMessage = (TextView) v.findViewById(R.id.conversationMessage);
        conversationUserLogo = (ImageView) v.findViewById(R.id.advertiserLogo);
        // The status icon's background must be a GradientDrawable, or this cast throws. Its colour
        // is set per row at bind time, on this row's own mutated copy.
        conversationStatus = (GradientDrawable)((ImageView)v.findViewById(R.id.conversationStatus)).getBackground().mutate();

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time, not at construction, because the holder
                    // is reused for different positions. It is NO_POSITION while the row is being
                    // removed or right after a data change, and such clicks are dropped.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(position);
                    }
                }
            }
        });
    }
}
