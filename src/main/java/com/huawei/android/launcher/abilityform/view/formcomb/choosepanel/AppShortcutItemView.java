/*
 * A list row that shows one app's shortcuts and system switches as a grid of icons. initGridLayout
 * builds the grid from a list of items, and refreshGridLayout later re-applies titles, icons and
 * observers to existing children. It matches each child to the list entry with the same index. The
 * caller must pass the list in the same order that was used to build the grid.
 */
package com.huawei.android.launcher.abilityform.view.formcomb.choosepanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.model.BaseRecyclerViewItem;
import com.huawei.android.launcher.abilityform.model.ShortcutRecyclerViewItem;
import com.huawei.android.launcher.abilityform.model.SystemSwitchInfo;
import com.huawei.android.launcher.abilityform.model.SystemSwitchRecyclerViewItem;
import com.huawei.android.launcher.abilityform.utils.SystemSwitchUtilsManager;
import com.huawei.android.launcher.abilityform.view.FormCombinationParentEditSheet;
import com.huawei.android.launcher.abilityform.view.builder.PureShortcutsGridLayoutBuilder;
import com.huawei.android.launcher.graphics.LauncherIcons;
import com.huawei.android.launcher.layout.IconUtil;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;

import java.util.List;

public class AppShortcutItemView extends LinearLayout {
    /**
     * Null until initGridLayout; refreshGridLayout returns early while it is null.
     */
    private GridLayout mPureShortcutsGridLayout;

    public AppShortcutItemView(Context context) {
        this(context, null);
    }

    public AppShortcutItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppShortcutItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Uses the same item layout as the card rows, which the builder reads through
        // R.id.pure_view.
        LinearLayout.inflate(context, R.layout.app_card_item_layout, this);
    }

    public void initGridLayout(List<BaseRecyclerViewItem> shortcutList,
            CellLayoutInfo cellLayoutInfo, OnClickListener onClickListener, OnLongClickListener onLongClickListener,
            FormCombinationParentEditSheet mEditSheet) {
        // The edit sheet is set before the layout config is built, and the column count, padding
        // and elements are fixed before views are added with the listeners.
        mPureShortcutsGridLayout = new PureShortcutsGridLayoutBuilder(getContext(), this,
                R.id.pure_view).setEditSheet(mEditSheet).constructLayoutConfig()
                .initColumnCount().initPadding().initAllElements(shortcutList)
                .setPreviewAreaCellLayoutInfo(cellLayoutInfo).addAllViews(onClickListener, onLongClickListener)
                .build();
    }

    public void refreshGridLayout(List<BaseRecyclerViewItem> shortcutList) {
        // Nothing happens for a missing or empty grid or a null list.
        if (mPureShortcutsGridLayout == null || mPureShortcutsGridLayout.getChildCount() <= 0 || shortcutList == null) {
            return;
        }
        int childCount = mPureShortcutsGridLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = mPureShortcutsGridLayout.getChildAt(i);
            // Child i is paired with list item i. Children that are not BubbleTextView, and
            // children past the end of the list, are skipped. For example, 6 children and 4 items
            // refresh only indices 0 to 3.
            if (!(childView instanceof BubbleTextView) ||  i >= shortcutList.size()) {
                continue;
            }
            BubbleTextView bubbleTextView = (BubbleTextView) childView;
            BaseRecyclerViewItem mSourceObject = shortcutList.get(i);
            // A switch item is refreshed only when its child is a SystemSwitchIcon. The tag,
            // title, icon and a type-specific observer all come from that item's SystemSwitchInfo.
            if (mSourceObject instanceof SystemSwitchRecyclerViewItem && childView instanceof SystemSwitchIcon) {
                SystemSwitchIcon systemSwitchIcon = (SystemSwitchIcon) childView;
                SystemSwitchInfo systemSwitchInfo = ((SystemSwitchRecyclerViewItem) mSourceObject).getSystemSwitchInfo();
                systemSwitchIcon.setTag(systemSwitchInfo);
                SystemSwitchUtilsManager.setTitleForSwitch(systemSwitchIcon.getContext(), systemSwitchIcon, systemSwitchInfo);
                SystemSwitchUtilsManager.setIconForSwitch(systemSwitchIcon.getContext(), systemSwitchIcon, systemSwitchInfo);
                systemSwitchIcon.setModeStatusObserver(SystemSwitchUtilsManager.getSwitchObserver(systemSwitchInfo.getSystemSwitchType()));
            }
            // Shortcut items get a fresh icon built from their ShortcutInfoCompat before the
            // bubble view is reapplied. Items without a ShortcutInfo are left untouched.
            if (mSourceObject instanceof ShortcutRecyclerViewItem) {
                ShortcutRecyclerViewItem shortcutRecyclerViewItem = (ShortcutRecyclerViewItem) mSourceObject;
                ShortcutInfo shortcutInfo = shortcutRecyclerViewItem.getShortcutInfo();
                if (shortcutInfo != null) {
                    shortcutInfo.setIcon(LauncherIcons.createShortcutIcon(
                            shortcutRecyclerViewItem.getShortcutInfoCompat(), LauncherApplication.getActiveInstance()));
                    bubbleTextView.applyFromShortcutInfo(shortcutInfo);
                    // A positive container value selects text style 2 and any other value selects
                    // style 0, so the label style follows where the shortcut sits.
                    if (shortcutInfo.getContainer() > 0) {
                        IconUtil.unifyTextViewProp(bubbleTextView, 2);
                    } else {
                        IconUtil.unifyTextViewProp(bubbleTextView, 0);
                    }
                }
            }
        }
    }

    /**
     * Returns the shortcut grid despite the method name, and is null before initGridLayout.
     */
    public GridLayout getPureCardsGridLayout() {
        return mPureShortcutsGridLayout;
    }
}
