/*
 * Loads a cast-screen layout XML resource and writes each element's value into the
 * CastLayoutConfig singleton. The target depends on the element's name prefix: workspace, dock or
 * folder cell layout info, or else the config itself. Which resource is loaded depends on the
 * current workspace grid size. The constructor gives the singleton three new layout info objects,
 * so each parser starts from empty data rather than earlier results.
 */
package com.huawei.android.launcher.castworkspace.config;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.launcher.castworkspace.R;
import com.huawei.android.launcher.castworkspace.data.CastCellLayoutInfo;
import com.huawei.android.launcher.castworkspace.utils.CalculatorUtils;
import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.common.storage.xml.AbsResourceXmlParser;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser for cast-screen layout xml config file
 */
public class CastLayoutXmlParser extends AbsResourceXmlParser<CastLayoutConfig> {
    private static final String TAG = "LayoutXmlParser";

    /**
     * Layout config instance
     */
    private final CastLayoutConfig mConfigInfo = CastLayoutConfig.getInstance();

    /**
     * Constructor
     *
     * @param context Context
     */
    public CastLayoutXmlParser(Context context) {
        super(context);
        // These objects must exist before any element is handled, because the prefix routing below
        // writes into them directly.
        mConfigInfo.setWorkspaceLayoutInfo(new CastCellLayoutInfo());
        mConfigInfo.setDockLayoutInfo(new CastCellLayoutInfo());
        mConfigInfo.setFolderLayoutInfo(new CastCellLayoutInfo());
    }

    @Override
    public void initInvokeMethodMap() {
    }

    /**
     * Get config instance
     *
     * @return CastLayoutConfig mConfigInfo
     */
    public CastLayoutConfig getConfigInstance() {
        return mConfigInfo;
    }

    @Override
    public int getLocalXml() {
        // The resource name is built from the grid of container 0. For example, 4 columns and 6
        // rows gives castworkspace_layout_config_4_6. getIdentifier returns 0 when no resource has
        // that name. The fixed 4_6 id is used only when the context or its resources are null.
        if (mContext != null && mContext.getResources() != null) {
            int[] containerRealCellNumArr = CalculatorUtils.getContainerRealCellNumArr(0);
            int cellNumX = containerRealCellNumArr[0];
            int cellNumY = containerRealCellNumArr[1];
            String resourceName = String.format(Locale.ENGLISH, "castworkspace_layout_config_%d_%d",
                    cellNumX, cellNumY);
            return mContext.getResources().getIdentifier(resourceName,
                    "xml", mContext.getPackageName());
        }
        return R.xml.castworkspace_layout_config_4_6;
    }

    @Override
    protected void setSingleResourceConfigByParser(XmlPullParser parser) {
        // Elements with no name or no attributes are skipped before any text is read.
        if (parser == null || parser.getName() == null || parser.getAttributeCount() <= 0) {
            return;
        }
        try {
            String tag = parser.getName();
            String name = parser.getAttributeValue(null, "name");
            String method = parser.getAttributeValue(null, "method");
            // Get the config field value
            String value = parser.nextText().trim();
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(method)) {
                return;
            }
            // Prefixes are tested in order: workspace, dock, folder. For example, a name starting
            // phone_layout_dock_ sends its value to the dock info. A name with none of these
            // prefixes is applied to the config object itself.
            if (name.startsWith("phone_layout_workspace_")) {
                setSingleResourceConfigValueWithObject(tag, method, value, mConfigInfo.getWorkspaceLayoutInfo());
                return;
            }
            if (name.startsWith("phone_layout_dock_")) {
                setSingleResourceConfigValueWithObject(tag, method, value, mConfigInfo.getDockLayoutInfo());
                return;
            }
            if (name.startsWith("phone_layout_folder_")) {
                setSingleResourceConfigValueWithObject(tag, method, value, mConfigInfo.getFolderLayoutInfo());
                return;
            }
            setSingleResourceConfigValueWithObject(tag, method, value, mConfigInfo);
        } catch (XmlPullParserException e) {
            Logger.err(TAG, "parser config XmlPullParserException");
        } catch (IOException e) {
            Logger.err(TAG, "parser config IOException");
        }
    }

    @Override
    public String getFolderName() {
        // Gives the folder path xml/castworkspace/, built with the platform's file separator.
        return "xml" + File.separator + "castworkspace" + File.separator;
    }

    @Override
    public String getXmlFileName() {
        return "castworkspace_layout_config_4_6" + ".xml";
    }
}
