/*
 * Keeps, for each workspace screen (CellLayout), the cycle of alternative layouts that one switch
 * step moves through, and records which policy produced each layout. getNextScreen builds the
 * cycle the first time a screen is switched, through SingleSwitchScreenGenerator, then caches it
 * and steps through it on later calls. The two concurrent maps are shared state:
 * mScreenSwitchLayouts holds the cached cycles, and mLayoutPolicyIndex maps each generated layout
 * to its policy tag. clear empties both, so the next getNextScreen rebuilds the cycle from
 * whatever layout it is given. getSwitchScreenIndex reads the cache to report each screen's
 * position in its cycle.
 */
package com.huawei.android.launcher.wisdomlayout.singleswitch;

import android.util.Pair;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.wisdomlayout.layout.ScreenLayoutInfo;
import com.huawei.android.launcher.wisdomlayout.util.WisdomLayoutUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 一屏切换管理器
 */
public class SingleSwitchManager {
    /**
     * Read once when the class loads; it only decides whether every generated layout is dumped to
     * the log.
     */
    private static final boolean IS_DEBUG = WisdomLayoutUtil.IS_WISDOM_LAYOUT_DEBUG;

    /**
     * cellLayout-切换的屏幕布局列表
     */
    private Map<CellLayout, List<ScreenLayoutInfo>> mScreenSwitchLayouts;

    /**
     * 屏幕布局信息-切换的策略
     */
    private Map<ScreenLayoutInfo, Integer> mLayoutPolicyIndex;

    private SingleSwitchManager() {
        // Concurrent maps, so that reads and writes from different threads do not corrupt the
        // maps; the numbers are only initial capacities.
        mScreenSwitchLayouts = new ConcurrentHashMap<>(8);
        mLayoutPolicyIndex = new ConcurrentHashMap<>(32);
    }

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static synchronized SingleSwitchManager getInstance() {
        // The holder class is loaded on first access, so the single instance is created lazily.
        return SingletonHolder.INSTANCE;
    }

    /**
     * 获取下一个屏幕
     *
     * @param screen 当前屏幕
     * @param currentLayout 当前屏布局信息
     * @return 下一个屏幕布局信息
     */
    public Optional<ScreenLayoutInfo> getNextScreen(CellLayout screen, ScreenLayoutInfo currentLayout) {
        if (screen == null || currentLayout == null) {
            Logger.err("SingleSwitchManager ", "getNextScreen error null");
            return Optional.empty();
        }
        // 如果存在当前屏幕存在，则直接获取；否则需生成
        List<ScreenLayoutInfo> screenLayouts = mScreenSwitchLayouts.get(screen);
        if (!CollectionUtil.isListEmpty(screenLayouts)) {
            // If the current layout is not in the cycle, indexOf gives -1 and the step lands on
            // index 0, the starting layout.
            int nextScreenIndex = getNextScreenIndex(screenLayouts, currentLayout);
            Logger.info("SingleSwitchManager ",
                String.format(Locale.ENGLISH, "getNextScreen nextIndex:%d, screenSize:%d", nextScreenIndex,
                    screenLayouts.size()));
            return Optional.of(screenLayouts.get(nextScreenIndex));
        }
        Optional<Pair<List<ScreenLayoutInfo>, List<Integer>>> generateScreens =
            generateScreens(screen, currentLayout);
        if (!generateScreens.isPresent()) {
            Logger.err("SingleSwitchManager ", "getNextScreen no next screen");
            return Optional.empty();
        }
        List<ScreenLayoutInfo> cachedScreenLayouts = generateScreens.get().first;
        // The cycle is cached before the policy tags are stored, so the cycle survives even if
        // fillScreenPolicyIndex skips the tags because of a size mismatch.
        mScreenSwitchLayouts.put(screen, cachedScreenLayouts);

        // 维护布局切换的策略的下标
        fillScreenPolicyIndex(cachedScreenLayouts, generateScreens.get().second);

        // Index 0 is the layout just passed in, so a fresh cycle moves to entry 1; a cycle that
        // holds only the starting layout falls back to 0 and returns that same layout.
        int nextScreenIndex = 1;
        int screenSize = cachedScreenLayouts.size();
        if (nextScreenIndex >= screenSize) {
            nextScreenIndex = 0;
        }
        Logger.info("SingleSwitchManager ",
            String.format(Locale.ENGLISH, "getNextScreen nextScreenIndex:%d, screenSize:%d", nextScreenIndex,
                screenSize));
        if (IS_DEBUG) {
            for (ScreenLayoutInfo screenInfo : cachedScreenLayouts) {
                Logger.info("SingleSwitchManager ",
                    String.format(Locale.ENGLISH, "getNextScreen screenInfo:%s", screenInfo.dump()));
            }
        }
        return Optional.of(cachedScreenLayouts.get(nextScreenIndex));
    }

    /**
     * 填充屏幕的策略下标
     *
     * @param layouts 屏幕布局信息
     * @param policyIndex 策略下标
     */
    private void fillScreenPolicyIndex(List<ScreenLayoutInfo> layouts, List<Integer> policyIndex) {
        // Both lists are built side by side by the generator; if their sizes differ, no tags are
        // stored for this cycle at all.
        int screenSize = layouts.size();
        int indexSize = policyIndex.size();
        if (screenSize != indexSize) {
            Logger.err("SingleSwitchManager ",
                "fillScreenPolicyIndex error screenSize:" + screenSize + ", indexSize:" + indexSize);
            return;
        }
        for (int i = 0; i < screenSize; i++) {
            // Layouts are used as map keys, so a layout that is equal to one already stored
            // replaces its tag.
            mLayoutPolicyIndex.put(layouts.get(i), policyIndex.get(i));
        }
    }

    /**
     * 生成屏幕
     *
     * @param screen 当前屏幕
     * @param currentLayout 当前屏布局信息
     * @return 屏幕布局列表
     */
    private Optional<Pair<List<ScreenLayoutInfo>, List<Integer>>> generateScreens(CellLayout screen,
        ScreenLayoutInfo currentLayout) {
        // A new generator and new policy objects are made for each call, so no policy state
        // carries over between screens.
        SingleSwitchScreenGenerator singleSwitchScreenGenerator = new SingleSwitchScreenGenerator();
        TransFolderSwitchPolicy transFolderSwitchPolicy = new TransFolderSwitchPolicy();
        ColorSingleScreenSwitchPolicy colorSingleScreenSwitchPolicy = new ColorSingleScreenSwitchPolicy();
        // Only the main screen gets the half-screen policy, and it is added first; since the
        // generator keeps insertion order, its layouts come right after the starting layout.
        if (SingleSwitchUtil.isSingleSwitchMainScreen(screen)) {
            HalfScreenSwitchPolicy halfScreenSwitchPolicy = new HalfScreenSwitchPolicy();
            singleSwitchScreenGenerator.addSwitchPolicy(halfScreenSwitchPolicy, 2);
            colorSingleScreenSwitchPolicy.setIsMainScreen(true);
            transFolderSwitchPolicy.setIsMainScreen(true);
        } else {
            colorSingleScreenSwitchPolicy.setIsMainScreen(false);
            transFolderSwitchPolicy.setIsMainScreen(false);
        }
        singleSwitchScreenGenerator.addSwitchPolicy(colorSingleScreenSwitchPolicy, 1);
        singleSwitchScreenGenerator.addSwitchPolicy(transFolderSwitchPolicy, 3);
        return singleSwitchScreenGenerator.generateScreens(currentLayout);
    }

    /**
     * 获取下一个屏幕的位置
     *
     * @param screenLayouts 当前屏幕的切换列表
     * @param currentLayout 当前屏的信息
     * @return 下一个屏幕的位置
     */
    private int getNextScreenIndex(List<ScreenLayoutInfo> screenLayouts, ScreenLayoutInfo currentLayout) {
        // Example: in a cycle of three with the current layout at 2, the next index is 3, which
        // wraps to 0.
        int currentLayoutIndex = screenLayouts.indexOf(currentLayout);
        int nextScreenIndex = currentLayoutIndex + 1;
        if (nextScreenIndex >= screenLayouts.size()) {
            nextScreenIndex = 0;
        }
        return nextScreenIndex;
    }

    /**
     * 清除保存的所有屏幕的图层切换
     */
    public void clear() {
        Logger.info("SingleSwitchManager ", "clear");
        mScreenSwitchLayouts.clear();
        mLayoutPolicyIndex.clear();
    }

    /**
     * 获取所有屏的下标列表信息
     *
     * @param workspace 桌面
     * @param wisdomLayouts 屏幕位置信息
     * @return 下标信息
     */
    public List<Integer> getSwitchScreenIndex(Workspace workspace, List<ScreenLayoutInfo> wisdomLayouts) {
        // An empty list, not null, signals every invalid case, so callers can iterate the result
        // directly.
        if (workspace == null || CollectionUtil.isListEmpty(wisdomLayouts)) {
            Logger.warn("SingleSwitchManager ", "getSwitchScreenIndex invalid param");
            return Collections.emptyList();
        }
        List<CellLayout> workspaceCellLayouts = workspace.getWorkspaceCellLayouts();
        if (CollectionUtil.isListEmpty(workspaceCellLayouts)) {
            Logger.warn("SingleSwitchManager ", "getSwitchScreenIndex empty workspace");
            return Collections.emptyList();
        }

        int workspaceSize = workspaceCellLayouts.size();
        int wisdomLayoutSize = wisdomLayouts.size();
        // The given layouts are matched to screens by position, so a count mismatch aborts the
        // whole result instead of pairing the wrong layouts.
        if (workspaceSize != wisdomLayoutSize) {
            Logger.warn("SingleSwitchManager ",
                String.format(Locale.ENGLISH, "getSwitchScreenIndex size error workspaceSize:%d, wisdomLayoutSize:%d",
                    workspaceSize, wisdomLayoutSize));
            return Collections.emptyList();
        }

        List<Integer> switchScreenIndex = new CopyOnWriteArrayList<>();
        boolean isRtl = RtlUtil.isRtl(workspace.getResources());
        for (int i = 0; i < workspaceSize; i++) {
            // In right-to-left mode the screens are read from the end: with three screens, layout
            // 0 pairs with screen 2 and layout 2 with screen 0.
            CellLayout cellLayout = workspaceCellLayouts.get(isRtl ? workspaceSize - i - 1 : i);
            // A screen that was never switched has no cached cycle and reports 0, the same value
            // as a screen still showing its starting layout.
            List<ScreenLayoutInfo> switchLayouts = mScreenSwitchLayouts.getOrDefault(cellLayout, new ArrayList<>());
            if (CollectionUtil.isListEmpty(switchLayouts)) {
                switchScreenIndex.add(0);
                continue;
            }
            int indexOf = switchLayouts.indexOf(wisdomLayouts.get(i));
            if (indexOf == -1) {
                switchScreenIndex.add(0);
                continue;
            }
            switchScreenIndex.add(indexOf);
        }
        return switchScreenIndex;
    }

    /**
     * Returns the live map rather than a copy, so callers see later updates and clear.
     */
    public Map<ScreenLayoutInfo, Integer> getLayoutPolicyIndex() {
        return mLayoutPolicyIndex;
    }

    private static class SingletonHolder {
        /**
         * 实例
         */
        private static final SingleSwitchManager INSTANCE = new SingleSwitchManager();
    }
}
