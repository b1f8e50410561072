/*
 * Stand-in for Huawei's framework helper huawei.android.widget.ActionBarEx: sets the end icon of the
 * action bar's toolbar when that toolbar is a HwToolbar.
 */
package huawei.android.widget;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class ActionBarEx {
    private ActionBarEx() {
    }

    public static void setEndIcon(ActionBar actionBar, View toolbar, boolean isVisible, Drawable icon,
            View.OnClickListener listener) {
        if (actionBar != null && toolbar instanceof HwToolbar) {
            ((HwToolbar) toolbar).setEndIcon(isVisible, icon, listener);
        }
    }
}
