/*
 * Loads the removable-icon XML config into an in-memory list of RemovableIconInfo entries. read()
 * asks HwCfgFilePolicy for every copy of the config, or falls back to two fixed paths, and passes
 * each file through readOneFile, handleAppListXml and handleAppListParser. mMaxVersion is shared
 * by every file one instance reads. A system_app_icon_removable section replaces the cache only if
 * its version is higher than the database version and higher than every section accepted so far.
 * Call read() before getIconInfoList() or getVersion().
 */
package com.huawei.android.launcher.removableicon;

import android.util.Xml;

import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.cust.HwCfgFilePolicy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * xml parser for hw_launcher_app_compliance_config
 */
public class RemovableIconXmlParser {
    private static final String TAG = "RemovableIconXmlParser";

    private static final String CONFIG_FILE =
            "xml/hw_launcher_app_compliance_config.xml" ;

    private static final String CONFIG_FILE_09_VERSION =
            "/system/etc/xml/hw_launcher_app_compliance_config.xml";

    private static final String CONFIG_FILE_10_VERSION =
            "/data/cust/xml/hw_launcher_app_compliance_config.xml";

    private static final String KEY_PACKAGE = "package";

    private static final String KEY_SYSTEM_APP_ICON_LIST_REMOVABLE = "system_app_icon_removable";

    private static final String KEY_ATTR_NAME = "name";

    private static final String KEY_ATTR_REMOVABLE = "removable";

    private static final String KEY_ATTR_PRIVATE = "private";

    private static final String KEY_ATTR_VERSION = "version";

    private static final String OVERRIDE_KEY = "override";

    private static final String OVERRIDE_VALUE_ONLINE = "online";

    private static final String OVERRIDE_VALUE_LOCAL = "local";

    // icon info cache list
    private final List<RemovableIconInfo> mIconInfoCache = new ArrayList<>();

    /**
     * A section needs a version strictly above this to be accepted.
     */
    private final int mDatabaseVersion;

    /**
     * Highest section version accepted so far. It is 0 until a section is accepted, and it
     * persists across files and across repeated read() calls.
     */
    private int mMaxVersion;

    /**
     * construct function
     *
     * @param databaseVersion init database version
     */
    public RemovableIconXmlParser(int databaseVersion) {
        mDatabaseVersion = databaseVersion;
    }

    /**
     * get icon info list from cache list
     *
     * @return copy icon info list
     */
    public List<RemovableIconInfo> getIconInfoList() {
        // Returns a new list, so a caller can add or remove entries without changing the cache.
        // The RemovableIconInfo objects in it are the same instances the cache holds.
        List<RemovableIconInfo> result = new ArrayList<>(8);
        result.addAll(mIconInfoCache);
        return result;
    }

    /**
     * read config file
     */
    public void read() {
        try {
            // Files are read in list order. A later file takes effect only with a strictly higher
            // section version, so between equal versions the first one wins.
            List<File> listFiles = HwCfgFilePolicy.getCfgFileList(CONFIG_FILE, 0);
            if (CollectionUtil.isListEmpty(listFiles)) {
                Logger.warn(TAG, "read: no config file found");
                return;
            }
            for (File file : listFiles) {
                readOneFile(file.getPath());
            }
        } catch (NoClassDefFoundError error) {
            Logger.err(TAG, "read: occurred NoClassDefFoundError, HwCfgFilePolicy.getCfgFileList not found");
            readLowVersionConfigFile();
        } catch (Exception ex) {
            Logger.err(TAG, "read: occurred unknown exception");
            readLowVersionConfigFile();
        }
    }

    private void readLowVersionConfigFile() {
        readOneFile(CONFIG_FILE_09_VERSION);
        readOneFile(CONFIG_FILE_10_VERSION);
    }

    /**
     * Each failure is logged and swallowed, so one missing or malformed file never stops the other
     * files from being read.
     */
    private void readOneFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            XmlPullParser parser = Xml.newPullParser();
            if (parser != null) {
                parser.setInput(in, StandardCharsets.UTF_8.name());
                handleAppListXml(parser);
            }
        } catch (FileNotFoundException ex) {
            Logger.err(TAG, "readOneFile occurred FileNotFoundException: " + path);
        } catch (XmlPullParserException ex) {
            Logger.err(TAG, "readOneFile occurred XmlPullParserException: " + path);
        } catch (IOException ex) {
            Logger.err(TAG, "readOneFile occurred IOException: " + path);
        } catch (Exception ex) {
            Logger.err(TAG, "readOneFile occurred unknown exception: " + path);
        }
    }

    /**
     * Stores an override as two linked entries. The online package gets flag 1 and points at its
     * local package, and the local package points back at the online one. Each entry is added only
     * if the cache holds no equal entry.
     */
    private void updateCache(String onlinePackage, String localPackage) {
        RemovableIconInfo onlineItem = new RemovableIconInfo(onlinePackage);
        onlineItem.setLocalPackage(localPackage);
        onlineItem.addFlags(1);
        if (!mIconInfoCache.contains(onlineItem)) {
            mIconInfoCache.add(onlineItem);
        }
        RemovableIconInfo localItem = new RemovableIconInfo(localPackage);
        localItem.setOnlinePackage(onlinePackage);
        if (!mIconInfoCache.contains(localItem)) {
            mIconInfoCache.add(localItem);
        }
    }

    private void handleAppListXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        Logger.info(TAG, "handleAppListXml.");
        int outerDepth = parser.getDepth();
        int type;
        // Called at depth 0 right after setInput, so in practice this loop runs until
        // END_DOCUMENT.
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth)) {
            if (type == XmlPullParser.END_TAG
                    || type == XmlPullParser.TEXT) {
                continue;
            }
            String name = parser.getName();
            if (KEY_SYSTEM_APP_ICON_LIST_REMOVABLE.equals(name)) {
                int version = DataProcessUtil.string2Int(parser.getAttributeValue(null, KEY_ATTR_VERSION), 1);
                // Example: with database version 3, a section of version 3 is skipped. A section
                // of version 5 is taken and sets mMaxVersion to 5, after which a version 4 section
                // in any file is skipped. The child tags of a skipped section match no name in
                // this loop and are ignored.
                if (version <= mDatabaseVersion || version <= mMaxVersion) {
                    Logger.info(TAG, "handleAppListXml: dbVersion " + mDatabaseVersion
                            + "; maxVersion " + mMaxVersion + "; xmlVersion " + version);
                    continue;
                }
                mMaxVersion = version;
                // Clearing here makes the newest accepted section replace earlier data instead of
                // merging with it.
                mIconInfoCache.clear();
                handleAppListParser(parser);
            }
        }
    }

    private void handleAppListParser(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        int event;
        // Stops at the section's own end tag, found by the depth recorded on entry. The outer loop
        // then resumes after the section.
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT
                && (event != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
            if (event == XmlPullParser.END_TAG
                    || event == XmlPullParser.TEXT) {
                continue;
            }
            String name = parser.getName();
            if (KEY_PACKAGE.equals(name)) {
                String packageName = parser.getAttributeValue(null, KEY_ATTR_NAME);
                String removableFlag = parser.getAttributeValue(null, KEY_ATTR_REMOVABLE);
                String privateFlag = parser.getAttributeValue(null, KEY_ATTR_PRIVATE);
                RemovableIconInfo newItem = new RemovableIconInfo(packageName);
                if (!mIconInfoCache.contains(newItem)) {
                    mIconInfoCache.add(newItem);
                }
                // Flag 1 marks an icon as removable and flag 16 marks it as private.
                // RemoveIconDialog tests the private bit as 0x10.
                if (DataProcessUtil.string2Int(removableFlag) != 0) {
                    newItem.addFlags(1);
                }
                if (DataProcessUtil.string2Int(privateFlag, 0) != 0) {
                    newItem.addFlags(16);
                }
                continue;
            }
            if (OVERRIDE_KEY.equals(name)) {
                String onlinePackage = parser.getAttributeValue(null, OVERRIDE_VALUE_ONLINE);
                String localPackage = parser.getAttributeValue(null, OVERRIDE_VALUE_LOCAL);
                updateCache(onlinePackage, localPackage);
            }
        }
    }

    /**
     * get config file version of mMaxVersion
     *
     * @return mMaxVersion
     */
    public int getVersion() {
        return mMaxVersion;
    }
}
