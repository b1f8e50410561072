package com.huawei.android.launcher.productive;

import android.view.MotionEvent;

import com.huawei.android.launcher.DragController;
import com.huawei.android.launcher.quickstep.util.TouchController;

/**
 * The drag controller of the PC desktop: the drags of the home screen's controller, fed with the
 * touches of the desktop's drag layer, whose only touch controller it is.
 */
public class PcDragController extends DragController implements TouchController {
    public PcDragController(PcHomeLauncher launcher) {
        super(launcher);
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
