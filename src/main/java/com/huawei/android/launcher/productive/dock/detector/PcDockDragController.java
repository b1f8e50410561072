/*
 * Turns a long-pressed dock icon into a floating drag image that follows the pointer, passing each
 * position to the dock controller. onLongClick marks the pressed view and arms mIsStartDrag, and
 * the swipe detector then routes touch events through onDrag and onDragEnd. The first move after
 * the long click builds the drag view in startDrag, later moves go to dragging, and UP or CANCEL
 * reaches endDrag. Moves for any icon other than the long-pressed one are ignored. The dock
 * dragging flag in PcDockUtils is set when a drag starts and cleared at each drag end.
 */
package com.huawei.android.launcher.productive.dock.detector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.DragView;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.dynamicicon.DynamicIcon;
import com.huawei.android.launcher.productive.PcCellNumCalculator;
import com.huawei.android.launcher.productive.PcDragView;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.PcWorkspace;
import com.huawei.android.launcher.productive.dock.PcDockController;
import com.huawei.android.launcher.productive.dock.PcDockLayoutInfo;
import com.huawei.android.launcher.productive.rightclickmenu.PcRightMenuListener;
import com.huawei.android.launcher.productive.utils.PcDockUtils;
import com.huawei.android.launcher.quickstep.util.SwipeDetector;
import com.huawei.android.launcher.utils.Logger;

/**
 * Dock icon drag controller.
 *
 */
public class PcDockDragController implements SwipeDetector.Listener, PcDockSwipeDetector.DockListener,
        View.OnLongClickListener {
    private static final String TAG = "PcDockDragController ";

    /**
     * Armed by onLongClick and consumed by the next onDrag, so the first move after a long click
     * creates the drag view.
     */
    private boolean mIsStartDrag;
    /**
     * True between a completed startDrag and endDrag; endDrag uses it to skip teardown when no
     * drag began.
     */
    private boolean mIsDragging;
    private PcHomeLauncher mLauncher;
    /**
     * Dock bar bubble view control class.
     */
    private PcDockController mDockController;
    private DragView mDragView;
    /**
     * The view that got the long click. onDrag compares by reference and ignores events for any
     * other icon, and onDragEnd clears it.
     */
    private View mDragedView;

    /**
     * Construct PcDockDragController.
     *
     * @param launcher PcLauncher
     * @param controller PcDockController
     */
    public PcDockDragController(PcHomeLauncher launcher, PcDockController controller) {
        mIsStartDrag = false;
        mIsDragging = false;
        mDragView = null;
        mDragedView = null;
        mLauncher = launcher;
        mDockController = controller;
    }

    /**
     * ACTION_DOWN from the swipe detector lands here and does nothing, because dragging starts
     * only after a long click.
     */
    @Override
    public void onDragStart(MotionEvent event, BubbleTextView icon) {
    }

    /**
     * These SwipeDetector.Listener callbacks do nothing here; dock dragging is driven by the
     * DockListener methods that take a MotionEvent.
     */
    public boolean onDrag(float displacement) {
        return false;
    }

    public void onDragStart(boolean start) {
    }

    public void onDragEnd(float velocity) {
    }

    @Override
    public void onDrag(MotionEvent event, BubbleTextView icon) {
        if (event == null || icon == null) {
            return;
        }

        if (mDragedView != icon) {
            return;
        }

        Logger.info("PcDockDragController ", "onDrag mIsStartDrag" + mIsStartDrag + " event:" + event + " icon:" + icon);
        if (mIsStartDrag) {
            mIsStartDrag = false;
            startDrag(event, icon);
        } else {
            dragging((int) event.getRawX(), (int) event.getRawY());
        }
    }

    @Override
    public void onDragEnd(MotionEvent event, BubbleTextView icon) {
        if (event == null || icon == null) {
            return;
        }
        // Cleared before endDrag, so a later move cannot restart a drag without a new long click.
        mIsStartDrag = false;
        mDragedView = null;
        Logger.info("PcDockDragController ", "onDrag onDragEnd" + mIsStartDrag + " event:" + event + " icon:" + icon);
        endDrag(icon);
    }

    private void startDrag(MotionEvent event, BubbleTextView bubble) {
        // Refreshes a dynamic icon's image before its bitmap is captured for the drag view.
        if (bubble instanceof DynamicIcon) {
            DynamicIcon dynamicIcon = (DynamicIcon) bubble;
            dynamicIcon.callUpdateIcon();
        }

        PcWorkspace workspace = mLauncher.getWorkspace();
        // Falls back to the home dialog's workspace when the launcher has none; with no workspace
        // no drag bitmap can be made, and the drag is not started.
        if (workspace == null && mLauncher.getPcHomeDialog() != null) {
            Logger.info(TAG, "startDrag mLauncher.getWorkspace is null, so getPcHomeDialog to getWorkspace");
            workspace = mLauncher.getPcHomeDialog().getWorkspace();
        }
        if (workspace == null) {
            Logger.info(TAG, "startDrag return by workspace is null event:" + event + " icon:" + bubble);
            return;
        }

        // Offset of the touch inside the icon's content area, used as the drag view's anchor. For
        // example, a touch at x 30 with 6 px horizontal padding gives 24.
        int registrationX = (int) event.getX() - PcDockLayoutInfo.getDockIconHorPadding();
        int registrationY = (int) event.getY() - PcDockLayoutInfo.getDockIconVerPadding();

        boolean isValueOfShortCut = ((TextView) bubble).getTag() instanceof ShortcutInfo;
        ShortcutInfo info = null;
        Bitmap bitmap = null;
        if (isValueOfShortCut) {
            info = (ShortcutInfo) ((TextView) bubble).getTag();
            bitmap = info.mMarkContainerBitmap;
            // For icons in the dock, the mark bitmap is scaled by dock icon size over drag icon
            // size before capture. For example, with sizes 48 and 64 a 32x32 mark becomes 24x24.
            if (PcDockUtils.isViewInDock(bubble) && bitmap != null) {
                int iconSize = PcDockLayoutInfo.getDockIconSize();
                float iconDragSize = PcCellNumCalculator.getInstance(PcHomeLauncher.getLauncher()).getIconSize(false);
                int scaleBitmapHeight = (int) (info.mMarkContainerBitmap.getHeight() * iconSize / iconDragSize);
                int scaleBitmapWidth = (int) (info.mMarkContainerBitmap.getWidth() * iconSize / iconDragSize);
                info.mMarkContainerBitmap = Bitmap.createScaledBitmap(bitmap, scaleBitmapWidth, scaleBitmapHeight, false);
            }
        }
        Canvas canvas = new Canvas();
        Bitmap dragedBitmap = workspace.createDragBitmap(bubble, canvas, 0);
        // Restore the original mark bitmap once the drag bitmap is created.
        if (info != null && bitmap != null) {
            info.mMarkContainerBitmap = bitmap;
        }
        mDragView = new PcDragView(mLauncher, dragedBitmap, registrationX, registrationY,
                0, 0, dragedBitmap.getWidth(), dragedBitmap.getHeight(), 1.0f, true);
        // The drag view and the dock controller both start from this event's raw screen position
        // before the dock is told which icon is being dragged.
        mDragView.show((int) event.getRawX(), (int) event.getRawY());
        mDockController.setDragLocation((int) event.getRawX(), (int) event.getRawY());
        mDockController.dismissOrShowPhone(bubble, false, true);
        mDockController.clearTaskInfoInPhone(bubble);
        mDockController.startDragByDockIcon(bubble);
        Logger.info(TAG, "startDrag registrationX" + registrationX + " registrationY:" + registrationY + " "
                + "getRawX:" + ((int) event.getRawX()) + " getRawY:" + ((int) event.getRawY())
                + " icon:" + bubble + " event:" + event);
        // Set only after every setup step, so endDrag tears down only drags that fully started.
        mIsDragging = true;
        PcDockUtils.setDockDraggingState(true);
    }

    private void dragging(int x, int y) {
        if (mDragView == null) {
            return;
        }
        // Each move closes any open right-click menu, including one that onLongClick may have
        // opened.
        PcRightMenuListener.getInstance().dismissRightMenu();
        mDragView.move(x, y);
        mDockController.dragging(x, y);
        Logger.info(TAG, "draging moveX" + x + " moveY:" + y + " mDragView:" + mDragView);
    }

    private void endDrag(BubbleTextView bubble) {
        // The global flag is cleared even when no drag started, so it cannot stay set after UP or
        // CANCEL.
        PcDockUtils.setDockDraggingState(false);
        if (mDragView == null || !mIsDragging) {
            return;
        }
        mIsDragging = false;
        mDragView.remove();
        mDockController.endDargByDockIcon(bubble);
        mDragView = null;
        Logger.info(TAG, "endDrag icon:" + bubble);
    }

    @Override
    public boolean onLongClick(View view) {
        if (view == null) {
            Logger.warn("PcDockDragController ", "onLongClick param is null");
            return false;
        }

        if (view instanceof BubbleTextView) {
            // Resets the icon's scale to 1 before the menu appears and before any later drag
            // capture.
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
            // The right-click menu is shown only when isPhoneVisible is false for this icon's
            // info.
            if (mDockController != null && !mDockController.isPhoneVisible(((BubbleTextView) view).getInfo())) {
                PcRightMenuListener.getInstance().setIsRightButtonLongPressed(true);
                PcRightMenuListener.getInstance().showRightMenu(view);
            }
        }
        mDragedView = view;
        mIsStartDrag = true;
        PcDockUtils.sendDockClickBroadcast(mLauncher, view);
        // Returns true to consume the long click whether or not a menu was shown; the drag itself
        // begins on the next move.
        return true;
    }

    /**
     * Drops the view reference and removes any drag view still on screen.
     */
    public void releaseResourcesOnDestroy(){
        mDragedView = null;
        if (mDragView != null) {
            mDragView.remove();
            mDragView = null;
        }
    }
}
