/*
 * Feeds a grid with one BubbleTextView per app, drawn from its own copy of the app list. Callers
 * set the row height, icon scale, touch slop and click listener. The height and scale setters
 * redraw the grid at once, while the slop and listener are read when a touch happens. Each bound
 * cell records where a touch went down and reports a tap to the listener when the finger lifts
 * less than the slop away.
 */
package com.huawei.android.launcher.splitscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The apps of the split screen picker's grid: an icon each, at the picker's row height and icon
 * scale; a tap that moves less than the touch slop is an icon click.
 */
public class SplitScreenAppAdapter extends BaseAdapter {
    private final Context mContext;

    /**
     * notifyData copies the given list into this one, so later changes to the caller's list don't
     * reach the grid.
     */
    private final List<ShortcutInfo> mApps = new ArrayList<>();

    /**
     * Zero until setSlop runs, and then no tap counts as a click, because a distance is never
     * below zero.
     */
    private int mSlop;

    private int mItemHeight = AbsListView.LayoutParams.WRAP_CONTENT;

    private float mIconScale = 1.0f;

    private OnIconClickListener mOnIconClickListener;

    /**
     * Told when an icon of the grid is tapped.
     */
    public interface OnIconClickListener {
        void onIconClick(int position, View clickedIcon);
    }

    public SplitScreenAppAdapter(Context context) {
        mContext = context;
    }

    public void setSlop(int slop) {
        mSlop = slop;
    }

    public void setOnIconClickListener(OnIconClickListener listener) {
        mOnIconClickListener = listener;
    }

    public void setItemHeight(int itemHeight) {
        mItemHeight = itemHeight;
        notifyDataSetChanged();
    }

    public void setIconScale(float iconScale) {
        mIconScale = iconScale;
        notifyDataSetChanged();
    }

    /**
     * Shows this list of apps.
     */
    public void notifyData(List<ShortcutInfo> apps) {
        mApps.clear();
        mApps.addAll(apps);
        notifyDataSetChanged();
    }

    /**
     * Shows the new state of one app of the list, matched by its component.
     */
    public void notifyData(ShortcutInfo app) {
        for (int i = 0; i < mApps.size(); i++) {
            // Objects.equals lets two apps with a null component match. Only the first match is
            // replaced, and an app not in the list changes nothing.
            if (Objects.equals(mApps.get(i).getComponent(), app.getComponent())) {
                mApps.set(i, app);
                notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public int getCount() {
        return mApps.size();
    }

    @Override
    public ShortcutInfo getItem(int position) {
        return mApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BubbleTextView view = convertView instanceof BubbleTextView
                ? (BubbleTextView) convertView : new BubbleTextView(mContext);
        // Set on every bind, reused cells included, so a new height from setItemHeight reaches
        // them.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight));
        view.applyFromShortcutInfo(getItem(position));
        // E.g. an icon size of 144 with scale 0.8 gives 115.2, which is cast down to 115 pixels.
        view.requestIconSizeChange((int) (CellNumCalculator.getInstance(mContext).getIconSize(true) * mIconScale));
        // A fresh array is made for each bind and held by the listener below, so each binding
        // keeps its own down point and position.
        float[] down = new float[2];
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                down[0] = event.getX();
                down[1] = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP && mOnIconClickListener != null
                    && Math.hypot(event.getX() - down[0], event.getY() - down[1]) < mSlop) {
                mOnIconClickListener.onIconClick(position, v);
            }
            // Consuming every event keeps the view's own click and long-press handling from
            // running.
            return true;
        });
        return view;
    }
}
