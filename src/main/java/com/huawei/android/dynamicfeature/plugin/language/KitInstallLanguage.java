/*
 * Installs and loads this application's language resources at two points: when the application
 * starts and when each activity initializes. At start, loadLanguage passes a flag derived from the
 * current locale string to onCreateInstalllanguage; installlanguage decodes, unzips and copies
 * language packages, then loads them. At activity init, featureInstall ensures package files exist
 * for the device languages and the system preferred locale, applies that locale to the application
 * resources, loads languages, and then refreshes the activity title. Exceptions in each stage are
 * logged rather than thrown.
 */
package com.huawei.android.dynamicfeature.plugin.language;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.huawei.android.dynamicfeature.plugin.language.utils.Logger;
import com.huawei.android.dynamicfeature.plugin.language.utils.StringUtils;

import java.io.File;
import java.util.Locale;
import java.util.Set;

class KitInstallLanguage extends InstallLanguageStrategy {
    private static final String TAG = "KitInstallLanguage";

    KitInstallLanguage() {
    }

    @Override
    public void loadLanguage(Application app) {
        String languageString = LanguageFeatureCompat.getCurrentLocaleString(app.getApplicationContext());
        // The flag is true only for an exact match of "zh" or "en"; a longer string such as
        // "zh-CN" gives false.
        onCreateInstalllanguage(app, languageString.equals("zh") || languageString.equals("en"));
    }

    @Override
    public void activityInit(Activity activity) {
        featureInstall(activity);
    }

    @Override
    protected void installlanguage(Context appContext) {
        // The steps run in order: decode, then unzip and copy, then load. An exception at any step
        // skips the remaining steps and is only logged.
        try {
            Logger.i(TAG, "start try to decode package pressed by brotli");
            ResourceDecode.decodeSingleLang(appContext);
            String kitPackageName = appContext.getPackageName();
            Logger.i(TAG, "start install language, kit is " + kitPackageName);
            new LanguageInstaller(appContext).unzipAndCopyLanguage();
            Logger.d(TAG, "after Languages Installer");
            kitInstall(appContext);
            Logger.i(TAG, "after Language Feature Compat");
        } catch (Exception exp) {
            Logger.w(TAG, "failed to install language feature at appOnCreate", exp);
        }
    }

    @Override
    protected void featureInstall(Activity activity) {
        try {
            // The configuration is applied before kitInstall so that missing language files are
            // copied and the locale is set before languages are loaded.
            applyKitConfig(activity);
            kitInstall(activity);
        } catch (Exception exp) {
            Logger.w(TAG, "activity init failed", exp);
        }
        // This call sits outside the try, so the title is still set when configuration or loading
        // fails.
        setActivityTitle(activity);
    }

    private void setActivityTitle(Activity activity) {
        try {
            ActivityInfo activityInfo = activity.getPackageManager()
                    .getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            int titleResId = activityInfo.labelRes;
            // A labelRes of 0 means the activity declares no label resource, and the current title
            // is kept.
            if (titleResId > 0) {
                activity.setTitle(titleResId);
            }
        } catch (Exception exp) {
            Logger.w(TAG, "get activity info failed", exp);
        }
    }

    private void applyKitConfig(Context activity) {
        if (activity == null) {
            Logger.d(TAG, "context is null in applySysPreferredLocaleToConfig()!");
            return;
        }
        Context appContext = activity.getApplicationContext();
        MultiLanguageUtil multiLanguageUtil = MultiLanguageUtil.getInstance();
        Locale sysPreferredLocale = multiLanguageUtil.getSysPreferredLocale();
        Logger.i(TAG, "applyKitConfig Set to preferred locale: " + sysPreferredLocale);
        // Language files are checked before the configuration is updated, so files for the
        // preferred locale are copied before the new locale takes effect.
        checkLanguage(appContext, sysPreferredLocale);
        Configuration appConfiguration = activity.getResources().getConfiguration();
        // The activity's configuration object is changed in place and then pushed to the
        // application resources with the activity's display metrics.
        appConfiguration.setLocale(sysPreferredLocale);
        appContext.getResources().updateConfiguration(appConfiguration, activity.getResources().getDisplayMetrics());
    }

    private void checkDeviceLanguageFile(Context appContext, String language) {
        Logger.i(TAG, "checkDeviceLanguageFile appContext is : " + appContext.getPackageName() + "language is: "
                + language);
        LanguageStroageManager pkgManager = LanguageStroageManager.getInstance(appContext, "hw");
        // Two file names are tried in the verified splits directory. For language "fr" they are
        // config.base-fr.lpk and then config.fr.lpk. The package is decoded and copied only when
        // neither file exists.
        File sourceFile = new File(pkgManager.getVerifiedSplitsDir(), "config.base-" + language + ".lpk");
        if (sourceFile.exists()) {
            Logger.i(TAG, "checkDeviceLanguageFile " + sourceFile.getName() + "  is installed");
            return;
        }
        File sourceFileWithoutBase = new File(pkgManager.getVerifiedSplitsDir(), "config." + language + ".lpk");
        if (sourceFileWithoutBase.exists()) {
            Logger.i(TAG, "checkDeviceLanguageFile " + sourceFileWithoutBase.getName() + "  is installed");
            return;
        }
        LanguageInstaller languageInstaller = new LanguageInstaller(appContext);
        languageInstaller.decodeAndCopyLang(language);
    }

    private void checkLanguage(Context appContext, Locale sysPreferredLocale) {
        Set<String> deviceLanguage = null;
        try {
            // If the device tags cannot be read, the method returns without checking or copying
            // any file.
            deviceLanguage = LanguageInstaller.getDeviceLanguageTags(appContext);
        } catch (Exception exp) {
            Logger.e(TAG, "get device language failed");
            return;
        }
        boolean notRegionCompressed = LanguageInstaller.getRegionCompressFlag();
        String systemLanguage = LanguageInstaller.getSystemLanguageTag(sysPreferredLocale, notRegionCompressed);
        // Tags already installed are skipped. The system language is checked only when an
        // uninstalled device tag differs from it, so if every tag is installed it is never
        // checked.
        for (String tempLang : deviceLanguage) {
            if (StringUtils.isLanguageInstalled(tempLang, notRegionCompressed)) {
                continue;
            }
            checkDeviceLanguageFile(appContext, tempLang);
            Logger.i(TAG, "language = " + tempLang + "   systemLanguage = " + systemLanguage);
            if (!tempLang.equals(systemLanguage)) {
                checkDeviceLanguageFile(appContext, systemLanguage);
            }
        }
    }

    /**
     * This method always returns true. Failures surface as exceptions, which both callers in this
     * class catch and log.
     */
    public static boolean kitInstall(Context appContext) {
        LanguageInstaller languageInstaller = new LanguageInstaller(appContext);
        languageInstaller.loadLanguages();
        return true;
    }
}
