/*
 * Fans gesture and screenshot events out to every registered IGestureToRecentsListener through one
 * process-wide instance. Listeners join and leave through the register methods. Each event method
 * loops over the current list and calls the matching callback, and releaseResource empties the
 * list. The instance registers itself with SingletonsManager when the static INSTANCE is built.
 */
package com.huawei.android.launcher.common.manager.gesture.recents;

import android.content.Context;

import com.android.systemui.shared.recents.model.ThumbnailData;
import com.huawei.android.launcher.common.ui.base.ISingleton;
import com.huawei.android.launcher.common.ui.base.SingletonsManager;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GestureToRecentsManager implements ISingleton {
    private static final String TAG = "GestureToRecentsManager";

    private static final GestureToRecentsManager INSTANCE = new GestureToRecentsManager();

    /**
     * A CopyOnWriteArrayList lets each loop walk a snapshot, so a listener can register or
     * unregister others during delivery without breaking the iteration.
     */
    private List<IGestureToRecentsListener> mGestureToRecentsListenerList = new CopyOnWriteArrayList<>();

    private GestureToRecentsManager() {
        // Runs once, when the static INSTANCE field is initialised.
        SingletonsManager.getInstance().register(this);
    }

    public static GestureToRecentsManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void releaseResource(Context context) {
        // Drops every listener; events sent afterwards reach nobody until listeners register
        // again.
        mGestureToRecentsListenerList.clear();
    }

    public void registerGestureToRecentsListener(IGestureToRecentsListener listener) {
        CollectionUtil.registerElement(mGestureToRecentsListenerList, listener);
    }

    public void unregisterGestureToRecentsListener(IGestureToRecentsListener listener) {
        CollectionUtil.unregisterElement(mGestureToRecentsListenerList, listener);
    }

    public void doUpdateScreenshot(int windowId, ThumbnailData thumbnailData) {
        // A null thumbnail is logged and dropped here, so listeners are not called with one.
        if (thumbnailData == null) {
            Logger.warn(TAG, "doUpdateScreenshot with null thumbnailData");
            return;
        }
        for (IGestureToRecentsListener listener : mGestureToRecentsListenerList) {
            // A null entry is skipped so that delivery continues to the remaining listeners.
            if (listener == null) {
                continue;
            }

            listener.doUpdateScreenshot(windowId, thumbnailData);
        }
    }

    public void doGestureStarted(int displayRotation) {
        for (IGestureToRecentsListener listener : mGestureToRecentsListenerList) {
            if (listener == null) {
                continue;
            }
            listener.doGestureStarted(displayRotation);
        }
    }

    public void doGestureEnded() {
        for (IGestureToRecentsListener listener : mGestureToRecentsListenerList) {
            if (listener == null) {
                continue;
            }
            listener.doGestureEnded();
        }
    }

    public void doGestureCanceled() {
        for (IGestureToRecentsListener listener : mGestureToRecentsListenerList) {
            if (listener == null) {
                continue;
            }
            listener.doGestureCanceled();
        }
    }

    public void setRunningTaskHidden(boolean hidden) {
        for (IGestureToRecentsListener listener : mGestureToRecentsListenerList) {
            listener.setRunningTaskHidden(hidden);
        }
    }
}
