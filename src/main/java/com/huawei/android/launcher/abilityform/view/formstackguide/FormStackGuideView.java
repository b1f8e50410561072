/*
 * Overlay that guides the user to slide down on a form stack. initAllView runs after the manager
 * adds the view: it hides the stack title, records the stack's rectangle in window coordinates,
 * and places the cut-out background and the indicator from it. Each layout then places the tips
 * text above that rectangle. Attaching fades the view in and registers a navigation observer, and
 * detaching unregisters it. A back key, an orientation change or a slide-down that starts inside
 * the rectangle makes the manager remove the view, and the slide-down also marks the guide as
 * shown and opens the stack's edit page.
 */
package com.huawei.android.launcher.abilityform.view.formstackguide;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.animation.slide.SlidingStackAnim;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackView;
import com.huawei.android.launcher.decouple.navigation.NavigationEventObserverManager;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;

/**
 * Description：The view of the form stack guidance state.
 */
public class FormStackGuideView extends RelativeLayout {
    private static final String TAG = "FormStackGuideView";

    /**
     * 卡片堆叠区矩形区域
     */
    private Rect mFormStackViewRect;

    /**
     * 卡片堆叠区顶部Bar高度
     */
    private int mTopBarHeight;

    /**
     * 卡片堆叠区、标题
     */
    private AbilityFormStackGroup mAbilityFormStackGroup;

    /**
     * 屏幕方向
     */
    private int mOrientation;

    /**
     * 用于解决重复添加时view重复注册导航的问题
     */
    private boolean isRegisterNavigation;

    /**
     * Each view has one observer, registered while the view is attached, and every event it
     * receives ends in the manager's hide.
     */
    private final FormStackGuideViewNavigationEventObserver mNavigationEventObserver =
            new FormStackGuideViewNavigationEventObserver();

    private int mTouchStartX;

    private int mTouchStartY;

    /**
     * Drag distance in pixels at which a drag from the stack opens the edit page. It is computed
     * on each down event and is zero until then.
     */
    private float mSlideDownThreshold;

    public FormStackGuideView(Context context, AttributeSet attr, int
            defStyleAttr) {
        super(context, attr, defStyleAttr);
    }

    public FormStackGuideView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public void initAllView(AbilityFormStackGroup abilityFormStackGroup) {
        if (abilityFormStackGroup == null) {
            Logger.err(TAG, "abilityFormStackGroup is null");
            return;
        }
        Logger.info(TAG, "initAllView start");
        initAbilityFormStackGroup(abilityFormStackGroup);
        // Order matters: the rectangle must be known before the background and indicator are
        // placed. When the stack view is missing, the rectangle stays null and both later steps do
        // nothing.
        initFormStackViewRect();
        initFormStackGuideBackground();
        initIndicationView();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The tips text needs its measured size, so it is placed after each layout rather than in
        // initAllView.
        initTipsTextView();
    }

    private void initAbilityFormStackGroup(AbilityFormStackGroup abilityFormStackGroup) {
        mAbilityFormStackGroup = abilityFormStackGroup;
        BubbleTextView titleView = abilityFormStackGroup.getTitleView();
        if (titleView != null) {
            titleView.setVisibility(View.INVISIBLE);
        }
    }

    private void initFormStackViewRect() {
        int[] pos = new int[2];
        mAbilityFormStackGroup.getLocationInWindow(pos);
        AbilityFormStackView abilityFormStackView = mAbilityFormStackGroup.getFormStackView();
        int[] stackAreaPos = new int[2];
        if (abilityFormStackView == null) {
            return;
        }
        abilityFormStackView.getLocationInWindow(stackAreaPos);
        mTopBarHeight = abilityFormStackView.getTopBarHeight();
        // Bounds come from the window location plus the measured size. mTopBarHeight is kept apart
        // so the background can stretch its back hole over the bar.
        mFormStackViewRect = new Rect(stackAreaPos[0], stackAreaPos[1],
                stackAreaPos[0] + abilityFormStackView.getMeasuredWidth(),
                stackAreaPos[1] + abilityFormStackView.getMeasuredHeight());
    }

    private void initFormStackGuideBackground() {
        FormStackGuideBackgroundView guideBackgroundView =
                findViewById(R.id.form_stack_guide_background_view);
        guideBackgroundView.setRect(mFormStackViewRect, mTopBarHeight);
    }

    private void initTipsTextView() {
        if (mFormStackViewRect == null) {
            return;
        }
        TextView textView = findViewById(R.id.form_stack_guide_tv);
        int maxWidth = mFormStackViewRect.right - mFormStackViewRect.left;
        RelativeLayout.LayoutParams layoutParams = null;
        int textHeight = textView.getMeasuredHeight();
        // Worked case: the stack is at left 40, right 680 and top 500, the title margin is 24 px
        // and the text measures 300 by 60. topMargin is 500 - 24 - 60 = 416, and margin is 40 +
        // (640 - 300) / 2 = 210, which centres the text over the stack.
        int topMargin = (mFormStackViewRect.top - getResources().getDimensionPixelOffset(
                R.dimen.form_stack_guide_title_margin_bottom) - textHeight);
        int textWidth = textView.getMeasuredWidth();
        int margin = mFormStackViewRect.left + (maxWidth - textWidth) / 2;
        // Each set requests a layout: set again in the same place on every layout, the guide was
        // laid out again frame after frame while shown.
        ViewGroup.MarginLayoutParams placed = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
        if (textView.getMaxWidth() == maxWidth && placed.topMargin == topMargin
                && (RtlUtil.isRtl(getResources()) ? placed.getMarginEnd() : placed.getMarginStart()) == margin) {
            return;
        }
        textView.setMaxWidth(maxWidth);
        // When the text fits below the status bar, new params are built, which drops any rules
        // from the layout file. Otherwise the current params are kept and only their margins
        // change.
        if (topMargin >= (int) CellNumCalculator.getInstance(getContext()).getStatusBarHeight()) {
            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
        } else {
            ViewGroup.LayoutParams tempLayoutParams = textView.getLayoutParams();
            if (tempLayoutParams instanceof RelativeLayout.LayoutParams) {
                layoutParams = (RelativeLayout.LayoutParams) tempLayoutParams;
            }
        }
        if (layoutParams == null) {
            return;
        }
        layoutParams.setMargins(0, topMargin, 0, 0);
        // In right-to-left layouts the text is aligned to the parent end and the same offset is
        // set as an end margin.
        if (RtlUtil.isRtl(getResources())) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.setMarginEnd(margin);
        } else {
            layoutParams.setMarginStart(margin);
        }
        textView.setLayoutParams(layoutParams);
    }

    private void initIndicationView() {
        if (mFormStackViewRect == null) {
            return;
        }
        View indicationView = findViewById(R.id.form_stack_guide_indication_view);
        ViewGroup.LayoutParams layoutParams = indicationView.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
            // The indicator's top sits a fixed dimen above the stack's bottom edge.
            int topMargin = mFormStackViewRect.bottom - getResources().
                    getDimensionPixelOffset(R.dimen.form_stack_guide_indication_margin_bottom);
            params.setMargins(0, topMargin, 0, 0);
            // The start margin is the stack's horizontal centre minus a dimen. For left 40, right
            // 680 and a 30 px dimen, it is 40 + 320 - 30 = 330.
            int indicationViewWidth = mFormStackViewRect.left + (mFormStackViewRect.right -
                    mFormStackViewRect.left) / 2 - getResources().getDimensionPixelOffset(
                            R.dimen.form_stack_guide_indication_left);
            if (RtlUtil.isRtl(getResources())) {
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
                params.setMarginEnd(indicationViewWidth);
            } else {
                params.setMarginStart(indicationViewWidth);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event == null) {
            return false;
        }
        // Both the down and the up event of the back key match, so two fade-outs can start. The
        // manager's isViewAdded check makes the second hide do nothing.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 返回键退出引导态视图
            Logger.info(TAG, "back");
            FormStackGuideAnimationManager.startGuideViewAnimation(this, false);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until initAllView has recorded the rectangle, every touch is consumed here.
        if (event == null || mFormStackViewRect == null || mAbilityFormStackGroup == null) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = (int) event.getRawX();
                mTouchStartY = (int) event.getRawY();
                AbilityFormStackView formStackView = mAbilityFormStackGroup.getFormStackView();
                if (formStackView != null) {
                    // The threshold depends on the stack view, its orientation handler and where
                    // the finger went down.
                    mSlideDownThreshold = SlidingStackAnim.calMaxSlideDownThreshold(
                            formStackView, formStackView.getOrientationHandler(), event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                // Drags that started outside the stack rectangle are ignored.
                if (!mFormStackViewRect.contains(mTouchStartX, mTouchStartY)) {
                    return false;
                }
                int curYPos = (int) event.getRawY();
                // 手指从卡片堆叠区向下滑动触发进入编辑页
                if (Float.compare(mSlideDownThreshold, 0) > 0 && Float.compare(curYPos - mTouchStartY, mSlideDownThreshold) >= 0) {
                    Logger.info(TAG, "start guideShowEditPage");
                    // The view is removed first, which also restores the title. The guide is then
                    // marked as shown for good, so slides stop being counted, and the edit page
                    // opens last.
                    FormStackGuideManager.getInstance().hideFormStackGuide();
                    FormStackGuideManager.getInstance().setFormStackGuideShowed(true);
                    SlidingStackAnim.getInstance().guideShowEditPage(mAbilityFormStackGroup.getFormStackView());
                }
                break;
            default:
                Logger.info(TAG, "onTouchEvent unrecognized actionMasked");

        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.info(TAG, "onAttachedToWindow start");
        // Each attach fades in from alpha 0, so a newly added view starts invisible.
        FormStackGuideAnimationManager.startGuideViewAnimation(this, true);
        registerNavigationEventObserver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.info(TAG, "onDetachedFromWindow start");
        unregisterNavigationEventObserver();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // mOrientation starts at 0, so the first configuration change that carries a portrait or
        // landscape value hides the guide, whether or not the screen turned.
        if (newConfig != null && mOrientation != newConfig.orientation) {
            Logger.info(TAG, "onConfigurationChanged start");
            FormStackGuideManager.getInstance().hideFormStackGuide();
            mOrientation = newConfig.orientation;
        }
    }

    /**
     * The manager calls this just before removal to undo the INVISIBLE title set in initAllView.
     */
    public void setTitleVisibility() {
        if (mAbilityFormStackGroup != null && mAbilityFormStackGroup.getTitleView() != null) {
            mAbilityFormStackGroup.getTitleView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * The flag stops a re-attach from registering the same observer twice and makes a second
     * detach do nothing.
     */
    private void registerNavigationEventObserver() {
        if (!isRegisterNavigation) {
            NavigationEventObserverManager.getInstance().registPermanent(mNavigationEventObserver);
            isRegisterNavigation = true;
        }
    }

    private void unregisterNavigationEventObserver() {
        if (isRegisterNavigation) {
            NavigationEventObserverManager.getInstance().unRegist(mNavigationEventObserver);
            isRegisterNavigation = false;
        }
    }

}
