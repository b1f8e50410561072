/*
 * Column names for a chunked data transfer: start position, data, chunk length and maximum block
 * length.
 */
package com.huawei.hifolder.api.recommend;

public class IconDownLoadParams {
    /**
     * 文件中所要传输数据的起始位置
     */
    public static final String COLUMN_POSITION = "position";

    /**
     * 数据内容
     */
    public static final String COLUMN_DATA = "data";

    /**
     * 本次传输的数据长度
     */
    public static final String COLUMN_LENGTH = "length";
    /**
     * 最大传输长度
     */
    public static final String COLUMN_BLOCKLENGTH = "blocklength";
}
