/*
 * Answers whether a launcher icon should be hidden, using three package-keyed maps filled from the
 * hide-icon XML config. The first lookup triggers a one-time load. That load runs the all-user
 * parser and then the multi-user parser into the same maps, so the second file can add to or undo
 * the first. The public isHiddenIcon overloads reduce their input to a ComponentName and check the
 * hide map, while isHiddenIconInOta checks the OTA map. In both paths the AFW show list can
 * override hiding, for managed-profile users or in Device Owner mode.
 */
package com.huawei.android.launcher.common.manager.hideicon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.common.storage.xml.AbsXmlParser;
import com.huawei.android.launcher.common.ui.base.ISingleton;
import com.huawei.android.launcher.common.ui.base.SingletonsManager;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.common.utils.DevicesUtil;
import com.huawei.android.launcher.common.utils.UserUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 此管理类主要提供两个对外接口：<br />
 * 1. {@link HideAppManager#isHiddenIcon(ComponentName)} 接口，外部类通过此方法判断指定组件是否需要隐藏。<br />
 * 2. {@link HideAppManager#isHiddenIconInOta(Intent, UserHandleCompat)} 接口，外部类通过此方法判断指定组件是否需要隐藏在完成OTA后。<br />
 * 其中#getInstance()方法是单例模式，全局只能存在一份本类的对象。 <br />
 *
 */
public class HideAppManager implements ISingleton {
    private static final String TAG = "HideAppManager";

    private static final HideAppManager INSTANCE = new HideAppManager();

    /**
     * Concurrent maps, so reads from any thread do not clash with the single loading pass that
     * writes them.
     */
    private final Map<String, List<String>> mHiddenComponents = new ConcurrentHashMap<>(32);

    private final Map<String, List<String>> mNeedShowComponentsForAfwUser = new ConcurrentHashMap<>(32);

    private final Map<String, List<String>> mHiddenComponentsForOta = new ConcurrentHashMap<>(32);

    /**
     * Set only after both parsers finish, so a caller waiting on the synchronized load sees it and
     * skips a second parse.
     */
    private AtomicBoolean mIsFinishLoadHiddenAppDesktopIconConfig = new AtomicBoolean(false);

    private HideAppManager() {
        SingletonsManager.getInstance().register(this);
    }

    public static HideAppManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void releaseResource(Context context) {
    }

    /**
     * 加载隐藏图标的配置文件。
     */
    private synchronized void loadHideAppDesktopIconConfig() {
        // Every lookup calls this method. After the first load it returns at once, though each
        // call still takes the lock.
        if (mIsFinishLoadHiddenAppDesktopIconConfig.get()) {
            return;
        }
        AbsXmlParser mXmlParser = new AllUserHideAppDesktopIconConfigXmlParser(mHiddenComponents,
                mNeedShowComponentsForAfwUser, mHiddenComponentsForOta);
        mXmlParser.parseAllPresetXmlFile();

        // Order matters: running this parser second lets its show=true entries remove hide entries
        // added by the first file.
        mXmlParser = new MultiUserHideAppDesktopIconConfigXmlParser(mHiddenComponents,
                mNeedShowComponentsForAfwUser, mHiddenComponentsForOta);
        mXmlParser.parseAllPresetXmlFile();

        Logger.info(TAG, "loadHideAppDesktopIconConfig, finish loading config file");
        mIsFinishLoadHiddenAppDesktopIconConfig.set(true);
    }

    /**
     * 指定组件是否要隐藏。
     *
     * @param component 组件
     * @return true 表示隐藏；false 表示不隐藏
     */
    public boolean isHiddenIcon(ComponentName component) {
        if (component == null) {
            Logger.info(TAG, "isHiddenIcon, input parameter componentName invalid");
            return false;
        }
        return isHiddenIcon(mHiddenComponents, component);
    }

    /**
     * 指定组件是否要隐藏。
     *
     * @param component 组件
     * @param userHandleCompat 用户句柄
     * @return true 表示隐藏；false 表示不隐藏
     */
    public boolean isHiddenIcon(ComponentName component, UserHandleCompat userHandleCompat) {
        // Uses the user-aware path against the hide map; a null component yields false there.
        return isHiddenIcon(component, userHandleCompat, mHiddenComponents);
    }

    /**
     * 指定组件是否要隐藏。
     *
     * @param intent 跳转意图
     * @return true 隐藏; false 不隐藏
     */
    public boolean isHiddenIcon(Intent intent) {
        if (intent == null) {
            Logger.info(TAG, "isHiddenIcon, input parameter intent invalid");
            return false;
        }
        // An intent without an explicit component gives null here, which the overload above turns
        // into false.
        return isHiddenIcon(intent.getComponent());
    }

    /**
     * 指定包名是否要隐藏。
     *
     * @param packageName 包名
     * @return true 隐藏; false 不隐藏
     */
    public boolean isHiddenIcon(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            Logger.info(TAG, "isHiddenIcon, input parameter packageName invalid");
            return false;
        }
        // An empty class name makes the match test only whether the package has a key. For
        // example, com.a counts as hidden if the config listed any component of com.a.
        return isHiddenIcon(new ComponentName(packageName, ""));
    }

    /**
     * 指定组件是否要隐藏在完成OTA后。
     *
     * @param intent 跳转意图
     * @param userHandleCompat 用户句柄
     * @return true 隐藏; false 不隐藏
     */
    public boolean isHiddenIconInOta(Intent intent, UserHandleCompat userHandleCompat) {
        if (intent == null) {
            Logger.info(TAG, "isHiddenIconInOta, input parameter intent invalid");
            return false;
        }
        // Applies the same user-aware rules as isHiddenIcon, but against the OTA map, which holds
        // only entries marked include=OTA.
        return isHiddenIcon(intent.getComponent(), userHandleCompat, mHiddenComponentsForOta);
    }

    private boolean isHiddenIcon(ComponentName component, UserHandleCompat userHandleCompat,
                                 Map<String, List<String>> data) {
        if (component == null) {
            return false;
        }

        // 用户不是当前用户，且为工作资料（managed profile）用户。
        if (userHandleCompat != null && !userHandleCompat.equals(UserHandleCompat.myUserHandle()) &&
                UserUtil.isManagedProfile(userHandleCompat)) {
            // 在隐藏配置中不隐藏，则直接显示；在隐藏配置中，且不在AFW用户需显示的配置中，才隐藏
            if (!isHiddenIcon(data, component)) {
                return false;
            }
            // Example: for a managed-profile user, a component that is in both the hide map and
            // the AFW show list returns false, and the icon shows.
            return !isShowAppIconForAfwUser(component);
        }

        // The current user, a null handle or a profile that is not managed falls back to the plain
        // map check.
        return isHiddenIcon(data, component);
    }

    private boolean isHiddenIcon(Map<String, List<String>> data, ComponentName component) {
        // Hidden only when the component matches the map and Device Owner mode does not override
        // it. The match also triggers the lazy load.
        return isMatchedForConfigData(data, component) && isHiddenIconUnderDeviceOwner(component);
    }

    /**
     * 在Device Owner模式下，如果此icon是非隐藏的，则直接显示。
     *
     * @param component 组件名字
     * @return true 表示需要隐藏，false 表示不需要隐藏
     */
    private boolean isHiddenIconUnderDeviceOwner(ComponentName component) {
        // 是否处于Device Owner模式
        if (!DevicesUtil.isDeviceOwnerMode()) {
            // 处于非DO模式，不需要做walkaround的显示办法
            return true;
        }
        // In Device Owner mode, an icon listed for AFW users is shown even if it is configured as
        // hidden.
        return !isShowAppIconForAfwUser(component);
    }

    /**
     * 指定组件是否要在AFW用户模式下显示。
     *
     * @param component 组件
     * @return true 表示需要显示; false 表示不需要显示
     */
    private boolean isShowAppIconForAfwUser(ComponentName component) {
        return isMatchedForConfigData(mNeedShowComponentsForAfwUser, component);
    }

    private boolean isMatchedForConfigData(Map<String, List<String>> data, ComponentName component) {
        // Loads the config on first use, so the first lookup does not run against maps that were
        // never filled.
        loadHideAppDesktopIconConfig();
        String packageName = component.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        // 未指定组件类名时，只要包名在配置中即视为匹配。
        if (TextUtils.isEmpty(component.getClassName())) {
            return data.containsKey(packageName);
        }

        List<String> componentList = data.get(packageName);
        if (CollectionUtil.isListEmpty(componentList)) {
            return false;
        }
        // Compares against ComponentName.toString(), the same form the parser stores, for example
        // ComponentInfo{com.a/com.a.Main}.
        return componentList.contains(component.toString());
    }

    /**
     * 指定组件是否为需要隐藏的华为搜索图标。
     *
     * @param component 组件
     * @return true 表示隐藏; false 表示不隐藏
     */
    public boolean isHiddenHwSearch(ComponentName component) {
        // A fresh controller with no state is built on each call. Its result depends on the
        // current setting and package info, not on the maps here.
        return new HwSearchHiddenController().isHiddenHwSearch(component);
    }
}
