/*
 * Asks the given DeviceManager to joinLNN through a Bluetooth BR address built from the stored
 * MAC. run returns immediately when Bluetooth is off; otherwise it passes an empty string argument
 * and a callback that only logs the address, the anonymized network id and the result code.
 */
package com.huawei.android.launcher.common.manager.distribute.dm;

import android.os.RemoteException;

import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.BluetoothUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.hwddmp.client.DeviceManager;
import com.huawei.hwddmp.deviceinfo.IJoinLNNCallback;
import com.huawei.hwddmp.discover.ConnectAddr;
import com.huawei.hwddmp.discover.ConnectType;

public class JoinLNNTask implements SoftBusTask {
    private static final String TAG = "JoinLNNTask";

    private final String mBluetoothMac;

    /**
     * The MAC is stored as given and is not checked here.
     */
    public JoinLNNTask(String bluetoothMac) {
        mBluetoothMac = bluetoothMac;
    }

    @Override
    public void run(DeviceManager deviceManager) {
        if (!BluetoothUtils.isBluetoothEnabled()) {
            Logger.warn(TAG, "Bluetooth is not enabled.s");
            return;
        }
        // The hashCode prefix lets the start line be matched with the callback's end line in the
        // log.
        Logger.info(TAG, hashCode() + " joinLNN: start");
        deviceManager.joinLNN("com.huawei.android.launcher", new ConnectAddr(ConnectType.BR, mBluetoothMac), "", new IJoinLNNCallback.Stub() {
            @Override
            public void onJoinLNNResult(ConnectAddr connectAddr, String networkId, int resultCode) throws RemoteException {
                Logger.info(TAG, hashCode() + " joinLNN: end. "
                        + connectAddr + "; " + AnonymizeUtils.anonymize(networkId) + "; resultCode " + resultCode);
            }
        });
    }
}
