/*
 * Serves as the dock view and hands almost all of its layout, sizing and state work to an
 * implementation that HotseatManager creates once in the constructor. The view keeps its own touch
 * filtering: events with more than one pointer are consumed, events carrying a given edge flag are
 * dropped, and a touch-down interrupts running animations. TouchMonitor records each dispatch.
 * Measure, layout and attach hooks call super first and then the implementation, so the
 * implementation sees the frame's updated size and position. Each visibility change, and each
 * alpha change that passes a filter, is written to the collected log with a stack trace.
 */
package com.huawei.android.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.hotseat.HotseatImpl;
import com.huawei.android.launcher.hotseat.HotseatManager;
import com.huawei.android.launcher.hotseat.PadHotseatImpl;
import com.huawei.android.launcher.monitor.TouchMonitor;
import com.huawei.android.launcher.utils.LogCollectHelper;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 *  The main class for dock bar: including recent bar, mobile service layout in cell layout,
 *  and the icon layout.
 *
 */
public class Hotseat extends FrameLayout implements Insettable {
    /**
     * Assigned once in the constructor and never replaced; every delegating method relies on it
     * being set.
     */
    private HotseatImpl mHotseatImpl;

    public Hotseat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Hotseat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHotseatImpl = HotseatManager.createHotseatImpl();
        // dock bar init
        mHotseatImpl.init(context, this);

        // FrameLayout skips drawing by default; clearing the flag lets this view's draw pass run.
        setWillNotDraw(false);
    }

    public void setup(Launcher launcher) {
        mHotseatImpl.setup(launcher, this);
    }

    public CellLayout getLayout() {
        return mHotseatImpl.getLayout();
    }

    public CellLayout getRecentLayout() {
        return mHotseatImpl.getRecentLayout();
    }

    /**
     * The implementation may have no cockpit or mobile layout; callers receive null instead of an
     * empty Optional.
     */
    public CellLayout getCockpitControlLayout() {
        return mHotseatImpl.getCockpitControlLayout().orElse(null);
    }

    public View getDockLine() {
        return mHotseatImpl.getDockLine();
    }

    public FrameLayout getDockLineArea() {
        return mHotseatImpl.getDockLineArea();
    }

    public CellLayout getMobileLayout() {
        return mHotseatImpl.getMobileLayout().orElse(null);
    }

    public void confirmDockGridSize() {
        mHotseatImpl.confirmDockGridSize();
    }

    public int getOrderInHotseat(int x, int y) {
        return mHotseatImpl.getOrderInHotseat(x, y);
    }

    public int indexToCellX(int index) {
        return mHotseatImpl.indexToCellX(index);
    }

    public int indexToCellY(int index) {
        return mHotseatImpl.indexToCellY(index);
    }

    public int getLayoutChildCount() {
        return mHotseatImpl.getLayoutChildCount();
    }

    public int getMobileChildShowCount() {
        return mHotseatImpl.getMobileChildShowCount();
    }

    public int getCockpitChildShowCount() {
        return mHotseatImpl.getCockpitChildShowCount();
    }

    public int getRecentChildShowCount() {
        return mHotseatImpl.getRecentChildShowCount();
    }

    public boolean isResetDockLayout() {
        return mHotseatImpl.isResetDockLayout();
    }

    public void setResetDockLayout(boolean resetDockLayout) {
        mHotseatImpl.setResetDockLayout(resetDockLayout);
    }

    public int getHotSeatCellCount() {
        return mHotseatImpl.getHotSeatCellCount();
    }

    public void setCellCount(int countX, int countY) {
        mHotseatImpl.setCellCount(countX, countY);
    }

    public void notifyVisibilityChange(boolean show) {
        mHotseatImpl.notifyVisibilityChange(show);
    }

    public void releaseHotseatBlurBackground() {
        mHotseatImpl.releaseHotseatBlurBackground();
    }

    void resetLayout() {
        mHotseatImpl.resetLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHotseatImpl.onFinishInflateImpl();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Builds the hardware layer as the view is attached, before the implementation's own
        // attach hook runs.
        buildLayer();
        mHotseatImpl.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHotseatImpl.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every multi-pointer event keeps it from the children. onTouchEvent then
        // also returns true, so the dock absorbs multi-finger gestures.
        if (ev.getPointerCount() > 1) {
            Logger.info("Hotseat", "onInterceptTouchEvent as pointerCount > 1");
            return true;
        }

        // Despite its name, this holds the masked action, not edge flags.
        final int edgeFlags = ev.getAction() & MotionEvent.ACTION_MASK;
        if(edgeFlags == MotionEvent.ACTION_DOWN) {
        	//stop anim when gesture use in dock
        	AnimationManager.interrupt(2);
        }

        boolean res = super.onInterceptTouchEvent(ev);
        TouchMonitor.dumpTouchEvent(ev, "Hotseat", "onInterceptTouchEvent result: " + res);
        return res;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getPointerCount() > 1) {
            Logger.info("Hotseat", "onTouchEvent as pointerCount > 1");
            return true;
        }

        boolean res = super.onTouchEvent(ev);
        TouchMonitor.dumpTouchEvent(ev, "Hotseat", "onTouchEvent result: " + res);
        return res;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super runs first so the implementation can read this frame's measured size.
        mHotseatImpl.onMeasureImpl(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setInsets(Rect insets) {
        // Insets go only to the implementation; nothing is applied to this FrameLayout itself.
        mHotseatImpl.setInsetsImpl(insets);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Discard events carrying the 0x100 edge flag
        if ((ev.getEdgeFlags() & 0x100) != 0) {
            // Returning true marks the event as handled, so neither the children nor this view's
            // handlers see it, and TouchMonitor does not log it.
            return true;
        }
        TouchMonitor.dumpTouchEvent(ev, "Hotseat", "dispatchTouchEvent begin");
        boolean result = super.dispatchTouchEvent(ev);
        TouchMonitor.dumpTouchEvent(ev, "Hotseat", "dispatchTouchEvent end, result = " + result);
        return result;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Skip layout when the pad hotseat reports there is no need to lay out
        if (mHotseatImpl instanceof PadHotseatImpl &&
                ((PadHotseatImpl) mHotseatImpl).noNeedToLayout()) {
            // Skips both the frame's own layout and the implementation hook, so the children keep
            // their previous positions.
            return;
        }
        super.onLayout(changed, left, top, right, bottom);
        // Runs after super so that the children are placed before the implementation adjusts them.
        mHotseatImpl.onLayoutImpl(changed, left, top, right, bottom);
    }

    @Override
    public String toString() {
        // Adds alpha and visibility to the default description for log output.
        return super.toString() + " alpha = " + getAlpha() + " vis = " + getVisibility();
    }

    @Override
    public void setVisibility(int vis) {
        super.setVisibility(vis);
        // Written on every call, including calls that do not change the value, together with the
        // current alpha, translation, scale and a stack trace.
        LogCollectHelper.getInstance().writeTypeLog("INFO", "Hotseat",
                String.format(Locale.ENGLISH, "setVisibility vis=%d alpha=%f trans=%s scale=%f trace=%s",
                        vis, getAlpha(), getTranslationX() + "/" + getTranslationY(), getScaleX(),
                        Logger.getStackTraceStringNormal()));
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        // Only alpha values accepted by shouldPrintForAlpha are logged, since setAlpha is called
        // far more often than setVisibility during animations.
        if (Utilities.shouldPrintForAlpha(alpha)) {
            LogCollectHelper.getInstance().writeTypeLog("INFO", "Hotseat",
                    String.format(Locale.ENGLISH, "setAlpha vis=%d alpha=%f trans=%s scale=%f trace=%s",
                            getVisibility(), alpha, getTranslationX() + "/" + getTranslationY(), getScaleX(),
                            Logger.getStackTraceStringNormal()));
        }
    }
    /**
     * Gives callers direct access to the delegate for work that this view does not forward.
     */
    public HotseatImpl getHotseatImpl() { return mHotseatImpl; }
}
