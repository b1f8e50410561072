/*
 * Home-screen grid picker in settings. It turns each "RxC" cell option into a localized label such
 * as "5×4". When dynamic layout is on and there are exactly two options, the stored values become
 * the standard and compact strings; otherwise the values are the labels themselves. The policy's
 * default index then selects the initial value and summary. The dynamic layout flag also decides
 * whether the dialog and summary show values or labels.
 */
package com.huawei.android.launcher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import com.huawei.android.launcher.exception.LauncherDataException;
import com.huawei.android.launcher.layout.DynamicLayoutUtil;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.preference.manager.CardStyleManager;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.LocaleUtil;

import java.util.Arrays;

/**
 * This class is used to set home screen layout
 *
 */
public class LayoutListPreference extends ListPreference {
    /**
     * Localized grid labels, one per cell option, in option order.
     */
    private String[] mEntries;
    /**
     * Either the same array as mEntries or the two fixed standard/compact strings.
     */
    private String[] mEntryValues;
    private String mDeskTopLayoutKey;
    private Context mContext;
    private CardStyleManager mCardStyleManager = new CardStyleManager();

    /**
     * constructor, init data with settings
     *
     * @param context mContext
     * @param attrs   AttributeSet
     */
    public LayoutListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The key is read before initListEntries because it chooses the option source and the
        // default index.
        mDeskTopLayoutKey = LauncherApplication.getLauncherPolicy().getDefaultDeskTopLayoutIndexKey();
        initListEntries();
        setEntries(mEntries);
        setEntryValues(mEntryValues);
    }

    private void initListEntries() {
        String desktopCellsList = Settings.getDesktopLayoutCellsList();
        // Launcher type 5 or the simple-layout key selects getDesktopLayoutCells; every other case
        // uses the full layout cells list.
        String[] cellMatrixList = LayoutUtil
                .splitToOptions((Settings.getLauncherType() == 5
                        || "DEFAULT_DESKTOP_LAYOUT_NEW_SIMPLE_INDEX".equals(mDeskTopLayoutKey))
                        ? Settings.getDesktopLayoutCells() : desktopCellsList);

        // A missing or empty option list throws, which stops construction.
        if (cellMatrixList == null || cellMatrixList.length == 0) {
            throw new LauncherDataException("The phone cells option is null.");
        }

        int optionSize = cellMatrixList.length;
        mEntries = new String[optionSize];
        for (int i = 0; i < optionSize; i++) {
            // Together with the index check below, this requires text on both sides of 'x'. "4x6"
            // passes (xChar 1, length 3). "4x" fails on length, and "44x" fails because 'x' is the
            // last character.
            if (cellMatrixList[i].length() <= 2) {
                throw new LauncherDataException("The phone cell length is wrong");
            }

            int xChar = cellMatrixList[i].indexOf("x");
            if (xChar <= 0 || xChar >= cellMatrixList[i].length() - 1) {
                throw new LauncherDataException("The phone cell index is wrong");
            }

            // The text before 'x' becomes row and the text after it becomes line. For example,
            // "5x4" gives "5" and "4".
            String row = cellMatrixList[i].substring(0, xChar);
            String line = cellMatrixList[i].substring(xChar + 1);
            mEntries[i] = getInitEntries(row, line);
        }
        if (mEntries != null && mEntries.length == 2 && DynamicLayoutUtil.isDynamicLayoutEnabled()) {
            mEntryValues = new String[2];
            mEntryValues[0] = getContext().getString(R.string.home_layout_standard);
            mEntryValues[1] = getContext().getString(R.string.home_layout_compact);
        } else {
            mEntryValues = mEntries;
        }

        int cellsIndex = Settings.getDefaultDesktopLayoutCell(mDeskTopLayoutKey);

        // A default index past the end leaves the value and summary unset; a negative index is not
        // checked here.
        if (cellsIndex >= mEntries.length) {
            Logger.err("LayoutListPreference ", " initListEntries cellsIndex:"
                    + cellsIndex + "  mEntries.length :" + mEntries.length);
            return;
        }
        Logger.info("LayoutListPreference ", "initListEntries cellsIndex = "
                + cellsIndex + " mEntries[" + cellsIndex + "] = " + mEntries[cellsIndex]);
        updateListEntries(cellsIndex);
    }

    private String getInitEntries(String row, String line) {
        // The multiplication sign is used as the separator, padded with spaces for Arabic. Both
        // numbers are formatted through LocaleUtil.
        String mark = "\u00D7";
        if (isAr()) {
            mark = " " + "\u00D7" + " ";
        }

        return LocaleUtil.getLocaleNumber(DataProcessUtil.string2Int(row)) +
                mark + LocaleUtil.getLocaleNumber(DataProcessUtil.string2Int(line));
    }

    private boolean isAr() {
        return "ar".equals(mContext.getResources().getConfiguration().locale.getLanguage());
    }

    /**
     * This calls when invalidating this View.
     *
     * @param holder {@link PreferenceViewHolder} given to its onBindViewHolder()
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // A null holder is logged and ignored, and super is not called.
        if (holder == null) {
            Logger.err("LayoutListPreference ", "onBindViewHolder holder is null");
            return;
        }
        super.onBindViewHolder(holder);
        // Title and summary alpha are forced to 1.0 whatever state the base binding left them in.
        holder.setDividerAllowedAbove(false);

        View view = holder.itemView;
        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setAlpha(1.0F);
        }
        TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        if (summaryView != null) {
            summaryView.setAlpha(1.0F);
        }
        // The card style is applied last, after the base binding and the alpha changes.
        mCardStyleManager.onBindViewHolder(this, holder);
    }

    /**
     * getCurrentLayoutIndex
     *
     * @param entryValue current mode layout
     * @return layout cells index
     */
    public int getCurrentLayoutIndex(String entryValue) {
        Logger.info("LayoutListPreference ", "getCurrentLayoutIndex entryValue = " + entryValue);
        if (entryValue != null) {
            // Matches against mEntryValues, so under dynamic layout the standard/compact strings
            // are expected. A value not found gives -1.
            return Arrays.asList(mEntryValues).indexOf(entryValue);
        }
        return Settings.getDefaultDesktopLayoutCell(mDeskTopLayoutKey);
    }

    /**
     * updateListEntries
     *
     * @param desktopLayoutCellCount desktopLayoutCellCount
     */
    public void updateListEntries(int desktopLayoutCellCount) {
        if (DynamicLayoutUtil.isDynamicLayoutEnabled()) {
            // With dynamic layout both the value and the summary come from the values; otherwise
            // the summary shows the label. null is passed as the fallback for an out-of-range
            // index.
            setValue(DataProcessUtil.getArrayValue(desktopLayoutCellCount, mEntryValues, null));
            setSummary(DataProcessUtil.getArrayValue(desktopLayoutCellCount, mEntryValues, null));
        } else {
            setValue(DataProcessUtil.getArrayValue(desktopLayoutCellCount, mEntryValues, null));
            setSummary(DataProcessUtil.getArrayValue(desktopLayoutCellCount, mEntries, null));
        }
    }

    public void onPrepareDialogBuilder(AlertDialog.Builder builder, DialogInterface.OnClickListener listener) {
        // Nothing is set when the builder or the listener is null.
        if (builder != null && listener != null) {
            if (DynamicLayoutUtil.isDynamicLayoutEnabled()) {
                builder.setItems(getEntryValues(), listener);
            } else {
                builder.setItems(getEntries(), listener);
            }
        }
    }
}
