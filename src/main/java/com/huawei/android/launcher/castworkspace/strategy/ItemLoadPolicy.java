package com.huawei.android.launcher.castworkspace.strategy;

import android.view.View;

/**
 * Builds the view of one item of the cast desktop.
 */
public interface ItemLoadPolicy {
    /**
     * The item's view; a policy that cannot build it returns an empty View, never null.
     */
    View getItemView();
}
