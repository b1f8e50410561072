package com.huawei.android.launcher.animutils;

import android.content.res.Configuration;
import android.os.Bundle;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.IHwActivityNotifierEx;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.utils.Logger;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The apps whose activity is still alive in the background, as the system's activity notifier
 * reports them ("packageName", "state", "uiMode", "isFixedRotation", "isFreezingRotation"), so that
 * an icon tap can start such an app warm from its last snapshot.
 */
public final class LivingActivityCacheManager {
    private static final String TAG = "LivingActivityCacheManager";

    private static final String REASON = "activityLifeState";

    private static final String STATE_DESTROYED = "onDestroy";

    private static final LivingActivityCacheManager INSTANCE = new LivingActivityCacheManager();

    private final Map<String, ActivityCacheNode> mNodes = new ConcurrentHashMap<>();

    private final IHwActivityNotifierEx mNotifier = new IHwActivityNotifierEx() {
        @Override
        public void call(Bundle extras) {
            onActivityStateChanged(extras);
        }
    };

    private LivingActivityCacheManager() {
    }

    public static LivingActivityCacheManager getInstance() {
        return INSTANCE;
    }

    public void register() {
        ActivityManagerEx.registerHwActivityNotifier(mNotifier, REASON);
    }

    public void unregister() {
        ActivityManagerEx.unregisterHwActivityNotifier(mNotifier);
        mNodes.clear();
    }

    public Optional<ActivityCacheNode> getCacheNode(String packageName) {
        return packageName == null ? Optional.empty() : Optional.ofNullable(mNodes.get(packageName));
    }

    void onActivityStateChanged(Bundle extras) {
        String packageName = extras == null ? null : extras.getString("packageName");
        if (packageName == null) {
            return;
        }
        if (STATE_DESTROYED.equals(extras.getString("state"))) {
            mNodes.remove(packageName);
        } else {
            mNodes.put(packageName, new ActivityCacheNode(extras.getInt("uiMode", currentNightMode()),
                    extras.getBoolean("isFixedRotation"), extras.getBoolean("isFreezingRotation")));
        }
        Logger.dbg(TAG, "living activities: " + mNodes.keySet());
    }

    private static int currentNightMode() {
        LauncherApplication app = LauncherApplication.getActiveInstance();
        return app == null ? 0 : app.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    /**
     * A living activity: the dark mode it was made in and how it turns with the screen.
     */
    public static final class ActivityCacheNode {
        private final int mNightMode;

        private final boolean mIsSupportFixedRotation;

        private final boolean mIsFreezingRotation;

        ActivityCacheNode(int uiMode, boolean isSupportFixedRotation, boolean isFreezingRotation) {
            mNightMode = uiMode & Configuration.UI_MODE_NIGHT_MASK;
            mIsSupportFixedRotation = isSupportFixedRotation;
            mIsFreezingRotation = isFreezingRotation;
        }

        /**
         * Whether dark mode changed since the activity was made, so its snapshot is stale.
         */
        public boolean isUiModeChanged() {
            return mNightMode != currentNightMode();
        }

        public boolean freezingRotationInference() {
            return mIsFreezingRotation;
        }

        public boolean isSupportFixedRotation() {
            return mIsSupportFixedRotation;
        }
    }
}
