package com.huawei.hifolder.api.bi;

/**
 * BI Report Api definition
 *
 */
public class BiNaming {
    /**
     * Hi Folder Bi-report api naming
     */
    public static final String APP_DATA_ANALYSE = "dataAnalyse.API";
}
