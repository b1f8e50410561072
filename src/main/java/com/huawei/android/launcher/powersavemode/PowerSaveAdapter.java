/*
 * Backs a fixed six-slot grid of power-save app shortcuts, three columns wide, and maps each
 * item's cell coordinates to a slot in mAppList. Empty slots are held as null. The update methods
 * either rebuild the whole list through createCellLayoutList or overwrite a single slot, then
 * notify the grid. getView turns each slot into a PowerSaveBubbleTextView showing an app icon, an
 * add placeholder, or nothing. The shared mState decides whether empty slots show the placeholder
 * and which items carry a delete mark.
 */
package com.huawei.android.launcher.powersavemode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PowerSaveAdapter extends BaseAdapter {
    private static final String TAG = "PowerSaveAdapter";

    /**
     * The slot index is cellX * COLUMN + cellY, so cellX acts as the row; for example, cellX 1 and
     * cellY 2 give slot 5.
     */
    private static final int COLUMN = 3;

    /**
     * Serves both as the lowest valid slot index and as the normal-state value, in which empty
     * slots show the add placeholder.
     */
    private static final int MIN_APP_NUM = 0;

    /**
     * getCount always reports this, so the grid always has six cells whether or not they hold
     * apps.
     */
    private static final int MAX_APP_NUM = 6;

    private LauncherApplication mLauncherApp;

    private List<PowerSaveItemInfo> mAppList;

    private LayoutInflater mLayoutInflater;

    /**
     * 0 is the normal view; in any other state, empty slots are GONE and items may carry a delete
     * mark.
     */
    private int mState;

    public PowerSaveAdapter(Context context, List<PowerSaveItemInfo> list, LauncherApplication app) {
        mAppList = new ArrayList<PowerSaveItemInfo>(16);
        // The state is set before the list is built, so createCellLayoutList clears every delete
        // mark on the initial items.
        mState = MIN_APP_NUM;
        createCellLayoutList(list);
        mLayoutInflater = LayoutInflater.from(context);
        mLauncherApp = app;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    @Override
    public int getCount() {
        return MAX_APP_NUM;
    }

    @Override
    public Object getItem(int position) {
        if (mAppList == null) {
            return null;
        }
        // Slots past the end of the list and empty slots both yield null, which getView treats as
        // an empty cell.
        if (position < mAppList.size()) {
            return mAppList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PowerSaveBubbleTextView layout = null;
        // convertView is reused only when it is already a bubble view; anything else is replaced
        // by a fresh inflation.
        if (!(convertView instanceof PowerSaveBubbleTextView)) {
            layout = (PowerSaveBubbleTextView) mLayoutInflater.inflate(R.layout.power_save_modle_view_item,
                    parent, false);
        } else {
            layout = (PowerSaveBubbleTextView) convertView;
        }

        PowerSaveItemInfo item = (PowerSaveItemInfo) getItem(position);
        if (item != null) {
            layout.setVisibility(View.VISIBLE);
            layout.applyFolderIconFromBubbleTextView(item, mLauncherApp.getPowerSaveIconCache());
        } else if (mState == MIN_APP_NUM) {
            layout.setVisibility(View.VISIBLE);
            layout.setDefaultAddIcon();
        } else {
            layout.setVisibility(View.GONE);
        }

        return layout;
    }

    public void notifyByList(List<PowerSaveItemInfo> appList) {
        createCellLayoutList(appList);
        // The list is always rebuilt, but the grid is redrawn only in the normal state.
        if (mState == MIN_APP_NUM) {
            super.notifyDataSetChanged();
        }
    }

    public void switchCurrentGridViewState(int state, List<PowerSaveItemInfo> appList, boolean isNotifyChange) {
        // The rebuild runs under the old mState, so the loop below recomputes every delete mark
        // for the new state: only state 1 turns marks on, and payment apps never get one.
        createCellLayoutList(appList);
        mState = state;
        for (int index = 0; index < mAppList.size(); index++) {
            if (mAppList.get(index) == null) {
                continue;
            }
            // state 1 is the editing state
            if (mState == 1 && !PowerSaveLauncherModel.isPaymentApp(mAppList.get(index))) {
                mAppList.get(index).setShowDelMark(true);
            } else {
                mAppList.get(index).setShowDelMark(false);
            }
        }

        if (isNotifyChange) {
            super.notifyDataSetChanged();
        }
    }

    public void addNewAppAndNotify(PowerSaveItemInfo info) {//NOPMD
        if (info == null) {
            Logger.err(TAG, "addNewAppAndNotify: info is null");
            return;
        }
        // ArrayList.set throws for any index outside 0..5, so the cell must map into that range.
        int position = info.getCellX() * COLUMN + info.getCellY();
        if (mState == MIN_APP_NUM) {
            // Any non-zero state gives the new item a delete mark.
            info.setShowDelMark(false);
        } else {
            info.setShowDelMark(true);
        }
        mAppList.set(position, info);
        super.notifyDataSetChanged();
    }

    public void removeAppAndNotify(PowerSaveItemInfo info) {//NOPMD
        if (info == null) {
            Logger.err(TAG, "removeAppAndNotify: info is null");
            return;
        }
        int position = info.getCellX() * COLUMN + info.getCellY();
        // Setting the slot to null instead of removing it keeps every other item at its own index.
        mAppList.set(position, null);
        super.notifyDataSetChanged();
    }

    private void createCellLayoutList(List<PowerSaveItemInfo> list) {
        // Starting from six null slots lets items be placed by index in any order.
        mAppList.clear();
        for (int i = MIN_APP_NUM; i < MAX_APP_NUM; i++) {
            mAppList.add(null);
        }
        for (PowerSaveItemInfo info : list) {
            int position = info.getCellX() * COLUMN + info.getCellY();
            // Marks follow the current mState and are set before the range check, so rejected
            // items still get their flag updated.
            if (mState == MIN_APP_NUM || PowerSaveLauncherModel.isPaymentApp(info)) {
                info.setShowDelMark(false);
            } else {
                info.setShowDelMark(true);
            }

            // For example, cellX 2 and cellY 0 give 6, which is logged and skipped. If two items
            // map to the same slot, the later one wins.
            if (position < MIN_APP_NUM || position >= MAX_APP_NUM) {
                Logger.err(TAG, String.format(Locale.ENGLISH, "createCellLayoutList failed, position %d is invalid",
                        position));
                continue;
            }
            mAppList.set(position, info);
        }
    }
}
