/*
 * Builds per-view translation and alpha animators for fold transitions whose curve and start delay
 * depend on where the view's horizontal center lies between the leftmost and rightmost workspace
 * cell centers, so columns move in a staggered way. initCellPosCenterXRange must run first to set
 * that range and its width mDeltaCenter. While mDeltaCenter is 0, fixed fallback values are used.
 * setStateChange picks the interpolator parameter range and a vertical offset for the current mode
 * transition, which compensateTransY adds to translations.
 */
package com.huawei.android.launcher.foldable.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.huawei.android.launcher.LauncherAppWidgetHostView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.view.IAbilityFormContainer;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.foldable.animation.MultiFoldAnimation.StateChangeInfo;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.layout.model.BasicCellLayoutInfo;
import com.huawei.android.launcher.layout.model.LauncherLayoutInfo;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.hwtransition.interpolator.CubicBezierInterpolator;

import java.util.Optional;

public class MultiFoldAnimationCreator {
    private static final String TAG = "MultiFoldAnimationCreator";
    /**
     * In each range, x applies at the left cell center and y at the right, with linear
     * interpolation between them.
     */
    private static final PointF INTERPOLATOR_PARAM_RANGE_COMMON = new PointF(0.1f, 0.4f);
    private static final PointF INTERPOLATOR_PARAM_RANGE_M2F = new PointF(0.15f, 0.3f);
    private static final Point ALPHA_DELAY_RANGE_F2M = new Point(0, 200);
    private static final Point ALPHA_DELAY_RANGE_M2F = new Point(0, 100);
    /**
     * Centers of the first and last workspace cells in pixels. Both are zero until
     * initCellPosCenterXRange runs.
     */
    private Point mCellCenterXRange = new Point(0, 0);
    private PointF mInterpolatorParamRange = INTERPOLATOR_PARAM_RANGE_COMMON;
    private float mOffsetY = 0.0f;
    private int mDeltaCenter;
    private StateChangeInfo mStateChangeInfo;

    public MultiFoldAnimationCreator() {
    }

    public ValueAnimator createIconTransAnim(View target, PointF trans) {
        final float viewCenterX = ViewUtils.getViewCenterOnScreen(target).x;
        return createIconTransAnim(target, viewCenterX, trans);
    }

    public ValueAnimator createIconTransAnim(View target, float viewCenterX, PointF trans) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        // An unconfigured animator is still returned, so callers never receive null.
        if (target == null || trans == null) {
            Logger.err(TAG, "createIconTransAnim view or startTrans is null");
            return animator;
        }
        animator.setDuration(600L);
        Interpolator interpolatorX = getTransInterpolator(viewCenterX, trans.x);
        // Widgets, card folders and ability forms get the curve stored on their tag, which the
        // card helpers' fade and scale animators reuse.
        setInterpolatorTag(target, interpolatorX);
        animator.setInterpolator(interpolatorX);
        animator.addUpdateListener((valueAnimator) -> {
            if (valueAnimator == null) {
                return;
            }
            float rate = valueAnimator.getAnimatedFraction();
            // Translation runs from the full offset back to 0. For example, with trans.x 100 at
            // rate 0.5 the view sits at 50.
            target.setTranslationX((1.0f - rate) * trans.x);
            // Widget host views only move horizontally.
            if (!(target instanceof LauncherAppWidgetHostView)) {
                target.setTranslationY((1.0f - rate) * trans.y);
            }
        });
        return animator;
    }

    private void setInterpolatorTag(View source, Interpolator interpolator) {
        if (source instanceof IAbilityFormContainer
                || source instanceof LauncherAppWidgetHostView
                || source instanceof CardFolder) {
            source.setTag(R.id.fold_anim_view_interpolator, interpolator);
        }
    }

    public Interpolator getTransInterpolator(float viewCenterX, float trans) {
        PointF mParamRange = mInterpolatorParamRange;
        // A positive translation swaps the range so the parameter runs from y to x across the
        // screen. For example, (0.1, 0.4) becomes (0.4, 0.1).
        mParamRange = Float.compare(trans, 0f) > 0 ? new PointF(mParamRange.y, mParamRange.x) : mParamRange;
        return getTransInterpolator(viewCenterX, mParamRange);
    }

    private Interpolator getTransInterpolator(float viewCenterX, PointF paramRange) {
        if (mDeltaCenter == 0) {
            Logger.warn(TAG, "getTransInterpolator deltaCenter is 0");
            return new CubicBezierInterpolator(0.1f, 0.1f, 0.1f, 1f);
        }
        // Example: range (0.1, 0.4), cells (100, 900), delta 800, center 500 gives 0.1 + 0.5 × 0.3
        // = 0.25. The value is not clamped for centers outside the cell range.
        float param = paramRange.x + (float) (viewCenterX - mCellCenterXRange.x) / mDeltaCenter
                * (paramRange.y - paramRange.x);
        return new CubicBezierInterpolator(param, 0.1f, param, 1f);
    }

    public Animator createIconAlphaAnim(View target, boolean isF2M) {
        // Built before the null check so a null target still yields a non-null animator.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, View.ALPHA, 0f, 1f);
        if (target == null) {
            Logger.err(TAG, "createIconAlphaAnim view is null");
            return animator;
        }
        int viewCenterX = (int) ViewUtils.getViewCenterOnScreen(target).x;
        // Image views use the center from their layout params rather than their on-screen
        // position.
        viewCenterX = target instanceof ImageView ? (int) ViewUtils.getViewCenterFromLayoutParam(target).x : viewCenterX;
        long delay = getAlphaDelay(viewCenterX, isF2M);
        animator.setDuration(250L);
        animator.setInterpolator(Curves.LINEAR);
        animator.setStartDelay(delay);
        return animator;
    }

    private long getAlphaDelay(int viewCenterX, boolean isF2M) {
        // The range depends on whether the device is now in full mode. When isF2M is false, the
        // range is reversed.
        Point delayRange = FoldDeviceManager.isFullDisplayModeSafe() ? ALPHA_DELAY_RANGE_F2M : ALPHA_DELAY_RANGE_M2F;
        delayRange = isF2M ? delayRange : new Point(delayRange.y, delayRange.x);
        if (mDeltaCenter == 0) {
            Logger.warn(TAG, "getAlphaDelay deltaCenter is 0");
            return delayRange.x;
        }
        // Example: range (0, 200), cells (100, 900), center 300 gives 0 + 0.25 × 200 = 50 ms.
        // Reversed, it gives 200 − 50 = 150 ms.
        return delayRange.x + (int) ((float) (viewCenterX - mCellCenterXRange.x) / mDeltaCenter
                * (delayRange.y - delayRange.x));
    }

    public void initCellPosCenterXRange() {
        LauncherLayoutInfo layoutState = LauncherLayoutManager.getInstance().getCurrentLayoutModel();
        if (layoutState == null) {
            Logger.err(TAG, "initCellPosCenterXRangeIfNeed LauncherLayoutInfo is null");
            return;
        }
        BasicCellLayoutInfo cellLayout = layoutState.getWorkspace();
        float width = LayoutUtil.getDisplayWidth();
        float padding = cellLayout.getHorizonPadding();
        float halfCellWidth = cellLayout.getCellWidth() / 2f;
        // Example: width 1000, padding 20, cell width 160 gives (100, 900). The casts truncate any
        // fractions.
        mCellCenterXRange = new Point((int) (padding + halfCellWidth), (int) (width - halfCellWidth - padding));
        mDeltaCenter = Math.abs(mCellCenterXRange.y - mCellCenterXRange.x);
        Logger.info(TAG, "initCellPosCenterXRange=%s", mCellCenterXRange);
    }

    public void setStateChange(StateChangeInfo stateChangeInfo) {
        if (stateChangeInfo == null) {
            Logger.err(TAG, "displayModeChange is null");
            return;
        }
        mStateChangeInfo = stateChangeInfo;
        int currentDisplayMode = stateChangeInfo.getCurrentDisplayMode();
        int preDisplayMode = stateChangeInfo.getPreDisplayMode();
        // Only the main-to-full transition uses the narrower 0.15–0.3 range.
        if (preDisplayMode == MultiFoldAnimation.MODE_MAIN && currentDisplayMode == MultiFoldAnimation.MODE_FULL) {
            mInterpolatorParamRange = INTERPOLATOR_PARAM_RANGE_M2F;
        } else {
            mInterpolatorParamRange = INTERPOLATOR_PARAM_RANGE_COMMON;
        }
        // Leaving full mode gives −4 and entering full gives +4. Pre is checked first; transitions
        // between main and global shell get 0.
        if (preDisplayMode == MultiFoldAnimation.MODE_FULL) {
            mOffsetY = -4.0f;
        } else if (currentDisplayMode == MultiFoldAnimation.MODE_FULL) {
            mOffsetY = 4.0f;
        } else {
            mOffsetY = 0.0f;
        }
    }

    public StateChangeInfo getStateChangeInfo() {
        // Before any state is set, a new (0, 0) pair is returned on each call.
        return Optional.ofNullable(mStateChangeInfo).orElse(new StateChangeInfo(0, 0));
    }

    public float compensateTransY(float transY) {
        return transY + mOffsetY;
    }
}
