package com.huawei.android.launcher.productive.dock;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.rightclickmenu.PcRightMenuListener;
import com.huawei.android.launcher.productive.utils.PcActivityUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.FeatureUtil;
import com.huawei.android.view.WindowManagerEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * function: Pc dock model.
 */
public class PcDockModel {
    /**
     * Holds the dock state in memory: a task-to-stack map, a stack-to-info map, the pinned list
     * and the recent list. Only the pinned list is written to shared preferences; the rest is
     * rebuilt from running tasks.
     */
    private static final String TAG = "PcDockModel ";

    private static final String PC_MODE_SETTING_SP_FILE = "LAUNCHER_SETTINGS";

    private static final String PC_DOCK_FIRST_LOAD = "PC_DOCK_FIRST_LOAD";

    private static final String PC_DOCK_PINED_ICON_INFO = "PC_DOCK_PINED_ICON_INFO";

    /**
     * One info per stack. Several tasks may map to the same stack, and the same info may sit under
     * several stacks.
     */
    private HashMap<Integer, ShortcutInfo> mRunningMap = new HashMap<>();

    private HashMap<Integer, Integer> mRunningTaskStackMap = new HashMap<>();

    private List<ShortcutInfo> mPinedList = new CopyOnWriteArrayList<>();

    /**
     * Items are appended, so index 0 is the oldest recent icon. An info is not added here while it
     * is pinned or already listed.
     */
    private List<ShortcutInfo> mRecentList = new CopyOnWriteArrayList<>();

    private PcHomeLauncher mLauncher = null;

    private WindowManager.LayoutParams mPcDockViewLps = null;

    /**
     *  a constructor for init.
     * @param launcher PcDockModel's Caller
     */
    public PcDockModel(PcHomeLauncher launcher, PcDockController controller) {
        mLauncher = launcher;
    }

    /**
     * get the layout params for PC Dock View.
     * @return the layout params for PC Dock View
     */
    public WindowManager.LayoutParams getPcDockViewLayoutParams() {
        // A new object is built on every call and replaces the field, so params returned earlier
        // are not changed by later calls. Height keeps the constructor default.
        mPcDockViewLps = new WindowManager.LayoutParams();

        mPcDockViewLps.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // Create flags for floating layout which would not affect other windows
        mPcDockViewLps.flags =
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING
                        | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;

        mPcDockViewLps.format = PixelFormat.TRANSLUCENT;
        mPcDockViewLps.gravity = Gravity.BOTTOM | Gravity.CENTER;
        mPcDockViewLps.width = WindowManager.LayoutParams.WRAP_CONTENT;

        // The extra flag and blur style are applied only on devices that report system blur
        // support.
        if (FeatureUtil.isSupportSystemBlur()) {
            WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(mPcDockViewLps);
            layoutParamsEx.addHwFlags(33554432);
            layoutParamsEx.setBlurStyle(2);
        }

        mPcDockViewLps.setTitle("PcDock");
        return mPcDockViewLps;
    }

    /**
     * add item to running map, when a running task is come.
     * @param taskId task id
     * @param stackId task's stack id
     * @param shortcutInfo the info to attach the taskId
     */
    private void addItemToRunningInfoMap(int taskId, int stackId, ShortcutInfo shortcutInfo) {
        Logger.info(TAG, "addItemToRunningInfoMap taskId:" + taskId + " stackId:" + stackId + " info:" + shortcutInfo);
        // An existing entry for the same stack is overwritten, so the stack's newest info wins.
        mRunningTaskStackMap.put(taskId, stackId);
        mRunningMap.put(stackId, shortcutInfo);
    }

    /**
     * remove item from running map.
     * @param targeStackId the target stack id to be removed and found taskIds
     */
    private void removeItemFromRunningInfoMap(int targeStackId) {
        // Removing a stack also drops every task that pointed at it, keeping both maps consistent.
        // The stack removal happens inside this log call, so keep it when editing the message.
        Logger.info(TAG, "removeItemFromRunningInfoMap stackId:" + targeStackId + " findinfo:" + mRunningMap.remove(targeStackId));
        List<Integer> findTaskIds = getTaskIdsByStackId(targeStackId);
        for (Integer taskId: findTaskIds) {
            mRunningTaskStackMap.remove(taskId);
        }

        findTaskIds.clear();
    }

    /**
     * get the taskIds by stackId.
     * @param targeStackId the targeStackId to valute
     * @return return the taskids that has the same stackId param
     */
    private List<Integer> getTaskIdsByStackId(int targeStackId) {
        final int defaultSize = 8;
        List<Integer> taskIds = new ArrayList<>(defaultSize);
        // Linear scan over all tasks. The returned list is new, and empty when no task uses the
        // stack.
        mRunningTaskStackMap.forEach((taskId, stackId) -> {
            if (stackId == targeStackId) {
                taskIds.add(taskId);
            }
        });

        Logger.info(TAG, "getTaskIdsByStackId targeStackId:" + targeStackId + " taskIds:" + taskIds);
        return taskIds;
    }

    /**
     * return the stored info by stackId.
     * @param finishedTaskStackId input StackId param
     * @return return the running map info by stackId
     */
    public ShortcutInfo getShortcutInfoByStackId(int finishedTaskStackId) {
        ShortcutInfo info = mRunningMap.get(finishedTaskStackId);
        Logger.info(TAG, "getShortcutInfoByStackId stackId:" + finishedTaskStackId + " info:" + info);
        return info;
    }

    /**
     * same above, return the stored info by taskid.
     * @param finishedTaskId input taskId param
     * @return return the running map info by taskId
     */
    public ShortcutInfo getShortcutInfoByTaskId(int finishedTaskId) {
        // An unknown task gives a null stack id, and looking that up returns null, so the result
        // is null rather than an exception.
        Integer stackId = mRunningTaskStackMap.get(finishedTaskId);
        ShortcutInfo info = mRunningMap.get(stackId);
        Logger.info(TAG, "getShortcutInfoByTaskId taskId:" + finishedTaskId + " info:" + info);
        return info;
    }

    /**
     * return the running info list.
     * @return all stored running info, corresponding to appDocks
     */
    public List<ShortcutInfo> getDockRunningTaskList() {
        final int defaultSize = 8;
        List<ShortcutInfo> shortcutInfoList = new ArrayList<>(defaultSize);
        // One entry per stack, in hash order rather than launch order. An info running in two
        // stacks appears twice.
        for (ShortcutInfo info: mRunningMap.values()) {
            shortcutInfoList.add(info);
        }

        Logger.info(TAG, "getDockRunningTaskList shortcutInfoList:" + shortcutInfoList);
        return shortcutInfoList;
    }

    /**
     * get taskids by shortcutInfo.
     * @param shortcutInfo the info to find tasks which having the same info
     * @return the taskIds having the same info
     */
    public List<Integer> getRunningTaskIdsByInfo(ShortcutInfo shortcutInfo) {
        final int defaultSize = 8;
        List<Integer> taskIds = new ArrayList<>(defaultSize);
        // An empty list is returned when the info is null or has no running stack, and both scans
        // are skipped.
        if (shortcutInfo == null || !mRunningMap.containsValue(shortcutInfo)) {
            return taskIds;
        }

        List<Integer> stackIds = new ArrayList<>(defaultSize);
        // First collect every stack showing this info, then every task in those stacks.
        mRunningMap.forEach((stackId, info) -> {
            if (shortcutInfo.equals(info)) {
                stackIds.add(stackId);
            }
        });

        mRunningTaskStackMap.forEach((taskId, stackId) -> {
            if (stackIds.contains(stackId)) {
                taskIds.add(taskId);
            }
        });

        stackIds.clear();
        return taskIds;
    }

    /**
     * get the pcLauncher load status, true means the first load.
     * @return true means the first load, others false
     */
    private synchronized boolean getPcLauncherLoadStatus() {
        // The flag defaults to true and is cleared on the first call, so only the first call after
        // the preferences are created returns true. commit() writes synchronously, so a second
        // call already reads false.
        boolean firstLoad = ((Activity) (mLauncher)).getSharedPreferences(
                PC_MODE_SETTING_SP_FILE, Context.MODE_PRIVATE).getBoolean(PC_DOCK_FIRST_LOAD, true);
        Logger.info(TAG, "getPcLauncherLoadStatus isFirstLoad is:" + firstLoad);
        if (firstLoad) {
            SharedPreferences.Editor editor =
                    ((Activity) (mLauncher)).getSharedPreferences(PC_MODE_SETTING_SP_FILE,
                            Context.MODE_PRIVATE).edit();
            editor.putBoolean(PC_DOCK_FIRST_LOAD, false);
            editor.commit();
        }

        return firstLoad;
    }

    /**
     * To dock the apps from sharedPreferences.
     * return Lists<String> intents.toStrings
     */
    private synchronized List<String> getAppPinedInfoFromSp() {
        String reSult = ((Activity) (mLauncher))
                .getSharedPreferences(PC_MODE_SETTING_SP_FILE, Context.MODE_PRIVATE).getString(PC_DOCK_PINED_ICON_INFO, null);
        Logger.info(TAG, "getAppPinedInfoFromSp read info is:" + reSult);

        final int defaultSize = 8;
        List<String> appsInfo = new ArrayList<>(defaultSize);
        // No saved value yields an empty list.
        if (reSult == null) {
            return appsInfo;
        }

        // String.split drops trailing empty parts, and the check below drops empty ones in
        // between. An empty saved string therefore also yields an empty list.
        String[] separateInfos = reSult.split("#split#");
        for (String str : separateInfos) {
            if (!str.isEmpty()) {
                appsInfo.add(str);
            }
        }

        Logger.info(TAG, "getAppPinedInfoFromSp size:" + appsInfo.size() + " return is:" + appsInfo);
        return appsInfo;
    }

    /**
     * get app Pined Info via stored place, sharedPreferences, or dockApps.
     * return Lists<String> intents.toStrings
     */
    public synchronized List<String> getAppPinedInfo() {
        // The first load takes the default dock apps. Every later load uses the saved string, even
        // when it holds no apps.
        if (getPcLauncherLoadStatus()) {
            return PcDockLayoutInfo.getDockApps();
        } else {
            return getAppPinedInfoFromSp();
        }
    }

    /**
     * Update the infomation to preferences to be used to restore pined apps.
     */
    private synchronized void saveAppPinedInfo() {
        // The whole pinned list is rewritten each time. Each entry is intent, "#user_id#", user,
        // "#user_id#", shortcut id, then "#split#". For two apps A and B the value is
        // "A#user_id#UA#user_id#SA#split#B#user_id#UB#user_id#SB#split#".
        StringBuilder appsInfoBuilder = new StringBuilder();
        int appNums = 0;
        // Iterating a CopyOnWriteArrayList works on a snapshot, so changes made during this save
        // are not included.
        for (ShortcutInfo info : mPinedList) {
            // Entries with no intent or user are left out of the saved string but stay in the
            // in-memory list.
            if (info.getIntent() == null || info.getUser() == null) {
                continue;
            }

            String shortcutId = info.getIntent().getStringExtra("shortcut_id");
            appsInfoBuilder.append(info.getIntent().toString());
            appsInfoBuilder.append("#user_id#");
            appsInfoBuilder.append(info.getUser().toString());
            appsInfoBuilder.append("#user_id#");
            // A missing shortcut_id extra is appended as the text "null".
            appsInfoBuilder.append(shortcutId);
            appsInfoBuilder.append("#split#");
            appNums++;
        }

        Logger.info(TAG, "saveAppPinedInfo save size:" + appNums + " info is:" + appsInfoBuilder.toString());
        SharedPreferences.Editor editor =
                ((Activity) (mLauncher)).getSharedPreferences(PC_MODE_SETTING_SP_FILE,
                        Context.MODE_PRIVATE).edit();
        editor.putString(PC_DOCK_PINED_ICON_INFO, appsInfoBuilder.toString());
        editor.commit();
    }

    /**
     * make a new shortcutInfo for pcDockModel.
     * @param packageName the packageName in shorcutInfo
     * @param iconId the Icon Id in shorcutInfo
     * @return shorcutInfo the newshorcutInfo
     */
    public synchronized ShortcutInfo makeNewShortcutInfo(String packageName, int iconId) {
        ShortcutInfo shortcutInfo = new ShortcutInfo();
        // Uses id -1. The package name serves as the component's package and class, and as the
        // intent action.
        shortcutInfo.setId(-1L);
        shortcutInfo.componentName = new ComponentName(packageName, packageName);
        shortcutInfo.mIntent = new Intent(packageName);
        shortcutInfo.setIcon(BitmapFactory.decodeResource(((Activity) (mLauncher)).getResources(), iconId));
        return shortcutInfo;
    }

    /**
     * Add a pinedInfo into the pinedList.
     * @param pinedInfo pinedInfo to be added
     * @param dragIndex the index to be added
     */
    public boolean addPinedInfoToModel(ShortcutInfo pinedInfo, int dragIndex) {
        // The right menu is closed before any check, so even a rejected add dismisses it.
        PcRightMenuListener.getInstance().dismissRightMenu();

        if (pinedInfo == null) {
            Logger.info(TAG, "addPinedInfoToModel return false info is null");
            return false;
        }

        // Duplicates are rejected by equals, so an info is pinned at most once.
        if (mPinedList.contains(pinedInfo)) {
            Logger.info(TAG, "addPinedInfoToModel return false info has already exist");
            return false;
        }

        int totalNums = mPinedList.size();
        // Indexes past the end are clamped, and -1 means append. Example: with 3 pinned items,
        // both 7 and -1 become 3. Callers must pass -1 or a non-negative index; other negative
        // values are not adjusted here.
        if (dragIndex > totalNums) {
            dragIndex = totalNums;
        }

        int infoIndex = (dragIndex != -1) ? dragIndex : totalNums;
        Logger.info(TAG, "addPinedInfoToModel add:" + pinedInfo + " infoIndex:" + infoIndex);
        mPinedList.add(infoIndex, pinedInfo);
        // Persist after every successful change so the saved order matches the list.
        saveAppPinedInfo();
        return true;
    }

    /**
     * remove the dock pinedInfo from model.
     * @param needRemoveInfo the info to be removed
     */
    public boolean removePinedInfoFromModel(ShortcutInfo needRemoveInfo) {
        PcRightMenuListener.getInstance().dismissRightMenu();

        if (needRemoveInfo == null) {
            Logger.info(TAG, "removePinedInfoFromModel return false info is null");
            return false;
        }

        if (!mPinedList.contains(needRemoveInfo)) {
            Logger.info(TAG, "removePinedInfoFromModel return false info is not exist:" + needRemoveInfo);
            return false;
        }

        mPinedList.remove(needRemoveInfo);
        Logger.info(TAG, "removePinedInfoFromModel return true remove ok:" + needRemoveInfo);
        saveAppPinedInfo();
        return true;
    }

    /**
     * Find whether the info is already in the mRecentList or mPinedList.
     * If in either list, return false, otherwise return true.
     * @param radioInfo the ShortcutInfo
     * @return if info has existed in mRecentList or mPinedList, return false, else true.
     */
    public boolean isTaskInfoCanAddNewRecent(ShortcutInfo radioInfo) {
        if (radioInfo == null) {
            Logger.info(TAG, "addRunningTaskToModel return false info is null");
            return false;
        }

        // Returns true only for an info that is in neither list. A null info returns false.
        if (mPinedList.contains(radioInfo) || mRecentList.contains(radioInfo)) {
            Logger.info(TAG, "addRunningTaskToModel icon has exit return false");
            return false;
        }

        Logger.info(TAG, "addRunningTaskToModel return true info:" + radioInfo);
        return true;
    }

    /**
     * when a dockApp is attached by a Pined action, the recentDock should remove it.
     * @param info the info to be removed
     */
    public boolean removeRecentInfoWhenAddPined(ShortcutInfo info) {
        if (info == null) {
            Logger.info(TAG, "removeRecentInfoWhenAddPined return false info is null");
            return false;
        }

        // This method does not pin the info. The result only tells whether it was in the recent
        // list.
        boolean hasRemoveFormRecent = removeRecentInfoFromModel(info);
        Logger.info(TAG, "removeRecentInfoWhenAddPined return hasRemoveFormRecent:" + hasRemoveFormRecent + " add ok:" + info);
        return hasRemoveFormRecent;
    }

    /**
     * get the overflow oldest icon in the recent dock.
     * @return return the oldest icon to be removed
     */
    public ShortcutInfo getOverflowOldestIconInfo() {
        // Returns the oldest recent icon only once the list has grown past the maximum, and does
        // not remove it. Example: with a maximum of 5 and 6 items it returns item 0; with 5 items
        // it returns null.
        boolean isOverFlow = mRecentList.size() > PcDockLayoutInfo.getDockRecentMaxIconNum();
        ShortcutInfo oldestInfo = isOverFlow ? mRecentList.get(0) : null;
        Logger.info(TAG, "getOverflowOldestIconInfo isOverFlow:" + isOverFlow + " size:" + mRecentList.size());
        return oldestInfo;
    }

    /**
     * addRunningTaskToModel.
     * @param appInfo the ShortcutInfo to store in running task map
     * @return true means add running task ok, otherwise false
     */
    public boolean addRunningTaskToModel(int newTaskId, int taskStackId, ShortcutInfo appInfo) {
        Logger.info(TAG, "addRunningTaskToModel taskId:" + newTaskId + " stackId:" + taskStackId + " info:" + appInfo);
        PcRightMenuListener.getInstance().dismissRightMenu();

        if (appInfo == null) {
            Logger.info(TAG, "addRunningTaskToModel return false info is null stackId:" + taskStackId);
            return false;
        }

        // A task id seen before is rejected before any list or map change.
        if (mRunningTaskStackMap.containsKey(newTaskId)) {
            Logger.info(TAG, "addRunningTaskToModel return false taskId has already in mRunningTaskStackMap");
            return false;
        }

        // A pinned app keeps its pinned icon and gets no recent copy. It is still recorded as
        // running below.
        if (!mPinedList.contains(appInfo) && !mRecentList.contains(appInfo)) {
            Logger.info(TAG, "addRunningTaskToModel mRecentList new add info:" + appInfo);
            mRecentList.add(appInfo);
        }

        addItemToRunningInfoMap(newTaskId, taskStackId, appInfo);
        Logger.info(TAG, "addRunningTaskToModel return true add ok taskId:" + newTaskId + " stackId:" + taskStackId + " info:" + appInfo);
        return true;
    }

    /**
     * removeRunningTask from Model.
     * @param taskId the taskId of the task
     * @param stackId the stackId of the task
     * @return the Optional<ShortcutInfo> info
     */
    public Optional<ShortcutInfo> removeRunningTask(int taskId, int stackId) {
        Logger.info(TAG, "removeRunningTask taskId:" + taskId + " stackId:" + stackId);
        // taskId is only logged. The whole stack is looked up and removed, including any other
        // tasks in it.
        ShortcutInfo shortcutInfo = getShortcutInfoByStackId(stackId);
        if (shortcutInfo == null) {
            Logger.info(TAG, "removeRunningTask cannot find, so return null stackId:" + stackId);
            return Optional.empty();
        }

        // This must run before the containsValue check below. Otherwise the stack being removed
        // would still count as a running copy.
        removeItemFromRunningInfoMap(stackId);

        //if removedInfo exist in pined list, do nothing
        if (mPinedList.contains(shortcutInfo)) {
            Logger.info(TAG, "removeRunningTask task is exist but in pined, so return null stackId:" + stackId);
            return Optional.empty();
        }

        // The recent icon is kept while another stack still shows the same info.
        if (mRunningMap.containsValue(shortcutInfo)) {
            Logger.info(TAG, "removeRunningTask info has other task cannot remove info, so return null stackId:" + stackId + " info:" +shortcutInfo);
            return Optional.empty();
        } else {
            removeRecentInfoFromModel(shortcutInfo);
            Logger.info(TAG, "removeRunningTask info remove ok stackId:" + stackId + " info:" +shortcutInfo);
            // A present Optional tells the caller the info has no running stack left and is not
            // pinned.
            return Optional.of(shortcutInfo);
        }
    }

    /**
     * kill this app totally with right menu.
     * @param targetInfo the target info to be removed
     * @param isRemoveFromPined represents whether this info may be removed from pined place
     */
    public void removeTasksByInfo(ShortcutInfo targetInfo, boolean isRemoveFromPined) {
        if (targetInfo == null) {
            Logger.info(TAG, "removeTaskByInfo return info is null");
            return;
        }

        // Only tasks are killed here; this method does not change the running maps.
        if (mRunningMap.containsValue(targetInfo)) {
            List<Integer> taskIdList = getRunningTaskIdsByInfo(targetInfo);
            if (taskIdList != null && !taskIdList.isEmpty()) {
                for (Integer taskId : taskIdList) {
                    Logger.info(TAG, "removeTasksByInfo kill taskId:" + taskId);
                    PcActivityUtils.killApp(taskId);
                }
            }
        }

        //remove it from recent, or pined
        if (mRecentList.contains(targetInfo)) {
            // The recent icon is removed in preference to a pinned one. The pinned icon goes only
            // when the info is not in the recent list and isRemoveFromPined is true.
            removeRecentInfoFromModel(targetInfo);
        } else  if (isRemoveFromPined) {
            removePinedInfoFromModel(targetInfo);
        }
    }

    /**
     * remove Dock icon when the icon is dragged.
     * Note that this function only handles the left and right sides
     * of the dock bar, and does not handle the running window behavior.
     * @param targetInfo the target info to be removed
     * @param isFromPined represents whether this info is from pined place start
     */
    public void removeDockIconInfoDirectly(ShortcutInfo targetInfo, boolean isFromPined) {
        if (targetInfo == null) {
            Logger.warn(TAG, "removeTaskByInfo return info is null");
            return;
        }

        // Only the chosen list is touched; the running-task maps are left as they are.
        if (isFromPined) {
            removePinedInfoFromModel(targetInfo);
        } else {
            removeRecentInfoFromModel(targetInfo);
        }
    }

    /**
     * return the info's removed result from recentList.
     * @param needRemoveInfo the info to be removed
     * @return the info's removedResult
     */
    private boolean removeRecentInfoFromModel(ShortcutInfo needRemoveInfo) {
        // The menu is dismissed even when nothing is removed.
        PcRightMenuListener.getInstance().dismissRightMenu();

        if (needRemoveInfo == null) {
            Logger.info(TAG, "removeRecentInfoFromModel return false info is null");
            return false;
        }

        if (!mRecentList.contains(needRemoveInfo)) {
            Logger.info(TAG, "removeRecentInfoFromModel return false info is not exist:" + needRemoveInfo);
            return false;
        }

        mRecentList.remove(needRemoveInfo);
        Logger.info(TAG, "removeRecentInfoFromModel return true remove ok:" + needRemoveInfo);
        return true;
    }

    /**
     * query whether this info icon has running task in the model.
     * @param needQueryInfo the info to be queried
     * @return the info icon has running task in the model
     */
    public boolean isInfoHasRunningTask(ShortcutInfo needQueryInfo) {
        if (needQueryInfo == null) {
            Logger.info(TAG, "isInfoHasRunningTask return false info is null");
            return false;
        }

        if (!mRunningMap.containsValue(needQueryInfo)) {
            Logger.info(TAG, "isInfoHasRunningTask mRunningMap has no such info task return:" + needQueryInfo);
            return false;
        }

        Logger.info(TAG, "isInfoHasRunningTask has task return:" + needQueryInfo);
        return true;
    }

    /**
     * isInfoHasInDockPined.
     * @param needQueryInfo the info to be queried
     * @return the info in pined place, rather than recentList
     */
    public boolean isInfoHasInDockPined(ShortcutInfo needQueryInfo) {
        if (needQueryInfo == null) {
            Logger.info(TAG, "isInfoHasInDockPined return false info is null");
            return false;
        }

        return mPinedList.contains(needQueryInfo);
    }

    /**
     * release Resources when the launcher is destroyed.
     */
    public void releaseResourcesOnDestroy() {
        // Only memory is cleared. The saved pinned string in preferences is kept for the next
        // load.
        mRunningMap.clear();
        mRunningTaskStackMap.clear();
        mPinedList.clear();
        mRecentList.clear();
    }
}
