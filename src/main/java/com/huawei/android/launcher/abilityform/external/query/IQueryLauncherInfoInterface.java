package com.huawei.android.launcher.abilityform.external.query;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * interface: query launcher info, the sub interface
 */
public interface IQueryLauncherInfoInterface<T> {
    /**
     * query launcher info, the sub interface
     *
     * @param context - the context
     * @param selection - the sql selection
     * @param selectionArgs - the items of selection
     * @return launcher info, the key is the container id, the value is the launcher info in that container
     */
    Map<Long, List<T>> query(Context context, String selection, String[] selectionArgs);
}
