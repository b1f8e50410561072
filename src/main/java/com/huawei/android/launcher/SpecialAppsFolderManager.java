package com.huawei.android.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;

import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.provider.PresetAppTypeUtils;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.HideApiManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.system.VersionUtil;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Groups apps whose manifest meta-data matches a configured folder type into one folder per type.
 * Collected apps are kept in a static map, and state that must survive a restart goes into two
 * SharedPreferences files: one records the first app per type, the other records the folder id per
 * type.
 */
public class SpecialAppsFolderManager {
    // Only this type of special app is collected currently.
    private static final String VRONLY_APPS = "folder_vronly_apps";

    // All special application containers
    private static final Map<String, Map<ComponentName, ShortcutInfo>> ALL_SPECIAL_APPS_MAP = new HashMap<>(16);

    private static final String TAG = "SpecialAppsFolderManager";

    // SharedPreferences table that records the special app of each folder type
    private static final String SPECIAL_FOLDER_APP = "special_folder_app";

    // SharedPreferences related tables, which are used to record folder information corresponding to special container
    // applications
    private static final String SPECIAL_FOLDER_ID = "special_folder_id";

    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread sees a partly
     * built instance.
     */
    private static volatile SpecialAppsFolderManager sInstance;

    private PackageManager mPackageManager;

    private Context mContext;

    // List of special types of folders, all information comes from configuration files
    private List<FolderType> mFolderTypeList;

    private Map<ComponentName, ShortcutInfo> mVrOnlyApps;

    private SpecialAppsFolderManager() {
        // Falls back to the provider context when the application instance is not available yet,
        // so the manager can be built from provider code.
        mContext = LauncherApplication.getActiveInstance();
        if (mContext == null) {
            mContext = LauncherProvider.getProviderContext();
        }
        mPackageManager = mContext.getPackageManager();
        loadFolderTypeFromXml();
    }

    /**
     * Thread safe singleton.
     *
     * @return Global single object
     */
    public static SpecialAppsFolderManager getInstance() {
        if (sInstance == null) {
            synchronized (SpecialAppsFolderManager.class) {
                // Checked again under the lock because another thread may have created the
                // instance between the first check and acquiring the lock.
                if (sInstance == null) {
                    sInstance = new SpecialAppsFolderManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Collect only on domestic versions whose launcher type is 1.
     *
     * @return Whether the current machine needs to collect
     */
    private boolean shouldCollectSpecialApps() {
        boolean isOversea = VersionUtil.isOversea();
        if (isOversea) {
            return false;
        }
        int launcherType = Settings.getLauncherType();
        // Only launcher type 1 collects; oversea builds never do.
        return launcherType == 1;
    }

    /**
     * Get the first ShortcutInfo in the map.
     *
     * @param map the map to read
     * @return Return a ShortcutInfo object
     */
    private ShortcutInfo getFirstInfo(Map<ComponentName, ShortcutInfo> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        Set<Entry<ComponentName, ShortcutInfo>> set = map.entrySet();
        ShortcutInfo info = set.iterator().next().getValue();
        return info;
    }

    /**
     * Add ShortcutInfo that needs to be collected.
     *
     * @param info shortcutInfo information
     * @param map added map
     * @param keyName added key name
     * @param isFile whether to skip apps that already have a bound item in the favorites table
     */
    private boolean addSpecialApp(ShortcutInfo info, Map<ComponentName, ShortcutInfo> map, String keyName,
            boolean isFile) {
        boolean isSuccess = false;
        // The map is keyed by component, and the containsValue check keeps the same ShortcutInfo
        // from being added twice.
        if (isInfoValid(info) && map != null && !map.containsValue(info)) {
            // With isFile set, an app that already has an application row in the favorites table
            // is left where it is.
            if (isFile && isShortcutHasBind(info)) {
                return isSuccess;
            }
            if (isInfoInOtherFolder(info)) {
                return isSuccess;
            }
            // An existing folder limits by its own item count. Without a folder, the pending map
            // limits by the total folder capacity.
            FolderInfo folderInfo = getExistFolder(keyName);
            if (folderInfo != null && folderInfo.getFolderShortcutCount() < folderInfo
                    .getFolderMaxItems(mContext)) {
                isSuccess = true;
                map.put(info.getComponent(), info);
            }
            if (folderInfo == null && map.size() < getFolderMaxAppSize()) {
                isSuccess = true;
                map.put(info.getComponent(), info);
                // Only the first collected app of a type is recorded, so loadSpecialAppFromSp can
                // put it back into the map after a restart.
                if (map.size() == 1) {
                    ComponentName componentName = getSpecialAppFromSp(keyName);
                    if (componentName != info.getComponent()) {
                        putSpecialAppToSp(keyName, info.getComponent());
                    }
                }
            }
            Logger.info(TAG, String
                    .format(Locale.ENGLISH, "addSpecialApp is success: %b, type: %s, info: %s", isSuccess,
                            keyName, info));
        }
        return isSuccess;
    }

    /**
     * The ShortcutInfo added during running, including the imported system default application Make special tags on
     * special types of applications.
     *
     * @param info ShortcutInfo corresponding to special applications
     * @return Whether the app was added to a special collection
     */
    public boolean filterShortcutInfo(ShortcutInfo info, boolean isFile) {
        if (info == null || mFolderTypeList == null || mFolderTypeList.isEmpty()) {
            Logger.warn(TAG, "info is null or there is no special type folder");
            return false;
        }
        boolean isSuccess = false;
        // The returned flag is the outcome for the last entry in mFolderTypeList; any entry whose
        // title is not VRONLY_APPS sets it to false.
        for (FolderType type : mFolderTypeList) {
            if (TextUtils.equals(type.getTitle(), VRONLY_APPS)) {
                if (type.getMetaDataName() != null) {
                    String vrValue = getAppMetadata(info, type.getMetaDataName());
                    if (type.getMetaDataValue().equals(vrValue)) {
                        if (mVrOnlyApps == null) {
                            mVrOnlyApps = new LinkedHashMap<>(16);
                        }
                        isSuccess = addSpecialApp(info, mVrOnlyApps, VRONLY_APPS, isFile);
                    }
                }
            } else {
                isSuccess = false;
            }
        }
        // The map is published only when it is non-empty, so an empty ALL_SPECIAL_APPS_MAP means
        // nothing was collected.
        if (mVrOnlyApps != null && !mVrOnlyApps.isEmpty()) {
            ALL_SPECIAL_APPS_MAP.put(VRONLY_APPS, mVrOnlyApps);
        }
        return isSuccess;
    }

    private boolean isInfoInOtherFolder(ShortcutInfo container) {
        // A container holds a folder id once an app is moved into a folder, so a positive value
        // means the app is already grouped. A null info is also rejected here.
        return container == null || container.getContainer() > 0;
    }

    /**
     * Get the information on the application, and determine whether the application corresponding to the identifier is
     * included.
     *
     * @param info ShortcutInfo to query
     * @param tagName tag value
     * @return meta data
     */
    private String getAppMetadata(ShortcutInfo info, String tagName) {
        if (info == null || info.getIntent() == null || info.getIntent().getComponent() == null) {
            Logger.err(TAG, "invalid info");
            return "";
        }
        // Bundle.getString returns null when the tag is absent, so callers may receive either ""
        // or null.
        String metaValue = "";
        ApplicationInfo appInfo = PackageManagerHelper
                .getApplicationInfo(mPackageManager, info.getIntent().getComponent().getPackageName(),
                        PackageManager.GET_META_DATA);
        if (appInfo != null && appInfo.metaData != null) {
            metaValue = appInfo.metaData.getString(tagName);
        }
        return metaValue;
    }

    private FolderInfo getExistFolder(String keyName) {
        // Yields -1 when no folder was recorded. If the folder is not in the folder index, the
        // general item map is tried as well.
        long id = getSpecialFolderIdFromSp(keyName);
        FolderInfo folderInfo = LauncherModel.findFolderById(id);
        if (folderInfo == null) {
            ItemInfo itemInfo = LauncherModel.getItemsIdMap().get(id);
            if (itemInfo instanceof FolderInfo) {
                folderInfo = (FolderInfo) itemInfo;
            }
        }
        return folderInfo;
    }

    private void saveSpecialFolderIdToSp(String folderName, long id) {
        SharedPreferences shared = mContext.getSharedPreferences(SPECIAL_FOLDER_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putLong(folderName, id);
        editor.apply();
    }

    private long getSpecialFolderIdFromSp(String folderName) {
        // -1 is the "no folder recorded" sentinel.
        long folderId = -1;
        SharedPreferences shared = mContext.getSharedPreferences(SPECIAL_FOLDER_ID, Context.MODE_PRIVATE);
        if (shared.contains(folderName)) {
            folderId = shared.getLong(folderName, folderId);
        }
        return folderId;
    }

    /**
     * Load special type configuration file.
     */
    private void loadFolderTypeFromXml() {
        Resources resources = mContext.getResources();
        XmlResourceParser parser = resources.getXml(R.xml.folder_type);
        // The list is created before parsing, so a parse error leaves it holding whichever types
        // were read before the failure, never null.
        mFolderTypeList = new ArrayList<>(16);
        try {
            AttributeSet asset = Xml.asAttributeSet(parser);
            HideApiManager.beginDocument(parser, "foldertype");
            final int outerDepth = parser.getDepth();
            // Reads until the end tag of the root element or the end of the document; only start
            // tags named "type" are used.
            for (int type = parser.next(); (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)
                    && type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("type".equals(parser.getName())) {
                    FolderType type1 = new FolderType();
                    String title = getAttributeValue(asset, "title");
                    String name = getAttributeValue(asset, "name");
                    String value = getAttributeValue(asset, "value");
                    Logger.info(TAG,
                            String.format(Locale.ENGLISH, "loadFolderTypeFromXml title: %s, name: %s "
                                    + ",value: %s", title, name, value));
                    type1.setTitle(title);
                    type1.setMetaDataName(name);
                    type1.setMetaDataValue(value);
                    mFolderTypeList.add(type1);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Logger.err(TAG, "parse folder type config error");
        } finally {
            parser.close();
        }
    }

    private static String getAttributeValue(AttributeSet asset, String title) {
        // Looks in the launcher's own app namespace first, then in the null namespace.
        String value = asset.getAttributeValue("http://schemas.android.com/apk/res/com.huawei.android.launcher",
                title);
        if (value == null) {
            value = asset.getAttributeValue(null, title);
        }
        return value;
    }

    /**
     * Re-add the special apps recorded in the shared preferences to the collection.
     */
    private void loadSpecialAppFromSp() {
        if (mFolderTypeList == null || mFolderTypeList.isEmpty()) {
            return;
        }
        ComponentName componentName;
        for (FolderType type : mFolderTypeList) {
            // The type title is the SharedPreferences key prefix, so only the one recorded app per
            // type is restored.
            componentName = getSpecialAppFromSp(type.getTitle());
            if (componentName == null) {
                continue;
            }
            ShortcutInfo info;
            for (ItemInfo item : LauncherModel.getWorkspaceItems()) {
                if (item instanceof ShortcutInfo) {
                    info = (ShortcutInfo) item;
                    if (componentName.equals(info.getComponent())) {
                        // isFile is false here, so a recorded app that already has a favorites row
                        // is still re-collected.
                        filterShortcutInfo(info, false);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Write the special flag application information into the shared preferences, or remove it when cn is null.
     *
     * @param keyName Special type of identification information
     * @param cn ComponentName corresponding to special applications
     */
    public void putSpecialAppToSp(String keyName, ComponentName cn) {
        if (keyName == null) {
            return;
        }
        Logger.info(TAG, String
                .format(Locale.ENGLISH, "putSpecialAppToSp typeTitle = %s, componentName = %s", keyName, cn));
        SharedPreferences shared;
        shared = mContext.getSharedPreferences(SPECIAL_FOLDER_APP, Context.MODE_PRIVATE);
        if (shared == null) {
            return;
        }
        // Keys take the form "<type>_packagename" and "<type>_classname", e.g.
        // "folder_vronly_apps_packagename".
        String packagekey = keyName + "_" + "packagename";
        SharedPreferences.Editor editor = shared.edit();
        if (cn == null) {
            // The class name is removed only when the package key exists; both are written
            // together.
            if (shared.contains(packagekey)) {
                editor.remove(packagekey);
                packagekey = keyName + "_" + "classname";
                editor.remove(packagekey);
            }
        } else {
            String packageName = cn.getPackageName();
            editor.putString(packagekey, packageName);
            packagekey = keyName + "_" + "classname";
            editor.putString(packagekey, cn.getClassName());
        }
        editor.apply();

    }

    /**
     * Get the names of special applications that have been flagged in the shared preferences.
     *
     * @param keyName Special type of identification information
     * @return Special identified application names
     */
    private ComponentName getSpecialAppFromSp(String keyName) {
        String packagekey = keyName + "_" + "packagename";
        SharedPreferences shared;
        shared = mContext.getSharedPreferences(SPECIAL_FOLDER_APP, Context.MODE_PRIVATE);
        if (shared != null && shared.contains(packagekey)) {
            String packageName = shared.getString(packagekey, null);
            packagekey = keyName + "_" + "classname";
            String className = shared.getString(packagekey, null);
            // A record missing either half is treated as absent.
            if (packageName == null || className == null) {
                return null;
            }
            return new ComponentName(packageName, className);
        }
        return null;
    }

    /**
     * Determine whether it is a special application and collect.
     *
     * @param info Folders requiring special tags
     */
    public void checkIfNeedToCollectSpecialOnlyApp(ShortcutInfo info) {
        if (info == null) {
            return;
        }
        if (!shouldCollectSpecialApps()) {
            return;
        }

        // The recorded first app is restored before the new one is filtered. This lets the map
        // reach two entries after a restart, when the in-memory map has been lost.
        loadSpecialAppFromSp();
        filterShortcutInfo(info, false);
        if (ALL_SPECIAL_APPS_MAP.isEmpty()) {
            return;
        }
        Set<Entry<String, Map<ComponentName, ShortcutInfo>>> set = ALL_SPECIAL_APPS_MAP.entrySet();
        for (Entry<String, Map<ComponentName, ShortcutInfo>> entry : set) {
            Object key = entry.getKey();
            Object value = entry.getValue();
            if ((key instanceof String) && (value instanceof LinkedHashMap<?, ?>)) {
                String keyName = (String) key;
                @SuppressWarnings("unchecked")
                LinkedHashMap<ComponentName, ShortcutInfo> map = (LinkedHashMap<ComponentName, ShortcutInfo>) value;
                // A folder is created only for a second matching app. A single app stays on the
                // desktop unless its type's folder already exists.
                if (getExistFolder(keyName) != null || map.size() > 1) {
                    if (map.containsKey(info.getComponent())) {
                        collectingSpecialOnlyApp(keyName, map, info);
                    }
                }
            }
        }
    }

    /**
     * After the system is ready, create the folder and add the needed application to the system.
     */
    public void processCollectFolder() {
        LauncherModel launcherModel = LauncherApplication.getActiveInstance().getModel();
        // Batch path: builds folders for everything collected and adds them to the workspace in
        // one main-thread call.
        if (ALL_SPECIAL_APPS_MAP.isEmpty() || launcherModel == null) {
            return;
        }
        List<FolderInfo> list = new ArrayList<>(16);
        Set<Entry<String, Map<ComponentName, ShortcutInfo>>> set = ALL_SPECIAL_APPS_MAP.entrySet();
        for (Entry<String, Map<ComponentName, ShortcutInfo>> entry : set) {
            if ((entry.getKey() instanceof String) && entry.getValue() instanceof LinkedHashMap<?, ?>) {
                String keyName = entry.getKey();
                LinkedHashMap<ComponentName, ShortcutInfo> valueMap = (LinkedHashMap<ComponentName, ShortcutInfo>) entry
                        .getValue();
                // As on an install: a single app gets a folder only when its type's folder exists.
                if (valueMap.isEmpty() || (valueMap.size() < 2 && getExistFolder(keyName) == null)) {
                    continue;
                }
                updateFloderShortcutInfo(list, keyName, valueMap);
            }
        }
        if (!list.isEmpty()) {
            addFolderToWorkSpaceOnMainThread(list);
        }
    }

    /**
     * Loading collected applications into the database.
     *
     * @param list Collected folder placement list, delayed to be loaded into the database in the main thread
     * @param keyName Special type of folder ID
     * @param valueMap Special application MAP after special type collection
     */
    private void updateFloderShortcutInfo(List<FolderInfo> list, String keyName,
            LinkedHashMap<ComponentName, ShortcutInfo> valueMap) {
        ShortcutInfo info;
        FolderInfo folderInfo = getExistFolder(keyName);
        if (folderInfo == null) {
            // A reload-time folder goes on the screen after the default page, not at an app's
            // cell.
            folderInfo = createSpecialTypeAppsFolder(null, keyName, true);
            Set<Entry<ComponentName, ShortcutInfo>> set = valueMap.entrySet();
            for (Entry<ComponentName, ShortcutInfo> entry1 : set) {
                info = entry1.getValue();
                if (info instanceof ShortcutInfo) {
                    addShortcutToFolder(folderInfo, info, true);
                }
            }
            // If creation fails the method returns before the clear, so the collected apps stay in
            // the map.
            if (folderInfo == null) {
                return;
            }
            list.add(folderInfo);
        } else {
            Set<Entry<ComponentName, ShortcutInfo>> set = valueMap.entrySet();
            for (Entry<ComponentName, ShortcutInfo> entry1 : set) {
                info = entry1.getValue();
                if (info instanceof ShortcutInfo) {
                    addShortcutToFolder(folderInfo, info, true);
                }
            }
        }
        // Cleared so the same apps are not moved again by a later call.
        valueMap.clear();
    }

    /**
     * Notify the main thread to add the folders to the desktop.
     *
     * @param list List item container
     */
    private void addFolderToWorkSpaceOnMainThread(final List<FolderInfo> list) {
        LauncherModel launcherModel = LauncherApplication.getActiveInstance().getModel();
        if (list == null || launcherModel == null || list.isEmpty()) {
            return;
        }
        launcherModel.runOnMainThread(() -> {
            Launcher launcher = Launcher.getLauncher();
            if (launcher == null || launcher.getWorkspace() == null || !(list instanceof ArrayList<?>)) {
                return;
            }
            Workspace workspace = launcher.getWorkspace();
            workspace.addedFolderInfoOnWorkSpace(list, "addFolderSpecial");
        });
    }

    /**
     * Create a folder corresponding to a special type of application and write it to the database.
     *
     * @param shortcutInfo is ShortcutInfo of special applications
     * @param keyName The name corresponding to special applications
     * @param isForReload Is it during reloading
     * @return The created folder information
     */
    private FolderInfo createSpecialTypeAppsFolder(final ShortcutInfo shortcutInfo, final String keyName,
            boolean isForReload) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || keyName == null) {
            Logger.warn(TAG, "createSpecialTypeAppsFolder() error occured, para is null");
            return null;
        }
        Workspace workspace = launcher.getWorkspace();
        LauncherApplication launcherApp = LauncherApplication.getActiveInstance();
        LauncherModel model = launcherApp.getModel();
        if (workspace == null || model == null) {
            Logger.warn(TAG, "createSpecialTypeAppsFolder() error occured, workspace is null");
            return null;
        }
        FolderInfo folderInfo = new FolderInfo();
        // The type title must name a string resource. getIdentifier yields 0 for an unknown name,
        // and getString then throws.
        int nId = mContext.getResources().getIdentifier(keyName, "string", mContext.getPackageName());
        String folderName = mContext.getResources().getString(nId);
        // The database title keeps the resource reference plus the current text, e.g.
        // "@string/folder_vronly_apps++++" followed by the localized name. The in-memory title is
        // then set to the plain name below.
        folderInfo.setTitle("@string/" + keyName + "++++" + folderName);
        if (isForReload) {
            // One screen after the default page.
            folderInfo.setScreenId(workspace.getScreenIdByIndex(workspace.getDefaultPageIndex() + 1));
            folderInfo.setContainer(LauncherSettings.Favorites.CONTAINER_DESKTOP);
        } else if (shortcutInfo == null) {
            return null;
        } else {
            folderInfo.setScreenId(shortcutInfo.getScreenId());
            folderInfo.setContainer(shortcutInfo.getContainer());
            folderInfo.setCellX(shortcutInfo.getCellX());
            folderInfo.setCellY(shortcutInfo.getCellY());
        }

        Logger.info(TAG, String
                .format(Locale.ENGLISH, "create special folder, folder type: %s, folderInfo: %s, "
                        + "isisFromReload: %b", keyName, folderInfo, isForReload));
        ModelWriter
                .addItemToDatabase(mContext, folderInfo, new GridCell(folderInfo.getContainer(),
                        folderInfo.getScreenId(), folderInfo.getCellX(), folderInfo.getCellY()), false);
        folderInfo.setTitle(folderName);
        folderInfo.setIsTitleSupportMutiLang(true);
        // Recording the id lets getExistFolder and isSpecialAppsFolder recognise this folder
        // later.
        saveSpecialFolderIdToSp(keyName, folderInfo.getId());
        return folderInfo;
    }

    /**
     * Collect the application into the folder of its special type, creating the folder if needed.
     *
     * @param keyName The name of the folder the app belongs to -- e.g. folder_vronly_apps
     * @param keyValue The set of applications to be collected
     * @param info shortcutInfo object to be collected
     */
    private void collectingSpecialOnlyApp(String keyName, LinkedHashMap<ComponentName, ShortcutInfo> keyValue,
            ShortcutInfo info) {
        LauncherModel model = LauncherApplication.getActiveInstance().getModel();
        if (info == null || model == null || model.getAllIdleAppsList() == null) {
            Logger.err(TAG, "collectingSpecialOnlyApp() error, param is null");
            return;
        }
        FolderInfo folderInfo = getExistFolder(keyName);
        if (folderInfo == null) {
            ShortcutInfo firstInfo = getFirstInfo(keyValue);
            // The new folder takes the position and container of the first collected app.
            folderInfo = createSpecialTypeAppsFolder(firstInfo, keyName, false);
            if (folderInfo == null || model.getCallback() == null) {
                return;
            }
            final LauncherModel.Callbacks callbacks = model.getCallback();
            // The folder is bound right away. Binding its item and moving both apps in, first app
            // then new app, is queued on the main thread.
            callbacks.bindFolder(folderInfo);

            final FolderInfo finalInfo = folderInfo;
            model.runOnMainThread(() -> {
                if (callbacks != null) {
                    callbacks.bindItem(finalInfo);
                    addShortcutToFolder(finalInfo, firstInfo, false);
                    addShortcutToFolder(finalInfo, info, false);
                }
            });
        } else {
            // A full folder returns without clearing the map or touching the idle list.
            if (folderInfo.getFolderShortcutCount() >= folderInfo.getFolderMaxItems(mContext)) {
                Logger.info(TAG, "addShortcutToFolder, folder is full");
                return;
            }
            addShortcutToFolder(folderInfo, info, false);
        }
        // Only reached when the app was handed to a folder. Removing it from the idle list's added
        // entries keeps it from being handled again there.
        keyValue.clear();
        List<ShortcutInfo> allInstallPackages = model.getAllIdleAppsList().added;
        allInstallPackages.remove(info);
    }

    /**
     * Add the shortcutInfo to the folderInfo applications belonging to the special class folder.
     *
     * @param folderInfo The folderInfo that the application needs to join
     * @param shortcutInfo is the applied shortcutInfo
     * @param isForReload Is it during reloading
     */
    private void addShortcutToFolder(FolderInfo folderInfo, final ShortcutInfo shortcutInfo, boolean isForReload) {
        // UI updates are done on the main thread through the model
        LauncherApplication launcherApp = LauncherApplication.getActiveInstance();
        final LauncherModel model = launcherApp.getModel();
        if (shortcutInfo == null || folderInfo == null || model == null) {
            Logger.info(TAG, "addShortcutToFolder() error, model or shortcutInfo or folderInfo is null");
            return;
        }
        // Items already inside a folder are not moved; a new app not yet placed (container -1) is.
        if (isInfoInOtherFolder(shortcutInfo)) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "info is already in folder, info: %s", shortcutInfo));
            return;
        }
        final boolean reload = isForReload;
        final FolderInfo finalFolderinfo = folderInfo;
        // All moves run on the main thread because they change workspace views as well as model
        // data.
        model.runOnMainThread(() -> {
            if (reload) {
                if (model == null) {
                    Logger.err(TAG, "addShortcutToFolder() error, launcher model is null");
                    return;
                }
                AllIdleAppsList allIdleAppsList = model.getAllIdleAppsList();
                // On reload there is no desktop view to remove; the app only has to be registered
                // in the all-app data once.
                if (allIdleAppsList != null && !allIdleAppsList.getAllAppData().contains(shortcutInfo)) {
                    // Store the app data only if it is not stored yet.
                    PresetAppTypeUtils.getInstance().checkAndAddAppTypeAndDescription(shortcutInfo);
                    allIdleAppsList.getAllAppData().add(shortcutInfo);
                }
            } else {
                Launcher launcher = Launcher.getLauncher();
                if (launcher == null || launcher.getWorkspace() == null) {
                    Logger.err(TAG, "addShortcutToFolder() error, launcher is null");
                    return;
                }
                Workspace workspace = launcher.getWorkspace();
                // The view is found and removed using the old container and cell before the
                // container is changed below.
                CellLayout cellLayout = workspace.getParentCellLayoutForView(shortcutInfo);
                if (cellLayout != null) {
                    Logger.info(TAG, "addShortcutToFolder(), remove view on desktop");
                    workspace.removeViewFromCellLayout(
                            cellLayout.getChildAt(shortcutInfo.getCellX(), shortcutInfo.getCellY()));
                    // The new folder was bound in the app's cell: that cell stays taken.
                    View left = cellLayout.getChildAt(shortcutInfo.getCellX(), shortcutInfo.getCellY());
                    if (left != null) {
                        cellLayout.markCellsAsOccupiedForView(left);
                    }
                }
                // A hotseat item leaves a gap in the hotseat; any other item may leave an empty
                // screen.
                if (shortcutInfo.getContainer() == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                    launcher.resetHotseatLayout(true);
                } else {
                    workspace.findAndRemoveBlankScreens();
                }
            }
            finalFolderinfo.add(shortcutInfo);
            // From here on the app's container is the folder id, which isInfoInOtherFolder treats
            // as already grouped.
            shortcutInfo.setContainer(finalFolderinfo.getId());
            ModelWriter.addItemToDatabase(mContext, shortcutInfo, new GridCell(shortcutInfo.getContainer(),
                    shortcutInfo.getScreenId(), shortcutInfo.getCellX(), shortcutInfo.getCellY()), false);
            // Stops a drag of the same package that is in progress while the app is being moved
            // into the folder.
            cancelDragViewIfNeed(shortcutInfo);
        });
    }

    /**
     * Check whether an application item with the same component exists in the favorites table.
     *
     * @param info : ShortcutInfo of the application
     * @return Whether such an item exists; such an application will not be automatically grouped.
     */
    private boolean isShortcutHasBind(ShortcutInfo info) {
        boolean isExist = false;
        Cursor c = null;
        if (info == null) {
            return isExist;
        }
        // Scans every application row and compares components parsed from the stored intent URIs.
        Uri uri = LauncherSettings.Favorites.getFavoriteContentUriNoNotify(1, "");
        try {
            c = mContext.getContentResolver()
                    .query(uri, new String[]{LauncherSettings.Favorites.INTENT},
                            LauncherSettings.Favorites.ITEM_TYPE + "=?",
                            new String[]{String.valueOf(LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION)},
                            null);
            if (c == null || c.getCount() == 0) {
                return isExist;
            }
            while (c.moveToNext()) {
                // A malformed URI ends the whole scan, and the method then reports false.
                Intent intent = Intent.parseUri(c.getString(0), 0);
                if (intent == null) {
                    continue;
                }
                ComponentName tmpComponent = intent.getComponent();
                ComponentName infoComponent = info.getComponent();
                if (tmpComponent == null || infoComponent == null) {
                    continue;
                }
                int compareTo = tmpComponent.compareTo(infoComponent);
                if (compareTo == 0) {
                    isExist = true;
                    break;
                }
            }
        } catch (SQLException | URISyntaxException e) {
            Logger.err(TAG, "isShortcutHasBind() error");
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return isExist;
    }

    /**
     * Whether the designated folder belongs to a special type Folder.
     *
     * @param id Designated folder id
     * @return Whether a folder belongs to a special type Folder
     */
    public boolean isSpecialAppsFolder(long id) {
        SharedPreferences shared = mContext.getSharedPreferences(SPECIAL_FOLDER_ID, Context.MODE_PRIVATE);
        // SharedPreferences hands back stored longs as Long, so the autoboxed id matches a
        // recorded folder id.
        return shared.getAll().containsValue(id);
    }

    /**
     * Get special program identifications.
     *
     * @param info The ShortcutInfo of a special program
     * @return Title of the matching folder type, or null
     */
    public String getSpecialAppTag(ShortcutInfo info) {
        // Returns the first type whose meta-data value matches; the list is never null after
        // construction.
        for (FolderType folder : mFolderTypeList) {
            String value = getAppMetadata(info, folder.getMetaDataName());
            if (folder.getMetaDataValue().equals(value)) {
                return folder.getTitle();
            }
        }
        return null;
    }

    /**
     * Check the validity of the applied ShortcutInfo.
     *
     * @param info The ShortcutInfo to be detected
     * @return Whether ShortcutInfo is valid
     */
    private boolean isInfoValid(ShortcutInfo info) {
        // Only application items can be collected; the component is the map key, so it must be
        // present.
        return info != null && info.getComponent() != null
                && info.getItemType() == LauncherSettings.BaseLauncherColumns.ITEM_TYPE_APPLICATION;
    }

    private void cancelDragViewIfNeed(ShortcutInfo info) {
        if (info == null || TextUtils.isEmpty(info.getInfoPackageName())) {
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }

        DragController dragController = launcher.getDragController();
        if (dragController == null || !dragController.isDragging()) {
            return;
        }

        final DropTarget.DragObject dragObject = dragController.getDragObject();
        if (dragObject == null) {
            return;
        }

        Object dragInfo = dragObject.dragInfo;
        if (!(dragInfo instanceof ShortcutInfo)) {
            return;
        }

        // For a download item, the download app id stands in for the package name.
        String dragPackageName = dragInfo instanceof DownloadCutInfo ? ((DownloadCutInfo) dragInfo).getDownloadAppId()
                : ((ShortcutInfo) dragInfo).getInfoPackageName();

        if (!info.getInfoPackageName().equals(dragPackageName)) {
            return;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "cancelDrag packageName: %s", info.getInfoPackageName()));
        dragController.cancelDrag();
    }

    /**
     * Get a special type of folder container to display the largest application.
     *
     * @return The largest number of apps that a folder can do
     */
    private int getFolderMaxAppSize() {
        // Capacity is per-page items times pages; for example, 9 per page and 3 pages allow 27
        // apps.
        return DeviceResourceManager.getDeviceResource(mContext).getFolderPerPageMaxNum()
                * DeviceResourceManager.getDeviceResource(mContext).getFolderPageMaxNum();
    }

    /**
     * SpecialAppsFolderManager type Folder configuration information.
     */
    public static class FolderType {
        // Designated Application Tags
        private String mMetaDataName;

        /**
         * The meta-data value an app must carry under mMetaDataName to belong to this type.
         */
        private String mMetaDataValue;

        /**
         * The type key, used as the SharedPreferences key prefix and as the folder title's string
         * resource name.
         */
        private String mTitle;

        public String getMetaDataName() {
            return mMetaDataName;
        }

        public String getMetaDataValue() {
            return mMetaDataValue;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setMetaDataName(String metaDataName) {
            this.mMetaDataName = metaDataName;
        }

        public void setMetaDataValue(String metaDataValue) {
            this.mMetaDataValue = metaDataValue;
        }

        public void setTitle(String title) {
            this.mTitle = title;
        }
    }
}
