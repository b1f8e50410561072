/*
 * Turns one ability-form element of a preset layout XML into a row of the launcher favorites
 * table. parse first checks isInfoValid (launcher type 1 or 4 and the device flag), then records
 * the element's "op" attribute and builds ContentValues with generateDbValues. It then inserts
 * them through insertToDb inherited from AbsSingleInfoParser, which assigns a fresh _id. The
 * values carry spans computed by AbilityFormCalculator from formDimension, the cell position, an
 * intent URI holding the form's component and extras, and a title taken from the installed
 * package's label. handleDiffOp can still reshape or reject the values according to the op before
 * anything is inserted.
 */
package com.huawei.android.launcher.presetlayout;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.newhomescreen.itemparser.INewHomeParser;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;

import java.util.Locale;
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;

/**
 * ability form xml parser
 *
 */
public class AbilityFormParser extends AbsSingleInfoParser implements INewHomeParser {
    private static final String TAG = "AbilityFormParser";

    /**
     * AbilityFormParser construction
     *
     * @param databaseHelper datahelper
     * @param db             database
     * @param layoutInfo     layoutInfo
     */
    public AbilityFormParser(DatabaseHelper databaseHelper, SQLiteDatabase db, LayoutInfo layoutInfo) {
        super(databaseHelper, db, layoutInfo);
    }

    @Override
    public boolean isInfoValid(XmlPullParser xmlPullParser) {
        // Only launcher types 1 and 4 accept ability forms; any other type rejects the element
        // before a single attribute is read.
        if (mLauncherType != 1
            && mLauncherType != 4) {
            Logger.info(TAG, " launcher type not support ability form");
            return false;
        }

        if (!RoPropConstant.IS_ABILITY_FORM_ENABLE) {
            Logger.info(TAG, "the device does not support ability form");
            return false;
        }
        return true;
    }

    @Override
    public Optional<ContentValues> generateDbValues(AttributeSet attrs) {
        if (attrs == null) {
            Logger.warn(TAG, "generateDbValues attrs null");
            return Optional.empty();
        }
        // packageName and className only name the intent's component; the title lookup later uses
        // originalBundleName instead.
        String packageName = LauncherProvider.getAttributeValue(attrs, "packageName");
        String className = LauncherProvider.getAttributeValue(attrs, "className");
        ComponentName component = new ComponentName(packageName, className);
        Intent intent = new Intent();
        intent.setComponent(component);

        String bundleName = LauncherProvider.getAttributeValue(attrs, "originalBundleName");
        intent.putExtra("original_bundle_name", bundleName);
        String relatedBundleName = LauncherProvider.getAttributeValue(attrs,
            "relatedBundleName");
        intent.putExtra("related_bundle_name", relatedBundleName);

        // The calculator derives spanX and spanY from this dimension, so the element's own size
        // attributes are not consulted.
        int formDimension = DataProcessUtil.string2Int(LauncherProvider.getAttributeValue(attrs,
            "formDimension"));
        AbilityFormCalculator calculator =
            new AbilityFormCalculator(LauncherProvider.getProviderContext(), formDimension);
        String moduleName = LauncherProvider.getAttributeValue(attrs, "moduleName");
        String formName = LauncherProvider.getAttributeValue(attrs, "formName");

        // Both names are required because they are the keys that identify the form in the intent
        // extras; a missing one drops the element with no row written.
        if (TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(formName)) {
            Logger.warn(TAG, "moduleName or formName is null.");
            return Optional.empty();
        }

        ContentValues values = new ContentValues();
        values.put("spanX", calculator.getSpanX());
        values.put("spanY", calculator.getSpanY());

        String cellX = LauncherProvider.getAttributeValue(attrs, "x");
        String cellY = LauncherProvider.getAttributeValue(attrs, "y");
        String screen = LauncherProvider.getAttributeValue(attrs, "screen");
        // mContainer comes from the LayoutInfo given to the constructor, so the row goes into
        // whatever container the enclosing element assigned.
        values.put("container", mContainer);
        // Position values are stored as decimal strings of the parsed numbers rather than the raw
        // attribute text.
        values.put("screen", String.valueOf(DataProcessUtil.string2Long(screen)));
        values.put("cellX", String.valueOf(DataProcessUtil.string2Int(cellX)));
        values.put("cellY", String.valueOf(DataProcessUtil.string2Int(cellY)));
        intent.putExtra("ohos.extra.param.key.form_dimension", formDimension);
        intent.putExtra("ohos.extra.param.key.module_name", moduleName);
        intent.putExtra("ohos.extra.param.key.form_name", formName);
        intent.putExtra("deepLink", LauncherProvider.getAttributeValue(attrs, "deepLink"));
        // Every row this parser writes gets item type 9.
        values.put("itemType", 9);
        // The intent is serialized only here, after all its extras are set, so any extra added to
        // it after this line would not reach the stored row.
        values.put("intent", intent.toUri(0));

        values.put("appWidgetId", 0);
        addExtendInfo(attrs, values);
        // The title is looked up from originalBundleName; if that package isn't installed, the row
        // is still built, just without a title.
        addFormTitle(values, bundleName);

        // Spans are passed again so the op can check space; the screen is re-parsed with -1 as the
        // fallback value instead of the default used for the stored column.
        return handleDiffOp(values, attrs, calculator.getSpanX(), calculator.getSpanY(),
            DataProcessUtil.string2Long(screen, -1L));
    }

    /**
     * Reads the application label of the given package; on NameNotFoundException it only logs,
     * leaving "title" unset rather than failing the parse.
     */
    private void addFormTitle(ContentValues values, String packageName) {
        PackageManager packageManager = LauncherApplication.getActiveInstance().getPackageManager();
        try {
            values.put("title",
                packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
                    .applicationInfo.loadLabel(packageManager).toString());
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "addFormTitle not find packageName = %s",
                packageName));
        }
    }

    @Override
    public boolean parse(XmlPullParser xmlPullParser) {
        if (!isInfoValid(xmlPullParser)) {
            Logger.warn(TAG, " info not valid");
            return false;
        }

        AttributeSet attrs = Xml.asAttributeSet(xmlPullParser);
        // setOpDiff ignores an empty value, so an element without "op" keeps any op handed down by
        // a parent parser.
        setOpDiff(LauncherProvider.getAttributeValue(attrs, "op"));
        Optional<ContentValues> values = generateDbValues(attrs);
        if (!values.isPresent()) {
            Logger.warn(TAG, " db value is null");
            return false;
        }
        ContentValues contentValues = values.get();
        Logger.info(TAG, "contentValues:" + contentValues);
        // Insert happens only when values exist; the result is true only when the insert did not
        // return -1.
        return insertToDb(mLauncherType, mDatabase, contentValues);
    }
}
