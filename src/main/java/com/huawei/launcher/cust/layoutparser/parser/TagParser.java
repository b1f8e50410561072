package com.huawei.launcher.cust.layoutparser.parser;

import android.content.ContentValues;
import android.util.AttributeSet;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析的总的anchor类
 *
 */
public interface TagParser {
    /**
     * 解析tag时添加到数据库
     *
     * @param parser    解析xml的对象
     * @param attrs     对应的xml属性
     * @param values     参数类
     * @return 返回添加时对应的表id
     */
    long parseAndAdd(XmlPullParser parser, AttributeSet attrs, ContentValues values);
}
