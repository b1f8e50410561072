/*
 * Reports changes in feature support, either as an old/new pair or as a single state; each default
 * only logs verbosely, so overriding either method is optional.
 */
package com.huawei.android.launcher.common.manager.distribute.dm;

import androidx.annotation.Keep;

import com.huawei.android.launcher.utils.Logger;

/**
 * 功能特性支持状态改变监听
 *
 */
@Keep
public interface IFeatureSupportStateChangeListener {
    /**
     * 功能特性支持状态改变回调
     *
     */
    default void notifyStateChange(boolean isOld, boolean isNew) {
        Logger.verbose("notifyStateChange");
    }

    /**
     * 功能特性支持状态回调
     *
     */
    default void notifyFeatureSupportStateChange(boolean state) {
        Logger.verbose("notifyFeatureSupportStateChange");
    }
}
