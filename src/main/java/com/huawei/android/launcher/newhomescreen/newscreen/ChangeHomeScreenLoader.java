/*
 * Reads change-home layout XML into the launcher database and collects reserve apps and reserve
 * forms for later use. loadNewHomeScreen reads the system layout file and then the cloud one. Both
 * files are chosen by the current cell grid and launcher type, and each is walked tag by tag under
 * a favorites root. The reserveFavorite and reserveForm tags fill two in-memory pools. Any other
 * tag goes to the parser registered under its name, and several of those parsers are given this
 * loader itself. getReserveApp and getReserveForm then take items out of those pools one at a
 * time, removing each item they return.
 */
package com.huawei.android.launcher.newhomescreen.newscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.newhomescreen.ConfigAbilityForm;
import com.huawei.android.launcher.newhomescreen.itemparser.INewHomeParser;
import com.huawei.android.launcher.newhomescreen.itemparser.NewHomeCardFolderParser;
import com.huawei.android.launcher.newhomescreen.itemparser.NewHomeDesktopFormParser;
import com.huawei.android.launcher.newhomescreen.itemparser.NewHomeFavoriteParser;
import com.huawei.android.launcher.newhomescreen.itemparser.NewHomeFormCombinationParser;
import com.huawei.android.launcher.newhomescreen.itemparser.NewHomeFormStackParser;
import com.huawei.android.launcher.newhomescreen.itemparser.NewHomeItemParser;
import com.huawei.android.launcher.newhomescreen.itemparser.NewHomeWidgetParser;
import com.huawei.android.launcher.newhomescreen.util.NewHomeDbUtil;
import com.huawei.android.launcher.newhomescreen.util.NewHomeScreenUtil;
import com.huawei.android.launcher.presetlayout.AbilityFormParser;
import com.huawei.android.launcher.presetlayout.LayoutInfo;
import com.huawei.android.launcher.utils.HideApiManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Instances keep state across loads: the reserve pools grow with each parsed file and shrink as
 * items are taken, and the OTA screen ids are only what callers set.
 */
public class ChangeHomeScreenLoader {
    /** 沧海镜桌面布局 桌面id. */
    private int mOtaNewHomeScreenId;
    /** Ota之前前的桌面屏id. */
    private int mOtaOldHomeScreenId;
    /** 数据表格查询类. */
    private SQLiteDatabase mDb;
    /** 标签名到解析器的映射. */
    private Map<String, INewHomeParser> mParserItems;
    /** 数据库帮助类. */
    private DatabaseHelper mDatabaseHelper;
    /** 应用列表类. */
    private Set<ComponentName> mReserveApps;
    /** 卡片列表类. */
    private Map<Integer, Set<ConfigAbilityForm>> mReserveForms;

    /**
     * Same as the four-argument constructor with fromOta false, so the favorite and form-stack
     * parsers run in non-OTA mode.
     */
    public ChangeHomeScreenLoader(Context context, SQLiteDatabase db, DatabaseHelper databaseHelper) {
        this(context, db, databaseHelper, false);
    }

    /**
     * ChangeHomeScreenLoader构造函数.
     *
     * @param context context
     * @param db stores in <code>SQLiteDatabase</code>
     * @param databaseHelper databaseHelper
     * @param fromOta 是否是从ota解析xml
     */
    public ChangeHomeScreenLoader(Context context, SQLiteDatabase db, DatabaseHelper databaseHelper, boolean fromOta) {
        this.mDb = db;
        this.mDatabaseHelper = databaseHelper;
        // Linked collections keep XML order, so reserve items are handed out first in, first out,
        // and a repeated app collapses into its first place by ComponentName equality.
        mReserveApps = new LinkedHashSet<>(8);
        mReserveForms = new LinkedHashMap<>(8);
        // Must run after mDb and mDatabaseHelper are assigned, because the parsers are built from
        // those fields and would otherwise receive null.
        initParserItems(context, fromOta);
    }

    private void initParserItems(Context context, boolean isFromOta) {
        // Keys are the XML tag names that addHarmonyItem looks up; a tag with no entry here is
        // silently ignored.
        mParserItems = new HashMap<>(8);

        NewHomeItemParser newHomeFavoriteParser =
                new NewHomeFavoriteParser(mDb, mDatabaseHelper, context, this);
        // Only the favorite and form-stack parsers receive the OTA flag.
        newHomeFavoriteParser.setIsFromOta(isFromOta);
        mParserItems.put("favorite", newHomeFavoriteParser);

        mParserItems.put("desktopForm",
            new NewHomeDesktopFormParser(mDb, mDatabaseHelper, context, this));
        mParserItems.put("appwidget",
            new NewHomeWidgetParser(mDb, mDatabaseHelper, context, this));
        mParserItems.put("cardfolder",
            new NewHomeCardFolderParser(mDb, mDatabaseHelper, context, this));
        LayoutInfo abilityInfo =
                new LayoutInfo("abilityform", -1L, -1L, Settings.getLauncherType());
        mParserItems.put("abilityform", new AbilityFormParser(mDatabaseHelper, mDb, abilityInfo));

        LayoutInfo layoutInfo =
                new LayoutInfo("formstack", -1L, -100L, Settings.getLauncherType());
        NewHomeFormStackParser newHomeFormStackParser =
                new NewHomeFormStackParser(mDb, mDatabaseHelper, this, layoutInfo);
        newHomeFormStackParser.setIsFromOta(isFromOta);
        mParserItems.put("formstack", newHomeFormStackParser);
        LayoutInfo layoutInfoCombination = new LayoutInfo("formcombination", -1L, -1L,
                Settings.getLauncherType());
        mParserItems.put("formcombination",
                new NewHomeFormCombinationParser(mDb, mDatabaseHelper, layoutInfoCombination));
    }

    /**
     * 解析沧海镜桌面的系统布局文件和云端布局文件.
     *
     * @param context context
     * @param launcherType launcherType
     */
    public void loadNewHomeScreen(Context context, int launcherType) {
        if (context == null) {
            return;
        }
        // System file first, then cloud file; both feed the same parsers and pools, so cloud
        // reserve items queue behind system ones.
        loadNewHomeScreen(context, launcherType, getSystemLayoutFilePath(context, launcherType));

        loadNewHomeScreen(context, launcherType, getCloudLayoutFilePatch(context, launcherType));
    }

    private void loadNewHomeScreen(Context context, int launcherType, String filePath) {
        try {
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            XmlPullParser parser = null;
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(filePath);
                parser = Xml.newPullParser();
                // A null encoding lets the pull parser detect the encoding from the document
                // itself.
                parser.setInput(inputStream, null);
                loadNewHomeScreen(context, parser, launcherType);
            } catch (IOException | XmlPullParserException e) {
                Logger.err("OtaNewHomeScreenLoader ", "loadNewHomeScreen meet exception.");
            } catch (Exception e) {
                Logger.err("OtaNewHomeScreenLoader ", "loadNewHomeScreen throw exception.");
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Logger.err("OtaNewHomeScreenLoader ", "loadNewHomeScreen finally meet exception.");
                    }
                }
                // Clearing the input detaches the parser from the stream that was just closed.
                if (parser != null && !(parser instanceof XmlResourceParser)) {
                    parser.setInput(null);
                }
            }
        } catch (XmlPullParserException e) {
            Logger.err("OtaNewHomeScreenLoader ", "loadNewHomeScreen finally throw exception.");
        }
    }

    private void loadNewHomeScreen(Context context, XmlPullParser parser, int launcherType) {
        Logger.info("OtaNewHomeScreenLoader ", " loadNewHomeScreen begin.");
        try {
            // After moving to the favorites root, every start tag the loop meets is dispatched,
            // nested ones included unless a handler reads past them. The loop stops at the END_TAG
            // back at the root depth: with the root at depth 1, a closing tag at depth 2 keeps it
            // going, and the closing favorites tag ends it.
            HideApiManager.beginDocument(parser, "favorites");
            final int depth = parser.getDepth();
            int type;
            while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                    && type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    loadNewHomeScreenItems(context, parser, parser.getName(), launcherType);
                }
            }
        } catch (XmlPullParserException e) {
            Logger.err("OtaNewHomeScreenLoader ", "loadNewHomeScreen throw an exception.");
        } catch (IOException e) {
            Logger.err("OtaNewHomeScreenLoader ", "loadNewHomeScreen throw some exception.");
        }
        Logger.info("OtaNewHomeScreenLoader ", " loadNewHomeScreen end.");
    }

    private void loadNewHomeScreenItems(Context context, XmlPullParser parser, String name, int launcherType) {
        // The attribute view reads from the parser at its current start tag, so it is valid only
        // until the parser advances.
        AttributeSet attrs = Xml.asAttributeSet(parser);

        switch (name) {
            case "reserveForm":
                loadReserveForms(context, attrs);
                break;
            case "reserveFavorite":
                loadReserveApps(context, attrs, launcherType);
                break;
            default:
                addHarmonyItem(parser, name, launcherType);
                break;
        }
    }

    private void loadReserveApps(Context context, AttributeSet attr, int launcherType) {
        String packageName = LauncherProvider.getAttributeValue(attr, "packageName");
        String className = LauncherProvider.getAttributeValue(attr, "className");

        // Both names are needed to build the ComponentName; an entry missing either is dropped
        // without logging.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
            return;
        }

        if (!PackageManagerHelper.isApkInstalled(context, packageName)) {
            return;
        }

        final String tableName = mDatabaseHelper.getFavoriteTableName(launcherType);
        // An installed app for which NewHomeDbUtil.isIconOnDock reports true in this launcher
        // type's favorites table is not reserved.
        if (NewHomeDbUtil.isIconOnDock(mDb, tableName, packageName)) {
            return;
        }

        // Adding a component already in the set leaves the set and its order unchanged.
        mReserveApps.add(new ComponentName(packageName, className));
    }

    private void loadReserveForms(Context context, AttributeSet attr) {
        ConfigAbilityForm form = new ConfigAbilityForm(attr);
        // Invalid forms are dropped before the installed-package check.
        if (!form.isValid()) {
            return;
        }

        // 只保留所属应用已安装的卡片
        if (!PackageManagerHelper.isApkInstalled(context, form.getOriginalBundleName())) {
            return;
        }

        int formDimension = form.getFormDimension();
        // getOrDefault hands back a detached new set for an unseen dimension, so the put below is
        // what stores it. For example, two valid forms of dimension 2 end up in one set under key
        // 2, in XML order.
        Set<ConfigAbilityForm> forms = this.mReserveForms.getOrDefault(formDimension, new LinkedHashSet<>(8));
        forms.add(form);
        this.mReserveForms.put(formDimension, forms);
    }

    private void addHarmonyItem(XmlPullParser parser, String name, int launcherType) {
        INewHomeParser iNewHomeParser = mParserItems.get(name);
        if (iNewHomeParser == null) {
            return;
        }
        iNewHomeParser.addNewHomeItem(parser, launcherType);
    }

    /**
     * 获取一个预置应用.
     *
     * @return 返回1个应用
     */
    public Optional<ComponentName> getReserveApp() {
        Set<ComponentName> reserveApps = getReserveApps();
        if (reserveApps == null || reserveApps.isEmpty()) {
            return Optional.empty();
        }
        // Takes the first non-null app in insertion order and removes it, so repeated calls drain
        // the pool. Null entries are passed over and left in place.
        Iterator<ComponentName> iterator = reserveApps.iterator();
        while (iterator.hasNext()) {
            ComponentName next = iterator.next();
            if (next == null) {
                continue;
            }
            iterator.remove();
            return Optional.of(next);
        }
        return Optional.empty();
    }

    /**
     * 获取一个预置卡片.
     *
     * @param formDimension 卡片尺寸
     * @return 返回一个卡片
     */
    public Optional<ConfigAbilityForm> getReserveForm(int formDimension) {
        ConfigAbilityForm form;
        // The map is created in the constructor, so only the per-dimension set can be absent.
        Map<Integer, Set<ConfigAbilityForm>> reserveForms = getReserveForms();
        Set<ConfigAbilityForm> set = reserveForms.get(formDimension);
        if (set == null || set.isEmpty()) {
            return Optional.empty();
        }
        // Invalid forms are skipped but stay in the set. The first valid form is removed and
        // returned. If none is valid, form ends as null and an empty Optional comes back.
        Iterator<ConfigAbilityForm> each = set.iterator();
        while (true) {
            if (!each.hasNext()) {
                form = null;
                break;
            }
            form = each.next();
            if (!form.isValid()) {
                continue;
            }
            each.remove();
            break;
        }
        return Optional.ofNullable(form);
    }

    /**
     * 获取系统预置的布局文件路径.
     *
     * @param context 上下文
     * @param launcherType launcherType
     * @return 返回布局文件路径
     */
    public String getSystemLayoutFilePath(Context context, int launcherType) {
        if (context == null) {
            return "";
        }
        // Only this path checks context; the cloud variant relies on the public loadNewHomeScreen
        // rejecting a null context first.
        return NewHomeScreenUtil.getFilePath(getLayoutFileName(context, launcherType, true));
    }

    /**
     * 获取云端拷贝的布局文件路径.
     *
     * @param context 上下文
     * @param launcherType 桌面类型
     * @return 返回一个文件路径
     */
    private String getCloudLayoutFilePatch(Context context, int launcherType) {
        return NewHomeScreenUtil.getFilePath(getLayoutFileName(context, launcherType, false));
    }

    private String getLayoutFileName(Context context, int launcherType, boolean defaultWorkspace) {
        // Example: for a 4x6 grid and launcher type 1, the system name is
        // xml/4x6/hw_launcher_default_workspace_change_home.xml and the cloud name swaps default
        // for cloud.
        int[] xy = CellNumCalculator.getInstance(context).getCellNumXY(launcherType);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("xml").append('/').append(xy[0]).append('x')
            .append(xy[1]).append('/');
        String name;
        if (launcherType == 1) {
            name = defaultWorkspace ? "hw_launcher_default_workspace_change_home.xml"
                : "hw_launcher_cloud_workspace_change_home.xml";
        } else if (launcherType == 4) {
            name = defaultWorkspace ? "hw_launcher_default_workspace_change_home_drawerui.xml"
                : "hw_launcher_cloud_workspace_change_home_drawerui.xml";
        } else {
            // Only launcher types 1 and 4 have change-home files; any other type yields an empty
            // name without the grid prefix.
            return "";
        }
        stringBuilder.append(name);
        return stringBuilder.toString();
    }

    /**
     * 沧海镜桌面 桌面id.
     *
     * @return int 桌面id
     */
    public int getOtaNewHomeScreenId() {
        // Both OTA screen ids start at 0 and change only through the setters; the loader itself
        // never assigns them.
        return mOtaNewHomeScreenId;
    }

    public int getOtaOldHomeScreenId() {
        return mOtaOldHomeScreenId;
    }

    /**
     * 应用列表类.
     *
     * @return Set<ComponentName> 列表
     */
    public Set<ComponentName> getReserveApps() {
        // Returns the live set, so anything a caller removes here is also gone for getReserveApp.
        return mReserveApps;
    }

    /**
     * 卡片列表类.
     *
     * @return Map<Integer, Set<ConfigAbilityForm>> 按卡片尺寸分组的列表
     */
    public Map<Integer, Set<ConfigAbilityForm>> getReserveForms() {
        // Returns the live map, so changes made by callers affect what getReserveForm hands out.
        return mReserveForms;
    }

    public void setOtaNewHomeScreenId(int otaNewHomeScreenId) {
        mOtaNewHomeScreenId = otaNewHomeScreenId;
    }

    public void setOtaOldHomeScreenId(int otaOldHomeScreenId) {
        mOtaOldHomeScreenId = otaOldHomeScreenId;
    }

}
