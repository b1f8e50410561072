/*
 * Holds the package names an app market has reported as currently updating, as a process-wide
 * singleton that registers itself with the singletons manager when the class is loaded. Null or
 * empty names are ignored by add, remove and the query alike, and releaseResource clears the whole
 * list. The backing list is copy-on-write, so isUpdating can read it while another thread adds or
 * removes names.
 */
package com.huawei.android.launcher.common.manager.pms.appmarket;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.launcher.common.ui.base.ISingleton;
import com.huawei.android.launcher.common.ui.base.SingletonsManager;
import com.huawei.android.launcher.utils.CollectionUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 应用商店更新应用缓存管理
 *
 */
public class AppMarketUpdatingPackagesCache implements ISingleton {
    private static final AppMarketUpdatingPackagesCache INSTANCE = new AppMarketUpdatingPackagesCache();
    /**
     * Static, so every caller of getInstance sees the same list; the private constructor leaves
     * INSTANCE as the only object.
     */
    private static List<String> mUpdatePackageList = new CopyOnWriteArrayList<>();

    private AppMarketUpdatingPackagesCache() {
        SingletonsManager.getInstance().register(this);
    }

    /**
     * 获取 {@link AppMarketUpdatingPackagesCache} 对象实例
     *
     * @return AppMarketUpdatingPackagesCache
     */
    public static AppMarketUpdatingPackagesCache getInstance() {
        return INSTANCE;
    }

    @Override
    public void releaseResource(Context context) {
        mUpdatePackageList.clear();
    }

    /**
     * 添加正在更新的App
     *
     * @param packageName 包名
     */
    public void addPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        CollectionUtil.registerElement(mUpdatePackageList, packageName);
    }

    /**
     * 删掉更新完毕的App
     *
     * @param packageName 包名
     */
    public void removePackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        CollectionUtil.unregisterElement(mUpdatePackageList, packageName);
    }

    /**
     * 是否正在更新
     *
     * @param packageName 包名
     *
     * @return 是否正在更新
     */
    public boolean isUpdating(String packageName) {
        // A null or empty name always reports false, so callers need no separate check.
        return !TextUtils.isEmpty(packageName) && mUpdatePackageList.contains(packageName);
    }
}
