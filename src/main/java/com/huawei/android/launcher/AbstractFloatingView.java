package com.huawei.android.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.huawei.android.launcher.quickstep.util.TouchController;
import com.huawei.android.launcher.views.ActivityContext;
import com.huawei.android.launcher.views.BaseDragLayer;

/**
 * A view that floats over the home screen in the drag layer (a popup of shortcuts, the card
 * container, a form stack's edit sheet...). Each kind answers isOfType for its type bit (2 the
 * shortcuts popup, 4 the card container, 16 a card group's floating view, 32 a form stack's edit
 * sheet); the static helpers find and close the open ones among the drag layer's children, the
 * topmost first.
 */
public abstract class AbstractFloatingView extends LinearLayout implements TouchController {
    /** Every type bit. */
    private static final int TYPE_ALL = 0xFFFFFFFF;

    protected boolean mIsOpen;

    public AbstractFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractFloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Closes the view, with its closing animation when animate is set.
     *
     * @param animate whether to animate
     */
    public final void close(boolean animate) {
        handleClose(animate && isShown());
    }

    /**
     * Does the closing: removes the view from the drag layer, at once or at the end of its
     * animation, and clears mIsOpen.
     *
     * @param animate whether to animate
     */
    protected abstract void handleClose(boolean animate);

    /**
     * Whether the view is of one of the types whose bits are set.
     *
     * @param type type bits
     * @return true when it is
     */
    public abstract boolean isOfType(int type);

    public boolean isOpen() {
        return mIsOpen;
    }

    public void setIsOpen(boolean isOpen) {
        mIsOpen = isOpen;
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * The open floating view of one of the given types, the topmost first.
     *
     * @param activity the activity whose drag layer holds the views
     * @param type type bits
     * @return the view, or null when none is open
     */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractFloatingView> T getOpenView(ActivityContext activity, int type) {
        return (T) getTopOpenViewWithType(activity, type);
    }

    /**
     * The topmost open floating view of one of the given types.
     *
     * @param activity the activity whose drag layer holds the views
     * @param type type bits
     * @return the view, or null when none is open
     */
    public static AbstractFloatingView getTopOpenViewWithType(ActivityContext activity, int type) {
        if (activity == null) {
            return null;
        }
        BaseDragLayer dragLayer = activity.getDragLayer();
        if (dragLayer == null) {
            return null;
        }
        // The drag layer draws its last child on top, so the search goes from the end.
        for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
            View child = dragLayer.getChildAt(i);
            if (child instanceof AbstractFloatingView) {
                AbstractFloatingView view = (AbstractFloatingView) child;
                if (view.isOfType(type) && view.isOpen()) {
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * The topmost open floating view of any type.
     *
     * @param activity the activity whose drag layer holds the views
     * @return the view, or null when none is open
     */
    public static AbstractFloatingView getTopOpenView(ActivityContext activity) {
        return getTopOpenViewWithType(activity, TYPE_ALL);
    }

    /**
     * Closes each open floating view of one of the given types.
     *
     * @param activity the activity whose drag layer holds the views
     * @param animate whether to animate
     * @param type type bits
     */
    public static void closeOpenViews(ActivityContext activity, boolean animate, int type) {
        if (activity == null) {
            return;
        }
        BaseDragLayer dragLayer = activity.getDragLayer();
        if (dragLayer == null) {
            return;
        }
        // Closing may remove the child at once, so the search goes from the end.
        for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
            View child = dragLayer.getChildAt(i);
            if (child instanceof AbstractFloatingView) {
                AbstractFloatingView view = (AbstractFloatingView) child;
                if (view.isOfType(type)) {
                    view.close(animate);
                }
            }
        }
    }

    /**
     * Closes the open floating view of one of the given types, with its animation.
     *
     * @param activity the activity whose drag layer holds the views
     * @param type type bits
     */
    public static void closeOpenContainer(ActivityContext activity, int type) {
        AbstractFloatingView view = getOpenView(activity, type);
        if (view != null) {
            view.close(true);
        }
    }

    public static void closeAllOpenViews(ActivityContext activity, boolean animate) {
        closeOpenViews(activity, animate, TYPE_ALL);
    }

    public static void closeAllOpenViews(ActivityContext activity) {
        closeAllOpenViews(activity, true);
    }
}
