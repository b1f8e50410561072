/*
 * Keeps a map of dynamic launcher icons, keyed by string, and refreshes them whenever a subclass
 * regenerates the shared bitmap. `updateIcon` runs `executeUpdateLogic` in one of three places:
 * the caller's thread, the model's worker Handler, or a new thread. That logic calls the subclass
 * `updateBitmap`, then posts `DYNAMIC_UPDATE` to `mDynamicUpdateHandler`. On that Handler's
 * thread, each icon whose host shortcut points at the same class as `getIntent()` receives the
 * bitmap. Icons that don't match are dropped from the map, and folders are refreshed while
 * `mShouldUpdateFolder` is set. Every access to the map in this class holds `mLock`. Registering
 * the broadcast receiver can start the first update.
 */
package com.huawei.android.launcher.dynamicicon;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.os.Handler;
import android.os.Message;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Dynamic updater to update Bitmap..
 */
public abstract class DynamicUpdater {
    private static final String TAG = "DynamicUpdater ";

    /**
     * Initial capacity of the icon map and of each list of keys collected for removal.
     */
    private static final int INITIAL_ICON_LIST_SIZE = 8;

    /**
     * Milliseconds that the update message is delayed while the unlock animation runs, passed to
     * `sendEmptyMessageDelayed`.
     */
    private static final int UNLOCK_DELAY = 500;

    /**
     * The one message code that `mDynamicUpdateHandler` acts on; any other code is ignored.
     */
    private static final int DYNAMIC_UPDATE = 1012;

    protected IntentFilter mFilter;

    protected Intent mIntent;

    protected BroadcastReceiver mIntentReceiver;

    protected Bitmap mBitmap;

    protected Context mContext;

    /**
     * Icons waiting for bitmap updates. Keys come from `putDynamicIcon`, which also tells each
     * icon its key. An entry lasts until it is removed explicitly, cleared, or found not to match
     * `getIntent()`.
     */
    protected Map<String, IDynamicable> mDynamicIconList = new HashMap<>(INITIAL_ICON_LIST_SIZE);

    /**
     * Set only after `registerReceiver` actually registers, and cleared only after a successful
     * unregister; it keeps the receiver from being registered twice.
     */
    protected boolean mHasRegiested = false;

    protected boolean mHasInitBitmap = false;

    /**
     * When true, the routine info logs of update passes are suppressed; put, clear and mismatch
     * logs still appear.
     */
    protected boolean mIsForbiddenLog = false;

    /**
     * Gate for `performanceUpdate`. When it is false, that method does nothing.
     */
    protected boolean mShouldPerformanceLoad = false;

    /**
     * True from construction until the first `updateFolder` call, so folders are refreshed once
     * per time `shouldUpdateFolder(true)` is called.
     */
    private boolean mShouldUpdateFolder = false;

    /**
     * Created lazily and reused; each `updateIcon` call replaces its context before it is run or
     * posted.
     */
    private DynamicUpdateRunnable mDynamicUpdateRunnable = null;

    private final Object mLock = new Object();

    public DynamicUpdater(Context context) {
        mContext = context;
        // Enables the folder refresh for the first `DYNAMIC_UPDATE` message.
        shouldUpdateFolder(true);
    }

    private class DynamicUpdateRunnable implements Runnable {
        private Context mContext;

        @Override
        public void run() {
            // The runnable's own context only decides whether to run; `executeUpdateLogic` itself
            // reads the outer `mContext`.
            if (mContext == null) {
                return;
            }

            executeUpdateLogic();
        }

        public void setContext(Context context) {
            mContext = context;
        }
    }

    /**
     * Pushes the current bitmap to every matching dynamic icon and drops the stale ones.
     */
    protected void updateDynamicIconBitmap() {
        // Keys to drop are collected during the loop and removed afterwards. Removing from a
        // `HashMap` while iterating its entry set in a for-each would throw
        // `ConcurrentModificationException`.
        synchronized (mLock) {
            final List<String> removeKeys = new ArrayList<>(INITIAL_ICON_LIST_SIZE);
            for (Map.Entry<String, IDynamicable> entry : mDynamicIconList.entrySet()) {
                // If `getIntent()` or its component is null, every entry is skipped, so nothing is
                // updated and nothing is removed.
                if (entry == null || getIntent() == null || getIntent().getComponent() == null) {
                    continue;
                }

                final String key = entry.getKey();
                final IDynamicable dynamicIcon = entry.getValue();
                // Matching compares class names only. For example, if the host's intent has no
                // component, `getDynamicIconClassName` returns null, `equals` is false, and the
                // key is dropped.
                if (getIntent().getComponent().getClassName().equals(getDynamicIconClassName(dynamicIcon))) {
                    dynamicIcon.update(mBitmap);
                } else {
                    Logger.info(TAG, String.format(Locale.ENGLISH, "this key doesn't in DynamicIconList, key: %s", key));
                    removeKeys.add(key);
                }
            }

            // This check runs before removal, so it logs only when the map was already empty on
            // entry, not when this pass emptied it.
            if (mDynamicIconList.isEmpty()) {
                Logger.info(TAG, "resetIfNeeded mDynamicIconList size is 0");
            }

            removeDynamicIconLocked(removeKeys);

            if (!mIsForbiddenLog) {
                Logger.info(TAG, String.format(Locale.ENGLISH, "mDynamicIconList size: %d, Intent: %s",
                        mDynamicIconList.size(), getIntent()));
            }
        }
    }

    /**
     * Single-key variant. Because there is no iteration, a mismatched key is removed at once. A
     * null or unknown key is ignored.
     */
    public void updateDynamicIconBitmap(String key) {
        synchronized (mLock) {
            if (null == key) {
                Logger.warn(TAG, "updateDynamicIconBitmap key is null");
                return;
            }

            final IDynamicable dynamicIcon = mDynamicIconList.get(key);
            if (dynamicIcon == null) {
                return;
            }

            if (getIntent().getComponent().getClassName().equals(getDynamicIconClassName(dynamicIcon))) {
                dynamicIcon.update(mBitmap);
            } else {
                mDynamicIconList.remove(key);
                Logger.info(TAG, String.format(Locale.ENGLISH, "updateDynamicIconBitmap mDynamicIconList remove key = %s", key));
            }
        }

    }

    public void updateDeepShortcutIcon() {
        final Intent intent = getIntent();
        if (intent == null || mContext == null) {
            return;
        }

        if (mContext instanceof Launcher) {
            final Launcher launcher = (Launcher) mContext;
            // Deep shortcut icons are not refreshed while the apps view is showing.
            if (launcher.isAppsViewVisible()) {
                return;
            }
        }

        final ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            return;
        }

        // The package is paired with the current process user's handle, so only that user's deep
        // icons are targeted.
        DynamicIconManager.updateDeepIcon(
                new UserAppPackage(componentName.getPackageName(), UserHandleCompat.myUserHandle()));
    }

    /**
     * Walks host info, then intent, then component, and returns null at the first missing link; a
     * null result never matches a class name.
     */
    private String getDynamicIconClassName(IDynamicable dynamicIcon) {
        final ShortcutInfo cellInfo = dynamicIcon.getHostInfo();
        if (cellInfo == null) {
            return null;
        }

        final Intent intent = cellInfo.getIntent();
        if (intent == null) {
            return null;
        }

        final ComponentName componentNameTmp = intent.getComponent();
        if (componentNameTmp == null) {
            return null;
        }

        return componentNameTmp.getClassName();
    }

    public boolean containsKey(String key) {
        synchronized (mLock) {
            if (key == null) {
                return false;
            }

            return mDynamicIconList.containsKey(key);
        }
    }

    /**
     * The default path runs asynchronously, never on the caller's thread.
     */
    protected void updateIcon(Context context) {
        updateIcon(context, false);
    }

    /**
     * Update the bitmap, either directly or on a worker thread.
     *
     * @param context specific context
     * @param isPerformanceLoad whether to run the update on the calling thread
     */
    private void updateIcon(Context context, boolean isPerformanceLoad) {
        if (mDynamicUpdateRunnable == null) {
            mDynamicUpdateRunnable = new DynamicUpdateRunnable();
        }
        mDynamicUpdateRunnable.setContext(context);
        // The performance path runs the update synchronously on the calling thread and returns
        // without posting anything.
        if (isPerformanceLoad) {
            executeUpdateLogic();
            return;
        }

        // A new named thread is started for every call made while the worker Handler is null; its
        // uncaught exceptions are only logged.
        final Handler worker = LauncherModel.getWorker();
        if (worker != null) {
            worker.post(mDynamicUpdateRunnable);
        } else {
            Logger.warn(TAG, "updateIcon worker thread is null,we must create an anonymous thread to weather");
            final Thread thread = new Thread(mDynamicUpdateRunnable);
            thread.setName(TAG);
            thread.setUncaughtExceptionHandler((thread1, throwable) ->
                    Logger.warn(TAG, "updateIcon thread meet exception.", throwable));
            thread.start();
        }
    }

    /**
     * Updates the bitmap and posts a message to refresh the icons.
     */
    private void executeUpdateLogic() {
        // The subclass decides through `hasToUpdateBitmap` whether a regeneration is due; if it
        // isn't, no message is sent and the icons keep their current bitmap.
        if (hasToUpdateBitmap() && mDynamicUpdateHandler != null) {
            // The bitmap is regenerated before the message is sent, so the Handler's pass reads
            // the new `mBitmap`.
            updateBitmap(mContext);
            updateDeepShortcutIcon();
            if (!mIsForbiddenLog) {
                Logger.info(TAG, String.format(Locale.ENGLISH,
                        "updateBitmap end and send update message intent = %s", getIntent()));
            }

            // While the unlock animation is running, the icon refresh is deferred by
            // `UNLOCK_DELAY` ms; otherwise it is queued at once.
            if (LauncherAnimUtils.isUnlockAnimationRunning()) {
                mDynamicUpdateHandler.sendEmptyMessageDelayed(DYNAMIC_UPDATE, UNLOCK_DELAY);
            } else {
                mDynamicUpdateHandler.sendEmptyMessage(DYNAMIC_UPDATE);
            }

        }
    }

    /**
     * Returns false only when already registered. It returns true even if the receiver or filter
     * is null, in which case nothing is registered and the flag stays false.
     */
    protected boolean registerReceiver(Context context) {
        if (mHasRegiested) {
            return false;
        }

        if (mIntentReceiver != null && mFilter != null) {
            Logger.info(TAG, "registerReceiver");
            // A null scheduler Handler makes `onReceive` run on the main thread;
            // `getReceiverPermission` decides which senders may deliver.
            context.registerReceiver(mIntentReceiver, mFilter, getReceiverPermission(), null);
            mHasRegiested = true;
            // An immediate update is started only for a `Launcher` context whose workspace is not
            // loading.
            if (context instanceof Launcher && !((Launcher) context).isWorkspaceLoading()) {
                updateIcon(context);
            }
        }
        return true;
    }

    /**
     * Returns false when not registered or when unregistering throws; on a throw the registered
     * flag stays true.
     */
    protected boolean unregisterReceiver() {
        if (!mHasRegiested) {
            return false;
        }

        if (mIntentReceiver != null) {
            try {
                // Unregisters through `mContext` rather than the context given to
                // `registerReceiver`, so callers register with the same context.
                mContext.unregisterReceiver(mIntentReceiver);
                mHasRegiested = false;
            } catch (Exception e) {
                Logger.err(TAG, "DynamicUpdater get exception");
                return false;
            }
        }
        return true;
    }

    /**
     * Null lets any sender deliver broadcasts; subclasses override it to require a permission.
     */
    protected String getReceiverPermission() {
        return null;
    }

    /**
     * The flag is cleared whether or not a refresh ran, so later messages skip folders until
     * `shouldUpdateFolder(true)` is called.
     */
    protected void updateFolder() {
        if (mShouldUpdateFolder) {
            if (!mIsForbiddenLog) {
                Logger.info(TAG, "call updateFolder");
            }

            updateDynamicIconFolder();
        }

        shouldUpdateFolder(false);
    }

    private void updateDynamicIconFolder() {
        synchronized (mLock) {
            // Checked once per pass; without a `Launcher` context, matching icons still get the
            // bitmap but no folder is refreshed.
            boolean isFromLauncher = mContext instanceof Launcher;
            final List<String> removeKeys = new ArrayList<>(INITIAL_ICON_LIST_SIZE);
            for (Map.Entry<String, IDynamicable> entry : mDynamicIconList.entrySet()) {
                if (entry == null || getIntent() == null || getIntent().getComponent() == null) {
                    continue;
                }

                final String key = entry.getKey();
                final IDynamicable dynamicIcon = entry.getValue();
                // The bitmap is pushed again here; this pass re-applies the bitmap as well as
                // refreshing folders.
                if (getIntent().getComponent().getClassName().equals(getDynamicIconClassName(dynamicIcon))) {
                    dynamicIcon.update(mBitmap);
                    final ItemInfo hostInfo = dynamicIcon.getHostInfo();
                    // If the context is not a Launcher or a matching icon has no host info, only
                    // the folder refresh is skipped; later entries and the removal still run.
                    if (hostInfo != null && isFromLauncher) {
                        ((Launcher) mContext).updateFolder(hostInfo.getContainer());
                    } else {
                        continue;
                    }
                } else {
                    removeKeys.add(key);
                }
            }

            removeDynamicIconLocked(removeKeys);
        }
    }

    /**
     * Uses the current flag, so after the first `updateFolder` pass this call does nothing.
     */
    public void updateDynamicIconFolder(String key) {
        updateDynamicIconFolder(key, mShouldUpdateFolder);
    }

    /**
     * When `shouldUpdateFolder` is false this is a complete no-op. Even a mismatched key is kept.
     */
    public void updateDynamicIconFolder(String key, boolean shouldUpdateFolder) {
        if (key == null) {
            return;
        }

        synchronized (mLock) {
            if (shouldUpdateFolder) {
                final IDynamicable dynamicIcon = mDynamicIconList.get(key);
                if (dynamicIcon == null || getIntent() == null) {
                    return;
                }

                if (getIntent().getComponent() == null) {
                    return;
                }

                if (getIntent().getComponent().getClassName()
                        .equals(getDynamicIconClassName(dynamicIcon))) {
                    final ItemInfo hostInfoTmp = dynamicIcon.getHostInfo();
                    if (hostInfoTmp != null && mContext instanceof Launcher) {
                        ((Launcher) mContext).updateFolder(hostInfoTmp.getContainer());
                    }
                } else {
                    // A key whose host no longer matches `getIntent()` is dropped here, as in the
                    // bulk passes.
                    mDynamicIconList.remove(key);
                    Logger.info(TAG, String.format(Locale.ENGLISH, "updateDynamicIconFolder mDynamicIconList remove key = %s", key));
                }
            }
        }
    }

    public void callUpdateIcon() {
        updateIcon(mContext);
    }

    /**
     * Runs a synchronous update only for subclasses that set `mShouldPerformanceLoad`.
     */
    public void performanceUpdate() {
        if (mShouldPerformanceLoad) {
            updateIcon(mContext, true);
        }
    }

    protected abstract boolean hasToUpdateBitmap();

    public abstract void setHasUpdateSuccess(boolean hasUpdateSuccess);

    public abstract void removeHander();

    protected abstract Intent getIntent();

    protected abstract void getLastBitmap(Context context);

    /**
     * Null keys or icons are ignored. `put` replaces any icon already stored under the same key,
     * and the replaced icon is not told.
     */
    public void putDynamicIcon(String key, IDynamicable dynamicIcon) {
        if (key == null || dynamicIcon == null) {
            return;
        }

        synchronized (mLock) {
            mDynamicIconList.put(key, dynamicIcon);
            dynamicIcon.setUpdaterKey(key);
            Logger.info(TAG, String.format(Locale.ENGLISH, "putDynamicIcon, key: %s", key));
        }
    }

    public void clearAllDynamicIcon() {
        synchronized (mLock) {
            mDynamicIconList.clear();
            Logger.info(TAG, "clearAllDynamicIcon mDynamicIconList clear");
        }
    }

    public void removeDynamicIcon(String key) {
        if (key == null) {
            return;
        }

        synchronized (mLock) {
            mDynamicIconList.remove(key);
            if (!mIsForbiddenLog) {
                Logger.info(TAG, String.format(Locale.ENGLISH, "removeDynamicIcon mDynamicIconList remove key = %s", key));
            }
        }
    }

    /**
     * Callers must already hold `mLock`; this helper takes no lock of its own.
     */
    private void removeDynamicIconLocked(List<String> removeKeys) {
        for (String key : removeKeys) {
            mDynamicIconList.remove(key);
        }
    }

    /**
     * Uses the same class-name match as the bitmap pass. Matching icons get the static icon and
     * drawable, and mismatched keys are dropped.
     */
    public void setInfoIcon(Bitmap iconBitmap, AdaptiveIconDrawable adaptiveIconDrawable) {
        synchronized (mLock) {
            final List<String> removeKeys = new ArrayList<>(INITIAL_ICON_LIST_SIZE);
            for (Map.Entry<String, IDynamicable> entry : mDynamicIconList.entrySet()) {
                if (entry == null || getIntent() == null || getIntent().getComponent() == null) {
                    continue;
                }

                final String key = entry.getKey();
                final IDynamicable dynamicIcon = entry.getValue();
                if (getIntent().getComponent().getClassName().equals(getDynamicIconClassName(dynamicIcon))) {
                    dynamicIcon.setInfoIcon(iconBitmap, adaptiveIconDrawable);
                } else {
                    removeKeys.add(key);
                }
            }

            removeDynamicIconLocked(removeKeys);
        }
    }

    /**
     * Outside a `Launcher` it always returns true; inside one, the result follows `isStoped()`.
     */
    protected boolean shouldUpdateDynamic() {
        if (mContext instanceof Launcher) {
            return ((Launcher) mContext).isStoped();
        }

        return true;
    }

    /**
     * Synchronized on this object, not on `mLock`, so it does not block map operations.
     */
    public synchronized boolean getHasInitBitmap() {
        return mHasInitBitmap;
    }

    public synchronized void setHasInitBitmap(boolean hasInitBitmap) {
        mHasInitBitmap = hasInitBitmap;
    }

    //Update mShouldUpdateFolder
    public void shouldUpdateFolder(boolean aShouldUpdateFolder) {
        mShouldUpdateFolder = aShouldUpdateFolder;
    }

    /**
     * Prefers the current component when its package is installed and falls back to the former one
     * otherwise. If either name is null, it returns an intent with no component, which makes every
     * update pass skip all entries.
     */
    protected final Intent generateIntentForComponentChanged(ComponentName currentIntentName,
            ComponentName formalIntentName) {
        final Intent intent = new Intent();
        if (currentIntentName == null || formalIntentName == null) {
            return intent;
        }
        if (PackageManagerHelper.isApkInstalled(mContext, currentIntentName.getPackageName())) {
            intent.setComponent(currentIntentName);
        } else {
            intent.setComponent(formalIntentName);
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "dynamic icon component name: %s", intent.getComponent()));

        return intent;
    }

    /**
     * Recycles the bitmap and clears the field. Until `updateBitmap` runs again, later passes hand
     * a null bitmap to the icons.
     */
    public void releaseBitmap() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    protected abstract void updateBitmap(Context context);

    /**
     * A `Handler` built without a `Looper` binds to the constructing thread's looper, so the
     * updater must be constructed on a thread that has one; the icon passes then run on that
     * thread.
     */
    private Handler mDynamicUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DYNAMIC_UPDATE:
                    // Icons get the new bitmap before the one-time folder refresh, so folders
                    // redraw with the updated artwork.
                    updateDynamicIconBitmap();
                    updateFolder();
                    break;
                default:
                    break;
            }
        }
    };
}
