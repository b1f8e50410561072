package com.huawei.android.launcher.views;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewParent;

import com.huawei.android.launcher.AbstractFloatingView;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.DragController;
import com.huawei.android.launcher.FolderRefreshButton;
import com.huawei.android.launcher.InsettableFrameLayout;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.hiboard.IntelligentManager;
import com.huawei.android.launcher.monitor.TouchMonitor;
import com.huawei.android.launcher.quickstep.thirdhome.MultiValueAlpha;
import com.huawei.android.launcher.quickstep.util.TouchController;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.interact.GestureUtil;

import java.io.PrintWriter;
import java.util.Locale;
import java.util.Optional;

/**
 * Base draging layer.
 *
 * @param <T> Is ActivityContext and context.
 */
public abstract class BaseDragLayer<T extends Context & ActivityContext> extends InsettableFrameLayout {
    /** Hit rect used when checking whether an event is over a view. */
    protected Rect mHitRect = new Rect();
    /**
     * Resolved once in the constructor, which throws if the context chain holds no
     * ActivityContext.
     */
    protected final T mActivity;
    /**
     * Shared scratch buffer that getDescendantRectRelativeToSelf overwrites on every call. Copy
     * its values before the next call.
     */
    protected final int[] mTmpXY = new int[2];
    protected TouchController[] mControllers;
    protected TouchController mActiveController;
    protected TouchController mProxyTouchController;
    @ViewDebug.ExportedProperty(category = "launcher")
    private final RectF mSystemGestureRegion = new RectF();
    private final MultiValueAlpha mMultiValueAlpha;
    /**
     * Bit flags. 0x1 is set while a pointer is down, 0x2 marks a down inside the system gesture
     * margins, and 0x4 is cleared by finishProxyEvent. Controllers are not searched while 0x2 or
     * 0x4 is set.
     */
    private int mTouchDispatchState = 0;
    private BubbleTextView mAccessibilityFocusedView = null;

    public BaseDragLayer(Context context, AttributeSet attrs, int alphaChannelCount) {
        super(context, attrs);
        // Unchecked cast: T is only as correct as the context this view was inflated with.
        mActivity = (T) ActivityContext.lookupContext(context);
        mMultiValueAlpha = new MultiValueAlpha(this, alphaChannelCount);
    }

    /**
     * setup
     */
    public void setup() {
        Logger.verbose("setup");
    }

    /**
     * Set dump data for log.
     * @param prefix includes info will be printed.
     * @param writer PrintWriter from outside
     */
    public void dump(String prefix, PrintWriter writer) {
        if (writer == null) {
            Logger.err("BaseDragLayer ", "dump writer is null");
            return;
        }
        writer.println(prefix + "DragLayer");
        if (mActiveController != null) {
            writer.println(prefix + "\tactiveController: " + mActiveController);
            mActiveController.dump(prefix + "\t", writer);
        }
        writer.print(prefix + "\tDragLayer view property");
        writer.print("\talpha = " + getAlpha());
        writer.print("\tvisibility = " + getVisibility());
        writer.print("\ttranslationX = " + getTranslationX());
        writer.print("\tscaleX = " + getScaleX());
        writer.print("\tscaleY = " + getScaleY());
        writer.println("\tdragLayerAlpha : " + mMultiValueAlpha);
    }

    /**
     * Determine the rect bounds of a descendent relative to this view.
     *
     * @param descendant The descendant whose bounds we are searching for.
     * @param coord The rect into which to place the results.
     * @return The factor by which this descendant is scaled relative to this
     *         DragLayer. Caution
     *         this scale factor is assumed to be equal in X and Y, and so if at
     *         any point this assumption fails, we will need to return a pair of
     *         scale factors.
     */
    public float getDescendantRectRelativeToSelf(View descendant, Rect coord) {
        return getDescendantRectRelativeToSelf(descendant, coord, -1);
    }

    /**
     * Determine the rect bounds of a descendent relative to this view.
     *
     * @param descendant The descendant whose bounds we are searching for.
     * @param coord The rect into which to place the results.
     * @param animationLeftSize size passed to setAnimationLeftSize for each ancestor, or -1 for none.
     * @return The factor by which this descendant is scaled relative to this
     *         DragLayer. Caution
     *         this scale factor is assumed to be equal in X and Y, and so if at
     *         any point this assumption fails, we will need to return a pair of
     *         scale factors.
     */
    public float getDescendantRectRelativeToSelf(View descendant, Rect coord, int animationLeftSize) {
        // This local shadows the field, so both names refer to the same shared array.
        int[] mTmpXY = this.mTmpXY;
        // Starting from (0,0) makes the mapped point the descendant's top-left corner.
        mTmpXY[0] = 0;
        mTmpXY[1] = 0;
        float scale = getDescendantCoordRelativeToSelf(descendant, mTmpXY, animationLeftSize);

        // Stretch this rect by the scale.
        int left = mTmpXY[0];
        int top = mTmpXY[1];
        // Example: an origin of (10,20) with scale 0.5 and a 100x60 measured size gives the rect
        // (10,20,60,50). With a null descendant or coord, coord is left untouched.
        if (descendant != null && coord != null) {
            coord.set(left, top, (int) (left + scale * descendant.getMeasuredWidth()),
                (int) (top + scale * descendant.getMeasuredHeight()));
        }
        return scale;
    }

    /**
     * Called for each ancestor while computing descendant coordinates;
     * subclasses may override it.
     *
     * @param iv The ancestor view.
     * @param size the size passed by the caller.
     * @param level Nested depth.
     */
    public void setAnimationLeftSize(View iv, int size, int level) {
        Logger.verbose("setAnimationLeftSize");
    }

    /**
     * Determine the coord bounds of a descendent relative to this view.
     *
     * @param descendant The descendant whose bounds we are searching for.
     * @param coord The rect into which to place the results.
     * @return The factor by which this descendant is scaled relative to this
     *         DragLayer. Caution this scale factor is assumed to be equal in X
     *         and Y, and if at any point this assumption fails, we will need to
     *         return a pair of scale factors.
     */
    public float getDescendantCoordRelativeToSelf(View descendant, int[] coord) {
        return getDescendantCoordRelativeToSelf(descendant, coord, -1);
    }

    /**
     * Determine the coord bounds of a descendent relative to this view.
     *
     * @param descendant The descendant whose bounds we are searching for.
     * @param coord The rect into which to place the results.
     * @param recurDelay size passed to setAnimationLeftSize for each ancestor, or -1 for none.
     * @return The factor by which this descendant is scaled relative to this
     *         DragLayer. Caution this scale factor is assumed to be equal in X
     *         and Y, and if at any point this assumption fails, we will need to
     *         return a pair of scale factors.
     */
    public float getDescendantCoordRelativeToSelf(View descendant, int[] coord, int recurDelay) {
        // On invalid input, coord is left unchanged and the scale is reported as 1.
        if (descendant == null || coord == null || coord.length < 2) {
            Logger.warn("BaseDragLayer ",
                "getDescendantCoordRelativeToSelf , descendant or coord is null , or coord.length < 2");
            return 1.0f;
        }
        float[] pt = {coord[0], coord[1]};

        // For these two types the view's own transform (translation, rotation, scale) is not
        // applied; only its left and top are added.
        if (!(descendant instanceof FolderRefreshButton) && !(descendant instanceof CardFolder)) {
            descendant.getMatrix().mapPoints(pt);
        }

        // Cumulative scale relative to this layer
        float scale = 1.0f * descendant.getScaleX();

        // The descendant's own scroll is not subtracted, because scrolling moves a view's
        // children, not the view itself.
        pt[0] += descendant.getLeft();
        pt[1] += descendant.getTop();
        // When the descendant is this layer, coord is not written and the scale is returned as is.
        if ((descendant instanceof BaseDragLayer) && descendant.equals(this)) {
            return scale;
        }

        ViewParent viewParent = descendant.getParent();
        // level is 1 for the direct parent and grows by one for each ancestor above it.
        int level = 1;
        while (viewParent instanceof View) {
            if (viewParent == this) {
                // Set the coord of the rectangle in coord.
                coord[0] = Math.round(pt[0]);
                coord[1] = Math.round(pt[1]);
                return scale;
            }

            View view = (View) viewParent;
            view.getMatrix().mapPoints(pt);
            scale *= view.getScaleX();
            // -1 turns off the per-ancestor callback.
            if (recurDelay != -1) {
                setAnimationLeftSize(view, recurDelay, level);
            }
            level++;
            // The ancestor's scroll is subtracted because it shifts where its children are drawn.
            pt[0] += view.getLeft() - view.getScrollX();
            pt[1] += view.getTop() - view.getScrollY();
            viewParent = view.getParent();
        }
        // viewTree are not same.
        // Set the coord of the rectangle in coord.
        coord[0] = Math.round(pt[0]);
        coord[1] = Math.round(pt[1]);
        return scale;
    }

    /**
     * judge whether event's position is included in the view rect
     *
     * @param view target view
     * @param ev touch event
     * @return true event's position is included in view
     */
    public boolean isEventOverView(View view, MotionEvent ev) {
        if (view == null || ev == null) {
            Logger.warn("BaseDragLayer ", "isEventOverView , view or ev is null");
            return false;
        }
        return isEventOverView(view, new PointF(ev.getX(), ev.getY()));
    }

    /**
     * judge whether the point is included in the view rect
     *
     * @param view target view
     * @param ev touch point
     * @return true point is included in view
     */
    public boolean isEventOverView(View view, PointF ev) {
        if (view == null || ev == null) {
            Logger.warn("BaseDragLayer ", "isEventOverView , view or ev is null");
            return false;
        }
        // Uses the shared mHitRect. The point must be in this layer's coordinates and is truncated
        // to int before the test.
        getDescendantRectRelativeToSelf(view, mHitRect);
        return mHitRect.contains((int) ev.x, (int) ev.y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        TouchMonitor.dumpTouchEvent(ev, "BaseDragLayer ", "onInterceptTouchEvent begin",
            "mTouchDispatchState = " + mTouchDispatchState, "mActiveController = " + mActiveController);
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // do nothing
        } else if (action == MotionEvent.ACTION_DOWN) {
            ((ActivityContext) mActivity).finishAutoCancelActionMode();
        }
        boolean result = findActiveController(ev);
        TouchMonitor.dumpTouchEvent(ev, "BaseDragLayer ", "onInterceptTouchEvent end",
            "mTouchDispatchState = " + mTouchDispatchState, "mActiveController = " + mActiveController,
            "result = " + result);
        return result;
    }

    /**
     * Sets the currently active controller.
     */
    protected boolean findActiveController(MotionEvent ev) {
        // Cleared first so that a controller from a previous gesture never receives this event.
        mActiveController = null;
        // No controller is looked for while the down was in the system gesture margins or the 0x4
        // flag is set.
        if ((mTouchDispatchState & 0x6) == 0) {
            TouchController controller = findControllerToHandleTouch(ev);
            mActiveController = controller;
            if (controller != null) {
                Logger.info("BaseDragLayer ", String.format(Locale.ENGLISH,
                    "findActiveController, mActiveController=%s", controller.getClass().getSimpleName()));
                return true;
            }
        }
        return false;
    }

    private TouchController findControllerToHandleTouch(MotionEvent ev) {
        // No controller while gestures are disabled for this event.
        if (GestureUtil.shouldDisableGestures(ev)) {
            return null;
        }

        // The topmost open floating view gets the first chance. After that, mControllers is tried
        // in array order and the first one that claims the event wins.
        TouchController abstractFloatingView = AbstractFloatingView.getTopOpenView((ActivityContext) mActivity);
        if (abstractFloatingView != null && abstractFloatingView.onControllerInterceptTouchEvent(ev)) {
            return abstractFloatingView;
        }

        if (mControllers == null || mControllers.length == 0) {
            Logger.warn("TouchManager findActiveController with invalid mControllers");
            return null;
        }
        for (TouchController touchController : mControllers) {
            if (touchController.onControllerInterceptTouchEvent(ev)) {
                return touchController;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        TouchMonitor.dumpTouchEvent(ev, "BaseDragLayer ", "onTouchEvent begin",
            "mActiveController = " + mActiveController);
        if (ev.getAction() == MotionEvent.ACTION_UP) {
        }
        boolean result;
        // Once a controller is active it gets every event. Without one, interception is retried,
        // so a controller can still claim the gesture here.
        if (mActiveController != null) {
            result = mActiveController.onControllerTouchEvent(ev);
            TouchMonitor.dumpTouchEvent(ev, "BaseDragLayer ", "onTouchEvent end",
                "mActiveController = " + mActiveController.getClass().getSimpleName(), "result = " + result);
        } else {
            result = findActiveController(ev);
            TouchMonitor.dumpTouchEvent(ev, "BaseDragLayer ", "onTouchEvent end", "result = " + result);
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                // State is updated before super dispatch, so interception during this same event
                // already sees it.
                mTouchDispatchState |= 0x1;
                // Example: with width 1080 and a right margin of 40, a down at x greater than 1040
                // sets 0x2.
                if (y < mSystemGestureRegion.top || x < mSystemGestureRegion.left || x > getWidth() - mSystemGestureRegion.right
                        || y > getHeight() - mSystemGestureRegion.bottom) {
                    mTouchDispatchState |= 0x2;
                } else {
                    mTouchDispatchState &= ~0x2;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Up or cancel clears 0x1 and 0x2 but keeps 0x4, which only finishProxyEvent
                // clears.
                mTouchDispatchState &= ~0x3;
                break;
            }
            default:
                break;
        }
        // Forwards the event to the accessibility-focused icon before normal dispatch.
        showAbilityFormTackBack(ev);
        TouchMonitor.dumpTouchEvent(ev, "BaseDragLayer ", "dispatchTouchEvent begin",
                "mTouchDispatchState = " + mTouchDispatchState,
                "hiBoard=" + Optional.ofNullable(Launcher.getLauncher())
                        .map(launcher -> "showing?" + launcher.isHiboardShowing() + " moving?"
                                + launcher.isMovingToHiboard()).orElse("null"),
                "backHomeAnim=" + LauncherAnimUtils.getBackHomeAnimatioStatus());
        super.dispatchTouchEvent(ev);
        TouchMonitor.dumpTouchEvent(ev, "BaseDragLayer ", "dispatchTouchEvent end",
                "mTouchDispatchState = " + mTouchDispatchState);
        IntelligentManager.resetTouchEvent(ev);
        // Always reports the event as consumed, whatever the children returned.
        return true;
    }

    private void showAbilityFormTackBack(MotionEvent ev) {
        Launcher launcher = Launcher.getLauncher();
        // The focused view is dropped when TalkBack is off or there is no launcher or drag
        // controller. It only receives events while no drag is running.
        if (!TalkBackUtils.isTalkbackEnabled() || launcher == null) {
            mAccessibilityFocusedView = null;
            return;
        }

        DragController dragController = launcher.getDragController();
        if (dragController == null) {
            mAccessibilityFocusedView = null;
            return;
        }

        boolean isDragging = dragController.isDragging();
        if (mAccessibilityFocusedView != null && !isDragging) {
            mAccessibilityFocusedView.onTouchEvent(ev);
        }
    }

    /**
     * end proxy event.
     *
     * @param ev event
     */
    public void finishProxyEvent(MotionEvent ev) {
        if (ev != null) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mProxyTouchController = null;
                // The proxy controller and flag 0x4 are released only at the end of a gesture.
                mTouchDispatchState &= ~(0x4);
            }
        }
    }

    @Override
    public String toString() {
        String string = new StringBuilder(256).append(super.toString())
            .append(' ')
            .append("alpha = ")
            .append(getAlpha())
            .append(',')
            .append("vis = ")
            .append(getVisibility())
            .append(',')
            .append("translationX = ")
            .append(getTranslationX())
            .append(',')
            .append("translationY = ")
            .append(getTranslationY())
            .append(',')
            .append("scaleX = ")
            .append(getScaleX())
            .append(',')
            .append("scaleY = ")
            .append(getScaleY())
            .toString();
        return string;
    }

    public BubbleTextView getAccessibilityFocusedView() {
        return mAccessibilityFocusedView;
    }

    public void setAccessibilityFocusedView(BubbleTextView accessibilityFocusedView) {
        mAccessibilityFocusedView = accessibilityFocusedView;
    }

    /**
     * Layout params with an optional custom position.
     *
     */
    public static class LayoutParams extends InsettableFrameLayout.LayoutParams {
        /**
         * The custom position is stored in mLeft and mTop, which are exposed through getX and
         * getY.
         */
        private boolean isCustomPosition = false;

        private int mTop;
        private int mLeft;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public boolean getIsCustomPosition() {
            return isCustomPosition;
        }

        public void setIsCustomPosition(boolean isCustomPosition) {
            this.isCustomPosition = isCustomPosition;
        }

        /**
         * Gets x.
         *
         * @return returns x.
         */
        public int getX() {
            return mLeft;
        }

        /**
         * Sets x.
         *
         * @param x XCooordinate.
         */
        public void setX(int x) {
            mLeft = x;
        }

        /**
         * Gets y.
         *
         * @return returns y.
         */
        public int getY() {
            return mTop;
        }

        /**
         * Sets y.
         *
         * @param y YCooordinate.
         */
        public void setY(int y) {
            mTop = y;
        }
    }
}
