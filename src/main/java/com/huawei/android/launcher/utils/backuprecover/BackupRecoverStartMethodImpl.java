/*
 * Handles the backup-recovery start call. It checks the old device's data version and the list of
 * content URIs paired with row counts. It answers with a Bundle whose "permit" flag says whether
 * restore may go ahead, and on success it prepares the database. Every check runs before any
 * database change, so a rejection returns before anything is written. Accepted URIs are kept in
 * mSupportRestoreUris and sent back under "uri_list". The names of the "temp_" tables built for
 * them go into the package-visible static sTempTables, and each table's shape is chosen from its
 * name.
 */
package com.huawei.android.launcher.utils.backuprecover;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherDataRecover;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.badge.impl.ICallMethodTask;
import com.huawei.android.launcher.cloneapp.CloneRetainDataManager;
import com.huawei.android.launcher.continuityfolder.ContinuityFolderRestoreManager;
import com.huawei.android.launcher.download.HwCloudBackupDownloadModel;
import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wisdomlayout.original.WisdomBackup;

import java.util.ArrayList;
import java.util.Locale;

class BackupRecoverStartMethodImpl implements ICallMethodTask {
    @Override
    public Bundle doBusiness(Context context, BaseCallMethodInvoker.CallMethodParams params) {
        // A null context or params, or a missing application or provider, returns an empty Bundle
        // with no "permit" key at all, unlike the later rejections, which set permit to false.
        if (context == null || params == null) {
            return new Bundle();
        }

        LauncherApplication app = LauncherApplication.getActiveInstance();
        if (app == null || app.getLauncherProvider() == null) {
            Logger.warn("BackupRecoverStartMethodImpl ", "checkPermission's input parameters occurs null exception");
            return new Bundle();
        }
        LauncherProvider provider = app.getLauncherProvider();
        // The cloud-backup state is read here only for the log; backupRecoverStart reads it again
        // for its own decision.
        Logger.ii("BackupRecoverStartMethodImpl ",
            String.format(Locale.ENGLISH, "backup recovery start is in cloud backup:%b",
                HwCloudBackupDownloadModel.isInCloudBackup(context)));
        return backupRecoverStart(params.getExtras(), provider.getDatabaseHelper());
    }

    private Bundle backupRecoverStart(Bundle extras, DatabaseHelper openHelper) {
        if (extras == null || openHelper == null) {
            Logger.err("BackupRecoverStartMethodImpl ", " backup call-backup_recover_start-extras is null!");
            return new Bundle();
        }
        Logger.info("BackupRecoverStartMethodImpl ", "backupRecoverStart start ");
        // getInt yields 0 when "version" is absent, so a missing version is rejected. For example,
        // 14 and 36 pass, while 13 or 37 get permit=false.
        int oldPhoneVersion = extras.getInt("version");
        // only data from old phone versions within the supported range can be restored
        if (oldPhoneVersion < 14 || oldPhoneVersion > 36) {
            Logger.warn("BackupRecoverStartMethodImpl ",
                String.format(Locale.ENGLISH, "old phone version is %d, above new phone version ,do not backup",
                    oldPhoneVersion));
            Bundle permitBundle = new Bundle();
            permitBundle.putBoolean("permit", false);
            return permitBundle;
        }
        Bundle permitBundle = new Bundle();
        // The two lists are paired by index, so count i belongs to URI i; that is why both must be
        // present and the same length.
        ArrayList<String> uris = IntentUtils.getStringArrayList(extras, "uri_list");
        ArrayList<Integer> countList = IntentUtils.getIntegerArrayList(extras, "count_list");
        if (uris == null || countList == null) {
            permitBundle.putBoolean("permit", false);
            Logger.warn("BackupRecoverStartMethodImpl ", " backup error:countLength or urisLength is null");
            return permitBundle;
        }
        int countLength = countList.size();
        int urisLength = uris.size();
        if (countLength != urisLength) {
            permitBundle.putBoolean("permit", false);
            Logger.warn("BackupRecoverStartMethodImpl ", " backup error:countLength != urisLength");
            return permitBundle;
        }
        // Filtering can leave nothing, for example when no settings URI is sent and every other
        // table reports 0 rows; restore is then refused.
        mSupportRestoreUris = removeUnSupportUris(uris, countList);
        if (mSupportRestoreUris.size() <= 0) {
            permitBundle.putBoolean("permit", false);
            Logger.err("BackupRecoverStartMethodImpl ", "backup no restore table has item");
            return permitBundle;
        }
        // Side effects start only after every check has passed: continuity folder info is saved
        // from the current database, the clone-retain manager records the start, temp tables are
        // rebuilt, and recovery static data is initialised, in that order.
        permitBundle.putBoolean("permit", true);
        permitBundle.putStringArrayList("uri_list", mSupportRestoreUris);
        ContinuityFolderRestoreManager.saveContinuityFolderInfo(openHelper);
        CloneRetainDataManager.getInstance().saveNewPhoneDataRecoverStart();
        // Each successful call replaces sTempTables with the list built for this request.
        sTempTables = createTmpTables(openHelper, mSupportRestoreUris);
        LauncherDataRecover.initStaticData(LauncherApplication.getActiveInstance(), false);
        boolean isOldPhoneCloudBackup = HwCloudBackupDownloadModel.isInCloudBackup(LauncherApplication
            .getActiveInstance());
        // The cloud download app list is initialised only when the cloud-backup mark is set.
        if (isOldPhoneCloudBackup) {
            HwCloudBackupDownloadModel.initCloudDownloadAppList(LauncherApplication.getActiveInstance());
        }
        return permitBundle;
    }

    /**
     * Keeps URIs in input order. A URI whose table is "settings", in any letter case, is kept
     * whatever its count, and any other URI is kept only when its count is above 0. For example,
     * settings, favorites and workspace_screens with counts 0, 5, 0 give settings and favorites.
     * The loop runs over countList's size, which the caller has checked equals the URI list size.
     */
    private ArrayList<String> removeUnSupportUris(ArrayList<String> uris, ArrayList<Integer> countList) {
        int len = countList.size();
        ArrayList<String> ret = new ArrayList<>(16);
        for (int i = 0; i < len; i++) {
            Uri uri = Uri.parse(uris.get(i));
            LauncherProvider.SqlArguments args = new LauncherProvider.SqlArguments(uri);
            if ("settings".equalsIgnoreCase(args.table)) {
                ret.add(uris.get(i));
                continue;
            }
            int count = countList.get(i);
            Logger.dbg("BackupRecoverStartMethodImpl ",
                String.format(Locale.ENGLISH, "backup count=%d", count));
            if (count > 0) {
                ret.add(uris.get(i));
            }
        }
        return ret;
    }

    /**
     * For each URI this adds "temp_" plus the table name to the result, drops any table of that
     * name and creates it empty with a shape picked from the name. The name is added before either
     * step, so it stays listed even if the drop or the create fails. A null database yields an
     * empty list and no tables.
     */
    private static ArrayList<String> createTmpTables(DatabaseHelper openHelper, ArrayList<String> uris) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        ArrayList<String> tmpTables = new ArrayList<>(32);
        if (db == null) {
            Logger.err("BackupRecoverStartMethodImpl ", "createTmpTables db is null");
            return tmpTables;
        }

        for (String u : uris) {
            Uri uri = Uri.parse(u);
            LauncherProvider.SqlArguments args = new LauncherProvider.SqlArguments(uri);
            String tmpTableName = "temp_" + args.table;
            tmpTables.add(tmpTableName);

            // The drop runs in its own committed transaction; an SQLException is only logged, and
            // creation still goes ahead.
            try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
                String dropSql = "DROP TABLE IF EXISTS " + quoteIdentifier(tmpTableName);
                transaction.getSqLiteDatabase().execSQL(dropSql);
                transaction.commit();
            } catch (SQLException ex) {
                Logger.warn("BackupRecoverStartMethodImpl ",
                    String.format(Locale.ENGLISH, "createTmpTables. Drop table failed:%s", tmpTableName));
            }

            // Exact "settings" and "workspace_screens" are matched first, and any other name
            // containing "favorites" gets the favorites shape. Everything else goes to
            // WisdomBackup, and a false result there is silent.
            if ("settings".equals(args.table)) {
                openHelper.createSettingsTable(db, tmpTableName);
            } else if ("workspace_screens".equals(args.table)) {
                openHelper.createWorkspacesScreenTable(db, tmpTableName);
            } else if (args.table.contains("favorites")) {
                openHelper.createNormalFavoriteTableDynamic(db, tmpTableName);
            } else {
                boolean checkResult = WisdomBackup.getInstance().
                    checkCreateTmpTables(openHelper, db, args.table, tmpTableName);
                if (checkResult) {
                    Logger.info("BackupRecoverStartMethodImpl ", "checkCreateTmpTables " + tmpTableName);
                }
            }
        }
        return tmpTables;
    }

    /**
     * Wraps the name in double quotes and doubles any quote inside it, so temp_a"b becomes
     * "temp_a""b" and is read as one identifier. Only the drop statement uses it; the create
     * helpers receive the raw name.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Set by each backupRecoverStart call that passes the version and length checks, even if the
     * filtered list turns out empty.
     */
    private ArrayList<String> mSupportRestoreUris;

    static ArrayList<String> sTempTables;
}
