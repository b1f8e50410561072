/*
 * Holds the device settings that cached icons depend on (language, dpi, UI mode, theme id and ROM
 * version), written out as one comma-separated string by toString and read back by fromString.
 * Parsing fills a zeroed instance through chained setters, so bad input gives defaults instead of
 * an exception. equals and hashCode use all five fields, so two states match only when every
 * setting matches.
 */
package com.huawei.launcher.iconloader.icons.cache;

import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;
import java.util.Objects;

public class CacheSystemState {

    private String mThemeId;

    private String mLanguage;

    private int mDpi;

    private int mUiMode;

    private int mRomVersion;

    public static CacheSystemState fromString(String version) {
        CacheSystemState dummyInstance = createDummyInstance();
        if (version == null) {
            return dummyInstance;
        }
        String[] splitParams = version.split(",");
        // Fewer than five parts returns the zeroed instance untouched; ROM_VERSION has the highest
        // position, so it sets the minimum count.
        if (splitParams.length < SystemStateIndex.ROM_VERSION.getIndex() + 1) {
            return dummyInstance;
        }
        try {
            // The setters run in order, so if a number fails to parse, the fields set before it
            // keep their parsed values and the rest stay zero or empty. Example:
            // "en,dpi:480,uimode:16,hwt:t1,SDK:30" gives language "en", dpi 480, UI mode 16, theme
            // "t1" and ROM version 30; the language part has no prefix and is taken whole.
            dummyInstance
                .setLanguage(splitParams[SystemStateIndex.LANGUAGE.getIndex()])
                .setDpi(Integer.parseInt(getValueOfSystemStateField(splitParams[SystemStateIndex.DPI.getIndex()])))
                .setUiMode(Integer.parseInt(getValueOfSystemStateField(splitParams[SystemStateIndex.UI_MODE.getIndex()])))
                .setThemeId(getValueOfSystemStateField(splitParams[SystemStateIndex.THEME.getIndex()]))
                .setRomVersion(Integer.parseInt(getValueOfSystemStateField(splitParams[SystemStateIndex.ROM_VERSION.getIndex()])));
        } catch (NumberFormatException e) {
            Logger.warn("CacheSystemState", "Invalid system state:" + version);
        }
        return dummyInstance;
    }

    public static CacheSystemState createDummyInstance() {
        return new CacheSystemState()
            .setRomVersion(0)
            .setThemeId("")
            .setDpi(0)
            .setUiMode(0)
            .setLanguage("");
    }

    /**
     * Returns the text after the first colon, so "dpi:480" becomes "480"; a field with no colon
     * gives "", which parseInt rejects for the numeric fields.
     */
    private static String getValueOfSystemStateField(String field) {
        int colonPos = field.indexOf(":");
        if (colonPos < 0) {
            return "";
        }
        return field.substring(colonPos + 1);
    }

    public CacheSystemState copyMyself() {
        CacheSystemState target = new CacheSystemState();
        copyTo(target);
        return target;
    }

    private void copyTo(CacheSystemState target) {
        target.mLanguage = mLanguage;
        target.mDpi = mDpi;
        target.mUiMode = mUiMode;
        target.mThemeId = mThemeId;
        target.mRomVersion = mRomVersion;
    }

    @Override
    public String toString() {
        // Writes the fields in the positions fromString reads; Locale.ROOT keeps the digits ASCII
        // whatever the default locale is.
        return String.format(Locale.ROOT, "%s,dpi:%d,uimode:%d,hwt:%s,SDK:%d",
            mLanguage, mDpi, mUiMode, mThemeId, mRomVersion);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class check keeps equals symmetric when a subclass is compared.
        if (!(obj instanceof CacheSystemState) || getClass() != obj.getClass()) {
            return false;
        }
        CacheSystemState info = (CacheSystemState) obj;
        return mDpi == info.mDpi
            && mUiMode == info.mUiMode
            && mRomVersion == info.mRomVersion
            && Objects.equals(mLanguage, info.mLanguage)
            && Objects.equals(mThemeId, info.mThemeId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mLanguage, mDpi, mUiMode, mThemeId, mRomVersion);
    }

    public int getUiMode() {
        return mUiMode;
    }

    public CacheSystemState setDpi(int dpi) {
        mDpi = dpi;
        return this;
    }

    public CacheSystemState setLanguage(String language) {
        mLanguage = language;
        return this;
    }

    public CacheSystemState setRomVersion(int romVersion) {
        mRomVersion = romVersion;
        return this;
    }

    public CacheSystemState setThemeId(String themeId) {
        mThemeId = themeId;
        return this;
    }

    public CacheSystemState setUiMode(int uiMode) {
        mUiMode = uiMode;
        return this;
    }

    /**
     * Position of each field in the comma-separated form.
     */
    enum SystemStateIndex {
        LANGUAGE(0),
        DPI(1),
        UI_MODE(2),
        THEME(3),
        ROM_VERSION(4);

        private int mIndex;

        SystemStateIndex(int value) {
            mIndex = value;
        }

        int getIndex() {
            return mIndex;
        }
    }

}
