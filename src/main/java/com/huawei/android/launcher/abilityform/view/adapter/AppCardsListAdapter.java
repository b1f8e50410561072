/*
 * Supplies an expandable list where each header is a package name shown with the app's name and
 * icon, and each group's item view is a grid of cards built from that header. The owner sets the
 * click, long-click, edit sheet and preview-area layout values first, because newItemView passes
 * them into each grid's builder when the view is created. bindItemView then refreshes the grid,
 * reattaches the current listeners and keeps forms inside the edit sheet. Header rows use
 * AppNameHeaderViewHolder, which tracks expansion through the recycler view's adapter.
 */
package com.huawei.android.launcher.abilityform.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.cache.AppNameCache;
import com.huawei.android.launcher.abilityform.utils.ShortcutListUtils;
import com.huawei.android.launcher.abilityform.utils.helper.ChoosePanelFormSizeFixer;
import com.huawei.android.launcher.abilityform.view.FormCombinationParentEditSheet;
import com.huawei.android.launcher.abilityform.view.builder.AppCardItemViewBuilder;
import com.huawei.android.launcher.abilityform.view.formcomb.choosepanel.AppCardItemView;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.uikit.hwexpandablerecyclerview.widget.HwExpandableAdapter;
import com.huawei.uikit.hwexpandablerecyclerview.widget.HwExpandableRecyclerView;

/**
 * 该类运用到三方库。
 * 主要来存放应用名、应用图标、应用可选卡片
 * 需要当前函数控件的Adapter先 继承一个Adapter再实现具体的Header和Item。
 * 上面的方法固定的，直接实现重写即可 。
 */
public class AppCardsListAdapter extends HwExpandableAdapter<String, String> {
    private View.OnClickListener mClickListener;
    private View.OnLongClickListener mLongClickListener;
    private FormCombinationParentEditSheet mEditSheet;
    private CellLayoutInfo mPreviewAreaCellLayoutInfo;
    private HwExpandableRecyclerView mHwExpandableRecyclerView;

    public AppCardsListAdapter(Context context, Inventory<String, String> inventory,
        HwExpandableRecyclerView hwExpandableRecyclerView) {
        super(context, inventory);
        mHwExpandableRecyclerView = hwExpandableRecyclerView;
    }

    /**
     * 获取Header对应的ViewHolder
     *
     * @param context Context主要用于Inflate布局获取布局中的控件
     * @param viewType Header的组数也可以表示成应用数
     * @param parent Header为父容器会自动将该Header视图添加上
     * @return 和viewHolder绑定的Header
     */
    @Override
    public RecyclerView.ViewHolder newHeaderView(Context context, int viewType, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.app_name_expandable_view_header_layout, parent,
            false);
        // The view type is handed to the holder as its group position, which the holder later uses
        // to ask the adapter whether its group is expanded.
        return new AppNameHeaderViewHolder(view, viewType, mHwExpandableRecyclerView);
    }

    /**
     * 将数据内容显示在View上
     *
     * @param context Context主要用于获取布局中的控件
     * @param headerViewHolder AppNameHeaderViewHolder Header对应的ViewHolder
     * @param headerPosition 表示viewHolder的位置
     * @param header 表示headerBean
     */
    @Override
    public void bindHeaderView(Context context, RecyclerView.ViewHolder headerViewHolder, int headerPosition,
        String header) {
        if (headerViewHolder instanceof AppNameHeaderViewHolder) {
            AppNameHeaderViewHolder appNameHeaderViewHolder = (AppNameHeaderViewHolder) headerViewHolder;
            appNameHeaderViewHolder.setTitle(getAppName(context, header));
            // The header value "versatilecard" is swapped for a fixed package name only for the
            // icon lookup; when no icon is found, the null fallback clears the image.
            appNameHeaderViewHolder.setIcon(ShortcutListUtils
                .getTileViewIcon(context, "versatilecard".equals(header) ? "com.huawei.android.thememanager" : header)
                .orElse(null));
            // Holders are reused across groups, so the arrow is reset from the adapter's current
            // expansion state on every bind.
            appNameHeaderViewHolder.changeArrowDirection(appNameHeaderViewHolder.getExpanded());
        }
    }

    private String getAppName(Context context, String packageName) {
        // The literal header "otherPkgName" shows the localized other-apps label; any other value
        // is treated as a package name and resolved through the name cache.
        return packageName.equals("otherPkgName") ? context.getResources().getString(R.string.other_apps)
            : AppNameCache.getSupportAbilityFormAppName(packageName);
    }

    /**
     * 获取ItemView对应的ViewHolder
     *
     * @param context Context主要用于Inflate布局获取布局中的子控件
     * @param parentPosition 表示Item的父类的索引
     * @param parent Item的父容器
     * @return 和Adapter绑定的ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder newItemView(Context context, int parentPosition, ViewGroup parent) {
        String header = getHeader(parentPosition);
        // The grid is built from the header package with the listeners, edit sheet and
        // preview-area info held right now, so the setters must be called before the list creates
        // item views.
        AppCardItemView itemView = new AppCardItemViewBuilder(context)
            .setPreviewAreaCellLayoutInfo(mPreviewAreaCellLayoutInfo)
            .initGridLayout(header, mClickListener, mLongClickListener, mEditSheet).build();
        // A null build result falls back to an empty AppCardItemView so the holder wraps the view
        // type bindItemView expects.
        if (itemView == null) {
            itemView = new AppCardItemView(context);
        }
        return new AppCardItemViewHolder(itemView);
    }

    /**
     * 将数据内容显示在View上
     *
     * @param context Context主要用于获取布局中的控件
     * @param itemViewHolder viewHodler对应的item
     * @param headerPosition 头部位置索引
     * @param item 具体的子数据
     */
    @Override
    public void bindItemView(Context context, RecyclerView.ViewHolder itemViewHolder, int headerPosition,
        String item) {
        if (itemViewHolder instanceof AppCardItemViewHolder) {
            // The item string is only checked for null; the grid content comes from the header
            // used at creation.
            if (item == null) {
                return;
            }
            View view = ((AppCardItemViewHolder) itemViewHolder).getView();
            if (!(view instanceof AppCardItemView)) {
                return;
            }
            AppCardItemView gridLayoutView = (AppCardItemView) view;

            gridLayoutView.refreshGridLayout();

            AbilityFormHostView abilityFormHostView = gridLayoutView.findViewById(R.id.ability_form_host_view);
            if (abilityFormHostView != null) {
                // Listeners are set on every bind so a reused holder's host view carries the
                // adapter's current handlers.
                abilityFormHostView.setOnClickListener(mClickListener);
                abilityFormHostView.setOnLongClickListener(mLongClickListener);

                View hostView = abilityFormHostView.getHostFormView();
                // If the host has been laid out but its inner form view still has zero width, the
                // host's size is copied to it; for example a 300 by 200 px host gives the form
                // view layout params of 300 by 200, then a new layout pass is requested.
                if (abilityFormHostView.getWidth() > 0 && hostView != null && hostView.getWidth() == 0) {
                    hostView.getLayoutParams().width = abilityFormHostView.getWidth();
                    hostView.getLayoutParams().height = abilityFormHostView.getHeight();
                    abilityFormHostView.requestLayout();
                }
            }
            // Runs on every bind, even when no host view was found, with the edit sheet and the
            // grid of cards.
            ChoosePanelFormSizeFixer.ensureFormsNotOutside(mEditSheet, gridLayoutView.getPureCardsGridLayout());
        }
    }

    public AppCardsListAdapter setClickListener(View.OnClickListener clickListener) {
        mClickListener = clickListener;
        return this;
    }

    public AppCardsListAdapter setEditSheet(FormCombinationParentEditSheet editSheet) {
        mEditSheet = editSheet;
        return this;
    }

    public AppCardsListAdapter setLongClickListener(View.OnLongClickListener longClickListener) {
        mLongClickListener = longClickListener;
        return this;
    }

    public void setPreviewAreaCellLayoutInfo(CellLayoutInfo previewAreaCellLayoutInfo) {
        mPreviewAreaCellLayoutInfo = previewAreaCellLayoutInfo;
    }
}
