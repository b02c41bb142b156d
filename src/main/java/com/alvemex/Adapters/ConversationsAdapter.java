/*
 * Drives an endlessly scrolling conversation list. Entries are Conversation objects or nulls:
 * getItemViewType maps each null to a loading row with a spinner and everything else to a
 * conversation row. A scroll listener registered in the constructor calls the ListLoadMore
 * callback when the user nears the end of the list. It then blocks further calls until setLoaded
 * is invoked. items is the caller's list itself, not a copy, so the caller's additions and
 * removals are what this adapter shows once the RecyclerView is notified.
 */
package com.alvemex.Adapters;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvemex.Helpers.LoadingViewHolder;
import com.alvemex.Interfaces.ListLoadMore;
import com.alvemex.Models.Conversation;
import com.alvemex.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ConversationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static String TAG ="ConversationsAdapter";

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public OnItemClickListener clickListener;
    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.clickListener = listener;
    }

    Activity activity;
    List<Conversation> items;

    int totalItemCount;
    int lastVisibleItem;
    int visibleThreshold = 5;
    boolean isLoading;
    ListLoadMore loadMore;

    /**
     * The RecyclerView must already have a LinearLayoutManager attached, since it is cast here and
     * kept by the scroll listener. The click listener should be set before rows are created,
     * because each holder captures it at creation.
     */
    public ConversationsAdapter(RecyclerView recyclerView, Activity activity, List<Conversation> items) {
        this.activity = activity;
        this.items = items;

        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount  = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Example: with 20 items and the last visible row at position 15, 15 + 5 = 20 and
                // 20 <= 20, so loading starts; at position 14 it does not. isLoading is set even
                // when no loadMore is registered, so no later scroll fires again until setLoaded
                // clears it.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (loadMore != null) {
                        loadMore.onLoadMore();
                    }
                    isLoading = true;
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks where the loading row goes. onBindViewHolder then dispatches on the
        // holder's class rather than on this view type.
        return items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    public void setLoadMore(ListLoadMore loadMore) {
        this.loadMore = loadMore;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ConversationViewHolder) {

            Conversation item = items.get(position);

            ConversationViewHolder viewHolder = (ConversationViewHolder) holder;
            viewHolder.conversationDateHour.setText(item.date.getReadableTime());
            viewHolder.conversationDateYear.setText(item.date.getReadableDate());
            viewHolder.conversationMessage.setText(item.getTitle());

            // Both branches set a colour, so a recycled row never keeps the other state's colour.
            if (item.isUnread()) {
                viewHolder.conversationStatus.setColor(viewHolder.itemView.getResources().getColor(R.color.unreadColor));
            } else {
                viewHolder.conversationStatus.setColor(viewHolder.itemView.getResources().getColor(R.color.readColor));
            }

            Picasso.get().load(item.getAdvertiserLogo()).into(viewHolder.conversationUserLogo);

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(activity).inflate(R.layout.conversation_list_item, parent, false);
            return new ConversationViewHolder(view, clickListener);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        // Reached only for a view type other than the two that getItemViewType returns.
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Reopens the scroll trigger once the requested data has arrived; until this is called,
     * scrolling never calls onLoadMore again.
     */
    public void setLoaded() {
        isLoading = false;
    }
}
