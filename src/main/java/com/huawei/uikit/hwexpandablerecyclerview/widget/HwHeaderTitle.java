package com.huawei.uikit.hwexpandablerecyclerview.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.uikit.hwcommon.anim.HwCubicBezierInterpolator;
import com.huawei.uikit.hwexpandablerecyclerview.R;
import com.huawei.uikit.hwresources.utils.HwWidgetCompat;
import com.huawei.uikit.hwresources.utils.HwWidgetInstantiator;

/**
 * The default implementation of header view for HwExpandableRecyclerView. If this header view
 * does not meet your requirements. You can use extends HwHeaderViewHolder instead.
 */
public class HwHeaderTitle extends LinearLayout {
    private static final String TAG = "HwHeaderTitle";
    private static final int WIDGET_TYPE = 9;
    // Duration of the animation from collapsed to expanded
    private static final long COLLAPSE_DURATION = 250L;
    // Duration of the animation from expanded to collapsed
    private static final long EXPAND_DURATION = 200L;
    // Expand end degrees
    private static final float EXPAND_ROTATION_DEGREES = 180f;
    // Collapse end degrees
    private static final float COLLAPSE_ROTATION_DEGREES = 180f;
    // Expand animation attribute field
    private static final String ROTATION_PROPERTY = "rotation";
    // Control point X1 of expand animation interpolator
    private static final float BEZIER_X1 = 0.2f;
    // Control point X2 of expand animation interpolator
    private static final float BEZIER_X2 = 0.2f;
    // Max number of display mode
    private static final int SHOW_MODE_COUNT = 2;

    /**
     * Initializers run after super(...) returns, so this holds the themed context from
     * wrapWithStyle; the constructor reads attributes and inflates through it.
     */
    private final Context context = super.getContext();
    private ShowMode showMode;
    private TextView titleView;
    private ImageView expandButton;
    private Interpolator interpolator;
    private ObjectAnimator animator;
    private boolean expanded = false;
    private int bigBottomMargin;
    private int bottomMargin;

    /**
     * The constructor of HwHeaderTitleView.
     *
     * @param context the view related context
     */
    public HwHeaderTitle(Context context) {
        this(context, null);
    }

    /**
     * The constructor of HwHeaderTitleView.
     *
     * @param context the view related context
     * @param attrs   the attribute set
     */
    public HwHeaderTitle(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwHeaderTitleStyle);
    }

    /**
     * The constructor of HwHeaderTitleView.
     *
     * @param context      the view related context
     * @param attrs        the attribute set
     * @param defStyleAttr the default style attribute
     */
    public HwHeaderTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        // The wrapping must happen in the super call's argument, since nothing can run before
        // super and the view must be built on the themed context.
        super(wrapWithStyle(context, defStyleAttr), attrs, defStyleAttr);
        TypedArray array = this.context.obtainStyledAttributes(attrs, R.styleable.HwHeaderTitle, defStyleAttr,
            R.style.Widget_Emui_HwHeaderTitle);
        // The id is later used as an index into ShowMode.values(), so each mode's id has to equal
        // its ordinal (WITH_IMAGE 0, ONLY_TEXT 1). With no attribute set, the default is
        // WITH_IMAGE.
        int modeId = array.getInt(R.styleable.HwHeaderTitle_hwHeaderShowMode, ShowMode.WITH_IMAGE.getId());
        // Get display mode
        this.showMode = ShowMode.values()[modeId];
        // Get expand or unexpand
        boolean expandValue = array.getBoolean(R.styleable.HwHeaderTitle_hwHeaderExpand, false);
        // Recycle only after both attributes are read; the TypedArray must not be touched after
        // this.
        array.recycle();
        initViews(expandValue);
    }

    /**
     * Instantiate the widget according to current platform version
     *
     * @param context the view related context
     * @return The instance of HwHeaderTitleView
     */
    public static HwHeaderTitle instantiate(Context context) {
        Object target = HwWidgetInstantiator.instantiate(context,
            HwWidgetInstantiator.getDeviceClassName(context, HwHeaderTitle.class,
                HwWidgetInstantiator.getCurrentType(context, WIDGET_TYPE, 1)),
            HwHeaderTitle.class);
        if (target instanceof HwHeaderTitle) {
            return (HwHeaderTitle) target;
        }
        // Callers get null when the instantiated object is not an HwHeaderTitle.
        return null;
    }

    private static Context wrapWithStyle(Context context, int defStyleAttr) {
        Context wrappedContext = HwWidgetCompat.wrapContext(context, defStyleAttr,
            R.style.Theme_Emui_HwHeaderTitle);
        return wrappedContext;
    }

    /**
     * Set the header title text
     *
     * @param text The header title text CharSequence
     */
    public void setTitle(CharSequence text) {
        titleView.setText(text);
        // A new title can change the margins chosen in onMeasure, so a new layout pass is needed.
        requestLayout();
    }

    /**
     * Set whether to expand display mode
     *
     * @param expandValue Whether to expand
     */
    public void setExpand(boolean expandValue) {
        // The state only flips inside animateExpandButton, so calling this with the current value
        // does nothing and plays no animation.
        if (expanded == expandValue) {
            return;
        }
        // play animation
        animateExpandButton();
    }

    /**
     * Get show mode of HwHeaderTitleView
     *
     * @return show mode
     */
    public ShowMode getShowMode() {
        return showMode;
    }

    /**
     * Implement the expand or collapse animation play of HwHeaderTitleView
     */
    public void expandableButtonAnim() {
        // Unlike setExpand, this always toggles the state (when the button is visible).
        animateExpandButton();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs before super.onMeasure so the new max width and margins take effect in this same
        // pass.
        updateTitleForWidth(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State saved by another class goes straight to the superclass.
        if (!(state instanceof HwHeaderTitleSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        HwHeaderTitleSavedState savedState = (HwHeaderTitleSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Restoring goes through setExpand, so a restored expanded state plays the rotation
        // animation.
        setExpand(savedState.expanded);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return new HwHeaderTitleSavedState(superState, expanded);
    }

    /**
     * Description:inflate the layout of the show mode and initialize the title view
     *
     * @param big the initial expand state.
     */
    private void initViews(boolean big) {
        if (showMode == ShowMode.ONLY_TEXT) {
            LayoutInflater.from(context).inflate(R.layout.hwexpandablerecyclerview_header_view_only_text, this);
        } else if (showMode == ShowMode.WITH_IMAGE) {
            LayoutInflater.from(context).inflate(R.layout.hwexpandablerecyclerview_header_view_with_image, this);
        } else {
            Log.w(TAG, "Invalid mode");
        }
        // Cubic Bezier with control points (0.2, 0) and (0.2, 1).
        interpolator = new HwCubicBezierInterpolator(BEZIER_X1, 0.0f, BEZIER_X2, 1.0f);
        titleView = findViewById(R.id.hwexpandablerecyclerview_header_title);
        expandButton = findViewById(R.id.hwexpandablerecyclerview_header_expandable_button);
        bigBottomMargin = context.getResources()
            .getDimensionPixelSize(R.dimen.hwexpandablerecyclerview_headertitle_margin_big_bottom);
        bottomMargin = context.getResources()
            .getDimensionPixelSize(R.dimen.hwexpandablerecyclerview_headertitle_margin_bottom);
        // expanded starts false, so an initial true animates the button into the expanded
        // rotation, and false leaves it as is.
        setExpand(big);
    }

    /**
     * Returns the view's width plus its start and end margins, or 0 when the view is null, gone or
     * has no layout params.
     */
    private int measureViewWidth(View view) {
        if (!isViewVisible(view)) {
            return 0;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            return 0;
        }
        int widthWithMargins;
        int textWidth;
        // Negative widths are MATCH_PARENT (-1) or WRAP_CONTENT (-2); the view is then measured
        // unconstrained to get its natural width.
        if (layoutParams.width < 0) {
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec);
            textWidth = view.getMeasuredWidth();
            widthWithMargins = getHorizontalMargins(view) + textWidth;
        } else {
            widthWithMargins = layoutParams.width + getHorizontalMargins(view);
        }
        return widthWithMargins;
    }

    private boolean isViewVisible(View view) {
        return view != null && view.getVisibility() != GONE;
    }

    private void updateTitleForWidth(int widthMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (showMode == ShowMode.WITH_IMAGE) {
            int imageWidth = measureViewWidth(expandButton);
            // The image width with margins is taken off twice. For example, a 1000px spec with a
            // 48px button and no margins gives a title max width of 904px.
            width -= imageWidth * 2;
            if (titleView.getMaxWidth() != width) {
                // only update the max width when it changed
                titleView.setMaxWidth(width);
            }
        }
        TextPaint textPaint = new TextPaint(titleView.getPaint());
        float measureWidth = textPaint.measureText(titleView.getText().toString());
        // Text wider than the available width gets the smaller vertical margins, and text that
        // fits gets the big ones. In ONLY_TEXT mode the full spec size is used, and a spec size of
        // 0 always takes the smaller margins for non-empty text.
        if (measureWidth > width) {
            int margin = bottomMargin;
            setTitleMargins(margin, margin);
        } else {
            int bigMargin = bigBottomMargin;
            setTitleMargins(bigMargin, bigMargin);
        }
    }

    /**
     * The argument order is bottom, then top. Margins are changed only when the params are
     * MarginLayoutParams, and no layout is requested because this runs during measure.
     */
    private void setTitleMargins(int bottomMargin, int topMargin) {
        ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
        if (layoutParams instanceof MarginLayoutParams) {
            MarginLayoutParams marginLayout = (MarginLayoutParams) layoutParams;
            marginLayout.bottomMargin = bottomMargin;
            marginLayout.topMargin = topMargin;
        }
    }

    private int getHorizontalMargins(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int margins = 0;
        if (lp instanceof MarginLayoutParams) {
            MarginLayoutParams layoutParams = (MarginLayoutParams) lp;
            margins = layoutParams.getMarginStart() + layoutParams.getMarginEnd();
        }
        return margins;
    }

    /**
     * Button expand and collapse play animation
     */
    private void animateExpandButton() {
        // When the button is null or gone, nothing animates and expanded is not toggled.
        if (!isViewVisible(expandButton)) {
            return;
        }

        // Ending a running animation jumps it to its final rotation before the reverse one starts
        // from an explicit value.
        if (animator != null && animator.isRunning()) {
            animator.end();
        }
        // In RTL layouts the rotation is negated, so the button turns the mirrored way.
        boolean rtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

        float startValue;
        float endValue;
        long duration;
        // expanded still holds the state from before this toggle; it flips only after the
        // animation starts.
        if (expanded) {
            // The currently displayed mode is expand and switch to collapse.
            startValue = rtl ? -EXPAND_ROTATION_DEGREES : EXPAND_ROTATION_DEGREES;
            endValue = 0;
            duration = EXPAND_DURATION;
        } else {
            // The currently displayed mode is collapse and switch to expand.
            startValue = 0;
            endValue = rtl ? -COLLAPSE_ROTATION_DEGREES : COLLAPSE_ROTATION_DEGREES;

            duration = COLLAPSE_DURATION;
        }

        // Set expand button rotate animator
        animator = ObjectAnimator.ofFloat(expandButton, ROTATION_PROPERTY, new float[] {startValue, endValue});
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.start();

        expanded = !expanded;
    }

    @Override
    public void setPressed(boolean pressed) {
        // The pressed state is forwarded so the button shows pressed feedback along with the
        // header.
        if (isViewVisible(expandButton)) {
            expandButton.setPressed(pressed);
        }
        super.setPressed(pressed);
    }

    /**
     * The type of HwHeaderTitleView
     */
    public enum ShowMode {
        /**
         * With image of HwHeaderTitle
         */
        WITH_IMAGE(0),

        /**
         * Only text of HwHeaderTitle
         */
        ONLY_TEXT(1);

        private final int id;

        ShowMode(int id) {
            this.id = id;
        }

        /**
         * Get mode id
         *
         * @return mode id
         */
        public int getId() {
            return this.id;
        }
    }

    /**
     * Save HwHeaderTitle View status
     */
    static class HwHeaderTitleSavedState extends BaseSavedState {
        /**
         * A Parcelable requires this CREATOR to rebuild the state from a parcel.
         */
        public static final Creator<HwHeaderTitleSavedState> CREATOR = new Creator<HwHeaderTitleSavedState>() {
            @Override
            public HwHeaderTitleSavedState createFromParcel(Parcel parcel) {
                return new HwHeaderTitleSavedState(parcel);
            }

            @Override
            public HwHeaderTitleSavedState[] newArray(int size) {
                return new HwHeaderTitleSavedState[size];
            }
        };
        private boolean expanded;

        private HwHeaderTitleSavedState(Parcelable superState, boolean expanded) {
            super(superState);
            this.expanded = expanded;
        }

        private HwHeaderTitleSavedState(Parcel parcel) {
            super(parcel);
            // Must be read in the same order it was written: superclass data first, then the flag
            // as an int.
            this.expanded = parcel.readInt() != 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // A null parcel gets nothing written.
            if (parcel == null) {
                return;
            }
            super.writeToParcel(parcel, flags);
            // The boolean is stored as 1 or 0.
            parcel.writeInt(expanded ? 1 : 0);
        }
    }
}
