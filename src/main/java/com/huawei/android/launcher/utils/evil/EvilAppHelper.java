package com.huawei.android.launcher.utils.evil;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.UserHandle;
import android.securityprofile.PolicyManager;
import android.securityprofile.policy.Policy;
import android.text.TextUtils;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.shortcuts.ShortcutInfoCompat;
import com.huawei.android.launcher.utils.JLogUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.system.UserInfoCache;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.ui.DrawableUtil;
import com.huawei.launcher.iconloader.icons.BitmapInfo;
import com.huawei.launcher.iconloader.icons.cache.BaseIconCache;
import com.huawei.launcher.iconloader.util.ComponentKey;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.stream.Collectors;

public class EvilAppHelper {
    /**
     * Recorded self-hiding components, each stored as componentName.toShortString() + "##" + icon
     * flag + "##" + label flag, where each flag is 1 or 0. The set is copy-on-write, so the
     * for-each loops below iterate a snapshot while other threads add or remove entries.
     */
    private static Set<String> sEvilAppSet = new CopyOnWriteArraySet<>();
    /**
     * Keys of reports that were sent successfully, so the same component change or the same
     * shortcut menu is reported only once per process. It is held in memory only and is never
     * saved.
     */
    private static List<String> sReportRecord = new CopyOnWriteArrayList<>();

    /**
     * Keywords from the evil-shortcut-menu-keyword policy, matched as case-sensitive substrings of
     * shortcut labels in isEvilShortcutMenu.
     */
    private static List<String> sEvilShortcutMenuKeyword = new CopyOnWriteArrayList<>();

    /**
     * Packages whose forbidden-hide-launcher-icon strategy changed and which still have to be
     * passed to the launcher model. filterChangedPackaged fills it and handlePackageChanged drains
     * it.
     */
    private static Set<String> sChangedPackage = new CopyOnWriteArraySet<>();

    /**
     * True once a full app load has completed. It is saved as is_scan_all_apps, so after the first
     * complete load even a restarted process only re-applies recorded fixes in onLoadApp instead
     * of scanning.
     */
    private static boolean sIsScanAllApps = false;

    private static final SeAppPolicyManagerApi SE_APP_POLICY_MANAGER_API = new SeAppPolicyManagerApi();

    private static final SecEventApi SEC_EVENT_API = new SecEventApi();

    /**
     * Keyed by policy name and filled only in the static block. A lookup with any other name
     * returns null, which every caller treats as "no policy". The listener later updates the
     * values in place.
     */
    private static final Map<String, AppPolicy> APP_POLICY = new HashMap<>();

    static {
        APP_POLICY.put(
                "system-app-illusion",
                new AppPolicy("system-app-illusion"));
        APP_POLICY.put(
                "misleading-shortcut-menu",
                new AppPolicy("misleading-shortcut-menu"));
        APP_POLICY.put(
                "forbidden-hide-launcher-icon",
                new AppPolicy("forbidden-hide-launcher-icon"));
        // Each policy gets its change listener first; then its current type, reportable flag and
        // per-package strategies are read.
        APP_POLICY.forEach((k, v) -> {
            addListener(v);
            loadPolicy(v);
        });
        APP_POLICY.forEach((k, v) -> {
            Logger.info("EvilAppHelper", k + " " + v.toShortString());
        });

        // init restores the saved state before the keyword list is loaded, and the PolicyManager
        // listener is registered last.
        init();
        loadEvilShortcutMenuKeyword();
        registerPolicyListener();
    }

    /**
     * When no context can be reached, the scan flag stays false and the set stays empty, so the
     * next app load scans every app again.
     */
    private static void init() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences("evil_app", Context.MODE_PRIVATE);
        sIsScanAllApps = sp.getBoolean("is_scan_all_apps", false);

        // The stored entries are copied into the static copy-on-write set; the set returned by the
        // preferences is not itself modified here.
        Set<String> evilAppSet = getEvilAppSet();
        sEvilAppSet.addAll(evilAppSet);
    }

    private static void addListener(AppPolicy policy) {
        SE_APP_POLICY_MANAGER_API.addOnSeAppPolicyChangeListener(
                policy.getPolicyName(), new OnPolicyChangeListener());
    }

    /**
     * Replaces the cached policy state as a whole: clearStrategy runs before the new entries are
     * added, so a package missing from the manager's current map also loses its cached strategy.
     * Each map entry becomes one Strategy keyed by package name.
     */
    private static void loadPolicy(AppPolicy policy) {
        int type = SE_APP_POLICY_MANAGER_API.getPolicyType(policy.getPolicyName());
        boolean reportable = SE_APP_POLICY_MANAGER_API.isReportable(policy.getPolicyName());
        Map<String, Integer> allStrategy = SE_APP_POLICY_MANAGER_API
                .getPackageToStrategy(policy.getPolicyName());
        policy.setPolicyType(type);
        policy.setReportable(reportable);
        policy.clearStrategy();
        for (Map.Entry<String, Integer> e : allStrategy.entrySet()) {
            AppPolicy.Strategy strategy = new AppPolicy.Strategy(e.getKey());
            strategy.setStrategy(e.getValue());
            policy.addStrategy(strategy);
        }
    }

    public static void onLoadAllAppFinish() {
        // Strategy changes that arrived while the workspace was loading were only queued; this is
        // the point where they are finally handled.
        if (sChangedPackage.size() > 0) {
            Logger.info("EvilAppHelper", "handle changed package on load all app finish");
            handlePackageChanged();
        }
        // Once the full scan is marked done, later calls stop here after the flush above.
        if (sIsScanAllApps) {
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences("evil_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_scan_all_apps", true);
        // commit writes synchronously, so the flag is on disk before the in-memory flag is set.
        editor.commit();

        sIsScanAllApps = true;

        Logger.info("EvilAppHelper", "on load all app finish");
    }

    /**
     * Before the first full load completes, scanApp both detects and fixes. After that,
     * checkAndHandle only fixes components already recorded and never records new ones.
     */
    public static void onLoadApp(ShortcutInfo info) {
        if (info == null) {
            return;
        }

        // 如果还没有扫描完所有应用，就扫描在应用装载过程中遇到的应用
        if (!sIsScanAllApps) {
            scanApp(info);
            return;
        }

        checkAndHandle(info);
    }

    /**
     * ComponentName.toShortString() is wrapped in braces, for example "{com.example/.Main}", so
     * the closing brace makes the prefix test match only that exact component. The first matching
     * entry is applied and the loop ends.
     */
    public static void checkAndHandle(ShortcutInfo info) {
        if (info == null || info.componentName == null) {
            return;
        }

        ComponentName componentName = info.componentName;
        for (String evilApp : sEvilAppSet) {
            if (!evilApp.startsWith(componentName.toShortString())) {
                continue;
            }

            handleEvilApp(info, evilApp);
            return;
        }
    }

    /**
     * New installs are always scanned, whatever the value of sIsScanAllApps.
     */
    public static void onAddPackage(ShortcutInfo info) {
        if (info == null || info.componentName == null) {
            return;
        }

        Logger.info("EvilAppHelper", "on add package : " + info.componentName.toShortString());

        scanApp(info);
    }

    /**
     * Returns true when the component was already recorded or has just been detected, which means
     * its icon or title may have been replaced. Otherwise it returns false.
     */
    public static boolean onUpdatePackage(ShortcutInfo info) {
        if (info == null || info.componentName == null) {
            return false;
        }

        Logger.info("EvilAppHelper", "on update package : " + info.componentName.toShortString());

        return scanApp(info);
    }

    /**
     * Matches the recorded entry by the component of the removed item, not by package. Only the
     * first matching entry is removed.
     */
    public static void onRemovePackage(ShortcutInfo info) {
        if (info == null || info.componentName == null) {
            return;
        }

        ComponentName componentName = info.componentName;

        String evilAppFound = null;
        Iterator<String> iterator = sEvilAppSet.iterator();
        while (iterator.hasNext()) {
            String evilApp = iterator.next();
            if (evilApp.startsWith(componentName.toShortString())) {
                evilAppFound = evilApp;
                break;
            }
        }

        Logger.info("EvilAppHelper", "on remove package : " + componentName.toShortString());

        // The set is saved only when an entry was actually removed; otherwise nothing is written.
        if (!TextUtils.isEmpty(evilAppFound)) {
            sEvilAppSet.remove(evilAppFound);

            saveData(sEvilAppSet);
        }
    }

    /**
     * Known components get their recorded fix again and return true without being tested again.
     * Unknown ones are tested for a transparent icon and a blank label; a hit is recorded, saved,
     * fixed in place and reported.
     */
    private static boolean scanApp(ShortcutInfo info) {
        if (info == null || info.componentName == null) {
            return false;
        }

        ComponentName componentName = info.componentName;

        for (String evilApp : sEvilAppSet) {
            if (!evilApp.startsWith(componentName.toShortString())) {
                continue;
            }

            // 已记录的应用直接按记录修正
            handleEvilApp(info, evilApp);

            return true;
        }

        // isTransparentIcon samples only the middle pixel row of the current icon, and a null icon
        // counts as not transparent.
        boolean isTransparentIcon = isTransparentIcon(info.mIcon);

        boolean isEmptyLabel = isEmptyLabel(info.getTitle());

        // An app with neither sign is left alone and is not recorded.
        if (!isTransparentIcon && !isEmptyLabel) {
            return false;
        }

        // 格式：组件名##是否透明图标##是否空名称
        String evilApp = componentName.toShortString()
                + "##"
                + (isTransparentIcon ? 1 : 0)
                + "##"
                + (isEmptyLabel ? 1 : 0);

        // For example, {com.example/.Main} with a transparent icon and a real label is recorded as
        // {com.example/.Main}##1##0.
        Logger.info("EvilAppHelper", "find evil app : " + evilApp);

        // The entry is added before the fix is applied, so later getFixIconIfNeed and
        // getFixTitleIfNeed calls for this component also match it.
        sEvilAppSet.add(evilApp);

        // saveData rewrites the whole set under one key each time.
        saveData(sEvilAppSet);

        // handleEvilApp parses the entry just built and changes info in place. The report's
        // behavior string is the two flags as digits, for example "10" for the entry above.
        handleEvilApp(info, evilApp);

        // 隐藏典型行为，上报
        reportHideIcon(info, "" + (isTransparentIcon ? 1 : 0) + (isEmptyLabel ? 1 : 0));

        return true;
    }

    /**
     * Runs on the shared thread pool so that signature hashing and the report do not block the
     * caller. The result is only logged and sReportRecord is not consulted, so each new detection
     * sends its own report.
     */
    private static void reportHideIcon(ShortcutInfo info, String behavior) {
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            ComponentName componentName = info.componentName;
            Bundle data = new Bundle();
            data.putString("signature",
                    getAppSignature(componentName.getPackageName()));
            data.putString("packageName",
                    componentName.getPackageName());
            data.putString("componentName", componentName.flattenToString());
            data.putString("behavior", behavior);
            boolean result = SEC_EVENT_API.report(data,
                    1011004001, "1.0.0");
            Logger.info("EvilAppHelper", String.format(Locale.ENGLISH, "reportHideIcon %s,%b",
                    data, result));
        }, "reportHideIcon"));
    }

    /**
     * Returns the SHA-256 digest of the first APK content signer as lowercase hex, 64 characters
     * for the 32 digest bytes. It returns an empty string when the context, package manager,
     * package info, signing info or signers are missing, or when the lookup or digest throws.
     */
    public static String getAppSignature(String pkgName) {
        Context context = getContext();
        if (context == null) {
            Logger.warn("EvilAppHelper", "getAppSignature context is null");
            return "";
        }

        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            Logger.warn("EvilAppHelper", "getAppSignature PackageManager is null");
            return "";
        }

        try {
            PackageInfo packageInfo = pm.getPackageInfo(pkgName,
                    PackageManager.GET_SIGNING_CERTIFICATES);
            if (packageInfo == null || packageInfo.signingInfo == null) {
                Logger.warn("EvilAppHelper", "packageInfo or signingInfo is null");
                return "";
            }

            Signature[] signs = packageInfo.signingInfo.getApkContentsSigners();
            if (signs != null && signs.length > 0) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA256");
                messageDigest.update(signs[0].toByteArray());
                byte[] digestBytes = messageDigest.digest();
                StringBuilder buffer = new StringBuilder(128);
                for (byte digestByte : digestBytes) {
                    // The mask turns the signed byte into a value from 0 to 255: byte -1 becomes
                    // "ff", and byte 10 becomes "a", which the padding below turns into "0a".
                    String oneByteHex = Integer.toHexString(digestByte & 0xFF);
                    if (oneByteHex.length() == 1) {
                        buffer.append('0');
                    }
                    buffer.append(oneByteHex);
                }
                return buffer.toString();
            }
            // Having no signers falls through to the empty-string return at the end.
            Logger.warn("EvilAppHelper", "signs is null or length is 0");
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            Logger.warn("EvilAppHelper", "getAppSignature exception : " + e);
        }
        return "";
    }

    // 返回新的图片，未发生改变的情况下，直接返回原图
    public static Bitmap getFixIconIfNeed(ComponentName componentName,
                                          Bitmap icon) {
        // The original bitmap is returned unchanged unless the component is recorded. A recorded
        // component gets getFixIcon whatever its entry's icon flag is.
        if (componentName == null) {
            return icon;
        }

        // The start time is used only for the cost that is logged.
        long start = SystemClock.uptimeMillis();

        for (String evilApp : sEvilAppSet) {
            if (!evilApp.startsWith(componentName.toShortString())) {
                continue;
            }

            Bitmap newIcon = getFixIcon(componentName, icon);

            Logger.info("EvilAppHelper", "getFixIconIfNeed cost " + (SystemClock.uptimeMillis() - start));

            return newIcon;
        }

        return icon;
    }

    // 按记录分别修正图标和名称
    private static void handleEvilApp(ShortcutInfo info, String evilApp) {
        // An entry must split into exactly three parts: "{a/.B}##1##0" gives "{a/.B}", "1" and
        // "0". Any other shape is ignored without changing info.
        String[] evilAppInfo = evilApp.split("##");
        if (evilAppInfo == null || evilAppInfo.length != 3) {
            return;
        }

        Logger.info("EvilAppHelper", "handleEvilApp : " + evilApp);

        // The icon flag is at index 1. The new bitmap replaces the icon on info itself.
        if ("1".equals(evilAppInfo[1])) {
            long start = SystemClock.uptimeMillis();

            Bitmap newIcon = getFixIcon(info.componentName, info.mIcon);

            Logger.info("EvilAppHelper", "getFixIconIfNeed cost " + (SystemClock.uptimeMillis() - start));

            info.setIcon(newIcon);
        }
        // The label flag is at index 2, and the title on info is replaced the same way.
        if ("1".equals(evilAppInfo[2])) {
            CharSequence newTitle = getFixTitle(info.componentName, info.getTitle());
            info.setTitle(newTitle);
        }
    }

    /**
     * Unlike the icon variant, this one requires the current title to be blank, so a non-blank
     * title passes through even for a recorded component. getFixTitle can still return the given
     * title when the application label is blank too.
     */
    public static CharSequence getFixTitleIfNeed(ComponentName componentName,
                                                 CharSequence title) {
        if (componentName == null) {
            return title;
        }

        if (!isEmptyLabel(title)) {
            return title;
        }

        for (String evilApp : sEvilAppSet) {
            if (!evilApp.startsWith(componentName.toShortString())) {
                continue;
            }

            return getFixTitle(componentName, title);
        }

        return title;
    }

    public static boolean isNeedHandleOnComponentChanged(ShortcutInfo shortcutInfo) {
        // The Optional chains turn a null info, component name or user into false instead of a
        // NullPointerException; only when both are present is a ComponentKey built for the
        // overload below.
        Optional<ComponentName> componentNameOptional = Optional.ofNullable(shortcutInfo)
                .map(info -> info.componentName);
        Optional<UserHandle> userHandleOptional =
                Optional.ofNullable(shortcutInfo)
                        .map(ItemInfo::getUser)
                        .map(UserHandleCompat::getUser);
        return componentNameOptional.isPresent() && userHandleOptional.isPresent()
                && EvilAppHelper.isNeedHandleOnComponentChanged(
                new ComponentKey(componentNameOptional.get(), userHandleOptional.get()));
    }

    /**
     * True only when the system-app-illusion policy has type 2 or 3 and this package's strategy is
     * 1. A key with an empty package name gives false.
     */
    public static boolean isNeedHandleOnComponentChanged(ComponentKey componentKey) {
        if (componentKey == null || TextUtils.isEmpty(componentKey.getComponentName().getPackageName())) {
            return false;
        }

        AppPolicy policy = APP_POLICY.get("system-app-illusion");
        if (policy == null) {
            return false;
        }

        int type = policy.getPolicyType();
        int strategy = policy.getStrategy(componentKey.getComponentName().getPackageName());

        if ((type == 2
                || type == 3)
                && strategy == 1) {
            Logger.info("EvilAppHelper", String.format(Locale.ENGLISH, "%s get policy %s,%d,%d",
                    componentKey.getComponentName().getPackageName(), "system-app-illusion",
                    type, strategy));
            return true;
        }

        return false;
    }

    /**
     * 仅在未命中策略时上报组件变化
     */
    public static void reportComponentNameChanged(ComponentKey componentKey) {
        if (componentKey == null) {
            return;
        }

        // This uses the same predicate that gates getEvilComponentFixTitleIfNeed and
        // getEvilComponentFixIconIfNeed, so for a given policy state a component is either
        // corrected by those methods or considered for a report here, not both.
        if (!isNeedHandleOnComponentChanged(componentKey)) {
            reportComponentNameChangedInner(componentKey);
        }
    }

    /**
     * The reportable flag is checked on the caller's thread, while the duplicate check and the
     * report run on the thread pool. A component is recorded only after a successful report, so a
     * failed report is tried again on the next call.
     */
    private static void reportComponentNameChangedInner(ComponentKey componentKey) {
        AppPolicy policy = APP_POLICY.get("system-app-illusion");
        if (policy == null || !policy.isReportable()) {
            Logger.info("EvilAppHelper", String.format(Locale.ENGLISH, "%s isReportable is false",
                    "system-app-illusion"));
            return;
        }

        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            if (sReportRecord.contains(componentKey.getComponentName().flattenToString())) {
                return;
            }
            Bundle data = new Bundle();
            data.putString("packageName",
                    componentKey.getComponentName().getPackageName());
            data.putString("componentName",
                    componentKey.getComponentName().flattenToString());
            // The label sent is the title IconCache holds for this component and user, not a value
            // passed in by the caller.
            data.putString("label",
                    IconCache.getInstace().getTitle(
                            new Intent().setComponent(componentKey.getComponentName()),
                            new UserHandleCompat(componentKey.getUser())).toString());
            boolean result = SEC_EVENT_API.report(data,
                    1011004003, "1.0.0");
            if (result) {
                sReportRecord.add(componentKey.getComponentName().flattenToString());
            }
        }, "reportComponentNameChanged"));
    }

    /**
     * When the policy applies, the incoming label is replaced by the title in IconCache's evil-app
     * cache entry for the component. A blank cached title keeps the incoming label.
     */
    public static CharSequence getEvilComponentFixTitleIfNeed(ComponentKey componentKey,
                                                              CharSequence toSetLabel) {
        if (componentKey == null) {
            Logger.warn("EvilAppHelper", "getEvilComponentFixTitleIfNeed componentName is null");
            return toSetLabel;
        }

        if (!isNeedHandleOnComponentChanged(componentKey)) {
            return toSetLabel;
        }

        BaseIconCache.CacheEntry cacheEntry = IconCache.getInstace()
                .getEvilAppCacheEntry(componentKey.getComponentName());
        if (TextUtils.isEmpty(cacheEntry.title)) {
            Logger.warn("EvilAppHelper", "need fix evil app title, but it is empty");
            return toSetLabel;
        }
        Logger.warn("EvilAppHelper", String.format(Locale.ENGLISH,
                "evil app %s getLabel from %s to %s",
                componentKey.getComponentName().flattenToString(), toSetLabel, cacheEntry.title));
        toSetLabel = cacheEntry.title;
        return toSetLabel;
    }

    /**
     * This is the icon counterpart: when the policy applies, the cached bitmap is used if it is
     * not null, and otherwise the given bitmap is returned.
     */
    public static Bitmap getEvilComponentFixIconIfNeed(ComponentKey componentKey,
                                                       Bitmap bitmap) {
        if (componentKey == null) {
            Logger.warn("EvilAppHelper", "getEvilComponentFixIconIfNeed componentName is null");
            return bitmap;
        }

        if (!isNeedHandleOnComponentChanged(componentKey)) {
            return bitmap;
        }
        BitmapInfo iconEntry = IconCache.getInstace().getEvilAppCacheEntry(componentKey.getComponentName());
        if (iconEntry.icon != null) {
            Logger.warn("EvilAppHelper",
                    "evil app loadIcon:" + componentKey.getComponentName().flattenToString());
            return iconEntry.icon;
        }
        Logger.warn("EvilAppHelper", "need fix evil app icon, but it is null");
        return bitmap;
    }

    /**
     * Uses the application-level label from the PackageInfo read with flags 0. It falls back to
     * the given title when there is no context, no package info, no applicationInfo, or a blank
     * label; isEmptyLabel treats null as blank.
     */
    private static CharSequence getFixTitle(ComponentName componentName, CharSequence title) {
        Context myContext = getContext();
        if (myContext == null) {
            Logger.warn("EvilAppHelper", "getFixTitleIfNeed context is null");
            return title;
        }
        PackageManager myPackageManager = myContext.getPackageManager();
        CharSequence packageLabel = null;
        Optional<PackageInfo> optionalPackageInfo = PackageManagerHelper.getPackageInfo(
                myPackageManager, componentName.getPackageName(), 0);
        // 应用级别的名称
        if (optionalPackageInfo.isPresent()) {
            PackageInfo packageInfo = optionalPackageInfo.get();
            if (packageInfo.applicationInfo != null) {
                packageLabel = packageInfo.applicationInfo.loadLabel(myPackageManager);
            }
        }

        // A package-level label of only spaces is rejected just like a component label, so an app
        // that is blank at both levels keeps its original title.
        if (!isEmptyLabel(packageLabel)) {
            Logger.info("EvilAppHelper", "use application level label : " + packageLabel);
            return packageLabel;
        }
        return title;
    }

    /**
     * Tries three sources in order: the application icon drawn through Utilities.createIconBitmap,
     * then DrawableUtil.getOptimizationIcon built from the original icon, and finally the original
     * icon itself.
     */
    private static Bitmap getFixIcon(ComponentName componentName, Bitmap icon) {
        if (componentName == null) {
            return icon;
        }
        Context myContext = getContext();
        if (myContext == null) {
            Logger.warn("EvilAppHelper", "getFixIcon context is null");
            return icon;
        }
        PackageManager myPackageManager = myContext.getPackageManager();
        Bitmap packageIcon = null;
        Optional<PackageInfo> optionalPackageInfo = PackageManagerHelper.getPackageInfo(
                myPackageManager, componentName.getPackageName(), 0);
        // 应用级别的图标
        if (optionalPackageInfo.isPresent()) {
            PackageInfo packageInfo = optionalPackageInfo.get();
            if (packageInfo.applicationInfo != null) {
                packageIcon = Utilities.createIconBitmap(
                        packageInfo.applicationInfo.loadIcon(myPackageManager), myContext);
            }
        }

        // The application-level icon gets the same middle-row transparency test, so an app that is
        // transparent at both levels moves on to the default icon.
        if (packageIcon != null && !isTransparentIcon(packageIcon)) {
            Logger.info("EvilAppHelper", "use application level icon : " + componentName.toShortString());
            return packageIcon;
        }

        // 应用级别图标不可用时，使用优化后的默认图标
        Bitmap defaultIcon = DrawableUtil.getOptimizationIcon(icon, myContext, true);
        if (defaultIcon != null) {
            Logger.info("EvilAppHelper", "use default icon : " + componentName.toShortString());
            return defaultIcon;
        }
        return icon;
    }

    /**
     * Only the row at height / 2 is tested. For a 192x192 bitmap that is row 96, 192 pixels, and
     * one opaque or translucent pixel there is enough to count the icon as visible.
     */
    private static boolean isTransparentIcon(Bitmap icon) {
        // A missing icon is not treated as a hidden one.
        if (icon == null) {
            return false;
        }

        int width = icon.getWidth();
        int height = icon.getHeight();
        int y = height / 2;
        for (int i = 0; i < width; i++) {
            int pixel = icon.getPixel(i, y);
            // Any pixel in that row with a nonzero alpha makes the icon visible.
            if ((pixel & 0xFF000000) != 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * The first test catches null, empty, and text that trim() empties; trim only removes
     * characters up to U+0020. The loop then catches text made only of other whitespace, such as
     * U+2003 em spaces. A label of only U+00A0 no-break spaces is not blank, because
     * Character.isWhitespace rejects that character.
     */
    private static boolean isEmptyLabel(CharSequence title) {
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(title.toString().trim())) {
            return true;
        }

        int whiteSpaceCount = 0;
        for (int i = 0; i < title.length(); i++) {
            if (Character.isWhitespace(title.charAt(i))) {
                whiteSpaceCount++;
            }
        }
        if (whiteSpaceCount == title.length()) {
            return true;
        }

        return false;
    }

    /**
     * commit is synchronous and replaces the whole stored set under evil_app_data. Without a
     * context, nothing is saved and the change lives only in memory.
     */
    private static void saveData(Set<String> evilApps) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences("evil_app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putStringSet("evil_app_data", evilApps);
        editor.commit();
    }

    /**
     * The empty HashSet is also the default that getStringSet returns when nothing has been stored
     * yet.
     */
    private static Set<String> getEvilAppSet() {
        Context context = getContext();
        Set<String> set = new HashSet<String>();
        if (context == null) {
            Logger.warn("EvilAppHelper", "getEvilAppSet context is null");
            return set;
        }

        SharedPreferences sp = context.getSharedPreferences("evil_app", Context.MODE_PRIVATE);
        return sp.getStringSet("evil_app_data", set);
    }

    /**
     * The provider context is tried first, then the application, then the Launcher activity. The
     * result can still be null, and every caller in this class checks for that.
     */
    private static Context getContext() {
        Context context = LauncherProvider.getProviderContext();
        if (context != null) {
            return context;
        }
        LauncherApplication application = LauncherApplication.getActiveInstance();
        if (application != null) {
            return application;
        }
        return Launcher.getLauncher();
    }

    /**
     * The policy decides first: with type 2 or 3, strategy 1 means true and strategy 0 means
     * false. Any other type or strategy falls through to keyword matching against the long label
     * and then the short label.
     */
    public static boolean isEvilShortcutMenu(ShortcutInfoCompat shortcutInfo) {
        if (shortcutInfo == null) {
            Logger.warn("EvilAppHelper", "isMisleadingShortcutMenu shortcutInfo is null");
            return false;
        }

        String packageName = shortcutInfo.getPackage();
        AppPolicy policy = APP_POLICY.get("misleading-shortcut-menu");
        if (policy == null) {
            return false;
        }

        int type = policy.getPolicyType();
        int strategy = policy.getStrategy(packageName);
        if (type == 2
                || type == 3) {
            if (strategy == 1) {
                return true;
            } else if (strategy == 0) {
                return false;
            }
        }

        // The loop runs over a fixed copy, so it sees one version of the keywords even if
        // onPolicyChange clears and reloads the list meanwhile.
        List<String> evilShortcutMenuKeyword = new ArrayList<>(sEvilShortcutMenuKeyword);
        for (String keyword : evilShortcutMenuKeyword) {
            // 长名称
            CharSequence label = shortcutInfo.getLongLabel();
            if (!TextUtils.isEmpty(label) && label.toString().contains(keyword)) {
                Logger.info("EvilAppHelper", String.format(Locale.ENGLISH,
                        "%s,%s is in keyword list", packageName, label));
                return true;
            }
            // 短名称
            label = shortcutInfo.getShortLabel();
            if (!TextUtils.isEmpty(label) && label.toString().contains(keyword)) {
                Logger.info("EvilAppHelper", String.format(Locale.ENGLISH,
                        "%s,%s is in keyword list", packageName, label));
                return true;
            }
        }
        return false;
    }

    /**
     * Runs synchronously on the caller's thread. Each shortcut becomes id##longLabel##shortLabel
     * and the parts are joined by commas; two shortcuts give, for example,
     * "a##Open##O,b##Scan##S".
     */
    public static void reportShortcutMenu(List<ShortcutInfoCompat> shortcuts) {
        if (shortcuts == null || shortcuts.size() == 0) {
            Logger.warn("EvilAppHelper", "reportShortcutMenu shortcuts is null or shortcuts size = 0");
            return;
        }

        AppPolicy policy = APP_POLICY.get("misleading-shortcut-menu");
        if (policy == null) {
            return;
        }

        if (!policy.isReportable()) {
            Logger.info("EvilAppHelper", String.format(Locale.ENGLISH, "%s isReportable is false",
                    "misleading-shortcut-menu"));
            return;
        }

        StringBuilder sb = new StringBuilder();
        int size = shortcuts.size();
        for (int i = 0; i < size; i++) {
            ShortcutInfoCompat shortcutInfo = shortcuts.get(i);
            sb.append(shortcutInfo.getId())
                    .append("##").append(shortcutInfo.getLongLabel())
                    .append("##").append(shortcutInfo.getShortLabel());
            if (i < size - 1) {
                sb.append(",");
            }
        }
        // The whole list is reported under the activity of the first shortcut, and that activity
        // plus the menu text forms the key for duplicate detection.
        ComponentName componentName = shortcuts.get(0).getActivity();
        String record = componentName.flattenToString() + "##" + sb;
        // The same menu for the same activity is reported only once per process, and only once a
        // report has succeeded.
        if (sReportRecord.contains(record)) {
            Logger.info("EvilAppHelper", String.format(Locale.ENGLISH, "%s has been reported", record));
            return;
        }

        Bundle data = new Bundle();
        data.putString("packageName", componentName.getPackageName());
        data.putString("componentName", componentName.flattenToString());
        data.putString("menu", sb.toString());
        boolean result = SEC_EVENT_API.report(data,
                1011004004, "1.0");
        Logger.info("EvilAppHelper", String.format(Locale.ENGLISH, "reportShortcutMenu %s,%b", data, result));
        if (result) {
            sReportRecord.add(record);
        }
    }

    /**
     * Appends the comma-separated rule to the keyword list without clearing it first;
     * onPolicyChange clears the list before calling this. Keywords are not trimmed, so "a, b"
     * yields " b" with a leading space.
     */
    private static void loadEvilShortcutMenuKeyword() {
        try {
            Optional<Policy> policyOptional = PolicyManager.getInstance().getPolicy(
                    "evil-shortcut-menu-keyword");
            if (!policyOptional.isPresent()) {
                Logger.warn("EvilAppHelper", "loadEvilShortcutMenuItem getPolicy return null");
                return;
            }
            String ruleString = (String) policyOptional.get()
                    .getAttributes().get("evil-shortcut-menu-keyword-rule");
            Logger.info("EvilAppHelper", String.format(Locale.ENGLISH, "evil-shortcut-menu-keyword : %s",
                    ruleString));
            if (TextUtils.isEmpty(ruleString)) {
                return;
            }
            String[] ruleArray = ruleString.split(",");
            Collections.addAll(sEvilShortcutMenuKeyword, ruleArray);
        } catch (NoClassDefFoundError | IllegalArgumentException e) {
            Logger.warn("EvilAppHelper", "loadEvilShortcutMenuItem exception : " + e);
        }
    }

    /**
     * All three callbacks hand the policy name to onPolicyChange on the thread pool, so the
     * listener returns at once. The same errors as in the keyword load are caught and logged.
     */
    private static void registerPolicyListener() {
        try {
            PolicyManager.getInstance().addOnPolicyChangeListener(
                    new PolicyManager.OnPolicyChangeListener() {
                        @Override
                        public void onPolicyAdded(String policyName) {
                            Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(
                                    () -> onPolicyChange(policyName),
                                    "EvilAppHelper.onPolicyAdded"));
                        }

                        @Override
                        public void onPolicyRemoved(String policyName) {
                            Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(
                                    () -> onPolicyChange(policyName),
                                    "EvilAppHelper.onPolicyRemoved"));
                        }

                        @Override
                        public void onPolicyReplaced(String policyName) {
                            Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(
                                    () -> onPolicyChange(policyName),
                                    "EvilAppHelper.onPolicyReplaced"));
                        }
                    }
            );
        } catch (NoClassDefFoundError | IllegalArgumentException e) {
            Logger.warn("EvilAppHelper", "registerPolicyListener exception : " + e);
        }
    }

    // 后台线程
    private static void onPolicyChange(String policyName) {
        // Only the keyword policy and the misleading-shortcut-menu policy are of interest here.
        // The keyword policy also reloads the list, and then both ask the model to reload and bind
        // deep shortcuts.
        if (!"evil-shortcut-menu-keyword".equals(policyName)
                && !"misleading-shortcut-menu".equals(policyName)) {
            return;
        }
        Logger.info("EvilAppHelper", String.format(Locale.ENGLISH, "onPolicyChange %s", policyName));

        if ("evil-shortcut-menu-keyword".equals(policyName)) {
            sEvilShortcutMenuKeyword.clear();
            loadEvilShortcutMenuKeyword();
        }
        // Without a launcher or model nothing is rebound, but the reloaded keywords still apply to
        // later isEvilShortcutMenu checks.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn("EvilAppHelper", "onPolicyChange launcher is null");
            return;
        }
        LauncherModel launcherModel = launcher.getModel();
        if (launcherModel == null) {
            Logger.warn("EvilAppHelper", "onPolicyChange launcherModel is null");
            return;
        }
        Logger.info("EvilAppHelper", "onPolicyChange loadAndBindDeepShortcutsOnPolicyChange");
        launcherModel.loadAndBindDeepShortcutsOnPolicyChange();
    }

    /**
     * isDetail only controls whether the package name is logged. The package is passed to the
     * model as changed for the current user's handle from UserInfoCache.
     */
    private static void onForbiddenHideLauncherIconPolicyChange(String packageName,
                                                                boolean isDetail) {
        Launcher launcher = Launcher.getLauncher();
        // The caller has already taken the package out of sChangedPackage, so returning here drops
        // that package's update.
        if (launcher == null) {
            Logger.warn("EvilAppHelper", "onForbiddenHideLauncherIconPolicyChange launcher is null");
            return;
        }
        LauncherModel launcherModel = launcher.getModel();
        if (launcherModel == null) {
            Logger.warn("EvilAppHelper", "onForbiddenHideLauncherIconPolicyChange launcherModel is null");
            return;
        }
        if (isDetail) {
            Logger.warn("EvilAppHelper", String.format(Locale.ENGLISH,
                    "onForbiddenHideLauncherIconPolicyChange %s", packageName));
        }
        int currentUserId = UserHandleCompat.getCurrentUserId();
        UserHandleCompat uh = UserHandleCompat
                .fromUser(UserInfoCache.getInstance().getUserHandle(currentUserId));
        launcherModel.onPackageChanged(new UserAppPackage(packageName, uh));
    }

    /**
     * Runs only when the launcher exists and has finished binding items. Otherwise the queue stays
     * as it is, to be handled from onLoadAllAppFinish or on the next strategy change.
     */
    private static void handlePackageChanged() {
        if (sChangedPackage.isEmpty()) {
            return;
        }
        // 只有launcher完成绑定后，才会真正执行处理
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn("EvilAppHelper", "handlePackageChanged: launcher invalid");
            return;
        }
        if(!launcher.isFinishBindItem()){
            Logger.warn("EvilAppHelper", "handlePackageChanged: binding-items not finished");
            return;
        }
        Logger.info("EvilAppHelper", "handlePackageChanged start size:" + sChangedPackage.size());
        JLogUtil.logCpu(4,
                "sChangedPackage size:" + sChangedPackage.size());
        // Per-package logging is limited to small batches: 10 queued packages are each logged,
        // while 11 or more are not.
        boolean isDetail = sChangedPackage.size() <= 10;
        for(String packageName : sChangedPackage){
            sChangedPackage.remove(packageName);
            onForbiddenHideLauncherIconPolicyChange(packageName, isDetail);
        }
        // Each package is removed before it is handled, so a package added during the loop stays
        // pending for the next run.
        Logger.info("EvilAppHelper", "handlePackageChanged end");
    }

    /**
     * Reportable and type changes only update the cached fields. A strategy change reloads the
     * whole policy and, for forbidden-hide-launcher-icon, queues the packages that changed.
     */
    private static class OnPolicyChangeListener
            implements SeAppPolicyManagerApi.OnPolicyChangeListener {
        @Override
        public void onReportableChanged(String policyName, boolean reportable) {
            AppPolicy policy = APP_POLICY.get(policyName);
            if (policy == null) {
                return;
            }
            policy.setReportable(reportable);
        }

        @Override
        public void onPolicyTypeChanged(String policyName, int type) {
            AppPolicy policy = APP_POLICY.get(policyName);
            if (policy == null) {
                return;
            }
            policy.setPolicyType(type);
        }

        @Override
        public void onPackageStrategyChanged(String policyName, Map<String, Integer> strategys) {
            // The change is ignored unless the user this launcher runs as equals the user returned
            // by ActivityManagerEx.getCurrentUser().
            if (!Objects.equals(UserHandleCompat.getCurrentUserId(),
                    ActivityManagerEx.getCurrentUser())) {
                Logger.info("EvilAppHelper", "onPackageStrategyChanged: user not match."
                        + " myUser " + UserHandleCompat.getCurrentUserId()
                        + "; currentUser " + ActivityManagerEx.getCurrentUser());
                return;
            }

            AppPolicy policy = APP_POLICY.get(policyName);
            if (policy == null) {
                Logger.warn("EvilAppHelper", "onPackageStrategyChanged -> unknown policyName:" + policyName);
                return;
            }
            // The old strategies are copied before loadPolicy clears them, so they can be compared
            // with the new values afterwards.
            HashMap<String, AppPolicy.Strategy> oldStrategies = new HashMap<>(policy.getStrategy());
            // The cache is reloaded from the manager itself; the strategys argument is used only
            // to choose which packages to compare.
            loadPolicy(policy);

            // Other policies only refresh their cache; only this policy leads to package updates.
            if (!Objects.equals(policyName, "forbidden-hide-launcher-icon")) {
                return;
            }

            if (strategys == null) {
                return;
            }

            filterChangedPackaged(strategys, oldStrategies);
            Logger.info("EvilAppHelper", "onPackageStrategyChanged -> changed package size:" +
                    sChangedPackage.size());
            if (sChangedPackage.size() == 0) {
                Logger.info("EvilAppHelper", "onPackageStrategyChanged -> no strategy changes are applied");
                return;
            }

            // While the workspace is loading, the queued packages wait and are handled from
            // onLoadAllAppFinish.
            if (Launcher.getLauncher() != null && Launcher.getLauncher().isWorkspaceLoading()) {
                Logger.warn("EvilAppHelper", "launcher is loading, do not handle");
                return;
            }
            // launcher未在加载中，直接处理
            handlePackageChanged();
        }
    }

    /**
     * 过滤变更的白黑名单
     * 只处理已安装且新策略为黑名单（1）或白名单（0）的应用，找到发生了改变的应用
     *
     * @param strategys    变更后的strategys
     * @param oldStrategys 变更前的strategys
     */
    private static void filterChangedPackaged(Map<String, Integer> strategys,
                                              HashMap<String, AppPolicy.Strategy> oldStrategys) {
        // Installed packages are read with flags 0 through the active LauncherApplication's
        // package manager. An empty result is taken as a failed lookup, and nothing is queued.
        Set<String> installedApps = LauncherApplication.getActiveInstance()
                .getPackageManager()
                .getInstalledPackages(0)
                .stream()
                .map(p -> p.packageName)
                .collect(Collectors.toSet());
        if (installedApps.isEmpty()) {
            Logger.warn("EvilAppHelper", "filterChangedPackaged -> load InstalledApps failed.");
            return;
        }
        Logger.info("EvilAppHelper", "filterChangedPackaged -> load InstalledApps size:" +
                installedApps.size());

        // Packages in the new map that are not installed are skipped.
        strategys.forEach((packageName, newStrategy) -> {
            if (!installedApps.contains(packageName)) {
                return;
            }
            // 既不是黑名单也不是白名单，则跳过
            if (newStrategy.intValue() != 1 && newStrategy.intValue() != 0) {
                return;
            }
            Optional<Integer> oldStrategyOptional =
                    Optional.ofNullable(oldStrategys.get(packageName))
                            .map(AppPolicy.Strategy::getStrategy);
            // 存在且相等，说明值没有改变
            if (oldStrategyOptional.isPresent() && oldStrategyOptional.get().equals(newStrategy)) {
                return;
            }
            // 不存在则说明该包是新包，更新的策略中不是黑名单不进行处理
            if (!oldStrategyOptional.isPresent() && newStrategy.intValue() != 1) {
                return;
            }
            // 收集需要处理的应用，延后处理
            sChangedPackage.add(packageName);
        });
    }

}
