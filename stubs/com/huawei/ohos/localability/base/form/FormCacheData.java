/*
 * Stand-in for com.huawei.ohos.localability.base.form.FormCacheData (HarmonyOS form client
 * library): the cached data of a JS form, its binding data and its pictures as parallel arrays.
 */
package com.huawei.ohos.localability.base.form;

import org.json.JSONObject;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.List;

public class FormCacheData {
    public final String jsFormBindingData;

    public final int[] jsByteLenArray;

    public final String[] jsPicNameArray;

    public final FileDescriptor[] jsPicFdArray;

    /**
     * The open streams behind jsPicFdArray, or null; the receiver closes them.
     */
    public final List<FileInputStream> inputStreams;

    private JSONObject picInfos;

    public FormCacheData(String jsFormBindingData, int[] jsByteLenArray, String[] jsPicNameArray,
            FileDescriptor[] jsPicFdArray, List<FileInputStream> inputStreams) {
        this.jsFormBindingData = jsFormBindingData;
        this.jsByteLenArray = jsByteLenArray;
        this.jsPicNameArray = jsPicNameArray;
        this.jsPicFdArray = jsPicFdArray;
        this.inputStreams = inputStreams;
    }

    public JSONObject getPicInfos() {
        return picInfos;
    }

    public void setPicInfos(JSONObject picInfos) {
        this.picInfos = picInfos;
    }
}
