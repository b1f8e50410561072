/*
 * Stand-in for Huawei's customisation-file policy com.huawei.cust.HwCfgFilePolicy, which no registry
 * serves. The device looks a relative path up in a list of customisation folders ordered from lowest
 * to highest priority. Here the folders are those that the system property "launcher.cust.cfg_dirs"
 * names (separated by ':'), or those a test puts in sCfgDirs; with none set, no file is found, as on
 * a device without customisation.
 */
package com.huawei.cust;

import android.os.SystemProperties;

import java.io.File;
import java.util.ArrayList;

public class HwCfgFilePolicy {
    public static final String CFG_DIRS_PROPERTY = "launcher.cust.cfg_dirs";

    /** Folders from lowest to highest priority; when null, the system property names them. */
    public static volatile String[] sCfgDirs = null;

    private static String[] cfgDirs() {
        if (sCfgDirs != null) {
            return sCfgDirs;
        }
        String dirs = SystemProperties.get(CFG_DIRS_PROPERTY, "");
        return dirs.isEmpty() ? new String[0] : dirs.split(":");
    }

    /**
     * Every existing file for the relative path, from lowest to highest priority, so that later
     * entries override earlier ones. The type selects no other folders here.
     */
    public static ArrayList<File> getCfgFileList(String fileName, int type) {
        ArrayList<File> files = new ArrayList<>();
        if (fileName == null) {
            return files;
        }
        for (String dir : cfgDirs()) {
            File file = new File(dir, fileName);
            if (file.isFile()) {
                files.add(file);
            }
        }
        return files;
    }

    /** The existing file of highest priority for the relative path, or null. */
    public static File getCfgFile(String fileName, int type) {
        ArrayList<File> files = getCfgFileList(fileName, type);
        return files.isEmpty() ? null : files.get(files.size() - 1);
    }

    /**
     * Paths of the downloaded (COTA) copies of a relative config path, highest priority first; the head
     * names the download group and selects no other folders here. Empty when none exists.
     */
    public static String[] getDownloadCfgFile(String head, String fileName) {
        ArrayList<File> files = getCfgFileList(fileName, 0);
        String[] paths = new String[files.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = files.get(files.size() - 1 - i).getPath();
        }
        return paths;
    }
}
