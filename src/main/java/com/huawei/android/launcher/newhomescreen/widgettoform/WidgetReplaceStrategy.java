package com.huawei.android.launcher.newhomescreen.widgettoform;

import android.content.Context;

import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.abilityform.model.FormInfoWrapper;

/**
 * strategy inteface to deal with widget replace to ability form
 */
public interface WidgetReplaceStrategy {
    /**
     * transfer widget to ability form
     *
     * @param context context
     * @param formInfo ability form info
     * @param originalInfo original widget info
     * @param container container
     * @return true if transfer successful.
     */
    boolean transfer(Context context, FormInfoWrapper formInfo, LauncherAppWidgetInfo originalInfo, int container);
}
