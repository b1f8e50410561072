/*
 * Finds launcher apps that hide behind a fully transparent icon or a blank label, stores them in
 * shared preferences, and swaps in an application-level icon or label when their launcher entries
 * load. The load, add, update and remove callbacks all use a static record set, matched by
 * component prefix. The first full load runs detection; later loads only reapply known records. A
 * policy manager reached through reflection decides whether component changes and shortcut menus
 * count as deceptive, and findings go to a reporting class also reached through reflection. Policy
 * listeners queue packages or reload shortcut keywords, then push the changes into the launcher
 * model.
 */
package com.huawei.android.launcher.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.securityprofile.PolicyManager;
import android.securityprofile.policy.Policy;
import android.text.TextUtils;

import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.shortcuts.ShortcutInfoCompat;
import com.huawei.android.launcher.utils.system.UserInfoCache;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.ui.DrawableUtil;
import com.huawei.launcher.iconloader.icons.BitmapInfo;
import com.huawei.launcher.iconloader.icons.cache.BaseIconCache;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * All state is static and filled by the static initializer, so the first use of any member reads
 * preferences and registers the policy listeners. If no context exists at that moment, the record
 * sets start empty and detection is treated as not yet done.
 */
public class EvilAppHelper {
    private static final String PREF_EVIL_APP = "evil_app";
    private static final String PREF_SCAN_ALL_APPS = "is_scan_all_apps";
    private static final String PREF_EVIL_DATA = "evil_app_data";
    private static final String PREF_EVIL_COMPONENT_DATA = "evil_component_name_data";
    private static final char COMMA = ',';
    private static final String SPLIT_KEY = "##";
    private static final String TAG = "EvilAppHelper";
    private static final String EVIL_SHORTCUT_MENU_KEYWORD = "evil-shortcut-menu-keyword";
    private static final String SYSTEM_APP_ILLUSION = "system-app-illusion";
    private static final String MISLEADING_SHORTCUT_MENU = "misleading-shortcut-menu";
    /**
     * Each entry is "<component short string>##<transparent 0|1>##<empty label 0|1>". For example,
     * "{com.example/.Main}##1##0" records an invisible icon with a readable label. Entries are
     * looked up by startsWith on the component's short string.
     */
    private static Set<String> sEvilAppSet = new HashSet<>();
    /**
     * Holds flattened component names that the policy marked as deceptive, persisted under their
     * own preference key.
     */
    private static Set<String> sEvilComponentName = new HashSet<>();
    /**
     * Becomes true once the first full app load finishes. While it is false, loaded apps are
     * scanned for hidden icons; afterwards only known records are applied.
     */
    private static boolean sIsScanAllApps;
    /**
     * Kept only in memory: keys of reports that succeeded, used so the same component or menu
     * report is not sent twice in one process.
     */
    private static List<String> sReportRecord = new ArrayList<>();
    /**
     * Guarded by its own monitor when copied for matching and when cleared and reloaded on a
     * policy change.
     */
    private static List<String> sEvilShortcutMenuKeyword = new ArrayList<>();
    /**
     * Strategy values returned by the policy manager for a package. Any other value, including the
     * Integer.MIN_VALUE sentinel, falls through to default handling.
     */
    private static final int STRATEGY_ALLOW = 0;
    private static final int STRATEGY_DENY = 1;
    private static final String REPORT_SHORTCUT_MENU_ID = "1011004004";
    private static final String REPORT_COMPONENTNAME_ID = "1011004003";
    private static final String REPORT_HIDE_ICON = "1011004001";
    /**
     * Copy-on-write because the policy callback adds packages while handlePackageChanged iterates
     * and removes them. Iteration works on a snapshot, so removing inside the loop is allowed.
     */
    private static Set<String> sChangedPackage = new CopyOnWriteArraySet<String>();

    /**
     * Backs a dynamic proxy for the policy manager's change-listener interface, which this class
     * reaches only by reflection. It answers hashCode and, among the remaining methods, acts only
     * on onPackageStrategyChanged; every other call returns null.
     */
    private static class ForbiddenHideLauncherIconHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method == null) {
                return null;
            }
            if ("hashCode".equals(method.getName())) {
                return hashCode();
            } else if (!"onPackageStrategyChanged".equals(method.getName())) {
                return null;
            }
            // Expects a policy name and a map from package name to strategy; any other argument
            // shape is ignored.
            if (args.length != 2) {
                return null;
            }
            String policyName = null;
            Map<String, Integer> packageNameMap = null;
            if (args[0] instanceof String) {
                policyName = (String) args[0];
            }
            if (args[1] instanceof Map) {
                packageNameMap = (Map<String, Integer>) args[1];
            }
            if (TextUtils.equals("forbidden-hide-launcher-icon", policyName) && packageNameMap != null) {
                Set<String> packageNameSet = packageNameMap.keySet();
                for (String packageName : packageNameSet) {
                    Integer strategy = packageNameMap.get(packageName);
                    // Only packages whose strategy is exactly allow (0) or deny (1) are queued; a
                    // null or any other value is skipped.
                    if (strategy != null && (strategy == STRATEGY_DENY || strategy == STRATEGY_ALLOW)) {
                        sChangedPackage.add(packageName);
                    }
                }
                // Checks the whole queue, so packages left from an earlier deferred callback are
                // processed here even when this call added none.
                if (sChangedPackage.size() <= 0) {
                    return null;
                }
                // While the workspace is still loading, the queue is left in place and
                // onLoadAllAppFinish drains it once loading ends.
                if (Launcher.getLauncher() != null && Launcher.getLauncher().isWorkspaceLoading()) {
                    Logger.warn("EvilAppHelper", "launcher is loading, do not handle");
                } else {
                    handlePackageChanged();
                }
            }
            return null;
        }
    }

    static {
        // init runs first because it fills the record sets from preferences; the listeners are
        // registered last, after the keyword list is populated.
        init();
        loadEvilShortcutMenuKeyword();
        registerPolicyListener();
        registerForbiddenHideLauncherIconPolicyListener();
    }

    /**
     * Restores the scan-done flag and both record sets from the "evil_app" preference file; with
     * no context it returns and leaves them empty.
     */
    private static void init() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        sIsScanAllApps = context.getSharedPreferences(PREF_EVIL_APP, Context.MODE_PRIVATE)
                .getBoolean(PREF_SCAN_ALL_APPS, false);
        sEvilAppSet.addAll(getEvilAppSet());
        loadEvilComponentNameData();
    }

    /**
     * Called when all apps have been loaded.
     */
    public static void onLoadAllAppFinish() {
        // First drains packages whose policy changed while the workspace was loading.
        if (sChangedPackage.size() > 0) {
            Logger.info("EvilAppHelper", "handle changed package on load all app finish");
            handlePackageChanged();
        }

        // The flag is persisted only on the first finish; after that this method just drains the
        // queue.
        if (sIsScanAllApps) {
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_EVIL_APP, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREF_SCAN_ALL_APPS, true);
        // commit writes synchronously, so the flag is stored before the in-memory value switches
        // and later loads stop scanning.
        editor.commit();
        sIsScanAllApps = true;
        Logger.info("EvilAppHelper", "on load all app finish");
    }

    /**
     * Called when an app is loaded.
     *
     * @param info ShortcutInfo
     */
    public static void onLoadApp(ShortcutInfo info) {
        if (info == null) {
            return;
        }

        // Before the first full load completes, every app goes through detection; after that,
        // loaded apps are only matched against existing records. Within this class, detection then
        // runs only from onAddPackage and onUpdatePackage.
        if (!sIsScanAllApps) {
            scanApp(info);
        } else {
            checkAndHandle(info);
        }
    }

    /**
     * check and handle
     *
     * @param info ShortcutInfo
     */
    public static void checkAndHandle(ShortcutInfo info) {
        if (info == null || info.componentName == null) {
            return;
        }

        // toShortString yields "{package/class}", so a prefix match picks the record for this
        // exact component together with its flag suffix. Only the first matching record is
        // applied.
        String componentShortString = info.componentName.toShortString();
        for (String evilApp : sEvilAppSet) {
            if (evilApp.startsWith(componentShortString)) {
                handleEvilApp(info, evilApp);
                return;
            }
        }
    }

    /**
     * receive add intent
     *
     * @param info ShortcutInfo
     */
    public static void onAddPackage(ShortcutInfo info) {
        if (info == null || info.componentName == null) {
            return;
        }

        Logger.info("EvilAppHelper", "on add package : " + info.componentName.toShortString());
        // Always runs detection, whether or not the first full load has finished.
        scanApp(info);
    }

    /**
     * receive update intent
     *
     * @param info ShortcutInfo
     * @return true if the app is an evil app
     */
    public static boolean onUpdatePackage(ShortcutInfo info) {
        if (info == null || info.componentName == null) {
            return false;
        }
        Logger.info("EvilAppHelper", "on update package : " + info.componentName.toShortString());
        // Returns true both for an app already recorded and for one newly found by detection.
        return scanApp(info);
    }

    /**
     * receive remove intent
     *
     * @param info ShortcutInfo
     */
    public static void onRemovePackage(ShortcutInfo info) {
        if (info == null || info.componentName == null) {
            return;
        }

        String removeEvilApp = null;
        String componentShortString = info.componentName.toShortString();
        // Only the first record with this component prefix is removed, and preferences are
        // rewritten only when one was found.
        for (String evilApp : sEvilAppSet) {
            if (evilApp.startsWith(componentShortString)) {
                removeEvilApp = evilApp;
                break;
            }
        }
        Logger.info("EvilAppHelper", "on remove package : " + info.componentName.toShortString());
        if (!TextUtils.isEmpty(removeEvilApp)) {
            sEvilAppSet.remove(removeEvilApp);
            saveData(sEvilAppSet);
        }
    }

    /**
     * scan info
     *
     * @param info ShortcutInfo
     * @return true: is evil app
     */
    private static boolean scanApp(ShortcutInfo info) {
        if (info == null || info.componentName == null) {
            return false;
        }

        // A known record is applied directly and returns true without being reported again;
        // detection and reporting happen only for components not yet recorded.
        String componentShortString = info.componentName.toShortString();
        for (String evilApp : sEvilAppSet) {
            if (evilApp.startsWith(componentShortString)) {
                handleEvilApp(info, evilApp);
                return true;
            }
        }

        Logger.info("EvilAppHelper", "scan app : " + info.componentName.toShortString());
        boolean isTransparentIcon = isTransparentIcon(info.mIcon);
        boolean isEmptyLabel = isEmptyLabel(info.getTitle());
        // Apps with a visible icon and a non-blank label are left untouched and not recorded.
        if (!isTransparentIcon && !isEmptyLabel) {
            return false;
        }
        // For a transparent icon with a normal label, the record becomes "<short string>##1##0".
        String evilApp = info.componentName.toShortString() + SPLIT_KEY
                + (isTransparentIcon ? 1 : 0) + SPLIT_KEY
                + (isEmptyLabel ? 1 : 0);
        Logger.info("EvilAppHelper", "find evil app : " + evilApp);
        sEvilAppSet.add(evilApp);
        // The record is saved before the fix is applied, so it survives a restart regardless of
        // what happens during handling.
        saveData(sEvilAppSet);
        handleEvilApp(info, evilApp);

        // Two-character behavior code: the first digit is the transparent icon, the second the
        // empty label. For example "11" when both apply, "01" for a blank label only.
        String behavior = (isTransparentIcon ? 1 : 0) + "" + (isEmptyLabel ? 1 : 0) + "";
        reportHideIcon(info, behavior);
        return true;
    }

    /**
     * report hid icon app
     *
     * @param info        ShortcutInfo
     * @param description icon type
     */
    private static void reportHideIcon(final ShortcutInfo info, String description) {
        // The bundle carries the signing-certificate digest, package, flattened component and
        // behavior code. The boolean result is only logged, so a failed report is not retried
        // here.
        ComponentName componentName = info.componentName;
        Bundle bundle = new Bundle();
        bundle.putString("signature", getAppSignature(componentName.getPackageName()));
        bundle.putString("packageName", componentName.getPackageName());
        bundle.putString("componentName", componentName.flattenToString());
        bundle.putString("behavior", description); // transparent icon & empty label
        boolean success = callSecurityGuardReport(bundle, Integer.parseInt(REPORT_HIDE_ICON), "1.0.0");
        Logger.info(TAG, String.format(Locale.ENGLISH, "reportHideIcon %s,%b", bundle, success));
    }

    /**
     * get signature info
     *
     * @param packageName package name
     * @return Sha256
     */
    private static String getAppSignature(String packageName) {
        Context context = getContext();
        if (context == null) {
            Logger.warn("EvilAppHelper", "getAppSignature context is null");
            return "";
        }

        // Returns an empty string when no context or package manager is available, when the
        // package is not found, or when it has no signers.
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            Logger.warn("EvilAppHelper", "getAppSignature PackageManager is null");
            return "";
        }

        String signatureSha256 = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNING_CERTIFICATES);
            if (packageInfo != null && packageInfo.signingInfo != null) {
                SigningInfo signingInfo = packageInfo.signingInfo;
                // Only the first APK content signer is hashed.
                Signature[] signs = signingInfo.getApkContentsSigners();
                if (signs != null && signs.length > 0) {
                    MessageDigest md = MessageDigest.getInstance("SHA256");
                    md.update(signs[0].toByteArray());
                    byte[] digest = md.digest();
                    StringBuilder signatureSha256Builder = new StringBuilder(128);
                    for (byte b : digest) {
                        // Masking with 0xFF maps a negative byte into 0..255, and single hex
                        // digits are zero-padded. So byte 0x0A gives "0a" and byte -1 gives "ff":
                        // two characters per byte.
                        String shaTemp = Integer.toHexString(b & 0xFF);
                        if (shaTemp.length() == 1) {
                            signatureSha256Builder.append(0);
                        }
                        signatureSha256Builder.append(shaTemp);
                    }
                    signatureSha256 = signatureSha256Builder.toString();
                } else {
                    Logger.warn("EvilAppHelper", "signs is null or length is 0");
                }
            } else {
                Logger.warn("EvilAppHelper", "packageInfo or signingInfo is null");
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            Logger.warn("EvilAppHelper", "getAppSignature exception : " + e);
        }
        return signatureSha256;
    }

    /**
     * Returns a fixed icon if the component is a known evil app.
     *
     * @param componentName ComponentName
     * @param bitmap        original icon
     * @return icon
     */
    public static Bitmap getFixIconIfNeed(ComponentName componentName, Bitmap bitmap) {
        if (componentName == null) {
            return bitmap;
        }

        // Returns the original bitmap when no record matches. On a match, the replacement is
        // computed whatever flags the record holds.
        String componentShortString = componentName.toShortString();
        long start = SystemClock.uptimeMillis();
        for (String evilApp : sEvilAppSet) {
            if (evilApp.startsWith(componentShortString)) {
                Bitmap returnBitmap = getFixIcon(componentName, bitmap);
                Logger.info("EvilAppHelper", "getFixIconIfNeed cost " + (SystemClock.uptimeMillis() - start));
                return returnBitmap;
            }
        }
        return bitmap;
    }

    /**
     * handle evil app
     *
     * @param info       ShortcutInfo
     * @param itemString evil app info
     */
    private static void handleEvilApp(ShortcutInfo info, String itemString) {
        // A record must split into exactly three parts; a malformed entry is skipped without
        // changing the info.
        String[] items = itemString.split(SPLIT_KEY);
        if (items == null || items.length != 3) {
            return;
        }
        Logger.info("EvilAppHelper", "handleEvilApp : " + itemString);
        // Index 1 is the transparent-icon flag and index 2 the empty-label flag; each fix is
        // applied on its own.
        if ("1".equals(items[1])) {
            long start = SystemClock.uptimeMillis();
            Bitmap bitmap = getFixIcon(info.componentName, info.mIcon);
            Logger.info("EvilAppHelper", "getFixIconIfNeed cost " + (SystemClock.uptimeMillis() - start));
            info.setIcon(bitmap);
        }
        if ("1".equals(items[2])) {
            // The title changes only when the application-level label is not blank; otherwise
            // getFixTitle hands back the current title.
            info.mTitle = getFixTitle(info.componentName, info.mTitle);
        }
    }

    /**
     * Returns a fixed title if the component is a known evil app with an empty label.
     *
     * @param componentName ComponentName
     * @param title         original title
     * @return title
     */
    public static CharSequence getFixTitleIfNeed(ComponentName componentName, CharSequence title) {
        if (componentName == null) {
            return title;
        }

        // A non-blank title is returned as is even for a recorded app, so the record lookup runs
        // only for blank titles.
        if (!isEmptyLabel(title)) {
            return title;
        }

        String componentShortString = componentName.toShortString();
        for (String evilApp : sEvilAppSet) {
            if (evilApp.startsWith(componentShortString)) {
                return getFixTitle(componentName, title);
            }
        }
        return title;
    }

    /**
     * judge is or not components need to handle using predefined policy -
     * system-app-illusion
     *
     * @param info ShortcutInfo
     * @return true or false
     */
    public static boolean isNeedHandleOnComponentChanged(ShortcutInfo info) {

        if (info == null) {
            return false;
        }
        // Returns false for a null component or empty package before any policy lookup.
        ComponentName componentName = info.componentName;
        if (componentName == null || TextUtils.isEmpty(componentName.getPackageName())) {
            return false;
        }
        boolean returnValue = false;
        // Holds the flattened form, which is also the key used in sEvilComponentName and
        // sReportRecord.
        String componentNameShortString = componentName.flattenToString();
        // A component already cached as deceptive returns true without querying the policy manager
        // again.
        if (isEvilComponentName(componentName)) {
            Logger.warn(TAG, "find EvilComponentName from local cache : " + componentNameShortString);
            returnValue = true;
        } else {
            // policy type, Integer.MIN_VALUE when it can't be read
            int type = getPolicyType(SYSTEM_APP_ILLUSION);

            // application strategy result 1. ALLOW = 0; 2. DENY = 1;
            int result = getStrategy(SYSTEM_APP_ILLUSION, componentName.getPackageName());

            Logger.info(TAG, String.format(Locale.ENGLISH, "%s get policy %s,%d,%d",
                    componentName.getPackageName(), SYSTEM_APP_ILLUSION, type, result));

            // Only policy type 2 or 3 together with a deny strategy marks the component. The
            // Integer.MIN_VALUE sentinel from a failed lookup never matches, so lookup failures go
            // to the report branch.
            boolean isReport = ((type == 2 || type == 3) && result == STRATEGY_DENY);
            if (isReport) {
                // The set is persisted right away, so later calls, including after a restart, are
                // answered from the cache.
                sEvilComponentName.add(componentNameShortString);
                saveEvilComponentNameData();
            } else {
                // Unmarked components are reported at most once per process, since the record
                // lives only in memory.
                if (sReportRecord.contains(componentNameShortString)) {
                    Logger.info(TAG, String.format(Locale.ENGLISH, "%s has been reported", componentNameShortString));
                } else {
                    reportComponentNameChanged(info);
                }
            }
            returnValue = isReport;
        }
        return returnValue;
    }

    /**
     * report application which match policy system-app-illusion
     *
     * @param info ShortcutInfo
     */
    private static void reportComponentNameChanged(final ShortcutInfo info) {
        ComponentName componentName = info.componentName;
        // Reporting is skipped unless the policy manager allows this policy to be reported. A
        // false or failed check records nothing, so the next call checks again.
        if (!isReportable(SYSTEM_APP_ILLUSION)) { // check result is it can be
                                                  // reported
            Logger.info(TAG, String.format(Locale.ENGLISH, "%s isReportable is false", SYSTEM_APP_ILLUSION));
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("packageName", componentName.getPackageName());
        bundle.putString("componentName", componentName.flattenToString());
        Intent intent = new Intent();
        intent.setComponent(componentName);
        // The label comes from the icon cache for this component and the info's user.
        bundle.putString("label", IconCache.getInstace().getTitle(intent, info.getUser()).toString()); // componentName
                                                                                                       // -
                                                                                                       // label

        boolean success = callSecurityGuardReport(bundle, Integer.parseInt(REPORT_COMPONENTNAME_ID), "1.0.0");
        // Only successful reports are recorded, so a failed one is attempted again on the next
        // component change.
        if (success) {
            sReportRecord.add(componentName.flattenToString());
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "reportEvilComponentName %s,%b", bundle, success));
    }

    /**
     * call securityGuard api provided by security team
     *
     * @param bundle  bundle
     * @param eventID eventID
     * @param version version
     * @return is call success
     */
    private static boolean callSecurityGuardReport(final Bundle bundle, final int eventID, final String version) {
       // Any reflective step yielding null returns false, and each listed exception also gives
       // false. True means report(Bundle) ran without throwing on a new SecEvent built from the
       // event id and version.
       boolean success = true;
       try{
           Class mcls = ReflectUtils.getClass("com.huawei.securityguard.SecEvent");
           if(mcls == null) {
               Logger.warn(TAG, "SecEvent class is null");
               success = false;
               return success;
           }

           Method report = ReflectUtils.getMethod(mcls,"report",Bundle.class);
           if(report == null){
               Logger.warn(TAG, "report method is null");
               success = false;
               return success;
           }

           // getConstructor throws NoSuchMethodException when no (int, String) constructor exists,
           // and that exception is in the catch list.
           Constructor cons = mcls.getConstructor(int.class,String.class);
           if(cons == null) {
               Logger.warn(TAG, "SecEvent constructor is null");
               success = false;
               return success;
           }

           Object obj = cons.newInstance(eventID,version);
           if(obj == null){
               Logger.warn(TAG, "secEvent object is null");
               success = false;
               return success;
           }

           report.invoke(obj,bundle);
       }catch (NoClassDefFoundError | SecurityException | NoSuchMethodException | IllegalArgumentException |
           InstantiationException |InvocationTargetException | IllegalAccessException e){
            Logger.warn(TAG, "call callSecurityGuardReport exception : " + e);
            success = false;
       }
       return success;
    }

    /**
     * Returns the cached title if the component is a known evil component.
     *
     * @param componentName ComponentName
     * @param title         original title
     * @return title
     */
    public static CharSequence getEvilComponentFixTitleIfNeed(ComponentName componentName, CharSequence title) {
        if (componentName == null) {
            Logger.warn(TAG, "getEvilComponentFixTitleIfNeed componentName is null");
            return title;
        }
        // Non-deceptive components keep their title. For deceptive ones, the icon cache's entry
        // for the component supplies the replacement.
        if (!isEvilComponentName(componentName)) {
            return title;
        }

        BaseIconCache.CacheEntry cacheEntry = IconCache.getInstace().getEvilAppCacheEntry(componentName);
        // An empty cached title leaves the original title in place.
        if (TextUtils.isEmpty(cacheEntry.title)) {
            Logger.warn(TAG, "need fix evil app title, but it is empty");
        } else {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "evil app %s getLabel from %s to %s",
                    componentName.flattenToString(), title, cacheEntry.title));
            title = cacheEntry.title;
        }
        return title;
    }

    /**
     * Returns the cached icon if the component is a known evil component.
     *
     * @param componentName ComponentName
     * @param bitmap        original icon
     * @return icon
     */
    public static Bitmap getEvilComponentFixIconIfNeed(ComponentName componentName, Bitmap bitmap) {
        if (componentName == null) {
            Logger.warn(TAG, "getEvilComponentFixIconIfNeed componentName is null");
            return bitmap;
        }
        if (!isEvilComponentName(componentName)) {
            return bitmap;
        }

        BitmapInfo cacheEntry = IconCache.getInstace().getEvilAppCacheEntry(componentName);
        // A null cached icon keeps the original bitmap.
        if (cacheEntry.icon != null) {
            Logger.warn(TAG, "evil app loadIcon:" + componentName.flattenToString());
            bitmap = cacheEntry.icon;
        } else {
            Logger.warn(TAG, "need fix evil app icon, but it is null");
        }
        return bitmap;
    }

    /**
     * check ComponentName is evil or not
     *
     * @param componentName ComponentName
     * @return result
     */
    private static boolean isEvilComponentName(ComponentName componentName) {
        // With no context this returns false even when the set holds the name, so every fix-up for
        // deceptive components is skipped.
        Context context = getContext();
        if (context == null) {
            Logger.warn(TAG, "isEvilComponentName context is null");
            return false;
        }

        // Matches on the flattened name, not the short string used by the record set.
        return sEvilComponentName.contains(componentName.flattenToString());
    }

    /**
     * Looks up the package's application-level label and uses it unless it is blank. If the
     * package info is missing or its label is also blank, the original title is kept.
     */
    private static CharSequence getFixTitle(ComponentName componentName, CharSequence title) {
        Context context = getContext();
        if (context == null) {
            Logger.warn("EvilAppHelper", "getFixTitleIfNeed context is null");
            return title;
        }

        PackageManager pm = context.getPackageManager();

        // application level label
        CharSequence label = null;
        Optional<PackageInfo> packageInfoOpt = PackageManagerHelper.getPackageInfo(pm, componentName.getPackageName(),
                0);
        if (packageInfoOpt.isPresent()) {
            ApplicationInfo info = packageInfoOpt.get().applicationInfo;
            if (info != null) {
                label = info.loadLabel(pm);
            }
        }

        if (!isEmptyLabel(label)) {
            Logger.info("EvilAppHelper", "use application level label : " + label);
            return label;
        }

        return title;
    }

    /**
     * Tries the application-level icon first, rendered to a launcher bitmap. If that is missing or
     * also transparent, it falls back to DrawableUtil's optimized version of the given bitmap, and
     * finally to the bitmap itself.
     */
    private static Bitmap getFixIcon(ComponentName componentName, Bitmap defaultBitmap) {
        if (componentName == null) {
            return defaultBitmap;
        }

        Context context = getContext();
        if (context == null) {
            Logger.warn("EvilAppHelper", "getFixIcon context is null");
            return defaultBitmap;
        }

        PackageManager pm = context.getPackageManager();

        // application level icon
        Bitmap icon = null;
        Optional<PackageInfo> packageInfoOpt = PackageManagerHelper.getPackageInfo(pm, componentName.getPackageName(),
                0);
        if (packageInfoOpt.isPresent()) {
            ApplicationInfo info = packageInfoOpt.get().applicationInfo;
            if (info != null) {
                icon = Utilities.createIconBitmap(info.loadIcon(pm), context);
            }
        }

        if (icon != null && !isTransparentIcon(icon)) {
            Logger.info("EvilAppHelper", "use application level icon : " + componentName.toShortString());
            return icon;
        }

        // get default icon
        Bitmap defaultIcon = DrawableUtil.getOptimizationIcon(defaultBitmap, context, true);
        if (defaultIcon != null) {
            Logger.info("EvilAppHelper", "use default icon : " + componentName.toShortString());
            return defaultIcon;
        }
        return defaultBitmap;
    }

    /**
     * Samples only the middle row: for a 48x48 bitmap that is row 24, and any pixel there with a
     * non-zero alpha byte makes the icon count as visible. A null bitmap counts as not
     * transparent, so it never causes a record.
     */
    private static boolean isTransparentIcon(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }

        int width = bitmap.getWidth();
        int verticalIndex = bitmap.getHeight() / 2;
        for (int horizontalIndex = 0; horizontalIndex < width; horizontalIndex++) {
            // any pixel with non-zero alpha in the middle row means the icon is visible
            if ((bitmap.getPixel(horizontalIndex, verticalIndex) & 0xFF000000) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Blank means null, empty, or made only of whitespace.
     */
    private static boolean isEmptyLabel(CharSequence label) {
        if (TextUtils.isEmpty(label) || TextUtils.isEmpty(label.toString().trim())) {
            return true;
        }

        // trim strips only characters up to U+0020, so a label such as a single em space (U+2003)
        // passes the first check. Counting Character.isWhitespace hits catches it: count 1 equals
        // length 1, so the label is blank.
        int spaceCount = 0;
        for (int i = 0; i < label.length(); i++) {
            if (Character.isWhitespace(label.charAt(i))) {
                spaceCount++;
            }
        }
        return spaceCount == label.length();
    }

    /**
     * Replaces the whole stored set under the "evil_app_data" key with a synchronous commit.
     */
    private static void saveData(final Set<String> evilAppData) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_EVIL_APP, Context.MODE_PRIVATE).edit();
        editor.putStringSet(PREF_EVIL_DATA, evilAppData);
        editor.commit();
    }

    /**
     * Returns a new empty set when there is no context or nothing is stored; init copies the
     * result into sEvilAppSet.
     */
    private static Set<String> getEvilAppSet() {
        Context context = getContext();
        Set<String> evilAppSet = new HashSet<>();
        if (context == null) {
            Logger.warn(TAG, "getEvilAppSet context is null");
            return evilAppSet;
        }
        return context.getSharedPreferences(PREF_EVIL_APP, Context.MODE_PRIVATE).getStringSet(PREF_EVIL_DATA,
                evilAppSet);
    }

    /**
     * Persists the whole in-memory set of deceptive component names.
     */
    private static void saveEvilComponentNameData() {
        Context context = getContext();
        if (context == null) {
            Logger.warn(TAG, "saveComponentNameData context is null");
            return;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_EVIL_APP, Context.MODE_PRIVATE).edit();
        editor.putStringSet(PREF_EVIL_COMPONENT_DATA, sEvilComponentName);
        editor.commit();
    }

    /**
     * Adds stored names to the in-memory set rather than replacing it.
     */
    private static void loadEvilComponentNameData() {
        Context context = getContext();
        if (context == null) {
            Logger.warn("EvilAppHelper", "loadComponentNameData context is null");
            return;
        }
        Set<String> evilAppSet = new HashSet<>();
        evilAppSet = context.getSharedPreferences(PREF_EVIL_APP, Context.MODE_PRIVATE)
                .getStringSet(PREF_EVIL_COMPONENT_DATA, evilAppSet);
        sEvilComponentName.addAll(evilAppSet);
    }

    /**
     * Tries the provider context, then the application instance, then the launcher. It returns
     * null only when all three are unavailable, and every caller in this class treats null as a
     * reason to skip its work.
     */
    private static Context getContext() {
        Context context = null;
        // 优先使用Provider的Context
        context = LauncherProvider.getProviderContext();
        if (context != null) {
            return context;
        }

        context = LauncherApplication.getActiveInstance();
        if (context != null) {
            return context;
        }

        return Launcher.getLauncher();
    }

    /**
     * check shortcut is evil or not
     *
     * @param shortcut ShortcutInfoCompat
     * @return result
     */
    public static boolean isEvilShortcutMenu(ShortcutInfoCompat shortcut) {

        if (shortcut == null) {
            Logger.warn(TAG, "isMisleadingShortcutMenu shortcutInfo is null");
            return false;
        }

        String pkg = shortcut.getPackage();

        // application policy type
        int type = getPolicyType(MISLEADING_SHORTCUT_MENU);

        // application strategy result
        int result = getStrategy(MISLEADING_SHORTCUT_MENU, pkg);

        // A policy verdict for type 2 or 3 wins. Any other type or strategy, including the failure
        // sentinel, falls through to the keyword list.
        if (type == 2 || type == 3) {
            if (result == STRATEGY_DENY) {
                return true;
            } else if (result == STRATEGY_ALLOW) {
                return false;
            }
        }
        // check use default keyword list
        List<String> evilShortcutMenuKeyword;
        // Copies under the lock so a concurrent clear and reload in onPolicyChange cannot change
        // the list during iteration.
        synchronized (sEvilShortcutMenuKeyword) {
            evilShortcutMenuKeyword = new ArrayList<String>(sEvilShortcutMenuKeyword);
        }
        for (String keyword : evilShortcutMenuKeyword) {
            // Plain substring match, checked against the long label and then the short label; an
            // empty keyword list yields false.
            CharSequence label = shortcut.getLongLabel();
            if (!TextUtils.isEmpty(label) && label.toString().contains(keyword)) {
                Logger.info(TAG, String.format(Locale.ENGLISH, "%s,%s is in keyword list", pkg, label));
                return true;
            }
            label = shortcut.getShortLabel();
            if (!TextUtils.isEmpty(label) && label.toString().contains(keyword)) {
                Logger.info(TAG, String.format(Locale.ENGLISH, "%s,%s is in keyword list", pkg, label));
                return true;
            }
        }
        return false;
    }

    /**
     * report security information about shortcutMenu
     *
     * @param shortcuts shortcutInfo list
     */
    public static void reportShortcutMenu(final List<ShortcutInfoCompat> shortcuts) {

        // A null or empty list ends the call before the policy manager is asked.
        if (shortcuts == null || shortcuts.size() == 0) {
            Logger.warn(TAG, "reportShortcutMenu shortcuts is null or shortcuts size = 0");
            return;
        }

        if (!isReportable(MISLEADING_SHORTCUT_MENU)) { // check result is it can
                                                       // be reported
            Logger.info(TAG, String.format(Locale.ENGLISH, "%s isReportable is false", MISLEADING_SHORTCUT_MENU));
            return;
        }

        StringBuilder sb = new StringBuilder();
        // Builds "id##long##short" per shortcut, joined by commas; two shortcuts give, for
        // example, "s1##Open##Op,s2##Pay##P". A null label is appended as the text "null".
        for (int i = 0; i < shortcuts.size(); i++) { // record shortcut info
            ShortcutInfoCompat shortcut = shortcuts.get(i);
            sb.append(shortcut.getId());
            sb.append(SPLIT_KEY);
            sb.append(shortcut.getLongLabel());
            sb.append(SPLIT_KEY);
            sb.append(shortcut.getShortLabel());
            if (i < shortcuts.size() - 1) {
                sb.append(COMMA);
            }
        }

        // The first shortcut's activity names the component for the whole list.
        ComponentName componentName = shortcuts.get(0).getActivity();
        String menuReport = componentName.flattenToString() + "##" + sb;
        // The dedupe key joins the component with the full menu text, so a changed menu for the
        // same app is reported again.
        if (sReportRecord.contains(menuReport)) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "%s has been reported", menuReport));
            return;
        }
        Bundle result = new Bundle();
        result.putString("packageName", componentName.getPackageName());
        result.putString("componentName", componentName.flattenToString());
        result.putString("menu", sb.toString());
        boolean success = callSecurityGuardReport(result, Integer.parseInt(REPORT_SHORTCUT_MENU_ID), "1.0");
        Logger.info(TAG, String.format(Locale.ENGLISH, "reportShortcutMenu %s,%b", result, success));
        // Recorded only on success, so failures are attempted again on the next call.
        if (success) {
            sReportRecord.add(menuReport);
        }
    }

    /**
     * check is reportable
     *
     * @param policyName policy name
     * @return result
     */
    private static boolean isReportable(String policyName) {
        // Calls isReportable(String) on the instance returned by getInstance. Any missing class,
        // method or instance, a non-Boolean answer, or a listed exception gives false.
        boolean ret =false;
        try {
            Class mcls = ReflectUtils.getClass("com.huawei.security.securityprofile.seapp.SeAppPolicyManager");
            if(mcls == null) {
                Logger.warn(TAG, "isReportable SeAppPolicyManager class is null");
                return false;
            }

            Method seAppPolicyManagerInstance = ReflectUtils.getMethod(mcls, "getInstance");
            Method isReportable = ReflectUtils.getMethod(mcls,"isReportable",String.class);
            if(seAppPolicyManagerInstance == null || isReportable == null){
                Logger.warn(TAG, String.format(Locale.ENGLISH, "isReportable method is null %s,%s",seAppPolicyManagerInstance, isReportable));
                return false;
            }

            Object obj = seAppPolicyManagerInstance.invoke(null);
            if(obj == null){
                Logger.warn(TAG, "isReportable SeAppPolicyManager object is null");
                return false;
            }

            Object ans = isReportable.invoke(obj,policyName);

            if(ans instanceof Boolean){
                boolean result = (boolean)ans;
                ret = result;
            }
        }catch (NoClassDefFoundError | IllegalArgumentException |IllegalAccessException |InvocationTargetException e){
            Logger.warn(TAG, "isReportable call SeAppPolicy exception : " + e);
            ret = false;
        }
        return ret;
    }

    /**
     * check application policy type
     *
     * @param policyName policy name
     * @return application policy type
     */
    private static int getPolicyType(String policyName) {
        // Same reflective pattern as isReportable. Integer.MIN_VALUE is returned whenever the type
        // cannot be read or the answer is not an Integer; callers compare only against 2 and 3, so
        // the sentinel never matches.
        int ret = Integer.MIN_VALUE;
        int defaultRet = Integer.MIN_VALUE;
        try {
            Class mcls = ReflectUtils.getClass("com.huawei.security.securityprofile.seapp.SeAppPolicyManager");
            if(mcls == null) {
                Logger.warn(TAG, "getPolicyType SeAppPolicyManager class is null");
                return defaultRet;
            }

            Method seAppPolicyManagerInstance = ReflectUtils.getMethod(mcls, "getInstance");
            Method getPolicyType = ReflectUtils.getMethod(mcls,"getPolicyType",String.class);
            if(seAppPolicyManagerInstance == null || getPolicyType == null){
                Logger.warn(TAG, String.format(Locale.ENGLISH, "method is null %s,%s",seAppPolicyManagerInstance, getPolicyType));
                return defaultRet;
            }

            Object obj = seAppPolicyManagerInstance.invoke(null);
            if(obj == null){
                Logger.warn(TAG, "getPolicyType SeAppPolicyManager object is null");
                return defaultRet;
            }

            Object ans = getPolicyType.invoke(obj,policyName);

            if(ans instanceof Integer){
                int result = (int)ans;
                ret = result;
            }
            return ret;
        }catch (NoClassDefFoundError | IllegalArgumentException |IllegalAccessException |InvocationTargetException e){
            Logger.warn(TAG, "getPolicyType call SeAppPolicy exception : " + e);
            ret = defaultRet;
            return ret;
        }

    }

    /**
     * check strategy is allow or deny for application
     *
     * @param policyName policy name
     * @param pkg        package name
     * @return application strategy result
     */
    private static int getStrategy(String policyName, String pkg) {
        // Asks for the strategy of one policy and package pair. Integer.MIN_VALUE on any failure
        // equals neither allow nor deny.
        int ret = Integer.MIN_VALUE;
        int defaultRet = Integer.MIN_VALUE;
        try {
            Class mcls = ReflectUtils.getClass("com.huawei.security.securityprofile.seapp.SeAppPolicyManager");
            if(mcls == null) {
                Logger.warn(TAG, "getStrategy SeAppPolicyManager class is null");
                return defaultRet;
            }

            Method seAppPolicyManagerInstance = ReflectUtils.getMethod(mcls, "getInstance");
            Method getStrategy = ReflectUtils.getMethod(mcls,"getStrategy",String.class,String.class);
            if(seAppPolicyManagerInstance == null || getStrategy == null){
                Logger.warn(TAG, String.format(Locale.ENGLISH, "method is null %s,%s",seAppPolicyManagerInstance, getStrategy));
                return defaultRet;
            }

            Object obj = seAppPolicyManagerInstance.invoke(null);
            if(obj == null){
                Logger.warn(TAG, "getStrategy SeAppPolicyManager object is null");
                return defaultRet;
            }

            Object ans = getStrategy.invoke(obj,policyName,pkg);

            if(ans instanceof Integer){
                int result = (int)ans;
                ret = result;
            }
        }catch (NoClassDefFoundError | IllegalArgumentException |IllegalAccessException |InvocationTargetException e){
            Logger.warn(TAG, "getStrategy call SeAppPolicy exception : " + e);
            ret = defaultRet;
        }
        return ret;
    }

    /**
     * Appends to the keyword list without clearing it, so onPolicyChange clears first. An absent
     * policy or an empty rule leaves the list as it was.
     */
    private static void loadEvilShortcutMenuKeyword() {
        try {
            Optional<Policy> policy = PolicyManager.getInstance().getPolicy(EVIL_SHORTCUT_MENU_KEYWORD);
            if (!policy.isPresent()) {
                Logger.warn(TAG, "loadEvilShortcutMenuItem getPolicy return null");
                return;
            }

            // The attribute is cast to String; a missing value is null and takes the empty-rule
            // return.
            String rule = (String) policy.get().getAttributes().get("evil-shortcut-menu-keyword-rule");
            Logger.info(TAG, String.format(Locale.ENGLISH, "evil-shortcut-menu-keyword : %s", rule));
            if (TextUtils.isEmpty(rule)) {
                return;
            }

            // Splits on commas, so a rule "a,b" adds the two keywords "a" and "b".
            String[] ruleArray = rule.split(",");
            Collections.addAll(sEvilShortcutMenuKeyword, ruleArray);
        } catch (NoClassDefFoundError | IllegalArgumentException e) {
            Logger.warn(TAG, "loadEvilShortcutMenuItem exception : " + e);
        }
    }

    /**
     * Each callback hands the tag to the shared thread pool, so policy handling runs off the
     * listener's calling thread. A missing class leaves no listener registered.
     */
    private static void registerPolicyListener() {
        try {
            PolicyManager mgr = PolicyManager.getInstance();
            mgr.addOnPolicyChangeListener(new PolicyManager.OnPolicyChangeListener() {

                @Override
                public void onPolicyAdded(String tagName) {
                    Executors.THREAD_POOL_EXECUTOR.execute(() -> onPolicyChange(tagName));
                }

                @Override
                public void onPolicyRemoved(String tagName) {
                    Executors.THREAD_POOL_EXECUTOR.execute(() -> onPolicyChange(tagName));
                }

                @Override
                public void onPolicyReplaced(String tagName) {
                    Executors.THREAD_POOL_EXECUTOR.execute(() -> onPolicyChange(tagName));
                }
            });
        } catch (NoClassDefFoundError | IllegalArgumentException e) {
            Logger.warn(TAG, "registerPolicyListener exception : " + e);
        }
    }

    private static void onPolicyChange(String tagName) {
        // Tags other than the two shortcut policies are ignored.
        if (!EVIL_SHORTCUT_MENU_KEYWORD.equals(tagName) && !MISLEADING_SHORTCUT_MENU.equals(tagName)) {
            return;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "onPolicyChange %s", tagName));
        // Clear and reload happen in one locked block, so readers copying the list see either the
        // old or the new keywords.
        if (EVIL_SHORTCUT_MENU_KEYWORD.equals(tagName)) {
            synchronized (sEvilShortcutMenuKeyword) {
                sEvilShortcutMenuKeyword.clear();
                loadEvilShortcutMenuKeyword();
            }
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, "onPolicyChange launcher is null");
            return;
        }

        LauncherModel launcherModel = launcher.getModel();
        if (launcherModel == null) {
            Logger.warn(TAG, "onPolicyChange launcherModel is null");
            return;
        }
        Logger.info(TAG, "onPolicyChange loadAndBindDeepShortcutsOnPolicyChange");
        // Either tag triggers a reload of deep shortcuts, so menus are evaluated again against the
        // new policy or keywords.
        launcherModel.loadAndBindDeepShortcutsOnPolicyChange();
    }

    /**
     * Builds a proxy for the listener interface with that interface's own class loader and
     * registers it for the forbidden-hide-launcher-icon policy on the manager instance. If any
     * class, method or instance is missing, nothing is registered.
     */
    private static void registerForbiddenHideLauncherIconPolicyListener() {
        try{
            Class policyManager = ReflectUtils.getClass("com.huawei.security.securityprofile.seapp.SeAppPolicyManager");
            Class listenerClass = ReflectUtils.getClass("com.huawei.security.securityprofile.seapp.SeAppPolicyManager$OnSeAppPolicyChangeListener");
            if(policyManager == null || listenerClass == null) {
                Logger.warn("EvilAppHelper", "registerForbiddenHideLauncherIconPolicyListener SeAppPolicyManager class is null");
                return;
            }

            Method seAppPolicyManagerInstance = ReflectUtils.getMethod(policyManager, "getInstance");
            Method addOnSeAppPolicyChangeListener = ReflectUtils.getMethod(policyManager,"addOnSeAppPolicyChangeListener",
                    String.class,listenerClass);

            if(seAppPolicyManagerInstance==null || addOnSeAppPolicyChangeListener ==null){
                Logger.warn(TAG, String.format(Locale.ENGLISH, "method is null %s,%s",
                        seAppPolicyManagerInstance, addOnSeAppPolicyChangeListener));
                return;
            }

            Object obj = seAppPolicyManagerInstance.invoke(null);
            if(obj == null){
                Logger.warn("EvilAppHelper", "registerForbiddenHideLauncherIconPolicyListener SeAppPolicyManager " +
                        "object is null");
                return;
            }
            addOnSeAppPolicyChangeListener.invoke(obj,"forbidden-hide-launcher-icon",
                    Proxy.newProxyInstance(listenerClass.getClassLoader(),
                new Class[]{listenerClass}, new ForbiddenHideLauncherIconHandler()));
        }catch (NoClassDefFoundError | IllegalArgumentException |IllegalAccessException |InvocationTargetException e) {
            Logger.warn("EvilAppHelper", "registerForbiddenHideLauncherIconPolicyListener exception : " + e);
        }
    }

    /**
     * Notifies the model of a package change for the current user only, using the cached user
     * handle. Without a launcher or model the package is dropped, because handlePackageChanged has
     * already taken it off the queue.
     */
    private static void onForbiddenHideLauncherIconPolicyChange(String packageName, boolean isLog) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn("EvilAppHelper", "onForbiddenHideLauncherIconPolicyChange launcher is null");
            return;
        }

        LauncherModel launcherModel = launcher.getModel();
        if (launcherModel == null) {
            Logger.warn("EvilAppHelper", "onForbiddenHideLauncherIconPolicyChange launcherModel is null");
            return;
        }

        if (isLog) {
            Logger.warn("EvilAppHelper",
                    String.format(Locale.ENGLISH, "onForbiddenHideLauncherIconPolicyChange %s", packageName));
        }

        int currentUserID = UserHandleCompat.getCurrentUserId();
        UserHandleCompat userHandle = UserHandleCompat.fromUser(
                UserInfoCache.getInstance().getUserHandle(currentUserID));
        launcherModel.onPackageChanged(new UserAppPackage(packageName, userHandle));
    }

    /**
     * Processes every queued package, taking each off the queue before it is handled.
     */
    private static void handlePackageChanged() {
        if (sChangedPackage.isEmpty()) {
            return;
        }

        Logger.info("EvilAppHelper", "handlePackageChanged start size:" + sChangedPackage.size());

        // skip per-package logging when many packages changed
        boolean isLog = (sChangedPackage.size() <= 10);
        for (String forbiddenHideLauncherPackageName : sChangedPackage) {
            // Because the snapshot iterator is used, a package queued again while another is
            // processed stays in the set for the next pass.
            sChangedPackage.remove(forbiddenHideLauncherPackageName);
            onForbiddenHideLauncherIconPolicyChange(forbiddenHideLauncherPackageName, isLog);
        }
        Logger.info("EvilAppHelper", "handlePackageChanged end");
    }
}
