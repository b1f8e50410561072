/*
 * Answers status questions about the launcher item shown by one wrapped cast icon view, and works
 * out the size, gravity and margins of a badge placed on that icon. Status checks read the item's
 * metadata or package name through null-tolerant accessors and compare the package name against
 * lists from the CastWhiteListManager singleton. Layout methods branch on the view's container
 * type: types 0 and 3 get top-anchored, margin-offset placement, and every other type gets zero
 * margins with bottom gravity. The wrapped view is the only state, and nothing is cached between
 * calls.
 */
package com.huawei.android.launcher.castworkspace.component.app;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.huawei.android.launcher.castworkspace.R;
import com.huawei.android.launcher.castworkspace.config.CastLayoutConfig;
import com.huawei.android.launcher.castworkspace.data.CastCellLayoutInfo;
import com.huawei.android.launcher.castworkspace.manager.CastWhiteListManager;
import com.huawei.android.launcher.castworkspace.utils.CalculatorUtils;
import com.huawei.android.launcher.castworkspace.utils.CastUtil;
import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.common.storage.db.MetaData;
import com.huawei.android.launcher.common.ui.component.common.bean.BaseItemInfo;
import com.huawei.android.launcher.entity.CastMetaData;
import com.huawei.android.launcher.utils.CollectionUtil;

import java.util.List;
import java.util.Optional;

public class CastBubbleTextHelper {
    /**
     * May be null; every accessor below turns a null view into an empty Optional, container type 0
     * or a false/zero result instead of throwing.
     */
    private final CastBubbleTextViewLayout bubbleText;

    public CastBubbleTextHelper(CastBubbleTextViewLayout bubbleText) {
        this.bubbleText = bubbleText;
    }

    /**
     * 判断是否是快捷应用
     *
     * @return 是否是快捷应用
     */
    public boolean isShortcutApp() {
        // A missing view, item or metadata falls back to type 0, so such items never count as type
        // 7.
        int type = getItemInfo()
                .map(BaseItemInfo::getMetaData)
                .map(MetaData::getItemType).orElse(0);
        return type == 7;
    }

    /**
     * 判断是否是快捷应用
     *
     * @return 是否是快捷应用
     */
    public boolean isSmallShortcutApp() {
        // Same fallback as above, so a missing item never matches type 1.
        int type = getItemInfo()
                .map(BaseItemInfo::getMetaData)
                .map(MetaData::getItemType).orElse(0);
        return type == 1;
    }

    /**
     * 判断是否为待下载应用
     *
     * @return 待下载应用
     */
    public boolean isNeedDownloadApp() {
        // Metadata of any class other than CastMetaData yields false, as does missing metadata.
        return getItemInfo()
                .map(BaseItemInfo::getMetaData)
                .filter(entity -> entity instanceof CastMetaData)
                .map(entity -> ((CastMetaData) entity).isNeedDownload())
                .orElse(false);
    }

    /**
     * 判断是否为不支持应用
     *
     * @return 不支持应用
     */
    public boolean isDisabledApp() {
        // When this flag is set the method returns false before looking at the item, so even a
        // missing or download-pending item counts as supported.
        if (CastUtil.getSinkAllAppAbility().get()) {
            Logger.warn("CastBubbleTextHelper", "support sink all app ability");
            return false;
        }
        // A missing item is treated as disabled.
        BaseItemInfo itemInfo = getItemInfo().orElse(null);
        if (itemInfo == null) {
            return true;
        }
        if (isNeedDownloadApp()) {
            return true;
        }
        boolean isSupport;
        List<String> supportAppList = CastWhiteListManager.getInstance().getSupportWhiteAppList();
        // An empty support list makes every app unsupported.
        if (CollectionUtil.isListEmpty(supportAppList) || !supportAppList.contains(itemInfo.getPkgName())) {
            isSupport = false;
        } else {
            isSupport = true;
        }
        boolean isHidden;
        List<String> hiddenIconList = CastWhiteListManager.getInstance().getHiddenIconList();
        if (CollectionUtil.isListEmpty(hiddenIconList) || !hiddenIconList.contains(itemInfo.getPkgName())) {
            isHidden = false;
        } else {
            isHidden = true;
        }
        // 不在supportlist 或在hiddenlist 则不支持
        return !isSupport || isHidden;
    }

    /**
     * 判断是否为黑名单应用
     *
     * @return 黑名单应用
     */
    public boolean isBlocklistApp() {
        // Unlike the list check below, a missing item counts as blocklisted.
        BaseItemInfo itemInfo = getItemInfo().orElse(null);
        if (itemInfo == null) {
            return true;
        }
        List<String> blocklistAppList = CastWhiteListManager.getInstance().getBlocklistAppList();
        // An empty blocklist blocks nothing; otherwise only exact package-name matches return
        // true.
        return !CollectionUtil.isListEmpty(blocklistAppList) && blocklistAppList.contains(itemInfo.getPkgName());
    }

    /**
     * 判断是否为停车白名单应用
     *
     * @return 停车白名单应用
     */
    public boolean isParkApp() {
        List<String> parkAppWhiteList = CastWhiteListManager.getInstance().getDrivingWhiteAppList();
        BaseItemInfo info = getItemInfo().orElse(null);
        if (info == null) {
            return true;
        }
        // Returns true for a missing item, an empty driving list, or a package absent from it;
        // false only when the package is listed.
        return CollectionUtil.isListEmpty(parkAppWhiteList) || !parkAppWhiteList.contains(info.getPkgName());
    }

    /**
     * 判断是否为分身应用
     *
     * @return 分身应用
     */
    public boolean isCloneApp() {
        BaseItemInfo info = getItemInfo().orElse(null);
        // Any non-zero user id marks the item as a clone; a missing item is not one.
        return info != null && info.getUserId() != 0L;
    }

    /**
     * 判断是否是安全驾驶应用
     *
     * @return isSafeDrivingApp
     */
    public boolean isSafeDrivingApp() {
        if (this.bubbleText == null) {
            return false;
        }
        BaseItemInfo info = this.bubbleText.getItemInfo();
        if (info == null) {
            return false;
        }
        boolean isSafeDrivingApp = false;
        List<String> parkAppWhiteList = CastWhiteListManager.getInstance().getDrivingWhiteAppList();
        List<String> perceptionAppWhiteList = CastWhiteListManager.getInstance().getDynamicWhiteAppList();
        // The early false return needs both lists empty; otherwise the package is looked up in
        // each.
        if (CollectionUtil.isListEmpty(parkAppWhiteList) && CollectionUtil.isListEmpty(perceptionAppWhiteList)) {
            Logger.warn("CastBubbleTextHelper", "visibleAppList is empty");
            return false;
        }
        // Example: driving [a], dynamic [b]; a and b give true, c stays false.
        if (parkAppWhiteList.contains(info.getPkgName()) || perceptionAppWhiteList.contains(info.getPkgName())) {
            isSafeDrivingApp = true;
        }
        return isSafeDrivingApp;
    }

    /**
     * getMarkLayoutParams
     *
     * @param type type
     * @param needExtendWidth 激活态是否需要拉长宽度
     * @return MarginLayoutParams
     */
    public FrameLayout.LayoutParams getMarkLayoutParams(MarkDirection type, boolean needExtendWidth) {
        // The container type picks both the badge size and which margin and gravity pair is used.
        int containerType = getContainerType();
        int size = getMarkSize(containerType);
        FrameLayout.LayoutParams layoutParams;
        // When extended, only the width wraps content; the height stays at the computed badge
        // size.
        if (needExtendWidth) {
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, size);
        } else {
            layoutParams = new FrameLayout.LayoutParams(size, size);
        }
        int[] margins;
        int gravity;
        if (containerType == 0 || containerType == 3) {
            margins = getWorkspaceMargins(type);
            gravity = getWorkSpaceGravity(type);
        } else {
            margins = getDockMargins(type);
            gravity = getDockGravity(type);
        }
        // Arrays from the margin helpers are ordered left, top, right, bottom to match setMargins.
        layoutParams.setMargins(margins[0], margins[1], margins[2], margins[3]);
        layoutParams.gravity = gravity;
        return layoutParams;
    }

    /**
     * 返回标签控件大小 (容器类型不为2时直接返回正常size)
     *
     * @param containerType 容器类型
     * @return 标签图大小
     */
    public int getMarkSize(int containerType) {
        Context context = getContext().orElse(null);
        if (context == null) {
            Logger.warn("CastBubbleTextHelper", "[getMarkSize] context is null");
            return 0;
        }
        // Only container type 2 uses the small badge, and it switches to a dedicated size when the
        // real cell grid queried with argument 0 is exactly 5 by 5.
        if (containerType != 2) {
            return CalculatorUtils.getDimenPixelValue(context, R.dimen.badge_normal_size);
        }
        int[] cellCount = CalculatorUtils.getContainerRealCellNumArr(0);
        boolean hasSmallLayout = cellCount[0] == 5
            && cellCount[1] == 5;
        return hasSmallLayout ? CalculatorUtils.getDimenPixelValue(context, R.dimen.badge_small_size_5_5)
            : CalculatorUtils.getDimenPixelValue(context, R.dimen.badge_small_size);
    }

    /**
     * 取得标签的重力
     *
     * @param markDirection 标签方向
     * @return 重力变量
     */
    private int getDockGravity(MarkDirection markDirection) {
        int gravity;
        // Directions other than the two bottom ones fall to START alone, which FrameLayout places
        // at the top.
        switch (markDirection) {
            case RIGHT_BOTTOM:
                gravity = Gravity.END | Gravity.BOTTOM;
                break;
            case LEFT_BOTTOM:
                gravity = Gravity.START | Gravity.BOTTOM;
                break;
            default:
                gravity = Gravity.START;
                break;
        }
        return gravity;
    }

    /**
     * Bottom directions still use TOP here because the vertical position comes from the top margin
     * computed in getWorkspaceMargins.
     */
    private int getWorkSpaceGravity(MarkDirection markDirection) {
        int gravity;
        switch (markDirection) {
            case RIGHT_BOTTOM:
                gravity = Gravity.END | Gravity.TOP;
                break;
            case LEFT_BOTTOM:
                gravity = Gravity.START | Gravity.TOP;
                break;
            default:
                gravity = Gravity.START;
                break;
        }
        return gravity;
    }

    /**
     * Dock badges get no offset in any direction; placement relies on gravity alone.
     */
    private int[] getDockMargins(MarkDirection markDirection) {
        return new int[]{0, 0, 0, 0};
    }

    private int[] getWorkspaceMargins(MarkDirection markDirection) {
        int[] margins = new int[] {0, 0, 0, 0};
        Context context = getContext().orElse(null);
        if (context == null) {
            Logger.warn("CastBubbleTextHelper", "[getWorkspaceMargins] context is null");
            return margins;
        }
        CastCellLayoutInfo layoutInfo = null;
        // The container type is read again; only 0 and 3 have layout info, so any other type keeps
        // zero margins.
        switch (getContainerType()) {
            case 0:
                layoutInfo = CastLayoutConfig.getInstance().getWorkspaceLayoutInfo();
                break;
            case 3:
                layoutInfo = CastLayoutConfig.getInstance().getFolderLayoutInfo();
                break;
            default:
                break;
        }
        if (layoutInfo == null) {
            return margins;
        }
        int badgeSize = CalculatorUtils.getDimenPixelValue(context, R.dimen.badge_normal_size);
        switch (markDirection) {
            case RIGHT_BOTTOM:
                // Example: top padding 10, icon 48, badge 16, overshoot 4 gives a top margin of
                // 10+48-16+4=46, so the badge ends at 62, 4 pixels below the icon.
                margins[1] = layoutInfo.getAppIconPaddingTop()
                        + layoutInfo.getIconSize()
                        - badgeSize
                        + CalculatorUtils.getDimenPixelValue(context, R.dimen.cast_icon_over_size);
                // Example: cell width 80, icon 48, overshoot 4 gives (80-48)/2-4=12, so with END
                // gravity the badge sticks out 4 pixels past the icon's right edge.
                margins[2] = (layoutInfo.getCellWidth() - layoutInfo.getIconSize()) / 2
                        - CalculatorUtils.getDimenPixelValue(context, R.dimen.cast_icon_over_size);
                break;
            case LEFT_BOTTOM:
                margins[1] = layoutInfo.getAppIconPaddingTop()
                        + layoutInfo.getIconSize()
                        - badgeSize
                        + CalculatorUtils.getDimenPixelValue(context, R.dimen.cast_icon_over_size);
                // Mirrors the right-side case, using the left margin with START gravity.
                margins[0] = (layoutInfo.getCellWidth() - layoutInfo.getIconSize()) / 2
                        - CalculatorUtils.getDimenPixelValue(context, R.dimen.cast_icon_over_size);
                break;
            default:
                break;
        }
        return margins;
    }

    private Optional<BaseItemInfo> getItemInfo() {
        // Yields empty when either the view or its item info is null.
        return Optional.ofNullable(bubbleText).map(CastBubbleTextViewLayout::getItemInfo);
    }

    private int getContainerType() {
        // A null view reports container 0, which sends layout down the workspace path.
        return bubbleText != null ? bubbleText.getContainerType() : 0;
    }

    private Optional<Context> getContext() {
        return Optional.ofNullable(bubbleText).map(CastBubbleTextViewLayout::getContext);
    }
}
