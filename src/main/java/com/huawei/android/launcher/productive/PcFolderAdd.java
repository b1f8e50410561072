package com.huawei.android.launcher.productive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Built from XML. The constructor only passes the context and attributes to LinearLayout.
 */
public class PcFolderAdd extends LinearLayout {
    private View mLastItemView = null;
    private boolean mIsOpenByTouch = false;

    /**
     * Constructor.
     * @param context the context.
     * @param attrs the attribute collection.
     */
    public PcFolderAdd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
