package com.huawei.hifolder.api.bi;

import com.huawei.hifolder.api.HiFolderApiClient;
import com.huawei.hifolder.support.api.client.PendingResult;

/**
 * HiFolder BI Report API
 */
public interface DataReporting {

    /**
     * User Report BI data.
     * @param client      HiFolderApiClient
     * @param eventId     int    event type, see BiConstants
     * @param eventValue String  event content
     * @param type      String  cat name
     * @return a pending result of the report.
     */
    PendingResult<ReportResult> reporting(HiFolderApiClient client, int eventId, String eventValue, String type);
}
