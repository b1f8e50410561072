/*
 * Moves the launcher's data from credential-encrypted per-user storage into device-encrypted
 * storage once the user is unlocked, and records whether this launcher is the current home app.
 * translateFile checks the unlock state, then copyFileFromCeToDe empties the device-encrypted
 * directory, walks the old tree through copyFolderFromOldPath, which routes databases, shared
 * preferences and other files to different move methods, and finally deletes the old launcher.db
 * files. The default-launcher check writes the static sIsDefaultLauncher and sHomeInfoPackage
 * fields, which killMyself reads to choose an immediate or delayed kill. A credential-protected
 * Context obtained by reflection is cached statically.
 */
package com.huawei.android.launcher.unlock;

import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.UserHandle;
import android.text.TextUtils;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.content.ContextEx;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ProcessUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * 解锁后拷贝数据
 *
 */
public class TranslateLauncherDatabases {
    private static final String TAG = "TranslateLauncherDatabases ";

    /**
     * File-name suffix that selects which files a partial deleteDirWithFile removes, and the only
     * database name moveLauncherDatabases accepts.
     */
    private static final String NOT_NULL_DB = "launcher.db";

    /**
     * Suffix stripped from shared-preference file names to get the preference name that
     * moveSharedPreferencesFrom takes.
     */
    private static final String NAME_NOTIFICATION_SHARE_PRE = ".xml";

    /**
     * Root of per-user credential-encrypted app data; the user id and package name are appended,
     * e.g. user 0 gives /data/user/0/com.huawei.android.launcher.
     */
    private static final String LAUNCHER_FILE_PATH = "/data/user/";

    private static final String LAUNCHER_PACKAGE_NAME = "com.huawei.android.launcher";

    private static final String STARTUP_GUIDE_PACKAGE_NAME = "com.huawei.hwstartupguide";

    /**
     * Matched as a substring of canonical paths in copyFolderFromOldPath; the trailing slash means
     * only entries inside the databases directory match, not the directory itself.
     */
    private static final String DATABASES_DIR = "/" + LAUNCHER_PACKAGE_NAME + "/databases/";

    private static final String SHARE_PREFS_DIR = "/" + LAUNCHER_PACKAGE_NAME + "/shared_prefs/";

    /**
     * Milliseconds killMyself waits before killing the process when the home package is not the
     * startup guide.
     */
    private static final int KILL_DELAY = 5000;

    /**
     * Credential-protected Context cached by getCeContext; volatile so a value stored on one
     * thread is seen by others.
     */
    private static volatile Context sCeContext;

    /**
     * Reset to true before each default-launcher check and set false only when another package
     * holds the home role or resolves the home intent.
     */
    private static boolean sIsDefaultLauncher = true;

    /**
     * Home package found by the last check; holds this launcher's package unless another home app
     * was found.
     */
    private static String sHomeInfoPackage;

    /**
     * True only when the last setIsStartUpGuideToLauncher(true) call saw the startup guide as the
     * last resumed activity.
     */
    private static boolean sIsStartUpGuideToLauncher;

    /**
     * 设置是否是由开机向导跳转至ＬＡ
     *
     * @param isResume 是否检查上一个resumed的Activity
     */
    public static void setIsStartUpGuideToLauncher(boolean isResume) {
        // Passing false clears the flag without querying the activity manager.
        if (!isResume) {
            sIsStartUpGuideToLauncher = false;
            return;
        }

        ActivityInfo lastResumeActivityInfo = ActivityManagerEx.getLastResumedActivity();
        // A null activity info counts as not coming from the startup guide.
        sIsStartUpGuideToLauncher = lastResumeActivityInfo != null
            ? STARTUP_GUIDE_PACKAGE_NAME.equals(lastResumeActivityInfo.packageName) : false;

        Logger.info(TAG, "up guide resumed " + sIsStartUpGuideToLauncher);
    }

    /**
     * 文件迁移
     *
     * @param context 上下文信息
     * @param setting 配置信息
     */
    public static void translateFile(Context context, Settings setting) {
        if (context == null) {
            return;
        }

        // Credential-encrypted storage is readable only after unlock, so the copy cannot run
        // before it.
        if (!isCurrentUserUnlock(context)) {
            // 当前用户处于锁定状态，则不迁移文件目录
            return;
        }

        // On false nothing was copied; the settings flag is then either already cleared inside the
        // copy step or left unchanged when no credential-protected context could be obtained.
        boolean isTranslated = copyFileFromCeToDe(context, setting);
        if (!isTranslated) {
            return;
        }

        // After a successful copy the settings flag for a database created without unlock is reset
        // to false.
        if (setting != null) {
            setting.setCreateNewDbWithOutUnlock(false);
        } else {
            Logger.warn(TAG, "translateFile. settings is null.");
        }
    }

    /**
     * 判断当前用户是否已解锁
     *
     * @param context 上下文信息
     *
     * @return 是否已解锁
     */
    public static boolean isCurrentUserUnlock(Context context) {
        if (context == null) {
            Logger.info(TAG, "isCurrentUserUnlock context is null");
            return false;
        }
        // Checks only the user this process runs as.
        UserHandleCompat localUserHandle = UserHandleCompat.myUserHandle();
        boolean isUserUnlocked = UserManagerCompat.getInstance(context).isUserUnlocked(localUserHandle);
        Logger.info(TAG, String.format(Locale.ENGLISH, "user=%s,isUserUnlock=%b", localUserHandle, isUserUnlocked));
        return isUserUnlocked;
    }

    /**
     * 检测Launcher是否为默认桌面，若已解锁，则不修改默认状态
     *
     * @param context 上下文信息
     */
    public static void checkIsDefaultLauncher(Context context) {
        checkDefaultLauncherInner(context, true, isCurrentUserUnlock(context));
    }

    /**
     * 解锁时检测Launcher是否默认
     *
     * @param context 上下文信息
     */
    public static void checkIsDefaultLauncherWhenUnlock(Context context) {
        checkDefaultLauncherInner(context, false, true);
    }

    /**
     * Shared by both public checks: the first passes the real unlock state with needCheckUnlock
     * true, so an already unlocked user keeps the defaults; the unlock path passes false and true,
     * so the result is always computed.
     */
    private static void checkDefaultLauncherInner(Context context, boolean needCheckUnlock, boolean isUserUnlocked) {
        if (context == null) {
            return;
        }

        // Reset before every check so an earlier result never lingers when this call finds this
        // launcher or fails.
        sIsDefaultLauncher = true;
        sHomeInfoPackage = LAUNCHER_PACKAGE_NAME;

        // The role query decides the result when it returns true; false, including any reflection
        // failure, falls through to resolving the home intent.
        if (checkoutDefaultLauncher(context, needCheckUnlock, isUserUnlocked)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Resolves which activity handles the home intent; a null result or activity info leaves
        // the defaults in place.
        ResolveInfo result = LauncherPackageManager.resolveActivity(intent, context.getPackageManager(), 0);
        if (result != null && result.activityInfo != null) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "checkIsDefaultLauncher homeInfo packageName : %s",
                result.activityInfo.packageName));
            // 当用户区已解锁且为首次触发检测的情况，不设置DEFAULT，保持默认状态
            if (needCheckUnlock && isUserUnlocked) {
                Logger.info(TAG, "checkIsDefaultLauncher user is unLock not set IS_DEFAULT_LAUNCHER!");
                return;
            }

            // Both this launcher and the startup guide count as being the default home.
            if (LAUNCHER_PACKAGE_NAME.equals(result.activityInfo.packageName)
                    || STARTUP_GUIDE_PACKAGE_NAME.equals(result.activityInfo.packageName)) {
                return;
            }

            sIsDefaultLauncher = false;
            sHomeInfoPackage = result.activityInfo.packageName;
        }
    }

    /**
     * Returns true when the home role holder settled the outcome and false when the caller should
     * fall back to intent resolution.
     */
    private static boolean checkoutDefaultLauncher(Context context, boolean needCheckUnlock,
        boolean isUserUnlocked) {
        try {
            Class<?> clz = RoleManager.class;
            // Looked up by reflection with a String and UserHandle signature; if absent,
            // NoSuchMethodException leads to the fallback.
            Method method = clz.getMethod("getRoleHoldersAsUser", String.class, UserHandle.class);
            method.setAccessible(true);

            // The returned list is turned into text with its brackets removed, e.g.
            // [com.example.home] becomes com.example.home; with several holders the
            // comma-separated text equals neither known package.
            String defaultLauncherPackageName = method.invoke(context.getSystemService(RoleManager.class),
                RoleManager.ROLE_HOME, android.os.Process.myUserHandle()).toString().replace("[", "")
                .replace("]", "");
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "checkIsDefaultLauncher defaultLauncherPackageName:%s", defaultLauncherPackageName));

            // Checked after the query so the holder is still logged; an unlocked first check keeps
            // the defaults and also skips the fallback by returning true.
            if (needCheckUnlock && isUserUnlocked) {
                Logger.info(TAG, "checkIsDefaultLauncher user is unLock not set IS_DEFAULT_LAUNCHER!");
                return true;
            }

            // An empty holder list gives an empty string, which leaves the decision to the intent
            // fallback.
            if (TextUtils.isEmpty(defaultLauncherPackageName)) {
                return false;
            }

            if (LAUNCHER_PACKAGE_NAME.equals(defaultLauncherPackageName)
                    || STARTUP_GUIDE_PACKAGE_NAME.equals(defaultLauncherPackageName)) {
                return true;
            }

            sIsDefaultLauncher = false;
            sHomeInfoPackage = defaultLauncherPackageName;
            return true;
        } catch (NoSuchMethodException e1) {
            Logger.info(TAG, "checkIsDefaultLauncher NoSuchMethodException");
        } catch (IllegalAccessException e2) {
            Logger.info(TAG, "checkIsDefaultLauncher IllegalAccessException");
        } catch (InvocationTargetException e3) {
            Logger.info(TAG, "checkIsDefaultLauncher InvocationTargetException");
        } catch (Exception e4) {
            Logger.info(TAG, "checkIsDefaultLauncher get defaultLauncherPackageName Exception");
        }
        return false;
    }

    /**
     * 结束Activity并杀掉Launcher进程
     */
    public static void killMyself() {
        LauncherApplication application = LauncherApplication.getActiveInstance();
        if (application == null) {
            Logger.err(TAG, "killMyselfDelayed error, mApp is null!");
            return;
        }
        // The activity is finished before the process is killed, whether now or after the delay.
        application.finishActivity();

        // if the home package is the startup guide, kill LA immediately,
        // or wait 5s.
        if (STARTUP_GUIDE_PACKAGE_NAME.equals(sHomeInfoPackage)) {
            ProcessUtil.killLauncherProcess();
        } else {
            LauncherModel.getWorker().postDelayed(ProcessUtil::killLauncherProcess, KILL_DELAY);
        }
    }

    /**
     * 是否需要进行杀进程和拷贝信息操作
     *
     * @param context 上下文信息
     * @return true 需要进行杀进程和拷贝信息操作
     */
    public static boolean killProcessIfNeeded(Context context) {
        // Kills only when the user is unlocked and the credential-encrypted launcher.db still
        // exists; true tells the caller the process is going away.
        if (isCurrentUserUnlock(context)) {
            if (shouldCopyFolder(context)) {
                ProcessUtil.killLauncherProcess();
                return true;
            }
        }
        return false;
    }

    /**
     * 检查是否需要拷贝文件
     *
     * @param context 上下文信息
     *
     * @return 是否需要拷贝文件
     */
    private static boolean shouldCopyFolder(Context context) {
        // Builds the path from the user id, e.g. user 10 gives
        // /data/user/10/com.huawei.android.launcher/databases/launcher.db.
        String uid = String.valueOf(ContextEx.getUserId(context));
        File file = new File(LAUNCHER_FILE_PATH + uid + '/'
                + LAUNCHER_PACKAGE_NAME, "databases/launcher.db");
        return file.exists();
    }

    /**
     * 删除目录，若isDeleteAll为true,则删除所有的文件与子目录，否则仅删除launcher数据库文件
     *
     * @param path 删除目录路径
     * @param isDeleteAll 是否是全部删除
     */
    private static void deleteDir(String path, boolean isDeleteAll) {
        File file = new File(path);
        Logger.info(TAG, "deleteDir path:" + path + ",isDeleteAll:" + isDeleteAll);
        deleteDirWithFile(file, isDeleteAll);
    }

    /**
     * 删除目录，若isDeleteAll为true,则删除所有的文件与子目录，否则仅删除launcher数据库文件
     *
     * @param dir 删除目录
     * @param isDeleteAll 是否是全部删除
     */
    private static void deleteDirWithFile(File dir, boolean isDeleteAll) {
        // A missing path or a plain file is only logged, so callers may pass a directory that was
        // never created.
        if (dir == null || !dir.exists() || !dir.isDirectory()) {
            Logger.warn(TAG, "deleteDirWithFile dir is error!");
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            Logger.warn(TAG, "deleteDirWithFile files is null!");
            return;
        }

        for (File file : files) {
            if (file.isFile()) {
                String fileName = file.getName();
                // In partial mode names match by suffix, so launcher.db is deleted while
                // launcher.db-journal is kept.
                if (isDeleteAll || fileName == null || fileName.endsWith(NOT_NULL_DB)) {
                    boolean isDeleteSuccess = file.delete();
                    if (!isDeleteSuccess) {
                        Logger.err(TAG, "deleteDirWithFile,delele file fail,with path:" + file.getPath());
                    }
                }
            } else if (file.isDirectory()) {
                // Subdirectories are handled in the same mode; in partial mode no directory is
                // removed.
                deleteDirWithFile(file, isDeleteAll);
            }
        }
        // The directory itself is removed only after its children; if any child delete failed it
        // stays non-empty, so this delete fails and is logged.
        if (isDeleteAll) {
            boolean isDir = dir.delete();
            if (!isDir) {
                Logger.err(TAG, "deleteDirWithFile,delele file fail,with path:" + dir.getPath());
            }
        }
    }

    /**
     * 获取存在保护区Context
     *
     * @param context 上下文信息
     * @return 返回Context
     */
    private static Context getCeContext(Context context) {
        // Returns the cached context when present, so reflection runs only until one call
        // succeeds.
        if (sCeContext != null) {
            return sCeContext;
        }

        try {
            // createCredentialProtectedStorageContext is invoked by reflection on the given
            // context; on failure the cached value, null unless another call stored one, is
            // returned.
            Method createCESContext = Context.class.getDeclaredMethod("createCredentialProtectedStorageContext");
            sCeContext = (Context) createCESContext.invoke(context);
            return sCeContext;
        } catch (InvocationTargetException invocationTargetEx) {
            Logger.err(TAG, "copyFileFromCeToDe InvocationTargetException,invocationTargetEx:"
                + invocationTargetEx.getMessage());
            return sCeContext;
        } catch (Exception ceContextEx) {
            Logger.err(TAG, "copyFileFromCeToDe InvocationTargetException");
            return sCeContext;
        }
    }

    /**
     * Returns true only when the credential-encrypted launcher.db exists and a
     * credential-protected context is available; then it empties the device-encrypted package
     * directory, copies the old tree into it, and deletes only launcher.db files from the old
     * tree, in that order.
     */
    private static boolean copyFileFromCeToDe(Context context, Settings setting) {
        Logger.info(TAG, "translateLauncherFileToDE start");
        StringBuilder oldPathBuilder = new StringBuilder();
        oldPathBuilder.append(LAUNCHER_FILE_PATH);
        oldPathBuilder.append(String.valueOf(ContextEx.getUserId(context)));
        oldPathBuilder.append('/');
        oldPathBuilder.append(LAUNCHER_PACKAGE_NAME);
        String oldPath = oldPathBuilder.toString();

        StringBuilder newPathBuilder = new StringBuilder();
        newPathBuilder.append("/data/user_de/");
        newPathBuilder.append(String.valueOf(ContextEx.getUserId(context)));
        newPathBuilder.append('/');
        newPathBuilder.append(LAUNCHER_PACKAGE_NAME);
        String newPath = newPathBuilder.toString();

        // With no launcher.db in credential-encrypted storage, nothing is copied, and a non-null
        // setting has its new-database flag cleared.
        if (!shouldCopyFolder(context)) {
            Logger.info(TAG, "translateLauncherFileToDE,should not copy folder");
            if (setting != null) {
                setting.setCreateNewDbWithOutUnlock(false);
            }
            return false;
        }

        if (getCeContext(context) == null) {
            Logger.err(TAG, "copyFileFromCeToDe ceContext is null!");
            return false;
        }

        // Emptying the whole target first means the copied tree replaces existing content instead
        // of merging with it.
        deleteDir(newPath, true);
        copyFolderFromOldPath(context, oldPath, newPath);
        // The partial delete removes launcher.db from the old tree, so shouldCopyFolder returns
        // false afterwards and the copy is not repeated.
        deleteDir(oldPath, false);
        return true;
    }

    /**
     * Strips .xml from the name, e.g. launcher.xml becomes launcher, and moves that preference
     * from the credential-protected context into the given one.
     */
    private static void moveLauncherSharePreference(Context context, String name) {
        String fileName = name;
        if (TextUtils.isEmpty(fileName)) {
            Logger.warn(TAG, ",moveLauncherSharePreference fileName is Empty.");
            return;
        }
        fileName = fileName.replace(NAME_NOTIFICATION_SHARE_PRE, "");
        Logger.info(TAG, ",moveLauncherSharePreference fileName is " + fileName);
        context.moveSharedPreferencesFrom(getCeContext(context), fileName);
    }

    /**
     * Accepts only the exact name launcher.db and passes launcher to moveDatabaseFrom; any other
     * database file is logged and skipped.
     */
    private static void moveLauncherDatabases(Context context, String name) {
        String fileName = name;
        if (TextUtils.isEmpty(fileName)) {
            Logger.warn(TAG, ",moveLauncherSharePreference fileName is Empty.");
            return;
        }

        if (!NOT_NULL_DB.equals(fileName)) {
            Logger.warn(TAG, ",moveLauncherSharePreference fileName is not db,fileName is " + fileName);
            return;
        }
        fileName = fileName.replace(".db", "");
        Logger.info(TAG, ",moveLauncherDatabases fileName is " + fileName);
        context.moveDatabaseFrom(getCeContext(context), fileName);
    }

    /**
     * Copies a plain file into newPath under the same name, reading the whole content into one
     * buffer sized by available(); directories are ignored.
     */
    private static void moveLauncherOtherFile(File file, String newPath) {
        if (file.isFile()) {
            Logger.info(TAG, ",moveLauncherOtherFile fileName is " + file.getName());
            File newFile = new File(newPath + '/' + file.getName());
            FileInputStream fileInputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                fileOutputStream = new FileOutputStream(newFile);
                int size = fileInputStream.available();
                byte[] buffer = new byte[size];
                int readSize = fileInputStream.read(buffer);
                fileInputStream.close();
                if (readSize > size) {
                    Logger.warn(TAG, "moveLauncherOtherFile readSize > size");
                }
                fileOutputStream.write(buffer);
            } catch (FileNotFoundException fileNotFound) {
                Logger.err(TAG, "moveLauncherOtherFile. Illegal file.");
            } catch (IOException ioEx) {
                Logger.err(TAG, "moveLauncherOtherFile IOException");
            } catch (SecurityException securityEx) {
                Logger.err(TAG, "moveLauncherOtherFile SecurityException");
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException ioExp) {
                        Logger.err(TAG, "moveLauncherOtherFile IOException");
                    }
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException inputEx) {
                        Logger.err(TAG, "moveLauncherOtherFile IOException");
                    }
                }
            }
        }
    }

    /**
     * Walks oldPath recursively, mirroring each subdirectory under newPath; each entry is routed
     * by its canonical path, and directory entries then recurse with both paths extended by the
     * entry name.
     */
    private static void copyFolderFromOldPath(Context context, String oldPath, String newPath) {
        File newDir = new File(newPath);
        // mkdirs also returns false when the directory already exists; the result is only logged.
        boolean isDir = newDir.mkdirs();
        Logger.info(TAG, "copyFolderFromOldPath oldPath:" + oldPath + ",newPath:" + newPath + ",mkdirs:" + isDir);
        String[] files = new File(oldPath).list();
        if (files == null) {
            Logger.info(TAG, "copyFolderFromOldPath files is null from oldPath!");
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File file;
            // Avoids a doubled separator when oldPath already ends with one.
            if (oldPath.endsWith(File.separator)) {
                file = new File(oldPath + files[i]);
            } else {
                file = new File(oldPath + File.separator + files[i]);
            }

            try {
                String dirPath = file.getCanonicalPath();
                // A directory such as databases itself has no trailing slash in its canonical
                // path, so it goes to moveLauncherOtherFile, which skips directories; its entries
                // match on the next level.
                if (dirPath.contains(DATABASES_DIR)) {
                    TranslateLauncherDatabases.moveLauncherDatabases(context, file.getName());
                } else if (dirPath.contains(SHARE_PREFS_DIR)) {
                    TranslateLauncherDatabases.moveLauncherSharePreference(context, file.getName());
                } else {
                    TranslateLauncherDatabases.moveLauncherOtherFile(file, newPath);
                }
            } catch (IOException ioEx) {
                Logger.err(TAG, ",copyFolderFromOldPath getCanonicalPath IOException");
            }

            // Recursion runs even when the canonical-path lookup above failed for this entry.
            if (file.isDirectory()) {
                copyFolderFromOldPath(context, oldPath + "/" + files[i], newPath + "/" + files[i]);
            }
        }
    }

    /**
     * Result of the last default-launcher check; true when no check has run.
     */
    public static boolean getIsDefaultLauncher() {
        return sIsDefaultLauncher;
    }

    /**
     * False until setIsStartUpGuideToLauncher records a startup-guide resume.
     */
    public static boolean getIsStartUpGuideToLauncher() {
        return sIsStartUpGuideToLauncher;
    }
}
