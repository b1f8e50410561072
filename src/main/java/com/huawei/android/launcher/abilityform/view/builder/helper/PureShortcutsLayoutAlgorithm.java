/*
 * Fills a GridLayout with one-cell views built from a list of shortcut items, taken in list order.
 * A caller sets the item list, grid, layout config and click and long-click listeners through the
 * chained setters, then calls standardLayoutShortcuts. That method seeds a Cursor at (0, 0) with
 * the config's column count and walks the list. getItemViewType classifies each item, and only
 * untitled shortcut items and untitled system-switch items yield a view, built by the matching
 * builder with the shared listeners. Each view goes into the grid at the cursor position with a
 * 1x1 span, and FormCombinationLayoutUtils finishes its layout params.
 */
package com.huawei.android.launcher.abilityform.view.builder.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridLayout;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.composite.core.TemplateConfig;
import com.huawei.android.launcher.abilityform.model.BaseRecyclerViewItem;
import com.huawei.android.launcher.abilityform.model.ShortcutRecyclerViewItem;
import com.huawei.android.launcher.abilityform.model.SystemSwitchRecyclerViewItem;
import com.huawei.android.launcher.abilityform.utils.ShortcutListUtils;
import com.huawei.android.launcher.abilityform.view.FormCombinationParentEditSheet;
import com.huawei.android.launcher.abilityform.view.builder.ShortcutViewBuilder;
import com.huawei.android.launcher.abilityform.view.builder.SystemSwitchIconBuilder;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.android.launcher.utils.Logger;

import java.util.List;

/**
 * 快捷方式组合卡片的layout算法
 */
public class PureShortcutsLayoutAlgorithm {
    /**
     * 通过getResources() 可以拿到launcher的资源文件
     */
    private Context mContext;

    /**
     * 所有的快捷方式的信息容器
     */
    private List<BaseRecyclerViewItem> mShortCutsInfoList;

    /**
     * 卡片容器
     */
    private GridLayout mGridLayout;

    /**
     * 组合卡片的编辑面板
     */
    private FormCombinationParentEditSheet mEditSheet;

    /**
     * 布局所需要的配置信息
     */
    private TemplateConfig mLayoutConfig;

    /**
     * hostView的单击拦截事件
     */
    private View.OnClickListener mClickListener;

    /**
     * hostView的长按事件
     */
    private View.OnLongClickListener mLongClickListener;

    /**
     * preview的cell layout
     */
    private CellLayoutInfo mPreviewAreaCellLayoutInfo;

    /**
     * PureShortcutsLayoutAlgorithm的构造函数
     *
     * @param context 上下文
     */
    public PureShortcutsLayoutAlgorithm(Context context) {
        // The context is used for resources, both view builders, dp conversion and the Cursor, so
        // it must stay valid for every later call.
        mContext = context;
    }

    /**
     * 纯快捷方式的标准布局, 从左上至右下的顺序去填充,
     * 一行放不下了就使用下一行
     */
    public void standardLayoutShortcuts() {
        // 指定cursor的初始位置
        Cursor cursor = new Cursor(mContext, 0, 0);

        // 设置cursor的列数为全局允许的列数
        cursor.setColumnCount(mLayoutConfig.getColumnCount());

        // 添加到布局中
        addShortcutView(cursor);
    }

    /**
     * 按列表的顺序去添加到container中
     *
     * @param cursor 游标
     */
    private void addShortcutView(Cursor cursor) {
        // 检测所有的快捷方式数据集合是否为空
        if (mShortCutsInfoList.isEmpty()) {
            // An empty list adds nothing to the grid and leaves the cursor unused.
            return;
        }

        // 遍历所有的快捷方式数据集合, 将他们添加到container中
        for (BaseRecyclerViewItem item : mShortCutsInfoList) {
            // Only the item's type decides which builder runs; both builders are given the same
            // listeners stored on this object.
            View view = createShortcutItemView(item);

            // A null view comes from titled items (type 0) and from item classes other than the
            // two supported ones (type -1).
            if (null == view) {
                // Skipped items do not touch the cursor, so they leave no empty cell behind; the
                // next view takes the position they would have used.
                continue;
            }

            // 游标检查当前是否放得下, 一格快捷方式卡片
            cursor.checkSucceedColumn(1, 1);
            // checkSucceedColumn runs before the position is read, so the logged and placed
            // coordinates are those the cursor holds after checking room for a 1x1 cell.
            Logger.dbg("PureCardsLayoutAlgorithm", "before add view : cursorX = " + cursor.getCursorX()
                + " cursorY = " + cursor.getCursorY());

            // 添加到container中
            addSpanViewForGridLayout(view, cursor.getCursorX(), cursor.getCursorY(), 1, 1);

            // 更新游标
            cursor.updateCursorCommon(1, 1);
            // By now updateCursorCommon(1, 1) has advanced the cursor past the cell just filled,
            // so this logs where the next view would go.
            Logger.dbg("PureCardsLayoutAlgorithm", "after add view : cursorX = " + cursor.getCursorX()
                + " cursorY = " + cursor.getCursorY());
        }
    }

    /**
     * 根据快捷方式的类型创建单个对应view, 当前包含的类型如下:
     * -- 系统开关卡片
     * -- 快捷方式卡片
     *
     * @param item 快捷方式卡片
     * @return 快捷方式卡片的view
     */
    private View createShortcutItemView(BaseRecyclerViewItem item) {
        // 获得视图类型
        int viewType = getItemViewType(item);

        // 根据视图类型去构建对应的view
        switch (viewType) {
            // Type 2 means an untitled SystemSwitchRecyclerViewItem.
            case 2:
                // 系统开关类型
                return createSystemSwitchView();
            // Type 1 means an untitled ShortcutRecyclerViewItem.
            case 1:
                // 快捷方式类型
                return createShortcutView();
            // Type 0 (titled item) and type -1 (unsupported class) both reach this branch and
            // produce no view.
            default:
                return null;
        }
    }

    /**
     * 创建系统开关的item
     *
     * @return 系统开关的item
     */
    private View createSystemSwitchView() {
        // The corrected icon size becomes the view width, and 0 is passed as the height.
        int padding = ShortcutListUtils.getCorrectedIconSize(mContext);

        // 设置系统开关的builder
        SystemSwitchIconBuilder systemSwitchIconBuilder = new SystemSwitchIconBuilder(mContext);
        // Unlike the shortcut view, this one is forced to a single line ending in an ellipsis, and
        // no separate icon size is set.
        BubbleTextView bubbleTextView = systemSwitchIconBuilder.setWidthAndHeight(padding, 0)
            .setEmptyPadding()
            .setTextSizeAndColor(mContext)
            .setSingleLineAndEllipsizeEnd()
            .setWrapContentLayoutParams()
            .setClickListener(mClickListener)
            .setLongClickListener(mLongClickListener)
            .build();

        // 调整padding
        setPaddingTopForBubbleTextViewForPadVertical(bubbleTextView);
        // The pad-portrait top padding is already applied when the view is returned.
        return bubbleTextView;
    }

    /**
     * 创建快捷方式的item
     *
     * @return 快捷方式的item
     */
    private View createShortcutView() {
        // The same corrected icon size is used for both the icon size and the width.
        int padding = ShortcutListUtils.getCorrectedIconSize(mContext);

        // 设置快捷方式的builder
        ShortcutViewBuilder shortcutViewBuilder = new ShortcutViewBuilder(mContext);
        // setIconSize runs before setWidthAndHeight, and the same value goes to both.
        BubbleTextView bubbleTextView = shortcutViewBuilder.setIconSize(padding)
            .setWidthAndHeight(padding, 0)
            .setEmptyPadding()
            .setTextSizeAndColor(mContext)
            .setWrapContentLayoutParams()
            .setClickListener(mClickListener)
            .setLongClickListener(mLongClickListener)
            .build();

        // 调整padding
        setPaddingTopForBubbleTextViewForPadVertical(bubbleTextView);

        // The pad-portrait top padding is already applied when the view is returned.
        return bubbleTextView;
    }

    /**
     * 调整pad竖屏下的垂直padding
     *
     * @param bubbleTextView 当前的view
     */
    private void setPaddingTopForBubbleTextViewForPadVertical(BubbleTextView bubbleTextView) {
        // 当前是否是pad设备
        if (!Utilities.isPad()) {
            // On non-pad devices the builder's padding is kept unchanged.
            return;
        }

        // 当前是否是竖屏状态
        if (mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            // Any orientation other than portrait, including landscape, keeps the builder's
            // padding.
            return;
        }

        // The int cast truncates the converted value; for example, a result of 12.7 px becomes 12.
        int paddingTop = (int) LayoutUtil.dpToPx(mContext, 5.0f);
        // Only the top changes: start, end and bottom are read back and passed through, so the
        // builder's other padding survives and RTL start/end semantics are kept.
        bubbleTextView.setPadding(bubbleTextView.getPaddingStart(), paddingTop, bubbleTextView.getPaddingEnd(),
            bubbleTextView.getPaddingBottom());
    }

    /**
     * 获得当前item的视图类型
     *
     * @param item 当前item
     * @return 视图类型
     */
    private int getItemViewType(BaseRecyclerViewItem item) {
        // 检查item的类型是否合法
        if (!((item instanceof ShortcutRecyclerViewItem) || (item instanceof SystemSwitchRecyclerViewItem))) {
            // Any class other than the two supported item types returns -1, which the switch in
            // createShortcutItemView turns into no view.
            return -1;
        }

        // 当前的是否有title, 有title的数据属于卡片类型
        String shortcutName = item.getAppTitle();
        if (!TextUtils.isEmpty(shortcutName)) {
            // The title is checked before the subclass, so a titled item is type 0 whether it is a
            // shortcut or a system switch. Only an empty or null title reaches the checks below.
            return 0;
        }

        // 快捷方式
        if (item instanceof ShortcutRecyclerViewItem) {
            // A shortcut with no title is type 1; an untitled SystemSwitchRecyclerViewItem falls
            // through to type 2 below.
            return 1;
        }

        // 系统开关类型
        return 2;
    }

    /**
     * 将view添加到grid中
     *
     * @param view view
     * @param x 初始x占用位置
     * @param y 初始y占用位置
     * @param width 宽度
     * @param height 高度
     */
    private void addSpanViewForGridLayout(View view, int x, int y, int width, int height) {
        // 构建span, 使用x的游标作为初始位置以及宽度等
        GridLayout.Spec rowSpec = GridLayout.spec(x, width);

        // 构建span, 使用y的游标作为初始位置以及高度
        GridLayout.Spec colSpec = GridLayout.spec(y, height);

        // 构建LayoutParams
        GridLayout.LayoutParams mLayoutParams = new GridLayout.LayoutParams(rowSpec, colSpec);

        // 设置layoutParams
        FormCombinationLayoutUtils.setLayoutParamsForChildView(mContext, mLayoutParams, mLayoutConfig, x, y);

        // 将view添加到container中
        mGridLayout.addView(view, mLayoutParams);
    }

    /**
     * 快捷方式的信息集合
     *
     * @param shortCutsInfoList 当前包含的所有快捷方式信息
     * @return 当前的PureShortcutsLayoutAlgorithm
     */
    public PureShortcutsLayoutAlgorithm setCardSizeInfoMap(List<BaseRecyclerViewItem> shortCutsInfoList) {
        // The list reference is stored as given and is read on each standardLayoutShortcuts call.
        mShortCutsInfoList = shortCutsInfoList;
        // Returning this lets the setters be chained before standardLayoutShortcuts.
        return this;
    }

    /**
     * 编辑面板
     *
     * @param editSheet 编辑面板
     * @return 当前的PureShortcutsLayoutAlgorithm
     */
    public PureShortcutsLayoutAlgorithm setEditSheet(FormCombinationParentEditSheet editSheet) {
        mEditSheet = editSheet;
        return this;
    }

    /**
     * formHost的单击拦截事件
     *
     * @param clickListener 单击拦截事件
     * @return 当前的PureShortcutsLayoutAlgorithm
     */
    public PureShortcutsLayoutAlgorithm setFormHostViewClickListener(View.OnClickListener clickListener) {
        // Every view built afterwards gets this listener; views already built keep the one they
        // were given.
        mClickListener = clickListener;
        return this;
    }

    /**
     * formHost的长按监听事件
     *
     * @param longClickListener 长按监听事件
     * @return 当前的PureShortcutsLayoutAlgorithm
     */
    public PureShortcutsLayoutAlgorithm setFormHostViewLongClickListener(View.OnLongClickListener longClickListener) {
        // Every view built afterwards gets this long-click listener.
        mLongClickListener = longClickListener;
        return this;
    }

    /**
     * 布局的父容器
     *
     * @param gridLayout 父容器
     * @return 当前的PureShortcutsLayoutAlgorithm
     */
    public PureShortcutsLayoutAlgorithm setGridLayout(GridLayout gridLayout) {
        // Views are appended to this grid, and nothing here clears it first, so repeated layouts
        // add views on top of earlier ones.
        mGridLayout = gridLayout;
        return this;
    }

    /**
     * 布局所需要的配置信息, 从外部传入所需要的所有配置
     *
     * @param layoutConfig 配置信息
     * @return 当前的PureShortcutsLayoutAlgorithm
     */
    public PureShortcutsLayoutAlgorithm setLayoutConfig(TemplateConfig layoutConfig) {
        // The config supplies the cursor's column count and is passed on to
        // FormCombinationLayoutUtils for each child's layout params.
        mLayoutConfig = layoutConfig;
        return this;
    }

    /**
     * 当前preview的cell layout
     *
     * @param previewAreaCellLayoutInfo 需要外部传入
     * @return 当前的PureShortcutsLayoutAlgorithm
     */
    public PureShortcutsLayoutAlgorithm setPreviewAreaCellLayoutInfo(CellLayoutInfo previewAreaCellLayoutInfo) {
        mPreviewAreaCellLayoutInfo = previewAreaCellLayoutInfo;
        return this;
    }
}
