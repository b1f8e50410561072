/*
 * Keeps the package that the system reports when the user returns to the home screen, so that
 * other code can read it through getExitPkg.
 */
package com.huawei.android.launcher.common.manager.ams;

import android.os.Bundle;

import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;
import com.huawei.android.launcher.superlauncher.lifecycle.listener.AbsBaseChangeNotifier;

/**
 * 返回手机桌面点击应用图标前的应用
 *
 */
public class ActivityReturnHomeNotifier extends AbsBaseChangeNotifier {
    private static final String TAG = "ActivityReturnHomeNotifier";
    private static final ActivityReturnHomeNotifier INSTANCE = new ActivityReturnHomeNotifier();
    /**
     * Null until the first notification, and null again if a notification has no "package" string.
     */
    private String mExitPkg;

    private ActivityReturnHomeNotifier() {
        super(true);
    }

    public static synchronized ActivityReturnHomeNotifier getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Bundle extras) {
        if (extras == null) {
            Logger.warn(TAG, " call with null extras");
            return;
        }
        // Overwritten on every call, so only the latest reported package is kept.
        mExitPkg = extras.getString("package");
        Logger.info(TAG, String.format(Locale.ENGLISH, "return home extras:%s", extras));
    }

    /**
     * 注册返回桌面通知
     */
    public void register() {
        register("returnToHome");
    }

    public String getExitPkg() {
        return mExitPkg;
    }
}
