/*
 * Keeps a static registry of CallBack listeners keyed by string id and passes launcher events on
 * to each of them. Lifecycle events and reconnect are posted to one handler on the looper of
 * ExecutorsEx.EXTERNAL_HELPER_EXECUTOR, so they arrive there in posting order. Package, touch and
 * switch-listener events run synchronously on the caller's thread. Every dispatch and every
 * registry change holds LOCK, so a listener added or removed from another thread during a dispatch
 * takes effect only after that loop ends. Posted events read the map when the task runs, not when
 * it is posted, so a listener registered in between still receives the event.
 */
package com.huawei.android.launcher.hiboard;

import android.os.Handler;
import android.view.MotionEvent;

import com.huawei.android.launcher.utils.thread.ExecutorsEx;

import java.util.HashMap;
import java.util.Map;

public class IntelligentManager {
    /**
     * Guards sMutualListeners for both registration and dispatch; listener callbacks run while it
     * is held.
     */
    private static final Object LOCK = new Object();

    /**
     * Created once when the class loads, so every posted lifecycle event shares the helper
     * executor's looper and is delivered in posting order.
     */
    private static final Handler INTERACTION_HANDLER = new Handler(
            ExecutorsEx.EXTERNAL_HELPER_EXECUTOR.getLooper());

    /**
     * Keyed by listener id; HashMap iteration order is unspecified, so no listener is guaranteed
     * to be notified before another.
     */
    private static volatile Map<String, CallBack> sMutualListeners = new HashMap<>();

    /**
     * A null runnable is dropped here before it reaches the handler, and the lifecycle dispatchers
     * below all route through this method.
     */
    public static void runOnInteractionThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        INTERACTION_HANDLER.post(runnable);
    }

    public static void runOnInteractionThreadDelay(Runnable runnable, long delayMillis) {
        INTERACTION_HANDLER.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        INTERACTION_HANDLER.removeCallbacks(runnable);
    }

    /**
     * A second call with an existing id replaces the earlier listener, so each id holds at most
     * one listener.
     */
    public static void addListener(String id, CallBack listener) {
        synchronized (LOCK) {
            sMutualListeners.put(id, listener);
        }
    }

    public static void removeListener(String id) {
        synchronized (LOCK) {
            sMutualListeners.remove(id);
        }
    }

    /**
     * The loop runs later on the interaction thread, so it notifies whatever listeners are
     * registered at that moment, not the ones present when this method was called.
     */
    public static void onDestroy() {
        runOnInteractionThread(() -> {
            synchronized (LOCK) {
                for (Map.Entry<String, CallBack> entry : sMutualListeners.entrySet()) {
                    entry.getValue().onDestroy();
                }
            }
        });
    }

    public static void onCreate() {
        runOnInteractionThread(() -> {
            synchronized (LOCK) {
                for (Map.Entry<String, CallBack> entry : sMutualListeners.entrySet()) {
                    entry.getValue().onCreate();
                }
            }
        });
    }

    public static void onAttachedToWindow() {
        runOnInteractionThread(() -> {
            synchronized (LOCK) {
                for (Map.Entry<String, CallBack> entry : sMutualListeners.entrySet()) {
                    entry.getValue().onAttachedToWindow();
                }
            }
        });
    }

    public static void onDetachedFromWindow() {
        runOnInteractionThread(() -> {
            synchronized (LOCK) {
                for (Map.Entry<String, CallBack> entry : sMutualListeners.entrySet()) {
                    entry.getValue().onDetachedFromWindow();
                }
            }
        });
    }

    public static void onStart() {
        runOnInteractionThread(() -> {
            synchronized (LOCK) {
                for (Map.Entry<String, CallBack> entry : sMutualListeners.entrySet()) {
                    entry.getValue().onStart();
                }
            }
        });
    }

    public static void onStop() {
        runOnInteractionThread(() -> {
            synchronized (LOCK) {
                for (Map.Entry<String, CallBack> entry : sMutualListeners.entrySet()) {
                    entry.getValue().onStop();
                }
            }
        });
    }

    public static void onResume() {
        runOnInteractionThread(() -> {
            synchronized (LOCK) {
                for (Map.Entry<String, CallBack> entry : sMutualListeners.entrySet()) {
                    entry.getValue().onResume();
                }
            }
        });
    }

    public static void onPause() {
        runOnInteractionThread(() -> {
            synchronized (LOCK) {
                for (Map.Entry<String, CallBack> entry : sMutualListeners.entrySet()) {
                    entry.getValue().onPause();
                }
            }
        });
    }

    public static void onConfigurationChanged() {
        runOnInteractionThread(() -> {
            synchronized (LOCK) {
                for (Map.Entry<String, CallBack> entry : sMutualListeners.entrySet()) {
                    entry.getValue().onConfigurationChanged();
                }
            }
        });
    }

    /**
     * Unlike the lifecycle methods, this and the package methods below notify listeners on the
     * calling thread before returning.
     */
    public static void onPackageUpdated(String pkgs) {
        synchronized (LOCK) {
            for (Map.Entry<String, CallBack> entry : sMutualListeners.entrySet()) {
                entry.getValue().onPackageUpdated(pkgs);
            }
        }
    }

    public static void onPackageAddedOrRemove(String action, boolean isSetUp) {
        synchronized (LOCK) {
            for (Map.Entry<String, CallBack> entry : sMutualListeners.entrySet()) {
                entry.getValue().onPackageAddedOrRemove(action, isSetUp);
            }
        }
    }

    public static void updatePackageInstalledFlag(String pkgName, boolean isSetUp) {
        synchronized (LOCK) {
            for (Map.Entry<String, CallBack> entry : sMutualListeners.entrySet()) {
                entry.getValue().updatePackageInstalledFlag(pkgName, isSetUp);
            }
        }
    }

    public static void updatePackageInstalledFlag(String pkgName) {
        synchronized (LOCK) {
            for (Map.Entry<String, CallBack> entry : sMutualListeners.entrySet()) {
                entry.getValue().updatePackageInstalledFlag(pkgName);
            }
        }
    }

    public static void onReConnect() {
        runOnInteractionThread(() -> {
            synchronized (LOCK) {
                for (Map.Entry<String, CallBack> entry : sMutualListeners.entrySet()) {
                    entry.getValue().reconnect();
                }
            }
        });
    }

    /**
     * Only ACTION_UP and ACTION_CANCEL pass; every listener receives the same copy made by
     * MotionEvent.obtain rather than the caller's event.
     */
    public static void resetTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            return;
        }
        MotionEvent toNegative = MotionEvent.obtain(event);
        synchronized (LOCK) {
            for (Map.Entry<String, CallBack> entry : sMutualListeners.entrySet()) {
                entry.getValue().resetTouchEvent(toNegative);
            }
        }
    }

    /**
     * Hands the switch listener to every currently registered CallBack; listeners added later do
     * not receive it from this call.
     */
    public static void addSwitchChangeListener(SwitchChangeListener listener) {
        synchronized (LOCK) {
            for (Map.Entry<String, CallBack> entry : sMutualListeners.entrySet()) {
                entry.getValue().addSwitchChangeListener(listener);
            }
        }
    }

    /**
     * Exposes the same handler used by the runOnInteraction methods, so work posted through it is
     * ordered together with the lifecycle dispatches.
     */
    public static Handler getInteractionHandler() {
        return INTERACTION_HANDLER;
    }

    /**
     * Implemented by each registered listener; the package and touch methods are called on the
     * dispatcher's calling thread, the rest on the interaction thread.
     */
    public interface CallBack {
        void onDestroy();

        void onCreate();

        void onAttachedToWindow();

        void onDetachedFromWindow();

        void onStart();

        void onStop();

        void onResume();

        void onPause();

        void onConfigurationChanged();

        void onPackageUpdated(String pkgName);

        void onPackageAddedOrRemove(String action, boolean isNeedBind);

        void updatePackageInstalledFlag(String pkgName, boolean isInstalled);

        void updatePackageInstalledFlag(String pkgName);

        void reconnect();

        void resetTouchEvent(MotionEvent event);

        void addSwitchChangeListener(SwitchChangeListener listener);
    }

    /**
     * Passed to listeners through addSwitchChangeListener.
     */
    public interface SwitchChangeListener {
        void onHiboardSwitchChanged();
    }
}
