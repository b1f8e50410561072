package com.huawei.android.launcher.superlauncher.featurecontroller;

import android.text.TextUtils;

import com.huawei.android.launcher.communication.entry.FeaturesConfig;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.gson.Gson;
import com.huawei.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

/**
 * Feature configuration management class
 */
public class FeatureConfigManager {
    private static final String TAG = "FeatureConfigManager";
    /**
     * Fixed local feature set, shared by all instances; getLocalFeatures serialises it as a
     * FeaturesConfig.
     */
    private static List<String> mLocalFeatures = new ArrayList<String>() {{
            add("phone_layout");
        }};

    /**
     * Remote device feature set
     */
    private List<String> mRemoteFeatures = new ArrayList<>();

    /**
     * Initialization
     */
    private FeatureConfigManager() {
    }

    /**
     * get Singleton instance of  FeatureConfigManager
     *
     * @return Singleton instance of  FeatureConfigManager
     */
    public static FeatureConfigManager getInstance() {
        // The holder class is loaded on first call, so the instance is created lazily and once by
        // class initialisation.
        return FeatureConfigManager.Instance.INSTANCE;
    }

    /**
     * Get local config info
     *
     * @return the local config info
     */
    public String getLocalFeatures() {
        FeaturesConfig feature = new FeaturesConfig(mLocalFeatures);
        // Produces the JSON form of the local list, which notifyRemoteFeatures parses on the other
        // side.
        return new Gson().toJson(feature);
    }

    /**
     * Notification of the remote device feature configuration set
     *
     * @param featuresConfig Feature configuration information (json)
     */
    public void notifyRemoteFeatures(String featuresConfig) {
        // Null or empty input keeps the previous remote feature list.
        if (!TextUtils.isEmpty(featuresConfig)) {
            try {
                FeaturesConfig remote = new Gson().fromJson(featuresConfig, FeaturesConfig.class);
                // The parsed list replaces the previous one wholesale; malformed JSON leaves the
                // old list in place.
                mRemoteFeatures = remote.getFeaturesList();
            } catch (JsonSyntaxException exception) {
                Logger.warn(TAG, "Parameters are abnormal");
            }
        } else {
            Logger.warn(TAG, "notify features faild");
        }
    }

    /**
     * Create a singleton
     */
    private static class Instance {
        private static final FeatureConfigManager INSTANCE = new FeatureConfigManager();
    }
}
