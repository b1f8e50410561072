/*
 * Drives a stacked-card paging effect for the ability form full sheet's view pager. For each page
 * position the pager reports, it scales, shifts vertically, tilts and fades the
 * AbilityFormHostView held as child 0 of each RelativeLayout page, and crossfades the shared title
 * when neighbouring cards differ in description. The last position seen for each page is kept in
 * mHistoryPosition. refreshTransformPage, the settle animation started when a drag begins, and the
 * enter/exit animators from buildAnimForCards all read that map. Per-layout scales in
 * mScaleOfDifLayout are only filled through refreshTransformPage, so until it runs the array holds
 * zeros.
 */
package com.huawei.android.launcher.abilityform;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.uikit.hwviewpager.widget.HwViewPager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public class ScaleTransformer implements HwViewPager.PageTransformer {
    /**
     * Last position reported for each page view, keyed by the page itself. Entries are only added
     * or overwritten here, so pages that have left the pager keep their last position.
     */
    private final Map<View, Float> mHistoryPosition = new HashMap<>(32);
    private final AbilityFormFullSheet mAbilityFormFullSheet;
    private final Interpolator mInterpolator;
    /**
     * Scale for each form layout value, indexed by getFormLayout(). calculateScaleInFullSheet
     * writes slots 1 to 7, and slot 0 stays 0. A layout value of 8 or more would throw
     * ArrayIndexOutOfBoundsException in setCardBaseScale.
     */
    private final float[] mScaleOfDifLayout;
    private final TextView mFormTitleTextView;
    /**
     * Non-null only while the settle animation runs. Together with viewIsRunningValueAnim, it
     * makes setScaleByPosition leave that page's scale to the animator.
     */
    private ValueAnimator mValueAnimator;
    private View viewIsRunningValueAnim;
    /**
     * Set from onPageScrolled and read by setFullSheetTextByPosition, so the title only crossfades
     * between cards whose descriptions differ.
     */
    private boolean mIsNextDescripDiff = false;
    /**
     * True only while refreshTransformPage replays the recorded positions.
     */
    private boolean mIsJustRefreshHostView = false;

    public ScaleTransformer(AbilityFormFullSheet abilityFormFullSheet) {
        mAbilityFormFullSheet = abilityFormFullSheet;
        addPageChangeListener(abilityFormFullSheet);
        mFormTitleTextView = abilityFormFullSheet.findViewById(R.id.ability_form_description);
        // The interpolator is shared by every animator built below.
        mInterpolator = LauncherAnimUtils.loadInterpolator(Launcher.getLauncher(), android.R.interpolator.fast_out_slow_in);
        mScaleOfDifLayout = new float[8];
    }
    @Override
    public void transformPage(View page, float position) {
        // Pages that are not a RelativeLayout with an AbilityFormHostView as child 0 are left
        // untouched and are never recorded in mHistoryPosition.
        if (!(page instanceof RelativeLayout)) {
            return;
        }
        AbilityFormHostView abilityFormHostView;
        RelativeLayout abilityFormHostViewRootLayout = (RelativeLayout) page;
        if (!(abilityFormHostViewRootLayout.getChildAt(0) instanceof AbilityFormHostView)) {
            return;
        }
        abilityFormHostView = (AbilityFormHostView) abilityFormHostViewRootLayout.getChildAt(0);
        abilityFormHostView.setBackgroundDirty(true);
        setCardBaseScale(abilityFormHostView);
        setHostViewAccessibility(abilityFormHostView, position);
        // Must run before the other steps: it compares the page's previously recorded position
        // with the new one and then records the new one.
        setFullSheetTextByPosition(abilityFormHostView, abilityFormHostViewRootLayout, position);
        // Adding 0.0f turns -0.0f into +0.0f, so the Float.compare checks in setAlphaByPosition
        // treat a centred page as position 0 rather than as negative.
        position = position + 0.f;
        setScaleByPosition(abilityFormHostView, page, position);
        setTranslationByPosition(page, position);
        setRotationByPosition(abilityFormHostView, position);
        setAlphaByPosition(abilityFormHostView, position);
    }

    /**
     * Copies the scale for the card's layout into its info object. This stays 0 until
     * calculateScaleInFullSheet has run.
     */
    private void setCardBaseScale(AbilityFormHostView abilityFormHostView) {
        Object tag = abilityFormHostView.getTag();
        if (!(tag instanceof LauncherAbilityFormInfo)) {
            return;
        }
        LauncherAbilityFormInfo launcherAbilityFormInfo = (LauncherAbilityFormInfo) tag;
        launcherAbilityFormInfo.setScaleInFullSheet(mScaleOfDifLayout[launcherAbilityFormInfo.getFormLayout()]);
    }

    /**
     * Converts the device's large form span into a pixel size, used below as {width, height}.
     */
    private int[] getMaxCardSize() {
        int[] comSpan = DeviceResourceManager.getDeviceResource(Launcher.getLauncher()).getLargeAbilityFormSize();
        return AbilityFormCalculator
                .getSize(Launcher.getLauncher(), comSpan[0], comSpan[1]);
    }

    private void calculateScaleInFullSheet(int containerHeight, int containerWidth) {
        int[] returnSize = getMaxCardSize();
        // A zero width or height would divide by zero, so the previous scales are kept.
        if (returnSize[1] == 0 || returnSize[0] == 0) {
            return;
        }
        // Example: container 2000 px high and card 800 px high gives min(1, 1.375) = 1. With a
        // density of 3, the margin is 72 * 2 = 144 px, so a 1080 px container leaves 936 px; for a
        // 1000 px wide card the width ratio is 0.936. On a phone, slots 3 and 6 get min(1 / 0.85,
        // 0.936) = 0.936, slot 7 gets 0.55, and slots 1, 2 and 5 get 1 / 0.85 * 1.2 ≈ 1.41, which
        // is not capped by width.
        float scaleByHeight = Math.min(1, 0.55f * containerHeight / returnSize[1]);
        int scaleRightMarginDp = 24;
        int horizontalMargin = (int) (Launcher.getLauncher().getResources().getDisplayMetrics().density
                * scaleRightMarginDp) * 2;
        int totalWidth = containerWidth - horizontalMargin;
        // When estimating the scale, it needs to leave some reserved space for ability form title.
        float reservedScale = Utilities.isPad() ? 1 : 0.85f;
        mScaleOfDifLayout[6] = Math.min(
                (scaleByHeight) / reservedScale, (float) totalWidth / returnSize[0]);
        mScaleOfDifLayout[3] = Math.min(
                (scaleByHeight) / reservedScale, (float) totalWidth / returnSize[0]);
        // When the sheet contains a maximum-size form, slot 4 is held to the same 0.55 height
        // share as slot 7.
        float largeScaleByHeight = mAbilityFormFullSheet.containMaxForm() ? 0.55f : scaleByHeight;
        mScaleOfDifLayout[4] = Math.min(
                largeScaleByHeight, (float) totalWidth / returnSize[0]);
        mScaleOfDifLayout[7] = Math.min(
                0.55f, (float) totalWidth / returnSize[0]);
        float scaleV = scaleByHeight / reservedScale *  1.2f;
        mScaleOfDifLayout[2] = scaleV;
        mScaleOfDifLayout[1] = scaleV;
        mScaleOfDifLayout[5] = scaleV;
    }

    /**
     * Recomputes the layout scales from the size of an arbitrary recorded page, then replays every
     * recorded position through transformPage. While the flag is set, setFullSheetTextByPosition
     * returns before writing, so the map is not modified while it is iterated.
     */
    public void refreshTransformPage() {
        if (mHistoryPosition.isEmpty()) {
            return;
        }
        Optional<Map.Entry<View, Float>> anyEntry = mHistoryPosition.entrySet().stream().findAny();
        Map.Entry<View, Float> firstEntry = anyEntry.orElse(null);
        View view = firstEntry == null ? null : firstEntry.getKey();
        if (view == null) {
            return;
        }
        Logger.info("ScaleTransformer", "view.getHeight(): " + view.getHeight() + " view.getWidth()" + view.getWidth());
        calculateScaleInFullSheet(view.getHeight(), view.getWidth());
        mIsJustRefreshHostView = true;
        for (Map.Entry<View, Float> entry: mHistoryPosition.entrySet()) {
            float transformPosition = entry.getValue();
            transformPage(entry.getKey(), transformPosition);
        }
        mIsJustRefreshHostView = false;
    }

    private void addPageChangeListener(AbilityFormFullSheet abilityFormFullSheet) {
        HwViewPager abilityFormViewPager = abilityFormFullSheet.findViewById(R.id.ability_form_viewpager);
        abilityFormViewPager.addOnPageChangeListener(new HwViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                List<LauncherAbilityFormInfo> infos = mAbilityFormFullSheet.getAbilityFormList();
                // The guard keeps position + 1 inside the list. A null current description leaves
                // the previous flag value. A null next description makes equals return false, so
                // the flag becomes true.
                if (position < infos.size() - 1) {
                    String currentDescrip = infos.get(position).getFormDescription();
                    String nextDescrip = infos.get(position + 1).getFormDescription();

                    if (currentDescrip != null) {
                        mIsNextDescripDiff = !currentDescrip.equals(nextDescrip);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Scroll state value 1 starts the settle animation for the card near the centre.
                if (state == 1) {
                    startValueAnim();
                }
            }
        });
    }

    /**
     * Returns false only when an animation is running and the given page is the one it targets.
     */
    private boolean ifPageScaleAnimNotRunning(View view) {
        if (mValueAnimator == null) {
            return true;
        }
        if (viewIsRunningValueAnim == null) {
            return true;
        }
        return !view.equals(viewIsRunningValueAnim);
    }

    /**
     * Finds a recorded page within 0.2 of the centre and remembers it. The view actually scaled is
     * the current info's host view. viewIsRunningValueAnim can stay set after the early returns
     * below, but ifPageScaleAnimNotRunning ignores it while mValueAnimator is null.
     */
    public void startValueAnim() {
        View view = null;
        AbilityFormHostView abilityFormHostView = mAbilityFormFullSheet.getCurrentInfo().getAbilityFormHostView();
        Iterator<Map.Entry<View, Float>> at = mHistoryPosition.entrySet().iterator();
        while (at.hasNext()) {
            Map.Entry<View, Float> entry = at.next();
            float transformPosition = entry.getValue();
            if (transformPosition > -0.2f && transformPosition < 0.2f) {
                view = entry.getKey();
                viewIsRunningValueAnim = view;
                break;
            }
        }
        if (view == null) {
            return;
        }
        // No animation if the scale is already within 0.01 of the base scale, or if one is already
        // running.
        if (Math.abs(abilityFormHostView.getScaleX() - abilityFormHostView.getBaseScale()) <= 0.01f) {
            return;
        }
        if (mValueAnimator != null) {
            return;
        }
        // The relative scale is animated back to 1 over 200 ms. For example, scaleX 0.9 with base
        // 1.0 animates from 0.9 to 1.
        float currentScale = abilityFormHostView.getScaleX() / abilityFormHostView.getBaseScale();
        int duration = 200;
        mValueAnimator = new ValueAnimator();
        mValueAnimator = ValueAnimator.ofFloat(currentScale, 1);
        mValueAnimator.setDuration(duration);
        View animatedView = view;
        mValueAnimator.addUpdateListener(animation -> {
            float scale = (float) animation.getAnimatedValue();
            // Re-reads the page's latest position on each frame, so the shrink from the position
            // still applies while the pager moves. At position 0.1, the factor is about 0.99.
            float j = mHistoryPosition.get(animatedView) + 0.f;
            scale = scale * (1 - j * 0.100000024f);
            setScale(abilityFormHostView, scale);
        });
        mValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing both lets setScaleByPosition drive the page's scale again.
                mValueAnimator = null;
                viewIsRunningValueAnim = null;
            }
        });
        mValueAnimator.start();
    }

    // only the page near the center is important for accessibility.
    private void setHostViewAccessibility(AbilityFormHostView abilityFormHostView, float position) {
        // Only positions strictly inside (-0.5, 0.5) stay visible to accessibility services.
        if (position < 0.5f && position > -0.5f) {
            abilityFormHostView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        } else {
            abilityFormHostView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    /**
     * Change the ability form title in full sheet by position
     *
     * @param abilityFormHostView the abilityFormHostView
     * @param abilityFormCardView the abilityFormCardView
     * @param position            position.
     */
    private void setFullSheetTextByPosition(AbilityFormHostView abilityFormHostView, View abilityFormCardView, float position) {
        if (mIsJustRefreshHostView) {
            // a refresh from refreshTransformPage() must not change the title or the recorded positions
            return;
        }
        if (!(abilityFormHostView.getTag() instanceof LauncherAbilityFormInfo)) {
            return;
        }
        String newText = ((LauncherAbilityFormInfo) abilityFormHostView.getTag()).getFormDescription();
        // The crossfade needs a previous position to compare against, so the first call for a page
        // only records it. A falling position calls cardSlideDown; an equal or rising one calls
        // cardSlideUp.
        if (mHistoryPosition.containsKey(abilityFormCardView) && mIsNextDescripDiff) {
            if (mHistoryPosition.get(abilityFormCardView) - position > 0) {
                cardSlideDown(position, newText);
            } else {
                cardSlideUp(position, newText);
            }
        }
        mHistoryPosition.put(abilityFormCardView, position);
    }

    /**
     * Set the scale
     *
     * @param abilityFormHostView the abilityFormHostView
     * @param abilityFormCardView the absolute page
     * @param position            the position
     */
    private float setScaleByPosition(AbilityFormHostView abilityFormHostView, View abilityFormCardView, float position) {
        // Example: position 1 gives 0.9 times the base scale, and position -1 gives 1.1. If the
        // page is being animated, the unapplied relative scale is returned instead.
        float extra = -position * 0.100000024f;
        float scale = 1 + extra;
        if (ifPageScaleAnimNotRunning(abilityFormCardView)) {
            scale = setScale(abilityFormHostView, scale);
        }
        return scale;
    }

    private void setTranslationByPosition(View view, float position) {
        view.setTranslationY(getTranslationValueByPosition(view, position));
    }

    /**
     * For position p and page height h: -h*p moves the page a full step, and the second term
     * partly undoes it. Example with h = 1000: p = 1 gives -1000 + 100 = -900; p = 0.5 gives about
     * -441; p = -0.5 gives 500 - 311.5 = 188.5. Math.pow only ever sees non-negative positions.
     */
    private float getTranslationValueByPosition(View viewTranslation, float position) {
        float height = viewTranslation.getHeight();
        return -height * position + (position < 0 ? height * 0.623f * position :
                (float) (height * (Math.pow(position, 0.77f) / 10)));
    }

    /**
     * Callers pass a scale relative to the base scale. Both axes get the same value, and the
     * absolute scale is returned.
     */
    private float setScale(AbilityFormHostView abilityFormHostView, float scale) {
        scale = scale * abilityFormHostView.getBaseScale();
        abilityFormHostView.setScaleX(scale);
        abilityFormHostView.setScaleY(scale);
        return scale;
    }

    /**
     * Set the rotation.
     */
    private void setRotationByPosition(AbilityFormHostView abilityFormHostView, float position) {
        // Example: -0.5 gives -4 degrees, 0.5 gives -4 degrees, and any position of 1 or more
        // stays at -8. The pivot at the top centre tilts the card about its top edge.
        int rotateAngle = 8;
        float rotation = (position < 0) ? rotateAngle * position
                : ((position < 1) ? -rotateAngle * position : -rotateAngle);
        abilityFormHostView.setPivotX(abilityFormHostView.getWidth() / 2f);
        abilityFormHostView.setPivotY(0f);
        abilityFormHostView.setRotationX(rotation);
    }

    /**
     * Set the alpha and visibility.
     * position < 0: the card fades out as it moves away, the form content stays opaque;
     * position in [0, 1): the form content alpha goes from 1.0 towards 0.65;
     * otherwise the last visible card fades softly, cards beyond the visible pages are hidden
     * and the form content alpha keeps decreasing.
     */
    private void setAlphaByPosition(AbilityFormHostView abilityFormHostView, float position) {
        FrameLayout frameLayout = abilityFormHostView.findViewById(R.id.ability_form_host_view_content_form);
        float alphaValue = 0.35000002f;
        float wrapperBgAlpha;
        // Example: position -0.5 sets the card alpha to 0.6. Position 0.5 gives a content alpha of
        // 0.825, and position 1 gives 0.65 from either side of the branch boundary.
        if (Float.compare(position, 0) < 0) {
            abilityFormHostView.setAlpha(1 + 0.8f * position);
            wrapperBgAlpha = 1.0f;
        } else if (Float.compare(position, 1) < 0) {
            wrapperBgAlpha = 1 - alphaValue * position;
        } else {
            int visiblePageSize = getVisiblePageSize();
            // make the forms disappear softly, this is for "position" of the coming card.
            if (position > visiblePageSize - 1 && Float.compare(position, visiblePageSize) <= 0) {
                abilityFormHostView.setAlpha(visiblePageSize - position);
            }
            int invisibleViewVisibility = View.VISIBLE;
            if (Float.compare(position, visiblePageSize) > 0) {
                invisibleViewVisibility = View.INVISIBLE; // hide the form info page'view in case of display position error
            }
            // keep a host view that has not been laid out yet visible.
            if (abilityFormHostView.getWidth() == 0 && abilityFormHostView.getHeight() == 0) {
                invisibleViewVisibility = View.VISIBLE;
            }
            abilityFormHostView.setVisibility(invisibleViewVisibility);
            // Example: position 2 gives 0.65 / 3.25 = 0.2.
            double temp = 0.65f * Math.pow(3.25f, 1 - position);
            wrapperBgAlpha = (float) temp;
        }
        // When the form content exists, the alpha goes straight onto it. Otherwise it is stored as
        // the wrapper's initial alpha.
        if (frameLayout != null && frameLayout.getChildAt(0) != null) {
            frameLayout.getChildAt(0).setAlpha(wrapperBgAlpha);
            // stop holding initialization mask.
            abilityFormHostView.setFormWrapperViewInitAlpha(1.0f);
        } else {
            abilityFormHostView.setFormWrapperViewInitAlpha(wrapperBgAlpha);
        }
    }

    private int getVisiblePageSize() { // show at most 3 pages
        // An empty list gives 0, so every position above 0 is hidden once the view is laid out.
        return DataProcessUtil.getMinValue(mAbilityFormFullSheet.getAbilityFormList().size(), 3);
    }

    private void setAbilityFormTitleAlpha(float alpha) {
        mFormTitleTextView.setAlpha(alpha);
    }

    private void setAbilityFormTitleText(String newText) {
        // Setting the same text again is skipped. A null text is always set.
        if (newText != null && newText.contentEquals(mFormTitleTextView.getText())) {
            return;
        }
        mFormTitleTextView.setText(newText);
    }

    private void cardSlideUp(float position, String descrip) {
        // 0 <= position <= 0.5 ; title fades out;
        // -0.5 < position < 0  ; title text changes and fades in;
        float textAlpha = 0.7f;
        float textChangeRatio = 2 * textAlpha;
        // With a ratio of 1.4, position 0.5 gives alpha 0.3 and -0.25 gives 0.65. The text is only
        // swapped in the second half, while the title is faded.
        if (Float.compare(position, 0.0f) >= 0 && Float.compare(position, 0.5f) <= 0) {
            setAbilityFormTitleAlpha(-textChangeRatio * position + 1);
        } else if (Float.compare(position, -0.5f) > 0 && Float.compare(position, 0.0f) < 0) {
            setAbilityFormTitleAlpha(textChangeRatio * position + 1);
            setAbilityFormTitleText(descrip);
        }
    }

    private void cardSlideDown(float position, String descrip) {
        // -0.5 <= position <= 0 ; title fades out;
        // 0 < position < 0.5    ; title text changes and fades in;
        float textAlpha = 0.7f;
        float textChangeRatio = 2 * textAlpha;
        // Mirror of cardSlideUp. For example, -0.5 gives alpha 0.3, and the new text appears for
        // positions in (0, 0.5).
        if (Float.compare(position, -0.5f) >= 0 && Float.compare(position, 0.0f) <= 0) {
            setAbilityFormTitleAlpha(textChangeRatio * position + 1);
            return;
        }
        if (Float.compare(position, 0.0f) > 0 && Float.compare(position, 0.5f) < 0) {
            setAbilityFormTitleAlpha(-textChangeRatio * position + 1);
            setAbilityFormTitleText(descrip);
        }
    }

    /**
     * A null view gets an empty animator, so callers can add the result to the list without a null
     * check. Only the end value is given, so the animation starts from the view's translation when
     * it runs.
     */
    private ObjectAnimator buildTranslationY(View view, float translationY) {
        if (view == null) {
            return new ObjectAnimator();
        }
        ObjectAnimator translation = ObjectAnimator.ofFloat(view, "translationY", translationY);
        int duration = 300; // millis sec
        int delay = 300; // millis sec
        translation.setDuration(duration);
        translation.setStartDelay(delay);
        translation.setInterpolator(mInterpolator);
        return translation;
    }

    /**
     * Skipped when the low-performance animation flag is set. Applies to cards in (-1.2, visible
     * page count) other than the centred one. Each card is moved to a start offset at once and
     * animated back to its normal translation after 300 ms. Example with height 1000 at position
     * 1: it jumps to -1000 and animates to -900. Negative positions start 115 px below their
     * target.
     */
    private void buildTransAnimationForCards(List<Animator> listAnimations) {
        if (RoPropConstant.LOW_PERF_ANIM) {
            return;
        }
        for (Map.Entry<View, Float> entry: mHistoryPosition.entrySet()) {
            float position = entry.getValue();
            if (Float.compare(position, -1.2f) > 0 && Float.compare(position, getVisiblePageSize()) < 0 && !(Math.abs(position) <= 0.01f)) {
                View child = entry.getKey();
                float translation = getTranslationValueByPosition(child, position);
                int extraOffset = 115;
                child.setTranslationY(position > 0 ? (int) (-child.getHeight() * position) : translation + extraOffset);
                if (listAnimations != null) {
                    listAnimations.add(buildTranslationY(child, translation));
                }
            }
        }
    }

    private void buildAlphaAnimationForCards(List<Animator> listAnimations, boolean isForward) {
        // The pager is made visible before any card fade is built.
        mAbilityFormFullSheet.findViewById(R.id.ability_form_viewpager).setVisibility(View.VISIBLE);
        for (Map.Entry<View, Float> entry : mHistoryPosition.entrySet()) {
            float position = entry.getValue();
            if (position <= -1.2f || position >= getVisiblePageSize() || Math.abs(position) <= 0.01f) {
                continue;
            }
            View abilityFormCardView = entry.getKey();
            AbilityFormHostView abilityFormHostView = abilityFormCardView.findViewById(R.id.ability_form_host_view_in_full_sheet);
            if (abilityFormHostView != null && listAnimations != null) {
                ObjectAnimator alphaAnimation;
                if (isForward) {
                    int delayTime = 300;
                    int durationTime = 300;
                    // The animator is given the card's current alpha as its end value before the
                    // card is set to 0, so the card is hidden during the delay and then fades back
                    // in.
                    alphaAnimation = buildAlphaAnimationForView(abilityFormHostView, durationTime,
                            delayTime, 0f, abilityFormHostView.getAlpha());
                    abilityFormHostView.setAlpha(0f);
                } else {
                    int durationTime = 250;
                    alphaAnimation = buildAlphaAnimationForView(abilityFormHostView, durationTime, 0,
                            abilityFormHostView.getAlpha(), 0f);
                }
                listAnimations.add(alphaAnimation);
            } else {
                Logger.warn("ScaleTransformer", (String.format(Locale.ENGLISH,
                        "buildAlphaAnimationForCards abilityFormHostView :%s", abilityFormHostView)));
                // A card without a host view stops the loop, so the remaining cards get no fade.
                break;
            }
        }
    }

    private ObjectAnimator buildAlphaAnimationForView(View view, int durationTime, int delayTime,
                                                      float fromAlpha, float toAlpha) {
        // A null view gets an empty animator, as in buildTranslationY.
        ObjectAnimator animator = new ObjectAnimator();
        if (view == null) {
            return animator;
        }
        animator.setTarget(view);
        animator.setDuration(durationTime);
        animator.setStartDelay(delayTime);
        animator.setInterpolator(mInterpolator);
        animator.setValues(PropertyValuesHolder.ofFloat(View.ALPHA, fromAlpha, toAlpha));
        return animator;
    }

    /**
     * Adds translations only when entering, then the card fades, then the blur view fade. Nothing
     * is built for a null list.
     */
    public void buildAnimForCards(List<Animator> listAnimations, boolean isForward) {
        if (listAnimations == null) {
            return;
        }
        if (isForward) {
            buildTransAnimationForCards(listAnimations);
        }
        buildAlphaAnimationForCards(listAnimations, isForward);
        buildAlphaAnimationForBlurViewUponViewPage(listAnimations, isForward);
    }

    private void buildAlphaAnimationForBlurViewUponViewPage(List<Animator> listAnimations, boolean isForward) {
        if (mAbilityFormFullSheet == null) {
            return;
        }
        View blurView = mAbilityFormFullSheet.findViewById(R.id.blur_view_upon_viewpager);
        if (isForward) {
            int delayTime = 300;
            int durationTime = 300;
            // Fades the blur view in after 300 ms. The pager starts clipping its children when the
            // fade begins.
            ObjectAnimator animator = buildAlphaAnimationForView(blurView, durationTime, delayTime, 0f, 1f);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // let the ViewPager clip its child cards once the blur view starts fading in.
                    mAbilityFormFullSheet.setViewPageClipChildren(true);
                }
            });
            listAnimations.add(animator);
            // Setting alpha 0 before making the view visible keeps it hidden during the start
            // delay.
            blurView.setAlpha(0f);
            blurView.setVisibility(View.VISIBLE);
        } else {
            int durationTime = 250;
            // On exit the blur view fades out in 250 ms with no delay.
            listAnimations.add(buildAlphaAnimationForView(blurView, durationTime, 0, 1f, 0f));
        }
    }
}
