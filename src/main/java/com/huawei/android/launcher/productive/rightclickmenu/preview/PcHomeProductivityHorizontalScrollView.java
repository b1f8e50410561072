/*
 * Drives a horizontal scroll view that has optional previous and next image buttons to page its
 * content left or right. setPreNextButton attaches one shared touch listener to both buttons. A
 * press tints the pressed button, a release pages in that button's direction and restores the
 * default tint, and a cancel only restores the tint. After every scroll change, each button is
 * enabled with the default tint when the view can still scroll that way, and otherwise it is
 * disabled with the disabled color.
 */
package com.huawei.android.launcher.productive.rightclickmenu.preview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.utils.Logger;

/**
 * a custom horizontal scroll view.
 */
public class PcHomeProductivityHorizontalScrollView extends HorizontalScrollView {
    /**
     * Kept for resolving color resources in setButtonColorChange.
     */
    private Context mContext = null;
    private ImageView mPreButton = null;
    private ImageView mNextButton = null;

    /**
     * PcHomeProductivityHorizontalScrollView.
     *
     * @param context the context
     * @param attrs the AttributeSet
     */
    public PcHomeProductivityHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * colorState is a color resource id, not a color value. The drawable is wrapped, tinted and
     * set back on the button. Views that are not ImageViews, or that have no drawable, are left
     * unchanged.
     */
    private void setButtonColorChange(View v, int colorState) {
        if (!(v instanceof ImageView)) {
            Logger.warn("PcHomeProductivityHorizontalScrollView ",
                    "setButtonColorChange warn, view is not a ImageView.");
            return;
        }

        ImageView buttonView = (ImageView) v;
        Drawable drawable = buttonView.getDrawable();
        if (drawable == null) {
            Logger.warn("PcHomeProductivityHorizontalScrollView ",
                    "setButtonColorChange warn, drawable is null.");
            return;
        }
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrappedDrawable, mContext.getResources().getColor(colorState));
        buttonView.setImageDrawable(wrappedDrawable);
    }

    private OnTouchListener mTouchListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (v == null || event == null) {
                Logger.warn("PcHomeProductivityHorizontalScrollView ",
                        "onTouch input param view or motionEvent is null.");
                // Consumes the event even for bad input, so nothing else handles it.
                return true;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setButtonColorChange(v, R.color.productivity_preview_button_pressed_color);
                    break;
                case MotionEvent.ACTION_UP:
                    // Any view other than the previous button pages right, so only the two buttons
                    // should carry this listener.
                    if (v == mPreButton) {
                        pageScroll(View.FOCUS_LEFT);
                    } else {
                        pageScroll(View.FOCUS_RIGHT);
                    }
                    setButtonColorChange(v, R.color.productivity_preview_button_default_color);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setButtonColorChange(v, R.color.productivity_preview_button_default_color);
                    break;
                default:
                    break;
            }
            // Returning true consumes every event, so the button's own onTouchEvent click handling
            // never runs.
            return true;
        }
    };

    private void setButtonState(ImageView button, boolean state) {
        if (button == null) {
            Logger.warn("PcHomeProductivityHorizontalScrollView ",
                    "setButtonState input param button is null.");
            return;
        }

        // A disabled button stops receiving this touch listener's callbacks, because Android skips
        // touch listeners on disabled views.
        button.setEnabled(state);

        if (state) {
            setButtonColorChange(button, R.color.productivity_preview_button_default_color);
        } else {
            setButtonColorChange(button, R.color.productivity_preview_button_disabled_color);
        }
    }

    /**
     * set pre and next button.
     *
     * @param preButton the pre button
     * @param nextButton the next button
     */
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

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        View child = getChildAt(0);
        if (child == null) {
            Logger.warn("PcHomeProductivityHorizontalScrollView ",
                    "onScrollChanged warn, child is null.");
            return;
        }
        // The last reachable scroll offset; for a child 900 wide inside a view 600 wide, it is
        // 300.
        int scrollMax = child.getMeasuredWidth() - getMeasuredWidth();
        // Continuing the example: at scrollX 0 the previous button is disabled, at 300 the next
        // button is disabled, and anywhere between them both are enabled.
        setButtonState(mPreButton, getScrollX() != 0);
        setButtonState(mNextButton, getScrollX() != scrollMax);
    }
}
