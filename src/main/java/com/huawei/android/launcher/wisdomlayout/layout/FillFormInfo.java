/*
 * Holds one form entry read from layout XML attributes. The constructor copies the package, class,
 * module, form and bundle names and the parsed dimension out of the AttributeSet. Colour type and
 * classification type are not in the attributes: they start at -1 and are assigned later through
 * the setters, and isColorType reports whether an assigned colour falls in the known colour range.
 */
package com.huawei.android.launcher.wisdomlayout.layout;

import android.util.AttributeSet;

import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.wisdomlayout.color.ColorType;

import java.util.Locale;

/**
 * The class store the info from fill forms
 */
public class FillFormInfo {
    private String mPackageName;
    private String mClassName;
    private String mFormName;
    private String mOriginalBundleName;
    private String mModuleName;
    /**
     * Parsed from the "formDimension" attribute string by DataProcessUtil.string2Int, so it is an
     * int code rather than a span pair.
     */
    private int mFormDimension;

    /**
     * -1 marks "not yet assigned"; both values stay at -1 until setColorType or
     * setClassificationType is called.
     */
    private int mColorType = -1;
    private int mClassificationType = -1;

    public FillFormInfo(AttributeSet attrs) {
        this.mOriginalBundleName = LauncherProvider.getAttributeValue(attrs, "originalBundleName");
        this.mPackageName = LauncherProvider.getAttributeValue(attrs, "packageName");
        this.mClassName = LauncherProvider.getAttributeValue(attrs, "className");
        this.mModuleName = LauncherProvider.getAttributeValue(attrs, "moduleName");
        this.mFormName = LauncherProvider.getAttributeValue(attrs, "formName");
        this.mFormDimension = DataProcessUtil.string2Int(LauncherProvider.getAttributeValue(attrs, "formDimension"));
    }

    /**
     * Inclusive range check on colour indices, BLACK's index to PURPLE's index, so any index that
     * ColorType places between those two counts as a colour type.
     */
    public boolean isColorType() {
        return mColorType >= ColorType.BLACK.getColorIndex() && mColorType <= ColorType.PURPLE.getColorIndex();
    }

    @Override
    public String toString() {
        // Locale.ENGLISH keeps the %d values in ASCII digits whatever the device locale;
        // mOriginalBundleName is not part of this text.
        return String.format(Locale.ENGLISH,
            "[mPackageName:%s, mClassName:%s, mModuleName:%s, mFormName:%s," + " mFormDimension:%d, mColorType:%d," +
                " mClassificationType:%d ]", getPackageName(), getClassName(), getModuleName(), getFormName(),
            getFormDimension(), getColorType(), getClassificationType());
    }

    public String getClassName() {
        return mClassName;
    }

    public int getClassificationType() {
        return mClassificationType;
    }

    public int getColorType() {
        return mColorType;
    }

    public int getFormDimension() {
        return mFormDimension;
    }

    public String getFormName() {
        return mFormName;
    }

    public String getModuleName() {
        return mModuleName;
    }

    public String getOriginalBundleName() {
        return mOriginalBundleName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setClassificationType(int classificationType) {
        this.mClassificationType = classificationType;
    }

    public void setColorType(int colorType) {
        this.mColorType = colorType;
    }
}
