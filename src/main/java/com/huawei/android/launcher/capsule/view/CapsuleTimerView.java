/*
 * Timer section of the capsule. For CapsuleTimerData it writes the extend text and a time string
 * that the data builds from this view's resources, then colours both text views; any other data
 * type hides it.
 */
package com.huawei.android.launcher.capsule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.capsule.data.CapsuleBaseData;
import com.huawei.android.launcher.capsule.data.CapsuleTimerData;

public class CapsuleTimerView extends CapsuleBaseView {
    private TextView mChronometer;

    private TextView mExtend;

    public CapsuleTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initView() {
        mChronometer = findViewById(R.id.capsule_chronometer);
        // The lookup searches only this view's subtree, so the id shared with CapsuleTextView
        // resolves to this section's own view.
        mExtend = findViewById(R.id.capsule_text_extend);
    }

    @Override
    protected boolean setData(CapsuleBaseData data) {
        if (!(data instanceof CapsuleTimerData)) {
            return false;
        }

        CapsuleTimerData timerData = (CapsuleTimerData) data;
        setText(mExtend, timerData.getExtend());
        String timeText = timerData.getTimeText(getResources());
        setText(mChronometer, timeText);
        setTextColor(data.getFontColor(), mExtend, mChronometer);
        return true;
    }
}
