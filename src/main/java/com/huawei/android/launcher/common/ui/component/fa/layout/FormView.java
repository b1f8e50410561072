/*
 * Linear layout that holds a form card, its content area, a default placeholder with an image, and
 * a title, all found by id after inflation. Touch interception goes to a listener when one is
 * present; otherwise the layout's default rule applies.
 */
package com.huawei.android.launcher.common.ui.component.fa.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.launcher.common.R;
import com.huawei.android.launcher.common.ui.component.common.event.IOnInterceptTouchEventListener;

/**
 * Create form contents view class.
 */
public class FormView extends LinearLayout {
    private IOnInterceptTouchEventListener mOnInterceptTouchEventListener;

    public FormView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each lookup casts to a concrete type, so inflating a layout where one of these ids
        // belongs to a different view class throws ClassCastException here, while a missing id
        // just yields null.
        FormContentView formContent = (FormContentView) findViewById(R.id.form_view_content);
        FormCardView formHost = (FormCardView) findViewById(R.id.form_view_host);
        FrameLayout defaultContent = (FrameLayout) findViewById(R.id.form_view_content_default);
        ImageView defaultImg = (ImageView) findViewById(R.id.form_view_content_default_image);
        TextView title = (TextView) findViewById(R.id.form_view_title);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mOnInterceptTouchEventListener == null) {
            return super.onInterceptTouchEvent(ev);
        }
        return mOnInterceptTouchEventListener.onInterceptTouchEvent(ev);
    }
}
