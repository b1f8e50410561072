/*
 * Holds one exposure record for a composite service card, with each field mapped to a JSON key by
 * its SerializedName annotation. The constructor copies the ids and portfolio data from a
 * ComposedAbilitiesInfo, stamps startTime with the current wall-clock time, and looks up the
 * coexisting card ids through the ParentAbilityRefreshManager singleton. endTime stays 0 until
 * setEndTime is called, so callers must set it before the record is complete. The setters let the
 * other fields be overwritten after construction.
 */
package com.huawei.android.launcher.abilityform.composite.datareporter;

import androidx.annotation.Keep;

import com.huawei.android.launcher.abilityform.composite.core.ComposedAbilitiesInfo;
import com.huawei.android.launcher.abilityform.composite.core.ParentAbilityRefreshManager;
import com.huawei.gson.annotations.SerializedName;

/**
 * FA服务卡片曝光记录类
 *
 */
@Keep
public class ExposeTimeRecord {
    /**
     * 事件名称
     */
    @SerializedName("event")
    private String event = "expose";

    /**
     * 场景ID
     */
    @SerializedName("recId")
    private String recId;

    /**
     * 组成服务卡片id
     */
    @SerializedName("subRecId")
    private int subRecId;

    /**
     * 容器卡片id
     */
    @SerializedName("formId")
    private long formId;

    /**
     * 开始时间
     */
    @SerializedName("startTime")
    private long startTime;

    /**
     * 结束时间
     */
    @SerializedName("endTime")
    private long endTime;

    @SerializedName("portfolioId")
    private String portfolioId;

    /**
     * Unlike the other ids, this one is not read from ComposedAbilitiesInfo. It is fetched from
     * ParentAbilityRefreshManager when the record is built.
     */
    @SerializedName("coexistingSceneCardIds")
    private String coexistingSceneCardIds;

    @SerializedName("portfolioName")
    private String portfolioName;

    @SerializedName("portfolioState")
    private int portfolioState;

    /**
     * Builds the record when the exposure starts. Because startTime is taken here, the time
     * between construction and setEndTime is the span that was recorded.
     */
    public ExposeTimeRecord(ComposedAbilitiesInfo composedAbilities) {
        // With null input every field keeps its default: event stays "expose", the strings are
        // null and the numbers, including startTime, are 0.
        if (composedAbilities == null) {
            return;
        }

        recId = composedAbilities.getRecId();
        formId = composedAbilities.getParentAbilityFormId();
        subRecId = composedAbilities.getSubRecId();
        // Wall-clock milliseconds, so a later endTime is expected to come from the same clock for
        // the two values to be comparable.
        startTime = System.currentTimeMillis();
        portfolioId = composedAbilities.getPortfolioId();
        // The lookup is keyed by the parent ability form id, the same value that was stored in
        // formId two lines above, so both fields describe the same container card.
        coexistingSceneCardIds =
                ParentAbilityRefreshManager.getInstance().getCoexistingSceneCardIds(
                        composedAbilities.getParentAbilityFormId());
        portfolioName = composedAbilities.getPortfolioName();
        portfolioState = composedAbilities.getPortfolioState();
    }

    @Override
    public String toString() {
        // Prints all ten fields. portfolioState is wrapped in quotes here even though it is an
        // int.
        return "ExposeTimeRecord{"
                + "event='" + event + '\''
                + ", recId='" + recId + '\''
                + ", subRecId=" + subRecId
                + ", formId=" + formId
                + ", startTime=" + startTime
                + ", endTime=" + endTime
                + ", portfolioId='" + portfolioId + '\''
                + ", coexistingSceneCardIds='" + coexistingSceneCardIds + '\''
                + ", portfolioName='" + portfolioName + '\''
                + ", portfolioState='" + portfolioState + '\''
                +  '}';
    }

    public String getCoexistingSceneCardIds() {
        return coexistingSceneCardIds;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getEvent() {
        return event;
    }

    public long getFormId() {
        return formId;
    }

    public String getPortfolioId() {
        return portfolioId;
    }

    public String getPortfolioName() {
        return portfolioName;
    }

    public int getPortfolioState() {
        return portfolioState;
    }

    public String getRecId() {
        return recId;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getSubRecId() {
        return subRecId;
    }

    public void setCoexistingSceneCardIds(String coexistingSceneCardIds) {
        this.coexistingSceneCardIds = coexistingSceneCardIds;
    }

    /**
     * Until this is called, endTime is serialized as 0.
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setFormId(long formId) {
        this.formId = formId;
    }

    public void setPortfolioId(String portfolioId) {
        this.portfolioId = portfolioId;
    }

    public void setPortfolioName(String portfolioName) {
        this.portfolioName = portfolioName;
    }

    public void setPortfolioState(int portfolioState) {
        this.portfolioState = portfolioState;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setSubRecId(int subRecId) {
        this.subRecId = subRecId;
    }
}
