/*
 * Base RecyclerView adapter that holds the context, the inflater and the click and long-click
 * listeners for subclasses to use when they build item views. It uses the position as the item id.
 * Its ViewHolder keeps the row root apart from the view that binding code works on.
 */
package com.huawei.android.launcher.abilityform.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseListAdapter extends RecyclerView.Adapter<BaseListAdapter.ViewHolder> {
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected View.OnClickListener mClickListener;
    protected View.OnLongClickListener mLongClickListener;

    /**
     * Subclasses such as ShortcutListAdapter read the listeners when they create holders, so
     * listeners set later do not reach holders that already exist.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.mLongClickListener = longClickListener;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes when items before it are inserted
        // or removed.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;

        /**
         * itemView is the root that RecyclerView lays out. view is the view that binding code
         * casts and fills, which may be a child of itemView.
         */
        public ViewHolder(View itemView, View view) {
            super(itemView);
            this.mView = view;
        }
    }
}
