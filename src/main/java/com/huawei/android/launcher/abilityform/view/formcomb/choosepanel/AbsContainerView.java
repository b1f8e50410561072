/*
 * A base frame layout for the combination choose panel. It owns an expandable recycler view and a
 * quick alpha index, and subclasses supply the view ids and the adapter. initRecyclerView wires
 * everything in a fixed order: it finds the recycler, registers expand and collapse handling, sets
 * the layout manager, lets the subclass attach an adapter, collects sections, and finally builds
 * the alpha index controller. While groups expand and collapse, the recycler's section list is
 * kept in step by inserting or removing the entry that follows the group's row.
 */
package com.huawei.android.launcher.abilityform.view.formcomb.choosepanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.view.FormCombinationParentEditSheet;
import com.huawei.android.launcher.abilityform.view.component.formcomb.choosepanel.FormCombinationExpandableRecyclerView;
import com.huawei.android.launcher.abilityformmanager.widget.view.ScrollLinearLayoutManager;
import com.huawei.android.launcher.alphaindex.AlphaIndexViewGroup;
import com.huawei.android.launcher.alphaindex.QuickAlphaIndexController;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.uikit.hwexpandablerecyclerview.widget.HwExpandableAdapter;
import com.huawei.uikit.hwexpandablerecyclerview.widget.HwExpandableRecyclerView;

import java.util.List;

public abstract class AbsContainerView extends FrameLayout {
    /**
     * Set only by initRecyclerView, so it is null until that method runs.
     */
    protected FormCombinationExpandableRecyclerView mRecyclerView;

    public AbsContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Id of the recycler view inside the layout that the subclass inflated; it must resolve to a
     * FormCombinationExpandableRecyclerView.
     */
    protected abstract int getRecyclerViewId();

    protected abstract int getAlphaIndexViewId();

    /**
     * Called after the layout manager is set. Implementations build the data and attach an adapter
     * to mRecyclerView.
     */
    protected abstract void setAdapter(FormCombinationParentEditSheet mEditSheet, OnClickListener clickListener,
            OnLongClickListener longClickListener);

    /**
     * The subclass layout must already be inflated, because findViewById runs immediately and a
     * missing view would fail on the first listener call.
     */
    public void initRecyclerView(FormCombinationParentEditSheet mEditSheet, OnClickListener clickListener,
            OnLongClickListener longClickListener) {
        mRecyclerView = findViewById(getRecyclerViewId());
        mRecyclerView.setOnGroupStateChangeListener(new HwExpandableRecyclerView.OnGroupStateChangeListener() {
            @Override
            public void onGroupExpanded(int groupPosition) {
                // A result of -1 means the adapter or inventory is missing, and the check below
                // then skips the update.
                int rowCount = getRowCountBeforeGroup(groupPosition);
                List<String> sections = mRecyclerView.getSectionList();
                // The insert index may equal the list size, which appends. For example, with 5
                // sections and rowCount 4, the section is added at index 5.
                if (rowCount >= 0 && sections != null && rowCount + 1 <= sections.size()) {
                    // 插入AlphaIndex
                    sections.add(rowCount + 1, mRecyclerView.getHeadPositionSection(groupPosition));
                    // 延时滚动到展开的组
                    postDelayed(() -> mRecyclerView.smoothScrollToPosition(rowCount), 200);
                }
            }

            @Override
            public void onGroupCollapsed(int groupPosition) {
                int rowCount = getRowCountBeforeGroup(groupPosition);
                List<String> sections = mRecyclerView.getSectionList();
                // The entry is removed only when at least one entry follows rowCount. For
                // example, with 5 sections, rowCount 0 to 3 removes index 1 to 4, and rowCount 4
                // or more removes nothing.
                if (rowCount >= 0 && sections != null && rowCount + 1 < sections.size()) {
                    sections.remove(rowCount + 1);
                }
            }
        });

        // The layout manager must be in place before the adapter is attached, and the section list
        // is read only after the adapter exists.
        setLayoutManager();
        setAdapter(mEditSheet, clickListener, longClickListener);
        mRecyclerView.getAllSections();
        // 初始化快速索引view
        initAlphaIndexView();
    }

    private void initAlphaIndexView() {
        // alphaIndexer
        AlphaIndexViewGroup alphaIndexViewGroup = findViewById(getAlphaIndexViewId());
        // On a landscape pad the index is shown in full rather than compact form, with a wider gap
        // between letters.
        if (AbilityFormUtil.isPadAndLandscape()) {
            alphaIndexViewGroup.setCompactMode(false);
            float gapBetweenAlpha = getResources().getDimension(R.dimen.alphaindexer_gap_between_alpha_pad_land);
            alphaIndexViewGroup.setGapBetweenAlpha(gapBetweenAlpha);
        }
        // Without gesture navigation, a separate text size from resources is used for the letters.
        if (!GestureUtil.isGestureNav()) {
            float alphaTextSize = getResources()
                    .getDimension(R.dimen.form_combination_alpha_index_text_size_in_three_key);
            alphaIndexViewGroup.setAlphaTextSize(alphaTextSize);
        }
        alphaIndexViewGroup.setVisibility(VISIBLE);
        alphaIndexViewGroup.setIsShowInCombinationEdit(true);
        // The recycler view is passed twice, once in each of the first two controller roles.
        // setOnListen must follow construction for the index to react.
        QuickAlphaIndexController alphaIndexController = new QuickAlphaIndexController(mRecyclerView, mRecyclerView,
                alphaIndexViewGroup);
        alphaIndexController.setOnListen();
    }

    /**
     * Returns -1 when the recycler, its expandable adapter or the adapter's inventory is null.
     * Callers treat any negative value as "do nothing".
     */
    private int getRowCountBeforeGroup(int groupPosition) {
        // 1.recyclerView为null或者其调用getExpandableAdapter()为空，返回无效值
        if (mRecyclerView == null) {
            return -1;
        }
        HwExpandableAdapter adapter = mRecyclerView.getExpandableAdapter();
        if (adapter == null) {
            return -1;
        }
        // 2.获取对应的子项所对应的实际位置
        HwExpandableAdapter.Inventory inventory = adapter.getInventory();
        if (inventory == null) {
            return -1;
        }
        return inventory.getRowCountBeforeGroup(groupPosition);
    }

    private void setLayoutManager() {
        ScrollLinearLayoutManager layoutManager = new ScrollLinearLayoutManager(getContext(),
                RecyclerView.VERTICAL, false);
        // A factor of 0.1 makes the layout manager's scroll speed slower, which affects smooth
        // scrolls such as the one after a group expands.
        layoutManager.setSpeedSlow(0.1F);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Adjusts only the alpha index spacing and does nothing if the index view is not in the
     * layout.
     */
    public void setRightMargin(int rightOffset) {
        AlphaIndexViewGroup alphaIndexViewGroup = findViewById(getAlphaIndexViewId());
        if (alphaIndexViewGroup != null) {
            alphaIndexViewGroup.setRightSpace(rightOffset);
        }
    }
}
