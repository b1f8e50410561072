/*
 * Process-wide singleton that holds launcher diagnostic state: a registered Launcher whose main
 * views can be dumped to the log, a map of view states checked pairwise for conflicts, and cached
 * memory sizes and an overview screen index. register must come before printRealtimeViewState, or
 * that method logs nothing. unRegister drops the launcher and empties the state map, and
 * clearScreenAndMemInfo resets the numeric values to zero.
 */
package com.huawei.android.launcher;

import android.util.ArrayMap;
import android.view.View;

import com.huawei.android.launcher.utils.LogCollectHelper;
import com.huawei.android.launcher.utils.Logger;

public class LauncherStateInfo {
    /**
     * Created lazily by getInstance and never replaced once set.
     */
    private static LauncherStateInfo sInstance;
    /**
     * detectViewStateConflict walks this map by index, not by key.
     */
    private final ArrayMap<String, ViewState> mViewStateMap = new ArrayMap<>(8);
    private long mFreeMemSize;
    private long mTotalMemSize;
    private int mOverviewCurrentScreen;
    private Launcher mLauncher;

    private LauncherStateInfo() {
    }

    /**
     * getInstance for launcher UI detect.
     *
     * @return LauncherStateInfo
     */
    public static synchronized LauncherStateInfo getInstance() {
        // getInstance is synchronized, so concurrent first calls still create a single instance.
        if (sInstance == null) {
            sInstance = new LauncherStateInfo();
        }
        return sInstance;
    }

    /**
     * get launcher current view state.
     */
    public void printRealtimeViewState() {
        // Does nothing until register has supplied a launcher.
        if (mLauncher == null) {
            return;
        }

        // Four views are logged through toString in a fixed order: workspace, overview panel, drag
        // layer, hotseat. Any view that is null is skipped.
        View workspace = mLauncher.getWorkspace();
        if (workspace != null) {
            LogCollectHelper.getInstance().writeTypeLogAndPrintLog("INFO", "LauncherStateInfo", workspace.toString());
        }

        View overview = mLauncher.getRecentOverviewPanel();
        if (overview != null) {
            LogCollectHelper.getInstance().writeTypeLogAndPrintLog("INFO", "LauncherStateInfo", overview.toString());
        }

        View dragLayer = mLauncher.getDragLayer();
        if (dragLayer != null) {
            LogCollectHelper.getInstance().writeTypeLogAndPrintLog("INFO", "LauncherStateInfo", dragLayer.toString());
        }

        View hotSeat = mLauncher.getHotseat();
        if (hotSeat != null) {
            LogCollectHelper.getInstance().writeTypeLogAndPrintLog("INFO", "LauncherStateInfo", hotSeat.toString());
        }
    }

    /**
     * detect whether two view state have conflict or not.
     */
    public void detectViewStateConflict() {
        // Runs only when HW info logging is on, so the pairwise scan costs nothing otherwise.
        if (!Logger.isHwInfoEnable()) {
            return;
        }
        // Each unordered pair is compared once: i runs down from the last index and j over all
        // lower indices. With three states the pairs are (2,1), (2,0) and (1,0).
        for (int i = mViewStateMap.size() - 1; i >= 0; i--) {
            ViewState current = mViewStateMap.valueAt(i);
            for (int j = i - 1; j >= 0; j--) {
                ViewState other = mViewStateMap.valueAt(j);
                if (current.isMutuallyExclusive(other)) {
                    Logger.warn("LauncherStateInfo", "detectConflict, two view maybe state mutually exclusive. "
                            + "current index i = " + i + ", j = " + j);
                }
            }
        }
    }

    void unRegister() {
        // Dropping the reference stops the singleton from keeping the launcher alive, and
        // printRealtimeViewState becomes a no-op again.
        mLauncher = null;
        mViewStateMap.clear();
    }

    void clearScreenAndMemInfo() {
        mOverviewCurrentScreen = 0;
        mFreeMemSize = 0L;
        mTotalMemSize = 0L;
    }

    long getFreeMemSize() {
        return mFreeMemSize;
    }

    int getOverviewCurrentScreen() {
        return mOverviewCurrentScreen;
    }

    long getTotalMemSize() {
        return mTotalMemSize;
    }

    void register(Launcher launcher) {
        mLauncher = launcher;
    }

    void setMemSize(long freeMemSize, long totalMemSize) {
        mFreeMemSize = freeMemSize;
        mTotalMemSize = totalMemSize;
    }

    void setOverviewCurrentScreen(int screen) {
        mOverviewCurrentScreen = screen;
    }

    private static class ViewState {
        protected float mAlpha;
        protected int mVisibility;
        protected float mTranslationX;
        protected float mTranslationY;
        /**
         * Scales start at 1.0, the identity; the other properties start at the Java default of
         * zero.
         */
        protected float mScaleX = 1.0F;
        protected float mScaleY = 1.0F;

        /**
         * view state is view animation's state
         *
         * @param other other view state
         * @return true if two view state is conflict,  mutual exclusion
         */
        protected boolean isMutuallyExclusive(ViewState other) {
            // As written this always returns false, so for instances of this class
            // detectViewStateConflict logs no warning.
            return false;
        }

        @Override
        public String toString() {
            // Starts with Object's default toString (class name and hash), then lists the six
            // properties separated by commas.
            return new StringBuilder(128).append(super.toString())
                    .append(' ')
                    .append("alpha = ").append(mAlpha).append(',')
                    .append("visibility = ").append(mVisibility).append(',')
                    .append("translationX = ").append(mTranslationX).append(',')
                    .append("translationY = ").append(mTranslationY).append(',')
                    .append("scaleX = ").append(mScaleX).append(',')
                    .append("scaleY = ").append(mScaleY).toString();
        }
    }

}
