package com.huawei.android.launcher.appload;

import android.content.Context;

import androidx.annotation.Keep;

/**
 * preload business logic interface
 */
@Keep
public interface IPreLoadBusinessLogic {
    /**
     * load event trigger
     *
     * @param context Launcher Context
     */
    void execute(Context context);
}
