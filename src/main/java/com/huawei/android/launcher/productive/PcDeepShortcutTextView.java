/*
 * Hover enter and exit switch the text view's background between two themed colour resources.
 * Every non-null hover event is reported as handled.
 */
package com.huawei.android.launcher.productive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.huawei.android.launcher.shortcuts.DeepShortcutTextView;
import com.huawei.android.launcher.utils.Logger;

/**
 * Deep shortcut text view that changes its background on hover
 */
public class PcDeepShortcutTextView extends DeepShortcutTextView {
    public PcDeepShortcutTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * dispose hover action
     *
     * @param event MotionEvent the HoverEvent
     * @return true
     */
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (event == null) {
            Logger.warn("BubbleTextView", "onHoverEvent input param is null.");
            // A null event is reported as not handled.
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                setBackgroundColor(getResources().getColor(-2147418098,
                        getContext().getTheme()));
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                setBackgroundColor(getResources().getColor(-2147418101,
                        getContext().getTheme()));
                break;
            default:
                break;
        }
        // Other hover actions, such as moves, are also reported as handled, without any change to
        // the background.
        return true;
    }
}
