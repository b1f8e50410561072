/*
 * Wrapper that holds a list of FormInfoToExternal entries, which is set through its setter.
 */
package com.huawei.android.launcher.abilityform.external;

import java.util.List;

/**
 * 卡片列表信息类
 *
 */
public class FormInfoList {
    List<FormInfoToExternal> formInfoList;

    public FormInfoList() {
    }

    @Override
    public String toString() {
        // Delegates to the list's own toString, which in turn prints each entry's toString.
        return "FormInfoList{" + "formInfoList=" + formInfoList + '}';
    }

    public void setFormInfoList(List<FormInfoToExternal> formInfoList) {
        this.formInfoList = formInfoList;
    }
}
