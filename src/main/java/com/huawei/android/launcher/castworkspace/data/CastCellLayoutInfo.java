/*
 * Extends BasicCellLayoutInfo with a set of int layout measurements (page size, gaps, icon and
 * folder sizes, paddings, margins and folder animation offsets), each with a getter and setter
 * pair. Setters store the given value as is and getters return it, with no range checks or derived
 * values, so whoever fills the object must compute every measurement. Only the two page-size
 * fields start at -1; every other field starts at 0 until it is set.
 */
package com.huawei.android.launcher.castworkspace.data;

import androidx.annotation.Keep;

import com.huawei.android.launcher.common.ui.component.celllayout.model.BasicCellLayoutInfo;

@Keep
public class CastCellLayoutInfo extends BasicCellLayoutInfo {
    /**
     * Starts at -1, as does mVpPageHeight, while the remaining fields take Java's default 0; a
     * reader that gets -1 back knows setVpPageWidth has not been called, unless -1 itself was
     * passed in.
     */
    private int mVpPageWidth = -1;
    private int mVpPageHeight = -1;
    private int mLayoutWidthGap;
    private int mIconSize;
    private int mSmallFolderSize;
    private int mSmallFolderIconSize;
    private int mAppIconPaddingTop;
    private int mAppTitleBottomPadding;
    private int mFaBottomMargin;
    private int mPageLayoutPadding;
    /**
     * The folder animation offsets below are stored independently; nothing here keeps them
     * consistent with mIconSize or mSmallFolderSize.
     */
    private int mFolderAnimIconSizeOffset;
    private int mFolderAnimLastIconLeftOffset;
    private int mFolderAnimLastIconTopOffset;
    private int mFolderAnimIconLeftOffset;
    private int mFolderAnimIconTopOffset;
    private int mFolderAnimTopOffset;

    /**
     * Delegates to the two-count constructor with 0 and 0, so the superclass starts with zero
     * counts and every measurement keeps its initial value.
     */
    public CastCellLayoutInfo() {
        this(0, 0);
    }

    /**
     * Builds the same zero-count object as the no-argument constructor, then applies the container
     * type through the inherited setter.
     */
    public CastCellLayoutInfo(int containerType) {
        this(0, 0);
        setContainerType(containerType);
    }

    public CastCellLayoutInfo(int countX, int countY) {
        super(countX, countY);
    }

    public int getVpPageWidth() {
        return mVpPageWidth;
    }

    public void setVpPageWidth(int vpPageWidth) {
        this.mVpPageWidth = vpPageWidth;
    }

    public int getVpPageHeight() {
        return mVpPageHeight;
    }

    public void setVpPageHeight(int vpPageHeight) {
        this.mVpPageHeight = vpPageHeight;
    }

    public int getLayoutWidthGap() {
        return mLayoutWidthGap;
    }

    public void setLayoutWidthGap(int layoutWidthGap) {
        this.mLayoutWidthGap = layoutWidthGap;
    }

    public int getIconSize() {
        return mIconSize;
    }

    public void setIconSize(int iconSize) {
        this.mIconSize = iconSize;
    }

    public int getSmallFolderSize() {
        return mSmallFolderSize;
    }

    public void setSmallFolderSize(int smallFolderSize) {
        this.mSmallFolderSize = smallFolderSize;
    }

    public int getSmallFolderIconSize() {
        return mSmallFolderIconSize;
    }

    public void setSmallFolderIconSize(int smallFolderIconSize) {
        this.mSmallFolderIconSize = smallFolderIconSize;
    }

    public int getAppIconPaddingTop() {
        return mAppIconPaddingTop;
    }

    public void setAppIconPaddingTop(int appIconPaddingTop) {
        this.mAppIconPaddingTop = appIconPaddingTop;
    }

    public int getAppTitleBottomPadding() {
        return mAppTitleBottomPadding;
    }

    public void setAppTitleBottomPadding(int appTitleBottomPadding) {
        this.mAppTitleBottomPadding = appTitleBottomPadding;
    }

    public int getFaBottomMargin() {
        return mFaBottomMargin;
    }

    public void setFaBottomMargin(int faBottomMargin) {
        this.mFaBottomMargin = faBottomMargin;
    }

    public int getPageLayoutPadding() {
        return mPageLayoutPadding;
    }

    /**
     * The parameter has the same name as the field, so the explicit this. is what makes the
     * assignment reach the field; without it the parameter would be assigned to itself and the
     * field would stay unchanged.
     */
    public void setPageLayoutPadding(int mPageLayoutPadding) {
        this.mPageLayoutPadding = mPageLayoutPadding;
    }

    public int getFolderAnimIconSizeOffset() {
        return mFolderAnimIconSizeOffset;
    }

    public void setFolderAnimIconSizeOffset(int folderAnimIconSizeOffset) {
        this.mFolderAnimIconSizeOffset = folderAnimIconSizeOffset;
    }

    public int getFolderAnimLastIconLeftOffset() {
        return mFolderAnimLastIconLeftOffset;
    }

    public void setFolderAnimLastIconLeftOffset(int folderAnimLastIconLeftOffset) {
        this.mFolderAnimLastIconLeftOffset = folderAnimLastIconLeftOffset;
    }

    public int getFolderAnimLastIconTopOffset() {
        return mFolderAnimLastIconTopOffset;
    }

    public void setFolderAnimLastIconTopOffset(int folderAnimLastIconTopOffset) {
        this.mFolderAnimLastIconTopOffset = folderAnimLastIconTopOffset;
    }

    public int getFolderAnimIconLeftOffset() {
        return mFolderAnimIconLeftOffset;
    }

    public void setFolderAnimIconLeftOffset(int folderAnimIconLeftOffset) {
        this.mFolderAnimIconLeftOffset = folderAnimIconLeftOffset;
    }

    public int getFolderAnimIconTopOffset() {
        return mFolderAnimIconTopOffset;
    }

    public void setFolderAnimIconTopOffset(int folderAnimIconTopOffset) {
        this.mFolderAnimIconTopOffset = folderAnimIconTopOffset;
    }

    public int getFolderAnimTopOffset() {
        return mFolderAnimTopOffset;
    }

    public void setFolderAnimTopOffset(int folderAnimTopOffset) {
        this.mFolderAnimTopOffset = folderAnimTopOffset;
    }
}
