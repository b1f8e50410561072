/*
 * Supplies an expandable list of app shortcuts: each header is a BaseRecyclerViewItem giving the
 * app title and icon, and each group's item view is a grid built from that header's shortcut list.
 * The map passed to the constructor supplies the list when an item view is created, while
 * bindItemView refreshes the grid with the list the adapter passes in. Click, long-click and
 * edit-sheet values must be set before item views are created, since they go only into each grid's
 * builder.
 */
package com.huawei.android.launcher.abilityform.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.model.BaseRecyclerViewItem;
import com.huawei.android.launcher.abilityform.view.FormCombinationParentEditSheet;
import com.huawei.android.launcher.abilityform.view.builder.AppShortcutItemViewBuilder;
import com.huawei.android.launcher.abilityform.view.formcomb.choosepanel.AppShortcutItemView;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.uikit.hwexpandablerecyclerview.widget.HwExpandableAdapter;
import com.huawei.uikit.hwexpandablerecyclerview.widget.HwExpandableRecyclerView;

import java.util.List;
import java.util.Map;

/**
 * 该类运用到三方库。
 * 主要用来存放应用快捷方式
 * 需要当前函数控件的Adapter先 继承一个Adapter再实现具体的Header和Item。
 * 上面的方法固定的，直接实现重写即可 。
 */
public class AppShortcutsListAdapter
    extends HwExpandableAdapter<BaseRecyclerViewItem, List<BaseRecyclerViewItem>> {
    private View.OnClickListener mClickListener;
    private View.OnLongClickListener mLongClickListener;
    private FormCombinationParentEditSheet mEditSheet;
    private CellLayoutInfo mPreviewAreaCellLayoutInfo;
    private HwExpandableRecyclerView mHwExpandableRecyclerView;
    /**
     * Used only in newItemView to look up a group's shortcuts by its header object; a header
     * missing from the map gives the builder a null list.
     */
    private Map<BaseRecyclerViewItem, List<BaseRecyclerViewItem>> mData;

    public AppShortcutsListAdapter(Context context, Inventory<BaseRecyclerViewItem, List<BaseRecyclerViewItem>> inventory,
        HwExpandableRecyclerView hwExpandableRecyclerView, Map<BaseRecyclerViewItem, List<BaseRecyclerViewItem>> data) {
        super(context, inventory);
        mHwExpandableRecyclerView = hwExpandableRecyclerView;
        mData = data;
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
        // The view type is passed as the group position the holder uses for expansion queries.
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
        BaseRecyclerViewItem header) {
        if (headerViewHolder instanceof AppNameHeaderViewHolder) {
            AppNameHeaderViewHolder appNameHeaderViewHolder = (AppNameHeaderViewHolder) headerViewHolder;
            // Title and icon come straight from the header item; the arrow is reset from the
            // adapter's expansion state because holders are reused.
            appNameHeaderViewHolder.setTitle(header.getAppTitle());
            appNameHeaderViewHolder.setIcon(header.getAppIcon());
            appNameHeaderViewHolder.changeArrowDirection(appNameHeaderViewHolder.getExpanded());
        }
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
        BaseRecyclerViewItem header = getHeader(parentPosition);
        // The shortcut list comes from the constructor map, not from the inventory, at the moment
        // the view is created.
        List<BaseRecyclerViewItem> childItem = mData.get(header);
        AppShortcutItemView itemView = new AppShortcutItemViewBuilder(context)
            .setPreviewAreaCellLayoutInfo(mPreviewAreaCellLayoutInfo)
            .initGridLayout(childItem, mClickListener, mLongClickListener, mEditSheet).build();
        // A null build falls back to an empty AppShortcutItemView so bindItemView finds the view
        // type it expects.
        if (itemView == null) {
            itemView = new AppShortcutItemView(context);
        }
        return new AppShortcutItemViewHolder(itemView);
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
        List<BaseRecyclerViewItem> item) {
        if (itemViewHolder instanceof AppShortcutItemViewHolder) {
            // A null list leaves the grid as it was.
            if (item == null) {
                return;
            }
            View view = ((AppShortcutItemViewHolder) itemViewHolder).getView();
            if (!(view instanceof AppShortcutItemView)) {
                return;
            }
            AppShortcutItemView gridLayoutView = (AppShortcutItemView) view;
            // The grid is refreshed with the bound list, so a reused holder shows the current
            // group's shortcuts.
            gridLayoutView.refreshGridLayout(item);
        }
    }

    /**
     * Returns this for chaining; it only affects item views created afterwards, as bindItemView
     * does not reattach listeners.
     */
    public AppShortcutsListAdapter setClickListener(View.OnClickListener clickListener) {
        mClickListener = clickListener;
        return this;
    }

    public AppShortcutsListAdapter setEditSheet(FormCombinationParentEditSheet editSheet) {
        mEditSheet = editSheet;
        return this;
    }

    public AppShortcutsListAdapter setLongClickListener(View.OnLongClickListener longClickListener) {
        mLongClickListener = longClickListener;
        return this;
    }
}
