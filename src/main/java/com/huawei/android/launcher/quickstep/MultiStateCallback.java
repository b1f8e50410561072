/*
 * Tracks a bitmask of animation and gesture states that setState only adds to. It runs one-shot
 * runnables once every bit of their registered mask is present, and it notifies change handlers
 * whenever the full-match status of their mask flips. Each STATE_ constant is one bit made by
 * getFlagFromPosition, which also records a debug name in a shared 20-slot array. setState ORs the
 * new bits in, fires matching callbacks, clearing each one before running it, and then compares
 * the old and new state for the handlers. Callbacks and handlers are keyed by their mask, so
 * registering the same mask again replaces the earlier entry.
 */
package com.huawei.android.launcher.quickstep;

import android.util.SparseArray;

import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;
import java.util.StringJoiner;
import java.util.function.Consumer;

/**
 * 动画状态回调类
 */
// A multi-state callback that executes individual runnables for various state transitions.
public class MultiStateCallback {
    // 常用动画状态标记，用于动画流程回调设置
    public static final int STATE_LAUNCHER_PRESENT = getFlagFromPosition(0, "STATE_LAUNCHER_PRESENT");
    public static final int STATE_LAUNCHER_STARTED = getFlagFromPosition(1, "STATE_LAUNCHER_STARTED");
    public static final int STATE_LAUNCHER_DRAWN = getFlagFromPosition(2, "STATE_LAUNCHER_DRAWN");
    public static final int STATE_APP_CONTROLLER_RECEIVED = getFlagFromPosition(3, "STATE_APP_CONTROLLER_RECEIVED");
    public static final int STATE_SCALED_CONTROLLER_HOME = getFlagFromPosition(4, "STATE_SCALED_CONTROLLER_HOME");
    public static final int STATE_SCALED_CONTROLLER_RECENTS
            = getFlagFromPosition(5, "STATE_SCALED_CONTROLLER_RECENTS");
    public static final int STATE_HANDLER_INVALIDATED = getFlagFromPosition(6, "STATE_HANDLER_INVALIDATED");
    public static final int STATE_GESTURE_STARTED = getFlagFromPosition(7, "STATE_GESTURE_STARTED");
    public static final int STATE_GESTURE_CANCELLED = getFlagFromPosition(8, "STATE_GESTURE_CANCELLED");
    public static final int STATE_GESTURE_COMPLETED = getFlagFromPosition(9, "STATE_GESTURE_COMPLETED");
    public static final int STATE_CAPTURE_SCREENSHOT = getFlagFromPosition(10, "STATE_CAPTURE_SCREENSHOT");
    public static final int STATE_SCREENSHOT_CAPTURED = getFlagFromPosition(11, "STATE_SCREENSHOT_CAPTURED");
    public static final int STATE_SCREENSHOT_VIEW_SHOWN = getFlagFromPosition(12, "STATE_SCREENSHOT_VIEW_SHOWN");
    public static final int STATE_RESUME_LAST_TASK = getFlagFromPosition(13, "STATE_RESUME_LAST_TASK");
    public static final int STATE_START_NEW_TASK = getFlagFromPosition(14, "STATE_START_NEW_TASK");
    public static final int STATE_CURRENT_TASK_FINISHED = getFlagFromPosition(15, "STATE_CURRENT_TASK_FINISHED");
    /**
     * Position 16 is not used by any constant, so this flag is 1 << 17.
     */
    public static final int STATE_SCALED_CONTROLLER_APP = getFlagFromPosition(17, "STATE_SCALED_CONTROLLER_APP");
    public static final int STATE_TASK_THUMBNAIL_CAPTURED
            = getFlagFromPosition(18, "STATE_TASK_THUMBNAIL_CAPTURED");
    public static final int STATE_LAUNCHER_FINISH_DRAWN = getFlagFromPosition(19, "STATE_LAUNCHER_FINISH_DRAWN");

    /**
     * Combined mask; hasStates(LAUNCHER_UI_STATES) is true only when all three launcher bits are
     * set.
     */
    public static final int LAUNCHER_UI_STATES = STATE_LAUNCHER_PRESENT | STATE_LAUNCHER_DRAWN | STATE_LAUNCHER_STARTED;

    /// 根据下标匹配并返回对应的状态值
    private static volatile String[] sAllStateNames;
    /**
     * Positions must be 0 to 19 to fit the 20-slot array, or an ArrayIndexOutOfBoundsException is
     * thrown during class initialization; for example, position 3 returns 8.
     */
    private static int getFlagFromPosition(int bitPosition, String debugName) {
        if (sAllStateNames == null) {
            synchronized (MultiStateCallback.class) {
                if (sAllStateNames == null) {
                    sAllStateNames = new String[20];
                }
            }
        }
        sAllStateNames[bitPosition] = debugName;
        return 1 << bitPosition;
    }

    /**
     * Keys are masks that may combine several bits; after firing, a value is set to null but its
     * key stays.
     */
    private final SparseArray<Runnable> mStateCallbacks = new SparseArray<>();
    /**
     * Handlers are never removed or nulled, so they fire on every flip of their mask.
     */
    private final SparseArray<Consumer<Boolean>> mStateChangeHandlers = new SparseArray<>();

    private int mState = 0;

    /**
     * Example: with state 0b101 and a callback on 0b110, setState(0b010) makes the state 0b111,
     * which contains 0b110, so that callback runs once.
     */
    public void setState(int stateFlag) {
        Logger.info("MultiStateCallback", String.format(Locale.ENGLISH,
                "[%d] Adding %s to %s", System.identityHashCode(this),
                convertToFlagNames(stateFlag), convertToFlagNames(mState)));
        int oldState = mState;
        // Bits are only ORed in and never cleared; setting an already present bit still rescans
        // every callback.
        mState = stateFlag | oldState;

        int count = mStateCallbacks.size();
        for (int i = 0; i < count; i++) {
            int flag = mStateCallbacks.keyAt(i);
            if ((mState & flag) == flag) {
                Runnable callback = mStateCallbacks.valueAt(i);
                if (callback != null) {
                    Logger.info("MultiStateCallback", String.format(Locale.ENGLISH, "[%d] hit %s when %s",
                            System.identityHashCode(this), convertToFlagNames(flag), convertToFlagNames(mState)));
                    // Nulled before running, so a reentrant setState called from inside the
                    // callback cannot run it a second time.
                    mStateCallbacks.setValueAt(i, null);
                    callback.run();
                }
            }
        }
        // Handlers are notified only after all matching callbacks have run.
        notifyStateChangeHandlers(oldState);
    }

    /**
     * Notifies the change handlers whose states differ from the given previous state.
     */
    private void notifyStateChangeHandlers(int oldState) {
        notifyInternalHandlers(oldState, mStateChangeHandlers);
    }

    /**
     * Example: a handler on A|B with old state A and new state A|B goes from false to true and
     * receives accept(true); because state only grows here, handlers only ever see true.
     */
    private void notifyInternalHandlers(int oldState, SparseArray<Consumer<Boolean>> handlers) {
        int count = handlers.size();
        for (int i = 0; i < count; i++) {
            int handlerFlag = handlers.keyAt(i);
            boolean curValue = (mState & handlerFlag) == handlerFlag;
            boolean oldValue = (handlerFlag & oldState) == handlerFlag;
            if (oldValue != curValue) {
                handlers.valueAt(i).accept(curValue);
            }
        }
    }

    /**
     * A callback whose mask is already satisfied does not run now; it waits for the next setState
     * call. A null runnable is stored and skipped.
     */
    public void addCallback(int stateFlag, Runnable runnable) {
        mStateCallbacks.put(stateFlag, runnable);
    }

    /**
     * A null handler is ignored and leaves any existing handler for that mask in place.
     */
    public void addChangeHandler(int stateFlag, Consumer<Boolean> runnable) {
        if (runnable == null) {
            return;
        }
        mStateChangeHandlers.put(stateFlag, runnable);
    }

    /**
     * Converts one or more flags to their bit positions.
     */
    private String convertToFlagNames(int flags) {
        // Logs bit indices, not names; for example, flags 0b101 give "[0, 2]". Only bits 0 to 19
        // are checked.
        StringJoiner joiner = new StringJoiner(", ", "[", "]");
        for (int i = 0; i < sAllStateNames.length; i++) {
            if ((flags & (1 << i)) != 0) {
                joiner.add(String.valueOf(i));
            }
        }
        return joiner.toString();
    }

    public int getState() {
        return mState;
    }

    public boolean hasStates(int mask) {
        // Requires every bit of the mask; a mask of 0 always returns true.
        return (mState & mask) == mask;
    }
}
