/*
 * Stand-in for LanguageFeatureCompat of Huawei's dynamic-feature language plug-in
 * (com.huawei.android.dynamicfeature.plugin.language, outside code, which no registry serves):
 * the language the app's resources are in.
 */
package com.huawei.android.dynamicfeature.plugin.language;

import android.content.Context;

final class LanguageFeatureCompat {
    private LanguageFeatureCompat() {
    }

    static String getCurrentLocaleString(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
