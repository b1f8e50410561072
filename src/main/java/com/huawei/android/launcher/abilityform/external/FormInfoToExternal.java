/*
 * Describes one launcher card for external callers: its identity, where it sits on the screen, and
 * optional stack details in the nested StackInfo. The fields are filled through setters.
 * isSameTypeForm matches a card type against a bundle, module and ability name. equals and
 * hashCode treat formId together with the three names as the card's identity.
 */
package com.huawei.android.launcher.abilityform.external;

import android.text.TextUtils;

import java.util.Objects;

/**
 * 提供给外部的FormInfo信息
 *
 */
public class FormInfoToExternal {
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
     * screen
     */
    private int screen;

    /**
     * dimensions
     */
    private int dimensions;

    /**
     * formId
     */
    private long formId;

    /**
     * mainScreenIndex
     */
    private String mainScreenIndex;

    /**
     * portfolioId
     */
    private String portfolioId;

    /**
     * sceneType
     */
    private int sceneType;

    /**
     * StackInfo
     */
    private StackInfo stackInfo;

    /**
     * The match is driven by this object's fields. An empty bundleName never matches. After that,
     * moduleName and abilityName are each compared only when they are non-empty. For example, with
     * bundle "a", an empty module and ability "x", the arguments ("a", "m", "x") match whatever
     * module is passed.
     */
    public boolean isSameTypeForm(String otherBundleName, String otherModuleName, String otherAbilityName) {
        if (TextUtils.isEmpty(bundleName)) {
            return false;
        }
        // The four branches cover every combination of moduleName and abilityName being empty or
        // not. An empty field here acts as a wildcard for that part of the match.
        if (TextUtils.isEmpty(moduleName) && TextUtils.isEmpty(abilityName)) {
            return bundleName.equals(otherBundleName);
        } else if (TextUtils.isEmpty(moduleName) && !TextUtils.isEmpty(abilityName)) {
            return bundleName.equals(otherBundleName) && abilityName.equals(otherAbilityName);
        } else if (!TextUtils.isEmpty(moduleName) && TextUtils.isEmpty(abilityName)) {
            return bundleName.equals(otherBundleName) && moduleName.equals(otherModuleName);
        } else if (!TextUtils.isEmpty(moduleName) && !TextUtils.isEmpty(abilityName)) {
            return bundleName.equals(otherBundleName) && abilityName.equals(otherAbilityName)
                    && moduleName.equals(otherModuleName);
        }
        return false;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (!(object instanceof FormInfoToExternal)) {
            return false;
        }

        FormInfoToExternal formInfoToExternal = (FormInfoToExternal) object;
        // A negative formId or a null name in the other object makes the result false. screen,
        // dimensions, mainScreenIndex, portfolioId, sceneType and stackInfo are never compared.
        if (formInfoToExternal.getFormId() < 0 || formInfoToExternal.getAbilityName() == null
                || formInfoToExternal.getBundleName() == null || formInfoToExternal.getModuleName() == null) {
            return false;
        }

        boolean isSame1 = (formInfoToExternal.getFormId() == formId)
                && (formInfoToExternal.getAbilityName().equals(abilityName));

        boolean isSame2 = (formInfoToExternal.getBundleName().equals(bundleName))
                && (formInfoToExternal.getModuleName().equals(moduleName));

        return isSame1 && isSame2;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, which keeps it consistent with equals.
        return Objects.hash(formId, bundleName, abilityName, moduleName);
    }

    @Override
    public String toString() {
        // stackInfo is printed through StackInfo's own toString, so stack details appear nested
        // inside this string.
        return "FormInfoToExternal{" + "bundleName='" + bundleName + '\'' + ", abilityName='" + abilityName + '\''
                + ", moduleName='" + moduleName + '\'' + ", screen=" + screen + ", dimensions=" + dimensions
                + ", formId=" + formId + ", mainScreenIndex='" + mainScreenIndex + '\'' + ", portfolioId='"
                + portfolioId + '\'' + ", sceneType=" + sceneType + ", stackInfo=" + stackInfo + '}';
    }

    public String getAbilityName() {
        return abilityName;
    }

    public String getBundleName() {
        return bundleName;
    }

    public long getFormId() {
        return formId;
    }

    public String getModuleName() {
        return moduleName;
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

    public void setMainScreenIndex(String mainScreenIndex) {
        this.mainScreenIndex = mainScreenIndex;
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

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public void setStackInfo(StackInfo stackInfo) {
        this.stackInfo = stackInfo;
    }

    /**
     * Stack details for a card that sits in a card stack: the stack id, how many items it holds,
     * the parent form index and whether it switches automatically. It is filled through setters
     * and attached with setStackInfo.
     */
    public static class StackInfo {
        private long stackId;

        private int itemCount;

        private int parentFormIndex;

        private boolean isSupportAutoSwitch;

        public StackInfo() {
        }

        @Override
        public String toString() {
            return "StackInfo{" + "stackId=" + stackId + ", itemCount=" + itemCount + ", parentFormIndex="
                    + parentFormIndex + ", isSupportAutoSwitch=" + isSupportAutoSwitch + '}';
        }

        public int getItemCount() {
            return itemCount;
        }

        public long getStackId() {
            return stackId;
        }

        public void setIsSupportAutoSwitch(boolean isSupportAutoSwitch) {
            this.isSupportAutoSwitch = isSupportAutoSwitch;
        }

        public void setItemCount(int itemCount) {
            this.itemCount = itemCount;
        }

        public void setParentFormIndex(int parentFormIndex) {
            this.parentFormIndex = parentFormIndex;
        }

        public void setStackId(long stackId) {
            this.stackId = stackId;
        }
    }
}
