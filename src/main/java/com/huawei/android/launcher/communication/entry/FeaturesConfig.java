/*
 * Wraps the list of on-device feature names that Gson reads or writes under featureList, and hands
 * callers an empty list instead of null.
 */
package com.huawei.android.launcher.communication.entry;

import com.huawei.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * 端侧能力
 *
 */
public class FeaturesConfig {
    /**
     * 序列化端侧能力列表
     */
    @SerializedName("featureList")
    private List<String> mFeaturesList;

    /**
     * 构造函数
     *
     * @param featuresList 端侧能力列表
     */
    public FeaturesConfig(List<String> featuresList) {
        mFeaturesList = featuresList;
    }

    /**
     * 获取能力列表
     *
     * @return 能力列表
     */
    public List<String> getFeaturesList() {
        // Returns the stored list itself, not a copy. An absent field yields the shared immutable
        // empty list, which rejects additions.
        return mFeaturesList == null ? Collections.emptyList() : mFeaturesList;
    }
}
