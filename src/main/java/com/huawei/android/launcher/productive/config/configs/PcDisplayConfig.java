/*
 * Finds the display the launcher runs on and records its id, rotation, state and pixel size.
 * Candidate ids are tried in a fixed order. The first one that exists in DisplayManager and passes
 * a reflective platform check fills every field, and later candidates are skipped. If no candidate
 * passes, the fields keep their initial values, so the width and height getters report 3840 by
 * 2560.
 */
package com.huawei.android.launcher.productive.config.configs;

import android.app.Activity;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.utils.PcUtils;
import com.huawei.android.launcher.utils.DropActionHelper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ReflectUtils;
import com.huawei.android.os.SystemPropertiesEx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class PcDisplayConfig {
    private PcHomeLauncher mLauncher = null;

    /**
     * Stays -1 when no candidate display is accepted.
     */
    private int mDisplayId = -1;
    private int mRotation;
    private int mState;
    /**
     * Fallback size reported when no display passes the check. PcDockLayoutInfo reads it as the
     * base for its scaling.
     */
    private int mDisplayScreenWidth = 3840;
    private int mDisplayScreenHeight = 2560;

    public PcDisplayConfig(PcHomeLauncher launcher) {
        mLauncher = launcher;
        initPcRunningDisplayInfo();
    }

    private void initPcRunningDisplayInfo() {
        // The launcher must be an Activity or this cast throws ClassCastException. Without a
        // DisplayManager no candidate can be checked, so the defaults remain.
        DisplayManager displayManager = ((Activity) mLauncher).getSystemService(DisplayManager.class);
        if (displayManager == null) {
            Logger.info("PcDisplayConfig ", "initPcRunningDisplayInfo getSystemService error");
            return;
        }

        if (isGetRealDisplayId(displayManager, DropActionHelper.getPCDisplayId())) {
            Logger.info("PcDisplayConfig ",
                "initPcRunningDisplayInfo get real displayId by DropActionHelper getPCDisplayId");
            return;
        }

        if (isGetRealDisplayId(displayManager, PcUtils.getPcDisplayId())) {
            Logger.info("PcDisplayConfig ",
                "initPcRunningDisplayInfo get real displayId by PcUtils getPCDisplayId");
            return;
        }

        // A missing property returns null and skips this step. A non-numeric value is caught
        // below, and the search moves on to the default display.
        String exGetDisplayId = SystemPropertiesEx.get("hw.pc.casting.displayid", null);
        if (exGetDisplayId != null) {
            Logger.info("PcDisplayConfig ",
                "initPcRunningDisplayInfo exGetDisplayId:" + exGetDisplayId);
            try {
                if (isGetRealDisplayId(displayManager, Integer.parseInt(exGetDisplayId))) {
                    Logger.info("PcDisplayConfig ",
                        "initPcRunningDisplayInfo get real displayId by exGetDisplayId");
                    return;
                }
            } catch (NumberFormatException e) {
                Logger.warn("PcDisplayConfig ",
                    "getRunningDisplayId parseInt is wrong, so not get");
            }
        }

        // This is the last candidate. If it also fails the check, nothing is logged and the
        // defaults stay in place.
        WindowManager wm = ((Activity) mLauncher).getSystemService(WindowManager.class);
        if (wm != null) {
            if (isGetRealDisplayId(displayManager, wm.getDefaultDisplay().getDisplayId())) {
                Logger.info("PcDisplayConfig ",
                    "initPcRunningDisplayInfo get real displayId by getDefaultDisplay");
            }
        }
    }

    private boolean isGetRealDisplayId(DisplayManager displayManager, int displayId) {
        Display display = displayManager.getDisplay(displayId);
        // Both conditions are required. A display that exists but is not reported as a productive
        // PC display is rejected, and its values are not recorded.
        boolean isGetRealDisplayId = (display != null) && (isProductivePCDisplayId(displayId));
        if (isGetRealDisplayId) {
            setDisplayInfo(display);
        }
        return isGetRealDisplayId;
    }

    private void setDisplayInfo(Display display) {
        mDisplayId = display.getDisplayId();
        mRotation = display.getRotation();
        mState = display.getState();

        // Width and height come from this display's metrics and replace the 3840 by 2560 defaults;
        // for example, a 1920 by 1080 display gives 1920 and 1080.
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        mDisplayScreenWidth = outMetrics.widthPixels;
        mDisplayScreenHeight = outMetrics.heightPixels;
        Logger.info("PcDisplayConfig ",
            String.format(Locale.ENGLISH,
                "setDisplayInfo "
                + "mDisplayId:%s mRotation:%s mState:%s mDisplayScreenWidth:%s mDisplayScreenHeight:%s",
                mDisplayId, mRotation, mState, mDisplayScreenWidth, mDisplayScreenHeight));
    }

    private boolean isProductivePCDisplayId(int displayId) {
        boolean isProductivePcDisplay = false;
        try {
            // The check is looked up by name at run time. A lookup or call failure, or a
            // non-Boolean result, leaves the answer false, so the candidate is treated as not a PC
            // display.
            Class<?> hwTaskClass = ReflectUtils.getClass("com.huawei.android.app.HwActivityTaskManager");
            Method isProductivePCDisplayIdmethod = ReflectUtils.getMethod(hwTaskClass, "isProductivePCDisplayId",
                new Class[] {int.class});
            if (isProductivePCDisplayIdmethod != null) {
                Object result = isProductivePCDisplayIdmethod.invoke(hwTaskClass, displayId);
                if (result instanceof Boolean) {
                    isProductivePcDisplay = (boolean) result;
                }
            }
        } catch (InvocationTargetException exception) {
            Logger.err("PcDisplayConfig ",
                "isProductivePCDisplayId InvocationTargetException error");
        } catch (Exception e) {
            Logger.err("PcDisplayConfig ", "isProductivePCDisplayId error");
        }
        return isProductivePcDisplay;
    }

    /**
     * 获取PC可用于运行的屏宽
     *
     * @return PC可用于运行的屏宽
     */
    public int getPcDisplayScreenWidth() {
        return mDisplayScreenWidth;
    }

    /**
     * 获取PC可用于运行的屏高
     *
     * @return PC可用于运行的屏高
     */
    public int getPcDisplayScreenHeight() {
        return mDisplayScreenHeight;
    }

}
