/*
 * Shows one row per app, with the app's icon and name above a nested horizontal list of its
 * widgets. Each bind gives the row a horizontal layout manager and a new
 * WidgetHorizontalListAdapter over the app's widget list. It also adds a trailing-gap decoration
 * sized from a dimension resource. refreshAppList swaps the context and list and redraws every
 * row.
 */
package com.huawei.android.launcher.abilityformmanager.widget.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityformmanager.widget.model.AppWidgetInfo;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

import java.util.List;
import java.util.Optional;

public class WidgetVerticalListAdapter extends RecyclerView.Adapter<WidgetVerticalListAdapter.AllWidgetHolder> {
    private List<AppWidgetInfo> mAppInfoList;
    private Context mContext;
    private final int mDivider;

    public WidgetVerticalListAdapter(Context context, List<AppWidgetInfo> appInfoList) {
        mContext = context;
        mAppInfoList = appInfoList;
        // The gap between widgets in each nested row, read once from resources in pixels.
        mDivider = mContext.getResources().getDimensionPixelOffset(R.dimen.widget_item_padding_right);
    }

    @Override
    public AllWidgetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.all_widget_list_item, parent, false);
        return new AllWidgetHolder(view);
    }

    @Override
    public void onBindViewHolder(final AllWidgetHolder holder, int position) {
        // Positions past the end hide the row instead of binding it; this reads the list size
        // directly, so the list must not be null here.
        if (position >= mAppInfoList.size()) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        if (holder.mIcon == null || holder.mTitle == null) {
            Logger.err("AllWidgetListAdapter" + " holder is invalid.");
            return;
        }
        Optional<AppWidgetInfo> itemInfo = getItemInfoByPosition(position);
        if (itemInfo.isPresent()) {
            final AppWidgetInfo info = itemInfo.get();

            holder.mTitle.setText(info.getAppName());
            holder.mIcon.setImageDrawable(info.getIcon());
            // A new layout manager and adapter are set on every bind, because a recycled row may
            // have shown another app's widgets.
            holder.mWidgetRecyclerView.setLayoutManager(new LinearLayoutManager(mContext,
                    LinearLayoutManager.HORIZONTAL, false));
            // Rows are recycled, so the decoration is added only the first time; adding it on
            // every bind would stack the gaps.
            if (holder.mWidgetRecyclerView.getItemDecorationCount() == 0) {
                holder.mWidgetRecyclerView.addItemDecoration(
                        new WidgetHorizontalRecycleVIewMarginDecoration(mDivider));
            }

            holder.mWidgetRecyclerView.setAdapter(
                    new WidgetHorizontalListAdapter(mContext, info.getWidgetList()));
        }
    }

    @Override
    public int getItemCount() {
        if (CollectionUtil.isListEmpty(mAppInfoList)) {
            return 0;
        }
        return mAppInfoList.size();
    }

    public void refreshAppList(Context context, List<AppWidgetInfo> appInfoList) {
        mContext = context;
        mAppInfoList = appInfoList;
        // Every row is rebound, which rebuilds the adapter of each nested list.
        this.notifyDataSetChanged();
    }

    private Optional<AppWidgetInfo> getItemInfoByPosition(int position) {
        if (CollectionUtil.isListEmpty(mAppInfoList)) {
            return Optional.empty();
        }
        if (position < 0 || position >= mAppInfoList.size()) {
            return Optional.empty();
        }
        return Optional.ofNullable(mAppInfoList.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The views are looked up once when the row is created; only the icon and title are
     * null-checked at bind time.
     */
    static class AllWidgetHolder extends RecyclerView.ViewHolder {
        protected final ImageView mIcon;
        protected final TextView mTitle;
        protected final HwRecyclerView mWidgetRecyclerView;

        AllWidgetHolder(View itemView) {
            super(itemView);

            mIcon = (ImageView) itemView.findViewById(R.id.widget_app_icon);
            mTitle = (TextView) itemView.findViewById(R.id.widget_app_title);
            mWidgetRecyclerView = (HwRecyclerView) itemView.findViewById(R.id.widget_item_list_view);
        }
    }
}
