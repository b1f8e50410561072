/*
 * Stand-in for LanguageInstaller of Huawei's dynamic-feature language plug-in
 * (com.huawei.android.dynamicfeature.plugin.language, outside code, which no registry serves).
 * The plug-in copies the language packs (config.<language>.lpk) an app ships into its verified
 * folder and adds the packs found there to the app's resources. This app ships no packs, so
 * nothing is copied; a pack already in the folder is added as an asset path of the app.
 */
package com.huawei.android.dynamicfeature.plugin.language;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.LocaleList;

import com.huawei.android.dynamicfeature.plugin.language.utils.Logger;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

final class LanguageInstaller {
    private static final String TAG = "LanguageInstaller";

    private final Context mContext;

    LanguageInstaller(Context context) {
        mContext = context;
    }

    /** Copies the packs the app ships; it ships none. */
    void unzipAndCopyLanguage() {
        Logger.i(TAG, "no language packs shipped in " + mContext.getPackageName());
    }

    /** Copies the pack of one language; the app ships none, so the language keeps its fallback. */
    void decodeAndCopyLang(String language) {
        Logger.i(TAG, "no language pack for " + language + " in " + mContext.getPackageName());
    }

    /** Adds each verified pack to the app's resources. */
    void loadLanguages() {
        File[] packs = LanguageStroageManager.getInstance(mContext, "hw").getVerifiedSplitsDir()
                .listFiles((dir, name) -> name.endsWith(".lpk"));
        if (packs == null) {
            return;
        }
        AssetManager assets = mContext.getAssets();
        for (File pack : packs) {
            if (assets.addAssetPath(pack.getAbsolutePath()) == 0) {
                Logger.e(TAG, "cannot load " + pack.getName());
            }
        }
    }

    /** The languages the device is set to, in the form the packs are named by. */
    static Set<String> getDeviceLanguageTags(Context context) {
        LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
        boolean notRegionCompressed = getRegionCompressFlag();
        Set<String> tags = new LinkedHashSet<>();
        for (int i = 0; i < locales.size(); i++) {
            tags.add(getSystemLanguageTag(locales.get(i), notRegionCompressed));
        }
        return tags;
    }

    /** Whether packs are named by language and region; this app's would be by language alone. */
    static boolean getRegionCompressFlag() {
        return false;
    }

    static String getSystemLanguageTag(Locale locale, boolean notRegionCompressed) {
        return notRegionCompressed ? locale.toLanguageTag() : locale.getLanguage();
    }
}
