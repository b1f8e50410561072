/*
 * Manages launcher shortcuts defined in XML config files. It parses those files into the
 * cust_shortcut SQLite table. When a workspace item is loaded, it resolves a shortcut id to a
 * localized title, icon and link from that table. When the item is clicked, it launches the link
 * as a URI view, an app intent or a call intent. Every such item is recognised by one fixed
 * activity class in its intent, with the id in the shortcutid extra, and the static methods work
 * only from that extra and the table. The singleton's caches and lists live only during
 * checkAndInitShortcutTable, where loading fills them, the HOTA replace, add and delete passes
 * read them, the handled ids are saved to shared preferences, and all of it is then cleared.
 */
package com.huawei.launcher.cust;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import com.huawei.android.launcher.CustomizedXmlPath;
import com.huawei.android.launcher.FastBitmapDrawable;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.MutilSelectedIcons;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.provider.SQLiteTransaction;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.HideApiManager;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.launcher.cust.followcountry.FollowCountryUtil;
import com.huawei.launcher.cust.shortcut.ShortcutReplaceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <pre>
 * 负责处理快捷方式，本类几个场景需要处理 <br>
 * 1 负责快捷方式子集按照参数指定的时机，加载到数据库，目的是为了让launcher向客户指定的快捷方式Activity取值 <br>
 * 2 负责在workspace上初始化加载快捷方式，客户在配置文件里面定义 <br>
 * 3 负责在icon ClickListener时候的点击操作，目的是当客户点击快捷方式的时候，我们根据配置的KEY去数据库查询快捷方式值，目的是统一快捷方式与app等操作接口
 * </pre>
 */
public class LauncherShortcutManager {
    private static final String TAG = "LauncherShortcutManager";

    /**
     * Relative config path; CustomizedXmlPath and CustUtils resolve it to a real file, and it is
     * the fallback when no per-mccmnc file exists.
     */
    private static final String DEFAULT_CONFIG_FILE = "xml/hw_launcher_shortcut_config.xml";

    private static final String OCCUPIED_CONFIG_FILE = "xml/hw_launcher_shortcut_occupied_config.xml";

    private static final String COTA_CONFIG_FILE = "xml/hw_launcher_shortcut_cota_config.xml";

    /**
     * Joined with FILE_REPLACE_NAME and an mccmnc value, giving a per-network file such as
     * xml/hw_launcher_shortcut_config_00101.xml for mccmnc 00101.
     */
    private static final String CONFIG_NAME_PREFIX = "hw_launcher_shortcut_config_";

    private static final String CUST_SHORTCUT_TABLE = "cust_shortcut";

    /**
     * Appended to the link in startUri only when CustUtils.isFastAppCenter accepts the target URI.
     */
    private static final String FAST_APP_REFERRER = "&channel=com.huawei.android.launcher";

    private static final String FILE_REPLACE_NAME = "xml/";

    /**
     * An old or new value containing this slash is read as a flattened ComponentName ("pkg/cls");
     * one without it is read as a shortcut id.
     */
    private static final String LATERAL_KEY = "/";

    private static final String SHORTCUT_TYPE_SCHEME = "scheme";

    private static final String SHORTCUT_TYPE_CATEGORY = "category";

    private static final String SHORTCUT_TYPE_MIME = "mime";

    private static final String SHORTCUT_TYPE_DATA = "data";

    private static final String SHORTCUT_TYPE_COMPONENT = "component";

    private static final String SHORTCUT_TYPE_PACKAGE = "package";

    private static final String SHORTCUT_TYPE_ACTION = "action";

    private static final String LAUNCHERSHORTCUT_FOLDER = "/launchershortcut/";

    private static final String ENCODING_METHOD = "UTF-8";

    private static final String CONFIG_NAME = "hw_launcher_shortcut_config";

    /**
     * Despite its name, this separates a key from its value inside one link pair, as in
     * "package:com.example".
     */
    private static final String LANGUAGE_SUFFIX = ":";

    /**
     * Separates the key:value pairs of a link string, so "action:X;package:Y" yields two pairs.
     */
    private static final String SHORTCUT_SUFFIX = ";";

    /**
     * A config entry whose language is empty or equals this (ignoring case) is the default entry
     * for its shortcut id; other entries can inherit its link and icon.
     */
    private static final String DEFAULT_LANGUAGE = "en_us";

    private static final String SHORTCUT_COTA_CONFIG_NAME = "hw_launcher_shortcut_cota_config";

    private static final String SHORTCUT_OCCUPIED_CONFIG_NAME = "hw_launcher_shortcut_occupied_config";

    private static final String PRIMARY_KEY = "_id";

    private static final String INSTALL_REPLACE_KEY = "installReplace";

    private static final String UNINSTALL_KEY = "uninstall";

    private static final String ATTR_HOTA_ADD_ATTRIBUTE = "hotaadd";

    private static final String ATTR_REPLACE_OLD_NAME = "old";

    private static final String ATTR_SHORTCUT_LINK = "link";

    private static final String ATTR_SHORTCUT_LANGUAGE = "language";

    private static final String ATTR_SHORTCUT_TITLE = "title";

    private static final String ATTR_SHORTCUT_ICON = "icon";

    private static final String ATTR_SHORTCUT_TYPE = "type";

    private static final String ATTR_SHORTCUT_ID = "shortcutid";

    private static final String TAG_REPLACE_SHORTCUT = "shortcut-replace";

    private static final String TAG_DELETE_SHORTCUT = "shortcut-delete";

    private static final String TAG_SHORTCUT = "shortcut";

    private static final String ITEM_TYPE = "itemType";

    /**
     * Shared preferences file name, also read by deleteShortcutTableIfNeeded for the CONFIG_NAME
     * key.
     */
    private static final String HOTA_REP_ADD_PREFERENCES_NAME = "launcher_flag";

    /**
     * Holds every shortcut id handled by earlier replace/add passes, joined and terminated by ";",
     * for example "a;b;".
     */
    private static final String HOTA_REP_ADD_SHORTCUT_KEY = "hota_rep_add_shortcut_list";

    private static final String REPLACE_AND_ADD_SHORTCUT_SEPARATOR = ";";

    private static final String ROOT_TAG = "shortcuts";

    /**
     * Launcher type passed to CellNumCalculator, LauncherCustProvider and generateNewId to pick
     * the desktop favorites table.
     */
    private static final int LAUNCHER_TYPE_DESKTOP = 1;

    /**
     * Launcher type for the PFAPPS favorites table; replaceShortcutWithComp also uses it to pick
     * itemType 1 instead of 0.
     */
    private static final int LAUNCHER_TYPE_PFAPPS = 4;

    /**
     * Created lazily by getInst; the synchronized method keeps concurrent first calls from
     * building two instances.
     */
    private static LauncherShortcutManager sInstance;

    /**
     * 快捷方式在xml配置的关联关系
     */
    private Map<ShortcutAndComponent, ShortcutAndComponent> mShortcutCompMaps = new HashMap<>(16);

    /**
     * 快捷方式缓存
     */
    private Map<String, List<ShortcutLinkInfo>> mShortcutConfigs = new HashMap<>(16);

    /**
     * 当前xml中出现过的快捷图标缓存
     */
    private final List<String> mAllShortcutList = new ArrayList<>(8);

    /**
     * 当前xml中出现过的HOTA添加的快捷图标缓存
     */
    private final List<String> mHotaAddShortcutList = new ArrayList<>(8);

    /**
     * 配置文件中的删除快捷列表
     */
    private final List<String> mDeleteShortcutList = new ArrayList<>(8);

    /**
     * Private so getInst is the only way to obtain the shared instance and its config caches.
     */
    private LauncherShortcutManager() {
    }

    /**
     * get singleton
     *
     * @return LauncherShortcutManager
     */
    public static synchronized LauncherShortcutManager getInst() {
        if (sInstance == null) {
            sInstance = new LauncherShortcutManager();
        }
        return sInstance;
    }

    /**
     * 快捷方式点击处理
     *
     * @param info the info
     * @return boolean
     */
    public static boolean handleClickLauncherShortcut(ShortcutInfo info) {
        // A null info cannot be a launcher shortcut, so the caller's normal launch path handles
        // it.
        if (info == null) {
            return false;
        }

        // The component comes from mIntent first and from getComponent() second; if both are
        // missing it stays null, isLauncherShortcut returns false, and the click falls back to the
        // normal path.
        ComponentName componentName = null;
        if (info.mIntent != null) {
            componentName = info.mIntent.getComponent();
        } else if (info.getComponent() != null) {
            componentName = info.getComponent();
        } else {
            Logger.warn(TAG, "Can't get component from info!");
        }

        // 当前准备启动的应用不是Launcher shortcut，则走正常流程; 否则需要做处理
        if (!isLauncherShortcut(componentName)) {
            return false;
        }

        Logger.info(TAG, String.format(Locale.ENGLISH, "handleClickLauncherShortcut, shortcutId: %s",
            info.getShortcutId()));
        // Returning true tells the caller the click was consumed here, even if startShortcut later
        // finds no link and only logs.
        startShortcut(info);
        return true;
    }

    /**
     * 根据shortcutId从配置表cust_shortcurt查询shortcut启动信息，然后启动shortcut
     *
     * @param context Context
     * @param intent Intent
     * @param info ShortcutInfo
     */
    public static void launchLauncherShortcut(final Context context, final Intent intent, final ShortcutInfo info) {
        if (info == null || intent == null) {
            return;
        }

        // When the item already carries a link the database lookup is skipped; otherwise
        // getLauncherShortcutInfo refills title, type, link and icon from cust_shortcut, and the
        // launch only happens when that succeeds.
        if (!TextUtils.isEmpty(info.getShortcutLink())
            || getLauncherShortcutInfo(intent, info, info.getItemType(), context,
            LauncherApplication.getActiveInstance().getIconCache(), info.getUser())) {
            startShortcut(info);
        } else {
            Logger.err(TAG, "Unable to get the shortcutLink details");
        }
    }

    /**
     * is shortcut
     *
     * @param intent Intent
     * @return boolean
     */
    public static boolean isLauncherShortcut(Intent intent) {
        if (intent != null && intent.getComponent() != null) {
            String className = intent.getComponent().getClassName();
            return isLauncherShortcut(className);
        }
        return false;
    }

    /**
     * is shortcut
     *
     * @param componentName ComponentName
     * @return boolean
     */
    public static boolean isLauncherShortcut(final ComponentName componentName) {
        if (componentName == null) {
            return false;
        }
        String className = componentName.getClassName();
        return isLauncherShortcut(className);
    }

    /**
     * is shortcut
     *
     * @param className String
     * @return boolean
     */
    public static boolean isLauncherShortcut(final String className) {
        // All launcher shortcuts share this one activity class as their intent target; they are
        // told apart only by the shortcutid extra.
        return "com.huawei.launcher.cust.LauncherShortcutActivity".equals(className);
    }

    /**
     * is shortcut and not remove
     *
     * @param info info
     * @param selectedIcons MutilSelectedIcons
     * @return boolean
     */
    public static boolean isLauncherShortcutNotRemove(final ShortcutInfo info, final MutilSelectedIcons selectedIcons) {
        // 判断多选是不是选中了超过一个图标
        if (selectedIcons != null && selectedIcons.isInMutilSelectMode()) {
            // With more than one icon selected in multi-select mode, every selected item must be a
            // launcher shortcut and must also be non-removable; a single non-matching item makes
            // the answer false for the whole group.
            if (selectedIcons.hasSelectedMoreIcons()) {
                // 多选选中了超过1个图标
                for (MutilSelectedIcons.SelectedObject selected : selectedIcons.getSelectedObjects()) {
                    // 判断所有选中图标是否是快捷，并且判断已选择的所有快捷中是否全部为卸载设为为否的图标
                    ShortcutInfo shortcutInfo = selected.getShortcutInfo();
                    // An item counts as a launcher shortcut if either its mIntent or its component
                    // names the shortcut activity.
                    if (!isLauncherShortcut(shortcutInfo.mIntent) && !isLauncherShortcut(
                        shortcutInfo.getComponent())) {
                        return false;
                    }
                    if (!isLauncherShortcutNotRemove(shortcutInfo)) {
                        return false;
                    }
                }
            }
        }
        // The info itself is always checked last, so with no multi-select or a single selection
        // only this item decides the answer.
        return isLauncherShortcutNotRemove(info);
    }

    /**
     * 判断是否为卸载字段为否的快捷方式
     *
     * @param info ItemInfo
     * @return boolean
     */
    public static boolean isLauncherShortcutNotRemove(final ItemInfo info) {
        if (!(info instanceof ShortcutInfo)) {
            return false;
        }

        // Non-removable means the intent targets the shortcut activity and the uninstall value is
        // exactly 0; config entries without an uninstall attribute default to 1, so only an
        // explicit uninstall="0" yields true.
        if (info.getIntent() != null
            && isLauncherShortcut(info.getIntent())
            && (((ShortcutInfo) info).getShortcutUninstall() == 0)) {
            return true;
        }
        return false;
    }

    /**
     * Gets the launcher shortcut info.
     *
     * @param intent the intent
     * @param info the info
     * @param itemType Int
     * @param context Context
     * @param iconCache IconCache
     * @param user UserHandleCompat
     * @return boolean
     */
    public static boolean getLauncherShortcutInfo(final Intent intent, final ShortcutInfo info, final int itemType,
        final Context context, final IconCache iconCache, final UserHandleCompat user) {
        if (intent == null || info == null || context == null || iconCache == null) {
            return false;
        }

        // Read only for the log; fillLauncherShortcutInfo reads the same extra again and an absent
        // extra becomes "", which getShortcutLinkInfo turns into null.
        String shortcutId = IntentUtils.getIntentStringExtra(intent, ATTR_SHORTCUT_ID, "");
        Logger.info(TAG, String.format(Locale.ENGLISH, "getLauncherShortcutInfo shortcut id: %s", shortcutId));

        info.setItemType(itemType);
        // The intent must carry a component; getComponent() returning null would throw here,
        // before any try block.
        info.componentName = intent.getComponent().clone();

        // While the user's profile is in quiet mode, 8 is OR-ed into the disabled flags, so bits
        // already set are kept.
        if (UserManagerCompat.getInstance(context).isQuietModeEnabled(user)) {
            info.setShortcutDisabled(info.getShortcutDisabled() | 8);
        }

        // The result is false when no row matches the id or the lookup throws; the info keeps the
        // item type and component set above either way.
        return fillLauncherShortcutInfo(info, intent, context, iconCache, user);
    }

    private static boolean fillLauncherShortcutInfo(final ShortcutInfo info, final Intent intent, Context context,
        IconCache iconCache, final UserHandleCompat user) {
        try {
            info.setShortcutId(IntentUtils.getIntentStringExtra(intent, ATTR_SHORTCUT_ID, ""));

            // Resolves the row for the current locale, falling back to the default-language row,
            // with its icon already filled by fillShortcutInfoIcon.
            ShortcutLinkInfo linkInfo = getShortcutLinkInfo(info.getShortcutId());
            if (linkInfo == null) {
                Logger.err(TAG, "fillLauncherShortcutInfo shortcut info is null");
                return false;
            }

            info.setTitle(linkInfo.title);
            info.setShortcutType(linkInfo.type);
            info.setShortcutLink(linkInfo.link);
            info.setShortcutUninstall(linkInfo.uninstall);
            // A missing or recycled bitmap falls back to the icon cache's default icon for the
            // user, and the item is not marked as having a custom icon.
            if (linkInfo.icon == null || linkInfo.icon.isRecycled()) {
                info.setIcon(iconCache.getDefaultIcon(user));
                return true;
            }

            // The configured bitmap is passed through Utilities.createIconBitmap for this item
            // type, and mIsCustomIcon flags it as not coming from the icon cache.
            info.setIcon(Utilities.createIconBitmap(new FastBitmapDrawable(linkInfo.icon), context,
                info.getItemType()));
            info.mIsCustomIcon = true;
            return true;
        } catch (SQLiteException exception) {
            Logger.err(TAG, "fillLauncherShortcutInfo database error.");
        } catch (Exception exception) {
            Logger.err(TAG, "fillLauncherShortcutInfo Failed.");
        }

        return false;
    }

    /**
     * add launcher shortcut info to intent values.
     *
     * @param intent the intent
     * @param values the values
     * @param attrs the attrs
     */
    public static void addLauncherShortcutInfo(final Intent intent, final ContentValues values,
        final AttributeSet attrs) {
        if (intent == null || values == null || attrs == null) {
            return;
        }
        if (!isLauncherShortcut(intent)) {
            return;
        }

        // The shortcut id comes from the shortcutid attribute of the layout XML element; items
        // without it are left untouched.
        String shortcutId = LauncherProvider.getAttributeValue(attrs, ATTR_SHORTCUT_ID);
        if (!TextUtils.isEmpty(shortcutId)) {
            intent.putExtra(ATTR_SHORTCUT_ID, shortcutId);
            // The stored intent column is rewritten so the saved favorite carries the shortcutid
            // extra, which later lookups on load and on click depend on.
            values.put("intent", intent.toUri(0));
        }
    }

    /**
     * Same as addLauncherShortcutInfo but only adds the shortcutid extra to the intent, with no
     * ContentValues to update; non-shortcut intents and empty ids are left unchanged.
     */
    public static void addShortcutIntentExtra(final Intent intent, final AttributeSet attrs) {
        if (intent == null || attrs == null) {
            return;
        }

        if (!isLauncherShortcut(intent)) {
            return;
        }

        String shortcutId = LauncherProvider.getAttributeValue(attrs, ATTR_SHORTCUT_ID);
        Logger.info(TAG, String.format(Locale.ENGLISH, "add shortcut intent extra shortcutId: %s", shortcutId));

        if (!TextUtils.isEmpty(shortcutId)) {
            intent.putExtra(ATTR_SHORTCUT_ID, shortcutId);
        }
    }

    /**
     * remove the shortcutId.
     *
     * @param intent the intent
     */
    public static void removeLauncherShortcutExtra(Intent intent) {
        if (intent == null) {
            return;
        }
        // Strips the shortcutid extra so the intent no longer resolves to a cust_shortcut row; a
        // null intent is ignored.
        intent.removeExtra(ATTR_SHORTCUT_ID);
    }

    /**
     * 从配置文件获取对应的快捷方式配置.
     *
     * @param shortcutId the shortcut id
     * @return the shortcut info
     */
    private static ShortcutLinkInfo getShortcutLinkInfo(String shortcutId) {
        // Returns null when the launcher database is unavailable or the id is empty, before any
        // query runs.
        SQLiteDatabase database = CustUtils.getLauncherDatabase();
        if (database == null || TextUtils.isEmpty(shortcutId)) {
            return null;
        }

        // One shortcut id can have several rows, one per configured language.
        List<ShortcutLinkInfo> infoList = getShortcutLinkInfoList(database, shortcutId);
        if (infoList.isEmpty()) {
            Logger.err(TAG, String.format(Locale.ENGLISH, "Can not find shortcut info for: %s", shortcutId));
            return null;
        }

        // A default-language row is required; without one the whole lookup fails, even if a row
        // matches the current locale.
        int defIndex = getDefaultInfoIndex(infoList);
        if (defIndex >= infoList.size() || defIndex == -1) {
            Logger.err(TAG, String.format(Locale.ENGLISH, "Can not find default shortcut info for: %s", shortcutId));
            return null;
        }
        // When no row matches the locale, the default row's index is used instead.
        int index = getLanguageMatchInfoIndex(infoList);
        if (index >= infoList.size() || index == -1) {
            index = defIndex;
        }

        ShortcutLinkInfo linkInfo = infoList.get(index);
        // The chosen row may lack its own icon, so the default row's index is passed for the
        // fallback chain.
        fillShortcutInfoIcon(infoList, linkInfo, defIndex);
        return linkInfo;
    }

    /**
     * Returns the index of the first row whose language is empty or "en_us" (ignoring case),
     * skipping null entries; -1 when the list is empty or has no such row.
     */
    private static int getDefaultInfoIndex(List<ShortcutLinkInfo> infoList) {
        if (CollectionUtil.isListEmpty(infoList)) {
            return -1;
        }

        for (ShortcutLinkInfo info : infoList) {
            if (info == null) {
                continue;
            }

            if (TextUtils.isEmpty(info.language) || DEFAULT_LANGUAGE.equalsIgnoreCase(info.language)) {
                return infoList.indexOf(info);
            }
        }

        return -1;
    }

    /**
     * Returns the index of the first row whose non-empty language equals the device locale or is a
     * prefix of it, or -1; rows without a language are never matched here.
     */
    private static int getLanguageMatchInfoIndex(List<ShortcutLinkInfo> infoList) {
        if (CollectionUtil.isListEmpty(infoList)) {
            return -1;
        }

        // Locale.toString gives forms such as "en_GB", lowercased here to "en_gb".
        String locale = Locale.getDefault().toString().toLowerCase(Locale.ENGLISH);

        for (ShortcutLinkInfo info : infoList) {
            if (info == null) {
                continue;
            }

            if (TextUtils.isEmpty(info.language)) {
                continue;
            }

            // Prefix matching lets a row with language "en" match locale "en_gb"; the first
            // matching row in query order wins, so a broader prefix listed earlier beats an exact
            // match listed later.
            if (locale.equalsIgnoreCase(info.language) || locale.startsWith(info.language)) {
                return infoList.indexOf(info);
            }
        }

        return -1;
    }

    /**
     * Reads every cust_shortcut row for the id into ShortcutLinkInfo objects; on an SQLException
     * it returns whatever rows were read before the failure, possibly none.
     */
    private static List<ShortcutLinkInfo> getShortcutLinkInfoList(SQLiteDatabase database, String shortcutId) {
        List<ShortcutLinkInfo> infoList = new ArrayList<>(10);
        String selection = ATTR_SHORTCUT_ID + "=?";
        String[] pars = new String[] {shortcutId};
        // The column names read below must stay in step with the CREATE TABLE statement in
        // createShortcutTable; getColumnIndexOrThrow throws IllegalArgumentException for a missing
        // column.
        try (Cursor cursor = database.query(CUST_SHORTCUT_TABLE, null, selection, pars, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                ShortcutLinkInfo linkInfo = new ShortcutLinkInfo();
                linkInfo.shortcutId = shortcutId;
                linkInfo.title = cursor.getString(cursor.getColumnIndexOrThrow(ATTR_SHORTCUT_TITLE));
                linkInfo.type = cursor.getInt(cursor.getColumnIndexOrThrow(ATTR_SHORTCUT_TYPE));
                linkInfo.language = cursor.getString(cursor.getColumnIndexOrThrow(ATTR_SHORTCUT_LANGUAGE));
                linkInfo.iconPath = cursor.getString(cursor.getColumnIndexOrThrow("iconpath"));
                // The icon blob is decoded now; rows written with an empty iconpath or an
                // undecodable icon have no blob, and their icon stays null.
                byte[] blobIcon = cursor.getBlob(cursor.getColumnIndexOrThrow(ATTR_SHORTCUT_ICON));
                if (blobIcon != null) {
                    linkInfo.icon = CustUtils.getBitmapFormBytes(blobIcon);
                }
                linkInfo.link = cursor.getString(cursor.getColumnIndexOrThrow(ATTR_SHORTCUT_LINK));
                linkInfo.uninstall = cursor.getInt(cursor.getColumnIndexOrThrow(UNINSTALL_KEY));
                infoList.add(linkInfo);
            }
        } catch (SQLException exception) {
            Logger.err(TAG, "getShortcutLinkInfoList meet exception");
        }

        return infoList;
    }

    /**
     * Fills the chosen row's icon through a fallback chain: its own blob, then its own iconPath
     * file, then a copy of the default row's bitmap, then the default row's iconPath file.
     */
    private static void fillShortcutInfoIcon(List<ShortcutLinkInfo> infoList, ShortcutLinkInfo shortcutInfo,
        int defaultIndex) {
        // 如果配置表中配置的有自己的icon则直接返回
        if (shortcutInfo.icon != null) {
            return;
        }

        // 尝试根据icon路径创建
        if (!TextUtils.isEmpty(shortcutInfo.iconPath)) {
            // decodeFile returns null when the file is missing or unreadable, which lets the
            // default-row fallbacks below take over.
            shortcutInfo.icon = BitmapFactory.decodeFile(shortcutInfo.iconPath);
        }
        // An out-of-range default index only logs, leaving whatever icon was obtained so far,
        // possibly none.
        if (defaultIndex >= infoList.size() || defaultIndex < 0) {
            Logger.err(TAG, String.format(Locale.ENGLISH, "fillShortcutInfoIcon : def[ %d ] is index crossing.",
                    defaultIndex));
            return;
        }
        // 如果自己的icon没有则取默认的icon
        ShortcutLinkInfo defInfo = infoList.get(defaultIndex);
        if (shortcutInfo.icon == null && defInfo.icon != null) {
            // Bitmap.createBitmap gives the chosen row its own bitmap object rather than the
            // default row's instance.
            shortcutInfo.icon = Bitmap.createBitmap(defInfo.icon);
        }
        if (shortcutInfo.icon == null && !TextUtils.isEmpty(defInfo.iconPath)) {
            shortcutInfo.icon = BitmapFactory.decodeFile(defInfo.iconPath);
        }
    }

    /**
     * 手机配置快捷方式的处理.
     * <pre>
     * 1 URI 由手机内置浏览器打开
     * 2 USSD由手机自身决定如何处理
     * </pre>
     *
     * @param shortcutInfo the info
     */
    private static void startShortcut(ShortcutInfo shortcutInfo) {
        // The application context is used for starting activities, so a missing active instance or
        // an empty link aborts with only a log.
        Context context = LauncherApplication.getActiveInstance();
        if (context == null || shortcutInfo == null || TextUtils.isEmpty(shortcutInfo.getShortcutLink())) {
            Logger.err(TAG, "start shortcut error, app or info or shortcutlink is null");
            return;
        }

        Logger.info(TAG, String.format(Locale.ENGLISH, "start shortcut, shortcutId: %s,"
            + " shortcutType: %d, shortcutLink: %s", shortcutInfo.getShortcutId(), shortcutInfo.getShortcutType(),
            shortcutInfo.getShortcutLink()));

        // Type 0 opens the link as a URI, 1 builds an app intent from key:value pairs, 2 places a
        // call with the parsed data, and 3 only shows the activity-not-found toast; any other
        // value does nothing.
        switch (shortcutInfo.getShortcutType()) {
            case 0:
                startUri(shortcutInfo, context);
                break;
            case 1:
                startApp(shortcutInfo, context);
                break;
            case 2:
                startUssd(shortcutInfo, context);
                break;
            case 3:
                LauncherApplication.showToast(R.string.startactivity_not_found_toast, 0);
                break;
            default:
                break;
        }
    }

    /**
     * 本地方法启动,URI 由手机内置浏览器打开.
     *
     * @param shortcutInfo ShortcutInfo
     * @param context Context
     */
    private static void startUri(ShortcutInfo shortcutInfo, Context context) {
        String targetUri = shortcutInfo.getShortcutLink();
        // The referrer parameter is appended to the raw link before parsing, so the link must
        // already contain a query for the "&" to join it correctly.
        if (CustUtils.isFastAppCenter(targetUri)) {
            targetUri += FAST_APP_REFERRER;
        }
        Uri uri = Uri.parse(targetUri);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // When CustUtils recognises the URI as a fast-app shortcut, the VIEW intent is pinned to a
        // fixed package instead of being resolved by the system.
        if (CustUtils.isFastAppShortcut(context, targetUri)) {
            intent.setPackage("com.huawei.fastapp");
        }
        CustUtils.startActivityWithOptions(context, intent);
    }

    private static void startApp(ShortcutInfo shortcutInfo, Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The link is a list of key:value pairs, for example
        // "action:android.intent.action.VIEW;package:com.example;category:android.intent.category.DEFAULT",
        // and each pair updates the same MAIN intent in order, so a later action or package
        // overrides an earlier one.
        String[] mainActionStr = shortcutInfo.getShortcutLink().split(SHORTCUT_SUFFIX);
        for (String action : mainActionStr) {
            fillIntentForStartApp(action.split(LANGUAGE_SUFFIX), intent);
        }
        CustUtils.startActivityWithOptions(context, intent);
    }

    private static void fillIntentForStartApp(String[] mapActionList, Intent intent) {
        // A pair whose value itself contains ":" splits into more than two parts and is skipped
        // silently; this is why data values are URL-encoded and decoded in putData.
        if (mapActionList.length != 2) {
            return;
        }

        String actionKey = mapActionList[0];
        String actionValue = mapActionList[1];
        switch (actionKey) {
            case SHORTCUT_TYPE_ACTION:
                intent.setAction(actionValue);
                break;
            case SHORTCUT_TYPE_PACKAGE:
                intent.setPackage(actionValue);
                break;
            case SHORTCUT_TYPE_COMPONENT:
                // An unparsable component string yields null and leaves the intent's component
                // unchanged.
                ComponentName component = ComponentName.unflattenFromString(actionValue);
                if (component != null) {
                    intent.setComponent(component);
                }
                break;
            case SHORTCUT_TYPE_DATA:
                //set data
                putData(actionValue, intent);
                break;
            case SHORTCUT_TYPE_MIME:
                intent.setType(actionValue);
                break;
            case SHORTCUT_TYPE_CATEGORY:
                intent.addCategory(actionValue);
                break;
            default:
                Logger.warn(TAG, String.format(Locale.ENGLISH, "Invalid shortcut link key: %s", actionKey));
                break;
        }
    }

    private static void putData(String dataContent, Intent intent) {
        try {
            // The data value is URL-decoded first so it can hold colons and semicolons without
            // breaking the pair syntax; for example "tel%3A123" becomes "tel:123".
            String realUri = URLDecoder.decode(dataContent, ENCODING_METHOD);
            Uri uri = Uri.parse(realUri);
            intent.setData(uri);
        } catch (UnsupportedEncodingException e) {
            Logger.err(TAG, "putData error");
        }
    }

    /**
     * Parses scheme and data pairs from the link and starts an ACTION_CALL intent; for example the
     * link "data:*100#" with no scheme pair gives the URI scheme tel with the data as its
     * scheme-specific part.
     */
    private static void startUssd(ShortcutInfo shortcutInfo, Context context) {
        String[] array = shortcutInfo.getShortcutLink().split(SHORTCUT_SUFFIX);
        // The scheme defaults to "tel" unless the link sets a scheme pair; the data has no
        // default, and without it the call is not started.
        String scheme = "tel";
        String data = "";
        for (String item : array) {
            String[] mapItem = item.split(LANGUAGE_SUFFIX);
            if (mapItem.length != 2) {
                continue;
            }
            if (SHORTCUT_TYPE_SCHEME.equals(mapItem[0])) {
                scheme = String.valueOf(mapItem[1]);
            } else if (SHORTCUT_TYPE_DATA.equals(mapItem[0])) {
                data = String.valueOf(mapItem[1]);
            } else {
                Logger.warn(TAG, String.format(Locale.ENGLISH, "Invalid shortcut link key: %s", mapItem[0]));
            }
        }
        if (TextUtils.isEmpty(data)) {
            Logger.err(TAG, "no USSD data");
            return;
        }
        // Uri.fromParts encodes the data as the scheme-specific part, so characters such as "#"
        // are escaped rather than read as a fragment.
        Uri uri = Uri.fromParts(scheme, data, null);
        CustUtils.startActivityWithOptions(context, new Intent(Intent.ACTION_CALL, uri));
    }

    /**
     * 不同运营商的配置文件
     *
     * @param simplyshortcutName String
     * @return File
     */
    private File getShortcutConfigFile(String simplyshortcutName) {
        // Builds the per-mccmnc file name when an mccmnc is given, otherwise uses the default;
        // when the per-mccmnc file is not found it falls back to the default file, and it returns
        // null when neither exists or the lookup throws.
        File sharedFile = null;
        String mapConfigName = DEFAULT_CONFIG_FILE;
        if (TextUtils.isEmpty(simplyshortcutName)) {
            mapConfigName = DEFAULT_CONFIG_FILE;
        } else  {
            // 取出运营商然后拼凑处相对应的图标名称xml
            mapConfigName = FILE_REPLACE_NAME + CONFIG_NAME_PREFIX + simplyshortcutName + ".xml";
        }

        try {
            // The second argument 0 is passed through to CustomizedXmlPath.getCfgFile unchanged.
            sharedFile = CustomizedXmlPath.getCfgFile(mapConfigName, 0);
            // 当运营商文件不存在时,读取默认配置文件
            if (sharedFile == null && !DEFAULT_CONFIG_FILE.equals(mapConfigName)) {
                sharedFile = CustomizedXmlPath.getCfgFile(DEFAULT_CONFIG_FILE, 0);
            }
        } catch (NoClassDefFoundError error) {
            Logger.err(TAG, "getShortcutConfigFile NoClassDefFoundError");
        } catch (Exception exception) {
            Logger.err(TAG, "getShortcutConfigFile exception");
        }

        return sharedFile;
    }

    /**
     * 检查本地文件有没有变化 或者数据库是否存在，<br>
     * 重新load
     *
     * @param context Context
     */
    public void checkAndInitShortcutTable(Context context) {
        if (context == null) {
            return;
        }
        // In device-owner mode the table is neither rebuilt nor reloaded, so any existing rows are
        // left as they are.
        if (Utilities.isDeviceOwnerMode()) {
            Logger.info(TAG, "Do not init shortcut table for device owner mode.");
            return;
        }

        // The persisted mccmnc selects the per-network config file; an empty value means only the
        // default file is considered.
        String mccmnc = SystemPropertiesEx.get("persist.sys.mccmnc", "");
        if (isNeedParseConfigFile(context, mccmnc)) {
            SQLiteDatabase database = CustUtils.getLauncherDatabase();
            if (database == null) {
                return;
            }

            // The table is dropped and recreated before every reload, so rows from an earlier
            // config never survive a change; only the elapsed time is logged.
            long currentTime = System.currentTimeMillis();

            // 1 建表
            createShortcutTable(database);

            // 2 初始化操作
            initShortcutTable(database, mccmnc);
            Logger.info(TAG, String.format(Locale.ENGLISH, "create launcher shortcut table and init shortcut config "
                    + "cost: %d ms", System.currentTimeMillis() - currentTime));
        } else {
            Logger.info(TAG, "Shortcut config file is not exist or not changed.");
        }
    }

    private boolean isNeedParseConfigFile(Context context, final String mccmnc) {
        boolean isNeed = false;

        if (TextUtils.isEmpty(mccmnc)) {
            // The boolean false is passed unchanged to CustUtils.isConfigFileChanged for every
            // file checked here.
            isNeed = CustUtils.isConfigFileChanged(context, DEFAULT_CONFIG_FILE, CONFIG_NAME, false);
        } else {
            String hwConfigQualifiedFileName = FILE_REPLACE_NAME + CONFIG_NAME_PREFIX + mccmnc + ".xml";

            // 如果存在这运营商的文件名字那么取出进行判断
            if (CustUtils.isConfigFileExist(hwConfigQualifiedFileName)) {
                isNeed = CustUtils.isConfigFileChanged(context, hwConfigQualifiedFileName, CONFIG_NAME_PREFIX + mccmnc,
                    false);
            } else {
                // 如果不存在则采用默认的
                isNeed = CustUtils.isConfigFileChanged(context, DEFAULT_CONFIG_FILE, CONFIG_NAME, false);
            }
        }

        // The COTA check sits on the left of || so it runs even when the main config has already
        // been found changed.
        isNeed = CustUtils.isCotaConfigFileChanged(context, COTA_CONFIG_FILE, SHORTCUT_COTA_CONFIG_NAME, false)
            || isNeed;

        // 其他配置未变化时，再检查占位配置文件是否变化
        if (!isNeed && isParseOccupiedFile(context)) {
            isNeed = true;
        }

        return isNeed;
    }

    /**
     * The occupied-config file matters only when FollowCountryUtil reports apps to install; with
     * none, its change state is not checked.
     */
    private boolean isParseOccupiedFile(Context context) {
        // 没有占位的第三方应用，则不解析占位文件
        if (CollectionUtil.isListEmpty(FollowCountryUtil.getInstallList(context))) {
            return false;
        }

        return CustUtils.isConfigFileChanged(context, OCCUPIED_CONFIG_FILE, SHORTCUT_OCCUPIED_CONFIG_NAME, false);
    }

    private void createShortcutTable(SQLiteDatabase database) {
        try (SQLiteTransaction transaction = new SQLiteTransaction(database)) {
            // Dropping before CREATE means the CREATE never fails on an existing table, and both
            // statements commit together in one transaction.
            transaction.getSqLiteDatabase().execSQL("DROP TABLE IF EXISTS " + CUST_SHORTCUT_TABLE);
            transaction.getSqLiteDatabase().execSQL("CREATE TABLE " + CUST_SHORTCUT_TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ATTR_SHORTCUT_ID + " TEXT, "
                + ATTR_SHORTCUT_TITLE + " TEXT, "
                + ATTR_SHORTCUT_TYPE + " INTEGER, "
                + ATTR_SHORTCUT_LANGUAGE + " TEXT, "
                + "iconpath" + " TEXT, "
                + ATTR_SHORTCUT_ICON + " BLOB, "
                + ATTR_SHORTCUT_LINK + " TEXT,"
                + UNINSTALL_KEY + " INTEGER);");
            transaction.commit();
        } catch (SQLException e) {
            Logger.err(TAG, "createShortcutTable sql exception");
        } catch (Exception e) {
            Logger.err(TAG, "createShortcutTable throw exception");
        }
    }

    private void initShortcutTable(final SQLiteDatabase database, String mccmnc) {
        if (database == null) {
            return;
        }

        // The per-id cache must start empty because isShortcutRepeat and getDefaultShortcut use it
        // to decide between insert and update and to find default entries.
        mShortcutConfigs.clear();
        // Loading appends to the replace map and the add, delete and seen lists, so they are
        // emptied first to keep ids from an earlier run out of this pass.
        clearRepAndAddAndDeleteShortcut();

        // 加载配置文件
        loadShortcutConfigFile(database, mccmnc);

        // 从cust_shortcut删除shortcut配置
        deleteFromCustShortcutTable(database);

        // 桌面表已初始化时，处理HOTA场景下快捷方式的替换、添加和删除
        if (LauncherCustProvider.isNormalFavoritesTableInit(LAUNCHER_TYPE_DESKTOP)
            || LauncherCustProvider.isNormalFavoritesTableInit(LAUNCHER_TYPE_PFAPPS)) {
            // The replace, add and favorites-delete passes run only when the desktop or PFAPPS
            // favorites table is already set up; the ids are still saved below either way, so
            // shortcuts present in a first-boot config are recorded as handled and later add
            // passes skip them.
            Logger.info(TAG, "Start to replace and add shortcut in hota if need.");
            //过滤已处理过的替换和添加快捷方式
            checkRepAndAddShortcut();

            //替换快捷
            replaceAllShortcut();

            //添加快捷
            addAllShortcut();

            //根据配置删除桌面上的快捷方式
            deleteFromFavoritesTable(database);
        }

        // 保存Replace /add 配置
        saveReplaceAndAddShortcut();

        // 清空缓存
        mShortcutConfigs.clear();
    }

    /**
     * parse the shortcut config files.
     *
     * @param database the db
     * @param mccmnc the mccmnc
     */
    private void loadShortcutConfigFile(final SQLiteDatabase database, String mccmnc) {
        // The per-network or default file is loaded first, then the COTA file, then the occupied
        // file; a later file with the same shortcut id and language updates the row written
        // earlier, since the per-id cache spans all three loads.
        File sharedFile = getShortcutConfigFile(mccmnc);

        if (sharedFile != null) {
            // Only this first file can record HOTA-add ids; the COTA and occupied files always
            // pass false.
            loadShortcutConfigXml(database, sharedFile, isCheckHotaAdd(sharedFile));
        }

        // CustUtils.getConfigFile returns null when the file is absent, in which case that source
        // is skipped.
        File cotaConfigFile = CustUtils.getConfigFile(COTA_CONFIG_FILE);
        if (cotaConfigFile != null) {
            loadShortcutConfigXml(database, cotaConfigFile, false);
        }

        File occConfigFile = CustUtils.getConfigFile(OCCUPIED_CONFIG_FILE);
        if (occConfigFile != null) {
            loadShortcutConfigXml(database, occConfigFile, false);
        }
    }

    /**
     * HOTA add tracking applies when the resolved path contains the config base name, which also
     * matches per-mccmnc files built from that prefix, and does not start with /cust/ecota.
     */
    private boolean isCheckHotaAdd(File sharedFile) {
        String absXmlFilePath = sharedFile.getPath();
        if (TextUtils.isEmpty(absXmlFilePath)) {
            return false;
        }

        if (!absXmlFilePath.contains(CONFIG_NAME)) {
            return false;
        }

        return !absXmlFilePath.startsWith("/cust/ecota");
    }

    /**
     * Opens the file, runs the pull parser over it, and logs any failure, so one bad file does not
     * stop the other config files from loading.
     */
    private void loadShortcutConfigXml(SQLiteDatabase database, File sharedFile, boolean isCheckHotaAdd) {
        FileInputStream inputStream = null;
        XmlPullParser parser = null;

        try {
            inputStream = new FileInputStream(sharedFile);
            parser = Xml.newPullParser();
            parser.setInput(inputStream, null);

            Logger.info(TAG, String.format(Locale.ENGLISH, "load launcher shortcut config file: %s",
                sharedFile.getPath()));
            // The file's parent directory is passed on so relative icon names resolve into its
            // launchershortcut subfolder.
            loadShortcutConfigXml(database, parser, sharedFile.getParent(), isCheckHotaAdd);
        } catch (FileNotFoundException fileNotFoundException) {
            Logger.err(TAG, "loadShortcutConfigXml. meets exception.");
        } catch (XmlPullParserException xmlPullparserException) {
            Logger.err(TAG, "loadShortcutConfigXml. meets exception.");
        } catch (SecurityException securityException) {
            Logger.err(TAG, "loadShortcutConfigXml. meets exception.");
        } catch (Exception e) {
            Logger.err(TAG, "loadShortcutConfigXml throw exception");
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ignored) {
                Logger.err(TAG, "loadShortcutConfigXml close exception");
            }
            try {
                // XmlResourceParser instances are excluded from the input reset; other parsers
                // have their input cleared after the stream is closed.
                if (parser != null && !(parser instanceof XmlResourceParser)) {
                    parser.setInput(null);
                }
            } catch (XmlPullParserException xmlPullparserException) {
                Logger.err(TAG, "loadShortcutConfigXml close error.");
            }
        }
    }

    /**
     * Walks every element under the root until the root's end tag or end of document, dispatching
     * each start tag; one parse error stops the walk, but rows already written stay committed.
     */
    private void loadShortcutConfigXml(final SQLiteDatabase database, XmlPullParser parser,
        String shortcutParentPath, boolean isCheckHotaAdd) {
        try {
            final AttributeSet attributeSet = Xml.asAttributeSet(parser);
            // Requires the document's root element to be "shortcuts"; a different root raises an
            // exception that ends up in the catch blocks below.
            HideApiManager.beginDocument(parser, ROOT_TAG);
            int depth = parser.getDepth();
            int type = parser.next();

            // The depth check ends the loop only at an END_TAG at or above the root's depth, so
            // end tags of nested elements do not stop it.
            while (((type != XmlPullParser.END_TAG) || (parser.getDepth() > depth)) && (type != XmlPullParser.END_DOCUMENT)) {
                if (type != XmlPullParser.START_TAG) {
                    type = parser.next();
                    continue;
                }

                // Each start tag is dispatched, including any nested inside other elements,
                // because the loop does not track element depth.
                loadShortcutConfigXml(attributeSet, database, parser, shortcutParentPath, isCheckHotaAdd);
                type = parser.next();
            }
        } catch (XmlPullParserException xmlPullParserException) {
            Logger.err(TAG, "loadShortcutConfigXml parsing meets some exception.");
        } catch (Exception exception) {
            Logger.err(TAG, "loadShortcutConfigXml meets some exception.");
        }
    }

    /**
     * load parser.
     *
     * @param attributeSet the attrs
     * @param database the db
     * @param parser the parser
     * @param shortcutParentPath the shortcutParentPath
     * @param isCheckHotaAdd true:write rep and addshortcut to info
     */
    private void loadShortcutConfigXml(final AttributeSet attributeSet, final SQLiteDatabase database,
        XmlPullParser parser, String shortcutParentPath, boolean isCheckHotaAdd) {
        // Only shortcut, shortcut-replace and shortcut-delete elements have an effect; any other
        // tag only logs a warning.
        String name = parser.getName();
        switch (name) {
            case TAG_SHORTCUT: {
                loadShortcutInfo(database, attributeSet, shortcutParentPath, isCheckHotaAdd);
                break;
            }
            case TAG_REPLACE_SHORTCUT: {
                loadReplaceShortcutInfo(attributeSet);
                break;
            }
            case TAG_DELETE_SHORTCUT: {
                loadDeleteShortcutInfo(attributeSet);
                break;
            }
            default:
                Logger.warn(TAG, String.format(Locale.ENGLISH, "Invalid parse name: %s", name));
                break;
        }
    }

    /**
     * Turns one shortcut element into a cust_shortcut row. It validates the entry, resolves the
     * icon path, fills inherited link and icon data, inserts or updates the row, and records the
     * id for the save and HOTA-add steps.
     */
    private void loadShortcutInfo(SQLiteDatabase database, AttributeSet attributeSet, String shortcutParentPath,
        boolean isCheckHotaAdd) {
        ShortcutLinkInfo shortcutInfo = getLinkInfoFromConfig(attributeSet);
        // An id and a title are required for every entry, localized or not.
        if (TextUtils.isEmpty(shortcutInfo.shortcutId) || TextUtils.isEmpty(shortcutInfo.title)) {
            Logger.warn(TAG, "the shortcutId and title can not be null.");
            return;
        }

        String iconName = attributeSet.getAttributeValue(null, ATTR_SHORTCUT_ICON);
        // 如果language为空，则用default
        boolean isDefault = TextUtils.isEmpty(shortcutInfo.language)
            || DEFAULT_LANGUAGE.equalsIgnoreCase(shortcutInfo.language);

        // Default-language entries must carry both a link and an icon since other languages
        // inherit from them; a localized entry may omit either.
        if (isDefault && (TextUtils.isEmpty(shortcutInfo.link) || TextUtils.isEmpty(iconName))) {
            Logger.warn(TAG, "the link and iconPath can not be null.");
            return;
        }

        if (!TextUtils.isEmpty(iconName)) {
            // For a config file in /a/b with icon="x.png" the stored path becomes
            // /a/b/launchershortcut/x.png.
            shortcutInfo.iconPath = shortcutParentPath + LAUNCHERSHORTCUT_FOLDER + iconName;
        } else {
            shortcutInfo.iconPath = "";
        }

        // The values start without an icon blob; makeIconData adds one only when the icon file
        // decodes.
        ContentValues values = convertLinkInfoToValues(shortcutInfo);
        // Non-default entries look up their default in the per-id cache, so a default entry must
        // appear earlier (in the same file or an earlier one) for its link and icon to be
        // inherited.
        copyDefaultShortcutInfoIfNeed(shortcutInfo, values, isDefault);

        // Each entry is written in its own transaction, so a failure affects only this entry.
        addOrUpdateInfoToShortcutDb(database, shortcutInfo, values);
        // The id is recorded even when the database write failed, because only the in-memory lists
        // are touched here.
        recordShortcutIfNeeded(attributeSet, shortcutInfo, isCheckHotaAdd);
    }

    private ShortcutLinkInfo getLinkInfoFromConfig(AttributeSet attributeSet) {
        ShortcutLinkInfo shortcutInfo = new ShortcutLinkInfo();

        shortcutInfo.shortcutId = attributeSet.getAttributeValue(null, ATTR_SHORTCUT_ID);
        shortcutInfo.title = attributeSet.getAttributeValue(null, ATTR_SHORTCUT_TITLE);
        shortcutInfo.language = attributeSet.getAttributeValue(null, ATTR_SHORTCUT_LANGUAGE);
        shortcutInfo.link = attributeSet.getAttributeValue(null, ATTR_SHORTCUT_LINK);
        String type = attributeSet.getAttributeValue(null, ATTR_SHORTCUT_TYPE);
        // A missing type attribute means 0, the URI type used by startShortcut.
        shortcutInfo.type = TextUtils.isEmpty(type) ? 0
            : DataProcessUtil.string2Int(type);
        String uninstall = attributeSet.getAttributeValue(null, UNINSTALL_KEY);

        // A missing uninstall attribute means 1, so the shortcut counts as removable unless the
        // config explicitly says 0.
        shortcutInfo.uninstall = TextUtils.isEmpty(uninstall) ? 1 : DataProcessUtil.string2Int(uninstall);

        return shortcutInfo;
    }

    /**
     * The column keys match the cust_shortcut columns created in createShortcutTable; _id is
     * omitted so the database assigns it on insert.
     */
    private ContentValues convertLinkInfoToValues(ShortcutLinkInfo shortcutInfo) {
        ContentValues values = new ContentValues();

        values.put(ATTR_SHORTCUT_ID, shortcutInfo.shortcutId);
        values.put(ATTR_SHORTCUT_TITLE, shortcutInfo.title);
        values.put(ATTR_SHORTCUT_TYPE, shortcutInfo.type);
        values.put(ATTR_SHORTCUT_LANGUAGE, shortcutInfo.language);
        values.put(ATTR_SHORTCUT_LINK, shortcutInfo.link);
        values.put(UNINSTALL_KEY, shortcutInfo.uninstall);
        values.put("iconpath", shortcutInfo.iconPath);

        return values;
    }

    private void addOrUpdateInfoToShortcutDb(SQLiteDatabase database, ShortcutLinkInfo linkInfo,
        ContentValues values) {
        try (SQLiteTransaction transaction = new SQLiteTransaction(database)) {
            // isShortcutRepeat also records this entry in the per-id cache and copies an existing
            // row id into it, so it must run before the write; the update then targets that row.
            if (isShortcutRepeat(linkInfo)) {
                transaction.getSqLiteDatabase().update(CUST_SHORTCUT_TABLE, values, "_id=?",
                    new String[] {String.valueOf(linkInfo.id)});
            } else {
                // The new row id is stored on the entry so a later entry with the same id and
                // language can update this row; insert returns -1 when it fails.
                linkInfo.id = transaction.getSqLiteDatabase().insert(CUST_SHORTCUT_TABLE, null, values);
            }
            transaction.commit();

            Logger.info(TAG, String.format(Locale.ENGLISH, "addOrUpdateInfoToShortcutDb info: %s", linkInfo));
        } catch (SQLException e) {
            Logger.err(TAG, "addOrUpdateInfoToShortcutDb meets exception.");
        }
    }

    /**
     * Every loaded id goes to the seen list for saving; the HOTA-add list takes only ids from a
     * tracked file whose hotaadd attribute is absent or exactly "true", and neither list keeps
     * duplicates.
     */
    private void recordShortcutIfNeeded(AttributeSet attributeSet, ShortcutLinkInfo linkInfo, boolean isCheckHotaAdd) {
        if (!mAllShortcutList.contains(linkInfo.shortcutId)) {
            mAllShortcutList.add(linkInfo.shortcutId);
        }
        if (!isCheckHotaAdd) {
            return;
        }

        //如果该快捷需要支持防止多次hota添加，（默认不填或者配置true都需要hota）
        String hotaAdd = attributeSet.getAttributeValue(null, ATTR_HOTA_ADD_ATTRIBUTE);
        if ((TextUtils.isEmpty(hotaAdd) || Boolean.TRUE.toString().equals(hotaAdd))
            && !mHotaAddShortcutList.contains(linkInfo.shortcutId)) {
            mHotaAddShortcutList.add(linkInfo.shortcutId);
        }
    }

    /**
     * Returns the first cached entry for the same id whose language is empty or "en_us", or null
     * when none has been loaded yet.
     */
    private ShortcutLinkInfo getDefaultShortcut(ShortcutLinkInfo linkInfo) {
        List<ShortcutLinkInfo> infoList = mShortcutConfigs.get(linkInfo.shortcutId);
        if (null == infoList) {
            return null;
        }

        for (ShortcutLinkInfo info : infoList) {
            if (TextUtils.isEmpty(info.language) || DEFAULT_LANGUAGE.equalsIgnoreCase(info.language)) {
                return info;
            }
        }

        return null;
    }

    /**
     * 生成iconData字节.
     *
     * @param shortcutInfo ShortcutLinkInfo
     * @param values ContentValues
     */
    private void makeIconData(final ShortcutLinkInfo shortcutInfo, ContentValues values) {
        // The blob is written only when iconPath decodes to a bitmap and CustUtils gives a
        // non-empty byte array; otherwise the row keeps just its iconpath.
        Logger.info(TAG, String.format(Locale.ENGLISH, "makeIconData %s", shortcutInfo));

        // 先加载iconpath的图标
        Bitmap bitmap = BitmapFactory.decodeFile(shortcutInfo.iconPath);
        if (bitmap != null) {
            byte[] iconData = CustUtils.getBytesFromBitmap(bitmap);
            if (iconData.length > 0) {
                values.put(ATTR_SHORTCUT_ICON, iconData);
            }
        }
    }

    /**
     * Decides which link and icon data a row stores. Default entries always store their own icon.
     * Localized entries with no default loaded yet also store their own icon. Other localized
     * entries fill a missing link from the default and store their own icon only when it differs
     * from the default's.
     */
    private void copyDefaultShortcutInfoIfNeed(ShortcutLinkInfo linkInfo, ContentValues values, boolean isDefault) {
        // 当前配置的就是default，加载图标即可
        if (isDefault) {
            makeIconData(linkInfo, values);
            return;
        }

        // With no default cached, the entry's own link is kept as it is, even if empty, since
        // nothing can be inherited.
        ShortcutLinkInfo defaultShortcut = getDefaultShortcut(linkInfo);
        if (defaultShortcut == null) {
            makeIconData(linkInfo, values);
            return;
        }

        // 没配置link则获取default中的link
        if (TextUtils.isEmpty(linkInfo.link)) {
            // The inherited link is set on the entry as well as the values, so the cached entry
            // matches the stored row.
            linkInfo.link = defaultShortcut.link;
            values.put(ATTR_SHORTCUT_LINK, linkInfo.link);
        }

        // An empty iconPath stores no blob, so at read time fillShortcutInfoIcon falls back to the
        // default row's icon.
        if (!TextUtils.isEmpty(linkInfo.iconPath)) {
            // icon配置的是default对应的icon
            if (linkInfo.iconPath.equalsIgnoreCase(defaultShortcut.iconPath)) {
                // Reusing the default's icon stores an empty path and no blob, so the read side
                // takes the default row's bitmap instead of decoding the same file twice.
                values.put("iconpath", "");
            } else {
                // icon不是default的，但是使用原始配置
                makeIconData(linkInfo, values);
            }
        }
    }

    /**
     * 判断同一shortcutId下是否已有相同语言的配置，存在则复用其id并替换缓存中的记录
     *
     * @param shortcutInfo shortcutInfo
     * @return boolean
     */
    private boolean isShortcutRepeat(ShortcutLinkInfo shortcutInfo) {
        // For an id not yet cached, the entry starts a new list and false is returned, so the
        // caller inserts a new row.
        boolean isExist = false;
        if (!mShortcutConfigs.containsKey(shortcutInfo.shortcutId)) {
            // 新添id记录快捷并且添加到列表
            List<ShortcutLinkInfo> infoList = new ArrayList<>(10);
            infoList.add(shortcutInfo);
            mShortcutConfigs.put(shortcutInfo.shortcutId, infoList);
        } else {
            List<ShortcutLinkInfo> infoList = mShortcutConfigs.get(shortcutInfo.shortcutId);
            isExist = isShortcutRepeatWhenExist(infoList, shortcutInfo);
        }

        return isExist;
    }

    /**
     * Looks for a cached entry with the same language (both empty, or equal strings) and, when
     * found, makes the new entry take over its row id and its place in the list; the new entry is
     * always appended.
     */
    private boolean isShortcutRepeatWhenExist(List<ShortcutLinkInfo> infoList, ShortcutLinkInfo shortcutInfo) {
        ShortcutLinkInfo info = null;
        boolean isExist = false;
        boolean condition;
        for (final ShortcutLinkInfo shortcut : infoList) {
            // Matching is exact and case-sensitive, so "" and "en_us" are different languages here
            // even though both count as default elsewhere.
            condition = TextUtils.isEmpty(shortcutInfo.language) && TextUtils.isEmpty(shortcut.language)
                || !TextUtils.isEmpty(shortcutInfo.language) && shortcutInfo.language.equals(shortcut.language);
            if (condition) {
                info = shortcut;
                isExist = true;
                break;
            }
        }

        if (isExist) {
            // Taking over the old id makes addOrUpdateInfoToShortcutDb update the existing row
            // instead of inserting a second row for the same id and language.
            shortcutInfo.id = info.id;
            infoList.remove(info);
        }
        infoList.add(shortcutInfo);

        return isExist;
    }

    /**
     * add launcher shortcut Info On WorkSpace.
     *
     * @param context Context
     * @param info ShortcutInfo
     */
    public static void addLauncherShortcutOnWorkSpace(Context context, final ShortcutInfo info) {
        // Only a non-removable launcher shortcut, with a Launcher as context, is put back on the
        // workspace.
        if (!(context instanceof Launcher) || !isLauncherShortcutNotRemove(info)) {
            return;
        }

        final Launcher launcher = (Launcher) context;
        // Workspace changes run on the UI thread; the item is wrapped in a one-element list for
        // addedAppsShortcutInfoOnWorkSpace.
        launcher.runOnUiThread(() -> {
            List<ShortcutInfo> infos = new ArrayList<>(10);
            infos.add(info);
            launcher.getWorkspace().addedAppsShortcutInfoOnWorkSpace(infos, false);
            Logger.info(TAG, String.format(Locale.ENGLISH, "add non uninstall shortcut on workspace "
                + "when remove folder in drawer ui, shortcut: %s", info.getShortcutId()));
        });
    }

    /**
     * Clears the replace map and the three id lists but not the per-id cache, which
     * initShortcutTable clears separately.
     */
    private void clearRepAndAddAndDeleteShortcut() {
        mShortcutCompMaps.clear();
        mHotaAddShortcutList.clear();
        mDeleteShortcutList.clear();
        mAllShortcutList.clear();
    }

    /**
     * 按照配置删除cust_shortcut表中的快捷方式.
     *
     * @param database SQLiteDatabase
     */
    private void deleteFromCustShortcutTable(SQLiteDatabase database) {
        // Runs after all config files are loaded, so rows inserted earlier in the same pass for a
        // deleted id are removed too.
        if (mDeleteShortcutList.size() <= 0) {
            Logger.warn(TAG, "deleteFromCustShortcutTable no shortcut needs to delete.");
            return;
        }

        for (String shortcutId : mDeleteShortcutList) {
            deleteByShortcutId(database, shortcutId);
        }
    }

    //过滤已经处理过的替换和添加快捷方式
    private void checkRepAndAddShortcut() {
        // Without an active application no preferences can be read, and nothing is filtered.
        Optional<SharedPreferences> op = getSharedPreferences();
        if (!op.isPresent()) {
            return;
        }
        SharedPreferences preferences = op.get();
        String haveReplaced = preferences.getString(HOTA_REP_ADD_SHORTCUT_KEY, "");

        List<String> allshortcutList = new ArrayList<>(10);
        if (!TextUtils.isEmpty(haveReplaced)) {
            // String.split drops trailing empty strings, so a stored "a;b;" becomes ["a", "b"].
            allshortcutList.addAll(Arrays.asList(haveReplaced.split(REPLACE_AND_ADD_SHORTCUT_SEPARATOR)));
        }

        checkReplaceShortcutMap(allshortcutList);
        checkAddShortcutList(allshortcutList);
    }

    //替换快捷方式关联关系循环判断 是否做替换快捷 快捷 替换
    private void checkReplaceShortcutMap(List<String> replacedShortcutIdList) {
        // Removes replace mappings that were already applied in an earlier pass, whose package
        // state does not allow them, or whose target shortcut is not configured.
        if (mShortcutCompMaps.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<ShortcutAndComponent, ShortcutAndComponent>> iterator
                = mShortcutCompMaps.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<ShortcutAndComponent, ShortcutAndComponent> entry = iterator.next();
            ShortcutAndComponent oldAndNew = entry.getKey();
            ShortcutAndComponent newAndOld = entry.getValue();
            // isNeedReplaceShortcut removes the entry itself whenever it returns false, so
            // skipping here avoids a second iterator.remove, which would throw
            // IllegalStateException.
            if (!isNeedReplaceShortcut(oldAndNew, newAndOld, replacedShortcutIdList, iterator)) {
                continue;
            }
            // Only mappings that passed the earlier checks reach this step, so the iterator has
            // not yet removed the current entry.
            checkRemoveReplaceShortcut(newAndOld, iterator);
        }
    }

    //目标快捷方式不在配置中时移除该替换关系
    private void checkRemoveReplaceShortcut(ShortcutAndComponent newAndOld,
        Iterator<Map.Entry<ShortcutAndComponent, ShortcutAndComponent>> iterator) {
        // A mapping whose target shortcut id has no entry in any loaded config is dropped, since
        // no cust_shortcut row would back the replaced item.
        if (newAndOld.mShortcut && !TextUtils.isEmpty(newAndOld.getShortcutId())) {
            boolean isExist = false;
            for (String shortcutId : mShortcutConfigs.keySet()) {
                if (!TextUtils.isEmpty(shortcutId) && newAndOld.getShortcutId().equals(shortcutId)) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                Logger.info(TAG, String.format(Locale.ENGLISH, "checkRemoveReplaceShortcut replace "
                        + "shortcut: %s is not exist in config, not replace to shortcut.",
                    newAndOld.getShortcutId()));
                iterator.remove();
            }
        }
    }

    /**
     * Drops a mapping if either of its shortcut sides is already in the stored handled list, so
     * each replacement runs at most once across passes; otherwise it defers to the package checks.
     */
    private boolean isNeedReplaceShortcut(ShortcutAndComponent oldAndNew, ShortcutAndComponent newAndOld,
        List<String> replacedShortcutIdList, Iterator<Map.Entry<ShortcutAndComponent, ShortcutAndComponent>> iterator) {
        //已经替换过的快捷方式不再替换
        if (oldAndNew.mShortcut && replacedShortcutIdList.contains(oldAndNew.getShortcutId())) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "isNeedReplaceShortcut replace old "
                            + "shortcut: %s is already replaced in last time.",
                oldAndNew.getShortcutId()));

            // Removal goes through the caller's iterator because the map is being iterated.
            iterator.remove();
            return false;
        }

        if (newAndOld.mShortcut && replacedShortcutIdList.contains(newAndOld.getShortcutId())) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "isNeedReplaceShortcut replace shortcut: "
                + "%s is already replaced in last time.", newAndOld.getShortcutId()));

            iterator.remove();
            return false;
        }

        //是否满足替换
        return isApkMeetsReplace(oldAndNew, newAndOld, iterator);
    }

    /**
     * An app-to-shortcut mapping applies only once the old app's package is no longer installed; a
     * shortcut-to-app mapping applies only when the new app's package is installed. Mappings
     * failing either check are dropped.
     */
    private boolean isApkMeetsReplace(ShortcutAndComponent oldAndNew, ShortcutAndComponent newAndOld,
        Iterator<Map.Entry<ShortcutAndComponent, ShortcutAndComponent>> iterator) {
        // Shortcut sides and sides with a null component skip the package checks.
        if (!oldAndNew.mShortcut && oldAndNew.mComp != null
            && PackageManagerHelper.isApkInstalled(LauncherApplication.getActiveInstance(),
                oldAndNew.mComp.getPackageName())) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "isApkMeetsReplace replace old app: %s is "
                    + "still exist, not replace to shortcut.",
                oldAndNew.mComp.flattenToShortString()));
            iterator.remove();
            return false;
        }

        if (!newAndOld.mShortcut && newAndOld.mComp != null
            && !PackageManagerHelper.isApkInstalled(LauncherApplication.getActiveInstance(),
                newAndOld.mComp.getPackageName())) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "isApkMeetsReplace replace app: %s is not "
                    + "exist, not replace to app.", newAndOld.mComp.flattenToShortString()));
            iterator.remove();
            return false;
        }

        return true;
    }

    /**
     * Removes HOTA-add ids that are already in the stored handled list or that have no entry in
     * the loaded configs.
     */
    private void checkAddShortcutList(List<String> replacedShortcutIdList) {
        if (mHotaAddShortcutList.isEmpty()) {
            return;
        }

        Iterator<String> iterator = mHotaAddShortcutList.iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            // This type check only filters out null entries.
            if (!(object instanceof String)) {
                continue;
            }

            String shortcutId = (String) object;
            if (replacedShortcutIdList.contains(shortcutId)) {
                Logger.info(TAG, String.format(Locale.ENGLISH, "checkAddShortcutList new shortcut: %s is "
                        + "already added in last time", shortcutId));
                iterator.remove();
                continue;
            }

            boolean isExist = false;
            // The per-id cache is still filled at this point, since initShortcutTable clears it
            // only after saving.
            for (String shortcutConfig : mShortcutConfigs.keySet()) {
                if (!TextUtils.isEmpty(shortcutId) && shortcutId.equals(shortcutConfig)) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                Logger.info(TAG, String.format(Locale.ENGLISH, "checkRepAndAddShortcut new shortcut: %s is "
                    + "not exist in config, not add shortcut.", shortcutId));
                iterator.remove();
            }
        }
    }

    /**
     * 加载替换快捷方式配置
     *
     * @param attributeSet Attributes
     */
    private void loadReplaceShortcutInfo(AttributeSet attributeSet) {
        // Registers one replace mapping from the old and new attributes. The slash rule decides
        // which side is a component and which is a shortcut id, and only mixed pairs (component to
        // shortcut or shortcut to component) are kept.
        if (attributeSet == null) {
            return;
        }

        String oldShortcut = attributeSet.getAttributeValue(null, ATTR_REPLACE_OLD_NAME);
        String newShortcut = attributeSet.getAttributeValue(null, "new");
        String installReplaceAttr = attributeSet.getAttributeValue(null, INSTALL_REPLACE_KEY);

        // Both sides are required; pairs where both or neither side contain "/" are ignored by the
        // branches below.
        if (TextUtils.isEmpty(oldShortcut) || TextUtils.isEmpty(newShortcut)) {
            return;
        }

        //替换仓库组装
        if (oldShortcut.contains(LATERAL_KEY) && !newShortcut.contains(LATERAL_KEY)) {
            // ShortcutAndComponent does not override equals or hashCode, so each mapping is a
            // separate map key even when two elements name the same old value.
            ShortcutAndComponent oldAndNew = new ShortcutAndComponent();
            ShortcutAndComponent newAndOld = new ShortcutAndComponent();

            oldAndNew.mComp = ComponentName.unflattenFromString(oldShortcut);
            oldAndNew.mShortcut = false;
            newAndOld.mShortcut = true;
            newAndOld.setShortcutId(newShortcut);

            // installReplace="true" additionally registers the new shortcut id with
            // ShortcutReplaceHelper.
            if (Boolean.TRUE.toString().equals(installReplaceAttr)) {
                ShortcutReplaceHelper.addInstallReplaceShortcut(newShortcut);
            }

            //mapping
            mShortcutCompMaps.put(oldAndNew, newAndOld);
        } else if (!oldShortcut.contains(LATERAL_KEY) && newShortcut.contains(LATERAL_KEY)) {
            // Shortcut-to-component mapping; unflattenFromString returns null for an unparsable
            // component, leaving mComp null.
            ShortcutAndComponent oldAndNew = new ShortcutAndComponent();
            ShortcutAndComponent newAndOld = new ShortcutAndComponent();

            oldAndNew.mShortcut = true;
            oldAndNew.setShortcutId(oldShortcut);
            newAndOld.mComp = ComponentName.unflattenFromString(newShortcut);
            newAndOld.mShortcut = false;

            //mapping
            mShortcutCompMaps.put(oldAndNew, newAndOld);
        }
    }

    /**
     * load delete table.
     *
     * @param attributeSet AttributeSet
     */
    private void loadDeleteShortcutInfo(AttributeSet attributeSet) {
        // Collects ids to delete from cust_shortcut and from the favorites tables; the same id may
        // be added more than once.
        if (attributeSet == null) {
            return;
        }

        String shortcutId = attributeSet.getAttributeValue(null, ATTR_SHORTCUT_ID);

        // Elements without a shortcutid attribute are ignored.
        if (!TextUtils.isEmpty(shortcutId)) {
            mDeleteShortcutList.add(shortcutId);
        }
    }

    //记录所有对于这一轮的替换，添加快捷处理过的有效id
    private void saveReplaceAndAddShortcut() {
        // Without preferences nothing is saved, but the working lists are still cleared so they do
        // not leak into a later run.
        Optional<SharedPreferences> op = getSharedPreferences();
        if (!op.isPresent()) {
            // 清空仓库信息
            clearRepAndAddAndDeleteShortcut();
            return;
        }
        SharedPreferences preferences = op.get();
        String shortcutListString = preferences.getString(HOTA_REP_ADD_SHORTCUT_KEY, "");

        // Starts from the ids saved earlier, so the stored list only grows.
        List<String> allshortcutList = new ArrayList<>(10);
        if (!TextUtils.isEmpty(shortcutListString)) {
            allshortcutList.addAll(Arrays.asList(shortcutListString.split(REPLACE_AND_ADD_SHORTCUT_SEPARATOR)));
        }

        // Shortcut sides of the remaining replace mappings and every id seen in any loaded config
        // are merged in without duplicates.
        saveReplaceShortcut(allshortcutList);
        saveAllShortcut(allshortcutList);

        StringBuilder builder = new StringBuilder();
        for (String shortcutId : allshortcutList) {
            builder.append(shortcutId).append(REPLACE_AND_ADD_SHORTCUT_SEPARATOR);
        }
        // Writes "a;b;" form with a trailing separator; apply() stores the value asynchronously.
        preferences.edit().putString(HOTA_REP_ADD_SHORTCUT_KEY, builder.toString()).apply();

        // 清空仓库信息
        clearRepAndAddAndDeleteShortcut();
    }

    /**
     * Both the key and value sides are checked because a mapping can run in either direction;
     * component sides are not recorded.
     */
    private void saveReplaceShortcut(List<String> allshortcutList) {
        for (Map.Entry<ShortcutAndComponent, ShortcutAndComponent> entry : mShortcutCompMaps.entrySet()) {
            ShortcutAndComponent key = entry.getKey();
            ShortcutAndComponent value = entry.getValue();
            if (key != null && key.mShortcut && !TextUtils.isEmpty(key.getShortcutId())
                    && !allshortcutList.contains(key.getShortcutId())) {
                allshortcutList.add(key.getShortcutId());
            }
            if (value != null && value.mShortcut && !TextUtils.isEmpty(value.getShortcutId())
                    && !allshortcutList.contains(value.getShortcutId())) {
                allshortcutList.add(value.getShortcutId());
            }
        }
    }

    /**
     * Every id that appeared in any loaded config is recorded, whether or not it was added to a
     * favorites table in this pass.
     */
    private void saveAllShortcut(List<String> allshortcutList) {
        for (String shortcutId : mAllShortcutList) {
            if (!TextUtils.isEmpty(shortcutId) && !allshortcutList.contains(shortcutId)) {
                allshortcutList.add(shortcutId);
            }
        }
    }

    //按照替换配置替换桌面和抽屉表中的应用或快捷方式
    public void replaceAllShortcut() {
        // The map is filled only during initShortcutTable and emptied when it ends, so a call
        // outside that flow returns here without work.
        if (mShortcutCompMaps.size() <= 0) {
            return;
        }
        LauncherApplication application = LauncherApplication.getActiveInstance();
        if (application == null) {
            return;
        }

        SQLiteDatabase sqLiteDatabase = CustUtils.getLauncherDatabase();
        if (sqLiteDatabase == null) {
            return;
        }

        CellNumCalculator calc = CellNumCalculator.getInstance(application);
        String desktopTable = calc.getFavoriteTableName(LAUNCHER_TYPE_DESKTOP);
        if (LauncherCustProvider.isNormalFavoritesTableInit(LAUNCHER_TYPE_DESKTOP)) {
            replaceShortcut(sqLiteDatabase, desktopTable, application, LAUNCHER_TYPE_DESKTOP);
        }

        String pfAppsTable = calc.getFavoriteTableName(LAUNCHER_TYPE_PFAPPS);
        if (LauncherCustProvider.isNormalFavoritesTableInit(LAUNCHER_TYPE_PFAPPS)) {
            replaceShortcut(sqLiteDatabase, pfAppsTable, application, LAUNCHER_TYPE_PFAPPS);
        }
    }

    /**
     * Applies every remaining mapping to one favorites table; the same mappings run again for the
     * other table.
     */
    private void replaceShortcut(SQLiteDatabase db, String tableName, Context context, int launcherType) {
        if (mShortcutCompMaps.size() <= 0) {
            return;
        }

        // 表中没有数据则无须继续
        int itemCount = LauncherCustProvider.getTableContent(tableName, db);
        // Empty tables are skipped because there is no item to replace.
        if (itemCount <= 0) {
            return;
        }

        // Bundles the database, table name and launcher type passed to the per-mapping replace
        // steps.
        DatabaseInfo dataInfo = new DatabaseInfo(db, tableName, launcherType);
        Iterator<Map.Entry<ShortcutAndComponent, ShortcutAndComponent>> iterator
                = mShortcutCompMaps.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<ShortcutAndComponent, ShortcutAndComponent> item = iterator.next();

            ShortcutAndComponent oldShortcutAndComp = item.getKey();
            ShortcutAndComponent newShortcutAndComp = item.getValue();

            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "replace old shortcut app to new shortcut, old shortcut: %s, "
                    + "new shortcut: %s, for launcher: %d", oldShortcutAndComp, newShortcutAndComp, launcherType));

            // The direction is taken from which side is a shortcut; the loader creates only these
            // two combinations.
            if (!oldShortcutAndComp.mShortcut && newShortcutAndComp.mShortcut) {
                replaceCompWithShortcut(dataInfo, context, oldShortcutAndComp, newShortcutAndComp);
            }

            if (oldShortcutAndComp.mShortcut && !newShortcutAndComp.mShortcut) {
                replaceShortcutWithComp(dataInfo, context, oldShortcutAndComp, newShortcutAndComp);
            }
        }
    }

    /**
     * Rewrites the first favorites row whose intent string equals the package intent for the old
     * component so it becomes a launcher shortcut for the new id.
     */
    private void replaceCompWithShortcut(DatabaseInfo dataInfo, Context context,
        ShortcutAndComponent oldShortcutAndComp, ShortcutAndComponent newShortcutAndComp) {
        // The lookup matches the intent URI string exactly, so the intent built by CustUtils for
        // this launcher type must equal the stored one.
        Intent oldShortIntent = CustUtils.getPackageIntent(oldShortcutAndComp.mComp, dataInfo.getLauncherType());
        try (Cursor cursor = dataInfo.getDatabase()
                .query(dataInfo.getTableName(), new String[] {PRIMARY_KEY, ITEM_TYPE},
                        "intent = ?",
                        new String[] { oldShortIntent.toUri(0) }, null, null, null, null)) {
            // A missing old app on this table only logs; the new shortcut is not added elsewhere
            // in its place.
            if (cursor == null || cursor.getCount() == 0) {
                Logger.warn(TAG, String.format(Locale.ENGLISH, "Old app: %s is not exist, do not add new "
                        + "shortcut: %s", oldShortcutAndComp.mComp.flattenToShortString(),
                    newShortcutAndComp.getShortcutId()));
                return;
            }
            if (!cursor.moveToFirst()) {
                return;
            }
            long primaryKey = cursor.getLong(cursor.getColumnIndexOrThrow(PRIMARY_KEY));
            int itemType = cursor.getInt(cursor.getColumnIndexOrThrow(ITEM_TYPE));
            // Only rows with itemType 0 or 1 are rewritten, each to itemType 1; other item types
            // keep the old app.
            if (itemType == 0 || itemType == 1) {
                ContentValues values = new ContentValues();
                values.put("intent",
                        CustUtils.getLauncherShortIntent(newShortcutAndComp.getShortcutId(), context).toUri(0));
                values.put(ITEM_TYPE, 1);
                dataInfo.getDatabase().update(dataInfo.getTableName(), values,
                    PRIMARY_KEY + " = ?", new String[] {String.valueOf(primaryKey)});
            }
        } catch (SQLException sqlException) {
            Logger.err(TAG, "replaceCompWithShortcut meets some sql exception");
        }
    }

    /**
     * Rewrites the first row holding the old shortcut's intent so it launches the new component
     * instead.
     */
    private void replaceShortcutWithComp(DatabaseInfo dataInfo, Context context,
        ShortcutAndComponent oldShortcutAndComp, ShortcutAndComponent newShortcutAndComp) {
        // The shortcut intent is rebuilt from the id so its URI string matches what addShortcut
        // and the layout loader stored.
        Intent oldShortIntent = CustUtils.getLauncherShortIntent(oldShortcutAndComp.getShortcutId(), context);
        try (Cursor cursor = dataInfo.getDatabase()
                .query(dataInfo.getTableName(), new String[] {PRIMARY_KEY},
                        "intent = ?",
                        new String[] { oldShortIntent.toUri(0) }, null, null, null, null)) {
            if (cursor == null || cursor.getCount() == 0) {
                return;
            }
            int currentType = dataInfo.getLauncherType();
            if (cursor.moveToFirst()) {
                long primaryKey = cursor.getLong(cursor.getColumnIndexOrThrow(PRIMARY_KEY));
                ContentValues values = new ContentValues();
                values.put("intent",
                        CustUtils.getPackageIntent(newShortcutAndComp.mComp, currentType).toUri(0));
                // The PFAPPS table gets itemType 1 and any other table gets itemType 0 for the
                // same app.
                if (currentType == LAUNCHER_TYPE_PFAPPS) {
                    values.put(ITEM_TYPE, 1);
                } else {
                    values.put(ITEM_TYPE, 0);
                }
                dataInfo.getDatabase().update(dataInfo.getTableName(), values,
                    PRIMARY_KEY + " = ?", new String[] {String.valueOf(primaryKey)});
            }
        } catch (SQLException sqlException) {
            Logger.err(TAG, "replaceShortcutWithComp meets some sql exception");
        }
    }

    /**
     * Add all shortcuts for HOTA.
     */
    private void addAllShortcut() {
        // Adds HOTA shortcuts to every initialised favorites table; each table finds its own free
        // cells.
        if (CollectionUtil.isListEmpty(mHotaAddShortcutList)) {
            return;
        }
        LauncherApplication application = LauncherApplication.getActiveInstance();
        if (application == null) {
            return;
        }

        SQLiteDatabase sqLiteDatabase = CustUtils.getLauncherDatabase();
        if (sqLiteDatabase == null) {
            return;
        }

        CellNumCalculator calculator = CellNumCalculator.getInstance(application);

        String desktopTable = calculator.getFavoriteTableName(LAUNCHER_TYPE_DESKTOP);
        if (LauncherCustProvider.isNormalFavoritesTableInit(LAUNCHER_TYPE_DESKTOP)) {
            addShortcut(sqLiteDatabase, desktopTable, LAUNCHER_TYPE_DESKTOP);
        }

        String pfAppsTable = calculator.getFavoriteTableName(LAUNCHER_TYPE_PFAPPS);
        if (LauncherCustProvider.isNormalFavoritesTableInit(LAUNCHER_TYPE_PFAPPS)) {
            addShortcut(sqLiteDatabase, pfAppsTable, LAUNCHER_TYPE_PFAPPS);
        }
    }

    /**
     * Finds which ids are missing from this table and never handled, asks for that many free
     * cells, and inserts one row per cell until the cells run out.
     */
    private void addShortcut(SQLiteDatabase db, String tableName, int launcherType) {
        // 取需要添加的快捷方式
        List<String> shortcutIdList = getAddShortcutList(db, tableName);
        int shortcutSize = shortcutIdList.size();
        if (shortcutSize <= 0) {
            Logger.info(TAG, "addShortcut no shortcut needs to add");
            return;
        }

        // 获取空白位置
        String[][] desktopPos = LauncherCustProvider.getNewDesktopPos(db, tableName, launcherType, shortcutSize);
        // An empty position array means no free cells, so nothing is added.
        if (desktopPos.length == 0) {
            Logger.err(TAG, "addShortcut failed, can not get empty pos");
            return;
        }

        // 进入循环添加
        for (int i = 0; i < shortcutSize; i++) {
            // 位置为空表示已没有可添加的空位
            final String realAddPosScreen = DataProcessUtil.getArrayValue(i, 0, desktopPos, "");
            // An empty screen value marks the end of the usable positions; the remaining ids are
            // not added in this pass.
            if (TextUtils.isEmpty(realAddPosScreen)) {
                break;
            }

            Logger.info(TAG, String.format(Locale.ENGLISH, "addShortcut shortcutId: %s in launcherType: %d",
                shortcutIdList.get(i), launcherType));
            // Each position row holds screen, cellX and cellY in that order, as read by the insert
            // below.
            addShortcut(db, tableName, shortcutIdList.get(i), launcherType, desktopPos[i]);
        }
    }

    /**
     * Inserts one 1x1 launcher-shortcut row at the given position. It returns silently when the
     * application or provider is unavailable, and an SQL failure only logs.
     */
    private void addShortcut(SQLiteDatabase db, String tableName, String shortcutId, int launcherType,
        String[] addPos) {
        LauncherApplication application = LauncherApplication.getActiveInstance();
        if (application == null) {
            return;
        }

        LauncherProvider launcherProvider = application.getLauncherProvider();
        if (launcherProvider == null) {
            return;
        }

        // The stored intent targets the shortcut activity with this id as extra, so the item
        // resolves through cust_shortcut when loaded.
        Intent intent = CustUtils.getLauncherShortIntent(shortcutId, application);

        // 插入数据&写入数据库
        ContentValues shortCutContentValues = new ContentValues();
        shortCutContentValues.put("intent", intent.toUri(0));
        // The title column holds the id; the shown title is filled from cust_shortcut when the
        // item loads.
        shortCutContentValues.put("title", shortcutId);
        shortCutContentValues.put("container", String.valueOf(-100));
        shortCutContentValues.put("screen", addPos[0]);
        shortCutContentValues.put("cellX", addPos[1]);
        shortCutContentValues.put("cellY", addPos[2]);
        shortCutContentValues.put("spanX", "1");
        shortCutContentValues.put("spanY", "1");
        shortCutContentValues.put(ITEM_TYPE, 1);
        // The row id comes from the provider's generator for this launcher type rather than from
        // autoincrement.
        shortCutContentValues.put(PRIMARY_KEY, String.valueOf(launcherProvider.generateNewId(launcherType)));

        try (SQLiteTransaction transaction = new SQLiteTransaction(db)) {
            transaction.getSqLiteDatabase().insert(tableName, null, shortCutContentValues);
            transaction.commit();
        } catch (SQLException e) {
            Logger.err(TAG, "addShortcut meet error");
        }
    }

    /**
     * get shortcutIds need added.
     *
     * @param db SQLiteDatabase
     * @param tableName String
     * @return List
     */
    private List<String> getAddShortcutList(SQLiteDatabase db, String tableName) {
        // Keeps ids whose shortcut intent is not already in this table and that are not in the
        // stored handled list.
        List<String> addList = new ArrayList<>(8);
        LauncherApplication application = LauncherApplication.getActiveInstance();
        if (application == null) {
            // Without an application no intent can be built, so every HOTA id is returned
            // unfiltered.
            addList.addAll(mHotaAddShortcutList);
            return addList;
        }
        Intent intent;
        for (String shortcutId : mHotaAddShortcutList) {
            intent = CustUtils.getLauncherShortIntent(shortcutId, application);
            if (!LauncherCustProvider.dbIsShortcutExist(db, tableName, intent) && !isShortcutAdded(shortcutId)) {
                addList.add(shortcutId);
            }
        }
        return addList;
    }

    private boolean isShortcutAdded(String shortcutId) {
        Optional<SharedPreferences> preferOpt = getSharedPreferences();
        if (!preferOpt.isPresent()) {
            return false;
        }
        SharedPreferences preferences = preferOpt.get();
        String shortcutListString = preferences.getString(HOTA_REP_ADD_SHORTCUT_KEY, "");
        // Preferences are read again on every call; split drops the trailing empty element, and an
        // empty stored string yields [""].
        return Arrays.asList(shortcutListString.split(REPLACE_AND_ADD_SHORTCUT_SEPARATOR)).contains(shortcutId);
    }

    /**
     * delete favorite app shortcut item.
     *
     * @param db SQLiteDatabase
     */
    private void deleteFromFavoritesTable(SQLiteDatabase db) {
        // Removes items whose intent is the launcher-shortcut intent of an id listed under
        // shortcut-delete, in each initialised favorites table.
        if (CollectionUtil.isListEmpty(mDeleteShortcutList)) {
            Logger.info(TAG, "deleteFromFavoritesTable no shortcut needs to delete.");
            return;
        }
        LauncherApplication application = LauncherApplication.getActiveInstance();
        if (application == null) {
            return;
        }
        CellNumCalculator calculator = CellNumCalculator.getInstance(application);

        String desktopTable = calculator.getFavoriteTableName(LAUNCHER_TYPE_DESKTOP);
        if (LauncherCustProvider.isNormalFavoritesTableInit(LAUNCHER_TYPE_DESKTOP)) {
            deleteShortcutByTable(db, desktopTable, application);
        }

        String pfAppsTable = calculator.getFavoriteTableName(LAUNCHER_TYPE_PFAPPS);
        if (LauncherCustProvider.isNormalFavoritesTableInit(LAUNCHER_TYPE_PFAPPS)) {
            deleteShortcutByTable(db, pfAppsTable, application);
        }
    }

    /**
     * delete launcher shortcut in favorite app.
     *
     * @param db SQLiteDatabase
     * @param tableName String
     * @param application LauncherApplication
     */
    private void deleteShortcutByTable(SQLiteDatabase db, String tableName, LauncherApplication application) {
        // Each intent is rebuilt from the id so it matches stored shortcut intents; existence is
        // checked before deleting.
        Intent intent;
        for (String shortcutId : mDeleteShortcutList) {
            intent = CustUtils.getLauncherShortIntent(shortcutId, application);
            if (LauncherCustProvider.dbIsShortcutExist(db, tableName, intent)) {
                LauncherCustProvider.dbDeleteItemByIntent(db, tableName, intent);
            }
        }
    }

    /**
     * Removes every language row for the id in one committed transaction.
     */
    private void deleteByShortcutId(SQLiteDatabase database, String shortcutId) {
        try (SQLiteTransaction transaction = new SQLiteTransaction(database)) {
            transaction.getSqLiteDatabase().delete(CUST_SHORTCUT_TABLE, "shortcutid=?",
                new String[] {shortcutId});
            Logger.info(TAG, "deleteByShortcutId from cust_shortcut shortcutId: " + shortcutId);
            transaction.commit();
        } catch (SQLException e) {
            Logger.err(TAG, "deleteByShortcutId from cust_shortcut meets some sql exception.");
        }
    }

    /**
     * Returns true when at least one cust_shortcut row has this id; a null database or any query
     * failure gives false.
     */
    public static boolean isExistsInShortcutDb(final SQLiteDatabase database, final String shortcutId) {
        if (database == null) {
            return false;
        }

        try (Cursor cursor = database.query(CUST_SHORTCUT_TABLE, null, "shortcutid =? ",
                new String[]{shortcutId}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return true;
            }
        } catch (SQLException exception) {
            Logger.err(TAG, "isExistsInShortcutDb meets some sql exception.");
        } catch (Exception exception) {
            Logger.err(TAG, "isExistsInShortcutDb throw Exception");
        }

        return false;
    }

    /**
     * delete shortcut config db.
     */
    public void deleteShortcutTableIfNeeded() {
        // Without an active application nothing is checked or deleted.
        Optional<SharedPreferences> preferOpt = getSharedPreferences();
        if (!preferOpt.isPresent()) {
            return;
        }
        SharedPreferences shared = preferOpt.get();
        // A non-empty stored value under CONFIG_NAME means a default config was recorded before.
        boolean preference = !TextUtils.isEmpty(shared.getString(CONFIG_NAME, ""));
        boolean isConfigFileExist = CustUtils.isConfigFileExist(DEFAULT_CONFIG_FILE);

        // If that config was recorded but the default file no longer exists, the table's rows are
        // cleared; the table itself is kept.
        if (preference && !isConfigFileExist) {
            SQLiteDatabase database = CustUtils.getLauncherDatabase();
            if (database == null) {
                return;
            }
            dbDeleteShortcutTable(database);
        }
    }

    /**
     * Deletes all rows from cust_shortcut in one transaction; SQL and illegal-state failures only
     * log.
     */
    private void dbDeleteShortcutTable(SQLiteDatabase database) {
        try (SQLiteTransaction transaction = new SQLiteTransaction(database)) {
            transaction.getSqLiteDatabase().delete(CUST_SHORTCUT_TABLE, null, null);
            transaction.commit();
            Logger.info(TAG, "Delete shortcut table");
        } catch (SQLException exception) {
            Logger.err(TAG, "deleteShortcutTable Query failed.");
        } catch (IllegalStateException exception) {
            Logger.err(TAG, "deleteShortcutTable IllegalStateException: " + exception.getMessage());
        }
    }

    /**
     * Returns the private launcher_flag preferences of the active application, or empty when there
     * is no active instance.
     */
    private Optional<SharedPreferences> getSharedPreferences() {
        Context context = LauncherApplication.getActiveInstance();
        if (context == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(context.getSharedPreferences(HOTA_REP_ADD_PREFERENCES_NAME, Context.MODE_PRIVATE));
    }

    /**
     * Launcher shortcut model.
     */
    static class ShortcutLinkInfo {
        /**
         * Database row _id, taken over from an existing entry by isShortcutRepeatWhenExist so
         * updates hit the same row.
         */
        long id;
        String shortcutId;
        String title;
        int type;
        String language;
        /**
         * File path to the icon; an empty string means the row relies on the default entry's icon.
         */
        String iconPath;
        Bitmap icon;
        String link;
        int uninstall;

        @Override
        public String toString() {
            // Prints iconPath rather than the bitmap, so logging an entry does not touch the icon
            // data.
            return "Shortcut{id: " + id + ", shortcutId: " + shortcutId + ", title: " + title
                + ", type: " + type + ", language: " + language + ", icon: " + iconPath
                + ", link: " + link + ", uninstall: " + uninstall + "};";
        }
    }

    /**
     * One side of a replace mapping, either a component (mShortcut false) or a shortcut id
     * (mShortcut true), with the other field left at its default.
     */
    public static class ShortcutAndComponent {
        private ComponentName mComp = null;
        /**
         * Selects which field is meaningful; toString and every replace check branch on it.
         */
        private boolean mShortcut = false;
        private String mShortcutId = "";

        @Override
        public String toString() {
            if (mShortcut) {
                return "Shortcut: " + mShortcutId;
            } else if (mComp != null) {
                return "Component: " + mComp.flattenToShortString();
            } else {
                return "null";
            }

        }

        public String getShortcutId() {
            return mShortcutId;
        }

        public void setShortcutId(String shortcutId) {
            mShortcutId = shortcutId;
        }
    }
}
