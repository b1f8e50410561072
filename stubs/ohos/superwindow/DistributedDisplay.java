/*
 * Stand-in for HarmonyOS's ohos.superwindow.DistributedDisplay: a display of another device.
 */
package ohos.superwindow;

public class DistributedDisplay {
    private final String mGlobalDisplayId;

    public DistributedDisplay(String globalDisplayId) {
        mGlobalDisplayId = globalDisplayId;
    }

    public String getGlobalDisplayId() {
        return mGlobalDisplayId;
    }
}
