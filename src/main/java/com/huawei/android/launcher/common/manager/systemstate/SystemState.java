package com.huawei.android.launcher.common.manager.systemstate;

import android.text.TextUtils;

import java.util.Objects;

/**
 * 系统属性标识
 *
 */
public class SystemState {
    /**
     * language key
     */
    public static final String LANGUAGE_KEY = "language";

    /**
     * theme id key
     */
    public static final String THEME_ID_KEY = "themeid";

    /**
     * ui mode key
     */
    public static final String UI_MODE_KEY = "uimode";

    /**
     * dpi key
     */
    public static final String DPI_KEY = "dpi";

    /**
     * rom sdk key
     */
    public static final String ROM_SDK_KEY = "romsdk";

    /**
     * invalid rom sdk when exception
     */
    public static final int INVALID_ROM_SDK = 0;

    /**
     * invalid dpi when exception
     */
    public static final int INVALID_DPI = 0;

    /**
     * invalid ui mode when exception
     */
    public static final int INVALID_UI_MODE = -999;

    private static final String STATE_SEPARATOR = ";";

    private static final String STATE_INNER_SEPARATOR = ":";

    private String mLanguage;

    private String mThemeId;

    private int mUiMode;

    private int mDpi;

    private int mRomSdk;

    /**
     * 语言
     *
     * @return 语言标识
     */
    public String getLanguage() {
        return mLanguage;
    }

    /**
     * 设置语言
     *
     * @param language 语言标识
     */
    public void setLanguage(String language) {
        this.mLanguage = language;
    }

    /**
     * 获取dpi
     *
     * @return dpi
     */
    public int getDpi() {
        return mDpi;
    }

    /**
     * 设置dpi
     *
     * @param dpi dpi
     */
    public void setDpi(int dpi) {
        this.mDpi = dpi;
    }

    /**
     * 获取ui mode
     *
     * @return ui mode
     */
    public int getUiMode() {
        return mUiMode;
    }

    /**
     * 设置ui mode
     *
     * @param uiMode ui mode
     */
    public void setUiMode(int uiMode) {
        this.mUiMode = uiMode;
    }

    /**
     * 主题id
     *
     * @return 主体id
     */
    public String getThemeId() {
        return mThemeId;
    }

    /**
     * 设置主题id
     *
     * @param themeId 主题id
     */
    public void setThemeId(String themeId) {
        this.mThemeId = themeId;
    }

    /**
     * rom sdk
     *
     * @return rom sdk
     */
    public int getRomSdk() {
        return mRomSdk;
    }

    /**
     * 设置rom sdk
     *
     * @param romSdk rom sdk
     */
    public void setRomSdk(int romSdk) {
        this.mRomSdk = romSdk;
    }

    @Override
    public String toString() {
        // For example, language "zh", theme "1", ui mode 33, dpi 480 and rom sdk 0 give
        // "language:zh;themeid:1;uimode:33;dpi:480;romsdk:0". Null strings print as "null".
        return "language" + STATE_INNER_SEPARATOR + getLanguage() + STATE_SEPARATOR + "themeid"
            + STATE_INNER_SEPARATOR + getThemeId() + STATE_SEPARATOR + "uimode" + STATE_INNER_SEPARATOR + getUiMode()
            + STATE_SEPARATOR + "dpi" + STATE_INNER_SEPARATOR + getDpi() + STATE_SEPARATOR + "romsdk"
            + STATE_INNER_SEPARATOR + getRomSdk();
    }

    @Override
    public boolean equals(Object other) {
        // Rom sdk is not compared, so states that differ only in it are equal. A null argument
        // fails the instanceof check and returns false.
        if (!(other instanceof SystemState)) {
            return false;
        }

        SystemState otherState = (SystemState) other;
        // TextUtils.equals treats two nulls as equal.
        if (!TextUtils.equals(this.mLanguage, otherState.getLanguage())) {
            return false;
        }

        if (!TextUtils.equals(this.mThemeId, otherState.getThemeId())) {
            return false;
        }

        if (this.mUiMode != otherState.getUiMode()) {
            return false;
        }

        if (this.mDpi != otherState.getDpi()) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals and leaves out rom sdk, so equal states always hash
        // alike.
        return Objects.hash(mLanguage, mDpi, mUiMode, mThemeId);
    }
}
