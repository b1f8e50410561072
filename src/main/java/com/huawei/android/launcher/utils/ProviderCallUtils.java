/*
 * Stores app icon badge counts and prepares the data for the animation shown when an app exits
 * back to the launcher, plus small content-provider helpers. The badge path validates a request,
 * looks up the row for the package, class and binder caller's user inside a transaction, then
 * inserts or updates it, notifies observers and commits. The exit path turns a running task into a
 * Bundle, reads its extras and runs a series of checks. Each check either hands the data to
 * ExitAppAnimationManager or clears the launcher's exit info via AppSwitchUtil.setExitInfo with
 * nulls. The remaining helpers enforce path permissions, look up uids, call or query other
 * providers through unstable clients, and hold a static recovery flag through a setter and getter
 * pair.
 */
package com.huawei.android.launcher.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PathPermission;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;

import com.android.systemui.shared.system.ActivityManagerWrapperEx;
import com.huawei.android.app.TaskInfoEx;
import com.huawei.android.content.pm.PackageManagerEx;
import com.huawei.android.launcher.BadgeComWrapper;
import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.RightTopMarkUpdaterManager;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.animutils.HwWallpaperAnimation;
import com.huawei.android.launcher.combinationshortcut.CombinationInfoWrapper;
import com.huawei.android.launcher.drawer.DrawerLauncher;
import com.huawei.android.launcher.exitapp.AppSwitchUtil;
import com.huawei.android.launcher.exitapp.ControlCenterStatusObserver;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.quickstep.util.MultiWindow;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.os.UserHandleEx;
import com.huawei.hsl.HslAppManager;

import huawei.android.hwanimation.ExtremeAnimationEx;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class ProviderCallUtils {
    private static final String TAG = "ProviderCallUtils";

    /**
     * Table name for every badge query, insert and update below; rows are keyed by the package,
     * class and userid columns together.
     */
    private static final String BADGE_TABLE = "badge";

    /**
     * Process-wide flag written only by setIsCallRecovering and read only by getIsCallRecovering;
     * it starts false and stays as last set until a caller resets it.
     */
    private static boolean sIsRecovering = false;

    /**
     * Gate before any database work: package and class must each contain a non-whitespace
     * character, and the count must be zero or more, so 0 passes while -1 is refused with a log
     * line.
     */
    private static boolean isBadgePackageClassVerificationOk(String pkgName, String className, int badgeNumber) {
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(pkgName.trim())) {
            Logger.info(TAG, "callBadge extras don't have validate package name");
            return false;
        }

        if (TextUtils.isEmpty(className) || TextUtils.isEmpty(className.trim())) {
            Logger.info(TAG, "callBadge extras don't have validate class name");
            return false;
        }

        if (badgeNumber < 0) {
            Logger.info(TAG, "callBadge set value invalid");
            return false;
        }

        return true;
    }

    /**
     * interface for Api call for notify the badge database
     *
     * @param mContext Context
     * @param db DatabaseHelper
     * @param pkgName package name for icon
     * @param className class name for the icon
     * @param badgeNumber the num for the corner
     */
    public static void notifyBadgeDatabase(Context mContext, DatabaseHelper db, String pkgName, String className,
        int badgeNumber) {
        if (mContext == null || db == null) {
            return;
        }

        if (!isBadgePackageClassVerificationOk(pkgName, className, badgeNumber)) {
            return;
        }

        // The user id is taken from the binder caller's uid, not from an argument, so the same
        // package and class called from two users produce two separate rows; outside a binder call
        // getCallingUid returns this process's own uid.
        int userId = UserHandleEx.getUserId(android.os.Binder.getCallingUid());

        // create the ContentValues
        ContentValues values = createInitialValues(pkgName, className, badgeNumber, userId);

        if (userId != 0) {
            Logger.info(TAG, "callBadge userId = " + userId);
        }

        // A null writable database ends the call before any transaction is opened, so nothing is
        // stored or notified.
        SQLiteDatabase sqlDb = db.getWritableDatabase();
        if (sqlDb == null) {
            Logger.warn(TAG, "the db of writableDatabase is null");
            return;
        }

        // Both the transaction and the lookup cursor are try-with-resources and close in reverse
        // order, cursor first; t.commit() is reached only after the insert or update and its
        // notifications returned without throwing.
        try (SQLiteTransaction t = new SQLiteTransaction(sqlDb); Cursor cursor = t.getSqLiteDatabase()
            .query(BADGE_TABLE, null, "package = ? and class = ? and userid = ?",
                new String[]{pkgName, className, String.valueOf(userId)}, null, null, null)) {
            // On a fresh cursor moveToNext is false only when no row matches the package, class
            // and user triple, which selects insert; one or more matches select update, which
            // rewrites every matching row with the new values.
            if (!cursor.moveToNext()) {
                // create directly when not exist
                long id = t.getSqLiteDatabase().insert(BADGE_TABLE, null, values);
                Logger.info(TAG,
                    "callBadge: badge table not exist, insert operation. id=" + id);
                // The new row's values are handed to the observer manager with true, whereas
                // notifyBadgeUpdate passes false when it re-registers; the newbadge URI is then
                // notified so listeners can tell an insert from an update.
                RightTopMarkUpdaterManager.createBadgeObseverAndUpdateIcon(values, true);
                notifyWhenNewBadgeInsert(mContext, pkgName, className, userId);
            } else {
                // modify the data when exist
                int updateRows = t.getSqLiteDatabase()
                    .update(BADGE_TABLE, values, "package = ? and class = ? and userid = ?",
                        new String[]{pkgName, className, String.valueOf(userId)});
                Logger.info(TAG,"callBadge: update operation. updateRows=" + updateRows);
                notifyBadgeUpdate(mContext, values, pkgName, className, userId);
            }
            t.commit();
        } catch (IllegalStateException exception) {
            Logger.err(TAG, "notifyBadgeDatabase IllegalStateException", exception);
        } catch (Exception exception) {
            Logger.err(TAG,"createBadgeObseverAndUpdateIcon query badge exception ", exception);
        }
    }

    private static void notifyWhenNewBadgeInsert(Context context, String pkgName, String className, int userId) {
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null || pkgName == null || className == null) {
            return;
        }
        // One URI per package, class and user, e.g. package p, class c, user 10 gives
        // …/newbadge/p/c/10; the parts are concatenated without encoding.
        String uriStr = "content://com.huawei.android.launcher.settings/newbadge/" + pkgName + "/" + className + "/"
            + userId;
        contentResolver.notifyChange(Uri.parse(uriStr), null);
    }

    private static ContentValues createInitialValues(String pkgName, String className, int badgeNumber, int userId) {
        ContentValues values = new ContentValues();
        values.put("package", pkgName);
        values.put("class", className);
        values.put("badgenumber", badgeNumber);
        values.put("userid", userId);
        return values;
    }

    /**
     * Used on the update branch: with no listener registered for this component and user it
     * recreates the observer from the values and returns without a change notification, otherwise
     * it notifies the badge URI.
     */
    private static void notifyBadgeUpdate(
            Context context, ContentValues values, String pkgName, String className, int userId) {
        String uriStr = "content://com.huawei.android.launcher.settings/badge/"
                + pkgName + "/" + className + "/" + String.valueOf(userId);
        Uri uri = Uri.parse(uriStr);
        if (!RightTopMarkUpdaterManager.hasBadgeListener(
                new BadgeComWrapper(new ComponentName(pkgName, className), userId))) {
            LogCollectHelper.getInstance().writeTypeLogAndPrintLog("WARN", TAG, String.format(
                Locale.ENGLISH,
                "the badge observer register again package: %s , class: %s",
                pkgName, className));
            RightTopMarkUpdaterManager.createBadgeObseverAndUpdateIcon(values, false);
            return;
        }
        // An absent notify parameter or "true" sends the notification, any other value suppresses
        // it; the string above is built with no query part, so the parameter is normally absent
        // and the change is notified.
        String queryParameter = uri.getQueryParameter("notify");
        if (queryParameter == null || "true".equals(queryParameter)) {
            context.getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * Check whether the calling process have the permission to read/write a specified path
     *
     * @param findUri the path to check
     * @param writePermission write or read
     * @param contentProvider the contentProvider instance
     */
    public static void checkPathPermission(String findUri, boolean writePermission,
        android.content.ContentProvider contentProvider) {
        if (contentProvider == null) {
            Logger.info(TAG, "checkPathPermission's input parameters occurs null exception");
            return;
        }

        // Calling uid and pid come from the binder, so the check is about the remote caller only
        // while an incoming IPC is being handled.
        int callingUid = android.os.Binder.getCallingUid();

        String permission = null;

        PathPermission[] pathPermissions = contentProvider.getPathPermissions();
        // A provider with no declared path permissions gets no check at all from this method.
        if (pathPermissions == null) {
            return;
        }
        int length = pathPermissions.length;
        for (int i = 0; i < length; i++) {
            PathPermission pp = pathPermissions[i];

            // Matching is by substring of the declared path and the first entry that contains
            // findUri wins; e.g. findUri "badge" matches a declared "/badge" and also "/newbadge",
            // whichever is listed first. A null findUri matches no entry.
            if (findUri == null || !pp.getPath().contains(findUri)) {
                continue;
            }

            if (writePermission) {
                permission = pp.getWritePermission();
            } else {
                permission = pp.getReadPermission();
            }

            break;
        }

        String perm = permission;

        final int callingPid = android.os.Binder.getCallingPid();
        // No matching entry, or a match whose read or write permission is unset, leaves perm null
        // and nothing is enforced; otherwise enforcePermission throws SecurityException with msg
        // when the caller lacks perm, and that exception reaches this method's caller.
        if (perm == null) {
            Logger.info(TAG, "rperm is null");
        } else {
            String msg = "Permission Denial: " + contentProvider.getClass().getName() + " from pid="
                + android.os.Binder.getCallingPid() + ", uid=" + android.os.Binder.getCallingUid() + " requires "
                + perm;

            contentProvider.getContext().enforcePermission(perm, callingPid, callingUid, msg);
        }
    }

    /**
     * find the package's uid by the package's name
     *
     * @param mContext the activity's context
     * @param packageName the target package's name
     * @return if found return the real uid, otherwise return -100
     */
    public static int getUidByPackageName(Context mContext, String packageName) {
        if (mContext == null || packageName == null) {
            Logger.info(TAG, "getUidByPackageName's input parameters occurs null exception");
            return -100;
        }

        // -100 is the sentinel for a null argument and for a package the helper could not resolve;
        // callers must compare against it rather than treat the result as a uid.
        ApplicationInfo appInfo = PackageManagerHelper.getApplicationInfo(
                mContext.getPackageManager(), packageName, 0);

        return appInfo == null ? -100 : appInfo.uid;
    }

    /**
     * find the package's uid by the package's name
     *
     * @param mContext the activity's context
     * @param packageName the target package's name
     * @param userId the user id
     * @return if found return the real uid, otherwise return -100
     */
    public static int getUidByPackageNameAndUserId(Context mContext, String packageName, int userId) {
        if (mContext == null || packageName == null) {
            Logger.info(TAG, "getUidByPackageNameAndUserId's input parameters occurs null exception");
            return -100;
        }

        ApplicationInfo appInfo = null;
        // The lookup is made in the given user, not the caller's; any exception from it, such as
        // an unknown package, is folded into the same -100 sentinel.
        try {
            appInfo = PackageManagerEx.getApplicationInfoAsUser(mContext.getPackageManager(), packageName,
                0, userId);
        } catch (Exception e) {
            appInfo = null;
            Logger.warn(TAG, "getUidByPackageNameAndUserId() throw Exception");
        }

        return appInfo == null ? -100 : appInfo.uid;
    }

    /**
     * set the if start recovery from backup
     *
     * @param isRecovering if need recovery the badge of app
     */
    public static void setIsCallRecovering(boolean isRecovering) {
        Logger.ii(TAG, " setIsCallRecovering:" + isRecovering);
        sIsRecovering = isRecovering;
    }

    /**
     * get the clone uri by the name
     *
     * @param name the clone uri's name
     * @return the clone uri
     */
    public static Uri getContentUriForClone(String name) {
        // Adds the same notify query parameter that notifyBadgeUpdate inspects; e.g. name "items"
        // yields …/items?notify=false. name is appended without encoding.
        return Uri.parse("content://com.huawei.android.launcher.settings/" + name + "?notify=false");
    }

    private static boolean isMultiStackWindowMode(int windowMode) {
        return MultiWindow.isMultiStackWindowMode(windowMode);
    }

    /**
     * Starts the exit wallpaper animation only when it is not disabled, a workspace exists, the
     * workspace is not already visible in its window, and the sensor and launcher orientation
     * agree; a portrait sensor with a landscape launcher skips it.
     */
    private static void doWallpaperAnimation(Launcher launcher, boolean disabled) {
        if (disabled) {
            return;
        }
        View workspace = launcher.getWorkspace();
        if (workspace == null) {
            return;
        }
        if (workspace.getWindowVisibility() == View.VISIBLE) {
            Logger.info(TAG, "launcher already visible");
            return;
        }

        if (DisplayRotationListener.isPortrait()
            && Utilities.isLandscape(launcher)) {
            Logger.info(TAG, "sensor is portrait but launcher is landscape");
            return;
        }
        HwWallpaperAnimation.startWallpaperAnimation("app_exit", 350);
    }

    /**
     * Prepare app from other App Switch
     *
     * @param extras the extras sent from other apk
     * @param isOpenAnimRunning content provider animation currently running or not
     */
    public static void prepareAppSwitch(Bundle extras, boolean isOpenAnimRunning) {
        // isSecondary is true only when extreme animation is on and gesture navigation is in use
        // at the same time.
        prepareAppSwitch(extras, isOpenAnimRunning, ExtremeAnimationEx.isEaOn() && GestureUtil.isGestureNav());
    }

    /**
     * Prepare app from other App Switch
     *
     * @param extras the extras sent from other apk
     * @param isOpenAnimRunning content provider animation currently running or not
     * @param isSecondary flag passed on with the exit app data
     */
    public static void prepareAppSwitch(Bundle extras, boolean isOpenAnimRunning, boolean isSecondary) {
        ExitAppAnimationManager exitAppAnimManager = ExitAppAnimationManager.getInstance();
        // Earlier animation info is cleared before any check can return, so every call starts from
        // an empty manager state.
        exitAppAnimManager.clearAnimationInfo();

        final Launcher launcher = Launcher.getLauncher();

        // checkPrepareAppSwitch returns true when processing must stop: no launcher, an open
        // folder the launcher will not close on save state, or null extras; it records the
        // manager's last time only once the first two checks have passed.
        if (checkPrepareAppSwitch(extras, launcher)) {
            return;
        }

        // realPackage wins when present and non-empty, otherwise package is used; a bundle built
        // by the task-based overload only sets package, so that one is used there.
        String pkg = extras.getString("realPackage");
        if (TextUtils.isEmpty(pkg)) {
            pkg = extras.getString("package");
        }
        String topPkg = extras.getString("topPackage", "");
        boolean isTransluent = extras.getBoolean("isTransluent", false);
        boolean hasWallpaper = extras.getBoolean("hasWallpaper", false);
        // A missing userId defaults to -1, which isNotDoExitAnimation treats as a reason to refuse
        // and send null exit info.
        int userId = extras.getInt("userId", -1);
        int windowMode = extras.getInt("windowingMode", 0);

        boolean isPressHome = exitAppAnimManager.isHomePressed();
        Logger.info(TAG, "prepareAppSwitch pkg = " + pkg + " ,userId = " + userId + " ,homePressed = "
            + isPressHome + " ,topPkg = " + topPkg + " ,isTransluent = " + isTransluent
            + " ,windowMode=" + windowMode + " ,hasWallpaper:" + hasWallpaper);

        // Worked case: the task-based overload passes isOpenAnimRunning false, so disabled is true
        // and no wallpaper animation starts on that path; a running open animation with neither
        // wallpaper nor translucency nor the watch home package leaves it enabled.
        boolean disabled = !isOpenAnimRunning || hasWallpaper || isTransluent ||
                TextUtils.equals(pkg, "com.huawei.watch.home");
        doWallpaperAnimation(launcher, disabled);

        // don't need to do the Ani
        if (isTransluent && !exitAppAnimManager.isDoAniAfterUnlock()) {
            AppSwitchUtil.setExitInfo(launcher, null, null);
            Logger.warn(TAG, "acticity is Transluent and is 2s in unlock!");
            return;
        }

        // The exit package is checked first; on a false result shouldDoExitAni has already sent
        // null exit info.
        if (!shouldDoExitAni(pkg, userId, launcher, isPressHome, isOpenAnimRunning)) {
            return;
        }

        // update exit app with combination apps
        CombinationInfoWrapper combInfo = updateCombShortcutExitStatus(extras);

        final boolean isAppLock = isAppLock(extras.getString("topActivity"));
        exitAppAnimManager.setExitAppPackageNameAndUsrId(pkg, userId, combInfo, isAppLock);
        // canDoAni needs a non-empty top package that differs from the exit package; e.g. pkg a
        // with topPkg b gives true, while topPkg empty or equal to a gives false. It is passed on
        // as the multi-exit-animation flag.
        boolean canDoAni = pkg != null && !pkg.equals(topPkg) && !TextUtils.isEmpty(topPkg);
        deliverExitAppData(extras, isOpenAnimRunning, isSecondary, canDoAni, isAppLock);
        // In a multi-stack window mode the data has already been delivered, but exit info is reset
        // to null and the top-package pass below is skipped.
        if (isMultiStackWindowMode(windowMode)) {
            AppSwitchUtil.setExitInfo(launcher, null, null);
            return;
        }
        // Second pass: when the manager allows it and the top package passes the same checks, the
        // exit target is switched to the top package and the data is delivered again with
        // multi-animation and app-lock both false.
        if (canDoAni && exitAppAnimManager.checkDoAniWithTopPackage()) {
            if (shouldDoExitAni(topPkg, userId, launcher, isPressHome, isOpenAnimRunning)) {
                Logger.info(TAG, "start do Ani for top activity!");
                // explicitly set top package name
                exitAppAnimManager.setExitAppPackageNameAndUsrId(topPkg, userId, combInfo, isAppLock);
                deliverExitAppData(extras, isOpenAnimRunning, isSecondary, false, false);
            }
        }
    }

    /**
     * Prepare AppSwitch before Activity pause
     *
     * @param mRunningTask the ActivityManager.RunningTaskInfo which running
     * @param isOpenAnimRunning whether ExitAppAnimation will running
     * @param runningTasks the RunningTaskInfo list.
     * @return the bundle with the app switch data
     */
    public static Bundle prepareAppSwitch(ActivityManager.RunningTaskInfo mRunningTask, boolean isOpenAnimRunning,
            List<ActivityManagerWrapperEx.RunningTaskInfo> runningTasks) {
        if (mRunningTask == null) {
            Logger.warn(TAG, "prepareAppSwitch mRunningTask is null");
            return new Bundle();
        }

        // The base intent's component is preferred; the base activity replaces it when the intent
        // has no component, or when the intent's package is the parental-control package and a
        // base activity exists.
        ComponentName cn = mRunningTask.baseIntent == null ? null : mRunningTask.baseIntent.getComponent();
        if ((cn == null)
                || (mRunningTask.baseActivity != null && TextUtils.equals(cn.getPackageName(), "com.huawei.parentcontrol"))) {
            cn = mRunningTask.baseActivity;
        }
        if (cn == null) {
            Logger.warn(TAG, "prepareAppSwitch componentName is null");
            return new Bundle();
        }
        Bundle data = new Bundle();
        data.putString("package", cn.getPackageName());
        if (mRunningTask.topActivity != null) {
            // For a top activity in the package tested here, the task description's label, or
            // empty when there is none, is handed to HslAppManager before the bundle is filled.
            if ("com.huawei.hsl".equals(mRunningTask.topActivity.getPackageName())) {
                ActivityManager.TaskDescription td = mRunningTask.taskDescription;
                String banner_title = (td == null) ? "" : td.getLabel();
                HslAppManager.setExitLinuxAppLabel(banner_title);
            }
            data.putString("topPackage", mRunningTask.topActivity.getPackageName());
            data.putString("topActivity", mRunningTask.topActivity.getClassName());
        }
        // The bundle gets no windowingMode, isTransluent or hasWallpaper keys, so the Bundle
        // overload reads them as their defaults 0, false and false.
        data.putBoolean("isOpenAnimRunning", isOpenAnimRunning);
        data.putInt("userId", getUserIdOfRunningTask(mRunningTask));
        setMultiWindowsInfo(data, runningTasks);
        // The bundle is processed at once with isOpenAnimRunning false and isSecondary true
        // whatever the argument was; the argument only travels inside the bundle, and the same
        // bundle is returned.
        prepareAppSwitch(data, false, true);
        return data;
    }

    private static int getUserIdOfRunningTask(ActivityManager.RunningTaskInfo runningTask) {
        return TaskInfoEx.getUserId(runningTask);
    }

    private static void setMultiWindowsInfo(Bundle data, List<ActivityManagerWrapperEx.RunningTaskInfo> runningTasks) {
        if (runningTasks == null) {
            return;
        }

        // When several tasks share a split mode, the last one in the list overwrites the earlier
        // entries for that mode; null tasks are skipped.
        for (ActivityManagerWrapperEx.RunningTaskInfo taskInfo : runningTasks) {
            if (taskInfo == null) {
                continue;
            }

            // 100: primary split window, 101: secondary split window
            if (taskInfo.windowMode == 100) {
                data.putString("prim_package_name",
                        taskInfo.baseActivity != null ? taskInfo.baseActivity.getPackageName() : "");
                data.putInt("prim_user_id", taskInfo.userId);
            }
            if (taskInfo.windowMode == 101) {
                data.putString("sec_package_name",
                        taskInfo.baseActivity != null ? taskInfo.baseActivity.getPackageName() : "");
                data.putInt("sec_user_id", taskInfo.userId);
            }
        }
    }

    private static CombinationInfoWrapper updateCombShortcutExitStatus(Bundle extras) {
        String primPkgName = extras.getString("prim_package_name", "");
        String secPkgName = extras.getString("sec_package_name", "");
        CombinationInfoWrapper combInfo = null;
        // Both split packages present yields a combination wrapper for the pair; exactly one
        // present yields null and passes that package to set2CenterOfScreenPackageName; none
        // present changes nothing and returns null.
        if (!TextUtils.isEmpty(primPkgName) && !TextUtils.isEmpty(secPkgName)) {
            // Split user ids default to 0 when the keys are absent.
            int primUserId = extras
                    .getInt("prim_user_id", 0);
            int secUserId = extras.getInt("sec_user_id", 0);
            combInfo = new CombinationInfoWrapper(primPkgName, secPkgName, primUserId, secUserId);
        } else if (!TextUtils.isEmpty(primPkgName) || !TextUtils.isEmpty(secPkgName)) {
            ExitAppAnimationManager.getInstance()
                    .set2CenterOfScreenPackageName(TextUtils.isEmpty(primPkgName) ? secPkgName : primPkgName);
        }
        return combInfo;
    }

    private static void deliverExitAppData(Bundle data, boolean isOpenAnimRunning, boolean isSecondary,
            boolean canHasMultiExitAni, boolean isAppLock) {
        ExitAppAnimationManager.getInstance()
                .deliverExitAppData(canHasMultiExitAni, isOpenAnimRunning, isAppLock, isSecondary, data);
    }

    private static boolean checkPrepareAppSwitch(final Bundle extras, final Launcher launcher) {
        if (launcher == null) {
            Logger.err(TAG, "prepareAppSwitch launcher null");
            return true;
        }
        Workspace workspace = launcher.getWorkspace();
        // With an open folder that the launcher will not close on save state, no data is
        // delivered, and unlike the null-extras case the exit info is not reset here.
        if (launcher.getNeedCloseFolderOnSaveState() == false && (workspace != null &&
                workspace.getOpenFolder() != null)) {
            Logger.warn(TAG,
                "prepareAppSwitch folder no need to close when share and no need to deliver data for animation.");
            return true;
        }

        ExitAppAnimationManager.getInstance().setLastTime(System.currentTimeMillis());
        if (extras == null) {
            AppSwitchUtil.setExitInfo(launcher, null, null);
            Logger.err(TAG, "prepareAppSwitch extras null");
            return true;
        }

        return false;
    }

    /**
     * Wraps isNotDoExitAnimation and, on refusal, clears the launcher's exit info with nulls
     * before returning false, so callers only need to return.
     */
    private static boolean shouldDoExitAni(String pkg, int userId, final Launcher launcher, boolean isPressHome,
            boolean isOpenAnimRunning) {
        if (isNotDoExitAnimation(pkg, userId, launcher, isPressHome, isOpenAnimRunning)) {
            AppSwitchUtil.setExitInfo(launcher, null, null);
            Logger.info(TAG, "we need send null data in these scenario.");
            return false;
        }
        return true;
    }

    private static boolean isNotDoExitAnimation(String pkg, int userId, Launcher launcher,
        boolean isPressHome, boolean isOpenAnimRunning) {
        // The argument and loading checks run first; the control center can only be closed as a
        // side effect further down, so a call refused here never closes it.
        if (userId == -1 || isPkgNotSupport(pkg) || isWorkspaceNotSupport(launcher)) {
            return true;
        }

        // A positive ability form id combined with a workspace that is still waiting for layout
        // refuses the animation.
        if (ExitAppAnimationManager.getInstance().getAbilityFormId() > 0 && launcher.isWorkspacePendingLayout()) {
            Logger.warn(TAG, "workspace is pendingLayout..");
            return true;
        }

        // In fold device need to check display mode
        if (FoldDeviceManager.isFoldable()) {
            int lastDisplayModeWhenConfig = launcher.getLastDisplayModeWhenConfig();
            int currentDisPlayMode = FoldDeviceManager.getCurrentDisPlayMode();
            // A recorded value of -1 skips the comparison; any other recorded mode that differs
            // from the current one, e.g. recorded 1 and current 2, refuses the animation.
            if (lastDisplayModeWhenConfig != -1 && lastDisplayModeWhenConfig != currentDisPlayMode) {
                Logger.warn(TAG,
                    String.format(Locale.ENGLISH, "display mode is changed. lastDisplayMode=%d" + " currentDisplayMode=%d",
                        lastDisplayModeWhenConfig, currentDisPlayMode));
                return true;
            }
        }

        // drawer launcher showing the apps view while home was not pressed
        if (launcher instanceof DrawerLauncher && launcher.isAppsViewVisible() && !isPressHome) {
            return true;
        }

        // While the open animation runs and the control center is open, the control center is
        // closed; only the settings package is then refused, and other packages go on to the final
        // check.
        if (isOpenAnimRunning) {
            ControlCenterStatusObserver controlCenterStatusObserver = ControlCenterStatusObserver.getInstance();
            if (controlCenterStatusObserver.isControlCenterStatusOpen()) {
                Logger.info(TAG, "controlCenterStatus is Open");
                controlCenterStatusObserver.closeControlCenterStatus();
                if ("com.android.settings".equalsIgnoreCase(pkg)) {
                    return true;
                }
            }
        }

        // The last check is whether the hiboard is showing: true refuses the animation, false
        // allows it.
        return launcher.isHiboardShowing() ? true : false;
    }

    private static boolean isPkgNotSupport(String pkg) {
        // Empty package names and three fixed packages, compared ignoring case, are never
        // animated.
        return TextUtils.isEmpty(pkg) || pkg.equalsIgnoreCase("com.android.systemui") ||
            pkg.equalsIgnoreCase("com.huawei.android.launcher") ||
            pkg.equalsIgnoreCase("com.huawei.ohos.suggestion");
    }

    private static boolean isWorkspaceNotSupport(Launcher launcher) {
        return launcher.isWorkspaceLoading();
    }

    /**
     * call a method of the content provider behind the uri's authority
     *
     * @param appContext context
     * @param uri uri
     * @param method method
     * @param arg argument
     * @param extras bundle
     * @return the result Bundle, empty when the call fails
     */
    public static Optional<Bundle> providerCall(Context appContext, Uri uri, String method, String arg, Bundle extras) {
        // The client is acquired by authority, so a URI without one is refused together with an
        // empty method or a null context or URI.
        if (appContext == null || uri == null || TextUtils.isEmpty(method) || TextUtils.isEmpty(uri.getAuthority())) {
            Logger.warn(TAG, "providerCall args is empty, return.");
            return Optional.empty();
        }
        try {
            // The unstable client is closed by try-with-resources on every path, including the
            // return inside it; a null bundle from the provider becomes Optional.empty().
            try (ContentProviderClient client = appContext.getContentResolver()
                    .acquireUnstableContentProviderClient(uri.getAuthority())) {
                if (client == null) {
                    Logger.warn(TAG, "providerCall is null.");
                    return Optional.empty();
                }
                return  Optional.ofNullable(client.call(method, arg, extras));
            }
        }  catch (RemoteException e) {
            Logger.warn(TAG, "providerCall remote exception");
        } catch (IllegalArgumentException e) {
            Logger.warn(TAG, "providerCall IllegalArgumentException");
        } catch (Exception e) {
            Logger.warn(TAG, "providerCall exception uri:"+uri+" method:"+method+" arg:"+arg+" extras:"+extras);
        }
        return Optional.empty();
    }

    /**
     * Uses LauncherProvider's context rather than a caller's and acquires the client by full URI;
     * only RemoteException is caught, other exceptions propagate, and the caller must close the
     * returned cursor.
     */
    public static Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri == null) {
            Logger.warn(TAG, "providerCall args is empty, return.");
            return null;
        }

        Context appContext = LauncherProvider.getProviderContext();
        try (ContentProviderClient client =
                     appContext.getContentResolver().acquireUnstableContentProviderClient(uri)){
            if (client == null) {
                Logger.warn(TAG, "providerCall is null.");
                return null;
            }
            return client.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (RemoteException e) {
            String message = String.format(Locale.ENGLISH,
                    "query RemoteException uri:%s projection=%s selection=%s selectionArgs=%s sortOrder=%s",
                    uri, Arrays.toString(projection), selection, Arrays.toString(selectionArgs), sortOrder);
            Logger.warn(TAG, message);
            return null;
        }
    }

    public static boolean isAppLock(String topActivity) {
        // Exact match on the app-lock authentication activity class; a null topActivity gives
        // false.
        return "com.huawei.securitycenter.applock.password.AuthLaunchLockedAppActivity".equals(topActivity);
    }

    /**
     * check providerinfo to see whether it is system or has the same signature
     *
     * @param appContext context
     * @param uri target uri
     * @return result
     */
    public static boolean isValid(Context appContext, Uri uri) {
        ProviderInfo pi;
        ApplicationInfo ai;
        String pkg;
        if (appContext == null || uri == null) {
            return false;
        }

        PackageManager pm = appContext.getPackageManager();
        if (pm == null) {
            return false;
        }

        // Resolves the provider that owns the URI's authority; a missing provider, application
        // info or package name each yields false.
        pi = pm.resolveContentProvider(uri.getAuthority(), 0);
        if (pi == null) {
            return false;
        }

        ai = pi.applicationInfo;
        if (ai == null) {
            return false;
        }

        pkg = ai.packageName;
        if (pkg == null) {
            return false;
        }

        // 0 is PackageManager.SIGNATURE_MATCH, so a provider signed like this app is accepted.
        if (pm.checkSignatures(appContext.getPackageName(), pkg) == 0) {
            return true;
        }

        // Bit 1 of the flags is ApplicationInfo.FLAG_SYSTEM, so a system application's provider is
        // also accepted; anything else is refused.
        if ((ai.flags & 1) == 1) {
            return true;
        }

        return false;
    }

    /**
     * Returns the value last passed to setIsCallRecovering, or false if it was never called.
     */
    public static boolean getIsCallRecovering() {
        return sIsRecovering;
    }
}
