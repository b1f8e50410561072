package com.huawei.android.launcher.castworkspace.manager;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.launcher.RightTopMarkUpdaterManager;
import com.huawei.android.launcher.castworkspace.component.app.CastBubbleTextViewLayout;
import com.huawei.android.launcher.castworkspace.component.castfolderworkspace.CastFolderWorkspaceView;
import com.huawei.android.launcher.castworkspace.view.CastWorkSpaceContainerView;
import com.huawei.android.launcher.common.ui.component.common.bean.BaseItemInfo;

import java.util.List;

/**
 * Keeps the unread counts of the apps on the cast desktop, and in its open folder, in step with the
 * launcher's badge table: it refreshes them when asked and whenever that table changes.
 */
public final class BadgeUpdaterManager {
    private static final Uri BADGE_URI = Uri.parse("content://com.huawei.android.launcher.settings/badge");

    private static final BadgeUpdaterManager INSTANCE = new BadgeUpdaterManager();

    private final ContentObserver mBadgeObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            refreshCustomizeAppIcon();
            refreshFolderWorkspaceIcon();
        }
    };

    private CastWorkSpaceContainerView mContainerView;

    private CastFolderWorkspaceView mFolderWorkspaceView;

    private BadgeUpdaterManager() {
    }

    public static BadgeUpdaterManager getInstance() {
        return INSTANCE;
    }

    /**
     * Follows the badges of the desktop's apps from now on.
     */
    public void init(CastWorkSpaceContainerView containerView) {
        releaseResource();
        mContainerView = containerView;
        containerView.getContext().getContentResolver().registerContentObserver(BADGE_URI, true, mBadgeObserver);
    }

    public void setCastFolderWorkspaceView(CastFolderWorkspaceView folderWorkspaceView) {
        mFolderWorkspaceView = folderWorkspaceView;
    }

    public void removeCastFolderWorkspaceView() {
        mFolderWorkspaceView = null;
    }

    /**
     * Shows the current counts on the desktop's apps and on the apps of its large folders.
     */
    public void refreshCustomizeAppIcon() {
        if (mContainerView != null) {
            refresh(mContainerView.getAllApplicationView());
            refresh(mContainerView.getAllVisibleViewInLargeFolder());
        }
    }

    /**
     * Shows the current counts on the apps of the open folder.
     */
    public void refreshFolderWorkspaceIcon() {
        if (mFolderWorkspaceView != null) {
            refresh(mFolderWorkspaceView.getAllApplicationView());
        }
    }

    /**
     * Stops following the badges and lets go of the views.
     */
    public void releaseResource() {
        if (mContainerView != null) {
            mContainerView.getContext().getContentResolver().unregisterContentObserver(mBadgeObserver);
        }
        mContainerView = null;
        mFolderWorkspaceView = null;
    }

    private void refresh(List<CastBubbleTextViewLayout> views) {
        for (CastBubbleTextViewLayout view : views) {
            BaseItemInfo itemInfo = view.getItemInfo();
            if (itemInfo != null && itemInfo.getComponentName() != null) {
                view.setUnreadNum(RightTopMarkUpdaterManager.getUnreadNumByComponentName(itemInfo.getComponentName()));
            }
        }
    }
}
