// Stand-in for BaseRecyclerViewAdapterHelper 2.x BaseItemDraggableAdapter, with the members this app calls.
package com.chad.library.adapter.base;

import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** While drag is enabled, a long press on a row starts dragging it; a drag moves the item in the data. */
public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    private ItemTouchHelper mItemTouchHelper;

    public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public void enableDragItem(ItemTouchHelper itemTouchHelper) {
        mItemTouchHelper = itemTouchHelper;
    }

    public void disableDragItem() {
        mItemTouchHelper = null;
    }

    public boolean isItemDraggable() {
        return mItemTouchHelper != null;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        final K holder = super.onCreateViewHolder(parent, viewType);
        if (isDataType(viewType)) {
            holder.itemView.setOnLongClickListener(v -> {
                if (mItemTouchHelper == null) return false;
                mItemTouchHelper.startDrag(holder);
                return true;
            });
        }
        return holder;
    }

    public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition(), to = target.getAdapterPosition();
        int headers = getHeaderLayoutCount();
        mData.add(to - headers, mData.remove(from - headers));
        notifyItemMoved(from, to);
    }
}
