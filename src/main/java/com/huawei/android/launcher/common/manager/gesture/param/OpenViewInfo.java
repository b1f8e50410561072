/*
 * Immutable pair of a form id and a package name, set once in the constructor;
 * DEFAULT_OPENVIEWINFO is one shared instance with id 0 and an empty package name.
 */
package com.huawei.android.launcher.common.manager.gesture.param;

public class OpenViewInfo {
    public static final OpenViewInfo DEFAULT_OPENVIEWINFO = new OpenViewInfo(0L, "");
    private String mOpenPackageName = "";

    private long mFormId;

    public OpenViewInfo(long formId, String packageName) {
        this.mFormId = formId;
        this.mOpenPackageName = packageName;
    }

    public long getFormId() {
        return mFormId;
    }

    public String getOpenPackageName() {
        return mOpenPackageName;
    }
}
