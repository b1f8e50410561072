package com.huawei.android.launcher.model.bean;

import android.util.ArrayMap;

import java.util.Map;

/**
 * table field name to index mapper
 *
 */
public class ColumnIndexContainer {
    private Map<String, Integer> mFieldsIndex;

    /**
     * construct with initial capacity of the mapper.
     *
     * @param initialPropCount count of properties which are going to add.
     */
    public ColumnIndexContainer(int initialPropCount) {
        // ArrayMap keeps small maps compact; the capacity is only a starting size.
        mFieldsIndex = new ArrayMap<>(initialPropCount);
    }

    /**
     * put one item to map
     *
     * @param columnName name of one column
     * @param columnIndex index of one column
     * @return reference to same instance
     */
    public ColumnIndexContainer putFieldIndex(String columnName, int columnIndex) {
        // A null name is ignored. Putting the same name again replaces its earlier index.
        if (columnName == null) {
            return this;
        }
        mFieldsIndex.put(columnName, columnIndex);
        return this;
    }

    public int getFieldIndex(String columnName) {
        if (columnName == null) {
            return -1;
        }
        // A null name gives -1. Any other name must have been put first, because a null from the
        // map cannot be unboxed and throws NullPointerException.
        return mFieldsIndex.get(columnName);
    }
}
