/*
 * Reports launcher interaction failures as system monitor events. Each report method returns early
 * unless the log user type property equals 3. Otherwise it packs its arguments into a map under
 * short keys and wraps that map with a numeric event id in an Intent. It then hands the Intent to
 * a pool thread, where doMonitor opens an event stream for the id, copies every map entry in as a
 * parameter, and sends and closes the stream. Any exception there is logged, not thrown.
 */
package com.huawei.android.launcher.monitor;

import android.content.Intent;

import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.util.IMonitorEx;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LauncherMonitor {
    /**
     * Read once at class load. Any other value, or the default 0 when the property is unset, turns
     * every report method into a no-op.
     */
    public static final boolean IS_BETA_CHINA = SystemPropertiesEx.getInt("ro.logsystem.usertype", 0) == 3;

    /**
     * 判断是否为可统计类型并进行上报
     *
     * @param intent 事件载体
     */
    public static void doMonitor(Intent intent) {
        if (intent == null) {
            return;
        }
        // -1 is both the default and the rejection value, so an Intent without an "EventId" extra
        // is dropped.
        int eventName = IntentUtils.getIntentIntExtra(intent, "EventId", -1);
        if (eventName == -1) {
            return;
        }
        try {
            // The cast expects a HashMap; any other Serializable type throws ClassCastException,
            // which the catch below logs.
            Map infos = (HashMap) intent.getSerializableExtra("Infos");
            if (infos == null) {
                return;
            }
            // A null stream for this id ends the report silently.
            IMonitorEx.EventStreamEx event = IMonitorEx.openEventStream(eventName);
            if (event == null) {
                return;
            }
            // Keys and values are passed unchanged, in HashMap iteration order rather than
            // insertion order.
            for (Map.Entry<String, Object> entry : (Set<Map.Entry>) infos.entrySet()) {
                event.setParam(event, entry.getKey(), entry.getValue());
            }
            IMonitorEx.sendEvent(event);
            IMonitorEx.closeEventStream(event);
        } catch (Exception e) {
            Logger.err("LauncherMonitor ", " Exception doMonitor ", e);
        }
    }

    /**
     * 图标长按超时事件上报
     *
     * @param it    图标长按超时的阈值
     * @param iconf 附加标志
     */
    public static void reportIconDownTimeOut(int it, boolean iconf) {
        // 灰度开启时才进行上报
        if (!IS_BETA_CHINA) {
            return;
        }
        // Capacity 8 with the default 0.75 load factor gives a resize threshold of 6, so the at
        // most five keys any report method puts fit without resizing.
        HashMap<String, Object> monitorIfo = new HashMap(8);
        monitorIfo.put("IT", it);
        monitorIfo.put("IF", iconf);
        Intent intent = new Intent();
        intent.putExtra("EventId", 907024011);
        intent.putExtra("Infos", monitorIfo);
        // Sending happens off the caller's thread, so this method returns before the event is
        // built.
        doMonitorInThread(intent);
    }

    /**
     * 长按图标失败事件上报
     *
     * @param pt page 类型
     * @param ed 错误信息
     * @param de detail Error
     * @param ue user Error
     * @param iconf 是否可拖动
     */
    public static void reportIconLongPressFail(int pt, int ed, String de, String ue, boolean iconf) {
        // 灰度开启时才进行上报
        if (!IS_BETA_CHINA) {
            return;
        }
        HashMap<String, Object> monitorIfo = new HashMap(8);
        monitorIfo.put("ED", ed);
        monitorIfo.put("PT", pt);
        monitorIfo.put("DE", de);
        monitorIfo.put("UE", ue);
        monitorIfo.put("IF", iconf);
        Intent intent = new Intent();
        intent.putExtra("EventId", 907024008);
        intent.putExtra("Infos", monitorIfo);
        doMonitorInThread(intent);
    }

    /**
     * 点击非热区失败事件上报
     *
     * @param si 点击第几页
     * @param de detail Error
     * @param ue user Error
     * @param iconf 是否可拖动
     */
    public static void reportClickOutsideHotArea(int si, String de, String ue, boolean iconf) {
        // 灰度开启时才进行上报
        if (!IS_BETA_CHINA) {
            return;
        }
        HashMap<String, Object> monitorIfo = new HashMap(8);
        monitorIfo.put("SI", si);
        monitorIfo.put("DE", de);
        monitorIfo.put("UE", ue);
        monitorIfo.put("IF", iconf);
        Intent intent = new Intent();
        intent.putExtra("EventId", 907024009);
        intent.putExtra("Infos", monitorIfo);
        doMonitorInThread(intent);
    }

    /**
     * 页面移动失败事件上报
     *
     * @param drc 拖动目的行
     * @param dc 拖动目的列
     * @param vc 拖动哪一页
     * @param iconf 是否可拖动
     */
    public static void reportPageMoveFail(int drc, int dc, int vc, boolean iconf) {
        // 灰度开启时才进行上报
        if (!IS_BETA_CHINA) {
            return;
        }
        HashMap<String, Object> monitorIfo = new HashMap(8);
        monitorIfo.put("DRC", drc);
        monitorIfo.put("DC", dc);
        monitorIfo.put("VC", vc);
        monitorIfo.put("IF", iconf);
        Intent intent = new Intent();
        intent.putExtra("EventId", 907024010);
        intent.putExtra("Infos", monitorIfo);
        doMonitorInThread(intent);
    }

    private static void doMonitorInThread(Intent intent) {
        // The lambda captures the Intent and reads it later on a pool thread, so each report
        // builds its own fresh Intent.
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> doMonitor(intent), "LauncherMonitor.doMonitorInThread"));
    }
}
