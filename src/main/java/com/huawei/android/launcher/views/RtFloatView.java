package com.huawei.android.launcher.views;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.animutils.RtFloatViewUtils;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.utils.Logger;

import huawei.android.widget.ImageView;

/**
 * Base for the full-screen views used in launch transitions. A subclass fills mContentDrawable and
 * sizes itself in createViewContent.
 */
public class RtFloatView extends ImageView {
    protected float mScaleValue = 1f;
    protected float mRadius = 0;
    protected Point mScreenSize = new Point(0, 0);
    protected PointF mPivotPointF = new PointF();
    protected RectF mInitPosition = new RectF();
    protected float mRecommendIconScale = 1f;

    protected Drawable mContentDrawable;

    public RtFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * when Updating content from params, can invoke this method
     * @param icon icon for update
     */
    public void updateContent(View icon) {
        Logger.dbg("RtFloatView", "updateContent for RtFloatView");
    }

    /**
     * when creating floatView, we need to set content and params of view
     * @param icon icon will be transfer
     */
    public void createViewContent(View icon) {
        // The screen size is set before the view type and params, so a subclass can size and
        // center itself from it as soon as this call returns.
        mScreenSize = CellNumCalculator.getScreenSize(Launcher.getLauncher());
        RtFloatViewUtils.getInstance().setViewType(icon);
        initViewParam(icon);
    }

    /**
     * clear the temp float view, remove from root view and recycle
     */
    public void clear() {
        Logger.info("RtFloatView", "LaunchFluency remove icon view:" + this);
        Launcher launcher = Launcher.getLauncher();
        // Without a launcher or root view, the view is neither recycled nor removed, and stays
        // where it is.
        if (launcher != null && launcher.getRootView() != null) {
            // Recycling runs before removal. Subclasses return the view to the launcher's view
            // cache here.
            recycle();
            launcher.getRootView().removeView(this);
        } else {
            Logger.err("RtFloatView", "failed to clear RtFloatView, launcher is invalid");
        }
    }

    /**
     * reset params in FloatView: background, alpha and content drawable
     */
    protected void recycle() {
        Logger.dbg("RtFloatView", "recycle");
        setBackground(null);
        // Alpha 0 keeps a reused view hidden until it is set up again.
        setAlpha(0);
        mContentDrawable = null;
    }

    /**
     * set the params of float view
     * @param icon icon view will be transfer
     */
    protected void initViewParam(View icon) {
        RtFloatViewUtils.getInstance().initViewParam(icon);
    }

    protected void setPivot(int viewWith, int viewHeight) {
        // While opening, scaling is anchored at the top-left corner. Otherwise the orientation
        // handler converts the top-left pivot for the given size to portrait.
        if (RtFloatViewUtils.getInstance().getAnimationStage() == RtFloatViewUtils.AnimationStage.OPEN) {
            setPivotX(0);
            setPivotY(0);
        } else {
            Point pivotPoint = RecentsAnimUtils.getRecentsOrientationHandler()
                    .transitionLeftTopPivotToPortrait(new Point(viewWith, viewHeight));
            setPivotX(pivotPoint.x);
            setPivotY(pivotPoint.y);
        }
    }

    /**
     * Stays 1 unless a subclass computes a fit scale in createViewContent.
     */
    public float getAnimScaled() {
        return mScaleValue;
    }

    public RectF getInitPosition() {
        return mInitPosition;
    }
}
