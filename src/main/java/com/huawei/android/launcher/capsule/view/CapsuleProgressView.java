/*
 * Progress section of the capsule. setData accepts only CapsuleProgressData, writes either a
 * percentage or a progress-and-max string into one text view, and then applies the data's font
 * colour.
 */
package com.huawei.android.launcher.capsule.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.TextView;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.capsule.data.CapsuleBaseData;
import com.huawei.android.launcher.capsule.data.CapsuleProgressData;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

public class CapsuleProgressView extends CapsuleBaseView {
    private static final String TAG = "CapsuleProgressView";
    private TextView mProgress;

    public CapsuleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initView() {
        mProgress = findViewById(R.id.capsule_progress);
    }

    private void setProgress(int max, int progress, boolean indeterminate) {
        // A non-positive max would divide by zero below. For invalid values the text keeps its
        // previous content, yet setData still returns true, so the section stays visible.
        if (max <= 0 || progress < 0) {
            Logger.info(TAG, "invalid max or progress");
            return;
        }

        Resources resources = getResources();
        final String progressPercentStr;
        if (indeterminate) {
            // The 100L literal makes the product long, so large progress values cannot overflow
            // int. Integer division truncates: progress 37 of max 200 gives 3700 / 200 = 18.
            long ratio = progress * 100L / max;
            progressPercentStr = resources.getString(R.string.status_bar_capsule_progress_percent, ratio);
        } else {
            progressPercentStr = resources.getString(R.string.status_bar_capsule_progress_proportion, progress, max);
        }

        Optional.ofNullable(mProgress).ifPresent(each -> each.setText(progressPercentStr));
    }

    @Override
    protected boolean setData(CapsuleBaseData data) {
        if (!(data instanceof CapsuleProgressData)) {
            return false;
        }

        CapsuleProgressData capsuleData = (CapsuleProgressData) data;
        setProgress(capsuleData.getMax(), capsuleData.getProgress(), capsuleData.isIndeterminate());
        setTextColor(data.getFontColor(), mProgress);
        return true;
    }
}
