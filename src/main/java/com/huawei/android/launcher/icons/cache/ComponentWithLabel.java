package com.huawei.android.launcher.icons.cache;

import android.content.pm.PackageManager;

/**
 * Interface that defines a component which has a label of its own.
 */
public interface ComponentWithLabel {
    /**
     * Resolves this component's display label through the given package manager.
     */
    CharSequence getLabel(PackageManager pm);
}
