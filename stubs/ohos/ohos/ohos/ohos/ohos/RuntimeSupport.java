/*
 * Stand-in for the HarmonyOS compatibility runtime's support check (ohos.ohos.ohos.ohos.ohos,
 * outside code). The runtime that reads a task's native payload is not part of this app's host
 * (plain Android), so payloads take their compatibility form (CompatTaskPayload).
 */
package ohos.ohos.ohos.ohos.ohos;

public final class RuntimeSupport {
    private RuntimeSupport() {
    }

    public static boolean isPayloadSupported() {
        return false;
    }
}
