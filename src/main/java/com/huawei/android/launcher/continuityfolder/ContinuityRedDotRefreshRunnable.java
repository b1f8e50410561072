/*
 * Runnable that syncs the red-dot badges of active continuity shortcuts in a folder with a
 * received app list. run continues only for a continuity folder and a non-empty list. For each
 * active shortcut it maps the matching card's red-dot flag to a count of 1 or 0, refreshes the
 * shortcut's view where the count differs, and refreshes the folder icon once if anything changed.
 * A static flag shared by all instances forces every active shortcut to refresh on the first
 * completed run in the process.
 */
package com.huawei.android.launcher.continuityfolder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.hifolder.api.tabdetail.folder.FolderAppInfoListResult;
import com.huawei.hifolder.api.tabdetail.folder.FolderCardInfo;

import java.util.List;

/**
 * ContinuityRedDotRefreshRunnable
 */
public class ContinuityRedDotRefreshRunnable implements Runnable {
    private final FolderInfo mCurrentFolderInfo;

    private final FolderAppInfoListResult mFolderAppInfoFromHiFolder;

    /**
     * Static, so it is shared by all instances. doRefresh clears it, and after that only changed
     * counts are refreshed.
     */
    private static boolean sIsFirstRefresh = true;

    public ContinuityRedDotRefreshRunnable(FolderInfo currentFolderInfo, FolderAppInfoListResult folderAppInfos) {
        mCurrentFolderInfo = currentFolderInfo;
        mFolderAppInfoFromHiFolder = folderAppInfos;
    }

    @Override
    public void run() {
        // A non-continuity folder or an empty or null list refreshes nothing and leaves the
        // first-refresh flag set.
        if (!isContinuityFolderAndNotEmpty()) {
            return;
        }

        doRefresh();
    }

    private boolean isContinuityFolderAndNotEmpty() {
        // Both the type check and CloudFolderUtil's check must pass, and the size check keeps
        // doRefresh from running on an empty list.
        boolean isContinuityFolderAndNotEmpty = mCurrentFolderInfo instanceof ContinuityFolderInfo
                && mFolderAppInfoFromHiFolder != null
                && mFolderAppInfoFromHiFolder.getFolderAppList() != null
                && mFolderAppInfoFromHiFolder.getFolderAppList().size() > 0
                && CloudFolderUtil.isContinuityFolder(mCurrentFolderInfo);

        return isContinuityFolderAndNotEmpty;
    }

    private void doRefresh() {
        boolean needUpdate = false;
        for (ShortcutInfo item : mCurrentFolderInfo.getFolderShortcutList()) {
            if (!CloudFolderUtil.isContinuityActive(item)) {
                continue;
            }

            int unreadCount = getUnreadCountInHiFolderInfos(item.getAppId());
            // For example, a shortcut holding 3 whose card shows a red dot gets 1, which differs,
            // so it is refreshed to 1. On the first run it is refreshed even when the counts are
            // equal.
            if (unreadCount != item.getUnreadCount() || sIsFirstRefresh) {
                needUpdate = true;
                refreshShortcutWhenUnreadCountChange(mCurrentFolderInfo, item, unreadCount);
            }
        }

        // The folder icon is refreshed at most once per run, however many shortcuts changed.
        if (needUpdate) {
            ContinuityFolderRedDotUtils.refreshFolderIconRedDot(mCurrentFolderInfo);
        }

        // The flag is cleared even when no shortcut was active, so the forced refresh happens only
        // once.
        sIsFirstRefresh = false;
    }

    private int getUnreadCountInHiFolderInfos(String appId) {
        // The first card with an equal app id wins. An app id with no card gives 0, which clears
        // the dot.
        for (FolderCardInfo folderCardInfo : mFolderAppInfoFromHiFolder.getFolderAppList()) {
            if (TextUtils.equals(appId, folderCardInfo.getAppId())) {
                // The red dot becomes 1, not a real count, so counts above 1 never come from this
                // source.
                return folderCardInfo.isShowRedDot() ? 1 : 0;
            }
        }

        return 0;
    }

    private void refreshShortcutWhenUnreadCountChange(FolderInfo continuityFolderInfo, ShortcutInfo currentFolderShortcutInfo, int unreadCount) {
        if (continuityFolderInfo == null || continuityFolderInfo.getFolderIcon() == null) {
            return;
        }

        if (currentFolderShortcutInfo == null) {
            return;
        }

        // If the icon's folder is not a ContinuityFolder, the card folder refresh below is skipped
        // as well.
        if (!(continuityFolderInfo.getFolderIcon().getFolder() instanceof ContinuityFolder)) {
            return;
        }

        ContinuityFolder continuityFolder = (ContinuityFolder) continuityFolderInfo.getFolderIcon().getFolder();
        // The folder's own views are refreshed first, then the icon's views if the icon is a
        // CardFolder.
        findShortcutViewAndDoRefresh(continuityFolder.getItemsInReadingOrder(), currentFolderShortcutInfo, unreadCount);

        tryRefreshCardFolderShortcut(continuityFolderInfo, currentFolderShortcutInfo, unreadCount);
    }

    private void tryRefreshCardFolderShortcut(FolderInfo continuityFolderInfo, ShortcutInfo currentFolderShortcutInfo, int unreadCount) {
        if (continuityFolderInfo == null || currentFolderShortcutInfo == null) {
            return;
        }

        FolderIcon folderIcon = continuityFolderInfo.getFolderIcon();
        if (!(folderIcon instanceof CardFolder)) {
            return;
        }

        findShortcutViewAndDoRefresh(((CardFolder) folderIcon).getItemsInReadingOrder(), currentFolderShortcutInfo, unreadCount);
    }

    private void findShortcutViewAndDoRefresh(List<View> viewList, ShortcutInfo currentFolderShortcutInfo, int unreadCount) {
        if (viewList == null || currentFolderShortcutInfo == null) {
            return;
        }

        for (View viewInFolder : viewList) {
            if (!(viewInFolder instanceof TextView)) {
                continue;
            }

            Object tagObject = viewInFolder.getTag();
            if (tagObject instanceof ShortcutInfo) {
                ShortcutInfo shortcutInfoInView = (ShortcutInfo) tagObject;
                // Views are matched by package name only. The first matching BubbleTextView gets
                // the new count and badge, and the search stops there.
                if (currentFolderShortcutInfo.getComponent() != null
                        && shortcutInfoInView.getComponent() != null
                        && TextUtils.equals(currentFolderShortcutInfo.getComponent().getPackageName(),
                                shortcutInfoInView.getComponent().getPackageName())
                        && viewInFolder instanceof BubbleTextView) {
                    ContinuityFolderRedDotUtils.refreshShortcutDataWhenUnreadCountChange(currentFolderShortcutInfo, unreadCount);
                    ((BubbleTextView) viewInFolder).applyBadgeState(currentFolderShortcutInfo, false);
                    break;
                }
            }
        }
    }
}
