/*
 * A mutable holder for one launcher screen-change event. Callers fill it through setters, and
 * every field starts at a default that means "not set": -1 for ids and types, empty strings, and
 * false flags. Only screenIndices has a getter. Within this code, the other fields can be read
 * back only through toString.
 */
package com.huawei.android.launcher.abilityform.external;

import java.util.HashSet;
import java.util.Set;

/**
 * 向小艺发送桌面状态变化的信息
 *
 */
public class ScreenChangedInfo {

    /**
     * Created once with an initial capacity of 32 and has no setter. Callers add indices to the
     * set returned by getScreenIndices, so it is shared with whoever holds that reference.
     */
    private Set<Long> screenIndices = new HashSet<>(32);
    private boolean isXiaoyiCard = false;
    /**
     * Written by setClonedApp; the m prefix differs from the other fields but has no effect.
     */
    private boolean mIsClonedApp = false;
    /**
     * Stays -1 until setXiaoyiFormId is called; xiaoyiScreenIndex below uses the same -1
     * convention.
     */
    private long xiaoyiFormId = -1L;
    private long xiaoyiScreenIndex = -1L;
    /**
     * String fields default to "" rather than null, so toString prints empty quotes when they are
     * unset. A setter given null still stores null.
     */
    private String operationType = "";
    private int itemType = -1;
    private String coexistingSceneCardIds = "";
    private String portfolioId = "";
    private String portfolioName = "";
    private int sceneType = -1;
    private boolean isInFormStack = false;

    public Set<Long> getScreenIndices() {
        return screenIndices;
    }

    public void setClonedApp(boolean clonedApp) {
        this.mIsClonedApp = clonedApp;
    }

    public void setCoexistingSceneCardIds(String coexistingSceneCardIds) {
        this.coexistingSceneCardIds = coexistingSceneCardIds;
    }

    public void setIsInFormStack(boolean isInFormStack) {
        this.isInFormStack = isInFormStack;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public void setPortfolioId(String portfolioId) {
        this.portfolioId = portfolioId;
    }

    public void setPortfolioName(String portfolioName) {
        this.portfolioName = portfolioName;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    public void setXiaoyiCard(boolean xiaoyiCard) {
        isXiaoyiCard = xiaoyiCard;
    }

    public void setXiaoyiFormId(long xiaoyiFormId) {
        this.xiaoyiFormId = xiaoyiFormId;
    }

    public void setXiaoyiScreenIndex(long xiaoyiScreenIndex) {
        this.xiaoyiScreenIndex = xiaoyiScreenIndex;
    }

    @Override
    public String toString() {
        // Every field appears in the output, including the whole screenIndices set. It is the only
        // place that reads most of these values.
        return "ScreenChangedInfo{" + "screenIndices=" + screenIndices + ", isXiaoyiCard=" + isXiaoyiCard
            + ", mIsClonedApp=" + mIsClonedApp + ", xiaoyiFormId=" + xiaoyiFormId + ", xiaoyiScreenIndex="
            + xiaoyiScreenIndex + ", operationType='" + operationType + '\'' + ", itemType=" + itemType
            + ", coexistingSceneCardIds='" + coexistingSceneCardIds + '\'' + ", portfolioId='" + portfolioId + '\''
            + ", portfolioName='" + portfolioName + '\'' + ", sceneType=" + sceneType
            + ", isInFormStack=" + isInFormStack + '}';
    }
}
