/*
 * Protects the launcher database across a boot into safe mode. In safe mode, excuteSafeMode copies
 * launcher.db and its SQLite -wal and -shm files to launcherbak.* names in the same directory. On
 * the next normal boot it moves those copies back over the live files. Two boolean flags in the
 * "com.huawei.android.launcher.prefs" preferences drive this. isLauncherdbInSafeMode is written by
 * storeLauncherDBState and, when true, makes excuteSafeMode skip the backup. isBackUpInSafeMode is
 * set only after every copy checks out and is cleared after the restore. So the result depends on
 * whether storeLauncherDBState has already run in the current mode.
 */
package com.huawei.android.launcher;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.android.launcher.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * save launcherdb and recover lauchcerdb in safe mode
 */
public class SafeModeManager {

    public static void excuteSafeMode(Context context) {
        if (context == null) {
            return;
        }
        if (isSafeMode(context)) {
            Logger.info(TAG, "safemode db backup start");
            SharedPreferences prefs = context.getSharedPreferences(
                    "com.huawei.android.launcher.prefs", Context.MODE_PRIVATE);
            // If the database is already marked as safe-mode state, nothing is copied, so no
            // backup is taken from that state.
            boolean isLauncherdbInSafeMode = prefs.getBoolean(IS_LAUNCHERDB_IN_SAFEMOD, false);
            if (isLauncherdbInSafeMode) {
                return;
            }
            // The main file and both journal files are copied in a row so that the backup is one
            // matching set.
            dbBackup("launcher.db", "launcherbak.db", context);
            dbBackup("launcher.db-wal", "launcherbak.db-wal", context);
            dbBackup("launcher.db-shm", "launcherbak.db-shm", context);
            Logger.info(TAG, "safemode db backup over");
            // The restore flag is set only if each pair passes. For example, if launcher.db is
            // 40960 bytes and launcherbak.db is 40960 bytes, that pair passes. If a copy stopped
            // early, the lengths differ and no restore will happen.
            if (isBackupComplete("launcher.db", "launcherbak.db", context)
                    && isBackupComplete("launcher.db-wal", "launcherbak.db-wal", context)
                    && isBackupComplete("launcher.db-shm", "launcherbak.db-shm", context)) {
                prefs.edit().putBoolean(IS_BACKUP_DB_IN_SAFEMOD, true).apply();
            }
        } else {
            SharedPreferences prefs = context.getSharedPreferences(
                    "com.huawei.android.launcher.prefs", Context.MODE_PRIVATE);
            boolean isBackUpInSafeMode = prefs.getBoolean(IS_BACKUP_DB_IN_SAFEMOD, false);
            if (isBackUpInSafeMode) {
                Logger.info(TAG, "recovery safemode db start");
                // Restoring runs for all three names. dbRecovery deletes a live file that has no
                // backup, so a -wal or -shm file made after the backup, whose source was absent at
                // backup time, is removed.
                dbRecovery("launcher.db", "launcherbak.db", context);
                dbRecovery("launcher.db-wal", "launcherbak.db-wal",
                        context);
                dbRecovery("launcher.db-shm", "launcherbak.db-shm",
                        context);
                Logger.info(TAG, "recovery safemode db over");
                // Clearing the flag makes the restore happen once per backup.
                prefs.edit().putBoolean(IS_BACKUP_DB_IN_SAFEMOD, false).apply();
            }
        }
    }

    /**
     * if in safemode, backup launcherdb
     *
     */
    private static void dbBackup(String srcDbName, String bakDbName, Context context) {
        if (context == null) {
            return;
        }
        InputStream in = null;
        FileOutputStream out = null;
        try {
            String srcDbPath = context.getDatabasePath(srcDbName).getPath();
            File srcFile = new File(srcDbPath);
            // A missing source is skipped, and isBackupComplete then counts that pair as complete.
            if (!srcFile.exists()) {
                return;
            }
            String bakDbPath = srcFile.getParentFile() + File.separator + bakDbName;
            File targetFile = new File(bakDbPath);
            // An existing backup is never overwritten, so a backup left from an earlier safe-mode
            // boot stays as it is.
            if (targetFile.exists()) {
                return;
            }
            Logger.info(TAG, "dbBackup srcDbPath = " + srcDbPath);
            Logger.info(TAG, "dbBackup srcDbPath = " + bakDbPath);
            in = new FileInputStream(srcFile);

            out = new FileOutputStream(targetFile);
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file, which ends the loop. The data is copied through a 1
            // KB buffer.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

        } catch (IOException e) {
            // After a failure a partial backup file may stay on disk. The length check in
            // isBackupComplete then blocks the restore flag.
            Logger.err(TAG, " dbBackup IOException");
        } catch (SecurityException e) {
            Logger.err(TAG, " dbBackup SecurityException");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.err(TAG, " dbBackup IOException");
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger.err(TAG, " dbBackup IOException");
                }
            }
        }
    }

    private static boolean isBackupComplete(String srcDbName, String bakDbName, Context context) {
        try {
            File srcFile = context.getDatabasePath(srcDbName);
            File bakFile = new File(srcFile.getParentFile(), bakDbName);
            // True when the source does not exist, or when the backup exists with the same byte
            // length. No file contents are compared.
            return !srcFile.exists() || (bakFile.exists() && bakFile.length() == srcFile.length());
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * if not in the safemode, recover db
     *
     */
    private static void dbRecovery(String srcDbName, String bakDbName, Context context) {
        if (context == null) {
            return;
        }

        try {
            String srcDbPath = context.getDatabasePath(srcDbName).getPath();
            File srcFile = new File(srcDbPath);
            String bakDbPath = srcFile.getParentFile() + File.separator + bakDbName;
            File targetFile = new File(bakDbPath);
            // With no backup present, the live file is deleted instead of being restored.
            if (!targetFile.exists()) {
                // if launcherbakdb is not
                // exists, delete launcherdb
                srcFile.delete();
                Logger.err(TAG, " launcherbakdb isnot exists ,delete launcherdb");
                return;
            }
            Logger.info(TAG, "dbRecovery srcDbPath = " + srcDbPath);
            Logger.info(TAG, "dbRecovery srcDbPath = " + bakDbPath);
            // The live file is removed before the rename, then the backup takes over its name, so
            // the launcherbak file is gone after a restore.
            if (srcFile.exists()) {
                srcFile.delete();
            }
            targetFile.renameTo(srcFile);

        } catch (SecurityException e) {
            Logger.err(TAG, " dbRecovery IOException");
        }

    }

    /**
     * is in safemode or not
     */
    public static boolean isSafeMode(Context context) {
        if (context == null) {
            return false;
        }
        // Returns PackageManager's safe-mode state for this boot. A null context counts as not in
        // safe mode.
        return context.getPackageManager().isSafeMode();
    }

    /**
     * store current launcherdb in safemode or not
     */
    public static void storeLauncherDBState(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(
                "com.huawei.android.launcher.prefs", Context.MODE_PRIVATE);
        // Overwrites the flag every time with the current mode, so a normal boot sets it back to
        // false.
        if (isSafeMode(context)) {
            prefs.edit().putBoolean(IS_LAUNCHERDB_IN_SAFEMOD, true).apply();
        } else {
            prefs.edit().putBoolean(IS_LAUNCHERDB_IN_SAFEMOD, false).apply();
        }

    }

    private static final String IS_LAUNCHERDB_IN_SAFEMOD = "isLauncherdbInSafeMode";

    private static final String IS_BACKUP_DB_IN_SAFEMOD = "isBackUpInSafeMode";

    private static final String TAG = "SafeModeManager";

}
