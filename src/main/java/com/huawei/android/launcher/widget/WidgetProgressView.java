/*
 * Shows the device's memory-use percentage as a number drawn over a circular glow ring on a
 * launcher widget icon, and animates a "clean" cycle. It registers with OneKeyCleanHandler as an
 * UpdateListener, and a RollingCommand animates numbers. Both feed a three-state machine (initial,
 * idle, rotating) held in mCurrentState. The initial state rolls the shown number up to the
 * current memory percent and then moves to idle. From idle, a progress value of 2 received through
 * onCallRemoteable starts rotation, which spins the ring, counts down to the post-clean percent
 * and then shows a toast.
 */
package com.huawei.android.launcher.widget;

import android.app.KeyguardManager;
import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.layout.IconUtil;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wallpaper.TextColor;
import com.huawei.android.launcher.wallpaper.WallpaperResolver;
import com.huawei.android.widget.RemoteableTextView;

import java.util.Locale;

/**
 * The RemoteView annotation lets RemoteViews layouts inflate this view.
 */
@RemoteViews.RemoteView
public class WidgetProgressView extends RemoteableTextView implements UpdateListener {
    private static final String TAG = "Launcher.WidgetProgressView";

    private static final String WIDGET_END_SMALL ="END_SMALL";

    /**
     * getCompoundDrawables returns left, top, right, bottom, so index 1 is the top icon.
     */
    private static final int DRAWABLE_INDEX_TOP = 1;

    /**
     * -1 is opaque white as an ARGB int. init compares the theme's workspace text color against
     * it.
     */
    private static final int DEFAULT_THEME_TEXTCOLOR = -1;

    // total rotation in degrees (six full turns) and its duration in ms
    private static final int ROTATIONG_NUM = 2160;
    private static final long ROTATIONG_DURATION = 6000L;

    /**
     * Thresholds used by getLineDrawable: 90 and above uses the danger ring, 75 to 89 the risk
     * ring, and anything lower the safe ring.
     */
    private static final int DANGEROUS_PERCENT = 90;
    private static final int RISK_PERCENT = 75;

    private Drawable mBackView;
    private Drawable mDangerousLine;
    private Drawable mRiskLine;
    private Drawable mNormalLine;
    /**
     * The begin and end lines are cross-faded while rotating. Outside rotation both point at the
     * same drawable.
     */
    private Drawable mBeginLine;
    private Drawable mEndLine;

    private Drawable mBackLineView;
    /**
     * Bounds of the percent text, measured by updateCurrentNumber only when the digit count
     * changes.
     */
    private Rect textRect = new Rect();
    private Paint mTextPaint;

    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

    /**
     * There is one instance per state, and transState compares states by identity.
     */
    private WidgetViewStatus mInitialState = new InitialState();
    private WidgetViewStatus mIdelState = new IdelState();
    private WidgetViewStatus mRotatingState = new RotatingState();

    /**
     * Written only by RotatingState: the angle stays in 0..359 and the alpha in 0..255.
     */
    private int mCicleAngle;
    private int mCicleAlpha;

    private int mCurrentCount;

    /**
     * Starts at 0, so the first updateCurrentNumber call (length 1) always measures the text.
     */
    private int mNumberLenth;

    private Rect mImageRect;
    private int mIconSize;
    private String mCleanToast;
    private String mDefaultToast;
    /**
     * Caches the widget id, but only once a positive id has been found.
     */
    private Integer mWidgetId;

    private final MyRollingCommand mRc = new MyRollingCommand();

    private KeyguardManager mKeyguardManager;

    private WidgetViewStatus mCurrentState;

    private boolean mIsThemeSetTextColor = false;
    private boolean mIsNeedShadow = true;

    public WidgetProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return super.setFrame(left, top, right, bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        // Syncs the title color with the wallpaper before every draw.
        changeTextColorIfNeeded();
        super.draw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        if (!OneKeyCleanConst.checkIsSystemLauncher(getContext())) {
            return;
        }
        OneKeyCleanHandler.getInstance().addListener(this);
        ((ViewGroup) getParent().getParent()).setPadding(0, 0, 0, 0);
        // The top icon's bounds are used to centre the percent text. onDraw skips the overlay
        // until this is set.
        mImageRect = getCompoundDrawables()[DRAWABLE_INDEX_TOP].getBounds();
        invalideView();
        CellNumCalculator.getInstance(getContext()).setBubbleTextSize(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mImageRect == null) {
            return;
        }
        if (!OneKeyCleanConst.checkIsSystemLauncher(getContext())) {
            return;
        }

        final int scrollX = getScrollX();
        final int scrollY = getScrollY();
        final int paddingTop = getPaddingTop();

        // Centres the icon horizontally below the top padding. For example, a width of 200 and an
        // icon of 120 give an x offset of 40.
        canvas.translate(scrollX + (getWidth() - mIconSize) / 2, scrollY + paddingTop);

        // The clip is applied before save, so restore undoes only the rotation. The text below is
        // still drawn in the translated, clipped space.
        canvas.clipRect(0, 0, mIconSize, mIconSize);
        canvas.save();

        mBackLineView.setBounds(0, 0, mIconSize, mIconSize);
        mBackLineView.draw(canvas);

        // The ring is rotated about its centre while the begin line fades out and the end line
        // fades in. For example, an alpha of 128 draws begin at 127 and end at 128.
        canvas.rotate(mCicleAngle, mIconSize / 2f, mIconSize / 2f);
        mBeginLine.setBounds(0, 0, mIconSize, mIconSize);
        mBeginLine.setAlpha(255 - mCicleAlpha);
        mBeginLine.draw(canvas);

        mEndLine.setBounds(0, 0, mIconSize, mIconSize);
        mEndLine.setAlpha(mCicleAlpha);
        mEndLine.draw(canvas);


        canvas.restore();

        // Rect bounds from getTextBounds are relative to the baseline, so subtracting the text
        // centre from the icon centre gives a baseline that centres the text.
        final int x = mImageRect.centerX() - textRect.centerX();
        final int y = mImageRect.centerY() - textRect.centerY();
        final String percent = getPercentText();
        canvas.drawText(percent, x, y, mTextPaint);
    }

    private void init() {
        // Outside the system launcher the view is hidden and no drawables or paint are created.
        // The other entry points check the same condition before using them.
        if (!OneKeyCleanConst.checkIsSystemLauncher(this.getContext())) {
            setVisibility(GONE);
            return;
        }
        final Resources r = getResources();
        setBackgroundResource(R.drawable.focusable_view_bg);
        setVisibility(VISIBLE);

        // mutate() gives each drawable its own state, so the setAlpha calls in onDraw do not
        // change other users of the same resource.
        mDangerousLine = r.getDrawable(R.drawable.ic_widget_glowline_danger).mutate();
        mRiskLine = r.getDrawable(R.drawable.ic_widget_glowline_risk).mutate();
        mNormalLine = r.getDrawable(R.drawable.ic_widget_glowline_safe).mutate();

        mBeginLine = getLineDrawable(mCurrentCount);
        mEndLine = getLineDrawable(mCurrentCount);
        mBackView = r.getDrawable(R.drawable.ic_widget_bg).mutate();
        mBackLineView = r.getDrawable(R.drawable.ic_widget_circle).mutate();

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The percent text size follows the launcher's icon scale.
        final float dimint = r.getDimension(R.dimen.widget_persent)
            * CellNumCalculator.getInstance(getContext()).getIconScale();
        mTextPaint.setTextSize(dimint);
        mTextPaint.setColor(r.getColor(R.color.widget_text_color));

        this.mKeyguardManager = getContext().getSystemService(KeyguardManager.class);
        updateCurrentNumber(0);

        setClickable(true);
        // Entering the initial state starts a 1000 ms roll from 0 to the current memory percent.
        transState(mInitialState);

        OneKeyCleanHandler.getInstance().addListener(this);
        // mIconSize sizes both the compound icon and the area drawn in onDraw.
        mIconSize = (int) CellNumCalculator.getInstance(getContext()).getIconSize(true);
        setCompoundAndtTitle();

        mDefaultToast = getContext().getString(R.string.widget_clean_message_optimal_new_toast);
        mIsNeedShadow = Settings.isSupportWorkspaceApptextShadow();
        super.setShadowLayer(0, 0, 0, 0);
        super.setFadingEdgeLength(0);
        // Looks the ellipsize mode up by name. Enum valueOf throws IllegalArgumentException if no
        // constant has that name.
        super.setEllipsize(TextUtils.TruncateAt.valueOf(WIDGET_END_SMALL));

        // This is true only when the theme sets a non-white app text color and shadows are
        // supported. In that case changeTextColorIfNeeded leaves the color alone.
        mIsThemeSetTextColor = getResources().getColor(R.color.workspace_app_text_color) !=
                DEFAULT_THEME_TEXTCOLOR && Settings.isSupportWorkspaceApptextShadow();
    }

    /**
     * The background drawable is turned into a bitmap icon of mIconSize and set as the top
     * compound drawable under the title.
     */
    private void setCompoundAndtTitle() {
        Drawable icon = Utilities.createIconDrawable(Utilities.createIconBitmap(mBackView,
                getContext()), mIconSize);
        setCompoundDrawables(null, icon, null, null);
        setText(getContext().getString(R.string.widget_clean_title));
        IconUtil.unifyTextViewProp(this, 0);
    }

    /**
     * Walks up from the grandparent until an AppWidgetHostView is found, returning -1 if none is
     * found.
     */
    private static int getCurrentAppWidgetId(View widget) {
        View parent = (View) widget.getParent().getParent();
        while (parent != null) {
            if (parent instanceof AppWidgetHostView) {
                return ((AppWidgetHostView) parent).getAppWidgetId();
            }

            // The walk stops when the parent is no longer a View, such as at the window root.
            if (parent.getParent() instanceof View) {
                parent = (View) parent.getParent();
            } else {
                break;
            }
        }
        return -1;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!OneKeyCleanConst.checkIsSystemLauncher(getContext())) {
            return;
        }
        OneKeyCleanHandler.getInstance().removeListener(this);
    }

    @Override
    public boolean shouldNotify() {
        return isNotify();
    }

    @Override
    public void refreshWidgetView(int progress) {
        // mCurrentState stays null when init returned early, so refreshes are dropped.
        if (mCurrentState == null) {
            return;
        }
        mCurrentState.onRefresh(progress);
    }

    @Override
    public int getCurrentMemPercent() {
        return WidgetCleanManager.getCurrentMemPercent(getContext());
    }

    /**
     * Measures the text only when the digit count changes. For example, 9 to 10 remeasures, while
     * 45 to 46 does not. mCurrentCount is set first because getPercentText reads it.
     */
    private void updateCurrentNumber(int number) {
        this.mCurrentCount = number;

        final int newNumberLength = String.valueOf(number).length();
        if (newNumberLength != mNumberLenth) {
            final String text = getPercentText();
            mTextPaint.getTextBounds(text, 0, text.length(), textRect);
            mNumberLenth = newNumberLength;
        }
    }

    private String getPercentText() {
        // Formats the count as a percentage with no decimal places.
        return NumberLocationPercent.getPercentage(Double.valueOf(mCurrentCount), 0);
    }

    private void transState(WidgetViewStatus toState) {
        if (toState == null) {
            return;
        }
        // Re-entering the current state is ignored, so its enter() animation is not restarted.
        if (mCurrentState == toState) {
            return;
        }
        mCurrentState = toState;
        mCurrentState.enter();
    }

    /**
     * Shows a value at once without cross-fading: both lines get the same drawable for the new
     * percent.
     */
    private void updatePercentNow(int now) {
        if (mCurrentCount == now) {
            return;
        }
        updateCurrentNumber(now);
        mBeginLine = getLineDrawable(now);
        mEndLine = getLineDrawable(now);
        invalidate();
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // A listener set while the view is not clickable is dropped. Otherwise the current state
        // can veto each click.
        if (isClickable()) {
            super.setOnClickListener(new MyClickListener(listener));
        }
    }

    private void invalideView() {
        mBeginLine = getLineDrawable(mCurrentCount);
        mEndLine = getLineDrawable(mCurrentCount);
        invalidate();
    }

    /**
     * Updates are wanted only when the keyguard is not restricting input, the window is visible
     * and WidgetCleanManager reports this view as visible.
     */
    private boolean isNotify() {
        // check Keyguard first
        final KeyguardManager km = mKeyguardManager;
        if (km != null && km.inKeyguardRestrictedInputMode()) {
            return false;
        }

        if (getWindowVisibility() != View.VISIBLE) {
            return false;
        }

        return WidgetCleanManager.isVisible(this);
    }

    private int getWidgetId() {
        if (mWidgetId != null) {
            return mWidgetId;
        }
        final int appWidgetId = WidgetProgressView.getCurrentAppWidgetId(this);
        // An id of -1 or 0 is returned but not cached, so the lookup runs again next time.
        if (appWidgetId > 0) {
            mWidgetId = Integer.valueOf(appWidgetId);
        }
        return appWidgetId;
    }

    public void changeTextColorIfNeeded() {
        if (mIsThemeSetTextColor) {
            return;
        }
        final Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        if (launcher.getLauncherWallpaperManager() == null
                || launcher.getLauncherWallpaperManager().getTextColor() == null) {
            return;
        } else {
            TextColor textColor = launcher.getLauncherWallpaperManager().getTextColor();
            // Applies the wallpaper color only when it differs, which avoids repeated setTextColor
            // calls on every draw.
            if (getCurrentTextColor() != textColor.getTextColor()) {
                setTextViewColor(textColor);
            }
        }
    }

    private void setTextViewColor(TextColor textColor) {
        // Without shadow support, the color is plain black or white, chosen from the wallpaper.
        if (!mIsNeedShadow) {
            setTextColor(WallpaperResolver.isTextBlack() ? Color.BLACK : Color.WHITE);
            return;
        }
        setTextColor(textColor.getTextColor());
        // The shadow layer is reset only when the radius or color differ. The dx and dy offsets
        // are not compared.
        if (getShadowRadius() != textColor.getShadowRadius() ||
            getShadowColor() != textColor.getShadowColor()) {
            super.setShadowLayer(textColor.getShadowRadius(), textColor.getShadowDx()
                , textColor.getShadowDy(), textColor.getShadowColor());
        }
    }

    private void updateRotating(int progess) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "updateRotating, progress = %d", progess));
        if (mCurrentState == null) {
            return;
        }
        mCurrentState.updateRotating(progess);
    }

    private void updateCleanToast(String toast) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "updateCleanToast, toast = %s", toast));
        if (mCurrentState == null) {
            return;
        }
        mCurrentState.updateCleanToast(toast);
    }

    protected void onCallRemoteable(Bundle bundle) {
        if (bundle == null) {
            Logger.warn(TAG, " onCallRemoteable bundle is null");
            return;
        }
        // A missing updateType defaults to 0. Type 0 parses cleanProgress as a rotation progress
        // number, and type 1 uses the same string as toast text.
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
     * Forwards rolling-animation callbacks to whichever state is current.
     */
    private class MyRollingCommand extends RollingCommand {
        @Override
        protected void onNumberUpate(int newNumber) {
            if (mCurrentState == null) {
                return;
            }
            mCurrentState.onRollingNumberUpdate(newNumber);
        }

        @Override
        protected void onRollingComplate() {
            if (mCurrentState == null) {
                return;
            }

            mCurrentState.onRollingNumberComplete();
        }

    }

    private class MyClickListener implements View.OnClickListener {
        private final View.OnClickListener mInnerListener;

        MyClickListener(View.OnClickListener listener) {
            mInnerListener = listener;
        }

        @Override
        public void onClick(View v) {
            // Runs the wrapped listener only when the state's handlerClick returns true.
            Logger.info(TAG, "widget view onclick, state is " + mCurrentState.getName());
            if (!mCurrentState.handlerClick()) {
                return;
            }
            if (mInnerListener != null) {
                mInnerListener.onClick(v);
            }
        }
    }

    private class InitialState extends WidgetViewStatus {
        @Override
        public void enter() {
            int percent = getCurrentMemPercent();
            // Rolls from the shown count to the live memory percent over 1000 ms.
            mRc.setNewTarget(mCurrentCount, percent, 1000L, mInterpolator);
        }

        @Override
        public void onRollingNumberUpdate(int number) {
            updatePercentNow(number);
        }

        @Override
        public void onRollingNumberComplete() {
            transState(mIdelState);
        }

        @Override
        public void onRefresh(int progress) {
            // Sends the running roll toward the newly reported percent.
            mRc.setNewTarget(progress);
        }
    }

    private class IdelState extends WidgetViewStatus {

        @Override
        public boolean handlerClick() {
            // Resets the toast to the default message, stops pending refreshes and shows the live
            // percent immediately. Returning true lets the wrapped listener run.
            mCleanToast = mDefaultToast;
            OneKeyCleanHandler.getInstance().interruptRefresh();
            int currPerc = getCurrentMemPercent();
            updatePercentNow(currPerc);
            return true;
        }

        @Override
        public void updateRotating(int progress) {
            // Only a progress value of 2 starts rotation. Other values are logged and ignored.
            if (progress == 2) {
                Logger.info(TAG, String.format(Locale.ENGLISH, "wdiget=%d idelstate, updateRotating=%d trans to rotating state", getWidgetId(), progress));
                transState(mRotatingState);
            } else {
                Logger.info(TAG, String.format(Locale.ENGLISH, "wdiget=%d idelstate, updateRotating illegal progress=%d", getWidgetId(), progress));
            }
        }

        @Override
        public void onRefresh(int progress) {
            updatePercentNow(progress);
        }
    }

    private class RotatingState extends WidgetViewStatus {

        /**
         * mEndCount is the percent to land on, and mDistance is how far the shown count must fall
         * to reach it.
         */
        private int mEndCount;

        private int mDistance;

        @Override
        public void enter() {
            // Rolls from 0 to 2160 degrees over 6000 ms.
            mRc.setNewTarget(0, ROTATIONG_NUM, ROTATIONG_DURATION, mInterpolator);
            prepareToRotate();
        }

        @Override
        public void onRollingNumberUpdate(int number) {
            mCicleAngle = number % 360;
            // For example, number 1080 gives an angle of 0 and an alpha of 127 (0.5 × 255
            // truncated).
            mCicleAlpha = (int) ((number / (float) ROTATIONG_NUM) * 255);

            // The count falls linearly from start to end. For example, going from 80 to 60 gives a
            // distance of 20. At number 1080 the count is 1080 × 20/2160 + 60 = 70, and at 2160 it
            // is 60.
            final int newCount = (int) ((ROTATIONG_NUM - number) * (mDistance / (float) ROTATIONG_NUM))
                + mEndCount;
            if (mCurrentCount != newCount) {
                updateCurrentNumber(newCount);
            }
            invalidate();
        }

        @Override
        public void onRollingNumberComplete() {
            // On completion, refreshes stop, the state returns to idle, and the toast shows
            // mCleanToast, which is the default or a message received during rotation.
            Logger.info(TAG, String.format(Locale.ENGLISH, "onRollingComplete,id = %d", getCurrentAppWidgetId(WidgetProgressView.this)));
            OneKeyCleanHandler.getInstance().interruptRefresh();
            transState(mIdelState);
            LauncherApplication.showToast(mCleanToast, Toast.LENGTH_SHORT);
        }

        @Override
        public void updateRotating(int progress) {
            Logger.info(TAG,
                String.format(Locale.ENGLISH, "widget=%d updateRotating=%d", getWidgetId(), progress));
            // A further progress update sends the roll to 2160 again with the full duration, and
            // the countdown is recomputed from the count shown now.
            mRc.setNewTarget(ROTATIONG_NUM, ROTATIONG_DURATION);
            prepareToRotate();
        }

        @Override
        public void updateCleanToast(String toast) {
            mCleanToast = toast;
        }

        private void prepareToRotate() {
            int nowPercent = getCurrentMemPercent();
            // If memory use has not dropped below the shown count, the end equals the current
            // count and the distance is 0. For example, a shown 70 and a live 80 keep 70
            // displayed.
            if (mCurrentCount - nowPercent <= 0) {
                nowPercent = mCurrentCount;
            }
            mEndCount = nowPercent;
            mDistance = mCurrentCount - nowPercent;
            // The ring for the final percent fades in over the ring for the current one.
            mEndLine = getLineDrawable(nowPercent);
            mBeginLine = getLineDrawable(mCurrentCount);
        }
    }

    private Drawable getLineDrawable(int currentCount) {
        // For example, 92 returns danger, 80 returns risk and 40 returns normal.
        if (currentCount >= DANGEROUS_PERCENT) {
            return mDangerousLine;
        } else if (currentCount >= RISK_PERCENT) {
            return mRiskLine;
        }
        return mNormalLine;
    }
}
