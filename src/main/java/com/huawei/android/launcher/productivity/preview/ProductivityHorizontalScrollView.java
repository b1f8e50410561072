/*
 * Scrolls its content a page left or right when one of two external image buttons is touched, and
 * greys out the button that points past an end of the scroll range. setPreNextButton hands in the
 * buttons and attaches one shared touch listener to them. onScrollChanged then recomputes both
 * buttons' enabled state and tint after every scroll.
 */
package com.huawei.android.launcher.productivity.preview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.huawei.android.launcher.R;

public class ProductivityHorizontalScrollView extends HorizontalScrollView {
    private Context mContext = null;
    private ImageView mPreButton = null;
    private ImageView mNextButton = null;
    /**
     * Returns true for every event, so the buttons' own click handling never runs. Paging happens
     * only on ACTION_UP, and any view other than mPreButton pages right.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (view == null || motionEvent == null) {
                return true;
            }
            int action = motionEvent.getAction();
            switch (action) {
                case MotionEvent.ACTION_UP:
                    if (view == mPreButton) {
                        pageScroll(FOCUS_LEFT);
                    } else {
                        pageScroll(FOCUS_RIGHT);
                    }
                    setButtonColorChange(view, R.color.preview_button_normal);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setButtonColorChange(view, R.color.preview_button_normal);
                    break;
                case MotionEvent.ACTION_DOWN:
                    setButtonColorChange(view, R.color.preview_button_pressed);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    public ProductivityHorizontalScrollView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
    }

    /**
     * Wraps the drawable with DrawableCompat so the tint also works on older platform versions,
     * then sets the wrapped drawable back on the view. Views that are not ImageViews, and empty
     * images, are ignored.
     */
    private void setButtonColorChange(View view, int colorIdx) {
        if (! (view instanceof ImageView)) {
            return;
        }
        ImageView imageView = (ImageView) view;
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }

        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrappedDrawable, mContext.getResources().getColor(colorIdx));
        imageView.setImageDrawable(wrappedDrawable);
    }

    private void setButtonState(ImageView button, boolean buttonEnabled) {
        if (button == null) {
            return;
        }

        // The framework does not call a disabled view's touch listener, so disabling a button also
        // stops it from paging.
        button.setEnabled(buttonEnabled);
        setButtonColorChange(button, buttonEnabled ? R.color.preview_button_normal : R.color.preview_button_disable);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View childView = getChildAt(0);
        if (childView == null) {
            return;
        }

        // This is the largest scrollX the content allows. With a 1000 px child in a 400 px view it
        // is 600, so the previous button is off at 0 and the next button is off at 600.
        int scrollRange = childView.getMeasuredWidth() - getMeasuredWidth();
        setButtonState(mPreButton, getScrollX() != 0);
        setButtonState(mNextButton, getScrollX() != scrollRange);
    }

    public void setPreNextButton(ImageView preButton, ImageView nextButton) {
        mPreButton = preButton;
        mNextButton = nextButton;

        if (mPreButton != null) {
            mPreButton.setOnTouchListener(mTouchListener);
        }
        if (mNextButton != null) {
            mNextButton.setOnTouchListener(mTouchListener);
        }
    }
}
