package com.huawei.android.launcher.cota;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.huawei.android.launcher.CustomizedXmlPath;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ProcessUtil;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.launcher.cust.CustUtils;
import com.huawei.launcher.cust.DatabaseInfo;
import com.huawei.launcher.cust.LauncherCustProvider;
import com.huawei.launcher.cust.LauncherShortcutManager;
import com.huawei.launcher.cust.OccupiedItemInfo;
import com.huawei.launcher.cust.layoutparser.util.DbHelperUtil;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * The utility class of Ecota, initialize Ecota file.
 *
 */
public class EcotaManager {
    /**
     * Created eagerly, but init() must run before anything else: until then mContext is null and
     * mLauncherType is 0.
     */
    private static final EcotaManager INSTANCE = new EcotaManager();
    private Context mContext;
    private File mEcotaFile;
    private int mLauncherType;

    /**
     * Read without locking by fillIntentClassInfo and isEcotaOperation, and written under the
     * instance lock in startLoadEcotaXml and endLoadEcotaXml, so it is volatile to keep reads
     * current.
     */
    private volatile boolean mIsLoading = false;
    private boolean mIsEcotaFileChanged = false;

    private EcotaManager() {
    }

    /**
     * The method to get singleton object of EcotaManager.
     */
    public static synchronized EcotaManager getInstance() {
        return INSTANCE;
    }

    /**
     * The method to be the entry of initialization.
     */
    public void init(Context context, int launchertype) {
        mContext = context;
        mLauncherType = launchertype;
        checkEcotaFile();
    }

    private void checkEcotaFile() {
        // Only launcher type 1 with Ecota enabled handles the Ecota layout. Otherwise both fields
        // are cleared so needProcessEcota returns false.
        boolean isDomesticAndEcota = mLauncherType == 1 && isEcotaCustomization();
        if (!isDomesticAndEcota) {
            Logger.info("EcotaManager ", String.format(Locale.ENGLISH,
                    "It's not unihome or ecota version:%d", mLauncherType));
            mIsEcotaFileChanged = false;
            mEcotaFile = null;
            return;
        }

        // Delete shortcut table when Ecota is true
        LauncherShortcutManager.getInst().deleteShortcutTableIfNeeded();

        // If the file is unchanged, the method returns before mEcotaFile is assigned, and
        // mIsEcotaFileChanged stays false.
        mIsEcotaFileChanged = CustUtils.isConfigFileChanged(mContext, "xml/hw_launcher_ecota_workspace.xml",
                "hw_launcher_ecota_workspace", false, false);
        Logger.info("EcotaManager ", String.format(Locale.ENGLISH,
                "Ecota layout file changed:%b", mIsEcotaFileChanged));
        if (!mIsEcotaFileChanged) {
            return;
        }

        File ecotaFile = CustomizedXmlPath.getCfgFile("xml/hw_launcher_ecota_workspace.xml", 0);
        mEcotaFile = ecotaFile;
        Logger.info("EcotaManager ", String.format(Locale.ENGLISH,
                "Get ecota layout file:%s", ecotaFile));
        // A missing file clears the changed flag, so needProcessEcota stays false even though the
        // change check passed.
        if (ecotaFile == null) {
            mIsEcotaFileChanged = false;
            return;
        }

        // After a successful reset the process is killed and the digest is never saved on that
        // path. The digest is stored only when no reset happened.
        if (CustUtils.resetLayoutDataAndConfig(mContext, mLauncherType)) {
            ProcessUtil.killLauncherProcess();
        } else {
            saveEcotaFileDigest();
        }
    }

    /**
     * A non-empty property enables Ecota and records 1 in the global setting. With the property
     * empty, a stored 1 counts exactly once: it is reset to 0 here, so the next call returns
     * false.
     */
    private boolean isEcotaCustomization() {
        if (mContext == null) {
            Logger.warn("EcotaManager ", "isEcotaCustomization context is null.");
            return false;
        }

        String ecotaVersion = SystemPropertiesEx.get("ro.product.EcotaVersion", "");
        Logger.info("EcotaManager ", String.format(Locale.ENGLISH, "ecotaVersion: %s", ecotaVersion));
        final String settings = "ecota_customization_enable";
        if (!TextUtils.isEmpty(ecotaVersion)) {
            Settings.Global.putInt(mContext.getContentResolver(), settings, 1);
            return true;
        }
        if (Settings.Global.getInt(mContext.getContentResolver(), settings, 0) == 1) {
            Settings.Global.putInt(mContext.getContentResolver(), settings, 0);
            return true;
        }
        return false;
    }

    /**
     * Reached only from checkEcotaFile after the null check, so mEcotaFile is non-null here.
     */
    private void saveEcotaFileDigest() {
        try {
            SharedPreferences preference = mContext.getSharedPreferences("launcher_flag",
                    Context.MODE_PRIVATE);
            CustUtils.saveFileDigestsDirectly(mEcotaFile.getCanonicalPath(), "hw_launcher_ecota_workspace",
                    preference);
        } catch (IOException e) {
            Logger.err("EcotaManager ", "saveEcotaFileDigest meet some exception.");
        }
    }

    /**
     * The method to try to get arranged position by Ecota.
     */
    public String[] getRealInsertPosition(SQLiteDatabase database, String tableName, AttributeSet attrs, String cellX,
                                          String cellY) {
        // An empty array means no usable position. Callers must check the length before indexing.
        String[] position = new String[0];
        if (database == null || attrs == null || TextUtils.isEmpty(tableName)) {
            return position;
        }

        // Get container from default layout file, check it is valid.
        String container = LauncherProvider.getAttributeValue(attrs, "container");
        // An invalid cell or container falls back to the last desktop position. That result is
        // accepted only if it has exactly 3 elements (screen, x, y).
        if (!checkPositionValid(cellX, cellY, container)) {
            position = LauncherCustProvider.getDesktopLastPos(database, tableName);
            return position.length == 3 ? position : new String[0];
        }

        // For the Hotseat, cellX doubles as the screen value. Workspace items always go to the
        // home screen index.
        int containerId = DataProcessUtil.string2Int(container);
        if (CustUtils.LAUNCHER_DEBUG) {
            Logger.info("EcotaManager ", "The position disposed in layout file, cellX: " + cellX + ", cellY: "
                    + cellY + ", container: " + containerId);
        }

        // -101 is the Hotseat container, -100 the Workspace container.
        String screen = containerId == -101 ? cellX
                : String.valueOf(CustUtils.getHomeScreenIndex());
        // Automatic arrangement positions.
        if (containerId == -100) {
            position = getInsertPositionOfHome(database, tableName, screen,
                    DataProcessUtil.string2Int(cellX), DataProcessUtil.string2Int(cellY));
        } else if (containerId == -101) {
            position = getInsertPositionOfDock(database, tableName, screen, cellX, cellY);
        }
        return position;
    }

    /**
     * The method to judge if Ecota customization needs to be executed.
     */
    public boolean needProcessEcota(int launcherType) {
        // True only between a successful checkEcotaFile and endLoadEcotaXml, which clears
        // mEcotaFile.
        return launcherType == 1 && mIsEcotaFileChanged && mEcotaFile != null;
    }

    /**
     * The method to check cell position is valid.
     *
     * @param cellX     the x index to be added
     * @param cellY     the y index to be added
     * @param container the container of Hotseat or Workspace
     * @return result return true if pos is valid.
     */
    public boolean checkPositionValid(String cellX, String cellY, String container) {
        boolean result = false;
        if (container == null) {
            return result;
        }
        if (TextUtils.isEmpty(cellX) || TextUtils.isEmpty(cellY)
                || !(container.equals(String.valueOf(-100))
                || container.equals(String.valueOf(-101)))) {
            return result;
        }

        int cellNumX = ModelWriter.getCellCountX();
        int cellNumY = ModelWriter.getCellCountY();
        // An unparsable value falls back to count + 1, which always fails the range check. For
        // example, with 4 columns, "abc" becomes 5 and is rejected.
        int cellXIndex = DataProcessUtil.string2Int(cellX, cellNumX + 1);
        int cellYIndex = DataProcessUtil.string2Int(cellY, cellNumY + 1);
        if (cellXIndex >= 0 && cellXIndex < cellNumX && cellYIndex >= 0 && cellYIndex < cellNumY) {
            return true;
        }
        return result;
    }

    /**
     * The method to fill ComponentName to Intent by package name.
     */
    public void fillIntentClassInfo(Intent intent, AttributeSet attrs) {
        // Acts only while the Ecota file is loading. Entries that already name a class are left
        // untouched.
        if (!mIsLoading || intent == null || attrs == null) {
            return;
        }
        String packageName;
        // Retrieve values
        String className = LauncherProvider.getAttributeValue(attrs, "className");
        if (!TextUtils.isEmpty(className)) {
            return;
        }

        packageName = LauncherProvider.getAttributeValue(attrs, "packageName");
        ComponentName component = CustUtils.getComponentByPkgName(packageName);
        if (component == null) {
            return;
        }
        className = component.getClassName();
        Logger.info("EcotaManager ", "After matching, packageName: " + packageName + ", className: " + className);
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
            return;
        }

        // Extras are removed before the component changes and re-added after, so they are rebuilt
        // for the new intent.
        LauncherShortcutManager.removeLauncherShortcutExtra(intent);
        intent.setComponent(new ComponentName(packageName, className));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        LauncherShortcutManager.addShortcutIntentExtra(intent, attrs);
    }

    /**
     * The method to be called before Ecota file loading.
     */
    public synchronized void startLoadEcotaXml() {
        mIsLoading = true;
    }

    /**
     * The method to be called after Ecota file loading completely.
     */
    public synchronized void endLoadEcotaXml() {
        // Clearing mEcotaFile makes needProcessEcota false, so the Ecota layout is processed once
        // per detected change.
        mIsLoading = false;
        mEcotaFile = null;
    }

    /**
     * The method to judge if it is doing Ecota operation.
     */
    public boolean isEcotaOperation() {
        return mIsLoading;
    }

    /**
     * The method to get Ecota file.
     */
    public File getEcotaFile() {
        return mEcotaFile;
    }

    /**
     * The method to get Arranged position of Workspace by cell x and y.
     */
    public String[] getInsertPositionOfHome(SQLiteDatabase database, String tableName, String screen, int cellX,
                                            int cellY) {
        // The requested cell is always what is returned. Any item already there is moved away
        // first.
        String[] position = new String[]{screen, String.valueOf(cellX), String.valueOf(cellY)};
        OccupiedItemInfo[][] occupiedItemInfos = DbHelperUtil.dbGetOccupiedSituation(database, tableName, screen);
        if (occupiedItemInfos == null) {
            return new String[0];
        }

        OccupiedItemInfo occupiedItemInfo = DataProcessUtil.getArrayValue(cellX, cellY, occupiedItemInfos, null);
        // If the target position is not occupied, insert to default position.
        if (occupiedItemInfo == null) {
            return position;
        }

        // A multi-cell occupant goes through moveBigItemToLastPos. A non-positive result from
        // either move abandons the insert with an empty array.
        if (occupiedItemInfo.getSpanX() > 1 || occupiedItemInfo.getSpanY() > 1) {
            // If the position is occupied by a large app, try to move each 1x1 item to a new position,
            // then insert to default position.
            long result = LauncherCustProvider
                    .moveBigItemToLastPos(mContext, database, tableName, occupiedItemInfo);
            if (result > 0L) {
                return position;
            }
            return new String[0];
        }

        // If the position is occupied by a 1X1 app, move it to a new position, then insert to default position.
        long result = LauncherCustProvider.moveItemToLastPos(
                new DatabaseInfo(database, tableName), occupiedItemInfo.getId());
        if (result > 0L) {
            return position;
        }
        return new String[0];
    }

    /**
     * The method to get Arranged position of Hotseat by cell x and y.
     */
    public String[] getInsertPositionOfDock(SQLiteDatabase database, String tableName, String screen, String cellX,
                                            String cellY) {
        String[] position = new String[]{screen, cellX, cellY};
        // The screen parameter is not used here; cellX is passed in its place, matching
        // getRealInsertPosition, where a Hotseat screen equals cellX.
        OccupiedItemInfo occupiedItemInfo = LauncherCustProvider.dbGetItemInfoByPosition(
                new DatabaseInfo(database, tableName),
                String.valueOf(-101), cellX, cellX, "0");

        // If the target position is not occupied, insert to default position.
        if (occupiedItemInfo == null) {
            return position;
        }

        // If Hotseat position is occupied, move it to a new position,
        long result = LauncherCustProvider.moveItemToLastPos(
                new DatabaseInfo(database, tableName), occupiedItemInfo.getId());
        if (result > 0L) {
            return position;
        }
        return new String[0];
    }
}
