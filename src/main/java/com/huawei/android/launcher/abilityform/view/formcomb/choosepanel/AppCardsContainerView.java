/*
 * A choose-panel container that lists apps and their cards in an expandable recycler view. It
 * inflates its own layout, and once the base class has found the recycler, it builds an inventory
 * from the app card utilities and attaches an AppCardsListAdapter carrying the click listeners and
 * edit sheet.
 */
package com.huawei.android.launcher.abilityform.view.formcomb.choosepanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.utils.AppCardListUtils;
import com.huawei.android.launcher.abilityform.view.FormCombinationParentEditSheet;
import com.huawei.android.launcher.abilityform.view.adapter.AppCardsListAdapter;
import com.huawei.android.launcher.abilityform.view.component.formcomb.choosepanel.AppCardExpandableRecyclerView;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.uikit.hwexpandablerecyclerview.widget.HwExpandableAdapter;
import com.huawei.uikit.hwexpandablerecyclerview.widget.HwExpandableRecyclerView;

public class AppCardsContainerView extends AbsContainerView {
    /**
     * Created in setAdapter during initRecyclerView; it stays null if the recycler is not an
     * HwExpandableRecyclerView.
     */
    protected AppCardsListAdapter mAdapter;

    public AppCardsContainerView(Context context) {
        this(context, null);
    }

    public AppCardsContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppCardsContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating here makes the recycler and scrollbar ids available when initRecyclerView
        // later calls findViewById.
        View.inflate(context, R.layout.choose_fa_cards_layout, this);
    }

    /**
     * Has an effect only after initRecyclerView and only for an AppCardExpandableRecyclerView.
     * Before that, mRecyclerView is null, the instanceof test fails, and the call returns.
     */
    public void initPreviewAreaCellLayoutInfo(CellLayoutInfo cellLayoutInfo) {
        if (!(mRecyclerView instanceof AppCardExpandableRecyclerView)) {
            return;
        }
        ((AppCardExpandableRecyclerView) mRecyclerView).initPreviewAreaCellLayoutInfo(cellLayoutInfo);
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.all_fa_cards_view;
    }

    @Override
    protected int getAlphaIndexViewId() {
        return R.id.all_fa_cards_scrollbar;
    }

    @Override
    protected void setAdapter(FormCombinationParentEditSheet mEditSheet, OnClickListener clickListener,
            OnLongClickListener longClickListener) {
        // The inventory is built before the type check, so it is computed even when the method
        // then returns without an adapter.
        HwExpandableAdapter.Inventory cardsInventory = AppCardListUtils.constructInventory(getContext());
        if (!(mRecyclerView instanceof HwExpandableRecyclerView)) {
            return;
        }
        mAdapter = new AppCardsListAdapter(getContext(), cardsInventory, mRecyclerView)
                .setClickListener(clickListener)
                .setLongClickListener(longClickListener)
                .setEditSheet(mEditSheet);
        mRecyclerView.setAdapter(mAdapter);
        // A full data refresh is requested right after attaching the adapter, so rows are bound
        // from the new inventory.
        mAdapter.notifyDataSetChanged();
    }
}
