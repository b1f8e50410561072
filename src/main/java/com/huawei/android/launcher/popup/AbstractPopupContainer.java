/*
 * Base behaviour for launcher popups that are attached to the drag layer. Closing either hands off
 * to the subclass's animateClose or tears the popup down at once through closeComplete. When a
 * drag that started from the popup ends, the drag view and spring-loaded mode are cleaned up, and
 * blank workspace screens are pruned.
 */
package com.huawei.android.launcher.popup;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.huawei.android.launcher.AbstractFloatingView;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.views.BaseDragLayer;

public abstract class AbstractPopupContainer extends AbstractFloatingView {
    /**
     * Delay passed to exitSpringLoadedDelayed when a drop ends while the launcher is not reported
     * as spring loaded.
     */
    protected static final int EXIT_SPRING_LOADED_DELAY = 500;

    protected final LayoutInflater mInflater;
    protected final Launcher mLauncher;
    protected final Rect mTempRect = new Rect();

    protected boolean mIsAboveIcon;
    protected boolean mDeferContainerRemoval;
    protected BubbleTextView mOriginalIcon;

    protected Animator mOpenCloseAnimator;
    protected final boolean mIsRtl;
    protected boolean mIsLeftAligned;
    protected boolean mIsRightOrLeftAligned;

    public AbstractPopupContainer(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mInflater = LayoutInflater.from(context);
        mLauncher = Launcher.getLauncher(context);
        // The layout direction is read once, at construction, and kept in a final field.
        mIsRtl = RtlUtil.isRtl(getResources());
    }

    @Override
    protected void handleClose(final boolean animate) {
        if (animate) {
            animateClose();
        } else {
            closeComplete();
        }
    }

    protected void closeComplete() {
        // A running open/close animation is cancelled before the flags are reset. The reference is
        // then dropped, so a later close does not cancel it a second time.
        if (mOpenCloseAnimator != null) {
            mOpenCloseAnimator.cancel();
            mOpenCloseAnimator = null;
        }
        mIsOpen = false;
        mDeferContainerRemoval = false;

        // Detaches from whatever getPopupContainer returns, which is the launcher's drag layer
        // unless a subclass overrides it.
        getPopupContainer().removeView(this);
        mLauncher.setLongClickedView(null);
    }

    protected BaseDragLayer getPopupContainer() {
        return mLauncher.getDragLayer();
    }

    /**
     * @param success 拖拽完成状态
     * @param droppedInPlace 只在拖拽完成时有效
     */
    public void onDropCompleted(final View target, final DropTarget.DragObject d, final boolean success,
                                final boolean droppedInPlace) {
        // With a null drag object or launcher, the call only logs, and no view or screen cleanup
        // happens.
        if (d == null || mLauncher == null) {
            Logger.warn("dragObject:" + d + " launcher:" + mLauncher);
            return;
        }

        // Only a drop that is not in place removes the floating drag view. Spring-loaded mode is
        // then left at once if the launcher is in it, and otherwise through the delayed exit.
        if (!droppedInPlace) {
            d.dragView.remove();
            if (mLauncher.isSpringLoaded()) {
                mLauncher.exitSpringLoaded();
            } else {
                mLauncher.exitSpringLoadedDelayed(EXIT_SPRING_LOADED_DELAY);
            }
        }

        Workspace workspace = mLauncher.getWorkspace();
        // Blank screens are pruned whatever the success flags were, except while the workspace is
        // creating or adding a form group.
        if (workspace != null && !workspace.isCreatingOrAddingFormGroup()) {
            workspace.findAndRemoveBlankScreens();
        }
    }

    protected abstract void animateClose();
}
