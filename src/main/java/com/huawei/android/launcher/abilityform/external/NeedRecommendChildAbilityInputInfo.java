/*
 * Gson input for one child service card to place. It carries the card's position, bundle, ability,
 * module and form names, dimension, span, links, and delay and pin flags. Alongside these are five
 * fields without @Expose (formId, previewId, formIntentInfo, jsFormModuleName, jsFormCodePath).
 * The setters fill four of them, plus needDelayShow, after parsing. getFormKeyInfo joins the
 * identifying fields into one key string.
 */
package com.huawei.android.launcher.abilityform.external;

import com.huawei.gson.annotations.Expose;

public class NeedRecommendChildAbilityInputInfo {
    /**
     * Defaults of -1 survive when the JSON omits the positions, since the initializers run before
     * Gson fills the fields.
     */
    @Expose
    private int positionX = -1;
    @Expose
    private int positionY = -1;
    // 表示子服务卡的bundleName
    @Expose
    private String bundleName;
    @Expose
    private String abilityName;
    @Expose
    private int dimension;
    // 重定向跳转包名
    @Expose
    private String deepLinkPackageName;
    @Expose
    private String moduleName;
    @Expose
    private String serviceId;
    @Expose
    private String relatedBundleName;
    @Expose
    private String originalBundleName;
    @Expose
    private String directServiceDeepLink;
    @Expose
    private String directServiceShortcutId;
    private long formId;
    private int previewId;
    private String formIntentInfo;
    private String jsFormModuleName; // 服务卡的模块名称
    private String jsFormCodePath; // 服务卡的codePath
    @Expose
    private int pinStatus; // 服务卡钉住状态
    // 需要延时展示
    @Expose
    private int needDelayShow;
    // form卡显示在desk上的规格
    @Expose
    private int spanX;
    @Expose
    private int spanY;
    @Expose
    private String formName;

    @Override
    public String toString() {
        return "NeedRecommendChildAbilityInputInfo{" + "formId=" + formId + ", previewId=" + previewId
            + ", jsFormModuleName='" + jsFormModuleName + '\'' + ", jsFormCodePath='" + jsFormCodePath + '\'' + '}';
    }

    /**
     * Concatenates the parts with no separator, and null parts print as "null". For example,
     * bundleName "a", moduleName "b", abilityName "c", formName "d", dimension 2 and no intent
     * info give "abcd2null".
     */
    public String getFormKeyInfo() {
        return bundleName + moduleName + abilityName + formName + dimension + getFormIntentInfo();
    }

    public String getAbilityName() {
        return abilityName;
    }

    public String getBundleName() {
        return bundleName;
    }

    public String getDeepLinkPackageName() {
        return deepLinkPackageName;
    }

    public int getDimension() {
        return dimension;
    }

    public String getDirectServiceDeepLink() {
        return directServiceDeepLink;
    }

    public String getDirectServiceShortcutId() {
        return directServiceShortcutId;
    }

    public long getFormId() {
        return formId;
    }

    public String getFormIntentInfo() {
        return formIntentInfo;
    }

    public String getFormName() {
        return formName;
    }

    public String getJsFormCodePath() {
        return jsFormCodePath;
    }

    public String getJsFormModuleName() {
        return jsFormModuleName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public int getNeedDelayShow() {
        return needDelayShow;
    }

    public String getOriginalBundleName() {
        return originalBundleName;
    }

    public int getPinStatus() {
        return pinStatus;
    }

    public int getPositionX() {
        return positionX;
    }

    public int getPositionY() {
        return positionY;
    }

    public int getPreviewId() {
        return previewId;
    }

    public String getRelatedBundleName() {
        return relatedBundleName;
    }

    public String getServiceId() {
        return serviceId;
    }

    public int getSpanX() {
        return spanX;
    }

    public int getSpanY() {
        return spanY;
    }

    public void setFormId(final long value) {
        this.formId = value;
    }

    public void setJsFormCodePath(final String value) {
        this.jsFormCodePath = value;
    }

    public void setJsFormModuleName(final String value) {
        this.jsFormModuleName = value;
    }

    public void setNeedDelayShow(final int value) {
        this.needDelayShow = value;
    }

    public void setPreviewId(final int value) {
        this.previewId = value;
    }
}
