/*
 * Keeps a continuity badge count in the launcher database's "badge" table and links it to
 * continuity shortcuts. Each row is keyed by package, a class name built from the package, and
 * this process's user id. Saves run on a pool thread inside one transaction: a positive count
 * inserts or updates the row, and zero or less deletes an existing row. When a badge arrives for a
 * package, the model's items are scanned for an active continuity shortcut of that package, which
 * is queued for update and given the same built class name if it has none.
 */
package com.huawei.android.launcher.continuityfolder;

import android.content.ComponentName;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.huawei.android.launcher.AllIdleAppsList;
import com.huawei.android.launcher.BadgeComWrapper;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.android.os.UserHandleEx;
import com.huawei.launcher.cust.CustUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Continuity 角标数据库辅助类<br>
 */
public class ContinuityFolderUnreadCountDbUtils {
    private static final String TAG = "ContinuityFolderUnreadCountDbUtils";

    /**
     * 保存角标数据库中 continuity 角标数值
     * @param pkgName 包名
     * @param unreadCount 角标数值
     */
    public static void saveUnreadCount(String pkgName, int unreadCount) {
        // A null or empty package returns before scheduling, so no row is ever written for an
        // empty package.
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }

        // The write runs on a pool thread, so it is not finished when this method returns and the
        // caller never waits on the database.
        ThreadPoolManager.executeRunnable(
                new SaveUnreadCountRunnable(pkgName, unreadCount),
                "ContinuityFolderUnreadCountDbUtils.saveUnreadCount");
    }

    /**
     * 角标数据库保存的线程
     */
    private static class SaveUnreadCountRunnable implements Runnable {
        private final String mPackageName;
        private final int mUnreadCount;

        public SaveUnreadCountRunnable(String packageName, int unreadCount) {
            mPackageName  = packageName;
            mUnreadCount = unreadCount;
        }

        @Override
        public void run() {
            // Without a database the count is dropped with no retry.
            SQLiteDatabase db = CustUtils.getLauncherDatabase();
            if (db == null) {
                return;
            }
            // The row is scoped to the user of the running process, and the same id is reused in
            // every where clause below.
            int userId = UserHandleEx.myUserId();
            ContentValues initialValues = createInitialValues(
                    mPackageName, createFakeClassName(mPackageName), mUnreadCount, userId);
            // Try-with-resources closes the cursor first and then the transaction.
            try (SQLiteTransaction transaction = new SQLiteTransaction(db);
                Cursor cursor = doQueryInBadgeDb(transaction, mPackageName, userId)) {
                // With no matching row, only a positive count is inserted. For example, a count of
                // 0 for a package with no row writes nothing.
                if (!cursor.moveToNext()) {
                    if (mUnreadCount > 0) {
                        Logger.info(TAG, "badge table don't has this record, insert.");
                        transaction.getSqLiteDatabase().insert("badge", null, initialValues);
                    }
                } else {
                    // An existing row is deleted when the count is 0 or less. Otherwise it is
                    // updated, using the same package, class and user values as the query so the
                    // same row is hit.
                    if (mUnreadCount <= 0) {
                        transaction.getSqLiteDatabase().delete("badge",
                                "package = ? and class = ? and userid = ?",
                                new String[] { mPackageName, createFakeClassName(mPackageName), String.valueOf(userId) });
                    } else {
                        transaction.getSqLiteDatabase().update("badge", initialValues,
                                "package = ? and class = ? and userid = ?",
                                new String[] { mPackageName, createFakeClassName(mPackageName), String.valueOf(userId) });
                    }
                }
                // Commit is reached only if the query and the write did not throw.
                transaction.commit();
            } catch (IllegalStateException e) {
                Logger.err(TAG, "saveUnreadCount query badge IllegalStateException.");
            } catch (Exception e) {
                Logger.err(TAG, "saveUnreadCount query badge exception.");
            }
        }
    }

    /**
     * 构建由 Continuity 生成角标更新数据的初始化参数对象
     * @param packageName 包名
     * @param className 类名
     * @param unreadCount 角标值
     * @param userId 用户 id
     * @return 参数对象
     */
    private static ContentValues createInitialValues(String packageName, String className, int unreadCount, int userId) {
        // These column names must match the ones in the where clauses of the query, update and
        // delete.
        ContentValues badgeValues = new ContentValues();
        badgeValues.put("package", packageName);
        badgeValues.put("class", className);
        badgeValues.put("badgenumber", unreadCount);
        badgeValues.put("userid", userId);

        return badgeValues;
    }

    private static String createFakeClassName(String packageName) {
        // Builds the class name by appending to the package, for example "com.example.app" becomes
        // "com.example.app.MainActivity". The same value is used as the badge row key and is
        // written into shortcuts that have no class name, which keeps the two matching.
        return packageName + ".MainActivity";
    }

    private static Cursor doQueryInBadgeDb(SQLiteTransaction transaction, String packageName, int userId) {
        // Selects every column, and the caller owns and closes the returned cursor.
        return transaction.getSqLiteDatabase().query("badge", null,
                    "package = ? and class = ? and userid = ?",
                    new String[] {packageName, createFakeClassName(packageName), String.valueOf(userId)}, null, null, null);
    }

    /**
     * Continuity 角标虚拟一个角标，对应的文件夹不存在时，添加该角标的应用到更新文件夹的列表中<br>
     * @param badge 角标信息对象
     * @param bindWrapper shortcut 更新的信息对象
     */
    public static void addContinuityActiveToShortcutUpdateList(BadgeComWrapper badge, AllIdleAppsList bindWrapper) {
        // The modified list must already exist because matches are appended to it.
        if (badge == null || bindWrapper == null || bindWrapper.modified == null) {
            return;
        }

        Map<Long, ItemInfo> itemIdMap = LauncherModel.getItemsIdMap();
        if (itemIdMap == null) {
            return;
        }

        // The values are copied into a new list, so the loop walks a snapshot rather than the live
        // map view.
        List<ItemInfo> items = new ArrayList<>(itemIdMap.values());
        for (ItemInfo item : items) {
            if (!(item instanceof ContinuityCutInfo)
                    || !CloudFolderUtil.isContinuityActive(item)) {
                continue;
            }

            final ContinuityCutInfo info = (ContinuityCutInfo) item;
            ComponentName componentNameTmp = badge.getComponentName();
            // A badge without a component matches nothing. After the first match the loop stops,
            // so at most one item is added per call.
            if (componentNameTmp != null
                    && TextUtils.equals(info.getInfoPackageName(), componentNameTmp.getPackageName())) {
                prepareActiveFakeClassName(info);
                bindWrapper.modified.add(info);
                Logger.info(TAG, String.format(Locale.ENGLISH,
                        "package: %s is not exist, but is continuity active, so add it.", componentNameTmp.getPackageName()));
                break;
            }
        }
    }

    private static void prepareActiveFakeClassName(ContinuityCutInfo info) {
        // The class name is filled in only when a component exists and its class is empty, and an
        // existing class name is kept.
        if (info.componentName != null && TextUtils.isEmpty(info.componentName.getClassName())) {
            info.componentName =
                    new ComponentName(info.componentName.getPackageName(), createFakeClassName(info.getInfoPackageName()));
        }
    }
}
