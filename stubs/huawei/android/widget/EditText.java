/*
 * Stand-in for Huawei's framework widget huawei.android.widget.EditText, on the android.widget.EditText
 * it extends.
 */
package huawei.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class EditText extends android.widget.EditText {
    public EditText(Context context) {
        super(context);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
