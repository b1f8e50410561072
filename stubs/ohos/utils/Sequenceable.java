/*
 * Stand-in for HarmonyOS ohos.utils.Sequenceable: an object that reads itself from a parcel.
 */
package ohos.utils;

import ohos.rpc.MessageParcel;

public interface Sequenceable {
    boolean unmarshalling(MessageParcel in);
}
