/*
 * Tracks the cast launcher activity and switches the system's super-launcher scene for one
 * display, as a process-wide singleton. init stores the display id, turns the scene on unless the
 * sink reports optimized support, and registers a receiver for collaboration events. release
 * unregisters that receiver and turns the scene off under the same condition. finishCastActivity
 * stores a result listener and finishes the activity, and the lifecycle callback later calls
 * notifyCastActivityDestroyedResult to answer that listener once. While the UI-mode-changing flag
 * is set, unregistering and turning the scene off are both skipped.
 */
package com.huawei.android.launcher.castworkspace.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.launcher.castproxy.CastProxyManagerHelper;
import com.huawei.android.launcher.castproxy.ICastProxyManager;
import com.huawei.android.launcher.castworkspace.CastFixActivity;
import com.huawei.android.launcher.castworkspace.CastLauncherActivity;
import com.huawei.android.launcher.castworkspace.utils.CastUtil;
import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.communication.entry.Result;
import com.huawei.android.launcher.communication.service.ResultListener;
import com.huawei.android.launcher.utils.BroadcastReceiverUtil;
import com.huawei.android.launcher.utils.ReflectUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * CastActivityManager
 */
public class CastActivityManager {
    private static final String TAG = "CastActivityManager";

    /**
     * Set by init. Until then it defaults to 0, and any value at or below 0 makes
     * initInSuperLauncherScene return early.
     */
    private int mDisplayId;

    /**
     * While true, unregistering is skipped and scene updates with isRunning false are ignored.
     * init resets it to false.
     */
    private final AtomicBoolean mIsUiModeChanging = new AtomicBoolean(false);

    /**
     * Prevents a second registration. It is set right after registerReceiverSafely is called and
     * cleared right after unregisterReceiverSafely.
     */
    private final AtomicBoolean mIsReceiverRegistered = new AtomicBoolean(false);

    /**
     * Only read and written through its two accessors; this class sets no value of its own.
     */
    private final AtomicBoolean mIsWallpaperChanging = new AtomicBoolean(false);

    /**
     * Weak, so this long-lived singleton does not keep a destroyed activity alive. It is set by
     * addCastActivity from the lifecycle callback.
     */
    private WeakReference<Activity> mCastLauncherActivity;

    /**
     * The pending listener from finishCastActivity. notifyCastActivityDestroyedResult answers it
     * and then clears it.
     */
    private ResultListener mCastLauncherResultListener;

    private WeakReference<CastFixActivity> mCastFixActivity;

    /**
     * Any action other than the collaboration event, or an event extra other than 1, is ignored. A
     * missing extra reads as 0.
     */
    private final BroadcastReceiver mCollaborationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Logger.warn(TAG, "onReceive intent is null.");
                return;
            }

            // event 1 means the virtual display was destroyed
            if ("com.huawei.ohos.collaboration.event".equals(intent.getAction())
                    && intent.getIntExtra("event", 0) == 1) {
                Logger.info(TAG, "onReceive DESTROY_VD， recall initInSuperLauncherScene");
                // This calls the private initInSuperLauncherScene directly, so the sink-optimized
                // check used by init and release is not applied here.
                CastActivityManager.getInstance().initInSuperLauncherScene(true);
            }
        }
    };

    private CastActivityManager() {
    }

    /**
     * The holder class creates the instance on the first call, and class initialization makes that
     * creation thread-safe.
     */
    public static CastActivityManager getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * init
     *
     * @param newDisplayId new display id
     */
    public void init(int newDisplayId) {
        // The id must be stored before the scene update, because initInSuperLauncherScene reads
        // mDisplayId.
        mDisplayId = newDisplayId;
        if (!CastUtil.getSinkSupportOptimized()) {
            updateInSuperLauncherScene(true);
        }

        // Clears any flag left over from an earlier UI mode change. Registration then returns
        // early if the receiver is already registered.
        mIsUiModeChanging.set(false);
        registerBroadcastReceiver();
    }

    /**
     * hideActivity
     *
     * @param consumer called when hiding is done or cannot be done
     */
    public void hideActivity(Consumer<Void> consumer) {
        // A never-added activity and a collected activity both end here. The consumer is still
        // called with null, so a caller waiting on it is not left without an answer.
        if (mCastLauncherActivity == null || mCastLauncherActivity.get() == null) {
            Logger.err(TAG, "hideActivity:  mCastLauncherActivity is null.");
            if (consumer != null) {
                consumer.accept(null);
            }
            return;
        }
        Activity clz = mCastLauncherActivity.get();
        // addCastActivity accepts any Activity, but hideActivity exists only on
        // CastLauncherActivity, so other types end with the consumer callback instead.
        if (!(clz instanceof CastLauncherActivity)) {
            Logger.err(TAG, "hideActivity:  clz is not instance of CastLauncherActivity.");
            if (consumer != null) {
                consumer.accept(null);
            }
            return;
        }
        ((CastLauncherActivity) clz).hideActivity(consumer);
    }

    /**
     * release
     */
    public void release() {
        // While the UI mode is changing, the receiver stays registered. The scene is also not
        // turned off then, because initInSuperLauncherScene ignores a non-running update in that
        // state.
        unregisterBroadcastReceiver();
        if (!CastUtil.getSinkSupportOptimized()) {
            updateInSuperLauncherScene(false);
        }
    }

    /**
     * @param isRunning isRunning
     */
    public void updateInSuperLauncherScene(boolean isRunning) {
        initInSuperLauncherScene(isRunning);
    }

    /**
     * set boolean if mode is changing
     *
     * @param isUiModeChanging isUiModeChanging
     */
    public void setIsUiModeChanging(boolean isUiModeChanging) {
        mIsUiModeChanging.set(isUiModeChanging);
    }

    /**
     * setIsWallpaperChanging
     *
     * @param isWallpaperChanging isWallpaperChanging
     */
    public void setIsWallpaperChanging(boolean isWallpaperChanging) {
        mIsWallpaperChanging.set(isWallpaperChanging);
    }

    /**
     * isWallpaperChanging
     *
     * @return boolean
     */
    public boolean isWallpaperChanging() {
        return mIsWallpaperChanging.get();
    }

    private void registerBroadcastReceiver() {
        if (mIsReceiverRegistered.get()) {
            Logger.info(TAG, "registerBroadcastReceiver already registered.");
            return;
        }

        // Without the proxy manager there is no application to register on. The flag then stays
        // false, so a later init tries again.
        ICastProxyManager castProxyManager = CastProxyManagerHelper.getCastProxyManager();
        if (castProxyManager == null) {
            Logger.warn(TAG, "registerBroadcastReceiver castProxyManager is null.");
            return;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.huawei.ohos.collaboration.event");
        BroadcastReceiverUtil.registerReceiverSafely(castProxyManager.getApplication(), mCollaborationReceiver,
                intentFilter, null);
        mIsReceiverRegistered.set(true);
    }

    private void unregisterBroadcastReceiver() {
        if (mIsUiModeChanging.get()) {
            Logger.info(TAG, "unregisterBroadcastReceiver ui mode is changing.");
            return;
        }

        ICastProxyManager castProxyManager = CastProxyManagerHelper.getCastProxyManager();
        if (castProxyManager == null) {
            Logger.warn(TAG, "unregisterBroadcastReceiver castProxyManager is null.");
            return;
        }

        // Only a receiver this class registered is unregistered, so calling release without an
        // earlier registration only does the proxy check.
        if (mIsReceiverRegistered.get()) {
            BroadcastReceiverUtil.unregisterReceiverSafely(castProxyManager.getApplication(), mCollaborationReceiver);
            mIsReceiverRegistered.set(false);
        }
    }

    private void initInSuperLauncherScene(boolean isRunning) {
        Logger.info(TAG, "initInSuperLauncherScene in. displayId: " + mDisplayId + ", isRunning: " + isRunning
                + ", isUiModeChanging: " + mIsUiModeChanging.get());

        // The default 0 before init lands here, so no scene call is made without a display.
        if (mDisplayId <= 0) {
            Logger.warn(TAG, "initInSuperLauncherScene display id <= 0.");
            return;
        }

        // Turning the scene on always proceeds. Only turning it off waits out a UI mode change.
        if (!isRunning && mIsUiModeChanging.get()) {
            Logger.info(TAG, "initInSuperLauncherScene ui mode is changing.");
            return;
        }

        try {
            // The extra method is looked up by name at runtime. It is invoked as a static method,
            // so the class object passed as the target is ignored by reflection.
            Class<?> classType = ReflectUtils.getClass("com.huawei.android.app.ActivityManagerEx");
            Method method = ReflectUtils.getMethod(classType, "initInSuperLauncherSceneExtra",
                    int.class, boolean.class);
            if (method != null) {
                method.invoke(classType, mDisplayId, isRunning);
                // Returns only when the extra method was found and invoked without throwing. A
                // null method or any caught exception falls through to the plain ActivityManagerEx
                // call below.
                return;
            }
        } catch (IllegalAccessException | InvocationTargetException exception) {
            Logger.err(TAG, "initInSuperLauncherSceneExtra: reflect exception");
        } catch (Exception exception) {
            Logger.err(TAG, "initInSuperLauncherSceneExtra: error");
        }

        // fall back to the plain API when the extra method is unavailable
        ActivityManagerEx.initInSuperLauncherScene(mDisplayId, isRunning, 14);
    }

    /**
     * finishCastActivity
     *
     * @param castLauncherResultListener result listener
     */
    public void finishCastActivity(ResultListener castLauncherResultListener) {
        // When there is nothing to finish, the listener is answered at once with result code 0,
        // the same code sent after a real destroy.
        if (mCastLauncherActivity == null) {
            Logger.info(TAG, "mCastLauncherActivity is null.");
            if (castLauncherResultListener != null) {
                castLauncherResultListener.onResult(new Result(0, null));
            }
            return;
        }

        Activity castLauncherActivity = mCastLauncherActivity.get();
        if (castLauncherActivity == null || castLauncherActivity.isDestroyed()) {
            Logger.info(TAG, "mCastLauncherActivity isDestroyed.");
            if (castLauncherResultListener != null) {
                castLauncherResultListener.onResult(new Result(0, null));
            }
            return;
        }

        // The listener is stored before finish so the post-destroy callback can answer it. If the
        // activity is already finishing, that same callback still delivers the result. A second
        // call before the destroy replaces the stored listener.
        mCastLauncherResultListener = castLauncherResultListener;
        if (castLauncherActivity.isFinishing()) {
            Logger.info(TAG, "mCastLauncherActivity isFinishing.");
        } else {
            Logger.info(TAG, "start to finish mCastLauncherActivity.");
            castLauncherActivity.finish();
        }
    }

    /**
     * addCastActivity
     *
     * @param activity activity
     */
    public void addCastActivity(Activity activity) {
        // Replaces any earlier reference, so only the most recently created cast launcher activity
        // is tracked.
        mCastLauncherActivity = new WeakReference<>(activity);
    }

    /**
     * Records the cast fix activity that is running, or null once it is gone.
     *
     * @param activity the fix activity, or null
     */
    public void recordCastFixActivity(CastFixActivity activity) {
        mCastFixActivity = new WeakReference<>(activity);
    }

    /**
     * notifyCastActivityDestroyedResult
     */
    public void notifyCastActivityDestroyedResult() {
        // Answers at most once per finish request because the listener is cleared after use. A
        // destroy with no pending request only logs.
        if (mCastLauncherResultListener != null) {
            mCastLauncherResultListener.onResult(new Result(0, null));
            mCastLauncherResultListener = null;
        } else {
            Logger.info(TAG, "notifyCastActivityDestroyedResult listener is null");
        }
    }

    /**
     * single instance
     *
     */
    private static class Instance {
        private static final CastActivityManager INSTANCE = new CastActivityManager();
    }
}
