package com.huawei.android.launcher;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Image copy of a view that an animation moves over the drag layer: it takes no touch and is hidden
 * from accessibility, so it never stands in for the view it copies.
 */
public class AnimationImageView extends ImageView {
    public AnimationImageView(Context context) {
        super(context);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
