package com.huawei.android.launcher.common.ui.dialog;

import android.content.Context;

import com.huawei.android.launcher.common.ui.base.ISingleton;
import com.huawei.android.launcher.common.ui.base.SingletonsManager;

/**
 * Dialog control center for dialog states and dismissing.
 */
public class DialogControlCenter implements ISingleton {

    private static DialogControlCenter sInstance;

    /**
     * Only getInstance constructs this class, so it registers with SingletonsManager exactly once.
     */
    private DialogControlCenter() {
        SingletonsManager.getInstance().register(this);
    }

    /**
     * get instance.
     *
     * @return DialogControlCenter
     */
    public static synchronized DialogControlCenter getInstance() {
        if (sInstance == null) {
            sInstance = new DialogControlCenter();
        }
        return sInstance;
    }

    /**
     * check the target dialog is showing
     *
     * @param key the dialog key
     * @return true if the target dialog is showing, false otherwise
     */
    public boolean isDialogShowing(String key) {
        // Dialog state lives in DialogCache. This class only forwards, so both give the same
        // answer for any key.
        return DialogCache.getInstance().isDialogShowing(key);
    }

    /**
     * dismiss target dialog from its unique key
     *
     * @param key the dialog key
     */
    public void dismissDialogFromKey(String key) {
        DialogCache.getInstance().dismissDialogFromKey(key);
    }

    /**
     * Nothing to release, since this class holds no state of its own.
     */
    @Override
    public void releaseResource(Context context) {
    }
}
