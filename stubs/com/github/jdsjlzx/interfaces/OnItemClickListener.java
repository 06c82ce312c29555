package com.github.jdsjlzx.interfaces;

import android.view.View;

/**
 * Replacement for LRecyclerView (com.github.jdsjlzx, not served): a click on a row.
 */
public interface OnItemClickListener {

    /**
     * @param position the row's position in the app's own adapter
     */
    void onItemClick(View view, int position);
}
