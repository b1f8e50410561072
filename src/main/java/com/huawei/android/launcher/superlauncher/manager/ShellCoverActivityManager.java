/*
 * Runs a cover activity from an external window-shell package on the virtual display, and removes
 * it and optionally the virtual display's tasks when the shell state ends.
 * processShellStateChanged is the entry point: status 2 launches the cover, 3 destroys it, and 4
 * destroys it and may ask the system manager app to remove every recent task on that display. The
 * launch intent carries a binder stub, and the shell answers through shellCreated with its own
 * interface and task id, which destroyCoverActivity needs. A destroy requested before that answer
 * is remembered in mCachedInstruction and replayed from shellCreated or pause. While a cover may
 * exist, an application lifecycle hook removes the cover task as soon as CastLauncherActivity is
 * created.
 */
package com.huawei.android.launcher.superlauncher.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.Application;
import android.app.TaskInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.TaskInfoEx;
import com.huawei.android.launcher.castworkspace.CastLauncherActivity;
import com.huawei.android.launcher.castworkspace.lifecycle.CastLauncherActivityLifecycleCb;
import com.huawei.android.launcher.communication.entry.Result;
import com.huawei.android.launcher.communication.service.ResultListener;
import com.huawei.android.launcher.ipc.IServiceToShellInterface;
import com.huawei.android.launcher.ipc.IShellToServiceInterface;
import com.huawei.android.launcher.superlauncher.config.SuperLauncherConfig;
import com.huawei.android.launcher.utils.Logger;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class ShellCoverActivityManager {
    private static final String TAG = "ShellCoverActivityManager ";

    private static final String HIWINDOW_SHELL_PKG = "com.huawei.ohos.hiwindow";

    private static final String HIWINDOW_COVER_ACTIVITY =
            HIWINDOW_SHELL_PKG + ".windowshell.CoverActivity";

    private static final String LAUNCHER_CASTLAUNCHER_ACTIVITY =
            "com.huawei.android.launcher.castworkspace.CastLauncherActivity";

    /**
     * Eagerly created single instance, so every caller and every binder callback works on the same
     * fields below.
     */
    private static ShellCoverActivityManager sInstance = new ShellCoverActivityManager();

    /**
     * Task id reported by the shell in shellCreated, -1 until then; it is the argument of
     * destroyShell and the key that picks the cover task out of the recent tasks list.
     */
    private int mTaskId = -1;

    // 1 means a shell destroy was requested before the shell interface was available
    private int mCachedInstruction = 0;

    /**
     * Reverse channel into the shell, set only by shellCreated and cleared before each launch,
     * after a successful destroyShell and on disconnect; null here turns a destroy request into a
     * cached one.
     */
    private IServiceToShellInterface mServiceToShellInterface = null;

    /**
     * Registered on the Application only while a cover may exist; it compares simple class names,
     * so any activity whose class is simply named CastLauncherActivity triggers removal of the
     * cover task.
     */
    private CastLauncherActivityLifecycleCb mCastLauncherActivityLifecycleCb =
            new CastLauncherActivityLifecycleCb() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    super.onActivityCreated(activity, savedInstanceState);
                    Logger.info(TAG, "onActivityCreated.");
                    // A null activity yields an empty simple name, which never equals the target
                    // name, so the callback does nothing then.
                    Class<?> clazz = Optional.ofNullable(activity).map(Object::getClass).orElse(null);
                    final String simpleName = Optional.ofNullable(clazz).map(Class::getSimpleName).orElse("");
                    if (simpleName.equals(CastLauncherActivity.class.getSimpleName())) {
                        removeCoverActivityInVirtual();
                    }
                }
            };

    /**
     * Scans recent tasks for the one whose id equals mTaskId and sends a removal broadcast for it,
     * using the application context rather than the created activity.
     */
    private void removeCoverActivityInVirtual() {
        Logger.info(TAG, "removeCoverActivityInVirtual.");
        // The raw List cast reinterprets the untyped result of ActivityManagerEx as
        // RecentTaskInfo; the element type is only checked when the loop reads each entry.
        List<ActivityManager.RecentTaskInfo> taskInfoList =
                (List<ActivityManager.RecentTaskInfo>) (List) ActivityManagerEx.getRecentTasksForUser(null,
                        Integer.MAX_VALUE, 1, ActivityManagerEx.getCurrentUser());
        for (ActivityManager.RecentTaskInfo info : taskInfoList) {
            if (info.taskId != mTaskId) {
                continue;
            }
            sendRemoveTaskToSystemManager(SuperLauncherConfig.getAppContext(), info);
        }
    }

    /**
     * Registration works only with an Application context; any other Context is ignored, and then
     * the cover removal hook never fires.
     */
    private void registerCastActivityLifecycleCb(Context context) {
        if (!(context instanceof Application)) {
            return;
        }
        ((Application) context).registerActivityLifecycleCallbacks(mCastLauncherActivityLifecycleCb);
    }

    /**
     * Same Application-only rule as registration; unregistering a hook that was never registered
     * is harmless for the platform list.
     */
    private void unRegisterCastActivityLifecycleCb(Context context) {
        if (!(context instanceof Application)) {
            return;
        }
        ((Application) context).unregisterActivityLifecycleCallbacks(mCastLauncherActivityLifecycleCb);
    }

    /**
     * Skips the launch when either the cover or CastLauncherActivity is already the top activity
     * of a running task, so repeated status-2 calls do not create extra covers despite the
     * multiple-task launch flags.
     */
    private void startCoverActivity(Context context) {
        if (isActivityRunning(context, HIWINDOW_COVER_ACTIVITY)
                || isActivityRunning(context, LAUNCHER_CASTLAUNCHER_ACTIVITY)) {
            Logger.warn(TAG, "not need startCoverActivity.");
            return;
        }
        Logger.info(TAG, "need start CoverActivity");
        // Registered before the launch so that creating CastLauncherActivity can remove the cover
        // task. It is unregistered after destroyShell succeeds or when no cover is running at destroy.
        registerCastActivityLifecycleCb(context);
        createCoverShell(context, ThermalCtrlManager.getInstance().getVirtualDisplayId());
    }

    /**
     * Moves every recent task whose display id equals the virtual display id, read once up front,
     * to the default display, logging each task and the per-task result.
     */
    public void moveStackToDefaultDisplay() {
        List<ActivityManager.RecentTaskInfo> tasks =
                (List<ActivityManager.RecentTaskInfo>) (List) ActivityManagerEx.getRecentTasksForUser(null,
                        Integer.MAX_VALUE, 1, ActivityManagerEx.getCurrentUser());
        int virtualDisplayId = ThermalCtrlManager.getInstance().getVirtualDisplayId();
        Logger.info(TAG, "moveStackToDefaultDisplay size:"
                + (tasks != null ? tasks.size() : -1) + " virtualDisplayId:" + virtualDisplayId);
        for (ActivityManager.RecentTaskInfo info : tasks) {
            int displayId = TaskInfoEx.getDisplayId(info);
            Logger.info(TAG, "moveStackToDefaultDisplay info:"
                + Optional.ofNullable(info).map(TaskInfo::toString).orElse(null)
                + " displayId:" + displayId);
            if (virtualDisplayId != displayId) {
                continue;
            }
            int taskId = Optional.ofNullable(info).map(recentTask -> recentTask.taskId).orElse(-1);
            Logger.info(TAG, "moveStackToDefaultDisplay is success: "
                    + moveTaskToDisplay(displayId, Display.DEFAULT_DISPLAY, true, taskId)
                    + " ," + "taskId: " + taskId);
        }
    }

    /**
     * The destination display, Display.DEFAULT_DISPLAY from the only caller, arrives in stackId;
     * the three fixed booleans are passed through to ActivityManagerEx unchanged.
     */
    private boolean moveTaskToDisplay(int displayId, int stackId, boolean isCastLauncher, int taskId) {
        return ActivityManagerEx.moveTaskToDisplay(displayId, stackId, true, false, true, taskId, isCastLauncher);
    }

    /**
     * Starts the shell's cover activity on the given display and hands it mShellToServiceInterface
     * as a binder extra so the shell can call shellCreated back. Display ids of 0 or below are
     * refused, which keeps the cover off the default display (id 0).
     */
    private void createCoverShell(Context context, int displayId) {
        Logger.info(TAG, "createCoverShell");
        if (displayId <= 0 || context == null) {
            Logger.err(TAG, "createCoverShell fail, displayId: " + displayId);
            return;
        }
        Intent intent = new Intent();
        // NEW_TASK is required when starting from a non-activity context; MULTIPLE_TASK together
        // with NEW_DOCUMENT makes each launch create a fresh task instead of reusing one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
        intent.setComponent(new ComponentName(HIWINDOW_SHELL_PKG, HIWINDOW_COVER_ACTIVITY));
        Bundle bundle = new Bundle();
        bundle.putBinder("binder_object", mShellToServiceInterface.asBinder());
        intent.putExtras(bundle);
        ActivityOptions options = ActivityOptions.makeBasic();
        options.setLaunchDisplayId(displayId);
        try {
            // Dropping the old interface before the launch means that, until the new shell calls
            // shellCreated, any destroy request is cached rather than sent to the previous shell.
            mServiceToShellInterface = null;
            context.startActivity(intent, options.toBundle());
        } catch (ActivityNotFoundException | SecurityException e) {
            Logger.err(TAG, "createCoverShell exception： " + e.getMessage());
        }
        // Clears a pending cached destroy even when startActivity threw, so a destroy requested
        // before this launch is not replayed against the new shell.
        mCachedInstruction = 0;
    }

    private boolean isActivityRunning(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return false;
        }
        return findRunningTaskInfoByActivity(context, name).isPresent();
    }

    /**
     * Only the top activity of each running task is matched, by full class name, so an activity
     * sitting below another one in its task is not found.
     */
    private Optional<ActivityManager.RunningTaskInfo> findRunningTaskInfoByActivity(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return Optional.empty();
        }
        for (ActivityManager.RunningTaskInfo taskInfo : getRunningTasks(context)) {
            ComponentName topActivity = taskInfo.topActivity;
            if (topActivity != null && name.equals(topActivity.getClassName())) {
                return Optional.of(taskInfo);
            }
        }
        return Optional.empty();
    }

    /**
     * Returns an empty list instead of null for a missing context, a service that is not an
     * ActivityManager, or an empty result, so callers can iterate without further checks.
     */
    private List<ActivityManager.RunningTaskInfo> getRunningTasks(Context context) {
        if (context == null) {
            Logger.err(TAG, "context is null");
            return Collections.emptyList();
        }
        Object hiwindowAms = context.getSystemService(Context.ACTIVITY_SERVICE);
        if (!(hiwindowAms instanceof ActivityManager)) {
            return Collections.emptyList();
        }
        List<ActivityManager.RunningTaskInfo> taskInfoList =
                ((ActivityManager) hiwindowAms).getRunningTasks(Integer.MAX_VALUE);
        return (taskInfoList == null || taskInfoList.size() == 0) ? Collections.emptyList() : taskInfoList;
    }

    /**
     * Three outcomes: with no cover running, the lifecycle hook is unregistered and nothing else
     * happens; with a cover but no shell interface, the request is cached as 1; otherwise
     * destroyShell is sent with mTaskId. On RemoteException the interface and hook are kept, so a
     * later call tries again with the same interface.
     */
    private void destroyCoverActivity(Context context) {
        if (!isActivityRunning(context, HIWINDOW_COVER_ACTIVITY)) {
            Logger.warn(TAG, "not need destroyCoverActivity.");
            unRegisterCastActivityLifecycleCb(context);
            return;
        }
        if (mServiceToShellInterface == null) {
            Logger.warn(TAG, "destroyCoverActivity. mServiceToShellInterface is null.");
            mCachedInstruction = 1;
            return;
        }
        try {
            Logger.info(TAG, "destroyCoverActivity, taskId: " + mTaskId);
            mServiceToShellInterface.destroyShell(mTaskId);
            mServiceToShellInterface = null;
            unRegisterCastActivityLifecycleCb(context);
        } catch (RemoteException e) {
            Logger.err(TAG, "destroyShell fail: " + e.getLocalizedMessage());
        }
    }

    /**
     * The destroy runs first and the task release always follows, even when the destroy was only
     * cached and the cover is still up.
     */
    private void processShellDestroy(Context context, boolean needKillVdTask, String extrasPkgName) {
        destroyCoverActivity(context);
        releaseTaskInVirtualDisplay(context, needKillVdTask, extrasPkgName);
    }

    /**
     * When needKillVdTask is true, each recent task whose display equals the current virtual
     * display id gets one removal broadcast; that id is read again for every task.
     */
    private void releaseTaskInVirtualDisplay(Context context, boolean needKillVdTask, String extrasPkgName) {
        Logger.info(TAG, "releaseTaskInVirtualDisplay isNeedKillVdTask: " + needKillVdTask
                + ", pkgName: " + extrasPkgName);
        int flags = 2;
        List<ActivityManager.RecentTaskInfo> infos =
                (List<ActivityManager.RecentTaskInfo>) (List) ActivityManagerEx.getRecentTasksForUser(null,
                        Integer.MAX_VALUE, flags, ActivityManagerEx.getCurrentUser());
        if (!needKillVdTask) {
            Logger.info(TAG, "releaseTaskInVirtualDisplay no need remove vd task");
            return;
        }
        for (ActivityManager.RecentTaskInfo info : infos) {
            int displayId = TaskInfoEx.getDisplayId(info);
            if (ThermalCtrlManager.getInstance().getVirtualDisplayId() != displayId) {
                continue;
            }
            sendRemoveTaskToSystemManager(context, info);
        }
    }

    /**
     * Asks the system manager app, by a broadcast limited to its package, to remove a task. Tasks
     * without a base component are skipped because no package can be derived. Example: a base
     * component com.example/.Main with user 0 and task 57 yields pkg_name com.example, userid 0,
     * taskid 57.
     */
    private void sendRemoveTaskToSystemManager(Context context, ActivityManager.RecentTaskInfo info) {
        if (context == null || info == null) {
            Logger.err(TAG, "sendRemoveTaskToSystemManager: invalid task");
            return;
        }
        String packageName = null;
        if (info.baseIntent != null && info.baseIntent.getComponent() != null) {
            packageName = info.baseIntent.getComponent().getPackageName();
        }
        if (packageName == null) {
            Logger.err(TAG, "sendRemoveTaskToSystemManager: packageName is null");
            return;
        }
        int userId = TaskInfoEx.getUserId(info);
        Logger.info(TAG, "sendRemoveTaskToSystemManager packageName: " + packageName
                + " ," + "userid: " + userId + " ," + "taskid: " + info.taskId);
        Intent intent = new Intent("huawei.intent.action.hsm_remove_pkg");
        intent.putExtra("pkg_name", packageName);
        intent.putExtra("userid", userId);
        intent.putExtra("taskid", info.taskId);
        intent.setPackage("com.huawei.systemmanager");
        context.sendBroadcast(intent);
    }

    /**
     * Any status other than 2, 3 or 4 changes nothing, yet the listener still gets result code 0,
     * as it does after every handled status; with a null application context the method returns
     * before the listener is called.
     */
    public void processShellStateChanged(int hiLinkStatus,
            boolean needKillTask, String extraPkgName, ResultListener resultListener) {
        Logger.info(TAG, "processShellStateChanged: shellState: " + hiLinkStatus
                + ", isNeedKillVdTask: " + needKillTask + ", pkgName: " + extraPkgName);
        Context context = SuperLauncherConfig.getAppContext();
        if (context == null) {
            return;
        }
        switch (hiLinkStatus) {
            case 2:
                startCoverActivity(context);
                break;
            case 4:
                processShellDestroy(context, needKillTask, extraPkgName);
                break;
            case 3:
                destroyCoverActivity(context);
                break;
            default:
                break;
        }
        if (resultListener != null) {
            resultListener.onResult(new Result(0, null));
        }
    }

    /**
     * Attempts a destroy, then drops the shell interface in every case; if the destroy was only
     * cached, mCachedInstruction stays 1 and is replayed when a shell next calls shellCreated or
     * pause.
     */
    public void dealSpLauncherDisConnected() {
        destroyCoverActivity(SuperLauncherConfig.getAppContext());
        mServiceToShellInterface = null;
    }

    /**
     * Binder stub given to the shell in the launch intent; incoming calls run on binder threads
     * and write mServiceToShellInterface, mTaskId and mCachedInstruction, which the manager's
     * other methods also use.
     */
    private final IShellToServiceInterface mShellToServiceInterface = new IShellToServiceInterface.Stub() {
        @Override
        public boolean isPermissionGranted(String permission) {
            Context context = SuperLauncherConfig.getAppContext();
            if (context == null) {
                Logger.err(TAG, "isPermissionGranted, context is null.");
                return false;
            }
            // checkCallingPermission checks the identity of the process making the current binder
            // call, so the answer describes the shell calling in, not this app.
            int checkResult = context.checkCallingPermission(permission);
            if (checkResult != PackageManager.PERMISSION_GRANTED) {
                Logger.err(TAG, "permission is not allowed. require permission: %{public}s", permission);
                return false;
            }
            return true;
        }

        @Override
        public void shellCreated(int taskId, IBinder iBinder) throws RemoteException {
            Logger.info(TAG, "shellCreated, taskId: " + taskId);
            // Storing the interface and task id is what lets destroyCoverActivity send
            // destroyShell; a destroy cached earlier is therefore replayed right here and the
            // cache cleared.
            mServiceToShellInterface = IServiceToShellInterface.Stub.asInterface(iBinder);
            mTaskId = taskId;
            if (mCachedInstruction == 1) {
                Logger.info(TAG, "mCachedInstruction is INSTRUCTION_DESTROYSHELL");
                destroyCoverActivity(SuperLauncherConfig.getAppContext());
                mCachedInstruction = 0;
            }
        }

        @Override
        public void shellDestroyed(int taskId) throws RemoteException {
            Logger.info(TAG, "shellDestroyed.");
        }

        @Override
        public void surfaceCreated(int taskId, Surface surface, Bundle bundle) throws RemoteException {
            Logger.info(TAG, "shellCreated.");
        }

        @Override
        public void surfaceChanged(int taskId, int width, int height, int imeHeight) throws RemoteException {
            Logger.info(TAG, "surfaceChanged.");
        }

        @Override
        public void surfaceDestroyed(int taskId) throws RemoteException {
            Logger.info(TAG, "surfaceDestroyed.");
        }

        @Override
        public void subscribeSuperLauncherEvent(Bundle bundle) throws RemoteException {
            Logger.info(TAG, "subscribeSuperLauncherEvent.");
        }

        @Override
        public void superLauncherSurfaceCreated(int taskId, Surface surface, Bundle bundle)
                throws RemoteException {
            Logger.info(TAG, "superLauncherSurfaceCreated.");
        }

        @Override
        public void superLauncherSurfaceChanged(int taskId, Bundle bundle) throws RemoteException {
            Logger.info(TAG, "superLauncherSurfaceChanged.");
        }

        @Override
        public void touchEventReceived(int taskId, MotionEvent motionEvent) throws RemoteException {
            Logger.info(TAG, "surfaceDestroyed.");
        }

        @Override
        public void keyEventReceived(int taskId, KeyEvent keyEvent) throws RemoteException {
            Logger.info(TAG, "keyEventReceived.");
        }

        @Override
        public void pause(int taskId) throws RemoteException {
            Logger.info(TAG, "pause.");
            // Replays a cached destroy but, unlike shellCreated, leaves mCachedInstruction at 1;
            // it is reset only by shellCreated or the next createCoverShell.
            if (mCachedInstruction == 1) {
                Logger.info(TAG, "mCachedInstruction is INSTRUCTION_DESTROYSHELL");
                destroyCoverActivity(SuperLauncherConfig.getAppContext());
            }
        }

        @Override
        public void resume(int taskId) throws RemoteException {
            Logger.info(TAG, "resume.");
        }

        @Override
        public ActivityManager.TaskDescription rebuildTaskDescription(
                ActivityManager.TaskDescription newTaskDescription, String pkgName) throws RemoteException {
            // No task description is rebuilt; the shell always gets null.
            return null;
        }

        @Override
        public boolean reconnectCast(int taskId, boolean status) throws RemoteException {
            // Cast reconnection is never performed; the shell always gets false.
            return false;
        }
    };

    public static ShellCoverActivityManager getInstance() {
        return sInstance;
    }
}
