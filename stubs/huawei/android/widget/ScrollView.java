/*
 * Stand-in for Huawei's framework widget huawei.android.widget.ScrollView, on the android.widget.ScrollView
 * it extends.
 */
package huawei.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ScrollView extends android.widget.ScrollView {
    public ScrollView(Context context) {
        super(context);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
