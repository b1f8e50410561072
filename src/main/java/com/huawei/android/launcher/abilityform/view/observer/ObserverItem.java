/*
 * Base for observers that cache one value read for a content URI and pass it to registered
 * listeners. init() takes the context from LauncherProvider, registers this observer for getUri()
 * and runs one change pass at once. Each later content change calls the subclass's onChange() to
 * refresh the cached value, then notifyChanged(), which hands getValue() to every listener.
 * Subclasses read mContext in onChange(), and it is set in doInit, so it is null until init runs.
 * The listener list is guarded by mSyncObj for adds, removes and the copy taken before dispatch.
 */
package com.huawei.android.launcher.abilityform.view.observer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.utils.Logger;

import java.util.LinkedList;

/**
 * ObserverItem
 *
 */
public abstract class ObserverItem<T> extends ContentObserver {
    private static final String TAG = "ObserverItem";

    /**
     * OnChangeListener
     *
     */
    public interface OnChangeListener {
        void onChange(Object value);
    }

    protected Context mContext = null;
    boolean isHasRegister = false;
    LinkedList<OnChangeListener> mListeners = new LinkedList<>();
    private final Object mSyncObj = new Object();
    /**
     * Always true in this class, so registration also covers descendant URIs; the false branch in
     * doInit is reached only if this value changes.
     */
    private boolean mIsNotifyForDescendants = true;

    public ObserverItem(Handler handler) {
        super(handler);
    }

    /**
     * init ObserverItem
     *
     * @return boolean init result
     */
    public boolean init() {
        // Returns false only when registration throws SecurityException; doInit reports true even
        // when it skips registration because the context or URI is null.
        try {
            return doInit();
        } catch (SecurityException e) {
            Log.e(TAG, "register Observer fail for " + this.getClass().getSimpleName());
            return false;
        }
    }

    @Override
    public void onChange(boolean self) {
        super.onChange(self);

        // Refresh comes first so listeners receive the updated getValue().
        onChange();
        notifyChanged();
    }

    public void notifyChanged() {
        LinkedList<OnChangeListener> temp;
        synchronized (mSyncObj) {
            // Dispatch runs on a copy outside the lock, so a listener can add or remove listeners
            // during the callback without a ConcurrentModificationException.
            temp = (LinkedList<OnChangeListener>) mListeners.clone();
        }
        for (OnChangeListener listener : temp) {
            listener.onChange(getValue());
        }
    }

    public abstract void onChange();

    public abstract Uri getUri();

    /**
     * getValue
     *
     * @return T
     */
    public abstract T getValue();

    /**
     * add OnChangeListener
     *
     * @param listener OnChangeListener
     */
    public void addOnChangeListener(OnChangeListener listener) {
        synchronized (mSyncObj) {
            mListeners.add(listener);
        }
    }

    /**
     * remove OnChangeListener
     *
     * @param listener OnChangeListener
     */
    public void removeOnChangeListener(OnChangeListener listener) {
        synchronized (mSyncObj) {
            mListeners.remove(listener);
        }
    }

    private boolean doInit() {
        mContext = LauncherProvider.getProviderContext();
        if (mContext == null || getUri() == null) {
            Log.e(TAG, "uri is null for " + this.getClass().getSimpleName());
        } else {
            ContentResolver resolver = mContext.getContentResolver();
            if (mIsNotifyForDescendants) {
                resolver.registerContentObserver(getUri(), true, this);
            } else {
                resolver.registerContentObserver(getUri(), false, this);
            }
            Logger.info(TAG, "register Observer for " + this.getClass().getSimpleName());
            isHasRegister = true;
            // Seeds the cached value right after registering, and also notifies any listeners
            // already added.
            onChange(false);
        }
        Logger.info(TAG, getValue() + " init value:" + this.getClass().getSimpleName());
        return true;
    }
}
