/*
 * A data source whose cards are loaded by RecommendUtils.getSourceDataFromSp under the key from
 * getSpKey(). A stored package list under the same key is updated as cards are added or removed.
 * onDataAdd and onDataRemove change both the in-memory mDataList and that stored list, and the
 * stored list is capped at getThreshold() entries by dropping its oldest name.
 */
package com.huawei.android.launcher.abilityformmanager.recommend.datapool;

import android.text.TextUtils;

import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityformmanager.recommend.listener.DataIndexChangeListener;
import com.huawei.android.launcher.abilityformmanager.utils.RecommendUtils;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * IncrementDataSource
 *
 */
public abstract class IncrementDatasource extends BaseDatasource {
    private static final String TAG = "IncrementDatasource ";

    /**
     * list of packageName
     */
    private List<String> mPackageNames = new ArrayList<>(8);

    /**
     * UpdatedDataListener
     */
    private List<DataIndexChangeListener> dataChangeListeners = new CopyOnWriteArrayList<>();

    @Override
    protected List<LauncherAbilityFormInfo> getInitDataList() {
        // This may set mDataList to null. BaseDatasource.getDataList then replaces the null with
        // an empty list, so the field is null only between these two steps.
        mDataList = RecommendUtils.getSourceDataFromSp(getSpKey());
        return mDataList;
    }

    /**
     * get sp key
     *
     * @return String spKey
     */
    public abstract String getSpKey();

    /**
     * When new data is generated, call this method
     *
     * @param launcherAbilityFormInfo LauncherAbilityFormInfo
     */
    public void onDataAdd(LauncherAbilityFormInfo launcherAbilityFormInfo) {
        if (launcherAbilityFormInfo == null) {
            Logger.warn(TAG, "onDataAdd launcherAbilityFormInfo is null");
            return;
        }
        Logger.info(TAG, "add card:", launcherAbilityFormInfo);
        if (mDataList != null) {
            // A card whose package name is already in mDataList is ignored and nothing is stored
            // for it.
            for (LauncherAbilityFormInfo formInfo : mDataList) {
                if (TextUtils.equals(formInfo.getInfoPackageName(), launcherAbilityFormInfo.getInfoPackageName())) {
                    Logger.info(TAG, "onDataAdd, same data, return");
                    return;
                }
            }
            mDataList.add(launcherAbilityFormInfo);
            // The stored list is read again rather than reusing mPackageNames. With threshold 3,
            // the stored list [a, b, c] plus d becomes [b, c, d], because one entry is dropped
            // when the size equals the threshold. Only the stored list is capped; mDataList keeps
            // growing.
            mPackageNames = RecommendUtils.getPackageSetFromSp(getSpKey());
            if (mPackageNames.size() == getThreshold()) {
                mPackageNames.remove(0);
            }
            mPackageNames.add(launcherAbilityFormInfo.getInfoPackageName());
            RecommendUtils.addSourceDataToSp(getSpKey(), mPackageNames);
        }
    }

    /**
     * When data needs to be removed, call this method
     *
     * @param packageName packageName
     */
    public void onDataRemove(String packageName) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "%s remove card", packageName));
        if (mDataList == null) {
            return;
        }
        LauncherAbilityFormInfo infoToDel = null;
        for (LauncherAbilityFormInfo form : mDataList) {
            // Only the first form with that package name is removed, and the stored list loses the
            // first matching name. A name that is not in mDataList leaves the stored list
            // untouched.
            if (TextUtils.equals(form.getInfoPackageName(), packageName)) {
                infoToDel = form;
                mPackageNames = RecommendUtils.getPackageSetFromSp(getSpKey());
                mPackageNames.remove(packageName);
                RecommendUtils.addSourceDataToSp(getSpKey(), mPackageNames);
                break;
            }
        }
        if (infoToDel != null && mDataList.contains(infoToDel)) {
            mDataList.remove(infoToDel);
        }
    }

    /**
     * addListener
     *
     * @param listener DataIndexChangeListener
     */
    public void addDataIndexChangeListener(DataIndexChangeListener listener) {
        if (listener == null) {
            return;
        }
        // Listeners are compared with equals, so each is kept once, and the copy-on-write list can
        // be iterated while listeners are being added.
        if (!dataChangeListeners.contains(listener)) {
            dataChangeListeners.add(listener);
        }
    }
}
