package com.huawei.hifolder.api.bi;

import com.huawei.hifolder.api.bi.impl.DataReportImpl;

/**
 * Folder api data acquisition bi report.
 */
public class HiFolderBiReport {
    public static final DataReporting BI_REPORT_API = new DataReportImpl();
}
