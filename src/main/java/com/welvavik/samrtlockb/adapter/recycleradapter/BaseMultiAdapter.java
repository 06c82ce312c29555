/*
 * Keeps the rows in mDataList and a type-to-layout map. getItemViewType reads each item's
 * getItemType, onCreateViewHolder inflates the layout registered for that type, and
 * onBindViewHolder passes the row to the subclass. setDataList and clear refresh the whole list,
 * while addAll announces only the inserted range.
 */
package com.welvavik.samrtlockb.adapter.recycleradapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvavik.samrtlockb.bean.MultiItemEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter whose rows take their layout from their item type: a subclass registers a
 * layout per type (addItemType) and binds the rows (onBindItemHolder).
 */
public abstract class BaseMultiAdapter<T extends MultiItemEntity> extends RecyclerView.Adapter<SuperViewHolder> {

    protected Context mContext;
    protected List<T> mDataList = new ArrayList<>();
    /**
     * A type must be registered before rows of it appear, because SparseIntArray.get returns 0 for
     * an unknown key.
     */
    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiAdapter(Context context) {
        mContext = context;
    }

    protected void addItemType(int type, @LayoutRes int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    public int getItemViewType(int position) {
        return mDataList.get(position).getItemType();
    }

    @Override
    public SuperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed for layout params but attach is false, because the RecyclerView
        // adds the row itself.
        View itemView = LayoutInflater.from(mContext).inflate(layouts.get(viewType), parent, false);
        return new SuperViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SuperViewHolder holder, int position) {
        onBindItemHolder(holder, position);
    }

    public abstract void onBindItemHolder(SuperViewHolder holder, int position);

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Returns the adapter's own list; changing it directly sends no change notification.
     */
    public List<T> getDataList() {
        return mDataList;
    }

    public void setDataList(Collection<T> list) {
        mDataList.clear();
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    public void addAll(Collection<T> list) {
        // The old size is where the new rows start, e.g. 10 rows plus 5 notifies positions 10 to
        // 14. Adding an empty collection changes nothing and notifies nothing.
        int lastIndex = mDataList.size();
        if (mDataList.addAll(list)) {
            notifyItemRangeInserted(lastIndex, list.size());
        }
    }

    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }
}
