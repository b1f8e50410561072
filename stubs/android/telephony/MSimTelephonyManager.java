/*
 * Stand-in for the vendor's multi-SIM telephony manager, android.telephony.MSimTelephonyManager: it asks
 * the framework's TelephonyManager of the running application.
 */
package android.telephony;

import android.app.ActivityThread;

public class MSimTelephonyManager {
    private static final MSimTelephonyManager DEFAULT = new MSimTelephonyManager();

    public static MSimTelephonyManager getDefault() {
        return DEFAULT;
    }

    private TelephonyManager getTelephonyManager() {
        return ActivityThread.currentApplication().getSystemService(TelephonyManager.class);
    }

    public boolean isMultiSimEnabled() {
        return getTelephonyManager().getActiveModemCount() > 1;
    }

    public int getSimState(int slotIndex) {
        return getTelephonyManager().getSimState(slotIndex);
    }
}
