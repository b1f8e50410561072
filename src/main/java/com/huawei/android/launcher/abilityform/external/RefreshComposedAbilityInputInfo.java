package com.huawei.android.launcher.abilityform.external;

import com.huawei.gson.annotations.Expose;

import java.util.List;

public class RefreshComposedAbilityInputInfo {
    // 行数与列数
    @Expose
    private int rowCount;
    @Expose
    private int columnCount;
    // 子服务卡
    @Expose
    private List<NeedRecommendChildAbilityInputInfo> childAbilityInputInfoList;
    // 应用
    @Expose
    private List<NeedRecommendAppInputInfo> appInputInfoList;
    // 场景规格，默认2*2
    @Expose
    private int sceneSpanX = 2;
    @Expose
    private int sceneSpanY = 2;
    /**
     * The recommendation id is kept as a string, while subRecId is an int.
     */
    @Expose
    private String recId;
    // 主卡id
    @Expose
    private long parentAbilityFormId;
    @Expose
    private int subRecId;
    // 默认构造一个组合卡，默认规格2*2
    public RefreshComposedAbilityInputInfo() {}

    public List<NeedRecommendAppInputInfo> getAppInputInfoList() {
        return appInputInfoList;
    }

    public List<NeedRecommendChildAbilityInputInfo> getChildAbilityInputInfoList() {
        return childAbilityInputInfoList;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public long getParentAbilityFormId() {
        return parentAbilityFormId;
    }

    public String getRecId() {
        return recId;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getSceneSpanX() {
        return sceneSpanX;
    }

    public int getSceneSpanY() {
        return sceneSpanY;
    }

    public int getSubRecId() {
        return subRecId;
    }
}
