/*
 * Stand-in for MultiLanguageUtil of Huawei's dynamic-feature language plug-in
 * (com.huawei.android.dynamicfeature.plugin.language, outside code, which no registry serves):
 * the locale the user prefers in the system's settings.
 */
package com.huawei.android.dynamicfeature.plugin.language;

import android.content.res.Resources;

import java.util.Locale;

final class MultiLanguageUtil {
    private static final MultiLanguageUtil INSTANCE = new MultiLanguageUtil();

    private MultiLanguageUtil() {
    }

    static MultiLanguageUtil getInstance() {
        return INSTANCE;
    }

    Locale getSysPreferredLocale() {
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }
}
