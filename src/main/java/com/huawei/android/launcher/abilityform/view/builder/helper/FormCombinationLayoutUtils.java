/*
 * Computes and caches the cell geometry of the 2, 3 and 4 cell combination templates, and offers
 * helpers that use it to size cards, pad shortcut icons, set grid child margins and find ancestor
 * containers. The cache is filled lazily by calculateInfoMapDefault or on demand by
 * reCalculateInfoMapForCardManager. Both write all three keys through calculateCellLayoutInfoCore,
 * so the one that ran last decides the values until clearFormLayoutCellLayoutInfoMap empties the
 * map. The view-tree helpers only walk getParent() and touch no shared state.
 */
package com.huawei.android.launcher.abilityform.view.builder.helper;

import android.content.Context;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.GridLayout;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.calculator.FormCombSubCardCalculator;
import com.huawei.android.launcher.abilityform.calculator.FormCombinationCalculator;
import com.huawei.android.launcher.abilityform.composite.core.TemplateConfig;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.model.SystemSwitchInfo;
import com.huawei.android.launcher.abilityform.utils.ShortcutListUtils;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackView;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityform.view.IAbilityFormContainer;
import com.huawei.android.launcher.abilityform.view.PreviewItemWrapperView;
import com.huawei.android.launcher.abilityformmanager.combinationcard.builder.CombinationManagerCalculator;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;

import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 卡片艺术字布局规则工具类
 *
 */
public class FormCombinationLayoutUtils {
    /**
     * 按格子数（2、3、4）缓存的格子布局信息
     */
    private static ConcurrentHashMap<Integer, CellLayoutInfo> sFormLayoutCellLayoutInfoMap = new ConcurrentHashMap<>(3);

    /**
     * 获取卡片艺术字列
     *
     * @param context 上下文
     * @return 卡片艺术字列
     */
    public static int getGridLayoutColumnCount(Context context) {
        // Cursor's constructor takes its column bound from here, so a null context yields 4.
        if (context == null) {
            return 4;
        }
        return DeviceResourceManager.getDeviceResource(context).getFormCombChoosePanelCardsGridColumnCount();
    }

    /**
     * 获取卡片艺术字行
     *
     * @param context 上下文
     * @return 卡片艺术字行
     */
    public static int getGridLayoutRowCount(Context context) {
        // PureCardsLayoutAlgorithm uses this as its pointer's row bound, so a null context yields
        // 2.
        if (context == null) {
            return 2;
        }
        return DeviceResourceManager.getDeviceResource(context).getFormCombChoosePanelCardsGridRowCount();
    }

    /**
     * 艺术字布局布局参数赋值
     * <p>
     * ①增加四周预留尺寸 ② 不同项居中
     *
     * @param context 上下文
     * @param layoutParams 布局参数
     * @param layoutConfig 布局配置
     * @param childRow 行号
     * @param childColumn 列号
     */
    public static void setLayoutParamsForChildView(Context context,
                                                   GridLayout.LayoutParams layoutParams,
                                                   TemplateConfig layoutConfig,
                                                   int childRow,
                                                   int childColumn) {
        // Null params or config leave the view untouched. A null context only skips the column
        // margin.
        if (layoutParams == null || layoutConfig == null) {
            return;
        }
        // Only rows after the first get a top margin, so the row margin is a gap between rows and
        // none sits above the grid.
        if (childRow > 0) {
            layoutParams.topMargin = layoutConfig.getRowMargin();
        }
        if (childColumn > 0 && context != null) {
            // The column gap goes on the side that faces the previous column: right in
            // right-to-left layouts, left otherwise. The first column gets none.
            if (RtlUtil.isRtl(context.getResources())) {
                layoutParams.rightMargin = layoutConfig.getColumnMargin();
            } else {
                layoutParams.leftMargin = layoutConfig.getColumnMargin();
            }
        }
        layoutParams.setGravity(Gravity.CENTER);
    }

    /**
     * 计算格子布局数据
     * <p>
     * 卡片艺术字中间的区域确定并返回
     *
     * @param cellsNum gird layout 的行数
     * @return com.huawei.android.launcher.layout.model.CellLayoutInfo
     */
    public static CellLayoutInfo calculateCellLayoutInfo(int cellsNum) {
        // Any missing key triggers a recompute of all three default templates. A key other than 2,
        // 3 or 4 is never stored, so such a key recomputes on every call and returns null.
        if (!sFormLayoutCellLayoutInfoMap.containsKey(cellsNum)) {
            calculateInfoMapDefault();
        }
        return sFormLayoutCellLayoutInfoMap.get(cellsNum);
    }

    /**
     * 为卡片中心管理重新计算Layout信息
     *
     */
    public static void reCalculateInfoMapForCardManager() {
        // Works like calculateInfoMapDefault but with the card-manager calculator, overwriting the
        // same three entries. Because calculateCellLayoutInfo refills only absent keys, these
        // values stay until the map is cleared or the default pass runs again.
        final int[] itemGroupRows = { 2, 3, 4};
        for (int cellNum : itemGroupRows) {
            FormCombinationCalculator calculator = new CombinationManagerCalculator(
                LauncherApplication.getActiveInstance(), cellNum);
            CellLayoutInfo cellLayoutInfo = calculateCellLayoutInfoCore(cellNum, calculator);
            sFormLayoutCellLayoutInfoMap.put(cellNum, cellLayoutInfo);
        }
    }

    /**
     * 计算并获取默认Layout信息
     *
     */
    public static void calculateInfoMapDefault() {
        final int[] itemGroupRows = { 2, 3, 4};
        for (int cellNum : itemGroupRows) {
            FormCombinationCalculator calculator = new FormCombinationCalculator(
                LauncherApplication.getActiveInstance(), cellNum);
            CellLayoutInfo cellLayoutInfo = calculateCellLayoutInfoCore(cellNum, calculator);
            sFormLayoutCellLayoutInfoMap.put(cellNum, cellLayoutInfo);
        }
    }

    /**
     * 查询所有模板的最小格子宽度
     *
     * @param context 上下文
     * @return 返回所有模板的最小格子宽度
     */
    public static int getMinestCellWidth(Context context) {
        // Until all three templates are cached, the icon size stands in for the minimum.
        if (sFormLayoutCellLayoutInfoMap.size() != 3) {
            return (int) CellNumCalculator.getInstance(context).getIconSize(false);
        }
        int minWidth = Integer.MAX_VALUE;
        for (CellLayoutInfo cellLayoutInfo : sFormLayoutCellLayoutInfoMap.values()) {
            // Each template contributes the smaller of its one-cell width and height, and the
            // smallest over all templates wins. Example: (89, 95), (70, 80) and (60, 100) yield
            // 60.
            int currentWidth = Math.min(
                cellLayoutInfo.getWholeWidth(1),
                cellLayoutInfo.getWholeHeight(1));
            if (currentWidth < minWidth) {
                minWidth = currentWidth;
            }
        }
        return minWidth;
    }

    /**
     * 计算 CellLayoutInfo的核心过程
     *
     * @param cellNum            卡片网格行列数
     * @param formCombinationCalculator    格子布局算法类
     * @return com.huawei.android.launcher.layout.model.CellLayoutInfo
     */
    private static CellLayoutInfo calculateCellLayoutInfoCore(
        int cellNum,
        FormCombinationCalculator formCombinationCalculator) {
        // 布局整体的宽高
        int[] wholeSize = formCombinationCalculator.getSize();
        // 格子数目
        int[] cellsNum = DeviceResourceManager.getDeviceResource(Launcher.getLauncher()).getFormCombinationCell(cellNum);
        // 艺术字左边距、顶部距、右边距、底部距
        int layoutPadding = DeviceResourceManager.getDeviceResource(LauncherApplication.getActiveInstance()).getFormCombinationGroupPadding();
        // 宫格和宫格之间的距离： 横向、纵向
        int layoutGapWidth = DeviceResourceManager.getDeviceResource(LauncherApplication.getActiveInstance()).getFormCombinationGroupWidthGap();
        int layoutGapHeight = DeviceResourceManager.getDeviceResource(LauncherApplication.getActiveInstance()).getFormCombinationGroupHeightGap();
        CellLayoutInfo cellLayoutInfo = new CellLayoutInfo(cellsNum[0], cellsNum[1]);
        // The uniform padding is stored first because the width and height below, and cellWidth
        // and cellHeight after setDims, read it back before it is replaced.
        cellLayoutInfo.setPaddingTop(layoutPadding);
        cellLayoutInfo.setPaddingLeft(layoutPadding);
        cellLayoutInfo.setPaddingRight(layoutPadding);
        cellLayoutInfo.setPaddingBottom(layoutPadding);
        // Space left for cells is the total, minus both paddings, minus one gap between each pair
        // of neighbouring cells. Example: width 400, padding 10, 4 cells and gap 8 give 400 - 20 -
        // 24 = 356, so each cell is 356 / 4 = 89. Integer division drops the rest, so 357 would
        // also give 89.
        int wholeWidth = wholeSize[0] - cellLayoutInfo.getPaddingLeft()
            - cellLayoutInfo.getPaddingRight()
            - ((cellLayoutInfo.getCellNumX() - 1) * layoutGapWidth);
        int wholeHeight = wholeSize[1] - cellLayoutInfo.getPaddingTop()
            - cellLayoutInfo.getPaddingBottom()
            - ((cellLayoutInfo.getCellNumY() - 1) * layoutGapHeight);
        // 初始化 CellLayoutInfo
        cellLayoutInfo.setDims(wholeWidth / cellLayoutInfo.getCellNumX(),
            wholeHeight / cellLayoutInfo.getCellNumY(),
            layoutGapWidth,
            layoutGapHeight);
        // 版面适应屏幕加的四个margin，使格子区域居中
        int cellWidth = cellLayoutInfo.getWholeWidth() + cellLayoutInfo.getPaddingLeft()
            + cellLayoutInfo.getPaddingRight();
        int cellHeight = cellLayoutInfo.getWholeHeight() + cellLayoutInfo.getPaddingTop()
            + cellLayoutInfo.getPaddingBottom();
        // cellWidth and cellHeight add the starting paddings to the grid size that setDims
        // produced. The slack left by the integer division is split here: half, rounded down, goes
        // before the grid.
        int layoutHorizontalGapWidth = (wholeSize[0] - cellWidth) / 2;
        int layoutVerticalGapHeight = (wholeSize[1] - cellHeight) / 2;
        cellLayoutInfo.setPaddingLeft(layoutHorizontalGapWidth + layoutPadding);
        // The right padding is chosen so that left plus right plus the grid width equals
        // wholeSize[0] again. Example: width 401, padding 10 and cellWidth 400 give left 0 + 10 =
        // 10 and right 401 + 10 - 400 - 0 = 11, so the odd pixel lands on the right.
        cellLayoutInfo.setPaddingRight(wholeSize[0] + layoutPadding - cellWidth - layoutHorizontalGapWidth);
        cellLayoutInfo.setPaddingTop(layoutVerticalGapHeight + layoutPadding);
        cellLayoutInfo.setPaddingBottom(wholeSize[1] + layoutPadding - cellHeight - layoutVerticalGapHeight);
        return cellLayoutInfo;
    }

    /**
     * 计算预览模板使用的 scale 值
     *
     * @param cellsNum 预览模板布局类型
     * @return 预览缩放比例
     */
    public static PointF calculatePreviewScale(int cellsNum) {
        // The x scale is 1.2 only for the 2-cell template. The y scale comes from device resources
        // for 2 and 4 cells. Every other count, including 3, gets 1:1.
        if (cellsNum == 2) {//初始化小格子
            float layoutMinPreviewScale = getSmallSizeFormExpandedScale();
            return new PointF(1.2f, layoutMinPreviewScale);
        } else if (cellsNum == 3) {//中间格子不用改变大小
            return new PointF(1.0f, 1.0f);
        } else if (cellsNum == 4) {//初始化大格子
            float layoutMaxPreviewScale = getLargeSizeFormExpandedScale();
            return new PointF(1.0f, layoutMaxPreviewScale);
        } else {
            Logger.info("FormCombinationLayoutUtils", "go to else branch");
            return new PointF(1.0f, 1.0f);
        }
    }

    private static float getSmallSizeFormExpandedScale() {
        final float scale = DeviceResourceManager.getDeviceResource(Launcher.getLauncher())
            .getFormCombSmallSizeFormExpandedScale();
        return scale;
    }

    private static float getLargeSizeFormExpandedScale() {
        final float scale = DeviceResourceManager.getDeviceResource(Launcher.getLauncher())
            .getFormCombLargeSizeFormExpandedScale();
        return scale;
    }

    /**
     * 从普通的view转向查找其位于的卡片艺术字实例
     *
     * @param view 普通的view
     * @return 卡片艺术字实例
     */
    public static Optional<FormCombinationGroupView> findParentFormCombinationGroupView(View view) {
        if (view == null) {
            return Optional.empty();
        }
        if (view instanceof FormCombinationGroupView) {
            return Optional.of((FormCombinationGroupView) view);
        }
        // The walk climbs through View parents and stops at the first match or at a parent that is
        // not a View, such as null above a detached root.
        ViewParent viewParent = view.getParent();
        while (viewParent instanceof View && !(viewParent instanceof FormCombinationGroupView)) {
            viewParent = ((View) viewParent).getParent();
        }
        if (viewParent instanceof FormCombinationGroupView) {
            return Optional.of((FormCombinationGroupView) viewParent);
        }
        return Optional.empty();
    }

    /**
     * After clearing, calculateCellLayoutInfo recomputes the default templates on its next call.
     * Until the map is refilled, getMinestCellWidth returns the icon size.
     */
    public static void clearFormLayoutCellLayoutInfoMap() {
        sFormLayoutCellLayoutInfoMap.clear();
    }

    /**
     * 从普通的view转向查找其位于的卡片实例
     *
     * @param view 普通的view
     * @return 卡片实例
     */
    public static Optional<IAbilityFormContainer> findAbilityFormContainer(View view) {
        // This is the same upward walk as findParentFormCombinationGroupView, matching the
        // container interface instead.
        if (view == null) {
            return Optional.empty();
        }
        if (view instanceof IAbilityFormContainer) {
            return Optional.of((IAbilityFormContainer) view);
        }
        ViewParent viewParent = view.getParent();
        while (viewParent instanceof View && !(viewParent instanceof IAbilityFormContainer)) {
            viewParent = ((View) viewParent).getParent();
        }
        if (viewParent instanceof IAbilityFormContainer) {
            return Optional.of((IAbilityFormContainer) viewParent);
        }
        return Optional.empty();
    }

    /**
     * 设置view在父格子中居中(仅支持快捷方式和系统开关)
     *
     * @param context 上下文
     * @param cellNum 父容器的格子数：2、3、4
     * @param info 担任view数据的info类
     * @param view 待居中的view
     */
    public static void setViewCenterInParentCell(Context context, int cellNum, ItemInfo info, View view) {
        if (context == null) {
            return;
        }
        // Only system switches and shortcuts are adjusted, shown either directly as a
        // BubbleTextView or wrapped in a PreviewItemWrapperView. Anything else returns unchanged.
        if (!(info instanceof SystemSwitchInfo) && !(info instanceof ShortcutInfo)) {
            return;
        }
        if (!(view instanceof BubbleTextView) && !(view instanceof PreviewItemWrapperView)) {
            return;
        }
        BubbleTextView bubbleTextView = null;
        // A wrapper whose child is not a BubbleTextView leaves bubbleTextView null, so the method
        // returns below.
        if (view instanceof PreviewItemWrapperView) {
            View child = ((PreviewItemWrapperView) view).getChild();
            if (child instanceof BubbleTextView) {
                bubbleTextView = (BubbleTextView) (((PreviewItemWrapperView) view).getChild());
            }
        } else {
            bubbleTextView = (BubbleTextView) view;
        }
        if (bubbleTextView == null) {
            return;
        }
        int py = calcShortcutViewPaddingForCenter(context, cellNum);
        // Only the top padding is replaced with py, keeping start, end and bottom. The height is
        // then raised by the same py to make room for it.
        bubbleTextView.setPadding(bubbleTextView.getPaddingStart(),
                py,
                bubbleTextView.getPaddingEnd(),
                bubbleTextView.getPaddingBottom());
        bubbleTextView.setHeight(bubbleTextView.getHeight() + py);
    }

    /**
     * 计算view居中显示时，Padding预留值(上下相等)
     *
     * @param context 上下文
     * @param cellNum 父容器格子数：2、3、4
     * @return Padding预留值
     */
    public static int calcShortcutViewPaddingForCenter(Context context, int cellNum) {
        if (context == null) {
            return 0;
        }
        CellLayoutInfo cellLayoutInfo = calculateCellLayoutInfo(cellNum);
        // py is half the difference between one cell's height and the corrected icon size, giving
        // equal space above and below the icon. Example: height 100 and icon 60 give 20.
        int py = (cellLayoutInfo.getWholeHeight(1) - ShortcutListUtils.getCorrectedIconSize(context)) / 2;
        return py;
    }

    /**
     * 不同模板换算快捷方式应用的水平居中padding
     *
     * @param cellNum 卡片艺术字选择的模板
     * @return 计算出的padding值
     */
    public static int calcShortcutViewPaddingForHorizontal(int cellNum) {
        // getCellWidth returns a float, so the halving keeps the fraction until the int cast
        // truncates it. Example: width 89 and icon 60 give 14.5, then 14.
        int px = (int) ((getCellWidth(cellNum) - ShortcutListUtils.getCorrectedIconSize(Launcher.getLauncher())) / 2);
        return px;
    }

    /**
     * 获取卡片艺术字不同模板的格子宽度
     *
     * @param cellNum 卡片艺术字模板
     * @return 格子宽度
     */
    public static float getCellWidth(int cellNum) {
        CellLayoutInfo cellLayoutInfo = null;
        // Reads the cache directly when the key is present, otherwise lets calculateCellLayoutInfo
        // fill the defaults. A count outside 2 to 4 leaves no info and yields 0.
        if (sFormLayoutCellLayoutInfoMap.containsKey(cellNum)) {
            cellLayoutInfo = sFormLayoutCellLayoutInfoMap.get(cellNum);
        } else {
            cellLayoutInfo = calculateCellLayoutInfo(cellNum);
        }
        if (cellLayoutInfo != null) {
            return cellLayoutInfo.getCellWidth();
        }
        return 0;
    }

    /**
     * 获取卡片艺术字中的卡片尺寸信息
     *
     * @param context            上下文
     * @param cellNum            模版
     * @param abilityFormInfo    卡片实体
     * @return [0]-宽度 [1]-高度
     */
    public static int[] getAbilityFormSizeInCombination(Context context,
                                                        int cellNum,
                                                        LauncherAbilityFormInfo abilityFormInfo) {
        CellLayoutInfo cellLayoutInfo = calculateCellLayoutInfo(cellNum);
        // {-1, -1} marks a template count that has no cached geometry.
        if (cellLayoutInfo == null) {
            return new int[]{-1, -1};
        }
        // This template's sub-card calculator supplies the width span used for layout 3 and for
        // any unlisted layout.
        AbilityFormCalculator abilityCalculator = new FormCombSubCardCalculator(context, cellNum);
        int formSpanX;
        int formSpanY;
        // Layouts 1 and 2 keep the form's own spans. Layout 3 takes its width span from the
        // template calculator. Any other layout combines both width spans through getMinValue. The
        // height span always comes from the form.
        switch (abilityFormInfo.getFormLayout()) {
            case 1: // 2*1卡片
            case 2: // 2*2卡片
                formSpanX = abilityFormInfo.getSpanX();
                formSpanY = abilityFormInfo.getSpanY();
                break;
            case 3: // 4*2卡片
                formSpanX = abilityCalculator.getSpanX();
                formSpanY = abilityFormInfo.getSpanY();
                break;
            default:
                // 异常情况，做兼容保护
                formSpanX = DataProcessUtil.getMinValue(abilityFormInfo.getSpanX(), abilityCalculator.getSpanX());
                formSpanY = abilityFormInfo.getSpanY();
                break;
        }
        // The spans become pixel sizes through the template's getWholeWidth and getWholeHeight.
        final int formWidth = cellLayoutInfo.getWholeWidth(formSpanX);
        final int formHeight = cellLayoutInfo.getWholeHeight(formSpanY);
        return new int[]{formWidth, formHeight};
    }

    /**
     * 当前的快捷应用是否能进行特殊处理
     *
     * @param view 卡片快捷应用
     * @return 是否处理
     */
    public static boolean isShortcutInCombinationUnderStack(View view) {
        if (view == null) {
            return false;
        }
        // This requires a fixed view tree: the view's third ancestor is the
        // FormCombinationGroupView, and that view's parent is the AbilityFormStackView. Any break
        // or null along the way returns false.
        ViewParent viewParent = view.getParent();
        if (viewParent == null) {
            return false;
        }
        viewParent = viewParent.getParent();
        if (viewParent == null) {
            return false;
        }
        viewParent = viewParent.getParent();
        if (!(viewParent instanceof FormCombinationGroupView)) {
            return false;
        }
        ItemInfo shortcutInfo = ((FormCombinationGroupView) viewParent).getItemInfo().orElse(null);
        if (shortcutInfo == null) {
            return false;
        }
        viewParent = viewParent.getParent();
        if (!(viewParent instanceof AbilityFormStackView)) {
            return false;
        }
        FormStackInfo stackInfo = ((AbilityFormStackView) viewParent).getContentInfo();
        if (stackInfo == null) {
            return false;
        }
        // This compares references, so it is true only when the stack currently shows an item
        // other than this combination's info object.
        return stackInfo.getCurrentInfo() != shortcutInfo;
    }
}
