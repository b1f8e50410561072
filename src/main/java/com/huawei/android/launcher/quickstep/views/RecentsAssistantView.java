package com.huawei.android.launcher.quickstep.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.android.launcher.R;

/**
 * The note over the recents cards: "no recent apps" when the list is empty, and for the tasks of
 * another device a note that they run there.
 */
public class RecentsAssistantView extends FrameLayout {
    private final TextView mMessage;

    public RecentsAssistantView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMessage = new TextView(context);
        mMessage.setGravity(Gravity.CENTER);
        mMessage.setText(R.string.recents_empty_message);
        addView(mMessage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE) {
            mMessage.setVisibility(VISIBLE);
        }
        super.setVisibility(visibility);
    }

    public void hideEmptyMessage() {
        mMessage.setVisibility(GONE);
    }

    /** The local device's recents show the empty note; another device's show where its apps run. */
    public void setNormalUiState(boolean isLocalDevice) {
        mMessage.setText(isLocalDevice ? R.string.recents_empty_message : R.string.recents_remote_device_message);
    }
}
