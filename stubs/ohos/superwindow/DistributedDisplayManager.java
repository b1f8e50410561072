/*
 * Stand-in for HarmonyOS's ohos.superwindow.DistributedDisplayManager, which lists the displays of
 * the devices that share windows. Each device the device manager stand-in knows (this one, and each
 * nearby device while it is online) has one display, whose global id is "display-" and the device id.
 */
package ohos.superwindow;

import com.huawei.hwdevicemanager.DeviceManager;

public class DistributedDisplayManager {
    private static final DistributedDisplayManager INSTANCE = new DistributedDisplayManager();

    public static DistributedDisplayManager getInstance() {
        return INSTANCE;
    }

    public DistributedDisplay[] getDisplayByDeviceId(String deviceId) {
        if (!DeviceManager.LOCAL_DEVICE_ID.equals(deviceId) && !DeviceManager.isNear(deviceId)) {
            return new DistributedDisplay[0];
        }
        return new DistributedDisplay[] {new DistributedDisplay("display-" + deviceId)};
    }
}
