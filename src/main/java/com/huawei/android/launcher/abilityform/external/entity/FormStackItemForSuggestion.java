package com.huawei.android.launcher.abilityform.external.entity;

import com.huawei.android.launcher.abilityform.external.FaInfoForSuggestion;

/**
 * 层叠卡片中卡片信息，对外部应用/进程提供
 *
 */
public class FormStackItemForSuggestion extends BaseItemInfoForSuggestion {
    /**
     * Which of faInfo or combinedCardInfo is set follows from type, but nothing here enforces it.
     * Either can be null.
     */
    private String type;
    private int index;
    private FaInfoForSuggestion faInfo;
    /**
     * A stack item may itself be a combined card. Its full toString is inlined into this item's
     * output.
     */
    private CombinedCardInfoForSuggestion combinedCardInfo;

    @Override
    public String toString() {
        // The label in this string differs from the class name, so log searches must use this
        // label.
        return "StackFormItem{"
                + "id=" + id + ", type='" + type + "', index=" + index
                + ", faInfo=" + faInfo + ", combinedCardInfo=" + combinedCardInfo + '}';
    }

    /**
     * get combinedCardInfo
     *
     * @return CombinedCardInfoForSuggestion
     */
    public CombinedCardInfoForSuggestion getCombinedCardInfo() {
        return combinedCardInfo;
    }

    /**
     * get faInfo
     *
     * @return FaInfoForSuggestion
     */
    public FaInfoForSuggestion getFaInfo() {
        return faInfo;
    }

    /**
     * get type
     *
     * @return type
     */
    public String getType() {
        return type;
    }

    /**
     * set combinedCardInfo
     *
     * @param combinedCardInfo param
     */
    public void setCombinedCardInfo(CombinedCardInfoForSuggestion combinedCardInfo) {
        this.combinedCardInfo = combinedCardInfo;
    }

    /**
     * set faInfo
     *
     * @param faInfo faInfo
     */
    public void setFaInfo(FaInfoForSuggestion faInfo) {
        this.faInfo = faInfo;
    }

    /**
     * set index
     *
     * @param index index
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * set type
     *
     * @param type param
     */
    public void setType(String type) {
        this.type = type;
    }
}
