/*
 * Shows a step-by-step guide over the launcher that demonstrates turning a folder icon into a card
 * folder. `initAllStepOneViewPosition` detaches the real folder icon, re-adds it here at the same
 * window coordinates, and builds every other guide view around it (background, exit button, popup
 * headers, mask, press markers, tip texts), most of them hidden. `addAllStepOneAnimation` then
 * fills a caller's list with delayed alpha and scale animators that read those fields, so it must
 * be called after initialisation. The exit button and the create action are debounced through
 * `mLastOperateTime` and `mIsInAnimation`. Teardown either fades the views out or removes them at
 * once, puts the icon back on the workspace, and detaches this view from the drag layer.
 */
package com.huawei.android.launcher.cardfolder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.accessbilityutils.TalkBackHelper;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.decouple.navigation.CardFolderGuideViewNavigationEventObserver;
import com.huawei.android.launcher.decouple.navigation.NavigationEventObserver;
import com.huawei.android.launcher.decouple.navigation.NavigationEventObserverManager;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.popup.PopupContainerHeader;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class CardFolderGuideView extends RelativeLayout {
    /**
     * Replaces the base overshoot curve with f(x) = t²·(1.15·t⁵ + 0.15) + 1, where t = x − 1. It
     * maps 0 to 0 and 1 to 1, and rises past 1 on the way. For x = 0.5, t = −0.5 gives
     * 0.25·(1.15·(−0.03125) + 0.15) + 1 ≈ 1.0285, a peak of about 3% above the target before
     * settling.
     */
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator() {
        @Override
        public float getInterpolation(float input) {
            input--;
            float inputValue = 0.15f;
            // With t in [−1, 0] after the decrement, the t⁵ term is negative and shrinks to zero,
            // while the 0.15 term keeps the value slightly above 1 near the end.
            return input * input * ((inputValue + 1.0f) * input * input * input * input * input + inputValue) + 1.0f;
        }
    };

    /**
     * Full-screen background image from the layout; only `startRemoveBackgroundAnimation` fades it
     * out and removes it.
     */
    private ImageView mBackgroundImageView;
    /**
     * Ring and dot images placed over the folder icon to show a long press; both are created in
     * code and start as GONE.
     */
    private ImageView mLongPressBackgroundImageView;
    private ImageView mLongPressForegroundImageView;
    /**
     * Press marker that pulses over the create action of the foreground popup; it stays null if
     * the foreground header was not built.
     */
    private ImageView mClickMenuImageView;
    private TextView mTipClickFolderTextView;
    private TextView mTipClickMenuTextView;
    private ImageView mExitImageView;
    /**
     * Observer registered permanently with the navigation manager; it must be unregistered on
     * every teardown path.
     */
    private NavigationEventObserver mNavigationEventObserver;
    /**
     * Two-action popup header drawn behind the mask, which mimics the long-press menu of the
     * folder.
     */
    private PopupContainerHeader mPopupContainerHeader;
    /**
     * Single-action popup header (create card folder) drawn on top of the mask, so only that
     * action stands out and receives clicks.
     */
    private PopupContainerHeader mForegroundPopupContainerHeader;
    private ImageView mPopupContainerMaskView;
    /**
     * Set from outside through `initCardFolderImageLayout`; when non-null, both removal paths hand
     * over to it instead of restoring the folder icon here.
     */
    private CardFolderImageLayout mCardFolderImageLayout;
    /**
     * Set only by the public setter; while true, the exit button and the create action ignore
     * clicks.
     */
    private boolean mIsInAnimation = false;
    /**
     * Timestamp in milliseconds of the last accepted click, used for a 500 ms debounce shared by
     * the exit button, the create action and outside callers via the setter.
     */
    private long mLastOperateTime = 0;
    /**
     * The real workspace folder icon while it is borrowed by the guide; it is added back to the
     * workspace at its grid cell on removal.
     */
    private FolderIcon mFolderIcon;

    public CardFolderGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * add all animations of step one to the list
     */
    public void addAllStepOneAnimation(List<Animator> animatorList) {
        // Appends animators without starting them. Each start delay counts from when that animator
        // itself starts, so the timeline below only holds if the caller starts them together, for
        // example through `AnimatorSet.playTogether`.
        if (animatorList == null) {
            return;
        }

        // Timeline in ms. At 0 the background and folder tip fade in. At 1000 the long-press marks
        // appear and the icon dips to 0.95. At 1700 the icon grows to 1.05 and the popup header
        // pops in. At 2800 the marks fade and the icon settles at 1.0. At 3050 the mask,
        // foreground header, exit button and menu tip appear. Around 4300 to 4650 the menu marker
        // pulses.
        int animationDuration250 = 250;
        int animationStartDelay0 = 0;
        int animationStartDelay1000 = 1000;
        int animationStartDelay1700 = 1700;
        int animationStartDelay2800 = 2800;
        int animationStartDelay3050 = 3050;
        int animationStartDelay4300 = 4300;
        int animationStartDelay4450 = 4450;
        int animationDuration300 = 300;
        int animationDuration200 = 200;
        int animationDuration500 = 500;
        float scaleA1 = 1.0f;
        float scaleA0 = 0.0f;
        int animationDuration150 = 150;
        float bigScale = 1.43f;
        float fc = 0.95f;
        float ft = 1.05f;
        float smallScale = 0.85f;

        // Entries are added in pairs per view where needed. A null target still adds a bare
        // animator (see the factories), so the list length does not depend on which views exist.
        animatorList.add(getViewAppearAnimation(mBackgroundImageView, animationDuration250, animationStartDelay0));
        animatorList.add(getViewAppearAnimation(mTipClickFolderTextView, animationDuration250, animationStartDelay0));
        animatorList.add(getViewDisappearAnimation(mTipClickFolderTextView, animationDuration250, animationStartDelay3050));
        animatorList.add(getViewAppearAnimation(mLongPressBackgroundImageView, animationDuration300, animationStartDelay1000));
        animatorList.add(getViewAppearAnimation(mLongPressForegroundImageView, animationDuration300, animationStartDelay1000));
        // The ring grows from 1.0 to 1.43 while fading in over the same 300 ms, which reads as an
        // expanding press ripple.
        animatorList.add(getViewScaleAnimation(mLongPressBackgroundImageView, scaleA1, bigScale, animationDuration300, animationStartDelay1000));
        animatorList.add(getViewDisappearAnimation(mLongPressBackgroundImageView, animationDuration250, animationStartDelay2800));
        animatorList.add(getViewDisappearAnimation(mLongPressForegroundImageView, animationDuration250, animationStartDelay2800));
        // Three chained scales make a press-and-release bounce of the icon: 1.0 to 0.95 over 200
        // ms, 0.95 to 1.05 from 1700, and back to 1.0 from 2800. They pivot around the icon centre
        // set in `initFolderIconPosition`.
        animatorList.add(getViewScaleAnimation(mFolderIcon, scaleA1, fc, animationDuration200, animationStartDelay1000));
        animatorList.add(getViewScaleAnimation(mFolderIcon, fc, ft, animationDuration300, animationStartDelay1700));
        animatorList.add(getViewScaleAnimation(mFolderIcon, ft, scaleA1, animationDuration250, animationStartDelay2800));
        // The header both fades in and scales from 0 to 1. Because it is `mPopupContainerHeader`,
        // both animators use the overshoot curve, and it grows from the pivots chosen in
        // `initPopupContainerHeaderPosition`.
        animatorList.add(getViewAppearAnimation(mPopupContainerHeader, animationDuration250, animationStartDelay1700));
        animatorList.add(getViewScaleAnimation(mPopupContainerHeader, scaleA0, scaleA1, animationDuration500, animationStartDelay1700));
        // At 3050 the folder tip fades out while the mask and the single-action foreground header
        // fade in on top of the menu, moving the focus to the create action.
        animatorList.add(getViewAppearAnimation(mPopupContainerMaskView, animationDuration250, animationStartDelay3050));
        animatorList.add(getViewAppearAnimation(mForegroundPopupContainerHeader, animationDuration250, animationStartDelay3050));
        animatorList.add(getViewDisappearAnimation(mFolderIcon.mFolderName, animationDuration250, animationStartDelay1700));
        animatorList.add(getViewAppearAnimation(mExitImageView, animationDuration250, animationStartDelay3050));
        animatorList.add(getViewAppearAnimation(mTipClickMenuTextView, animationDuration250, animationStartDelay3050));
        // Tap pulse: the marker appears and shrinks to 0.85 over 150 ms, then from 4450 fades out
        // and grows back to 1.0 over 200 ms, ending at 4650 ms.
        animatorList.add(getViewAppearAnimation(mClickMenuImageView, animationDuration150, animationStartDelay4300));
        animatorList.add(getViewDisappearAnimation(mClickMenuImageView, animationDuration200, animationStartDelay4450));
        animatorList.add(getViewScaleAnimation(mClickMenuImageView, scaleA1, smallScale, animationDuration150, animationStartDelay4300));
        animatorList.add(getViewScaleAnimation(mClickMenuImageView, smallScale, scaleA1, animationDuration200, animationStartDelay4450));
    }

    /**
     * add the repeated click menu animations to the list
     */
    public void addRepeatAnimation(List<Animator> animatorList) {
        // Same tap pulse as the end of step one, but starting at 0: appear and shrink for 150 ms,
        // then fade and regrow for 200 ms, so one cycle lasts 350 ms. It uses
        // `mClickMenuImageView`, which step one set up.
        if (animatorList == null) {
            return;
        }

        float scaleA1 = 1.0f;
        float smallScale = 0.85f;

        int animationDuration150 = 150;
        int animationDuration200 = 200;
        int animationStartDelay0 = 0;
        int animationStartDelay150 = 150;

        animatorList.add(getViewAppearAnimation(mClickMenuImageView, animationDuration150, animationStartDelay0));
        animatorList.add(getViewDisappearAnimation(mClickMenuImageView, animationDuration200, animationStartDelay150));
        animatorList.add(getViewScaleAnimation(mClickMenuImageView, scaleA1, smallScale, animationDuration150, animationStartDelay0));
        animatorList.add(getViewScaleAnimation(mClickMenuImageView, smallScale, scaleA1, animationDuration200, animationStartDelay150));
    }

    /**
     * register guide view navigation event observer
     */
    public void registerNavigationEventObserver() {
        // A new observer is created on each call. Only the latest one is kept in the field, so
        // calling this twice without unregistering leaves the first one registered.
        mNavigationEventObserver = new CardFolderGuideViewNavigationEventObserver(this);
        NavigationEventObserverManager.getInstance().registPermanent(mNavigationEventObserver);
    }

    /**
     * unregister guide view navigation event observer
     * */
    public void unRegisterNavigationEventObserver() {
        // Called from both teardown paths. It unregisters whatever `mNavigationEventObserver`
        // currently holds.
        NavigationEventObserverManager.getInstance().unRegist(mNavigationEventObserver);
    }

    /**
     * Fades a view from alpha 0 to 1. When the target is null, it returns an animator with no
     * listeners, so callers can add it to a set without any checks.
     */
    private Animator getViewAppearAnimation(final View targetView, int duration, int startDelay) {
        final ValueAnimator appearAnimator = ValueAnimator.ofFloat(0f, 1f);
        // No listeners and no duration, delay or interpolator are set on this early return; the
        // animator only runs with default settings.
        if (targetView == null) {
            return appearAnimator;
        }

        appearAnimator.addUpdateListener(animation -> {
            if (animation == null) {
                return;
            }

            Object animationValue = animation.getAnimatedValue();
            if (!(animationValue instanceof Float)) {
                return;
            }
            targetView.setAlpha((float) animationValue);
        });
        // Makes the view visible at alpha 0 when the animation starts, because the init methods
        // leave most guide views GONE.
        appearAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                targetView.setVisibility(View.VISIBLE);
                targetView.setAlpha(0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Pins the final alpha to exactly 1 so the last interpolated frame cannot leave
                // the view slightly transparent.
                targetView.setAlpha(1f);
            }
        });

        appearAnimator.setDuration(duration);
        appearAnimator.setStartDelay(startDelay);
        // Only the background popup header gets the overshoot curve. The other views use the
        // shared sharp curve.
        if (targetView.equals(mPopupContainerHeader)) {
            appearAnimator.setInterpolator(OVERSHOOT_INTERPOLATOR);
        } else {
            appearAnimator.setInterpolator(Curves.SHARP);
        }
        return appearAnimator;
    }

    /**
     * Reverse of the appear factory: it fades from 1 to 0 and marks the view GONE at the end, so a
     * faded view no longer takes layout space or touches.
     */
    private Animator getViewDisappearAnimation(final View targetView, int duration, int startDelay) {
        final ValueAnimator disappearAnimator = ValueAnimator.ofFloat(1f, 0f);
        if (targetView == null) {
            return disappearAnimator;
        }

        disappearAnimator.addUpdateListener(animation -> {
            if (animation == null) {
                return;
            }

            Object animationValue = animation.getAnimatedValue();
            if (!(animationValue instanceof Float)) {
                return;
            }

            targetView.setAlpha((float) animationValue);
        });
        // Forces the view visible at full alpha at start. This lets a fade-out run on a view that
        // the init code left GONE.
        disappearAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                targetView.setVisibility(View.VISIBLE);
                targetView.setAlpha(1f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                targetView.setAlpha(0f);
                // GONE, and not just alpha 0, so a view that has faded out, such as the tip texts,
                // cannot be clicked or read by accessibility services.
                targetView.setVisibility(View.GONE);
            }
        });
        disappearAnimator.setDuration(duration);
        disappearAnimator.setStartDelay(startDelay);
        disappearAnimator.setInterpolator(Curves.SHARP);
        return disappearAnimator;
    }

    /**
     * Scales X and Y together between two values around the view's current pivot. Pivots are set
     * during initialisation (icon centre, popup edges), which decides the direction in which the
     * view grows or shrinks.
     */
    private Animator getViewScaleAnimation(final View targetView, final float startScale, final float endScale, int duration, int startDelay) {
        final ValueAnimator scaleAnimator = ValueAnimator.ofFloat(startScale, endScale);
        if (targetView == null) {
            return scaleAnimator;
        }

        scaleAnimator.addUpdateListener(animation -> {
            if (animation == null) {
                return;
            }

            Object animationValue = animation.getAnimatedValue();
            if (!(animationValue instanceof Float)) {
                return;
            }

            float scale = (float) animationValue;
            targetView.setScaleX(scale);
            targetView.setScaleY(scale);
        });
        // Snapping to `startScale` at start and to `endScale` at the end means chained scale
        // animators on the same view, like the icon bounce, begin from a known value even if an
        // earlier one was interrupted.
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                targetView.setScaleX(startScale);
                targetView.setScaleY(startScale);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                targetView.setScaleX(endScale);
                targetView.setScaleY(endScale);
            }
        });
        scaleAnimator.setDuration(duration);
        scaleAnimator.setStartDelay(startDelay);
        // Same rule as for appear: the popup header scales with overshoot, and everything else
        // uses the sharp curve.
        if (targetView.equals(mPopupContainerHeader)) {
            scaleAnimator.setInterpolator(OVERSHOOT_INTERPOLATOR);
        } else {
            scaleAnimator.setInterpolator(Curves.SHARP);
        }

        return scaleAnimator;
    }

    /**
     * init position of image on step one
     */
    public void initAllStepOneViewPosition(Launcher launcher, FolderIcon folderIcon) {
        // Both are needed. Without a launcher or icon, nothing is built and every animation target
        // field stays null.
        if (launcher == null || folderIcon == null) {
            return;
        }

        // The window location is captured while the icon is still in its workspace parent. All the
        // later placement is computed from these two coordinates.
        int[] position = new int[2];
        folderIcon.getLocationInWindow(position);
        // A view can have only one parent, so the icon is detached before `initFolderIconPosition`
        // adds it to this layout.
        if (folderIcon.getParent() instanceof ViewGroup) {
            ((ViewGroup) folderIcon.getParent()).removeView(folderIcon);
        }
        // Hides the borrowed icon and its children from accessibility services while the guide is
        // shown. The removal paths restore it to YES.
        folderIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        // Order matters. The icon step sets `mFolderIcon`, which the popup, long-press and tip
        // steps read. The popup step must run before the click-menu step, which positions itself
        // from the foreground header's margins.
        initFolderIconPosition(folderIcon, position);
        initBackgroundImage();
        initExitImage();
        initPopupContainerHeaderPosition(launcher, position);
        initLongPressImageView(position);
        initClickMenuImageView();
        initAllTipTextView(launcher, position);
    }

    /**
     * Places the two tip texts beside the icon, on the side with more free columns, and caps their
     * width at that free space (at most three cells).
     */
    private void initAllTipTextView(Launcher launcher, int[] position) {
        if (launcher == null || position == null || mFolderIcon == null) {
            return;
        }

        if (launcher.getDragLayer() == null) {
            return;
        }

        int positionSizeLimit = 2;
        if (position.length < positionSizeLimit) {
            return;
        }

        TextView longClickTipsView = findViewById(R.id.long_click_tips_view);
        TextView clickMenuTipsView = findViewById(R.id.click_menu_tips_view);
        //get cell num
        int cellNumX = CellNumCalculator.getInstance(getContext()).getCellNumX();
        int width = (int) CellNumCalculator.getInstance(getContext()).getCellWidth();
        int folderIconX = mFolderIcon.mInfo.getCellX();
        final int centerSpaceL = 3;
        int leftCount = 0;
        boolean isRight = false;
        boolean isRtl = RtlUtil.isRtl(getResources());
        // The condition is true when more columns lie to the right of the icon than to its left.
        // With 4 columns and the icon at column 1, 4−1−1−1 = 1 > 0, so the two right-hand cells
        // are used. At column 2, 4−2−1−2 = −1, so the two left-hand cells are used. In RTL,
        // `isRight` is flipped so screen placement matches the mirrored grid.
        if (cellNumX - folderIconX - 1 - folderIconX > 0) {
            leftCount = cellNumX - folderIconX - 1;
            isRight = !isRtl;
            longClickTipsView.setGravity(Gravity.START);
            clickMenuTipsView.setGravity(Gravity.START);
        } else {
            leftCount = folderIconX;
            isRight = isRtl;
            longClickTipsView.setGravity(Gravity.END);
            clickMenuTipsView.setGravity(Gravity.END);
        }
        // `leftCount` holds the free cell count on the chosen side, capped at 3. With 6 free
        // columns the text still gets only 3 cell widths.
        leftCount = Math.min(leftCount, centerSpaceL);

        //题字区在桌面坐标的x 位置
        int onDrawX = 0;
        // Sets the size caps and measures the texts. It must come before the lines below, which
        // read their measured width and height.
        setTipsTextSize(longClickTipsView, clickMenuTipsView, (width * leftCount), cellNumX, folderIconX);

        int iconHeight = (int) CellNumCalculator.getInstance(launcher).getIconSize(true);
        // Centres each text vertically on the icon image: window top + icon padding + (icon size −
        // text height) / 2. With a 120 px icon and a 60 px text, that is 30 px below the image
        // top.
        int longClickTipsViewY = position[1] + mFolderIcon.getPaddingTop()
                + (iconHeight - longClickTipsView.getMeasuredHeight()) / 2;
        int clickMenuTipsViewY = position[1] + mFolderIcon.getPaddingTop()
                + (iconHeight - clickMenuTipsView.getMeasuredHeight()) / 2;
        // The icon image's left edge is `position[0]` plus half the slack between the icon view's
        // width and the image size. The right-side text starts 24 px past the image's right edge.
        if (isRight) {
            onDrawX = position[0] + (mFolderIcon.getMeasuredWidth() - iconHeight) / 2
                    + iconHeight + 24;
            setViewMarginIncludeRtl(clickMenuTipsView, onDrawX, clickMenuTipsViewY);
            setViewMarginIncludeRtl(longClickTipsView, onDrawX, longClickTipsViewY);
        } else {
            // On the left side, each text ends 24 px before the image's left edge, so its own
            // measured width is subtracted. This is why the two texts get separate X values here.
            onDrawX = position[0] + (mFolderIcon.getMeasuredWidth() - iconHeight) / 2
                    - 24 - longClickTipsView.getMeasuredWidth();
            int xClickTipsView = position[0] + (mFolderIcon.getMeasuredWidth() - iconHeight) / 2
                    - 24 - clickMenuTipsView.getMeasuredWidth();
            setViewMarginIncludeRtl(clickMenuTipsView, xClickTipsView, clickMenuTipsViewY);
            setViewMarginIncludeRtl(longClickTipsView, onDrawX, longClickTipsViewY);
        }

        // The fields are assigned only after every check passes. If any early return happens, the
        // tip animations get null targets.
        mTipClickFolderTextView = longClickTipsView;
        mTipClickMenuTextView = clickMenuTipsView;
    }

    /**
     * set the top and start margin of the view, aligned to the parent end in RTL
     */
    public static void setViewMarginIncludeRtl(View view, int marginStart, int marginTop) {
        // The given start margin becomes the end margin in RTL, combined with `ALIGN_PARENT_END`,
        // so the same distance is measured from the mirrored edge. Views whose params are not
        // `RelativeLayout.LayoutParams` are left unchanged.
        if (view == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (!(layoutParams instanceof LayoutParams)) {
            return;
        }

        LayoutParams relativeParams = (LayoutParams) layoutParams;
        // The left and right margins are reset to 0 because only one horizontal margin, start or
        // end, is meant to position the view.
        relativeParams.setMargins(0, marginTop, 0, 0);
        if (RtlUtil.isRtl(view.getResources())) {
            relativeParams.addRule(ALIGN_PARENT_END);
            relativeParams.setMarginEnd(marginStart);
        } else {
            relativeParams.setMarginStart(marginStart);
        }
    }

    /**
     * Caps both tip texts at the dimension-defined maximum size and at the given pixel width, then
     * measures them so the caller can read their final size.
     */
    private static void setTipsTextSize(TextView longClickTipsView,
                                        TextView clickMenuTipsView, int textWidth, int cellNumX, int folderIconX) {
        if (longClickTipsView == null || clickMenuTipsView == null) {
            return;
        }

        // The resource value is in pixels, which is why the downsizing below uses
        // `COMPLEX_UNIT_PX` rather than scaled units.
        int maxTextSize = longClickTipsView.getResources()
                .getDimensionPixelOffset(R.dimen.card_folder_guide_max_text_size);

        //限制文字大小不能大于最大字号
        if (longClickTipsView.getTextSize() > maxTextSize) {
            longClickTipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
        }
        if (clickMenuTipsView.getTextSize() > maxTextSize) {
            clickMenuTipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
        }

        // `textWidth` is the cell width times the free cell count from `initAllTipTextView`, so
        // longer tips wrap instead of running off the grid.
        longClickTipsView.setMaxWidth(textWidth);
        clickMenuTipsView.setMaxWidth(textWidth);

        // In a 5-column grid with the icon in the middle column, each side has only two free
        // cells, so up to three lines are allowed.
        int limitFolderIconX = 2;
        if (cellNumX == 5 && folderIconX == limitFolderIconX) {
            longClickTipsView.setMaxLines(3);
            clickMenuTipsView.setMaxLines(3);
        }

        // Passing `UNSPECIFIED` measures each text at its own desired size, so its measured width
        // and height are available before layout.
        longClickTipsView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        clickMenuTipsView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    }

    /**
     * Builds the press marker and places it over the create action of the foreground header,
     * offset by the dimension margins. It depends on `initPopupContainerHeaderPosition` having set
     * `mForegroundPopupContainerHeader`.
     */
    private void initClickMenuImageView() {
        ImageView clickMenuImageView = new ImageView(getContext());
        Resources resources = getResources();
        clickMenuImageView.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.press_button, null));
        int bounds = resources.getDimensionPixelOffset(R.dimen.card_folder_guide_press_menu_bounds);
        // Plain `ViewGroup` params are passed, but `addView` converts them to this layout's
        // `RelativeLayout.LayoutParams`. That is why the `instanceof` checks below succeed.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(bounds, bounds);
        addView(clickMenuImageView, layoutParams);

        // The marker has already been added as a child at this point. It stays visible and
        // unplaced, and the field is not set, if the foreground header is missing.
        if (mForegroundPopupContainerHeader == null) {
            return;
        }

        if (mForegroundPopupContainerHeader.getLayoutParams() instanceof LayoutParams) {
            if (!(clickMenuImageView.getLayoutParams() instanceof LayoutParams)) {
                return;
            }

            LayoutParams layoutParamsBackground = (LayoutParams) mForegroundPopupContainerHeader.getLayoutParams();
            LayoutParams layoutParamsForeground = (LayoutParams) clickMenuImageView.getLayoutParams();
            // Its top is the foreground header's top margin plus the marker offset, so it tracks
            // wherever the header was placed, above or below the icon.
            layoutParamsForeground.setMargins(0,
                    layoutParamsBackground.topMargin
                            + resources.getDimensionPixelOffset(R.dimen.card_folder_guide_press_menu_marginTop), 0, 0);
            if (RtlUtil.isRtl(resources)) {
                layoutParamsForeground.addRule(ALIGN_PARENT_END);
                layoutParamsForeground.setMarginEnd(layoutParamsBackground.getMarginEnd()
                        + resources.getDimensionPixelOffset(R.dimen.card_folder_guide_press_menu_marginStart));
            } else {
                layoutParamsForeground.setMarginStart(layoutParamsBackground.getMarginStart()
                        + resources.getDimensionPixelOffset(R.dimen.card_folder_guide_press_menu_marginStart));
            }
            clickMenuImageView.setLayoutParams(layoutParamsForeground);
            // The marker is measured and hidden; the step-one timeline makes it visible only at
            // 4300 ms.
            clickMenuImageView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            clickMenuImageView.setVisibility(GONE);
            mClickMenuImageView = clickMenuImageView;
        }
    }

    /**
     * The background view comes from this layout's own XML. It is not positioned, and it is made
     * visible only by its appear animation.
     */
    private void initBackgroundImage() {
        mBackgroundImageView = findViewById(R.id.background_view);
    }

    /**
     * Puts the exit button at the dimension-defined top and end margins and makes it run the
     * fade-out teardown.
     */
    private void initExitImage() {
        final ImageView exitView = findViewById(R.id.exit_view);
        if (!(exitView.getLayoutParams() instanceof LayoutParams)) {
            return;
        }

        LayoutParams layoutParams = (LayoutParams) exitView.getLayoutParams();
        layoutParams.setMargins(0,
                getResources().getDimensionPixelOffset(R.dimen.card_folder_exit_button_margin_top), 0, 0);
        layoutParams.setMarginEnd(
                getResources().getDimensionPixelOffset(R.dimen.card_folder_exit_button_margin_end));
        exitView.setLayoutParams(layoutParams);

        exitView.setOnClickListener(view -> {
            // Debounce: a click counts only if more than 500 ms have passed since the last
            // accepted one and no animation is flagged. Clicks at 1000 and 1300 ms accept only the
            // first.
            if ((System.currentTimeMillis() - mLastOperateTime) > 500L && !mIsInAnimation) {
                mLastOperateTime = System.currentTimeMillis();
                // Sends event code 957 to the launcher reporter before teardown begins.
                LauncherReporter.reportData(getContext(), 957);
                startAllViewExceptFolderIconRemoveAnimation();
            }
        });
        mExitImageView = exitView;
    }

    /**
     * Adds the detached folder icon to this layout at the same window coordinates it had on the
     * workspace, and sets its scale pivot to the centre of its image.
     */
    private void initFolderIconPosition(FolderIcon folderIcon, int[] position) {
        if (folderIcon == null || position == null) {
            return;
        }

        int positionSizeLimit = 2;
        if (position.length < positionSizeLimit) {
            return;
        }

        // It is added with default params, which the layout converts to
        // `RelativeLayout.LayoutParams` so the margins below can apply.
        addView(folderIcon);
        // The fixed id lets `startStepOneViewRemove` skip the icon when fading out the other
        // children.
        folderIcon.setId(R.id.folder_icon);
        ViewGroup.LayoutParams layoutParams = folderIcon.getLayoutParams();
        if (layoutParams instanceof LayoutParams) {
            LayoutParams relativeParams = (LayoutParams) layoutParams;
            // The window Y becomes the top margin. The window X becomes the start margin, or the
            // end margin in RTL.
            relativeParams.setMargins(0, position[1], 0, 0);
            if (RtlUtil.isRtl(getResources())) {
                relativeParams.addRule(ALIGN_PARENT_END);
                relativeParams.setMarginEnd(position[0]);
            } else {
                relativeParams.addRule(ALIGN_PARENT_START);
                relativeParams.setMarginStart(position[0]);
            }
        }

        // Pivot Y is the image centre, not the view centre, so the label below the image does not
        // shift the bounce. With 10 px top padding and a 120 px icon, the pivot is at 70 px.
        folderIcon.setPivotX(folderIcon.getMeasuredWidth() / 2.0f);
        folderIcon.setPivotY(folderIcon.getPaddingTop()
                + CellNumCalculator.getInstance(getContext()).getIconSize(true) / 2.0f);
        mFolderIcon = folderIcon;
    }

    /**
     * Creates the two long-press marker images, the ring and the dot, over the icon's top-left
     * image corner, each shifted by its own dimension offset. Both start hidden.
     */
    private void initLongPressImageView(int[] position) {
        if (position == null) {
            return;
        }

        int positionSizeLimit = 2;
        if (position.length < positionSizeLimit) {
            return;
        }

        ImageView longPressBackgroundImageView = new ImageView(getContext());
        Resources resources = getResources();
        longPressBackgroundImageView
                .setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.long_press_background_button, null));
        int bounds = resources.getDimensionPixelOffset(
                R.dimen.card_folder_guide_long_press_background_bounds);
        ViewGroup.LayoutParams layoutParamsBackground = new ViewGroup.LayoutParams(bounds, bounds);
        addView(longPressBackgroundImageView, layoutParamsBackground);
        // Y is taken from the image top (window Y plus icon padding) plus the marker offset.
        int backgroundPositionY = position[1] + mFolderIcon.getPaddingTop()
                + resources.getDimensionPixelOffset(
                        R.dimen.card_folder_long_press_background_button_offset);
        // Horizontal inset of the image inside its cell. A 200 px cell with a 120 px icon gives
        // (200−120)/2 = 40 px.
        float cellMargin = (CellNumCalculator.getInstance(getContext()).getCellWidth()
                - CellNumCalculator.getInstance(getContext()).getIconSize(true)) / 2.0f;
        // X is the cell's left edge plus that inset plus the same offset used for Y, so the ring
        // sits diagonally inside the image corner.
        int backgroundPositionX = position[0] + (int) cellMargin
                + resources.getDimensionPixelOffset(R.dimen.card_folder_long_press_background_button_offset);

        // Margins are applied through the RTL-aware helper, so in RTL the same distance is
        // measured from the end edge.
        setViewMarginIncludeRtl(longPressBackgroundImageView, backgroundPositionX, backgroundPositionY);
        longPressBackgroundImageView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        longPressBackgroundImageView.setVisibility(GONE);
        mLongPressBackgroundImageView = longPressBackgroundImageView;

        ImageView longPressForegroundImageView = new ImageView(getContext());
        longPressForegroundImageView
                .setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.long_press_forground_button, null));
        // The dot has its own bounds and offset dimensions, which sets it apart from the ring
        // while both share the cell inset.
        int bounds1 = resources.getDimensionPixelOffset(R.dimen.card_folder_guide_long_press_forground_bounds);
        ViewGroup.LayoutParams layoutParamsForeground = new ViewGroup.LayoutParams(bounds1, bounds1);
        addView(longPressForegroundImageView, layoutParamsForeground);
        int foregroundPositionY = position[1] + mFolderIcon.getPaddingTop()
                + resources.getDimensionPixelOffset(R.dimen.card_folder_long_press_forground_button_offset);
        int foregroundPositionX = position[0] + (int) cellMargin
                + resources.getDimensionPixelOffset(
                        R.dimen.card_folder_long_press_forground_button_offset);
        setViewMarginIncludeRtl(longPressForegroundImageView, foregroundPositionX, foregroundPositionY);
        longPressForegroundImageView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        longPressForegroundImageView.setVisibility(GONE);
        mLongPressForegroundImageView = longPressForegroundImageView;
    }

    /**
     * Builds the background header, mask and foreground header, and decides whether they open
     * above or below the icon and whether they extend right or left from it. Pivots are set so
     * they grow out of the icon.
     */
    private void initPopupContainerHeaderPosition(Launcher launcher, int[] position) {
        if (launcher == null || position == null || mFolderIcon == null) {
            return;
        }

        int positionSizeLimit = 2;
        if (position.length < positionSizeLimit) {
            return;
        }

        // First built in the above-icon order (rename, then create). Its measured size is used to
        // test whether it fits above and to the right.
        PopupContainerHeader backgroundPopupHeaderView = initBackGroundPopupHeaderView(launcher, mFolderIcon, false);
        if (backgroundPopupHeaderView == null) {
            return;
        }
        // `isAbove` and `isRight` are measured with this first header. When it does not fit above,
        // it is rebuilt below with create first, and the first header's children are removed.
        final boolean isAbove = checkPopupAbove(launcher, position, mFolderIcon, backgroundPopupHeaderView);
        boolean isRight = checkPopupRight(launcher, position, mFolderIcon, backgroundPopupHeaderView);
        Logger.verbose(String.format(Locale.ENGLISH, "isRight=%b", isRight));
        // The icon image size, used here as the default popup anchor length for the X and Y math.
        int bgDefaultLength = (int) CellNumCalculator.getInstance(Launcher.getLauncher()).getIconSize(true);
        if (!isAbove) {
            backgroundPopupHeaderView.removeAllViews();
            backgroundPopupHeaderView = initBackGroundPopupHeaderView(Launcher.getLauncher(), mFolderIcon, true);
            if (backgroundPopupHeaderView == null) {
                return;
            }
        }

        // Also sets the background header's pivot Y, to its top when below or its bottom when
        // above, so it scales toward the icon.
        int headerWindowPositionY = getBackgroundPopupMarginTop(isAbove, position, bgDefaultLength,
                mFolderIcon, backgroundPopupHeaderView);
        // The mask matches the background header's measured size. It is null if it could not be
        // built, in which case the pivot and store helpers below skip all three views.
        ImageView popupContainerMaskView = initPopupMaskImage(launcher, backgroundPopupHeaderView).orElse(null);
        PopupContainerHeader foregroundPopupContainerHeader = initForGroundPopupHeaderView(launcher, mFolderIcon);
        if (foregroundPopupContainerHeader == null) {
            return;
        }
        int actionWindowPositionY = getForegroundPopupMarginTop(isAbove, backgroundPopupHeaderView,
                foregroundPopupContainerHeader, popupContainerMaskView, headerWindowPositionY);
        // X starts at the icon image's left edge. When the header does not fit to the right, it
        // moves left so the header's right edge lines up with the image's right edge.
        int headerWindowPositionX = position[0] + (mFolderIcon.getMeasuredWidth() - bgDefaultLength) / 2;
        if (!isRight) {
            headerWindowPositionX = headerWindowPositionX + bgDefaultLength - backgroundPopupHeaderView.getMeasuredWidth();
        }

        int screenWidth = 0;
        // Pivot X is 0 when the popup extends right and the header width otherwise, so in both
        // cases it grows from the edge nearest the icon.
        int pivotX = (isRight ? screenWidth : backgroundPopupHeaderView.getMeasuredWidth());
        setPopupPivotX(backgroundPopupHeaderView, foregroundPopupContainerHeader, popupContainerMaskView, pivotX);
        // The mask shares the background header's X and Y. The foreground uses the same X but its
        // own top from `getForegroundPopupMarginTop`.
        setViewMarginIncludeRtl(backgroundPopupHeaderView, headerWindowPositionX, headerWindowPositionY);
        setViewMarginIncludeRtl(popupContainerMaskView, headerWindowPositionX, headerWindowPositionY);
        setViewMarginIncludeRtl(foregroundPopupContainerHeader, headerWindowPositionX, actionWindowPositionY);
        // This hides all three views and stores them only if all three exist. Otherwise the popup
        // fields stay unset.
        setPopupView(backgroundPopupHeaderView, foregroundPopupContainerHeader, popupContainerMaskView);
    }

    /**
     * Gives all three popup views one shared pivot X so they scale in step, as a single popup.
     */
    private void setPopupPivotX(PopupContainerHeader backgroundPopupHeaderView,
                                PopupContainerHeader foregroundPopupContainerHeader,
                                ImageView popupContainerMaskView, int pivotX) {
        if (backgroundPopupHeaderView == null || foregroundPopupContainerHeader == null || popupContainerMaskView == null) {
            return;
        }

        backgroundPopupHeaderView.setPivotX(pivotX);
        foregroundPopupContainerHeader.setPivotX(pivotX);
        popupContainerMaskView.setPivotX(pivotX);
    }

    /**
     * Hides the three popup views until their timeline animations show them, and stores them in
     * the fields the animations and exit animator read.
     */
    private void setPopupView(PopupContainerHeader backgroundPopupHeaderView,
                              PopupContainerHeader foregroundPopupContainerHeader,
                              ImageView popupContainerMaskView) {
        if (backgroundPopupHeaderView == null || foregroundPopupContainerHeader == null || popupContainerMaskView == null) {
            return;
        }

        backgroundPopupHeaderView.setVisibility(GONE);
        foregroundPopupContainerHeader.setVisibility(GONE);
        popupContainerMaskView.setVisibility(GONE);
        mPopupContainerHeader = backgroundPopupHeaderView;
        mForegroundPopupContainerHeader = foregroundPopupContainerHeader;
        mPopupContainerMaskView = popupContainerMaskView;
    }

    /**
     * Creates the mask image with the background header's measured size, so it covers exactly the
     * two-action menu. It returns empty when either input is missing.
     */
    private Optional<ImageView> initPopupMaskImage(Launcher launcher, PopupContainerHeader backgroundPopupHeaderView) {
        if (launcher == null || backgroundPopupHeaderView == null) {
            return Optional.empty();
        }

        ImageView popupContainerMaskView = new ImageView(launcher);
        popupContainerMaskView
                .setImageDrawable(launcher.getResources().getDrawable(R.drawable.popup_container_mask_view));
        // The size is taken from the header's measured dimensions, so the header must already be
        // measured, which `initBackGroundPopupHeaderView` does.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                backgroundPopupHeaderView.getMeasuredWidth(), backgroundPopupHeaderView.getMeasuredHeight());
        addView(popupContainerMaskView, layoutParams);
        popupContainerMaskView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return Optional.of(popupContainerMaskView);
    }

    /**
     * Checks that the popup fits to the right of the icon: icon X + start padding + header width
     * must not pass the drag layer's right edge in window coordinates.
     */
    private boolean checkPopupRight(Launcher launcher, int[] position, FolderIcon folderIcon,
                                    PopupContainerHeader backgroundPopupHeaderView) {
        if (launcher == null || position == null || folderIcon == null || backgroundPopupHeaderView == null) {
            return false;
        }

        if (launcher.getDragLayer() == null) {
            return false;
        }

        int positionSizeLimit = 2;
        if (position.length < positionSizeLimit) {
            return false;
        }

        // The drag layer's window position is added so the check holds even when the drag layer
        // does not start at the window's left edge.
        int[] dragLayerPoint = new int[2];
        launcher.getDragLayer().getLocationInWindow(dragLayerPoint);
        boolean isRight = position[0] + folderIcon.getPaddingStart() + backgroundPopupHeaderView.getMeasuredWidth()
                <= dragLayerPoint[0] + launcher.getDragLayer().getMeasuredWidth();
        return isRight;
    }

    /**
     * Checks that the popup fits above the icon. Its top must be at least the dimension-defined
     * minimum margin from the top.
     */
    private boolean checkPopupAbove(Launcher launcher, int[] position, FolderIcon folderIcon,
                                    PopupContainerHeader backgroundPopupHeaderView) {
        if (launcher == null || position == null || folderIcon == null) {
            return false;
        }

        if (backgroundPopupHeaderView == null) {
            return false;
        }

        // The gap between popup and icon is 62.5/1200 of the icon size. A 120 px icon gives 6.25,
        // truncated to 6 px.
        float marginTopScale = 62.5f / 1200;
        int margin = (int) (marginTopScale * CellNumCalculator.getInstance(launcher).getIconSize(true));
        int actionWindowPivotY = position[1] + folderIcon.getPaddingTop() - backgroundPopupHeaderView.getMeasuredHeight() - margin;
        // For example, an image top at 510 px (window Y 500 + padding 10) with a 300 px header and
        // a 6 px gap gives a top of 204. That counts as above if the minimum margin is at most
        // 204.
        boolean isAbove = actionWindowPivotY >= getResources().getDimensionPixelOffset(R.dimen.card_folder_guide_popup_view_min_margin_top);
        return isAbove;
    }

    /**
     * Returns the background header's top margin and, as a side effect, sets its pivot Y to the
     * edge facing the icon. It returns 0 without setting a pivot on bad input.
     */
    private int getBackgroundPopupMarginTop(boolean isAbove, int[] position, int bgDefaultLength,
                                            FolderIcon folderIcon, PopupContainerHeader backgroundPopupHeaderView) {
        if (position == null || folderIcon == null || backgroundPopupHeaderView == null) {
            return 0;
        }

        int positionSizeLimit = 2;
        if (position.length < positionSizeLimit) {
            return 0;
        }

        // The same 62.5/1200 gap as in `checkPopupAbove`, here based on the anchor length the
        // caller passes.
        float marginTopScale = 62.5f / 1200;
        int margin = (int) (marginTopScale * bgDefaultLength);
        // Below: the top sits one gap under the image's bottom edge (Y + padding + icon size +
        // gap), and the pivot at the top makes it unfold downward.
        if (!isAbove) {
            int headerWindowPivotY;
            headerWindowPivotY = position[1] + bgDefaultLength + folderIcon.getPaddingTop()
                    + margin;
            backgroundPopupHeaderView.setPivotY(0f);
            return headerWindowPivotY;
        } else {
            // Above: the top is the image top minus header height minus gap, matching
            // `checkPopupAbove`. The pivot at the bottom makes it unfold upward.
            int actionWindowPivotY = position[1] + folderIcon.getPaddingTop() - backgroundPopupHeaderView.getMeasuredHeight() - margin;
            backgroundPopupHeaderView.setPivotY(backgroundPopupHeaderView.getMeasuredHeight());
            return actionWindowPivotY;
        }
    }

    /**
     * Computes the foreground header's top from the background header's top and sets the pivot Y
     * of the mask and foreground to match the background's direction.
     */
    private int getForegroundPopupMarginTop(boolean isAbove, PopupContainerHeader backgroundPopupHeaderView,
                                            PopupContainerHeader foregroundPopupContainerHeader, ImageView popupContainerMaskView,
                                            int headerWindowPositionY) {
        if (backgroundPopupHeaderView == null || foregroundPopupContainerHeader == null || popupContainerMaskView == null) {
            return 0;
        }

        // Below: the create action is the first entry in the background header, so the foreground
        // keeps the same top and both pivots go to the top edge.
        if (!isAbove) {
            popupContainerMaskView.setPivotY(0f);
            foregroundPopupContainerHeader.setPivotY(0f);
        } else {
            // Above: create is the second entry of the background header, and the foreground's top
            // moves down by its own height. The pivots go to the bottom edges, the mask's being
            // the full background height.
            headerWindowPositionY += foregroundPopupContainerHeader.getMeasuredHeight();
            popupContainerMaskView.setPivotY(backgroundPopupHeaderView.getMeasuredHeight());
            foregroundPopupContainerHeader.setPivotY(foregroundPopupContainerHeader.getMeasuredHeight());
        }
        return headerWindowPositionY;
    }

    /**
     * Inflates a popup header showing the folder's two actions, for display only. `isBelow` puts
     * create first and rename second; otherwise the order is reversed, so create stays the action
     * nearest the icon.
     */
    private PopupContainerHeader initBackGroundPopupHeaderView(Launcher launcher, FolderIcon folderIcon, boolean isBelow) {
        if (launcher == null || folderIcon == null) {
            return null;
        }

        // Inflated with this layout as parent for param resolution but not attached. It is then
        // added with wrap-content params.
        View actionView = launcher.getLayoutInflater().inflate(R.layout.popup_container_vertical_header,
                this, false);
        if (!(actionView instanceof PopupContainerHeader)) {
            return null;
        }

        PopupContainerHeader popupContainerHeader = (PopupContainerHeader) actionView;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(popupContainerHeader, params);
        popupContainerHeader.setSingleView(true);
        popupContainerHeader.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        popupContainerHeader.bindItemInfo(folderIcon.getInfo());
        // The order matters to `getForegroundPopupMarginTop`, which assumes create is first when
        // below and second when above.
        if (isBelow) {
            popupContainerHeader.addDropActionViewInCardFolderGuide(new CreateCardFolderFormCommand(
                    R.string.folder_icon_to_card_folder, R.drawable.ic_public_enlarge));
            popupContainerHeader.addDropActionViewInCardFolderGuide(
                    new CardFolderRenameCommand(R.string.rename_folder, R.drawable.ic_popup_rename));
        } else {
            popupContainerHeader.addDropActionViewInCardFolderGuide(
                    new CardFolderRenameCommand(R.string.rename_folder, R.drawable.ic_popup_rename));
            popupContainerHeader.addDropActionViewInCardFolderGuide(new CreateCardFolderFormCommand(
                    R.string.folder_icon_to_card_folder, R.drawable.ic_public_enlarge));
        }

        // Measured right away because its size drives the above/right checks, the mask size and
        // the margins.
        popupContainerHeader.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Clearing the click listener keeps the background copy non-interactive, and its children
        // are hidden from accessibility.
        popupContainerHeader.setOnClickListener(null);
        return popupContainerHeader;
    }

    /**
     * Inflates the top header with only the create action and wires that action to start step two.
     * Unlike the background copy, it is not hidden from accessibility.
     */
    private PopupContainerHeader initForGroundPopupHeaderView(Launcher launcher, FolderIcon folderIcon) {
        if (launcher == null || folderIcon == null) {
            return null;
        }

        View actionView = launcher.getLayoutInflater().inflate(R.layout.popup_container_vertical_header,
                this, false);
        if (!(actionView instanceof PopupContainerHeader)) {
            return null;
        }

        PopupContainerHeader popupContainerHeader = (PopupContainerHeader) actionView;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(popupContainerHeader, layoutParams);
        popupContainerHeader.setSingleView(true);
        popupContainerHeader.bindItemInfo(folderIcon.getInfo());
        popupContainerHeader.addDropActionViewInCardFolderGuide(new CreateCardFolderFormCommand(
                R.string.folder_icon_to_card_folder, R.drawable.ic_public_enlarge));

        popupContainerHeader.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Index 0 is the single create action added above. If it is missing, no click handler is
        // attached.
        View createCardView = popupContainerHeader.getActionsViewByIndex(0);
        if (createCardView != null) {
            createCardView.setOnClickListener(view -> {
                long lastClickTime = System.currentTimeMillis();
                // Uses the same 500 ms and animation-flag debounce as the exit button, sends event
                // code 958, and then asks the animation manager to show step two with this view.
                if (((lastClickTime - mLastOperateTime) > 500L) && !mIsInAnimation) {
                    LauncherReporter.reportData(getContext(), 958);
                    mLastOperateTime = lastClickTime;
                    CardFolderGuideAnimationManager.getInstance()
                            .showStepTwoAnimation(launcher, folderIcon, this);
                }
            });
        }
        return popupContainerHeader;
    }

    /**
     * all view remove on step one when stop animation.
     */
    public void removeAllViewWithoutAnimation() {
        // Any missing launcher, drag layer or workspace aborts the whole teardown, so nothing is
        // removed or restored.
        if (Launcher.getLauncher() == null) {
            return;
        }

        if (Launcher.getLauncher().getDragLayer() == null) {
            return;
        }

        if (Launcher.getLauncher().getWorkspace() == null) {
            return;
        }

        // Drops every queued callback on the animation manager's handler, so no pending step runs
        // against views that are about to be removed.
        CardFolderGuideAnimationManager.getInstance().getHandler().removeCallbacksAndMessages(null);
        // When an image layout is attached, that layout removes its own views. Otherwise the
        // folder icon goes back to its workspace grid cell with its label and accessibility
        // restored.
        if (null != mCardFolderImageLayout) {
            mCardFolderImageLayout.removeAllViewWithoutAnimation();
        } else {
            removeView(mFolderIcon);
            mFolderIcon.mFolderName.setAlpha(1.0f);
            mFolderIcon.mFolderName.setVisibility(View.VISIBLE);
            mFolderIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            Launcher.getLauncher().getWorkspace().addInScreen(mFolderIcon, mFolderIcon.getInfo().getGridCell());
        }

        // Turns off the launcher's guide accessibility mode and the navigation observer on this
        // path too, because the animated path is skipped here.
        TalkBackHelper.setLauncherAccessibilityModeInCardFolderGuideAnimation(false);
        unRegisterNavigationEventObserver();
        // Children are removed before this view leaves the drag layer, so none of the guide views
        // stay attached.
        removeAllViews();
        Launcher.getLauncher().getDragLayer().removeView(this);
    }

    /**
     * start remove all view on step one except folder icon
     */
    public void startAllViewExceptFolderIconRemoveAnimation() {
        // Cancels queued guide steps first, so a delayed step cannot restart views that are fading
        // out.
        CardFolderGuideAnimationManager.getInstance().getHandler().removeCallbacksAndMessages(null);
        if (null == mCardFolderImageLayout) {
            startStepOneViewRemove();
        } else {
            mCardFolderImageLayout.startDisapperAnimation(Launcher.getLauncher(), this);
        }
    }

    /**
     * Fades out every visible child except the folder icon over 500 ms. When the fade finishes, it
     * puts the icon back on the workspace and removes this overlay from the drag layer.
     */
    private void startStepOneViewRemove() {
        if (Launcher.getLauncher() == null) {
            return;
        }

        if (Launcher.getLauncher().getDragLayer() == null) {
            return;
        }

        if (Launcher.getLauncher().getWorkspace() == null) {
            return;
        }

        // The observer and the accessibility mode are reset before the fade starts, not when it
        // ends.
        unRegisterNavigationEventObserver();
        TalkBackHelper.setLauncherAccessibilityModeInCardFolderGuideAnimation(false);

        final AnimatorSet removeAnimatorSet = AnimationManager.createInterruptAnimSet(8,
                AnimationManager.InterruptType.END);
        List<Animator> animatorList = new ArrayList<>();
        // Hidden children are skipped because the disappear factory would make them visible before
        // fading them.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            // The icon is recognised by the id set in `initFolderIconPosition`. It stays visible
            // while everything else fades.
            if (view.getId() == R.id.folder_icon || view.getVisibility() != View.VISIBLE) {
                continue;
            }

            animatorList.add(getViewDisappearAnimation(view, 500, 0));
        }
        removeAnimatorSet.playTogether(animatorList);
        // If the launcher, icon or label is gone when the fade ends, this returns early and the
        // overlay stays in the drag layer.
        removeAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (Launcher.getLauncher() == null
                        || mFolderIcon == null
                        || mFolderIcon.mFolderName == null) {
                    return;
                }

                // The icon must leave this layout before `addInScreen` re-parents it, since a view
                // can have only one parent.
                removeView(mFolderIcon);
                mFolderIcon.mFolderName.setAlpha(1.0f);
                mFolderIcon.mFolderName.setVisibility(View.VISIBLE);
                mFolderIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                Launcher.getLauncher().getWorkspace().addInScreen(mFolderIcon, mFolderIcon.getInfo().getGridCell());
                removeAllViews();
                Launcher.getLauncher().getDragLayer().removeView(CardFolderGuideView.this);
            }
        });
        removeAnimatorSet.start();
    }

    /**
     * This method is used to remove off the background view once it gets transparent
     */
    public Animator startRemoveBackgroundAnimation() {
        // Returns an unstarted 250 ms fade of the background, which the caller starts or combines
        // with others. It falls back to the bare fade when the launcher or drag layer is missing.
        int appearDelay = 0;
        int duration = 250;
        Animator animator = getViewDisappearAnimation(mBackgroundImageView, duration, appearDelay);
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getDragLayer() == null) {
            return animator;
        }
        if (null != animator) {
            // When the fade ends, it removes the background child and then this whole view from
            // the drag layer. It does not restore the folder icon itself.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (mBackgroundImageView != null) {
                        mBackgroundImageView.setVisibility(View.GONE);
                        removeView(mBackgroundImageView);
                    }
                    Launcher.getLauncher().getDragLayer().removeView(CardFolderGuideView.this);
                }
            });
        }
        return animator;
    }

    /**
     * start all view on step one disppear animation
     */
    public void startStepOneViewDisappearAnimation() {
        // Fades the popup group, exit button and menu tip, and shrinks the popups from 1.0 to 0.4
        // around their pivots, both over 250 ms. The folder icon, background and folder tip are
        // untouched.
        List<Animator> animatorList = new ArrayList<>();
        addStepOneViewAlphaAnimator(animatorList);
        float finalScaleParam = 0.4f;
        int duration250ms = 250;
        // One animator scales all three popup views together. Because of the pivots set during
        // init, they collapse toward the icon.
        final ValueAnimator exitAnimator = ValueAnimator.ofFloat(1f, finalScaleParam);
        exitAnimator.addUpdateListener(animation -> {
            if (animation == null) {
                return;
            }

            Object animationValue = animation.getAnimatedValue();
            if (!(animationValue instanceof Float)) {
                return;
            }

            float scale = (float) animationValue;
            if (mPopupContainerHeader != null) {
                mPopupContainerHeader.setScaleX(scale);
                mPopupContainerHeader.setScaleY(scale);
            }
            if (mPopupContainerMaskView != null) {
                mPopupContainerMaskView.setScaleX(scale);
                mPopupContainerMaskView.setScaleY(scale);
            }
            if (mForegroundPopupContainerHeader != null) {
                mForegroundPopupContainerHeader.setScaleX(scale);
                mForegroundPopupContainerHeader.setScaleY(scale);
            }
        });

        exitAnimator.setDuration(duration250ms);
        exitAnimator.setInterpolator(Curves.SHARP);
        animatorList.add(exitAnimator);

        final AnimatorSet exitAnimatorSet = new AnimatorSet();
        exitAnimatorSet.playTogether(animatorList);
        exitAnimatorSet.start();
    }

    /**
     * Adds one 250 ms animator that drives the alpha of five views at once and removes those views
     * from this layout at the end. Null fields are skipped frame by frame.
     */
    private void addStepOneViewAlphaAnimator(List<Animator> animatorList) {
        if (animatorList == null) {
            return;
        }

        final ValueAnimator exitAnimator = ValueAnimator.ofFloat(1f, 0f);
        exitAnimator.addUpdateListener(animation -> {
            if (animation == null) {
                return;
            }

            Object animationValue = animation.getAnimatedValue();
            if (!(animationValue instanceof Float)) {
                return;
            }

            float alpha = (float) animationValue;
            if (mPopupContainerHeader != null) {
                mPopupContainerHeader.setAlpha(alpha);
            }
            if (mPopupContainerMaskView != null) {
                mPopupContainerMaskView.setAlpha(alpha);
            }
            if (mForegroundPopupContainerHeader != null) {
                mForegroundPopupContainerHeader.setAlpha(alpha);
            }
            if (mExitImageView != null) {
                mExitImageView.setAlpha(alpha);
            }
            if (mTipClickMenuTextView != null) {
                mTipClickMenuTextView.setAlpha(alpha);
            }
        });
        // Removal at the end frees the popup, exit button and menu tip, so later teardown only
        // deals with the remaining children.
        exitAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeView(mPopupContainerHeader);
                removeView(mPopupContainerMaskView);
                removeView(mForegroundPopupContainerHeader);
                removeView(mExitImageView);
                removeView(mTipClickMenuTextView);
            }
        });
        int duration250ms = 250;
        exitAnimator.setDuration(duration250ms);
        exitAnimator.setInterpolator(Curves.SHARP);
        animatorList.add(exitAnimator);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Asks the parent chain not to intercept touches on each event, so gestures over the guide
        // reach its own children.
        requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Last accepted click time. Outside code uses it with the setter to share the 500 ms debounce.
     */
    public long getLastOperateTime() {
        return mLastOperateTime;
    }

    /**
     * Switches both removal paths to delegate to this image layout instead of restoring the icon
     * here.
     */
    public void initCardFolderImageLayout(CardFolderImageLayout cardFolderImageLayout) {
        this.mCardFolderImageLayout = cardFolderImageLayout;
    }

    public boolean isInAnimation() {
        return mIsInAnimation;
    }

    /**
     * While true, the exit button and create action ignore clicks. Nothing in this class sets it;
     * only callers do.
     */
    public void setInAnimation(boolean inAnimation) {
        this.mIsInAnimation = inAnimation;
    }

    /**
     * Lets outside code record its own operations in the same debounce window as this view's click
     * handlers.
     */
    public void setLastOperateTime(long lastOperateTime) {
        this.mLastOperateTime = lastOperateTime;
    }
}
