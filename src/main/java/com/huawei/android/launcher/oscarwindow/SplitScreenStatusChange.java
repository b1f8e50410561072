/*
 * Counts how often the user goes from an app back to the recents view while split screen stays
 * active, and reports that count when the split state changes to 2. A lazily created singleton
 * registers itself as an observer with HandlingExitSplitScreenStatus when constructed, and
 * unRegister detaches it. addCount is fed event category maps and increments the counter;
 * onSplitStateChange reads, reports and resets it.
 */
package com.huawei.android.launcher.oscarwindow;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.quickstep.views.TaskView;
import com.huawei.android.launcher.splitscreen.SplitScreenMgr;
import com.huawei.android.launcher.splitscreen.SplitScreenStateChangeObserver;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 分屏状态监听处理单例类
 *
 */
public class SplitScreenStatusChange implements SplitScreenStateChangeObserver {
    private static SplitScreenStatusChange sInstance = null;
    /**
     * Incremented by addCount and cleared by onSplitStateChange after each report.
     */
    private AtomicInteger mExitsMultitaskingInterfaceTimes = new AtomicInteger(0);

    private SplitScreenStatusChange() {
        HandlingExitSplitScreenStatus.getInstance().registerObserver(this);
    }

    public static synchronized SplitScreenStatusChange getInstance() {
        if (sInstance == null) {
            sInstance = new SplitScreenStatusChange();
        }
        return sInstance;
    }

    @Override
    public void onSplitStateChange(int state) {
        Launcher mLauncher;
        if (state == 2) {
            mLauncher = Launcher.getLauncher();
            int count = this.mExitsMultitaskingInterfaceTimes.get();
            // Without a launcher the report is skipped and the count is kept, so it carries over
            // to the next state-2 change.
            if (mLauncher != null) {
                OscarWindowReporter.reportSplitScreenNotExitCounting(mLauncher, count);
                this.mExitsMultitaskingInterfaceTimes.set(0);
            }
        }
    }

    public void addCount(Map<String, String> categories) {
        if (categories == null || categories.isEmpty()) {
            return;
        }
        boolean isAppToOverview;
        boolean isInSplitState;
        // Only the category "exit_recent" counts as going from an app to recents; a missing or
        // different category does not.
        if (categories.get("category") == null || !"exit_recent".equals(categories.get("category"))) {
            isAppToOverview = false;
        } else {
            isAppToOverview = true;
        }
        if (SplitScreenMgr.getInstance().isInSplitScreenState()) {
            isInSplitState = true;
        } else {
            isInSplitState = false;
        }
        // Example: category exit_recent, split screen active and no pending task click increments
        // the counter. If a task card was just clicked, the event is not counted.
        if (!TaskView.getClickTask() && isAppToOverview && isInSplitState) {
            this.mExitsMultitaskingInterfaceTimes.incrementAndGet();
        }

        // The click flag is consumed here, so it suppresses only this one event.
        if (TaskView.getClickTask()) {
            TaskView.setClickTask(false);
        }
    }

    public void unRegister() {
        HandlingExitSplitScreenStatus.getInstance().unRegisterObserver(this);
    }
}
