package com.huawei.hifolder.api.bi;

import com.huawei.hifolder.support.api.client.Result;

/**
 *  result for BI event reporting
 */
public class ReportResult extends Result {
}
