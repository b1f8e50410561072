/*
 * Keeps a singleton whitelist of package names read from a customization XML file that
 * HwCfgFilePolicy locates. init reads a boolean resource and starts the parse on a pool thread.
 * The parse adds the non-empty name attribute of each package element to a synchronized list and
 * sets mInitDone even when it fails. canDisableApp checks membership, waiting once for 500 ms if
 * parsing has not finished, so init must run before any lookup can succeed.
 */
package com.huawei.android.launcher;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.cust.HwCfgFilePolicy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 加载配置文件中的所有非系统应用
 */
public class HwCustLauncherConfigUtilsEx {
    private static final String TAG = "HwCustLauncherConfigUtilsEx ";

    private static final String CONFIG_FILE_NAME = "launcher_3rdparty_pkgname_whitelist.xml";

    /**
     * Relative path resolved by HwCfgFilePolicy, e.g.
     * "/xml/launcher_3rdparty_pkgname_whitelist.xml" with a slash separator.
     */
    private static final String CONFIG_PATH = File.separator + "xml" + File.separator + CONFIG_FILE_NAME;

    private static final String CONFIG_TAG_PKG = "package";

    private static final String CONFIG_ATTR_NAME = "name";

    public static final String PREF_KEY_DISABLE_ALWAYS = "disable_by_default";

    private static final boolean LOG_DBG = false;

    private static HwCustLauncherConfigUtilsEx sHwCustLauncherConfigUtilsEx = null;

    private boolean mDisableDialogVisible = false;

    /**
     * Volatile so a value written on the pool thread is seen by callers on other threads.
     */
    private volatile boolean mInitDone = false;

    /**
     * Synchronized because the pool thread adds to it while other threads call contains.
     */
    private List<String> mDisableList = Collections.synchronizedList(new ArrayList<String>());

    private HwCustLauncherConfigUtilsEx() {

    }

    /**
     * methed to get the instance of HwCustLauncherConfigUtilsEx
     *
     * @return the instance of HwCustLauncherConfigUtilsEx
     */
    public static synchronized HwCustLauncherConfigUtilsEx getInstance() {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (sHwCustLauncherConfigUtilsEx == null) {
            sHwCustLauncherConfigUtilsEx = new HwCustLauncherConfigUtilsEx();
        }
        return sHwCustLauncherConfigUtilsEx;
    }

    /**
     * Initialize HwCustLauncherConfigUtilsEx
     *
     * @param context Context
     */
    public void init(Context context) {
        if (context != null) {
            // With a null context the flag keeps its default of false.
            mDisableDialogVisible = context.getResources().getBoolean(R.bool.config_uninstall_visible);
        }
        // Each call starts another parse that appends to the same list rather than replacing it.
        ThreadPoolManager.executeRunnable(this::getDisableListFromXml, "HwCustLauncherConfigUtilsEx.init");
    }

    /**
     * Determine whether the application is in the list
     *
     * @param packageName application packageName
     * @return Yes: in the list, No:not in the list
     */
    public boolean canDisableApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Waits at most one 500 ms sleep; the lookup then runs against whatever names have been
        // added so far.
        if (!mInitDone) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // Interruption is only logged and the lookup still proceeds.
                Logger.err(TAG, " InterruptedException: " + e.getMessage());
            }
        }
        return mDisableList.contains(packageName);
    }

    private void getDisableListFromXml() {
        InputStream inStream = null;
        try {
            File file = HwCfgFilePolicy.getCfgFile(CONFIG_PATH, 0);
            // A null file leaves the list empty, but the finally block still marks initialisation
            // as done.
            if (file != null) {
                inStream = new FileInputStream(file);
                parseDisableListXml(inStream);
            }
        } catch (FileNotFoundException e) {
            Logger.err(TAG, "getDisableListFromXml invalid file path");
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    Logger.err(TAG, "getDisableListFromXml close meets exception");
                }
            }
            // Set in finally, so it becomes true after success, a missing file or a parse error
            // alike.
            mInitDone = true;
        }
    }

    private void parseDisableListXml(InputStream inStream) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // keep external entities out of the parsed config where the parser allows it
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                Logger.warn(TAG, "parseDisableListXml entity features not supported");
            }
            // Entity references are left unexpanded in the parsed tree.
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document xmlDoc = builder.parse(inStream);
            Element tree = xmlDoc.getDocumentElement();
            if (tree == null) {
                return;
            }
            // Matches package elements at any depth below the root, not only direct children.
            NodeList packageList = tree.getElementsByTagName(CONFIG_TAG_PKG);
            int size = packageList.getLength();
            for (int i = 0; i < size; i++) {
                Node objNode = packageList.item(i);
                if (objNode instanceof Element) {
                    String pkgName = ((Element) objNode).getAttribute(CONFIG_ATTR_NAME);
                    // A package element without the name attribute yields an empty string and is
                    // skipped.
                    if (!TextUtils.isEmpty(pkgName)) {
                        mDisableList.add(pkgName);
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            Logger.err(TAG, "parseDisableListXml meets parse exception");
        } catch (SAXException e) {
            Logger.err(TAG, "parseDisableListXml meets sax exception");
        } catch (IOException e) {
            Logger.err(TAG, "parseDisableListXml meets io exception");
        }
    }

    /**
     * Get the status of the disable dialog Supported:yes Not supported:no
     *
     * @return true or false
     */
    public boolean isDisabledialogVisible() {
        // False until init runs with a non-null context.
        return mDisableDialogVisible;
    }

    /**
     * Get initialization completion status completion:yes not completed:no
     *
     * @return true or false
     */
    public boolean isInitDone() {
        return mInitDone;
    }
}
