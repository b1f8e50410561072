/*
 * Chooses and initialises the layout calculator for the recents page from process-wide static
 * state. That state is the display device (local or remote), the latest DeviceStateInfo snapshot,
 * and three flags: device double-row support, a requested double-row mode, and forced single row.
 * getRecentsViewCal falls back to the local device when none is set, then builds and stores a
 * fresh snapshot. It then branches on OSD support, the force-single flag and local versus remote
 * display, pairing a calculator class with a Config type code before calling init. The predicate
 * methods combine the same flags with fold state and the launcher's recents panel to tell callers
 * whether double rows may be shown.
 */
package com.huawei.android.launcher.quickstep.doublerecentsview;

import android.content.Context;
import android.view.View;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.common.manager.distribute.dm.Utils;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.quickstep.RecentsModel;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 简介： 控制最近任务页布局 <br>
 */
public class RecentsLayoutManager {

    /**
     * Guards writes to sDisplayDevice; reads go straight to the volatile field without taking this
     * lock.
     */
    private static final Object LOCK = new Object();

    /**
     * Guards writes to sDeviceStateInfo, kept apart from LOCK so the display device and the
     * snapshot are updated independently.
     */
    private static final Object DEVICE_STATE_LOCK = new Object();

    /**
     * Device whose tasks the recents page shows; null until a setter or getRecentsViewCal assigns
     * it, and setDisplayDevice never writes null here.
     */
    private static volatile EnhancedDeviceBasicInfo sDisplayDevice;

    /**
     * Snapshot from the most recent getRecentsViewCal call, returned by getDeviceStateInfo; null
     * before the first call.
     */
    private static volatile DeviceStateInfo sDeviceStateInfo;

    /**
     * 1 单行, 2 支持双层
     */
    private static int sRows = SystemPropertiesEx.getInt("hw_mc.launcher.recents_show_lines_num", 1);

    /**
     * Read once at class load from the rows system property, default 1; only the value 2 enables
     * double rows, and nothing in this class changes it afterwards.
     */
    private static AtomicBoolean sIsDeviceSupportDouble = new AtomicBoolean(sRows == 2);

    /**
     * Set by callers through setNeedDouble; gates the double-row calculators for local pads and
     * full-size folds, and the local branch of isSceneSupportDouble.
     */
    private static AtomicBoolean sIsNeedDouble = new AtomicBoolean(false);

    /**
     * When true and OSD is supported, getRecentsViewCal returns a single-row calculator whether
     * the display device is local or remote.
     */
    private static AtomicBoolean sIsForceSingle = new AtomicBoolean(false);

    /**
     * 设置显示设备，传入null时保持原值
     *
     * @param remoteDevice 设备信息
     */
    public static void setDisplayDevice(EnhancedDeviceBasicInfo remoteDevice) {
        synchronized (LOCK) {
            // A null argument is ignored, so a missing remote device keeps the previous display
            // device instead of clearing it.
            if (remoteDevice != null) {
                sDisplayDevice = remoteDevice;
            }
        }
    }

    /**
     * 直接赋值本地设备
     */
    public static void setDisplayDeviceLocal() {
        synchronized (LOCK) {
            sDisplayDevice = RecentsModel.getLocalDeviceInfo();
        }
    }

    /**
     * 更新DeviceState信息
     *
     * @param deviceStateInfo 设备信息
     */
    public static void setDeviceStateInfo(DeviceStateInfo deviceStateInfo) {
        synchronized (DEVICE_STATE_LOCK) {
            sDeviceStateInfo = deviceStateInfo;
        }
    }

    /**
     * 获取近期任务页的归一化类，用于控制近期任务页的布局，动画处理。
     *
     * @param deviceContext 上下文
     * @param recentsView   最近任务view
     * @return 布局归一化类
     */
    public static RecentsLayoutCalculator getRecentsViewCal(Context deviceContext, RecentsView recentsView) {
        // The first call falls back to the local device, so the isLocalDevice calls below have an
        // object to work on.
        if (sDisplayDevice == null) {
            setDisplayDeviceLocal();
        }
        // The feature switch read from settings goes into the snapshot and also chooses the
        // calculator in the force-single branch.
        boolean isDoubleRecents = Utils.isFeatureSwitchOn(deviceContext.getContentResolver());
        DeviceStateInfo deviceStateInfo = new DeviceStateInfo(deviceContext, sDisplayDevice, isDoubleRecents);
        // Publishes the snapshot before choosing a calculator, so getDeviceStateInfo reflects this
        // call on every path, including the no-OSD one.
        setDeviceStateInfo(deviceStateInfo);

        // Without OSD support, neither the force-single flag nor the remote display device is
        // consulted.
        if (!deviceStateInfo.isSupportOsd()) {
            return getLocalNoOsdLayoutCalculator(deviceContext, recentsView, deviceStateInfo);
        }

        // 强制单行时使用单行布局
        if (sIsForceSingle.get()) {
            RecentsLayoutCalculator cal;
            Config config;
            // A phone with the switch on keeps the phone single-row calculator with type 2 and
            // passes whether the display is local. Every other device gets the generic single row
            // with type 0, marked local. Both pass -1 as aspect ratio.
            if (isDoubleRecents && deviceStateInfo.isLocalDevicePhone()) {
                cal = new PhoneSingleRowCal();
                config = Config.buildConfig(deviceContext,
                        2, -1, sDisplayDevice.isLocalDevice());
            } else {
                cal = new SingleRowRecentsLayoutCal();
                config = Config.buildConfig(deviceContext,
                        0, -1, true);
            }
            cal.init(deviceContext, recentsView, config);
            Logger.info("RecentsLayoutManager ", "getRecentsViewCal: " + cal);
            return cal;
        }

        // A local display picks by the local form factor alone; a remote display picks by the
        // local and remote form factors together.
        if (sDisplayDevice.isLocalDevice()) {
            return getLocalLayoutCalculator(deviceContext, recentsView, deviceStateInfo);
        } else {
            return getRemoteLayoutCalculator(deviceContext, recentsView, deviceStateInfo);
        }
    }

    /**
     * Pads and full-size folds get the multi-row calculator with type 1 only while double rows are
     * requested; every other no-OSD case, phones included, gets the generic single row with type
     * 0.
     */
    private static RecentsLayoutCalculator getLocalNoOsdLayoutCalculator(Context deviceContext,
        RecentsView recentsView, DeviceStateInfo deviceStateInfo) {
        RecentsLayoutCalculator cal;
        Config config;
        // deviceStateInfo无法支持Osd时，平板、折叠屏全尺寸使用以下逻辑，否则统一走单行逻辑
        if ((deviceStateInfo.isLocalDevicePad() || deviceStateInfo.isLocalDeviceFlodFull())
            && isNeedDouble()) {
            cal = new MultiRowRecentsLayoutCal();
            config = Config.buildConfig(deviceContext,
                    1, -1, true);
        } else {
            cal = new SingleRowRecentsLayoutCal();
            config = Config.buildConfig(deviceContext,
                    0, -1, true);
        }
        cal.init(deviceContext, recentsView, config);
        Logger.info("RecentsLayoutManager ", "getLocalNoOsdLayoutCalculator: " + cal);
        return cal;
    }

    /**
     * With OSD on a local display, a pad requesting double rows gets the pad double-row calculator
     * with type 5, and a full-size fold gets the same class with type 7. Everything else gets the
     * phone single-row calculator with type 2. All pass -1 as aspect ratio and true for local.
     */
    private static RecentsLayoutCalculator getLocalLayoutCalculator(Context deviceContext,
        RecentsView recentsView, DeviceStateInfo deviceStateInfo) {
        RecentsLayoutCalculator cal;
        Config config;
        // 如果是平板
        if (deviceStateInfo.isLocalDevicePad() && isNeedDouble()) {
            cal = new PadDoubleRowLayoutCal();
            config = Config.buildConfig(deviceContext,
                    5, -1, true);
        } else if (deviceStateInfo.isLocalDeviceFlodFull() && isNeedDouble()) {
            cal = new PadDoubleRowLayoutCal();
            config = Config.buildConfig(deviceContext,
                    7, -1, true);
        } else {
            // 默认返回手机单行
            cal = new PhoneSingleRowCal();
            config = Config.buildConfig(deviceContext,
                    2, -1, true);
        }
        cal.init(deviceContext, recentsView, config);
        Logger.info("RecentsLayoutManager ", "getLocalLayoutCalculator:" + cal);
        return cal;
    }

    /**
     * A local phone showing a remote device: a remote phone gives single row with type 2. A remote
     * pad or fold gives landscape single row with type 3 in landscape, or double rows with type 4
     * in portrait. Configs carry the remote aspect ratio and false for local.
     */
    private static RecentsLayoutCalculator getPhoneLayoutCalculator(Context deviceContext,
        RecentsView recentsView, DeviceStateInfo deviceStateInfo) {
        RecentsLayoutCalculator cal;
        Config config;
        if (deviceStateInfo.isRemoteDevicePhone()) {
            cal = new PhoneSingleRowCal();
            config = Config.buildConfig(deviceContext,
                    2, deviceStateInfo.getRemoteDeviceAspectRatio(), false);
        } else if (deviceStateInfo.isRemoteDevicePad() || deviceStateInfo.isRemoteDeviceFlod()) {
            if (deviceStateInfo.isLocalDeviceLandscape()) {
                // 横屏单行
                cal = new PhoneLandSingleRowCal();
                config = Config.buildConfig(deviceContext,
                        3, deviceStateInfo.getRemoteDeviceAspectRatio(), false);
            } else {
                // 竖屏双层
                cal = new PhoneDoubleRowCal();
                config = Config.buildConfig(deviceContext,
                        4, deviceStateInfo.getRemoteDeviceAspectRatio(), false);
            }
        } else {
            // An unrecognised remote type falls back to phone single row, here with the local
            // aspect ratio rather than the remote one.
            Logger.err("RecentsLayoutManager ", "no such case");
            cal = new PhoneSingleRowCal();
            config = Config.buildConfig(deviceContext,
                2, deviceStateInfo.getLocalDeviceAspectRatio(), false);
        }
        cal.init(deviceContext, recentsView, config);
        return cal;
    }

    /**
     * A local pad: a remote pad and a remote fold both use the pad double-row calculator, told
     * apart only by type 5 versus 6. A remote phone gets the pad single-row style with type 9.
     */
    private static RecentsLayoutCalculator getPadLayoutCalculator(Context deviceContext,
        RecentsView recentsView, DeviceStateInfo deviceStateInfo) {
        RecentsLayoutCalculator cal;
        Config config;
        if (deviceStateInfo.isRemoteDevicePad()) {
            cal = new PadDoubleRowLayoutCal();
            config = Config.buildConfig(deviceContext,
                    5, deviceStateInfo.getRemoteDeviceAspectRatio(), false);
        } else if (deviceStateInfo.isRemoteDeviceFlod()) {
            // 全尺寸和平板双层使用同一个类，以不同的类型区分处理
            cal = new PadDoubleRowLayoutCal();
            config = Config.buildConfig(deviceContext,
                    6, deviceStateInfo.getRemoteDeviceAspectRatio(), false);
        } else if (deviceStateInfo.isRemoteDevicePhone()) {
            // 强制单行样式
            cal = new PadSingleRowLayoutCal();
            config = Config.buildConfig(deviceContext,
                    9, deviceStateInfo.getRemoteDeviceAspectRatio(), false);
        } else {
            // Unlike the phone and fold fallbacks, this fallback keeps the remote aspect ratio.
            Logger.err("RecentsLayoutManager ", "no such case");
            // 默认返回手机单行
            cal = new PhoneSingleRowCal();
            config = Config.buildConfig(deviceContext,
                    2, deviceStateInfo.getRemoteDeviceAspectRatio(), false);
        }
        cal.init(deviceContext, recentsView, config);
        return cal;
    }

    /**
     * A local full-size fold follows the pad mapping with its own type codes: 8 for a remote pad,
     * 7 for a remote fold, 10 for a remote phone.
     */
    private static RecentsLayoutCalculator getFolderLayoutCalculator(Context deviceContext,
        RecentsView recentsView, DeviceStateInfo deviceStateInfo) {
        RecentsLayoutCalculator cal;
        Config config;
        // 全尺寸和平板双层使用同一个类，以不同的类型区分处理
        if (deviceStateInfo.isRemoteDevicePad()) {
            cal = new PadDoubleRowLayoutCal();
            config = Config.buildConfig(deviceContext,
                    8, deviceStateInfo.getRemoteDeviceAspectRatio(), false);
        } else if (deviceStateInfo.isRemoteDeviceFlod()) {
            cal = new PadDoubleRowLayoutCal();
            config = Config.buildConfig(deviceContext,
                7, deviceStateInfo.getRemoteDeviceAspectRatio(), false);
        } else if (deviceStateInfo.isRemoteDevicePhone()) {
            // 强制单行样式
            cal = new PadSingleRowLayoutCal();
            config = Config.buildConfig(deviceContext,
                10, deviceStateInfo.getRemoteDeviceAspectRatio(), false);
        } else {
            Logger.err("RecentsLayoutManager ", "no such case");
            // 默认返回手机单行
            cal = new PhoneSingleRowCal();
            config = Config.buildConfig(deviceContext,
                2, deviceStateInfo.getLocalDeviceAspectRatio(), false);
        }
        cal.init(deviceContext, recentsView, config);
        return cal;
    }

    /**
     * The checks run in order, so a device that reports more than one local form factor takes the
     * first match: phone, then pad, then full-size fold.
     */
    private static RecentsLayoutCalculator getRemoteLayoutCalculator(Context deviceContext,
        RecentsView recentsView, DeviceStateInfo deviceStateInfo) {
        if (deviceStateInfo.isLocalDevicePhone()) {
            return getPhoneLayoutCalculator(deviceContext, recentsView, deviceStateInfo);
        } else if (deviceStateInfo.isLocalDevicePad()) {
            return getPadLayoutCalculator(deviceContext, recentsView, deviceStateInfo);
        } else if (deviceStateInfo.isLocalDeviceFlodFull()) {
            return getFolderLayoutCalculator(deviceContext, recentsView, deviceStateInfo);
        } else {
            Logger.err("RecentsLayoutManager ", "no such case");
            // 默认返回单行
            return getDefaultLayoutCalculator(deviceContext, recentsView, deviceStateInfo);
        }
    }

    /**
     * Generic single row with type 0, the local aspect ratio and false for local, used when the
     * local form factor matches none of the checks.
     */
    private static RecentsLayoutCalculator getDefaultLayoutCalculator(Context deviceContext,
        RecentsView recentsView, DeviceStateInfo deviceStateInfo) {
        RecentsLayoutCalculator cal = new SingleRowRecentsLayoutCal();
        cal.init(deviceContext, recentsView,
            Config.buildConfig(deviceContext, 0,
                deviceStateInfo.getLocalDeviceAspectRatio(), false));
        return cal;
    }

    /**
     * 当前设备的场景是否支持双层
     */
    public static boolean isSceneSupportDouble() {
        // Remote display: double rows are refused if the remote is a phone or the local phone is
        // in landscape. Example: a portrait local phone with a remote pad leaves all three flags
        // false, so true; a local pad with a remote phone sets onlyRemoteDevicePhone, so false.
        // This snapshot passes false for the switch and is not stored.
        if (sDisplayDevice != null && !sDisplayDevice.isLocalDevice()) {
            // 手机+手机、横屏手机+任何设备、非手机+手机 均不支持双层
            DeviceStateInfo deviceStateInfo = new DeviceStateInfo(Launcher.getLauncher(), sDisplayDevice, false);
            boolean localDeviceAndRemoteDeviceAllPhone = deviceStateInfo.isLocalDevicePhone()
                && deviceStateInfo.isRemoteDevicePhone();
            boolean localDeviceLandAndRemoteDeviceAnyPhone = deviceStateInfo.isLocalDevicePhone()
                && deviceStateInfo.isLocalDeviceLandscape();
            boolean onlyRemoteDevicePhone = !deviceStateInfo.isLocalDevicePhone()
                && deviceStateInfo.isRemoteDevicePhone();

            return !localDeviceAndRemoteDeviceAllPhone && !localDeviceLandAndRemoteDeviceAnyPhone
                && !onlyRemoteDevicePhone;
        } else {
            // Local display: a foldable outside full display mode never shows double rows;
            // otherwise both the device capability and the requested flag must be true.
            if (FoldDeviceManager.isFoldable() && !FoldDeviceManager.isFullDisplayMode()) {
                return false;
            }
            return sIsDeviceSupportDouble.get() && sIsNeedDouble.get();
        }
    }

    /**
     * @param needDouble 是否需要双层
     */
    public static void setNeedDouble(boolean needDouble) {
        sIsNeedDouble.set(needDouble);
    }

    /**
     * @param isForceSingle 是否强制单层
     */
    public static void setSingle(boolean isForceSingle) {
        sIsForceSingle.set(isForceSingle);
    }

    /**
     * @return 是否需要双层
     */
    public static boolean isNeedDouble() {
        return sIsNeedDouble.get();
    }

    /**
     * 判断是否需要切换到双层
     *
     * @return 是否需要双层
     */
    public static boolean needChangeToDouble() {
        // Delegates with the empty-task-list check enabled.
        return needChangeToDouble(false);
    }

    /**
     * Sometimes, we need to change to the double before the list has been updated.
     * At this point, we need to tell the recentslayoutmanager to relax the restriction
     * on the empty list.
     *
     * @param ignoreTaskListIsEmpty a switch to indicate whether ignore taskList is empty or not.
     * @return Does double row mode need to be displayed.
     */
    public static boolean needChangeToDouble(boolean ignoreTaskListIsEmpty) {
        Launcher launcher = Launcher.getLauncher();
        // With no launcher instance there is no panel to inspect, so the answer is false.
        if (launcher == null) {
            return false;
        }
        View view = launcher.getRecentOverviewPanel();
        boolean needTaskCheck = false;
        if (view instanceof RecentsView) {
            // The empty-message state stands for no listed tasks, and it blocks the switch unless
            // ignoreTaskListIsEmpty is true.
            needTaskCheck = ((RecentsView) view).isShowEmptyMessage();
        }
        if (needTaskCheck && !ignoreTaskListIsEmpty) {
            return false;
        }
        if (FoldDeviceManager.isFoldable() && !FoldDeviceManager.isFullDisplayMode()) {
            return false;
        }
        // Unlike isSceneSupportDouble, this ignores sIsNeedDouble and the display device,
        // answering only whether the device itself can switch.
        return sIsDeviceSupportDouble.get();
    }

    /**
     * @return 是否支持双层
     */
    public static boolean isDeviceSupportDouble() {
        return sIsDeviceSupportDouble.get();
    }

    /**
     * 获取设备信息
     *
     * @return 设备信息
     */
    public static DeviceStateInfo getDeviceStateInfo() {
        return sDeviceStateInfo;
    }

    /**
     * 获取显示设备信息
     *
     * @return 显示设备信息
     */
    public static EnhancedDeviceBasicInfo getDisplayDevice() {
        return sDisplayDevice;
    }
}
