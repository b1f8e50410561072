/*
 * Answers read and write permission queries with the same AuthSignUtil signature check on the
 * given context, so a caller gets both grants or neither.
 */
package com.huawei.android.launcher.superlauncher;

import android.content.Context;

import com.huawei.android.launcher.superlauncher.util.AuthSignUtil;

public class SignaturePermissionChecker implements PermissionChecker {
    @Override
    public boolean isReadGranted(Context context) {
        return AuthSignUtil.checkAuthSign(context);
    }

    @Override
    public boolean isWriteGranted(Context context) {
        return AuthSignUtil.checkAuthSign(context);
    }
}
