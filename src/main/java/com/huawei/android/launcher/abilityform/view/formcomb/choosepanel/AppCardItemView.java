/*
 * A list row that shows the cards of one app as a grid. It inflates a shared item layout, builds
 * the grid from that package's form infos through a chained builder, and can later ask the
 * launcher's form host to redraw each card. The host is taken from the running launcher at
 * construction, and refresh is skipped when no host or grid exists.
 */
package com.huawei.android.launcher.abilityform.view.formcomb.choosepanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.AbilityFormHost;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.utils.AppCardListUtils;
import com.huawei.android.launcher.abilityform.view.FormCombinationParentEditSheet;
import com.huawei.android.launcher.abilityform.view.builder.PureCardsGridLayoutBuilder;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;

import java.util.List;

public class AppCardItemView extends LinearLayout {
    /**
     * Produced by the builder in initGridLayout; it stays null until that method runs.
     */
    private GridLayout mPureCardsGridLayout;

    /**
     * Null when no launcher instance existed at construction, which disables refreshGridLayout for
     * the life of this view.
     */
    private AbilityFormHost mAbilityFormHost;

    public AppCardItemView(Context context) {
        this(context, null);
    }

    public AppCardItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppCardItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout.inflate(context, R.layout.app_card_item_layout, this);
        if (Launcher.getLauncher() != null) {
            mAbilityFormHost = Launcher.getLauncher().getAbilityFormHost();
        } else {
            mAbilityFormHost = null;
        }
    }

    /**
     * Looks up the form infos for packageName and passes them through the builder. The builder
     * adds child views with the given listeners and uses cellLayoutInfo for the preview area
     * before returning the grid.
     */
    public void initGridLayout(String packageName, CellLayoutInfo cellLayoutInfo, OnClickListener onClickListener,
            OnLongClickListener onLongClickListener, FormCombinationParentEditSheet editSheet) {
        List<LauncherAbilityFormInfo> abilityFormInfoList = AppCardListUtils.getAbilityFormInfoList(packageName);
        mPureCardsGridLayout = new PureCardsGridLayoutBuilder(getContext(), this, R.id.pure_view)
                .constructLayoutConfig().initRowCount().initPadding().initAllElements(abilityFormInfoList)
                .initCalculator().setPreviewAreaCellLayoutInfo(cellLayoutInfo).setEditSheet(editSheet)
                .addAllViews(onClickListener, onLongClickListener).build();
    }

    /**
     * Safe to call before initGridLayout or on an empty grid; in both cases it returns without
     * work.
     */
    public void refreshGridLayout() {
        if (mAbilityFormHost == null || mPureCardsGridLayout == null || mPureCardsGridLayout.getChildCount() <= 0) {
            return;
        }
        int childCount = mPureCardsGridLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mPureCardsGridLayout.getChildAt(i);
            if (child instanceof AbilityFormHostView) {
                AbilityFormHostView abilityFormHostView = (AbilityFormHostView) child;
                // Only host views tagged with a LauncherAbilityFormInfo are refreshed. Other
                // children, and host views with any other tag, are skipped.
                if (!(abilityFormHostView.getTag() instanceof LauncherAbilityFormInfo)) {
                    continue;
                }
                LauncherAbilityFormInfo launcherAbilityFormInfo = (LauncherAbilityFormInfo) abilityFormHostView
                        .getTag();
                // The form host redraws the view from the info stored in its tag.
                mAbilityFormHost.refreshView(launcherAbilityFormInfo, abilityFormHostView);
            }
        }
    }

    public GridLayout getPureCardsGridLayout() {
        return mPureCardsGridLayout;
    }
}
