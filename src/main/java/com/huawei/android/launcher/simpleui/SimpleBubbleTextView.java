package com.huawei.android.launcher.simpleui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.huawei.android.launcher.R;

/**
 * An app of the simple mode's add lists (all apps, downloads): its icon and title, tagged with the app.
 */
public class SimpleBubbleTextView extends TextView {
    public SimpleBubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the app with its icon from the cache, above the title or, when isIconOnTop is false,
     * before it.
     */
    public void applyFolderIconFromBubbleTextView(SimpleApplicationInfo info, SimpleIconCache iconCache,
            boolean isIconOnTop) {
        setTag(info);
        setText(info.title);
        Bitmap bitmap = info.getIcon(iconCache);
        Drawable icon = bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
        if (icon != null) {
            int size = getResources().getDimensionPixelSize(R.dimen.simple_bubble_icon_size);
            icon.setBounds(0, 0, size, size);
        }
        setCompoundDrawables(isIconOnTop ? null : icon, isIconOnTop ? icon : null, null, null);
    }
}
