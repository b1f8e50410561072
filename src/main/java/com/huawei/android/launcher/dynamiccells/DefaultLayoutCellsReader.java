/*
 * Lazily builds one shared reader that finds the default and maximum desktop row counts. On first
 * use it reads each copy of the launcher default config XML and keeps the cell option list and
 * default index from elements whose first attribute names them. It then splits the list into
 * options and stores the row values of the default option and the last option. When no config
 * supplied the list, both the list and the index come from Settings instead.
 */
package com.huawei.android.launcher.dynamiccells;

import android.annotation.SuppressLint;
import android.util.Xml;

import com.huawei.android.launcher.CustomizedXmlPath;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.HideApiManager;
import com.huawei.android.launcher.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DefaultLayoutCellsReader {
    private static final int CELL_LAYOUT_DEFAULT_INDEX = 0;

    private static final String TAG = "DefaultCustomizeReader";

    private int mCellNumY;

    private int mCellNumMaxY;

    /**
     * Option index read from config, 0 by default. getDefaultDesktopLayoutCell returns it as read,
     * even when defaultCellNumY falls back to another index.
     */
    private int sDefaultDesktopLayoutCell = CELL_LAYOUT_DEFAULT_INDEX;

    private String mDesktopLayoutCells;

    private DefaultLayoutCellsReader() {
        // Config must be read first so defaultCellNumY sees the parsed list and index.
        readCellsDefaultConfig();
        defaultCellNumY(mDesktopLayoutCells, sDefaultDesktopLayoutCell);
    }

    public static DefaultLayoutCellsReader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @SuppressLint("PreferForInArrayList")
    private void readCellsDefaultConfig() {
        final String defaultFilePath = "xml/hw_launcher_default_config.xml";
        try {
            // Files are parsed in list order, and each one overwrites values set by earlier files,
            // so the last file that defines an item wins.
            for (File file : CustomizedXmlPath.getCfgFileList(defaultFilePath, 0)) {
                readCellsDefaultConfig(file.getPath());
            }
        } catch (NoClassDefFoundError e) {
            Logger.info(TAG, "NoClassDefFoundError HwCfgFilePolicy.getCfgFileList is not find ");
            readCellsDefaultConfig("/system/etc/xml/hw_launcher_default_config.xml");
            readCellsDefaultConfig("/data/cust/xml/hw_launcher_default_config.xml");
        } catch (Exception e) {
            Logger.info(TAG, "Exception HwCfgFilePolicy.getCfgFileList is not find ");
            readCellsDefaultConfig("/system/etc/xml/hw_launcher_default_config.xml");
            readCellsDefaultConfig("/data/cust/xml/hw_launcher_default_config.xml");
        }
    }

    /**
     * A missing or malformed file is only logged, leaving any values read from earlier files in
     * place.
     */
    private void readCellsDefaultConfig(String xmlPath) {
        InputStream inputConfig = null;
        try {
            inputConfig = new FileInputStream(xmlPath);

            // Parse the contents using the XML parser
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputConfig, null);
            // Requires a launcher_config root; every later start tag is then offered to
            // readCellsDefaultConfigAttr.
            HideApiManager.beginDocument(parser, "launcher_config");

            int type = parser.next();
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    readCellsDefaultConfigAttr(parser);
                }
                type = parser.next();
            }
        } catch (FileNotFoundException notExited) {
            Logger.warn(TAG, "config file isn't existed");
        } catch (XmlPullParserException parserExcep) {
            Logger.warn(TAG, "readCellsDefaultConfig. XmlPullParserException" + parserExcep.getMessage());
        } catch (IOException e) {
            Logger.warn(TAG, "readCellsDefaultConfig. IOException");
        } finally {
            if (inputConfig != null) {
                try {
                    inputConfig.close();
                } catch (IOException e) {
                    Logger.warn(TAG, "readCellsDefaultConfig. IOException when close stream.");
                }
            }
        }
    }

    private void readCellsDefaultConfigAttr(XmlPullParser parser) throws IOException, XmlPullParserException {
        final String desktopCellsOptionItemsName = "config_desktopCellsOptionItems";
        final String cellsDefaultLayoutIndexName = "config_cellsDefaultLayoutIndex";
        // Items are matched by their first attribute value, and the text that directly follows the
        // start tag is taken as the value.
        if (desktopCellsOptionItemsName.equals(parser.getAttributeValue(0))) {
            parser.next();
            if (parser.getEventType() == XmlPullParser.TEXT) {
                mDesktopLayoutCells = parser.getText();
            }
        } else if (cellsDefaultLayoutIndexName.equals(parser.getAttributeValue(0))) {
            parser.next();
            if (parser.getEventType() == XmlPullParser.TEXT) {
                sDefaultDesktopLayoutCell = DataProcessUtil.string2Int(parser.getText());
            }
        }
    }

    /**
     * Falls back to Settings only when no list was read; in that case the config index is ignored
     * as well.
     */
    private int defaultCellNumY(String desktopLayoutCellsList, int defaultCellOptionIndex) {
        String cellsList;
        int defaultIndex;
        if (desktopLayoutCellsList == null) {
            cellsList = Settings.getDesktopLayoutCells();
            defaultIndex = Settings.getDefaultCellOptionIndex();
        } else {
            cellsList = desktopLayoutCellsList;
            defaultIndex = defaultCellOptionIndex;
        }
        String[] optionsArray = DataProcessUtil.trimSpace2LowerCase(cellsList).split(",");
        int maxCellsNum = optionsArray.length;
        String[][] cellsarray = LayoutUtil.cellOptionsArray(optionsArray);

        // An index past the end resets to 0. For example, three options with index 5 use option 0.
        if (cellsarray.length <= defaultIndex) {
            Logger.err(TAG, "defaultCellNumY with the wrong index");
            defaultIndex = CELL_LAYOUT_DEFAULT_INDEX;
        }

        mCellNumY = DataProcessUtil.string2Int(cellsarray[defaultIndex][1]);
        // The last option in the list is treated as the largest, and its index-1 entry gives the
        // maximum row count.
        mCellNumMaxY = DataProcessUtil.string2Int(cellsarray[maxCellsNum - 1][1]);
        return mCellNumY;
    }

    public int getCellMaxNumY() {
        return mCellNumMaxY;
    }

    public int getDefaultCellNumY() {
        return mCellNumY;
    }

    public int getDefaultDesktopLayoutCell() {
        return sDefaultDesktopLayoutCell;
    }

    /**
     * SingletonHolder
     */
    private static class InstanceHolder {
        /**
         * Built on the first getInstance call through class initialisation, which the JVM runs
         * once.
         */
        private static final DefaultLayoutCellsReader INSTANCE = new DefaultLayoutCellsReader();
    }
}
