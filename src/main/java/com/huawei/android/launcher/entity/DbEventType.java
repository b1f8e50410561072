package com.huawei.android.launcher.entity;

/**
 * DbEventType
 *
 */
public enum DbEventType {
    /**
     * Add widget before
     */
    PRE_ADD,
    /**
     * Add widget after
     */
    POST_ADD,
    /**
     * Delete widget before
     */
    PRE_DELETE,
    /**
     * Delete widget after
     */
    POST_DELETE,
    /**
     * Update widget before
     */
    PRE_UPDATE,
    /**
     * Update widget after
     */
    POST_UPDATE,
    /**
     * Update widget after page change
     */
    POST_PAGE_UPDATE
}
