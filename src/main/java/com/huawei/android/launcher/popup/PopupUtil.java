/*
 * Static helpers that size and place the popup container opened from a launcher item (app icon,
 * folder, card folder or form), and that report shortcut long presses. getPopViewPositionX and
 * getPopViewPositionY read the container's temp rect and measured size, so the container must be
 * measured and that rect filled before either is called. Both also set state on the container: Y
 * sets the above-icon flag, and X sets the left-aligned flag and reads it back. X positioning
 * reuses getPopViewPositionWidthAndOffset, which relies on getViewWithoutIconHorzPadding and
 * extraOffsetForFormStack. On null input most helpers fall back to 0, {0, 0} or MATCH_PARENT
 * rather than throwing.
 */
package com.huawei.android.launcher.popup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.DragSource;
import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.cardfolder.CardFolderUtils;
import com.huawei.android.launcher.drawer.AllAppsContainerView;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.Logger;

/**
 * 一些关于PopupContainerWithArrow的工具类
 */
public final class PopupUtil {
    /**
     * Log tag passed to Logger by the warnings and info messages below.
     */
    private static final String TAG = "PopupUtil ";

    /**
     * Reports the long press of a shortcut item and, if requested, the follow-up click event.
     */
    public static void reportShortcutInfos(Context context, DragSource launcher, Object itemInfo, boolean isSubFeature) {
        // Only ShortcutInfo items are reported; anything else, including null, returns with no
        // event sent.
        if (!(itemInfo instanceof ShortcutInfo)) {
            return;
        }

        ShortcutInfo shortcut = (ShortcutInfo) itemInfo;
        String scene = "LAUNCHER";
        // -1 marks that the item was not dragged from a Folder; it is sent as is in both events.
        long folderId = -1;

        // The scene depends on the drag source: the all-apps container, a Folder (its scene and id
        // come from the folder info), or otherwise the workspace, where a positive container type
        // switches the scene to cardFolderClose.
        if (launcher instanceof AllAppsContainerView) {
            scene = "ALLAPPCONTAINERVIEW";
        } else if (launcher instanceof Folder) {
            Folder folder = (Folder) launcher;
            scene = LauncherReporterUtils.getFolderScene(folder.getInfo());
            folderId = folder.getInfo().getId();
        } else {
            if (shortcut.getContainerType() > 0) {
                scene = "cardFolderClose";
            }
        }
        Intent intent = shortcut.getIntent();
        // A missing intent, component or title ends the method silently, so neither event below is
        // sent.
        if (intent == null) {
            return;
        }

        ComponentName componentName = intent.getComponent();
        if (componentName == null || shortcut.getTitle() == null) {
            return;
        }
        String component = componentName.flattenToShortString();
        String title = shortcut.getTitle().toString();
        // folderId is formatted with %s, so the JSON carries it as a quoted string, e.g. "-1",
        // while itemType stays a bare number.
        LauncherReporter.reportData(context, 912,
                "{\"component\":\"%s\", \"title\":\"%s\", \"scene\":\"%s\",\"itemType\":%d, \"folderId\":\"%s\"}",
                component, title, scene, shortcut.getItemType(), folderId);

        if (isSubFeature) {
            // Item type 0 selects event 2031; every other item type selects 2032.
            int logName = shortcut.getItemType() == 0 ? 2031 : 2032;

            LauncherReporter.reportData(context, logName,
                    "{\"component\":\"%s\", \"title\":\"%s\", \"scene\":\"%s\", \"folderId\":\"%s\"}", component,
                    title, scene, folderId);
        }
    }
    /**
     * 计算popup的宽度和相对于icon的水平偏移，返回 {width, offset}
     */
    public static int[] getPopViewPositionWidthAndOffset(Launcher launcher, View icon, float iconSize) {
        if (launcher == null || icon == null) {
            Logger.warn(TAG, "the launcher or icon is null");
            // With no launcher or icon the caller gets zero width and zero offset.
            return new int[]{0, 0};
        }
        int width;
        int offset = 0;
        int offsetHorizontal = getViewWithoutIconHorzPadding(launcher, icon, iconSize);
        // Both calls use the same arguments, so this equals offsetHorizontal when a card-folder
        // calculator exists for the view and is 0 otherwise.
        int offsetHorizontalCardFolder = CardFolderUtils.getCardFolderCalculatorByTextView(icon) != null
                ? getViewWithoutIconHorzPadding(launcher, icon, iconSize) : 0;

        if (icon instanceof BubbleTextView) {
            BubbleTextView textView = (BubbleTextView) icon;
            // Total padding on a TextView includes the compound drawable space, so this is the
            // width left for the text.
            width = textView.getWidth() - textView.getTotalPaddingLeft() - textView.getTotalPaddingRight();

            if (CardFolderUtils.isInCardFolder(icon)) {
                offset = -icon.getPaddingLeft() + offsetHorizontalCardFolder + (int) (iconSize * 0.052083332f);
            }else {
                // Example: view width 150, iconSize 100, paddingLeft 8 gives offsetHorizontal (150
                // - 100) >> 1 = 25 and (int) (100 * 0.052083332f) = 5, so offset = -8 + 25 + 5 =
                // 22.
                offset = -icon.getPaddingLeft() + offsetHorizontal + (int) (iconSize * 0.052083332f);
            }
        } else if (icon instanceof AbilityFormHostView) {
            Rect contentRect = new Rect();
            AbilityFormHostView host = (AbilityFormHostView) icon;
            host.getContentBounds(contentRect);
            // Forms use the width of their content bounds rather than the whole view width.
            width = contentRect.width();
            offset = -icon.getPaddingLeft() + offsetHorizontal - AbilityFormCalculator.getCompValue(icon.getContext())
                    + extraOffsetForFormStack(host);
        } else {
            width = icon.getWidth();
            if (icon instanceof CardFolder) {
                // Centers the card folder's workspace in the view, then removes the left padding.
                offset = (width - ((CardFolder) icon).getCardFolderWorkspace().getWidth()) / 2 - icon.getPaddingLeft();
            } else if (icon instanceof FolderIcon) {
                // Horizontal margin that centers the icon in the view; width 200 and iconSize 120
                // give 40.
                int iconPosition = (int) ((width - iconSize) / 2.0f);
                offset = iconPosition;
            } else if (icon instanceof FormCombinationGroupView) {
                // 以 FormCombinationGroupView 的内容视图计算宽度和偏移
                View content = ((FormCombinationGroupView) icon).getContentView();
                // If there is no content view, the full view width is kept and the offset stays 0.
                if (content != null) {
                    offset = (width - content.getWidth()) / 2 - icon.getPaddingStart();
                    width = content.getWidth();
                }
            }
        }
        return new int[] {width, offset};
    }

    private static int extraOffsetForFormStack(AbilityFormHostView host) {
        int extraOffset = 0;
        if (AbilityFormUtil.isInAbilityStackGroup(host)) {
            // Half the width the parent stack group exceeds the host, made negative; a group 400
            // wide around a host 300 wide gives -(100) / 2 = -50.
            extraOffset = -(host.getParentStackGroup().getWidth() - host.getWidth()) / 2;
        } else {
            Logger.info(TAG, "do not care extra margin");
        }
        return extraOffset;
    }

    /**
     * 获得view宽度（非BubbleTextView时使用cellwidth）减去icon大小后的一半，即icon单侧的水平留白
     */
    private static int getViewWithoutIconHorzPadding(Launcher launcher, View view, float iconSize) {
        float cellWidth = view instanceof BubbleTextView
                ? view.getWidth() : CellNumCalculator.getInstance(launcher).getCellWidth();
        // The cast applies before the shift, so the difference is truncated and then halved: cell
        // width 180.5 and icon 120 give (int) 60.5 = 60, then 30.
        return (int) (cellWidth - iconSize) >> 1;
    }

    /**
     * 设置popup头部与面板项之间的间距，以及头部的宽度
     */
    public static void changePopupContainerHeaderLayoutParams(boolean isProgressType, boolean isLongPress,
        PopupContainerHeader container, int usingWidgetCount) {
        // Uses the static launcher instance; without it nothing is changed.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || container == null) {
            return;
        }

        // 非长按时设置头部的上或下间距
        if (!isLongPress) {
            if (!(container.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
                // Without LinearLayout params this returns before the width below is set as well.
                return;
            }
            int spacing = launcher.getResources().getDimensionPixelSize(R.dimen.popup_items_spacing);
            // Progress-type popups get the spacing below the header; the others get it above.
            if (isProgressType) {
                (((LinearLayout.LayoutParams) container.getLayoutParams())).bottomMargin = spacing;
            } else {
                (((LinearLayout.LayoutParams) container.getLayoutParams())).topMargin = spacing;
            }
        }
        container.getLayoutParams().width = getContainerWidth(usingWidgetCount);
    }

    /**
     * get the width layout container's width
     */
    public static int getContainerWidth(int usingWidgetCount) {
        if (Launcher.getLauncher() != null) {
            int dimenSmall = Launcher.getLauncher().getResources()
                    .getDimensionPixelSize(R.dimen.bg_popup_item_width_min);
            int dimenBig = Launcher.getLauncher().getResources()
                    .getDimensionPixelSize(R.dimen.bg_popup_item_width_max);

            // More than 3 widgets selects the maximum item width; 3 or fewer, including 0 or
            // negative counts, selects the minimum.
            return (usingWidgetCount > 3) ? dimenBig : dimenSmall;
        }
        // MATCH_PARENT is returned when no launcher is available.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * 恢复缩放前的尺寸
     */
    public static void restoreToNormalScale(Rect rect, float scale) {
        // A zero scale is skipped because the width and height are divided by it.
        if (rect == null || Float.compare(scale, 0) == 0) {
            return;
        }
        // Grows each side by half the size difference; a width of 80 at scale 0.8 becomes 100, so
        // incrementX is 10.
        int incrementX = (int) ((rect.width() / scale - rect.width()) / 2);
        int incrementY = (int) ((rect.height() / scale - rect.height()) / 2);
        rect.left -= incrementX;
        rect.top -= incrementY;
        rect.right += incrementX;
        rect.bottom += incrementY;
    }

    /**
     * 计算箭头相对于居中popup的水平偏移，放不下时返回0
     */
    public static int getOffsetX(Launcher launcher, PopupContainerWithArrow container, int iconSize, int iconX) {
        if (launcher == null || container == null) {
            return 0;
        }

        int iconCenterX = iconX + iconSize / 2;
        int halfArrowWidth = launcher.getResources().getDimensionPixelSize(R.dimen.popup_arrow_horizontal_offset)
                + launcher.getResources().getDimensionPixelSize(R.dimen.popup_arrow_width) / 2;
        // Despite its name this holds the whole window width; it is halved where a center is
        // needed and compared whole as the right edge at the second test.
        int screenCenterX = launcher.getWindowWidth();
        int popupWidth = container.getMeasuredWidth();
        int leftAlignedPopupLeft = iconCenterX - popupWidth + halfArrowWidth;
        int leftAlignedArrowTip = iconCenterX + halfArrowWidth;
        // This is the right edge of a window-centered popup, less its right padding.
        int leftAlignedPopupCenterX = screenCenterX / 2 + popupWidth / 2 - container.getPaddingRight();

        if (leftAlignedPopupLeft > 0) {
            // Example: window 1080, popup 400, icon center 900, half arrow 30, no padding: the
            // popup left is 530 > 0, the arrow tip is 930, the centered right edge is 740, so the
            // result is 190.
            return leftAlignedArrowTip - leftAlignedPopupCenterX;
        }
        int rightAlignedPopupRight = iconCenterX + popupWidth - halfArrowWidth;
        // Tried only if the popup cannot end at the arrow; it extends right from the arrow when
        // that still fits in the window, and is measured against the centered popup's left edge
        // plus its left padding.
        if (rightAlignedPopupRight < screenCenterX) {
            int rightAlignedArrowTip = iconCenterX - halfArrowWidth;
            int rightAlignedPopupCenterX = screenCenterX / 2 - popupWidth / 2 + container.getPaddingLeft();
            return rightAlignedArrowTip - rightAlignedPopupCenterX;
        }
        // Align with the center
        return 0;
    }

    /**
     * whether show complete when on the above icon
     */
    public static boolean isShownInCompleteWhenAboveIcon(Popupable icon, boolean isAboveIcon,
            Rect popupContainerArea, int offsetY, DragLayer dragLayer) {
        if (popupContainerArea == null || dragLayer == null || !isAboveIcon) {
            // Null arguments or a popup below the icon always give false.
            return false;
        }
        // 只有FormCombinationGroupView需要判断向上弹出时是否完整显示
        if (!(icon instanceof FormCombinationGroupView)) {
            return false;
        }
        // True when the popup's top in drag-layer terms, less offsetY, does not go above zero.
        return (dragLayer.getTop() + popupContainerArea.top - offsetY) >= 0;
    }

    /**
     * 确定popup的垂直位置
     *
     * @param popupContainer popup组件容器
     * @param icon icon
     * @param breakerWindowRect breaker的 window范围
     * @return popupView的垂直位置
     */
    public static int getPopViewPositionY(Launcher launcher, PopupContainerWithArrow popupContainer, View icon,
            Rect breakerWindowRect, int height) {
        if (launcher == null || launcher.getDragLayer() == null || icon == null) {
            Logger.warn(TAG, "getPopViewPositionY error, launcher is null");
            // A zero result on bad input looks the same as a real position of 0.
            return 0;
        }

        if (breakerWindowRect == null || popupContainer == null || popupContainer.getTempRect() == null) {
            Logger.warn(TAG, "getPopViewPositionY Input parameter error.");
            return 0;
        }
        // 先按向上弹出计算，空间不够时改为向下弹出
        int top = popupContainer.getTempRect().top + icon.getPaddingTop();
        // Example: temp rect top 800, icon padding 10 and popup height 300 give a tentative top of
        // 510; with a drag layer top of 0 and a breaker top of 100, 100 < 510, so the popup opens
        // above.
        top -= popupContainer.getMeasuredHeight();
        boolean isAboveIcon = (launcher.getDragLayer().getTop() + breakerWindowRect.top) < top;
        // Stored on the container before the per-type corrections below.
        popupContainer.setIsAboveIcon(isAboveIcon);
        if (!isAboveIcon) {
            // Opening below starts the popup the given height under the temp rect top.
            top = popupContainer.getTempRect().top + icon.getPaddingTop() + height;
        }

        // 根据icon类型修正垂直位置
        float iconSize = CellNumCalculator.getInstance(launcher).getIconSize(true);
        float offset = FolderIcon.calculatePreviewSizeNotEdge(launcher);
        // Half the gap between the full icon size and the folder preview size.
        int iconHeightDiff = (int) ((iconSize - offset) / 2.0f);
        int resideHeight = (int) (0.052083332f * iconSize);
        if (icon instanceof BubbleTextView) {
            int iconY;
            if (!isAboveIcon) {
                iconY = -resideHeight;
            } else {
                iconY = resideHeight;
            }
            // Bubble icons move the popup down by resideHeight when above and up by it when below.
            top += iconY;
        } else if (icon instanceof CardFolder) {
            top = isAboveIcon ? top - iconHeightDiff
                    : popupContainer.getTempRect().top + height - ((CardFolder) icon).mFolderName.getHeight();
        } else if (icon instanceof FolderIcon) {
            top = isAboveIcon ? top + iconHeightDiff
                    : popupContainer.getTempRect().top + icon.getPaddingTop() + (int) iconSize - resideHeight;
        } else {
            // Other views keep the unadjusted top.
            Logger.warn(TAG, "getPopViewPositionY unknown icon=" + icon);
        }
        return top;
    }

    /**
     * 确定popup水平弹出的位置。
     *
     * @param popupContainer popup组件容器
     * @param icon icon
     * @param breakerWindowRect breaker的window范围
     * @return 按导航栏调整后的popupView位置
     */
    public static int getPopViewPositionX(Launcher launcher, PopupContainerWithArrow popupContainer, View icon,
            Rect breakerWindowRect, int height) {
        if (launcher == null || launcher.getDragLayer() == null || icon == null) {
            return 0;
        }

        if (breakerWindowRect == null || popupContainer == null || popupContainer.getTempRect() == null) {
            Logger.warn(TAG, "getPopViewPositionX Input parameter error.");
            return 0;
        }

        // Despite its name this holds the container's full measured width.
        int halfPopupWidth = popupContainer.getMeasuredWidth();

        // Used only for the right-aligned candidate that decides whether there is room on the
        // left.
        int horizontalBubblePadding = (int)CellNumCalculator.getInstance(launcher).getBubbleHorizontalPadding();

        // 左对齐时popup的位置
        int leftFloatedPosition = popupContainer.getTempRect().left + icon.getPaddingLeft()
                - popupContainer.getPaddingLeft();
        // 右对齐时popup的位置
        int rightFloatedPosition = popupContainer.getTempRect().right - halfPopupWidth - icon.getPaddingRight()
                + popupContainer.getPaddingRight();

        // Where the left-aligned popup starts, as floatingLocation below: at the icon's picture, offsetStart in.
        int[] formIconsOffset = getPopViewPositionWidthAndOffset(launcher, icon,
                CellNumCalculator.getInstance(launcher).getIconSize(true));
        // Used only in the room test; the position itself takes the offset at the later step.
        int leftAligned = leftFloatedPosition + formIconsOffset[1];
        // 按气泡水平padding计算的右对齐位置
        int rightAligned = popupContainer.getTempRect().right - halfPopupWidth - horizontalBubblePadding
                + popupContainer.getPaddingRight();

        // 右边空间足够时左对齐；但从右向左布局且左边空间足够时右对齐
        boolean moveableLeft = (breakerWindowRect.left + leftAligned + halfPopupWidth
                < launcher.getDragLayer().getRight() - breakerWindowRect.right);
        // True when the right-aligned candidate starts to the right of the drag layer's left plus
        // the breaker's left inset.
        boolean hasSpaceLeft = launcher.getDragLayer().getLeft() + breakerWindowRect.left < rightAligned;
        int floatingLocation;
        // Left alignment wins when it fits on the right, unless the layout is right-to-left and
        // there is also room on the left.
        if (moveableLeft && !(popupContainer.isRtl() && hasSpaceLeft)) {
            popupContainer.setIsLeftAligned(true);
            floatingLocation = leftFloatedPosition;
        } else {
            popupContainer.setIsLeftAligned(false);
            floatingLocation = rightFloatedPosition;
        }
        floatingLocation = popupContainer.isRtl()
                ? floatingLocation - (launcher.getDragLayer().getWidth() - halfPopupWidth) : floatingLocation;

        float scale = icon.getScaleX();
        // The popup width follows the icon's horizontal scale, but the offset is not scaled.
        int popupWidth = (int) (formIconsOffset[0] * scale);
        int offsetStart = formIconsOffset[1];
        // Reads back the flag set above: left-aligned popups move right by the offset and
        // right-aligned ones move left.
        floatingLocation += popupContainer.getIsLeftAligned() ? offsetStart : -offsetStart;

        // The navigation-bar adjustment receives both candidate positions and the chosen location
        // with the height, and its result is the final X.
        return popupContainer.adjustPositionByNavigation(icon,
                new int[] {leftFloatedPosition, rightFloatedPosition},
                new int[] {floatingLocation, height}, popupWidth, offsetStart);
    }
}
