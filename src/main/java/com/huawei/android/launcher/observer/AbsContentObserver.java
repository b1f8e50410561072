/*
 * Turns changes of one Settings.Secure entry, named by the settings name passed in, into state
 * callbacks. Subclasses supply isSwitchOpened, which is read on each change and passed to every
 * listener registered through the base class. startObserving registers the content observer for
 * that entry's URI and descendants, and stopObserving unregisters it.
 */
package com.huawei.android.launcher.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.provider.Settings;

import androidx.annotation.Keep;

import com.huawei.android.launcher.utils.ContentObserverUtil;
import com.huawei.android.launcher.utils.Logger;

@Keep
public abstract class AbsContentObserver extends AbsStateObserver {
    private static final String TAG = AbsContentObserver.class.getSimpleName();
    /**
     * Built with no Handler, so onChange is not posted to the main thread. Every change is
     * forwarded, even if the value read matches the previous one.
     */
    private ContentObserver mContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            if (mContext == null) {
                return;
            }
            boolean isOpened = isSwitchOpened();
            Logger.info(TAG, "onChange: " + isOpened);
            notifyStateChange(isOpened);
        }
    };
    protected String mName;

    public AbsContentObserver(Context context, String settingsName) {
        super(context);
        // The context must be non-null, because getApplicationContext is called on it directly
        // here.
        mContext = context.getApplicationContext();
        mName = settingsName;
    }

    @Override
    public void startObserving() {
        if (mContext == null || mContext.getContentResolver() == null || mName == null) {
            Logger.err(TAG, "parameters not valid");
            return;
        }
        ContentObserverUtil.registerContentObserver(mContext.getContentResolver(),
                Settings.Secure.getUriFor(mName), true, mContentObserver);
    }

    @Override
    public void stopObserving() {
        if (mContext == null || mContext.getContentResolver() == null || mName == null) {
            Logger.err(TAG, "parameters not valid");
            return;
        }
        ContentObserverUtil.unregisterContentObserver(mContext.getContentResolver(), mContentObserver);
    }
}
