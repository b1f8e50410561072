/*
 * Stand-in for Huawei's dynamic-feature client com.huawei.android.dynamicfeature.plugin.language.
 * LocaleChangedReceiverMethodProvied, which no registry serves: on a locale change the real plugin asks
 * the app store for the new language's pack; no store runs here, so it only notes the new locale.
 */
package com.huawei.android.dynamicfeature.plugin.language;

import android.content.Context;
import android.content.Intent;

public class LocaleChangedReceiverMethodProvied {
    public static void onReceive(Context context, Intent intent) {
        if (context != null && intent != null && Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            LanguagePlugin.setLocale(context.getResources().getConfiguration().getLocales().get(0));
        }
    }
}
