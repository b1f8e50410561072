package com.huawei.android.launcher.productive;

import android.view.MotionEvent;

import com.huawei.android.launcher.DragController;
import com.huawei.android.launcher.DragView;
import com.huawei.android.launcher.quickstep.util.TouchController;

/**
 * The drag controller of the PC desktop: the drags of the home screen's controller, fed with the
 * touches of the desktop's drag layer, whose only touch controller it is. Its drag view is a
 * PcDragView, a window of its own over the desktop.
 */
public class PcDragController extends DragController implements TouchController {
    private final PcHomeLauncher mPcLauncher;

    public PcDragController(PcHomeLauncher launcher) {
        super(launcher);
        mPcLauncher = launcher;
    }

    @Override
    protected DragView makeDragView(DragView.DragParam param, int registrationX, int registrationY) {
        return new PcDragView(mPcLauncher, param.getBitmap(), registrationX, registrationY, 0, 0,
                param.getBitmap().getWidth(), param.getBitmap().getHeight(), param.getInitScale());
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
