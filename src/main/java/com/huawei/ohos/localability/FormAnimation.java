/*
 * Supplies ActivityOptions for a form's launch; the package-name overload returns null unless
 * overridden.
 */
package com.huawei.ohos.localability;

import android.app.ActivityOptions;

public interface FormAnimation {
    ActivityOptions onGetAnimation();

    default ActivityOptions onGetAnimation(String packageName) {
        return null;
    }
}
