/*
 * Decides whether the new home screen choice should be offered, and builds the new home screen in
 * the launcher database after an OTA upgrade or a restore. The constructor takes the provider's
 * DatabaseHelper and a writable database, and both stay null if the application or provider is
 * missing or opening fails. For that reason every public entry goes through checkParamValid.
 * isShowGuidePage runs a chain of global, device and per-caller checks and answers with a one-row
 * cursor holding 0 or 1. generateNewHomeScreen pauses the LauncherModel loader, dispatches to the
 * OTA or the backup path, then starts the loader again.
 */
package com.huawei.android.launcher.newhomescreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.newhomescreen.newscreen.BackupNewHomeScreenLoader;
import com.huawei.android.launcher.newhomescreen.newscreen.ChangeHomeScreenLoader;
import com.huawei.android.launcher.newhomescreen.newscreen.OtaNewHomeScreenCreator;
import com.huawei.android.launcher.newhomescreen.util.NewHomeDbUtil;
import com.huawei.android.launcher.newhomescreen.util.NewHomeScreenConstants;
import com.huawei.android.launcher.newhomescreen.util.NewHomeScreenUtil;
import com.huawei.android.launcher.ota.OtaUtil;
import com.huawei.android.launcher.utils.LogCollectHelper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.Locale;

public class NewHomeScreenManager {
    private static final String TAG = "NewHomeScreenManager ";
    private static final String COLUMN_IS_NEED_SHOW = "isNeedShow";
    /**
     * Single-column schema for the answer cursor, used for every caller except the one that gets
     * COLUMN_NAMES instead.
     */
    private static final String[] COLUMN_PAGE_NAMES = new String[] {COLUMN_IS_NEED_SHOW};
    private static final String COLUMN_UPDATED = "is_update";
    /**
     * Alternative column name, chosen only when callingPackageName equals the package string
     * tested in isShowGuidePage.
     */
    private static final String[] COLUMN_NAMES = new String[] {COLUMN_UPDATED};
    /**
     * Read once when the class loads; if the property is unset, the guide is allowed.
     */
    private static final boolean IS_SUPPORT_SHOW_NEW_HOME_GUIDE = SystemPropertiesEx.getBoolean(
            "hw_mc.launcher.support_show_new_home_guide", true);
    private DatabaseHelper mDatabaseHelper;
    private SQLiteDatabase mDb;

    /**
     * Never throws: any missing piece or a database-open exception just leaves the fields null,
     * and callers detect that through checkParamValid.
     */
    public NewHomeScreenManager() {
        LauncherApplication app = LauncherApplication.getActiveInstance();
        if (app == null) {
            return;
        }
        LauncherProvider provider = app.getLauncherProvider();
        if (provider == null) {
            return;
        }
        mDatabaseHelper = provider.getDatabaseHelper();
        if (mDatabaseHelper != null) {
            try {
                mDb = mDatabaseHelper.getWritableDatabase();
            } catch (IllegalStateException | SQLException e) {
                Logger.warn(TAG, "getWritableDatabase exception.");
            }
        }
    }

    /**
     * 判断老用户进行新首页选择
     *
     * @param introduceChoiceUri introduce choice Uri
     * @param callingPackageName 调用方包名
     * @return MatrixCursor 是否需要弹出弹窗的游标
     */
    public MatrixCursor isShowGuidePage(Uri introduceChoiceUri, String callingPackageName) {
        // Starts from a "do not show" answer (0) so every early return hands back a well-formed
        // one-row cursor; the column name depends on the caller.
        MatrixCursor matrixCursor = new MatrixCursor(COLUMN_PAGE_NAMES);
        if ("com.huawei.android.hwupgradeguide".equals(callingPackageName)) {
            matrixCursor = new MatrixCursor(COLUMN_NAMES);
        }
        matrixCursor.addRow(new Object[] {0});
        if (introduceChoiceUri == null) {
            Logger.err(TAG, "isShowNewHomeChoice uri is null");
            return matrixCursor;
        }
        if (!IS_SUPPORT_SHOW_NEW_HOME_GUIDE) {
            Logger.warn(TAG, "not support show new home guide");
            return matrixCursor;
        }
        if (!NewHomeScreenUtil.isFileExists("media/newhomevideo/new_home_introduce_video.mp4")) {
            Logger.warn(TAG, "video file is not Exists");
            return matrixCursor;
        }
        if (!checkParamValid()) {
            Logger.err(TAG, "isShowNewHomeChoice param invalid");
            return matrixCursor;
        }
        String favoriteTableName = mDatabaseHelper.getFavoriteTableName(Settings.getLauncherType());
        // Any forbidden recommendation item in the current favorites table blocks the guide for
        // every caller.
        if (NewHomeDbUtil.isForbidRecommendItemsExist(mDb, favoriteTableName)) {
            Logger.warn(TAG, "card fold form combination form stack is Exists");
            return matrixCursor;
        }
        Context context = LauncherProvider.getProviderContext();
        if (context == null || !checkParamValid()) {
            Logger.err(TAG, "isShowNewHomeChoice param invalid");
            return matrixCursor;
        }
        int launcherType = Settings.getLauncherType();
        if (forbidShowForSpecificReason(context, launcherType, callingPackageName)) {
            return matrixCursor;
        }
        // The decision is made before the "show" cursor is built; both cursors use the same
        // caller-specific column and differ only in holding 1 instead of 0.
        boolean showChoice = isShowChoiceByCaller(context, launcherType, callingPackageName);
        MatrixCursor showCursor = new MatrixCursor(COLUMN_PAGE_NAMES);
        if ("com.huawei.android.hwupgradeguide".equals(callingPackageName)) {
            showCursor = new MatrixCursor(COLUMN_NAMES);
        }
        showCursor.addRow(new Object[] {1});
        if (!showChoice) {
            return matrixCursor;
        } else {
            return showCursor;
        }
    }

    private boolean forbidShowForSpecificReason(Context context, int launcherType, String callingPackageName) {
        // Checks run in order, and the first match forbids the guide: a third-party home, a
        // launcher type other than 1 or 4, a disabled form or card-folder feature, a locked home
        // or TalkBack, and finally an already finished guide.
        if (NewHomeScreenUtil.isUseThirdHome()) {
            Logger.info(TAG, "isShowNewHomeChoice a third home used");
            return true;
        }
        if (launcherType != 1
                && launcherType != 4) {
            Logger.info(TAG, "isShowNewHomeChoice launcher type not support");
            return true;
        }
        if (!RoPropConstant.IS_ABILITY_FORM_ENABLE
                || !RoPropConstant.IS_CARD_FOLDER_ENABLE) {
            Logger.info(TAG, "isShowNewHomeChoice form or card folder disabled");
            return true;
        }
        if (Settings.isHomeLock() || NewHomeScreenUtil.isTalkbackEnabled()) {
            Logger.info(TAG, "isShowNewHomeChoice home lock or talk back enable");
            return true;
        }
        // 已完成引导时，只允许开机引导再次拉起
        int isUserFinishGuide = android.provider.Settings.Global.getInt(context.getContentResolver(),
                NewHomeScreenConstants.getKeyForIsFinishGuidePage(), 0);
        // With the flag at 1, only the one caller named here passes and every other caller is
        // blocked; a flag of 0 never blocks at this step.
        if (isUserFinishGuide == 1
                && !"com.huawei.hwstartupguide".equals(callingPackageName)) {
            Logger.info(TAG, "isShowNewHomeChoice forbid start again");
            return true;
        }
        return false;
    }

    private boolean isShowChoiceByCaller(Context context, int launcherType, String callingPackageName) {
        // Any package not listed gets false, so the guide is shown only to these four callers, and
        // each is routed to the backup or the OTA rule.
        switch (callingPackageName) {
            case "com.hicloud.android.clone":
            case "com.huawei.hwstartupguide":
            case "com.huawei.android.launcher":
                return isShowChoiceForBackup(context, launcherType);
            case "com.huawei.android.hwupgradeguide":
                return isShowChoiceForOta(context, launcherType);
            default:
                return false;
        }
    }

    private boolean isShowChoiceForOta(Context context, int launcherType) {
        // Counts the screen ids stored in the workspace_screens table for this launcher type.
        int size = DatabaseHelper.dbGetAllScreenId(mDb, "workspace_screens", launcherType).size();
        // 屏幕数为0或已达最大屏数时不弹窗
        if (size == 0 || size == GridPagedWorkspace.getMaxScreen()) {
            Logger.info(TAG, String.format(Locale.ROOT, "isShowChoiceForOta screen size error:%d", size));
            return false;
        }
        if (isBanGrid(launcherType)) {
            Logger.info(TAG, "isShowChoiceForOta ban grid");
            return false;
        }
        ChangeHomeScreenLoader changeHomeScreenLoader = new ChangeHomeScreenLoader(context, mDb,
                mDatabaseHelper, true);
        String xmlPath = changeHomeScreenLoader.getSystemLayoutFilePath(context, launcherType);
        // 没有包含文件
        if (TextUtils.isEmpty(xmlPath)) {
            Logger.info(TAG, "isShowChoiceForOta layout file missed");
            return false;
        }
        // getTableContent is treated as a count here: zero or a negative value means the favorites
        // table has nothing in it.
        int oldItemCount = mDatabaseHelper.getTableContent(mDatabaseHelper.getFavoriteTableName(launcherType), mDb);
        // 收藏表为空
        if (oldItemCount <= 0) {
            Logger.info(TAG, "isShowChoiceForOta database not init");
            return false;
        }
        return true;
    }

    private boolean isBanGrid(int launcherType) {
        String table = mDatabaseHelper.getFavoriteTableName(launcherType);
        // The last three characters of the table name are taken as the grid tag; for example, a
        // name ending in "4x5" yields "4x5" and is banned, while one ending in "5x5" is allowed.
        int lastIndex = table.length();
        String gridType = table.substring(lastIndex - 3, lastIndex);
        // 4x4、4x5网格不弹窗
        return "4x4".equals(gridType)
                || "4x5".equals(gridType);
    }

    private boolean isShowChoiceForBackup(Context context, int launcherType) {
        String favoriteTableName = CellNumCalculator.getInstance(context).getFavoriteTableName(launcherType);
        long currMaxScreenId = DatabaseUtils.dbGetMaxScreenId(mDb, favoriteTableName);
        // Screen ids are compared as zero-based indexes against getMaxScreen(); with a maximum of
        // 6, a highest id of 5 or more is rejected, as is any negative id.
        if (currMaxScreenId < 0 || (currMaxScreenId >= GridPagedWorkspace.getMaxScreen() - 1)) {
            // 如果页码超出或者等于最大页码则放弃调用
            Logger.info(TAG, String.format(Locale.ROOT, "isShowChoiceForBackup screen size error:%d", currMaxScreenId));
            return false;
        }
        int oldDeviceApiLevel = android.provider.Settings.Secure.getInt(context.getContentResolver(),
                "old_device_emui_api_level", 0);
        int currentApiLevel = SystemPropertiesEx.getInt("ro.build.hw_emui_api_level", 0);
        // When both the old and the current level are 29 or higher, the guide is marked finished
        // as a side effect. That flag then blocks later callers other than the one exempted in
        // forbidShowForSpecificReason, and this method still returns false.
        if (oldDeviceApiLevel >= 29
                && currentApiLevel >= 29) {
            android.provider.Settings.Global.putInt(context.getContentResolver(),
                    NewHomeScreenConstants.getKeyForIsFinishGuidePage(), 1);
        }
        Logger.info(TAG, String.format(Locale.ROOT, "isShowChoiceForBackup oldDeviceApiLevel:%d, currentApiLevel:%d",
                oldDeviceApiLevel, currentApiLevel));
        // Only a move across the threshold shows the choice: old 28 and current 29 gives true,
        // while old 29 with current 30, or old 28 with current 28, gives false. A missing
        // old-level setting reads as 0 and so counts as below.
        if (oldDeviceApiLevel < 29
                && currentApiLevel >= 29) {
            return true;
        }
        return false;
    }

    private boolean isCreateNewHomeScreenForOta(Context context, int launcherType, ChangeHomeScreenLoader loader,
            boolean isFirstCreate) {
        // The stored agreement flag must be true, and it reads as false when it was never written.
        SharedPreferences sp = context.getSharedPreferences("launcher_flag", Context.MODE_PRIVATE);
        if (sp == null) {
            Logger.err(TAG, "isCreateNewHomeScreenForOta false for sp null");
            return false;
        }
        if (!sp.getBoolean("user_choice_result_for_new_home", false)) {
            Logger.info(TAG, "isCreateNewHomeScreenForOta false user not agree.");
            return false;
        }
        String xmlPath = loader.getSystemLayoutFilePath(context, launcherType);
        // 系统XML不存在，或者与上一次的digest相同且不是第一次创建
        if (TextUtils.isEmpty(xmlPath) || !(OtaUtil.isDigestChanged(context, xmlPath,
                "new_home_layout_digest_sp_key") || isFirstCreate)) {
            Logger.info(TAG, "isCreateNewHomeScreenForOta false file missed or unchanged.");
            return false;
        }
        return true;
    }

    /**
     * 补救时机为OTA升级和从备份恢复
     *
     * @param context context
     * @param isOta 是否为OTA升级场景
     * @param isFirstCreate 是否第一次创建
     */
    public void generateNewHomeScreen(Context context, boolean isOta, boolean isFirstCreate) {
        if (context == null || !checkParamValid()) {
            Logger.err(TAG, "generateNewHomeScreen param is null");
            return;
        }
        // The model loader is stopped for the whole rewrite and started again only afterwards; if
        // the application or model is not ready, both calls do nothing.
        stopPreLoadIcons(false);
        int launcherType = Settings.getLauncherType();
        if (isOta) {
            generateNewHomeScreenForOta(context, launcherType, isFirstCreate);
        } else {
            generateNewHomeScreenForBackup(context, launcherType);
        }
        stopPreLoadIcons(true);
    }

    private void stopPreLoadIcons(boolean restartLoadIcons) {
        LauncherApplication launcherApplication = LauncherApplication.getActiveInstance();
        if (launcherApplication == null) {
            Logger.warn(TAG, "LauncherApplication has not init.");
            return;
        }
        LauncherModel model = launcherApplication.getModel();
        if (model == null) {
            Logger.warn(TAG, "LauncherModel has not init.");
            return;
        }
        LogCollectHelper.getInstance().writeTypeLogAndPrintLog("INFO", TAG, "stop loader task with status: "
                + restartLoadIcons);
        // stopLoader runs on both calls; startLoader runs only on the call made after the rewrite.
        model.stopLoader();
        if (restartLoadIcons) {
            model.startLoader();
        }
    }

    private void generateNewHomeScreenForOta(Context context, int launcherType, boolean isFirstCreate) {
        ChangeHomeScreenLoader loader = new ChangeHomeScreenLoader(context, mDb, mDatabaseHelper, true);
        if (!isCreateNewHomeScreenForOta(context, launcherType, loader, isFirstCreate)) {
            return;
        }
        Logger.info(TAG, String.format(Locale.ROOT, "generateNewHomeScreenForOta launcher type:%d", launcherType));
        // 因为最终需要用将旧桌面作为输入参数，所以提前保存
        int oldHomeScreenId = (int) NewHomeScreenUtil.getHomeScreenId(mDb, launcherType);
        OtaNewHomeScreenCreator creator = new OtaNewHomeScreenCreator(mDb, mDatabaseHelper);
        int newHomeScreenId = creator.generateNewHomeScreen(launcherType);
        // A return of -1 from the creator signals failure, and then the loader is never run.
        if (newHomeScreenId == -1) {
            Logger.err(TAG, "generateNewHomeScreenForOta failed for create home screen failed.");
            return;
        }
        // Both ids are set before loadNewHomeScreen runs, since it is given them through these
        // setters and not as arguments.
        loader.setOtaOldHomeScreenId(oldHomeScreenId);
        loader.setOtaNewHomeScreenId(newHomeScreenId);
        loader.loadNewHomeScreen(context, launcherType);
    }

    private void generateNewHomeScreenForBackup(Context context, int launcherType) {
        Logger.info(TAG, String.format(Locale.ROOT, "generateNewHomeScreenForBackup launcherType:%d", launcherType));
        // Unlike the OTA path, no agreement or digest check is made before this loader runs.
        BackupNewHomeScreenLoader backupNewHomeScreenLoader = new BackupNewHomeScreenLoader(mDb, mDatabaseHelper);
        backupNewHomeScreenLoader.createNewHomeScreen(context, launcherType);
    }

    private boolean checkParamValid() {
        // Both must be non-null; the constructor sets them only when the application, provider and
        // helper all exist and getWritableDatabase succeeded.
        return mDb != null && mDatabaseHelper != null;
    }
}
