/*
 * Declares constant string keys for the core connect and disconnect commands, such as
 * "core.connect".
 */
package com.huawei.hifolder.support.api.entity.core;

public interface CoreNaming {
    /**
     * connect service
     */
    String connect = "core.connect";

    /**
     * disconnect
     */
    String disConnect = "core.disconnect";
}
