// Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseMultiItemQuickAdapter (the library is not on Maven Central):
// one layout per item type, and expandable groups whose sub-items are put into / taken out of the data list.
package com.chad.library.adapter.base;

import android.util.SparseIntArray;

import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(0, data);
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    @Override
    protected int getLayoutId(int viewType) {
        return layouts.get(viewType);
    }

    /** Puts the group's sub-items after it; returns how many. */
    @SuppressWarnings("unchecked")
    private int open(int position) {
        IExpandable<T> group = (IExpandable<T>) mData.get(position);
        if (group.isExpanded()) return 0;
        group.setExpanded(true);
        mData.addAll(position + 1, group.getSubItems());
        return group.getSubItems().size();
    }

    public void expand(int position) {
        notifyItemRangeInserted(position + 1, open(position));
        notifyItemChanged(position);
    }

    public void expandAll() {
        for (int i = mData.size() - 1; i >= 0; i--) {
            if (mData.get(i) instanceof IExpandable) open(i);
        }
        notifyDataSetChanged();
    }

    public void collapse(int position) {
        IExpandable<?> group = (IExpandable<?>) mData.get(position);
        if (!group.isExpanded()) return;
        group.setExpanded(false);
        int count = group.getSubItems().size();
        mData.subList(position + 1, position + 1 + count).clear();
        notifyItemRangeRemoved(position + 1, count);
        notifyItemChanged(position);
    }
}
