/*
 * Calls onLoadMore from RecyclerView scroll callbacks once the last adapter item of a
 * LinearLayoutManager list is on screen.
 */
package com.welvavik.samrtlockb.widget.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class LoadMoreImpl extends RecyclerView.OnScrollListener {

    private LinearLayoutManager mLayoutManager;
    private int firstVisibleItem, visibleItemCount, totalItemCount;

    public LoadMoreImpl(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLayoutManager.getItemCount();
        firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

        // Example: first visible item 17, 3 children and 20 items give 20 >= 20. The check runs on
        // every onScrolled call, so onLoadMore can fire repeatedly while the end stays visible.
        if ((firstVisibleItem + visibleItemCount) >= totalItemCount) onLoadMore();

    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    public abstract void onLoadMore();

}
