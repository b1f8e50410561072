/*
 * A LinearLayout that inflates the slide content layout into itself and keeps its image, title and
 * description views, so the multi-page guide can fill each page. The one- and two-argument
 * constructors chain to the three-argument one with null attrs and style 0. Callers null-check the
 * returned views before use.
 */
package com.huawei.android.launcher.common.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.launcher.R;

/**
 * 引导弹窗中，多页翻页展示框
 *
 */

public class DialogSlideContentView extends LinearLayout {
    private ImageView mImageView;
    private TextView mTitleTextView;
    private TextView mDescriptionTextView;

    public DialogSlideContentView(Context context) {
        this(context, null);
    }

    public DialogSlideContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogSlideContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root attaches the children directly, so the findViewById
        // calls that follow search them.
        inflate(context, R.layout.dialog_activity_slide_content_layout, this);
        mImageView = findViewById(R.id.animation_view);
        mTitleTextView = findViewById(R.id.dialog_title);
        mDescriptionTextView = findViewById(R.id.dialog_description);
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public TextView getDescriptionTextView() {
        return mDescriptionTextView;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    @Override
    public String toString() {
        return "[ mImageView = " + mImageView + " mTitleTextView = " + mTitleTextView
            + " mDescriptionTextView = " + mDescriptionTextView + "  ]";
    }
}
