/*
 * Stand-in for the base of the language-installing strategies of Huawei's dynamic-feature language
 * plug-in (com.huawei.android.dynamicfeature.plugin.language, outside code, which no registry
 * serves). A strategy loads the app's languages when the app starts and sets up each activity;
 * languages other than the ones built into the app are installed from language packs.
 */
package com.huawei.android.dynamicfeature.plugin.language;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

abstract class InstallLanguageStrategy {
    public abstract void loadLanguage(Application app);

    public abstract void activityInit(Activity activity);

    protected abstract void installlanguage(Context appContext);

    protected abstract void featureInstall(Activity activity);

    /**
     * At the app's start: a language built into the app needs no pack, any other is installed.
     */
    protected void onCreateInstalllanguage(Application app, boolean isBuiltInLanguage) {
        if (!isBuiltInLanguage) {
            installlanguage(app.getApplicationContext());
        }
    }
}
