package com.huawei.android.launcher.abilityform.external.entity;

/**
 * Base of the items handed to external callers (card folders, combined cards, form stacks and their
 * children): the row id in the launcher database and the card dimensions.
 */
public class BaseItemInfoForSuggestion {
    protected long id;

    protected int dimensions;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDimensions(int dimensions) {
        this.dimensions = dimensions;
    }
}
