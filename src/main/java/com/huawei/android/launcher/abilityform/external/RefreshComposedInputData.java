/*
 * Top-level input for refreshing a composed card. It carries one RefreshComposedAbilityInputInfo
 * for each layout (portrait, landscape and fold), a portfolio block, the operation type, and the
 * ids of the form and form stack involved. @Keep stops code shrinking from removing or renaming
 * the class, so its field names still match the JSON keys. Unlike the nested classes, no field
 * here uses @Expose, and every field has a setter so it can be built in code as well as parsed.
 */
package com.huawei.android.launcher.abilityform.external;

import androidx.annotation.Keep;

@Keep
public class RefreshComposedInputData {
    // 竖屏下的发卡参数
    private RefreshComposedAbilityInputInfo composedAbilities;
    // 横屏下的发卡参数
    private RefreshComposedAbilityInputInfo composedAbilitiesLand;
    // 折叠屏下的发卡参数
    private RefreshComposedAbilityInputInfo composedAbilitiesFold;
    private RefreshComposedPortfolioInputInfo portfolioInfo;
    // 当前的操作类型，默认-1
    private int operateType = -1;
    /**
     * Both ids default to 0 when not set.
     */
    private long operateFormId;
    private long formStackId;

    public RefreshComposedInputData() {
        // 默认构造
    }

    public RefreshComposedAbilityInputInfo getComposedAbilities() {
        return composedAbilities;
    }

    public RefreshComposedAbilityInputInfo getComposedAbilitiesFold() {
        return composedAbilitiesFold;
    }

    public RefreshComposedAbilityInputInfo getComposedAbilitiesLand() {
        return composedAbilitiesLand;
    }

    public long getFormStackId() {
        return formStackId;
    }

    public long getOperateFormId() {
        return operateFormId;
    }

    public int getOperateType() {
        return operateType;
    }

    public RefreshComposedPortfolioInputInfo getPortfolioInfo() {
        return portfolioInfo;
    }

    public void setComposedAbilities(final RefreshComposedAbilityInputInfo value) {
        this.composedAbilities = value;
    }

    public void setComposedAbilitiesFold(final RefreshComposedAbilityInputInfo value) {
        this.composedAbilitiesFold = value;
    }

    public void setComposedAbilitiesLand(final RefreshComposedAbilityInputInfo value) {
        this.composedAbilitiesLand = value;
    }

    public void setFormStackId(final long value) {
        this.formStackId = value;
    }

    public void setOperateFormId(final long value) {
        this.operateFormId = value;
    }

    public void setOperateType(final int value) {
        this.operateType = value;
    }

    public void setPortfolioInfo(final RefreshComposedPortfolioInputInfo value) {
        this.portfolioInfo = value;
    }

    /**
     * Nested blocks are printed through their own toString. RefreshComposedAbilityInputInfo does
     * not override toString, so its blocks print as Object's default class-name-and-hash form.
     */
    @Override
    public String toString() {
        return "RefreshComposedInputData{" + "composedAbilities=" + composedAbilities + ", composedAbilitiesLand="
            + composedAbilitiesLand + ", composedAbilitiesFold=" + composedAbilitiesFold + ", portfolioInfo="
            + portfolioInfo + ", operateType=" + operateType + ", operateFormId=" + operateFormId + ", formStackId="
            + formStackId + '}';
    }
}
