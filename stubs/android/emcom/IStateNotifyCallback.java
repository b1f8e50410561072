/*
 * Stand-in for the vendor framework callback android.emcom.IStateNotifyCallback: told by the "all
 * connect" service when links to other devices come up or go down. Stub is the base that callers
 * extend, as with an AIDL callback.
 */
package android.emcom;

import java.util.List;

public interface IStateNotifyCallback {
    void notifyDeviceState(List<String> deviceIdList, List<String> deviceStateList, boolean isDevicesChanged);

    abstract class Stub implements IStateNotifyCallback {
    }
}
