/*
 * Turns a deep-shortcut element inside a container into a favorites row of item type 7. After a
 * successful insert it also increments the pinned-shortcut count for the shortcut's key. The
 * element is valid only with a positive container, device support for form combination and
 * launcher type 1 or 4. generateDbValues requires containerType, packageName, shortcutId and a
 * parsable component, and any gap yields no values and no insert. Unlike AbilityFormParser, spans
 * come straight from attributes, the "op" attribute is never read, and handleDiffOp is not
 * applied.
 */
package com.huawei.android.launcher.presetlayout;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.shortcuts.ShortcutKey;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;

import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;

/**
 * Create new shortcut supporting deep shortcut parser
 *
 */
public class DeepShortcutParser extends AbsShortcutParser {
    private static final String TAG = "DeepShortcutParser ";
    /**
     * Set by generateDbValues only when it returns values, and read by parse after the insert.
     */
    private ShortcutKey mShortcutKey;

    public DeepShortcutParser(DatabaseHelper databaseHelper, SQLiteDatabase database, LayoutInfo layoutInfo) {
        super(databaseHelper, database, layoutInfo);
    }

    @Override
    public boolean isInfoValid(XmlPullParser xmlPullParser) {
        // A container of 0 or less is rejected, which includes the desktop container -100 used
        // elsewhere, so only rows inside a positive-id container qualify.
        if (mContainer <= 0) {
            Logger.info(TAG, "isInfoValid container not valid");
            return false;
        }

        if (!RoPropConstant.isSupportFormCombination()) {
            Logger.info(TAG, "isInfoValid device not support form combination");
            return false;
        }

        if (mLauncherType != 1
                && mLauncherType != 4) {
            Logger.warn(TAG, "isInfoValid launcher type not valid");
            return false;
        }

        return true;
    }

    @Override
    public Optional<ContentValues> generateDbValues(AttributeSet attrs) {
        if (attrs == null) {
            Logger.err(TAG, "generateDbValues attrs null");
            return Optional.empty();
        }
        ContentValues contentValues = new ContentValues();
        String containerType = LauncherProvider
                .getAttributeValue(attrs, "containerType");
        // The whole row depends on containerType; without it the method falls through and returns
        // empty.
        if (!TextUtils.isEmpty(containerType)) {
            Logger.dbg(TAG, " abilityForm container:" + mContainer + " containerType:" + containerType);
            Intent extendInfo = new Intent();
            extendInfo.putExtra("workspace_container",
                    DataProcessUtil.string2Int(containerType));
            contentValues.put("extendInfo_1", extendInfo.toUri(0));
            contentValues.put("container", mContainer);
            String cellX = LauncherProvider.getAttributeValue(attrs, "x");
            String cellY = LauncherProvider.getAttributeValue(attrs, "y");
            String screen = LauncherProvider.getAttributeValue(attrs, "screen");
            contentValues.put("screen",
                    String.valueOf(DataProcessUtil.string2Long(screen)));
            contentValues.put("cellX",
                    String.valueOf(DataProcessUtil.string2Int(cellX)));
            contentValues.put("cellY",
                    String.valueOf(DataProcessUtil.string2Int(cellY)));

            // Spans are taken as given, with no calculation from a form dimension.
            String spanX = LauncherProvider.getAttributeValue(attrs, "spanX");
            String spanY = LauncherProvider.getAttributeValue(attrs, "spanY");
            contentValues.put("spanX",
                    DataProcessUtil.string2Int(spanX));
            contentValues.put("spanY",
                    DataProcessUtil.string2Int(spanY));

            contentValues.put("itemType", 7);
            Intent rawIntent = new Intent(Intent.ACTION_MAIN);
            String packageName = LauncherProvider
                    .getAttributeValue(attrs, "packageName");
            String shortcutId = LauncherProvider
                    .getAttributeValue(attrs, "shortcutId");
            rawIntent.setPackage(packageName).addCategory("com.android.launcher3.DEEP_SHORTCUT");
            // Only null is rejected here; empty strings for package or shortcut id pass this
            // check.
            if (packageName == null || shortcutId == null) {
                Logger.warn(TAG, " package name or shortcutId not valid");
                return Optional.empty();
            }
            // Sets the same package again and adds the shortcut id the row is keyed by.
            rawIntent.setPackage(packageName).putExtra("shortcut_id", shortcutId);
            String component =
                    LauncherProvider.getAttributeValue(attrs, "component");
            // The component must parse with unflattenFromString (the "package/class" form),
            // otherwise the element is dropped.
            if (component != null && ComponentName.unflattenFromString(component) != null) {
                rawIntent.setComponent(ComponentName.unflattenFromString(component));
                // The intent is serialized only after its component is set, so the stored URI
                // includes it.
                contentValues.put("intent", rawIntent.toUri(0));
            } else {
                Logger.warn(TAG, " component not valid");
                return Optional.empty();
            }
            mShortcutKey = new ShortcutKey(packageName,
                    UserHandleCompat.myUserHandle(), shortcutId);
            return Optional.of(contentValues);
        }
        return Optional.empty();
    }

    @Override
    public boolean parse(XmlPullParser xmlPullParser) {
        if (!isInfoValid(xmlPullParser)) {
            Logger.warn(TAG, " info not valid");
            return false;
        }

        Optional<ContentValues> values = generateDbValues(Xml.asAttributeSet(xmlPullParser));
        if (!values.isPresent()) {
            Logger.warn(TAG, " db value is null");
            return false;
        }
        ContentValues contentValues = values.get();
        Logger.info(TAG, "contentValues:" + contentValues);
        boolean isSuccess = insertToDb(mLauncherType, mDatabase, contentValues);
        // The pinned count changes only when the row was actually inserted.
        if (isSuccess && mShortcutKey != null) {
            ModelWriter.incrementPinnedShortcutCount(mShortcutKey, true);
        }
        return isSuccess;
    }
}
