package com.huawei.android.launcher.common.storage.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Contract for locating and reading one XML config. AbsXmlParser joins getFolderName and
 * getXmlFileName directly into one path.
 */
public interface IXmlParser {

    /**
     * 获取解析的XML文件存放的文件夹名称
     *
     * @return 文件夹名称
     */
    String getFolderName();

    /**
     * 获取需要被加载、解析的xml文件名
     *
     * @return xml文件名称
     */
    String getXmlFileName();

    /**
     * 获取预置XML文件的资源ID，如果有
     *
     * @return R.xml.***
     */
    int getLocalXml();

    /**
     * xml文件内容解析完成后，根据业务需求完成数据缓存或加载等操作。在这个方法中做业务处理
     *
     * @param parser xml内容的解析器
     * @throws IOException 异常
     * @throws XmlPullParserException 异常
     */
    void doBusinessOnParseXml(XmlPullParser parser) throws IOException, XmlPullParserException;
}
