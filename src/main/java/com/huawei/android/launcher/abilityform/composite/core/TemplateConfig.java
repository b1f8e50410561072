/*
 * Mutable holder for eight integer layout values of a grid template: row and column counts, the
 * gaps between rows and between columns, and padding on each of the four sides. Callers fill it
 * through the setters. equals and hashCode both cover exactly these eight values, so two configs
 * with the same numbers compare equal and hash alike. toString prints all eight on one line for
 * logging.
 */
package com.huawei.android.launcher.abilityform.composite.core;

import java.util.Objects;

public class TemplateConfig {
    /**
     * Every field starts at 0 until its setter runs; the setters do no range checks, so negative
     * or zero counts are stored as given.
     */
    private int mBottomPadding;

    private int mColumnCount;

    private int mColumnMargin;

    private int mLeftPadding;

    private int mRightPadding;

    private int mRowCount;

    private int mRowMargin;

    private int mTopPadding;

    @Override
    public String toString() {
        return "rowCount:" + mRowCount + " columnCount:" + mColumnCount + " rowMargin:" + mRowMargin + " columnMargin:"
                + mColumnMargin + " topPadding:" + mTopPadding + " bottomPadding:" + mBottomPadding + " leftPadding:"
                + mLeftPadding + " rightPadding:" + mRightPadding;
    }

    @Override
    public boolean equals(Object object) {
        // instanceof is false for null, so equals(null) returns false without a cast; a subclass
        // instance can still compare equal.
        if (!(object instanceof TemplateConfig)) {
            return false;
        }

        TemplateConfig other = (TemplateConfig) object;
        // Every getter pair must match, so configs differing only in, say, leftPadding 8 versus 12
        // are unequal. Any field added here must also go into hashCode, or equal configs could
        // hash differently.
        return this.getColumnCount() == other.getColumnCount() && this.getRowCount() == other.getRowCount()
                && this.getRowMargin() == other.getRowMargin()
                && this.getColumnMargin() == other.getColumnMargin() && this.getTopPadding() == other.getTopPadding()
                && this.getBottomPadding() == other.getBottomPadding()
                && this.getLeftPadding() == other.getLeftPadding()
                && this.getRightPadding() == other.getRightPadding();
    }

    @Override
    public int hashCode() {
        // Hashes the same eight values that equals compares, which keeps equal configs in the same
        // hash bucket.
        return Objects.hash(mRowCount, mColumnCount, mRowMargin, mColumnMargin, mTopPadding, mBottomPadding, mLeftPadding, mRightPadding);
    }

    public int getBottomPadding() {
        return mBottomPadding;
    }

    public int getColumnCount() {
        return mColumnCount;
    }

    public int getColumnMargin() {
        return mColumnMargin;
    }

    public int getLeftPadding() {
        return mLeftPadding;
    }

    public int getRightPadding() {
        return mRightPadding;
    }

    public int getRowCount() {
        return mRowCount;
    }

    public int getRowMargin() {
        return mRowMargin;
    }

    public int getTopPadding() {
        return mTopPadding;
    }

    public void setBottomPadding(int bottomPadding) {
        mBottomPadding = bottomPadding;
    }

    public void setColumnCount(int columnCount) {
        mColumnCount = columnCount;
    }

    public void setColumnMargin(int columnMargin) {
        mColumnMargin = columnMargin;
    }

    public void setLeftPadding(int leftPadding) {
        mLeftPadding = leftPadding;
    }

    public void setRightPadding(int rightPadding) {
        mRightPadding = rightPadding;
    }

    public void setRowCount(int rowCount) {
        mRowCount = rowCount;
    }

    public void setRowMargin(int rowMargin) {
        mRowMargin = rowMargin;
    }

    public void setTopPadding(int topPadding) {
        mTopPadding = topPadding;
    }
}
