package com.huawei.android.launcher.continuityfolder;

import android.graphics.Bitmap;
import android.view.View;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.RightTopMarkUpdaterManager;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.compat.UserHandleCompat;

/**
 * Clears and redraws unread badges of continuity apps, keeping the in-memory count, the stored
 * count and the badge bitmap in step.
 */
public class ContinuityFolderRedDotUtils {
    /**
     * the method is hide continuity active red dot when clicked in the normal scene.
     *
     * @param folder container folder
     * @param view  click view
     */
    public static void hideActiveRedDotWhenClickedInNormalScene(ContinuityFolder folder, View view) {
        if (folder == null || !(view instanceof BubbleTextView) || !(view.getTag() instanceof ContinuityCutInfo)) {
            return;
        }
        ContinuityCutInfo cutInfo = (ContinuityCutInfo) view.getTag();
        // Items with no unread count need no change, so the view and the stored count are left
        // alone.
        if (cutInfo.getUnreadCount() <= 0) {
            return;
        }
        // The data and bitmap are updated first so applyBadgeState draws the cleared state. The
        // folder icon badge is refreshed after that.
        ContinuityFolderRedDotUtils.refreshShortcutDataWhenUnreadCountChange(cutInfo, 0);
        ((BubbleTextView) view).applyBadgeState(cutInfo, false);
        //refresh FolderIcon RedDot
        ContinuityFolderRedDotUtils.refreshFolderIconRedDot(folder.getInfo());
        // remove right mark info
        RightTopMarkUpdaterManager.deleteBadgeObserver(cutInfo.getInfoPackageName(), UserHandleCompat.getCurrentUserId());
    }

    /**
     * the method is hide continuity active red dot when clicked at bigfolder UI.
     *
     * @param view  click view
     */
    public static void hideActiveRedDotWhenClickedInBigFolderScene(View view) {
        //if the item is not a apps view, no red dot need to be update, return;
        if (!(view instanceof BubbleTextView) || !(view.getTag() instanceof ContinuityCutInfo)) {
            return;
        }
        ContinuityCutInfo cutInfo = (ContinuityCutInfo) view.getTag();
        if (cutInfo.getUnreadCount() <= 0) {
            return;
        }

        // Same steps as the normal scene, except no folder icon is refreshed.
        ContinuityFolderRedDotUtils.refreshShortcutDataWhenUnreadCountChange(cutInfo, 0);
        ((BubbleTextView) view).applyBadgeState(cutInfo, false);
        // remove right mark info
        RightTopMarkUpdaterManager.deleteBadgeObserver(cutInfo.getInfoPackageName(), UserHandleCompat.getCurrentUserId());
    }

    /**
     * the method is refresh ShortcutInfo(ContinuityCutInfo) red dot when unreadCount is changed.
     *
     * @param info  ShortcutInfo
     * @param count unread count
     */
    public static void refreshShortcutDataWhenUnreadCountChange(ShortcutInfo info, int count) {
        if (info == null) {
            return;
        }
        // The count is set in memory, then saved by package name, then the bitmap is dropped or
        // rebuilt. A count of 0 or less clears the bitmap.
        info.setUnreadCount(count);
        ContinuityFolderUnreadCountDbUtils.saveUnreadCount(info.getInfoPackageName(), count);
        if (count <= 0) {
            ContinuityFolderRedDotUtils.recyclerUnUseBitmapWhenHideRedDot(info);
        } else {
            ContinuityFolderRedDotUtils.createAndSetRedDotBitmap(info);
        }
    }

    /**
     * the method is to recycler Unread num Bitmap when set unread count 0.
     *
     * @param info ShortcutInfo
     */
    private static void recyclerUnUseBitmapWhenHideRedDot(ShortcutInfo info) {
        Bitmap bitmap = info.getUnReadNumBitmap();
        // Bitmaps that are already recycled are skipped.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // The reference is cleared even when no bitmap existed, so the info never keeps a recycled
        // bitmap.
        info.setUnReadNumBitmap(null);
    }

    /**
     * the method is to createAndSet Red Dot Bitmap when unread count data changed.
     *
     * @param info ShortcutInfo
     */
    public static void createAndSetRedDotBitmap(ShortcutInfo info) {
        if (info == null) {
            return;
        }
        // Reads the count already set on info, so callers must set the count before calling this.
        Bitmap bitmap = Utilities.getNum(Launcher.getLauncher(), info.getUnreadCount());
        info.setUnReadNumBitmap(bitmap);
    }

    /**
     * the method is to refresh FolderIcon RedDot.
     *
     * @param folderInfo info
     */
    public static void refreshFolderIconRedDot(FolderInfo folderInfo) {
        if (folderInfo == null) {
            return;
        }
        FolderIcon folderIcon = folderInfo.getFolderIcon();
        if (folderIcon != null) {
            folderIcon.updateUnReadScale(false);
        }
    }

    /**
     * the method is to apply badge state for continuity app in badge scene if item is instance of ShortCutInfo.
     *
     * @param view bubbleTextView
     * @param info ShortcutInfo
     */
    public static void applyBadgeStateForContinuityActiveInBadgeScene(View view, ShortcutInfo info) {
        if (!(view instanceof BubbleTextView)) {
            return;
        }
        // Items that are not active continuity items are left as they are.
        if (!CloudFolderUtil.isContinuityActive(info)) {
            return;
        }
        LauncherApplication application = LauncherApplication.getActiveInstance();
        if (application == null) {
            return;
        }

        // The badge is applied on the main thread because it changes view state.
        application.getModel().runOnMainThread(() -> ((BubbleTextView) view).applyBadgeState(info, false));
    }
}
