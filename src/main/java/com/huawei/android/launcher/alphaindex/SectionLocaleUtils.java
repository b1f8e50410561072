package com.huawei.android.launcher.alphaindex;

import android.icu.text.AlphabeticIndex;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Gives the alphabetic-index section of a name (its first letter in the index of the current
 * locale, e.g. "A", or the locale's script letter), as shown in the A-Z index of lists.
 */
public final class SectionLocaleUtils {
    /** Section of names that start with no letter of the index (digits, symbols). */
    private static final String OTHER_LABEL = "#";

    private static SectionLocaleUtils sInstance;

    private final Locale mLocale;

    private final AlphabeticIndex.ImmutableIndex<Object> mIndex;

    private SectionLocaleUtils(Locale locale) {
        mLocale = locale;
        AlphabeticIndex<Object> index = new AlphabeticIndex<>(locale);
        if (!Locale.ENGLISH.getLanguage().equals(locale.getLanguage())) {
            index.addLabels(Locale.ENGLISH);
        }
        mIndex = index.buildImmutableIndex();
    }

    /**
     * The instance for the current default locale; a new one is made when the locale changed.
     */
    public static synchronized SectionLocaleUtils getInstance() {
        Locale locale = Locale.getDefault();
        if (sInstance == null || !sInstance.mLocale.equals(locale)) {
            sInstance = new SectionLocaleUtils(locale);
        }
        return sInstance;
    }

    /**
     * The section label of name: "" for an empty name, "#" when it starts with no letter.
     */
    public String getLabel(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        AlphabeticIndex.Bucket<Object> bucket = mIndex.getBucket(mIndex.getBucketIndex(name.trim()));
        if (bucket == null || bucket.getLabelType() != AlphabeticIndex.Bucket.LabelType.NORMAL) {
            return OTHER_LABEL;
        }
        return bucket.getLabel();
    }
}
