package com.huawei.android.launcher.abilityform.utils.comparator;

import com.huawei.android.launcher.abilityformmanager.utils.WidgetNameComparator;

/**
 * Orders app names by their section labels, as widget names are ordered.
 */
public class AppNameComparator extends WidgetNameComparator {
}
