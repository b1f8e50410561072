/*
 * Adds an app or launcher-shortcut entry, described by a layout tag, as a row in the launcher
 * table. addAppShortcut checks its inputs, then runs addItemTitle and addItemType in that order;
 * either one can reject the item. It then stores the intent as a URI string, logs the row and
 * inserts it through the inherited addTag. addItemType picks the itemType, and for some items the
 * icon data, from three things: whether the intent is a launcher shortcut, whether the tag's
 * shortcut attribute is "true", and the launcher type of the target database.
 */
package com.huawei.launcher.cust.layoutparser.parser;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.launcher.cust.CustUtils;
import com.huawei.launcher.cust.LauncherShortcutManager;
import com.huawei.launcher.cust.SharedLayoutManager;
import com.huawei.launcher.cust.layoutparser.DatabaseParam;

public abstract class FavoriteParser extends BaseParser {
    private static final String TAG = "LayoutLoader.FavoriteParser ";

    protected Intent mIntent;

    public FavoriteParser(DatabaseParam mDatabaseParam) {
        super(mDatabaseParam);
    }

    /**
     * 用于往Data里的"favorites"表添加标签：特别针对app的添加
     *
     * @param attrs      标签属性
     * @param intent     标签的属性intent
     * @param info       应用信息
     * @param values     参数集类
     * @return 添加成功时返回新的表id，否则返回-1
     */
    public long addAppShortcut(AttributeSet attrs, Intent intent, LauncherActivityInfoCompat info,
            ContentValues values) {
        // If any check fails, -1 is returned before values is touched.
        if (intent == null || values == null || mDatabaseParam == null || !mDatabaseParam.isParamValid()) {
            Logger.info(TAG, "addAppShortcut fail for invalid param.");
            return -1L;
        }

        // The title is added first and the type second; a false from either stops before the
        // insert, although values may already hold the title by then.
        boolean isAdd = addItemTitle(intent, info, values);
        if (!isAdd) {
            return -1L;
        }
        isAdd = addItemType(attrs, values, intent);
        if (!isAdd) {
            return -1L;
        }

        // Stored as intent.toUri(0); the same intent object is then used for logging.
        values.put("intent", intent.toUri(0));

        printItemInfo(values, intent);

        // Returns the new row id, or -1 if the insert failed.
        return addTag(values);
    }

    /**
     * A null info is accepted only for launcher shortcuts, which get no title here; otherwise the
     * activity label becomes the title.
     */
    private boolean addItemTitle(Intent intent, LauncherActivityInfoCompat info, ContentValues values) {
        boolean isLauncherShortcut =
                LauncherShortcutManager.isLauncherShortcut(intent);
        if (info == null && !isLauncherShortcut) {
            Logger.info(TAG, "addItemTitle fail for null info.");
            return false;
        }
        if (info != null) {
            // 添加 title item
            CharSequence label = info.getLabel();
            values.put("title", label.toString());
        }
        return true;
    }

    /**
     * 根据不同的情况 添加对应的参数
     *
     * @param attrs 属性信息
     * @param values 参数集类
     * @param intent 传递的intent
     * @return 是否添加成功
     */
    protected boolean addItemType(AttributeSet attrs, ContentValues values, Intent intent) {
        // The active application supplies the PackageManager; if none is active, the item is
        // rejected.
        Context context = LauncherApplication.getActiveInstance();
        if (attrs == null || values == null || intent == null || context == null) {
            Logger.warn(TAG, "addItemType failed for param is null.");
            return false;
        }
        // Launcher shortcuts get itemType 1 and skip the package lookup entirely.
        if (LauncherShortcutManager.isLauncherShortcut(intent)) {
            // this is launcherShortcuts
            values.put("itemType", Integer.valueOf(1));
            return true;
        } else {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                Logger.warn(TAG, "addItemType failed for pm is null.");
                return false;
            }
            String shortcutValue = LauncherProvider.getAttributeValue(attrs,
                    "shortcut");
            boolean isShortcutApplication = false;
            // Only the exact, case-sensitive string "true" selects the shortcut-application path;
            // "TRUE", any other value or a missing attribute all leave it false.
            if (Boolean.TRUE.toString().equals(shortcutValue)) {
                isShortcutApplication = true;
            }
            ComponentName component = intent.getComponent();
            // A null ActivityInfo for the component rejects the item, so nothing is inserted for
            // it.
            ActivityInfo appInfo = CustUtils.getPackageActivityInfo(component, isShortcutApplication);
            if (appInfo == null) {
                Logger.warn(TAG, "addItemType failed for null info: " + component);
                return false;
            } else {
                // Only used on the plain app path, where launcher types 1 and 5 differ from all
                // others.
                int layoutType = mDatabaseParam.getDatabaseInfo().getLauncherType();
                if (isShortcutApplication) {
                    // this is ShortcutApplication
                    addDrawerParam(attrs, values, appInfo, pm);
                } else {
                    // this is app shortcut
                    if (layoutType == 1 || layoutType == 5) {
                        // For launcher types 1 and 5 only itemType 0 is stored; any other type
                        // passes the row to SharedLayoutManager, so a type-5 tag without
                        // shortcut="true" ends with itemType 0 and no icon.
                        values.put("itemType",
                                Integer.valueOf(0));
                    } else {
                        SharedLayoutManager.saveDrawerLauncherIconToDb(pm, values, appInfo, intent);
                    }
                }
                return true;
            }
        }
    }

    /**
     * Always sets itemType 1; the icon bitmap is written only when the application icon is a
     * BitmapDrawable, so other drawable kinds leave no icon data in the row.
     */
    private void addDrawerParam(AttributeSet attrs, ContentValues values, ActivityInfo appInfo, PackageManager pm) {
        values.put("itemType", Integer.valueOf(1));
        final Drawable icon = pm.getApplicationIcon(appInfo.applicationInfo);
        if (icon instanceof BitmapDrawable) {
            ItemInfo.writeBitmap(values, ((BitmapDrawable) icon).getBitmap());
        }
        final String iconType = LauncherProvider.getAttributeValue(attrs,
                "icontype");
        // Defaults to 1, and only the attribute value "0" switches it to 0; icontype="2" or no
        // attribute both give 1.
        values.put("iconType", Integer.valueOf(1));
        if (iconType != null && iconType.equals(String.valueOf(0))) {
            values.put("iconType", Integer.valueOf(0));
        }
    }
}
