/*
 * Reports multi-device task center events through LauncherReporter.reportData, passing each one as
 * a JSON-shaped template plus string arguments. Online and offline timing happens in two steps.
 * setDeviceOnlineStartTime or setDeviceOfflineStartTime stores a start time per device in a static
 * map, and the matching report method later takes that start out once and reports its difference
 * from nowTime. setDeviceTasksResultCode stores a code per device id in the same way, and
 * reportGetTasksList reads it. The move-window, task-list and device-list reports read elapsed
 * time from a ProbeInterface that must have been started, and clearTime empties all stored state.
 */
package com.huawei.android.launcher.report;

import android.content.Context;
import android.text.TextUtils;

import com.android.systemui.shared.recents.model.Task;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.report.superrecents.MultiDevicesTaskCenterReporterUtils;
import com.huawei.android.launcher.superrecents.move.MoveWindowSession;
import com.huawei.android.launcher.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

// 多屏任务中心各节点数据上报类
public class MultiDevicesTaskCenterReporter {
    private static final String TAG = "MultiDevicesTaskCenterReporter";

    /**
     * Used only by reportOfflineReason, which reports this type when the device is null.
     */
    private static final String DEVICETYPE_UNKNOWN = "-1";
    /**
     * The "0" and "1" constants are used beyond their names: "1" also marks a switch that is on
     * and a move started from a remote device, and LOCAL_SWITCH's "0" also marks an off switch and
     * a local source device.
     */
    private static final String TASK_RESULT_HAS_FAILED = "0";
    private static final String TASK_RESULT_IS_SUCCESS = "1";
    private static final String LOCAL_SWITCH = "0";

    /**
     * Read by reportGetTasksList and reportGetDevicesList; while it is true, both report the count
     * as "-1" instead of the list size.
     */
    private static boolean sIsDmsInitialExcpetion = false;

    /**
     * An entry is written by setDeviceOnlineStartTime and stays until reportDeviceOnline consumes
     * it or clearTime runs, so a device whose start was never stored produces no online report.
     */
    private static Map<EnhancedDeviceBasicInfo, Long> sDeviceOnlineTimeMap = new ConcurrentHashMap<>();

    /**
     * Mirrors the online map for setDeviceOfflineStartTime and reportDeviceOffline.
     */
    private static Map<EnhancedDeviceBasicInfo, Long> sDeviceOfflineTimeMap = new ConcurrentHashMap<>();

    // tasks result code
    private static Map<String, Integer> sTasksResultCodeMap = new ConcurrentHashMap<>();

    /**
     * 上报设备上线数据
     *
     * @param nowTime 获取到设备的时间
     * @param list  设备信息列表
     * @param deviceBasicInfo 上线设备信息
     */
    public static void reportDeviceOnline(long nowTime, List<EnhancedDeviceBasicInfo> list,
        EnhancedDeviceBasicInfo deviceBasicInfo) {
        Launcher launcher = Launcher.getLauncher();
        // Nothing is reported without a Launcher instance, a list and a device, or when no start
        // time was stored for this device.
        if (launcher == null || list == null || deviceBasicInfo == null) {
            return;
        }
        if (!sDeviceOnlineTimeMap.containsKey(deviceBasicInfo)) {
            return;
        }
        // The start is removed right after it is read, so each stored start yields at most one
        // report; a second call for the same device stops at the check above until a new start is
        // stored. Example: start 1000 and nowTime 1350 give oncost 350.
        long startInvokeTime = sDeviceOnlineTimeMap.get(deviceBasicInfo);
        sDeviceOnlineTimeMap.remove(deviceBasicInfo);
        long cost = nowTime - startInvokeTime;
        String deviceType = MultiDevicesTaskCenterReporterUtils.getDeviceTypeStringForReporter(deviceBasicInfo);
        // type describes only the device passed in, while types and count describe the whole list
        // given by the caller, e.g. count "3" for three entries.
        String deviceTypes = MultiDevicesTaskCenterReporterUtils.getRemoteDevicesTypesString(list);
        String deviceCount = String.valueOf(list.size());
        LauncherReporter.reportData(launcher,
            935,
            "{\"oncost\":\"%s\",\"count\":\"%s\",\"type\":\"%s\",\"types\":\"%s\"}",
            cost, deviceCount, deviceType, deviceTypes);
    }

    /**
     * 设置设备上线开始时间
     *
     * @param deviceInfo 设备信息
     * @param sdkJStartTime onDeviceOnline开始时间
     */
    public static void setDeviceOnlineStartTime(EnhancedDeviceBasicInfo deviceInfo, long sdkJStartTime) {
        Launcher launcher = Launcher.getLauncher();
        // A Launcher instance is required even though only the map is written; without one, the
        // start is dropped and the later report finds nothing. Storing again for the same device
        // overwrites the earlier start.
        if (launcher == null || deviceInfo == null) {
            return;
        }
        sDeviceOnlineTimeMap.put(deviceInfo, sdkJStartTime);
    }

    /**
     * 设置设备下线时间
     *
     * @param deviceInfo 设备信息
     * @param sdkJStartTime onDeviceOffLine开始时间
     */
    public static void setDeviceOfflineStartTime(EnhancedDeviceBasicInfo deviceInfo, long sdkJStartTime) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || deviceInfo == null) {
            return;
        }
        sDeviceOfflineTimeMap.put(deviceInfo, sdkJStartTime);
    }

    /**
     * 设置设备任务结果状态码
     *
     * @param deviceId 设备Id
     * @param resultCode 任务结果状态码
     */
    public static void setDeviceTasksResultCode(String deviceId, int resultCode) {
        Launcher launcher = Launcher.getLauncher();
        // Only the latest code per device id is kept; reportGetTasksList reads it and then empties
        // the whole map.
        if (launcher == null || TextUtils.isEmpty(deviceId)) {
            return;
        }
        sTasksResultCodeMap.put(deviceId, resultCode);
    }

    /**
     * 上报设备下线数据
     *
     * @param nowTime 获取到设备的时间
     * @param list  设备信息列表
     * @param deviceBasicInfo 下线设备信息
     */
    public static void reportDeviceOffline(long nowTime, List<EnhancedDeviceBasicInfo> list,
        EnhancedDeviceBasicInfo deviceBasicInfo) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || list == null || deviceBasicInfo == null) {
            return;
        }
        // Same pairing as reportDeviceOnline, but against the offline map: the start stored by
        // setDeviceOfflineStartTime is read, removed and subtracted from nowTime, then sent as
        // offcost.
        if (!sDeviceOfflineTimeMap.containsKey(deviceBasicInfo)) {
            return;
        }
        long startInvokeTime = sDeviceOfflineTimeMap.get(deviceBasicInfo);
        sDeviceOfflineTimeMap.remove(deviceBasicInfo);
        long cost = nowTime - startInvokeTime;
        String deviceType = MultiDevicesTaskCenterReporterUtils.getDeviceTypeStringForReporter(deviceBasicInfo);
        String deviceTypes = MultiDevicesTaskCenterReporterUtils.getRemoteDevicesTypesString(list);
        String deviceCount = String.valueOf(list.size());
        LauncherReporter.reportData(launcher,
            936,
            "{\"offcost\":\"%s\",\"count\":\"%s\",\"type\":\"%s\",\"types\":\"%s\"}",
            cost, deviceCount, deviceType, deviceTypes);
    }

    /**
     * 统计多屏任务中心开关状态
     *
     * @param context Context
     * @param stateCheck 任务中心开关状态
     */
    public static void reportSettingSwitchChanged(Context context, boolean stateCheck) {
        if (context == null) {
            return;
        }
        // A false state maps to "0" and a true state to "1".
        String changed = !stateCheck ? LOCAL_SWITCH : TASK_RESULT_IS_SUCCESS;
        LauncherReporter.reportData(context,
            934,
            "{\"switch\":\"%s\"}",
            changed);
    }

    /**
     * 统计任务分发的成功率以及执行时间
     *
     * @param sessionList session
     * @param fromDevice 发起任务的设备信息
     * @param toDevice 接收任务的设备信息
     * @param probe ProbeInterface
     * @param resultCode 任务结果状态码
     */
    public static void reportMoveWindowTasks(MoveWindowSession sessionList, EnhancedDeviceBasicInfo fromDevice,
        EnhancedDeviceBasicInfo toDevice, ProbeInterface probe, int resultCode) {
        if (sessionList == null || fromDevice == null || toDevice == null) {
            Logger.err(TAG, "context is null, return!");
            return;
        }
        // A null probe, or a probe whose start time is 0, ends the call without reporting and
        // without touching the probe.
        if (probe == null) {
            return;
        }
        if (probe.getInvokeStartTime() == 0) {
            return;
        }
        // onInvokeEnd is called before getExecuteTime is read, and reset is called only after the
        // report is sent.
        probe.onInvokeEnd();
        String result;
        // Only resultCode -10000 is reported as result "1"; every other code, including 0, gives
        // "0". The raw code is also sent as errorCode.
        if (resultCode == -10000) {
            result = TASK_RESULT_IS_SUCCESS;
        } else {
            result = TASK_RESULT_HAS_FAILED;
        }
        String drt;
        // drt is "0" when the task came from the local device and "1" when it came from a remote
        // one.
        if (fromDevice.isLocalDevice()) {
            drt = LOCAL_SWITCH;
        } else {
            drt = TASK_RESULT_IS_SUCCESS;
        }
        // The probe start is sent as minute-precision text, while cost carries the probe's execute
        // time as a number.
        String startTime = getCurrentTime(probe.getInvokeStartTime());
        LauncherReporter.reportData(Launcher.getLauncher(),
            933,
            "{\"result\":\"%s\",\"drt\":\"%s\",\"from\":\"%s\",\"to\":\"%s\",\"cost\":\"%s\",\"errorCode\":\"%s\",\"packageName\":\"%s\",\"invokeStartTime\":\"%s\"}",
            result, drt,
            MultiDevicesTaskCenterReporterUtils.getDeviceTypeStringForReporter(fromDevice),
            MultiDevicesTaskCenterReporterUtils.getDeviceTypeStringForReporter(toDevice),
            String.valueOf(probe.getExecuteTime()),
            String.valueOf(resultCode), getTaskPackageName(sessionList), startTime);
        probe.reset();
    }

    /**
     * 上报获取设备任务列表情况
     *
     * @param deviceBasicInfo 设备基本信息
     * @param size 任务列表数量
     * @param probe ProbeInterface
     */
    public static void reportGetTasksList(EnhancedDeviceBasicInfo deviceBasicInfo, int size,
        ProbeInterface probe) {
        if (deviceBasicInfo == null || probe == null) {
            return;
        }
        if (probe.getInvokeStartTime() == 0) {
            return;
        }
        probe.onInvokeEnd();
        // The probe must have been started, as in reportMoveWindowTasks.
        String deviceCount = sIsDmsInitialExcpetion ? "-1" : String.valueOf(size);
        long probeTime = probe.getExecuteTime();
        // A local device always reports cost 0, whatever the probe measured; a remote device
        // reports the probe time.
        long getTaskListCost = deviceBasicInfo.isLocalDevice() ? 0 : probeTime;
        // A device id with no stored code reports -1. The map is cleared right after this lookup,
        // so codes stored for other devices are dropped too, and their next reports also get -1.
        int taskResultCode = !sTasksResultCodeMap.containsKey(deviceBasicInfo.getDeviceId()) ? -1
                : sTasksResultCodeMap.get(deviceBasicInfo.getDeviceId());
        sTasksResultCodeMap.clear();
        LauncherReporter.reportData(Launcher.getLauncher(),
            932,
            "{\"count\":\"%s\",\"cost\":\"%s\",\"type\":\"%s\",\"code\":\"%s\"}", deviceCount,
            String.valueOf(getTaskListCost),
            MultiDevicesTaskCenterReporterUtils.getDeviceTypeStringForReporter(deviceBasicInfo),
            String.valueOf(taskResultCode));
        probe.reset();
    }

    /**
     * 上报设备列表接口被调用情况、返回设备个数、接口的执行时间
     *
     * @param context Context
     * @param enhancedDeviceBasicInfoList 设备信息
     * @param probe ProbeInterface
     * @param resultCode 错误码
     * @param type 入口类型
     */
    public static void reportGetDevicesList(Context context, List<EnhancedDeviceBasicInfo> enhancedDeviceBasicInfoList,
        ProbeInterface probe, int resultCode, int type) {
        if (context == null || enhancedDeviceBasicInfoList == null) {
            return;
        }
        // The probe is optional here. With no probe the cost is 0 and the report is still sent,
        // but a probe that was never started stops the report entirely.
        long getDeviceListCost = 0;
        if (probe != null) {
            if (probe.getInvokeStartTime() == 0) {
                return;
            }
            probe.onInvokeEnd();
            getDeviceListCost = probe.getExecuteTime();
            // Unlike the other probe-based reports, the probe is reset before the report is sent.
            probe.reset();
        }
        int deviceCount = enhancedDeviceBasicInfoList.size();
        // count comes from the list size, so an empty list reports "0" unless the flag turns it
        // into "-1".
        String deviceCountString = sIsDmsInitialExcpetion ? "-1" : String.valueOf(deviceCount);
        String deviceTypes = MultiDevicesTaskCenterReporterUtils.getRemoteDevicesTypesString(
            enhancedDeviceBasicInfoList);
        LauncherReporter.reportData(context,
            931,
            "{\"count\":\"%s\",\"cost\":\"%s\",\"types\":\"%s\",\"code\":\"%s\",\"entryType\":\"%s\"}",
            deviceCountString, String.valueOf(getDeviceListCost), deviceTypes, String.valueOf(resultCode),
            String.valueOf(type));
    }

    /**
     * 统计上线设备失败情况
     *
     * @param deviceInfo 设备信息
     * @param reason 上线失败原因
     */
    public static void reportOnlineDeviceFailure(EnhancedDeviceBasicInfo deviceInfo, int reason) {
        // Unlike reportOfflineReason, a null device here skips the report.
        if (deviceInfo == null) {
            return;
        }
        String deviceType = MultiDevicesTaskCenterReporterUtils.getDeviceTypeStringForReporter(deviceInfo);
        LauncherReporter.reportData(Launcher.getLauncher(),
            1102,
            "{\"type\":\"%s\",\"code\":\"%s\"}",
            deviceType,
            String.valueOf(reason));
    }

    /**
     * 统计设备下线原因
     *
     * @param deviceInfo 设备信息
     * @param reason 下线原因
     */
    public static void reportOfflineReason(EnhancedDeviceBasicInfo deviceInfo, int reason) {
        String deviceType = DEVICETYPE_UNKNOWN;
        // A null device is still reported, with type "-1".
        if (deviceInfo != null) {
            deviceType = MultiDevicesTaskCenterReporterUtils.getDeviceTypeStringForReporter(deviceInfo);
        }
        LauncherReporter.reportData(Launcher.getLauncher(),
            1103,
            "{\"type\":\"%s\",\"reasonCode\":\"%s\"}",
            deviceType,
            String.valueOf(reason));
    }

    /**
     * reportCloseTransferType
     *
     * @param closeType closeType
     */
    public static void reportCloseTransferType(int closeType) {
        // closeType is sent as given; reportCloseTransferForGesture calls this with 2.
        LauncherReporter.reportData(Launcher.getLauncher(),
            1104,
            "{\"closeType\":\"%s\"}",
            String.valueOf(closeType));
    }

    /**
     * reportCloseTransferForGesture
     *
     * @param context context
     * @param packageName packageName
     * @param isGesture 是否由手势关闭
     */
    public static void reportCloseTransferForGesture(Context context, String packageName, boolean isGesture) {
        // There are no null checks here. The package name is always reported first, and a gesture
        // close adds a second report through reportCloseTransferType.
        LauncherReporter.reportData(context,
            855,
            "{\"packageName\":\"%s\"}",
            packageName);
        if (isGesture) {
            reportCloseTransferType(2);
        }
    }

    /**
     * clearTime
     */
    public static void clearTime() {
        // Empties all three maps. Online or offline reports that arrive afterwards for starts
        // stored before this call return without reporting, and task-list reports get code -1.
        sDeviceOfflineTimeMap.clear();
        sDeviceOnlineTimeMap.clear();
        sTasksResultCodeMap.clear();
    }

    /**
     * 上报不支持流转的应用
     * @param context context
     * @param packageName  packageName
     */
    public static void reportUnsupportedAppForTransfer(Context context, String packageName) {
        // A null context or an empty package name skips the report.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        LauncherReporter.reportData(context,
            961,
            "{\"packageName\":\"%s\"}",
            packageName);
    }

    /**
     * Returns an empty string for a null session, a session with no primary task, or a task whose
     * package name is null or empty, so the report always gets a non-null packageName.
     */
    private static String getTaskPackageName(MoveWindowSession session) {
        if (session == null) {
            return "";
        }
        Task task = session.getPrimaryTask();
        if (task == null) {
            return "";
        }
        if (!TextUtils.isEmpty(task.packageName)) {
            return task.packageName;
        } else {
            return "";
        }
    }

    /**
     * Date treats the value as epoch milliseconds, which is formatted to the minute on a fixed
     * GMT+8 zone regardless of the device's zone. A new SimpleDateFormat is built on each call, so
     * no formatter instance is shared between callers.
     */
    private static String getCurrentTime(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        Date date = new Date(time);
        return simpleDateFormat.format(date);
    }
}
