/*
 * Full-screen tip overlay that ClingController inflates, gives a layout ID and preference key,
 * then adds to the launcher's drag layer with a 200 ms fade-in. The fade's start and end report
 * states 1 and -1 back to the controller, and its end also records the tip's key as shown. Any
 * touch on the overlay, or a click on the button of the pinch-zoom layout, asks the controller to
 * remove it. The key must be set before showCling, and the layout ID before handleHwButtonClick,
 * since both read them.
 */
package com.huawei.android.launcher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

/**
 * A gesture introducing tip shown over the drag layer.
 */
public class Cling extends FrameLayout {
    protected Launcher mLauncher;

    /**
     * Match-parent in both directions, so the overlay covers the whole drag layer it is added to.
     */
    protected FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    protected ViewGroup mViewParent;

    private Paint mBgPaint;

    private AlphaAnimation mAlphaAnimation;

    private HwColumnLinearLayout mHwButtonContainer;

    private ClingController mController;

    private HwCustCling mCust;

    private String mKey;

    private int mLayoutId;

    private int mBottomMargin;

    /**
     * State 1 marks the tip as fading in and -1 as idle; ClingController.onNewIntent reads these
     * to decide whether to keep shown tips.
     */
    private Animation.AnimationListener mAlphaAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            mController.setClingState(1);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The key is persisted when the fade-in finishes, so from then on the controller's
            // hasShownTips reports this tip as seen.
            mController.writePreference(mKey, true);
            mController.setClingState(-1);
        }
    };

    /**
     * The context is cast to Launcher, so this view can only be inflated from the launcher
     * activity; the drag layer and controller are captured once here.
     */
    public Cling(Context context, AttributeSet attributeSet,
                 int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        mCust = HwCustManager.getInstance().getHwCustObj(HwCustCling.class);
        mLauncher = (Launcher) context;
        mViewParent = mLauncher.getDragLayer();

        mBgPaint = new Paint();
        mBgPaint.setColor(Color.argb(153, 0, 0, 0));

        mAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        mAlphaAnimation.setDuration(200);
        mAlphaAnimation.setInterpolator(new AccelerateInterpolator());
        mController = mLauncher.getClingController();
        mAlphaAnimation.setAnimationListener(mAlphaAnimationListener);

        mBottomMargin = getResources().getDimensionPixelSize(R.dimen.piching_margin);
    }

    public Cling(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Returns true for every event so nothing beneath the overlay reacts, and the first touch
     * already dismisses the tip.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mController != null) {
            mController.dismissCling(this);
        }
        return true;
    }

    /**
     * Only the tip keyed KEYS[0] fills its image and text here; a customization object, when
     * present and enabled, supplies both instead of the defaults.
     */
    protected void generateClingParamsData() {
        if (mKey.equals(ClingController.KEYS[0])) {
            ImageView svImage = (ImageView) findViewById(R.id.img);
            TextView txtlabel = (TextView) findViewById(R.id.txt);
            if (svImage != null && txtlabel != null) {
                if (mCust != null && mCust.isShowCustomizePichingTip()) {
                    mCust.setPichingResource(txtlabel, svImage);
                } else {
                    svImage.setImageResource(R.drawable.home_pinch_3_gesture);
                    txtlabel.setText(R.string.pich_show_zoom_screen);
                }
            }
        }
    }


    /**
     * Without a drag layer the view is not added or animated, but the drag layer accessibility
     * change below still runs.
     */
    public void showCling() {
        generateClingParamsData();
        if (null != mViewParent) {
            mViewParent.addView(this, mParams);
            startAnimation(mAlphaAnimation);
        }
        // Hides the drag layer from accessibility while the tip shows; every dismiss method in
        // ClingController restores it.
        TalkBackUtils.setDragLayerNoAccessibility();
    }

    /**
     * Only the pinch-zoom layout gets a click handler; the argument is the cling to dismiss, and
     * the controller passes this same view.
     */
    public void handleHwButtonClick(final Cling cling) {
        if (mLayoutId != R.layout.piching_zoom_tip) {
            Logger.ii("Cling", "layoutId is not R.layout.piching_zoom_tip");
            return;
        }
        HwButton hwButton = (HwButton) findViewById(R.id.hwbutton);
        if (null != hwButton) {
            hwButton.setOnClickListener(view -> {
                if (mController != null) {
                    mController.dismissCling(cling);
                }
            });
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The margin is applied with true because the view has just been inflated and a layout
        // pass follows anyway.
        mHwButtonContainer = (HwColumnLinearLayout) findViewById(R.id.column_container);
        //set padding for hw buttons
        refreshHeight(true);

        // set words max size for overlay textview
        TextView textView = (TextView) findViewById(R.id.txt);
        // Text limits are applied only when the label, button and launcher all exist; otherwise
        // the layout's own sizes stay.
        HwButton hwButton = (HwButton) findViewById(R.id.hwbutton);
        if (textView != null && mLauncher != null && hwButton != null) {
            CellNumCalculator calc = CellNumCalculator.getInstance(mLauncher);
            calc.resetTextViewMaxSize(textView);
            calc.resetTextViewAutoMaxSize(hwButton);
        }
    }

    /**
     * set padding for hw buttons
     *
     * @param isShortScreen when true, no new layout pass is requested
     */
    public void refreshHeight(boolean isShortScreen) {
        if (mHwButtonContainer == null) {
            Logger.warn("Cling", "refreshHeight mHwButtonContainer is null");
            return;
        }

        ViewGroup.LayoutParams params = mHwButtonContainer.getLayoutParams();
        if (!(params instanceof MarginLayoutParams)) {
            return;
        }

        // With a 100 px navigation bar and a 40 px margin the container sits 140 px above the
        // bottom; with the bar minimized only 40 px.
        int bottomPadding = mLauncher.getMinNavigationBar() ? 0 : BaseActivity.getNavigationBarSize();
        ((MarginLayoutParams) params).bottomMargin = bottomPadding + mBottomMargin;
        // Callers outside inflation pass false so the new margin takes effect through a fresh
        // layout pass.
        if (!isShortScreen) {
            mHwButtonContainer.requestLayout();
        }
    }

    /**
     * get view layoutId
     *
     * @return layout Id
     */
    public int getLayoutId() {
        return mLayoutId;
    }

    /**
     * set view key
     *
     * @param key preference key of this tip
     */
    public void setKey(String key) {
        this.mKey = key;
    }

    /**
     * The controller keys its map of shown tips by this ID and removes the entry by it on
     * dismissal.
     */
    public void setLayoutId(int layoutId) {
        this.mLayoutId = layoutId;
    }
}
