package com.huawei.android.launcher.castworkspace.strategy;

import android.content.Context;

import com.huawei.android.launcher.entity.CastMetaData;

/**
 * Loads a shortcut (item type 7) on the cast desktop: it shows as an app, and its item type tells
 * CastBubbleTextHelper that it is a shortcut.
 */
public class DeepShortcutLoadPolicy extends ApplicationLoadPolicy {
    public DeepShortcutLoadPolicy(Context context, CastMetaData castMetaData, int containerType) {
        super(context, castMetaData, containerType);
    }
}
