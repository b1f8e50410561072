/*
 * Finds and opens configuration XML for subclasses and hands each opened parser to
 * doBusinessOnParseXml. parseAllPresetXmlFile asks HwCfgFilePolicy for preset files under
 * getFolderName() plus getXmlFileName() and parses them in list order. Only when that list is
 * empty does it fall back to the bundled resource given by getLocalXml(). Each parser is closed in
 * a finally block, and exceptions are logged rather than thrown, so one bad file does not stop the
 * rest.
 */
package com.huawei.android.launcher.common.storage.xml;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.cust.HwCfgFilePolicy;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class AbsXmlParser implements IXmlParser {
    private static final String TAG = "AbsXmlParser";

    protected Context mContext;

    public AbsXmlParser(Context context) {
        mContext = context;
    }

    /**
     * 读取解析所有的xml文件，包含local、preset xml文件
     */
    public void parseAllPresetXmlFile() {
        // A failed lookup also returns an empty list, so it falls back to the local resource as
        // well.
        List<File> xmlFileList = getPresetXmlFileList();
        if (CollectionUtil.isListEmpty(xmlFileList)) {
            parseXmlFromLocal();
        } else {
            // 遍历预置xml文件，进行解析
            for (File file : xmlFileList) {
                parseXmlFromFile(file);
            }
        }
    }

    /**
     * 获取预置xml文件列表
     *
     * @return 预置xml文件List
     */
    protected List<File> getPresetXmlFileList() {
        List<File> xmlFileList = new ArrayList<>(8);
        try {
            // Folder and file name are joined with no separator, so getFolderName must supply any
            // trailing slash the path needs.
            xmlFileList.addAll(HwCfgFilePolicy.getCfgFileList(getFolderName() + getXmlFileName(), 0));
        } catch (NoClassDefFoundError e) {
            Logger.err(TAG, buildExceptionMessage("getPresetXmlFileList", "NoClassDefFoundError"));
        } catch (Exception e) {
            Logger.err(TAG, buildExceptionMessage("getPresetXmlFileList", "other exception"));
        }
        return xmlFileList;
    }

    private void parseXmlFromFile(File file) {
        XmlPullParser xmlPullParser = null;
        if (file == null || !file.exists()) {
            Logger.err(TAG, "xmlFile is not exist");
            return;
        }
        try (InputStream inputStream = new FileInputStream(file)) {
            xmlPullParser = Xml.newPullParser();
            // A null encoding lets the parser detect the encoding from the document.
            xmlPullParser.setInput(inputStream, null);
            doBusinessOnParseXml(xmlPullParser);
        } catch (Exception e) {
            Logger.err(TAG, "parse xml from file throw Exception");
        } finally {
            closeParser(xmlPullParser);
        }
    }

    private void parseXmlFromLocal() {
        if (mContext == null) {
            return;
        }
        XmlResourceParser xmlResourceParser = null;
        try {
            // An unknown resource id throws Resources.NotFoundException, which is caught and
            // logged.
            xmlResourceParser = mContext.getResources().getXml(getLocalXml());
            doBusinessOnParseXml(xmlResourceParser);
        } catch (Exception e) {
            Logger.err(TAG, "parse xml from local throw Exception");
        } finally {
            closeParser(xmlResourceParser);
        }
    }

    private void closeParser(XmlPullParser parser) {
        if (parser == null) {
            return;
        }
        // Resource parsers are closed to release the resource; plain pull parsers have no close
        // method, so setInput(null) detaches them instead, while try-with-resources in
        // parseXmlFromFile closes the file stream.
        if (parser instanceof XmlResourceParser) {
            ((XmlResourceParser) parser).close();
        } else {
            try {
                parser.setInput(null);
            } catch (XmlPullParserException e) {
                Logger.err(TAG, "close xmlPullParser has XmlPullParserException");
            } catch (Exception e) {
                Logger.err(TAG, "close xmlPullParser has Exception");
            }
        }
    }

    private String buildExceptionMessage(String methodName, String exceptionName) {
        return new StringBuilder(methodName)
            .append(", folderName:")
            .append(getFolderName())
            .append(", file name:")
            .append(getXmlFileName())
            .append(", occurred ")
            .append(exceptionName)
            .toString();
    }
}
