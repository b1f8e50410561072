/*
 * String keys naming the columns used when passing tab icon download parameters.
 */
package com.huawei.hifolder.api.tabdetail;

public class TabIconDownLoadParams {

    public static final String COLUMN_DATA = "data";
    public static final String COLUMN_POSITION = "position";
    public static final String COLUMN_LENGTH = "length";
    public static final String COLUMN_BLOCKLENGTH = "blocklength";
}
