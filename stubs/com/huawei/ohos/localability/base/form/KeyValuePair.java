/*
 * Stand-in for com.huawei.ohos.localability.base.form.KeyValuePair (HarmonyOS form client
 * library): one extra of a form's description.
 */
package com.huawei.ohos.localability.base.form;

public class KeyValuePair {
    private final String key;

    private final String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
