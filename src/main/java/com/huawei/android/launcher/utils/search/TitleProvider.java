/*
 * Contract for objects that supply a display title.
 */
package com.huawei.android.launcher.utils.search;

public interface TitleProvider {
    CharSequence getTitle();
}
