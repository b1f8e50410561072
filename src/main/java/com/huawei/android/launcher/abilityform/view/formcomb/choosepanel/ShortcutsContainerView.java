/*
 * A choose-panel container that lists apps and their shortcuts in an expandable recycler view. Its
 * setAdapter turns a map of parent items to child items into an inventory and attaches an
 * AppShortcutsListAdapter that gets the same map along with the listeners and edit sheet. It also
 * turns off change animations so row updates do not animate.
 */
package com.huawei.android.launcher.abilityform.view.formcomb.choosepanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.model.BaseRecyclerViewItem;
import com.huawei.android.launcher.abilityform.utils.ShortcutListUtils;
import com.huawei.android.launcher.abilityform.view.FormCombinationParentEditSheet;
import com.huawei.android.launcher.abilityform.view.adapter.AppShortcutsListAdapter;
import com.huawei.uikit.hwexpandablerecyclerview.widget.HwExpandableAdapter;
import com.huawei.uikit.hwexpandablerecyclerview.widget.HwExpandableRecyclerView;

import java.util.List;
import java.util.Map;

public class ShortcutsContainerView extends AbsContainerView {
    /**
     * Set in setAdapter; it stays null when the recycler is not an HwExpandableRecyclerView.
     */
    protected AppShortcutsListAdapter mAdapter;

    public ShortcutsContainerView(Context context) {
        this(context, null);
    }

    public ShortcutsContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShortcutsContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout must exist before initRecyclerView looks up the shortcut recycler and
        // scrollbar ids.
        View.inflate(context, R.layout.choose_fa_cards_shortcuts_layout, this);
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.all_fa_cards_shortcuts_view;
    }

    @Override
    protected int getAlphaIndexViewId() {
        return R.id.all_fa_cards_shortcut_scrollbar;
    }

    @Override
    protected void setAdapter(FormCombinationParentEditSheet mEditSheet, OnClickListener clickListener,
            OnLongClickListener longClickListener) {
        // The map's keys are group items and its values are their child items. It is loaded before
        // the type check below, so it is loaded even when no adapter is attached.
        Map<BaseRecyclerViewItem, List<BaseRecyclerViewItem>> shortcutInfoMap = ShortcutListUtils.getAllShortcutListMap(getContext());
        HwExpandableAdapter.Inventory shortcutInventory = ShortcutListUtils.constructInventory(shortcutInfoMap);
        if (!(mRecyclerView instanceof HwExpandableRecyclerView)) {
            return;
        }
        // The adapter receives both the inventory and the map it was built from, so group
        // positions and item data come from one snapshot.
        mAdapter = new AppShortcutsListAdapter(getContext(), shortcutInventory, mRecyclerView, shortcutInfoMap)
                .setClickListener(clickListener)
                .setLongClickListener(longClickListener)
                .setEditSheet(mEditSheet);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Change animations are disabled only when the recycler uses a DefaultItemAnimator; other
        // animators are left as they are.
        if (mRecyclerView.getItemAnimator() instanceof DefaultItemAnimator) {
            ((DefaultItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }
}
