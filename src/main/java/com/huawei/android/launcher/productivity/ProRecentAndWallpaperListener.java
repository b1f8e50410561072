/*
 * Keeps the recent-apps area of the productivity dock in step with the system's recent tasks.
 * While the hotseat is attached, this object is registered with ExitAppAnimationManager, and
 * refreshRecent asks RecentsModel for tasks. Those tasks are copied and grouped, with paired
 * split-screen tasks sharing one group, and then compared with the cached mRecentTaskMap to find
 * groups that are new or active again. Each such group is resolved to a ShortcutInfo, and a copied
 * icon is added to mRecentLayout or moved to its end. The portrait and landscape show counts in
 * Settings are then recomputed. loadRecentTaskToShow must run once first: it restores the saved
 * icon list and seeds the task map, and refreshRecent does nothing until it has run. Every rewrite
 * of mRecentTaskMap holds mRecentTaskMapLocker.
 */
package com.huawei.android.launcher.productivity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapperEx;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.cockpitcontrol.CockpitControlManager;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutInfo;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.dynamicicon.DynamicIconManager;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.productivity.data.ProductivityDockData;
import com.huawei.android.launcher.productivity.data.ProductivityDockRecentData;
import com.huawei.android.launcher.productivity.utilities.ProductivityDockInfoUtilities;
import com.huawei.android.launcher.productivity.utilities.ProductivityDockSaveUtilities;
import com.huawei.android.launcher.productivity.utilities.ProductivityDockUtilities;
import com.huawei.android.launcher.quickstep.RecentsModel;
import com.huawei.android.launcher.quickstep.util.MultiWindow;
import com.huawei.android.launcher.quickstep.util.TaskUtils;
import com.huawei.android.launcher.unlock.TranslateLauncherDatabases;
import com.huawei.android.launcher.utils.CellLayoutUtils;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.interact.VibratorUtil;
import com.huawei.hsl.HslAppManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * 处理productivity适配的dock栏最近应用部分
 */
public class ProRecentAndWallpaperListener implements ProductivityDockUtilities.OnRefreshDockRecentCallback {
    /**
     * Ends with a space because it is also joined directly in front of message text, as in the
     * constructor's log call.
     */
    private static final String TAG = "ProRecentAndWallpaperListener ";
    /**
     * In getNewTaskLocation, a cached task whose lastActiveTime has moved by less than this amount
     * counts as unchanged. The value is in the same units as Task.key.lastActiveTime.
     */
    private static final long SAME_TASK_INTERVAL = 1500;

    /**
     * Monitor held by setRecentTaskMap, applyLoadPlan and applyLoadPlanWhenStop, the only methods
     * that clear and refill mRecentTaskMap.
     */
    private final Object mRecentTaskMapLocker = new Object();

    private Launcher mLauncher = null;

    private Hotseat mHotseat = null;

    private CellLayout mRecentLayout = null;

    /**
     * True between registerListener and unregisterListener. While it is false, refreshRecent
     * recalculates the dock area but skips fetching tasks.
     */
    private boolean mIsShowing = false;

    /**
     * Set only through setCockpitHasShown. reCalDockAreaNum returns at once until this is true.
     */
    private boolean mIsCockpitHasShown = false;

    private RecentsModel mRecentsModel = null;

    /**
     * Snapshot of the last task list keyed by task id. getNewTaskLocation compares fresh tasks
     * with it to decide which groups get icons.
     */
    private Map<Integer, Task> mRecentTaskMap = null;

    /**
     * Assigned in addNewRecentIcon before the long-click listener is attached to a view, so the
     * listener always has a vibrator once it can fire.
     */
    private Vibrator mVibrator = null;

    /**
     * Cleared by the first loadRecentTaskToShow. While true, refreshRecent and updateOrientation
     * do nothing, isRecentLoadOk reports false, and addNewRecentIcon does not re-attach the
     * layout.
     */
    private boolean mIsFirstLoad = true;

    /**
     * The first updateTaskMap call only seeds mRecentTaskMap as a baseline, so the tasks already
     * present at startup add no icons.
     */
    private boolean mIsFirstGetTask = true;

    /**
     * Set once a long press has opened the popup, so the touch listener swallows the MOVE events
     * that follow. DOWN, UP and CANCEL reset it.
     */
    private boolean mIsLongClick = false;

    private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (view == null) {
                Logger.warn(TAG, "onLongClick input param is null.");
                return false;
            }
            mLauncher.setLongClickedView(view);
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
            // With the home screen locked, the lock toast is shown and the vibration is skipped,
            // but the popup below still opens.
            boolean isLock = Settings.isHomeLock();
            if (isLock) {
                LauncherApplication.showToast(R.string.icon_lock_toast, Toast.LENGTH_SHORT);
            }
            if (!isLock) {
                // The extended long-press call vibrates by itself when it returns true, so the 35
                // ms fallback runs only when it returns false.
                if (VibratorUtil.doVibrateExLongPress()) {
                    // 此额外长按接口会震动，此处不用再震动
                } else {
                    mVibrator.vibrate(35L);
                }
            }
            mLauncher.setupHatViews(false);
            // The flag is true only for the duration of showForIcon, so only this one popup is
            // shown as coming from a recent item.
            PopupContainerWithArrow.setPadRecentItemLongClicked(true);
            PopupContainerWithArrow.showForIcon((BubbleTextView)view);
            PopupContainerWithArrow.setPadRecentItemLongClicked(false);
            mIsLongClick = true;
            return true;
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener mTouchListener = (View v, MotionEvent event) -> {
        if (mLauncher == null) {
            return false;
        }
        int action = event.getAction();
        // Each new gesture, and the end of each gesture, clears the long-click state, and these
        // events always reach the launcher's touch handling.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mIsLongClick = false;
            return mLauncher.onTouch(v, event);
        }
        if (action == MotionEvent.ACTION_MOVE) {
            // After a long press has opened the popup, moves are consumed here and never forwarded
            // to the launcher.
            return mIsLongClick ? true : mLauncher.onTouch(v, event);
        }
        return mLauncher.onTouch(v, event);
    };

    /**
     * Passed as the callback of removeViewWithAnimation in removeRecentApp. It clears the
     * animation state set there, resizes the grid and dock cells to the number of remaining
     * children, lowers the stored show counts by one and refreshes the layout width. Example: with
     * 4 children left, the grid becomes 4 by 1, and a stored landscape count of 3 becomes 2.
     */
    private Runnable mRemoveRunnable = () -> {
        LauncherGenericMotionListener.getInstance().setRemoveViewAnimationState(false);
        mRecentLayout.setGridSize(mRecentLayout.getShortcutsAndWidgets().getChildCount(), 1, false);
        mRecentLayout.makeDockCellsForView(mRecentLayout.getShortcutsAndWidgets().getChildCount(), true,
                mLauncher.isLand());
        if (RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE) {
            // On two-panel devices the portrait count is always lowered, with the flag true.
            // Otherwise it is lowered only in portrait, with the flag false. The landscape count
            // below is always lowered.
            Settings.setPortShowCountOfRecents(Settings.getRealPortShowCountOfRecents() - 1, true);
        } else if (!Utilities.isLandscape(mLauncher)) {
            Settings.setPortShowCountOfRecents(Settings.getRealPortShowCountOfRecents() - 1,
                    false);
        }
        int landShowCount = Settings.getRealLandShowCountOfRecents() - 1;
        Settings.setLandShowCountOfRecents(landShowCount, true);
        if (RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE) {
            // 双屏折叠下同步调整dock栏宽度
            int dockNum = ProductivityDockData.getPinedNum(mHotseat);
            ProductivityDockData.resizeDockWidthCap(mLauncher, dockNum, landShowCount);
        }
        ProductivityDockUtilities.updateRecentLayoutWidth(mHotseat, mRecentLayout);
    };

    /**
     * 构造函数
     *
     * @param launcher
     *            launcher
     * @param hotseat
     *            hotseat
     * @param recentLayout
     *            recentLayout
     */
    public ProRecentAndWallpaperListener(Launcher launcher, Hotseat hotseat,
            CellLayout recentLayout) {
        // Recents count as not loaded until loadRecentTaskToShow sets the flag again.
        ProductivityDockRecentData.setRecentHasBeenLoad(false);
        Logger.info(TAG, TAG + "init begin load:" + ProductivityDockRecentData.getCanSeeRecentList());
        mLauncher = launcher;
        mHotseat = hotseat;
        mRecentLayout = recentLayout;
        mRecentTaskMap = new HashMap<>(8);
        mRecentsModel = RecentsModel.INSTANCE.get(mLauncher);
        // Registration follows the hotseat's attach state. On the first detach this listener also
        // removes itself, so this instance does not register again if the hotseat is attached
        // later.
        hotseat.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                ProRecentAndWallpaperListener.this.registerListener();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                ProRecentAndWallpaperListener.this.unregisterListener();
                hotseat.removeOnAttachStateChangeListener(this);
            }
        });
        // No attach callback fires for an attachment that happened before the listener was added,
        // so registration is done directly in that case.
        if (hotseat.isAttachedToWindow()) {
            registerListener();
        }
    }

    /**
     * Used only for the first task fetch. It replaces the whole map with the tasks whose key is
     * valid, keyed by id, and adds no icons.
     */
    private void setRecentTaskMap(List<Task> tasks) {
        synchronized (mRecentTaskMapLocker) {
            mRecentTaskMap.clear();
            for (Task task : tasks) {
                if (!TaskUtils.isValidTaskKey(task)) {
                    continue;
                }
                mRecentTaskMap.put(task.key.id, task);
            }
        }
    }

    /**
     * Collects the ids of running tasks. If any running task has the checked package as its top
     * activity, it returns an empty list, and ids gathered before that task are discarded. An
     * empty result makes applyLoadPlanWhenStop fall back to applyLoadPlan.
     */
    private List<Integer> getRunningTaskId() {
        List<ActivityManagerWrapperEx.RunningTaskInfo> runningTasks = MultiWindow.getRunningTasks();
        List<Integer> runningTaskIds = new ArrayList<>(runningTasks.size());
        for (ActivityManagerWrapperEx.RunningTaskInfo task : runningTasks) {
            if (task == null) {
                continue;
            }
            ComponentName componentName = task.topActivity;
            if (componentName != null && "com.huawei.parentcontrol".equals(componentName.getPackageName())) {
                // 家长模式下，没有运行中任务，清空数据
                runningTaskIds.clear();
                return runningTaskIds;
            }
            runningTaskIds.add(task.id);
        }
        return runningTaskIds;
    }

    /**
     * Null entries are dropped and every other task goes through copyTask. The later steps then
     * change lastActiveTime and store Task objects made here rather than the ones RecentsModel
     * handed over.
     */
    private List<Task> copyListToDeal(List<Task> tasks) {
        List<Task> list = new ArrayList<>(8);
        for (Task task : tasks) {
            if (task == null) {
                continue;
            }
            list.add(copyTask(task));
        }
        return list;
    }

    /**
     * After the copy constructor, the display fields are assigned one by one. Icon and thumbnail
     * are assigned by reference, so they are shared with the source task.
     */
    private Task copyTask(Task mTask) {
        Task task = new Task(mTask);
        task.icon = mTask.icon;
        task.thumbnail = mTask.thumbnail;
        task.title = mTask.title;
        task.titleDescription = mTask.titleDescription;
        task.isSystemApp = mTask.isSystemApp;
        return task;
    }

    /**
     * Path used when the launcher has stopped. A null or empty list, or a missing workspace,
     * changes nothing. With no running tasks it defers to applyLoadPlan. Otherwise it adds icons
     * for the trailing groups whose tasks are all running, then rebuilds the map from the copies.
     */
    private void applyLoadPlanWhenStop(List<Task> tasks) {
        synchronized (mRecentTaskMapLocker) {
            if (tasks == null || mLauncher.getWorkspace() == null) {
                return;
            }
            if (tasks.isEmpty()) {
                return;
            }
            List<Integer> runningTaskIds = getRunningTaskId();
            // applyLoadPlan takes the same monitor again. Java monitors are reentrant, so this
            // nested call does not block.
            if (runningTaskIds != null && runningTaskIds.isEmpty()) {
                applyLoadPlan(tasks);
                return;
            }
            List<Task> recentTasks = copyListToDeal(tasks);
            List<List<Task>> taskGroups = convertRecentTaskToGroups(recentTasks);
            judgeToAddIcons(taskGroups, runningTaskIds);

            taskGroups.clear();
            runningTaskIds.clear();

            mRecentTaskMap.clear();
            for (int i = 0; i < recentTasks.size(); i++) {
                Task task = recentTasks.get(i);
                if (TaskUtils.isValidTaskKey(task)) {
                    mRecentTaskMap.put(task.key.id, task);
                }
            }
            recentTasks.clear();
        }
    }

    /**
     * Walks the groups from last to first. It returns as soon as a group holds a valid task that
     * is not running. A group containing any invalid key is skipped without stopping the walk, and
     * every other group is passed to judgeToAddIcon.
     */
    private void judgeToAddIcons(List<List<Task>> taskGroups, List<Integer> runningTaskIds) {
        for (int i = taskGroups.size() - 1; i >= 0; i--) {
            boolean allTaskValid = true;
            List<Task> groupTask = taskGroups.get(i);
            for (Task task : groupTask) {
                if (!TaskUtils.isValidTaskKey(task)) {
                    allTaskValid = false;
                    continue;
                }
                if (!runningTaskIds.contains(task.key.id)) {
                    return;
                }
            }
            if (allTaskValid) {
                judgeToAddIcon(taskGroups.get(i));
            }
        }
    }

    /**
     * Works on a fresh list, because the multi-window sort reverses its input and removes entries
     * from it.
     */
    private List<List<Task>> convertRecentTaskToGroups(List<Task> taskList) {
        List<List<Task>> taskGroups = new ArrayList<>();
        if (CollectionUtil.isListEmpty(taskList)) {
            return taskGroups;
        }
        List<Task> recentTaskList = new ArrayList<>(taskList.size());
        recentTaskList.addAll(taskList);
        if (MultiWindow.isSupport()) {
            sortTaskForHwMultiWindow(recentTaskList, taskGroups);
        } else {
            sortTaskForNormal(recentTaskList, taskGroups);
        }
        return taskGroups;
    }

    /**
     * Example: tasks [A, B, C] with A and C combined. The list is reversed to [C, B, A]. C takes
     * A, and A is removed, giving groups [[C, A], [B]]. Reversing the groups gives [[B], [C, A]],
     * and the pair is then swapped if the window modes call for it.
     */
    private void sortTaskForHwMultiWindow(List<Task> taskList, List<List<Task>> groups) {
        // 将互相组合的分屏任务归为一组，组内主窗口(101)排在副窗口(100)之前
        Collections.reverse(taskList);
        for (int i = 0; i < taskList.size(); i++) {
            Task task = taskList.get(i);
            List<Task> groupList = new ArrayList<>();
            groupList.add(task);
            dealTaskGroupForMultiWindow(groupList, taskList, task, i);
            groups.add(groupList);
        }
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).size() >= 2
                    && isNeedChangeTaskPosition(groups.get(i).get(0), groups.get(i).get(1))) {
                Collections.swap(groups.get(i), 0, 1);
            }
        }
        Collections.reverse(groups);
    }

    /**
     * Without multi-window support, each task becomes a one-element group and the input order is
     * kept.
     */
    private void sortTaskForNormal(List<Task> taskList, List<List<Task>> groups) {
        for (Task task : taskList) {
            groups.add(new ArrayList<>(Arrays.asList(task)));
        }
    }

    /**
     * Swaps only when both keys are valid and the first task has mode 101 while the second has
     * mode 100. Any other pairing keeps its order.
     */
    private boolean isNeedChangeTaskPosition(Task previousTask, Task nextTask) {
        return TaskUtils.isValidTaskKey(previousTask) && TaskUtils.isValidTaskKey(nextTask)
                && previousTask.key.windowingMode == 101 && nextTask.key.windowingMode == 100;
    }

    /**
     * Scans only the tasks after currentIndex. It adds the first combined partner to the group and
     * removes it from taskList, so a group holds at most two tasks and the partner never forms a
     * group of its own.
     */
    private void dealTaskGroupForMultiWindow(List<Task> groupList, List<Task> taskList, Task currentTask,
            int currentIndex) {
        if (!(groupList == null || taskList == null) && currentIndex >= 0) {
            for (int taskGroupIndex = currentIndex + 1; taskGroupIndex < taskList.size(); taskGroupIndex++) {
                Task nextTask = taskList.get(taskGroupIndex);
                // check whether is combined (if is combined, set same lastActiveTime)
                if (isCombinedTask(currentTask, nextTask)) {
                    // 找到了在同一组的task，加入当前组并从列表中移除
                    groupList.add(nextTask);
                    // The removed index is always greater than the caller's loop index, so the
                    // caller's iteration over taskList stays valid.
                    taskList.remove(taskGroupIndex);
                    return;
                }
            }
        }
    }

    /**
     * Two tasks count as combined when nextTask's id appears in currentTask's combinedTaskIds, and
     * both tasks must have a non-null array. On a match, both copies are given the later
     * lastActiveTime. Example: 1000 and 1800 both become 1800, so getNewTaskLocation judges the
     * pair by one time.
     */
    private boolean isCombinedTask(Task currentTask, Task nextTask) {
        if (!TaskUtils.isValidTaskKey(currentTask) || currentTask.key.combinedTaskIds == null) {
            return false;
        }
        if (!TaskUtils.isValidTaskKey(nextTask) || nextTask.key.combinedTaskIds == null) {
            return false;
        }
        for (int i = 0; i < currentTask.key.combinedTaskIds.length; i++) {
            if (currentTask.key.combinedTaskIds[i] == nextTask.key.id) {
                // reset time
                long maxLastActiveTime = currentTask.key.lastActiveTime > nextTask.key.lastActiveTime
                    ? currentTask.key.lastActiveTime
                    : nextTask.key.lastActiveTime;
                nextTask.key.lastActiveTime = maxLastActiveTime;
                currentTask.key.lastActiveTime = maxLastActiveTime;
                return true;
            }
        }
        return false;
    }

    /**
     * A null list is ignored, and an empty list clears the map. Otherwise it finds the first new
     * group. If there is none, or no workspace, it returns and leaves the old map as the baseline.
     * If there is one, it replaces the map and adds icons for that group and every later group.
     */
    private void applyLoadPlan(List<Task> tasks) {
        synchronized (mRecentTaskMapLocker) {
            if (tasks == null) {
                return;
            }
            if (tasks.isEmpty()) {
                mRecentTaskMap.clear();
                return;
            }
            List<Task> targetList = copyListToDeal(tasks);
            List<List<Task>> taskGroups = convertRecentTaskToGroups(targetList);
            // A result equal to the group count means that no group is new.
            int defaultIndex = taskGroups.size();
            int newTaskIndex = getNewTaskLocation(taskGroups, defaultIndex);
            if (newTaskIndex == defaultIndex || mLauncher.getWorkspace() == null) {
                Logger.info(TAG, "tasks is same as old or Workspace is null, no need to update");
                return;
            }
            mRecentTaskMap.clear();
            for (int i = 0; i < targetList.size(); i++) {
                Task task = targetList.get(i);
                if (task != null && task.key != null) {
                    mRecentTaskMap.put(task.key.id, task);
                }
            }
            targetList.clear();

            for (int i = 0; i < taskGroups.size(); i++) {
                // Groups are handled in ascending order from the first new one, so the last group
                // is added last.
                if (i >= newTaskIndex) {
                    judgeToAddIcon(taskGroups.get(i));
                }
            }
            taskGroups.clear();
        }
    }

    private int getNewTaskLocation(List<List<Task>> groups, int defaultIndex) {
        int location = defaultIndex;
        for (int i = groups.size() - 1; i >= 0; i--) {
            List<Task> group = groups.get(i);
            for (int j = group.size() - 1; j >= 0; j--) {
                Task task = group.get(j);
                if (task == null || task.key == null) {
                    continue;
                }
                int key = task.key.id;
                Task oldTask = mRecentTaskMap.get(key);
                // task already in old recent task map and not active again since then
                if (oldTask != null && task.key.lastActiveTime - oldTask.key.lastActiveTime < SAME_TASK_INTERVAL) {
                    return location;
                }
                location = i;
            }
        }
        return location;
    }

    /**
     * A two-task group is matched against every combination shortcut, in either package order, and
     * the last match wins. A group of any other size is resolved from its first task only. A
     * matched combination's intent is normalised and written to the database only when its action
     * changes.
     */
    private void judgeToAddIcon(List<Task> taskGroup) {
        Logger.info(TAG, "judgeToAddIcon groupTasks:" + taskGroup.toString());

        Optional<ShortcutInfo> findShortcutInfo = null;
        if (taskGroup.size() == 2) {
            List<CombinationShortcutInfo> allCombinationShortcuts = LauncherModel.getCombinationShortcuts();
            for (CombinationShortcutInfo info : allCombinationShortcuts) {
                Task firstTask = taskGroup.get(0);
                Task secondTask = taskGroup.get(1);
                String firstPkg = firstTask.getTopComponent().getPackageName();
                String secondPkg = secondTask.getTopComponent().getPackageName();
                if ((firstPkg.equals(info.getPrimPackage()) && secondPkg.equals(info.getSecPackage()))
                        || (secondPkg.equals(info.getPrimPackage()) && firstPkg.equals(info.getSecPackage()))) {
                    // 同步当前intent
                    info.mIntent.removeFlags(info.mIntent.getFlags());
                    String sharedPK = info.getPrimPackage() + "-" + info.getSecPackage();
                    String intentShoutcutKey = info.mIntent.getAction();
                    if (!sharedPK.equals(intentShoutcutKey)) {
                        info.mIntent.setAction(sharedPK);
                        ModelWriter.updateItemInDatabase(Launcher.getLauncher(), info);
                    }
                    findShortcutInfo = Optional.of(info);
                }
            }
        } else {
            findShortcutInfo = ProductivityDockInfoUtilities.getRealInfo(taskGroup.get(0));
        }
        // Null is left only for a two-task group that matched no combination shortcut.
        if (findShortcutInfo == null) {
            return;
        }
        if (findShortcutInfo.isPresent()) {
            addRecentAppIcon(findShortcutInfo.get());
        }
    }

    /**
     * Synchronized on this object, like removeRecentApp. An app whose recents key is already
     * pinned in the hotseat or shown in the mobile layout is skipped. Otherwise it finds the first
     * icon child for eviction and any existing recent view of the same app, then hands both to
     * addOrMoveRecentAppIcon.
     */
    private synchronized void addRecentAppIcon(ShortcutInfo findShortcutInfo) {
        Logger.info(TAG, "addRecentAppIcon findShortcutInfo:" + findShortcutInfo);
        if (findShortcutInfo == null) {
            return;
        }
        Optional<String> packageAndUser = ProductivityDockInfoUtilities.getRecentsKeyOfShortcut(findShortcutInfo);
        if (!packageAndUser.isPresent()) {
            return;
        }
        // 已在固定栏或移动布局中的应用不再添加到最近栏
        Set<String> pinedPackageUserSets = ProductivityDockInfoUtilities.getHotseatPinedInfoSets(mHotseat);
        if (pinedPackageUserSets.contains(packageAndUser.get())) {
            return;
        }
        Set<String> mobilePackageUserSets = ProductivityDockInfoUtilities.getMobileLayoutInfoSets(mHotseat);
        if (mobilePackageUserSets.contains(packageAndUser.get())) {
            return;
        }
        // For shortcuts whose component package is the one checked here, the title is passed to
        // HslAppManager. An empty string is passed when the title is null.
        if (findShortcutInfo.mIntent != null && findShortcutInfo.mIntent.getComponent() != null
                && "com.huawei.hsl".equals(findShortcutInfo.mIntent.getComponent().getPackageName())) {
            String linuxTitle = "";
            if (findShortcutInfo.getTitle() != null) {
                linuxTitle = findShortcutInfo.getTitle().toString();
            }
            HslAppManager.setExitLinuxAppLabel(linuxTitle);
        }
        ShortcutAndWidgetContainer viewGroup = mRecentLayout.getShortcutsAndWidgets();
        int childCount = viewGroup.getChildCount();
        BubbleTextView firstView = null;
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i, 0);
            if (child instanceof BubbleTextView) {
                firstView = (BubbleTextView)child;
                break;
            }
        }
        // getRecentInfoByTruly returns the copy recorded against the original info by
        // addRecentInfo, so findIconView can find the view built from that copy.
        ShortcutInfo recentInfoByTruly = ProductivityDockRecentData.getRecentInfoByTruly(findShortcutInfo).orElse(null);
        View checkView = null;
        if (recentInfoByTruly != null) {
            checkView = findIconView(recentInfoByTruly).orElse(null);
        }
        if (checkView == null) {
            Logger.info(TAG, "no same app in recent layout");
        }
        addOrMoveRecentAppIcon(childCount, firstView, checkView, findShortcutInfo);
    }

    /**
     * Compares tags by identity. It finds only the view whose tag is that exact ShortcutInfo
     * instance, not just an equal one.
     */
    private Optional<View> findIconView(ShortcutInfo find) {
        if (find == null) {
            return Optional.empty();
        }
        ViewGroup viewGroup = mRecentLayout.getShortcutsAndWidgets();
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            Object tag = view.getTag();
            if (find == tag) {
                return Optional.of(view);
            }
        }
        return Optional.empty();
    }

    /**
     * Builds the separate ShortcutInfo used by the recent view. It gets fixed id and container
     * values, cell (childCount, 0), and the source's unread badge, restriction flag and bitmaps.
     * The item type changes only for launcher type 4. The icon is kept as-is for a null package or
     * the two listed packages. Otherwise it is taken again from IconCache and scaled.
     */
    private ShortcutInfo copyAppInfo(ShortcutInfo info, int childCount) {
        ShortcutInfo appInfo;
        if (info instanceof CombinationShortcutInfo) {
            appInfo = new CombinationShortcutInfo(info.getIntent());
        } else {
            appInfo = new ShortcutInfo(info);
        }
        appInfo.setId(-2L);
        appInfo.componentName = info.componentName;
        appInfo.setCellX(childCount).setCellY(0).setContainer(-101L);
        appInfo.setUnreadCount(info.getUnreadCount());
        appInfo.setUnReadNumBitmap(info.getUnReadNumBitmap());
        appInfo.setIsRestrictedApp(info.isRestrictedApp());
        appInfo.mBitmaps.addAll(info.mBitmaps);
        if (LauncherApplication.getLauncherPolicy().getLauncherType() == 4) {
            appInfo.setItemType(1);
            if (Utilities.isPad() && info instanceof CombinationShortcutInfo) {
                appInfo.setItemType(14);
            }
        }
        // 快应用和hsl应用沿用原图标，其余应用从IconCache重新获取并缩放到正常大小
        String packageName = null;
        if (appInfo.componentName != null) {
            packageName = appInfo.componentName.getPackageName();
        } else if (appInfo.mIntent != null && appInfo.mIntent.getComponent() != null) {
            packageName = appInfo.mIntent.getComponent().getPackageName();
        }
        if (packageName == null || "com.huawei.fastapp".equals(packageName)
                || "com.huawei.hsl".equals(packageName)) {
            appInfo.setIcon(info.getIcon());
        } else {
            Bitmap middleDealIcon = appInfo.getIcon();
            appInfo.setIcon(null);
            Bitmap resultIcon = appInfo.getIcon(IconCache.getInstace());
            // The icon held before it was cleared is used as the fallback when the cache lookup
            // gives null.
            if (resultIcon == null) {
                resultIcon = middleDealIcon;
            }
            Bitmap tmpIcon = getNormalSizeIcon(resultIcon);
            appInfo.setIcon(tmpIcon);
        }
        return appInfo;
    }

    /**
     * 等比例缩放到正常大小图标
     */
    private Bitmap getNormalSizeIcon(Bitmap icon) {
        // Only the width is checked, and the result is square. Example: a 192-pixel-wide icon with
        // a target size of 144 becomes 144 by 144. A null icon is returned as it is.
        int defaultIconSize = (int)CellNumCalculator.getInstance(Launcher.getLauncher()).getIconSize(true);
        if (icon != null && icon.getWidth() != defaultIconSize) {
            return Bitmap.createScaledBitmap(icon, defaultIconSize, defaultIconSize, true);
        }
        return icon;
    }

    /**
     * Has three cases. An existing view already at the last index leaves everything unchanged. An
     * existing view elsewhere is removed and added again at the end. A new app either evicts the
     * first recent view when the dock is at its maximum, or grows the grid by one. Example: 3
     * icons with room to spare give a grid of 4, and the new icon goes to cell x = 3.
     */
    private void addOrMoveRecentAppIcon(int dockAppSize, BubbleTextView firstRecentView, View sameRecentView,
            ShortcutInfo info) {
        int indexInRecentLayout = -1;
        boolean isRemoveRecent = false;
        // Read before any removal. The new icon's cell index derives from it, so a removed view's
        // slot is reused at the end.
        int recentLayoutIconNum = mRecentLayout.getShortcutsAndWidgets().getChildCount();
        if (sameRecentView != null) {
            indexInRecentLayout = mRecentLayout.getShortcutsAndWidgets().indexOfChild(sameRecentView);
            if (indexInRecentLayout == recentLayoutIconNum - 1) {
                Logger.info(TAG, "same with last recent app no need to remove");
                return;
            }
            isRemoveRecent = true;
            mHotseat.getHotseatImpl().removeRecentView(sameRecentView, true, false, false);
        } else {
            if (dockAppSize >= ProductivityDockData.getDockRecentMaxNum() && firstRecentView != null) {
                mHotseat.getHotseatImpl().removeRecentView(firstRecentView, true, false, false);
            } else {
                recentLayoutIconNum++;
                mRecentLayout.setGridSize(recentLayoutIconNum, 1, false);
                mRecentLayout.makeDockCellsForView(recentLayoutIconNum, true, Utilities.isVerticalDock(mLauncher));
            }
        }
        int tmpRecentIconNum = recentLayoutIconNum - 1;
        ShortcutInfo tmpInfo = copyAppInfo(info, tmpRecentIconNum);

        // The original info and its copy are recorded together only when the view was really
        // added. A failed add leaves the recent data untouched.
        if (addNewRecentIcon(tmpInfo, tmpRecentIconNum, isRemoveRecent, indexInRecentLayout)) {
            ProductivityDockRecentData.addRecentInfo(info, tmpInfo);
            Logger.info(TAG, "add recent icon and recentInfo over, info is: " + info.toString());
        } else {
            return;
        }
        if (isDockIconFull()) {
            reCalDockAreaNum();
        }
    }

    /**
     * Returns false without adding when the launcher or workspace is missing or the cell layout
     * rejects the view. It wires the touch, long-click and vibrator handling used above. The
     * layout is re-attached to the hotseat after the first load if the setting allows it. The
     * portrait count is updated only in portrait, and the landscape count always.
     */
    private boolean addNewRecentIcon(ShortcutInfo copyInfo, int recentIconNum, boolean isMoveRecent, int indexInRecentLayout) {
        if (mLauncher == null || mLauncher.getWorkspace() == null) {
            Logger.info(TAG, "launcher or workspace is null, can not add, return false");
            return false;
        }
        Launcher launcher = Launcher.getLauncher(mLauncher);
        View view = launcher.createShortcut(copyInfo);
        // One cell wide and one tall, placed in row 0 at the column given by the caller.
        CellLayout.LayoutParams lp = new CellLayout.LayoutParams(recentIconNum, 0, 1, 1);
        lp.isRecentAdd = true;
        CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(mLauncher);
        cellNumCalculator.setDockBubbleTextSize(view);
        mVibrator = mLauncher.getSystemService(Vibrator.class);
        view.setOnLongClickListener(mLongClickListener);
        view.setOnTouchListener(mTouchListener);
        view.setHapticFeedbackEnabled(false);
        int childId = ViewUtils.getCellLayoutChildId(-101L,
                mHotseat.getOrderInHotseat(lp.cellX, lp.cellY), lp.cellX, lp.cellY);
        if (!mRecentLayout.addViewToCellLayout(view, -1, childId, lp, true)) {
            Logger.info(TAG, "addViewToCellLayout is not success, return false");
            return false;
        }
        if (Settings.getShowRecentCheckSharePre() && !mIsFirstLoad && mRecentLayout.getParent() == null) {
            mHotseat.addView(mRecentLayout);
        }
        mRecentLayout.getShortcutsAndWidgets().measureChild(view);
        if (!Utilities.isLandscape(mLauncher)) {
            setRecentShowCount(isMoveRecent, indexInRecentLayout, ProductivityDockData.getDockRecentPortMaxNum(), false);
        }
        setRecentShowCount(isMoveRecent, indexInRecentLayout, ProductivityDockData.getDockRecentLandMaxNum(), true);
        ProductivityDockUtilities.updateRecentLayoutWidth(mHotseat, mRecentLayout);
        if (view instanceof BubbleTextView) {
            BubbleTextView bubbleTextView = (BubbleTextView) view;
            bubbleTextView.setDescriptionForBubbleText(copyInfo);
        }
        return true;
    }

    /**
     * 删除recent的app icon，这个是可以对外的接口
     *
     * @param recentView 要删除的icon
     * @param removeRecentInfo 是否要删除recent的info
     * @param animateDeleted 是否使用动画删除
     */
    public synchronized void removeRecentApp(View recentView, boolean removeRecentInfo,
            boolean animateDeleted) {
        if (!(recentView instanceof BubbleTextView)) {
            return;
        }
        BubbleTextView bubbleTextView = (BubbleTextView) recentView;
        if (!bubbleTextView.isDockRecent()) {
            return;
        }
        ShortcutInfo findShortcutInfo = bubbleTextView.getInfo();
        if (removeRecentInfo && findShortcutInfo != null) {
            ProductivityDockRecentData.removeRecentInfo(findShortcutInfo);
        }
        DynamicIconManager.removeById(findShortcutInfo);
        if (animateDeleted) {
            CellLayout cellLayout = mRecentLayout;
            LauncherGenericMotionListener.getInstance().setRemoveViewAnimationState(true);
            cellLayout.getShortcutsAndWidgets().removeViewWithAnimation(bubbleTextView, mRemoveRunnable, true);
            int childCount = getHotSeatChildCount();
            // Captured now from the stored portrait count minus one, before mRemoveRunnable lowers
            // the stored value.
            int width = Settings.getRealPortShowCountOfRecents() - 1;
            Runnable onRemoveDockRecentEndRunner = () -> {
                    CellLayoutUtils.changeDockCellLayoutSizeAnim("drag_to_hotseat_recent_anim", mRecentLayout,
                            childCount, width);
            };
            if (AnimationManager.isAnimationRunning("drag_to_hotseat_anim")) {
                CellLayoutUtils.executeDragEndRunner(onRemoveDockRecentEndRunner);
            } else {
                onRemoveDockRecentEndRunner.run();
            }

        } else {
            mRecentLayout.getShortcutsAndWidgets().removeView(bubbleTextView);
            ProductivityDockUtilities.updateRecentLayoutWidth(mHotseat, mRecentLayout);
        }
    }

    /**
     * Gives 0 when the launcher, its hotseat or the hotseat layout is missing.
     */
    private int getHotSeatChildCount() {
        int childCount = 0;
        if (mLauncher != null && mLauncher.getHotseat() != null && mLauncher.getHotseat().getLayout() != null) {
            childCount = mLauncher.getHotseat().getLayout().getInnerChildCount();
        }
        return childCount;
    }

    /**
     * A stored maximum of -1 or lower is replaced by 4 on two-panel devices and by 3 otherwise.
     */
    private int getLandMaxCount() {
        int maxCount = Settings.getRealMaxCountOfRecents();
        if (maxCount <= -1) {
            maxCount = RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE ? 4 : 3;
        }
        return maxCount;
    }

    /**
     * Caps the recent count three ways: by the free dock slots, by the configured maximum (the
     * landscape or two-panel maximum when that applies), and by the requested count and the number
     * of children. The values are combined pairwise through DataProcessUtil.getMinValue.
     */
    private int getCountAfterLimit(int recentAppMaxCount, int recentViewChildCount, int recentLandCount,
            boolean isLand) {
        int limitRecentCount = Settings.getMaxCountOfRecents();
        if (isLand || RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE) {
            limitRecentCount = getLandMaxCount();
        }
        int countAfterLimit = DataProcessUtil.getMinValue(recentAppMaxCount, limitRecentCount);
        int showCount = DataProcessUtil.getMinValue(recentLandCount, recentViewChildCount);
        return DataProcessUtil.getMinValue(showCount, countAfterLimit);
    }

    /**
     * Starts from the stored count for the orientation, with a negative value raised to 0. It adds
     * one when a new icon came in, or when a moved icon had been hidden and becomes visible at the
     * end. It then caps the count by free slots and limits and stores it. Two-panel devices also
     * mirror it to the portrait setting and resize the dock width.
     */
    private void setRecentShowCount(boolean isRemoveRecent, int sameViewIndex, int recentAppMaxCount,
            boolean isLand) {
        int maxCount = isLand ? Settings.getRealLandShowCountOfRecents() : Settings.getRealPortShowCountOfRecents();
        if (maxCount < 0) {
            maxCount = 0;
        }

        int recentViewChildCount = mRecentLayout.getShortcutsAndWidgets().getChildCount();
        if (!isRemoveRecent || isSameIconHideInRecent(sameViewIndex, maxCount, recentViewChildCount)) {
            maxCount++;
        }
        // Free recent slots are the orientation maximum minus pinned and mobile icons. Example: 8
        // minus 3 pinned minus 1 mobile leaves 4.
        int dockIconMax = recentAppMaxCount - ProductivityDockData.getPinedNum(mHotseat)
                - ProductivityDockData.getMobileShowNum(mHotseat);
        int countAfterLimit = getCountAfterLimit(dockIconMax, recentViewChildCount, maxCount, isLand);
        if (isLand) {
            Settings.setLandShowCountOfRecents(countAfterLimit, isLand);
        } else {
            Settings.setPortShowCountOfRecents(countAfterLimit, isLand);
        }
        if (RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE) {
            // 双屏折叠下同步调整dock栏宽度
            Settings.setPortShowCountOfRecents(countAfterLimit, true);
            int dockNum = ProductivityDockData.getPinedNum(mHotseat);
            ProductivityDockData.resizeDockWidthCap(mLauncher, dockNum, countAfterLimit);
        }
    }

    /**
     * Does nothing while the current user is locked. The first call only seeds the baseline map.
     * Later calls take the stop path through loadTasksForProRecent, or notify RecentsModel and
     * diff through applyLoadPlan. Each result is handled in the callback passed as a method
     * reference.
     */
    private void updateTaskMap(boolean isLauncherStop) {
        if (!TranslateLauncherDatabases.isCurrentUserUnlock(mLauncher)) {
            return;
        }
        if (mIsFirstGetTask) {
            mRecentsModel.getTasks(this::setRecentTaskMap);
            mIsFirstGetTask = false;
        } else {
            if (isLauncherStop) {
                mRecentsModel.loadTasksForProRecent(this::applyLoadPlanWhenStop);
            } else {
                mRecentsModel.notifyTaskChangeIdChanged();
                mRecentsModel.getTasks(this::applyLoadPlan);
            }
        }
    }

    private boolean checkParams(String toShortString, String userInfo, ShortcutInfo appInfo) {
        return appInfo != null && appInfo.mIntent != null && appInfo.getUser() != null && toShortString != null
                && userInfo != null;
    }

    /**
     * 去掉toShortString中的extras标签，便于比较Intent
     */
    private String handleExtraStr(String toShortString) {
        // Removes every "(has extras) " marker, so a saved intent string and a live intent's
        // toString compare equal when they differ only in that marker.
        return toShortString.replaceAll("\\(has extras\\) ", "");
    }

    /**
     * Matching adds the icon as a side effect. A match needs equal intent strings after stripping,
     * the same user, and shortcut ids that are both null or equal. Once the dock is full, every
     * call returns false, so no further saved entries are restored.
     */
    private boolean isCanAddInfo(String toShortString, String userInfo, ShortcutInfo appInfo, String id) {
        if (!checkParams(toShortString, userInfo, appInfo)) {
            return false;
        }
        if (isDockIconFull()) {
            Logger.info(TAG, "isCanAddInfo: dock icon is full, can not add icon");
            return false;
        }
        if (handleExtraStr(toShortString).equals(handleExtraStr(appInfo.mIntent.toString()))
                && userInfo.equals(appInfo.getUser().toString())) {
            String shortcutId = appInfo.mIntent.getStringExtra("shortcut_id");
            if (shortcutId == null && id == null) {
                addRecentAppIcon(appInfo);
                return true;
            }
            if (shortcutId != null && id != null && shortcutId.equals(id)) {
                addRecentAppIcon(appInfo);
                return true;
            }
        }
        return false;
    }

    /**
     * Searches all app data and the combination shortcuts with a null id. Only candidates without
     * a shortcut_id extra can match here, and the search stops after the first icon is added.
     */
    private boolean getRecentInfoFromAppDatas(String toShortString, String userInfo) {
        if (toShortString == null || userInfo == null) {
            return false;
        }
        List<ShortcutInfo> shortcutInfos = new ArrayList<>();
        shortcutInfos.addAll(mLauncher.getModel().getAllAppData());
        shortcutInfos.addAll(LauncherModel.getCombinationShortcuts());
        for (ShortcutInfo tmpInfo : shortcutInfos) {
            if (isCanAddInfo(toShortString, userInfo, tmpInfo, null)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fallback search over the model's item map using the saved shortcut id. It stops after the
     * first icon is added.
     */
    private void getRecentInfoFromItemIdMap(String toShortString, String userInfo, String id) {
        if (toShortString == null || userInfo == null) {
            return;
        }
        for (ItemInfo itemInfo : LauncherModel.getItemsIdMap().values()) {
            if (itemInfo instanceof ShortcutInfo) {
                ShortcutInfo appInfo = (ShortcutInfo) itemInfo;
                if (isCanAddInfo(toShortString, userInfo, appInfo, id)) {
                    return;
                }
            }
        }
    }

    /**
     * Restores the saved icons and show counts. The layout is attached only when the setting is
     * on, it has no parent and the stored show count is positive.
     */
    private void firstLoadRecentAppList() {
        setShowCountAfterLoad(Settings.getRealLandShowCountOfRecents(), Settings.getRealPortShowCountOfRecents());
        if (Settings.getShowRecentCheckSharePre() && mRecentLayout.getParent() == null
                && Settings.getShowCountOfRecents() > 0) {
            mHotseat.addView(mRecentLayout);
        }
        ProductivityDockUtilities.updateRecentLayoutWidth(mHotseat, mRecentLayout);
    }

    /**
     * 按最大个数、已有图标个数和固定栏个数重新限制横竖屏最近应用显示个数
     */
    public void resetDockRecentShowCount(int land, int port) {
        int maxCount = Settings.getRealMaxCountOfRecents();
        // Only exactly -1 is replaced by the default here.
        if (maxCount == -1) {
            maxCount = RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE ? 4 : 3;
        }
        int viewCount = mRecentLayout.getShortcutsAndWidgets().getChildCount();
        maxCount = DataProcessUtil.getMinValue(maxCount, viewCount);
        int hotSeatRealSize = ProductivityDockData.getPinedNum(mHotseat);
        port = port > maxCount ? maxCount : port;
        int portRecentSize = ProductivityDockData.getDockRecentPortMaxNum() - hotSeatRealSize;
        port = portRecentSize < port ? portRecentSize : port;
        Settings.setPortShowCountOfRecents(port, false);
        if (RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE) {
            Settings.setPortShowCountOfRecents(port, true);
        }
        land = land > maxCount ? maxCount : land;
        int landRecentSize = ProductivityDockData.getDockRecentLandMaxNum() - hotSeatRealSize;
        land = landRecentSize < land ? landRecentSize : land;
        Settings.setLandShowCountOfRecents(land, true);
    }

    /**
     * Each saved entry must split on "#user_id#" into exactly three parts (intent string, user and
     * shortcut id), or it is skipped. Entries that could not be restored lower the counts when
     * they sit inside the visible tail. Example: with 5 entries and land 3, a missing entry at i =
     * 3 has realPos 2 ≤ 3, so realLand drops to 2.
     */
    private void setShowCountAfterLoad(int land, int port) {
        List<String> infos = ProductivityDockSaveUtilities.readDockRecentIconInfo();
        for (String info : infos) {
            String[] infoStrs = info.split("#user_id#");
            if (infoStrs.length != 3) {
                continue;
            }
            if (!getRecentInfoFromAppDatas(infoStrs[0], infoStrs[1])) {
                getRecentInfoFromItemIdMap(infoStrs[0], infoStrs[1], infoStrs[2]);
            }
        }
        // 通过保存的文本计算恢复后虚拟图标能够显示几个
        int initItemCount = infos.size();
        List<String> recentIconInfoList = ProductivityDockSaveUtilities.getDockRecentIconInfoList();
        if (initItemCount != recentIconInfoList.size()) {
            int realLand = land;
            int realPort = port;
            for (int i = 0; i < initItemCount; i++) {
                String curInfo = infos.get(i);
                if (!recentIconInfoList.contains(curInfo)) {
                    int realPos = initItemCount - i;
                    if (realPos <= land) {
                        realLand--;
                    }
                    if (realPos <= port) {
                        realPort--;
                    }
                }
            }
            land = realLand;
            port = realPort;
        }
        if (RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE) {
            int mLand = Math.min(land, LauncherApplication.getFoldDockMaxIconNum());
            Settings.setLandShowCountOfRecents(mLand, true);
            Settings.setPortShowCountOfRecents(mLand, true);
        } else {
            resetDockRecentShowCount(land, port);
        }
        infos.clear();
        recentIconInfoList.clear();
    }

    /**
     * 通过最后一次保存的列表重新加载最近应用
     */
    public void loadRecentTaskToShow() {
        Logger.info(TAG, "loadRecentTaskToShow");
        if (mIsFirstLoad) {
            // 第一次加载，通过保存的文本进行加载
            firstLoadRecentAppList();
            mIsFirstLoad = false;
        }
        updateTaskMap(false);
        ProductivityDockRecentData.setRecentHasBeenLoad(true);
        Logger.info(TAG, "loadRecentTaskToShow after load:" + ProductivityDockRecentData.getCanSeeRecentList());
    }

    @Override
    public void refreshRecent(boolean isLauncherStop) {
        Logger.info(TAG, "refreshRecent: isLauncherStop=" + isLauncherStop + " showing=" + mIsShowing
                + " firstLoad=" + mIsFirstLoad + " firstGetTask=" + mIsFirstGetTask);
        reCalDockAreaNum();
        LauncherGenericMotionListener.getInstance().dismissPreview();
        if (!mIsShowing || mIsFirstLoad) {
            return;
        }
        updateTaskMap(isLauncherStop);
    }

    /**
     * 重新计算dock栏最近区域显示几个app
     */
    public void reCalDockAreaNum() {
        if (!mIsCockpitHasShown) {
            return;
        }
        int dockIconCount = mHotseat.getLayoutChildCount();
        int showNum = mHotseat.getHotseatImpl().getCockpitChildShowCount();
        int dockRecentMaxNum = CockpitControlManager.getInstance().getTotalMaxDockCount() - dockIconCount - showNum;
        // 计算还能展示几个图标
        dockRecentMaxNum = Math.min(dockRecentMaxNum, mHotseat.getRecentChildShowCount());
        Settings.setLandShowCountOfRecents(dockRecentMaxNum, false);
        if (dockRecentMaxNum <= 0 && mRecentLayout.getParent() != null) {
            mHotseat.removeView(mRecentLayout);
            if (mHotseat.getDockLineArea() != null && mHotseat.getDockLineArea().getParent() != null) {
                mHotseat.removeView(mHotseat.getDockLineArea());
            }
        } else if (dockRecentMaxNum > 0) {
            int width = ProductivityDockData.getCountRecentWidth(dockRecentMaxNum);
            ProductivityDockUtilities.updateRecentLayoutWidth(mRecentLayout, width);
        }
    }

    /**
     * Never full while no cockpit icons are shown. Otherwise it is full when hotseat, cockpit and
     * visible recent icons together reach the total maximum. Example: 5 + 2 + 3 = 10 ≥ 10.
     */
    private boolean isDockIconFull() {
        int cockpitChildShowCount = mHotseat.getHotseatImpl().getCockpitChildShowCount();
        if (cockpitChildShowCount == 0) {
            return false;
        }
        int dockIconCount = mHotseat.getLayoutChildCount();
        // 最多允许几个图标
        int dockRecentMaxNum = CockpitControlManager.getInstance().getTotalMaxDockCount();
        return dockIconCount + mHotseat.getHotseatImpl().getCockpitChildShowCount()
                + mHotseat.getRecentChildShowCount() >= dockRecentMaxNum;
    }

    private void registerListener() {
        mIsShowing = true;
        ExitAppAnimationManager.getInstance().addOnRefreshDockRecentCallback(this);
    }

    private void unregisterListener() {
        ExitAppAnimationManager.getInstance().removeOnRefreshDockRecentCallback(this);
        mIsShowing = false;
    }

    /**
     * True only when the setting allows recents, at least one icon may show and the layout is not
     * yet attached, so addView is never called on an attached layout.
     */
    private boolean isRecentCanBeShown(int mRecentMax) {
        return Settings.getShowRecentCheckSharePre() && mRecentMax > 0
                && mRecentLayout.getParent() == null;
    }

    /**
     * activity横竖屏转换时重新调用
     */
    public void updateOrientation() {
        if (mHotseat.getLayout() == null || mIsFirstLoad) {
            return;
        }
        int recentAppShowCount = Settings.getRealLandShowCountOfRecents();
        if (recentAppShowCount < 0) {
            recentAppShowCount = 0;
        }
        int dockNum = ProductivityDockData.getPinedNum(mHotseat);
        int mobileNum = ProductivityDockData.getMobileShowNum(mHotseat);
        int dockMax = ProductivityDockData.getCurOrientationDockRecentMaxNum(mLauncher);
        if (recentAppShowCount + dockNum + mobileNum > dockMax) {
            recentAppShowCount = dockMax - dockNum - mobileNum;
        }
        recentAppShowCount = DataProcessUtil.getMinValue(recentAppShowCount,
                mRecentLayout.getInnerChildCount());
        recentAppShowCount = DataProcessUtil.getMinValue(recentAppShowCount,
                Settings.getMaxCountOfRecents());

        if (Utilities.isLandscape(mLauncher)) {
            Settings.setLandShowCountOfRecents(recentAppShowCount, true);
        } else {
            Settings.setPortShowCountOfRecents(recentAppShowCount, true);
        }
        if (isRecentCanBeShown(recentAppShowCount)) {
            mHotseat.addView(mRecentLayout);
        }
        ProductivityDockUtilities.updateRecentLayoutWidth(mHotseat, mRecentLayout);
    }

    /**
     * dock栏相同图标是否有隐藏在recent中
     *
     * @param sameRecentIconIndex 与新加图标相同的图标所在索引
     * @param recentMaxNum dock最近区域显示个数
     * @param indockIconNum 最近区域图标个数
     * @return 存在返回true,否则返回false
     */
    private boolean isSameIconHideInRecent(int sameRecentIconIndex, int recentMaxNum, int indockIconNum) {
        if (sameRecentIconIndex != -1 && recentMaxNum < indockIconNum && indockIconNum - sameRecentIconIndex > recentMaxNum) {
            return true;
        }
        return false;
    }

    /**
     * 是否已加载
     */
    public boolean isRecentLoadOk() {
        return !mIsFirstLoad;
    }

    /**
     * Turning this on lets reCalDockAreaNum recompute and resize the recent area. Turning it off
     * makes later calls return at once.
     */
    public void setCockpitHasShown(boolean hasShown) {
        mIsCockpitHasShown = hasShown;
    }
}
