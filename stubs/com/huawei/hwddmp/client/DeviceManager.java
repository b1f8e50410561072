/*
 * Stand-in for com.huawei.hwddmp.client.DeviceManager of the soft-bus SDK, which no registry serves:
 * the client of the system's soft-bus device service, which finds, joins and describes nearby
 * devices. This machine has no such service: binding fails, so the connection listener is never
 * called, no device is reported and every request answers ERR_NO_SERVICE or no data.
 */
package com.huawei.hwddmp.client;

import android.content.Context;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;

import com.huawei.hwddmp.deviceinfo.DeviceInfoType;
import com.huawei.hwddmp.deviceinfo.GearMode;
import com.huawei.hwddmp.deviceinfo.IJoinLNNCallback;
import com.huawei.hwddmp.deviceinfo.NodeBasicInfo;
import com.huawei.hwddmp.discover.ConnectAddr;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DeviceManager {
    /**
     * The soft-bus device service is absent.
     */
    public static final int ERR_NO_SERVICE = -1;

    private static final String TAG = "DeviceManager";

    /**
     * Told when the device service connects or goes away.
     */
    public interface ServiceConnectionListener {
        void onServiceConnected();

        void onServiceDisconnected();
    }

    /**
     * Told when devices come, go or change.
     */
    public interface IDeviceListenerSdk {
        void onDeviceOnline(NodeBasicInfo info);

        void onDeviceOffline(NodeBasicInfo info);

        void onDeviceInfoChanged(String nodeId, DeviceInfoType infoType);
    }

    private final Set<IDeviceListenerSdk> mListeners = new CopyOnWriteArraySet<>();

    public DeviceManager(Context context, ServiceConnectionListener listener) {
    }

    /**
     * @return whether the service was bound; never here
     */
    public boolean bindServiceAsUser(UserHandle user) {
        Log.w(TAG, "bindServiceAsUser: no soft-bus device service");
        return false;
    }

    public void unbindDevMonitor() {
        Log.i(TAG, "unbindDevMonitor: nothing is bound");
    }

    public boolean addDeviceChangeListener(IDeviceListenerSdk listener) {
        return listener != null && mListeners.add(listener);
    }

    public boolean removeDeviceChangeListener(IDeviceListenerSdk listener) {
        return mListeners.remove(listener);
    }

    /**
     * @return null, as no bus names this device
     */
    public NodeBasicInfo getLocalBasicInfo() {
        return null;
    }

    public String getUdidByNodeId(String nodeId) {
        return null;
    }

    public String getUuidByNodeId(String nodeId) {
        return null;
    }

    public String getNodeInfo(String nodeId, String selector) {
        return null;
    }

    public String getNodeExtInfo(String nodeId, String selector) {
        return null;
    }

    public int setDnPolicy(int policy, long timeout) {
        return ERR_NO_SERVICE;
    }

    public int shiftLNNGear(String packageName, String callerId, String targetNodeId, GearMode gearMode) {
        return ERR_NO_SERVICE;
    }

    /**
     * Tells the callback at once that the device could not join.
     */
    public int joinLNN(String packageName, ConnectAddr addr, String extra, IJoinLNNCallback callback) {
        if (callback != null) {
            try {
                callback.onJoinLNNResult(addr, null, ERR_NO_SERVICE);
            } catch (RemoteException e) {
                Log.e(TAG, "joinLNN: callback failed");
            }
        }
        return ERR_NO_SERVICE;
    }
}
