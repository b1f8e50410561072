package com.huawei.android.launcher.productive;

import android.view.MotionEvent;

import com.huawei.android.launcher.DragController;
import com.huawei.android.launcher.DragView;
import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.dragndrop.DragOptions;
import com.huawei.android.launcher.quickstep.util.TouchController;

/**
 * The drag controller of the PC desktop: the drags of the home screen's controller, fed with the
 * touches of the desktop's drag layer, whose only touch controller it is. Its drag view is a
 * PcDragView, a window of its own over the desktop. The dock hears its drags: over the dock's
 * pinned area an app opens a slot, and released there it is pinned in it.
 */
public class PcDragController extends DragController implements TouchController, DragController.DragListener {
    private final PcHomeLauncher mPcLauncher;

    public PcDragController(PcHomeLauncher launcher) {
        super(launcher);
        mPcLauncher = launcher;
        addDragListener(this);
    }

    @Override
    protected DragView makeDragView(DragView.DragParam param, int registrationX, int registrationY) {
        return new PcDragView(mPcLauncher, param.getBitmap(), registrationX, registrationY, 0, 0,
                param.getBitmap().getWidth(), param.getBitmap().getHeight(), param.getInitScale());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The dock reads the pointer on the screen. Released over its pinned area, the app is the
        // dock's: the desktop's drop is cancelled (its icon back in its cell) and the dock pins it.
        if (isDragging() && mPcLauncher.getDockController().dragging((int) ev.getRawX(), (int) ev.getRawY())
                && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            cancelDrag();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onDragStart(DropTarget.DragObject dragObject, DragOptions options) {
        mPcLauncher.getDockController().startDrag(dragObject.dragInfo);
    }

    @Override
    public void onDragEnd() {
        mPcLauncher.getDockController().endDarg();
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        return onTouchEvent(ev);
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        return onInterceptTouchEvent(ev);
    }
}
