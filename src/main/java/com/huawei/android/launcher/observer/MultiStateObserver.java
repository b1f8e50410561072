/*
 * Combines several child observers into one switch that is opened only when every child reports
 * opened, and tells its own listeners only when that combined value flips. While observing, one
 * shared listener sits on each child, and any child callback re-reads all children and updates a
 * cached value that isSwitchOpened returns. When not observing, isSwitchOpened queries the
 * children afresh on each call.
 */
package com.huawei.android.launcher.observer;

import android.content.Context;

import androidx.annotation.Keep;

import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Observes several switches together; the combined switch is opened only when all of them are opened.
 * You should use the builder pattern for construct.
 */
@Keep
public class MultiStateObserver extends AbsStateObserver {
    private static final String TAG = MultiStateObserver.class.getSimpleName();
    private List<StateObserver> mStateObservers = new CopyOnWriteArrayList<>();
    private final AtomicBoolean mIsObserving = new AtomicBoolean(false);
    private AtomicBoolean mIsSwitchOpened;
    private StateChangeListener mStateChangeListener = new StateChangeListener() {
        @Override
        public void onStateChange(boolean state) {
            // The child's reported state is ignored; the combined value is recomputed from all
            // children, because one child opening does not open the whole.
            boolean isOpened = querySwitchState();
            Logger.info(TAG, "onStateChange: " + isOpened);
            // With no cached value the first result is always notified; otherwise compareAndSet
            // succeeds only when the cache holds the opposite value. Example: cache true, one
            // child turns off, query gives false, CAS(true,false) succeeds and listeners get
            // false; a second child turning off gives false again, the CAS finds false and nothing
            // is sent.
            if (mIsSwitchOpened == null || mIsSwitchOpened.compareAndSet(!isOpened, isOpened)) {
                notifyStateChange(isOpened);
            }
            if (mIsSwitchOpened == null) {
                mIsSwitchOpened = new AtomicBoolean(isOpened);
            }
        }
    };

    private MultiStateObserver(Context context, List<StateObserver> stateObservers) {
        super(context);
        if (CollectionUtil.isListEmpty(stateObservers)) {
            return;
        }
        mStateObservers.addAll(stateObservers);
    }

    @Override
    public void startObserving() {
        // The listener is attached before each child starts, so a callback raised while starting
        // is not missed; a second start call does nothing.
        if (mIsObserving.compareAndSet(false, true)) {
            mStateObservers.forEach(stateObserver -> {
                stateObserver.addStateChangeListener(mStateChangeListener);
                stateObserver.startObserving();
            });
        }
    }

    @Override
    public void stopObserving() {
        if (mIsObserving.compareAndSet(true, false)) {
            mStateObservers.forEach(stateObserver -> {
                // Once detached, child changes no longer reach the cache, which is why
                // isSwitchOpened re-queries whenever not observing.
                stateObserver.removeStateChangeListener(mStateChangeListener);
                stateObserver.stopObserving();
            });
        }
    }

    @Override
    public boolean isSwitchOpened() {
        if (mContext == null) {
            Logger.err(TAG, "context is null");
            return false;
        }
        if (CollectionUtil.isListEmpty(mStateObservers)) {
            return false;
        }
        // Cached on first read; while observing only child change callbacks update it, otherwise
        // it is queried again on every read.
        if (mIsSwitchOpened == null || !mIsObserving.get()) {
            mIsSwitchOpened = new AtomicBoolean(querySwitchState());
        }
        return mIsSwitchOpened.get();
    }

    private boolean querySwitchState() {
        if (CollectionUtil.isListEmpty(mStateObservers)) {
            return false;
        }
        // iterate over a snapshot of the observers
        List<StateObserver> stateObservers = new ArrayList<>(mStateObservers);
        // Stops at the first closed child, so the remaining children are not queried.
        for (StateObserver stateObserver : stateObservers) {
            if (!stateObserver.isSwitchOpened()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builder for MultiStateObserver.
     */
    public static class Builder {
        private List<StateObserver> mStateObservers = new CopyOnWriteArrayList<>();
        private Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Add a state observer.
         *
         * @param stateObserver state observer
         *
         * @return Builder
         */
        public Builder addStateObserver(StateObserver stateObserver) {
            if (stateObserver == null) {
                return this;
            }
            if (!mStateObservers.contains(stateObserver)) {
                mStateObservers.add(stateObserver);
            }
            return this;
        }

        /**
         * Build a MultiStateObserver.
         *
         * @return optional of MultiStateObserver
         */
        public Optional<StateObserver> build() {
            if (mContext == null || CollectionUtil.isListEmpty(mStateObservers)) {
                Logger.err(TAG, "parameters not valid");
                return Optional.empty();
            }
            // The constructor copies the builder's observers into its own list, so adding to the
            // builder after build leaves the built observer unchanged.
            return Optional.of(new MultiStateObserver(mContext, mStateObservers));
        }
    }
}
