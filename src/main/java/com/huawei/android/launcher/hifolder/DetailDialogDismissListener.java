/*
 * Relays a HiFolder broadcast to a dialog-dismiss callback. begin stores the callback and
 * registers a receiver once for the refresh action, requiring senders to hold the HiFolder
 * broadcast permission; unregisterListener removes it. The receiver holds this object weakly. On
 * each broadcast it checks that the HiFolder package is installed and reads the package name and
 * dialog source. It calls onDismiss with position and page only when the name is non-empty and the
 * source is 1.
 */
package com.huawei.android.launcher.hifolder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.PackageManagerHelper;

import java.lang.ref.WeakReference;

/**
 * hifolder Dialog Dismiss Listener
 *
 */
public class DetailDialogDismissListener {

    /**
     * Keeps registration and unregistration paired. Context.unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    private boolean mHasRegiested = false;
    private DialogDismissListener mDialogDismissListener;
    private DetailDialogDismissBroadcastReceiver mDialogDismissBroadcastReceiver;

    public DetailDialogDismissListener() {
        mDialogDismissBroadcastReceiver = new DetailDialogDismissBroadcastReceiver(this);
    }

    private DialogDismissListener getDialogDismissListener() {
        return mDialogDismissListener;
    }

    /**
     * The listener is replaced on every call, even when already registered, so the latest listener
     * receives dismissals. A null context returns before the listener is stored.
     */
    public void begin(DialogDismissListener listener, Context context) {
        if (context == null) {
            return;
        }
        mDialogDismissListener = listener;
        if (mHasRegiested) {
            return;
        }
        registerListener(context);
    }

    /**
     * Receivers are registered per context, so this should get the same context that was passed to
     * begin.
     */
    public void unregisterListener(Context context) {
        if (context == null) {
            return;
        }
        if (!mHasRegiested) {
            return;
        }

        context.unregisterReceiver(mDialogDismissBroadcastReceiver);
        mHasRegiested = false;
    }

    private void registerListener(Context context) {
        if (mHasRegiested) {
            return;
        }

        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.huawei.hifolder.action.refresh.OPERATE");
        // Passing the permission means only broadcasts from senders holding it are delivered. The
        // null handler makes onReceive run on the main thread.
        context.registerReceiver(mDialogDismissBroadcastReceiver, filter,
                "com.huawei.hifolder.permission.ACCESS_HIFOLDER_BROADCAST", null);
        mHasRegiested = true;
    }

    public interface DialogDismissListener {
        /**
         * dialog dismiss method
         *
         * @param pkgname dialog pkgname
         * @param pos target app postion
         * @param page requestedPage
         */
        void onDismiss(String pkgname, int pos, int page);
    }

    private static class DetailDialogDismissBroadcastReceiver extends BroadcastReceiver {

        /**
         * The reference is weak, so the registered receiver does not keep the outer listener
         * alive. A collected listener makes onReceive return early.
         */
        private final WeakReference<DetailDialogDismissListener> mWeakReference;

        DetailDialogDismissBroadcastReceiver(DetailDialogDismissListener listener) {
            mWeakReference = new WeakReference<>(listener);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            DetailDialogDismissListener listener = mWeakReference.get();
            if (intent == null || listener == null) {
                return;
            }

            // Broadcasts are ignored while the HiFolder package is not installed.
            if (!PackageManagerHelper.isApkInstalled(context, "com.huawei.hifolder")) {
                return;
            }

            if ("com.huawei.hifolder.action.refresh.OPERATE".equals(intent.getAction())) {
                String currentPkgName = IntentUtils.getIntentStringExtra(intent,
                        "currentPkgName", "");
                // A missing dialogSourcePosition defaults to 1, so broadcasts without it still
                // count as the accepted source and are dispatched.
                int dialogSource = IntentUtils.getIntentIntExtra(intent,
                        "dialogSourcePosition", 1);

                if (currentPkgName != null && !currentPkgName.isEmpty()
                        && dialogSource == 1) {
                    if (listener.getDialogDismissListener() != null) {
                        // When extras are missing, position defaults to 0 and page to 1.
                        int pos = IntentUtils.getIntentIntExtra(intent,
                                "currentPosition", 0);
                        int page = IntentUtils.getIntentIntExtra(intent,
                                "requestedPage", 1);
                        listener.getDialogDismissListener().onDismiss(currentPkgName, pos, page);
                    }
                }
            }
        }
    }
}
