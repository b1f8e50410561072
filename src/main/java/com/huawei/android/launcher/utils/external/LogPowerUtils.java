/*
 * Reports to the power-management logger which widget and ability-card packages sit on a
 * home-screen page, after scrolling or when going to the leftmost board. The page index is mapped
 * to a screen id through a copy of the model's screen order. Widget and card package names on that
 * screen are collected into comma-separated strings. These are pushed through a reflectively
 * loaded LogPower.push on a thread pool, and the widget string is also passed to a process-state
 * refresh on a second pool. The reason argument is only logged, never forwarded.
 */
package com.huawei.android.launcher.utils.external;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.abilityform.AbilityFormHost;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.FormWrapper;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LogPowerUtils {
    /**
     * widget、abilityForm上下滑动之后，透传场景信息到功耗基座，默认透传当前Launcher页
     *
     * @param reason 透传的场景id参数
     */
    public static void pushLogPower(int reason) {
        // Without a launcher instance there is no current page, so nothing is reported.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }

        int currentWorkspaceScreen = launcher.getCurrentWorkspaceScreen();
        pushLogPower(reason, currentWorkspaceScreen);
    }

    /**
     * widget、abilityForm上下滑动之后，透传场景信息到功耗基座
     *
     * @param reason 透传的场景id参数
     * @param cellLayoutIndex cellLayout的index
     */
    public static void pushLogPower(int reason, int cellLayoutIndex) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        // Copied so the index check and lookup work on a stable list, even if the model's order
        // changes meanwhile.
        List<Long> screenOrder = new ArrayList<>(LauncherModel.getBgScreenOrder());
        // Out-of-range indexes, including -1, are ignored without logging.
        if (cellLayoutIndex < 0 || cellLayoutIndex >= screenOrder.size()) {
            return;
        }
        Long screenIdTmp = screenOrder.get(cellLayoutIndex);
        if (screenIdTmp == null) {
            Logger.warn("LogPowerUtils", "pushLogPower get screenIndex is null");
            return;
        }
        // Unboxed only after the null check above, since unboxing a null Long would throw.
        long screenId = screenIdTmp;
        String widgets = getWidget(screenId);
        String abilityCards = getAbilityCard(screenId);
        Logger.info("LogPowerUtils", String.format(Locale.ENGLISH,
            "%d, widget = [%s], abilityCard = [%s], reason = %d",
            cellLayoutIndex, widgets, abilityCards, reason));
        // Both strings may be empty; they are pushed anyway.
        pushLogPower(widgets, abilityCards);
        // Runs separately from the LogPower push, so the two calls have no fixed order.
        ThreadPoolManager.executeRunnable(() -> notifyRefreshProcessState(widgets), "notifyRefreshProcessState");
    }

    /**
     * Called on a pool thread; an empty string means no widgets on the page, and then nothing is
     * sent.
     */
    private static void notifyRefreshProcessState(String widgets) {
        try {
            if (!widgets.isEmpty()) {
                ActivityManagerEx.notifyRefreshProcessState(widgets);
            }
        } catch (Exception e) {
            Logger.err("LogPowerUtils", "notifyRefreshProcessState Exception");
        }
    }

    /**
     * The class and method are resolved on every call; if either is absent, the error is logged
     * and nothing else happens.
     */
    private static void pushLogPower(String widgets, String abilityCards) {
        // 通过反射调用LogPower.push，在线程池中执行
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            try {
                Class<?> clazz = Class.forName("com.huawei.pgmng.log.LogPower");
                Method method = clazz.getMethod("push", Integer.TYPE, String.class, String.class);
                // Static method, so the target is null; the integer is a fixed code passed with
                // both package lists.
                method.invoke(null, 0x114, widgets, abilityCards);
            } catch (ClassNotFoundException | NoSuchMethodException
                    | IllegalAccessException | InvocationTargetException e) {
                Logger.err("LogPowerUtils", "pushLogPower invoke Exception");
            } catch (Exception e) {
                Logger.err("LogPowerUtils", "pushLogPower Exception");
            }
        }, "LogPowerUtils.pushLogPower"));
    }

    /**
     * 返回到负一屏，透传场景信息到功耗基座
     */
    public static void homeToHiBoard() {
        // Both lists are sent empty; reason 8 appears only in the log line.
        String widgets = "";
        String abilityCards = "";
        int reason = 8;
        Logger.info("LogPowerUtils", String.format(Locale.ENGLISH,
            "widget = [%s], abilityCard = [%s], reason = %d", widgets, abilityCards,
            reason));
        pushLogPower(widgets, abilityCards);
    }

    /**
     * Example: if screen 3 holds widgets from packages a and b, the result is "a,b"; with none, or
     * a null widget list, it is "".
     */
    private static String getWidget(long screenId) {
        List<LauncherAppWidgetInfo> widgets = LauncherModel.getAppWidget();
        String result = "";
        if (widgets == null) {
            return result;
        }
        List<String> packageNames = new ArrayList<>();
        for (LauncherAppWidgetInfo item : widgets) {
            if (item.getScreenId() != screenId) {
                continue;
            }
            packageNames.add(item.getInfoPackageName());
        }
        if (packageNames.size() > 0) {
            result = String.join(",", packageNames);
        }
        return result;
    }

    /**
     * Same shape as getWidget but reads the ability-form host's live views; any missing launcher,
     * host or map yields "".
     */
    private static String getAbilityCard(long screenId) {
        Launcher launcher = Launcher.getLauncher();
        String result = "";
        if (launcher == null) {
            return result;
        }
        AbilityFormHost host = launcher.getAbilityFormHost();
        if (host == null) {
            return result;
        }
        ConcurrentHashMap<LauncherAbilityFormInfo, FormWrapper> views = host.getViews();
        if (views == null) {
            return result;
        }
        List<String> formPkgNames = new ArrayList<>();
        // Iterating a ConcurrentHashMap does not throw if forms are added or removed during the
        // loop.
        for (Map.Entry<LauncherAbilityFormInfo, FormWrapper> entry : views.entrySet()) {
            LauncherAbilityFormInfo form = entry.getKey();
            if (form == null) {
                continue;
            }
            if (form.getScreenId() != screenId) {
                continue;
            }
            // Uses the form's original bundle name, so the string holds bundle names rather than
            // host package names.
            formPkgNames.add(form.getOriginalBundleName());
        }
        if (formPkgNames.size() > 0) {
            result = String.join(",", formPkgNames);
        }
        return result;
    }
}
