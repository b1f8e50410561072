/*
 * Loads the fill-form card configuration on a pool thread, reading a custom XML file when a path
 * for it resolves and the bundled asset otherwise. Parsing walks the document's top-level
 * children, and each supported section tag hands its abilityform children to a handler chosen by
 * that tag's name. The colorType and classType sections fill static maps keyed by integer type,
 * while default, replaceForm and mainScreenForm each fill their own static list. Every load clears
 * all five collections before parsing, and the static getters hand back those same live
 * collections, so callers see later loads.
 */
package com.huawei.android.launcher.wisdomlayout;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.newhomescreen.util.NewHomeScreenUtil;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.HideApiManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.wisdomlayout.layout.FillFormInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Manager to contain all supported  wisdomFillForm card by xml loading
 */
public class WisdomFillFormManager {
    private static final String TAG = "WisdomFillFormCardManager";

    private static final String LAYOUT_WISDOM_FORM_FILE = "hw_launcher_wisdom_fill_form.xml";

    private static final String ABILITY_FORM_NODE = "abilityform";

    private static final String CUSTOM_FORM_PATH = "xml/hw_launcher_wisdom_fill_form.xml";

    private static WisdomFillFormManager sWisdomFillFormManager;

    /**
     * Maps each integer listed in an abilityform's colorType attribute to the forms that named it;
     * one form naming several values is stored once per value.
     */
    private static ConcurrentHashMap<Integer, List<FillFormInfo>> sColorFillFormInfoMap = new ConcurrentHashMap<>(8);

    /**
     * Same shape as the color map, keyed by the integers in the classType attribute.
     */
    private static ConcurrentHashMap<Integer, List<FillFormInfo>> sClassificationFillFormInfoMap = new ConcurrentHashMap<>(8);

    /**
     * These three lists take abilityform entries in document order from the default, replaceForm
     * and mainScreenForm sections, one FillFormInfo per entry.
     */
    private static CopyOnWriteArrayList<FillFormInfo> sDefaultFillFormInfoList = new CopyOnWriteArrayList<>();

    private static CopyOnWriteArrayList<FillFormInfo> sReplaceFillFormInfoList = new CopyOnWriteArrayList<>();

    private static CopyOnWriteArrayList<FillFormInfo> sMainScreenFormInfoList = new CopyOnWriteArrayList<>();

    /**
     * 支持的动态配置智慧布局的标签类型
     */
    private CopyOnWriteArrayList<String> mSupportWisdomFormType = new CopyOnWriteArrayList<>();

    /**
     * 不允许外部调用，通过getInstance获取
     */
    private WisdomFillFormManager() {
        initSupportWisdomFormType();
    }

    /**
     * 获取单例对象
     *
     * @return 单例对象
     */
    public static WisdomFillFormManager getInstance() {
        synchronized (WisdomFillFormManager.class) {
            if (sWisdomFillFormManager == null) {
                sWisdomFillFormManager = new WisdomFillFormManager();
            }
            return sWisdomFillFormManager;
        }
    }

    /**
     * These names are the only section tags parsing descends into, and each must also appear as a
     * case in parseAndSaveFillForm or its forms are dropped.
     */
    private void initSupportWisdomFormType() {
        mSupportWisdomFormType.add("colorType");
        mSupportWisdomFormType.add("classType");
        mSupportWisdomFormType.add("default");
        mSupportWisdomFormType.add("replaceForm");
        mSupportWisdomFormType.add("mainScreenForm");
    }

    /**
     * 加载xml文件
     *
     * @param context 上下文
     */
    public void init(Context context) {
        // Runs asynchronously, so init returns before any data exists and the getters can return
        // empty collections until the load finishes.
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> loadWisdomFillFormCard(context),
                "WisdomFillFormManager.init"));
    }

    private void loadWisdomFillFormCard(Context context) {
        if (context == null) {
            return;
        }

        // An empty path means no custom file applies, so the bundled asset is read instead.
        String filePath = getFillFormCardFilePathFromCustom();
        InputStream is = null;
        XmlPullParser parser = null;
        try {
            if (TextUtils.isEmpty(filePath)) {
                is = context.getAssets().open(LAYOUT_WISDOM_FORM_FILE);
            } else {
                is = new FileInputStream(filePath);
            }
            parser = Xml.newPullParser();
            // A null encoding lets the pull parser detect the encoding from the stream itself.
            parser.setInput(is, null);
            parseAndSaveFillFormCardData(parser);
        } catch (IOException | XmlPullParserException ex) {
            Logger.err(TAG, "loadFillFormCardFromDefaultAssets meet exception.");
        } catch (Exception e) {
            Logger.err(TAG, "loadFillFormCardFromDefaultAssets throw exception.");
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (java.io.IOException ex) {
                    Logger.err(TAG, "loadFillFormCardFromDefaultAssets finally meet exception.");
                }
            }
            try {
                // Parsers that are XmlResourceParser are left alone; for the one created here,
                // resetting the input to null drops its reference to the now-closed stream.
                if (parser != null && !XmlResourceParser.class.isInstance(parser)) {
                    parser.setInput(null);
                }
            } catch (XmlPullParserException ex) {
                Logger.err(TAG, "loadFillFormCardFromDefaultAssets finally throw exception.");
            }
        }
    }

    /**
     * 解析和保存装修表单信息
     *
     * @param parser 解析器
     */
    private void parseAndSaveFillFormCardData(XmlPullParser parser) {
        Logger.info(TAG, "parseAndSaveFillFormCardData begin.");
        try {
            // Clearing first makes a reload replace earlier data rather than append to it; if
            // parsing fails partway, only the forms read before the error remain.
            clearForm();
            // The attribute set is backed by the parser, so this single object reads whichever tag
            // the parser is on when a form is built.
            AttributeSet attrs = Xml.asAttributeSet(parser);
            // Passes the parser to HideApiManager.beginDocument with the root name favorites
            // before the children are walked.
            HideApiManager.beginDocument(parser, "favorites");
            int type;
            int depth = parser.getDepth();
            // Stops at the end tag belonging to the starting depth or at end of document; each
            // supported section is consumed by parseAndSaveWisdomFillFormType up to its own end
            // tag, so this loop only sees top-level children.
            while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                    && type != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }

                // Start tags with any other name are skipped, but the loop still steps through
                // their children, so a supported tag nested inside one is also treated as a
                // section.
                if (isWisdomParseFormType(parser.getName())) {
                    parseAndSaveWisdomFillFormType(parser, attrs);
                }
            }
        } catch (XmlPullParserException e) {
            Logger.err(TAG, "parseAndSaveFillFormCardData throw an exception.");
        } catch (IOException e) {
            Logger.err(TAG, "parseAndSaveFillFormCardData throw some exception.");
        }
        Logger.info(TAG, "parseAndSaveFillFormCardData end.");
    }

    private boolean isWisdomParseFormType(String name) {
        return mSupportWisdomFormType.contains(name);
    }

    private void clearForm() {
        sColorFillFormInfoMap.clear();
        sClassificationFillFormInfoMap.clear();
        sDefaultFillFormInfoList.clear();
        sReplaceFillFormInfoList.clear();
        sMainScreenFormInfoList.clear();
    }

    /**
     * 解析和保存默认场景下的表单信息列表
     *
     * @param parser 解析器
     * @param attrs 属性列表
     */
    private void parseAndSaveWisdomFillFormType(XmlPullParser parser, AttributeSet attrs) {
        try {
            String parserType = parser.getName();
            // The depth is the type tag's own, taken before the first child event, so the loop
            // below runs until that tag's closing tag.
            int depth = parser.getDepth();
            int type = parser.next();
            while (type != XmlPullParser.END_TAG || parser.getDepth() > depth) {
                if (type != XmlPullParser.START_TAG) {
                    type = parser.next();
                    continue;
                }

                // The section name is passed along because the abilityform child carries no
                // section of its own.
                parseAndSaveFillForm(parser, attrs, parserType);
                type = parser.next();
            }
        } catch (XmlPullParserException e) {
            Logger.err(TAG, "parseWisdomFillFormType throw an exception.");
        } catch (IOException e) {
            Logger.err(TAG, "parseWisdomFillFormType throw some exception.");
        }
    }

    private void parseAndSaveFillForm(XmlPullParser parser, AttributeSet attrs, String parserType) {
        String name = parser.getName();
        // Only abilityform elements become forms; other children of a section are ignored.
        if (!ABILITY_FORM_NODE.equals(name)) {
            return;
        }

        switch (parserType) {
            case "colorType":
                parseAndSaveColorFormInfo(attrs);
                break;
            case "classType":
                parseAndSaveClassificationFormInfo(attrs);
                break;
            case "replaceForm":
                parseAndSaveFormInfo(sReplaceFillFormInfoList, attrs);
                break;
            case "mainScreenForm":
                parseAndSaveFormInfo(sMainScreenFormInfoList, attrs);
                break;
            case "default":
                parseAndSaveFormInfo(sDefaultFillFormInfoList, attrs);
                break;
            default:
                break;
        }
    }

    /**
     * 获取自定义装修表单文件的路径
     *
     * @return 自定义装修表单文件的路径
     */
    private String getFillFormCardFilePathFromCustom() {
        return NewHomeScreenUtil.getFilePath(CUSTOM_FORM_PATH);
    }

    /**
     * 解析和保存配色信息
     *
     * @param attrs 属性列表
     */
    private void parseAndSaveColorFormInfo(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        String color = LauncherProvider.getAttributeValue(attrs, "colorType");
        if (TextUtils.isEmpty(color)) {
            return;
        }
        // For "1,3" two FillFormInfo objects are built from the same attributes, one with color
        // type 1 stored under key 1 and one with 3 under key 3.
        String[] paras = color.split(",");
        if (paras.length == 0) {
            return;
        }
        try {
            for (String para : paras) {
                int colorType = DataProcessUtil.string2Int(para, -1);
                // Any entry that string2Int turns into -1 is skipped while the remaining entries
                // are still stored.
                if (colorType != -1) {
                    // getOrDefault gives a fresh list for a new key, and the put below is what
                    // inserts it; for an existing key it just stores the same list again.
                    List<FillFormInfo> list = sColorFillFormInfoMap.getOrDefault(colorType, new ArrayList<>(8));
                    FillFormInfo fillFormInfo = new FillFormInfo(attrs);
                    fillFormInfo.setColorType(colorType);
                    list.add(fillFormInfo);
                    sColorFillFormInfoMap.put(colorType, list);
                }
            }
        } catch (NumberFormatException e) {
            Logger.warn(TAG, "parserColorFormInfo -> Para NumberFormatException");
        }
    }

    /**
     * 解析和保存装修表单信息
     *
     * @param attrs 属性列表
     */
    private void parseAndSaveClassificationFormInfo(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        String classType = LauncherProvider.getAttributeValue(attrs, "classType");
        if (TextUtils.isEmpty(classType)) {
            return;
        }
        // Parsed exactly like colorType, but the value is stored through setClassificationType and
        // keyed into the classification map.
        String[] paras = classType.split(",");
        if (paras.length == 0) {
            return;
        }
        try {
            for (String para : paras) {
                int clsType = DataProcessUtil.string2Int(para, -1);
                if (clsType != -1) {
                    List<FillFormInfo> list = sClassificationFillFormInfoMap.getOrDefault(clsType, new ArrayList<>(8));
                    FillFormInfo fillFormInfo = new FillFormInfo(attrs);
                    fillFormInfo.setClassificationType(clsType);
                    list.add(fillFormInfo);
                    sClassificationFillFormInfoMap.put(clsType, list);
                }
            }
        } catch (NumberFormatException e) {
            Logger.warn(TAG, "parserColorFormInfo -> Para NumberFormatException");
        }
    }

    /**
     * 解析和保存装修表单信息
     *
     * @param list 表单信息列表
     * @param attrs 属性列表
     */
    private void parseAndSaveFormInfo(CopyOnWriteArrayList<FillFormInfo> list, AttributeSet attrs) {
        if (list != null && attrs != null) {
            FillFormInfo fillFormInfo = new FillFormInfo(attrs);
            list.add(fillFormInfo);
        }
    }

    /**
     * All five getters return the static collection objects themselves, and they are cleared and
     * refilled in place on the next load.
     */
    public static ConcurrentHashMap<Integer, List<FillFormInfo>> getClassificationFillFormInfoMap() {
        return sClassificationFillFormInfoMap;
    }

    public static ConcurrentHashMap<Integer, List<FillFormInfo>> getColorFillFormInfoMap() {
        return sColorFillFormInfoMap;
    }

    public static List<FillFormInfo> getDefaultFillFormInfoList() {
        return sDefaultFillFormInfoList;
    }

    public static List<FillFormInfo> getMainScreenFormInfoList() {
        return sMainScreenFormInfoList;
    }

    public static List<FillFormInfo> getReplaceFillFormInfoList() {
        return sReplaceFillFormInfoList;
    }
}
