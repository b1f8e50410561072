package com.huawei.android.launcher.common.ui.dialog;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.launcher.common.ui.base.ISingleton;
import com.huawei.android.launcher.common.ui.base.SingletonsManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Dialog cache for {@link DialogControlCenter}.
 */
public class DialogCache implements ISingleton {
    private Map<String, IDialog> mDialogs;

    /**
     * The holder creates the instance on the first getInstance call, lazily and thread-safely
     * through class initialization.
     */
    private static class SingletonHolder {
        static final DialogCache INSTANCE = new DialogCache();
    }

    public DialogCache() {
        mDialogs = new ConcurrentHashMap<>();
        // Each construction registers that instance with SingletonsManager.
        SingletonsManager.getInstance().register(this);
    }

    public static synchronized DialogCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * check the target dialog is showing
     *
     * @param key the dialog key
     * @return true if the target dialog is showing, false otherwise
     */
    public boolean isDialogShowing(String key) {
        // Null or empty keys are never showing. A key counts as showing while a dialog is stored
        // under it.
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        return mDialogs.get(key) != null;
    }

    /**
     * dismiss target dialog from its unique key
     *
     * @param key the dialog key
     */
    public void dismissDialogFromKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Another thread may remove the entry between these two lookups, hence the later null
        // check.
        if (!mDialogs.containsKey(key)) {
            return;
        }
        IDialog dialog = mDialogs.get(key);
        if (dialog == null) {
            return;
        }
        dialog.dismissDialog();
    }

    @Override
    public void releaseResource(Context context) {
        // This only drops the references. Stored dialogs are not dismissed.
        mDialogs.clear();
    }
}
