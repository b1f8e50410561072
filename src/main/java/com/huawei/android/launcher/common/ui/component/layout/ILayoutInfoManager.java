package com.huawei.android.launcher.common.ui.component.layout;

import android.content.Context;

/**
 * Interface of layout information manager.
 */
public interface ILayoutInfoManager {
    /**
     * Method used to calculate Layout information.
     *
     * @param context caller's context
     */
    void calculateLayoutInfo(Context context);
}
