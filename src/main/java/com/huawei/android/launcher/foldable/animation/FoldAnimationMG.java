/*
 * Builds and plays the launcher's fold and unfold animation for a multi-fold display.
 * createFoldAnimation stops any page slide, ends the previous run and makes a fresh interruptible
 * set before calling the base class; the workspace, hotseat and navigation builders overridden
 * here add per-view helpers to mAnimatorList or play animators straight into mFoldAnimSet. Hotseat
 * icon centres are recorded on screen first, and each icon's translation is its start centre minus
 * its current centre, shifted by the width change when the origin differs. playFoldAnimation
 * merges the helpers into the set, and its end listener releases data, clears the set and runs the
 * end runnables once.
 */
package com.huawei.android.launcher.foldable.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.pm.ActivityInfo;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.huawei.android.hwaps.ApsServiceHelper;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.PagedView;
import com.huawei.android.launcher.QuickNavigationView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PerfTestUtils;
import com.huawei.android.launcher.utils.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * fold anim MG
 *
 */
public class FoldAnimationMG extends OutwardFoldAnimation {
    private static final String TAG = "FoldAnimationMG";

    /**
     * Turns each orientation a quarter turn: landscape to portrait, portrait to reverse landscape,
     * reverse landscape to reverse portrait, reverse portrait to landscape. It is read only by
     * adaptOriForMultiFoldAnim, for whichever orientation belongs to global full display mode.
     */
    private static final Map<Integer, Integer> G_ORIENTATION_MAP = new HashMap<>();

    /**
     * Never null after construction, because the constructor falls back to a new
     * MultiFoldAnimationCreator; every helper and icon translation built here shares it.
     */
    protected final MultiFoldAnimationCreator mAnimCreator;

    /**
     * Passed to NavigationAnimationHelper.setIsNeedDrawable; it stays false unless something sets
     * it.
     */
    protected boolean mIsNeedNavigationOverlayAnim = false;

    // param <IconView, center of screen>
    protected Map<View, PointF> mStartCenterPointMap = new HashMap<>();

    static {
        G_ORIENTATION_MAP.put(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        G_ORIENTATION_MAP.put(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        G_ORIENTATION_MAP.put(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        G_ORIENTATION_MAP.put(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Accepts null and then creates its own default creator.
     */
    public FoldAnimationMG(MultiFoldAnimationCreator animCreator) {
        mAnimCreator = animCreator == null ? new MultiFoldAnimationCreator() : animCreator;
    }

    @Override
    public void createFoldAnimation(int displayId) {
        // The page slide and the previous set are stopped before a new set is made, so neither
        // keeps running alongside the one built next.
        cancelPageSlideAnimation();
        endAnimation();
        // The new set is made with the END interrupt type, and the 600 duration is set before
        // super.createFoldAnimation so it is already in place for that call.
        mFoldAnimSet =
            AnimationManager.createInterruptAnimSet("fold_animation",
                4112,
                AnimationManager.InterruptType.END);
        mFoldAnimDuration = 600L;
        super.createFoldAnimation(displayId);
    }

    /**
     * Does nothing but log a warning when the launcher or its workspace is missing.
     */
    private void cancelPageSlideAnimation() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, "launcher is invalid");
            return;
        }

        PagedView workspace = launcher.getWorkspace();
        if (workspace == null) {
            Logger.warn(TAG, "workspace is invalid");
            return;
        }

        workspace.abortPageSlide();
    }

    /**
     * check whether the current orientation keeps the same origin for the current display mode
     *
     * @return is  same origin
     */
    protected boolean isSameOrigin() {
        int orientation = DisplayRotationListener.getCurrentActivityInfoOrientation();
        // In global full display mode only reverse landscape counts as the same origin; otherwise
        // only reverse portrait does. For example, portrait in full mode gives false, so
        // getAnimTrans shifts x by the width change.
        return FoldDeviceManager.isGlobalFullDisplayMode()
            ? orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            : orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
    }

    @Override
    protected void createWorkSpaceAnimation(Launcher launcher, int displayWidth, int displayHeight) {
        // After the base builds its part, the neighbouring page of the current one also gets one
        // helper per child through addAnimatorList.
        super.createWorkSpaceAnimation(launcher, displayWidth, displayHeight);

        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return;
        }

        int nearPage = workspace.getNearPage(workspace.getCurrentPage());
        // -1 means there is no neighbouring page, so nothing more is added.
        if (nearPage == -1) {
            return;
        }

        CellLayout cellLayout = workspace.getScreenByIndex(nearPage);
        if (cellLayout != null) {
            addAnimatorList(cellLayout.getShortcutsAndWidgets(), displayWidth, displayHeight);
        }
    }

    /**
     * Run when the fold set starts; it turns layers off on the children containers of the current
     * page and of its neighbour, and does nothing when there is no launcher or workspace.
     */
    private void setWorkspaceLayerType() {
        Optional.ofNullable(Launcher.getLauncher()).map(Launcher::getWorkspace).ifPresent(workspace -> {
            int currentPage = workspace.getCurrentPage();
            setContainerLayerType(workspace, currentPage);
            setContainerLayerType(workspace, workspace.getNearPage(currentPage));
        });
    }

    private void setContainerLayerType(Workspace workspace, int current) {
        // -1 is what getNearPage returns when there is no neighbour.
        if (current == -1) {
            return;
        }

        Optional.ofNullable(workspace.getScreenByIndex(current))
            .map(CellLayout::getShortcutsAndWidgets)
            .ifPresent(this::setViewLayerType);
    }

    /**
     * Only calls setLayerType when the view has a layer, leaving views that have none untouched.
     */
    protected void setViewLayerType(View view) {
        if (view.getLayerType() != View.LAYER_TYPE_NONE) {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    @Override
    public void releaseData() {
        super.releaseData();
        // After the base release, clearAll is called on every non-null helper in mAnimatorList.
        clearAnimationHelper();
    }

    private void clearAnimationHelper() {
        mAnimatorList.stream()
            .filter(Objects::nonNull)
            .forEach(BasicAnimationHelper::clearAll);
    }

    @Override
    protected void createHotSeatAnimation(Launcher launcher, int displayWidth, int displayHeight) {
        Hotseat hotseat = launcher.getHotseat();
        // A missing hotseat, hotseat layout or fold set stops the whole hotseat animation with
        // only a warning.
        if (hotseat == null || hotseat.getLayout() == null || mFoldAnimSet == null) {
            Logger.warn(TAG, "createHotSeatAnimation hotseat or mFoldAnimSet is null");
            return;
        }

        // A fresh map is made on each call, so centres from an earlier fold never feed into this
        // one.
        mStartCenterPointMap = new HashMap<>();
        // Start centres are taken now, while the builders below wait for the next pre-draw of the
        // drag layer, so getAnimTrans compares these centres with positions from the next laid-out
        // frame.
        recordDockIconCenter(hotseat);
        View dragLayer = launcher.getDragLayer();
        if (dragLayer == null) {
            Logger.warn(TAG, "createHotSeatAnimation dragLayer == null");
            return;
        }
        ViewTreeObserver observer = dragLayer.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The observer is fetched again because the captured one may no longer be alive,
                // and removing from a dead observer throws.
                ViewTreeObserver currentObserver = dragLayer.getViewTreeObserver();
                if (currentObserver.isAlive()) {
                    currentObserver.removeOnPreDrawListener(this);
                }
                // The flag is raised before the three builders run in the pre-draw pass.
                mForceCreateCellLayoutBgAnim = true;
                createHotSeatBgAlphaAnim(launcher);
                createHotSeatTransAnim(launcher, displayWidth);
                createHotSeatIconAlphaAnim(launcher);
                // Returning true lets this frame draw.
                return true;
            }
        });
    }

    @Override
    public void playFoldAnimation(List<Runnable> animationEndRunner) {
        Logger.info(TAG, "playFoldAnimation");
        // With no set or no need to animate, data is still released and the end runnables still
        // run, so callers waiting on them are not left hanging.
        if (mFoldAnimSet == null || !isNeedFoldAnim()) {
            Logger.warn(TAG, "playFoldAnimation -> do not execute fold anim");
            releaseData();
            executeEndRunner(animationEndRunner);
            mFoldAnimSet = null;
            return;
        }

        // Each non-null helper with a non-empty animator list is joined into the set; empty lists
        // are skipped.
        mAnimatorList.stream()
            .filter(Objects::nonNull)
            .filter(animHelper -> !animHelper.getAnimatorList().isEmpty())
            .forEach(animHelper -> mFoldAnimSet.playTogether(animHelper.getAnimatorList()));
        mFoldAnimSet.addListener(new AnimatorListenerAdapter() {
            // AnimatorSet.cancel dispatches onAnimationCancel and then onAnimationEnd, and
            // onAnimationCancel here also calls onAnimationEnd; this flag makes release and the
            // end runnables happen once.
            private boolean mIsEndHandled = false;

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // hashCode() here is the listener's own, so the begin and end notifications carry
                // the same id.
                ApsServiceHelper.notifyAnimationBegin("SCREEN_RORATION", hashCode());
                setWorkspaceLayerType();
                PerfTestUtils.beginTraceForBeta(getAnimTraceTag());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mIsEndHandled) {
                    return;
                }
                mIsEndHandled = true;
                ApsServiceHelper.notifyAnimationEnd("SCREEN_RORATION", hashCode());
                releaseData();
                mFoldAnimSet = null;
                executeEndRunner(animationEndRunner);
                PerfTestUtils.endTraceForBeta();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                onAnimationEnd(animation);
            }
        });

        mFoldAnimSet.start();
    }

    /**
     * record dock icon center
     *
     * @param hotseat  Hotseat
     */
    protected void recordDockIconCenter(Hotseat hotseat) {
        if (hotseat == null) {
            Logger.warn(TAG, "recordDockIconCenter, hotseat is null");
            return;
        }
        // Both the dock layout and the recent layout are recorded, but only the dock layout may
        // set mRightMostHotSeatIcon.
        CellLayout cellLayout = hotseat.getLayout();
        CellLayout recentLayout = hotseat.getRecentLayout();
        recordDockIconCenter(cellLayout, true);
        recordDockIconCenter(recentLayout, false);
    }

    /**
     * An empty layout records the layout itself as key and, for the dock layout, becomes the
     * rightmost fallback. Otherwise the child at column i, row 0 is recorded for each i; with 4
     * icons the one at i = 3 becomes mRightMostHotSeatIcon.
     */
    protected void recordDockIconCenter(CellLayout cellLayout, boolean isLayout) {
        if (cellLayout == null) {
            Logger.warn(TAG, "recordDockIconCenter, cellLayout is null");
            return;
        }
        int childrenCount = cellLayout.getInnerChildCount();

        if (childrenCount == 0) {
            mStartCenterPointMap.put(cellLayout, ViewUtils.getViewCenterOnScreen(cellLayout));
            if (isLayout) {
                mRightMostHotSeatIcon = cellLayout;
            }
            return;
        }

        for (int i = 0; i < childrenCount; i++) {
            View shortcut = cellLayout.getChildAt(i, 0);
            PointF centerPoint = ViewUtils.getViewCenterOnScreen(shortcut);
            mStartCenterPointMap.put(shortcut, centerPoint);
            if (isLayout && i == childrenCount - 1) {
                Logger.info(TAG, "rightMostHotSeatIcon centerX=%s", centerPoint);
                mRightMostHotSeatIcon = shortcut;
            }
        }
    }

    /**
     * Overridable hook; in this class it only logs.
     */
    protected void createHotSeatBgAlphaAnim(Launcher launcher) {
        // no need HotSeat Bg alpha Anim, so just log
        Logger.info(TAG, "FoldAnimationMG no need HotSeatBgAlphaAnim");
    }

    @Override
    protected void createNavigationAnimation(Launcher launcher, int displayWidth, int displayHeight) {
        QuickNavigationView quickNaviView = launcher.getQuickNaviView();
        if (quickNaviView != null) {
            // isSameOrigin is passed in so the helper knows whether the origin moved.
            NavigationAnimationHelper animHelper = new NavigationAnimationHelper(quickNaviView,
                mAnimCreator, displayWidth, displayHeight, isSameOrigin());
            animHelper.setIsNeedDrawable(mIsNeedNavigationOverlayAnim);
            animHelper.createAnimation();
            animHelper.register(FoldAnimationMG.this);
            mAnimatorList.add(animHelper);
        }
    }

    /**
     * M2G is used when the device is now in global full display mode, G2M otherwise.
     */
    protected String getAnimTraceTag() {
        return FoldDeviceManager.isGlobalFullDisplayModeSafe()
            ? "multiFoldAnimM2G"
            : "multiFoldAnimG2M";
    }

    @Override
    protected void addChildTransAnim(View child, int displayWidth, int displayHeight) {
        PointF transPointF = getAnimTrans(child);

        // Icon covers (ImageView) use their layout-param centre as current x; other views use
        // their on-screen centre.
        float curX = child instanceof ImageView
                ? ViewUtils.getViewCenterFromLayoutParam(child).x
                : ViewUtils.getViewCenterOnScreen(child).x;
        ValueAnimator translationAnim = mAnimCreator.createIconTransAnim(child, curX, transPointF);
        // The view is moved by the offset at once, so it first shows at its recorded start
        // position (plus any width shift), and each change is recorded through
        // recordAnimPropChange.
        child.setTranslationX(transPointF.x);
        // record trans x
        recordAnimPropChange(child, AnimationProperty.TRANSLATION_X);
        child.setTranslationY(transPointF.y);
        // record trans y
        recordAnimPropChange(child, AnimationProperty.TRANSLATION_Y);
        mFoldAnimSet.play(translationAnim);
    }

    /**
     * get anim trans
     *
     * @param child view
     * @return pf
     */
    protected PointF getAnimTrans(View child) {
        // Example: start (100, 2000), current (300, 1500), same origin, gives (-200, 500). If the
        // origin differs with mDisplayWidth 2200 and mOldDisPlayWidth 1100, the shift is 1100 and
        // dx becomes 900.
        PointF startCenter = mStartCenterPointMap.get(child);
        PointF curCenter = ViewUtils.getViewCenterOnScreen(child);

        // Icon need apply cover position
        if (child instanceof ImageView) {
            curCenter = ViewUtils.getViewCenterFromLayoutParam(child);
            // A cover's tag holds the icon view whose start centre was recorded, so the cover
            // starts from that icon's position.
            if (child.getTag() instanceof View) {
                startCenter = mStartCenterPointMap.get((View) child.getTag());
            }
        }

        // handle rightMostHotSeatIcon
        if (startCenter == null) {
            // A view with no recorded start centre moves from the rightmost dock icon's start
            // instead, measured against that icon's current centre.
            startCenter = mStartCenterPointMap.get(mRightMostHotSeatIcon);
            curCenter = getRightMostHotSeatIconCurrentCenter();
            Logger.info(TAG, "getAnimTrans, startCenter=" + startCenter + ", curCenter=" + curCenter);
        }
        if (curCenter == null || startCenter == null) {
            Logger.warn(TAG, "getAnimTrans error, curCenter=" + curCenter + ", startCenter=" + startCenter);
            // A zero offset leaves the view where it is when either centre is missing.
            return new PointF(0, 0);
        }

        // shift by the display width change when the origin differs
        int shift = isSameOrigin() ? 0 : (mDisplayWidth - mOldDisPlayWidth);
        float dx = startCenter.x + shift - curCenter.x;
        float dy = startCenter.y - curCenter.y;
        return new PointF(dx, dy);
    }

    @Override
    public boolean isOrientationChange() {
        // Only the current orientation is mapped in full mode and only the old one is mapped
        // otherwise, so both are compared in one frame. Example: not in full mode, current
        // portrait, old landscape mapped to portrait; they are equal and not landscape, so this
        // returns false. Any other pair returns true.
        int currentOri = DisplayRotationListener.getCurrentActivityInfoOrientation();
        int oldOri = DisplayRotationListener.getsOldActivityInfoOrientation();
        boolean isGlobalFullDisplayMode = FoldDeviceManager.isGlobalFullDisplayMode();
        int adaptCurrentOri = adaptOriForMultiFoldAnim(currentOri, isGlobalFullDisplayMode);
        int adaptOldOri = adaptOriForMultiFoldAnim(oldOri, !isGlobalFullDisplayMode);
        Logger.info(TAG, "oldOri=%d->%d, currentOri=%d->%d", oldOri, adaptOldOri, currentOri, adaptCurrentOri);
        return !isNeedMultiFoldAnimOriChange(adaptCurrentOri, adaptOldOri);
    }

    /**
     * An orientation missing from the table maps to portrait.
     */
    private int adaptOriForMultiFoldAnim(int orientation, boolean isGlobal) {
        return isGlobal
            ? G_ORIENTATION_MAP.getOrDefault(orientation, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            : orientation;
    }

    private boolean isNeedMultiFoldAnimOriChange(int currentOri, int oriOri) {
        return currentOri == oriOri && !isLandscape(currentOri);
    }

    private boolean isLandscape(int orientation) {
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    }

    private PointF getRightMostHotSeatIconCurrentCenter() {
        // Returns null when no rightmost icon was recorded; getAnimTrans then falls back to a zero
        // offset.
        if (mRightMostHotSeatIcon == null) {
            Logger.warn(TAG, "rightMostHotSeatIcon is null");
            return null;
        }
        PointF curCenter = null;
        // For the empty-layout fallback, the layout's own translation is taken off, so the centre
        // is where it would sit without translation.
        if (mRightMostHotSeatIcon instanceof CellLayout) {
            curCenter = ViewUtils.getViewCenterOnScreen(mRightMostHotSeatIcon);
            curCenter.x -= mRightMostHotSeatIcon.getTranslationX();
            curCenter.y -= mRightMostHotSeatIcon.getTranslationY();
        } else {
            // rightMostHotSeatIcon is child in layout, so get child center from icon cover
            Object cover = mRightMostHotSeatIcon.getTag(R.id.cover);
            // Without an ImageView cover the result stays null.
            if (cover instanceof ImageView) {
                curCenter = ViewUtils.getViewCenterFromLayoutParam((ImageView) cover);
            }
        }
        return curCenter;
    }

    @Override
    protected void addAnimatorList(ViewGroup vgPage, int displayWidth, int displayHeight) {
        Logger.info(TAG, "addAnimatorList");
        if (vgPage == null) {
            Logger.err(TAG, "addAnimatorList vgPage == null");
            return;
        }

        // Nothing is added when isNeedFoldAnim is false, even if the page has children.
        if (!isNeedFoldAnim()) {
            Logger.warn(TAG, "isNeedFoldAnim isInEditMode or isOverview state, no need animator");
            return;
        }

        int count = vgPage.getChildCount();
        // Each child gets its own MultiFoldAnimationHelper built with the shared creator and the
        // same-origin flag; its animators join the set only in playFoldAnimation.
        for (int i = 0; i < count; i++) {
            View view = vgPage.getChildAt(i);
            BasicAnimationHelper basicAnimationHelper = new MultiFoldAnimationHelper(view,
                mAnimCreator, displayWidth, displayHeight, isSameOrigin());
            basicAnimationHelper.createAnimation();
            basicAnimationHelper.register(this);
            mAnimatorList.add(basicAnimationHelper);
        }
    }

    /**
     * Always false here, whatever the display size.
     */
    @Override
    protected boolean needDoStaticWallpaperAnimation(int displayWidth, int displayHeight) {
        // Multi-fold does not use static wallpaper animation
        return false;
    }
}
