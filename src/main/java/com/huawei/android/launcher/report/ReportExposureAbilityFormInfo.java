/*
 * Holds the exposure data of one ability form in mutable fields, each with a getter and a setter,
 * so a caller fills it field by field and reads it back when reporting. Exposure time points are
 * kept in a list that has no setter and changes only through the list returned by getTimes.
 */
package com.huawei.android.launcher.report;

import java.util.ArrayList;
import java.util.List;

public class ReportExposureAbilityFormInfo {
    private String mAbilityName; // abiName
    private int mAddType; // 添加方式
    private String mBundleName; // bundleName
    private long mFormId; // formId

    private String mFormName; // formName
    private String mModelName; // moduleName
    private String mPage; // 当前曝光页面名
    private String mPosition; // 坐标
    private String mSize; // 大小

    // 曝光的时间点
    private List<String> times = new ArrayList<>(128);
    private int mTotalCount;    // 总次数
    private long mTotalTime;    // 总时长

    @Override
    public String toString() {
        // The text lists every field except mAddType, including the time points.
        return "ReportExposureAbilityFormInfo{" +
                "mBundleName='" + mBundleName + '\'' +
                ", mAbilityName='" + mAbilityName + '\'' +
                ", mModelName='" + mModelName + '\'' +
                ", mFormName='" + mFormName + '\'' +
                ", mTotalCount=" + mTotalCount +
                ", mTotalTime=" + mTotalTime +
                ", mFormId=" + mFormId +
                ", mPage='" + mPage + '\'' +
                ", mSize='" + mSize + '\'' +
                ", mPosition='" + mPosition + '\'' +
                ", times=" + times +
                '}';
    }

    public String getAbilityName() {
        return mAbilityName;
    }

    public int getAddType() {
        return mAddType;
    }

    public String getBundleName() {
        return mBundleName;
    }

    public long getFormId() {
        return mFormId;
    }

    public String getFormName() {
        return mFormName;
    }

    public String getModelName() {
        return mModelName;
    }

    public String getPage() {
        return mPage;
    }

    public String getPosition() {
        return mPosition;
    }

    public String getSize() {
        return mSize;
    }

    /**
     * Returns the instance's own list rather than a copy, so callers append exposure times through
     * it and see each other's changes. The list starts empty; 128 is only its initial capacity.
     */
    public List<String> getTimes() {
        return times;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public long getTotalTime() {
        return mTotalTime;
    }

    public void setAbilityName(String abilityName) {
        this.mAbilityName = abilityName;
    }

    /**
     * setAppType writes mAddType, which getAddType reads back.
     */
    public void setAppType(int addType) {
        this.mAddType = addType;
    }

    public void setBundleName(String bundleName) {
        this.mBundleName = bundleName;
    }

    public void setFormId(long formId) {
        this.mFormId = formId;
    }

    public void setFormName(String formName) {
        this.mFormName = formName;
    }

    public void setModelName(String modelName) {
        this.mModelName = modelName;
    }

    public void setPage(String page) {
        this.mPage = page;
    }

    public void setPosition(String position) {
        this.mPosition = position;
    }

    public void setSize(String size) {
        this.mSize = size;
    }

    /**
     * Setters store values as given, with no checks. Totals are not derived from the time list, so
     * mTotalCount and the list size can differ unless the caller keeps them in step.
     */
    public void setTotalCount(int totalCount) {
        this.mTotalCount = totalCount;
    }

    public void setTotalTime(long totalTime) {
        this.mTotalTime = totalTime;
    }
}
