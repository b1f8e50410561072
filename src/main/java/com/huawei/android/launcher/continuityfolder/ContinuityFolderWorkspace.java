/*
 * Folder workspace that reports page turns in continuity folders and wires key handling.
 * onPageBeginMoving records the page before a move. onPageEndMoving dispatches an exposure event
 * with that starting page only if the page changed and the folder is a ContinuityFolder.
 * setViewKeyListener attaches one shared listener that forwards keys to
 * ProductivityDeskFocusHelper when the productivity dock is enabled.
 */
package com.huawei.android.launcher.continuityfolder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.huawei.android.launcher.FolderWorkspace;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.continuityfolder.exposure.CloudFolderExposureEventDispatcher;
import com.huawei.android.launcher.productivity.ProductivityDeskFocusHelper;

/**
 * 文件夹workspace，处理翻页事件
 */
public class ContinuityFolderWorkspace extends FolderWorkspace {
    /**
     * Page index captured at the start of a move; it stays 0 until the first move.
     */
    private int mMoveBeginPageIndex = 0;

    public ContinuityFolderWorkspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPageBeginMoving() {
        // Recorded before calling super, so it holds the page as it was before the base class
        // reacts to the move.
        mMoveBeginPageIndex = getCurrentScreen();
        super.onPageBeginMoving();
    }

    @Override
    protected void onPageEndMoving() {
        super.onPageEndMoving();
        if (mFolder instanceof ContinuityFolder) {
            int currentPageIndex = getCurrentScreen();
            // A swipe that settles back on its starting page sends no event.
            if (currentPageIndex != mMoveBeginPageIndex) {
                CloudFolderExposureEventDispatcher.dispatcherExposureEvent(5, (ContinuityFolder) mFolder, mMoveBeginPageIndex);
            }
        }
    }

    /**
     * One listener instance is shared by every view it is set on.
     */
    private final OnKeyListener mKeyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            return ProductivityDeskFocusHelper.handleFolderKeyEvent(v, keyCode, event);
        }
    };

    /***
     * 给view设置viewkey事件
     * @param view 需要设置按键监听的view
     */
    public void setViewKeyListener(View view) {
        // For a null view or a disabled dock, any listener the view already has is left unchanged.
        if (view != null && Settings.isProductivityDockEnable()) {
            view.setOnKeyListener(mKeyListener);
        }
    }
}
