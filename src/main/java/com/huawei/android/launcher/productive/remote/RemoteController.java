/*
 * A single process-wide hub that receives commands sent from another component through a Messenger
 * and passes each one to every registered Callback. getMessenger hands out the Messenger that
 * wraps a main-looper Handler, so all callbacks run on the main thread. Callbacks join with
 * register or add and leave with unregister or remove. onDestroy removes them all, and the hub
 * keeps working for callbacks added later.
 */
package com.huawei.android.launcher.productive.remote;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.huawei.android.launcher.utils.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Remote command transceiver.
 */
public class RemoteController {
    private static final String TAG = RemoteController.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile RemoteController sInstance;
    /**
     * Guards mCallbacks. Adds and removes may come from any thread, while dispatch runs on the
     * main thread.
     */
    private final Object mLocker = new Object();
    private Handler mHandler;
    private Set<Callback> mCallbacks;
    private Messenger mClientMessenger;

    private RemoteController() {
        // The handler is bound to the main looper, so incoming messages are always handled on the
        // UI thread, whatever thread created the instance.
        mHandler = new DockHandler(Looper.getMainLooper());
        mCallbacks = new HashSet<>();
        // Remote senders reach the handler through this Messenger, so every message they send is
        // dispatched to the callbacks.
        mClientMessenger = new Messenger(mHandler);
    }

    public static RemoteController getInstance() {
        if (sInstance == null) {
            synchronized (RemoteController.class) {
                if (sInstance == null) {
                    sInstance = new RemoteController();
                }
            }
        }
        return sInstance;
    }

    public Messenger getMessenger() {
        return mClientMessenger;
    }

    /**
     * onDestroy.
     */
    public void onDestroy() {
        synchronized (mLocker) {
            mCallbacks.clear();
        }
        Logger.info(TAG, "onDestroy clear -->" + mCallbacks);
    }

    public void add(Callback callback) {
        synchronized (mLocker) {
            // Null callbacks are ignored. A callback already in the set is not added again, so
            // each one gets a message once.
            if (callback != null && !mCallbacks.contains(callback)) {
                mCallbacks.add(callback);
            }
        }
        Logger.info(TAG, "add -->" + callback);
        Logger.info(TAG, "add all -->" + mCallbacks);
    }

    public void remove(Callback callback) {
        synchronized (mLocker) {
            if (callback != null && mCallbacks.contains(callback)) {
                mCallbacks.remove(callback);
            }
        }
        Logger.info(TAG, "remove -->" + callback);
        Logger.info(TAG, "remove all -->" + mCallbacks);
    }

    /**
     * register and unregister use the singleton, so an implementer joins the shared dispatch just
     * by calling them.
     */
    interface Callback {
        default void register() {
            getInstance().add(this);
        }

        default void unregister() {
            getInstance().remove(this);
        }

        /**
         * callback method for RemoteController.
         *
         * @param msg msg
         */
        default void handleMessage(Message msg) {
        }
    }

    private class DockHandler extends Handler {
        private DockHandler(Looper looper) {
            super(looper);
        }

        /**
         * handleMessage.
         *
         * @param msg msg
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            int what = msg.what;
            Set<RemoteController.Callback> callBackSet;
            // Dispatch runs on a copy made under the lock. A callback can then register or
            // unregister from inside handleMessage without changing the set being iterated, and
            // the lock is not held while callbacks run.
            synchronized (mLocker) {
                callBackSet = new HashSet<>(mCallbacks);
            }
            Logger.info(TAG, "remote call begin -->" + what);
            // Every callback gets every message, in HashSet iteration order, which is not defined.
            // Each callback filters on msg.what itself.
            callBackSet.forEach(callback -> callback.handleMessage(msg));
            Logger.info(TAG, "remote call end -->" + what);
            callBackSet.clear();
        }
    }
}
