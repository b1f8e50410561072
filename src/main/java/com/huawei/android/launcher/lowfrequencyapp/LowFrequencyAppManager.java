/*
 * Decides which launcher shortcuts belong to low-frequency stub apps and tracks their badge and
 * download state. Two package lists are loaded once from customization XML files when the class
 * initializes. The stub and cloud-stub checks first require a package to be in those lists, then
 * consult the installed app's manifest meta-data, and fall back to the per-instance
 * mLowFrequencyList cache when no ApplicationInfo comes back. addShortCutInfo fills that cache and
 * sets the badge flag, while the downloading-list methods feed isDownloading. One shared instance
 * comes from getInstance, and clearData empties the caches and recycles the shared badge bitmap.
 */
package com.huawei.android.launcher.lowfrequencyapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.util.Xml;

import com.huawei.android.launcher.CustomizedXmlPath;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.MarkBitmapUtils;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutInfo;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * this is low frequency app manager for manager the stub, such as : huaweimap and so gone app .
 *
 */
public class LowFrequencyAppManager {
    /**
     * Shared badge bitmap, created lazily by getLowFrequencyMarkBitmap and recycled and reset to
     * null by clearData, so the next request rebuilds it.
     */
    private static volatile Bitmap sLowFrequencyMarkBitmap;

    /**
     * Packages named in lfapp_list.xml; gates isLowFrequencyApp and isStubApp. Replaced by the
     * static initializer below.
     */
    private static List<String> sCustLowFrequencyAppsList = new ArrayList<>(16);

    /**
     * Packages named in csapp_list.xml; gates both isCloudStubApp overloads that take a context.
     */
    private static List<String> sCustCloudStubAppsList = new ArrayList<>(16);

    /**
     * Packages recorded by addShortCutInfo; used as the answer when no ApplicationInfo is returned
     * for a listed package.
     */
    private List<String> mLowFrequencyList = new ArrayList<>(16);

    /**
     * Packages currently downloading; isDownloading reports true only for entries here that also
     * pass isStubApp.
     */
    private List<String> mDownloadingList = new ArrayList<>(16);

    static {
        // Runs once when the class loads, so later edits to the customization files are not picked
        // up by this process.
        sCustLowFrequencyAppsList = initLowFrequencyAppsFromCust("lfapp_list.xml");
        sCustCloudStubAppsList = initLowFrequencyAppsFromCust("csapp_list.xml");
        Logger.info("LowFrequencyAppManager ", "init low frequency apps, LowFrequencyAppList:"
                + sCustLowFrequencyAppsList.size() + "; CloudStubAppsList:" + sCustCloudStubAppsList.size());
    }

    /**
     * Collects the name attribute of every pkgInfo start tag in the customization file located by
     * CustomizedXmlPath. An empty path or an absent file gives an empty list. A parse or read
     * error stops parsing and returns the names gathered so far. For example, entries named a.b,
     * an empty name and c.d yield [a.b, c.d].
     */
    private static List<String> initLowFrequencyAppsFromCust(String fileName) {
        String lowFrequencyListPath = CustomizedXmlPath.getCustomizedFileName(fileName, 0);
        final List<String> emptyAppsList = new ArrayList<>(16);
        if (TextUtils.isEmpty(lowFrequencyListPath)) {
            return emptyAppsList;
        }
        File mCustLowFrequencyAppFile = new File(lowFrequencyListPath);
        if (!mCustLowFrequencyAppFile.exists()) {
            Logger.info("LowFrequencyAppManager ", "init low frequency: file is not exist, isn't support low frequency");
            return emptyAppsList;
        }
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(mCustLowFrequencyAppFile);
            final XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser determine the encoding from the document itself.
            parser.setInput(inputStream, null);

            int type = XmlPullParser.START_DOCUMENT;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                final String name = parser.getName();
                if (!"pkgInfo".equals(name)) {
                    continue;
                }
                String packageName = parser.getAttributeValue(null, "name");
                if (TextUtils.isEmpty(packageName)) {
                    Logger.info("LowFrequencyAppManager ", "initLowFrequencyAppsFromCust packageName is null");
                    continue;
                }
                // Duplicate entries in the file are kept; the contains checks that use this list
                // are unaffected by them.
                emptyAppsList.add(packageName);
            }
        } catch (FileNotFoundException e) {
            Logger.err("LowFrequencyAppManager ", "initLowFrequencyAppsFromCust invalid file");
        } catch (XmlPullParserException e) {
            Logger.err("LowFrequencyAppManager ", "initLowFrequencyAppsFromCust parse xml fail");
        } catch (IOException e) {
            Logger.err("LowFrequencyAppManager ", "initLowFrequencyAppsFromCust unknown error");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.err("LowFrequencyAppManager ", "initLowFrequencyAppsFromCust unknown error");
                }
            }
        }
        return emptyAppsList;
    }

    /**
     * new LowFrequencyAppManager Single Instance Mode
     *
     * @return single LowFrequencyAppManager instance
     */
    public static synchronized LowFrequencyAppManager getInstance() {
        // The holder class is loaded only on the first call here, so the instance is created
        // lazily.
        return LowFrequencyAppManagerHolder.launcherLayoutManager;
    }

    /**
     * check whether is low frequency
     *
     * @param packageName package name
     * @return true / false
     */
    public boolean isLowFrequencyApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            Logger.info("LowFrequencyAppManager ", "isLowFrequencyApp, packageName == null");
            return false;
        }
        // A plain list lookup; unlike isStubApp, it ignores install state and meta-data.
        return sCustLowFrequencyAppsList.contains(packageName);
    }

    /**
     * check whether is cloud app
     *
     * @param packageName package name
     * @return true / false
     */
    public boolean isCloudStubApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            Logger.dbg("LowFrequencyAppManager ", "isCloudStubApp, packageName == null");
            return false;
        }
        return sCustCloudStubAppsList.contains(packageName);
    }

    /**
     * check whether is stub app , low frequency and metadata is stub
     *
     * @param context       application context
     * @param componentName component name
     * @return false / true
     */
    public boolean isStubApp(Context context, ComponentName componentName) {
        if (componentName == null) {
            Logger.verbose("LowFrequencyAppManager ", "isStubApp, componentName == null");
            return false;
        }
        return isStubApp(context, componentName.getPackageName());
    }

    /**
     * check whether is stub app , low frequency and metadata is stub
     *
     * @param context     application context
     * @param packageName package name
     * @return application is stub
     */
    public boolean isStubApp(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            Logger.info("LowFrequencyAppManager ", "isStubApp, context == null or packageName is null");
            return false;
        }
        // Membership in the customization list is required; meta-data alone never makes an app a
        // stub here.
        if (!sCustLowFrequencyAppsList.contains(packageName)) {
            return false;
        }
        ApplicationInfo applicationInfo =
                PackageManagerHelper.getApplicationInfo(context.getPackageManager(), packageName,
                        PackageManager.GET_META_DATA);
        // When no ApplicationInfo is returned, the answer comes from the runtime cache that
        // addShortCutInfo fills.
        if (applicationInfo == null) {
            return mLowFrequencyList.contains(packageName);
        } else {
            // A returned package counts as a stub only if its apktype meta-data equals "stub";
            // missing meta-data gives an empty string and so false.
            final String apkStYpe = getAppMetadata(applicationInfo);
            return "stub".equals(apkStYpe);
        }
    }

    /**
     * need HSL ability check icon is HSL preset icon
     *
     * @param info shortcut info
     * @return true/flase
     */
    public boolean isHslStubApp(ShortcutInfo info) {
        if (info == null) {
            Logger.info("LowFrequencyAppManager ", "isHslStubApp, shortcutInfo == null");
            return false;
        }
        Intent intent = info.mIntent;
        // A shortcut is an HSL preset only when its intent carries the hslPresetIcon extra set to
        // true; a missing extra defaults to false.
        return intent != null && intent.getBooleanExtra("hslPresetIcon", false);
    }

    /**
     * check whether is cloud app , low frequency and metadata is cloud
     *
     * @param context       application context
     * @param componentName component name
     * @return false / true
     */
    public boolean isCloudStubApp(Context context, ComponentName componentName) {
        if (context == null || componentName == null) {
            Logger.info("LowFrequencyAppManager ", "isCloudStubApp, componentName == null");
            return false;
        }
        return isCloudStubApp(context, componentName.getPackageName());
    }

    /**
     * check whether is cloud app , low frequency and metadata is cloud
     *
     * @param context     application context
     * @param packageName package name
     * @return false / true
     */
    public boolean isCloudStubApp(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            Logger.info("LowFrequencyAppManager isCloudStubApp, context == null or packageName is null");
            return false;
        }
        // Cloud stubs use the separate csapp list and the apptype meta-data key, which must equal
        // agdstub.
        if (!sCustCloudStubAppsList.contains(packageName)) {
            return false;
        }
        ApplicationInfo applicationInfo =
                PackageManagerHelper.getApplicationInfo(context.getPackageManager(), packageName,
                        PackageManager.GET_META_DATA);
        if (applicationInfo == null) {
            // Falls back to the same mLowFrequencyList cache that isStubApp uses.
            return mLowFrequencyList.contains(packageName);
        } else {
            BaseBundle metaData = applicationInfo.metaData;
            return metaData != null && "agdstub".equals(metaData.getString("apptype"));
        }
    }

    /**
     * mark the shortcut as low frequency app when it is a stub, cloud stub or HSL preset app
     *
     * @param context application context
     * @param info    shortcut info object
     */
    public void addShortCutInfo(Context context, ShortcutInfo info) {
        if (context == null || info == null) {
            Logger.info("LowFrequencyAppManager ", "addShortCutInfo context == null || info == null return");
            return;
        }
        // Computed first because it decides both the marking and whether the package is cached.
        boolean isHslStub = isHslStubApp(info);
        if (isStubApp(context, info.componentName) || isCloudStubApp(context, info.componentName) || isHslStub) {
            info.setIsFrequencyApp(true);
            MarkBitmapUtils.addOrRemoveMarkIconInContainer(info, "add_low_frequency_mark_flag");
            // HSL presets are marked but not added to the cache here, so isStubApp's fallback does
            // not learn their package from this call.
            if (!isHslStub) {
                addLowFrequencyApps(info.componentName.getPackageName());
            }
        }
    }

    /**
     * set low frequency icon flag
     *
     * @param context   application context
     * @param shortInfo shortcut info object
     */
    public void addOrRemoveMarkIcon(Context context, ShortcutInfo shortInfo) {
        // Only packages in the cloud-stub list are touched; all others keep their current flag and
        // mark.
        if (context == null || shortInfo == null || !isCloudStubApp(shortInfo.getInfoPackageName())) {
            return;
        }
        // Re-evaluating with meta-data lets the flag be cleared as well as set, for example when
        // the package no longer reports apptype agdstub. The container mark is then refreshed with
        // the same flag key.
        if (getInstance().isCloudStubApp(context, shortInfo.componentName)) {
            shortInfo.setIsFrequencyApp(true);
        } else {
            shortInfo.setIsFrequencyApp(false);
        }
        MarkBitmapUtils.addOrRemoveMarkIconInContainer(shortInfo, "add_low_frequency_mark_flag");
    }

    /**
     * low frequency application icon
     *
     * @return found bitmap icon
     */
    public static synchronized Bitmap getLowFrequencyMarkBitmap() {
        // Lazily loaded from the active application instance under the class lock. The volatile
        // field makes clearData's reset visible to later callers.
        if (sLowFrequencyMarkBitmap == null) {
            sLowFrequencyMarkBitmap =
                    MarkBitmapUtils.getIconForMarkContainer(LauncherApplication.getActiveInstance(),
                            R.drawable.ic_low_frequency_badge);
        }
        return sLowFrequencyMarkBitmap;
    }

    /**
     * add low frequency apps
     *
     * @param lowFrequencyApp low frequency app
     */
    public void addLowFrequencyApps(String lowFrequencyApp) {
        if (TextUtils.isEmpty(lowFrequencyApp)) {
            Logger.info("LowFrequencyAppManager ", "addLowFrequencyApps, packageName is null");
            return;
        }
        // Kept free of duplicates, so a single removeFrequencyApps call fully clears a package.
        if (!mLowFrequencyList.contains(lowFrequencyApp)) {
            mLowFrequencyList.add(lowFrequencyApp);
        }
    }

    /**
     * remove low frequency apps cache
     *
     * @param lowFrequencyApp low frequency app
     */
    public void removeFrequencyApps(String lowFrequencyApp) {
        if (TextUtils.isEmpty(lowFrequencyApp)) {
            Logger.info("LowFrequencyAppManager ", "removeFrequencyApps, packageName is null");
            return;
        }
        if (mLowFrequencyList.contains(lowFrequencyApp)) {
            mLowFrequencyList.remove(lowFrequencyApp);
        }
    }

    /**
     * add low frequency download cache
     *
     * @param downloadApp download app
     */
    public void addDownloadingList(String downloadApp) {
        if (TextUtils.isEmpty(downloadApp)) {
            return;
        }
        if (!mDownloadingList.contains(downloadApp)) {
            mDownloadingList.add(downloadApp);
        }
    }

    /**
     * remove low frequency download cache
     *
     * @param downloadApp download app
     */
    public void removeDownloadingList(String downloadApp) {
        // remove on an absent entry leaves the list unchanged, so no contains check is needed.
        if (!TextUtils.isEmpty(downloadApp)) {
            mDownloadingList.remove(downloadApp);
        }
    }

    /**
     * Reads the apktype meta-data value. It returns an empty string when appInfo or its meta-data
     * is null, and null when the key is absent, which the equals call in isStubApp handles.
     */
    private String getAppMetadata(ApplicationInfo appInfo) {
        String apkStYpe = "";
        if (appInfo != null) {
            BaseBundle metaData = appInfo.metaData;
            if (metaData != null) {
                apkStYpe = metaData.getString("apktype");
            }
        }
        return apkStYpe;
    }

    /**
     * application in downloading
     *
     * @param context      context
     * @param shortcutInfo shortcutInfo
     * @return true / false
     */
    public boolean isDownloading(Context context, ShortcutInfo shortcutInfo) {
        if (shortcutInfo == null) {
            Logger.warn("LowFrequencyAppManager ", "isDownloading, info == null");
            return false;
        }
        // A combination shortcut is checked through its two component shortcuts rather than its
        // own componentName.
        if (shortcutInfo instanceof CombinationShortcutInfo) {
            return checkCombShortcutDownloading(context, (CombinationShortcutInfo) shortcutInfo);
        } else {
            if (shortcutInfo.componentName == null) {
                Logger.warn("LowFrequencyAppManager ", "isDownloading, info.componentName == null");
                return false;
            }
            // Both conditions are required: a package on the downloading list is ignored unless it
            // is also a stub.
            return isStubApp(context, shortcutInfo.componentName)
                    && mDownloadingList.contains(shortcutInfo.componentName.getPackageName());
        }
    }

    /**
     * Reports downloading when either the primary or the secondary shortcut's package is a stub on
     * the downloading list. If either part is missing, or the context is null, the result is
     * false.
     */
    private boolean checkCombShortcutDownloading(Context context, CombinationShortcutInfo shortcutInfo) {
        if (context == null || shortcutInfo.getPrimShortcut() == null || shortcutInfo.getSecShortcut() == null) {
            Logger.warn("LowFrequencyAppManager ", "the combination shortcut is not valid");
            return false;
        }
        String primPkg = shortcutInfo.getPrimShortcut().getInfoPackageName();
        boolean primDownloading = isStubApp(context, primPkg) && mDownloadingList.contains(primPkg);

        String secPkg = shortcutInfo.getSecShortcut().getInfoPackageName();
        boolean secDownloading = isStubApp(context, secPkg) && mDownloadingList.contains(secPkg);
        return primDownloading || secDownloading;
    }

    /**
     * clear low frequency data
     */
    public void clearData() {
        Logger.info("LowFrequencyAppManager ", "clearData on Launcher's onDestroy");
        // Recycling frees the pixel memory; nulling the field lets getLowFrequencyMarkBitmap
        // rebuild the badge if it is needed again.
        if (sLowFrequencyMarkBitmap != null && !sLowFrequencyMarkBitmap.isRecycled()) {
            sLowFrequencyMarkBitmap.recycle();
            sLowFrequencyMarkBitmap = null;
        }
        // The customization lists are static and stay loaded; only the runtime caches are emptied.
        mLowFrequencyList.clear();
        mDownloadingList.clear();
    }

    /**
     * The instance is created when this nested class is first loaded, which happens inside
     * getInstance.
     */
    private static class LowFrequencyAppManagerHolder {
        static LowFrequencyAppManager launcherLayoutManager = new LowFrequencyAppManager();
    }
}
