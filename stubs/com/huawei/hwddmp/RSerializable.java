/*
 * Stand-in for com.huawei.hwddmp.RSerializable of the distributed session SDK, which no registry
 * serves: a type that writes itself to a string and reads itself back for remote calls.
 */
package com.huawei.hwddmp;

public interface RSerializable {
    String serialize();

    RSerializable unserialize(String data);
}
