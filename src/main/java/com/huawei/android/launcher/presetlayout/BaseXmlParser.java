/*
 * Holds the state every preset-layout parser shares: database helper, database, launcher type, the
 * container taken from LayoutInfo, and the current op string. The constructor registers the "add"
 * and "insert" diff operations, and handleDiffOp picks one by mOpDiff, using DummyOp for an empty
 * or unknown op. Subclasses supply isInfoValid and generateDbValues and may call addExtendInfo to
 * attach container-type extras to a row.
 */
package com.huawei.android.launcher.presetlayout;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.presetlayout.diffop.AddDiffOp;
import com.huawei.android.launcher.presetlayout.diffop.DummyOp;
import com.huawei.android.launcher.presetlayout.diffop.IDiffOp;
import com.huawei.android.launcher.presetlayout.diffop.InsertDiffOp;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * abstract xml parser
 *
 */
public abstract class BaseXmlParser implements IXmlParser {
    /**
     * database helper
     */
    protected DatabaseHelper mDataBaseHelper;

    /**
     * database
     */
    protected SQLiteDatabase mDatabase;

    /**
     * true when ota
     */
    protected boolean mIsFromOta;

    /**
     * database container id
     */
    protected long mContainer;

    /**
     * launcher type
     */
    protected int mLauncherType;

    /**
     * op different
     */
    protected String mOpDiff;

    /**
     * Keyed by op value; only "add" and "insert" are ever registered.
     */
    private Map<String, IDiffOp> mDiffOps;

    BaseXmlParser(DatabaseHelper databaseHelper, SQLiteDatabase database, LayoutInfo layoutInfo) {
        mIsFromOta = false;
        mDiffOps = new ConcurrentHashMap<>(8);
        mDatabase = database;
        mDataBaseHelper = databaseHelper;
        mLauncherType = layoutInfo.getLauncherType();
        mContainer = layoutInfo.getContainer();
        // Must come after the fields above are assigned, because each op is built from
        // mDataBaseHelper, mDatabase and mLauncherType.
        initSupportOps();
    }

    private void initSupportOps() {
        mDiffOps.put("add",
            new AddDiffOp(mDataBaseHelper, mDatabase, mLauncherType));
        mDiffOps.put("insert",
            new InsertDiffOp(mDataBaseHelper, mDatabase, mLauncherType));
    }

    /**
     * check whether the parsed info can be handled
     *
     * @param xmlPullParser xml parser
     * @return true when valid
     */
    public abstract boolean isInfoValid(XmlPullParser xmlPullParser);

    /**
     * generate insert values for different item type
     *
     * @return insert values
     */
    public abstract Optional<ContentValues> generateDbValues(AttributeSet attrs);

    @Override
    public void setOpDiff(String opDiff) {
        // An empty value is ignored, so an op set earlier, for example one passed down by a parent
        // parser, survives.
        if (!TextUtils.isEmpty(opDiff)) {
            mOpDiff = opDiff;
        }
    }

    /**
     * set whether is form ota
     *
     * @param isFromOta is ota
     */
    public void setIsFromOta(boolean isFromOta) {
        mIsFromOta = isFromOta;
    }

    protected Optional<ContentValues> handleDiffOp(ContentValues contentValues, AttributeSet attrs,
        int spanX, int spanY, long screen) {
        if (contentValues == null || attrs == null) {
            return Optional.empty();
        }

        // An unknown op such as "move" falls back to DummyOp just like a missing one.
        IDiffOp diffOp =
            TextUtils.isEmpty(mOpDiff) ? new DummyOp() : mDiffOps.getOrDefault(mOpDiff, new DummyOp());
        // The op receives this parser's container on every call before it handles the values.
        diffOp.setContainer(mContainer);
        return diffOp.handleDiffOp(contentValues, attrs, spanX, spanY, screen);
    }

    protected void addExtendInfo(AttributeSet attrs, ContentValues values) {
        if (attrs == null || values == null) {
            return;
        }

        String containType = LauncherProvider.getAttributeValue(attrs,
            "containerType");
        // Without containerType, "extendInfo_1" is not written at all.
        if (TextUtils.isEmpty(containType)) {
            return;
        }

        String userConfig = LauncherProvider.getAttributeValue(attrs, "thirdForm");
        Logger.info("BaseXmlParser", String.format(Locale.ENGLISH,
            "addExtendInfo container:%d, containerType:%s, thirdForm:%s", mContainer, containType, userConfig));
        Intent extendInfo = new Intent();
        extendInfo.putExtra("workspace_container",
            DataProcessUtil.string2Int(containType));
        // Only the exact lowercase string "true" sets third_form; "TRUE" or an absent attribute
        // leaves it out.
        if (Boolean.TRUE.toString().equals(userConfig)) {
            extendInfo.putExtra("third_form", true);
        }
        values.put("extendInfo_1", extendInfo.toUri(0));
    }
}
