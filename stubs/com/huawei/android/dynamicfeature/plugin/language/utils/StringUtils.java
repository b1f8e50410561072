/*
 * Stand-in for the string helpers of Huawei's dynamic-feature language plug-in
 * (com.huawei.android.dynamicfeature.plugin.language.utils, outside code, which no registry
 * serves): whether a language is built into the app, which then needs no pack. Chinese and
 * English are, as KitInstallLanguage reads them.
 */
package com.huawei.android.dynamicfeature.plugin.language.utils;

import java.util.Locale;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isLanguageInstalled(String languageTag, boolean notRegionCompressed) {
        String language = notRegionCompressed ? Locale.forLanguageTag(languageTag).getLanguage() : languageTag;
        return "zh".equals(language) || "en".equals(language);
    }
}
