/*
 * Receives activity life-cycle notifications, checks them and routes each recognised state to the
 * matching dispatch method of the life-state manager. A notification is dropped when the bundle is
 * null, its "comp" entry is not a component name, or its state or package name is empty.
 * Unrecognised states are logged and then ignored. register subscribes under the
 * "activityLifeState" type.
 */
package com.huawei.android.launcher.common.manager.ams;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;
import com.huawei.android.launcher.superlauncher.lifecycle.listener.AbsBaseChangeNotifier;

/**
 * 包名-界面-状态监听
 *
 */
public class ActivityLifeStateNotifier extends AbsBaseChangeNotifier {
    private static final String TAG = "ActivityLifeStateNotifier";
    private static final String ON_RESUME_STATE = "onResume";
    private static final String ON_PAUSE_STATE = "onPause";
    private static final String ON_DESTROY_STATE = "onDestroy";
    private static final String SHOW_STARTING_WINDOW_STATE = "showStartingWindow";
    /**
     * Eager singleton; the private constructor keeps this the only instance.
     */
    private static final ActivityLifeStateNotifier INSTANCE = new ActivityLifeStateNotifier();

    private ActivityLifeStateNotifier() {
        super(true);
    }

    public static ActivityLifeStateNotifier getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Bundle extras) {
        if (extras == null) {
            Logger.warn(TAG, " call with null extras");
            return;
        }
        Parcelable componentNameObj = extras.getParcelable("comp");
        // instanceof also rejects a missing entry, because null is never an instance.
        if (!(componentNameObj instanceof ComponentName)) {
            Logger.warn(TAG, "call with null componentName");
            return;
        }
        ComponentName componentName = ((ComponentName) componentNameObj);
        String state = extras.getString("state");
        String pkgName = componentName.getPackageName();
        // The package name is only checked for emptiness; listeners receive the whole original
        // bundle, not these parsed values.
        if (TextUtils.isEmpty(state) || TextUtils.isEmpty(pkgName)) {
            Logger.warn(TAG, "call with null state or pkgName");
            return;
        }
        Locale locale = Locale.ENGLISH;
        String messageFormat = " activity life changed state: %s, componentName: %s";
        Logger.dbg(TAG, String.format(locale, messageFormat, state, componentName.toString()));
        // Matching is exact and case-sensitive: "onResume" reaches doOnResumeBusiness, while
        // "onresume" falls through to default and is ignored.
        switch (state) {
            case SHOW_STARTING_WINDOW_STATE:
                ActivityLifeStateManager.getInstance().doShowStartingWindowBusiness(extras);
                break;
            case ON_RESUME_STATE:
                ActivityLifeStateManager.getInstance().doOnResumeBusiness(extras);
                break;
            case ON_PAUSE_STATE:
                ActivityLifeStateManager.getInstance().doOnPauseBusiness(extras);
                break;
            case ON_DESTROY_STATE:
                ActivityLifeStateManager.getInstance().doOnDestroyBusiness(extras);
                break;
            default:
                break;
        }
    }

    /**
     * 注册Activity生命周期状态通知
     */
    public void register() {
        // Subscribes through the inherited register, using this type string to identify the
        // notification.
        register("activityLifeState");
    }
}
