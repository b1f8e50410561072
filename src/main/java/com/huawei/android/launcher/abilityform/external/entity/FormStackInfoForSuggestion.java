package com.huawei.android.launcher.abilityform.external.entity;

import java.util.List;

/**
 * 层叠卡片信息，对外部应用/进程提供
 *
 */
public class FormStackInfoForSuggestion extends BaseItemInfoForSuggestion {
    private String recId;
    /**
     * subRecId defaults to 0 and recId to null until they are set.
     */
    private int subRecId;
    /**
     * currentIndex is not checked against the size of formStackItems or against any item's index.
     */
    private int currentIndex;
    private int screen;
    private int cellX;
    /**
     * Nothing in this class sets isRecEnable, so it keeps its default of false and toString prints
     * false.
     */
    private boolean isRecEnable;
    private boolean isSupportAutoSwitch;
    private int cellY;
    private List<FormStackItemForSuggestion> formStackItems;
    /**
     * screenRank is set apart from screen, and nothing here keeps the two consistent.
     */
    private int screenRank;

    @Override
    public String toString() {
        // Prints the whole item list, including nested cards, so the output grows with the size of
        // the stack.
        return "FormStackInfoForSuggestion{"
                + "id=" + id + ", dimensions=" + dimensions + ", recId='" + recId + "'"
                + ", subRecId=" + subRecId + ", currentIndex=" + currentIndex
                + ", screen=" + screen + ", cellX=" + cellX
                + ", isRecEnable=" + isRecEnable
                + ", isSupportAutoSwitch=" + isSupportAutoSwitch
                + ", cellY=" + cellY + ", formStackItems=" + formStackItems
                + ", screenRank=" + screenRank + '}';
    }

    /**
     * get formStackItems
     *
     * @return List<FormStackItemForSuggestion>
     */
    public List<FormStackItemForSuggestion> getFormStackItems() {
        return formStackItems;
    }

    /**
     * get recId
     *
     * @return recId
     */
    public String getRecId() {
        return recId;
    }

    /**
     * get subRecId
     *
     * @return subRecId
     */
    public int getSubRecId() {
        return subRecId;
    }

    /**
     * set cellX
     *
     * @param cellX param
     */
    public void setCellX(int cellX) {
        this.cellX = cellX;
    }

    /**
     * set cellY
     *
     * @param cellY param
     */
    public void setCellY(int cellY) {
        this.cellY = cellY;
    }

    /**
     * set CurrentIndex
     *
     * @param currentIndex param
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * set formStackItems
     *
     * @param formStackItems param
     */
    public void setFormStackItems(List<FormStackItemForSuggestion> formStackItems) {
        this.formStackItems = formStackItems;
    }

    /**
     * set recId
     *
     * @param recId param
     */
    public void setRecId(String recId) {
        this.recId = recId;
    }

    /**
     * set screen
     *
     * @param screen param
     */
    public void setScreen(int screen) {
        this.screen = screen;
    }

    /**
     * set ScreenRank
     *
     * @param screenRank param
     */
    public void setScreenRank(int screenRank) {
        this.screenRank = screenRank;
    }

    /**
     * set SubRecId
     *
     * @param subRecId param
     */
    public void setSubRecId(int subRecId) {
        this.subRecId = subRecId;
    }

    /**
     * 是否支持自动轮播
     *
     * @param supportAutoSwitch param
     */
    public void setSupportAutoSwitch(boolean supportAutoSwitch) {
        // The setter name drops the "is" prefix of the field.
        isSupportAutoSwitch = supportAutoSwitch;
    }
}
