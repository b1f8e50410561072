package com.huawei.android.launcher;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.SystemPropertiesEx;

import java.io.File;
import java.util.ArrayList;

/**
 * Customization hooks for the launcher database. It picks workspace xml files by mccmnc or by
 * brand suffix, and drops the favorites tables once while the TME flag is INIT.
 */
public class HwCustLauncherProviderImpl extends HwCustLauncherProvider {
    private static final String TAG = "LauncherProvider ";

    private static final String TME_MCCMNC_PROP = "persist.sys.mccmnc";

    private static final String TME_FLAG_KEY = "tme_custom_workspace";

    /**
     * setting TME_FLAG_KEY to TME_FLAG_INIT, it means this device need query xml using mccmnc and
     * support initialize TME workspace;
     * */
    private static final int TME_FLAG_INIT = 1;

    /**
     * setting TME_FLAG_KEY to TME_FLAG_FINISHED, it means this device already done initialize TME Workspace;
     * */
    private static final int TME_FLAG_FINISHED = 2;

    /**
     * setting TME_FLAG_KEY to TME_FLAG_UNKNOWN, it means nothing about TME_FLAG_KEY has been set yet;
     * */
    private static final int TME_FLAG_UNKNOWN = 0;

    /**
     * Only the exact string "true" enables this. A missing setting (null) or any other spelling
     * counts as disabled.
     */
    public static boolean isTmeMatchCardEnable(Context mContext) {
        if (mContext == null) {
            return false;
        }
        String value = Settings.System.getString(mContext.getContentResolver(), "hw_launcher_tme_matchcard");
        return "true".equals(value);
    }

    /**
     * Sets the TME flag TME_FLAG_KEY to TME_FLAG_INIT if it is still unknown, so that the TME
     * workspace gets initialized.
     *
     * @param context context
     *
     */
    public static void setTmeFlagInit(Context context) {
        // 1.this card is't in TME, do nothing
        if (!isTmeMatchCardEnable(context)) {
            return;
        }
        // 2.use the flag to init tme initial status,
        if (TME_FLAG_UNKNOWN == Settings.Secure.getInt(context.getContentResolver(), TME_FLAG_KEY, TME_FLAG_UNKNOWN)) {
            Settings.Secure.putInt(context.getContentResolver(), TME_FLAG_KEY, TME_FLAG_INIT);
        }
    }

    /**
     *  for TME customized workspace, drop the workspace db tables when the TME flag is still TME_FLAG_INIT
     *  and a mccmnc is set, then mark the TME workspace as finished.
     *
     * @param context                   context
     * @param mDatabaseHelper           DatabaseHelper
     *
     */
    @Override
    public void deleteWorkspaceDb(Context context, DatabaseHelper mDatabaseHelper) {
        // 1.this card is't in TME, do nothing
        if (!isTmeMatchCardEnable(context)) {
            return;
        }
        // 2.there is no MCC MNC under init state, means not need customization;
        String mccmnc = SystemPropertiesEx.get(TME_MCCMNC_PROP, "");
        if (TextUtils.isEmpty(mccmnc)) {
            return;
        }
        // 3.first mccmnc startup: only mark the TME workspace as finished
        if ("true".equals(SystemPropertiesEx.get("persist.sys.firstMccmnc", "false"))) {
            Settings.Secure.putInt(context.getContentResolver(), TME_FLAG_KEY, TME_FLAG_FINISHED);
            return;
        }
        // 4.delete workspace tables while the TME flag is still init
        if (TME_FLAG_INIT == Settings.Secure.getInt(context.getContentResolver(), TME_FLAG_KEY, TME_FLAG_UNKNOWN)) {
            if (mDatabaseHelper != null) {
                // 5.get favorite table and favorite drawer table
                String FAVORITES_TABLE_SECONDARY = mDatabaseHelper.getFavoriteTableName(1);
                String FAVORITES_TABLE_DRAWER_UI = mDatabaseHelper.getFavoriteTableName(4);
                SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
                if (db == null) {
                    // This returns before the FINISHED write, so the flag stays INIT and the drop
                    // is tried again on the next call.
                    return;
                }
                // 6.begin transaction
                try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
                    // 7.drop both tables
                    transaction.getSqLiteDatabase().execSQL("DROP TABLE IF EXISTS " + FAVORITES_TABLE_SECONDARY);
                    transaction.getSqLiteDatabase().execSQL("DROP TABLE IF EXISTS " + FAVORITES_TABLE_DRAWER_UI);
                    transaction.commit();
                    Logger.info(TAG, "deleteWorkspaceDb. drop favorite table and favorite drawer table");
                } catch (SQLException exception) {
                    Logger.warn(TAG, "deleteWorkspaceDb. drop favorite table and favorite drawer table failed.");
                }
            }
            // 8.alter tme workspace status after init TME Workspace;
            Settings.Secure.putInt(context.getContentResolver(), TME_FLAG_KEY, TME_FLAG_FINISHED);
        }
    }

    /**
     * Gets the xml file name with MCC&MNC information and returns the tme match card xml path
     *
     * @param context   context
     * @param prefix    for build xml parameter
     * @param type      xml type
     * @return          the path of tme xml
     */
    @Override
    public File getTmeMatchCardXmlPath(Context context, String prefix, int type) {
        // 1.this card is't in TME, do nothing
        if (!isTmeMatchCardEnable(context)) {
            return null;
        }
        // 2.get mccmnc
        String mccmncStr = SystemPropertiesEx.get(TME_MCCMNC_PROP, "");
        if (TextUtils.isEmpty(mccmncStr)) {
            return null;
        }
        // 3.full xml name = prefix + workspace xml head + "_" + mccmnc + ".xml"
        File xmlPath = null;
        String cfgfilename = prefix;
        if (type == 1) {
            cfgfilename += "hw_launcher_custom_workspace";
        } else {
            cfgfilename += "hw_launcher_custom_workspace_drawerui";
        }
        cfgfilename += "_";
        cfgfilename += mccmncStr;
        cfgfilename += ".xml";
        // 4.look up the xml path
        try {
            ArrayList<File> xmlList = CustomizedXmlPath.getCfgFileList(cfgfilename, 0);
            xmlPath = DatabaseHelper.getXmlPathForCustom(xmlList);
            Logger.info(TAG + "getTmeMatchCardXmlPath match card xml path: "
                    + ((xmlPath != null) ? xmlPath.toString() : "null"));
        } catch (NoClassDefFoundError e) {
            Logger.err(TAG, "getTmeMatchCardXmlPath doesn't find such class");
        } catch (Exception e) {
            Logger.err(TAG, "getTmeMatchCardXmlPath throw Exception");
        }
        return xmlPath;
    }

    /**
     * This uses the same file naming as getTmeMatchCardXmlPath. It is gated by the virtual-net
     * brand setting and uses the brand workspace suffix in place of mccmnc.
     */
    @Override
    public File getMatchVirtualNetXmlPath(Context context, String prefix, int type) {
        // 1.this card is't in custmized virtual net brand launcher, do nothing
        if (!HwCustUtilitiesImpl.isVirtualNetBrandWorkspace(context)) {
            return null;
        }
        BrandCustomizationManager brandCustomizationManager = BrandCustomizationManager.getInstance();
        // 2.get brand workspace suffix
        String mccmncStr = brandCustomizationManager.getCurrentBrandWorkspaceSuffix(context);
        if (TextUtils.isEmpty(mccmncStr)) {
            return null;
        }
        // 3.full xml name = prefix + workspace xml head + "_" + suffix + ".xml"
        File xmlPath = null;
        StringBuilder cfgfilename = new StringBuilder();
        cfgfilename.append(prefix);
        if (type == 1) {
            cfgfilename.append("hw_launcher_custom_workspace");
        } else {
            cfgfilename.append("hw_launcher_custom_workspace_drawerui");
        }
        cfgfilename.append("_");
        cfgfilename.append(mccmncStr);
        cfgfilename.append(".xml");
        // 4.look up the xml path
        try {
            ArrayList<File> xmlList = CustomizedXmlPath.getCfgFileList(cfgfilename.toString(), 0);
            xmlPath = DatabaseHelper.getXmlPathForCustom(xmlList);
            Logger.info(TAG, "getMatchVirtualNetXmlPath match card xml path: "
                    + ((xmlPath != null) ? xmlPath.toString() : "null"));
        } catch (NoClassDefFoundError e) {
            Logger.err(TAG, "getMatchVirtualNetXmlPath doesn't find such class");
        } catch (Exception e) {
            Logger.err(TAG, "getMatchVirtualNetXmlPath throw Exception");
        }
        return xmlPath;
    }

    /**
     * State 2 is written to the db only when the live state is 2 and the stored one differs, which
     * avoids a redundant write.
     */
    @Override
    public void changeWorkspaceCurrentStateInDb(Context context) {
        // 1.this card is't in custmized virtual net brand launcher, do nothing
        if (!HwCustUtilitiesImpl.isVirtualNetBrandWorkspace(context)) {
            return;
        }
        BrandCustomizationManager brandCustomizationManager = BrandCustomizationManager.getInstance();
        if (brandCustomizationManager.getWorkspaceCurrentState() == 2
            && brandCustomizationManager.getWorkspaceCurrentStateFromDb() != 2) {
            brandCustomizationManager.setWorkspaceCurrentStateInDb(2);
        }
    }
}
