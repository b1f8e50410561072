/*
 * Reads hide-icon XML files and records component strings, keyed by package name, into three maps
 * supplied by the caller: icons to hide, icons to show for AFW users, and icons to hide for OTA.
 * doBusinessOnParseXml walks the entries under the favorites root. For each entry it either
 * removes an earlier hide entry (show=true) or adds the component to the hide map and, depending
 * on the except and include attributes, to the other two maps. Subclasses only name the file, and
 * getPresetXmlFileList chooses which copy of it is read. Because the maps are shared, parsers run
 * one after another build on the same data and can undo it.
 */
package com.huawei.android.launcher.common.manager.hideicon;

import android.content.ComponentName;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import com.huawei.android.launcher.common.storage.xml.AbsXmlParser;
import com.huawei.android.launcher.common.storage.xml.CustomizedXmlPathUtil;
import com.huawei.android.launcher.common.ui.base.AbsBaseLauncherApplication;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.common.utils.XmlParseUtil;
import com.huawei.android.launcher.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

abstract class AbsBaseHideAppDesktopIconConfigXmlParser extends AbsXmlParser {
    /**
     * The caller owns these maps and they are written in place. Keys are package names, and values
     * are lists of ComponentName.toString() strings.
     */
    protected final Map<String, List<String>> mHiddenComponents;

    protected final Map<String, List<String>> mNeedShowComponentsForAfwUser;

    protected final Map<String, List<String>> mHiddenComponentsForOta;

    private static final String TAG = "AbsBaseHideAppDesktopIconConfigXmlParser";

    private static final String NAMESPACE = "http://schemas.android.com/apk/res/com.huawei.android.launcher";

    private static final String FOLDER_NAME = "xml/";

    private static final String ROOT_NAME_TAG = "favorites";

    private static final String SHOW_ICON_VALUE = "true";

    private static final String ATTR_INCLUDE = "include";

    private static final String INCLUDE_VALUE_FOR_OTA = "OTA";

    private static final String ATTR_EXCEPT = "except";

    private static final String EXCEPT_VALUE_FOR_AFW = "AFW";

    private static final String DEFAULT_EMPTY_CLASS_NAME = "";

    private static final String ATTR_CLASSNAME = "className";

    private static final String ATTR_PACKAGENAME = "packageName";

    private static final String ATTR_SHOW = "show";

    public AbsBaseHideAppDesktopIconConfigXmlParser(Map<String, List<String>> hiddenComponents,
            Map<String, List<String>> needShowComponentsForAfwUser,
            Map<String, List<String>> hiddenComponentsForOta) {
        super(AbsBaseLauncherApplication.getApplication());

        mHiddenComponents = hiddenComponents;
        mNeedShowComponentsForAfwUser = needShowComponentsForAfwUser;
        mHiddenComponentsForOta = hiddenComponentsForOta;
    }

    /**
     * 首先读取产品定制化xml文件，如果没有，再从system分区下读取xml。
     */
    @Override
    protected List<File> getPresetXmlFileList() {
        List<File> xmlFileList = super.getPresetXmlFileList();
        if (!CollectionUtil.isListEmpty(xmlFileList)) {
            return xmlFileList;
        }
        // This fallback yields at most one file: the data customization copy if one is found,
        // otherwise the system etc copy, otherwise an empty list.
        xmlFileList = new ArrayList<>(8);
        File dataCustXmlFile = CustomizedXmlPathUtil.getDataCustXmlFile(getXmlFileName());
        if (dataCustXmlFile != null) {
            xmlFileList.add(dataCustXmlFile);
            return xmlFileList;
        }

        File systemEtcXmlFile = CustomizedXmlPathUtil.getSystemEtcXmlFile(getXmlFileName());
        if (systemEtcXmlFile != null) {
            xmlFileList.add(systemEtcXmlFile);
        }
        return xmlFileList;
    }

    /**
     * 解析指定xml文件中应当隐藏的图标列表。
     */
    @Override
    public void doBusinessOnParseXml(XmlPullParser xml) throws IOException, XmlPullParserException {
        if (xml == null) {
            return;
        }
        // The attribute view follows the parser, so reading attrs after each next() gives the
        // attributes of the current start tag.
        AttributeSet attrs = Xml.asAttributeSet(xml);
        XmlParseUtil.beginDocument(xml, ROOT_NAME_TAG);

        // Root depth. The loop stops at an END_TAG at or above this depth, or at END_DOCUMENT.
        // With favorites at depth 1, a child tag at depth 2 is handled and the closing favorites
        // tag at depth 1 ends the loop. Start tags nested deeper are handled too.
        int depth = xml.getDepth();
        int type;
        while (((type = xml.next()) != XmlPullParser.END_TAG ||
                xml.getDepth() > depth) &&
                type != XmlPullParser.END_DOCUMENT) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            // Attributes are looked up only in NAMESPACE, and an entry with a missing or empty
            // packageName there is skipped.
            String packageName = attrs.getAttributeValue(NAMESPACE, ATTR_PACKAGENAME);
            if (TextUtils.isEmpty(packageName)) {
                continue;
            }

            String className = attrs.getAttributeValue(NAMESPACE, ATTR_CLASSNAME);
            // A missing className becomes empty. A removal then clears the whole package, and an
            // added entry still creates the package key that package-only lookups test.
            if (className == null) {
                className = DEFAULT_EMPTY_CLASS_NAME;
            }

            // 恢复隐藏配置，需要单独处理
            if (TextUtils.equals(SHOW_ICON_VALUE, attrs.getAttributeValue(NAMESPACE, ATTR_SHOW))) {
                removeHiddenIconsConfig(packageName, className);
                continue;
            }

            // 组件名字拼接
            String component = new ComponentName(packageName, className).toString();
            addHiddenIconsConfig(component, packageName);
            addShowIconsConfigForAfwUser(attrs, component, packageName);
            addHiddenIconsConfigForOta(attrs, component, packageName);
        }
    }

    @Override
    public int getLocalXml() {
        return Resources.ID_NULL;
    }

    @Override
    public String getFolderName() {
        return FOLDER_NAME;
    }

    /**
     * 通过类名从{@link AbsBaseHideAppDesktopIconConfigXmlParser#mHiddenComponents}对象中移除相关的配置。
     *
     * @param packageName 包名
     * @param className 组件类名
     */
    private void removeHiddenIconsConfig(String packageName, String className) {
        // With no class name the whole package key is removed: packageName com.a with no className
        // un-hides every component recorded for com.a.
        if (TextUtils.isEmpty(className)) {
            mHiddenComponents.remove(packageName);
            Logger.info(TAG, "removeHiddenIconsConfig, all activity components should be shown for package name:"
                    + packageName);
            return;
        }
        String component = new ComponentName(packageName, className).toString();
        List<String> componentList = mHiddenComponents.get(packageName);
        if (CollectionUtil.isListEmpty(componentList)) {
            return;
        }
        componentList.remove(component);
        Logger.info(TAG, "removeHiddenIconsConfig, activity component should be shown for component:"
                + component);
    }

    /**
     * 添加需要隐藏的图标列表。
     *
     * @param componentName 组件名字
     * @param packageName 包名
     */
    private void addHiddenIconsConfig(String componentName, String packageName) {
        addConfigData(mHiddenComponents, componentName, packageName);
    }

    /**
     * 如果except属性值为AFW，则将指定组件添加到AFW用户需要显示的图标列表中。
     *
     * @param attrs xml标签的属性集合
     * @param componentName 组件名字
     * @param packageName 包名
     */
    private void addShowIconsConfigForAfwUser(AttributeSet attrs, String componentName, String packageName) {
        String exceptAttrValue = attrs.getAttributeValue(NAMESPACE, ATTR_EXCEPT);
        // The comparison ignores case, so AFW and afw both match. Any other non-null value is
        // logged as an error and not added, and an absent attribute is passed over without a log.
        if (!EXCEPT_VALUE_FOR_AFW.equalsIgnoreCase(exceptAttrValue)) {
            if (exceptAttrValue != null) {
                Logger.err(TAG, "addShowIconsConfigForAfwUser, invalid except attribute value:"
                        + exceptAttrValue);
            }
            return;
        }

        Logger.info(TAG, "activity component should be shown for afw user, component:" + componentName);
        addConfigData(mNeedShowComponentsForAfwUser, componentName, packageName);
    }

    /**
     * 添加需要在完成OTA后隐藏的图标列表。
     *
     * @param attrs xml标签的属性集合
     * @param componentName 组件名字
     * @param packageName 包名
     */
    private void addHiddenIconsConfigForOta(AttributeSet attrs, String componentName, String packageName) {
        String includeAttrValue = attrs.getAttributeValue(NAMESPACE, ATTR_INCLUDE);
        // Same rule as the AFW check: OTA in any letter case adds the entry, other values are
        // logged, and an absent attribute is skipped.
        if (!INCLUDE_VALUE_FOR_OTA.equalsIgnoreCase(includeAttrValue)) {
            if (includeAttrValue != null) {
                Logger.err(TAG, "addHiddenIconsConfigForOta, invalid include attribute value:"
                        + includeAttrValue);
            }
            return;
        }

        Logger.info(TAG, "activity component should be hidden for ota, component:" + componentName);
        addConfigData(mHiddenComponentsForOta, componentName, packageName);
    }

    /**
     * 添加配置数据。
     *
     * @param data 需要保存配置的集合
     * @param componentName 组件名称
     * @param packageName 包名
     */
    private void addConfigData(Map<String, List<String>> data, String componentName, String packageName) {
        List<String> componentList = data.get(packageName);
        // A missing or empty list is replaced by a fresh one stored under the package, so after
        // this call the package key maps to a list.
        if (CollectionUtil.isListEmpty(componentList)) {
            componentList = new ArrayList<>(8);
            data.put(packageName, componentList);
        }
        // Duplicates are ignored, so an entry repeated in one file or across several files is
        // stored once.
        if (componentList.contains(componentName)) {
            return;
        }
        componentList.add(componentName);
    }

    /**
     * 获取xml文件名。
     *
     * @return xml文件名
     */
    @Override
    public abstract String getXmlFileName();
}
