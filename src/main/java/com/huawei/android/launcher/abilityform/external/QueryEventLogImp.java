/*
 * Returns the exposure time records from the EventDataRecorder singleton as a JSON array. Records
 * are filtered by the rec id given as the method argument, or all records are returned when none
 * is given.
 */
package com.huawei.android.launcher.abilityform.external;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.launcher.abilityform.composite.datareporter.EventDataRecorder;
import com.huawei.android.launcher.badge.impl.ICallMethodTask;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;
import com.huawei.gson.Gson;

import java.util.List;

/**
 * QueryEventLogImp
 * 主动向Launcher查询日志事件
 *
 */
public class QueryEventLogImp implements ICallMethodTask {
    @Override
    public Bundle doBusiness(Context cxt, BaseCallMethodInvoker.CallMethodParams callMethodParams) {
        String recId = callMethodParams.getMethodArgs();
        List<String> exposeTimeRecords = getExposeTimeRecords(recId);
        Bundle result = new Bundle();
        // An empty record list gives resultCode -1 with no "eventLogArr" key. Otherwise resultCode
        // is 0 and the records go out as a JSON array.
        if (exposeTimeRecords.isEmpty()) {
            result.putInt("resultCode", -1);
        } else {
            result.putInt("resultCode", 0);
            result.putString("eventLogArr", new Gson().toJson(exposeTimeRecords));
        }
        return result;
    }

    private List<String> getExposeTimeRecords(String recId) {
        List<String> result;
        // A null or empty rec id selects every record rather than none.
        if (TextUtils.isEmpty(recId)) {
            result = EventDataRecorder.getInstance().getExposeTimeRecordsAll();
        } else {
            result = EventDataRecorder.getInstance().getExposeTimeRecordsByRecId(recId);
        }
        return result;
    }
}
