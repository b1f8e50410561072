/*
 * Text section of the capsule. setData accepts only CapsuleTextData, fills a title view and an
 * extend view, and applies the data's font colour to both; any other data type makes show hide the
 * section.
 */
package com.huawei.android.launcher.capsule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.capsule.data.CapsuleBaseData;
import com.huawei.android.launcher.capsule.data.CapsuleTextData;

public class CapsuleTextView extends CapsuleBaseView {
    private TextView mTitle;

    private TextView mExtend;

    public CapsuleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initView() {
        mTitle = findViewById(R.id.capsule_text_title);
        mExtend = findViewById(R.id.capsule_text_extend);
    }

    @Override
    protected boolean setData(CapsuleBaseData data) {
        // Returning false lets CapsuleRootView offer the same data to every section and have only
        // the matching ones shown.
        if (!(data instanceof CapsuleTextData)) {
            return false;
        }

        CapsuleTextData textData = (CapsuleTextData) data;
        setText(mTitle, textData.getTitle());
        setText(mExtend, textData.getExtend());
        setTextColor(data.getFontColor(), mTitle, mExtend);
        return true;
    }
}
