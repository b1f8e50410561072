/*
 * Animates a launcher widget from its old host view to the new host view found through the widget
 * info tag, using an overlay snapshot, alpha, translation and scale. initTransformValue records
 * the start geometry of the old host view and, for most widgets, of its first child (or, for the
 * second list, that child's first child). updateTransformValue then records the end geometry of
 * the new host view and its matching content. The overlay, alpha, scale and translation steps read
 * both sets of values, so they expect the start and end values to be filled first. Substring
 * matches of the provider name against the static lists choose which of these effects are skipped
 * or changed.
 */
package com.huawei.android.launcher.foldable.animation;

import android.appwidget.AppWidgetHostView;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOverlay;

import com.huawei.android.launcher.LauncherAppWidgetHostView;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.foldable.FoldableState;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class LauncherWidgetAnimationHelper extends BasicAnimationHelper {
    /**
     * Content transform values track the widget's inner content view rather than the host view;
     * they stay at their defaults when no content view is found.
     */
    protected final TransformValue mContentWidth = new TransformValue();
    protected final TransformValue mContentHeight = new TransformValue();
    protected final TransformValue mContentxCenterPosition = new TransformValue();
    protected final TransformValue mContentyCenterPosition = new TransformValue();
    /**
     * Providers whose short component string contains any entry here skip the size part of the
     * overlay and widget scaling and get a stepped alpha instead; on fold device 2 the shorter
     * list below is used instead.
     */
    private static final ArrayList<String> WHITE_LIST = new ArrayList<String>() {
        {
            this.add("HonorWidgetWeatherProvider");
            this.add("NewWidgetWeatherProvider");
            this.add("AodWidgetWeatherProvider");
            this.add("MulanWidgetWeatherProvider");
            this.add("HealthSportWidget");
        }
    };

    private static final ArrayList<String> WHITE_LIST_FOLD_DEVICE_2 = new ArrayList<String>() {
        {
            this.add("HealthSportWidget");
        }
    };

    private static final ArrayList<String> SPECIAL_WEATHER_WIDGET_LIST = new ArrayList<String>() {
        {
            this.add("HonorWidgetWeatherProvider");
            this.add("NewWidgetWeatherProvider");
            this.add("AodWidgetWeatherProvider");
            this.add("MulanWidgetWeatherProvider");
            this.add("HuaweiWidgetWeatherProvider");
        }
    };

    // These widgets should not perform the scale and alpha animation.
    private static final ArrayList<String> WHITE_LOCK_LIST = new ArrayList<String>() {
        {
            this.add("deskclock");
        }
    };

    // These widgets use the screenshot drawable as the overlay
    // And child's scale child's icon or some content.
    private static final ArrayList<String> WHITE_TWO_LIST = new ArrayList<String>() {
        {
            this.add("com.sina.news.modules.appwidget.receiver.NewsIconWidgetProvider");
            this.add("com.sina.news.modules.appwidget.receiver.WeatherIconWidgetProvider");
            this.add("health.ui.widget.HonorWidgetProvider");
        }
    };

    protected boolean isSpecialWidget;
    private boolean isDeskLockWidget;
    protected boolean isSpecialWeatherWidget;
    protected LauncherAppWidgetHostView mWidget;
    private LauncherAppWidgetHostView mNewWidget;
    protected View mWidgetContent;
    private View mNewWidgetContent;
    /**
     * Set only when the old host view has a first child and the provider is in none of the three
     * lists that exclude it; with isSecondWidget it selects content-based overlay bounds and
     * content scaling.
     */
    private boolean isFirstWidget;
    private boolean isSecondWidget;
    private LauncherAppWidgetInfo mWidgetInfo;

    /**
     * Half of the width growth, applied on each side of the drawable by updateOverlayData.
     */
    private float mDeltaWidth;

    private float mLeftUpdate;

    private float mRightUpdate;

    private float mTopUpdate;

    private float mBottomUpdate;

    /**
     * Drawable start bounds computed once by initOverlayData; per-frame bounds are derived from
     * these plus the deltas.
     */
    private float mDrawableLeft;

    private float mDrawableRight;

    private float mDrawableTop;

    private float mDrawableBottom;

    private float mDeltaHeight;

    /**
     * Offset from the shifted start center to the end center, scaled by the spring fraction each
     * frame.
     */
    private float mDeltaxWidgetPos;

    private float mDeltayWidgetPos;

    /**
     * LauncherWidgetAnimationHelper
     *
     * @param view view
     * @param widgetDispWidth width
     * @param widgetDispHeight height
     */
    public LauncherWidgetAnimationHelper(View view, int widgetDispWidth, int widgetDispHeight) {
        super(view, widgetDispWidth, widgetDispHeight);
        // For any other view mWidget stays null, and both initTransformValue and
        // updateTransformValue return early.
        if (view instanceof LauncherAppWidgetHostView) {
            mWidget = (LauncherAppWidgetHostView) view;
        }
    }

    @Override
    protected void initTransformValue() {
        super.initTransformValue();
        if (mWidget == null) {
            return;
        }
        // All four flags come from the same provider string, so a provider may match several lists
        // at once.
        isSpecialWidget = isSpecialWidget(mWidget, FoldableState.isFoldDevice2() ? WHITE_LIST_FOLD_DEVICE_2 : WHITE_LIST);
        isDeskLockWidget = isSpecialWidget(mWidget, WHITE_LOCK_LIST);
        isSecondWidget = isSpecialWidget(mWidget, WHITE_TWO_LIST);
        isSpecialWeatherWidget = isSpecialWidget(mWidget, SPECIAL_WEATHER_WIDGET_LIST);
        ViewGroup view = mWidget;
        // Default path takes the host view's first child as content and snapshots it as the
        // overlay drawable.
        if (!isSpecialWidget && !isDeskLockWidget && !isSecondWidget &&
            view.getChildCount() > 0) {
            mWidgetContent = view.getChildAt(0);
            if (mWidgetContent != null) {
                isFirstWidget = true;
                Drawable drawable = getAnimationDrawable(mWidgetContent, 0.0f);
                mDrawable = drawable;
            }
        }
        if (isSecondWidget && view.getChildCount() > 0 &&
            view.getChildAt(0) instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view.getChildAt(0);
            // Returning here skips setCurrentPosition, so the content start values keep their
            // defaults.
            if (viewGroup.getChildCount() <= 0) {
                return;
            }
            mWidgetContent = viewGroup.getChildAt(0);
            Drawable drawable = getAnimationDrawable(mWidgetContent, 0.0f);
            mDrawable = drawable;
        }
        // Runs for every widget, but records nothing when no content view was found.
        setCurrentPosition();
    }

    protected void setCurrentPosition() {
        if (mWidgetContent != null) {
            mContentWidth.start = mWidgetContent.getWidth();
            mContentHeight.start = mWidgetContent.getHeight();
            // Center equals screen left plus half the width; for example left 100 and width 200
            // give a center of 200.
            mContentxCenterPosition.start = getViewPositionOnScreen(mWidgetContent).x + mContentWidth.start / 2.0f;
            mContentyCenterPosition.start = getViewPositionOnScreen(mWidgetContent).y + mContentHeight.start / 2.0f;
        }
    }

    @Override
    protected void updateInterpolator(float delayTime) {
        super.updateInterpolator(delayTime);
        // The delay scales linearly with delayTime, so delayTime 0.5 gives 200 × 0.5 / 700 ≈
        // 0.143; this replaces any spring interpolator set by the superclass call.
        mSpringInterpolator = new HwInterpolatorDelayed(
            (200.0f * delayTime) / 700.0f,
            new HwSpringInterpolator(
                1.8f,
                1.5f));
    }

    @Override
    protected void updateTransformValue() {
        super.updateTransformValue();
        if (mWidget == null) {
            Logger.err("LauncherWidgetAnimationHelper",
                "updateTransformValue mWidget is null");
            return;
        }
        // Get widget info from mWidget.
        if (mWidget.getTag() instanceof LauncherAppWidgetInfo) {
            // If the tag is not widget info, a value kept from an earlier call is used.
            mWidgetInfo = (LauncherAppWidgetInfo) mWidget.getTag();
        }
        AppWidgetHostView appWidgetHostView = null;
        if (mWidgetInfo != null) {
            appWidgetHostView = mWidgetInfo.getAppWidgetHostView();
            if (appWidgetHostView instanceof LauncherAppWidgetHostView) {
                mNewWidget = (LauncherAppWidgetHostView) appWidgetHostView;
            }
        }
        // Without a new host view the end values stay unset, and later steps guard on mNewWidget.
        if (mNewWidget == null) {
            return;
        }

        mWidth.end = mNewWidget.getWidth();
        mHeight.end = mNewWidget.getHeight();
        // End centers follow the same left-plus-half-width rule as the start centers.
        mxCenterPosition.end = getViewPositionOnScreen(appWidgetHostView).x + mWidth.end / 2.0f;
        myCenterPosition.end = getViewPositionOnScreen(appWidgetHostView).y + mHeight.end / 2.0f;
        ViewGroup widget = mNewWidget;
        // Content on the new side is picked with the same rules as on the old side, so start and
        // end describe matching views.
        if (!isSpecialWidget && !isDeskLockWidget && !isSecondWidget &&
            widget.getChildCount() > 0) {
            mNewWidgetContent = widget.getChildAt(0);
        }

        if (isSecondWidget && widget.getChildCount() > 0 &&
            widget.getChildAt(0) instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) widget.getChildAt(0);
            // Returning here leaves the content end values at their defaults, which later makes
            // doScaleAnimation exit before setting any scale.
            if (viewGroup.getChildCount() <= 0) {
                return;
            }
            mNewWidgetContent = viewGroup.getChildAt(0);
        }

        if (mNewWidgetContent != null) {
            mContentWidth.end = mNewWidgetContent.getWidth();
            mContentHeight.end = mNewWidgetContent.getHeight();
            mContentxCenterPosition.end = getViewPositionOnScreen(mNewWidgetContent).x +
                                          mContentWidth.end / 2.0f;
            mContentyCenterPosition.end = getViewPositionOnScreen(mNewWidgetContent).y +
                                          mContentHeight.end / 2.0f;
        }
    }

    private boolean isSpecialWidget(
        LauncherAppWidgetHostView widget, List<String> whiteList) {
        if (widget == null || CollectionUtil.isListEmpty(whiteList)) {
            return false;
        }
        // ComponentName.toShortString contains both package and class name, so an entry can match
        // either part, as deskclock does.
        String str = widget.getAppWidgetInfo().provider.toShortString();
        for (String white : whiteList) {
            if (str.contains(white)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void createOverlayFadAnimation() {
        // Without both an overlay and a snapshot there is nothing to fade, so no fade animator is
        // added.
        if (mOverlay == null || mDrawable == null) {
            Logger.err("LauncherWidgetAnimationHelper",
                "createOverlayFadAnimation mOverlay or mDrawable is null");
            return;
        }
        if (isDeskLockWidget) {
            return;
        }
        // Push drawable to the overlay.
        mOverlay.add(mDrawable);
        initOverlayData();
        initFadAnimator();
        // Initialize the drawable.
        doOverlayAnimation(0.0f);
        mFadAnimator.addUpdateListener(animation -> {
            if (animation == null) {
                return;
            }
            doOverlayAnimation(animation.getAnimatedFraction());
        });
        mAnimatorList.add(mFadAnimator);
    }

    protected void doOverlayAnimation(float fraction) {
        if (mOverlay == null || mDrawable == null) {
            Logger.err("LauncherWidgetAnimationHelper",
                "the mOverlay is null or mDrawable is null");
            return;
        }
        // Two curves come from one interpolation: springFraction moves the drawable and is not
        // clamped here, while scaleValue resizes it and is capped at 1 once the interpolated value
        // reaches 0.75.
        float springFraction = mSpringInterpolator.getInterpolation(fraction);
        float scaleValue = mSpringInterpolator.getInterpolation(fraction) * 1.3333334f;
        if (Float.compare(scaleValue, 1.0f) >= 0) {
            scaleValue = 1.0f;
        }
        // Special widgets pass a size fraction of 0, so their snapshot keeps its start size but
        // still moves.
        float scaleFraction = isSpecialWidget ? 0.0f : scaleValue;
        updateOverlayData(scaleFraction, springFraction);
        float alphaValue = mAlphaInterpolator.getInterpolation(fraction) * 1.7766497f;
        if (Float.compare(alphaValue, 1.0f) >= 0) {
            alphaValue = 1.0f;
        }
        // Alpha is inverted so the snapshot fades out; for example alphaValue 0.5 gives 127.5,
        // cast to 127.
        float animAlpha = (1 - alphaValue) * 255;
        applyOverlayData();
        if (isSpecialWidget) {
            // Hide the drawable once the alpha progress passes 0.2,
            // otherwise keep it fully opaque.
            if (Float.compare(alphaValue, 0.2f) > 0) {
                mDrawable.setAlpha(0);
            } else {
                mDrawable.setAlpha(255);
            }
        } else {
            mDrawable.setAlpha((int) animAlpha);
        }
    }

    protected void applyOverlayData() {
        // Float bounds are truncated toward zero when cast to int.
        mDrawable.setBounds((int) mLeftUpdate,
            (int) mTopUpdate, (int) mRightUpdate, (int) mBottomUpdate);
    }

    protected void initOverlayData() {
        // Content-based widgets size the snapshot from the content view; others use the whole host
        // view.
        if (isFirstWidget || isSecondWidget) {
            // Use the bounds of the widget content.
            float startContentLeft = mContentxCenterPosition.start + mDeltaDispWidth -
                                     mContentWidth.start / 2.0f;
            float endContentLeft = mContentxCenterPosition.start + mDeltaDispWidth +
                                   mContentWidth.start / 2.0f;
            mDrawableLeft = startContentLeft;
            mDrawableRight = endContentLeft;
            // Halved because each side grows by this amount; for example content width 200 growing
            // to 300 gives 50 per side.
            mDeltaWidth = (mContentWidth.end - mContentWidth.start) / 2.0f;
            mDeltaxWidgetPos = mContentxCenterPosition.end - (mContentxCenterPosition.start + mDeltaDispWidth);

            mDrawableTop = mContentyCenterPosition.start - mContentHeight.start / 2.0f;
            mDrawableBottom = mContentyCenterPosition.start + mContentHeight.start / 2.0f;
            mDeltaHeight = (mContentHeight.end - mContentHeight.start) / 2.0f;
            mDeltayWidgetPos = mContentyCenterPosition.end - mContentyCenterPosition.start;
        } else {
            float startLeft = mxCenterPosition.start + mDeltaDispWidth -
                              mWidth.start / 2.0f;
            float endLeft = mxCenterPosition.start + mDeltaDispWidth +
                            mWidth.start / 2.0f;
            mDrawableLeft = startLeft;
            mDrawableRight = endLeft;
            mDeltaWidth = (mWidth.end - mWidth.start) / 2.0f;
            mDeltaxWidgetPos = mxCenterPosition.end - (mxCenterPosition.start + mDeltaDispWidth);

            mDrawableTop = myCenterPosition.start - mHeight.start / 2.0f;
            mDrawableBottom = myCenterPosition.start + mHeight.start / 2.0f;
            mDeltaHeight = (mHeight.end - mHeight.start) / 2.0f;
            mDeltayWidgetPos = myCenterPosition.end - myCenterPosition.start;
        }
    }

    @Override
    protected void createAlphaAnimation() {
        if (mNewWidget == null) {
            Logger.err("LauncherWidgetAnimationHelper",
                "createAlphaAnimation mNewWidget is null");
            return;
        }
        // Matching providers get no alpha animation on the new widget.
        if (isDeskLockWidget) {
            return;
        }
        createAlphaAnimation(394L);
        // Registers the new widget's alpha with recordAnimPropChange, as the scale step does for
        // scale.
        recordAnimPropChange(mNewWidget, AnimationProperty.ALPHA);
    }

    @Override
    protected void doAlphaAnimation(float fraction) {
        if (mNewWidget == null) {
            return;
        }
        float animFraction = getAlphaFraction(fraction);
        // Non-special widgets fade continuously; special ones jump between hidden and shown at a
        // threshold that depends on the sign of mDeltaDispWidth.
        if (!isSpecialWidget) {
            mNewWidget.setAlpha(animFraction);
            return;
        }
        if (mDeltaDispWidth > 0) {
            setWidgetAlpha(animFraction, 0.45f);
        } else {
            setWidgetAlpha(animFraction, 0.55f);
        }
    }

    protected float getAlphaFraction(float fraction) {
        return mAlphaInterpolator.getInterpolation(fraction);
    }

    private void setWidgetAlpha(float alpha, float threshold) {
        if (mNewWidget == null) {
            return;
        }
        // A strict comparison, so for example alpha 0.5 with threshold 0.45 shows the widget,
        // while alpha exactly 0.45 keeps it hidden.
        if (Float.compare(alpha, threshold) > 0) {
            mNewWidget.setAlpha(1.0f);
        } else {
            mNewWidget.setAlpha(0.0f);
        }
    }

    @Override
    protected void doTranslateAnimation(float fraction) {
        if (mNewWidget == null) {
            return;
        }
        // The offset starts at the full target distance and shrinks to zero; for a target of 120
        // and fraction 0.25 the translation is 90.
        float xAlpha = mTargetxDistance * (1.0f - fraction);
        float yAlpha = mTargetyDistance * (1.0f - fraction);
        mNewWidget.setTranslationX(xAlpha);
        mNewWidget.setTranslationY(yAlpha);
    }

    @Override
    protected void createScaleAnimation() {
        if (mNewWidget == null) {
            Logger.err("LauncherWidgetAnimationHelper",
                "createScaleAnimation,the mNewWidget is null");
            return;
        }
        if (isDeskLockWidget) {
            return;
        }
        // Guards the divisions by mWidth.end and mHeight.end in doScaleAnimation.
        if (Float.compare(mWidth.end, 0.0f) == 0 ||
            Float.compare(mHeight.end, 0.0f) == 0) {
            return;
        }
        // Pivot at the center so scaling keeps the widget centered on its final position.
        mNewWidget.setPivotX(mWidth.end / 2.0f);
        mNewWidget.setPivotY(mHeight.end / 2.0f);
        float deltaWidth = mWidth.end - mWidth.start;
        float deltaHeight = mHeight.end - mHeight.start;
        initScaleAnimator();
        // Applies the start scale right away so the widget does not show at its final size before
        // the first animator update.
        doScaleAnimation(0.0f, deltaWidth, deltaHeight);
        recordScalePropChanged();
        mScaleAnimator.addUpdateListener(animation -> {
            if (animation == null) {
                return;
            }
            doScaleAnimation(animation.getAnimatedFraction(), deltaWidth, deltaHeight);
        });
        mAnimatorList.add(mScaleAnimator);
    }

    private void recordScalePropChanged() {
        recordAnimPropChange(mNewWidget,
            AnimationProperty.SCALE_X, AnimationProperty.SCALE_Y);
        // Content scale is recorded only when doScaleAnimation may change it.
        if (isFirstWidget || isSecondWidget) {
            recordAnimPropChange(mNewWidgetContent,
                AnimationProperty.SCALE_X, AnimationProperty.SCALE_Y);
        }
    }

    private void doScaleAnimation(float fraction, float deltaWidth,
        float deltaHeight) {
        if (mNewWidget == null) {
            return;
        }
        float fractionScale = getScaleFraction(fraction, 1.3333334f);
        // Scale is relative to the end size, the size the new widget is laid out at; for example
        // start 200 and end 400 give 0.5 at fraction 0 and 1 at full progress.
        float scaleX = (mWidth.start + deltaWidth * fractionScale) / mWidth.end;
        float scaleY = (mHeight.start + deltaHeight * fractionScale) / mHeight.end;

        // Returning here also leaves the widget's own scale unchanged for this frame.
        if (Float.compare(mContentWidth.end, 0.0f) == 0 ||
            Float.compare(mContentHeight.end, 0.0f) == 0) {
            return;
        }
        float contentCurrentWidth = mContentWidth.start +
                                    (mContentWidth.end - mContentWidth.start) * fractionScale;
        float contentCurrentHeight = mContentHeight.start +
                                     (mContentHeight.end - mContentHeight.start) * fractionScale;

        float contentScaleX = contentCurrentWidth / mContentWidth.end;
        float contentScaleY = contentCurrentHeight / mContentHeight.end;

        contentScaleX = isSpecialWidget ? 1.0f : contentScaleX;
        contentScaleY = isSpecialWidget ? 1.0f : contentScaleY;
        scaleX = isSpecialWidget ? 1.0f : scaleX;
        scaleY = isSpecialWidget ? 1.0f : scaleY;

        // Skips the frame when a zero-over-zero division produced NaN, leaving the previous scale
        // in place.
        if (Float.isNaN(scaleX) || Float.isNaN(scaleY) ||
            Float.isNaN(contentScaleX) || Float.isNaN(contentScaleY)) {
            return;
        }
        mNewWidget.setScaleX(scaleX);
        mNewWidget.setScaleY(scaleY);
        // Scale the content relative to the already scaled widget.
        if (Float.compare(scaleX, 0.0f) != 0 && Float.compare(scaleY, 0.0f) != 0) {
            if (isFirstWidget || isSecondWidget) {
                mNewWidgetContent.setScaleX(1 / scaleX * contentScaleX);
                mNewWidgetContent.setScaleY(1 / scaleY * contentScaleY);
            }
        }
    }

    protected float getScaleFraction(float fraction, float scaleFactor) {
        // With scaleFactor 1.3333334 the result reaches 1 once the interpolation reaches 0.75 and
        // stays clamped there.
        float scaleFraction = mSpringInterpolator.getInterpolation(fraction);
        float fractionScale = scaleFraction * scaleFactor;
        if (Float.compare(fractionScale, 1f) >= 0) {
            fractionScale = 1f;
        }
        return fractionScale;
    }

    @Override
    protected void getTranslateDistance() {
        // Only the second list uses content centers; every other widget, including isFirstWidget,
        // translates by host view centers.
        if (isSecondWidget) {
            mTargetxDistance = mContentxCenterPosition.start + mDeltaDispWidth -
                               mContentxCenterPosition.end;
            mTargetyDistance = mContentyCenterPosition.start -
                               mContentyCenterPosition.end;
        } else {
            mTargetxDistance = mxCenterPosition.start + mDeltaDispWidth -
                               mxCenterPosition.end;
            mTargetyDistance = myCenterPosition.start -
                               myCenterPosition.end;
        }
    }

    @Override
    protected void cancelAnimation() {
        super.cancelAnimation();
    }

    protected void updateOverlayData(float fractionScale, float springFraction) {
        // Left and right edges spread apart by the clamped size fraction while both shift together
        // by the spring fraction, so size and position follow separate curves.
        mLeftUpdate = mDrawableLeft - mDeltaWidth * fractionScale + mDeltaxWidgetPos * springFraction;
        mRightUpdate = mDrawableRight + mDeltaWidth * fractionScale + mDeltaxWidgetPos * springFraction;
        mTopUpdate = mDrawableTop - mDeltaHeight * fractionScale + mDeltayWidgetPos * springFraction;
        mBottomUpdate = mDrawableBottom + mDeltaHeight * fractionScale + mDeltayWidgetPos * springFraction;
    }
}
