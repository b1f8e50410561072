/*
 * Measures with the width spec passed as the height spec too, so both directions get the same
 * constraint; with an exact width the layout comes out square.
 */
package com.huawei.android.launcher.newhomescreen.introduce;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquaresRelativeLayout extends RelativeLayout {
    public SquaresRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
