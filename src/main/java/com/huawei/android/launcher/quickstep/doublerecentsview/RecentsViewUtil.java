/*
 * Static helpers that switch the recents overview between single-row and multi-row layouts. Each
 * switch sets flags on RecentsLayoutManager and then calls reloadRecents on the RecentsView, so
 * the reload reads the new flags. The single flag is raised only around a reload and cleared after
 * it, while the need-double flag stays set until the next switch. The launcher and its overview
 * panel come either from arguments or from Launcher.getLauncher(), and each entry point returns
 * quietly on a null launcher, handler or view. One more helper walks from the launcher through the
 * overview container to the assistant view and wraps the result in an Optional.
 */
package com.huawei.android.launcher.quickstep.doublerecentsview;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.OverviewContainer;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.devices.DeviceRecycleView;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.quickstep.RecentsModel;
import com.huawei.android.launcher.quickstep.WindowTransformSwipeHandler;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.quickstep.views.LauncherRecentsView;
import com.huawei.android.launcher.quickstep.views.RecentsAssistantView;
import com.huawei.android.launcher.quickstep.views.RecentsView;

import java.util.Optional;
import java.util.function.Consumer;

/**
 * 近任务相关工具类
 */
public class RecentsViewUtil {
    /**
     * 根据参数指定是否需要切换成多排场景
     *
     * @param launcher Launcher
     * @param handler WindowTransformSwipeHandler
     * @return true-单排或1+N切换到多排场景，false-不用切换
     */
    public static boolean isNeedChangeToMultiRow(Launcher launcher, WindowTransformSwipeHandler handler) {
        if (launcher == null || handler == null) {
            return false;
        }
        // Returns true only when the overview panel is a LauncherRecentsView and
        // needChangeToDouble(true) agrees; a null panel or any other panel type gives false.
        if (launcher.getRecentOverviewPanel() == null) {
            return false;
        } else if (!(launcher.getRecentOverviewPanel() instanceof LauncherRecentsView)) {
            return false;
        } else if (!RecentsLayoutManager.needChangeToDouble(true)) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * 判断是否需要设置为多排
     *
     * @return true-多排场景且最近任务可切换到多排，false-不用切换。
     */
    public static boolean isNeedChangeToMultiRow() {
        Launcher launcher = Launcher.getLauncher();

        // Unlike the two-argument overload, this reads the stored need-double flag through
        // isNeedDouble instead of asking needChangeToDouble, and it takes the launcher from
        // Launcher.getLauncher().
        return launcher != null && launcher.getRecentOverviewPanel() instanceof LauncherRecentsView
            && RecentsLayoutManager.isNeedDouble();
    }

    /**
     * 根据参数指定是否切换成多排场景
     *
     * @param launcher Launcher
     * @param handler Handler
     * @param runnable RecentsView回调
     */
    public static void changeRecentToMultiRow(
        Launcher launcher, WindowTransformSwipeHandler handler, Consumer<RecentsView> runnable) {
        if (launcher == null || handler == null) {
            return;
        }

        // The panel is cast without a type check; a null panel passes through, and the judge
        // method below ignores it.
        RecentsView recentsView = (RecentsView) launcher.getRecentOverviewPanel();
        // 先设置是否为双排场景
        setRecentsToMultiByJudge(recentsView);

        // Runs after the layout flags are set and the view reloaded, so the handler's switch to
        // double rows starts from the reloaded state.
        handler.recentView2Double(runnable);
        // 重置屏幕旋转状态
        DisplayRotationListener.setUnloadStatus(false);
    }

    /**
     * 设置最近任务场景为单排场景，切换场景相关处理也在该方法中实现
     */
    public static void setRecentsToSingleByJudge() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getRecentOverviewPanel() == null) {
            return;
        }

        setRecentsToSingleByJudge((RecentsView) launcher.getRecentOverviewPanel());
    }

    /**
     * 设置最近任务场景为单排场景，切换场景相关处理也在该方法中实现
     *
     * @param recentsView RecentsView实例
     */
    public static void setRecentsToSingleByJudge(RecentsView recentsView) {
        // Falls back to single rows only when the current scene supports double and
        // needChangeToDouble still reports true; otherwise nothing changes.
        boolean isSupportDouble = RecentsLayoutManager.isSceneSupportDouble()
            && RecentsLayoutManager.needChangeToDouble();
        if (recentsView != null && isSupportDouble) {
            setRecentsToSingle(recentsView);
        }
    }

    /**
     * 设置最近任务场景为单排场景，切换场景相关处理也在该方法中实现
     *
     * @param recentsView RecentsView实例
     */
    public static void setRecentsToSingle(RecentsView recentsView) {
        if (recentsView == null) {
            return;
        }

        // The single flag is true only while reloadRecents runs, so that reload lays out one row,
        // and it is cleared afterwards; need-double stays false.
        RecentsLayoutManager.setSingle(true);
        RecentsLayoutManager.setNeedDouble(false);
        recentsView.reloadRecents();
        RecentsLayoutManager.setSingle(false);
    }

    /**
     * 设置最近任务场景为多排场景
     *
     * @param recentsView RecentsView实例
     */
    public static void setRecentsToMultiByJudge(RecentsView recentsView) {
        // Note the negation: the switch to multi rows happens only when the current scene does not
        // yet support double and needChangeToDouble reports true.
        boolean isSupportDouble = !RecentsLayoutManager.isSceneSupportDouble()
            && RecentsLayoutManager.needChangeToDouble();
        if (recentsView != null && isSupportDouble) {
            setRecentsToMulti(recentsView);
        }
    }

    /**
     * 设置最近任务场景为多排场景
     *
     * @param recentsView RecentsView实例
     */
    public static void setRecentsToMulti(RecentsView recentsView) {
        // Also stays single while the empty-message state is shown, so an empty list is not
        // reloaded as multi-row.
        if (recentsView == null || !RecentsLayoutManager.needChangeToDouble() || recentsView.isShowEmptyMessage()) {
            return;
        }

        RecentsLayoutManager.setNeedDouble(true);
        recentsView.reloadRecents();
    }

    /**
     * 切换最近任务界面的多排单排
     *
     * @param recentsView RecentsView实例
     */
    public static void changeRecentsSingleOrMulti(RecentsView recentsView) {
        if (recentsView == null) {
            return;
        }

        // Copies the current needChangeToDouble verdict into the stored flag before reloading,
        // then refreshes the orientation handler for the new layout.
        RecentsLayoutManager.setNeedDouble(RecentsLayoutManager.needChangeToDouble());
        recentsView.reloadRecents();
        recentsView.updateOrientationHandler();
    }

    // 切换全面屏状态(包括折叠和展开)强制切换多排还是单排
    public static void setFlodableSingle(RecentsView recentsView) {
        if (recentsView == null) {
            return;
        }

        // Single is forced only on a foldable device in full display mode; in every case
        // need-double is cleared and the view reloaded.
        if (FoldDeviceManager.isFoldable() && FoldDeviceManager.isFullDisplayMode()) {
            RecentsLayoutManager.setSingle(true);
        }

        RecentsLayoutManager.setNeedDouble(false);
        recentsView.reloadRecents();
        RecentsLayoutManager.setSingle(false);
    }

    /**
     * 退出多设备场景时，类似投屏需要强制设置当前设备为本地设备
     *
     * @param recentsView RecentsView实例
     */
    public static void setToSingleAndReload(RecentsView recentsView) {
        if (recentsView == null) {
            return;
        }

        // The flags and the local display device are set before setRecentsToSingle, which reloads
        // with the single flag raised and then clears it.
        RecentsLayoutManager.setSingle(true);
        RecentsLayoutManager.setNeedDouble(false);
        RecentsLayoutManager.setDisplayDeviceLocal();
        recentsView.setDeviceInfo(RecentsModel.getLocalDeviceInfo(), true);
        setRecentsToSingle(recentsView);

        DeviceRecycleView recentDeviceList = (DeviceRecycleView) Launcher.getLauncher().getRecentDeviceListView();

        // 需要强制使用本地设备
        if (recentDeviceList == null) {
            return;
        }

        EnhancedDeviceBasicInfo deviceInfo = recentDeviceList.getSelectDevice();
        // A null selection counts as non-local: existing cards are removed first, then the local
        // device is selected and the tasks reloaded.
        if (deviceInfo == null || !deviceInfo.isLocalDevice()) {
            // 需要删除原来可能已经创建了的卡片
            recentsView.removeAllViews();
            recentDeviceList.selectLocalDevice();
            recentsView.reloadTasks("setToSingleAndReload");
        }
    }

    /**
     * Returns empty when the launcher, its overview container or the assistant view is null, and
     * otherwise wraps the assistant view.
     */
    public static Optional<RecentsAssistantView> getRecentsAssistantView() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return Optional.empty();
        }

        OverviewContainer overviewContainer = launcher.getOverviewContainer();
        if (overviewContainer == null) {
            return Optional.empty();
        }

        RecentsAssistantView recentsAssistantView = overviewContainer.getRecentsAssistantView();
        if (recentsAssistantView == null) {
            return Optional.empty();
        }

        return Optional.of(recentsAssistantView);
    }
}
