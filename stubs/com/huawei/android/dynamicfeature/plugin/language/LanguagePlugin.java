/*
 * Stand-in for Huawei's dynamic-feature client com.huawei.android.dynamicfeature.plugin.language.
 * LanguagePlugin, which no registry serves. The real plugin installs the app's language packs from
 * the app store on demand; no store runs here, so the app keeps the languages it ships with. The
 * plugin only keeps the locale the app started in.
 */
package com.huawei.android.dynamicfeature.plugin.language;

import android.app.Application;
import android.util.Log;

import java.util.Locale;

public class LanguagePlugin {
    private static final String TAG = "LanguagePlugin";

    private static volatile Locale sLocale = Locale.getDefault();

    public void appOnCreate(Application application) {
        sLocale = application.getResources().getConfiguration().getLocales().get(0);
        Log.i(TAG, "language packs: none to install, locale " + sLocale);
    }

    static void setLocale(Locale locale) {
        sLocale = locale;
    }
}
