/*
 * Shared base for item load policies; it only stores the Context that subclasses use to build
 * views.
 */
package com.huawei.android.launcher.castworkspace.strategy;

import android.content.Context;

/**
 * ItemLoadPolicy基类
 *
 */
public abstract class BaseItemLoadPolicy implements ItemLoadPolicy {
    protected final Context mContext;

    public BaseItemLoadPolicy(Context context) {
        mContext = context;
    }
}
