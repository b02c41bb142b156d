/*
 * Builds the chat rows for ConversationActivity. Row count comes from the string list handed to
 * the constructor, but each row's text, avatar URL and sender side are read from the
 * Conversation's Message at the same position, so the two must keep the same length and order.
 * getView inflates or reuses a row, fills text and avatar, then rewrites the row's
 * ConstraintLayout constraints to put the bubble on the right for the current user and on the left
 * otherwise. setBackgroundAndKeepPadding gives the bubble its background and density-based
 * padding.
 */
package com.alvemex.Activites.Conversation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvemex.Library.URLImageParser;
import com.alvemex.Models.Conversation;
import com.alvemex.Models.Message;
import com.alvemex.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * This class customise the listing for "Conversations"
 */
public class ConversationListAdapter  extends ArrayAdapter<String> {

    /**
     * Layout resource id passed in as textViewResourceId, inflated for each new row.
     */
    private int id;
    /**
     * The same list object the activity appends to; its size is the row count.
     */
    private List<String> items;
    private Conversation conversation;

    private Context mContext;


    public ConversationListAdapter(Context context, int textViewResourceId,
                                List<String> objects,  Conversation convObj) {
        super(context, textViewResourceId, objects);
        conversation = convObj;
        items = objects;
        mContext = context;
        id = textViewResourceId;
    }

    /**
     * Returns the text of the Conversation's Message at position i, not the string held in items.
     */
    public String getItem(int i)
    {
        return conversation.getMessages().get(i).getMessage();
    }


    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Builds the row of a message, aligned to the right for the current user
     * and to the left for the other participant.
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given, inflating the layout only when there is none.
        View mView = convertView;
        if (mView == null) {
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = vi.inflate(id, null);
        }

        // A null entry returns the row unfilled, so a recycled view keeps its previous content.
        if(items.get(position) == null)
            return mView;
        if (position < items.size()) {
            TextView item = (TextView) mView.findViewById(R.id.conversationMessage);

            Message msg = conversation.getMessages().get(position);
            // HTML in the message is parsed with URLImageParser handling img tags, then flattened
            // to plain, trimmed text.
            item.setText(Html.fromHtml(msg.getMessage(), new URLImageParser(item, getContext()), null).toString().trim());

            final ImageView mImageView = (ImageView) mView.findViewById(R.id.userAvatar);
            // Picasso loads the message's logo URL into the avatar asynchronously.
            Picasso.get()
                    .load(msg.getLogo())
                    .into(mImageView);

            // Both branches rewrite the same constraints on every call, since a recycled row may
            // have been laid out for the other side.
            if (msg.isCurrentUser()) {
                ConstraintLayout layout = (ConstraintLayout) mView.findViewById(R.id.convConstraintLayout);
                ConstraintSet set = new ConstraintSet();
                set.clone(layout);
                // The avatar is pinned top-right with a 5 px end margin; the start link that the
                // left-hand branch adds is cleared first.
                set.clear(R.id.userAvatar, ConstraintSet.START);
                set.connect(R.id.userAvatar, ConstraintSet.TOP, layout.getId(), ConstraintSet.TOP, 0);
                set.connect(R.id.userAvatar, ConstraintSet.END, layout.getId(), ConstraintSet.END, 5);

                set.clear(R.id.conversationMessage, ConstraintSet.START);
                set.connect(R.id.conversationMessage, ConstraintSet.END, R.id.userAvatar, ConstraintSet.START, 5);
                set.connect(R.id.conversationMessage, ConstraintSet.START, layout.getId(), ConstraintSet.START, 45);
                // Bias 1 pushes the bubble against the avatar on the right; the 45 px start margin
                // keeps it off the left edge.
                set.setHorizontalBias(R.id.conversationMessage, 1);

                set.applyTo(layout);

                item.setTextColor(mView.getResources().getColor(R.color.whiteColor));
                setBackgroundAndKeepPadding(item, ContextCompat.getDrawable(getContext(), R.drawable.round_shape_normal_right), mContext.getResources().getDisplayMetrics().density);
            } else {
                ConstraintLayout layout = (ConstraintLayout) mView.findViewById(R.id.convConstraintLayout);
                ConstraintSet set = new ConstraintSet();
                set.clone(layout);
                // Mirror of the branch above: bias 0, avatar top-left, and the end link set there
                // cleared.
                set.setHorizontalBias(R.id.conversationMessage, 0);
                set.clear(R.id.userAvatar, ConstraintSet.START);
                set.connect(R.id.userAvatar, ConstraintSet.TOP, layout.getId(), ConstraintSet.TOP, 0);
                set.connect(R.id.userAvatar, ConstraintSet.START, layout.getId(), ConstraintSet.START, 5);
                set.clear(R.id.userAvatar, ConstraintSet.END);

                set.connect(R.id.conversationMessage, ConstraintSet.END, layout.getId(), ConstraintSet.END, 45);
                set.connect(R.id.conversationMessage, ConstraintSet.START, R.id.userAvatar, ConstraintSet.END, 5);

                set.applyTo(layout);
                setBackgroundAndKeepPadding(item, ContextCompat.getDrawable(getContext(), R.drawable.round_shape_normal_left), mContext.getResources().getDisplayMetrics().density);
                item.setTextColor(mView.getResources().getColor(R.color.blacColor));
            }

        }

        return mView;
    }

    /**
     * Set background depend on Message Type
     * @param view
     * @param drawable
     * @param density
     */
    public static void setBackgroundAndKeepPadding(TextView view, Drawable drawable, float density) {
        // Padding is in raw pixels, chosen by screen density: e.g. density 1.5 gives 15, 2.0 gives
        // 25, and 3.0 keeps the default 40.
        int padding = 40;

        if (density < 1.6) {
            padding = 15;
        } else if (density < 2.4) {
            padding = 25;
        }

        view.setBackgroundDrawable(drawable);
        view.setPadding(padding, padding, padding, padding);
    }
}
