/*
 * Walks an XML configuration and applies its values to a config object by reflection.
 * doBusinessOnParseXml scans every start tag and hands the parser to the subclass's
 * setSingleResourceConfigByParser. The subclass reads the tag and calls
 * setSingleResourceConfigValueWithObject with a setter name and a text value. That method converts
 * the text according to the tag name and invokes the matching one-argument public setter. The
 * constructor calls initInvokeMethodMap before any subclass constructor body runs, so that hook
 * cannot rely on subclass fields being initialized.
 */
package com.huawei.android.launcher.common.storage.xml;

import android.content.Context;
import android.graphics.Color;

import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.common.utils.ResourcesUtil;
import com.huawei.android.launcher.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class AbsResourceXmlParser<T> extends AbsXmlParser {
    private static final String TAG = "AbsResourceXmlParser";

    public AbsResourceXmlParser(Context context) {
        super(context);
        new HashMap<>(8);
        initInvokeMethodMap();
    }

    /**
     * 初始化可调用方法的map
     */
    public abstract void initInvokeMethodMap();

    /**
     * xml文件内容解析完成后，根据业务需求完成数据缓存或加载等操作。在这个方法中做业务处理
     *
     * @param parser xml内容的解析器
     */
    @Override
    public void doBusinessOnParseXml(XmlPullParser parser) {
        loadResourceConfigFromXml(parser);
    }

    private void loadResourceConfigFromXml(XmlPullParser parser) {
        if (parser == null) {
            return;
        }
        try {
            // Scanning starts from the parser's current event, so any tags the parser has already
            // passed are not visited.
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // If the subclass consumes events itself here, next() continues from wherever
                    // it left the parser.
                    setSingleResourceConfigByParser(parser);
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            Logger.err(TAG, "parser app center config xml XmlPullParserException");
        } catch (Exception e) {
            Logger.err(TAG, "parser app center config xml Exception");
        }
    }

    protected abstract void setSingleResourceConfigByParser(XmlPullParser parser);

    /**
     * 通过反射设置config值
     *
     * @param tagName xml中的tag字符串，通过这个值来判断具体要进行的类型转换
     * @param methodName 方法名
     * @param value xml的value值
     * @param config 保存配置的对象
     */
    protected void setSingleResourceConfigValueWithObject(String tagName, String methodName, String value,
            Object config) {
        if (config == null) {
            Logger.warn(TAG, "setSingleResourceConfigValueWithObject: config is null.");
            return;
        }
        try {
            // tagName must be non-null: switching on a null string throws NullPointerException,
            // which the generic catch below logs.
            switch (tagName) {
                case "dimen":
                    // The pixel value is truncated toward zero, so a result of 1.5 becomes 1.
                    int pxValue = (int) convertStringToPx(value);
                    config.getClass().getMethod(methodName, int.class).invoke(config, pxValue);
                    break;
                case "integer":
                    // Setters are looked up with primitive parameter types, so a setter taking
                    // Integer, Float or Boolean is not found and NoSuchMethodException is logged.
                    config.getClass().getMethod(methodName, int.class).invoke(config, Integer.parseInt(value));
                    break;
                case "float":
                    config.getClass().getMethod(methodName, float.class).invoke(config, Float.parseFloat(value));
                    break;
                case "string":
                    config.getClass().getMethod(methodName, String.class).invoke(config, value);
                    break;
                case "bool":
                    // parseBoolean yields false for anything other than a case-insensitive "true",
                    // including null.
                    config.getClass().getMethod(methodName, boolean.class).invoke(config, Boolean.parseBoolean(value));
                    break;
                case "color":
                    // Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB" and throws
                    // IllegalArgumentException on other input, which the last catch logs.
                    config.getClass().getMethod(methodName, int.class).invoke(config, Color.parseColor(value));
                    break;
                // Unknown tag names are ignored without logging.
                default:
                    break;
            }
        } catch (NoSuchMethodException e) {
            Logger.err(TAG, "invoke method occurred NoSuchMethodException, method name: " + methodName);
        } catch (InvocationTargetException e) {
            Logger.err(TAG, "invoke method occurred InvocationTargetException, method name: " + methodName);
        } catch (IllegalAccessException e) {
            Logger.err(TAG, "invoke method occurred IllegalAccessException, method name: " + methodName);
        } catch (Exception e) {
            Logger.err(TAG, "invoke method occurred other exception, method name: " + methodName);
        }
    }

    /**
     * The unit is chosen by suffix: "dp" and "sp" are scaled through ResourcesUtil using mContext,
     * and anything else is parsed as a plain number after every "px" is removed.
     */
    private float convertStringToPx(String valueStr) {
        if (valueStr == null) {
            // A null value yields 0, so a dimen setter receives 0.
            return 0;
        } else if (valueStr.endsWith("dp")) {
            float value = DataProcessUtil.string2Float(valueStr.replace("dp", ""));
            return ResourcesUtil.dpToPx(mContext, value);
        } else if (valueStr.endsWith("sp")) {
            float value = DataProcessUtil.string2Float(valueStr.replace("sp", ""));
            return ResourcesUtil.spToPx(mContext, value);
        }
        return DataProcessUtil.string2Float(valueStr.replace("px", ""));
    }
}
