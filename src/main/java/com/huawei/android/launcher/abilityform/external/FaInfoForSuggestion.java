/*
 * Mutable description of an FA card passed to the suggestion service, filled through the
 * no-argument default constructor and its setters. Identity for equals and hashCode rests on
 * formId, bundleName, abilityName, moduleName and formName. dimensions, source, sceneType and
 * portfolioId are carried along and printed by toString, but they never affect equality.
 */
package com.huawei.android.launcher.abilityform.external;

import java.util.Objects;

/**
 * 提供给建议服务的FA卡片信息
 *
 */
public class FaInfoForSuggestion {
    /**
     * formId
     */
    private long formId;

    /**
     * bundleName
     */
    private String bundleName;

    /**
     * abilityName
     */
    private String abilityName;

    /**
     * moduleName
     */
    private String moduleName;

    /**
     * formName
     */
    private String formName;

    /**
     * 尺寸
     */
    private int dimensions;

    /**
     * 数据来源
     */
    private String source;

    /**
     * 场景类型
     */
    private int sceneType;

    /**
     * 融合ID
     */
    private String portfolioId;

    /**
     * Compares only the five identity fields. For example, two objects with formId 5 and the same
     * four names are equal even if one has sceneType 1 and the other sceneType 2.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (!(object instanceof FaInfoForSuggestion)) {
            return false;
        }

        FaInfoForSuggestion faInfoForSuggestion = (FaInfoForSuggestion) object;
        // The guards look only at the other object. A negative formId there, or any null name
        // there, makes the result false before any field is compared.
        if (faInfoForSuggestion.getFormId() < 0 || faInfoForSuggestion.getAbilityName() == null
            || faInfoForSuggestion.getBundleName() == null || faInfoForSuggestion.getModuleName() == null
            || faInfoForSuggestion.getFormName() == null) {
            return false;
        }

        // The equals calls run on the other object's values, which are known to be non-null at
        // this point. This object's own fields may be null, and a null field simply gives false.
        boolean isSame1 = (faInfoForSuggestion.getFormId() == formId)
            && (faInfoForSuggestion.getAbilityName().equals(abilityName));

        boolean isSame2 = (faInfoForSuggestion.getBundleName().equals(bundleName))
            && (faInfoForSuggestion.getModuleName().equals(moduleName));

        boolean isSame3 = (faInfoForSuggestion.getFormName().equals(formName));

        return isSame1 && isSame2 && isSame3;
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so objects that differ only in the extra fields
        // hash alike.
        return Objects.hash(formId, bundleName, abilityName, moduleName, formName);
    }

    @Override
    public String toString() {
        // Unlike equals, this prints all nine fields, including the ones that do not affect
        // identity.
        return "FaInfoForSuggestion{" + "formId=" + formId + ", bundleName='" + bundleName + '\'' + ", abilityName='"
            + abilityName + '\'' + ", moduleName='" + moduleName + '\'' + ", formName='" + formName + '\''
            + ", dimensions=" + dimensions + ", source='" + source + '\'' + ", sceneType=" + sceneType
            + ", portfolioId='" + portfolioId + '\'' + '}';
    }

    public String getAbilityName() {
        return abilityName;
    }

    public String getBundleName() {
        return bundleName;
    }

    public int getDimensions() {
        return dimensions;
    }

    public long getFormId() {
        return formId;
    }

    public String getFormName() {
        return formName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getSource() {
        return source;
    }

    public void setAbilityName(String abilityName) {
        this.abilityName = abilityName;
    }

    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }

    public void setDimensions(int dimensions) {
        this.dimensions = dimensions;
    }

    public void setFormId(long formId) {
        this.formId = formId;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setPortfolioId(String portfolioId) {
        this.portfolioId = portfolioId;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

}
