// Stand-in for BaseRecyclerViewAdapterHelper's MultiItemEntity (the 2.x library is not on Maven Central).
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
