/*
 * Contract for a page container: counting its children and removing all of them.
 */
package com.huawei.android.launcher;

public interface Page {
    int getPageChildCount();

    void removeAllViewsOnPage();
}
