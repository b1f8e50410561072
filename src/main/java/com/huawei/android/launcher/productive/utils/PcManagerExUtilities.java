/*
 * Wraps calls to HwPCManagerEx for the PC launcher. Setters put one value into a Bundle and pass
 * it with a numeric type code to setLayoutParams. Getters ask getLayoutParams for a type code and
 * read one key from the reply. Most methods catch NoSuchMethodError and other exceptions, log them
 * and return a default (false, an empty list or the fallback scale) instead of failing.
 * getRecentTasks also filters the task list, records the launcher's own task id, sorts by last
 * activity through reflection and keeps only the newest entries. The class holds no mutable state,
 * only constants.
 */
package com.huawei.android.launcher.productive.utils;

import android.app.ActivityManager.RecentTaskInfo;
import android.content.ComponentName;
import android.os.Build;
import android.os.Bundle;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;

import com.huawei.android.app.HwRecentTaskInfoEx;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.pc.HwPCManagerEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 交互接口封装
 *
 */
public abstract class PcManagerExUtilities {
    /**
     * Only a RemoteException is caught and logged; the caller gets no result telling whether
     * registration worked.
     */
    public static void registerProductiveMultiWindowMessenger(Messenger msg) {
        try {
            HwPCManagerEx.registHwSystemUIController(msg);
            Logger.info(PcManagerExUtilities.TAG, "registHwSystemUIController ok");
        } catch (RemoteException e) {
            Logger.err(PcManagerExUtilities.TAG, "registHwSystemUIController no such method!  ");
        }
    }

    /**
     * Sends the height under key "dock_height" with type 12. The Bundle returned by
     * setLayoutParams is ignored, and failures are only logged.
     */
    public static void setDockHeight(int dockHeight) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("dock_height", dockHeight);
            setLayoutParams(12, bundle);
            Logger.info(PcManagerExUtilities.TAG, "setDockHeight:" + dockHeight + " bundle:" + bundle);
        } catch (NoSuchMethodError e) {
            Logger.err(PcManagerExUtilities.TAG, "setDockHeight no such method!  ");
        } catch (Exception e) {
            Logger.err(PcManagerExUtilities.TAG, "setDockHeight error!  ");
        }
    }

    /**
     * Same pattern as setDockHeight, using key "pc_global_search_status" and type 14.
     */
    public static void updatePcSearchStatus(boolean isOpened) {
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean("pc_global_search_status", isOpened);
            setLayoutParams(14, bundle);
            Logger.info(PcManagerExUtilities.TAG, "updatePcSearchStatus:" + isOpened + " bundle:" + bundle);
        } catch (NoSuchMethodError e) {
            Logger.err(PcManagerExUtilities.TAG, "updatePcSearchStatus no such method!  ");
        } catch (Exception e) {
            Logger.err(PcManagerExUtilities.TAG, "updatePcSearchStatus error!  ");
        }
    }

    /**
     * The caller's statusName is used as the Bundle key itself, sent with type 5, so each status
     * travels under its own key.
     */
    public static void updateSystemStatus(String statusName, boolean isOpened) {
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean(statusName, isOpened);
            setLayoutParams(5, bundle);
            Logger.info(PcManagerExUtilities.TAG, "updateSystemStatus:" + isOpened + " bundle:" + bundle);
        } catch (NoSuchMethodError e) {
            Logger.err(PcManagerExUtilities.TAG, "updateSystemStatus no such method!  ");
        } catch (Exception e) {
            Logger.err(PcManagerExUtilities.TAG, "updateSystemStatus error!  ");
        }
    }

    /**
     * Bundle.getFloat returns 0 when "key_window_init_scale" is absent. So a missing key, a null
     * reply or a caught error all end at the fallback check below.
     */
    public static float getWindowZoomScale() {
        float windowScale = WINDOW_SCALE_0_63;
        try {
            Bundle bundle = getLayoutParams(11, null);
            if (bundle != null) {
                windowScale = bundle.getFloat("key_window_init_scale");
                Logger.info(TAG, "getWindowZoomScale, windowScale = " + windowScale);
            } else {
                Logger.info(TAG, "getWindowZoomScale, bundle is null");
            }
        } catch (NoSuchMethodError e) {
            Logger.err(PcManagerExUtilities.TAG, "getWindowZoomScale no such method!");
        } catch (Exception e) {
            Logger.err(PcManagerExUtilities.TAG, "getWindowZoomScale error!");
        }
        Logger.info(TAG, "getWindowZoomScale = " + windowScale);
        // Any value not above zero is replaced. For example, a reply without the key gives 0.0,
        // and 0.6239394 is returned.
        if (windowScale > 0) {
            return windowScale;
        } else {
            return WINDOW_SCALE_0_63;
        }
    }

    /**
     * Only a "layout_mode" of exactly 2 gives true. A missing key reads as 0, which gives false,
     * as do a null reply and any caught error.
     */
    public static boolean isProductiveImmersiveMode() {
        boolean flag = false;
        try {
            Bundle bundle = getLayoutParams(6, null);
            if (bundle != null) {
                int isFullScreenFlag = bundle.getInt("layout_mode");
                Logger.info(TAG, "isProductiveImmersiveMode, status = " + isFullScreenFlag);
                if (isFullScreenFlag == 2) {
                    flag = true;
                }
            } else {
                Logger.info(TAG, "isProductiveImmersiveMode, bundle is null");
            }
        } catch (NoSuchMethodError e) {
            Logger.err(PcManagerExUtilities.TAG, "isProductiveImmersiveMode no such method!  ");
        } catch (Exception e) {
            Logger.err(PcManagerExUtilities.TAG, "isProductiveImmersiveMode error!  ");
        }
        Logger.info(TAG, "isProductiveImmersiveMode = " + flag);
        return flag;
    }

    /**
     * The package name goes out under "pkgName" with type 15. The answer is read from a boolean
     * keyed by the package name itself, so a reply without that key gives false.
     */
    public static boolean itemNotDisplayInPc(String packageName) {
        boolean flag = false;
        try {
            Bundle bundle = new Bundle();
            bundle.putString("pkgName", packageName);
            // The request Bundle variable is reused to hold the reply.
            bundle = getLayoutParams(15, bundle);
            if (bundle != null) {
                boolean result = bundle.getBoolean(packageName);
                flag = result;
                Logger.info(TAG, "getBoolean itemNotDisplayInPc= " + result +"packageName = " + packageName);
            } else {
                Logger.info(TAG, "itemNotDisplayInPc, bundle is null");
            }
        } catch (NoSuchMethodError e) {
            Logger.err(PcManagerExUtilities.TAG, "itemNotDisplayInPc no such method!  ");
        } catch (Exception e) {
            Logger.err(PcManagerExUtilities.TAG, "itemNotDisplayInPc error!  ");
        }
        Logger.info(TAG, "itemNotDisplayInPc = " + flag);
        return flag;
    }

    /**
     * Keeps the RecentTaskInfo entries from the "recent_info" list returned for type 8. It drops
     * the launcher's own task, and drops the search app only for "loadTasksInBackground" calls.
     * The rest are sorted oldest first and the newest maxNum are returned.
     */
    public static List<RecentTaskInfo> getRecentTasks(int maxNum, int flags, String invokeMethod) {
        List<RecentTaskInfo> result = new ArrayList<RecentTaskInfo>();
        try {
            Bundle bundle = getLayoutParams(8, null);
            if (bundle == null) {
                Logger.info(PcManagerExUtilities.TAG, "getRecentTasks bundle is null, result is empty");
                return result;
            }
            ArrayList<Parcelable> latestTaskList = bundle.getParcelableArrayList("recent_info");
            if (latestTaskList == null) {
                Logger.info(PcManagerExUtilities.TAG, "getRecentTasks latestTaskList is null, result is empty");
                return result;
            }
            for (int i = 0; i < latestTaskList.size(); i++) {
                Object taskObject = latestTaskList.get(i);
                if (!(taskObject instanceof RecentTaskInfo)) {
                    Logger.info(PcManagerExUtilities.TAG, "getRecentTasks skip object is not RecentTaskInfo:" + taskObject);
                    continue;
                }
                RecentTaskInfo taskInfo = (RecentTaskInfo) taskObject;
                // The package name is taken from the first non-null of baseActivity, topActivity
                // and origActivity, then realActivity below. A task where all are null is still
                // kept, because null never equals the launcher's package name.
                String packageName = taskInfo.baseActivity != null ? taskInfo.baseActivity.getPackageName() : null;
                if (packageName == null && taskInfo.topActivity != null) {
                    packageName = taskInfo.topActivity.getPackageName();
                }
                if (packageName == null && taskInfo.origActivity != null) {
                    packageName = taskInfo.origActivity.getPackageName();
                }
                // fall back to the hidden realActivity field
                if (packageName == null) {
                    // If this field cannot be read, the task is kept with no package name and
                    // the loop goes on with the remaining tasks.
                    try {
                        Object realActivity = taskInfo.getClass().getField("realActivity").get(taskInfo);
                        if (realActivity instanceof ComponentName) {
                            packageName = ((ComponentName) realActivity).getPackageName();
                        }
                    } catch (NoSuchFieldException | IllegalAccessException e) {
                        Logger.err(PcManagerExUtilities.TAG, "getRecentTasks realActivity error!  ");
                    }
                }
                // The launcher's own task is never added. On Android Q and later its task id is
                // handed to PcHomeLauncher instead.
                if (!"com.huawei.android.launcher".equals(packageName)) {
                    // The search app is excluded only when invokeMethod is
                    // "loadTasksInBackground". Other callers get it in the list.
                    if (!"loadTasksInBackground".equals(invokeMethod) || !"com.huawei.search".equals(packageName)) {
                        result.add(taskInfo);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    PcHomeLauncher.getLauncher().setHomeLauncherTaskId(taskInfo.taskId);
                }
            }
        } catch (NoSuchMethodError e) {
            Logger.err(invokeMethod + " throw Exception");
            Logger.err(PcManagerExUtilities.TAG, "getRecentTasks no such method!  ");
        } catch (Exception e) {
            Logger.err(PcManagerExUtilities.TAG, "getRecentTasks error!  ");
        }

        // This runs after a caught error too, so any tasks gathered before the failure are still
        // sorted and trimmed.
        Collections.sort(result, RECENT_TASK_SORT_INTERACTION);
        Logger.info(PcManagerExUtilities.TAG, "getRecentTasks result:" + result);
        // The list is sorted oldest first, so the tail holds the newest tasks. For example, with 5
        // tasks and maxNum 3, subList(2, 5) keeps the three most recent. The result is a view
        // backed by the sorted list.
        if (result.size() >= maxNum) {
            return result.subList(result.size() - maxNum, result.size());
        }
        return result;
    }

    /**
     * Passes straight through to the platform and returns null when the method is missing or the
     * remote call fails.
     */
    public static HwRecentTaskInfoEx getRecentTaskInfo(int taskId) {
        try {
            return HwPCManagerEx.getHwRecentTaskInfo(taskId);
        } catch (NoSuchMethodError e) {
            Logger.err(PcManagerExUtilities.TAG, "getRecentTaskInfo no such method!  ");
        } catch (RemoteException e) {
            Logger.err(PcManagerExUtilities.TAG, "getRecentTaskInfo error!  ");
        }
        return null;
    }

    /**
     * Every type-coded write in this class goes through here. Exceptions are left for the callers
     * to catch.
     */
    private static Bundle setLayoutParams(int type, Bundle parameters) {
        return HwPCManagerEx.setLayoutParams(type, parameters);
    }

    /**
     * Every type-coded read goes through here. A null reply is handled by each caller.
     */
    private static Bundle getLayoutParams(int type, Bundle parameters) {
        return HwPCManagerEx.getLayoutParams(type, parameters);
    }

    /**
     * The trailing space separates the tag from the message text in the log.
     */
    private static final String TAG = "PcManagerExUtilities ";

    // orders tasks by lastActiveTime, least recently active first
    private static final Comparator<RecentTaskInfo> RECENT_TASK_SORT_INTERACTION = (object1, object2) -> {
        // A time that could not be read by reflection stays 0. Equal times compare as 0.
        long lastActiveTime1 = 0;
        // Both fields are read with getField, so they are found only if public. If the second read
        // fails after the first succeeds, object1 keeps its real time while object2 compares as 0.
        long lastActiveTime2 = 0;
        try {
            lastActiveTime1 = object1.getClass().getField("lastActiveTime").getLong(object1);
            lastActiveTime2 = object2.getClass().getField("lastActiveTime").getLong(object2);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Logger.err(TAG, "loadTasksInBackground error!");
        }
        // Long.compare gives ascending order without the overflow a subtraction of two longs could
        // cause. getRecentTasks relies on this order when it keeps the list tail.
        return Long.compare(lastActiveTime1, lastActiveTime2);
    };

    /**
     * Scale returned when the platform gives no positive value.
     */
    private static final float WINDOW_SCALE_0_63 = 0.6239394f;
}
