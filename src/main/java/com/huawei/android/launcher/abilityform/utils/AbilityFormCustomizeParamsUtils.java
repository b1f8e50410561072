/*
 * Stores form-customization values as entries of a nested Bundle kept under one intent extra key.
 * Each put fetches that bundle, or starts an empty one, adds the entry and writes the bundle back
 * under the same key, so successive puts accumulate entries in one bundle.
 */
package com.huawei.android.launcher.abilityform.utils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;

public class AbilityFormCustomizeParamsUtils {
    private static Bundle getFormCustomizeBundle(Intent intent) {
        String string = "ohos.extra.param.key.form_customize";
        Bundle bundle = IntentUtils.getIntentBundleExtra(intent, string);
        // A missing extra gives an empty bundle, so the first put creates the nested bundle.
        if (bundle == null) {
            bundle = new Bundle();
        }
        return bundle;
    }

    public static void putInt(Intent intent, String key, int value) {
        // A null intent or empty key only logs a warning; the intent stays unchanged.
        if (intent == null || TextUtils.isEmpty(key)) {
            Logger.warn("AbilityFormCustomizeParamsUtils", "putCustomExtraString intent is null or key is empty");
            return;
        }
        Bundle formCustomizeBundle = getFormCustomizeBundle(intent);
        formCustomizeBundle.putInt(key, value);
        // Writing back is needed because a newly created bundle is not otherwise attached to the
        // intent.
        intent.putExtra("ohos.extra.param.key.form_customize", formCustomizeBundle);
    }

    public static void putString(Intent intent, String key, String value) {
        if (intent == null || TextUtils.isEmpty(key)) {
            Logger.warn("AbilityFormCustomizeParamsUtils", "putCustomExtraString intent is null or key is empty");
            return;
        }
        Bundle formCustomizeBundle = getFormCustomizeBundle(intent);
        formCustomizeBundle.putString(key, value);
        intent.putExtra("ohos.extra.param.key.form_customize", formCustomizeBundle);
    }
}
