package com.huawei.android.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button in a folder's header or empty page (refresh the recommendations, about the ads). The
 * drag layer maps points into it without its own transform, since it animates only its alpha.
 */
public class FolderRefreshButton extends Button {
    public FolderRefreshButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
