package com.github.jdsjlzx.interfaces;

/**
 * Replacement for LRecyclerView (com.github.jdsjlzx, not served): called when the list stops at its
 * end and wants the next page.
 */
public interface OnLoadMoreListener {

    void onLoadMore();
}
