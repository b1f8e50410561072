/*
 * Holds one form entry read from an attribute set. Seven string attributes are kept exactly as
 * given, and four numeric ones (form dimension, screen, cell x and cell y) are converted to int.
 * isValid reports whether the four names needed to identify the form are present. toString formats
 * every field except the deep link for logging.
 */
package com.huawei.android.launcher.newhomescreen;

import android.text.TextUtils;
import android.util.AttributeSet;

import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.utils.DataProcessUtil;

import java.util.Locale;

public class ConfigAbilityForm {
    private String mOriginalBundleName;
    private String mRelatedBundleName;
    private String mPackageName;
    private String mClassName;
    private String mModuleName;
    private String mFormName;
    private String mDeepLink;
    private int mFormDimension;
    /**
     * Read from the "screen" attribute and shown in toString as screenId, but it has no getter,
     * unlike the other numeric fields.
     */
    private int mScreen;
    private int mCellX;
    private int mCellY;

    /**
     * read the ability form attributes from the given attribute set
     */
    public ConfigAbilityForm(AttributeSet attrs) {
        // Each value is looked up by its attribute name; the names here are the keys the
        // configuration must use.
        mOriginalBundleName = LauncherProvider.getAttributeValue(attrs, "originalBundleName");
        mRelatedBundleName = LauncherProvider.getAttributeValue(attrs, "relatedBundleName");
        mPackageName = LauncherProvider.getAttributeValue(attrs, "packageName");
        mClassName = LauncherProvider.getAttributeValue(attrs, "className");
        mModuleName = LauncherProvider.getAttributeValue(attrs, "moduleName");
        mFormName = LauncherProvider.getAttributeValue(attrs, "formName");
        mDeepLink = LauncherProvider.getAttributeValue(attrs, "deepLink");
        // formDimension, screen, x and y arrive as attribute strings and are converted to int here.
        mFormDimension = DataProcessUtil.string2Int(LauncherProvider.getAttributeValue(attrs, "formDimension"));
        mScreen = DataProcessUtil.string2Int(LauncherProvider.getAttributeValue(attrs, "screen"));
        mCellX = DataProcessUtil.string2Int(LauncherProvider.getAttributeValue(attrs, "x"));
        mCellY = DataProcessUtil.string2Int(LauncherProvider.getAttributeValue(attrs, "y"));
    }

    /**
     * check the get bundle attribute exist or not
     */
    public boolean isValid() {
        // Bundle names, the deep link and the numeric fields are not checked, so an entry with
        // only package, class, module and form names set counts as valid.
        return !TextUtils.isEmpty(mPackageName)
                && !TextUtils.isEmpty(mClassName)
                && !TextUtils.isEmpty(mModuleName)
                && !TextUtils.isEmpty(mFormName);
    }

    public String getOriginalBundleName() {
        return mOriginalBundleName;
    }

    public String getRelatedBundleName() {
        return mRelatedBundleName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getClassName() {
        return mClassName;
    }

    public String getModuleName() {
        return mModuleName;
    }

    public String getFormName() {
        return mFormName;
    }

    public String getDeepLink() {
        return mDeepLink;
    }

    public int getFormDimension() {
        return mFormDimension;
    }

    public int getCellX() {
        return mCellX;
    }

    public int getCellY() {
        return mCellY;
    }

    @Override
    public String toString() {
        String format = "{Info: originalBundleName=%s relatedBundleName=%s packageName=%s className=%s "
                + "moduleName=%sformName=%s formDimension=%d screenId=%d cellX=%d cellY=%d}";
        // Locale.ROOT keeps the %d digits in a fixed format whatever the device locale is.
        return String.format(
                Locale.ROOT,
                format,
                mOriginalBundleName,
                mRelatedBundleName,
                mPackageName,
                mClassName,
                mModuleName,
                mFormName,
                mFormDimension,
                mScreen,
                mCellX,
                mCellY
        );
    }
}
