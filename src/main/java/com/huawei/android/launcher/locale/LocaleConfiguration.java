package com.huawei.android.launcher.locale;

/**
 * It's launcher's locale configuration, include locale mcc mnc.
 */
public class LocaleConfiguration {
    private String mLocale;

    private int mMcc;

    private int mMnc;

    /**
     * constructor for LocaleConfiguration.
     *
     * @param locale locale config.
     * @param mcc    mcc config.
     * @param mnc    mnc config.
     */
    public LocaleConfiguration(String locale, int mcc, int mnc) {
        this.mLocale = locale;
        this.mMcc = mcc;
        this.mMnc = mnc;
    }

    /**
     * constructor for LocaleConfiguration.
     */
    public LocaleConfiguration() {
        // The default of a null locale and -1 for mcc and mnc marks a configuration that was never
        // read. The helper returns this whenever the file is missing or can't be read.
        this(null, -1, -1);
    }

    public String getLocale() {
        return mLocale;
    }

    public int getMcc() {
        return mMcc;
    }

    public int getMnc() {
        return mMnc;
    }

    /**
     * set mLocale
     *
     * @param locale locale config.
     * @return this.
     */
    public LocaleConfiguration setLocale(String locale) {
        // Setters return this so they can be chained.
        this.mLocale = locale;
        return this;
    }

    /**
     * set mMcc
     *
     * @param mcc mcc config.
     * @return this.
     */
    public LocaleConfiguration setMcc(int mcc) {
        this.mMcc = mcc;
        return this;
    }

    /**
     * set mMnc
     *
     * @param mnc mnc config.
     * @return this.
     */
    public LocaleConfiguration setMnc(int mnc) {
        this.mMnc = mnc;
        return this;
    }
}
