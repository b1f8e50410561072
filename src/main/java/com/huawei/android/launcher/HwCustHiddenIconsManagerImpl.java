/*
 * Decides which of two STK launcher activities, one per SIM slot, the launcher hides, and does so
 * only when a system property turns the feature on. A receiver registered by
 * addSimCardChangedBroadcast listens for SIM state changes, a hide-STK-icon action and shutdown.
 * It writes per-slot values to two SharedPreferences files, sets two static per-slot flags, then
 * calls refreshIcon to notify the listener and restart the model's loader. getHideComponentsForSim
 * reads the stored values, fills unknown ones from the telephony manager, and returns each
 * component whose flag is false. refreshIcon does nothing until both setOnSimCardChangedListener
 * and addSimCardChangedBroadcast have supplied a listener and a model.
 */
package com.huawei.android.launcher;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.telephony.MSimTelephonyManager;

import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * HwCustHiddenIconsManagerImpl is for hiding sim cards icons.
 */
public class HwCustHiddenIconsManagerImpl extends HwCustHiddenIconsManager {
    private static final String TAG = "HwCustHiddenIconsManagerImpl";

    private static final String TAG_FLOW = "HwCustHiddenIconsManagerImpl_FLOW ";

    private static final String ACTION_HIDE_STK_ICON = "com.huawei.action.HIDE_STK_ICON";

    private static final String SIM_STATE_SP_FILE = "SimCard_State";

    private static final String SHOW_STK_STATE_SP_FILE = "show_stk_state";

    /**
     * Default returned when a slot has no stored value; getHideComponentsForSim treats it as a
     * sign to ask the telephony manager.
     */
    private static final int SIM_STATE_UNKNOWN = -1;

    private static final int SIM_STATE_HIDDEN = 0;

    private static final int SIM_STATE_READY = 1;

    /**
     * Has the same value as SIM_STATE_HIDDEN, so an absent card recorded by handleSimStateChanged
     * reads back as hidden in getHideComponentsForSim.
     */
    private static final int SIM_STATE_ABSENT = 0;

    private static final int SLOT_ONE = 0;

    private static final int SLOT_TWO = 1;

    /**
     * Initial list capacity, one entry per slot.
     */
    private static final int HIDDEN_STK_ICON_NUM = 2;

    private static final String SIM_STATE_OF_READY = "READY";

    private static final String SIM_STATE_OF_ABSENT = "ABSENT";

    private static final String SIM_STATE_OF_DEACTIVED = "DEACTIVED";

    /**
     * Intent extra keys: "ss" carries the state string of a SIM change, "wm" the menu marker of
     * the hide action, and "subscription" the slot of the hide and shutdown actions.
     */
    private static final String SIM_STATE_STRING_EXTRA = "ss";

    private static final String WITH_MENU_STRING_EXTRA = "wm";

    private static final String SLOT_ID_STRING_EXTRA = "subscription";

    private static final String SIM_CARD_WITH_MENU = "withMenu";

    /**
     * Slot ids are appended to form the stored keys, e.g. "card0" for slot one and "showStk1" for
     * slot two.
     */
    private static final String SIM_CARD_SP_KEY = "card";

    private static final String SHOW_STK_SP_KEY = "showStk";

    private static final ComponentName SIM_CARD_1
            = new ComponentName("com.android.stk", "com.android.stk.StkLauncherActivity");
    private static final ComponentName SIM_CARD_2
            = new ComponentName("com.android.stk", "com.android.stk.StkLauncherActivity2");

    /**
     * Static, so every instance in the process shares them; true means the slot's component is
     * shown. They are set true by a ready state or the with-menu broadcast, and false by an absent
     * or deactivated state.
     */
    private static boolean sIsShowStk1ByMenu = false;
    private static boolean sIsShowStk2ByMenu = false;

    private BroadcastReceiver mSimHideReceiver = new StkIconsHiddenReceiver();
    private OnSimCardChangedListener mListener = null;
    private LauncherModel mModel = null;
    /**
     * Read once in the constructor; while false no receiver is registered and
     * getHideComponentsForSim returns an empty list.
     */
    private boolean mIsHideSimIcon = false;

    public HwCustHiddenIconsManagerImpl() {
        mIsHideSimIcon = SystemPropertiesEx.getBoolean("ro.config.hw_hideSimIcon", false);
    }

    @Override
    public void addSimCardChangedBroadcast(Context context, LauncherModel mModel) {
        // The model is kept even when the feature is off.
        this.mModel = mModel;
        if (mIsHideSimIcon && context != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SIM_STATE_CHANGED");
            filter.addAction(ACTION_HIDE_STK_ICON);
            filter.addAction(Intent.ACTION_SHUTDOWN);
            // The permission argument makes the system deliver these actions only from senders
            // that hold it.
            context.registerReceiver(mSimHideReceiver, filter,
                    "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM", null);
        }
    }

    @Override
    public void removeSimCardChangedBroadcast(Context context) {
        // Uses the same condition as registration, so unregistering is attempted only in the cases
        // where registration was.
        if (mIsHideSimIcon && context != null) {
            context.unregisterReceiver(mSimHideReceiver);
        }
    }

    /**
     * method to refresh the icons
     */
    private void refreshIcon() {
        // Does nothing until both the listener and the model are set.
        if (mListener != null && mModel != null) {
            mListener.onChanged();
            mModel.stopLoader();
            // Stopping the loader and dropping every pending message on the worker before starting
            // again makes the reload run on the new state instead of an already queued one.
            LauncherModel.getWorker().removeCallbacksAndMessages(null);
            mModel.startLoader();
        }
    }

    /**
     * method to record SIM state of ready or absent in specified card
     * @param context which is the context of application
     * @param slotId which is the slot id of sim card
     * @param simState which is the sim state of sim card
     * @return true if the stored sim state changed and was saved
     */
    private boolean recordSimState(Context context, int slotId, int simState) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                SIM_STATE_SP_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Because the default is -1, the first write of 0 or 1 for a slot always counts as a
        // change.
        int storeState = sharedPreferences.getInt(SIM_CARD_SP_KEY + slotId, SIM_STATE_UNKNOWN);
        if (storeState != simState) {
            editor.putInt(SIM_CARD_SP_KEY + slotId, simState);
            // commit writes synchronously, so a later getHideComponentsForSim in the same process
            // sees the new value.
            editor.commit();
            return true;
        }
        return false;
    }

    /**
     * method to get the hidden components for sim
     * @return list which includes stk1 and/or stk2 to be hidden
     */
    @Override
    public List<ComponentName> getHideComponentsForSim() {
        List<ComponentName> list = new ArrayList<ComponentName>(HIDDEN_STK_ICON_NUM);
        if (!mIsHideSimIcon) {
            return list;
        }
        // Falls back to the provider's context when no launcher application instance is active.
        Context context = LauncherApplication.getActiveInstance();
        if (context == null) {
            context = getProviderContext();
        }
        if (context == null) {
            return list;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SIM_STATE_SP_FILE, Context.MODE_PRIVATE);
        int card1State = sharedPreferences.getInt(SIM_CARD_SP_KEY + SLOT_ONE, SIM_STATE_UNKNOWN);
        int card2State = sharedPreferences.getInt(SIM_CARD_SP_KEY + SLOT_TWO, SIM_STATE_UNKNOWN);
        if (Logger.isLoggable(4)) {
            Logger.info(TAG_FLOW + "getHideComponentsForSim: before card1State: "
                    + card1State + ", card2State: " + card2State);
        }

        // Telephony is queried only when a slot is unknown; each calculate method returns a known
        // value unchanged.
        if (card1State == SIM_STATE_UNKNOWN || card2State == SIM_STATE_UNKNOWN) {
            // On a single-SIM device card2State stays as stored, possibly -1, which is not READY
            // and so leaves the slot-two flag as it was.
            if (MSimTelephonyManager.getDefault().isMultiSimEnabled()) {
                card1State = calculateCard1State(context, card1State, true);
                card2State = calculateCard2State(context, card2State);
            } else {
                card1State = calculateCard1State(context, card1State, false);
            }
        }
        if (Logger.isLoggable(4)) {
            Logger.info(TAG_FLOW + "getHideComponentsForSim: after card1State: "
                    + card1State + ", card2State: " + card2State);
        }
        setHiddenIconsList(list, card1State, card2State);
        return list;
    }

    /**
     * Starts from READY and switches to HIDDEN only for the listed raw telephony states; the
     * second of them is honoured only when multi-SIM is enabled. The result is persisted, so later
     * calls skip telephony for this slot.
     */
    private int calculateCard1State(Context context, int card1State, boolean isMultiSImEnabled) {
        if (card1State != SIM_STATE_UNKNOWN) {
            return card1State;
        }

        card1State = SIM_STATE_READY;
        int simState = MSimTelephonyManager.getDefault().getSimState(SLOT_ONE);
        // raw sim states from the telephony manager that hide the icon
        if ((isMultiSImEnabled && simState == 8)
                || simState == 1) {
            card1State = SIM_STATE_HIDDEN;
        }
        recordSimState(context, SLOT_ONE, card1State);
        return card1State;
    }

    /**
     * Same as calculateCard1State for slot two, except that both raw states apply without a
     * multi-SIM condition.
     */
    private int calculateCard2State(Context context, int card2State) {
        if (card2State != SIM_STATE_UNKNOWN) {
            return card2State;
        }

        card2State = SIM_STATE_READY;
        int simState = MSimTelephonyManager.getDefault().getSimState(SLOT_TWO);
        if (simState == 8
                || simState == 1) {
            card2State = SIM_STATE_HIDDEN;
        }
        recordSimState(context, SLOT_TWO, card2State);
        return card2State;
    }

    /**
     * READY only ever sets a flag to true and nothing here clears one. For example, card1 READY
     * and card2 HIDDEN with the slot-two flag false gives a list holding only SIM_CARD_2; if a
     * with-menu broadcast had already set that flag, the list is empty.
     */
    private void setHiddenIconsList(List<ComponentName> list, int card1State, int card2State) {
        if (card1State == SIM_STATE_READY) {
            setStk1ByMenu(true);
        }

        if (card2State == SIM_STATE_READY) {
            setStk2ByMenu(true);
        }

        if (!getStk1ByMenu()) {
            list.add(SIM_CARD_1);
        }

        if (!getStk2ByMenu()) {
            list.add(SIM_CARD_2);
        }
    }

    @Override
    public boolean isShowStkByMenu(ComponentName stkName) {
        if (Logger.isLoggable(4)) {
            Logger.info(TAG_FLOW, String.format(Locale.ENGLISH,
                    "isShowStkByMenu: stkName=%s,sIsShowStk1ByMenu:%b,sIsShowStk2ByMenu=%b",
                    stkName, sIsShowStk1ByMenu, sIsShowStk2ByMenu));
        }
        // Any component other than the two STK activities gives false.
        if (SIM_CARD_1.equals(stkName)) {
            return getStk1ByMenu();
        }
        if (SIM_CARD_2.equals(stkName)) {
            return getStk2ByMenu();
        }
        return false;
    }

    /**
     * The monitor of SIM state broadcast
     */
    private class StkIconsHiddenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null argument is logged and the broadcast ignored.
            if (context == null || intent == null) {
                Logger.err(TAG, "onReceive failed for invalid param.");
                return;
            }
            String action = intent.getAction();
            Logger.info(TAG, "onReceive, action: " + action);
            if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
                handleSimStateChanged(context, intent);
            } else if (ACTION_HIDE_STK_ICON.equals(action)) {
                handleHideStkIcon(context, intent);
            } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
                handleShutDown(context, intent);
            } else {
                Logger.warn(TAG, "The broadcast is not supported.");
            }
        }

        /**
         * The slot comes from the "phone" extra and defaults to slot one. READY maps to 1; ABSENT
         * or DEACTIVED maps to 0, clears the slot flag and stores the hidden show state; any other
         * string returns with nothing changed.
         */
        private void handleSimStateChanged(Context context, Intent intent) {
            int simState = SIM_STATE_UNKNOWN;
            int slotId = IntentUtils.getIntentIntExtra(intent, "phone", SLOT_ONE);
            String stateString = IntentUtils.getIntentStringExtra(intent, SIM_STATE_STRING_EXTRA, "");
            if (Logger.isLoggable(4)) {
                Logger.info(TAG_FLOW + "handleSimStateChanged simState: " + stateString + ", slotId: " + slotId);
            }
            if (SIM_STATE_OF_READY.equals(stateString)) {
                simState = SIM_STATE_READY;
            } else if (SIM_STATE_OF_ABSENT.equals(stateString)
                    || SIM_STATE_OF_DEACTIVED.equals(stateString)) {
                simState = SIM_STATE_ABSENT;
                // The flag is cleared before the stored state is compared, so it ends up false
                // even when no refresh follows.
                setShowStkIconsFlag(slotId, false);
                if (mIsHideSimIcon) {
                    recordShowStkState(context, slotId, SIM_STATE_HIDDEN);
                }
            } else {
                return;
            }

            // Refreshes only on a real change, e.g. two READY broadcasts in a row for slot one
            // trigger one reload.
            if (recordSimState(context, slotId, simState)) {
                refreshIcon();
            }
        }

        /**
         * Acts only when the "wm" extra equals "withMenu", and then refreshes even if the stored
         * SIM state was already READY; any other value is ignored.
         */
        private void handleHideStkIcon(Context context, Intent intent) {
            String stateWithMenu = IntentUtils.getIntentStringExtra(intent, WITH_MENU_STRING_EXTRA, "");
            int slotId = IntentUtils.getIntentIntExtra(intent, SLOT_ID_STRING_EXTRA, SLOT_ONE);
            if (Logger.isLoggable(4)) {
                Logger.info(TAG_FLOW + "handleHideStkIcon simState: " + stateWithMenu + ", slotId: " + slotId);
            }
            if (SIM_CARD_WITH_MENU.equals(stateWithMenu)) {
                setShowStkIconsFlag(slotId, true);
                recordSimState(context, slotId, SIM_STATE_READY);
                if (mIsHideSimIcon) {
                    recordShowStkState(context, slotId, SIM_STATE_READY);
                }
                refreshIcon();
            }
        }

        /**
         * Slot ids other than 0 and 1 are only logged, leaving both flags unchanged.
         */
        private void setShowStkIconsFlag(int slotId, boolean showState) {
            if (slotId == SLOT_ONE) {
                setStk1ByMenu(showState);
            } else if (slotId == SLOT_TWO) {
                setStk2ByMenu(showState);
            } else {
                Logger.info(TAG, "setShowStkIconsFlag invalid slot id.");
            }
        }

        /**
         * method to handle the shut down broadcast
         * @param context the object for process
         * @param intent the intent for getting
         */
        private void handleShutDown(Context context, Intent intent) {
            // Only the slot named by the extra, slot one by default, has its show state reset; the
            // refresh runs whether or not the feature is on.
            int slotId = IntentUtils.getIntentIntExtra(intent, SLOT_ID_STRING_EXTRA, SLOT_ONE);
            if (mIsHideSimIcon) {
                if (Logger.isLoggable(4)) {
                    Logger.info(TAG_FLOW + "handleShutDown slotId is " + slotId);
                }
                recordShowStkState(context, slotId, SIM_STATE_HIDDEN);
            }
            refreshIcon();
        }
    }

    private boolean recordShowStkState(Context context, int slotId, int state) {
        SharedPreferences sharedPreferences
                = context.getSharedPreferences(SHOW_STK_STATE_SP_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Defaults to HIDDEN, so writing HIDDEN for a slot with no stored value writes nothing and
        // returns false.
        int storeState = sharedPreferences.getInt(SHOW_STK_SP_KEY + slotId, SIM_STATE_HIDDEN);
        if (storeState != state) {
            editor.putInt(SHOW_STK_SP_KEY + slotId, state);
            editor.commit();
            return true;
        }
        return false;
    }

    /**
     * get the slot state of the cards
     * @param slotId The id of slot
     * @return if it is in the hiding state, return false otherwise return true
     */
    @Override
    public boolean getCardState(int slotId) {
        // True only when the stored show state for the slot is READY; no context or no stored
        // value gives false.
        Context context = LauncherApplication.getActiveInstance();
        if (context == null) {
            context = getProviderContext();
        }
        if (context == null) {
            return false;
        }
        SharedPreferences sharedPreferences
                = context.getSharedPreferences(SHOW_STK_STATE_SP_FILE, Context.MODE_PRIVATE);
        int state = sharedPreferences.getInt(SHOW_STK_SP_KEY + slotId, SIM_STATE_HIDDEN);
        if (Logger.isLoggable(4)) {
            Logger.info(TAG_FLOW + "getCardState: card is " + slotId + ", value is " + state);
        }
        return (state == SIM_STATE_READY);
    }

    private Context getProviderContext() {
        return LauncherProvider.getProviderContext();
    }

    private boolean getStk1ByMenu() {
        return sIsShowStk1ByMenu;
    }

    private boolean getStk2ByMenu() {
        return sIsShowStk2ByMenu;
    }

    private void setStk1ByMenu(boolean isStkIconShow) {
        sIsShowStk1ByMenu = isStkIconShow;
    }

    private void setStk2ByMenu(boolean isStkIconShow) {
        sIsShowStk2ByMenu = isStkIconShow;
    }

    @Override
    public ComponentName getStkComponent() {
        return SIM_CARD_1;
    }

    @Override
    public ComponentName getStkComponent2() {
        return SIM_CARD_2;
    }

    /**
     * Returns the property flag read in the constructor.
     */
    @Override
    public boolean isShowStkBySimMenu() {
        return mIsHideSimIcon;
    }

    @Override
    public void setOnSimCardChangedListener(OnSimCardChangedListener listener) {
        // Replaces any earlier listener; passing null makes refreshIcon a no-op.
        mListener = listener;
    }
}
