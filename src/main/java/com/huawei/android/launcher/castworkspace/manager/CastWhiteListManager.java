/*
 * Keeps five package-name lists in one lazily created instance: support, driving, dynamic,
 * hidden-icon and blocklist. Setters replace a whole list reference but ignore null or empty
 * input. Getters return the live list rather than a copy. cacheDynamicWhiteApp adds single names
 * without duplicates, and releaseResource empties all five lists in place. Every accessor
 * synchronizes on the instance.
 */
package com.huawei.android.launcher.castworkspace.manager;

import android.text.TextUtils;

import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CastWhiteListManager {

    private static final String TAG = "CastWhiteListManager";

    private static final Object LOCK = new Object();

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile CastWhiteListManager sInstance;

    /**
     * Each list starts as an empty CopyOnWriteArrayList. After a setter runs, the field holds the
     * caller's own list object.
     */
    private List<String> mSupportWhiteAppList = new CopyOnWriteArrayList<>();

    private List<String> mDrivingWhiteAppList = new CopyOnWriteArrayList<>();

    private List<String> mDynamicWhiteAppList = new CopyOnWriteArrayList<>();

    private List<String> mHiddenIconList = new CopyOnWriteArrayList<>();

    private List<String> mBlocklistAppList = new CopyOnWriteArrayList<>();

    private CastWhiteListManager() {
    }

    /**
     * 接口 保证线程安全有序性
     *
     * @return instance
     */
    public static CastWhiteListManager getInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new CastWhiteListManager();
                }
            }
        }
        return sInstance;
    }

    public synchronized List<String> getSupportWhiteAppList() {
        return mSupportWhiteAppList;
    }

    public synchronized void setSupportWhiteAppList(List<String> supportWhiteAppList) {
        if (CollectionUtil.isListEmpty(supportWhiteAppList)) {
            return;
        }
        // An empty or null argument leaves the previous list in place, so setters alone can never
        // clear it.
        this.mSupportWhiteAppList = supportWhiteAppList;
    }

    public synchronized List<String> getDrivingWhiteAppList() {
        return mDrivingWhiteAppList;
    }

    public synchronized void setDrivingWhiteAppList(List<String> drivingWhiteAppList) {
        if (CollectionUtil.isListEmpty(drivingWhiteAppList)) {
            return;
        }
        this.mDrivingWhiteAppList = drivingWhiteAppList;
    }

    public synchronized List<String> getDynamicWhiteAppList() {
        return mDynamicWhiteAppList;
    }

    public synchronized void cacheDynamicWhiteApp(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        // The check and the add run under the same instance lock, so calling twice with "a" keeps
        // one entry.
        if (!mDynamicWhiteAppList.contains(pkgName)) {
            mDynamicWhiteAppList.add(pkgName);
        }
    }

    public synchronized List<String> getHiddenIconList() {
        return mHiddenIconList;
    }

    public synchronized List<String> getBlocklistAppList() {
        return mBlocklistAppList;
    }

    public synchronized void setHiddenIconList(List<String> hiddenIconList) {
        if (CollectionUtil.isListEmpty(hiddenIconList)) {
            return;
        }
        this.mHiddenIconList = hiddenIconList;
    }

    /**
     * Unlike the other setters, the blocklist setter logs a warning when it rejects empty input.
     */
    public synchronized void setBlocklistAppList(List<String> blocklistAppList) {
        if (CollectionUtil.isListEmpty(blocklistAppList)) {
            Logger.warn(TAG, "blocklistAppList is empty.");
        } else {
            this.mBlocklistAppList = blocklistAppList;
        }
    }

    /**
     * Lists are cleared in place rather than replaced, so any list obtained earlier from a getter,
     * or passed to a setter, is emptied too.
     */
    public synchronized void releaseResource() {
        mDrivingWhiteAppList.clear();
        mDynamicWhiteAppList.clear();
        mSupportWhiteAppList.clear();
        mHiddenIconList.clear();
        mBlocklistAppList.clear();
    }
}
