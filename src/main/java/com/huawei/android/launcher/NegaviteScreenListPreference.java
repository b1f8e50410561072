/*
 * A list preference with three fixed negative-screen choices whose labels come from string
 * resources and serve as both entries and entry values. Two maps translate between a label and its
 * stored type code (1, 2, 4) and between a type code and the label's position. On construction,
 * and whenever updateIndex is called, the type from HomeMoreSettingsFragment is passed to
 * updateListEntries, which saves it to the HiBoard client, Settings and the settings store, then
 * shows its label as value and summary. Type 3 is left alone, so the list keeps its previous
 * value.
 */
package com.huawei.android.launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import com.huawei.android.launcher.hiboard.HiBoardClientManager;
import com.huawei.android.launcher.homemoresettings.HomeMoreSettingsFragment;
import com.huawei.android.launcher.preference.manager.CardStyleManager;
import com.huawei.android.launcher.utils.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Negavite Screen List Preference
 */
public class NegaviteScreenListPreference extends ListPreference {
    private Map<String, Integer> mEntris2Type = new HashMap<String, Integer>(16);
    private Map<String, Integer> mType2Entris = new HashMap<String, Integer>(16);
    private String[] mEntryValues;
    private HomeMoreSettings mHomeMoreSettings;
    private CardStyleManager mCardStyleManager = new CardStyleManager();

    public NegaviteScreenListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be a HomeMoreSettings, otherwise this cast throws ClassCastException;
        // the three labels are read from it.
        mHomeMoreSettings = (HomeMoreSettings) context;
        mEntryValues = new String[]{mHomeMoreSettings.getString(R.string.hw_assistant_summary),
                mHomeMoreSettings.getString(R.string.google_assistant_summary),
                mHomeMoreSettings.getString(R.string.off_assistant_summary)};
        // initListEntries needs mEntryValues filled just above, since both maps are keyed by or
        // point into those labels.
        initListEntries();
        setEntries(mEntryValues);
        setEntryValues(mEntryValues);
    }

    private void initListEntries() {
        entris2Type();
        type2Entris();
        updateIndex();
    }

    private void entris2Type() {
        mEntris2Type.put(mEntryValues[0], 1);
        mEntris2Type.put(mEntryValues[1], 2);
        mEntris2Type.put(mEntryValues[2], 4);
    }

    private void type2Entris() {
        // Keys are type codes as strings and values are positions in mEntryValues: "4" maps to 2,
        // the third label, which mEntris2Type maps back to 4.
        mType2Entris.put(String.valueOf(4), 2);
        mType2Entris.put(String.valueOf(1), 0);
        mType2Entris.put(String.valueOf(2), 1);
    }

    public void updateIndex() {
        int type = HomeMoreSettingsFragment.getNegaviteScreenIndex();
        if (type == 3) {
            Logger.info("LayoutListPreference ", " NegativeScreen type is ONLY_HUAWEI");
            return;
        }
        updateListEntries(type);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.setDividerAllowedAbove(false);
        mCardStyleManager.onBindViewHolder(this, holder);
    }

    /**
     * get current layout index
     *
     * @param currentValues value
     * @return index
     */
    public int getCurrentLayoutIndex(String currentValues) {
        Logger.info("LayoutListPreference ", "getCurrentLayoutIndex entryValue = " + currentValues);
        if (currentValues != null) {
            // The label is looked up in mEntryValues and its type code returned; a null label
            // falls back to the type already stored in Settings.
            return mEntris2Type.get(mEntryValues[Arrays.asList(mEntryValues).indexOf(currentValues)]);
        } else {
            return Settings.getNegativeScreenType();
        }
    }

    /**
     * List entries
     *
     * @param cellsIndex cell index
     */
    public void updateListEntries(int cellsIndex) {
        Logger.info("LayoutListPreference ", "cellsIndex = " + cellsIndex);
        // Worked case: cellsIndex 2 gives position 1, the second label, whose code is 2, so the
        // same type is saved and that label shown.
        int entriesIndex = mType2Entris.get(String.valueOf(cellsIndex));
        if (entriesIndex >= mEntryValues.length) {
            Logger.err("LayoutListPreference ", "initListEntries cellsIndex:" + cellsIndex
                    + "  mEntries.length :" + mEntryValues.length);
            return;
        }

        int chooseType = mEntris2Type.get(mEntryValues[entriesIndex]);
        // The type is pushed to the HiBoard client, the static Settings value and the settings
        // store under a key chosen by launcher type, before the displayed value changes.
        HiBoardClientManager.getInstance().onPreferenceChanged(chooseType);
        Settings.setNegativeScreenType(chooseType);
        LauncherApplication.getActiveInstance().getSettings()
                .saveIntValueToSettingsSp(Settings.getNegativescreenKeyByLauncherType(), chooseType);
        setValue(mEntryValues[entriesIndex]);
        setSummary(mEntryValues[entriesIndex]);
    }

    /**
     * setItems
     *
     * @param builder builder
     * @param listener listener
     */
    public void onPrepareDialogBuilder(AlertDialog.Builder builder, DialogInterface.OnClickListener listener) {
        if (builder != null && listener != null) {
            // With a null builder or listener the builder is left untouched; otherwise the labels
            // become plain items that report clicks to the listener.
            builder.setItems(getEntries(), listener);
        }
    }
}
