/*
 * Draws a circular memory-usage gauge inside a home-screen widget and runs a small state machine
 * that animates it through a cleaning cycle. When attached, it finds a neighbouring icon in the
 * view tree, copies its image bounds, padding and text size, and uses them to size and position
 * itself and the sibling title text. OneKeyCleanHandler reports memory percent through
 * refreshWidgetView, and remote calls in onCallRemoteable report clean progress and toast text.
 * Both go to mCurrentState, which moves Initial to Idle to Rotating and back. The states drive
 * mRc, whose number callbacks set the percent text, ring angle and glow-line crossfade that onDraw
 * paints.
 */
package com.huawei.android.launcher.widget;

import android.app.KeyguardManager;
import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.widget.RemoteableTextView;

/**
 * a widgetview for memclean
 */
@RemoteViews.RemoteView
public class WidgetProgressViewExtra extends RemoteableTextView implements UpdateListener {
    /**
     * Rotation target for a clean cycle: 2160 degrees is six full turns, which the rotating state
     * spreads over ROTATE_LOOP_DURATION.
     */
    private static final int MAX_ANGLE = 2160;

    private static final int ANIM_DURATION = 1000;

    private static final long ROTATE_LOOP_DURATION = 6000;

    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

    /**
     * The begin and end glow lines are drawn together and crossfaded by mCicleAlpha, so a colour
     * change between the starting and final percent blends in instead of jumping.
     */
    private Drawable mBeginLine;

    private Drawable mEndLine;

    private Drawable mDangerousLine;

    private Drawable mRiskLine;

    private Drawable mNormalLine;

    private Drawable mBackView;

    private Drawable mBackLineView;
    /**
     * Current state; changed only through transState, which calls enter on the new state, and
     * every external event is forwarded to it.
     */
    private WidgetViewStatus mCurrentState;

    private WidgetViewStatus mInitialState = new InitialState();

    private WidgetViewStatus mIdelState = new IdelState();

    private WidgetViewStatus mRotatingState = new RotatingState();

    /**
     * Shared by all states: each state's enter or update sets a new target, and the values it
     * produces come back through MyRollingCommand to whichever state is current at that moment.
     */
    private final MyRollingCommand mRc = new MyRollingCommand();

    /**
     * Area where the gauge is drawn, copied from the neighbouring icon; while null, onDraw paints
     * nothing and onMeasure falls back to the measure spec sizes.
     */
    private Rect mImageRect;

    private TextView mIconView;

    private ImageView mImageView = null;

    private IconParamHolder mHolder;

    private String mCleanToast;

    /**
     * Percent currently shown as text; it also chooses the glow-line colour.
     */
    private int mCurrentCount;

    /**
     * Measured bounds of the percent text, used to centre it; refreshed only when the number of
     * digits changes.
     */
    private final Rect textRect = new Rect();

    /**
     * Digit count of the last measured text; it starts at 0, so the first updateCurrentNumber call
     * always measures.
     */
    private int mNumberLenth;

    /**
     * Cached widget id; only a positive id is cached, so a failed lookup (-1) is retried next
     * time.
     */
    private Integer mWidgetId;

    private String mDefaultToast;

    private Paint mTextPaint;

    private KeyguardManager mKeyguardManager;

    /**
     * mCicleAngle is the rotation within one turn (0 to 359) and mCicleAlpha runs 0 to 255 as the
     * rotation nears MAX_ANGLE.
     */
    private int mCicleAngle;

    private int mCicleAlpha;

    /**
     * Builds the drawables, text paint and keyguard handle, then enters the initial state, which
     * immediately starts rolling toward the current memory percent.
     */
    public WidgetProgressViewExtra(Context context, AttributeSet attrs) {
        super(context, attrs);
        // When this check is true the view hides itself and skips all setup; onAttachedToWindow,
        // onDraw and onDetachedFromWindow repeat the same check so they never touch the fields
        // left null.
        if (OneKeyCleanConst.checkIsSystemLauncher(getContext())) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);

        // initValue must run first because getLineDrawable returns one of the three line fields it
        // loads.
        initValue();
        mBeginLine = getLineDrawable(mCurrentCount);
        mEndLine = getLineDrawable(mCurrentCount);

        Resources resources = getResources();
        mDefaultToast = resources.getString(R.string.widget_clean_message_optimal_new_toast);
        mBackView = resources.getDrawable(R.drawable.ic_widget_bg);
        mBackLineView = resources.getDrawable(R.drawable.ic_widget_circle);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(resources.getDimension(R.dimen.widget_persent));
        mTextPaint.setColor(resources.getColor(R.color.widget_text_color));

        mKeyguardManager = getContext().getSystemService(KeyguardManager.class);
        // Needs mTextPaint, since the first call always measures text: for 0 the length is 1 and
        // differs from the initial mNumberLenth of 0.
        updateCurrentNumber(0);
        setClickable(true);
        // Runs last because InitialState.enter reads mCurrentCount and the memory percent to start
        // the first roll.
        transState(mInitialState);
        OneKeyCleanHandler.getInstance().addListener(this);
    }

    private void initValue() {
        Resources resources = getResources();
        mDangerousLine = resources.getDrawable(R.drawable.ic_widget_glowline_danger);
        mRiskLine = resources.getDrawable(R.drawable.ic_widget_glowline_risk);
        mNormalLine = resources.getDrawable(R.drawable.ic_widget_glowline_safe);
    }

    @Override
    protected void onAttachedToWindow() {
        if (OneKeyCleanConst.checkIsSystemLauncher(getContext())) {
            return;
        }
        OneKeyCleanHandler.getInstance().addListener(this);
        // The icon is first looked for as a plain TextView; if none is found, a LinearLayout
        // holding a separate TextView and ImageView is tried instead.
        mIconView = findTextView();
        if (mIconView == null) {
            Logger.info("Launcher.WidgetProgressView", "no icon view in launcher but folder view");
            findFolderView(findLinearLayout());
        }

        if (mIconView != null) {
            // With an icon, its real metrics are used; without one, defaults come from dimension
            // resources so the gauge still gets a rect and can draw.
            mHolder = getViewData(mIconView, mImageView);
        } else {
          mHolder = getDefaultData(getContext());
            Logger.err("Launcher.WidgetProgressView", " Launcher has exception, no icon at all");
        }

        // Layout must be adapted before invalideView so the next draw already uses the copied
        // mImageRect and line colours.
        adapterWidgetView(mHolder);
        invalideView();
        super.onAttachedToWindow();
    }

    private void adapterWidgetView(IconParamHolder mHolder) {
        if (mHolder == null) {
            return;
        }
        // Clears the grandparent's padding so the margins set below alone place the gauge and
        // title.
        ViewParent parent = getParent().getParent();
        if (!(parent instanceof ViewGroup)) {
          return;
        }
        ViewGroup group = (ViewGroup) parent;
        group.setPadding(0, 0, 0, 0);

        // The system configuration supplies fontScale for the title size; if the remote call
        // fails, the error is only logged and the fresh Configuration is used as is.
        Configuration config = new Configuration();
        try {
            config.updateFrom(ActivityManagerEx.getConfiguration());
        } catch (RemoteException e) {
            Logger.err("Launcher.WidgetProgressView", " adapterWidgetView " + e.getMessage());
        }
        ViewParent temp = getParent();
        if (!(temp instanceof View)) {
          return;
        }
        View parentView = (View) temp;
        TextView textView = (TextView) parentView.findViewById(R.id.widget_name);
        float textSize = mHolder.textSize;
        // setTextSize(float) takes sp, which Android scales by density and fontScale, so the
        // icon's pixel size is divided by both to match it: 42px at fontScale 1.15 and density 3
        // gives 42 / 1.15 = 36.5, then 36.5 / 3 + 0.5 = 12.7, truncated to 12.
        textView.setTextSize(px2dip((textSize / config.fontScale)));
        textView.setVisibility(View.VISIBLE);

        // This view is centred horizontally with a bottom margin equal to the icon's text offset,
        // while its parent gets a top margin equal to the icon's image top, so the gauge lines up
        // with the icon beside it.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getLayoutParams());
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        int tmp = mHolder.imageTop;
        int textTop = mHolder.textTop;
        mImageRect = mHolder.imageRect;
        ViewGroup.MarginLayoutParams lp2 = new FrameLayout.LayoutParams(getLayoutParams());
        lp.setMargins(0, 0, 0, textTop);
        lp2.setMargins(0, tmp, 0, 0);
        parentView.setLayoutParams(lp2);
        this.setLayoutParams(lp);
        Logger.dbg("Launcher.WidgetProgressView", " padding top = " + tmp + "getCompoundDrawablePadding = " + textTop);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rect check comes first because it stays null until onAttachedToWindow has run.
        if (mImageRect == null) {
            return;
        }

        if (OneKeyCleanConst.checkIsSystemLauncher(getContext())) {
            return;
        }

        mBackView.setBounds(mImageRect);
        mBackView.draw(canvas);

        mBackLineView.setBounds(mImageRect);
        mBackLineView.draw(canvas);

        // Only the glow lines are rotated, around the rect centre; save and restore keep the
        // rotation off the background, ring and text. Begin fades out as end fades in.
        canvas.save();
        canvas.rotate(mCicleAngle, mImageRect.centerX(), mImageRect.centerY());
        mBeginLine.setBounds(mImageRect);
        mBeginLine.setAlpha(255 - mCicleAlpha);
        mBeginLine.draw(canvas);

        mEndLine.setBounds(mImageRect);
        mEndLine.setAlpha(mCicleAlpha);
        mEndLine.draw(canvas);
        canvas.restore();

        // Centres the text horizontally from its measured width; adding half the measured height
        // to the centre y gives the baseline, so the text sits roughly vertically centred.
        int tranX = mImageRect.centerX() - textRect.width() / 2;
        int tranY = mImageRect.centerY() + textRect.height() / 2;
        canvas.drawText(getPercentText(), tranX, tranY, mTextPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the exact icon image size once known and ignores the spec mode; before that it
        // uses the spec sizes.
        int width;
        int height;
        if (mImageRect != null) {
            width = mImageRect.width();
            height = mImageRect.height();
        } else {
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Text is measured again only when the digit count changes (for example 9 to 10), on the basis
     * that a number with the same digit count has roughly the same bounds.
     */
    private void updateCurrentNumber(int percent) {
        mCurrentCount = percent;
        int lenth = String.valueOf(mCurrentCount).length();
        if (lenth != mNumberLenth) {
            String text = getPercentText();
            mTextPaint.getTextBounds(text, 0, text.length(), textRect);
            mNumberLenth = lenth;
        }
    }

    private String getPercentText() {
        return NumberLocationPercent.getPercentage((double) mCurrentCount, 0);
    }

    /**
     * Walks the ancestors only until a positive id is found; after that the cached value is
     * returned.
     */
    private int getWidgetId() {
        if (mWidgetId != null) {
            return mWidgetId;
        }

        int widgetId = getCurrentAppWidgetId(this);
        if (widgetId > 0) {
            mWidgetId = widgetId;
        }
        return widgetId;
    }

    /**
     * Reports whether updates are worth sending: not while the keyguard restricts input, not while
     * the window is hidden, and otherwise whatever WidgetCleanManager.isVisible says.
     */
    private boolean isNotify() {

        if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
            return false;
        }

        if (getWindowVisibility() != View.VISIBLE) {
            return false;
        }

        return WidgetCleanManager.isVisible(this);
    }

    /**
     * Climbs from the direct parent toward the root and returns the id of the first
     * AppWidgetHostView found, or -1 if the chain ends first.
     */
    private static int getCurrentAppWidgetId(View view) {
        ViewParent parent = view.getParent();
        if (!(parent instanceof View)) {
            return -1;
        }

        View itemView = (View) parent;
        while (itemView != null) {
            if (itemView instanceof AppWidgetHostView) {
                return ((AppWidgetHostView) itemView).getAppWidgetId();
            } else if (itemView.getParent() instanceof View) {
                itemView = (View) itemView.getParent();
            } else {
                break;
            }
        }

        return -1;
    }

    private TextView findTextView() {
        // Goes up exactly five ancestors, then searches exactly three levels down from there, so a
        // TextView is only found at that fixed depth.
        ViewParent parent = getParent().getParent().getParent().getParent().getParent();
        if (!(parent instanceof View)) {
            return null;
        }
        View view = (View) parent;
        if (view instanceof ViewGroup) {
            // view found, find icon view
            return findTextView(view, 3);
        }

        return null;
    }

    /**
     * Depth-first search that returns the first TextView found exactly deep levels below the view;
     * views reached at depth 0 that are not TextViews, and non-groups above that, give null.
     */
    private TextView findTextView(View view, int deep) {
        if (deep == 0) {
            if (view instanceof TextView) {
                return (TextView) view;
            } else {
                return null;
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int len = viewGroup.getChildCount();
            for (int i = 0; i < len; i++) {
                Logger.info("Launcher.WidgetProgressView", "deep = " + deep + "; and len = " + len);
                View child = viewGroup.getChildAt(i);
                TextView found = findTextView(child, deep - 1);
                if (found != null) {
                    return found;
                }
            }
        }

        return null;
    }

    /**
     * Rounds to the nearest integer by adding 0.5 before truncating: 14.4 becomes 14 and 14.6
     * becomes 15.
     */
    protected int px2dip(float pxValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Collects the icon's image top offset, the gap between image and text, the image bounds and
     * the text size.
     */
    private IconParamHolder getViewData(TextView textView, ImageView imageView) {
        int topPadding = 0;
        int textStartPadding = 0;
        Rect imageRect = null;
        if (imageView == null) {
            topPadding = textView.getPaddingTop();
            textStartPadding = textView.getCompoundDrawablePadding();
            // Index 1 of getCompoundDrawables is the top drawable, which is where this icon shows
            // its image.
            imageRect = textView.getCompoundDrawables()[1].getBounds();
        } else {
            ViewParent mParent = textView.getParent();
            if (mParent instanceof LinearLayout) {
                topPadding = ((LinearLayout) mParent).getPaddingTop();
                ViewGroup.LayoutParams lp = textView.getLayoutParams();
                if (lp instanceof LinearLayout.LayoutParams) {
                    textStartPadding = ((LinearLayout.LayoutParams) lp).topMargin;
                }
                // In the folder layout the parent's top padding and the text's top margin take the
                // place of the compound padding. If the parent is not a LinearLayout, imageRect
                // stays null and the gauge does not draw.
                imageRect = imageView.getDrawable().getBounds();
            } else {
                Logger.err("Launcher.WidgetProgressView", " getViewData failed!!");
            }
        }

        float textSize = textView.getTextSize();

     return new IconParamHolder(topPadding, textStartPadding, imageRect,
                textSize);
    }

    /**
     * Immutable snapshot of icon metrics: imageTop and textTop become margins in
     * adapterWidgetView, imageRect becomes the draw area, and textSize the title size in pixels.
     */
    private static class IconParamHolder {

        /**
         * Fallback metrics read from dimension resources, used when no icon view was found.
         */
        IconParamHolder(Context context) {
            Resources res = context.getResources();
            imageTop = (int) res.getDimension(R.dimen.widget_image_top);
            textTop = (int) res.getDimension(R.dimen.widget_text_top);
            imageRect = new Rect(0, 0,
                    (int) res.getDimension(R.dimen.widget_image_rect_right),
                    (int) res.getDimension(R.dimen.widget_image_rect_bottom));
            textSize = res.getDimension(R.dimen.widget_title_text_size);
        }

        IconParamHolder(int imageTop, int textTop, Rect imageRect, float textSize) {
            this.imageTop = imageTop;
            this.textTop = textTop;
            this.imageRect = imageRect;
            this.textSize = textSize;
        }

        private final int imageTop;

        private final int textTop;

        private final Rect imageRect;

        private final float textSize;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // The caller's listener is wrapped so the current state decides whether it runs. A
        // non-clickable view drops the listener.
        if (!isClickable()) {
            // will not set listener
            return;
        }
        super.setOnClickListener(new MyClickListener(listener));
    }

    @Override
    protected void onDetachedFromWindow() {

        // Unregisters from OneKeyCleanHandler so refresh events stop reaching a view that is no
        // longer attached.
        super.onDetachedFromWindow();

        if (OneKeyCleanConst.checkIsSystemLauncher(getContext())) {
            return;
        }

        OneKeyCleanHandler.getInstance().removeListener(this);
    }

    /**
     * Refreshes both line colours from the current percent and requests a redraw.
     */
    private void invalideView() {
        mBeginLine = getLineDrawable(mCurrentCount);
        mEndLine = getLineDrawable(mCurrentCount);
        invalidate();
    }

    private class MyClickListener implements View.OnClickListener {
        private final View.OnClickListener mInnerListener;

        MyClickListener(View.OnClickListener listener) {
            mInnerListener = listener;
        }

        @Override
        public void onClick(View v) {

            Logger.info("Launcher.WidgetProgressView", "widget view onclick, state is " + mCurrentState.getName());
            // The state's handlerClick result gates the outer listener: only a true return passes
            // the click on.
            boolean shouldNext = mCurrentState.handlerClick();
            if (shouldNext) {
                if (mInnerListener != null) {
                    mInnerListener.onClick(v);
                }
            }
        }
    }

    /**
     * Bridges mRc's callbacks to the current state, so the same rolling values drive text in the
     * initial state and rotation in the rotating state.
     */
    private class MyRollingCommand extends RollingCommand {

        @Override
        protected void onNumberUpate(int number) {
            if (mCurrentState == null) {
                return;
            }
            mCurrentState.onRollingNumberUpdate(number);
        }

        @Override
        protected void onRollingComplate() {

            if (mCurrentState == null) {
                return;
            }

            mCurrentState.onRollingNumberComplete();
        }
    }

    /**
     * Memory percent updates from OneKeyCleanHandler; each state decides whether to animate, jump
     * or ignore them.
     */
    @Override
    public void refreshWidgetView(int progress) {
        if (mCurrentState == null) {
            return;
        }
        mCurrentState.onRefresh(progress);
    }

    @Override
    public int getCurrentMemPercent() {
        return WidgetCleanManager.getCurrentMemPercent(getContext());
    }

    @Override
    public boolean shouldNotify() {
        return isNotify();
    }

    private void updateRotating(int progress) {
        Logger.info("Launcher.WidgetProgressView", "updateRotating, progress = " + progress);
        if (mCurrentState == null) {
            return;
        }
        mCurrentState.updateRotating(progress);
    }

    /**
     * Jumps straight to a percent with no animation, updating text and both lines together; an
     * equal value skips even the redraw.
     */
    private void updatePercentImmidiately(int percent) {
        if (mCurrentCount == percent) {
            return;
        }

        updateCurrentNumber(percent);
        mBeginLine = getLineDrawable(percent);
        mEndLine = getLineDrawable(percent);
        invalidate();
    }

    /**
     * Ignores null and a transition to the state already current, so enter never runs twice in a
     * row for the same state.
     */
    private void transState(WidgetViewStatus state) {
        if (state == null) {
            return;
        }

        if (mCurrentState == state) {
            return;
        }
        mCurrentState = state;
        state.enter();
    }

    private LinearLayout findLinearLayout() {
        // Same fixed five-ancestor climb as findTextView, searching three levels down for a
        // LinearLayout instead.
        View parent = (View) getParent().getParent().getParent().getParent().getParent();

        if (parent instanceof ViewGroup) {
            // View found, find icon view
            return findLinearLayout(parent, 3);
        }

        return null;
    }

    private LinearLayout findLinearLayout(View view, int deep) {
        if (deep == 0) {
            if (view instanceof LinearLayout) {
                return (LinearLayout) view;
            } else {
                return null;
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int len = viewGroup.getChildCount();
            for (int i = 0; i < len; i++) {
                Logger.info("Launcher.WidgetProgressView", "deep = " + deep + "; lend = " + len);
                View child = viewGroup.getChildAt(i);
                LinearLayout find = findLinearLayout(child, deep - 1);
                if (find != null) {
                    return find;
                }
            }
        }

        return null;
    }

    /**
     * Assigns the layout's TextView and ImageView children; if several of a kind exist, the last
     * one wins.
     */
    private void findFolderView(LinearLayout layout) {
        if (layout == null) {
            return;
        }

        int childNu = layout.getChildCount();
        for (int i = 0; i < childNu; i++) {
            View childTemp = layout.getChildAt(i);
            if (childTemp instanceof TextView) {
                mIconView = (TextView) childTemp;
            } else if (childTemp instanceof ImageView) {
                mImageView = (ImageView) childTemp;
            }
        }
    }

    private IconParamHolder getDefaultData(Context context) {
        return new IconParamHolder(context);
    }

    /**
     * Start-up state: animates the text from its current value to the real memory percent, then
     * moves to idle.
     */
    private class InitialState extends WidgetViewStatus {
        @Override
        public void onRollingNumberUpdate(int number) {
            updatePercentImmidiately(number);
        }

        /**
         * Starts the roll from whatever is shown (0 after construction) to the current memory
         * percent over ANIM_DURATION.
         */
        @Override
        public void enter() {
            int current = getCurrentMemPercent();
            mRc.setNewTarget(mCurrentCount, current, ANIM_DURATION, mInterpolator);
        }

        @Override
        public void onRefresh(int progress) {
            mRc.setNewTarget(progress);
        }

        @Override
        public void onRollingNumberComplete() {
            transState(mIdelState);
        }
    }

    private class IdelState extends WidgetViewStatus {
        /**
         * Stops pending refreshes, snaps to the real percent and resets the toast to the default,
         * so a clean with no reported result still shows a message. Returning true lets the outer
         * click listener start the clean.
         */
        @Override
        public boolean handlerClick() {
            Logger.info("Launcher.onekeycleanwidget IdelState handlerClick");
            OneKeyCleanHandler.getInstance().interruptRefresh();
            int current = getCurrentMemPercent();
            updatePercentImmidiately(current);
            mCleanToast = mDefaultToast;
            return true;
        }

        @Override
        public void updateRotating(int progress) {
            // Only progress 2 starts the rotation; any other value is logged and ignored while
            // idle.
            if (progress == 2) {
                Logger.info("Launcher.WidgetProgressView", "wdiget:" + getWidgetId()
                        + " idelstate, updateRotating:" + progress + " trans to rotating state");
                transState(mRotatingState);
            } else {
                Logger.info("Launcher.WidgetProgressView wdiget:" + getWidgetId()
                        + " idelstate, updateRotating illegal progress:" + progress);
            }
        }

        @Override
        public void onRefresh(int progress) {
            updatePercentImmidiately(progress);
        }
    }

    /**
     * Cleaning animation: the ring spins MAX_ANGLE degrees while the text counts down from the
     * starting percent to the percent read when rotation was prepared.
     */
    private class RotatingState extends WidgetViewStatus {

        private int mDistance;

        private int mEndCount;

        private int mRotatingProgress = 1;

        /**
         * On finish it interrupts refreshes, returns to idle, then shows the toast most recently
         * set through updateCleanToast.
         */
        @Override
        public void onRollingNumberComplete() {

            Logger.info("Launcher.WidgetProgressView", "onRollingComplate,id = " + WidgetProgressViewExtra
                    .getCurrentAppWidgetId(WidgetProgressViewExtra.this));
            OneKeyCleanHandler.getInstance().interruptRefresh();
            transState(mIdelState);

            if (getContext() == null) {
                return;
            }

            Context context = getContext().getApplicationContext();
            if (context != null) {
                LauncherApplication.showToast(context, mCleanToast, Toast.LENGTH_SHORT);
            }
        }

        /**
         * Rolls from 0 to MAX_ANGLE over ROTATE_LOOP_DURATION, then records where the count-down
         * starts and ends.
         */
        @Override
        public void enter() {
            mRotatingProgress = 1;
            mRc.setNewTarget(0, MAX_ANGLE, ROTATE_LOOP_DURATION, mInterpolator);
            prepareToRotate();
        }

        @Override
        public void onRollingNumberUpdate(int number) {
            // Worked example: start 80, end 60, so mDistance is 20. At number 1080, angle = 1080 %
            // 360 = 0, alpha = 1080 / 2160 * 255 = 127, and text = (2160 - 1080) * 20 / 2160 + 60
            // = 70. At 0 the text is 80 and at 2160 it is 60.
            mCicleAngle = number % 360;
            mCicleAlpha = (int) (number / (float) MAX_ANGLE * 255);
            int temp = (int) ((MAX_ANGLE - number) * (mDistance / (float) MAX_ANGLE)) + mEndCount;
            if (mCurrentCount != temp) {
                updateCurrentNumber(temp);
            }
            invalidate();
        }

        @Override
        public void updateRotating(int progress) {
            Logger.info("Launcher.WidgetProgressView",
                    "widget:" + getWidgetId() + " updateRotating:" + progress + " current is " + mRotatingProgress);
            // Each new progress report resets the roll target and recomputes the end percent from
            // fresh memory data, so later reports can lower the final value.
            mRc.setNewTarget(MAX_ANGLE, ROTATE_LOOP_DURATION);
            mRotatingProgress = progress;
            prepareToRotate();
        }

        @Override
        public void updateCleanToast(String toast) {
            mCleanToast = toast;
        }

        /**
         * The count only moves downward: when the fresh percent is not below the shown one, both
         * ends are set to the shown value and mDistance becomes 0, so the number holds still while
         * the ring spins.
         */
        private void prepareToRotate() {
            int percent = getCurrentMemPercent();

            if (mCurrentCount - percent <= 0) {
                percent = mCurrentCount;
            }
            mEndCount = percent;
            mDistance = mCurrentCount - percent;
            mBeginLine = getLineDrawable(mCurrentCount);
            mEndLine = getLineDrawable(percent);
        }
    }

    private void updateCleanToast(String toast) {
        Logger.info("Launcher.WidgetProgressView", "updateCleanToast, toast = " + toast);
        if (mCurrentState == null) {
            return;
        }
        mCurrentState.updateCleanToast(toast);
    }

    /**
     * The bundle's updateType picks the action: 0 parses cleanProgress as a rotation progress, 1
     * uses it as the toast text, and any other value is ignored. A missing type reads as 0.
     */
    protected void onCallRemoteable(Bundle bundle) {
        if (bundle == null) {
            Logger.warn("Launcher.WidgetProgressView", " onCallRemoteable get bundle is null");
            return;
        }

        int type = bundle.getInt("updateType", 0);
        String progress = bundle.getString("cleanProgress", "");
        switch (type) {
            case 0:
                updateRotating(DataProcessUtil.string2Int(progress));
                break;
            case 1:
                updateCleanToast(progress);
                break;
            default:
                break;
        }
    }

    /**
     * Maps percent to line colour: 90 and above is danger, 75 to 89 is risk (80 gives risk), and
     * anything lower, negatives included, is safe.
     */
    private Drawable getLineDrawable(int percent) {
        if (percent >= 90) {
            return mDangerousLine;
        }

        if (percent >= 75) {
            return mRiskLine;
        }

        return mNormalLine;
    }
}
