/*
 * Stand-in for Huawei's framework toolbar huawei.android.widget.HwToolbar: the android.widget.Toolbar it
 * extends, with an optional icon button at its end.
 */
package huawei.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toolbar;

public class HwToolbar extends Toolbar {
    private ImageButton mEndIcon;

    public HwToolbar(Context context) {
        super(context);
    }

    public HwToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows or hides the end icon, with its image and click listener.
     */
    public void setEndIcon(boolean isVisible, Drawable icon, View.OnClickListener listener) {
        if (mEndIcon == null) {
            mEndIcon = new ImageButton(getContext());
            mEndIcon.setBackground(null);
            addView(mEndIcon, new Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.END | Gravity.CENTER_VERTICAL));
        }
        mEndIcon.setImageDrawable(icon);
        mEndIcon.setOnClickListener(listener);
        mEndIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setEndContentDescription(CharSequence description) {
        if (mEndIcon != null) {
            mEndIcon.setContentDescription(description);
        }
    }
}
