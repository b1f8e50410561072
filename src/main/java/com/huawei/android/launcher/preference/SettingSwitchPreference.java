/*
 * A SwitchPreference that binds its own row. It applies card styling, blanks the switch's on and
 * off text, and installs itself as the switch's checked-change listener, so a toggle goes through
 * callChangeListener before the preference state changes. It also records in a flag that the
 * switch was toggled.
 */
package com.huawei.android.launcher.preference;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreference;

import com.huawei.android.launcher.preference.manager.CardStyleManager;

public class SettingSwitchPreference extends SwitchPreference implements CompoundButton.OnCheckedChangeListener {
    private CardStyleManager mCardStyleManager;

    /**
     * Set true on every toggle and never reset in this class; callers clear it through
     * setSwitchChangeFlag.
     */
    private boolean mIsSwitchChangeFlag = false;

    public SettingSwitchPreference(Context context) {
        super(context);
        mCardStyleManager = new CardStyleManager();
    }

    public SettingSwitchPreference(Context context, AttributeSet attr) {
        super(context, attr);
        mCardStyleManager = new CardStyleManager();
    }

    public SettingSwitchPreference(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        mCardStyleManager = new CardStyleManager();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setSwitchChangeFlag(true);
        // If a change listener vetoes the value, the button is flipped back. That flip fires this
        // method again with the old value.
        if (buttonView != null && !callChangeListener(isChecked)) {
            buttonView.setChecked(!isChecked);
            return;
        }
        setChecked(isChecked);
    }

    /**
     * Searches depth-first. A return ends only the current group's loop, so each visited group
     * clears at most its first Switch while parent loops continue.
     */
    private void clearListenerInViewGroup(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }

        int childCount = viewGroup.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = viewGroup.getChildAt(index);
            if (child instanceof Switch) {
                ((Switch) child).setOnCheckedChangeListener(null);
                return;
            }
            if (child instanceof ViewGroup) {
                clearListenerInViewGroup((ViewGroup) child);
            }
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        if (holder == null) {
            return;
        }

        // Before Lollipop, the listener is cleared before super binds the checked state, so that
        // binding cannot fire a listener still attached to the reused row.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup itemView = (ViewGroup) holder.itemView;
            clearListenerInViewGroup(itemView);
        }

        super.onBindViewHolder(holder);
        holder.setDividerAllowedAbove(false);

        mCardStyleManager.onBindViewHolder(this, holder);
        View switchView = holder.itemView;
        if (switchView != null) {
            // For every key except icon_settings, removes the row click handler set by the base
            // binding, so on those rows only the switch itself toggles.
            if (!"icon_settings".equals(getKey())) {
                switchView.setOnClickListener(null);
            }
            View item = switchView.findViewById(android.R.id.switch_widget);
            if (item instanceof Switch) {
                Switch button = (Switch) item;
                button.setTextOn("");
                button.setTextOff("");
                // Attached after super's binding, so this instance handles the switch.
                syncCheckedChangeListener(item);
            }
        }
    }

    private void syncCheckedChangeListener(View check) {
        if (check instanceof CompoundButton) {
            ((CompoundButton) check).setOnCheckedChangeListener(this);
        }
    }

    public boolean getSwitchChangeFlag() {
        return mIsSwitchChangeFlag;
    }

    public void setSwitchChangeFlag(boolean isSwitchChange) {
        this.mIsSwitchChangeFlag = isSwitchChange;
    }
}
