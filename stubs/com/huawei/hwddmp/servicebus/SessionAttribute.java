/*
 * Stand-in for com.huawei.hwddmp.servicebus.SessionAttribute of the distributed session SDK, which
 * no registry serves: the attributes (such as route types) asked for when a session is opened.
 */
package com.huawei.hwddmp.servicebus;

import java.util.HashMap;
import java.util.Map;

public class SessionAttribute {
    private final Map<Integer, int[]> mAttributes;

    public SessionAttribute(int capacity) {
        mAttributes = new HashMap<>(capacity);
    }

    public void setAttribute(int key, int[] value) {
        mAttributes.put(key, value);
    }

    public int[] getAttribute(int key) {
        return mAttributes.get(key);
    }
}
