/*
 * Single no-argument callback, onLoadMore, called by whoever holds the listener.
 */
package com.alvemex.Interfaces;

public interface ListLoadMore {
    void onLoadMore();
}
