/*
 * Maps a customization XML file name to a File under one of two fixed directories. It logs and
 * returns null when the name is empty or the file does not exist. Both public lookups go through
 * getValidFile, which joins directory and name by plain string concatenation, so each directory
 * constant ends in a slash.
 */
package com.huawei.android.launcher.common.storage.xml;

import android.text.TextUtils;

import com.huawei.android.launcher.utils.Logger;

import java.io.File;

/**
 * This is util class to get customized xml file path /data/cust/xml or /system/etc/xml
 */
public class CustomizedXmlPathUtil {
    public static File getDataCustXmlFile(String fileName) {
        return getValidFile("/data/cust/xml/", fileName);
    }

    public static File getSystemEtcXmlFile(String fileName) {
        return getValidFile("/system/etc/xml/", fileName);
    }

    private static File getValidFile(String directory, String fileName) {
        // Both callers pass non-empty literal directories, so in practice only the file name can
        // fail this check.
        if (TextUtils.isEmpty(directory) || TextUtils.isEmpty(fileName)) {
            Logger.err("CustomizedXmlPathUtil", "getValidFile, input parameters invalid. directory:" + directory
                + ", fileName:" + fileName);
            return null;
        }

        // For example, "a.xml" with the data directory becomes /data/cust/xml/a.xml.
        String filePath = directory + fileName;
        File file = new File(filePath);
        // Only existence is tested, not whether the path is readable or is a regular file.
        if (!file.exists()) {
            Logger.err("CustomizedXmlPathUtil", "getValidFile, file doesn't exist, absolute file path:" + filePath);
            return null;
        }

        return file;
    }
}
