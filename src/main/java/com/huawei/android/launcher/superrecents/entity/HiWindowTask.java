/*
 * Holds the display data for a primary and a secondary window: each side's icon, label and a
 * description built from both, plus a source device id that is set only with the primary side.
 */
package com.huawei.android.launcher.superrecents.entity;

import android.graphics.drawable.Drawable;

/**
 * HiDisplay分屏模式下的分屏组合任务类
 */
public class HiWindowTask {
    /**
     * Built by setPrimary as the description, a space and the label, or as the label alone when
     * the two are equal or no description is given.
     */
    private String mPrimaryDescription;

    private String mPrimaryActivityLabel;

    private Drawable mPrimaryIcon;

    /**
     * Overwritten on every setPrimary call, null included, unlike the other primary fields.
     */
    private String mSourceDeviceId;

    private String mSecondaryDescription;

    private String mSecondaryActivityLabel;

    private Drawable mSecondaryIcon;

    /**
     * 设置主窗口信息
     *
     * @param icon 主窗口图标
     * @param label 主窗口活动标签
     * @param description 主窗口描述信息
     * @param sourceDeviceId 源设备id
     */
    public void setPrimary(Drawable icon, String label, String description, String sourceDeviceId) {
        // A null icon leaves any previously set icon in place rather than clearing it.
        if (icon != null) {
            setPrimaryIcon(icon);
        }
        // Without a label, neither the label nor the description changes, even when a description
        // is passed.
        if (label != null) {
            setPrimaryActivityLabel(label);
            // 描述信息与活动标签不同时，将两者拼接作为描述
            if (description != null && !description.equals(label)) {
                // For example, description "Notes" with label "Editor" gives "Notes Editor", while
                // description "Editor" with label "Editor" gives just "Editor".
                setPrimaryDescription(description + " " + label);
            } else {
                setPrimaryDescription(label);
            }
        }
        // Assigned outside the null checks, so passing null clears an earlier device id.
        mSourceDeviceId = sourceDeviceId;
    }

    /**
     * 设置辅窗口信息
     *
     * @param icon 辅窗口图标
     * @param label 辅窗口活动标签
     * @param description 辅窗口描述信息
     */
    public void setSecondary(Drawable icon, String label, String description) {
        // Applies the same null rules and description joining as setPrimary, but carries no device
        // id.
        if (icon != null) {
            setSecondaryIcon(icon);
        }
        if (label != null) {
            setSecondaryActivityLabel(label);
            if (description != null && !description.equals(label)) {
                setSecondaryDescription(description + " " + label);
            } else {
                setSecondaryDescription(label);
            }
        }
    }

    /**
     * 获取主窗口活动标签
     *
     * @return 主窗口活动标签
     */
    public String getPrimaryActivityLabel() {
        return mPrimaryActivityLabel;
    }

    /**
     * 获取主窗口描述信息
     *
     * @return 主窗口描述
     */
    public String getPrimaryDescription() {
        return mPrimaryDescription;
    }

    /**
     * 获取主窗口图标
     *
     * @return 主窗口图标
     */
    public Drawable getPrimaryIcon() {
        return mPrimaryIcon;
    }

    /**
     * 获取源设备id
     *
     * @return 源设备id
     */
    public String getSourceDeviceId() {
        return mSourceDeviceId;
    }

    /**
     * 设置主窗口活动标签
     *
     * @param primaryActivityLabel 主窗口活动标签
     */
    public void setPrimaryActivityLabel(String primaryActivityLabel) {
        // Stores the value as given, so a label set here can stop matching the description that
        // setPrimary built.
        mPrimaryActivityLabel = primaryActivityLabel;
    }

    /**
     * 设置主窗口描述信息
     *
     * @param primaryDescription 主窗口描述信息
     */
    public void setPrimaryDescription(String primaryDescription) {
        mPrimaryDescription = primaryDescription;
    }

    /**
     * 设置主窗口图标
     *
     * @param primaryIcon 主窗口图标
     */
    public void setPrimaryIcon(Drawable primaryIcon) {
        mPrimaryIcon = primaryIcon;
    }

    /**
     * 设置辅窗口活动标签
     *
     * @param secondaryActivityLabel 辅窗口活动标签
     */
    public void setSecondaryActivityLabel(String secondaryActivityLabel) {
        mSecondaryActivityLabel = secondaryActivityLabel;
    }

    /**
     * 设置辅窗口描述信息
     *
     * @param secondaryDescription 辅窗口描述信息
     */
    public void setSecondaryDescription(String secondaryDescription) {
        // Stores the text unchanged, bypassing the joining that setSecondary does.
        mSecondaryDescription = secondaryDescription;
    }

    /**
     * 设置辅窗口图标
     *
     * @param secondaryIcon 辅窗口图标
     */
    public void setSecondaryIcon(Drawable secondaryIcon) {
        mSecondaryIcon = secondaryIcon;
    }
}
