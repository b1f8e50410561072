/*
 * Draws a vertical column of distinct section labels, centred between the paddings, and turns a
 * touch's y position into one of those labels. Picking a label highlights it, shows it in a square
 * popup and passes it to the listener. Lifting or cancelling the touch closes the popup and
 * reports the release. Measuring, drawing and touch handling all use the same row height (text
 * size plus gap), so the row under a finger is the row drawn there. The popup appears only after
 * setPopupGeometry gives it a positive size, and each time it opens it is handed to
 * PopupWindowManager.
 */
package com.huawei.android.launcher.alphaindex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Column of section letters beside a list. Touching or sliding over it picks a letter, shows it
 * enlarged in a popup and tells the listener; the letter of the list's top section is highlighted.
 */
public class AlphaIndexViewGroup extends View {
    private static final float DEFAULT_TEXT_SIZE_SP = 10f;
    private static final float COMPACT_GAP_DP = 2f;
    private static final float DEFAULT_GAP_DP = 6f;
    private static final int SELECTED_COLOR = 0xFF007DFF;

    /** Told of the picked letter, and when the touch ends. */
    public interface OnAlphaTouchListener {
        void onAlphaSelected(String section);

        void onAlphaReleased();
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> mSections = new ArrayList<>();
    /**
     * Compared with equals to each label, so null, or a label not in the list, highlights nothing.
     */
    private String mSelectedSection;
    private boolean mIsCompactMode = true;
    /**
     * A negative value means the gap comes from the compact or default dp constant.
     */
    private float mGapBetweenAlpha = -1f;
    /**
     * Added to the measured width and left out when centring the letters horizontally.
     */
    private int mRightSpace;
    private boolean mIsShowInCombinationEdit;
    private OnAlphaTouchListener mListener;
    private PopupWindow mPopupWindow;
    /**
     * Side of the square popup in pixels; zero or less keeps the popup from showing.
     */
    private int mPopupSize;
    private int mPopupOffsetX;

    public AlphaIndexViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP,
                getResources().getDisplayMetrics()));
    }

    /**
     * A null array gives an empty column, null or empty entries are skipped and duplicates are
     * kept once in first-seen order, e.g. {"A", null, "B", "A"} gives [A, B]; layout is requested
     * because the height depends on the count.
     */
    public void setSections(Object[] sections) {
        mSections.clear();
        for (Object section : sections == null ? new Object[0] : sections) {
            String name = section == null ? "" : section.toString();
            if (!name.isEmpty() && !mSections.contains(name)) {
                mSections.add(name);
            }
        }
        requestLayout();
        invalidate();
    }

    public void setSelectedSection(String section) {
        mSelectedSection = section;
        invalidate();
    }

    public void setOnAlphaTouchListener(OnAlphaTouchListener listener) {
        mListener = listener;
    }

    /** Size and left offset in the window of the enlarged letter. */
    public void setPopupGeometry(int size, int offsetX) {
        mPopupSize = size;
        mPopupOffsetX = offsetX;
    }

    /** A compact column sets the letters close together. */
    public void setCompactMode(boolean isCompactMode) {
        mIsCompactMode = isCompactMode;
        requestLayout();
    }

    public void setGapBetweenAlpha(float gap) {
        mGapBetweenAlpha = gap;
        requestLayout();
    }

    public void setAlphaTextSize(float textSize) {
        mPaint.setTextSize(textSize);
        requestLayout();
    }

    /** In the combination editor the column keeps clear of the panel's rounded edge. */
    public void setIsShowInCombinationEdit(boolean isShowInCombinationEdit) {
        mIsShowInCombinationEdit = isShowInCombinationEdit;
    }

    /** Space kept free on the right of the letters. */
    public void setRightSpace(int rightSpace) {
        mRightSpace = rightSpace;
        requestLayout();
        invalidate();
    }

    /**
     * E.g. text size 30px and compact mode at density 3 give a gap of 6px and a row of 36px.
     */
    private float getRowHeight() {
        float gap = mGapBetweenAlpha >= 0 ? mGapBetweenAlpha : TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, mIsCompactMode ? COMPACT_GAP_DP : DEFAULT_GAP_DP,
                getResources().getDisplayMetrics());
        return mPaint.getTextSize() + gap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize lets the parent's measure spec override this wanted size.
        int width = (int) (mPaint.getTextSize() * 2) + mRightSpace;
        // E.g. 26 rows of 36px with no padding ask for 936px.
        int height = (int) (getRowHeight() * mSections.size()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowHeight = getRowHeight();
        // Centres the rows in the padded height; max(0) pins them to the top padding when they
        // don't fit.
        float top = getPaddingTop() + Math.max(0f, (getHeight() - getPaddingTop() - getPaddingBottom()
                - rowHeight * mSections.size()) / 2f);
        float centerX = (getWidth() - mRightSpace) / 2f;
        for (int i = 0; i < mSections.size(); i++) {
            String section = mSections.get(i);
            mPaint.setColor(section.equals(mSelectedSection) ? SELECTED_COLOR : Color.GRAY);
            // The baseline sits one text size below the row's top, so the glyph falls inside its
            // row.
            canvas.drawText(section, centerX, top + rowHeight * i + mPaint.getTextSize(), mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false with no labels leaves the touch to other views.
        if (mSections.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // the slide along the letters is the bar's: no parent takes it over
                getParent().requestDisallowInterceptTouchEvent(true);
                // Same top as in onDraw, so the touched row matches the drawn one.
                float rowHeight = getRowHeight();
                float top = getPaddingTop() + Math.max(0f, (getHeight() - getPaddingTop() - getPaddingBottom()
                        - rowHeight * mSections.size()) / 2f);
                // E.g. top 100, row 36 and y 190 give 90 / 36 = 2.5, truncated to index 2; touches
                // above or below the column are clamped to the first or last label.
                int index = Math.max(0, Math.min(mSections.size() - 1, (int) ((event.getY() - top) / rowHeight)));
                String section = mSections.get(index);
                // A move that stays on the same label fires nothing, while every DOWN fires even
                // when its label is already highlighted.
                if (!section.equals(mSelectedSection) || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    setSelectedSection(section);
                    showPopup(section);
                    if (mListener != null) {
                        mListener.onAlphaSelected(section);
                    }
                }
                // Consuming DOWN keeps the later MOVE and UP events coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The popup may never have been created if no geometry was set.
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                if (mListener != null) {
                    mListener.onAlphaReleased();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void showPopup(String section) {
        // showAtLocation needs the window token of an attached view.
        if (mPopupSize <= 0 || getWindowToken() == null) {
            return;
        }
        // One popup is created lazily and reused for every label.
        if (mPopupWindow == null) {
            TextView letter = new TextView(getContext());
            letter.setGravity(Gravity.CENTER);
            letter.setTextColor(Color.WHITE);
            letter.setBackgroundColor(SELECTED_COLOR);
            letter.setTextSize(TypedValue.COMPLEX_UNIT_PX, mPopupSize / 2f);
            mPopupWindow = new PopupWindow(letter, mPopupSize, mPopupSize);
        }
        ((TextView) mPopupWindow.getContentView()).setText(section);
        // An open popup only changes its text, so it keeps its place during a drag.
        if (!mPopupWindow.isShowing()) {
            int[] location = new int[2];
            getLocationInWindow(location);
            // location[1] is this view's top in the window, so the popup is centred vertically on
            // the column.
            mPopupWindow.showAtLocation(this, Gravity.NO_GRAVITY, mPopupOffsetX,
                    location[1] + (getHeight() - mPopupSize) / 2);
            PopupWindowManager.getInstance().addPopupWindow(mPopupWindow);
        }
    }
}
