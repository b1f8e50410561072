/*
 * Resolves file paths of customized launcher XML configs. Lookups go through HwCfgFilePolicy first
 * and fall back to the fixed folders /data/cust/xml and then /system/etc/xml when that class is
 * missing or its call throws. The static block runs once, on first use of the class, and fills the
 * public fields. Each hide-icons list holds every file the policy returns, or one fallback file on
 * failure. The two read methods pass each found hw_launcher_default_config.xml to the Settings and
 * ConfigSettings parsers.
 */
package com.huawei.android.launcher;

import android.annotation.SuppressLint;

import com.huawei.android.launcher.settings.ConfigSettings;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.cust.HwCfgFilePolicy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class CustomizedXmlPath {
    public static final String CUSTOMIZED_CARD_MATCH_CONFIG;
    public static String CUSTOMIZED_LAYOUT_SIMPLE_OTHER_FOLDER_APPS;
    public static String CUSTOMIZED_LAYOUT_DEFAULT_WORKSPACE_LIMIT_POWMODE;
    public static List<File> CUSTOMIZED_FILE_HIDE_ICONS_LIST;
    public static List<File> CUSTOMIZED_FILE_MULTI_USER_HIDE_ICONS_LIST;
    private static final String LAUNCHER_HIDE_ICONS = "hw_launcher_hide_icons_config.xml";
    private static final String LAUNCHER_MULTI_USER_HIDE_ICONS = "hw_launcher_multi_user_hide_icons_config.xml";

    static {
        // The two-argument lookup returns null when the policy call fails or finds nothing; only
        // then is the one-argument lookup used, and that one never returns null.
        String simplePath = getCustomizedFileName("simple_folder_customized_applications.xml", 0);
        if (simplePath != null) {
            CUSTOMIZED_LAYOUT_SIMPLE_OTHER_FOLDER_APPS = simplePath;
        } else {
            CUSTOMIZED_LAYOUT_SIMPLE_OTHER_FOLDER_APPS = getCustomizedFileName(
                    "simple_folder_customized_applications.xml");
        }
        // The card match config skips the policy lookup and uses only the fixed-folder check.
        CUSTOMIZED_CARD_MATCH_CONFIG = getCustomizedFileName("launcher_config.xml");
        String powModePath = getCustomizedFileName("limit_powermode_launcher_default_workspace.xml", 0);
        if (powModePath != null) {
            CUSTOMIZED_LAYOUT_DEFAULT_WORKSPACE_LIMIT_POWMODE = powModePath;
        } else {
            CUSTOMIZED_LAYOUT_DEFAULT_WORKSPACE_LIMIT_POWMODE = getCustomizedFileName(
                    "limit_powermode_launcher_default_workspace.xml");
        }
        // The catch handlers append to this presized list. A successful call replaces it with the
        // returned list, and a thrown call leaves it in place because the assignment never
        // completes.
        CUSTOMIZED_FILE_HIDE_ICONS_LIST = new ArrayList<>(32);
        try {
            CUSTOMIZED_FILE_HIDE_ICONS_LIST = getCfgFileList("xml/" + LAUNCHER_HIDE_ICONS, 0);
        } catch (NoClassDefFoundError e) {
            Logger.info("CustomizedXmlPath ", " NoClassDefFoundError HwCfgFilePolicy.getCfgFileList is not find ");
            // Exactly one file is added here. Its path may not exist, since the fixed-folder
            // lookup returns the /system/etc/xml path without checking it.
            CUSTOMIZED_FILE_HIDE_ICONS_LIST.add(new File(getCustomizedFileName(LAUNCHER_HIDE_ICONS)));
        } catch (Exception e2) {
            Logger.info("CustomizedXmlPath ", " Exception HwCfgFilePolicy.getCfgFileList is not find ");
            CUSTOMIZED_FILE_HIDE_ICONS_LIST.add(new File(getCustomizedFileName(LAUNCHER_HIDE_ICONS)));
        }
        CUSTOMIZED_FILE_MULTI_USER_HIDE_ICONS_LIST = new ArrayList<>(32);
        try {
            CUSTOMIZED_FILE_MULTI_USER_HIDE_ICONS_LIST = getCfgFileList(
                "xml/" + LAUNCHER_MULTI_USER_HIDE_ICONS, 0);
        } catch (NoClassDefFoundError e) {
            Logger.info("CustomizedXmlPath ", " NoClassDefFoundError HwCfgFilePolicy.getCfgFileList is not find ");
            CUSTOMIZED_FILE_MULTI_USER_HIDE_ICONS_LIST.add(new File(getCustomizedFileName(LAUNCHER_MULTI_USER_HIDE_ICONS)));
        } catch (Exception e) {
            Logger.info("CustomizedXmlPath ", " Exception HwCfgFilePolicy.getCfgFileList is not find ");
            CUSTOMIZED_FILE_MULTI_USER_HIDE_ICONS_LIST.add(new File(getCustomizedFileName(LAUNCHER_MULTI_USER_HIDE_ICONS)));
        }
    }

    /**
     * Only the /data/cust/xml copy is tested for existence. For example, if
     * /data/cust/xml/launcher_config.xml is absent, the result is
     * "/system/etc/xml/launcher_config.xml" whether or not that file exists.
     */
    public static String getCustomizedFileName(String firstConfigName) {
        String path = "/data/cust/xml/" + firstConfigName;
        if (!new File(path).exists()) {
            path = "/system/etc/xml/" + firstConfigName;
        }
        Logger.info("CustomizedXmlPath ", "getCustomizedFileName :" + firstConfigName + ",Path is " + path);
        return path;
    }

    /**
     * Prefixes "xml/" before asking the policy. A missing policy class and any exception are both
     * swallowed, so callers get either the found file's path or null and must handle null
     * themselves.
     */
    public static String getCustomizedFileName(String fileName, int type) {
        File custFile = null;
        try {
            custFile = getCfgFile("xml/" + fileName, type);
        } catch (NoClassDefFoundError e) {
            Logger.dbg("CustomizedXmlPath ", "HwCfgFilePolicy NoClassDefFoundError");
        } catch (Exception e) {
            Logger.warn("getCustomizedFileName get layout file exception");
        }
        File custFile2 = custFile;
        Logger.info("CustomizedXmlPath ", "getCustomizedFileName :" + fileName + ",Path is "
                + (custFile2 == null ? "null" : custFile2.toString()));
        if (custFile2 != null) {
            return custFile2.toString();
        }
        return null;
    }

    public static void readHwFeatureAndIconTitleConfig() {
        try {
            // The list is fetched once here for its size and again on every loop pass to read
            // entry i, so the policy is queried count + 1 times.
            int count = getCfgFileList("xml/hw_launcher_default_config.xml", 0)
                    .size();
            for (int i = 0; i < count; i++) {
                Settings.readHwFeatureConfig(getCfgFileList("xml/hw_launcher_default_config.xml",
                        0).get(i).getPath());
            }
        } catch (NoClassDefFoundError e) {
            Logger.info("CustomizedXmlPath ", " NoClassDefFoundError HwCfgFilePolicy.getCfgFileList is not find ");
            // In fallback the system copy is read first and then the data copy. Both are passed
            // even if one of them does not exist.
            Settings.readHwFeatureConfig("/system/etc/xml/hw_launcher_default_config.xml");
            Settings.readHwFeatureConfig("/data/cust/xml/hw_launcher_default_config.xml");
        } catch (Exception e) {
            Logger.info("CustomizedXmlPath ", " Exception HwCfgFilePolicy.getCfgFileList is not find ");
            Settings.readHwFeatureConfig("/system/etc/xml/hw_launcher_default_config.xml");
            Settings.readHwFeatureConfig("/data/cust/xml/hw_launcher_default_config.xml");
        } finally {
            // The title config is set after feature reading on every path: success, a missing
            // policy class or an exception.
            Settings.setTitleConfig();
        }
    }

    /**
     * Uses the same file lookup as the feature read, but walks the returned list once. There is no
     * final step here.
     */
    @SuppressLint("PreferForInArrayList") public static void readCloudFolderDefaultConfig() {
        try {
            for (File fileName : getCfgFileList("xml/hw_launcher_default_config.xml", 0)) {
                ConfigSettings.readCloudFolderDefaultConfig(fileName.getPath());
            }
        } catch (NoClassDefFoundError e) {
            Logger.info("CustomizedXmlPath ", " NoClassDefFoundError HwCfgFilePolicy.getCfgFileList is not find ");
            ConfigSettings.readCloudFolderDefaultConfig("/system/etc/xml/hw_launcher_default_config.xml");
            ConfigSettings.readCloudFolderDefaultConfig("/data/cust/xml/hw_launcher_default_config.xml");
        } catch (Exception e) {
            Logger.info("CustomizedXmlPath ", " Exception HwCfgFilePolicy.getCfgFileList is not find ");
            ConfigSettings.readCloudFolderDefaultConfig("/system/etc/xml/hw_launcher_default_config.xml");
            ConfigSettings.readCloudFolderDefaultConfig("/data/cust/xml/hw_launcher_default_config.xml");
        }
    }

    /**
     * Thin wrappers, so every policy call goes through one place where the static block and the
     * read methods catch NoClassDefFoundError when the vendor class is absent.
     */
    public static ArrayList<File> getCfgFileList(String fileName, int type) throws NoClassDefFoundError {
        return HwCfgFilePolicy.getCfgFileList(fileName, type);
    }

    public static File getCfgFile(String fileName, int type) throws NoClassDefFoundError {
        return HwCfgFilePolicy.getCfgFile(fileName, type);
    }
}
