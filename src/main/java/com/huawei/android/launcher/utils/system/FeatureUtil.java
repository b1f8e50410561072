/*
 * Answers device capability questions for the launcher: immersive and blur support from the system
 * SDK level and window manager, a hall slide sensor, VR mode, and a pluggable object whose class
 * name is held in a string resource. Most checks query the system on every call. Only the hall
 * check is cached, in FEATURE_MAP, after its first query. getOverrideObject tries the configured
 * class with a Context constructor first and falls back to the default class's no-argument
 * constructor.
 */
package com.huawei.android.launcher.utils.system;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.cover.CoverManagerEx;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.BuildEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.android.vrsystem.IVRSystemServiceManagerEx;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * launcher feature util
 *
 */
public class FeatureUtil {
    /**
     * Cached feature flags by key. A missing key means the feature has not been queried yet, which
     * is why lookups compare against null before using the value.
     */
    private static final Map<String, Boolean> FEATURE_MAP = new ConcurrentHashMap<>(8);

    /**
     * whether support immersive
     *
     * @return boolean whether support immersive
     */
    public static boolean isSupportImmersive() {
        // Either condition is enough: an EMUI SDK level of 19 or more, or a platform version
        // flagged by VersionUtil.IS_AT_LEAST_P.
        return BuildEx.VERSION.EMUI_SDK_INT >= 19 || VersionUtil.IS_AT_LEAST_P;
    }

    /**
     * whether support system blur
     * @return boolean whether support system blur
     */
    public static boolean isSupportSystemBlur() {
        // The conditions short-circuit, so the window manager and Settings are queried only when
        // the EMUI SDK level is at least 25, and Settings only when the window manager reports
        // blur enabled.
        return BuildEx.VERSION.EMUI_SDK_INT >= 25
                && WindowManagerEx.getBlurFeatureEnabled() && Settings.isProductivityBlurEnable();
    }

    /**
     * check has hall slide device
     *
     * @return boolean whether has hall slide device
     */
    public static boolean isHallSlideDevice() {
        // The hall state is queried once and stored. A state of -1 records false, and any other
        // value, for example 0, records true. Later calls read only the map.
        if (FEATURE_MAP.get("isHallSlideDevice") == null) {
            int hallState = CoverManagerEx.getHallState(1);
            Logger.dbg("Feature ", " hallState:" + hallState);
            FEATURE_MAP.put("isHallSlideDevice", hallState != -1);
        }
        return FEATURE_MAP.get("isHallSlideDevice");
    }

    /**
     *check launcher in vr mode
     *
     * @param context the launcher context
     * @return boolean whether vr mode
     */
    public static boolean getVrModeState(Context context) {
        if (context == null) {
            Logger.warn("Feature ", "getVrModeState with context is null!");
            return false;
        }
        // A new manager is created on every call, so the VR state is never cached. A null context
        // or manager gives false instead of an exception.
        IVRSystemServiceManagerEx vrManager = IVRSystemServiceManagerEx.create(context);
        if (vrManager == null) {
            Logger.warn("Feature ", "getVrModeState with vrManager is null!");
            return false;
        }
        return vrManager.isVRMode();
    }

    /**
     * 根据配置名称获得特定实例<br>
     *
     * @param defaultClass 特定对象默认实现类
     * @param context 上下文
     * @param resID 对象定制配置字符串名称
     * @param <T> 标准对象类型
     * @return 该类型的实例
     */
    public static <T> T getOverrideObject(Class<T> defaultClass, Context context, int resID) {

        if (context == null) {
            Logger.warn("Feature ", "getOverrideObject context is null");
            return null;
        }

        // The resource string names the class to build. An empty string skips the reflective
        // attempt and goes straight to the default class.
        String className = context.getString(resID);
        if (!TextUtils.isEmpty(className)) {
            try {
                Class<?> cls = Class.forName(className);
                // The configured class must declare a constructor taking a single Context. Without
                // one, NoSuchMethodException is logged and control falls through to the default
                // class.
                Constructor<?> cons = cls.getDeclaredConstructor(Context.class);
                return (T) cons.newInstance(context);
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | ClassCastException
                    | NoSuchMethodException | InvocationTargetException exp) {
                Logger.err(" Utilities getOverrideObject() " + exp.getMessage());
            }
        }

        // The default path uses the no-argument constructor and never receives the context. It
        // returns null when no default class is given or construction fails.
        if (defaultClass != null) {
            try {
                return defaultClass.newInstance();
            } catch (InstantiationException | IllegalAccessException exp) {
                Logger.err("Feature ", "Get override object failed. class:"
                        + defaultClass + " res:" + resID);
                return null;
            }
        } else {
            return null;
        }
    }
}
