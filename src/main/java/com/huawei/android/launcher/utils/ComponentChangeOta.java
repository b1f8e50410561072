/*
 * Detects whether launcher configuration files changed since the last check by storing a Base64
 * SHA-1 digest of each file in SharedPreferences and comparing it the next time. The singleton's
 * constructor reads the launcher type into the shared static mLauncherType. If the
 * component-change config's digest then differs, it parses the customized copies of that file into
 * the static map of old to new ComponentName, which isInComponentChanged and getNewComponent
 * consult. The static checks for the default config, the cloud folder config and single COTA files
 * reuse the same digest comparison with different key prefixes and preference files. A check that
 * reports a change also stores the new digest, so the next check on the unchanged file reports no
 * change.
 */
package com.huawei.android.launcher.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;

import com.huawei.android.launcher.CustomizedXmlPath;
import com.huawei.android.launcher.Settings;
import com.huawei.android.os.SystemPropertiesEx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ComponentChangeOta {
    private static final String COMPONENT_CHANGE_XML = "xml/hw_launcher_componentchange_config.xml";

    /**
     * Filled only by parseComponentChangeConfigXml; it stays null when no change was detected or
     * no file was found, and then both lookups report no mapping.
     */
    private static Map<ComponentName, ComponentName> mComponentChangeMaps = null;

    /**
     * Static and overwritten by the constructor; isOtaCustChanged reads it to choose the key
     * prefix, so it must be set before isComponentConfigChanged runs.
     */
    private static int mLauncherType = 1;

    private static ComponentChangeOta sInstance = null;

    private Context mContext = null;

    /**
     * The type is read first because isComponentConfigChanged derives its preference key from it;
     * with a null context nothing is parsed and the map stays null.
     */
    private ComponentChangeOta(Context context) {
        mContext = context;
        mLauncherType = Settings.getLauncherType();
        if (mContext != null && isComponentConfigChanged(mContext)) {
            readChangeConfig(mContext, mLauncherType);
        }
    }

    /**
     * Lazily creates the single instance; the Context of the first call is kept and later
     * arguments are ignored, so the change check and parse run only on first creation.
     */
    public static synchronized ComponentChangeOta getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ComponentChangeOta(context);
        }
        return sInstance;
    }

    /**
     * Uses no type prefix, and because the default config's first check only records its digest, a
     * run with no stored digest reports false here.
     */
    public static boolean isOtaChanged(Context context) {
        boolean isOtaChanged = isOtaCustChanged(context, "xml/hw_launcher_default_config.xml", false);
        Logger.info("ComponentChangeOta ", "isOtaChanged = " + isOtaChanged);
        return isOtaChanged;
    }

    public boolean isInComponentChanged(ComponentName component) {
        if (mComponentChangeMaps != null) {
            return mComponentChangeMaps.containsKey(component);
        }
        return false;
    }

    /**
     * Returns null when the map is absent or the component is not a key; stored values are never
     * null because only successfully parsed names are put.
     */
    public ComponentName getNewComponent(ComponentName component) {
        if (mComponentChangeMaps != null) {
            return mComponentChangeMaps.get(component);
        }
        return null;
    }

    /**
     * Passes isUseType true, so launcher types 4 and 5 keep their digests under keys separate from
     * the other types.
     */
    private boolean isComponentConfigChanged(Context context) {
        boolean isComponentChanged = isOtaCustChanged(context, COMPONENT_CHANGE_XML, true);
        Logger.info("ComponentChangeOta ", "cmpConfigChanged = " + isComponentChanged);
        return isComponentChanged;
    }

    /**
     * Stores its digests in the launcher_flag preferences rather than LAUNCHER_SETTINGS, with a
     * prefix chosen from the launcher type read from Settings.
     */
    public static boolean isCloudFolderConfigChanged(Context context) {
        boolean isCloudFolderChanged = isCloudFolderOtaChanged(context, "xml/cloud_folder_hota_config.xml", Settings.getLauncherType());
        Logger.info("ComponentChangeOta ", "isCloudFolderConfigChanged = " + isCloudFolderChanged);
        return isCloudFolderChanged;
    }

    private static void parseComponentChangeConfigXml(Context context, String custFileName, int flag) {
        if (custFileName == null) {
            Logger.err("ComponentChangeOta ", "path is null");
            return;
        }
        // Each call starts a fresh map, discarding entries from any file parsed before it.
        mComponentChangeMaps = new HashMap<>(16);
        XmlPullParser parser = null;
        try (FileInputStream stream = new FileInputStream(custFileName)) {
            parser = Xml.newPullParser();
            parser.setInput(stream, "utf-8");
            int type;
            int outerDepth = parser.getDepth();
            while (true) {
                type = parser.next();
                // In XmlPullParser, 3 is END_TAG, 1 is END_DOCUMENT and 2 (below) is START_TAG.
                if ((type == 3 && parser.getDepth() <= outerDepth) || type == 1) {
                    break;
                }
                // Only <component> start tags with exactly two attributes are used; the first
                // attribute is the old component and the second the new one, matched by position,
                // not by attribute name.
                if (!(type != 2 || !"component".equals(parser.getName()))) {
                    int attrCnt = parser.getAttributeCount();
                    if (attrCnt != 2) {
                        continue;
                    }
                    String oldComponent = parser.getAttributeValue(0);
                    String newComponent = parser.getAttributeValue(1);
                    // An empty value stops parsing the whole file but keeps the entries already
                    // stored; a value that is not a valid flattened name only skips that tag.
                    if (TextUtils.isEmpty(oldComponent) || TextUtils.isEmpty(newComponent)) {
                        break;
                    } else {
                        // unflattenFromString needs a package/class form: "com.example/.Main"
                        // gives package com.example and class com.example.Main, while a string
                        // without '/' yields null.
                        ComponentName oldCN = ComponentName.unflattenFromString(oldComponent);
                        ComponentName newCN = ComponentName.unflattenFromString(newComponent);
                        if (oldCN == null || newCN == null) {
                            continue;
                        }
                        Logger.info("ComponentChangeOta ", "parse component config xml, old cn: " + oldCN.toString() + ", new cn: " + newCN.toString());
                        mComponentChangeMaps.put(oldCN, newCN);
                    }
                }
            }
        } catch (XmlPullParserException | IOException | SecurityException e) {
            // A read or parse failure leaves the map holding whatever entries were stored before
            // it.
            Logger.err("ComponentChangeOta ", "parseComponentChangeConfigXml error");
        } finally {
            try {
                // XmlResourceParser instances are skipped; for the pull parser created above,
                // setInput(null) drops its reference to the stream.
                if (parser != null && !XmlResourceParser.class.isInstance(parser)) {
                    parser.setInput(null);
                }
            } catch (XmlPullParserException e) {
                Logger.err("ComponentChangeOta ", " Xml pull parse error: " + e.getMessage());
            }
        }
    }

    private static void readChangeConfig(Context context, int flags) {
        try {
            // Every customized copy of the file is parsed in list order; a failure of the lookup
            // itself is logged and leaves the map as it was.
            List<File> cfgFileList = CustomizedXmlPath.getCfgFileList(COMPONENT_CHANGE_XML, 0);
            int size = cfgFileList.size();
            for (int i = 0; i < size; i++) {
                String custFileName = cfgFileList.get(i).getPath();
                Logger.info("ComponentChangeOta ", "readChangeConfig, start parse component change config: " + custFileName);
                parseComponentChangeConfigXml(context, custFileName, flags);
            }
        } catch (NoClassDefFoundError er) {
            Logger.err("ComponentChangeOta ", " readChangeConfig " + er.getMessage());
        } catch (Exception ex) {
            Logger.err("ComponentChangeOta ", "readChangeConfig get file list failed");
        }
    }

    /**
     * The preference key is the path up to its first dot with separators turned into underscores,
     * plus an optional prefix: "/a/xml/cfg.xml" gives "_a_xml_cfg", or "drawer__a_xml_cfg" when
     * isUseType is true and mLauncherType is 4.
     */
    private static boolean isOtaCustChanged(Context context, String path, boolean isUseType) {
        boolean result = false;
        try {
            List<File> cfgFileList = CustomizedXmlPath.getCfgFileList(path, 0);
            int size = cfgFileList.size();
            for (int i = 0; i < size; i++) {
                String custconfigPath = cfgFileList.get(i).getPath();
                if (custconfigPath.contains(".")) {
                    String[] custpaths = custconfigPath.split("\\.");
                    // Guards a path made only of dots, for which split returns an empty array.
                    if (custpaths.length > 0) {
                        String typePrefix = "";
                        if (isUseType && mLauncherType == 4) {
                            typePrefix += "drawer_";
                        } else if (isUseType && mLauncherType == 5) {
                            typePrefix += "simple_";
                        }
                        // isDigestChanged is the left operand so it runs for every file and stores
                        // each new digest; with result first, the first change would short-circuit
                        // the rest and leave their stored digests stale.
                        result = isDigestChanged(custconfigPath, typePrefix + custpaths[0].replace(File.separator, "_"), context) || result;
                    }
                }
            }
        } catch (Exception e) {
            Logger.info("ComponentChangeOta ", "Exception HwCfgFilePolicy.getCfgFileList is not find ");
        } catch (NoClassDefFoundError er) {
            Logger.info("ComponentChangeOta ", "NoClassDefFoundError HwCfgFilePolicy.getCfgFileList is not find ");
        }
        return result;
    }

    private static boolean isCloudFolderOtaChanged(Context context, String path, int type) {
        boolean result = false;
        boolean isCustWorkspace = SystemPropertiesEx.getBoolean("ro.config.hw_custom_workspace", false);
        try {
            List<File> cfgFileList = CustomizedXmlPath.getCfgFileList(path, 0);
            int size = cfgFileList.size();
            for (int i = 0; i < size; i++) {
                String custconfigPath = cfgFileList.get(i).getPath();
                if (custconfigPath.contains(".")) {
                    String[] custpaths = custconfigPath.split("\\.");
                    if (custpaths.length > 0) {
                        String typePrefix = "";
                        // For type 1 on a custom-workspace device the key is prefixed with the
                        // persist.sys.mccmnc value, so each network code keeps its own digest;
                        // type 4 uses "drawer_" and other types no prefix.
                        if (type == 1 && isCustWorkspace) {
                            typePrefix += SystemPropertiesEx.get("persist.sys.mccmnc", "");
                        } else if (type == 4) {
                            typePrefix += "drawer_";
                        }
                        result = isDigestChanged(custconfigPath, typePrefix + custpaths[0].replace(File.separator, "_"), context.getSharedPreferences("launcher_flag", Context.MODE_PRIVATE)) || result;
                    }
                }
            }
        } catch (NoClassDefFoundError er) {
            Logger.info("ComponentChangeOta ", "NoClassDefFoundError HwCfgFilePolicy.getCfgFileList is not find ");
        } catch (Exception ex) {
            Logger.info("ComponentChangeOta ", "Exception HwCfgFilePolicy.getCfgFileList is not find ");
        }
        return result;
    }

    /**
     * Returns false without touching preferences for null arguments or when the launcher type is
     * not 1. Otherwise a digest still stored under the path-derived key is first moved to keyName,
     * then the single config file is compared under keyName in launcher_flag; with no digest
     * stored yet, a file other than the default config counts as changed.
     */
    public static boolean isOtaCutChangedForCota(Context context, String filePath, String keyName) {
        boolean isCutChanged = false;
        if (filePath == null || keyName == null || context == null) {
            return isCutChanged;
        }
        if (!(Settings.getLauncherType() == 1)) {
            return isCutChanged;
        }
        try {
            updateOldDigestIfNecessary(context, filePath, keyName);
            File confFile = CustomizedXmlPath.getCfgFile(filePath, 0);
            if (confFile != null) {
                isCutChanged = isDigestChanged(confFile.getPath(), keyName, context.getSharedPreferences("launcher_flag", Context.MODE_PRIVATE));
            }
        } catch (Exception e) {
            Logger.err("ComponentChangeOta ", "Exception HwCfgFilePolicy.getCfgFileList is not find");
        } catch (NoClassDefFoundError er) {
            Logger.err("ComponentChangeOta ", "NoClassDefFoundError HwCfgFilePolicy.getCfgFileList is not find");
        }
        return isCutChanged;
    }

    private static void updateOldDigestIfNecessary(Context context, String filePath, String keyName) {
        try {
            // Builds the path-derived key from the canonical path, by the same first-dot rule as
            // isOtaCustChanged.
            String confPath = CustomizedXmlPath.getCfgFile(filePath, 0).getCanonicalPath();
            if (!confPath.contains(".")) {
                return;
            }
            String[] paths = confPath.split("\\.");
            if (paths.length <= 0) {
                return;
            }
            String oldKeyName = paths[0].replace(File.separator, "_");
            SharedPreferences preference = context.getSharedPreferences("launcher_flag", Context.MODE_PRIVATE);
            String oldDigest = preference.getString(oldKeyName, "still_no_digest");
            // The sentinel marks a missing entry; only an existing digest is moved, with the put
            // and the remove in one synchronous commit that finishes before the caller compares
            // under keyName.
            if (!"still_no_digest".equals(oldDigest)) {
                SharedPreferences.Editor editor = preference.edit();
                editor.putString(keyName, oldDigest);
                editor.remove(oldKeyName);
                editor.commit();
            }
        } catch (Exception e) {
            Logger.err("ComponentChangeOta ", "Exception HwCfgFilePolicy.getCfgFileList is not find");
        } catch (NoClassDefFoundError er) {
            Logger.err("ComponentChangeOta ", "NoClassDefFoundError HwCfgFilePolicy.getCfgFileList is not find");
        }
    }

    private static boolean isDigestChanged(String path, String key, Context context) {
        return isDigestChanged(path, key, context.getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE));
    }

    /**
     * A null preference object counts as unchanged. An absent digest for the default config is
     * recorded and reports false, so a first check does not look like an update; for every other
     * file an absent or different digest is stored and reports true. Writes use apply(), so the
     * new value is visible in memory at once while the disk write happens later.
     */
    private static boolean isDigestChanged(String path, String key, SharedPreferences sp) {
        if (sp == null) {
            return false;
        }
        String oldDigest = sp.getString(key, "still_no_digest");
        String newDigest = Base64.encodeToString(computeSha1Digest(path), 4).trim();
        if ("still_no_digest".equals(oldDigest) && path.endsWith("xml/hw_launcher_default_config.xml")) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putString(key, newDigest);
            edit.apply();
            return false;
        } else if (oldDigest.equals(newDigest)) {
            return false;
        } else {
            SharedPreferences.Editor edit2 = sp.edit();
            edit2.putString(key, newDigest);
            edit2.apply();
            return true;
        }
    }

    /**
     * Reads the file in 1024-byte chunks into a SHA-1 digest; a missing file, an unavailable
     * algorithm or a read error is logged and yields an empty array, which the caller still
     * encodes and compares. Any other throwable closes the stream and is rethrown.
     */
    private static byte[] computeSha1Digest(String path) {
        FileInputStream input = null;
        try {
            input = new FileInputStream(path);
            MessageDigest digester = MessageDigest.getInstance("SHA1");
            byte[] bytes = new byte[1024];
            for (int n = input.read(bytes); n != -1; n = input.read(bytes)) {
                digester.update(bytes, 0, n);
            }
            byte[] digest = digester.digest();
            try {
                input.close();
            } catch (IOException er) {
                Logger.warn("ComponentChangeOta ", " Got execption close fileinputstream.");
            }
            return digest;
        } catch (FileNotFoundException e) {
            Logger.warn("ComponentChangeOta ", " Got execption FileNotFound.");
            if (input != null) {
                try {
                    input.close();
                } catch (IOException er2) {
                    Logger.warn("ComponentChangeOta ", " Got execption close fileinputstream.");
                }
            }
        } catch (NoSuchAlgorithmException e2) {
            Logger.warn("ComponentChangeOta ", " Got execption NoSuchAlgorithm.", e2);
            if (input != null) {
                try {
                    input.close();
                } catch (IOException er3) {
                    Logger.warn("ComponentChangeOta ", " Got execption close fileinputstream.");
                }
            }
        } catch (IOException e3) {
            Logger.warn("ComponentChangeOta ", " Got execption IOException.");
            if (input != null) {
                try {
                    input.close();
                } catch (IOException er4) {
                    Logger.warn("ComponentChangeOta ", " Got execption close fileinputstream.");
                }
            }
        } catch (Throwable th) {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException er5) {
                    Logger.warn("ComponentChangeOta ", " Got execption close fileinputstream.");
                }
            }
            throw th;
        }
        return new byte[0];
    }
}
