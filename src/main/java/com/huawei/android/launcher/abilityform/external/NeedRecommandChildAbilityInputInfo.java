/*
 * Holds one child ability or form recommendation input read from JSON by Gson; fields are private
 * with getters only, and the @Expose marks decide which fields an expose-only Gson reads.
 */
package com.huawei.android.launcher.abilityform.external;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.gson.annotations.Expose;

public class NeedRecommandChildAbilityInputInfo {
    @Expose
    private String bundleName;

    @Expose
    private String moduleName;

    @Expose
    private String abilityName;

    @Expose
    private int dimension;

    /**
     * Both position fields start at -1, and Gson keeps that value when the JSON omits them, since
     * the implicit no-argument constructor runs first.
     */
    @Expose
    private int positionX = -1;

    @Expose
    private int positionY = -1;

    @Expose
    private String originalBundleName;

    @Expose
    private String formName;

    @Expose
    private String serviceId;

    private String formIntentInfo;

    /**
     * Span values default to 0 when absent from the JSON, unlike the positions.
     */
    @Expose
    private int spanX;

    @Expose
    private int spanY;


    @Expose
    private String deepLinkPackageName;

    @Expose
    private String directServiceShortcutId;

    @Expose
    private String directServiceDeepLink;

    @Expose
    private String relatedBundleName;

    @Expose
    private int pinStatus;

    public String getDeepLinkPackageName() {
        return deepLinkPackageName;
    }

    public String getDirectServiceShortcutId() {
        return directServiceShortcutId;
    }

    public String getDirectServiceDeepLink() {
        return directServiceDeepLink;
    }

    /**
     * 获取BundleName
     *
     * @return BundleName
     */
    public String getBundleName() {
        return bundleName;
    }

    /**
     * 获取ModuleName
     *
     * @return ModuleName
     */
    public String getModuleName() {
        return moduleName;
    }

    /**
     * 获取AbilityName
     *
     * @return AbilityName
     */
    public String getAbilityName() {
        return abilityName;
    }

    /**
     * 获取Dimension
     *
     * @return Dimension
     */
    public int getDimension() {
        return dimension;
    }

    /**
     * 获取positionX
     *
     * @return positionX
     */
    public int getPositionX() {
        // Logs the value on each read, so every call writes a log line.
        Logger.info("NeedRecommandChildAbilityInputInfo", "getPositionX = " + positionX);
        return positionX;
    }

    /**
     * 获取positionY
     *
     * @return positionY
     */
    public int getPositionY() {
        return positionY;
    }

    /**
     * 获取spanX
     *
     * @return spanX
     */
    public int getSpanX() {
        return spanX;
    }

    /**
     * 获取spanY
     *
     * @return spanY
     */
    public int getSpanY() {
        return spanY;
    }

    /**
     * 获取原始包名
     *
     * @return 原始包名
     */
    public String getOriginalBundleName() {
        return originalBundleName;
    }

    /**
     * 获取formName
     *
     * @return formName
     */
    public String getFormName() {
        return formName;
    }

    /**
     * 获取ServiceID
     *
     * @return ServiceID
     */
    public String getServiceId() {
        return serviceId;
    }

    /**
     * 获取FormIntentInfo
     *
     * @return FormIntentInfo
     */
    public String getFormIntentInfo() {
        return formIntentInfo;
    }

    public String getRelatedBundleName() {
        return relatedBundleName;
    }

    /**
     * 获取pinStatus
     *
     * @return pinStatus
     */
    public int getPinStatus() {
        return pinStatus;
    }
}
