/*
 * Binds a list of widget entries to horizontal row cells, each showing an icon, a title and a span
 * label. DragHolder looks up the cell views once. onBindViewHolder fills them from the entry at
 * the position. It loads the icon off the main thread and sets the open customize sheet as click
 * and long-click listener. Span text such as "2 x 4" becomes a spoken size description that is
 * appended to the title.
 */
package com.huawei.android.launcher.abilityformmanager.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityformmanager.widget.model.WidgetItemInfo;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class WidgetHorizontalListAdapter extends RecyclerView.Adapter<WidgetHorizontalListAdapter.DragHolder> {
    /**
     * Read on every bind and count; a null or empty list gives zero items.
     */
    private List<WidgetItemInfo> mAppInfoList;
    private Context mContext;

    public WidgetHorizontalListAdapter(Context context, List<WidgetItemInfo> appInfoList) {
        mContext = context;
        mAppInfoList = appInfoList;
    }

    @Override
    public DragHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.widget_item_layout, parent, false);
        return new DragHolder(view);
    }

    @Override
    public void onBindViewHolder(final DragHolder holder, int position) {
        // The cell is skipped if a child view is missing from the layout or the icon background is
        // not a ViewGroup, so the code below can use the views directly.
        if (holder.mIcon == null || holder.mTitle == null || holder.mSpan == null
                || !(holder.mIconBg instanceof ViewGroup)) {
            Logger.err("WidgetItemAdapter  holder is invalid.");
            return;
        }
        // Out-of-range positions and null entries give an empty Optional, and the cell is left as
        // it was.
        Optional<WidgetItemInfo> itemInfo = getItemInfoByPosition(position);
        if (itemInfo.isPresent()) {
            final WidgetItemInfo info = itemInfo.get();
            // The icon is fetched on a pool thread. It is applied through the main executor
            // because views may only be touched on the UI thread.
            // The icon is only applied if the holder is still bound to the same item.
            holder.mBoundInfo = info;
            ThreadPoolManager.executeRunnable(() -> {
                final Bitmap icon = info.getWidgetIcon();
                Executors.MAIN_EXECUTOR.execute(() -> {
                    if (holder.mBoundInfo == info) {
                        holder.mIcon.setImageBitmap(icon);
                    }
                });
            });
            holder.mSpan.setText(info.getWidgetSpan());
            holder.mTitle.setText(info.getWidgetTitle());
            holder.mIconBg.setTag(info.getInfo());
            // The title and size description are joined without a separator and used as the
            // content description of both the span label and the icon.
            String dimes = info.getWidgetTitle() + getSpanDimsDescription(info.getWidgetSpan());
            holder.mSpan.setContentDescription(dimes);
            holder.mIcon.setContentDescription(dimes);

            // widget item 点击弹出窗内事件响应
            Launcher launcher = Launcher.getLauncher();
            // Without a launcher or drag layer, the texts and icon load are already applied but no
            // listeners are attached.
            if (launcher == null || launcher.getDragLayer() == null) {
                return;
            }

            WidgetCustomizeSheet openCustomizeSheet = launcher.getDragLayer().getOpenWidgetCustomizeSheet();
            // When no customize sheet is open, listeners already on the view are kept unchanged.
            if (openCustomizeSheet != null) {
                holder.mIconBg.setOnLongClickListener(openCustomizeSheet);
                holder.mIconBg.setOnClickListener(openCustomizeSheet);
            }
        }
    }

    /**
     * Spaces are removed and the text is split on "x": "2 x 4" becomes column 2 and row 4, which
     * fill the resource format in that order. A part that fails to parse leaves it and later
     * values at 0, so "2xA" gives column 2, row 0.
     */
    private String getSpanDimsDescription(String spans) {
        int column = 0;
        int row = 0;
        String spanStr = spans.replace(" ", "");
        String[] spanSize = spanStr.split("x");
        try {
            column = Integer.parseInt(spanSize[0]);
            row = Integer.parseInt(spanSize[1]);
        } catch (NumberFormatException e) {
            Logger.warn("WidgetItemAdapter ", "getSpanDimsDescription. Param is not integer.");
            return String.format(Locale.ROOT, mContext.getResources().getString(R.string.widget_dims_description),
                    column, row);
        }
        return String.format(Locale.ROOT, mContext.getResources().getString(R.string.widget_dims_description),
                column, row);
    }

    @Override
    public int getItemCount() {
        if (CollectionUtil.isListEmpty(mAppInfoList)) {
            return 0;
        }
        return mAppInfoList.size();
    }

    private Optional<WidgetItemInfo> getItemInfoByPosition(int position) {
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
     * Holds the cell's child views, found once at creation; any may be null if the layout lacks
     * the id.
     */
    static class DragHolder extends RecyclerView.ViewHolder {
        protected final ImageView mIcon;
        protected final TextView mTitle;
        protected final TextView mSpan;
        protected final View mIconBg;
        /**
         * The entry last bound here, compared by identity when the icon loaded in the background
         * arrives.
         */
        protected WidgetItemInfo mBoundInfo;

        DragHolder(View itemView) {
            super(itemView);

            mIcon = (ImageView) itemView.findViewById(R.id.widget_item_icon);
            mIconBg = itemView.findViewById(R.id.widget_item_icon_bg);
            mTitle = (TextView) itemView.findViewById(R.id.widget_item_title);
            mSpan = (TextView) itemView.findViewById(R.id.widget_item_span);
        }
    }
}
