/*
 * Stand-in for HarmonyOS's ohos.superwindow.DistributedDisplayManager, which lists the displays of
 * other devices. No other device is connected here, so no device has a display.
 */
package ohos.superwindow;

public class DistributedDisplayManager {
    private static final DistributedDisplayManager INSTANCE = new DistributedDisplayManager();

    public static DistributedDisplayManager getInstance() {
        return INSTANCE;
    }

    public DistributedDisplay[] getDisplayByDeviceId(String deviceId) {
        return new DistributedDisplay[0];
    }
}
