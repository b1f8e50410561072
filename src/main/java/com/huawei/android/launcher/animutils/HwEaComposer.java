/*
 * Builds the spring animations that move an app window's surface, for a swipe (composeSwipeParams)
 * and for closing back to home (composeCloseParams). Each public entry point checks its inputs,
 * reloads the screen size into mScreenSize, and fills an AppEaParam with start and end crop rects,
 * matrices, corner radii, scale and translation. The private set*Animation helpers then register
 * each property on an EaSpringAnimator with coefficients chosen by scene. The swipe path sets the
 * scene itself, while the close path reads whatever scene the AppEaParam already holds.
 * composeLauncherOpenAnimation separately returns an AnimationSet that holds alpha at 1 for a
 * given duration.
 */
package com.huawei.android.launcher.animutils;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceControl;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.exitapp.ReturnToHomeAnim;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.foldable.FoldableState;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.quickstep.views.RoundImageView;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewScale;

import huawei.android.hwanimation.EaSpringAnimator;

import java.util.Locale;
import java.util.Optional;

public class HwEaComposer {
    // app scenes / animator stages
    private static final int SCENE_NORMAL_CLOSE = 0;
    private static final int SCENE_SWIPE = 1;
    private static final int SCENE_BACK_FROM_SWIPE = 2;
    private static final int SCENE_NORMAL_CLOSE_END_MATRIX = 3;

    // animated property ids of EaSpringAnimator
    private static final int PROPERTY_X = 0;
    private static final int PROPERTY_Y = 1;
    private static final int PROPERTY_SCALE_X = 2;
    private static final int PROPERTY_SCALE_Y = 3;
    private static final int PROPERTY_CLIP_LEFT = 5;
    private static final int PROPERTY_CLIP_TOP = 6;
    private static final int PROPERTY_CLIP_RIGHT = 7;
    private static final int PROPERTY_CLIP_BOTTOM = 8;
    private static final int PROPERTY_CORNER_RADIUS = 9;

    /**
     * The swipe pair is used only in the swipe scene. The normal pair is used for normal close and
     * for the corner radius in every scene. EA_DAMPING_CLOSE is paired with
     * getResponseBackIfFoldDevice2 in the back-from-swipe and end-matrix scenes.
     */
    private static final float EA_RESPONSE_SWIPE = 0.15f;
    private static final float EA_DAMPING_SWIPE = 0.86f;
    private static final float EA_RESPONSE_NORMAL = 0.2733f;
    private static final float EA_DAMPING_NORMAL = 1.157f;
    private static final float EA_DAMPING_CLOSE = 0.825f;

    /**
     * Written only by refreshScreenSize and null until a public compose method first runs; the
     * translate, transform and close-scale code read it, so it must be refreshed first.
     */
    private Point mScreenSize;

    @SuppressWarnings({"checkstyle:MagicNumber"})
    private float getResponseBackIfFoldDevice2() {
        float response = 0.55f;
        if (FoldableState.isFoldDevice2()) {
            if (FoldDeviceManager.isFullDisplayModeWithFoldDevice2()) {
                response = 0.6f;
            } else if (FoldDeviceManager.isGlobalFullDisplayMode()) {
                response = DisplayRotationListener.isPortrait() ? 0.67f : 0.63f;
            }
        }
        return response;
    }

    /**
     * The stage and the clip coefficients are fixed to back-from-swipe, but scale and translate
     * switch on appEaParam.mScene. A param still at its default scene 0 therefore gets
     * normal-close scale and translate values under a back-from-swipe clip.
     */
    private void composeCloseAnimation(AppEaParam appEaParam, SurfaceControl surfaceControl,
            EaSpringAnimator closeAnimator) {
        closeAnimator.setSurfaceControl(surfaceControl);
        closeAnimator.updateAppStage(SCENE_BACK_FROM_SWIPE);
        setClipEdgeAnimation(closeAnimator, appEaParam, SCENE_BACK_FROM_SWIPE);

        setScaleAnimation(closeAnimator, appEaParam);
        setTranslateAnimation(closeAnimator, appEaParam);
        setCornerRadiusAnimation(closeAnimator, appEaParam);
    }

    /**
     * The animator passed in is configured in place and returned as the same object.
     */
    private Animator composeSwipeAnimation(AppEaParam appEaParam, EaSpringAnimator swipeAnimator,
            SurfaceControl surfaceControl) {
        swipeAnimator.updateAppStage(SCENE_SWIPE);
        swipeAnimator.setSurfaceControl(surfaceControl);
        setClipEdgeAnimation(swipeAnimator, appEaParam, SCENE_SWIPE);
        setScaleAnimation(swipeAnimator, appEaParam);
        setTranslateAnimation(swipeAnimator, appEaParam);
        setCornerRadiusAnimation(swipeAnimator, appEaParam);
        return swipeAnimator;
    }

    /**
     * Fills 9-element arrays from the two matrices with Matrix.getValues, so the scale and
     * translate entries are read by index. Non-swipe scenes are logged because this runs on every
     * swipe frame update.
     */
    private void setScaleAnimation(EaSpringAnimator animator, AppEaParam appEaParam) {
        float[] startMatrix = new float[9];
        float[] endMatrix = new float[9];
        if (appEaParam.mScene != SCENE_SWIPE) {
            Logger.info("HwExtremeAnimationComposer",
                    String.format(Locale.ENGLISH, "app scene=%d", appEaParam.mScene));
        }
        float responseBack = getResponseBackIfFoldDevice2();
        switch (appEaParam.mScene) {
            case SCENE_SWIPE:
                appEaParam.mMatrixStart.getValues(startMatrix);
                appEaParam.mMatrixEnd.getValues(endMatrix);
                animator.updateProperty(PROPERTY_SCALE_X, startMatrix[Matrix.MSCALE_X],
                        endMatrix[Matrix.MSCALE_X],
                        EA_RESPONSE_SWIPE, EA_DAMPING_SWIPE);
                animator.updateProperty(PROPERTY_SCALE_Y, startMatrix[Matrix.MSCALE_Y],
                        endMatrix[Matrix.MSCALE_Y],
                        EA_RESPONSE_SWIPE, EA_DAMPING_SWIPE);
                break;
            // Continues from the swipe's end matrix toward the close scale that composeCloseParams
            // stored; for example, a 270 px wide target on a 1080 px wide portrait screen gives
            // mScaleXEnd 0.25.
            case SCENE_BACK_FROM_SWIPE:
                appEaParam.mMatrixStart.getValues(startMatrix);
                appEaParam.mMatrixEnd.getValues(endMatrix);
                animator.updateProperty(PROPERTY_SCALE_X, endMatrix[Matrix.MSCALE_X],
                        appEaParam.mScaleXEnd,
                        responseBack, EA_DAMPING_CLOSE);
                animator.updateProperty(PROPERTY_SCALE_Y, endMatrix[Matrix.MSCALE_Y],
                        appEaParam.mScaleYEnd,
                        responseBack, EA_DAMPING_CLOSE);
                break;
            // A plain close animates between the two stored matrices with the normal coefficients.
            case SCENE_NORMAL_CLOSE:
                appEaParam.mMatrixStart.getValues(startMatrix);
                appEaParam.mMatrixEnd.getValues(endMatrix);
                animator.updateProperty(PROPERTY_SCALE_X, startMatrix[Matrix.MSCALE_X],
                        endMatrix[Matrix.MSCALE_X],
                        EA_RESPONSE_NORMAL, EA_DAMPING_NORMAL);
                animator.updateProperty(PROPERTY_SCALE_Y, startMatrix[Matrix.MSCALE_Y],
                        endMatrix[Matrix.MSCALE_Y],
                        EA_RESPONSE_NORMAL, EA_DAMPING_NORMAL);
                break;
            // Starts from an unscaled window (1) rather than from any matrix.
            case SCENE_NORMAL_CLOSE_END_MATRIX:
                animator.updateProperty(PROPERTY_SCALE_X, 1f, appEaParam.mScaleXEnd,
                        responseBack, EA_DAMPING_CLOSE);
                animator.updateProperty(PROPERTY_SCALE_Y, 1f, appEaParam.mScaleXEnd,
                        responseBack, EA_DAMPING_CLOSE);
                break;
            default:
                break;
        }
    }

    private void setTranslateAnimation(EaSpringAnimator eaSpringAnimator, AppEaParam appEaParam) {
        float[] startMatrix = new float[9];
        float[] endMatrix = new float[9];
        // Converts the centre-based translation stored by createBackTransParams into a top-left
        // offset for a matrix that scales about the origin. Example: left 100, width 270, screen
        // 1080, scale 0.25 gives a stored -305; -305 + 0.75 * 1080 / 2 = 100, which is the
        // region's left edge again.
        float openTranX = appEaParam.mTranslateXEnd + (1f - appEaParam.mScaleXEnd) * mScreenSize.x / 2f;
        float openTranY = appEaParam.mTranslateYEnd + (1f - appEaParam.mScaleYEnd) * mScreenSize.y / 2f;
        float responseBack= getResponseBackIfFoldDevice2();
        switch (appEaParam.mScene) {
            case SCENE_SWIPE:
                appEaParam.mMatrixStart.getValues(startMatrix);
                appEaParam.mMatrixEnd.getValues(endMatrix);
                eaSpringAnimator.updateProperty(PROPERTY_X, startMatrix[Matrix.MTRANS_X],
                        endMatrix[Matrix.MTRANS_X],
                        EA_RESPONSE_SWIPE, EA_DAMPING_SWIPE);
                eaSpringAnimator.updateProperty(PROPERTY_Y, startMatrix[Matrix.MTRANS_Y],
                        endMatrix[Matrix.MTRANS_Y],
                        EA_RESPONSE_SWIPE, EA_DAMPING_SWIPE);
                break;
            // Moves from the translation at the end of the swipe to the computed close offset.
            case SCENE_BACK_FROM_SWIPE:
                appEaParam.mMatrixStart.getValues(startMatrix);
                appEaParam.mMatrixEnd.getValues(endMatrix);
                eaSpringAnimator.updateProperty(PROPERTY_X, endMatrix[Matrix.MTRANS_X],
                        openTranX,
                        responseBack, EA_DAMPING_CLOSE);
                eaSpringAnimator.updateProperty(PROPERTY_Y, endMatrix[Matrix.MTRANS_Y],
                        openTranY,
                        responseBack, EA_DAMPING_CLOSE);
                break;
            // A plain close returns the window from its start translation to the origin.
            case SCENE_NORMAL_CLOSE:
                appEaParam.mMatrixStart.getValues(startMatrix);
                appEaParam.mMatrixEnd.getValues(endMatrix);
                eaSpringAnimator.updateProperty(PROPERTY_X, startMatrix[Matrix.MTRANS_X],
                        0f,
                        EA_RESPONSE_NORMAL, EA_DAMPING_NORMAL);
                eaSpringAnimator.updateProperty(PROPERTY_Y, startMatrix[Matrix.MTRANS_Y],
                        0f,
                        EA_RESPONSE_NORMAL, EA_DAMPING_NORMAL);
                break;
            // Starts from an untranslated window and ends at the close offset.
            case SCENE_NORMAL_CLOSE_END_MATRIX:
                eaSpringAnimator.updateProperty(PROPERTY_X, 0, openTranX,
                        responseBack, EA_DAMPING_CLOSE);
                eaSpringAnimator.updateProperty(PROPERTY_Y, 0, openTranY,
                        responseBack, EA_DAMPING_CLOSE);
                break;
            default:
                break;
        }
    }

    /**
     * Coefficients come from the appScene argument, not from appEaParam.mScene. All four edges
     * animate from mCropStart to mCropEnd, both whole-pixel Rects.
     */
    private void setClipEdgeAnimation(EaSpringAnimator eaSpringAnimator, AppEaParam appEaParam,
            int appScene) {
        float responseBack;
        float dampingBack;
        if (appScene == SCENE_SWIPE) {
            responseBack = EA_RESPONSE_SWIPE;
            dampingBack = EA_DAMPING_SWIPE;
        } else if (appScene == SCENE_BACK_FROM_SWIPE) {
            responseBack = getResponseBackIfFoldDevice2();
            dampingBack = EA_DAMPING_CLOSE;
        } else {
            responseBack = EA_RESPONSE_NORMAL;
            dampingBack = EA_DAMPING_NORMAL;
        }
        eaSpringAnimator.updateProperty(PROPERTY_CLIP_LEFT, appEaParam.mCropStart.left,
                appEaParam.mCropEnd.left,
                responseBack, dampingBack);
        eaSpringAnimator.updateProperty(PROPERTY_CLIP_TOP, appEaParam.mCropStart.top,
                appEaParam.mCropEnd.top,
                responseBack, dampingBack);
        eaSpringAnimator.updateProperty(PROPERTY_CLIP_RIGHT, appEaParam.mCropStart.right,
                appEaParam.mCropEnd.right,
                responseBack, dampingBack);
        eaSpringAnimator.updateProperty(PROPERTY_CLIP_BOTTOM, appEaParam.mCropStart.bottom,
                appEaParam.mCropEnd.bottom,
                responseBack, dampingBack);
    }

    /**
     * Uses the normal coefficients in every scene, so corner timing does not follow the swipe or
     * close coefficients.
     */
    private void setCornerRadiusAnimation(EaSpringAnimator eaSpringAnimator, AppEaParam appEaParam) {
        eaSpringAnimator.updateProperty(PROPERTY_CORNER_RADIUS, appEaParam.mCornerRadiusStart,
                appEaParam.mCornerRadiusEnd,
                EA_RESPONSE_NORMAL, EA_DAMPING_NORMAL);
    }

    private void createBackCropParams(AppEaParam appEaParam, RectF sourceRectF, RectF targetRectF,
        RoundImageView roundImageView) {
        // Transformed copies of both rects feed getWinCrop, which reads the crop at progress 0 for
        // the start and 1 for the end; each call also sets scale and progress on the
        // RoundImageView.
        ReturnToHomeAnim.StartAndEndPosition startAndEndPosition = createStartAndEndPosition(sourceRectF,
            targetRectF);
        RectF fromCropRectf = getWinCrop(roundImageView, 0f, startAndEndPosition);
        RectF toCropRectf = getWinCrop(roundImageView, 1f, startAndEndPosition);
        // whole screen close, start clip should be set first crop param.
        if (sourceRectF.height() == LayoutUtil.getCacheScreenSize(roundImageView.getContext()).y
            && sourceRectF.width() == LayoutUtil.getCacheScreenSize(roundImageView.getContext()).x) {
            appEaParam.setCrop(fromCropRectf, false);
        }
        // start crop still empty, use the whole screen for app start crop.
        if (appEaParam.mCropStart.equals(new Rect(0, 0, 0, 0))) {
            Logger.info("HwExtremeAnimationComposer", " should set right crop");
            appEaParam.setCrop(new RectF(
                0,
                0,
                LayoutUtil.getCacheScreenSize(roundImageView.getContext()).x,
                LayoutUtil.getCacheScreenSize(roundImageView.getContext()).y), false);
        }
        // exit app with capsule, change toCropRectf
        if (ExitAppAnimationManager.getInstance().isSupportExitToCapsuleAnim()) {
            Point cacheScreenSize = LayoutUtil.getCacheScreenSize(roundImageView.getContext());
            float closeScaleX = 1.0f;
            float closeScaleY = 1.0f;
            // A zero-width target leaves both scales at 1, so no inset is applied.
            if (Float.compare(targetRectF.width(), 0) != 0) {
                closeScaleX = cacheScreenSize.x / targetRectF.width();
                closeScaleY = cacheScreenSize.y / targetRectF.height();
            }
            float minScale = Math.min(closeScaleX, closeScaleY);
            float padding = 0 * minScale;
            if (closeScaleX < closeScaleY) {
                float insetY = (cacheScreenSize.y - targetRectF.height() * minScale) / 2;
                toCropRectf.set(padding, insetY + padding, cacheScreenSize.x - padding,
                    cacheScreenSize.y - insetY - padding);
            } else {
                float insetX = (cacheScreenSize.x - targetRectF.width() * minScale) / 2;
                toCropRectf.set(insetX + padding, padding, cacheScreenSize.x - insetX - padding,
                    cacheScreenSize.y - padding);
            }
        }
        // setRadiusBeginAndEnd returns an array whose index 1 is taken in landscape and index 0
        // otherwise. The start radius only takes effect if the param's start radius is still 0.
        float[] fromRadiusI = roundImageView.setRadiusBeginAndEnd(0.0f, fromCropRectf);
        float[] toRadiusI = roundImageView.setRadiusBeginAndEnd(1.0f, toCropRectf);
        float beginRadius = DisplayRotationListener.isLandscape() ? fromRadiusI[1] : fromRadiusI[0];
        float endRadius = DisplayRotationListener.isLandscape() ? toRadiusI[1] : toRadiusI[0];
        appEaParam.setCornerRadius(beginRadius, false);
        appEaParam.setCornerRadius(endRadius, true);
        // The end crop is stored last, after the capsule branch may have replaced it.
        appEaParam.setCrop(toCropRectf, true);
    }

    /**
     * Rounds the rect to whole pixels before the recents orientation handler transforms it in
     * place against mScreenSize, so fractional edges are lost. The flag chooses the direction of
     * the transform.
     */
    private RectF getTransitedToRectF(RectF windowMatrix, boolean getWindowFromRectF) {
        Rect tmpWindowRect = new Rect();
        windowMatrix.round(tmpWindowRect);
        RecentsAnimUtils.getRecentsOrientationHandler().transitionRect(tmpWindowRect,
            mScreenSize,
            getWindowFromRectF);
        return new RectF(tmpWindowRect);
    }

    /**
     * Only the source is transformed with true and only the target with false. The four rects go
     * to the constructor as transformed source, untouched target, untouched source and transformed
     * target, in that order.
     */
    private ReturnToHomeAnim.StartAndEndPosition createStartAndEndPosition(RectF fromWindowMatrix,
        RectF toWindowMatrix) {
        RectF temFromWindowMatrix = getTransitedToRectF(fromWindowMatrix, true);
        RectF temToWindowMatrix = getTransitedToRectF(toWindowMatrix, false);
        return new ReturnToHomeAnim.StartAndEndPosition(temFromWindowMatrix, toWindowMatrix,
            fromWindowMatrix, temToWindowMatrix);
    }

    /**
     * Compose params for close app start anim
     *
     * @param surfaceControl surfaceControl
     * @param startAndEndPosition StartAndEndPosition
     * @param target RoundImageView
     * @param appEaParam AppEaParam
     * @param closeAnimator EaSpringAnimator
     */
    public void composeCloseParams(SurfaceControl surfaceControl,
        ReturnToHomeAnim.StartAndEndPosition startAndEndPosition, RoundImageView target, AppEaParam appEaParam,
        EaSpringAnimator closeAnimator) {
        // Null inputs are logged and the call returns without touching the animator, leaving it
        // unconfigured.
        if (surfaceControl == null || startAndEndPosition == null || target == null) {
            Logger.err("HwExtremeAnimationComposer",
                "composeCloseAnimation surfaceControl/startAndEndPosition/target is null");
            return;
        }
        if (appEaParam == null || closeAnimator == null) {
            Logger.err("HwExtremeAnimationComposer",
                "composeCloseAnimation appEaParam/closeAnimator is null");
            return;
        }
        // Must run before the helpers below, which read mScreenSize.
        refreshScreenSize();

        // The locals are taken crosswise: windowFromRectF holds getWindowToRectF() and
        // windowToRectF holds getWindowFromRectF(). The first sets translation and end scale; the
        // second is the crop source.
        RectF windowFromRectF = startAndEndPosition.getWindowToRectF();
        RectF windowToRectF = startAndEndPosition.getWindowFromRectF();
        createBackTransParams(appEaParam, windowFromRectF);
        createBackCropParams(appEaParam, windowToRectF, windowFromRectF, target);

        // set appEaParam scale
        if (windowFromRectF.height() != windowFromRectF.width()) {
            windowFromRectF = getTransitedToRectF(windowFromRectF, false);
        }
        // A zero screen size skips the scale and the animator setup, though translation and crop
        // were already written into appEaParam.
        if (mScreenSize.x != 0 && mScreenSize.y != 0) {
            float scaleEnd = windowFromRectF.width() / mScreenSize.x;
            // Landscape screens measure the scale by height and portrait screens by width. The
            // same value goes to both X and Y, so the window shrinks uniformly; for example, 270 /
            // 1080 = 0.25.
            if (mScreenSize.x > mScreenSize.y) {
                scaleEnd = windowFromRectF.height() / mScreenSize.y;
            }
            appEaParam.setScaleEnd(scaleEnd, true);
            appEaParam.setScaleEnd(scaleEnd, false);
            composeCloseAnimation(appEaParam, surfaceControl, closeAnimator);
        }
    }

    private void createBackTransParams(AppEaParam appEaParam, RectF winRegionRectF) {
        // Translation that puts the centre of a full-screen window on the region's centre.
        // Example: left 100, width 270, screen 1080 gives 100 + (270 - 1080) / 2 = -305.
        float normalTranX = winRegionRectF.left + (winRegionRectF.width() - mScreenSize.x) / 2;
        float normalTranY = winRegionRectF.top + (winRegionRectF.height() - mScreenSize.y) / 2;
        appEaParam.setTranslateEnd(normalTranX, true);
        appEaParam.setTranslateEnd(normalTranY, false);
    }

    /**
     * Compose params for open launcher close anim
     *
     * @param duration close anim duration
     * @return AnimationSet
     */
    public AnimationSet composeLauncherOpenAnimation(long duration) {
        // false means the child animations do not share the set's interpolator. Alpha runs from 1
        // to 1, so the launcher stays fully opaque for the whole duration.
        AnimationSet animationSet = new AnimationSet(false);
        Animation alphaAnimation = new AlphaAnimation(1.0f, 1.0f);
        alphaAnimation.setDuration(duration);
        animationSet.addAnimation(alphaAnimation);
        return animationSet;
    }

    /**
     * Compose params for open app swipe anim
     *
     * @param matrixFrom end Matrix
     * @param cropRect cropRect
     * @param appEaParam AppEaParam
     * @param swipeAnimator EaSpringAnimator
     * @param surfaceControl surfaceControl to set target layer
     * @return Animator
     */
    public Animator composeSwipeParams(Matrix matrixFrom, RectF cropRect, AppEaParam appEaParam,
        EaSpringAnimator swipeAnimator, SurfaceControl surfaceControl) {
        // Returns null on any null input, so callers must handle a null Animator.
        if (matrixFrom == null || cropRect == null || appEaParam == null) {
            Logger.err("composeSwipeParams matrix/winCrop/appEaParam is null");
            return null;
        }
        if (swipeAnimator == null || surfaceControl == null) {
            Logger.err("composeSwipeParams swipeAnimator/surfaceControl is null");
            return null;
        }
        refreshScreenSize();
        // A fresh swipe starts from a full-screen crop and an identity matrix.
        if (appEaParam.mScene != SCENE_SWIPE) {
            appEaParam.setCrop(new RectF(0, 0, mScreenSize.x, mScreenSize.y), false);
            appEaParam.setCrop(cropRect, true);
            Matrix tempMatrix = new Matrix();
            tempMatrix.setScale(1, 1);
            appEaParam.setMatrix(tempMatrix, false);
        } else {
            appEaParam.setCrop(new RectF(appEaParam.mCropEnd), false);
            appEaParam.setCrop(cropRect, true);
            appEaParam.setMatrix(appEaParam.mMatrixEnd, false);
        }
        // Set after the branch so the next call on this param takes the continued-swipe path.
        appEaParam.setScene(SCENE_SWIPE);
        appEaParam.setMatrix(matrixFrom, true);
        // Both radii are the initial radius. The start is written only while it is still 0, so a
        // nonzero start from an earlier call persists.
        appEaParam.setCornerRadius(RoundImageView.getInitRadius(), false);
        appEaParam.setCornerRadius(RoundImageView.getInitRadius(), true);
        return composeSwipeAnimation(appEaParam, swipeAnimator, surfaceControl);
    }

    private void refreshScreenSize() {
        // Falls back to the provider's context when no active application instance is available.
        Context context = LauncherApplication.getActiveInstance();
        if (context == null) {
            context = LauncherProvider.getProviderContext();
        }
        mScreenSize = LayoutUtil.getCacheScreenSize(context);
    }

    /**
     * Window crop rect at the given progress of the return-to-home animation.
     *
     * @param target RoundImageView
     * @param regionScale animation progress, 0 for start and 1 for end
     * @param position StartAndEndPosition
     * @return RectF
     */
    @SuppressWarnings({"checkstyle:MagicNumber"})
    private RectF getWinCrop(RoundImageView target, float regionScale, ReturnToHomeAnim.StartAndEndPosition position) {
        // Returns an empty RectF when there is no target or the cached screen has a zero side.
        if (target == null) {
            return new RectF();
        }
        int winWidth = LayoutUtil.getCacheScreenSize(target.getContext()).x;
        int winHeight = LayoutUtil.getCacheScreenSize(target.getContext()).y;
        if (Float.compare(winWidth, 0) == 0 || Float.compare(winHeight, 0) == 0) {
            return new RectF();
        }
        // The height-to-width value decides which axis leads in getScaleAndFasterValueBeginAndEnd;
        // for example, 2340 / 1080 ≈ 2.17 on a portrait screen makes X lead.
        float windowScreenAspectRatio = (float) winWidth / winHeight;
        float windowScreenAspectRatio2 = (float) winHeight / winWidth;
        if (winWidth == 0 || winHeight == 0) {
            return new RectF();
        }
        RectF windowFromRectF = position.getWindowFromRectF();
        RectF windowToRectF = position.getWindowToRectF();
        // Scales of each region relative to the full screen, used as the begin and end of the
        // interpolation.
        float fromScaleX = windowFromRectF.width() / winWidth;
        float fromScaleY = windowFromRectF.height() / winHeight;
        float toScaleX = windowToRectF.width() / winWidth;
        float toScaleY = windowToRectF.height() / winHeight;

        float widthToHeightRatio = 1.0f;
        // At progress 1 or more the target's height-to-width ratio is used; below that the
        // screen's width-to-height value is used. A zero-width target keeps 1.
        if (Float.compare(regionScale, 1.0f) >= 0) {
            if (Float.compare(windowToRectF.width(), 0) != 0) {
                widthToHeightRatio = windowToRectF.height() / windowToRectF.width();
            }
        } else {
            widthToHeightRatio = windowScreenAspectRatio;
        }
        ViewScale scaleValue = getScaleAndFasterValueBeginAndEnd(regionScale, windowScreenAspectRatio2,
            new ViewScale(fromScaleX, fromScaleY), new ViewScale(toScaleX, toScaleY),
                widthToHeightRatio).orElse(null);
        if (scaleValue == null) {
            return new RectF();
        }
        RectF scaleCropRect = getCropRect(target, regionScale, scaleValue, winWidth, winHeight);
        return scaleCropRect;
    }

    private RectF getCropRect(RoundImageView target, float regionScale, ViewScale scaleValue, int winWidth,
        int winHeight) {
        // Writes progress and scale onto the view before reading its round rect, so this changes
        // the view's state. Both view scales receive the X value.
        target.setProgressAndIconSy(regionScale, regionScale, scaleValue.getScaleY());
        target.setScaleX(scaleValue.getScaleX());
        target.setScaleY(scaleValue.getScaleX());
        // At progress 0 the full window is returned without reading the view.
        if (Float.compare(regionScale, 0) == 0) {
            return new RectF(0, 0, winWidth, winHeight);
        }
        RectF roundRectBeginAndEnd;
        // Progress 1 reads the end rect; any other nonzero progress reads the begin rect.
        if (Float.compare(regionScale, 1) == 0) {
            roundRectBeginAndEnd = target.setRoundRectBeginAndEnd(1.0f);
        } else {
            roundRectBeginAndEnd = target.setRoundRectBeginAndEnd(0.0f);
        }
        // The initial full-window values are replaced by round, which writes all four edges.
        Rect scaleCropRect = new Rect(0, 0, winWidth, winHeight);
        roundRectBeginAndEnd.round(scaleCropRect);
        return new RectF(scaleCropRect);
    }

    /**
     * Interpolates the leading axis linearly by value and derives the other from it. With a ratio
     * above 1, X leads: from 1 to 0.25 at value 1 gives X 0.25, and with fasterI 1 and ratio 2.17,
     * Y ≈ 0.115. Otherwise Y leads and X = Y / min(1, fasterI) * ratio. Empty is returned only for
     * a null begin or end.
     */
    @SuppressWarnings({"checkstyle:MagicNumber"})
    private Optional<ViewScale> getScaleAndFasterValueBeginAndEnd(float value, float beginExtremeRatio,
        ViewScale beginValue, ViewScale endValue, float fasterI) {
        if (beginValue == null || endValue == null) {
            return Optional.empty();
        }
        float toScaleX = endValue.getScaleX();
        float toScaleY = endValue.getScaleY();
        float fromScaleX = beginValue.getScaleX();
        float fromScaleY = beginValue.getScaleY();
        float scaleX;
        float scaleY;
        if (Float.compare(beginExtremeRatio, 1.0f) > 0) {
            scaleX = fromScaleX + (toScaleX - fromScaleX) * value;
            scaleY = scaleX * Math.max(1.0f, fasterI) / beginExtremeRatio;

        } else {
            scaleY = fromScaleY + (toScaleY - fromScaleY) * value;
            scaleX = scaleY / Math.min(1.0f, fasterI) * beginExtremeRatio;
        }
        return Optional.of(new ViewScale(scaleX, scaleY));
    }

    /**
     * Param for App Extreme Animation
     */
    public static class AppEaParam {
        /**
         * Defaults to 0, SCENE_NORMAL_CLOSE, until setScene is called.
         */
        private int mScene;

        /**
         * Whole-pixel rects that setCrop overwrites in place, so callers copy one before replacing
         * it.
         */
        private Rect mCropStart = new Rect();
        private Rect mCropEnd = new Rect();

        private Matrix mMatrixStart = new Matrix();
        private Matrix mMatrixEnd = new Matrix();

        /**
         * The start radius stays as first set while nonzero; see setCornerRadius.
         */
        private float mCornerRadiusStart;
        private float mCornerRadiusEnd;

        /**
         * Written by composeCloseParams and read as the scale targets of the close scenes.
         */
        private float mScaleXEnd;
        private float mScaleYEnd;

        /**
         * Centre-based translations from createBackTransParams, turned into top-left offsets in
         * setTranslateAnimation.
         */
        private float mTranslateXEnd;
        private float mTranslateYEnd;

        private void setCrop(RectF cropRectF, boolean isEndCrop) {
            if (isEndCrop) {
                // Rounds to the nearest pixel into the existing Rect rather than allocating a new
                // one.
                cropRectF.round(mCropEnd);
            } else {
                cropRectF.round(mCropStart);
            }
        }

        private void setMatrix(Matrix matrix, boolean isEndMatrix) {
            if (isEndMatrix) {
                // Stores a copy, so later changes to the caller's Matrix do not reach this param.
                mMatrixEnd = new Matrix(matrix);
            } else {
                mMatrixStart = new Matrix(matrix);
            }
        }

        private void setCornerRadius(float cornerRadius, boolean isSetEndRadius) {
            if (isSetEndRadius) {
                mCornerRadiusEnd = cornerRadius;
            } else {
                // Only a start radius of exactly 0 is replaced, so the first nonzero start wins
                // for the life of this param.
                if (mCornerRadiusStart == 0.0f) {
                    mCornerRadiusStart = cornerRadius;
                }
            }
        }

        private void setScaleEnd(float scale, boolean isScaleX) {
            // The flag picks the axis; composeCloseParams calls it twice with the same value.
            if (isScaleX) {
                mScaleXEnd = scale;
            } else {
                mScaleYEnd = scale;
            }
        }

        private void setTranslateEnd(float translate, boolean isTranslateX) {
            // The flag picks the axis; createBackTransParams sets X, then Y.
            if (isTranslateX) {
                mTranslateXEnd = translate;
            } else {
                mTranslateYEnd = translate;
            }
        }

        /**
         * Sets the app animation scene.
         *
         * @param scene scene id
         */
        public void setScene(int scene) {
            // The close path does not set the scene, so this value decides which switch branch its
            // scale and translate use.
            mScene = scene;
        }
    }
}
