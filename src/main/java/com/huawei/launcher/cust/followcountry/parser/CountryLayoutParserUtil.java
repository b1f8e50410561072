/*
 * Static helpers that the country layout parsers use to turn XML layout attributes into launcher
 * database rows. The position checks parse screen and cell strings and test them against either
 * the desktop grid or the folder grid. addItemToLastOfDesktop is the fallback that points a row at
 * the desktop's last position. The component helpers read the comName attribute and decide whether
 * its package may be placed. They then choose the installed app's intent, or, for follow-country
 * items not yet installed, a launcher shortcut intent and the launcher's own shortcut activity.
 */
package com.huawei.launcher.cust.followcountry.parser;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.huawei.android.launcher.DatabaseUtils;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.launcher.cust.CustUtils;
import com.huawei.launcher.cust.LauncherCustProvider;
import com.huawei.launcher.cust.LauncherShortcutManager;
import com.huawei.launcher.cust.followcountry.FollowCountryUtil;
import com.huawei.launcher.cust.layoutparser.DatabaseParam;
import com.huawei.launcher.cust.layoutparser.util.LayoutParserUtil;

public class CountryLayoutParserUtil {
    /**
     * Returns true only when every argument is present, the screen id lies from 0 up to and
     * including the table's highest screen id, and the cell lies inside the ModelWriter grid. Any
     * null or empty argument yields false.
     */
    public static boolean isDesktopPositionValid(SQLiteDatabase db, String tableName, String screenStr, String cellXStr, String cellYStr) {
        if (db != null && !TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(screenStr) && !TextUtils.isEmpty(cellXStr) && !TextUtils.isEmpty(cellYStr)) {
            long screenId = DataProcessUtil.string2Long(screenStr, -1);
            long maxScreenCount = DatabaseUtils.dbGetMaxScreenId(db, tableName);
            boolean screenInvalid;
            // screenInvalid ends up true when the screen is in range, and the result needs both
            // flags true. Unparseable screen text became -1 above, so it fails here.
            if (screenId < 0 || screenId > maxScreenCount) {
                screenInvalid = false;
            } else {
                screenInvalid = true;
            }
            int cellCountX = ModelWriter.getCellCountX();
            int cellCountY = ModelWriter.getCellCountY();
            // An unparseable cell string falls back to count + 1, one past the grid, so the range
            // check rejects it. For example, with 4 columns the text "abc" becomes 5.
            int cellX = DataProcessUtil.string2Int(cellXStr, cellCountX + 1);
            int cellY = DataProcessUtil.string2Int(cellYStr, cellCountY + 1);
            boolean cellXInvalid;
            if (cellX < 0 || cellX >= cellCountX || cellY < 0 || cellY >= cellCountY) {
                cellXInvalid = false;
            } else {
                cellXInvalid = true;
            }
            return screenInvalid && cellXInvalid;
        }
        return false;
    }

    /**
     * Runs the same kind of check for a cell inside a folder. Here the screen (folder page) must
     * be 0 to 8, and the grid bounds come from the device folder resource. So it also returns
     * false when there is no active LauncherApplication.
     */
    public static boolean isFolderPositionValid(SQLiteDatabase db, String tableName, String screenStr, String cellXStr, String cellYStr) {
        if (db == null || TextUtils.isEmpty(tableName) || TextUtils.isEmpty(screenStr) || TextUtils.isEmpty(cellXStr) || TextUtils.isEmpty(cellYStr)) {
            return false;
        }
        LauncherApplication launcherSelf = LauncherApplication.getActiveInstance();
        if (launcherSelf == null) {
            return false;
        }
        long screenId = DataProcessUtil.string2Long(screenStr, -1);
        boolean screenInvalid;
        if (screenId < 0 || screenId > 8) {
            screenInvalid = false;
        } else {
            screenInvalid = true;
        }
        int folderCellMaxX = DeviceResourceManager.getDeviceResource(launcherSelf).getFolderCellMaxX();
        int folderCellMaxY = DeviceResourceManager.getDeviceResource(launcherSelf).getFolderCellMaxY();
        int cellX = DataProcessUtil.string2Int(cellXStr, folderCellMaxX + 1);
        int cellY = DataProcessUtil.string2Int(cellYStr, folderCellMaxY + 1);
        boolean cellXInvalid;
        if (cellX < 0 || cellX >= folderCellMaxX || cellY < 0 || cellY >= folderCellMaxY) {
            cellXInvalid = false;
        } else {
            cellXInvalid = true;
        }
        return screenInvalid && cellXInvalid;
    }

    /**
     * Points values at the desktop container (-100) and copies screen, cellX and cellY from
     * LauncherCustProvider's last desktop position. If that lookup does not return exactly three
     * entries, values is left untouched, so any container already set stays.
     */
    public static void addItemToLastOfDesktop(SQLiteDatabase db, ContentValues values, String tableName) {
        if (db == null || values == null || TextUtils.isEmpty(tableName)) {
            return;
        }
        String[] desktopLastPos = LauncherCustProvider.getDesktopLastPos(db, tableName);
        if (desktopLastPos.length != 3) {
            return;
        }
        values.put("container", Integer.valueOf(-100));
        values.put("screen", desktopLastPos[0]);
        values.put("cellX", desktopLastPos[1]);
        values.put("cellY", desktopLastPos[2]);
    }

    /**
     * Returns null when the set or the comName attribute is missing, or when the text cannot be
     * unflattened into a package/class component.
     */
    public static ComponentName getComponentFromConfig(AttributeSet set) {
        if (set == null) {
            return null;
        }
        String comNameStr = LauncherProvider.getAttributeValue(set, "comName");
        if (TextUtils.isEmpty(comNameStr)) {
            return null;
        }
        return ComponentName.unflattenFromString(comNameStr);
    }

    public static boolean isComponentNameValid(Context context, ComponentName comName, boolean isFollowCountry) {
        if (context == null || comName == null) {
            return false;
        }
        String packageName = comName.getPackageName();
        boolean isValid;
        // In follow-country mode the package must be one that FollowCountryUtil reports as
        // awaiting install. Otherwise any non-empty package name passes.
        if (isFollowCountry) {
            isValid = FollowCountryUtil.isAwaitInstallApp(context, packageName);
        } else if (TextUtils.isEmpty(packageName)) {
            isValid = false;
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Chooses in order. An installed package gets LauncherCustProvider's package intent, built for
     * the database's launcher type. An uninstalled one gets a shortcut intent only when
     * isFollowCountry is true and the shortcut database holds the package. In every other case the
     * result is null, which callers treat as failure.
     */
    public static Intent getAppIntent(DatabaseParam param, AttributeSet set, ComponentName comName, boolean isFollowCountry) {
        if (set == null || comName == null) {
            return null;
        }
        if (param == null || !param.isParamValid()) {
            return null;
        }
        UserAppPackage appPackage = new UserAppPackage(comName.getPackageName(), UserHandleCompat.myUserHandle());
        if (PackageManagerHelper.isAppInstalled(param.getContext(), appPackage)) {
            return LauncherCustProvider.getPackageIntent(comName, set, param.getDatabaseInfo().getLauncherType());
        }
        if (isFollowCountry) {
            return getLauncherShortcutIntent(param, comName);
        }
        return null;
    }

    private static Intent getLauncherShortcutIntent(DatabaseParam param, ComponentName comName) {
        // param must already have passed isParamValid, because its database info is dereferenced
        // without checks.
        boolean hasShortcut = LauncherShortcutManager.isExistsInShortcutDb(param.getDatabaseInfo().getDatabase(), comName.getPackageName());
        if (hasShortcut) {
            return CustUtils.getLauncherShortIntent(comName.getPackageName(), param.getContext());
        }
        return null;
    }

    public static LauncherActivityInfoCompat getLauncherActivityInfo(ComponentName comName, boolean isFollowCountry) {
        LauncherActivityInfoCompat info = LayoutParserUtil.getLauncherActivityInfo(comName);
        // A found activity, or any lookup outside follow-country mode, is returned as is, even
        // when it is null.
        if (info != null || !isFollowCountry) {
            return info;
        }
        // Fall back to the launcher's own shortcut activity for apps not yet installed
        return LayoutParserUtil.getLauncherActivityInfo(new ComponentName("com.huawei.android.launcher",
                "com.huawei.launcher.cust.LauncherShortcutActivity"));
    }
}
