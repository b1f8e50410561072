/*
 * Stand-in for HarmonyOS ohos.rpc.IRemoteBroker: an interface whose calls travel through a
 * remote object.
 */
package ohos.rpc;

public interface IRemoteBroker {
    IRemoteObject asObject();
}
