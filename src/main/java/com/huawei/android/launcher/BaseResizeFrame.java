/*
 * Provides shared state and geometry for a resize frame laid over a cell layout. It builds four
 * edge handles inside the frame's drawable padding, decides which edges a touch grabs, and clamps
 * drag offsets so the frame stays inside the drag layer and keeps a minimum size.
 * initDrawablePadding must run before initResizeBorder, because handle margins and the touch band
 * width come from mDrawablePadding. A gesture calls initBorderAcitveAndBaseLine first, since it
 * records the baseline size and position that updateDeltas measures against, and setHandleAlpha
 * then shows only the grabbed edges. The public resize hooks at the end only log or return fixed
 * values here.
 */
package com.huawei.android.launcher;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.views.BaseDragLayer;

public class BaseResizeFrame extends FrameLayout {
    protected Workspace mWorkspace;
    protected CellLayout mCellLayout;
    protected DragLayer mDragLayer;
    protected Rect mDrawablePadding = new Rect();
    protected ImageView mLeftHandle;
    protected ImageView mRightHandle;
    protected ImageView mTopHandle;
    protected ImageView mBottomHandle;
    /**
     * Width of the edge band that grabs a touch, set in initResizeBorder to left plus right
     * padding; it is also half the smallest size updateDeltas allows.
     */
    protected int mTouchTargetWidth;
    /**
     * Clamped drag offsets from updateDeltas; each keeps its last value when no border on that
     * axis is active.
     */
    protected int mDeltaX;
    protected int mDeltaY;
    protected boolean mIsLeftBorderActive;
    protected boolean mIsRightBorderActive;
    protected boolean mIsTopBorderActive;
    protected boolean mIsBottomBorderActive;
    protected boolean mIsStartBorderActive;
    protected boolean mIsEndBorderActive;
    /**
     * Color used to tint the handles when no colorful theme applies.
     */
    protected int mSelectedFrame;
    /**
     * Workspace scale captured at construction when the launcher is in edit mode; it stays 1.0
     * otherwise.
     */
    protected float mEditScale = 1.0f;
    /**
     * Measured size and left/top position recorded when a gesture starts; updateDeltas clamps
     * against these recorded values rather than live ones.
     */
    protected int mBaselineWidth;
    protected int mBaselineHeight;
    protected int mBaselineX;
    protected int mBaselineY;

    public BaseResizeFrame(Context context, CellLayout cellLayout, DragLayer dragLayer) {
        super(context);
        Launcher mLauncher = Launcher.getLauncher();
        // If any of these is null, construction stops here, leaving mCellLayout, mDragLayer and
        // mWorkspace null and mSelectedFrame at 0.
        if (mLauncher == null || cellLayout == null || dragLayer == null) {
            return;
        }

        mCellLayout = cellLayout;
        mDragLayer = dragLayer;
        mSelectedFrame = getResources().getColor(R.color.text_color_primary_activated, mLauncher.getTheme());
        mWorkspace = dragLayer.findViewById(R.id.workspace);
        if (mLauncher.isInEditMode()) {
            mEditScale = mWorkspace.getFinalScaleFactor();
        }
    }

    protected void initDrawablePadding(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        // getPadding returns false when the drawable declares no padding; a uniform default from
        // resources then gives the handles and touch bands a size.
        if (!drawable.getPadding(mDrawablePadding)) {
            int defaultWidth = getResources().getInteger(R.integer.widget_resize_frame_default_padding);
            mDrawablePadding.set(defaultWidth, defaultWidth, defaultWidth, defaultWidth);
        }
    }

    protected void initResizeBorder(int colorFullAlpha, Context context) {
        if (context == null) {
            return;
        }

        Drawable handle = getResources().getDrawable(R.drawable.ic_widget_resize_handle);
        // A nonzero colorFullAlpha selects the theme-colored drawable; otherwise the plain handle
        // is tinted with mSelectedFrame, where SRC_IN keeps its shape and replaces its color.
        if (colorFullAlpha != 0) {
            handle = Utilities.getColorfulThemeDrawable(getContext(), handle, false);
        } else {
            handle.setColorFilter(mSelectedFrame, PorterDuff.Mode.SRC_IN);
        }
        // All four handles share one drawable instance.
        mLeftHandle = new ImageView(context);
        mLeftHandle.setImageDrawable(handle);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
        // Subtracting half the handle width centers the handle on the padding edge: with left
        // padding 24 and a 16 px handle, the margin is 16 and the handle's center lies at 24.
        lp.setMarginStart(mDrawablePadding.left - handle.getIntrinsicWidth() / 2);
        addView(mLeftHandle, lp);

        mRightHandle = new ImageView(context);
        mRightHandle.setImageDrawable(handle);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL);
        lp.setMarginEnd(mDrawablePadding.right - handle.getIntrinsicWidth() / 2);
        addView(mRightHandle, lp);

        mTopHandle = new ImageView(context);
        mTopHandle.setImageDrawable(handle);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = mDrawablePadding.top - handle.getIntrinsicHeight() / 2;
        addView(mTopHandle, lp);

        mBottomHandle = new ImageView(context);
        mBottomHandle.setImageDrawable(handle);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = mDrawablePadding.bottom - handle.getIntrinsicHeight() / 2;
        addView(mBottomHandle, lp);

        // One band serves both axes and equals the combined horizontal padding; with 24 px on each
        // side, a touch within 48 px of any edge grabs it.
        mTouchTargetWidth = mDrawablePadding.left + mDrawablePadding.right;
    }

    protected void initBorderAcitveAndBaseLine(int x, int y, boolean isWidthResizeable, boolean isHeightResizeable) {
        // x and y are in frame coordinates; an edge is grabbed only when the touch falls in its
        // band and that dimension is resizable. On a frame narrower than two bands both left and
        // right can be true, and updateDeltas then follows the left branch.
        mIsLeftBorderActive = x < mTouchTargetWidth && isWidthResizeable;
        mIsRightBorderActive = x > getWidth() - mTouchTargetWidth && isWidthResizeable;
        mIsTopBorderActive = y < mTouchTargetWidth && isHeightResizeable;
        mIsBottomBorderActive = y > getHeight() - mTouchTargetWidth && isHeightResizeable;

        // Left and right are physical sides, so in right-to-left layout the start edge is the
        // right one.
        mIsStartBorderActive = RtlUtil.isLayoutRtl(this) ? mIsRightBorderActive : mIsLeftBorderActive;
        mIsEndBorderActive = RtlUtil.isLayoutRtl(this) ? mIsLeftBorderActive : mIsRightBorderActive;

        // getLeft and getTop are relative to this view's parent.
        mBaselineWidth = getMeasuredWidth();
        mBaselineHeight = getMeasuredHeight();
        mBaselineX = getLeft();
        mBaselineY = getTop();
    }

    protected void setHandleAlpha() {
        // Base the handle alpha on whether or not the frame is active in that direction.
        if (RtlUtil.isLayoutRtl(this)) {
            // The handles were placed with START and END gravity, so in right-to-left layout
            // mRightHandle sits on the physical left and follows the left border flag, and
            // mLeftHandle follows the right one.
            mRightHandle.setAlpha(mIsLeftBorderActive ? 1.0f : 0.0f);
            mLeftHandle.setAlpha(mIsRightBorderActive ? 1.0f : 0.0f);
        } else {
            mLeftHandle.setAlpha(mIsLeftBorderActive ? 1.0f : 0.0f);
            mRightHandle.setAlpha(mIsRightBorderActive ? 1.0f : 0.0f);
        }

        mTopHandle.setAlpha(mIsTopBorderActive ? 1.0f : 0.0f);
        mBottomHandle.setAlpha(mIsBottomBorderActive ? 1.0f : 0.0f);
    }

    protected void updateDeltas(int deltaX, int deltaY) {
        if (mIsLeftBorderActive) {
            // The left edge may not move past the parent's left edge at 0, and the width may not
            // shrink below two bands. With mBaselineX 100, width 400 and band 48, a delta of -150
            // becomes -100 and a delta of 350 becomes 304.
            mDeltaX = DataProcessUtil.getMaxValue(-mBaselineX, deltaX);
            mDeltaX = DataProcessUtil.getMinValue(mBaselineWidth - 2 * mTouchTargetWidth, mDeltaX);
        } else if (mIsRightBorderActive) {
            // The right edge stops at the drag layer's right edge, and the width again keeps at
            // least two bands. With mBaselineX 100, width 400, drag layer width 1080 and band 48,
            // a delta of 700 becomes 580 and a delta of -500 becomes -304.
            mDeltaX = DataProcessUtil.getMinValue(mDragLayer.getWidth() - (mBaselineX + mBaselineWidth), deltaX);
            mDeltaX = DataProcessUtil.getMaxValue(-mBaselineWidth + 2 * mTouchTargetWidth, mDeltaX);
        } else {
            // Neither side is active, so mDeltaX keeps its previous value.
            Logger.info("BaseResizeFrame", "x border error");
        }

        if (mIsTopBorderActive) {
            // Same clamping as the horizontal case, using the baseline top, the baseline height
            // and the drag layer height.
            mDeltaY = DataProcessUtil.getMaxValue(-mBaselineY, deltaY);
            mDeltaY = DataProcessUtil.getMinValue(mBaselineHeight - 2 * mTouchTargetWidth, mDeltaY);
        } else if (mIsBottomBorderActive) {
            mDeltaY = DataProcessUtil.getMinValue(mDragLayer.getHeight() - (mBaselineY + mBaselineHeight), deltaY);
            mDeltaY = DataProcessUtil.getMaxValue(-mBaselineHeight + 2 * mTouchTargetWidth, mDeltaY);
        } else {
            Logger.dbg("BaseResizeFrame", "y border error");
        }
    }

    public void addViewToDragLayer(DragLayer dragLayer) {
        if (dragLayer == null) {
            return;
        }

        // Full-size params marked as custom-positioned; the frame adds itself, so it must not
        // already have a parent.
        BaseDragLayer.LayoutParams dlp = new DragLayer.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dlp.setIsCustomPosition(true);
        dragLayer.addView(this, dlp);
    }

    /**
     * Default implementation only logs and leaves mDeltaX and mDeltaY untouched.
     */
    public void visualizeResizeForDelta(int deltaX, int deltaY) {
        Logger.verbose("visualizeResizeForDelta");
    }

    public void commitResizeForDelta(int deltaX, int deltaY) {
        Logger.verbose("commitResizeForDelta");
    }

    public void setIsTouchIn(boolean isTouchIn) {
        Logger.verbose("BaseResizeFrame", "setIsTouchIn");
    }

    /**
     * Default implementation grabs no region and reports that no resize began.
     */
    public boolean beginResizeIfPointInRegion(int x, int y) {
        return false;
    }

    public boolean isNeedClear() {
        return true;
    }
}
