package com.huawei.android.launcher.middleground;

import android.os.Bundle;

import com.huawei.android.launcher.superlauncher.lifecycle.listener.AbsBaseChangeNotifier;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The MiddleGroundManager manager class.
 */
public class MiddleGroundManager {
    private static final String TAG = "MiddleGroundManager";

    private static final Object INSTANCE_LOCK = new Object();

    /**
     * Marked volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile MiddleGroundManager instance;

    // Current middle ground mode state
    private volatile int mMiddleGroundState = -1;

    // Counts state notifications; guarded by this manager's lock
    private int mStateVersion;

    /**
     * The notifier exists only when the feature is enabled. Otherwise it stays null and register
     * and unregister return early. Field initializers written below this constructor still run
     * before its body.
     */
    private MiddleGroundManager() {
        if (MiddleGroundUtils.isMiddleGroundModeEnabled()) {
            mStateNotifier = new MiddleGroundStateNotifier();
        }
    }

    // Get the middle ground mode manager singleton
    public static MiddleGroundManager getInstance() {
        // Double-checked: the lock is taken only while no instance exists yet.
        if (instance == null) {
            synchronized (INSTANCE_LOCK) {
                if (instance == null) {
                    instance = new MiddleGroundManager();
                }
            }
        }
        return instance;
    }

    // Last middle ground or split status for reporting
    private String mLastMidOrSplitStatusIsForReport = "";

    // Listeners for middle ground mode state change
    private final List<MiddleGroundStateChangeListener> mChangeListeners = new CopyOnWriteArrayList<>();

    // Middle ground mode state change notifier
    private MiddleGroundStateNotifier mStateNotifier;

    /**
     * Code for middle ground state notifier
     */
    private class MiddleGroundStateNotifier extends AbsBaseChangeNotifier {
        @Override
        public void call(Bundle extra) {
            // A null bundle leaves the state and listeners untouched.
            if (extra == null) {
                Logger.warn("MiddleGroundStateNotifier", "extras is null");
                return;
            }
            // If the "state" key is missing, -1 is stored and -1 is also passed on to listeners.
            int state = extra.getInt("state", -1);
            Logger.info("MiddleGroundStateNotifier", "middle ground state change to " + state);
            onChangeMiddleGroundState(state);
        }

        /**
         * 注册监听middle ground状态
         * register notifier
         */
        void register() {
            super.register("middleGroundModeStateChange");
        }
    }

    /**
     * 注册监听middle ground状态
     * register
     */
    public void registerStateChangeNotifier() {
        if (!MiddleGroundUtils.isMiddleGroundModeEnabled() || mStateNotifier == null) {
            return;
        }
        Logger.info(TAG, "register middle ground state change notifier");
        final int version;
        synchronized (this) {
            version = mStateVersion;
        }
        mStateNotifier.register();
        // Runs the reflective query off the caller's thread. It can only set the state to 1, and
        // only while no notification has arrived since registration.
        Executors.THREAD_POOL_EXECUTOR.execute(() -> {
            boolean inMode = isInMiddleGroundMode();
            synchronized (MiddleGroundManager.this) {
                if (inMode && version == mStateVersion) {
                    mMiddleGroundState = 1;
                }
            }
        });
    }

    /**
     * 取消注册监听middle ground状态
     * unregister
     */
    public void unRegisterStateChangeNotifier() {
        if (!MiddleGroundUtils.isMiddleGroundModeEnabled() || mStateNotifier == null) {
            return;
        }
        Logger.info(TAG, "unregister middle ground state change notifier");
        mStateNotifier.unregister();
    }

    private void onChangeMiddleGroundState(int state) {
        synchronized (this) {
            mStateVersion++;
            mMiddleGroundState = state;
        }
        // Iterating the copy-on-write list walks a snapshot, so listeners changed during dispatch
        // do not disturb it. Null entries are skipped.
        if (!CollectionUtil.isListEmpty(mChangeListeners)) {
            mChangeListeners.stream().filter(Objects::nonNull).forEach(it -> it.onStateChange(state));
        }
    }

    /**
     * exitMiddleGroundState
     */
    public void exitMiddleGroundState() {
        // Stays -1 if reflection fails, and the final log then shows -1. A missing class or method
        // is logged, not thrown.
        int res = -1;
        try {
            Logger.info(TAG, "exitMiddleGroundState");
            Class<?> cls = Class.forName("com.huawei.android.app.ActivityManagerEx");
            // Needs an accessible no-argument constructor. Otherwise the instantiation exceptions
            // are caught below and the call is skipped.
            Object activityManagerEx = cls.newInstance();
            Method method = cls.getDeclaredMethod("setMiddleGroundState", new Class[]{int.class, int.class});
            res = (int) method.invoke(activityManagerEx, -1, 2);
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            Logger.err(TAG, "exitMiddleGroundState exception");
        } catch (NoSuchMethodException e) {
            Logger.err(TAG, "exitMiddleGroundState NoSuchMethodException");
        }
        Logger.info(TAG, "set exitMiddleGroundState:" + res);
    }

    /**
     * isInMiddleGroundMode
     *
     * @return true if in middleGroundMode
     */
    private boolean isInMiddleGroundMode() {
        // Returns false on any caught reflection failure and when the call returns something other
        // than a Boolean.
        boolean result = false;
        try {
            Logger.info(TAG, "get isInMiddleGroundMode");
            Class<?> cls = Class.forName("com.huawei.android.app.ActivityManagerEx");
            Object activityManagerEx = cls.newInstance();
            Method method = cls.getDeclaredMethod("isInMiddleGroundMode");
            Object value = method.invoke(activityManagerEx);
            if (value instanceof Boolean) {
                result = (boolean) value;
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            Logger.err(TAG, "isInMiddleGroundMode exception");
        } catch (NoSuchMethodException e) {
            Logger.err(TAG, "isInMiddleGroundMode NoSuchMethodException");
        }
        return result;
    }

    /**
     * Init mLastMidOrSplitStatusIsForReport
     */
    public void initLastMidOrSplitStatusForReport() {
        if (!MiddleGroundUtils.isMiddleGroundModeEnabled()) {
            return;
        }
        // "mid" is recorded only for the waiting state 3. Every other state, including 1, records
        // "split".
        if (isWaitingMiddleGroundState()) {
            mLastMidOrSplitStatusIsForReport = "mid";
        } else {
            mLastMidOrSplitStatusIsForReport = "split";
        }
    }

    /**
     * Get LastMidOrSplitStatusForReport
     *
     * @return mLastMidOrSplitStatusIsForReport
     */
    public String getLastMidOrSplitStatusForReport() {
        return mLastMidOrSplitStatusIsForReport;
    }

    /**
     * whether in middle ground state
     *
     * @return whether is in middle ground state
     */
    public boolean isInMiddleGroundState() {
        return mMiddleGroundState == 1;
    }

    /**
     * whether in waiting middle ground state
     *
     * @return whether is in waiting middle ground state
     */
    public boolean isWaitingMiddleGroundState() {
        return mMiddleGroundState == 3;
    }

    /**
     * Reset last midground or split status for report.
     */
    public void resetLastMidOrSplitStatusForReport() {
        // Goes back to the same empty value the field starts with.
        mLastMidOrSplitStatusIsForReport = "";
    }
}
