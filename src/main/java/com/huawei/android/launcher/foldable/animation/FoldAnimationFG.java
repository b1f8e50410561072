/*
 * Builds the fold animation by extending FoldAnimationMG, adding its animators to the shared
 * mFoldAnimSet. createFoldAnimation first snapshots the hotseat layout's size, screen position and
 * icon spread into mOldDockLayoutInfo, then hands off to the parent class. Depending on
 * mIsFullDisplayMode, the hotseat either fades out over a dock background drawn in its layout's
 * overlay, sized from that snapshot, or fades in from zero alpha. On an odd workspace page the
 * page before it is animated too, and FoldAnimationManager is told to draw it until releaseData
 * clears that flag.
 */
package com.huawei.android.launcher.foldable.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;

import java.util.Optional;

public class FoldAnimationFG extends FoldAnimationMG {
    private static final String TAG = FoldAnimationFG.class.getSimpleName();

    /**
     * Snapshot of the hotseat layout taken before the transition; it keeps its all-zero defaults
     * when the launcher, hotseat or layout is absent.
     */
    private DockLayoutInfo mOldDockLayoutInfo = new DockLayoutInfo();

    public FoldAnimationFG(MultiFoldAnimationCreator creator) {
        super(creator);
    }

    @Override
    public void createFoldAnimation(int foldType) {
        // Both values are set before delegating, so the dock snapshot is already in place when the
        // hotseat background is built from it.
        mIsNeedNavigationOverlayAnim = true;
        initDockValue();
        super.createFoldAnimation(foldType);
    }

    @Override
    protected void createWorkSpaceAnimation(Launcher launcher, int duration, int interval) {
        super.createWorkSpaceAnimation(launcher, duration, interval);
        Workspace workspace = launcher.getWorkspace();
        // The page before the current one is animated only when isMainDisplayModeWithFoldDevice2
        // holds and the current page is odd. For example, on page 3 the screen at index 2 gets the
        // same child animators, and the draw-last-page flag stays set until releaseData.
        if (workspace != null && FoldDeviceManager.isMainDisplayModeWithFoldDevice2()) {
            if (!FoldDeviceManager.isMainDisplayModeWithFoldDevice2() || workspace.getCurrentPage() % 2 != 0) {
                FoldAnimationManager.getInstance().setIsNeedDrawLastPage(true);
                int index = workspace.getCurrentPage() - 1;
                if (index != -1) {
                    CellLayout cellLayout = workspace.getScreenByIndex(index);
                    if (cellLayout != null) {
                        setViewLayerType(cellLayout);
                        addAnimatorList(cellLayout.getShortcutsAndWidgets(), duration, interval);
                    }
                }
            }
        }
    }

    @Override
    protected void createHotSeatBgAlphaAnim(Launcher launcher) {
        if (mFoldAnimSet != null) {
            // Passing !mIsFullDisplayMode makes the hotseat fade out when not in full display mode
            // and fade in otherwise.
            ValueAnimator valueAnimator = createHotSeatAlphaAnim(launcher, !mIsFullDisplayMode);
            mFoldAnimSet.play(valueAnimator);
        }
    }

    @Override
    protected void createHotSeatIconAlphaAnim(Launcher launcher) {
        if (mHotSeatRecentParam != null) {
            mHotSeatRecentParam.mAnimChildList.forEach(this::addChildAlphaAnim);
        }
    }

    /**
     * The child is hidden at alpha 0 before the set starts and the creator's alpha animator is
     * then played for it. Null children are logged and skipped.
     */
    protected void addChildAlphaAnim(View child) {
        if (child == null) {
            Logger.warn(TAG, "addChildAlphaAnim, view is null");
            return;
        }
        child.setAlpha(0.0f);
        recordAnimPropChange(child, AnimationProperty.ALPHA);

        if (mFoldAnimSet != null) {
            mFoldAnimSet.play(mAnimCreator.createIconAlphaAnim(child, true));
        }
    }

    @Override
    protected String getAnimTraceTag() {
        return FoldDeviceManager.isGlobalFullDisplayModeSafe() ? "multiFoldAnimF2G" : "multiFoldAnimG2F";
    }

    private void initDockValue() {
        Optional.ofNullable(Launcher.getLauncher()).map(Launcher::getHotseat)
            .map(Hotseat::getLayout).ifPresent(hotSeatLayout -> mOldDockLayoutInfo = new DockLayoutInfo(hotSeatLayout));
    }

    /**
     * The animator only drives a 0 to 1 value. Hotseat listeners and the 300 ms duration are
     * attached only when the launcher has a hotseat with a layout; otherwise the bare animator is
     * returned.
     */
    private ValueAnimator createHotSeatAlphaAnim(Launcher launcher, boolean isDismiss) {
        float start = 0.0f;
        float end = 1.0f;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
        Optional.ofNullable(launcher).map(Launcher::getHotseat).map(Hotseat::getLayout)
                .ifPresent(x -> setHotSeatAlphaAnim(isDismiss, valueAnimator, launcher.getHotseat()));
        return valueAnimator;
    }

    private void setHotSeatAlphaAnim(boolean isDismiss, ValueAnimator valueAnimator, Hotseat hotSeat) {
        // Dismissing keeps the hotseat visible and puts the dock background in its overlay.
        // Showing starts the hotseat at alpha 0.
        if (isDismiss) {
            showHotSeatDockOverlay(hotSeat);
        } else {
            hotSeat.setAlpha(0.0f);
            recordAnimPropChange(hotSeat, AnimationProperty.ALPHA);
        }
        valueAnimator.addUpdateListener(updateValue -> {
            float value = (float) updateValue.getAnimatedValue();
            // When dismissing, alpha mirrors the value: at value 0.25 the hotseat is at 0.75 while
            // fading out and at 0.25 while fading in.
            float alpha = isDismiss ? (1f - value) : value;
            hotSeat.setAlpha(alpha);
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.info(TAG, "HotSeatAlphaAnim onAnimationEnd");
                // After a fade-out, the scale set in getHotSeatBackground and the overlay drawable
                // are removed and alpha is restored to 1.
                if (isDismiss) {
                    hotSeat.getLayout().setScaleX(1.0f);
                    hotSeat.getLayout().getOverlay().clear();
                    hotSeat.setAlpha(1.0f);
                }
            }
        });
        valueAnimator.setDuration(300);
    }

    private void showHotSeatDockOverlay(Hotseat hotSeat) {
        Optional.ofNullable(hotSeat).map(Hotseat::getLayout).map(ViewGroup::getOverlay).ifPresent(overlay -> {
            overlay.add(getHotSeatBackground(hotSeat, hotSeat.getLayout()));
            recordAnimPropChange(hotSeat.getLayout(), AnimationProperty.CELL_LAYOUT_OVERLAY);
        });
    }

    private Drawable getHotSeatBackground(Hotseat hotSeat, CellLayout cellLayout) {
        final Resources rs = hotSeat.getContext().getResources();
        final Drawable drawable = rs.getDrawable(R.drawable.fold_docker_background_shape);
        final Point p1 = ViewUtils.getViewPositionOnScreen(cellLayout);
        // Vertical offset that keeps the background at the old dock's screen height inside the new
        // layout. For example, an old y of 1900 and a new y of 1800 give 100.
        final int delta = (int) (mOldDockLayoutInfo.mCenterPos.y - p1.y);
        // A zero spread means there was either no snapshot at all, where width is 0 and the bounds
        // stay unset, or fewer than two icons. In the second case the background spans the full
        // new width and the layout is scaled back to the old width, e.g. 800 / 1600 gives scaleX
        // 0.5.
        if (mOldDockLayoutInfo.mIconCenterDistance == 0) {
            if (mOldDockLayoutInfo.mWidth == 0) {
                return drawable;
            }
            final float width = cellLayout.getWidth();
            drawable.setBounds(0, delta, (int) width, mOldDockLayoutInfo.mHeight + delta);
            cellLayout.setScaleX(mOldDockLayoutInfo.mWidth / width);
            recordAnimPropChange(cellLayout, AnimationProperty.SCALE_X);
        } else {
            // Otherwise the padding outside the outer icon positions is kept. Old width 800 with
            // spread 600 gives oldPad 100; new width 1600 with spread 1000 gives leftBorder 300 -
            // 100 = 200 and width 1200. That width is stored in the layout's overlay_width tag.
            final float oldPad = (mOldDockLayoutInfo.mWidth - mOldDockLayoutInfo.mIconCenterDistance) / 2;
            final int newWidth = cellLayout.getWidth();
            final float toDistance = getHotSeatIconCenterDistance(cellLayout);
            final int leftBorder = (int) ((newWidth - toDistance) / 2 - oldPad);
            final int width = newWidth - leftBorder * 2;
            drawable.setBounds(leftBorder, delta, leftBorder + width, mOldDockLayoutInfo.mHeight + delta);
            cellLayout.setTag(R.id.overlay_width, width);
        }
        return drawable;
    }

    @Override
    public void createNavigationBitmap() {
        final Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getQuickNaviView() == null) {
            Logger.err(TAG, "createNavigationBitmap Launcher or QuickNaviView is null");
            return;
        }
        launcher.getQuickNaviView().createNavigationBitmap();
    }

    @Override
    protected void recordDockIconCenter(Hotseat hotSeat) {
        if (hotSeat == null) {
            Logger.info(TAG, "recordDockIconCenter, hotseat is null");
            return;
        }
        recordDockIconCenter(hotSeat.getLayout(), true);
    }

    /**
     * Returns the horizontal screen distance between the child at cell (0, 0) and the child at
     * cell (childCount - 1, 0). It is 0 for a null layout or fewer than two children, which
     * getHotSeatBackground treats as no spread.
     */
    private float getHotSeatIconCenterDistance(CellLayout cellLayoutTo) {
        if (cellLayoutTo == null) {
            Logger.warn(TAG, "getHotSeatIconCenterDistance, cellLayout is null");
            return 0;
        }
        final int childCount = cellLayoutTo.getInnerChildCount();
        if (childCount <= 1) {
            return 0;
        }
        final Point p1 = ViewUtils.getViewPositionOnScreen(cellLayoutTo.getChildAt(0, 0));
        final Point p2 = ViewUtils.getViewPositionOnScreen(cellLayoutTo.getChildAt(childCount - 1, 0));
        return Math.abs(p2.x - p1.x);
    }

    @Override
    protected PointF getAnimTrans(View view) {
        // Keeps the parent's translation and lets the creator adjust only the y component.
        final PointF res = super.getAnimTrans(view);
        res.y = mAnimCreator.compensateTransY(res.y);
        return res;
    }

    @Override
    public void releaseData() {
        // Clears the draw-last-page flag that createWorkSpaceAnimation may have set.
        super.releaseData();
        FoldAnimationManager.getInstance().setIsNeedDrawLastPage(false);
    }

    @Override
    protected boolean isSameOrigin() {
        return true;
    }

    /**
     * Fields default to zero; both the no-argument form and a null layout leave them so.
     */
    private class DockLayoutInfo {
        Point mCenterPos = new Point(0, 0);
        int mWidth = 0;
        int mHeight = 0;
        float mIconCenterDistance = 0;

        public DockLayoutInfo() {
        }

        public DockLayoutInfo(CellLayout hotSeatLayout) {
            if (hotSeatLayout == null) {
                return;
            }
            mHeight = hotSeatLayout.getHeight();
            mWidth = hotSeatLayout.getWidth();
            mCenterPos = ViewUtils.getViewPositionOnScreen(hotSeatLayout);
            mIconCenterDistance = getHotSeatIconCenterDistance(hotSeatLayout);
        }
    }
}
