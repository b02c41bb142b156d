/*
 * Drives an endlessly scrolling list of conversions. Each null entry in items becomes a loading
 * row with a spinner, and every other entry becomes a conversion row. Its status string picks the
 * colour of the row's status dot. A scroll listener set up in the constructor calls the
 * ListLoadMore callback when the last visible row comes within five positions of the end. It then
 * stays silent until setLoaded. items is the caller's list itself, so changes the caller makes to
 * it are what gets displayed.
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
import com.alvemex.Models.Conversion;
import com.alvemex.R;

import java.util.List;

public class ConversionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static String TAG = "ConversionsAdapter";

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
    List<Conversion> items;

    int totalItemCount;
    int lastVisibleItem;
    int visibleThreshold = 5;
    boolean isLoading;
    ListLoadMore loadMore;

    /**
     * Requires a LinearLayoutManager already attached to recyclerView; it is cast once here and
     * reused by every scroll callback.
     */
    public ConversionsAdapter(RecyclerView recyclerView, Activity activity, List<Conversion> items) {
        this.activity = activity;
        this.items = items;

        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount  = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Example: 30 items with the last visible at position 25 gives 25 + 5 = 30, which
                // is <= 30, so loading starts. isLoading turns true even without a loadMore
                // callback, blocking any further trigger until setLoaded resets it.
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
        // null stands for the loading row. Any non-null entry is treated as a conversion.
        return items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    public void setLoadMore(ListLoadMore loadMore) {
        this.loadMore = loadMore;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ConversionViewHolder) {
            Conversion item = items.get(position);

            ConversionViewHolder viewHolder = (ConversionViewHolder) holder;
            viewHolder.orderAdvertiser.setText(item.getAdvertiserName());
            viewHolder.orderCommissions.setText(item.getCommissions());
            viewHolder.orderDateHour.setText(item.orderDate.getReadableTime());
            viewHolder.orderDateTime.setText(item.orderDate.getReadableDate());
            viewHolder.orderRef.setText(item.getNumber());

            // The status is matched case-sensitively against three exact strings. Any other value
            // sets no colour, so the dot keeps the colour from the layout or from a previous bind
            // of the recycled holder.
            switch (item.getStatus()) {
                case "approved":
                    viewHolder.orderStatus.setColor(viewHolder.itemView.getResources().getColor(R.color.approvedColor));
                    break;
                case "pending":
                    viewHolder.orderStatus.setColor(viewHolder.itemView.getResources().getColor(R.color.pendingColor));
                    break;
                case "canceled":
                    viewHolder.orderStatus.setColor(viewHolder.itemView.getResources().getColor(R.color.canceledColor));
                    break;
            }

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(activity).inflate(R.layout.conversion_list_item, parent, false);
            return new ConversionViewHolder(view, clickListener);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The owner calls this after the requested data has been added, so that the next scroll near
     * the end can request more.
     */
    public void setLoaded() {
        isLoading = false;
    }
}
