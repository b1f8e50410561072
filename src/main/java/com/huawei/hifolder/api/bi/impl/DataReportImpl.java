/*
 * Turns one BI event into a BiReportReq and returns a pending result bound to the dataAnalyse.API
 * naming. A new request is built on each call. When the response arrives, the nested result class
 * maps it to a ReportResult.
 */
package com.huawei.hifolder.api.bi.impl;

import com.huawei.hifolder.api.HiFolderApiClient;
import com.huawei.hifolder.api.bi.BiNaming;
import com.huawei.hifolder.api.bi.DataReporting;
import com.huawei.hifolder.api.bi.ReportResult;
import com.huawei.hifolder.core.service.aidl.IMessageEntity;
import com.huawei.hifolder.support.api.PendingResultImpl;
import com.huawei.hifolder.support.api.client.ApiClient;
import com.huawei.hifolder.support.api.client.PendingResult;
import com.huawei.hifolder.support.api.client.Status;
import com.huawei.hifolder.support.api.entity.bi.BiReportReq;
import com.huawei.hifolder.support.api.entity.bi.BiReportResp;

public class DataReportImpl implements DataReporting {
    @Override
    public PendingResult<ReportResult> reporting(HiFolderApiClient client, int eventId, String eventValue, String type) {
        BiReportReq bi = new BiReportReq();
        bi.setEventType(eventId);
        bi.setCat(type);
        bi.setEventContent(eventValue);
        // The client, naming and request go to PendingResultImpl, whose onComplete hook below
        // builds the final result.
        return new DataReportResultImpl(client, BiNaming.APP_DATA_ANALYSE, bi);
    }

    public static class DataReportResultImpl extends PendingResultImpl<ReportResult, BiReportResp> {

        public DataReportResultImpl(ApiClient client, String naming, IMessageEntity entity) {
            super(client, naming, entity);
        }

        @Override
        public ReportResult onComplete(BiReportResp entity) {
            ReportResult result = new ReportResult();
            result.setStatus(Status.SUCCESS);
            return result;
        }
    }
}
