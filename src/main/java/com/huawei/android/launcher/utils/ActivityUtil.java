/*
 * Launches activities and screens from the launcher and wraps the system calls that go with them.
 * The main path is startActivitySafely. It refuses updating packages, disabled shortcuts and
 * locked clone users, then adjusts the intent's flags and clears the new-install mark. It then
 * builds launch-animation options and dispatches by item kind and user: to the direct shortcut
 * service, a per-user start or a plain start, turning each failure type into its own toast. Other
 * helpers start home in the background, detect the setup (OOBE) stage, open uninstall,
 * shortcut-pick and restore screens, register or unregister activity notifiers on a thread pool,
 * and set system bar flags. The static update-package list is the only shared state; the launch
 * checks read it, and getUpdatePackageList hands out that same list.
 */
package com.huawei.android.launcher.utils;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.PackageManagerWrapper;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.IHwActivityNotifierEx;
import com.huawei.android.app.WindowManagerEx;
import com.huawei.android.app.admin.DeviceRestrictionManager;
import com.huawei.android.content.ContextEx;
import com.huawei.android.launcher.CameraUtils;
import com.huawei.android.launcher.HomeMoreSettings;
import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.RestrictedAppUtilities;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.composite.core.animation.LauncherFormChildAnimationProxyUtils;
import com.huawei.android.launcher.anim.AnimationUtil;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.animutils.HwWallpaperAnimation;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutInfo;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutManager;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutUtils;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.exitapp.HwActivityNotifierForWidget;
import com.huawei.android.launcher.hiboard.HiBoardClientManager;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.oscarwindow.OscarWindowExUtils;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.external.AwarenessNotifier;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.utils.interact.MdmManager;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;
import com.huawei.android.os.UserHandleEx;
import com.huawei.hsl.HslAppManager;
import com.huawei.launcher.cust.LauncherShortcutManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.OptionalInt;

/**
 * 获取Activity工具类
 *
 */
public class ActivityUtil {
    private static final String TAG = "ActivityUtil";

    /**
     * Package names currently being updated. preCheckStartActivity refuses launches of these
     * packages, and isPackageUpdating reports them. Nothing in this class adds to the list, but
     * getUpdatePackageList returns this same object, so changes made through it take effect here
     * at once. The 8 is only the initial capacity.
     */
    private static List<String> sUpdatePackageList = new ArrayList<>(8);

    /**
     * startActivityCommon
     *
     * @param ctx ctx
     * @param cmd cmd
     */
    public static boolean startActivityCommon(Context ctx, Intent cmd) {
        // Returns true only when startActivity returned without throwing. Any exception, not just
        // ActivityNotFoundException, is logged with the intent and becomes false, so callers never
        // see a throw.
        boolean result = false;

        if (ctx == null || cmd == null) {
            Logger.err(TAG, "startActivityCommon failed for invalid context or intent.");

            return result;
        }

        try {
            ctx.startActivity(cmd);
            result = true;
        } catch (ActivityNotFoundException e) {
            Logger.err(TAG, String.format(Locale.ENGLISH, "startActivityCommon ActivityNotFoundException intent=%s", cmd));
        } catch (Exception e) {
            Logger.err(TAG, String.format(Locale.ENGLISH, "startActivityCommon Exception intent=%s", cmd));
        }

        return result;
    }

    /**
     * startHome
     *
     * @param ctx ctx
     */
    public static void startHome(Context ctx) {
        // A fresh home intent is built with FLAG_ACTIVITY_NEW_TASK, which Android needs when ctx
        // is not an activity. Failures are logged and swallowed, so there is no result to check.
        if (ctx == null) {
            return;
        }

        try {
            ctx.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            Logger.err(TAG, "startHome: throw ActivityNotFoundException or IllegalArgumentException");
        } catch (Exception e) {
            Logger.err(TAG, "startHome unknown error.");
        }
    }

    /**
     * startHomeBackground
     *
     * @see #preStartHomeBackground(Context context)
     */
    public static void startHomeBackground() {
        Logger.info(TAG, "startHomeBackground.");

        try {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            // Home is started through the recents-activity call rather than startActivity, with a
            // bare home intent that has no component and no flags, and 0 and null for the other
            // arguments.
            ActivityManagerWrapper.getInstance().startRecentsActivity(intent, 0, null);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            Logger.err(TAG, "startHomeBackground: throw ActivityNotFoundException or IllegalArgumentException");
        } catch (Exception e) {
            Logger.err(TAG, "startHomeBackground unknown error.");
        }
    }

    /**
     * 进入后台的时候预加载一次后台。
     *
     * @param context 上下文
     * @see #startHomeBackground()
     * @see #isDevicePrivisioned(Context context)
     * @see #getDefaultHomeComponent(Context context)
     */
    public static void preStartHomeBackground(Context context) {
        // Skipped on a null context and before the device is provisioned, so no home activity is
        // pushed while setup is still running.
        if (context == null) {
            return;
        }

        if (!isDevicePrivisioned(context)) {
            Logger.warn(TAG, "not finish oobe, can not start launcher activity");

            return;
        }

        // Resolving the home component queries the package manager, so that work and the start run
        // on the UI helper executor. The caller returns at once, and failures there are only
        // logged.
        ExecutorsEx.UI_HELPER_EXECUTOR.execute(() -> {
            ComponentName defaultHome = getDefaultHomeComponent(context);
            if (defaultHome == null) {
                Logger.err(TAG, "preStartHomeBackground failed to get default home");

                return;
            }

            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The copy keeps the action, category and NEW_TASK and pins both package and
            // component, so the start goes to the resolved default home and not to a chooser.
            Intent startHomeIntent = new Intent(intent).setPackage(context.getPackageName()).setComponent(defaultHome);

            // The current wall-clock time is passed along; the three trailing nulls fill the
            // remaining parameters of this overload.
            long curTime = System.currentTimeMillis();
            Logger.info(TAG, "preStartHomeBackground startRecentsActivity");
            ActivityManagerWrapper.getInstance().startRecentsActivity(startHomeIntent, curTime, null, null, null);
        });
    }

    /**
     * 判断是否设备已配置
     *
     * @param context 上下文
     * @return 设备已配置 {@code true}.
     */
    public static boolean isDevicePrivisioned(Context context) {
        // Reads the global provisioned setting with 0 as the default, so a missing value counts as
        // not provisioned, and any non-zero value as provisioned.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0) != 0;
    }

    /**
     * 获取默认的home启动项的intent。
     *
     * @param context 上下文
     * @return 默认home的intent。获取失败为null
     * @see #getMyHomeComponent(Context context)
     * @see PackageManagerWrapper#getHomeActivities(List)
     */
    private static ComponentName getDefaultHomeComponent(Context context) {
        // The list only receives the resolved home activities as a side effect and is then
        // dropped; only the returned default component is used.
        List<ResolveInfo> allHomeIntents = new ArrayList<>();
        ComponentName defaultHome = PackageManagerWrapper.getInstance().getHomeActivities(allHomeIntents);
        // When the system reports no default home, this falls back to this package's own home
        // activity, which may itself be null.
        if (defaultHome == null) {
            defaultHome = getMyHomeComponent(context);
            Logger.info(TAG, "getDefaultHomeComponent, retry get defaultHome = " + defaultHome);
        }

        return defaultHome;
    }

    /**
     * 获取自己的home启动项的intent
     *
     * @param context 上下文
     * @return 默认home的intent。获取失败为null
     * @see PackageManagerWrapper#resolveActivity(Intent, int)
     */
    private static ComponentName getMyHomeComponent(Context context) {
        if (context == null) {
            return null;
        }

        ComponentName defaultHome = null;

        String myPackageName = context.getPackageName();
        // Restricting the home intent to this package means resolution can only return this
        // package's own home activity, never another launcher's.
        Intent myHomeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(myPackageName);

        ResolveInfo resolveInfo = PackageManagerWrapper.getInstance().resolveActivity(myHomeIntent, 0);
        if (resolveInfo == null || resolveInfo.activityInfo == null) {
            defaultHome = null;
            Logger.err(TAG, "getMyHomeComponent info is null");
        } else {
            // The package name comes from the context and the class name from the resolved
            // activity.
            defaultHome = new ComponentName(myPackageName, resolveInfo.activityInfo.name);
        }

        return defaultHome;
    }

    /**
     * Determine whether the device is still in OOBE stage
     * 判断是否处于OOBE阶段，判断条件设备还未经历过OOBE阶段
     * 或者还未退出界面引导页或者还未退出OOBE界面
     *
     * @param context 上下文
     * @return {@code true} in OOBE, {@code false} out of OOBE
     */
    public static boolean isInOOBE(Context context) {
        // Checks three conditions in order and returns true on the first that holds: the secure
        // provisioned setting is not 1, the startup-guide package still offers a home activity, or
        // the setup-wizard package does. Only when all three fail is the device out of OOBE. A
        // null context returns false, so it is treated as out of OOBE.
        if (context == null) {
            Logger.err(TAG, "isInOobe: context == null !!!");

            return false;
        }

        // Only the exact value 1 counts as provisioned. A missing setting defaults to 0, which
        // means in OOBE.
        boolean isDeviceProvisioned = (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.DEVICE_PROVISIONED, 0) == 1);
        Logger.info(TAG, "isDevicePrivisioned:" + isDeviceProvisioned);
        if (!isDeviceProvisioned) {
            return true;
        }

        boolean isStartupGuideEnable = isStartupGuideEnabled(context);
        Logger.info(TAG, "isStartupGuideEnable:" + isStartupGuideEnable);
        if (isStartupGuideEnable) {
            return true;
        }

        boolean isSetupWizardEnable = isSetupWizardEnabled(context);
        Logger.info(TAG, "isSetupWizardEnable:" + isSetupWizardEnable);

        return isSetupWizardEnable;
    }

    /**
     * 启动更多设置界面
     *
     * @param launcher 应用上下文
     * @see #startActivityCommon(Context context, Intent intent)
     */
    public static void startMoreSettings(Launcher launcher) {
        if (launcher == null) {
            Logger.err(TAG, "startMoreSettings with invalid launcher context!");

            return;
        }

        // Explicit intent to HomeMoreSettings in this app. The result of startActivityCommon is
        // dropped, so a failed start leaves only a log line.
        startActivityCommon(launcher, new Intent(launcher, HomeMoreSettings.class));
    }

    /**
     * 按需预加载应用
     *
     * @param launcher 桌面
     * @param tag      被按下图标的数据
     */
    public static void preloadAppliacationIfNeed(Launcher launcher, ShortcutInfo tag) {

        // Preloading runs only if all of these hold: the icon allows touch-down handling, the
        // launcher is not in edit mode, a package name and a user are known, and the read-only
        // preload property is on.
        if (launcher == null || tag == null) {
            return;
        }

        if (!tag.isTouchDownEnable()) {
            return;
        }
        if (launcher.isInEditMode()) {
            return;
        }

        String pkg = DropActionHelper.getPackageName(tag);
        UserHandleCompat user = tag.getUser();
        if (!TextUtils.isEmpty(pkg) && user != null && RoPropConstant.isAppPreloadEnable()) {
            Logger.info(TAG, "preloadApplication pkg " + pkg + " userId " + user.getUser());
            // The user handle is turned into a numeric user id for the system call; 101 is passed
            // as is.
            ActivityManagerEx.preloadApplicationForLauncher(pkg, UserHandleEx.getIdentifier(user.getUser()), 101);
        }
    }

    /**
     * 启动其他页面，处理activitynotfound异常
     *
     * @param launcher    界面
     * @param intent      意图
     * @param requestCode 请求码
     */
    public static void startActivityForResultSafely(Launcher launcher, Intent intent, int requestCode) {
        // Only ActivityNotFoundException and SecurityException are caught. Both show the SIM-card
        // toast when the explicit component is in com.android.stk and the not-found toast
        // otherwise; only the security case also logs. Other exceptions still propagate, and a
        // null launcher is a silent no-op.
        if (launcher == null) {
            return;
        }

        try {
            launcher.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // The null checks matter because intent may be null or implicit; without a component
            // the generic toast is chosen.
            if (null != intent && intent.getComponent() != null
                    && "com.android.stk".equalsIgnoreCase(intent.getComponent().getPackageName())) {
                LauncherApplication.showToast(R.string.please_insert_SIM_card_toast, Toast.LENGTH_SHORT);
            } else {
                LauncherApplication.showToast(R.string.activity_not_found_toast, Toast.LENGTH_SHORT);
            }
        } catch (SecurityException e) {
            if (null != intent && intent.getComponent() != null
                    && "com.android.stk".equalsIgnoreCase(intent.getComponent().getPackageName())) {
                LauncherApplication.showToast(R.string.please_insert_SIM_card_toast, Toast.LENGTH_SHORT);
            } else {
                LauncherApplication.showToast(R.string.activity_not_found_toast, Toast.LENGTH_SHORT);
            }
            Logger.err(TAG, "Launcher does not have the permission to launch " + intent);
        }
    }

    /**
     * 检测startupGuide是否被禁用
     *
     * @param context 上下文
     * @return 如果 {@code true} startupGuide状态为可用.
     */
    private static boolean isStartupGuideEnabled(Context context) {
        // Asks whether the startup-guide package still exposes a default home activity.
        // queryIntentActivities with flags 0 leaves out disabled components, so once that activity
        // is disabled the list is empty and this returns false.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addCategory(Intent.CATEGORY_DEFAULT).
                setPackage("com.huawei.hwstartupguide");

        List<ResolveInfo> resolves = context.getPackageManager().queryIntentActivities(intent, 0);

        return resolves.size() > 0;
    }

    /**
     * 检测setupWizard是否被禁用
     *
     * @param context 上下文
     * @return 如果 {@code true} setupWizard状态为可用.
     */
    private static boolean isSetupWizardEnabled(Context context) {
        // Same check as isStartupGuideEnabled, run against the setup-wizard package.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addCategory(Intent.CATEGORY_DEFAULT).
                setPackage("com.google.android.setupwizard");

        List<ResolveInfo> resolves = context.getPackageManager().queryIntentActivities(intent, 0);

        return resolves.size() > 0;
    }

    /**
     * 检测activity是否允许启动，并给出错误提示
     *
     * @param ctx         上下文环境
     * @param cmpName     被监测对象的包名
     * @param itemInfo    被监测对象的数据
     * @return 是否允许启动， true：允许启动
     **/
    private static boolean preCheckStartActivity(Context ctx, ComponentName cmpName, Object itemInfo) {
        // check whether the activity is being updated
        if ((cmpName != null) && (cmpName.getPackageName() != null) && sUpdatePackageList.contains(cmpName.getPackageName())) {
            // A package in the update list blocks every launch of that package and shows the
            // update toast. This check runs before the shortcut checks, so it applies to
            // non-shortcut items too, but only when the intent has an explicit component.
            Logger.info(TAG, "sUpdatePackageList: " + sUpdatePackageList);
            LauncherApplication.showToast(ctx.getResources().getString(R.string.update_package_message), Toast.LENGTH_SHORT);

            return false;
        }

        // handle shortcut intent jumping
        if (!(itemInfo instanceof ShortcutInfo)) {
            // Items that are not ShortcutInfo, including null, pass once the update check is done.
            return true;
        }

        // check whether shortcut has been disabled
        ShortcutInfo info = (ShortcutInfo) itemInfo;
        if (info.isDisabled()) {
            // Masking with ~0xc clears two bits of the disabled flags, so a shortcut whose only
            // disabled bits lie in 0xc still launches. Example: flags 0x4 give 0 and fall through
            // to true; flags 0x10 give 0x10 and block.
            if ((info.getShortcutDisabled() & ~0xc) != 0) {
                // A custom disabled message wins over the generic toast. Without one, the generic
                // toast appears only when bit 0x10 is set; any other blocking bit blocks silently.
                if (!TextUtils.isEmpty(info.getDisabledMessage())) {
                    LauncherApplication.showToast(info.getDisabledMessage(), Toast.LENGTH_SHORT);

                    return false;
                }

                if ((info.getShortcutDisabled() & 0x10) != 0) {
                    LauncherApplication.showToast(R.string.shortcut_not_available, Toast.LENGTH_SHORT);
                }

                return false;
            }
        } else {
            if (info.isCloneApp) {
                // Launches of enabled clone-app shortcuts are reported under 2028, with the
                // package name filled into the JSON template.
                LauncherReporter.reportData(ctx, 2028, "{\"packageName\":\"%s\"}", DropActionHelper.getPackageName(info));
            }
        }

        return true;
    }

    /**
     * 检测cmpName是否属于cloneapp
     *
     * @param cmpName 需要检测的对象的包名
     * @param intent  对象的intent
     * @return 是否属于cloneapp, true：属于cloneapp
     **/
    private static boolean checkIfCloneApp(ComponentName cmpName, Intent intent) {
        // Returns true when the component is a known clone app, or when the intent carries the
        // clone flag and has ACTION_MAIN (&& binds before ||). In that case the intent is
        // rewritten in place to the class name without the _cloneapp suffix. Example: class
        // com.x.MainActivity_cloneapp becomes com.x.MainActivity in the same package. A null
        // component returns false with no rewrite.
        boolean isCloneApp = false;
        if (cmpName != null && (CloneAppManager.getInstance().isCloneApp(cmpName) || CloneAppManager.isCloneFlag(intent) && Intent.ACTION_MAIN.equals(intent.getAction()))) {
            Logger.info(TAG, "clone intent : " + intent);
            isCloneApp = true;

            String pkg = cmpName.getPackageName();
            String originCls = cmpName.getClassName().replace("_cloneapp", "");
            intent.setComponent(new ComponentName(pkg, originCls));
        }

        return isCloneApp;
    }

    /**
     * 根据不同原因，显示不同的错误提示
     *
     * @param intent 启动应用的 intent
     */
    private static void showStartFailedTipsForUnknownReason(Intent intent) {
        // Picks one toast in order: the SIM-card toast for com.android.stk, the user-restriction
        // toast when the device manager forbids running the package, and the not-found toast
        // otherwise. With no explicit component, only the generic toast can appear.
        if (intent.getComponent() != null && "com.android.stk".equalsIgnoreCase(intent.getComponent().getPackageName())) {
            LauncherApplication.showToast(R.string.please_insert_SIM_card_toast, Toast.LENGTH_SHORT);
        } else if (intent.getComponent() != null && MdmManager.isDisallowRunningByDeviceManager(intent.getComponent().getPackageName())) {
            LauncherApplication.showToast(R.string.start_activity_failed_user_restriction, Toast.LENGTH_SHORT);
        } else {
            LauncherApplication.showToast(R.string.activity_not_found_toast, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 因安全原因启动失败时显示提示
     *
     * @param intent 启动应用的 intent
     */
    private static void showStartFailedTipsForSecurityReason(Intent intent) {
        // Same choice as the unknown-reason tips, without the device-manager check.
        if (intent.getComponent() != null && "com.android.stk".equalsIgnoreCase(intent.getComponent().getPackageName())) {
            LauncherApplication.showToast(R.string.please_insert_SIM_card_toast, Toast.LENGTH_SHORT);
        } else {
            LauncherApplication.showToast(R.string.activity_not_found_toast, Toast.LENGTH_SHORT);
        }
    }

    /**
     * activity 不存在,只显示提示，不重新刷新
     *
     * @param ctx         上下文环境
     * @param intent      启动应用的 intent
     * @param userHandle  an instance of UserHandleCompat for the specific user
     */
    private static void showStartFailedTipsForActivityNotFound(Context ctx, Intent intent, UserHandleCompat userHandle) {
        // The whole tip path sits in a try, so a failure in any of the lookups below only logs a
        // warning and shows nothing.
        try {
            if (intent.getComponent() != null && "com.android.stk".equalsIgnoreCase(intent.getComponent().getPackageName())) {
                LauncherApplication.showToast(R.string.please_insert_SIM_card_toast, Toast.LENGTH_SHORT);
            } else {
                // no tip when the application is disabled by device manager
                if (intent.getComponent() != null && isApplicationDisabled(intent.getComponent().getPackageName())) {
                    // Apps disabled by the device manager get no toast at all.
                    return;
                }
                // A locked user gets a different not-found toast than an unlocked one.
                if (!UserManagerCompat.getInstance(ctx).isUserUnlocked(userHandle)) { //check if use is unlocked
                    LauncherApplication.showToast(R.string.startactivity_not_found_toast, Toast.LENGTH_SHORT);
                } else {
                    LauncherApplication.showToast(R.string.activity_not_found_toast, Toast.LENGTH_SHORT);
                }
            }
        } catch (Exception e) {
            Logger.warn(TAG, "startActivitySafely. Activity not found. Show tips error.");
        }
    }

    /**
     * 修改新安装应用的状态为非new安装状态，在数据库里做持久化
     *
     * @param ctx      上下文环境
     * @param v        被点击的对象控件
     * @param itemInfo 被点击的对象的数据
     **/
    private static void updateNewInstallAppStatus(Context ctx, View v, Object itemInfo) {
        // Only shortcut items carry the new-install mark; anything else is ignored.
        if (!(itemInfo instanceof ShortcutInfo)) {
            return;
        }

        ShortcutInfo info = (ShortcutInfo) itemInfo;
        // The flag is cleared in memory first and then written as the isNewInstalled column, so
        // the object and the database agree. The view, if any, is then redrawn to reflect the
        // cleared flag. Items already at 0 cause no database write.
        if (info.getIsNewInstalled() == 1) {
            //new installed app;update db and UI
            info.setIsNewInstalled(0);

            ContentValues values = new ContentValues();
            values.put("isNewInstalled", info.getIsNewInstalled());
            ModelWriter.updateItemInDatabaseHelper(ctx, values, info, "updateIsNewInstalled");

            if (v != null) {
                v.invalidate();
            }
        }
    }

    /**
     * 启动前按需对 intent 做一些修改
     *
     * @param intent    启动应用的intent
     * @param cmpName   被启动的对象的包名
     **/
    private static void fixIntentForStartActivity(Intent intent, ComponentName cmpName) {
        // NEW_TASK is always added, because the start may come from a non-activity context. It is
        // added, not set, so flags already on the caller's intent stay.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // camera is started as single top
        if (cmpName != null && "com.huawei.camera".equals(cmpName.getPackageName())) {
            // The camera package named here also gets SINGLE_TOP, so a camera activity already on
            // top of its task is reused instead of stacked again.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
    }

    /**
     * 获取被启动对象所属的用户
     *
     * @param itemInfo 被点击的对象的数据
     **/
    private static UserHandleCompat getUserOfStartActivity(Object itemInfo) {
        // Returns null for any non-shortcut item, such as a preference item started from settings;
        // doStartActivity treats null as the current user.
        UserHandleCompat user = null;

        // the preference item started from settings has no ShortcutInfo
        if (itemInfo instanceof ShortcutInfo) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
            user = shortcutInfo.getUser();
        }

        return user;
    }

    /**
     * getStartOptions动画
     *
     * @param ctx       上下文环境
     * @param v         被点击的对象的控件
     * @param intent    被点击的对象的intent
     **/
    private static Bundle getStartOptions(Context ctx, View v, Intent intent) {
        // no launch animation without a view or when the intent asks to ignore it
        boolean isUseLaunchAnimation = (v != null)
                && !intent.hasExtra("com.huawei.android.launcher.intent.extra.shortcut.INGORE_LAUNCH_ANIMATION");

        // For com.android.stk the launch animation is turned off. A resume callback is also queued
        // on the launcher, which sets the gesture navigation mode on the thread pool once the
        // launcher resumes; 1, 1 and 0 are passed unchanged.
        if (intent.getComponent() != null && "com.android.stk".equalsIgnoreCase(intent.getComponent().getPackageName())) {
            Launcher launcher = Launcher.getLauncher();
            if (launcher != null) {
                launcher.addOnResumeCallback(() -> Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(
                        () -> WindowManagerEx.setGestureNavMode(ctx, 1, 1, 0),
                        "ActivityUtil.getStartOptions")));
            }
            isUseLaunchAnimation = false;
        }

        Logger.info(TAG, "startActivitySafely isUseLaunchAnimation = " + isUseLaunchAnimation);

        // The fast-launch flag is reset before options are built, so only something done while
        // building this launch's options can turn it on again.
        HwSpringAnimationManager.getInstance().setStartWithFastLaunch(false);
        Bundle optsBundle = null;
        if (isUseLaunchAnimation) {
            ActivityOptions options = getLaunchAnimationOptions(ctx, v);
            optsBundle = (options != null) ? options.toBundle() : null;
        }

        boolean isFastLaunch = HwSpringAnimationManager.getInstance().isStartWithFastLaunch();
        // Fast launch is marked in both the options bundle and the intent, and only when a bundle
        // exists; with no animation the flag is not forwarded.
        if (isFastLaunch && optsBundle != null) {
            optsBundle.putBoolean("is_fast_launch", true);
            intent.putExtra("is_fast_launch", true);
        }
        Logger.info(TAG, "HwSpringAnimation fast_launch = " + isFastLaunch);

        // Returns null when no launch animation is used, which startActivity accepts as no
        // options.
        return optsBundle;
    }

    /**
     * 处理退场动画监听
     **/
    private static void handleHwActivityNotifier() {
        // Sends message 2 to the awareness notifier. It then unregisters the widget notifier if
        // one exists and is marked registered; the unregister runs on the thread pool and clears
        // that mark only once it succeeds.
        AwarenessNotifier.sendMessage(Launcher.getLauncher(), 2);

        HwActivityNotifierForWidget hwActivityNotifierForWidget = ExitAppAnimationManager.getInstance().getHwActivityNotifierForWidget();
        if (hwActivityNotifierForWidget != null) {
            if (ExitAppAnimationManager.getInstance().isRegisterNotifierForWidget()) {
                unregisterHwActivityNotifier(hwActivityNotifierForWidget);
            }
        }
    }

    /**
     * 在同一用户空间内startActivity
     *
     * @param ctx       上下文环境
     * @param intent    被点击的对象的intent
     * @param itemInfo  被点击的对象的数据
     * @param optsBundle 启动动画的样式
     **/
    private static void doStartActivityForOwner(Context ctx, Intent intent, Object itemInfo, Bundle optsBundle) {
        // Shortcut items are dispatched in this order: item type 7 goes to the shortcut service by
        // deep-shortcut id, launcher-defined shortcut intents go to their own manager, type 14
        // combination shortcuts go to the combination manager, and all others get a default start.
        // Every branch except the launcher-defined one first registers the item with the
        // exit-animation manager.
        Logger.info(TAG, "startActivitySafely begin startActivity() for current user");
        if (itemInfo instanceof ShortcutInfo) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
            if (shortcutInfo.getItemType() == 7) {
                ExitAppAnimationManager.getInstance().add(shortcutInfo);
                startShortcut(intent, shortcutInfo, optsBundle);
            } else if (LauncherShortcutManager.isLauncherShortcut(intent)) {
                LauncherShortcutManager.launchLauncherShortcut(ctx, intent, shortcutInfo);
            } else if (shortcutInfo.getItemType() == 14
                    && shortcutInfo instanceof CombinationShortcutInfo) {
                ExitAppAnimationManager.getInstance().add(shortcutInfo);
                CombinationShortcutManager.launcherCombinationShortcut(ctx, optsBundle, (CombinationShortcutInfo) shortcutInfo);
            } else {
                ExitAppAnimationManager.getInstance().add(shortcutInfo);
                startShortcutActivityDefault(ctx, intent, optsBundle);
            }
        } else {
            //ShortcutInfo may be null
            try {
                //maybe cause ActivityNotFoundException;
                ctx.startActivity(intent, optsBundle);
            } catch (ActivityNotFoundException e) {
                // The exception is rethrown so that startActivitySafely shows the not-found tips;
                // only the default shortcut start swallows it.
                Logger.info(TAG, "doStartActivityForOwner ActivityNotFoundException");
                throw e;
            }
        }
        Logger.info(TAG, "startActivitySafely end startActivity() for current user");
    }

    /**
     * Errors are caught inside the task, so none reach startActivitySafely, which then returns
     * true. When the spring animation, the fast-launch switch and this launch's fast-launch flag
     * are all on, the task is posted to the main handler and runs after the current main-thread
     * work instead of inline.
     */
    private static void startShortcutActivityDefault(Context ctx, Intent intent, Bundle optsBundle) {
        Runnable task = () -> {
            try {
                ctx.startActivity(intent, optsBundle);
                Logger.info(TAG, "startShortcutActivityDefault component: " + intent.getComponent());
            } catch (ActivityNotFoundException e) {
                Logger.warn(TAG, "doStartActivityForOwner ShortcutInfo ActivityNotFoundException");
            } catch (Exception e) {
                Logger.err(TAG, "startShortcutActivityDefault err");
            }
        };
        if (HwSpringAnimationManager.getSpringAnimationSwitch() && HwSpringAnimationManager.isFastLaunchSwitchOpen()
                && HwSpringAnimationManager.getInstance().isStartWithFastLaunch()) {
            Executors.MAIN_EXECUTOR.getHandler().post(task);
        } else {
            task.run();
        }
    }

    /**
     * 不同用户空间内startActivity
     *
     * @param ctx        上下文环境
     * @param intent     被点击的对象的intent
     * @param itemInfo   被点击的对象的数据
     * @param optsBundle 启动动画的样式
     * @param userHandle an instance of UserHandleCompat for the specific user
     **/
    private static void doStartActivityForOtherUser(Context ctx, Intent intent, Object itemInfo, Bundle optsBundle, UserHandleCompat userHandle) {
        // Used when the item's user is not the current one. Shortcuts of type 1 start as that user
        // directly, type 7 through the shortcut service, and type 14 combination shortcuts through
        // their manager. Everything else, including non-shortcut items, goes through the
        // per-profile launcher-apps call, which passes only the component, source bounds and
        // options, not the intent's extras or flags.
        Logger.info(TAG, String.format(Locale.ENGLISH, "startActivitySafely begin startActivity for %s user", userHandle));
        if (itemInfo instanceof ShortcutInfo) {
            //app shortcut
            ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
            // Unlike the owner path, every shortcut type here is registered for the exit
            // animation.
            ExitAppAnimationManager.getInstance().add(shortcutInfo);
            int type = shortcutInfo.getItemType();
            if (type == 1) {
                ContextEx.startActivityAsUser(ctx, intent, optsBundle, userHandle.getUser());
            } else if (type == 7) {
                startShortcut(intent, shortcutInfo, optsBundle);
            } else if (shortcutInfo.getItemType() == 14
                    && shortcutInfo instanceof CombinationShortcutInfo) {
                CombinationShortcutManager.launcherCombinationShortcut(ctx, optsBundle, (CombinationShortcutInfo) shortcutInfo);
            } else {
                LauncherAppsCompat.getInstance(ctx).startActivityForProfile(intent.getComponent(), userHandle, intent.getSourceBounds(), optsBundle);
            }
        } else {
            //ShortcutInfo may be null
            LauncherAppsCompat.getInstance(ctx).startActivityForProfile(intent.getComponent(), userHandle, intent.getSourceBounds(), optsBundle);
        }

        Logger.info(TAG, "startActivitySafely end startActivity() for secondary user");
    }

    /**
     * startActivity实现
     *
     * @param ctx        上下文环境
     * @param intent     被点击的对象的intent
     * @param itemInfo   被点击的对象的数据
     * @param optsBundle 启动动画的样式
     * @param userHandle an instance of UserHandleCompat for the specific user
     **/
    private static void doStartActivity(Context ctx, Intent intent, Object itemInfo, Bundle optsBundle, UserHandleCompat userHandle) {
        // Three routes, chosen in order. A deep shortcut with a shortcut id goes straight to the
        // shortcut service. A non-null user other than the current one takes the other-user path.
        // Everything else, including a null user, takes the owner path.
        PerfTestUtils.traceOnceForBeta("startActivity");

        if (isJumpDirectService(intent, itemInfo)) {
            // Ability-form items also record exit info for their child animation before the direct
            // start.
            if (itemInfo instanceof LauncherAbilityFormInfo) {
                LauncherFormChildAnimationProxyUtils.setExitInfo4CeliaChildAbility((LauncherAbilityFormInfo) itemInfo);
            }

            startDirectServer(intent, itemInfo, optsBundle);
        } else if (userHandle != null && !userHandle.equals(UserHandleCompat.myUserHandle())) {
            doStartActivityForOtherUser(ctx, intent, itemInfo, optsBundle, userHandle);
        } else {
            doStartActivityForOwner(ctx, intent, itemInfo, optsBundle);
        }

        // After any route returns normally, shortcut items are handed to the HwLauncher
        // start-service runner; a throw from a route skips this.
        if (itemInfo instanceof ShortcutInfo && Launcher.getLauncher() instanceof HwLauncher) {
            ((HwLauncher) Launcher.getLauncher()).setStartServiceRunner((ShortcutInfo) itemInfo);
        }
    }

    /**
     * 判断是否直接跳转启动
     *
     * @param intent      intent
     * @param itemInfo    ItemInfo
     * @return 需要快速启动 {@code true}
     */
    private static boolean isJumpDirectService(Intent intent, Object itemInfo) {
        // Every condition must hold: an ItemInfo of item type 9, an intent with the DEEP_SHORTCUT
        // category, and a non-empty shortcut_id extra. A missing extra reads as the empty default
        // and fails.
        if (intent == null || itemInfo == null) {
            return false;
        }

        if (!(itemInfo instanceof ItemInfo)) {
            return false;
        }

        ItemInfo item = (ItemInfo) itemInfo;
        if (item.getItemType() != 9) {
            return false;
        }

        if (!intent.hasCategory("com.android.launcher3.DEEP_SHORTCUT")) {
            return false;
        }

        String id = IntentUtils.getIntentStringExtra(intent, "shortcut_id", "");
        if (TextUtils.isEmpty(id)) {
            return false;
        }

        return true;
    }

    /**
     * 启动快速页面
     *
     * @param intent      intent
     * @param itemInfo    ItemInfo
     * @param optsBundle  Bundle
     */
    private static void startDirectServer(Intent intent, Object itemInfo, Bundle optsBundle) {
        if (intent == null) {
            return;
        }

        if (!(itemInfo instanceof ItemInfo)) {
            return;
        }

        // The shortcut is started by the intent's package, taken from getPackage rather than the
        // component, and its shortcut_id extra, for the item's user.
        String id = IntentUtils.getIntentStringExtra(intent, "shortcut_id", "");
        String pkg = intent.getPackage();
        Logger.info(TAG, String.format(Locale.ENGLISH, "jump shortcut direct service pkg=%s  id=%s", pkg, id));

        LauncherApplication.getActiveInstance().getShortcutManager().startShortcut(pkg, id, intent.getSourceBounds(), optsBundle, ((ItemInfo) itemInfo).getUser());
    }

    /**
     * 启动activity。带有错误日志
     *
     * @param context            context
     * @param intent             intent
     */
    public static boolean startActivity(Context context, Intent intent) {
        // Unlike startActivitySafely, this replaces all existing flags on the caller's intent with
        // NEW_TASK and CLEAR_TASK, so the target task is cleared and started fresh. Only
        // ActivityNotFoundException is caught; other exceptions reach the caller.
        if (context == null || intent == null) {
            Logger.err(TAG, "context or intent is null");

            return false;
        }

        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.err(TAG, "activity not found.");

            return false;
        }

        return true;
    }

    /**
     * Starts the activity safely and shows tips on failure.
     *
     * @param ctx      上下文环境
     * @param v        被点击的对象的控件
     * @param intent   被点击的对象的intent
     * @param tag      被点击的对象的数据
     * @return boolean
     **/
    public static boolean startActivitySafely(Context ctx, View v, Intent intent, Object tag) {
        // Returns false when a check refused the launch or the start threw, and true otherwise,
        // including when a default shortcut start failed inside its own catch.
        if (ctx == null || intent == null) {
            return false;
        }

        // The original component is kept so that the finally block can put it back after the clone
        // check rewrites it.
        ComponentName cmpName = intent.getComponent();

        // not allow user to enter the updating HSL app
        if (HslAppManager.isSupportHsl() && HslAppManager.isUpdatingHslApp(ctx, cmpName, v)) {
            // An HSL app that is being updated is refused before any other check.
            return false;
        }

        if (!preCheckStartActivity(ctx, cmpName, tag)) {
            return false;
        }

        // check whether the activity belongs to a locked clone user
        UserHandleCompat userHandle = getUserOfStartActivity(tag);

        // Clone apps and clone users must have their user unlocked. Otherwise the launch stops
        // with the not-unlocked toast before any intent changes.
        boolean isClone = checkIfCloneApp(cmpName, intent);
        if (isClone || CloneAppManager.getInstance().isCloneUser(userHandle)) {
            if (!UserManagerCompat.getInstance(ctx).isUserUnlocked(userHandle)) {
                Logger.err(TAG, "startActivitySafely. clone user is locked");
                LauncherApplication.showToast(R.string.startactivity_not_found_toast, Toast.LENGTH_SHORT);
                return false;
            }
        }

        // From here on the launch is committed: the broadcast, the flag changes and the
        // new-install update happen even if the start later fails.
        GestureUtil.sendBroadcastToVisual("app_start");

        // This changes the caller's intent, and the added flags are not undone afterwards.
        fixIntentForStartActivity(intent, cmpName);

        updateNewInstallAppStatus(ctx, v, tag);

        try {
            // added for preloading hwcamera
            CameraUtils.preLaunchIfIsHwCamera(ctx, intent);
            handleHwActivityNotifier();
            // Options are built right before the start, since building them sets the fast-launch
            // state that startShortcutActivityDefault reads.
            Bundle optsBundle = getStartOptions(ctx, v, intent);
            // The owner path's default shortcut start catches ActivityNotFoundException itself.
            // For that start the tips below are not shown and true is returned.
            doStartActivity(ctx, intent, tag, optsBundle, userHandle);
            // Reached only after a start that did not throw.
            reportStartCombinationShortcutIfNeed(ctx, v, tag);
        } catch (ActivityNotFoundException e) {
            // Each catch turns its exception type into its own tips. The final generic catch also
            // covers runtime errors from the camera prelaunch, the notifier handling and the
            // option building above.
            showStartFailedTipsForActivityNotFound(ctx, intent, userHandle);
            Logger.err(TAG, "startActivitySafely. Unknown activity. tag=" + tag + " intent=" + intent);
            return false;
        } catch (SecurityException e) {
            showStartFailedTipsForSecurityReason(intent);
            Logger.err(TAG, "startActivitySafely. Unknown reason. " + intent);
            return false;
        } catch (Exception e) {
            showStartFailedTipsForUnknownReason(intent);
            Logger.err(TAG, "startActivitySafely. Unknown error. tag=" + tag + " intent=" + intent);
            return false;
        } finally {
            // Runs on success and on every failure inside the try, restoring the component the
            // clone check rewrote.
            if (isClone) {
                intent.setComponent(cmpName);
            }
        }

        return true;
    }

    private static void reportStartCombinationShortcutIfNeed(Context ctx, View v, Object itemInfo) {
        // Only combination shortcut items are reported.
        if (itemInfo instanceof CombinationShortcutInfo) {
            LauncherReporterUtils.reportStartCombinationShortcut(ctx, (CombinationShortcutInfo) itemInfo, v);
        }
    }

    /**
     * startUninstallActivity
     *
     * @param ctx         上下文环境
     * @param pkgName     被点击的对象的包名
     **/
    public static void startUninstallActivity(Context ctx, String pkgName) {
        if (ctx == null || pkgName == null) {
            return;
        }

        // Builds a package: URI and a delete intent with the all-users extra set to false, so only
        // the current user is asked to uninstall.
        String valuePkgName = "package:" + pkgName;
        Uri uri = Uri.parse(valuePkgName);
        Intent intent = new Intent(Intent.ACTION_DELETE, uri);
        intent.putExtra("android.intent.extra.UNINSTALL_ALL_USERS", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // No view and no item are passed, so no launch animation is built and the shortcut checks
        // are skipped. The update-list check is skipped too, since the intent has no component.
        startActivitySafely(ctx, null, intent, null);
    }

    private static void startShortcut(Intent intent, ShortcutInfo info, Bundle optsBundle) {
        // Uses the item's deep-shortcut id and user together with the intent's package.
        String id = info.getDeepShortcutId();
        String pkg = intent.getPackage();
        LauncherApplication.getActiveInstance().getShortcutManager().startShortcut(pkg, id, intent.getSourceBounds(), optsBundle, info.getUser());
    }

    private static boolean isApplicationDisabled(String pkgName) {
        // Any exception from creating or asking the restriction manager is logged as API not found
        // and counts as not disabled.
        try {
            DeviceRestrictionManager mdmManager = new DeviceRestrictionManager();
            return mdmManager.isApplicationDisabled(null, pkgName);
        } catch (Exception e) {
            Logger.err(TAG, "MDM api not found", e);
            return false;
        }
    }

    /**
     * call it to check whether the given  application is updating or not
     *
     * @param pkgName  target application's package name
     * @return true if it is updating, else false
     */
    public static boolean isPackageUpdating(String pkgName) {
        // Null is never updating; otherwise this is a plain lookup in the shared list.
        return pkgName != null && sUpdatePackageList.contains(pkgName);
    }

    private static ActivityOptions getLaunchAnimationOptions(Context ctx, View v) {
        ActivityOptions options = null;

        // There are two ways to build the options. When launching animations are on and ctx is the
        // Launcher, the launcher builds window-transition options for the view. Otherwise a
        // scale-up animation is built from the icon's position. v must be non-null, which
        // getStartOptions ensures.
        if (AnimationUtil.shouldDoLaunchingAnim() && (ctx instanceof Launcher)) {
            // When the spring animation is on, icon-open animation and icon hiding are enabled for
            // anything but a combination shortcut.
            if (HwSpringAnimationManager.getSpringAnimationSwitch() && !CombinationShortcutUtils.isCombinationShortcut(v)) {
                HwSpringAnimationManager.getInstance().setIsIconOpenAnim(true);
                UnifiedBlurUtils.setIsCanHideIcon(true);
            }
            Logger.info(TAG, "start activity with window transition animation");
            options = ((Launcher) ctx).getActivityLaunchOptions(v);
        } else {
            Logger.info(TAG, "start activity with normal scale animation");
            DisplayMetrics dm = new DisplayMetrics();
            ctx.getSystemService(WindowManager.class).getDefaultDisplay().getRealMetrics(dm);
            // The start rectangle is 70% of the real display size in each direction.
            final int width = (int) (dm.widthPixels * 0.7f);
            final int height = (int) (dm.heightPixels * 0.7f);
            int[] positions = new int[2];
            v.getLocationOnScreen(positions);
            // left and top are the icon's centre on screen.
            int left = positions[0] + v.getMeasuredWidth() / 2;
            int top = positions[1] + v.getMeasuredHeight() / 2;
            // The offsets are relative to the view: 70% of the distance from the icon centre to
            // the screen centre, minus half the rectangle, plus half the view. Example: a 1000 px
            // wide screen and a 100 px icon at x 100 give left 150 and width 700, so x =
            // 0.7*(500-150) - 350 + 50 = -55.
            positions[0] =  (int) (0.7f * (dm.widthPixels / 2.0f - left) - width / 2.0f  + v.getMeasuredWidth() / 2.0f);
            positions[1] = (int) (0.7f * (dm.heightPixels / 2.0f - top) - height / 2.0f + v.getMeasuredHeight() / 2.0f);
            boolean isRestricted = RestrictedAppUtilities.checkShortcutLaunchRestricted(v.getTag());

            // Combination shortcuts not restricted from launching use the split scale-up variant;
            // restricted ones and all other items get the standard scale-up.
            if (v.getTag() instanceof CombinationShortcutInfo && !isRestricted) {
                options = makeSplitScaleUpAnimation(v, positions[0], positions[1], width, height);
            } else {
                options = ActivityOptions.makeScaleUpAnimation(v, positions[0], positions[1], width, height);
            }
            //FormClickType   reset  FormClickTypeNoAnim
            LauncherFormChildAnimationProxyUtils.setFormClickTypeNoAnim(v);
            // lite上点击桌面图标，开启神韵
            // 开启壁纸theme动画
            if (com.huawei.android.launcher.Settings.isLiteDevice() && RoPropConstant.IS_OPEN_CLOSE_WALLPAPER_ANIM_ENABLE) {
                // Only in this scale-up branch: on lite devices with the wallpaper animation
                // property on, a wallpaper animation starts after 400 ms, or after 370 ms with the
                // turbo switch on.
                final int START_WALLPAPER_ANIMATION_DELAY = 400;
                final int START_WALLPAPER_ANIMATION_DELAY_TURBO = 370;
                final int delayMillis = RecentsAnimUtils.getAnimationTurboSwitch()
                        ? START_WALLPAPER_ANIMATION_DELAY_TURBO
                        : START_WALLPAPER_ANIMATION_DELAY;
                HwWallpaperAnimation.startWallpaperAnimation("app_launch", delayMillis);
            }
        }

        return options;
    }

    private static ActivityOptions makeSplitScaleUpAnimation(View v, int x, int y, int w, int h) {
        // makeSplitScaleUpAnimation is looked up on ActivityOptions by reflection and called with
        // the view's package name instead of the view. On any failure, or a result that is not
        // ActivityOptions, the basic options are returned, so the caller always gets a non-null
        // value.
        ActivityOptions options = ActivityOptions.makeBasic();
        try {
            Class<?> clazz = Class.forName("android.app.ActivityOptions");
            Method method = clazz.getDeclaredMethod("makeSplitScaleUpAnimation", String.class, int.class, int.class, int.class, int.class);
            Object obj = method.invoke(null, v.getContext().getPackageName(), x, y, w, h);
            if (obj instanceof ActivityOptions) {
                options = (ActivityOptions) obj;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException | IllegalArgumentException e) {
            Logger.warn(TAG, "get option known exception");
        } catch (Exception ex) {
            Logger.warn(TAG, "get option unknown exception");
        }
        return options;
    }

    /**
     * Handles a shortcut intent: lets the user pick an application or creates the shortcut.
     *
     * @param launcher launcher
     * @param intent   intent
     * @param itemInfo itemInfo
     */
    public static void processShortcut(Launcher launcher, Intent intent, ItemInfo itemInfo) {
        // A shortcut named exactly like the Applications group string opens the activity picker
        // over all launcher activities, with request code 6. Any other shortcut intent is started
        // as is with request code 1, after pending request args holding the intent and item are
        // stored on the launcher. With a null item, null args are stored.
        if (launcher == null || intent == null) {
            Logger.err(TAG, "processShortcut with invalid paras!");

            return;
        }

        // Handle case where user selected "Applications"
        String applicationName = launcher.getString(R.string.group_applications);
        // A missing name reads as empty and so never matches.
        String shortcutName = IntentUtils.getIntentStringExtra(intent, Intent.EXTRA_SHORTCUT_NAME, "");
        if ((applicationName != null) && applicationName.equals(shortcutName)) {
            Intent pickIntent = new Intent(Intent.ACTION_MAIN, null);
            pickIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            Intent innerIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
            innerIntent.putExtra(Intent.EXTRA_INTENT, pickIntent);
            innerIntent.putExtra(Intent.EXTRA_TITLE, launcher.getText(R.string.title_select_application));

            startActivityForResultSafely(launcher, innerIntent, 6);
        } else {
            PendingRequestArgs requestArgs = null;
            if (itemInfo != null) {
                requestArgs = PendingRequestArgs.forIntent(1, intent, itemInfo);
            }

            launcher.setWaitingForResult(requestArgs);
            startActivityForResultSafely(launcher, intent, 1);
        }
    }

    /**
     * start app uninstall activity
     *
     * @param launcher launcher
     * @param info target app's shortcutinfo
     */
    public static void startApplicationUninstallActivity(Launcher launcher, ShortcutInfo info) {
        if (launcher == null || info == null || info.componentName == null) {
            Logger.err(TAG, "startApplicationUninstallActivity with invalid paras!");

            return;
        }

        String pkg = info.componentName.getPackageName();
        String cls = info.componentName.getClassName();
        // The URI carries the class name as its fragment, in the form package:pkg#cls.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", pkg, cls));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        UserHandleCompat user = info.getUser();
        if (user != null) {
            // The item's user, if known, is added as the USER extra, so the uninstall request
            // targets that user.
            user.addToIntent(intent, "android.intent.extra.USER");
        }

        startActivitySafely(launcher, null, intent, null);
    }

    /**
     * close the system dialogs for home key
     */
    public static void closeSystemWindowsForHomeKey() {
        final String closeCls = "android.intent.action.CLOSE_SYSTEM_DIALOGS";
        Intent intent = new Intent(closeCls);
        // The broadcast reaches only registered receivers in the package returned by
        // HiBoardClientManager, at foreground priority, with reason homekey. Recents windows are
        // then closed through the wrapper.
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY | Intent.FLAG_RECEIVER_FOREGROUND);
        intent.putExtra("reason", "homekey");
        intent.setPackage(HiBoardClientManager.getVassistantPackageName());
        LauncherApplication.getActiveInstance().sendBroadcast(intent);
        ActivityManagerWrapper.getInstance().closeSystemWindows("recentapps");
    }

    /**
     * 注册HwActivityNotifier
     *
     * @param notifier 分送不同监听的对象
     * @param event    监听的事件名
     */
    public static void registerHwActivityNotifier(IHwActivityNotifierEx notifier, String event) {
        // With the exit-animation kill switch on, nothing is registered. Registration runs on the
        // thread pool, so it may finish after this method returns.
        if (Utilities.DISABLE_LAUNCHER_EXIT_ANIM) {
            Logger.info(TAG, "disable app exit animation switch DISABLE_LAUNCHER_EXIT_ANIM is true");

            return;
        }

        // type 1: register
        ThreadPoolManager.executeRunnable(() ->
                invokeHwActivityNotifier(notifier, event, 1),
                "ActivityUtil.registerHwActivityNotifier");
    }

    /**
     * 进分屏注册监听
     *
     * @param notifier 分送不同监听的对象
     */
    public static void registerSplitScreenStateChangeNotifier(IHwActivityNotifierEx notifier) {
        Logger.info(TAG, "registerSplitScreenStateChangeNotifier");
        // Sets split-screen state 1 and then registers for the split-screen event, both in one
        // pooled task. This ignores the exit-animation switch.
        ThreadPoolManager.executeRunnable(() -> {
            OscarWindowExUtils.setSplitScreenState(1);
            invokeHwActivityNotifier(notifier, "oneStepSplitScreenStateChange", 1);
        }, "ActivityUtil.registerSplitScreenStateChangeNotifier");
    }

    /**
     * 监听注销
     *
     * @param notifier 分送不同监听的对象
     */
    public static void unregisterHwActivityNotifier(IHwActivityNotifierEx notifier) {
        // type 2: unregister
        ThreadPoolManager.executeRunnable(() -> invokeHwActivityNotifier(notifier, null, 2),
                "ActivityUtil.unregisterHwActivityNotifier");
    }

    /**
     * Type 1 registers for the event. Any other type unregisters and clears the widget-registered
     * mark, whichever notifier it was. Failures are logged and swallowed, so the mark stays set
     * when unregistering throws.
     */
    private static void invokeHwActivityNotifier(IHwActivityNotifierEx notifier, String event, int type) {
        try {
            if (type == 1) {
                ActivityManagerEx.registerHwActivityNotifier(notifier, event);
            } else {
                ActivityManagerEx.unregisterHwActivityNotifier(notifier);
                ExitAppAnimationManager.getInstance().setIsRegisterNotifierForWidget(false);
            }
            Logger.err(TAG, "invokeHwActivityNotifier success. type =" + type);
        } catch (RuntimeException e) {
            Logger.err(TAG, "invokeHwActivityNotifier failed.");
        } catch (Exception e) {
            Logger.err(TAG, "invokeHwActivityNotifier error.");
        }
    }

    /**
     * hide navigation bar and change status bar icon color and so on.
     *
     * @param ctx Context
     * @param window Window
     */
    public static void hideNavigationBarAndChangeStatusBar(Context ctx, Window window) {
        if (window == null) {
            Logger.err(TAG, "hideSystemBar error for window null.");
            return;
        }

        View decor = window.getDecorView();
        if (decor == null) {
            Logger.err(TAG, "hideSystemBar error for decor view null.");
            return;
        }

        // First pass: the hide-navigation flags replace whatever the decor had, and are written
        // only when they differ.
        int uiFlags = getUiFlagsHideNavigation();
        if (decor.getSystemUiVisibility() != uiFlags) {
            decor.setSystemUiVisibility(uiFlags);
        }

        // set statusBar transparent, change light statusBar icons.
        window.setStatusBarColor(Color.TRANSPARENT);
        // The flags are read again so that the second pass keeps the first pass's bits while it
        // adjusts the light-icon and layout bits.
        uiFlags = decor.getSystemUiVisibility();
        // Night mode removes the light status bar flag, which gives light icons; day mode adds it,
        // which gives dark icons.
        if (WallpaperUtil.isInNightMode(ctx)) {
            // remove light statusBar flag.
            uiFlags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // add light statusBar flag.
            uiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }

        uiFlags |= (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        decor.setSystemUiVisibility(uiFlags);
    }

    /**
     * Gets the process ID (PID) for the given package name
     *
     * @param ctx         the application context
     * @param packageName the name of the package to find the PID for
     * @return the PID for the package, or {@link OptionalInt#empty} if not found
     */
    public static OptionalInt getPidForPackageName(Context ctx, String packageName) {
        // Matches the process name against the package name, so only a process named exactly like
        // the package is found, not a pkg:remote process. The first match wins.
        if (ctx == null || TextUtils.isEmpty(packageName)) {
            return OptionalInt.empty();
        }

        final ActivityManager am = ctx.getSystemService(ActivityManager.class);
        for (ActivityManager.RunningAppProcessInfo runningAppProcess : am.getRunningAppProcesses()) {
            if (packageName.equals(runningAppProcess.processName)) {
                return OptionalInt.of(runningAppProcess.pid);
            }
        }

        return OptionalInt.empty();
    }

    /**
     * 用于启动settings请求应用恢复页面
     *
     * @param context     上下文对象
     * @param packageName 数据应用包名
     */
    public static void requestRestoreApp(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            Logger.err(TAG, "requestRestoreApp: invalid args.");
            return;
        }

        // Explicit intent to the settings restore dialog, with the package in the
        // restoresPackageName extra. startActivity here replaces the flags with NEW_TASK and
        // CLEAR_TASK and returns false when not found, which this method ignores.
        final String activityName = "com.android.settings.restores.view.RestoresDialogActivity";
        final String settingsPackage = "com.android.settings";
        Intent startIntent = new Intent();
        startIntent.setClassName(settingsPackage, activityName);
        startIntent.putExtra("restoresPackageName", packageName);
        startActivity(context, startIntent);
    }

    private static int getUiFlagsHideNavigation() {
        // These flags hide the navigation bar, lay content out behind both bars, and use immersive
        // mode so the bar stays hidden until the user swipes instead of returning on any touch.
        return (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Returns the live list, not a copy, so a package added through it is refused at once by
     * isPackageUpdating and the launch check.
     */
    public static List<String> getUpdatePackageList() {
        return sUpdatePackageList;
    }
}
