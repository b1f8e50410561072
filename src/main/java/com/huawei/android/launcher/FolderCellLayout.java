/*
 * Lays out folder pages on the workspace cell grid. initConfig first runs the parent setup and
 * then replaces the cell width and height with the folder sizes from the CellNumCalculator
 * singleton. relayoutPadding applies that calculator's folder paddings. On each touch-down,
 * AnimationManager is told to interrupt before the parent decides whether to intercept.
 */
package com.huawei.android.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.utils.Logger;

public class FolderCellLayout extends WorkspaceCellLayout {
    public FolderCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initConfig(Context context) {
        // Folder pages take the folder's cells, the ones FolderWorkspace's paddings count with.
        super.initConfig(context);
        CellNumCalculator calculator = CellNumCalculator.getInstance(context);
        // These are set after super.initConfig so the folder sizes overwrite the cell sizes the
        // parent stored in mLayoutInfo, rather than the reverse.
        mLayoutInfo.setCellWidth(calculator.getFolderCellWidth());
        mLayoutInfo.setCellHeight(calculator.getFolderCellHeight());
    }

    @Override
    public void relayoutPadding() {
        CellNumCalculator calculator = CellNumCalculator.getInstance(mLauncher);
        int paddingHorizon = calculator.getFolderHorizonPadding();
        int paddingTop = calculator.getFolderPaddingTop();
        int paddingBottom = calculator.getFolderPaddingBottom();
        // One horizontal value is used for both left and right, so the padding is symmetric.
        setPadding(paddingHorizon, paddingTop, paddingHorizon, paddingBottom);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A null event is logged and never intercepted.
        if (ev == null) {
            Logger.warn("CellLayout", "onInterceptTouchEvent param is null");
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Every new press interrupts AnimationManager with key 1 before normal interception
            // runs.
            AnimationManager.interrupt(Integer.valueOf(1));
        }
        return super.onInterceptTouchEvent(ev);
    }
}
