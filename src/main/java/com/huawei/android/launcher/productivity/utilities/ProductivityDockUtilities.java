/*
 * Keeps the dock's recent, mobile and cockpit-control cell layouts sized to the show counts in
 * Settings and the capacity limits from ProductivityDockData. It also removes recent icons that
 * duplicate pinned items or that match deleted shortcuts. The reset methods first clamp the show
 * counts so that pinned, mobile, cockpit and recent cells fit the maximum for the orientation, and
 * they persist the clamped values through the Settings setters. They then resize each layout by
 * assigning FrameLayout.LayoutParams.width, and most of them also refresh the dock background. The
 * list-based removal methods gather matching views first and only then call
 * HotseatImpl.removeRecentView, so the container is not modified while it is scanned. The
 * visibility predicates compare an icon's cellX with a bound built from the child count and the
 * show count: recent icons are visible at the right end, and mobile icons from column zero.
 */
package com.huawei.android.launcher.productivity.utilities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.combinationshortcut.CombinationInfoWrapper;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutInfo;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutUtils;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.hotseat.HotseatImpl;
import com.huawei.android.launcher.productivity.data.ProductivityDockData;
import com.huawei.android.launcher.productivity.data.ProductivityDockRecentData;
import com.huawei.android.launcher.utils.CellLayoutUtils;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds no instance state. Every method is static and reads shared state from
 * Launcher.getLauncher(), the Hotseat and Settings.
 */
public class ProductivityDockUtilities {
    // for cockpit
    private static final String HW_COCKPIT_COLLABORATION = "hw_sc.pad_cockpit_collaboration";

    /**
     * Returns true when the view is a BubbleTextView placed in the last showCount columns of the
     * recent container. If showCount covers every child, the icon counts as shown without its info
     * being read. Example: with 6 children and showCount 2, cellX 4 and 5 pass (6-4=2 ≤ 2), while
     * cellX 3 fails (6-3=3).
     */
    private static boolean isIconShowInRecent(View view, int showCount, Hotseat hotseat) {
        if (!(view instanceof BubbleTextView) || hotseat == null || hotseat.getRecentLayout() == null) {
            return false;
        }
        int count = hotseat.getRecentLayout().getShortcutsAndWidgets().getChildCount();
        if (showCount >= count) {
            return true;
        }
        BubbleTextView icon = (BubbleTextView) view;
        if (icon.getInfo() == null) {
            return false;
        }
        return (count - icon.getInfo().getCellX()) <= showCount;
    }

    /**
     * Picks the count for the current orientation. It returns false when the layout is detached,
     * when the width for that count already equals the measured width, or when growing is needed
     * while the main hotseat layout still has free columns. Any other case needs a resize.
     */
    private static boolean isNeedUpdateRecent(int landNum, int portNum, CellLayout recentLayout, Hotseat hotseat) {
        int num = Utilities.isLandscape(Launcher.getLauncher()) ? landNum : portNum;
        // ensure layout is added in Hotseat
        if (recentLayout.getParent() == null) {
            return false;
        }
        // Compares against getWidth(), the laid-out width, not against the requested LayoutParams
        // width.
        int newWidth = ProductivityDockData.getCountRecentWidth(num);
        if (newWidth == recentLayout.getWidth()) {
            return false;
        }
        if (newWidth > recentLayout.getWidth()) {
            CellLayout layout = hotseat.getLayout();
            // A free column exists when countX exceeds the inner child count; in that case
            // widening the recent area is not done.
            if (layout != null && layout.getCountX() > layout.getInnerChildCount()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查近期区是否有足够空间
     * Check whether the recent layout has enough space
     *
     * @param hotseat hotseat
     * @param trulyList trulyList
     * @param recentLayout recentLayout
     */
    private static void checkRecentEnoughSpace(Hotseat hotseat, List<View> trulyList, CellLayout recentLayout) {
        // Called by resetDockRecent with the recent views that duplicate pinned items. Those views
        // are removed right after this returns, so they still sit in the container while the
        // counts are checked here.
        if (hotseat == null || trulyList == null || recentLayout == null) {
            return;
        }
        // 横屏可见数量
        int landNum = Settings.getRealLandShowCountOfRecents();
        // Negative stored counts are floored at zero before any sum, so a bad stored value cannot
        // lower the overflow totals.
        if (landNum < 0) {
            landNum = 0;
        }
        int portNum = Settings.getRealPortShowCountOfRecents();
        if (portNum < 0) {
            portNum = 0;
        }
        int pinedNum = ProductivityDockData.getPinedNum(hotseat);
        int mobileNum = ProductivityDockData.getMobileShowNum(hotseat);
        int allowLandNum = ProductivityDockData.getDockRecentLandMaxNum();
        int allowPortNum = ProductivityDockData.getDockRecentPortMaxNum();

        // When either orientation overflows, each duplicate view that sits in the visible window
        // gives back one slot for that orientation. Later views are tested against the count
        // already lowered by earlier ones. Example: land 5, pinned 3, mobile 1, max 8 gives 9 > 8;
        // one visible duplicate lowers land to 4, so 8 ≤ 8 and nothing is persisted.
        if ((landNum + pinedNum + mobileNum) > allowLandNum || (portNum + pinedNum + mobileNum) > allowPortNum) {
            for (View view : trulyList) {
                if (isIconShowInRecent(view, landNum, hotseat)) {
                    landNum--;
                }
                if (isIconShowInRecent(view, portNum, hotseat)) {
                    portNum--;
                }
            }
            // If duplicates did not free enough slots, the count is cut to what remains after
            // pinned and mobile cells, and it is persisted. Example: land 5, pinned 3, mobile 1,
            // max 8 with no visible duplicate stores 4.
            if ((landNum + pinedNum + mobileNum) > allowLandNum) {
                landNum = allowLandNum - pinedNum - mobileNum;
                Settings.setLandShowCountOfRecents(landNum, true);
            }
            if ((portNum + pinedNum + mobileNum) > allowPortNum) {
                portNum = allowPortNum - pinedNum - mobileNum;
                Settings.setPortShowCountOfRecents(portNum, true);
            }
        }

        // 支持舱载协同则减去舱载控制面板占的格子
        if (isCockpitControlLayoutShown(hotseat)) {
            int[] showNum = getRecentShowNumWhenCockpitShown(hotseat, landNum, portNum);
            landNum = showNum[0];
            portNum = showNum[1];
            Settings.setLandShowCountOfRecents(landNum, true);
            Settings.setPortShowCountOfRecents(portNum, true);
        }

        // The resize itself reads Settings.getShowCountOfRecents() inside updateRecentLayoutWidth,
        // not the local counts, so the values persisted above are what take effect.
        if (isNeedUpdateRecent(landNum, portNum, recentLayout, hotseat)) {
            updateRecentLayoutWidth(hotseat, recentLayout);
        }
    }

    /**
     * 获取舱载协同后近期图标的最大数量
     *
     * @param hotseat hotseat
     * @param landNum 横屏可见数量
     * @param portNum 竖屏可见数量
     * @return 第一个元素为横屏近期最大可见数量，第二个元素为竖屏近期最大可见数量
     */
    private static int[] getRecentShowNumWhenCockpitShown(Hotseat hotseat, int landNum, int portNum) {
        // Cockpit cells are capped at 4. The portrait budget is 8, raised to 9 only when portNum
        // plus pinned equals exactly 8; the landscape budget is the landscape maximum plus 3. Each
        // result is min(requested, budget − pinned − cockpit), floored at 0. Example: portNum 5,
        // pinned 3, cockpit 2 gives 5+3=8, so the budget is 9 and the result is min(9−3−2, 5) = 4.
        int pinedNum = ProductivityDockData.getPinedNum(hotseat);
        int cockpitNum = Math.min(ProductivityDockData.getCockpitShowNum(hotseat), 4);
        int landMaxNum = ProductivityDockData.getDockRecentLandMaxNum();
        int portRecentNum = 8;
        if ((portNum + pinedNum) == 8) {
            portRecentNum = 9;
        }
        int landRecentNum = landMaxNum + 3;
        landRecentNum = Math.min(landNum, landRecentNum - pinedNum - cockpitNum);
        landRecentNum = Math.max(landRecentNum, 0);
        portRecentNum = Math.min(portRecentNum - pinedNum - cockpitNum, portNum);
        portRecentNum = Math.max(portRecentNum, 0);
        return new int[] {landRecentNum, portRecentNum};
    }

    /**
     * 重置停靠栏近期图标数量和布局宽度
     *
     * @param launcher launcher
     */
    public static void resetDockRecent(Launcher launcher) {
        // Does nothing when launcher.isLand() is true, so duplicate cleanup happens only outside
        // that mode.
        if (launcher == null || launcher.isLand()) {
            return;
        }

        Hotseat hotseat = launcher.getHotseat();
        if (hotseat == null) {
            return;
        }

        CellLayout hotseatLayout = hotseat.getLayout();
        CellLayout recentLayout = hotseat.getRecentLayout();
        if (hotseatLayout == null || recentLayout == null) {
            return;
        }

        ShortcutAndWidgetContainer hotseatCont = hotseatLayout.getShortcutsAndWidgets();
        ViewGroup recentCont = recentLayout.getShortcutsAndWidgets();
        if (hotseatCont == null || recentCont == null) {
            return;
        }

        // Keys of the items pinned in the hotseat. A recent child whose key is in this set is a
        // duplicate of a pinned icon.
        Set<String> infoSet = ProductivityDockInfoUtilities.getHotseatPinedInfoSets(hotseat);
        final int childCount = recentCont.getChildCount();
        List<View> trulyList = new ArrayList<>(8);
        // Duplicates are only collected in this loop, so getChildAt(i) keeps indexing an unchanged
        // container. They are removed after the loop.
        for (int i = 0; i < childCount; i++) {
            View tmpView = recentCont.getChildAt(i);
            Optional<String> keyOpt = ProductivityDockInfoUtilities.getViewInfoKey(tmpView);
            if (keyOpt.isPresent() && infoSet.contains(keyOpt.get())) {
                trulyList.add(tmpView);
            }
        }
        // deal truly min-overflow
        checkRecentEnoughSpace(hotseat, trulyList, recentLayout);
        for (View view : trulyList) {
            hotseat.getHotseatImpl().removeRecentView(view, true, true, true);
        }
        trulyList.clear();
    }

    /**
     * 重置停靠栏舱载控制面板位置
     *
     * @param launcher launcher
     */
    public static void resetDockCockpitControl(Launcher launcher) {
        // Applies only in portrait and when isLand() is false; in landscape the cockpit and recent
        // widths are left as they are.
        if (launcher == null || launcher.isLand() || Utilities.isLandscape(launcher)) {
            return;
        }

        Hotseat hotseat = launcher.getHotseat();
        if (hotseat == null) {
            return;
        }

        int pinedNum = ProductivityDockData.getPinedNum(hotseat);
        int cockpitNum = Math.min(ProductivityDockData.getCockpitShowNum(hotseat), 4);
        int recentNum = ProductivityDockData.getRecentShowNum(hotseat);
        int maxNum = Settings.getMaxPortDockNumWhenCockpitShown();
        // Nothing changes while recent + cockpit (capped at 4) + pinned still fits the portrait
        // maximum for the cockpit case.
        if (recentNum + cockpitNum + pinedNum <= maxNum) {
            return;
        }

        // The recent count shrinks first. Example: max 9, pinned 4, cockpit 3, recent 5 gives 12 >
        // 9, so recent becomes 9−4−3 = 2. The check below then sees 3+2+4 = 9 and leaves the
        // cockpit as it is.
        recentNum = Math.max(0, maxNum - pinedNum - cockpitNum);
        CellLayout recentLayout = hotseat.getRecentLayout();
        updateRecentLayoutWidth(recentLayout, ProductivityDockData.getCountRecentWidth(recentNum));
        Settings.setPortShowCountOfRecents(recentNum, true);
        // Reached only when pinned plus cockpit alone exceed the maximum, which leaves recent at
        // 0. The cockpit then gets the cells left after pinned. Example: pinned 7, cockpit 4, max
        // 9 gives a cockpit width for 2 cells.
        if (cockpitNum + recentNum + pinedNum > maxNum) {
            int dockWidth = maxNum - pinedNum;
            CellLayout cockpitLayout = hotseat.getCockpitControlLayout();
            updateCockpitLayoutWidth(cockpitLayout, ProductivityDockData.getCountCockpitWidth(dockWidth));
        }
    }

    /**
     * 重置停靠栏移动联想图标数量和布局宽度
     *
     * @param launcher launcher
     */
    public static void resetDockMobile(Launcher launcher) {
        // Like resetDockRecent, this is skipped when isLand() is true.
        if (launcher == null || launcher.isLand()) {
            return;
        }

        Hotseat hotseat = launcher.getHotseat();
        if (hotseat == null) {
            return;
        }

        CellLayout hotseatLayout = hotseat.getLayout();
        CellLayout mobileLayout = hotseat.getMobileLayout();
        if (hotseatLayout == null || mobileLayout == null) {
            return;
        }

        int hotseatNum = hotseatLayout.getShortcutsAndWidgets().getChildCount();
        int mobileNum = Settings.getShowCountOfMobile();
        int recentLandMaxNum = ProductivityDockData.getDockRecentLandMaxNum();
        int recentPortMaxNum = ProductivityDockData.getDockRecentPortMaxNum();
        // 当前方向上联想区允许的最大数量
        int landDockRecentIconNum = Utilities.isLandscape(launcher) ?
                recentLandMaxNum - hotseatNum - 1 : recentPortMaxNum - hotseatNum;
        // Lowers the mobile count by at most one per call, even when the excess is larger. The
        // count is persisted and the width is recomputed even when nothing changed.
        if (mobileNum > landDockRecentIconNum) {
            mobileNum--;
        }
        Settings.setShowCountOfMobile(mobileNum);
        // 更新停靠栏联想区图标宽度
        updateMobileLayoutWidth(mobileLayout, ProductivityDockData.getCountMobiletWidth(mobileNum));
    }

    /**
     * 是否是要显示在近期区的图标
     *
     * @param view 图标view
     * @return true：显示在近期区的图标
     */
    public static boolean isShowInRecentLayout(View view) {
        // Only dock-recent BubbleTextViews with info can qualify. An icon is visible when its
        // cellX is at or past the child count minus DataProcessUtil.getMinValue(show count, child
        // count). This is the exact opposite of isHideInRecentLayout for the same inputs.
        if (!(view instanceof BubbleTextView) || !((BubbleTextView) view).isDockRecent()) {
            return false;
        }
        ItemInfo shortcutInfo = ((BubbleTextView) view).getInfo();
        if (shortcutInfo == null || Launcher.getLauncher() == null || Launcher.getLauncher().getHotseat() == null) {
            return false;
        }
        Hotseat hotseat = Launcher.getLauncher().getHotseat();
        if (hotseat.getRecentLayout() == null) {
            return false;
        }
        int recentChildCount = hotseat.getRecentLayout().getShortcutsAndWidgets().getChildCount();
        return (recentChildCount - DataProcessUtil.getMinValue(Settings.getShowCountOfRecents(), recentChildCount))
                <= shortcutInfo.getCellX();
    }

    /**
     * 是否是要隐藏的近期区图标
     *
     * @param view 图标view
     * @return true 要隐藏的近期区图标
     */
    public static boolean isHideInRecentLayout(View view) {
        // Uses the same bound as isShowInRecentLayout but with a strict greater-than, so every
        // recent icon with info falls in exactly one of the two methods.
        if (!(view instanceof BubbleTextView) || !((BubbleTextView) view).isDockRecent()) {
            return false;
        }

        ItemInfo shortcutInfo = ((BubbleTextView) view).getInfo();
        if (shortcutInfo == null || Launcher.getLauncher() == null || Launcher.getLauncher().getHotseat() == null) {
            return false;
        }

        Hotseat hotseat = Launcher.getLauncher().getHotseat();
        if (hotseat.getRecentLayout() == null) {
            return false;
        }

        int recentChildCount = hotseat.getRecentLayout().getShortcutsAndWidgets().getChildCount();
        return (recentChildCount - DataProcessUtil.getMinValue(Settings.getShowCountOfRecents(), recentChildCount))
                > shortcutInfo.getCellX();
    }

    /**
     * 获取图标布局中的要被隐藏的联想区图标
     *
     * @param view 图标view
     * @return true 隐藏的停靠栏联想区图标
     */
    public static boolean isHideInMobileLayout(View view) {
        // Reads cellX from the view's CellLayout.LayoutParams rather than from item info. An icon
        // is hidden when its column is at or beyond the bound, so mobile icons are visible from
        // the left, unlike recent icons.
        if (!(view instanceof BubbleTextView) || !(view.getLayoutParams() instanceof CellLayout.LayoutParams)) {
            return false;
        }

        int viewCellX = ((CellLayout.LayoutParams) view.getLayoutParams()).cellX;
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getHotseat() == null) {
            return false;
        }

        Hotseat hotseat = Launcher.getLauncher().getHotseat();
        if (hotseat.getMobileLayout() == null) {
            return false;
        }

        int mobileChildCount = hotseat.getMobileLayout().getShortcutsAndWidgets().getChildCount();
        return viewCellX >= DataProcessUtil.getMinValue(Settings.getShowCountOfMobile(), mobileChildCount);
    }

    /**
     * 是否为精简近期图标布局
     *
     * @param hotseat hotseat
     * @return true:精简近期图标布局
     */
    public static boolean isRecentLayoutShown(Hotseat hotseat) {
        // Counts as shown only while attached to a parent. The layout object stays held by the
        // hotseat after it is detached with removeView, so a non-null layout alone does not mean
        // it is shown.
        if (hotseat == null) {
            return false;
        }
        View recentLayout = hotseat.getRecentLayout();
        return recentLayout != null && recentLayout.getParent() != null;
    }

    /**
     * 是否为精简主要图标布局
     *
     * @param hotseat hotseat
     * @return true:精简主要图标布局
     */
    public static boolean isMainLayoutShown(Hotseat hotseat) {
        // Counts as shown only when the main hotseat layout holds at least one child.
        if (hotseat == null) {
            return false;
        }
        CellLayout mainLayout = hotseat.getLayout();
        return mainLayout != null && mainLayout.getShortcutsAndWidgets() != null
                && mainLayout.getShortcutsAndWidgets().getChildCount() > 0;
    }

    /**
     * 舱载是否正在连接，并且车机支持舱载协同
     *
     * @param hotseat hotseat
     * @return 是否
     */
    public static boolean isCockpitControlLayoutShown(Hotseat hotseat) {
        // Requires both device support, as reported by isPadCarCollaborationSupported, and a
        // cockpit control layout that is attached to a parent.
        if (hotseat == null || !isPadCarCollaborationSupported()) {
            return false;
        }
        View cockpitControlLayout = hotseat.getCockpitControlLayout();
        return cockpitControlLayout != null && cockpitControlLayout.getParent() != null;
    }

    /**
     * 是否为近期view
     *
     * @param hotseat hotseat
     * @param view    被拖拽的view
     * @return true：近期view
     */
    public static boolean isRecentView(Hotseat hotseat, View view) {
        // Checks membership in the recent CellLayout itself, so views in the main or mobile
        // layouts return false.
        if (hotseat == null || view == null || hotseat.getRecentLayout() == null) {
            return false;
        }
        return hotseat.getRecentLayout().contains(view);
    }

    /**
     * 删除停靠栏近期图标数据
     *
     * @param list list
     */
    public static void removeRecentIcon(List<ShortcutInfo> list) {
        // Runs only when the productivity dock is enabled and a launcher exists. Matching views
        // for all infos are merged into one list before any removal, so the scans in
        // getRemoveLists never see a container that is half updated.
        if (!Settings.isProductivityDockEnable() || list == null) {
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        Hotseat hotseat = launcher.getHotseat();
        if (!isRecentLayoutExist(hotseat)) {
            return;
        }
        ShortcutAndWidgetContainer recentCont =
                hotseat.getRecentLayout().getShortcutsAndWidgets();
        List<View> needRemoveLists = new CopyOnWriteArrayList<>();
        for (ShortcutInfo info : list) {
            Optional<List<View>> infoLists = getRemoveLists(info, recentCont);
            if (!infoLists.isPresent()) {
                continue;
            }

            needRemoveLists.addAll(infoLists.get());
        }

        if (needRemoveLists.isEmpty()) {
            // An empty list, whether from no matches or from infos with no intent, ends the call
            // after a warning, with no removal.
            Logger.warn("ProductivityDockUtilities ", "removeRecentIcon cancel, needRemoveLists is empty");
            return;
        }

        // 增加排序
        needRemoveLists.sort((o1, o2) -> Integer.compare(recentCont.indexOfChild(o1), recentCont.indexOfChild(o2)));
        for (View view : needRemoveLists) {
            hotseat.getHotseatImpl().removeRecentView(view, true, true, true);
        }
    }

    /**
     * Returns empty only when the info has no intent or the container is null. Otherwise it
     * returns a list, which may be empty. Each position is fetched with getChildAt(i, 0), which
     * reads a single row. Combination icons match on their extras or on their member shortcuts;
     * any other icon, or a combination icon that matches neither, is compared by component.
     */
    private static Optional<List<View>> getRemoveLists(ShortcutInfo info, ShortcutAndWidgetContainer recentCont) {
        if (info.mIntent == null || recentCont == null) {
            return Optional.empty();
        }
        List<View> viewList = new ArrayList<>(8);
        int childCount = recentCont.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = recentCont.getChildAt(i, 0);
            if (!(view instanceof BubbleTextView)) {
                continue;
            }
            ShortcutInfo recentInfo = ((BubbleTextView) view).getInfo();
            if (recentInfo.mIntent == null) {
                continue;
            }
            // 组合图标
            if (recentInfo instanceof CombinationShortcutInfo) {
                // 比较待删除图标和近期栏组合图标是否相同
                if (recentInfo.mIntent.getExtras() == null) {
                    continue;
                }
                // Builds a wrapper from the combination's package and user extras. A null wrapper
                // means the extras are incomplete, so only the membership test below can still
                // match.
                CombinationInfoWrapper wrapper = updateCombShortcutExitStatus(recentInfo.mIntent.getExtras());
                if (wrapper != null && wrapper.matchInfo(info)) {
                    viewList.add(view);
                    continue;
                }
                // 比较待删除图标是不是组合图标的成员
                CombinationShortcutInfo recentCombInfo = (CombinationShortcutInfo) recentInfo;
                // A positive result from isIncludeShortcutInfo means the deleted shortcut is the
                // primary or the secondary member, so the whole combination icon is removed.
                if (CombinationShortcutUtils.isIncludeShortcutInfo(recentCombInfo.getPrimShortcut(),
                        recentCombInfo.getSecShortcut(), info) > 0) {
                    viewList.add(view);
                    continue;
                }
            }
            if (recentInfo.mIntent.getComponent() == null) {
                continue;
            }
            if (PackageManagerHelper.isSameComponentName(info.mIntent.getComponent(),
                    recentInfo.mIntent.getComponent())) {
                // A clone-app info removes only clone recent entries, while a non-clone info
                // matches both clone and non-clone entries with the same component.
                if (info.isCloneApp && !recentInfo.isCloneApp) {
                    continue;
                }
                viewList.add(view);
            }
        }
        return Optional.of(viewList);
    }

    /**
     * Both package names present gives a wrapper, with user ids defaulting to 0. If exactly one is
     * present, that name is passed to ExitAppAnimationManager and null is returned. If both are
     * empty, it returns null with no side effect.
     */
    private static CombinationInfoWrapper updateCombShortcutExitStatus(Bundle extras) {
        String primPackage = extras.getString("prim_package_name", "");
        String secPackage = extras.getString("sec_package_name", "");
        int primUserId = extras.getInt("prim_user_id", 0);
        int secUserId = extras.getInt("sec_user_id", 0);
        // 检查图标是否还有效.
        CombinationInfoWrapper infoWrapper = null;
        if (!TextUtils.isEmpty(primPackage) && !TextUtils.isEmpty(secPackage)) {
            infoWrapper = new CombinationInfoWrapper(primPackage, secPackage, primUserId, secUserId);
        } else if (!TextUtils.isEmpty(primPackage) || !TextUtils.isEmpty(secPackage)) {
            // 非法的组合
            ExitAppAnimationManager.getInstance().set2CenterOfScreenPackageName(
                    TextUtils.isEmpty(primPackage) ? secPackage : primPackage);
        }
        return infoWrapper;
    }

    /**
     * 更新近期layout的宽度
     *
     * @param recentLayout recentLayout
     * @param width        width
     */
    public static void updateRecentLayoutWidth(CellLayout recentLayout, int width) {
        // Resizes only layouts whose params are FrameLayout.LayoutParams. Calling setLayoutParams
        // again triggers the relayout. Height is left unchanged, unlike the Hotseat overload, and
        // the dock background is refreshed afterwards.
        if (recentLayout == null || !(recentLayout.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }

        Logger.info("ProductivityDockUtilities ", String.format(Locale.ENGLISH, "updateRecentLayoutWidth width: %d",
                width));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) recentLayout.getLayoutParams();
        lp.width = width;
        recentLayout.setLayoutParams(lp);
        ProductivityBackgroundUtilities.refreshDockViewBackground();
    }

    /**
     * 更新舱载布局宽度
     *
     * @param layout layout
     * @param width  width
     */
    public static void updateCockpitLayoutWidth(CellLayout layout, int width) {
        // Same width update as for the recent layout, but without the dock background refresh.
        if (layout == null || !(layout.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layout.getLayoutParams();
        lp.width = width;
        layout.setLayoutParams(lp);
    }

    /**
     * 更新移动关联布局宽度
     *
     * @param layout layout
     * @param width  width
     */
    public static void updateMobileLayoutWidth(CellLayout layout, int width) {
        // Mobile width update that refreshes the dock background, matching the recent layout
        // overload.
        if (layout == null || !(layout.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layout.getLayoutParams();
        lp.width = width;
        layout.setLayoutParams(lp);
        ProductivityBackgroundUtilities.refreshDockViewBackground();
    }

    /**
     * 更新近期layout的宽度
     *
     * @param hotseat      hotseat
     * @param recentLayout recentLayout
     */
    public static void updateRecentLayoutWidth(Hotseat hotseat, CellLayout recentLayout) {
        // Width comes from the persisted recent show count and height from the dock cell height,
        // not from any caller value. Pending animations for id 2048 are interrupted first. When
        // more recent items exist than can show, the recent data is saved before resizing.
        // Afterwards the layout is detached if the show count has dropped to zero.
        if (hotseat == null || recentLayout == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = recentLayout.getLayoutParams();
        if (!(layoutParams instanceof FrameLayout.LayoutParams)) {
            return;
        }

        AnimationManager.interrupt(2048);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layoutParams;
        int showCount = Settings.getShowCountOfRecents();
        int cellWidthSize = ProductivityDockData.getCountRecentWidth(showCount);
        if (ProductivityDockRecentData.getRecentTrulyListSize() > showCount) {
            // 近期图标数量超过显示数量时，保存停靠栏近期图标数据
            Logger.info("ProductivityDockUtilities ", "updateRecentLayoutWidth saveDockRecentIconInfo");
            ProductivityDockSaveUtilities.saveDockRecentIconInfo();
        }

        lp.width = cellWidthSize;
        lp.height = ProductivityDockData.getDockCellHeight();
        recentLayout.setLayoutParams(lp);
        judgeToHideRecentLayout(hotseat, recentLayout);
        ProductivityBackgroundUtilities.refreshDockViewBackground();
        Logger.info("ProductivityDockUtilities ", String.format(Locale.ENGLISH, "updateRecentLayoutWidth showCount:%d, "
                + "cellWidthSize:%d, canSeeRecentInfoList:%s", showCount, cellWidthSize,
                ProductivityDockRecentData.getCanSeeRecentInfoList()));
    }

    /**
     * judgeToHideRecentLayout
     *
     * @param hotseat      hotseat
     * @param recentLayout recentLayout
     */
    public static void judgeToHideRecentLayout(Hotseat hotseat, CellLayout recentLayout) {
        // The parent check happens now, but the detach runs later through
        // CellLayoutUtils.executeDragEndRunner, so a drag in progress is not disrupted.
        if (hotseat != null && recentLayout != null && Settings.getShowCountOfRecents() <= 0
                && recentLayout.getParent() != null) {
            CellLayoutUtils.executeDragEndRunner(() -> hotseat.removeView(recentLayout));
        }
    }

    /**
     * Needs only non-null objects; a detached recent layout still counts as existing here.
     */
    private static boolean isRecentLayoutExist(Hotseat hotseat) {
        return hotseat != null && hotseat.getHotseatImpl() != null && hotseat.getRecentLayout() != null;
    }

    /**
     * 快应用删除近期栏相同图标
     *
     * @param context context
     * @param itemInfo itemInfo
     */
    public static void deleteSameRecentFastAppIcon(Context context, ItemInfo itemInfo) {
        // Acts only for the two package names checked below. The matching recent item is found
        // through ProductivityDockRecentData, and its view is fetched by cell coordinates. Removal
        // happens at once, while the list overload posts it.
        if (!Settings.isProductivityDockEnable() || !(context instanceof Launcher)
                || !(itemInfo instanceof ShortcutInfo)) {
            return;
        }
        Hotseat hotseat = ((Launcher) context).getHotseat();
        if (!isRecentLayoutExist(hotseat)) {
            return;
        }
        ShortcutInfo info = (ShortcutInfo) itemInfo;
        if (!"com.huawei.fastapp".equals(info.getInfoPackageName())
                && !"com.huawei.hsl".equals(info.getInfoPackageName())) {
            return;
        }
        HotseatImpl hotseatImpl = hotseat.getHotseatImpl();
        CellLayout recentLayout = hotseat.getRecentLayout();
        Optional<ShortcutInfo> recentInfoByTruly = ProductivityDockRecentData.getRecentInfoByTruly(info);
        if (!recentInfoByTruly.isPresent()) {
            return;
        }

        ShortcutInfo recentInfo = recentInfoByTruly.get();
        View view = recentLayout.getChildAt(recentInfo.getCellX(), recentInfo.getCellY());
        hotseatImpl.removeRecentView(view, true, true, true);
    }

    /**
     * 应用删除近期栏相同图标
     *
     * @param context   context
     * @param itemInfos itemInfos
     */
    public static void deleteSameRecentFastAppIcon(Context context, List<ShortcutInfo> itemInfos) {
        // Keeps the package filter on, so only the two listed packages are removed.
        deleteSameRecentFastAppIcon(context, itemInfos, true);
    }

    /**
     * 应用删除近期栏相同图标
     *
     * @param context context
     * @param itemInfos itemInfos
     * @param filterFastApp filterFastApp
     */
    public static void deleteSameRecentFastAppIcon(Context context, List<ShortcutInfo> itemInfos,
                                                   boolean filterFastApp) {
        // With filterFastApp false, every ShortcutInfo in the list is looked up. Null or
        // non-ShortcutInfo elements fail the instanceof test and are skipped. Views are gathered
        // first, then each removal is posted to the hotseat's message queue, so the removals run
        // after this call returns.
        if (!Settings.isProductivityDockEnable() || !(context instanceof Launcher)
                || itemInfos == null || itemInfos.isEmpty()) {
            return;
        }
        Hotseat hotseat = ((Launcher) context).getHotseat();
        if (!isRecentLayoutExist(hotseat)) {
            return;
        }
        List<View> removeList = new ArrayList<View>(8);
        CellLayout recentLayout = hotseat.getRecentLayout();
        for (ItemInfo item : itemInfos) {
            if (!(item instanceof ShortcutInfo)) {
                continue;
            }
            ShortcutInfo info = (ShortcutInfo) item;
            if (filterFastApp && !"com.huawei.fastapp".equals(info.getInfoPackageName())
                    && !"com.huawei.hsl".equals(info.getInfoPackageName())) {
                continue;
            }
            Optional<ShortcutInfo> recentInfoByTruly = ProductivityDockRecentData.getRecentInfoByTruly(info);
            if (!recentInfoByTruly.isPresent()) {
                continue;
            }
            ShortcutInfo recentInfo = recentInfoByTruly.get();
            View view = recentLayout.getChildAt(recentInfo.getCellX(), recentInfo.getCellY());
            removeList.add(view);
        }
        for (View view : removeList) {
            hotseat.post(() -> hotseat.getHotseatImpl().removeRecentView(view, true, true,
                    true));
        }
    }

    /**
     * Caps the recent show count at the orientation maximum minus the hotseat columns, only
     * locally; the cap is not persisted. A count at or below zero detaches an attached layout. A
     * detached layout still goes to the else branch and has its width set from that count.
     */
    private static void resetRecentLayout(Launcher launcher, Hotseat hotseat, CellLayout recentLayout, int hotseatCount) {
        if (launcher == null || hotseat == null || recentLayout == null)  {
            return;
        }

        int recentShowCount = Settings.getShowCountOfRecents();
        int sumChildCount = hotseatCount + recentShowCount;
        if (sumChildCount > ProductivityDockData.getCurOrientationDockRecentMaxNum(launcher)) {
            recentShowCount = ProductivityDockData.getCurOrientationDockRecentMaxNum(launcher) - hotseatCount;
        }

        if (recentShowCount <= 0 && recentLayout.getParent() != null) {
            hotseat.removeView(recentLayout);
        } else {
            updateRecentLayoutWidth(recentLayout, ProductivityDockData.getCountRecentWidth(recentShowCount));
        }
    }

    /**
     * 更新界面最大显示数量
     *
     * @param launcher   launcher
     * @param itemLayout itemLayout
     */
    public static void updateRecentShowCount(Launcher launcher, CellLayout itemLayout) {
        // hotseatCount is the column count of the given layout. When columns outnumber its
        // children, the recent layout is resized through resetRecentLayout. Otherwise it changes
        // nothing if the sum would exceed the maximum. In other cases it may reattach the recent
        // layout and then resizes it from the persisted count.
        if (!Settings.isProductivityDockEnable() || launcher == null || !launcher.isHotseatLayout(itemLayout)
                || itemLayout == null) {
            return;
        }

        Hotseat hotseat = launcher.getHotseat();
        if (hotseat == null || hotseat.getRecentLayout() == null) {
            return;
        }

        CellLayout recentLayout = hotseat.getRecentLayout();
        int hotseatCount = itemLayout.getCountX();
        if (hotseatCount > itemLayout.getInnerChildCount()) {
            resetRecentLayout(launcher, hotseat, recentLayout, hotseatCount);
            return;
        }
        int recentShowCount = Settings.getShowCountOfRecents();
        if (hotseatCount + recentShowCount > ProductivityDockData.getCurOrientationDockRecentMaxNum(launcher)) {
            return;
        }

        if (Settings.getShowRecentCheckSharePre() && recentShowCount > 0) {
            // Reattaches only when the recent setting is on, the count is positive, the layout is
            // currently detached and it holds children, so an empty recent area is not shown.
            if (recentLayout.getParent() == null && recentLayout.getInnerChildCount() > 0) {
                hotseat.addView(recentLayout);
            }
        }
        // 刷新层更新数量
        updateRecentLayoutWidth(hotseat, recentLayout);
    }

    /**
     * 是否需要显示title
     *
     * @param launcher launcher
     * @param info     info
     * @return true：需要显示
     */
    public static boolean isNeedShowHotSeatTitle(Launcher launcher, ShortcutInfo info) {
        // Only items whose container type is -101 can show a title. A title is forced when the
        // productivity dock is disabled, the launcher is in land mode or has the minimal
        // navigation bar, and gesture navigation is off. In every other case the device resource
        // flag decides.
        if (info == null || info.getContainerType() != -101 || launcher == null) {
            return false;
        }
        // 未启用停靠栏且（横屏 || 低配导航条）&& 非全面屏手势 的时候hotseat显示文字
        if (!Settings.isProductivityDockEnable() && (launcher.isLand() || launcher.getMinNavigationBar())
                && !GestureUtil.isGestureNav()) {
            return true;
        } else {
            return launcher.getDeviceProfile().getDeviceResource().getShowHotseatTitle();
        }
    }

    /**
     * 是否支持舱载协同
     *
     * @return true 支持舱载协同
     */
    public static boolean isPadCarCollaborationSupported() {
        // Both checks must hold: the standard build characteristics property must equal "tablet",
        // and the cockpit collaboration property must be true.
        String deviceType = SystemPropertiesEx.get("ro.build.characteristics", "");
        boolean isTablet = "tablet".equals(deviceType);
        boolean isSupportPadCar = SystemPropertiesEx.getBoolean(HW_COCKPIT_COLLABORATION, false);
        return isTablet && isSupportPadCar;
    }

    /**
     * RefreshDockRecentCallback
     */
    public interface OnRefreshDockRecentCallback {
        /**
         * 刷新近期图标
         *
         * @param isExclude 是排除
         */
        void refreshRecent(boolean isExclude);
    }
}
