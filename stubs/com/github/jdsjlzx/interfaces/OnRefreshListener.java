package com.github.jdsjlzx.interfaces;

/**
 * Replacement for LRecyclerView (com.github.jdsjlzx, not served): called when the list refreshes
 * (a pull past the header, or forceToRefresh).
 */
public interface OnRefreshListener {

    void onRefresh();
}
