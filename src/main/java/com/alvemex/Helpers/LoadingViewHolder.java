package com.alvemex.Helpers;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.alvemex.R;

/**
 * Holds the loading row (layout item_loading) that the endless lists show while a page loads.
 */
public class LoadingViewHolder extends RecyclerView.ViewHolder {
    public ProgressBar progressBar;

    public LoadingViewHolder(View v) {
        super(v);

        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
    }
}
