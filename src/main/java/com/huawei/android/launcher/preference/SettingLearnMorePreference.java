/*
 * A switch preference row that also carries a learn-more title. After the normal switch binding,
 * it wires that title to open a tips page.
 */
package com.huawei.android.launcher.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.utils.external.TipsJumper;

public class SettingLearnMorePreference extends SettingSwitchPreference {
    public SettingLearnMorePreference(Context context) {
        super(context);
    }

    public SettingLearnMorePreference(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public SettingLearnMorePreference(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder.itemView;
        // A row whose layout lacks the title, or holds something other than a TextView under that
        // id, gets no link.
        if (view != null) {
            View title = view.findViewById(R.id.setting_learn_more_title);
            if (title instanceof TextView) {
                setClickListener((TextView) title);
            }
        }
    }

    private void setClickListener(TextView textView) {
        // The listener is replaced on every bind and reads the preference's context at click time.
        // The two identifiers are passed to TipsJumper unchanged.
        textView.setOnClickListener(
            view -> TipsJumper.jump(getContext(), "SF-10044757_f109", "66"));
    }
}
