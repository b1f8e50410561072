/*
 * Builds and keeps the per-app list shown in the expanded widget picker, as one process-wide
 * instance. asynLoadWidgetData runs the load on a pool thread. The load refreshes the classified
 * widget map held by WidgetCustomizeManager and turns each entry's providers and shortcut-config
 * activities into WidgetItemInfo items. It wraps them per package in AppWidgetInfo with a title
 * and icon, sorts by app name and hands each registered listener its own copy. The same list
 * instance is cleared and refilled on each load, and getWidgetInfo exposes that live list.
 */
package com.huawei.android.launcher.abilityformmanager.widget.model;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.huawei.android.launcher.GetOemName;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ResolveInfoUserCompat;
import com.huawei.android.launcher.abilityform.utils.ShortcutListUtils;
import com.huawei.android.launcher.abilityformmanager.utils.WidgetNameComparator;
import com.huawei.android.launcher.compat.ShortcutConfigActivityInfo;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.android.launcher.widget.PendingAddShortcutInfo;
import com.huawei.android.launcher.widget.PendingAddWidgetInfo;
import com.huawei.android.launcher.widget.WidgetCustomizeManager;
import com.huawei.android.launcher.widget.WidgetKey;
import com.huawei.launcher.cust.CustUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * widget展开界面的数据模型
 *
 */
public class WidgetCustomizeDataModel {
    /**
     * 实例对象
     */
    private static final WidgetCustomizeDataModel INSTANCE = new WidgetCustomizeDataModel();

    /**
     * 模型数据
     */
    private final List<AppWidgetInfo> mWidgetInfo = new ArrayList<>();

    /**
     * Copy-on-write, so a listener can be added or removed while a running load iterates the list
     * to call onLoaded.
     */
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();

    private WidgetCustomizeDataModel() {
    }

    /**
     * 清理界面数据
     */
    public void clearWidgetData() {
        Logger.info("WidgetCustomizeDataModel ", "clear widget data");
        // Only empties the app list; listeners stay registered and nothing is notified.
        mWidgetInfo.clear();
    }

    /**
     * 注册监听器
     *
     * @param listener 监听器
     */
    public void addListener(Listener listener) {
        // Null listeners are ignored so the notify loop never calls through a null; duplicates are
        // not filtered, so a listener added twice is notified twice.
        if (listener == null) {
            return;
        }
        mListeners.add(listener);
    }

    /**
     * 移除监听器
     *
     * @param listener 监听器
     */
    public void removeListener(Listener listener) {
        if (listener == null) {
            return;
        }
        mListeners.remove(listener);
    }

    /**
     * 异步加载widget原始数据
     */
    public void asynLoadWidgetData() {
        // Returns at once; the result arrives later through Listener.onLoaded, called from the
        // thread that runs loadWidgetData.
        ThreadPoolManager.executeRunnable(this::loadWidgetData, "WidgetCustomizeDataModel.asynLoadWidgetData");
    }

    /**
     * 同步加载widget原始数据
     */
    private void loadWidgetData() {
        // Without a launcher nothing is loaded and no listener is called, so the previous list
        // stays as it was.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        if (!CollectionUtil.isListEmpty(mWidgetInfo)) {
            mWidgetInfo.clear();
        }
        WidgetCustomizeManager handler = WidgetCustomizeManager.getInstance();
        // The shared map is cleared before doUpdatePackages and read back right after it; the loop
        // below uses whatever that call leaves in it.
        handler.getClassifiedWidgets().clear();
        handler.doUpdatePackages(Launcher.getLauncher());
        Map<WidgetKey, List<Object>> classifiedWidgets = WidgetCustomizeManager.getInstance().getClassifiedWidgets();
        Logger.info("WidgetCustomizeDataModel ",
            "load widget data start and classifiedWidgets size is " + classifiedWidgets.size());
        PackageManager pm = launcher.getPackageManager();
        for (Map.Entry<WidgetKey, List<Object>> entry : classifiedWidgets.entrySet()) {
            WidgetKey key = entry.getKey();
            String packageName = key.getPackageName();
            // Each map value may mix AppWidgetProviderInfo and ResolveInfoUserCompat objects;
            // objects of any other type yield no item.
            List<WidgetItemInfo> widgetItemInfos = getWidgetItemInfos(launcher, entry.getValue());
            List<String> needSeparateWidgetInfos = CustUtils.getNeedSeparateWidgetInfos();
            String title = null;
            Drawable icon = null;
            if (widgetItemInfos.size() == 0) {
                // 没有可用的卡片时跳过
                continue;
            }
            if (needSeparateWidgetInfos.contains(key.getPackageName())) {
                // 需要单独展示的应用，使用第一个卡片的标题和图标
                title = widgetItemInfos.get(0).getWidgetTitle();
                // The icon comes from the first item's preview bitmap, which
                // WidgetItemInfo.getWidgetIcon loads and caches on first call.
                icon = new BitmapDrawable(widgetItemInfos.get(0).getWidgetIcon());
            } else {
                ApplicationInfo appInfo =
                    PackageManagerHelper.getApplicationInfo(pm, packageName, PackageManager.GET_META_DATA);
                // If the application info cannot be read the title stays null, so that
                // AppWidgetInfo gets an empty section and the sort compares a null name.
                title = appInfo != null ? pm.getApplicationLabel(appInfo).toString() : null;
                icon = ShortcutListUtils.getTileViewIcon(launcher, packageName).get();
            }
            mWidgetInfo.add(new AppWidgetInfo(title, packageName, icon, widgetItemInfos));
        }
        // 按字母排
        mWidgetInfo.sort(
            (data1, data2) -> new WidgetNameComparator().compare(data1.getAppName(), data2.getAppName()));
        // Each listener receives its own ArrayList copy, so it can keep or change that list
        // without touching mWidgetInfo, which the next load clears.
        Logger.info("WidgetCustomizeDataModel ",
            "load widget data end and mWidgetInfo size is " + mWidgetInfo.size());
        // 通知更新数据
        mListeners.forEach(listener -> listener.onLoaded(new ArrayList<>(mWidgetInfo)));
    }

    /**
     * Converts one map value into picker items. A provider gets its minimum and default spans from
     * the launcher and a size label formatted from the default span read against the grid's column
     * and row counts. A shortcut-config activity becomes a pending shortcut for its user with a
     * fixed 1 x 1 size label.
     */
    private List<WidgetItemInfo> getWidgetItemInfos(Launcher launcher, List<Object> widgetFromAppList) {
        List<WidgetItemInfo> list = new ArrayList<>(8);
        PackageManager pm = launcher.getPackageManager();
        for (Object object : widgetFromAppList) {
            if (object instanceof AppWidgetProviderInfo) {
                AppWidgetProviderInfo set = (AppWidgetProviderInfo)object;
                // The pending info carries both minimum and default spans, so the add path can
                // fall back to the minimum size when the default does not fit.
                PendingAddWidgetInfo info = new PendingAddWidgetInfo(set, null, null);
                Spans minSpanForWidget = Launcher.getMinSpanForWidget(launcher, set);
                info.setMinSpanX(minSpanForWidget.getSpanX());
                info.setMinSpanY(minSpanForWidget.getSpanY());
                Spans spanForWidget = launcher.getSpanForWidget(set);
                info.setSpanX(spanForWidget.getSpanX()).setSpanY(spanForWidget.getSpanY());
                String widgetTitle = set.loadLabel(pm);
                String widgetSpan =
                    String.format(Locale.ROOT, launcher.getResources().getString(R.string.widget_dims_format),
                        spanForWidget.getSpanX(ModelWriter.getCellCountX()),
                        spanForWidget.getSpanY(ModelWriter.getCellCountY()));
                list.add(new WidgetItemInfo(object, widgetTitle, widgetSpan, info));
            } else if (object instanceof ResolveInfoUserCompat) {
                ResolveInfoUserCompat shortcut = (ResolveInfoUserCompat)object;
                ResolveInfo resolveInfo = shortcut.mResolveInfo;
                PendingAddShortcutInfo pendingAddInfo =
                    new PendingAddShortcutInfo(new ShortcutConfigActivityInfo.ShortcutConfigActivityInfoLollipop(
                        resolveInfo.activityInfo, shortcut.getUserHandle()));
                pendingAddInfo.setItemType(1);
                pendingAddInfo.componentName =
                    new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                pendingAddInfo.setUser(UserHandleCompat.fromUser(shortcut.getUserHandle()));
                String widgetTitle = GetOemName.getOemName(resolveInfo, pm);
                String widgetSpan = String.format(Locale.ROOT, launcher.getResources().getString(
                    R.string.widget_dims_format), 1, 1);
                list.add(new WidgetItemInfo(object, widgetTitle, widgetSpan, pendingAddInfo));
            } else {
                // Unknown types are only logged; if no item remains, the caller skips the whole
                // package.
                Logger.info("the widget itemInfo is error type");
            }
        }
        return list;
    }

    /**
     * 获取实例对象
     *
     * @return 实例对象
     */
    public static WidgetCustomizeDataModel getInstance() {
        return INSTANCE;
    }

    /**
     * 获取模型数据
     *
     * @return 返回模型数据
     */
    public List<AppWidgetInfo> getWidgetInfo() {
        // Returns the live list, not a copy; it is cleared and refilled by the next load.
        return mWidgetInfo;
    }

    /**
     * function : 用于模型数据加载完成的监听
     */
    public interface Listener {
        /**
         * 监听数据加载
         *
         * @param allWidgetData 加载完成的数据
         */
        void onLoaded(List<AppWidgetInfo> allWidgetData);
    }
}
