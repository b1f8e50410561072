/*
 * Supplies the ability-form variant of the return-to-home and quick-switch gesture animation by
 * overriding ReturnToHomeAnim hooks. Most hooks first ask ExitAppAnimationManager for the current
 * ExitAnimationInfo, and fall back to the superclass or return an empty Optional when that info
 * does not hold an AbilityFormHostView. The form's content bounds, mapped through the recents
 * orientation handler, size the window image view and the target rectangle, and a snapshot of the
 * form becomes the image view's shader-backed icon. The spring interpolator hook stores the form
 * layout in mAbilitySize, which the custom alpha animation reads later. The end callbacks clear
 * cached state in the manager.
 */
package com.huawei.android.launcher.abilityform.animation.exitapp;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.TwoPanelSettings;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.anim.AnimationUtil;
import com.huawei.android.launcher.exitapp.ExitAnimationInfo;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.exitapp.ReturnToHomeAnim;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.oscarwindow.OscarWindowMgr;
import com.huawei.android.launcher.oscarwindow.OscarWindowState;
import com.huawei.android.launcher.quickstep.WindowTransformSwipeHandler;
import com.huawei.android.launcher.quickstep.customize.WindowTransformSwipeHandlerObserver;
import com.huawei.android.launcher.quickstep.util.ClipAnimationHelper;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.quickstep.views.RoundImageView;
import com.huawei.android.launcher.touch.PagedOrientationHandler;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.ViewScale;
import com.huawei.android.launcher.views.FloatingFormView;

import java.util.Locale;
import java.util.Optional;

/**
 * ability form animation controller.
 */
public class AbilityFormGesturesAnimController extends ReturnToHomeAnim implements WindowTransformSwipeHandlerObserver {
    private static final String TAG = "AbilityFormGesturesAnimController";

    /**
     * Once set, this stays true for the instance, because nothing in this class clears it, so
     * every later frame keeps the Y scale tied to the X scale.
     */
    private boolean mIsUseOld = false;

    /**
     * widget size
     */
    private int mAbilitySize;

    /**
     * Icon exits (BubbleTextView) use the superclass math; form exits scale from the snapshot
     * scale, switching to the foldable path on foldable devices or when the dock-derived percent
     * exceeds 1.
     */
    @Override
    protected Optional<ViewScale> getScaleAndFasterValue(ViewScale toSnapshotScale, float curLauncherScale,
            float progress, ViewScale recentsScale, ViewScale dockScale) {
        ExitAnimationInfo info = ExitAppAnimationManager.getInstance().getCurrentAnimationInfo();
        if (info != null && info.getView() instanceof BubbleTextView) {
            return super.getScaleAndFasterValue(toSnapshotScale, curLauncherScale, progress, recentsScale, dockScale);
        }
        if (toSnapshotScale == null || dockScale == null) {
            Logger.warn(TAG, "getScaleAndFasterValue input parameter is incorrect.");
            return Optional.empty();
        }
        // The percent comes from the superclass as a function of progress and the dock scale, and
        // it also feeds the Y scale adjustment below.
        float scale = updatePercentByToScale(progress, dockScale);
        if (FoldDeviceManager.isFoldable() || Float.compare(scale, 1.0F) > 0) {
            return getScaleAndFasterValue4Foldable(toSnapshotScale, progress);
        }
        ViewScale targetScale = getScaleAndFasterValue(toSnapshotScale);
        // If the target's ratio falls below the percent, Y is set to X times the percent; for
        // example X 0.5 and a percent of 0.8 give Y 0.4.
        if (mIsUseOld || Float.compare(targetScale.ratios(), scale) < 0) {
            targetScale.setScaleY(targetScale.getScaleX() * scale);
            mIsUseOld = true;
        }
        return Optional.of(targetScale);
    }

    /**
     * get animation scale for foldable
     *
     * @param toSnapshotScale window scale
     * @param progress gesture progress
     * @return view scale
     */
    protected Optional<ViewScale> getScaleAndFasterValue4Foldable(ViewScale toSnapshotScale, float progress) {
        // The two scales are passed to ViewScale in opposite orders: when progress is above 1 the
        // constructor receives the input's X then Y scale, otherwise its Y then X scale.
        if (toSnapshotScale == null) {
            return Optional.empty();
        }
        float scaleX;
        float scaleY;
        if (Float.compare(progress, 1.0F) > 0) {
            scaleX = toSnapshotScale.getScaleY();
            scaleY = toSnapshotScale.getScaleX();
        } else {
            scaleX = toSnapshotScale.getScaleX();
            scaleY = toSnapshotScale.getScaleY();
        }
        ViewScale targetScale = new ViewScale(scaleY, scaleX);
        return Optional.of(targetScale);
    }

    /**
     * Only a RoundImageView paired with a form host view is prepared; it gets the form's content
     * size, then its pivot moves to the screen centre and its bounds are stretched over the whole
     * screen.
     */
    @Override
    public Optional<View> getAnimationWinView(int opType, boolean isExitAppOut, View imageView) {
        ExitAnimationInfo info = ExitAppAnimationManager.getInstance().getCurrentAnimationInfo();
        if (!(imageView instanceof RoundImageView) || info == null) {
            Logger.warn(TAG, "getAnimationWinView input parameter is incorrect.");
            return Optional.empty();
        }
        if (!(info.getView() instanceof AbilityFormHostView)) {
            Logger.warn(TAG, "getAnimationWinView info.getView input parameter is incorrect.");
            return Optional.empty();
        }
        setRoundImageView(isExitAppOut, (RoundImageView) imageView, (AbilityFormHostView) info.getView());
        imageView.setPivotX(mScreenSize.x / 2f);
        imageView.setPivotY(mScreenSize.y / 2f);
        imageView.setLeft(0);
        imageView.setRight(mScreenSize.x);
        imageView.setTop(0);
        imageView.setBottom(mScreenSize.y);
        return Optional.of(imageView);
    }

    /**
     * set data for ability form RoundImageView
     *
     * @param isExitAppOut if exist app
     * @param imageView roundimageview
     * @param view abilityformhostview
     */
    public void setRoundImageView(boolean isExitAppOut, RoundImageView imageView, AbilityFormHostView view) {
        // The orientation handler decides which of the content width and height is primary, so the
        // image view gets the same dimensions as getToRectF in both orientations.
        if (imageView == null || view == null) {
            return;
        }
        Rect contentRect = new Rect();
        view.getContentBounds(contentRect);
        PagedOrientationHandler handler = RecentsAnimUtils.getRecentsOrientationHandler();
        imageView.setValues(0, handler.getPrimaryValue(contentRect.width(), contentRect.height()),
            handler.getSecondaryValue(contentRect.width(), contentRect.height()), isExitAppOut);
    }

    /**
     * For a form, the superclass target rectangle is computed from the form's content bounds
     * instead of from the orientation value, using the same primary and secondary mapping as
     * setRoundImageView.
     */
    @Override
    public RectF getToRectF(ExitAnimationInfo info, int nOrientation, boolean bCalculateStable,
        boolean isLandscapeRecents) {
        RectF toRectF;
        if (info == null || !(info.getView() instanceof AbilityFormHostView)) {
            Logger.warn(TAG, "getToRectF input parameter is incorrect.");
            toRectF = super.getToRectF(info, nOrientation, bCalculateStable, isLandscapeRecents);
        } else {
            Rect contentRect = new Rect();
            ((AbilityFormHostView) info.getView()).getContentBounds(contentRect);
            PagedOrientationHandler handler = RecentsAnimUtils.getRecentsOrientationHandler();
            toRectF = super.getToRectF(info, handler.getPrimaryValue(contentRect.width(), contentRect.height()),
                handler.getSecondaryValue(contentRect.width(), contentRect.height()), bCalculateStable,
                isLandscapeRecents);
        }
        return toRectF;
    }

    /**
     * Returns empty on low-performance devices, on non-form exits, or when no snapshot can be
     * made; otherwise the snapshot becomes the image view's icon and is painted through a clamped
     * bitmap shader.
     */
    @Override
    public Optional<View> setWinImageViewIconBitmap(View roundImageView, ExitAnimationInfo animationInfo) {
        if (animationInfo == null || RoPropConstant.LOW_PERF_ANIM) {
            Logger.warn(TAG, "setWinImageViewIconBitmap animationInfo is null or low perf anim");
            return Optional.empty();
        }
        if (!(animationInfo.getView() instanceof AbilityFormHostView)
                || !(animationInfo.getInfo() instanceof LauncherAbilityFormInfo)) {
            Logger.warn(TAG, "setWinImageViewIconBitmap animationInfo is not ability form");
            return Optional.empty();
        }
        // The swipe handler's own window image view takes precedence over the view passed in, so
        // the bitmap lands on the view that the gesture animates.
        WindowTransformSwipeHandler swipeHandler = this.mSwipeHandler;
        if (null != swipeHandler) {
            roundImageView = swipeHandler.getWinImageView();
        }
        if (!(roundImageView instanceof RoundImageView)) {
            Logger.warn(TAG, "setWinImageViewIconBitmap mSwipeHandler or imageView is null");
            return Optional.empty();
        }
        RoundImageView imageView = (RoundImageView) roundImageView;
        AbilityFormHostView mFormHostView = (AbilityFormHostView) animationInfo.getView();
        Rect contentRect = new Rect();
        if (mFormHostView != null) {
            mFormHostView.getContentBounds(contentRect);
        }
        // The alpha range is set before the snapshot is taken, so it still applies when the method
        // later returns empty.
        setAlphaStartValue((LauncherAbilityFormInfo) animationInfo.getInfo(), imageView);
        Bitmap iconBitmap = FloatingFormView.getAnimateBitmap(mFormHostView, 0, true, false);
        if (iconBitmap == null) {
            return Optional.empty();
        }
        imageView.setIconBitmap(iconBitmap);
        Paint paint = imageView.getIconPaint();
        // The bitmap is read back from the image view, so the shader is built from what the view
        // actually stores.
        iconBitmap = imageView.getIconBitmap();
        if (iconBitmap == null) {
            Logger.warn(TAG, "setWinImageViewIconBitmap iconBitmap is null");
            return Optional.empty();
        }
        paint.setShader(new BitmapShader(iconBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        imageView.setIconPaint(paint);
        return Optional.of(roundImageView);
    }

    /**
     * Uses the horizontal span in landscape and the vertical span in portrait; a zero span leaves
     * the view's alpha values untouched rather than dividing by zero.
     */
    private void setAlphaStartValue(LauncherAbilityFormInfo info, RoundImageView imageView) {
        int spanValue = DisplayRotationListener.isLandscape() ? info.getSpanX() : info.getSpanY();
        if (spanValue == 0) {
            return;
        }
        // Both values shrink with the square of the span: a span of 2 gives a start of 2.4 / 4 + 1
        // = 1.6 and an end of 0.8 / 4 + 1 = 1.2.
        float alphaStartValue = 2.4f / (float) spanValue / (float) spanValue + 1f;
        float alphaEndValue = 0.79999995f / (float) spanValue / (float) spanValue + 1f;
        Logger.info(TAG, String.format(Locale.ENGLISH, "getAlphaStartValue alphaStartValue=" +
            "%f alphaEndValue=%f", alphaStartValue, alphaEndValue));
        imageView.setAlphaStartValue(alphaStartValue);
        imageView.setAlphaEndValue(alphaEndValue);
    }

    /**
     * A successful quick switch clears the exit-app package held by the manager.
     */
    @Override
    public void onQuickSwitchPostSuccess() {
        ExitAppAnimationManager.getInstance().clearExitAppPackage();
    }

    /**
     * The handler is handed to the superclass return-home parameters, where mSwipeHandler is later
     * read by setWinImageViewIconBitmap.
     */
    @Override
    public void setWindowTransformSwipeHandler(WindowTransformSwipeHandler swipeHandler) {
        super.setReturnHomeParams(swipeHandler);
    }

    @Override
    public void returnHomeAnimationPostEnd() {
        // swipe use end clear cache
        ExitAppAnimationManager.getInstance().clearAbilityFormId();
    }

    /**
     * Falls back to 1 when there is no current info or it is not form info.
     */
    private int getFormLayout() {
        ExitAnimationInfo animationInfo = ExitAppAnimationManager.getInstance().getCurrentAnimationInfo();
        if (animationInfo != null && animationInfo.getInfo() instanceof LauncherAbilityFormInfo) {
            return ((LauncherAbilityFormInfo) animationInfo.getInfo()).getFormLayout();
        }
        return 1;
    }

    @Override
    protected Interpolator getScaleSpringInterpolatorX(RectF endRectF, boolean isFull, boolean isLowPerf) {
        // This value is kept for customAlphaAnimation2Home, which reads it when the animation to
        // home is built.
        mAbilitySize = getFormLayout();
        ExitAnimationInfo animationInfo = ExitAppAnimationManager.getInstance().getCurrentAnimationInfo();
        if (animationInfo != null && animationInfo.getView() instanceof AbilityFormHostView
                && getFormLayout() == 4) {
            return new PathInterpolator(0.1f, 0.8f, 0f, 1f);
        }
        return super.getScaleSpringInterpolatorX(endRectF, isFull, isLowPerf);
    }

    /**
     * Builds a linear 0.99 to 0 animator only for form exits whose layout passes
     * isNeedCustomAlphaAnimation; every other case returns empty so that the caller's default
     * alpha handling applies.
     */
    @Override
    protected Optional<Animator> customAlphaAnimation2Home(RoundImageView imageView, boolean isExitAppOut,
        ClipAnimationHelper.TransformParams transformParams, boolean secondEntry) {
        ExitAnimationInfo animationInfo = ExitAppAnimationManager.getInstance().getCurrentAnimationInfo();
        if (!(animationInfo != null
                && animationInfo.getView() instanceof AbilityFormHostView)) {
            return Optional.empty();
        }
        if (imageView == null || transformParams == null) {
            return Optional.empty();
        }
        // Zero means the spring interpolator hook has not stored a layout yet, so the layout is
        // read directly.
        if (this.mAbilitySize == 0) {
            this.mAbilitySize = getFormLayout();
        }
        if (!isNeedCustomAlphaAnimation(this.mAbilitySize)) {
            return Optional.empty();
        }
        ValueAnimator alphaAnimation = ValueAnimator.ofFloat(0.99f, 0);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        OscarWindowState state = OscarWindowMgr.getInstance().getState();
        // True unless the window state is IN_FLOAT_HOT or IN_SPILT_HOT.
        boolean isSplitMode = state == OscarWindowState.IN_FLOAT_HOT
            || state == OscarWindowState.IN_SPILT_HOT ? false : true;

        alphaAnimation.addUpdateListener(animation -> {
            float alphaStep = animation.getAnimatedFraction();
            float currentAlpha = 0.99f;
            // The snapshot alpha stays at 0.99 through the first 15 percent, then (0.4 - f) / 0.25
            // is bounded to 0..0.99: f 0.2 gives 0.8, and from f 0.4 onward the result is 0.
            int cmp = Float.compare(alphaStep, 0.15f);
            if (cmp > 0) {
                float fraction = (0.4f - alphaStep) / 0.25f;
                currentAlpha = AnimationUtil.boundToRange(fraction, 0f, 0.99f);
                imageView.setSnapshotAlpha(currentAlpha);
                // When the image view itself has reached alpha 0, it is reset to fully opaque, so
                // the fade is carried only by the snapshot alpha.
                if (isSplitMode && Float.compare(imageView.getAlpha(), 0) == 0) {
                    imageView.setAlpha(1.0F);
                }
            }
            // Only on the second entry does the transform alpha follow, and before the 15 percent
            // mark it receives 0.99.
            if (secondEntry) {
                transformParams.setCurAlpha(currentAlpha);
            }
        });
        return Optional.of(alphaAnimation);
    }

    /**
     * when enter home with small AF
     * add single Opacity animation
     *
     * @param currentValue form layout
     * @return true is need single Opacity animation
     */
    private boolean isNeedCustomAlphaAnimation(int currentValue) {
        // Layout 4 always gets the custom fade; layouts 3 and 1 get it only in landscape on a pad
        // or on a fold screen in dual-screen full display.
        if (currentValue == 4) {
            return true;
        }
        boolean isSecondOpen = TwoPanelSettings.isFoldScreenDualScreenDisplay()
            && FoldDeviceManager.isFullDisplayMode();
        boolean isCurrentCanFullScreen = Utilities.isPad() || isSecondOpen;
        if (!isCurrentCanFullScreen || !DisplayRotationListener.isLandscape()) {
            // no use full screen or PortraitMode return
            return false;
        }
        return (currentValue == 3 || currentValue == 1) ? true : false;
    }
}
