/*
 * Gathers static helpers for the launcher's customization code. It reads customization config
 * files and detects whether they changed, by comparing each file's SHA-1 digest with one stored in
 * the "launcher_flag" preferences. It reaches the running launcher through LauncherApplication and
 * Launcher for the database, provider, model, workspace and settings. It builds launch intents and
 * resolves components, falling back to a package's canonical name. It turns a saved widget order
 * string into ordered entries in WidgetCustomizeManager's classified widget map. It also resets a
 * launcher's layout from the default config XML, where values read from later config files
 * override earlier ones.
 */
package com.huawei.launcher.cust;

import android.app.ActivityOptions;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;

import com.huawei.android.launcher.CustomizedXmlPath;
import com.huawei.android.launcher.ILauncherPolicy;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ResolveInfoUserCompat;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.unlock.LauncherPackageManager;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.HideApiManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.VersionUtil;
import com.huawei.android.launcher.widget.WidgetCustomizeManager;
import com.huawei.android.launcher.widget.WidgetKey;
import com.huawei.android.os.SystemPropertiesEx;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * All members are static. System properties are read once when the class loads. The only mutable
 * field is sExistStkCustomIcon; the digest methods keep their other state in shared preferences.
 */
public class CustUtils {
    /**
     * Read once at class load, so changing the property later has no effect until the process
     * restarts.
     */
    public static final boolean LAUNCHER_DEBUG =
            SystemPropertiesEx.getBoolean("ro.config.hw_launcher_debug", false);

    /**
     * The region property consulted by isOversea; an unset or empty value counts as oversea there.
     */
    private static final String PROPCODE = SystemPropertiesEx.get("ro.product.locale.region");
    private static final String GMS_APP_VERSION = SystemPropertiesEx.get("ro.com.google.gmsversion");
    /**
     * Defaults to "NULL" when the property is unset, so isCustAppInfo can call contains without a
     * null check.
     */
    private static final String CUSTOM_PRODUCT = SystemPropertiesEx.get("ro.product.custom", "NULL");

    /**
     * Process-wide flag kept only in memory, set through setExistStkCustomIcon and read back by
     * isExistStkCustomIcon; it is not persisted.
     */
    private static boolean sExistStkCustomIcon = false;

    /**
     * Unlike isConfigFileChanged, this does not check context, path or key first, and it always
     * saves the new digest when a change is found. A missing config file, a missing class or any
     * exception gives false.
     */
    public static boolean isCotaConfigFileChanged(Context context, String filePath, String key, boolean useLocalDigest) {
        boolean result = false;
        try {
            // getCfgFile returns null when no customized copy exists, and that counts as "not
            // changed" rather than an error.
            File cfgFile = CustomizedXmlPath.getCfgFile(filePath, 0);
            if (cfgFile == null) {
                return false;
            }
            result = isFileChanged(context, cfgFile.getPath(), key, useLocalDigest, true);
        } catch (NoClassDefFoundError e) {
            Logger.err("CustUtils ", "isCotaConfigFileChanged NoClassDefFoundError: " + e.getMessage());
        } catch (Exception e) {
            Logger.err("CustUtils ", "isCotaConfigFileChanged throw exception");
        }
        return result;
    }

    /**
     * Convenience form that also stores the new digest, so a second call on an unchanged file
     * returns false.
     */
    public static boolean isConfigFileChanged(Context context, String filePath, String key, boolean useLocalDigest) {
        return isConfigFileChanged(context, filePath, key, useLocalDigest, true);
    }

    /**
     * Returns true only when the resolved config file's digest differs from the stored one. With
     * isSaveDigestValue false the stored digest stays as it is, so the same change is reported
     * again on the next call.
     */
    public static boolean isConfigFileChanged(Context context, String filePath, String key,
                                              boolean useLocalDigest, boolean isSaveDigestValue) {
        boolean result = false;
        if (context == null || TextUtils.isEmpty(filePath) || TextUtils.isEmpty(key)) {
            return false;
        }
        try {
            File cfgFile = CustomizedXmlPath.getCfgFile(filePath, 0);
            if (cfgFile == null) {
                return false;
            }
            result = isFileChanged(context, cfgFile.getPath(), key, useLocalDigest, isSaveDigestValue);
        } catch (NoClassDefFoundError e) {
            Logger.err("CustUtils ", "isConfigFileChanged NoClassDefFoundError: " + e.getMessage());
        } catch (Exception e) {
            Logger.err("CustUtils ", "isConfigFileChanged throw exception");
        }
        return result;
    }

    /**
     * True only when getCfgFile finds a file; lookup errors are logged and give false.
     */
    public static boolean isConfigFileExist(String configName) {
        File cfgFile = null;
        boolean result = false;
        try {
            cfgFile = CustomizedXmlPath.getCfgFile(configName, 0);
        } catch (NoClassDefFoundError NoClassDef) {
            Logger.err("CustUtils ", "isConfigFileExist NoClassDefFoundError: " + NoClassDef.getMessage());
        } catch (Exception e) {
            Logger.err("CustUtils ", "isConfigFileExist meet some exception.");
        }
        if (cfgFile != null) {
            result = true;
        }
        return result;
    }

    /**
     * Returns null on lookup failure as well as when no file exists, so callers cannot tell the
     * two apart.
     */
    public static File getConfigFile(String configName) {
        try {
            return CustomizedXmlPath.getCfgFile(configName, 0);
        } catch (NoClassDefFoundError NoClassDef) {
            Logger.err("CustUtils ", "getConfigFile meet class exception.");
        } catch (Exception e) {
            Logger.err("CustUtils ", "getConfigFile meet some exception.");
        }
        return null;
    }

    /**
     * Builds the preference key and hands off to isDigestChanged. A path with no dot gives false
     * without hashing the file.
     */
    private static boolean isFileChanged(Context context, String filePath, String key,
                                  boolean useLocalDigest, boolean isSaveDigestValue) {
        boolean result = false;
        if (context == null) {
            return false;
        }
        SharedPreferences sharedPref = context.getSharedPreferences("launcher_flag", Context.MODE_PRIVATE);
        if (sharedPref == null) {
            return false;
        }
        try {
            // This is the first dot anywhere in the path, including any dot in a directory name.
            int suffixPosi = filePath.indexOf(".");
            if (suffixPosi == -1) {
                return false;
            }
            // With an empty key the key comes from the path up to the first dot, with slashes
            // replaced: "/cust/xml/a.xml" gives "_cust_xml_a".
            String postfixFileKey = TextUtils.isEmpty(key) ? filePath.substring(0, suffixPosi).replace("/", "_") : key;
            // the drawer launcher keeps its own digest entry
            if (useLocalDigest && Settings.getLauncherType() == 4) {
                postfixFileKey = postfixFileKey + "@drawerui";
            }
            result = isDigestChanged(filePath, postfixFileKey, sharedPref, isSaveDigestValue);
        } catch (NoClassDefFoundError NoClassDef) {
            Logger.err("CustUtils ", "isConfigFileChanged NoClassDefFoundError: " + NoClassDef.getMessage());
        } catch (Exception e) {
            Logger.err("CustUtils ", "isConfigFileChanged exception");
        }
        return result;
    }

    /**
     * Compares the stored Base64 digest with one freshly computed from the file; if they are
     * equal, the preferences are left untouched.
     */
    private static boolean isDigestChanged(String filePath, String prefKey, SharedPreferences sharedPref,
                                    boolean isNeedSave) {
        if (sharedPref == null) {
            return false;
        }
        String prefValue = sharedPref.getString(prefKey, "");
        byte[] digest = computeSha1Digest(filePath);
        // trim removes whitespace the encoder may append, so this value matches what
        // saveFileDigestsDirectly stores for the same file.
        String newValue = Base64.encodeToString(digest, 4).trim();
        if (prefValue.equals(newValue)) {
            return false;
        }
        if (isNeedSave) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(prefKey, newValue);
            // apply writes asynchronously, so the new value is visible in memory at once but may
            // not be on disk yet.
            editor.apply();
        }
        return true;
    }

    /**
     * Hashes the file in 1024-byte chunks. It returns an empty array instead of throwing when the
     * file is missing, unreadable or the algorithm is unavailable.
     */
    private static byte[] computeSha1Digest(String progressFileName) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(progressFileName);
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] updateBytes = new byte[1024];
            while (true) {
                // read returns -1 only at end of stream; a shorter count is hashed using just that
                // many bytes of the buffer.
                int byteCount = fis.read(updateBytes);
                if (byteCount == -1) {
                    break;
                }
                md.update(updateBytes, 0, byteCount);
            }
            return md.digest();
        } catch (FileNotFoundException e) {
            Logger.err("CustUtils ", "computeSha1Digest FileNotFound exception");
        } catch (NoSuchAlgorithmException e) {
            Logger.err("CustUtils ", "computeSha1Digest NoSuchAlgorithm exception: " + e.getMessage());
        } catch (IOException e) {
            Logger.err("CustUtils ", "computeSha1Digest IOException exception");
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Logger.err("CustUtils ", " omputeSha1Digest close fileinputstream exception");
                }
            }
        }
        return new byte[0];
    }

    /**
     * Follows application, then provider, then helper, returning null as soon as one link is
     * missing. It opens the database writable, which may create or upgrade it.
     */
    public static SQLiteDatabase getLauncherDatabase() {
        LauncherApplication context = LauncherApplication.getActiveInstance();
        if (context == null) {
            return null;
        }
        LauncherProvider provider = context.getLauncherProvider();
        if (provider == null) {
            return null;
        }
        SQLiteOpenHelper dbHelper = provider.getDatabaseHelper();
        if (dbHelper == null) {
            return null;
        }
        return dbHelper.getWritableDatabase();
    }

    public static LauncherProvider getLauncherProvider() {
        LauncherApplication context = LauncherApplication.getActiveInstance();
        if (context == null) {
            return null;
        }
        return context.getLauncherProvider();
    }

    /**
     * Stops any running load before starting a new one, so the layout is read again from the
     * current data; without an application or model it does nothing.
     */
    public static void reloadLauncherLayout() {
        LauncherApplication context = LauncherApplication.getActiveInstance();
        if (context == null) {
            return;
        }
        LauncherModel model = context.getModel();
        if (model == null) {
            return;
        }
        model.stopLoader();
        model.startLoader();
    }

    public static Workspace getWorkspace() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return null;
        }
        return launcher.getWorkspace();
    }

    /**
     * Encodes as PNG at quality 100; a null or recycled bitmap gives an empty array.
     */
    public static byte[] getBytesFromBitmap(Bitmap bmp) {
        if (bmp == null || bmp.isRecycled()) {
            Logger.err("CustUtils ", "getBytesFromBitmap bitmap is null or isRecycled");
            return new byte[0];
        }
        // Sizes the buffer at four bytes per pixel to avoid regrowth, e.g. 100 x 100 gives 40000
        // bytes; PNG output is usually smaller.
        int bitmapSize = bmp.getWidth() * bmp.getHeight();
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream(bitmapSize * 4)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            baos.flush();
            return baos.toByteArray();
        } catch (IOException e) {
            Logger.err("CustUtils ", "getBytesFromBitmap IOException");
        } catch (Exception e) {
            Logger.err("CustUtils ", "getBytesFromBitmap Exception");
        }
        return new byte[0];
    }

    /**
     * decodeByteArray returns null for data it cannot decode, so callers must handle null both for
     * a null buffer and for bad bytes.
     */
    public static Bitmap getBitmapFormBytes(byte[] buffer) {
        if (buffer == null) {
            return null;
        }
        Bitmap result = null;
        try {
            result = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger.err("CustUtils ", "getBytesFromBitmap exception " + e.getMessage());
        } catch (Exception e) {
            Logger.err("CustUtils ", "getBytesFromBitmap exception ");
        }
        return result;
    }

    /**
     * Parses the saved order string, made of ";"-separated entries of "position:package" or
     * "position:package:extra". For example "0:com.example.a;3:com.example.b:x" maps "0" to a key
     * of type 1 and "3" to a key of type 2, but only if the package is among custWidgetsOrders. It
     * then merges the surviving orders into the classified widget map.
     */
    public static void classifyCustWidgetsOrders(List<Object> custWidgetsOrders) {
        Map<String, WidgetKey> custWidgetsOrderMap = new TreeMap<>();
        String orderStringFromSp = Settings.getCustWidgetOrder();
        Logger.info("CustUtils ", "orderStringFromSp=" + orderStringFromSp);
        if (orderStringFromSp == null) {
            return;
        }
        String[] orderStringInfo = orderStringFromSp.split(";");
        int length = orderStringInfo.length;
        for (int j = 0; j < length; j++) {
            if (!TextUtils.isEmpty(orderStringInfo[j])) {
                boolean isWidget = true;
                String[] orderInfo = orderStringInfo[j].split(":");
                int orderLength = orderInfo.length;
                // Three fields mark the entry as the type-2 kind, which classifyWidgets assigns to
                // ResolveInfoUserCompat items; any other count is treated as type 1 and, unless it
                // is 2, is skipped below.
                if (orderLength == 3) {
                    isWidget = true;
                } else {
                    isWidget = false;
                }
                // The length check comes first so an entry with a single field never indexes
                // orderInfo[1].
                boolean isInstalled = orderLength >= 2 && isWidgetInstalled(custWidgetsOrders, orderInfo[1], isWidget);
                if (!isInstalled || (orderLength != 2 && orderLength != 3)) {
                    Logger.info("CustUtils ", "packageName : " + (orderLength >= 2 ? orderInfo[1] : orderInfo[0]) +
                            ", isInstalled : " + isInstalled + ", orderLength : " + orderLength);
                } else {
                    // A repeated position keeps only the last entry read for it.
                    if (custWidgetsOrderMap.containsKey(orderInfo[0])) {
                        Logger.info("CustUtils ", "custWidgetsOrders already have widget in this postion : " +
                                orderInfo[0]);
                        custWidgetsOrderMap.remove(orderInfo[0]);
                    }
                    WidgetKey data = new WidgetKey(orderInfo[1], isWidget ? 2 : 1);
                    custWidgetsOrderMap.put(orderInfo[0], data);
                }
            }
        }
        Logger.info("CustUtils ", String.format(Locale.ENGLISH, "classifyCustWidgetsOrders %d,%d",
                custWidgetsOrders.size(), custWidgetsOrderMap.size()));
        classifyWidgets(custWidgetsOrders, custWidgetsOrderMap);
    }

    /**
     * Groups every item of allWidgets under a WidgetKey made from its package, or from
     * package/class for the components listed in the separate-widgets resource. The map it fills
     * is the one held by WidgetCustomizeManager, so the grouping persists after this returns.
     */
    private static void classifyWidgets(List<Object> allWidgets, Map<String, WidgetKey> pendingOrders) {
        Map<WidgetKey, List<Object>> classifiedWidgets = WidgetCustomizeManager.getInstance().getClassifiedWidgets();
        List<String> needSeparateWidgetInfos = getNeedSeparateWidgetInfos();
        int type = 0;
        String pkgName = "";
        String className = "";
        for (Object object : allWidgets) {
            if (object instanceof AppWidgetProviderInfo) {
                pkgName = ((AppWidgetProviderInfo) object).provider.getPackageName();
                className = ((AppWidgetProviderInfo) object).provider.getClassName();
                type = 1;
            } else if (object instanceof ResolveInfoUserCompat) {
                ActivityInfo info = ((ResolveInfoUserCompat) object).mResolveInfo.activityInfo;
                pkgName = info.packageName;
                className = info.name;
                type = 2;
            }
            // The separate list lets one package's components show as distinct groups instead of
            // being merged under the package name.
            WidgetKey key;
            if (isNeedSeparateWidget(pkgName, className, needSeparateWidgetInfos)) {
                key = new WidgetKey(pkgName + "/" + className, type);
            } else {
                key = new WidgetKey(pkgName, type);
            }
            // Runs before each insertion, so a pending order at position N is placed once exactly
            // N groups exist. Orders whose position is never reached stay in pendingOrders, and
            // the closing log reports how many remain.
            insertWidgetIntoOrderPos(classifiedWidgets, pendingOrders);
            if (classifiedWidgets.containsKey(key)) {
                List<Object> local = classifiedWidgets.get(key);
                if (local != null) {
                    local.add(object);
                }
            } else {
                List<Object> newWidgets = new ArrayList<>(8);
                newWidgets.add(object);
                classifiedWidgets.put(key, newWidgets);
            }
        }
        Logger.info("CustUtils ", String.format(Locale.ENGLISH, "classifyWidgets %d,%d",
                pendingOrders.size(), classifiedWidgets.size()));
    }

    /**
     * Falls back to the provider's context when no application instance is active; with neither it
     * returns an empty list.
     */
    public static List<String> getNeedSeparateWidgetInfos() {
        Context context = LauncherApplication.getActiveInstance();
        ArrayList<String> widgets = new ArrayList<>();
        if (context == null) {
            context = LauncherProvider.getProviderContext();
        }
        if (context == null) {
            return widgets;
        }
        String[] widgetInfos = context.getResources().getStringArray(R.array.need_separate_widget_packages);
        if (widgetInfos == null) {
            Logger.warn("CustUtils ", "Null array resource. ID");
            return widgets;
        }
        return Arrays.asList(widgetInfos);
    }

    /**
     * Entries in the list are "package/class" strings, so the match is exact on both parts.
     */
    public static boolean isNeedSeparateWidget(String pkgName, String clsName, List<String> widgetInfos) {
        if (widgetInfos == null) {
            Logger.warn("CustUtils ", "isNeedSeparateWidget widgetInfos is null");
            return false;
        }
        return widgetInfos.contains(pkgName + "/" + clsName);
    }

    // Reserves an empty slot for each pending order whose position equals the current count.
    private static void insertWidgetIntoOrderPos(Map<WidgetKey, List<Object>> allWidgets,
                                          Map<String, WidgetKey> pendingOrders) {
        // For example, with pending {"2" -> K} and two groups already present, K gets an empty
        // list, and items later classified under K are appended to it.
        if (allWidgets != null && pendingOrders != null) {
            List<String> tmpSet = new ArrayList<>();
            for (Map.Entry<String, WidgetKey> entry : pendingOrders.entrySet()) {
                String key = entry.getKey();
                // The position string is parsed as an int and compared with the current number of
                // groups.
                if (DataProcessUtil.string2Int(key) != allWidgets.size()) {
                    continue;
                }
                WidgetKey value = entry.getValue();
                if (value == null) {
                    continue;
                }
                // If the key already has a group, the order is left pending and is tried again on
                // the next call.
                if (!allWidgets.containsKey(value)) {
                    allWidgets.put(value, new ArrayList<>(10));
                    tmpSet.add(key);
                }
            }
            // Removal is done after the loop because removing from the map while iterating its
            // entry set would throw ConcurrentModificationException.
            for (String key : tmpSet) {
                pendingOrders.remove(key);
            }
        }
    }

    /**
     * Scans for an item from the given package. With isWidget false only AppWidgetProviderInfo
     * items match, and with isWidget true only ResolveInfoUserCompat items, the same pairing as
     * the type codes set in classifyWidgets.
     */
    private static boolean isWidgetInstalled(List<Object> allWidgets, String packageName,
                                      boolean isWidget) {
        boolean isExist = false;
        if (allWidgets == null || packageName == null) {
            return false;
        }
        int listSize = allWidgets.size();
        for (int k = 0; k < listSize; k++) {
            Object item = allWidgets.get(k);
            if (!isWidget && (item instanceof AppWidgetProviderInfo)
                    && packageName.equals(((AppWidgetProviderInfo) item).provider.getPackageName())) {
                isExist = true;
                break;
            }
            if (isWidget && (item instanceof ResolveInfoUserCompat)
                    && packageName.equals(((ResolveInfoUserCompat) item).mResolveInfo.activityInfo.packageName)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * Resolves which activity currently handles the home intent and compares its package with one
     * fixed package name.
     */
    public static boolean isCustHomeDefault(Context context) {
        if (context == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = LauncherPackageManager.resolveActivity(intent, context.getPackageManager(), 0);
        if (info != null && info.activityInfo != null) {
            return "com.nttdocomo.android.dhome".equals(info.activityInfo.packageName);
        }
        Logger.err("CustUtils ", " info is null");
        return false;
    }

    /**
     * Maps the saved home index to a screen id from the launcher table. For example, index 1 with
     * ids [10, 11, 12] returns "11"; a negative index or one past the end returns null.
     */
    public static String getHomeScreenId(int launcherType) {
        SQLiteDatabase db = getLauncherDatabase();
        if (db == null) {
            return null;
        }
        List<Long> allScreenIdList = LauncherCustProvider.dbGetAllScreenId(db, launcherType);
        int defaultPage = getHomeScreenIndex();
        if (defaultPage < allScreenIdList.size() && defaultPage >= 0) {
            return String.valueOf(allScreenIdList.get(defaultPage).longValue());
        }
        Logger.err("CustUtils ", "getHomeScreenId : defaultPage[" + defaultPage + "] is index crossing.");
        return null;
    }

    /**
     * The home page index is stored under a key chosen by the launcher policy; with no policy it
     * is 0.
     */
    public static int getHomeScreenIndex() {
        ILauncherPolicy policy = LauncherApplication.getLauncherPolicy();
        return policy != null ? Settings.getDefaultDesktopLayoutCell(policy.getHomePageKey()) : 0;
    }

    public static void saveHomeScreenIndex(int index) {
        ILauncherPolicy policy = LauncherApplication.getLauncherPolicy();
        if (policy != null) {
            Settings.setDefaultDesktopLayoutCell(policy.getHomePageKey(), index);
        }
    }

    /**
     * Builds a launcher-style main intent for the component; invoke type 4 adds the
     * "translatetitle" extra.
     */
    public static Intent getPackageIntent(ComponentName name, int invokeType) {
        Intent showIntent = new Intent(Intent.ACTION_MAIN, null);
        showIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        showIntent.setComponent(name);
        if (invokeType == 4) {
            showIntent.putExtra("translatetitle", "1");
        }
        return showIntent;
    }

    /**
     * The intent targets LauncherShortcutActivity in this app's own package and carries the
     * shortcut id as an extra; with a null context no component is set.
     */
    public static Intent getLauncherShortIntent(String shortString, Context context) {
        Intent showIntent = new Intent(Intent.ACTION_MAIN, null);
        showIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        if (context != null) {
            showIntent.setComponent(new ComponentName(context.getPackageName(),
                    "com.huawei.launcher.cust.LauncherShortcutActivity"));
        }
        showIntent.putExtra("shortcutid", shortString);
        return showIntent;
    }

    /**
     * Changes the caller's intent by adding flags, then starts it with the launcher's open
     * animation. A missing activity is logged rather than thrown.
     */
    public static void startActivityWithOptions(Context context, Intent intent) {
        if (context == null || intent == null) {
            Logger.err("CustUtils ", "startActivityWithOptions invalid parameter");
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle opts = ActivityOptions.makeCustomAnimation(context, R.anim.launcher_open_app_enter,
                R.anim.launcher_open_home_exit).toBundle();
        try {
            context.startActivity(intent, opts);
        } catch (ActivityNotFoundException e) {
            Logger.err("CustUtils ", "startUri ActivityNotFoundException: " + e.getMessage());
        }
    }

    /**
     * Only the type that matches the running launcher gets the "drawer_" or "simple_" prefix
     * before the calculator's current table name; other types use the calculator's per-type name
     * as it is.
     */
    public static String getFavoriteTableName(int checkInvokeType) {
        LauncherApplication app = LauncherApplication.getActiveInstance();
        if (app == null) {
            return null;
        }
        CellNumCalculator calculator = CellNumCalculator.getInstance(app);
        String prefix = "";
        if (checkInvokeType == 4) {
            prefix = "drawer_";
        } else if (checkInvokeType == 5) {
            prefix = "simple_";
        }
        if (checkInvokeType == Settings.getLauncherType()) {
            return prefix + calculator.getFavoriteTableName();
        } else {
            return calculator.getFavoriteTableName(checkInvokeType);
        }
    }

    /**
     * Takes the first launcher activity of the package. If there is none, it retries under the
     * canonical name the package manager reports, and a canonical name equal to the input means
     * there is no other name to try.
     */
    public static ComponentName getComponentByPkgName(String checkPkgName) {
        Context context = LauncherApplication.getActiveInstance();
        if (TextUtils.isEmpty(checkPkgName) || context == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(checkPkgName);
        List<ResolveInfo> apps;
        apps = LauncherPackageManager.queryIntentActivities(mainIntent, pm,
                PackageManager.GET_META_DATA);
        if (apps.size() == 0) {
            String[] packs = { checkPkgName };
            packs = pm.currentToCanonicalPackageNames(packs);
            if (checkPkgName.equals(packs[0])) {
                Logger.err("CustUtils ", "getComponentByPkgName can not find the package: " + checkPkgName);
                return null;
            }
            mainIntent.setPackage(packs[0]);
            apps = LauncherPackageManager.queryIntentActivities(mainIntent, pm,
                    PackageManager.GET_META_DATA);
            if (apps.size() == 0) {
                Logger.err("CustUtils ", "getComponentByPkgName can not find the package: " + packs[0]);
                return null;
            }
            ActivityInfo activityInfo = apps.get(0).activityInfo;
            // The component keeps the name the caller passed as its package, together with the
            // activity class found under the canonical name.
            return new ComponentName(checkPkgName, activityInfo.name);
        }
        ActivityInfo activityInfo = apps.get(0).activityInfo;
        return new ComponentName(checkPkgName, activityInfo.name);
    }

    /**
     * Returns the default when values is null or getAsLong yields null, which it does for a
     * missing key or a value it cannot convert.
     */
    public static long getAsLong(ContentValues values, String key, long defValue) {
        if (values == null) {
            return defValue;
        }
        Long result = values.getAsLong(key);
        if (result == null) {
            return defValue;
        }
        return result;
    }

    public static int getAsInteger(ContentValues values, String key, int defValue) {
        if (values == null) {
            return defValue;
        }
        Integer result = values.getAsInteger(key);
        if (result == null) {
            return defValue;
        }
        return result;
    }

    /**
     * Parses with no flags; an empty string or a malformed URI gives null.
     */
    public static Intent getIntentFromUri(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            try {
                return Intent.parseUri(uri, 0);
            } catch (URISyntaxException e) {
                Logger.err("CustUtils ", "getIntentFromUri parse intent exception: " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Without an application instance the folder grid falls back to 3 columns by 4 rows.
     */
    public static int[] getMaxFolderCellXy() {
        LauncherApplication instance = LauncherApplication.getActiveInstance();
        if (instance == null) {
            return new int[] {3, 4};
        }
        return new int[] {DeviceResourceManager.getDeviceResource(instance).getFolderCellMaxX(),
                DeviceResourceManager.getDeviceResource(instance).getFolderCellMaxY()};
    }

    /**
     * Looks up the exact component first. If it is not found and matchExactly is false, it falls
     * back to the package's first launcher activity, retrying under the canonical package name as
     * getComponentByPkgName does.
     */
    public static ActivityInfo getPackageActivityInfo(ComponentName normalizedName, boolean matchExactly) {
        Context context = LauncherApplication.getActiveInstance();
        if (context == null || normalizedName == null) {
            return null;
        }
        ActivityInfo info;
        String pkgName = normalizedName.getPackageName();
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return null;
        }
        try {
            info = LauncherPackageManager.getActivityInfo(normalizedName, pm,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            if (matchExactly) {
                return null;
            }
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainIntent.setPackage(pkgName);
            List<ResolveInfo> list = LauncherPackageManager.queryIntentActivities(mainIntent, pm,
                    PackageManager.GET_META_DATA);
            if (list.size() == 0) {
                String[] packs = { pkgName };
                packs = pm.currentToCanonicalPackageNames(packs);
                if (pkgName.equals(packs[0])) {
                    return null;
                }
                mainIntent.setPackage(packs[0]);
                list = LauncherPackageManager.queryIntentActivities(mainIntent, pm,
                        PackageManager.GET_META_DATA);
                if (list.size() == 0) {
                    return null;
                }
                info = list.get(0).activityInfo;
                Logger.info("CustUtils ", "change to new component: "
                        + (new ComponentName(pkgName, info.name)).flattenToShortString());
            } else {
                info = list.get(0).activityInfo;
                Logger.info("CustUtils ", "change to new component: "
                        + (new ComponentName(pkgName, info.name)).flattenToShortString());
            }
        }
        return info;
    }

    /**
     * Compares the region property with the country code of Locale.CHINA, ignoring case.
     */
    public static boolean isOversea() {
        return !Locale.CHINA.getCountry().equalsIgnoreCase(PROPCODE);
    }

    /**
     * The product counts as having no GMS build when its version property is empty.
     */
    public static boolean isNoGmsVersion() {
        return TextUtils.isEmpty(GMS_APP_VERSION);
    }

    /**
     * Writes the digest in the same trimmed Base64 form as isDigestChanged, without checking for a
     * change. commit writes synchronously, so the value is on disk before this returns.
     */
    public static void saveFileDigestsDirectly(String assetFileName, String keyName,
                                        SharedPreferences listPreferences) {
        if (listPreferences == null || TextUtils.isEmpty(assetFileName) || TextUtils.isEmpty(keyName)) {
            return;
        }
        String newValue = Base64.encodeToString(computeSha1Digest(assetFileName), 4);
        newValue = newValue.trim();
        SharedPreferences.Editor editor = listPreferences.edit();
        editor.putString(keyName, newValue);
        editor.commit();
    }

    /**
     * True when the URL starts with any prefix listed in the fastapp_shortcut_tag resource array.
     */
    public static boolean isFastAppShortcut(Context context, String realUrl) {
        if (context == null || TextUtils.isEmpty(realUrl)) {
            return false;
        }
        String[] realUrls = context.getResources().getStringArray(R.array.fastapp_shortcut_tag);
        for (String tempUrl : realUrls) {
            if (realUrl.startsWith(tempUrl)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFastAppCenter(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        String url = "hwfastcenter://center";
        return uri.startsWith(url);
    }

    /**
     * Deletes the launcher table for the type, then restores its default home and layout indexes.
     * It returns resetDefaultLayout's result, which is true only when the layout index had to
     * change.
     */
    public static boolean resetLayoutDataAndConfig(Context context, int launcherType) {
        if (context == null) {
            return false;
        }
        SQLiteDatabase db = getLauncherDatabase();
        LauncherCustProvider.dbDeleteLauncherTable(context, db, launcherType);
        return resetDefaultLayout(context, launcherType);
    }

    /**
     * Only launcher types 4 and 1 are handled. For the running type it updates the workspace and
     * settings live; for the other type it only stores the new values under that type's keys.
     */
    private static boolean resetDefaultLayout(Context context, int launcherType) {
        Workspace workspace;
        Settings settings;
        LauncherApplication app = LauncherApplication.getActiveInstance();
        ILauncherPolicy policy = LauncherApplication.getLauncherPolicy();
        if (app == null || policy == null) {
            return false;
        }
        if (launcherType != 4 && launcherType != 1) {
            return false;
        }
        DefaultLayoutValue param = new DefaultLayoutValue(launcherType);
        // param starts at 0 for both indexes, so values missing from every config file reset to 0.
        readDefaultLayoutConfig(param);
        Logger.ii("CustUtils ", "reset default home screen index to: " + param.defaultHomeIndex
                + ", layout index: " + param.defaultLayoutIndex + " for launcher: " + launcherType);
        if (launcherType == policy.getLauncherType()) {
            workspace = getWorkspace();
            settings = app.getSettings();
            if (workspace == null || settings == null) {
                Logger.err("CustUtils ", "workspace or settings is null");
                return false;
            }
            saveHomeScreenIndex(param.defaultHomeIndex);
            // The saved index and the live workspace are updated together so the default page
            // matches what is stored.
            workspace.setDefaultPage(param.defaultHomeIndex);
            settings.commitCellsData(policy.getHomePageKey());
            CellNumCalculator calculator = CellNumCalculator.getInstance(context);
            int oldLayoutIndex = Settings.getDefaultDesktopLayoutCell(policy.getDefaultDeskTopLayoutIndexKey());
            // A changed grid layout cannot be applied in place; the cells are changed and true is
            // returned, which the log ties to restarting the launcher process.
            if (oldLayoutIndex != param.defaultLayoutIndex) {
                calculator.changePrefsCells(param.defaultLayoutIndex, policy.getDefaultDeskTopLayoutIndexKey());
                calculator.changeCells(param.defaultLayoutIndex);
                Logger.warn("CustUtils ", "old layout index : " + oldLayoutIndex
                        + " is diff from default layout index: " + param.defaultLayoutIndex
                        + ", reboot launcher process");
                return true;
            }
        } else {
            settings = app.getSettings();
            if (settings == null) {
                Logger.err("CustUtils ", "settings is null");
                return false;
            }
            // Each value is committed right after it is set, under the key DefaultLayoutValue
            // chose for this type.
            Settings.setDefaultDesktopLayoutCell(param.defaultHomeSaveKey, param.defaultHomeIndex);
            settings.commitCellsData(param.defaultHomeSaveKey);
            Settings.setDefaultDesktopLayoutCell(param.defaultLayoutSaveKey, param.defaultLayoutIndex);
            settings.commitCellsData(param.defaultLayoutSaveKey);
        }
        return false;
    }

    /**
     * Files are parsed in the order getCfgFileList returns them, each overwriting values from
     * earlier ones. An IOException while resolving a path stops the remaining files from being
     * read.
     */
    private static void readDefaultLayoutConfig(DefaultLayoutValue param) {
        List<File> configFileList = null;
        try {
            configFileList = CustomizedXmlPath.getCfgFileList("xml/hw_launcher_default_config.xml", 0);
            if (!configFileList.isEmpty()) {
                for (File configFile : configFileList) {
                    readDefaultLayoutConfig(configFile.getCanonicalPath(), param);
                }
            }
        } catch (IOException e) {
            Logger.err("CustUtils ", "readDefaultLayoutConfig get config file canonical path IOException");
        } catch (Exception e) {
            Logger.err("CustUtils ", "readDefaultLayoutConfig get config file list canonical Exception");
        } catch (NoClassDefFoundError e) {
            Logger.err("CustUtils ", "readDefaultLayoutConfig get config file NoClassDefFoundError");
        }
    }

    /**
     * Scans every start tag and checks only its first attribute's name. The text node that follows
     * a matching tag becomes the value.
     */
    private static void readDefaultLayoutConfig(String xmlPath, DefaultLayoutValue param) {
        InputStream inputStream = null;
        XmlPullParser parser = null;
        try {
            inputStream = new FileInputStream(xmlPath);
            parser = Xml.newPullParser();
            parser.setInput(inputStream, null);
            HideApiManager.beginDocument(parser, "launcher_config");
            int type = parser.next();
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    type = parser.next();
                } else {
                    // the value is the text node following the tag that carries the key attribute
                    if (param.defaultHomeCfgKey.equals(parser.getAttributeName(0))) {
                        type = parser.next();
                        String text = parser.getText();
                        // The current index is passed as the fallback, so that value can carry
                        // over from earlier files when the text is not a number.
                        param.defaultHomeIndex = DataProcessUtil.string2Int(text, param.defaultHomeIndex);
                    } else if (param.defaultLayoutCfgKey.equals(parser.getAttributeName(0))) {
                        type = parser.next();
                        String text = parser.getText();
                        param.defaultLayoutIndex = DataProcessUtil.string2Int(text, param.defaultLayoutIndex);
                    }
                    // Steps past the text node of a matched tag, or past the start tag itself when
                    // nothing matched.
                    type = parser.next();
                }
            }
        } catch (FileNotFoundException e) {
            Logger.err("CustUtils ", "readDefaultLayoutConfig. Config not exist.");
        } catch (XmlPullParserException e) {
            Logger.err("CustUtils ", "readDefaultLayoutConfig XmlPullParserException");
        } catch (IOException e) {
            Logger.err("CustUtils ", "readDefaultLayoutConfig IOException");
        } catch (Exception e) {
            Logger.err("CustUtils ", "readDefaultLayoutConfig Exception");
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                // Parsers created with Xml.newPullParser are detached from the closed stream;
                // XmlResourceParser instances are excluded from this step.
                if (parser != null && !XmlResourceParser.class.isInstance(parser)) {
                    parser.setInput(null);
                }
            } catch (Exception e) {
                Logger.err("CustUtils ", "readDefaultLayoutConfig Exception when release.");
            }
        }
    }

    /**
     * Returns "_nomada" only on overseas builds, when the GMS version property is empty or the
     * debug marker file exists; otherwise "".
     */
    public static String getNoMadaSuffix() {
        if (!VersionUtil.isOversea()) {
            return "";
        }
        boolean isNoExist = true;
        try {
            String LAUNCHER_DEBUG_NOMADA = "xml" + File.separator + "launcher_debug_nomada";
            // If getCfgFile returns null, calling exists throws inside the try, which is logged
            // and leaves isNoExist true.
            isNoExist =  CustomizedXmlPath.getCfgFile(LAUNCHER_DEBUG_NOMADA, 0).exists() ? false : true;
        } catch (NoClassDefFoundError NoClassDef) {
            Logger.err("CustUtils ", "getNoMadaSuffix No class def:" + NoClassDef.getMessage());
        } catch (Exception e) {
            Logger.err("CustUtils ", "getNoMadaSuffix launcher_debug_nomada is not exist");
        }
        if (TextUtils.isEmpty(GMS_APP_VERSION) || !isNoExist) {
            return "_nomada";
        }
        return "";
    }

    /**
     * Checks the product property for one fixed substring; with the property unset it holds "NULL"
     * and the check is false.
     */
    public static boolean isCustAppInfo() {
        return CUSTOM_PRODUCT.contains("docomo");
    }

    /**
     * Reads the Secure table first and uses the System table only when the Secure value is null or
     * empty.
     */
    public static String getValueFromSecureOrSystem(ContentResolver resolver, String key) {
        if (resolver == null || TextUtils.isEmpty(key)) {
            return "";
        }
        String result = android.provider.Settings.Secure.getString(resolver, key);
        return TextUtils.isEmpty(result) ? android.provider.Settings.System.getString(resolver, key) : result;
    }

    public static boolean isExistStkCustomIcon() {
        return sExistStkCustomIcon;
    }

    public static void setExistStkCustomIcon(boolean exist) {
        sExistStkCustomIcon = exist;
    }

    /**
     * Holds the config attribute names to look for, the settings keys to save under, and the
     * values parsed so far for one launcher type.
     */
    private static class DefaultLayoutValue {
        private String defaultHomeCfgKey;
        private String defaultHomeSaveKey;
        private String defaultLayoutCfgKey;
        private String defaultLayoutSaveKey;
        private int defaultHomeIndex = 0;
        private int defaultLayoutIndex = 0;

        /**
         * Type 4 uses the drawer keys; every other type uses the default desktop keys.
         */
        private DefaultLayoutValue(int launcherType) {
            if (launcherType == 4) {
                defaultHomeCfgKey = "config_DesktopDrawerScreen";
                defaultHomeSaveKey = "DESKTOP_DEFAULT_DRAWER";
                defaultLayoutCfgKey = "config_cellsDrawerLayoutIndex";
                defaultLayoutSaveKey = "DEFAULT_DESKTOP_LAYOUT_DRAWER_INDEX";
            } else {
                defaultHomeCfgKey = "config_DesktopDefaultScreen";
                defaultHomeSaveKey = "DESKTOP_DEFAULT";
                defaultLayoutCfgKey = "config_cellsDefaultLayoutIndex";
                defaultLayoutSaveKey = "DEFAULT_DESKTOP_LAYOUT_INDEX";
            }
        }
    }
}
