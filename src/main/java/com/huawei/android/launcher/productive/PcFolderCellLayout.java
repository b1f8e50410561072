/*
 * Folder page layout that takes its padding from PcCellNumCalculator and refuses hover, click and
 * long-click handling.
 */
package com.huawei.android.launcher.productive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 桌面文件夹内页面
 *
 */
public class PcFolderCellLayout extends PcCellLayout {
    /**
     * 构造方法
     *
     * @param context 上下文
     * @param attrs 属性集合类
     */
    public PcFolderCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void relayoutPadding() {
        PcCellNumCalculator calculator = PcCellNumCalculator.getInstance(mLauncher);
        final int xPadding = calculator.getFolderPaddingLeft();
        final int xBottomPadding = calculator.getFolderPaddingBottom();
        // Adds 45 to the calculator's folder top padding; left and right share one value.
        int topPadding = calculator.getFolderPaddingTop() + 45;
        setPadding(xPadding, topPadding, xPadding, xBottomPadding);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // Returns false without calling super, so hover events are never handled here.
        return false;
    }

    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public boolean isLongClickable() {
        return false;
    }
}
