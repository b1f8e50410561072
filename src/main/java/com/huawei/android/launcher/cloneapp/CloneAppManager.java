/*
 * Keeps desktop shortcuts for cloned apps in step with the secure setting clone_app_list, which
 * holds package names separated by semicolons. The class is a singleton. initCloneAppSet fills
 * mCloneAppSet with the launcher activities of the listed packages. mAlreadyCloneComps records the
 * components whose clone shortcut has already been posted. addOrDeleteCloneIconInDesktop compares
 * the two sets. It builds the missing shortcuts and sends them to the launcher's clone-app
 * observer handler as messages, and it deletes the rows of shortcuts whose components are no
 * longer wanted. Deleting also removes badge rows and rewrites the setting. A second path moves
 * old-style clone shortcuts to the clone user; these are marked by a class-name suffix or an
 * intent flag bit.
 */
package com.huawei.android.launcher.cloneapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Xml;

import com.huawei.android.content.ContextEx;
import com.huawei.android.content.IntentExEx;
import com.huawei.android.content.pm.UserInfoEx;
import com.huawei.android.launcher.BadgeComWrapper;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LauncherSettings;
import com.huawei.android.launcher.MarkBitmapUtils;
import com.huawei.android.launcher.OTAHelperForAppClone;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.RestrictedAppUtilities;
import com.huawei.android.launcher.RightTopMarkUpdaterManager;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.TrustSpaceAppManager;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutInfo;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.gridlayout.GridOccupyStatus;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.provider.PresetAppTypeUtils;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.shortcut.RepeatShortcutCheckUtils;
import com.huawei.android.launcher.utils.system.UserInfoCache;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.os.UserManagerEx;
import com.huawei.cust.HwCfgFilePolicy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CloneAppManager {
    /**
     * Suffix that marks old-style clone components in their class names.
     * replaceRealClassInComponent strips it, so "com.a.Main_cloneapp" becomes "com.a.Main", and
     * isCloneAppByCmp and getOldCloneShortcut test for it.
     */
    private static final String CLONE_DESKTOP_FLAG = "_cloneapp";

    /**
     * Key of the secure setting read by getCloneAppListStr and rewritten by
     * updateSecureWhileCloneAppRemoved.
     */
    private static final String CLONE_APP_LIST = "clone_app_list";

    /**
     * Bit 0 of the intent's extended flags. createShortcut sets it on the data intent, isCloneFlag
     * tests it with a mask, and updateOldCloneAppData clears it.
     */
    private static final int HW_CLONE_TAG = 1;

    /**
     * Sentinel for the clone user id. When the clone uid equals it, getCloneUserCompat skips the
     * user-handle lookup and converts a null handle.
     */
    private static final int INVALID_CLONE_UID = -10101;

    /**
     * Message codes for the handler returned by the launcher's getCloneAppObserver. The object of
     * each message is a ComponentName or a ShortcutInfo.
     */
    private static final int GET_LIST_FROM_UPDATE_MSG = 1002;

    private static final int ADD_CLONE_SHORTCUT_MSG = 1003;

    private static final int REMOVE_CLONE_SHORTCUT_MSG = 1004;

    /**
     * Delay in milliseconds before deleteCloneAppData's message is delivered. A repeat call within
     * this window removes the pending message first, so close calls collapse into one delivery.
     */
    private static final int SECURE_CHANGE_DELAY_TIME = 100;

    /**
     * Created lazily by getCloneMarkBitmap and shared by all callers. clearCloneBitmapData
     * recycles it and sets it to null so the next call creates it again.
     */
    private static volatile Bitmap sCloneMarkBitmap;

    private static final Uri CLONE_APP_URI = Settings.Secure.getUriFor(CLONE_APP_LIST);

    private static final String TAG = "CloneAppManager";

    /**
     * Looked up as "xml/" plus this name through getCustomizedFileName.
     */
    private static final String CLONE_FILE_NAME = "hw_clone_app_list.xml";

    /**
     * Package names read from the customization XML. The set is static and is filled at most once,
     * because initCloneAppsFromCust returns when the set is not empty.
     */
    private static final Set<String> S_SUPPORT_CLONE_APPS = new HashSet<String>(16);

    private final LauncherApplication mApplication;

    /**
     * Components whose clone shortcut has been posted. It is changed only inside synchronized
     * methods, and it is not cleared when shortcuts are deleted by package.
     */
    private Set<ComponentName> mAlreadyCloneComps = new HashSet<>(16);

    /**
     * Launcher activities of the packages in the setting, as of the last initCloneAppSet call.
     * isCloneApp(ComponentName) and the desktop diff read it.
     */
    private Set<ComponentName> mCloneAppSet = new HashSet<>(16);

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final CloneAppManager INSTANCE = new CloneAppManager();
    }

    /**
     * Takes the active application instance at construction, so the first getInstance call must
     * come after the application is active. It then loads the customized package list.
     */
    private CloneAppManager() {
        mApplication = LauncherApplication.getActiveInstance();
        initCloneAppsFromCust();
    }

    public static CloneAppManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Computes two set differences. For mCloneAppSet = {A, B} and mAlreadyCloneComps = {B, C},
     * addList is [A] and deleteList is [C]. The method is synchronized, so addToAlreadyCloneSet
     * and removeFromAlreadyCloneSet cannot change the recorded set during the comparison.
     */
    public synchronized void addOrDeleteCloneIconInDesktop(Launcher launcher) {
        List<ComponentName> deleteList = new ArrayList<>(16);
        List<ComponentName> addList = new ArrayList<>(16);

        for (ComponentName cn : mCloneAppSet) {
            if (!mAlreadyCloneComps.contains(cn)) {
                addList.add(cn);
            }
        }

        for (ComponentName cn : mAlreadyCloneComps) {
            if (!mCloneAppSet.contains(cn)) {
                deleteList.add(cn);
            }
        }

        createShortcuts(launcher, addList);
        deleteShortcuts(deleteList);
    }

    @SuppressLint("PreferForInArrayList")
    private void deleteShortcuts(List<ComponentName> list) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "deleteShortcuts list = %s", list));
        if (list == null || list.size() == 0) {
            return;
        }

        for (ComponentName cn : list) {
            if (cn == null) {
                continue;
            }

            deleteCloneShortcutByPkg(cn.getPackageName());
        }
    }

    /**
     * create shortcuts in desktop for the given clone components, concrete method is call
     * createShortcut
     *
     * @param launcher,
     *            the instance of Launcher activity
     *
     */
    @SuppressLint("PreferForInArrayList")
    private void createShortcuts(Launcher launcher, List<ComponentName> addList) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "createShortcuts list = %s", addList));
        // Nothing is created when the clone feature flag is off, even for a non-empty list.
        if (addList == null || addList.size() == 0 || !com.huawei.android.launcher.Settings.IS_SUPPORT_CLONE_APP) {
            return;
        }

        for (ComponentName cn : addList) {
            if (cn == null || cn.getClassName() == null) {
                continue;
            }

            if (!mAlreadyCloneComps.contains(cn)) {
                createShortcut(launcher, cn);
            }
        }
    }

    /**
     * Builds one clone shortcut. It resolves the real activity for the current user, packs a
     * legacy shortcut-install data intent with name, launch intent and icon bitmap, and flags it
     * with HW_CLONE_TAG. It then turns the intent into a ShortcutInfo through the model, sets the
     * marks and posts it. An early return leaves the component unrecorded, so a later diff offers
     * it again.
     */
    private void createShortcut(Launcher launcher, ComponentName componentName) {
        if (launcher == null || componentName == null) {
            return;
        }

        Intent sourceIntent = new Intent(Intent.ACTION_MAIN);
        sourceIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Resolution uses the class name without the clone suffix, because only the real class
        // names a resolvable activity.
        sourceIntent.setComponent(replaceRealClassInComponent(componentName));

        LauncherActivityInfoCompat info = LauncherAppsCompat.getInstance(launcher)
                .resolveActivity(sourceIntent, UserHandleCompat.myUserHandle());

        if (info == null) {
            // the real activity of the component can not be resolved
            Logger.info(TAG, "createShortcuts continue info is null");
            return;
        }
        Intent dataIntent = IntentExEx.setHwFlags(new Intent(), HW_CLONE_TAG);
        // The twin runs as the clone profile's user, which infoFromShortcutIntent reads from here.
        dataIntent.putExtra("android.intent.extra.USER_ID", LauncherApplication.getCloneUid());

        // The launch intent stored in the shortcut keeps the component as given, suffix included,
        // unlike the intent used to resolve.
        sourceIntent.setComponent(componentName);
        // Takes the icon at the icon cache's density. The badged drawable is turned into a bitmap
        // for the shortcut extra.
        int iconDpi = mApplication.getIconCache().getIconDpi();
        Drawable icon = info.getBadgedIcon(iconDpi);
        dataIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, info.getLabel());
        dataIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, sourceIntent);
        dataIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, Utilities.createIconBitmap(icon, launcher));

        ShortcutInfo shortcutInfo =
                mApplication.getModel().infoFromShortcutIntent(launcher, dataIntent, null);

        if (shortcutInfo == null || shortcutInfo.getTitle() == null) {
            return;
        }

        // An existing shortcut makes this method return before addToAlreadyCloneSet, so the
        // component stays absent from mAlreadyCloneComps.
        if (RepeatShortcutCheckUtils.shortcutExists(launcher, shortcutInfo)) {
            Logger.dbg(TAG, String.format(Locale.ENGLISH, "  createShortcuts already exists component = %s", componentName));
            return;
        }

        // The restricted state is judged from the package of the shortcut's own intent.
        if (shortcutInfo.mIntent.getComponent() != null
                && RestrictedAppUtilities.checkIsRestricted(shortcutInfo.mIntent.getComponent().getPackageName())) {
            shortcutInfo.setIsRestrictedApp(true);
        }

        // The clone mark is always added. The trust-space mark is added on top of it only for
        // protected packages.
        shortcutInfo.isCloneApp = true;
        MarkBitmapUtils.addOrRemoveMarkIconInContainer(shortcutInfo, "add_clone_mark_flag");

        if (TrustSpaceAppManager.isIntentProtectedApp(componentName.getPackageName())) {
            shortcutInfo.isTrustSpaceApp = true;
            MarkBitmapUtils.addOrRemoveMarkIconInContainer(shortcutInfo, "add_trustspace_mark_flag");
        }

        // The shortcut is not added to the workspace here. It travels as the message object with
        // ADD_CLONE_SHORTCUT_MSG to the observer's handler.
        Message message = launcher.getCloneAppObserver()
                .getUpdateHandler().obtainMessage(ADD_CLONE_SHORTCUT_MSG, shortcutInfo);
        message.sendToTarget();

        // The component is recorded only after the message is posted.
        addToAlreadyCloneSet(componentName);
    }

    /**
     * collects the launcher activities of all packages in the clone app list into the clone app set
     */
    public void initCloneAppSet() {
        // Clearing first means the set ends up empty when the feature is off or the setting is
        // empty.
        mCloneAppSet.clear();
        List<String> packageList = getCloneAppPkgList();
        if (!com.huawei.android.launcher.Settings.IS_SUPPORT_CLONE_APP || packageList == null) {
            return;
        }

        for (String packageName : packageList) {
            // Activities are listed for the current user and not for the clone user. Packages with
            // none are skipped.
            List<LauncherActivityInfoCompat> activityList = LauncherAppsCompat.getInstance(mApplication)
                    .getActivityList(packageName, UserHandleCompat.myUserHandle());

            if (CollectionUtil.isListEmpty(activityList)) {
                continue;
            }

            for (LauncherActivityInfoCompat activityInfo : activityList) {
                if (activityInfo == null) {
                    continue;
                }

                ComponentName componentName = activityInfo.getComponentName();

                if (componentName == null) {
                    continue;
                }

                mCloneAppSet.add(componentName);
            }
        }
    }

    /**
     * finds the cloned profile of the current user and stores its user id as the clone uid
     *
     * @param context,
     *            the instance of context
     *
     */
    public void initCloneAppUserId(Context context) {
        if (!com.huawei.android.launcher.Settings.IS_SUPPORT_CLONE_APP || context == null) {
            return;
        }

        final UserManager um = context.getSystemService(UserManager.class);
        // Lists the profiles of the context's user. The first non-null profile marked as cloned
        // supplies the clone uid.
        final List<UserInfoEx> profiles = UserManagerEx.getProfiles(um, ContextEx.getUserId(context));

        for (int i = 0, profilesSize = profiles.size(); i < profilesSize; i++) {
            if (profiles.get(i) == null) {
                continue;
            }

            if (profiles.get(i).isClonedProfile()) {
                LauncherApplication.setCloneUid((profiles.get(i)).getUserInfoId());
                // The loop stops at the first cloned profile. If there is none, the stored clone
                // uid is left unchanged.
                break;
            }
        }
    }

    @SuppressLint("PreferForInArrayList")
    public synchronized void deleteCloneShortcutByPkg(String pkg) {
        LauncherModel model = mApplication.getModel();
        if (model == null) {
            return;
        }

        // The query runs before the argument checks. An empty package gives an empty list, and the
        // loop then does nothing.
        List<ShortcutInfo> shortcutInfos = queryCloneShortcutByPkg(pkg, true);
        Logger.info(TAG, String.format(Locale.ENGLISH, "deleteCloneShortcutByPkg , pkg = %s , shortcutInfos = %s",
                pkg, shortcutInfos));
        Launcher launcher = model.getLauncher();
        if (launcher == null || TextUtils.isEmpty(pkg) || shortcutInfos == null) {
            return;
        }

        ContentResolver cr = mApplication.getContentResolver();

        for (ShortcutInfo shortcutInfo : shortcutInfos) {
            // A count of zero leaves that shortcut in the model with no message sent.
            int deleteCount = cr.delete(LauncherApplication.getLauncherPolicy().getContentUri(shortcutInfo.getId(), false),
                    null, null);

            if (deleteCount > 0) {
                Message message = launcher.getCloneAppObserver()
                        .getUpdateHandler().obtainMessage(REMOVE_CLONE_SHORTCUT_MSG, shortcutInfo);
                // The message is obtained before the model drops the item and is sent after, with
                // the ShortcutInfo as its object.
                model.removeItem(shortcutInfo.getId());
                message.sendToTarget();

                ComponentName cn = shortcutInfo.mIntent.getComponent();
                deleteCloneBadgeItemByCom(cn);
                // Only the first successful deletion for a package changes the setting. Later
                // calls find the package already absent and return.
                updateSecureWhileCloneAppRemoved(cn);
                LauncherModel.markCellLayoutStatus(shortcutInfo, GridOccupyStatus.Status.FREE, false);

                Logger.info(TAG, String.format(Locale.ENGLISH, "deleteCloneShortcutByPkg cn = %s", cn));
            }
        }
    }

    /**
     * function to query the shortcuts of the assigned pkg, only clone app shortcuts when
     * needContainShortcut is true.
     *
     * @param pkg,
     *            the package name of the specific clone app
     * @return a list of clone app shortcut in pkg contain
     *
     */
    public List<ShortcutInfo> queryCloneShortcutByPkg(String pkg, boolean needContainShortcut) {
        // Returns an empty list rather than null so that callers can iterate at once.
        if (TextUtils.isEmpty(pkg)) {
            return new ArrayList<>(0);
        }

        List<ShortcutInfo> shortcutInfos = new ArrayList<>(16);
        Collection<ItemInfo> itemInfos = LauncherModel.getItemsIdMap().values();

        ShortcutInfo shortcutInfo;
        for (ItemInfo info : itemInfos) {
            shortcutInfo = null;
            if (info == null || !(info instanceof ShortcutInfo)) {
                continue;
            }

            ShortcutInfo tempInfo = (ShortcutInfo) info;
            Intent intent = tempInfo.mIntent;
            if (intent == null || intent.getComponent() == null) {
                continue;
            }

            ComponentName cn = tempInfo.mIntent.getComponent();
            // With needContainShortcut true, only shortcuts whose isCloneApp flag is set match.
            // With it false, any shortcut whose intent names the package matches.
            if (needContainShortcut) {

                if (tempInfo.isCloneApp && pkg.equals(cn.getPackageName())) {
                    // As a side effect, the matched shortcut's componentName field is set.
                    // updateSecureWhileCloneAppRemoved(ItemInfo) later passes that field on.
                    tempInfo.componentName = cn;
                    shortcutInfo = tempInfo;
                }
            } else if (pkg.equals(cn.getPackageName())) {
                shortcutInfo = tempInfo;
            }

            if (shortcutInfo != null) {
                shortcutInfos.add(shortcutInfo);
            }
        }

        Logger.info(TAG, String.format(Locale.ENGLISH, "queryCloneShortcutByPkg infos = %s", shortcutInfos));
        return shortcutInfos;
    }

    /**
     * judge the component assigned is a clone app or not
     *
     * @param componentName,
     *            the component to be judged
     * @return the component assigned is a clone app or not
     *
     */
    public boolean isCloneApp(ComponentName componentName) {
        // Reads the setting on every call. The component must also be in mCloneAppSet, which
        // reflects the setting only as of the last initCloneAppSet.
        final String cloneListStr = getCloneAppListStr();
        return com.huawei.android.launcher.Settings.IS_SUPPORT_CLONE_APP && !TextUtils.isEmpty(cloneListStr)
                && mCloneAppSet.contains(componentName);
    }

    public boolean isCloneApp(String cloneApp) {
        final String cloneListStr = getCloneAppListStr();
        // Tests the raw setting text with contains, so a match anywhere in it counts. For
        // "com.x;com.y", the argument "com.y" returns true.
        return com.huawei.android.launcher.Settings.IS_SUPPORT_CLONE_APP && !TextUtils.isEmpty(cloneListStr)
                && cloneListStr.contains(cloneApp);
    }

    /**
     * judge the intent assigned has the HW_CLONE_TAG flag or not
     *
     * @param intent,
     *            the intent to be judged
     * @return the intent assigned has the HW_CLONE_TAG flag or not
     *
     */
    public static boolean isCloneFlag(Intent intent) {
        if (intent == null) {
            return false;
        }

        int hsFlags = IntentExEx.getHwFlags(intent);

        // Masks bit 0 of the extended flags. Flags 0x5 give 1 and return true; flags 0x4 give 0
        // and return false.
        return (hsFlags & 0x00000001) == HW_CLONE_TAG;
    }

    /**
     * get the clone app list string from system setting:clone_app_list , this string contains all
     * the clone app pakcage name seperated by semicolon ";" ,
     *
     * @return the string of clone app list
     *
     */
    public String getCloneAppListStr() {
        // May return null when the setting has never been written. Callers test the result with
        // TextUtils.isEmpty.
        return Settings.Secure.getString(mApplication.getContentResolver(), CLONE_APP_LIST);
    }

    /**
     * get list contains all the clone app pkgs , empty when clone app is not supported or the list
     * is empty.
     *
     * @return string list
     *
     */
    public List<String> getCloneAppPkgList() {
        if (!com.huawei.android.launcher.Settings.IS_SUPPORT_CLONE_APP) {
            return new ArrayList<>(0);
        }

        final String cloneAppListStr = getCloneAppListStr();
        if (TextUtils.isEmpty(cloneAppListStr)) {
            return new ArrayList<>(0);
        }

        // The string length is only a capacity hint and always exceeds the number of entries.
        List<String> cloneAppList = new ArrayList<>(cloneAppListStr.length());
        // String.split keeps empty entries in the middle but drops trailing ones. "a;;b;" gives
        // ["a", "", "b"].
        String[] strArray = cloneAppListStr.split(";");

        for (String str : strArray) {
            cloneAppList.add(str);
        }

        return cloneAppList;
    }

    /**
     * Rewrites the setting without the package of deleteCn. It returns without writing when the
     * feature is off, the list is empty or the package is not listed.
     */
    public synchronized void updateSecureWhileCloneAppRemoved(ComponentName deleteCn) {
        if (!com.huawei.android.launcher.Settings.IS_SUPPORT_CLONE_APP || deleteCn == null) {
            return;
        }

        List<String> pkgList = getCloneAppPkgList();
        if (pkgList == null || pkgList.size() == 0) {
            return;
        }

        if (pkgList.contains(deleteCn.getPackageName())) {
            // List.remove(Object) removes only the first occurrence. A package listed twice stays
            // listed once.
            pkgList.remove(deleteCn.getPackageName());
        } else {
            return;
        }

        StringBuilder value = new StringBuilder(16);
        // Empty entries are skipped, and each kept entry is followed by a semicolon.
        for (int i = 0, pkgListSize = pkgList.size(); i < pkgListSize; i++) {
            if (!TextUtils.isEmpty(pkgList.get(i))) {
                value.append(pkgList.get(i)).append(";");
            }
        }

        // Drops the final semicolon, so ["a", "b"] becomes "a;b;" and then "a;b". When nothing
        // remains, the empty string is written.
        if (value.toString().endsWith(";")) {
            value.deleteCharAt(value.toString().lastIndexOf(";"));
        }

        // Writing a secure setting requires the WRITE_SECURE_SETTINGS permission.
        Settings.Secure.putString(mApplication.getContentResolver(),
                CLONE_APP_LIST, value.toString());

        Logger.dbg(TAG, String.format(Locale.ENGLISH, " updateSecureWhileCloneAppRemoved value = %s", value));
    }

    /**
     * Acts only when the shortcut's package has launcher activities under the shortcut's user, and
     * that user is the clone user. It passes the cached componentName field, so a null field makes
     * the other overload return at once.
     */
    public void updateSecureWhileCloneAppRemoved(ItemInfo itemInfo) {
        if (!(itemInfo instanceof ShortcutInfo)) {
            return;
        }

        ShortcutInfo info = (ShortcutInfo) itemInfo;
        Intent intent = info.mIntent;
        if (intent == null) {
            return;
        }

        ComponentName cn = intent.getComponent();
        if (cn == null) {
            return;
        }

        boolean flag = isCloneAppByPkg(cn.getPackageName(), info.getUser());
        if (flag) {
            updateSecureWhileCloneAppRemoved(info.componentName);
        }
    }

    /**
     * this function refreshes the badges of all activities of the clone app package under the
     * clone user
     *
     * @param launcher,
     *            Launcher instance
     * @param cloneAppPackage,
     *            the realApp package name of the clone app
     *
     */
    @SuppressLint("PreferForInList")
    public void resetUnreadNumber(Launcher launcher, String cloneAppPackage) {
        // The guard uses the substring form of isCloneApp on the raw setting.
        if (launcher != null && cloneAppPackage != null && CloneAppManager.getInstance().isCloneApp(cloneAppPackage)) {
            List<LauncherActivityInfoCompat> activityList = LauncherAppsCompat.getInstance(launcher)
                    .getActivityList(cloneAppPackage, UserHandleCompat.myUserHandle());
            ArrayList<BadgeComWrapper> updateList = new ArrayList<BadgeComWrapper>();
            for (LauncherActivityInfoCompat info : activityList) {
                if (info == null || info.getComponentName() == null) {
                    continue;
                }

                ComponentName cn = info.getComponentName();
                String realPackage = cn.getPackageName();
                String realClass = cn.getClassName();
                updateList.add(new BadgeComWrapper(new ComponentName(realPackage, realClass), LauncherApplication.getCloneUid()));
            }
            RightTopMarkUpdaterManager.updateCustomizeAppIcon(launcher, updateList, false);
        }
    }

    /**
     * Deletes badge rows for the clone uid that match the class name only; the package is not part
     * of the query. The badge observer is removed only when at least one row was deleted, and any
     * exception is logged and swallowed.
     */
    private void deleteCloneBadgeItemByCom(ComponentName cn) {
        if (cn == null) {
            return;
        }

        ContentResolver cr = mApplication.getContentResolver();
        try {
            int userId = LauncherApplication.getCloneUid();

            int count = cr.delete(LauncherSettings.Badge.CONTENT_URI, "class = ? and userid = ?",
                    new String[]{
                            cn.getClassName(),
                            String.valueOf(userId)
                    });

            if (count > 0) {
                RightTopMarkUpdaterManager.deleteBadgeObserver(cn, userId);
                Logger.info(TAG, String.format(Locale.ENGLISH, "deleteCloneBadgeItemByCom success class = %s", cn.getClassName()));
            }

        } catch (Exception e) {
            Logger.err(TAG, "deleteCloneBadgeItemByCom exception!");
        }

    }

    /**
     * Does nothing unless the package has launcher activities under the given user, and that user
     * equals the clone user. The removal posts a delayed, debounced GET_LIST_FROM_UPDATE_MSG
     * carrying the component.
     */
    public void deleteCloneAppData(ComponentName componentName, UserHandleCompat user) {
        Launcher launcher = mApplication.getModel().getLauncher();
        if (launcher == null || componentName == null || !isCloneAppByPkg(
                componentName.getPackageName(), user)) {
            return;
        }

        Handler cloneAppHandler = launcher.getCloneAppObserver().getUpdateHandler();

        cloneAppHandler.removeMessages(GET_LIST_FROM_UPDATE_MSG);
        cloneAppHandler.sendMessageDelayed(
                cloneAppHandler.obtainMessage(GET_LIST_FROM_UPDATE_MSG, componentName),
                SECURE_CHANGE_DELAY_TIME);
    }

    /**
     * Built on first use from the substitute-label drawable and cached in the static field.
     */
    public static Bitmap getCloneMarkBitmap() {
        if (sCloneMarkBitmap == null) {
            sCloneMarkBitmap = MarkBitmapUtils.getIconForMarkContainer(LauncherApplication.getActiveInstance(), R.drawable.ic_label_substitute);
        }

        return sCloneMarkBitmap;
    }

    public static void clearCloneBitmapData() {
        if (sCloneMarkBitmap != null) {
            Logger.info(TAG, "clearCloneBitmapData recycle()");
            // Recycling an already recycled bitmap is avoided. The field is then nulled either way
            // so that a fresh bitmap is made next time.
            if (!sCloneMarkBitmap.isRecycled()) {
                sCloneMarkBitmap.recycle();
            }
            sCloneMarkBitmap = null;
        }
    }

    /**
     * String.replace removes every occurrence of the suffix anywhere in the class name, not only
     * at the end. The package name is kept as it is.
     */
    public static ComponentName replaceRealClassInComponent(ComponentName cn) {
        if (cn == null) {
            return null;
        }

        String pkgName = cn.getPackageName();
        String className = cn.getClassName().replace(CLONE_DESKTOP_FLAG, "");
        return new ComponentName(pkgName, className);
    }

    public synchronized void addToAlreadyCloneSet(ComponentName cn) {
        if (cn == null) {
            return;
        }

        mAlreadyCloneComps.add(cn);
    }

    public synchronized void removeFromAlreadyCloneSet(ComponentName cn) {
        if (cn == null) {
            return;
        }

        mAlreadyCloneComps.remove(cn);
    }

    /**
     * True when the suffix appears anywhere in the class name; the intent flag is not checked.
     */
    public boolean isCloneAppByCmp(ComponentName cn) {
        if (cn == null) {
            return false;
        }

        String className = cn.getClassName();
        return className != null && className.contains(CLONE_DESKTOP_FLAG);
    }

    /**
     * True only when user equals the clone user and the package has at least one launcher activity
     * under that user.
     */
    public boolean isCloneAppByPkg(String packageName, UserHandleCompat user) {
        if (packageName == null || user == null) {
            return false;
        }

        // Compares against the clone user built from the stored clone uid. It returns false when
        // no clone user can be built.
        UserHandleCompat cloneUser = getCloneUserCompat();
        if (cloneUser != null && cloneUser.equals(user)) {
            List<LauncherActivityInfoCompat> infoList = LauncherAppsCompat.getInstance(mApplication)
                    .getActivityList(packageName, user);

            return infoList.size() > 0;
        }

        return false;
    }

    public boolean isCloneUser(UserHandleCompat user) {
        if (user == null) {
            return false;
        }

        UserHandleCompat cloneUser = getCloneUserCompat();
        return cloneUser != null && cloneUser.equals(user);
    }

    public boolean hasCloneAppByPkg(String pkg) {
        // Passes the clone user itself, so the result depends only on whether the package has
        // launcher activities under the clone user.
        if (isCloneAppByPkg(pkg, getCloneUserCompat())) {
            return true;
        }

        return false;
    }

    public static boolean isCloneAppByUid(int itemUserId) {
        if (!com.huawei.android.launcher.Settings.IS_SUPPORT_CLONE_APP) {
            return false;
        }

        // Compares the clone uid with the user id that UserHandleEx.getUserId derives from the
        // given uid.
        return LauncherApplication.getCloneUid() == UserHandleEx.getUserId(itemUserId);
    }

    public boolean isOldCloneAppListEmpty() {
        return TextUtils.isEmpty(getCloneAppListStr());
    }

    /**
     * Scans top-level workspace items and one level of folder contents, and returns on the first
     * old-style clone shortcut of the package. A null realPkgName matches any package.
     */
    public boolean isExistOldCloneApp(String realPkgName) {
        List<ItemInfo> allInfoList = LauncherModel.getWorkspaceItems();
        int size = allInfoList.size();

        for (int i = 0; i < size; ++i) {
            if (allInfoList.get(i) instanceof ShortcutInfo
                    && getOldCloneShortcut(allInfoList.get(i), realPkgName)
                    != null) {
                return true;
            }

            if (allInfoList.get(i) instanceof FolderInfo) {
                ArrayList<ShortcutInfo> folderList =
                        ((FolderInfo) allInfoList.get(i)).getFolderShortcutList();
                for (ShortcutInfo shortcutInfo : folderList) {
                    if (getOldCloneShortcut(shortcutInfo, realPkgName) != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Looks up the cached handle only for a valid clone uid. Otherwise fromUser receives null.
     */
    public static UserHandleCompat getCloneUserCompat() {
        int mUserId = LauncherApplication.getCloneUid();
        UserHandle userHandle = null;
        if (mUserId != INVALID_CLONE_UID) {
            userHandle = UserInfoCache.getInstance().getUserHandle(mUserId);
        }

        return UserHandleCompat.fromUser(userHandle);
    }

    private static boolean isDefaultStoreInSdCard() {
        // True only when the property is the string "1". An unset property reads as "0".
        return "1".equals(SystemPropertiesEx.get("persist.sys.primarysd", "0"));
    }

    /**
     * For a shortcut of the clone user whose package has activities there, either shows the
     * storage dialog and returns true, or returns the result of the OTA helper. Any other shortcut
     * returns false.
     */
    public boolean clickOldCloneApp(Context context, ShortcutInfo shortcutInfo) {
        if (shortcutInfo == null || context == null || shortcutInfo.mIntent == null) {
            return false;
        }

        ComponentName cn = shortcutInfo.mIntent.getComponent();
        if (cn != null && isCloneAppByPkg(cn.getPackageName(), shortcutInfo.getUser())) {
            if (isDefaultStoreInSdCard()) {
                createDialog(context);
                return true;
            }

            return OTAHelperForAppClone.getInstance(context).handleOtaForAppClone(true);
        }
        return false;
    }

    public boolean isOldCloneApp(Context context, ShortcutInfo shortcutInfo) {
        if (context == null || shortcutInfo == null) {
            Logger.warn(TAG, "the shortcut or context is null");
            return false;
        }

        // A combination shortcut needs both of its parts. The && chain stops at the first null
        // part or false result, so the secondary click runs only when the primary returns true.
        if (!(shortcutInfo instanceof CombinationShortcutInfo)) {
            return clickOldCloneApp(context, shortcutInfo);
        }

        CombinationShortcutInfo combinationShortcutInfo = (CombinationShortcutInfo) shortcutInfo;
        return combinationShortcutInfo.getPrimShortcut() != null &&
                combinationShortcutInfo.getSecShortcut() != null &&
                clickOldCloneApp(context, combinationShortcutInfo.getPrimShortcut()) &&
                clickOldCloneApp(context, combinationShortcutInfo.getSecShortcut());
    }

    /**
     * The positive button opens the internal storage settings screen, started through the active
     * application instance.
     */
    private static class CloneDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
            ActivityUtil.startActivitySafely(LauncherApplication.getActiveInstance(),
                    null, intent, null);
        }
    }

    public void createDialog(Context mContext) {
        if (mContext == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // title and message come from system resources
        String title = mContext.getResources().getString(33685906);
        String message = mContext.getResources().getString(33685907);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.settings, new CloneDialogClickListener());
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog alertDialog = builder.create();
        // The dialog can be dismissed with back or Cancel, but not by touching outside it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    // moves the old clone shortcuts of the package to the clone user
    public void handleOtaForDesktopIcon(String realPkgName) {
        // First collects the package's old-style clone shortcuts, then moves each one to the clone
        // user and saves it.
        List<ShortcutInfo> oldCloneShortcutList = findOldCloneApp(realPkgName);
        updateOldCloneAppData(oldCloneShortcutList);
    }

    //find all old clone apps
    private List<ShortcutInfo> findOldCloneApp(String pkg) {
        // Folder contents are checked one level deep. Each item is also checked itself, and
        // getOldCloneShortcut accepts only ShortcutInfo instances.
        List<ItemInfo> infoList = LauncherModel.getWorkspaceItems();
        List<ShortcutInfo> cloneList = new ArrayList<ShortcutInfo>(16);
        ShortcutInfo info;

        for (ItemInfo item : infoList) {
            if (item instanceof FolderInfo) {
                FolderInfo folderInfo = (FolderInfo) item;
                ArrayList<ShortcutInfo> folderList = folderInfo.getFolderShortcutList();
                for (ShortcutInfo appInfo : folderList) {
                    info = getOldCloneShortcut(appInfo, pkg);
                    if (info != null) {
                        cloneList.add(info);
                    }
                }
            }

            info = getOldCloneShortcut(item, pkg);
            if (info != null) {
                cloneList.add(info);
            }
        }

        return cloneList;
    }

    private ShortcutInfo getOldCloneShortcut(ItemInfo item, String pkg) {
        if (!(item instanceof ShortcutInfo)) {
            return null;
        }

        ShortcutInfo info = (ShortcutInfo) item;
        if (info.mIntent == null) {
            return null;
        }

        ComponentName cn = info.mIntent.getComponent();
        if (cn == null) {
            return null;
        }

        // Matches when the class name carries the suffix or the intent has bit 0 of its extended
        // flags set, and the package equals pkg or pkg is null. For example,
        // "com.a/.Main_cloneapp" with pkg "com.a" matches.
        if (((cn.getClassName() != null && cn.getClassName().contains(CLONE_DESKTOP_FLAG))
                || isCloneFlag(info.mIntent))
                && (pkg == null || (cn.getPackageName().equals(pkg)))) {
            return info;
        }

        return null;
    }

    @SuppressLint("PreferForInList")
    private void updateOldCloneAppData(List<ShortcutInfo> cloneList) {
        // findOldCloneApp always returns a non-null list, so size is checked without a null test.
        if (cloneList.size() <= 0) {
            Logger.warn(TAG, "updateOldCloneAppData() empty list return");
            return;
        }

        UserHandleCompat user = getCloneUserCompat();
        // Without a clone user the shortcuts are left unchanged, because none of them can be
        // moved.
        if (user == null) {
            Logger.warn(TAG, "updateOldCloneAppData , getCloneUserCompat null , update old clone app date fail !");
            return;
        }

        int launcherType = LauncherApplication.getLauncherPolicy().getLauncherType();
        for (ShortcutInfo info : cloneList) {
            // Strips the suffix and clears the clone tag bit; flags 0x3 become 0x2. The user is
            // then set to the clone user, so later checks see a normal shortcut of the clone user.
            info.mIntent.setComponent(replaceRealClassInComponent(info.mIntent.getComponent()));

            info.mIntent = IntentExEx.setHwFlags(info.mIntent, IntentExEx.getHwFlags(info.mIntent) & ~(HW_CLONE_TAG));
            // modify the user to clone app
            info.setUser(user);

            // With launcher type 1, an app icon becomes item type 0 and the ShortcutInfo is added
            // directly to the all-apps data. Other types add the package for the clone user to the
            // idle apps list with -1L instead.
            if (launcherType == 1) {
                if (Utilities.isAppIcon(info.mIntent)) {
                    info.setItemType(0);
                    PresetAppTypeUtils.getInstance().checkAndAddAppTypeAndDescription(info);
                    // add shortcut to the all apps list
                    mApplication.getModel().getAllIdleAppsList().getAllAppData().add(info);
                }
            } else if (Utilities.isAppIcon(info.mIntent)) {
                mApplication.getModel().getAllIdleAppsList()
                        .addPackage(mApplication, new UserAppPackage(info.mIntent.getComponent().getPackageName(), user),
                                -1L);
            }

            Logger.info(TAG, String.format(Locale.ENGLISH, "updateOldCloneAppData, launcherType = %d  intent = %s", launcherType, info.mIntent));

            // update the info into database
            ModelWriter.updateItemInDatabase(mApplication, info);
        }
    }

    /**
     * True only for a shortcut whose package has launcher activities under its own user, when that
     * user is the clone user and the shortcut's isCloneApp flag is set.
     */
    public boolean isOldClonAppShortcut(ItemInfo itemInfo) {
        if (itemInfo == null) {
            return false;
        }

        if (!(itemInfo instanceof ShortcutInfo)) {
            return false;
        }

        ShortcutInfo info = (ShortcutInfo) itemInfo;
        Intent intent = info.mIntent;
        if (intent == null) {
            return false;
        }

        ComponentName cn = intent.getComponent();
        if (cn == null) {
            return false;
        }

        boolean flag = isCloneAppByPkg(cn.getPackageName(), info.getUser());
        return flag && info.isCloneApp;
    }

    /**
     * Fills S_SUPPORT_CLONE_APPS with the name attribute of each package start tag in the
     * customization XML, skipping empty names. Parse or read errors are logged, and any names read
     * before the error stay in the set.
     */
    private void initCloneAppsFromCust() {
        if (!com.huawei.android.launcher.Settings.IS_SUPPORT_CLONE_APP) {
            return;
        }

        if (!S_SUPPORT_CLONE_APPS.isEmpty()) {
            return;
        }

        File appInfosFile = getCustomizedFileName(CLONE_FILE_NAME, 0);
        if (appInfosFile == null || !appInfosFile.exists()) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "%s does not exists.", CLONE_FILE_NAME));
            return;
        }

        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(appInfosFile);
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(inputStream, null);
            // Pulls events until END_DOCUMENT. Only start tags named "package" are used, and all
            // other events are passed over.
            int eventType = xmlPullParser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG &&
                        "package".equals(xmlPullParser.getName())) {

                    String name = xmlPullParser.getAttributeValue(null,
                            "name");
                    if (!TextUtils.isEmpty(name)) {
                        S_SUPPORT_CLONE_APPS.add(name);
                    }
                }
                eventType = xmlPullParser.next();
            }
        } catch (FileNotFoundException e) {
            Logger.err(TAG, "initCloneAppsFromCust. Config not exist.");
        } catch (XmlPullParserException e) {
            Logger.err(TAG, "initCloneAppsFromCust XmlPullParserException ");
        } catch (IOException e) {
            Logger.err(TAG, "initCloneAppsFromCust IOException ");
        } finally {
            // The stream is closed in finally whether parsing succeeded or threw, and a failure to
            // close is only logged.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioE) {
                    Logger.err(TAG, "initCloneAppsFromCust:- IOE while closing stream ");
                }
            }
        }
    }

    /**
     * NoClassDefFoundError is declared so that getCustomizedFileName can catch it when the policy
     * class cannot be loaded at run time.
     */
    private static File getCfgFile(String filePath, int extend) throws NoClassDefFoundError {
        return HwCfgFilePolicy.getCfgFile(filePath, extend);
    }

    /**
     * Builds the relative path "xml" + separator + fileName. Any error or failure to load the
     * policy class yields null, and the caller treats null as a missing file.
     */
    private static File getCustomizedFileName(String fileName, int extend) {
        try {
            return getCfgFile("xml" + File.separator + fileName, extend);
        } catch (NoClassDefFoundError noClassDefFoundError) {
            Logger.err(TAG, "HwCfgFilePolicy NoClassDefFoundError");
        } catch (Exception e) {
            Logger.err(TAG, "getCustomizedFileName get layout file exception");
        }
        return null;
    }
}
