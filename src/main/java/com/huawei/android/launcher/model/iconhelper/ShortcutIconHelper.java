package com.huawei.android.launcher.model.iconhelper;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.DragView;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.RightTopMarkUpdaterManager;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.badge.BadgeRefreshTask;
import com.huawei.android.launcher.cardfolder.CardFolderIcon;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutInfo;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.continuityfolder.ContinuityFolderRedDotUtils;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.dynamicicon.DynamicIcon;
import com.huawei.android.launcher.layout.IconUtil;
import com.huawei.android.launcher.utils.LogCollectHelper;
import com.huawei.android.launcher.utils.Logger;

import java.util.List;
import java.util.Locale;

public class ShortcutIconHelper extends BaseIconHelper {
    private static final String TAG = "ShortcutIconHelper";

    @Override
    public boolean isAvailable(View view, ItemInfo itemInfo) {
        if (view == null) {
            return false;
        }
        return (view instanceof BubbleTextView)
                || (view.getTag() instanceof ShortcutInfo && !(view instanceof CardFolderIcon)) || (view instanceof TextView);
    }

    @Override
    public void updateUnReaderNum(List<ShortcutInfo> shortcutInfoList, View view) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || view == null || !(view.getTag() instanceof ShortcutInfo)
                || shortcutInfoList == null) {
            Logger.warn(TAG, "launcher or view is invalid");
            return;
        }
        ShortcutInfo info = (ShortcutInfo) view.getTag();
        if (!isNeedUpdate(info, shortcutInfoList)) {
            return;
        }
        if (view instanceof BubbleTextView) {
            ((BubbleTextView) view).setDescriptionForBubbleText(info);
        }

        int newNum = RightTopMarkUpdaterManager.getUnreadNumByComponentName(info.getIntent()
              .getComponent(), info.getUser());
        if (info.getUnreadCount() != newNum) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "Unread count doesn't match. newNum=%d info=%s",
                  newNum, info));
            info.setUnreadCount(newNum);
            info.setUnReadNumBitmap(Utilities.getNum(launcher, newNum));
        } else {
            LogCollectHelper.getInstance().writeTypeLog("INFO", TAG, "The same unread count.");
            Logger.verbose(TAG, "The same unread count.");
        }

        if (Settings.getBadgeState()) {
            ContinuityFolderRedDotUtils.applyBadgeStateForContinuityActiveInBadgeScene(view, info);
        } else {
            updateViewUnreadMark(view, false, 0);
        }
    }

    private boolean isNeedUpdate(ShortcutInfo info, List<ShortcutInfo> shortcutInfoList) {
        // item type 6 is skipped
        if (info != null && (info.getItemType() != 6)) {
            Intent intent = info.mIntent;
            if (intent == null || intent.getComponent() == null) {
                return false;
            }
            boolean isUserCloneComponent = false;
            String singlePackageName = info.getComponentName();
            if (singlePackageName != null && info.getUser() != null) {
                for (ShortcutInfo shortcutInfo : shortcutInfoList) {
                    if (singlePackageName.equals(shortcutInfo.getComponentName())
                            && info.getUser().equals(shortcutInfo.getUser())) {
                        isUserCloneComponent = true;
                        break;
                    }
                }
            }
            if (Utilities.isAppIcon(intent)
                    || LauncherApplication.getLauncherPolicy().isAppIconInfo(info, false)) {
                return isUserCloneComponent;
            } else if (CloudFolderUtil.isContinuityActive(info)) {
                return true;
            } else {
                Logger.info(TAG, String.format(Locale.ENGLISH, "isNeedUpdate info=%s", info));
                return info.isCloneApp || info.getItemType() == 10000;
            }
        }
        return false;
    }

    @Override
    public Point getOffsetForDragShared(int iconSize, Point pos) {
        return new Point(-iconSize / 2 - (int) pos.x / 2, -iconSize / 2 - (int) pos.y / 2);
    }

    @Override
    public Rect getDragRectForDragShared(int contentHeight, int contentWidth) {
        int realIconSize = (int) CellNumCalculator.getInstance(Launcher.getLauncher()).getIconSize(true);
        int top = contentHeight / 2;
        int left = (contentWidth - realIconSize) / 2;
        return new Rect(left, top, left + realIconSize, top + realIconSize);
    }

    private void updateViewUnreadMark(View view, final boolean hasUnread, final float unReadNum) {
        if (Launcher.getLauncher() != null && view instanceof BubbleTextView) {
            Launcher.getLauncher().runUiTask(view,
                new BadgeRefreshTask((BubbleTextView) view, hasUnread, unReadNum));
        }
    }

    @Override
    public int getContentHeight(DragView dragView, View initLayout) {
        return (int) CellNumCalculator.getInstance(Launcher.getLauncher()).getIconSize(true);
    }

    @Override
    public void relayoutOneChild(View child, CellNumCalculator calculator, List<View> unSupported, boolean isBadgeReload,
          boolean isTextEditModeExternalChange) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || !(child instanceof BubbleTextView) || calculator == null) {
            Logger.warn(TAG, "relayoutOneChild param is null.");
            return;
        }
        int realIconSize = (int) calculator.getIconSize(true);
        BubbleTextView bubbleTextView = (BubbleTextView) child;
        bubbleTextView.requestIconSizeChange(realIconSize);
        if (isBadgeReload || isTextEditModeExternalChange) {
            bubbleTextView.reloadBadgeBitmap();
        }
        if (child instanceof DynamicIcon) {
            ((DynamicIcon) child).callUpdateIcon();
        }
        ShortcutInfo shortcutInfo = bubbleTextView.getInfo();
        if (!launcher.isOnlyUiModeChanged() || shortcutInfo instanceof CombinationShortcutInfo) {
            LauncherApplication launcherApplication = new LauncherApplication();
            if (launcher.getApplicationContext() instanceof LauncherApplication) {
                launcherApplication = (LauncherApplication) launcher.getApplicationContext();
            }
            bubbleTextView.reloadIcon(launcherApplication.getIconCache(), null);
        }
        calculator.setBubbleTextSize(bubbleTextView);
        IconUtil.custUnifyTextViewProp(bubbleTextView, 0, -100L);
    }

    @Override
    public int getDragSharedY(int top, int iconSize, float iconScale) {
        return (int) (top + iconSize * iconScale);
    }
}
