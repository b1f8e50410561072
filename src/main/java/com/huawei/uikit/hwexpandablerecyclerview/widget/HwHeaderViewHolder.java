package com.huawei.uikit.hwexpandablerecyclerview.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The ViewHolder for each recycle view header in HwExpandableRecyclerView.
 */
public abstract class HwHeaderViewHolder extends RecyclerView.ViewHolder {
    private HwExpandableRecyclerView recyclerView;

    /**
     * Set only in the constructor; the holder always reports this index when clicked.
     */
    private int groupIndex;

    /**
     * The constructor of HwHeaderViewHolder.
     *
     * @param v the itemView of the viewHolder
     * @param groupIndex the group index corresponding to the header
     * @param recyclerView the parent recycler view
     */
    public HwHeaderViewHolder(View v, int groupIndex, HwExpandableRecyclerView recyclerView) {
        super(v);
        this.groupIndex = groupIndex;
        this.recyclerView = recyclerView;
        // Clicking the item view tells the recycler view about the group first, then calls the
        // onItemClick hook, which does nothing unless a subclass overrides it.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == null) {
                    return;
                }
                HwHeaderViewHolder.this.recyclerView.onGroupClicked(HwHeaderViewHolder.this.groupIndex);
                onItemClick(view);
            }
        });
    }

    /**
     * The call back function when user clicks on HeaderView item.
     *
     * @param view The View associated with the HeaderView item.
     */
    public void onItemClick(View view) {
    }
}
