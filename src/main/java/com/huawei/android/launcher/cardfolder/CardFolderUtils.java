/*
 * Static helpers for card folders, which are recognized either as a CardFolder view or by
 * FolderInfo item type 10. Several helpers walk fixed parent chains: an item view's grandparent is
 * a CardFolderCellLayout, and that layout's third ancestor is the CardFolder, whose
 * CardFolderCalculator supplies cell sizes, gaps, paddings and capacity. These feed the position
 * math for overlapped preview icons and for mapping ordinary folder cells onto a card folder grid,
 * scaled by the workspace edit-mode shrink factor. Others scan Launcher.getFolders() to rebind
 * card folders or to test whether another one, or one of the same size, exists.
 */
package com.huawei.android.launcher.cardfolder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class CardFolderUtils {
    private static final String TAG = "CardFolderUtils";

    /**
     * 检查view是否在文件夹中(card style)
     *
     * @param child 检查的item
     * @return boolean
     */
    public static boolean isInCardFolder(View child) {
        // A view in a card folder sits in a container whose parent is the CardFolderCellLayout, so
        // the grandparent is tested; a view with no parent returns false.
        if (child == null || child.getParent() == null) {
            return false;
        }
        return child.getParent().getParent() instanceof CardFolderCellLayout;
    }

    /**
     * 判断图标是否为卡片夹中的图标
     *
     * @param cellLayoutChildView 图标view
     * @return 判断图标是否为卡片夹中的图标
     */
    public static boolean isViewInOpenedCardFolder(View cellLayoutChildView) {
        if (null == cellLayoutChildView) {
            return false;
        }
        // The view is only null-checked; the answer comes from whether the workspace's open folder
        // has info marking it as a card folder.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getWorkspace() == null) {
            return false;
        }
        // 获取已打开的文件夹
        Folder openFolder = launcher.getWorkspace().getOpenFolder();
        return openFolder != null && getIsCardFolder(openFolder.getInfo());
    }

    /**
     * 判断文件夹是否为卡片文件夹
     * @param folderInfo folderInfo
     * @return 是否为卡片文件夹 true:文件夹为卡片文件夹
     */
    public static boolean getIsCardFolder(FolderInfo folderInfo) {
        if (folderInfo == null) {
            return false;
        }
        // Card folders are told apart by item type 10, the same value that hasCardFolder and the
        // other folder scans test.
        return folderInfo.getItemType() == 10;
    }

    /**
     * 判断文件夹是否为卡片文件夹
     * @param folder folder
     * @return 是否为卡片文件夹 true:文件夹为卡片文件夹
     */
    public static boolean getIsCardFolder(FolderIcon folder) {
        if (folder == null) {
            return false;
        }
        return folder instanceof CardFolder;
    }

    /**
     * 通过文字textView获取 CardFolderCellLayout
     *
     * @param childView 文字view
     * @return CardFolderCellLayout的Optional
     */
    public static Optional<CardFolderCellLayout> getCellLayoutByTextView(View childView) {
        if (!isInCardFolder(childView)) {
            return Optional.empty();
        }
        // The cast holds because isInCardFolder has just confirmed that the grandparent is a
        // CardFolderCellLayout.
        return Optional.of((CardFolderCellLayout) childView.getParent().getParent());
    }

    /**
     * 通过文字textView获取 CardFolder
     *
     * @param childView 文字view
     * @return CardFolder的Optional
     */
    public static Optional<CardFolder> getCardFolderByTextView(View childView) {
        Optional<CardFolderCellLayout> cardFolderCellLayout = getCellLayoutByTextView(childView);
        if (!cardFolderCellLayout.isPresent()) {
            return Optional.empty();
        }
        // 获取CardFolderCellLayout
        CardFolderCellLayout folderCellLayout = cardFolderCellLayout.get();
        // The CardFolder is the third ancestor of the cell layout, so the first two links must
        // exist before the third is read; any other type there yields empty.
        if ((folderCellLayout.getParent() == null) || (folderCellLayout.getParent().getParent() == null)) {
            return Optional.empty();
        }
        ViewParent parentOfCellLayout = folderCellLayout.getParent().getParent().getParent();
        if (parentOfCellLayout instanceof CardFolder) {
            CardFolder cardFolder = (CardFolder) parentOfCellLayout;
            return Optional.of(cardFolder);
        } else {
            return Optional.empty();
        }
    }

    /**
     * getCardFolderCalculatorByTextView
     *
     * @param view view
     * @return CardFolderCalculator
     */
    public static CardFolderCalculator getCardFolderCalculatorByTextView(View view) {
        Optional<CardFolder> cardFolderOptional = getCardFolderByTextView(view);
        // Returns null both when the view is outside a card folder and when the folder has no
        // calculator, so callers must null-check.
        if (cardFolderOptional.isPresent() && cardFolderOptional.get().getCardFolderCalculator() != null) {
            return cardFolderOptional.get().getCardFolderCalculator();
        }
        return null;
    }

    /**
     * 绘制背景
     *
     * @param context 上下文
     * @param bitmap 待绘制的bitmap
     * @param canvas canvas
     * @param paint 画笔
     */
    public static void drawDisplayDensityBitmap(Context context, Bitmap bitmap, Canvas canvas, Paint paint) {
        if (context == null || bitmap == null || canvas == null || paint == null) {
            Logger.warn(TAG, "drawDisplayDensityBitmap, has parameter is null");
            return;
        }
        // The bitmap's density is set to the display density only for the draw and then restored,
        // so the bitmap keeps its own value afterwards; for example, a 480 dpi bitmap on a 320 dpi
        // display is drawn with density 320 and then set back to 480.
        int dstDensity = bitmap.getDensity(); // 获取bitmap的源分辨率
        int displayDensity = context.getResources().getDisplayMetrics().densityDpi;  // 获取设备显示分辨率
        if (dstDensity == displayDensity) { // 源分辨率等于设备显示分辨率，直接绘制图片
            canvas.drawBitmap(bitmap, 0, 0, paint);
        } else { // 源分辨率不等于设备显示分辨率先设置与设备相同分辨率，再绘制完成后恢复源分辨率
            bitmap.setDensity(displayDensity);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            bitmap.setDensity(dstDensity);
        }
    }

    /**
     * 获取launcher的缩小系数的比值
     *
     * @param launcher Launcher对象
     * @return 缩放比
     */
    public static float getScaleIfEdit(Launcher launcher) {
        // Gives the workspace edit-mode shrink factor only while in edit mode with a workspace,
        // else 1; the logic matches getScale.
        boolean curIsInEdit =
                (launcher != null && launcher.isInEditMode() && launcher.getWorkspace() != null);
        return curIsInEdit ? launcher.getWorkspace().getEditModeShrinkFactor() : 1.0f;
    }

    /**
     * 刷新当前屏卡片文件夹的快捷方式容器
     */
    public static void refreshCardFolderShortcutContainer() {
        // 遍历launcher中的CardFolder
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        // Only the page returned by getCurrentDropLayout is visited, so card folders on other
        // pages are not invalidated.
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null || workspace.getCurrentDropLayout() == null) {
            return;
        }
        // 获取当前所在的workspace中的CellLayout
        ViewGroup shortcutsAndWidgets = workspace.getCurrentDropLayout().getShortcutsAndWidgets();
        if (shortcutsAndWidgets == null || shortcutsAndWidgets.getChildCount() <= 0) {
            return;
        }
        int childCount = shortcutsAndWidgets.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (shortcutsAndWidgets.getChildAt(i) instanceof CardFolder) {
                // 刷新ShorcutAndWidgetContainer
                CardFolder cardFolder = (CardFolder) shortcutsAndWidgets.getChildAt(i);
                // Invalidating only schedules a redraw of the card folder's current edit content
                // container; no data is rebound here.
                cardFolder.getCurrentEditContent().getShortcutsAndWidgets().invalidate();
            }
        }
    }

    /**
     * 判断Iicon是不是可替换图标
     *
     * @param v view
     * @return boolean
     */
    public static boolean isEmptyCardFolderIcon(View v) {
        if (!(v instanceof CardFolderIcon)) {
            return false;
        }
        CardFolderIcon fi = (CardFolderIcon) v;
        if (fi.getFolder() == null) {
            return false;
        }
        // 判断Iicon是不是可替换图标
        if (fi.getFolder().getFolderIcon() instanceof CardFolder) {
            CardFolder cardFolder = ((CardFolder) fi.getFolder().getFolderIcon());
            // True when the folder's item count fits within the card folder's capacity: with
            // capacity 4, a folder of 4 items gives true and one of 5 gives false. A view that is
            // not a CardFolderIcon, a missing folder, or an icon that is not a CardFolder gives
            // false.
            if (fi.getFolder().getItemCount() <= cardFolder.getCardFolderItemCount()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取编辑模式下的缩放比
     *
     * @param launcher Launcher
     * @return float
     */
    public static float getScale(Launcher launcher) {
        boolean curIsInEdit =
                (launcher != null && launcher.isInEditMode() && launcher.getWorkspace() != null);
        return curIsInEdit ? launcher.getWorkspace().getEditModeShrinkFactor() : 1.0f;
    }

    /**
     * 获取 CardAnimShortcutContainer 的left和top
     *
     * @param cardFolder  cardFolder
     * @return PointF
     */
    public static PointF getCardCellAnimShortcutContainerLeftAndTop(CardFolder cardFolder) {
        // Without a folder or calculator, the origin (0,0) is returned rather than null.
        if (cardFolder == null || cardFolder.getCardFolderCalculator() == null) {
            return new PointF(0, 0);
        }
        float scale = getScale(Launcher.getLauncher());
        RectF cardfolderRect = cardFolder.getCardFolderWorkspace().getRectInDragLayer(scale);
        float downLeft = cardfolderRect.left;
        float downTop = cardfolderRect.top;
        // 计算containerLeft
        float containerLeft = downLeft
                + scale
                * cardFolder.getCardFolderCalculator().getCardFolderCellLayoutPaddingHor();
        // 计算containerTop
        float containerTop = downTop
                + scale
                * cardFolder.getCardFolderCalculator().getCardFolderCellLayoutPaddingVer();
        return new PointF(containerLeft, containerTop);
    }

    /**
     * 计算叠加图标位置
     *
     * @param index  叠加图标的序号
     * @param size   预览图标的尺寸
     * @param tp     tp
     * @param cp     cp
     * @param folder folder
     * @return float[]
     */
    public static float[] calcOverlappedIconPositionInCardFolderIcon(int index, int size, float[] tp, int[] cp,
        CardFolder folder) {
        // A null array, folder or calculator gives {0,0}.
        if (tp == null || cp == null) {
            return new float[] {0, 0};
        }
        if (folder == null || folder.getCardFolderCalculator() == null) {
            return new float[] {0, 0};
        }
        CardFolderCalculator calculator = folder.getCardFolderCalculator();
        // 计算叠加图标在格子内的偏移
        float y = (size / 2.0f + calculator.calculatePreviewGap() * index
                - calculator.calculatePreviewTransparentOffset());
        float horGapForCardFolderIcon = calculator.getHorGapForCardFolderIcon();
        // tp[0] is the base added to the x result and tp[1] the base added to the y result; cp[0]
        // and cp[1] are the cell column and row.
        float top = tp[0];
        float left = tp[1];
        int cellWidth = calculator.getCardFolderCellWidth();
        int cellHeight = calculator.getCardFolderCellHeight();
        int[] widthAndHeightGapsData = calculator.getWidthAndHeightGapsData();
        float scale = CardFolderUtils.getScale(Launcher.getLauncher());
        // 计算叠加图标的最终位置
        float offsetY =
                left + ((cellHeight + widthAndHeightGapsData[1]) * cp[1] + y +
                        folder.getCardFolderCalculator().getTopGapForCardFolderIcon())
                        * scale;
        float offsetX = top + ((cellWidth + widthAndHeightGapsData[0]) * cp[0] + y +
                horGapForCardFolderIcon)
                * scale;
        // In right-to-left layouts, x is rebuilt from the cell width inward and no longer uses
        // cp[0] or the width gap.
        if (RtlUtil.isRtl(Launcher.getLauncher().getResources())) {
            offsetX = top + ((cellWidth - y - horGapForCardFolderIcon)) * scale;
        }
        return new float[] {offsetX, offsetY};
    }

    /**
     * 计算第index个图标叠加出现的第cell个图标的位置
     *
     * @param index  index
     * @param tp     tp
     * @param cp     cp
     * @param folder folder
     * @return int[]
     */
    public static int[] calcShortcutPositionInCardFolderIcon(int index, float[] tp, int[] cp, CardFolder folder) {
        if (tp == null || cp == null) {
            return new int[] {0, 0};
        }
        if (folder == null || folder.getCardFolderCalculator() == null) {
            return new int[] {0, 0};
        }
        // 第一个叠加图标和第二个叠加图标计算分开
        int index2 = 2;
        if (index >= 1) {
            index2 = 1;
        }
        int[] floats = new int[2];
        int itemSize = folder.getCardFolderCalculator().calculatePreviewItemSize(Launcher.getLauncher());
        float[] location2 = calcOverlappedIconPositionInCardFolderIcon(index2, itemSize, tp, cp, folder);
        float floatX = location2[0];
        float floatY = location2[1];

        // The cast truncates toward zero, so 24.9 becomes 24; the array holds x then y.
        floats[0] = (int) floatX;
        floats[1] = (int) floatY;
        return floats;
    }

    /**
     * 判断View 的parent 是不是ShortcutAndWidgetContainer, 同增加空数据check添加到快捷容器中
     *
     * @param v v
     * @return boolean
     */
    public static boolean checkViewOfCardFolderValid(View v) {
        // Each link is required: a card folder ancestor, its workspace, a FolderInfo tag, and a
        // ShortcutAndWidgetContainer as the folder's own parent. Failing any of them gives false.
        if (v == null) {
            return false;
        }
        Optional<CardFolder> cardFolderOptional = CardFolderUtils.getCardFolderByTextView(v);
        if (!cardFolderOptional.isPresent()) {
            return false;
        }
        if (cardFolderOptional.get().getCardFolderWorkspace() == null) {
            return false;
        }
        if (!(cardFolderOptional.get().getTag() instanceof FolderInfo)) {
            return false;
        }
        return cardFolderOptional.get().getParent() instanceof ShortcutAndWidgetContainer;
    }

    /**
     * 将普通文件夹位置换算成卡片文件夹位置
     *
     * @param launcher launcher对象
     * @param info     快捷方式信息
     * @param pos      卡片文件夹的CellLayout
     * @return 卡片文件夹中的列、行和页
     */
    public static int[] changeFolderCellToCardFolderCell(Launcher launcher, ShortcutInfo info, CardFolderCellLayout pos) {
        // The all-zero result on bad input equals column 0, row 0, page 0, so callers cannot tell
        // the two apart.
        int[] res = new int[3];
        if (launcher == null || info == null || pos == null
                || pos.getParent() == null || pos.getParent().getParent() == null
                || !(pos.getParent().getParent().getParent() instanceof CardFolder)) {
            return res;
        }
        CardFolder cardFolder = (CardFolder) pos.getParent().getParent().getParent();

        long lscreenId = info.getScreenId();
        int mFolderScreenItemsMaxX = launcher.getDeviceProfile().getDeviceResource().getFolderCellMaxX();
        long mFolderPerPageMaxNum = launcher.getDeviceProfile().getDeviceResource().getFolderPerPageMaxNum();
        long lcellX = info.getCellX();
        long lcellY = info.getCellY();

        // 计算当前位置出在第多少屏
        long lscreenItemNum = lcellX + lcellY * mFolderScreenItemsMaxX + lscreenId * mFolderPerPageMaxNum;
        // A zero capacity or column count from the calculator would throw ArithmeticException here
        // and in the lines below.
        int numSecreen = (int) (lscreenItemNum / cardFolder.getCardFolderCalculator().getCardFolderItemCount());

        // 控制卡片文件夹的换算格子位置不超过卡片文件夹的最大行、列
        int maxXInCardFolder = cardFolder.getCardFolderCalculator().getCardFolderMaxCountX();
        long xInCardFolder = lscreenItemNum % cardFolder.getCardFolderCalculator().getCardFolderItemCount() % maxXInCardFolder;
        // Column and row are clamped to the card grid's last index, which matters when capacity is
        // not columns times rows.
        xInCardFolder = Math.min((int) xInCardFolder, cardFolder.getCardFolderCalculator().getCardFolderMaxCountX() - 1);

        long yInCardFolder = lscreenItemNum % cardFolder.getCardFolderCalculator().getCardFolderItemCount()
                / maxXInCardFolder;
        yInCardFolder = Math.min((int) yInCardFolder, cardFolder.getCardFolderCalculator().getCardFolderMaxCountY() - 1);
        res[0] = (int) xInCardFolder;
        res[1] = (int) yInCardFolder;
        res[2] = numSecreen;
        return res;
    }

    /**
     * 按需重新绑定卡片文件夹的数据
     *
     * @param launcher launcher
     * @param forceRefresh forceRefresh
     */
    public static void checkRefreshCardFolder(Launcher launcher, boolean forceRefresh) {
        if (launcher == null || launcher.getFolders() == null) {
            return;
        }
        // Null entries, null FolderInfo values and folders whose icon is not a CardFolder are
        // skipped.
        Set<Map.Entry<Long, FolderInfo>> entryses = launcher.getFolders().entrySet();
        for (Map.Entry<Long, FolderInfo> entries : entryses) {
            if (entries == null) {
                continue;
            }
            FolderInfo folderInfo = entries.getValue();
            if (folderInfo == null) {
                continue;
            }
            if (folderInfo.getFolderIcon() instanceof CardFolder) {
                CardFolder currentCardFolder = (CardFolder) folderInfo.getFolderIcon();
                // 卡片文件夹重新绑定数据
                if (currentCardFolder.getIsNeedRefreshCardFolderWhenResume() || forceRefresh) {
                    // A card folder is rebound only when it flagged itself for refresh on resume
                    // or when forceRefresh is set; the flag is then cleared, so the next call
                    // skips it unless the flag is set again.
                    currentCardFolder.bindFolderWorkspace(folderInfo, false, -1, false);
                    currentCardFolder.setIsNeedRefreshCardFolderWhenResume(false);
                }
            }
        }
    }

    /**
     * 判断是否存在卡片文件夹
     *
     * @param launcher launcher
     * @return boolean
     */
    public static boolean hasCardFolder(Launcher launcher) {
        if (launcher == null) {
            return false;
        }
        // Returns at the first FolderInfo with item type 10, whether or not a view exists for it.
        Set<Map.Entry<Long, FolderInfo>> allFolder = launcher.getFolders().entrySet();
        for (Map.Entry<Long, FolderInfo> folder : allFolder) {
            FolderInfo folderInfo = folder.getValue();
            if (folderInfo != null
                    && folderInfo.getItemType() == 10) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否还有其他卡片文件夹
     *
     * @param launcher  launcher
     * @param cardFolder cardFolder
     * @return boolean
     */
    public static boolean hasOtherCardFolder(Launcher launcher, CardFolder cardFolder) {
        if (launcher == null) {
            return false;
        }
        Set<Map.Entry<Long, FolderInfo>> allFolder = launcher.getFolders().entrySet();
        for (Map.Entry<Long, FolderInfo> folder : allFolder) {
            FolderInfo folderInfo = folder.getValue();
            // "Other" means a different object by reference, so passing null for cardFolder counts
            // any card folder that has a CardFolder icon.
            if (folderInfo != null
                    && folderInfo.getItemType() == 10
                    && folderInfo.getFolderIcon() instanceof CardFolder
                    && folderInfo.getFolderIcon() != cardFolder) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否有其他相同尺寸的卡片文件夹
     *
     * @param launcher     launcher
     * @param cardFolder   cardFolder
     * @param sizeStr      sizeStr
     * @return boolean
     */
    public static boolean hasOtherSameSizeCardFolder(Launcher launcher, CardFolder cardFolder, String sizeStr) {
        if (launcher == null || cardFolder == null || TextUtils.isEmpty(sizeStr)) {
            return false;
        }
        Set<Map.Entry<Long, FolderInfo>> allFolder = launcher.getFolders().entrySet();
        for (Map.Entry<Long, FolderInfo> folder : allFolder) {
            FolderInfo folderInfo = folder.getValue();
            if (folderInfo != null
                    && folderInfo.getItemType() == 10
                    && folderInfo.getFolderIcon() instanceof CardFolder) {
                CardFolder curCardFolder = (CardFolder) folderInfo.getFolderIcon();
                // Sizes match when the calculators' resource id strings are equal; the given
                // folder itself is excluded by reference, and an empty sizeStr returns false
                // before the scan.
                if (curCardFolder != cardFolder && sizeStr.equals(
                        curCardFolder.getCardFolderCalculator().getCardFolderResId())) {
                    return true;
                }
            }
        }
        return false;
    }
}
