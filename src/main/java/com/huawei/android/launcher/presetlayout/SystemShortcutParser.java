/*
 * Turns one XML element describing a system switch shortcut into a launcher database row and
 * inserts it. parse first calls isInfoValid against the container, launcher type and feature state
 * held by the base parser. It then builds the column values from the element's attributes with
 * generateDbValues and hands them to insertToDb. Any failed check or missing required attribute
 * stops the chain, and parse returns false.
 */
package com.huawei.android.launcher.presetlayout;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;

import java.util.Locale;
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parse some special system app shortcuts to launcher.
 */
public class SystemShortcutParser extends AbsShortcutParser {

    public SystemShortcutParser(DatabaseHelper helper, SQLiteDatabase database, LayoutInfo info) {
        super(helper, database, info);
    }

    @Override
    public boolean isInfoValid(XmlPullParser parser) {
        // The container must be positive, so zero or a negative id rejects the element before any
        // attribute is read.
        if (mContainer <= 0) {
            Logger.info("SystemShortcutParser ", " container not valid");
            return false;
        }
        if (!RoPropConstant.isSupportFormCombination()) {
            Logger.info("SystemShortcutParser ", " device not support form combination");
            return false;
        }
        // Only launcher types 1 and 4 are accepted; every other value fails validation.
        if (mLauncherType != 1
                && mLauncherType != 4) {
            Logger.warn("SystemShortcutParser ", " launcher type not valid");
            return false;
        }
        return true;
    }

    @Override
    public boolean parse(XmlPullParser parser) {
        if (!isInfoValid(parser)) {
            Logger.warn("SystemShortcutParser ", " info not valid");
            return false;
        }
        // The attribute set reads attributes from the parser's current element, so the parser must
        // sit on that element's start tag when parse is called.
        Optional<ContentValues> optContentValue = generateDbValues(Xml.asAttributeSet(parser));
        if (!optContentValue.isPresent()) {
            Logger.warn("SystemShortcutParser ", " db value is null");
            return false;
        }
        Logger.info("SystemShortcutParser ", String.format(Locale.ENGLISH, "contentValues:%s",
                optContentValue.get()));
        // The insert's own boolean becomes parse's result.
        return insertToDb(mLauncherType, mDatabase, optContentValue.get());
    }

    @Override
    public Optional<ContentValues> generateDbValues(AttributeSet attrs) {
        if (attrs == null) {
            Logger.err("SystemShortcutParser ", "generateDbValues attrs null");
            return Optional.empty();
        }
        ContentValues values = new ContentValues();
        String switchType = LauncherProvider.getAttributeValue(attrs, "systemSwitchType");
        // A missing or empty systemSwitchType produces an empty Optional, so no row is written.
        if (TextUtils.isEmpty(switchType)) {
            return Optional.empty();
        }
        Logger.dbg("SystemShortcutParser ", String.format(Locale.ENGLISH,
                "abilityForm container:%d, switchType:%s", mContainer, switchType));
        Intent intent = new Intent();
        // The switch type is converted to an int and stored as an intent extra, and the intent's
        // URI form fills the intent column.
        intent.putExtra("system_switch_type",
                DataProcessUtil.string2Int(switchType));
        values.put("intent", intent.toUri(0));

        String containerType = LauncherProvider.getAttributeValue(attrs, "containerType");
        // containerType is also required, but it is checked only after the intent column has been
        // filled into the discarded values.
        if (TextUtils.isEmpty(containerType)) {
            return Optional.empty();
        }
        Logger.dbg("SystemShortcutParser ", String.format(Locale.ENGLISH, "abilityForm container:"
                + "%d, containerType:%s", mContainer, containerType));
        Intent containerTypeIntent = new Intent();
        containerTypeIntent.putExtra("workspace_container",
                DataProcessUtil.string2Int(containerType));
        // The container type is serialized the same way, as an int extra, into extendInfo_1, while
        // the container column comes from parser state rather than XML.
        values.put("extendInfo_1", containerTypeIntent.toUri(0));
        values.put("container", mContainer);
        String x = LauncherProvider.getAttributeValue(attrs, "x");
        String y = LauncherProvider.getAttributeValue(attrs, "y");
        String screen = LauncherProvider.getAttributeValue(attrs, "screen");
        // x, y, screen and the spans are not checked for emptiness; whatever the conversion
        // helpers return is stored, with position values written as strings.
        values.put("screen", String.valueOf(DataProcessUtil.string2Long(screen)));
        values.put("cellX", String.valueOf(DataProcessUtil.string2Int(x)));
        values.put("cellY", String.valueOf(DataProcessUtil.string2Int(y)));
        String spanX = LauncherProvider.getAttributeValue(attrs, "spanX");
        String spanY = LauncherProvider.getAttributeValue(attrs, "spanY");
        values.put("spanX", DataProcessUtil.string2Int(spanX));
        values.put("spanY", DataProcessUtil.string2Int(spanY));
        // Every row built here gets itemType 13.
        values.put("itemType", 13);
        return Optional.of(values);
    }
}
